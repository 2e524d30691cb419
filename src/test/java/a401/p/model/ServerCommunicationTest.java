/*
 * Checks ServerCommunication.post_string against a local HttpServer that startServer builds before
 * each test and stopServer shuts down after it. The /form handler records what arrived in received
 * and answers 200 with a short body, while /broken answers 500 with no body. The tests assert on
 * the recorded request, the returned text, or the IOException thrown for the broken path and for a
 * closed port.
 */
package a401.p.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class ServerCommunicationTest {

    private HttpServer server;
    private String url;
    private String received;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and url is built from that port only once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/form", exchange -> {
            // Method, Content-Type header and decoded body go into one string, so a single
            // assertion checks all three.
            received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            byte[] answer = "thanks".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postsTheFormBodyAsSent() throws IOException {
        String answer = new ServerCommunication().post_string(url + "/form", "entry.1=pathram&entry.2=Good+app%21");
        assertEquals("POST application/x-www-form-urlencoded entry.1=pathram&entry.2=Good+app%21", received);
        // The reply thanks is expected back with a newline added after it.
        assertEquals("thanks\n", answer);
    }

    @Test
    public void anErrorStatusOrNoConnectionIsAnIOException() throws IOException {
        assertThrows(IOException.class, () -> new ServerCommunication().post_string(url + "/broken", "a=b"));
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // second post has nothing to connect to.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertThrows(IOException.class,
                () -> new ServerCommunication().post_string("http://127.0.0.1:" + closed.getLocalPort() + "/form", "a=b"));
    }
}
