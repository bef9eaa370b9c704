// Stand-in for the StdioBridge class of the outside de.alsavan.ipc.javabridge library, which no registry serves.
package de.alsavan.ipc.javabridge;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an external program, <tt>&lt;executable&gt; &lt;programArgs...&gt;</tt>, and talks to it in UTF-8 lines
 * over its standard input and output: one request line in, one answer line out. The program is
 * started by {@link #start()}, not by the constructor. Its error stream is logged (debug) and its
 * last lines go into the messages of failures. A bridge serves one thread at a time.
 *
 * @param <T> The type of an answer; answer lines are handed back unconverted, so this is String.
 */
public class StdioBridge<T> {
    private final static Logger log = LoggerFactory.getLogger(StdioBridge.class);
    private static final int ERROR_LINES_KEPT = 20;

    private final Options options;
    private final List<String> command = new ArrayList<>();
    private final Deque<String> errorLines = new ArrayDeque<>();
    private volatile boolean errorSignalSeen;
    private Process process;
    private Thread errorReader;
    private BufferedWriter toProgram;
    private BufferedReader fromProgram;

    public StdioBridge(Options options, String... programArgs) {
        this.options = options;
        command.add(options.getExecutable());
        command.addAll(Arrays.asList(programArgs));
    }

    /**
     * @return Whether the program was started and has not ended yet.
     */
    public boolean isRunning() {
        return process != null && process.isAlive();
    }

    /**
     * Starts the program and waits until it writes the ready line to its standard output.
     *
     * @throws IOException If the program can't be started, or it ends, or it writes the error
     *                     signal to its error stream (it is then ended) before it is ready.
     */
    public void start() throws IOException, InterruptedException {
        errorSignalSeen = false;
        synchronized (errorLines) {
            errorLines.clear();
        }
        process = new ProcessBuilder(command).start();
        toProgram = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
        fromProgram = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        final Process started = process;
        errorReader = new Thread(() -> readErrorStream(started), "stderr of " + options.getExecutable());
        errorReader.setDaemon(true);
        errorReader.start();
        String line;
        while ((line = fromProgram.readLine()) != null && !line.equals(options.getExternalProgramReadySignal()))
            log.debug("{}: {}", options.getExecutable(), line);
        if (line == null)
            throw failure("ended before it was ready");
    }

    /**
     * Writes <tt>request</tt> as one line to the program and reads its answer line.
     *
     * @return The answer line, alone.
     * @throws IOException If the program ended without answering.
     */
    @SuppressWarnings("unchecked")
    public Stream<T> sendAndReceive(String request) throws IOException, InterruptedException {
        toProgram.write(request);
        toProgram.newLine();
        toProgram.flush();
        String answer = fromProgram.readLine();
        if (answer == null)
            throw failure("ended without answering");
        return Stream.of((T) options.getResponseType().cast(answer));
    }

    /**
     * Sends the termination line, closes the program's input and waits until the program has ended.
     */
    public void stop() throws IOException, InterruptedException {
        try {
            toProgram.write(options.getExternalProgramTerminationSignal());
            toProgram.newLine();
        } finally {
            toProgram.close();
        }
        process.waitFor();
        errorReader.join();
        fromProgram.close();
    }

    private void readErrorStream(Process program) {
        String signal = options.getTerminationSignalFromErrorStream();
        try (BufferedReader errors = new BufferedReader(new InputStreamReader(program.getErrorStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = errors.readLine()) != null) {
                log.debug("{} (stderr): {}", options.getExecutable(), line);
                synchronized (errorLines) {
                    errorLines.add(line);
                    if (errorLines.size() > ERROR_LINES_KEPT)
                        errorLines.removeFirst();
                }
                if (signal != null && line.contains(signal)) {
                    errorSignalSeen = true;
                    program.destroy();
                }
            }
        } catch (IOException e) {
            log.debug("Error stream of {} closed: {}", options.getExecutable(), e.getMessage());
        }
    }

    /**
     * Ends the program and makes the exception for its failure, with the end of its error output.
     */
    private IOException failure(String what) throws InterruptedException {
        process.destroy();
        int exitCode = process.waitFor();
        errorReader.join();
        StringBuilder message = new StringBuilder(String.join(" ", command.get(0), what, "(exit code " + exitCode + ")"));
        if (errorSignalSeen)
            message.append(" after '").append(options.getTerminationSignalFromErrorStream()).append("' on its error stream");
        synchronized (errorLines) {
            if (!errorLines.isEmpty())
                message.append(":\n").append(String.join("\n", errorLines));
        }
        return new IOException(message.toString());
    }
}
