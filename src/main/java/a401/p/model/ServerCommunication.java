/*
 * Sends one form-encoded HTTP POST and returns the reply read as UTF-8 text. Each call opens its
 * own connection and disconnects it in the finally block, whether the call returns or throws.
 */
package a401.p.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerCommunication {

    /**
     * Posts body, already form-encoded, to url and returns the server's answer. No connection or
     * an error status comes out as an IOException.
     */
    public String post_string(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body must be written before the status is read, because getResponseCode sends
            // the request, and the output stream can no longer be written after that.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Statuses of 400 and above become an IOException before getInputStream is reached,
            // since that call would throw for them anyway; a 404, for example, gives "HTTP 404
            // from " followed by the url.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            StringBuilder answer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets a '\n' back; a reply with one
                // line "ok" becomes "ok\n", and an empty reply stays empty.
                answer.append(line).append('\n');
            }
            reader.close();
            return answer.toString();
        } finally {
            connection.disconnect();
        }
    }
}
