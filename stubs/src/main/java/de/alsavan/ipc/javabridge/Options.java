// Stand-in for the Options class of the outside de.alsavan.ipc.javabridge library, which no registry serves.
package de.alsavan.ipc.javabridge;

/**
 * The settings of a {@link StdioBridge}: the program to run, the lines that tell it is ready and
 * that end it, and the text on its error stream that means it failed.
 */
public class Options {
    private final Class<?> responseType;
    private String executable;
    private String externalProgramReadySignal;
    private String externalProgramTerminationSignal;
    private String terminationSignalFromErrorStream;

    /**
     * @param responseType The type each answer line is handed back as; the lines are not converted,
     *                     so this is <tt>String</tt>.
     */
    public Options(Class<?> responseType) {
        this.responseType = responseType;
    }

    public Class<?> getResponseType() {
        return responseType;
    }

    public String getExecutable() {
        return executable;
    }

    /**
     * @param executable The program to run, e.g. <tt>python3</tt>, found through the PATH unless it is a path.
     */
    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public String getExternalProgramReadySignal() {
        return externalProgramReadySignal;
    }

    /**
     * @param externalProgramReadySignal The standard output line the program writes once it is ready.
     */
    public void setExternalProgramReadySignal(String externalProgramReadySignal) {
        this.externalProgramReadySignal = externalProgramReadySignal;
    }

    public String getExternalProgramTerminationSignal() {
        return externalProgramTerminationSignal;
    }

    /**
     * @param externalProgramTerminationSignal The line sent to the program to make it end.
     */
    public void setExternalProgramTerminationSignal(String externalProgramTerminationSignal) {
        this.externalProgramTerminationSignal = externalProgramTerminationSignal;
    }

    public String getTerminationSignalFromErrorStream() {
        return terminationSignalFromErrorStream;
    }

    /**
     * @param terminationSignalFromErrorStream Text that, when it appears on the program's error
     *                                         stream, means the program failed.
     */
    public void setTerminationSignalFromErrorStream(String terminationSignalFromErrorStream) {
        this.terminationSignalFromErrorStream = terminationSignalFromErrorStream;
    }
}
