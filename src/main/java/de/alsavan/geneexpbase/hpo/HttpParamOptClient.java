package de.alsavan.geneexpbase.hpo;

import de.alsavan.geneexpbase.configuration.Parameters;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Asks an optimization server on this machine for the scores of a configuration, as an
 * optimizer does.
 */
public abstract class HttpParamOptClient {

    /**
     * @return The properties file of the configuration to score.
     */
    protected abstract String getConfigurationPath();

    protected abstract String getEvaluationEndpoint();

    /**
     * @return The instances to score, each the instance name and, after a space, the instance info.
     */
    protected abstract List<String> getInstances();

    protected abstract int getPort();

    /**
     * Prints a line <tt>&lt;instance&gt;: &lt;score&gt;</tt> for each instance.
     */
    public void printEvaluationResult() throws IOException, InterruptedException {
        Parameters settings = Parameters.load(new File(getConfigurationPath()));
        for (String instance : getInstances()) {
            String[] nameAndInfo = instance.split(" ", 2);
            String score = requestScoreFromServer(settings, nameAndInfo[0], nameAndInfo.length > 1 ? nameAndInfo[1] : "", getEvaluationEndpoint(), getPort());
            System.out.println(nameAndInfo[0] + ": " + score);
        }
    }

    /**
     * Posts the settings, the instance and its info to <tt>http://localhost:&lt;port&gt;/&lt;endpoint&gt;</tt>.
     *
     * @return The score the server answered with.
     * @throws IOException If the server answers with an error status.
     */
    public static String requestScoreFromServer(Map<String, ?> settings, String instance, String instanceInfo, String endpoint, int port) throws IOException, InterruptedException {
        Map<String, Object> form = new HashMap<>(settings);
        form.put(HpoRoute.INSTANCE, instance);
        form.put(HpoRoute.INSTANCE_INFO, instanceInfo);
        String body = form.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + endpoint))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200)
            throw new IOException("The server answered with status " + response.statusCode() + ": " + response.body());
        return response.body();
    }
}
