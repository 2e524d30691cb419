/*
 * Drives the Feedback screen under Robolectric. An empty field shows a prompt toast and keeps the
 * screen open. A filled field is posted, thanked, cleared and closes the screen. The up arrow
 * closes it too. The post is caught by a local socket acting as the HTTPS proxy, so its
 * destination can be checked without a real network.
 */
package a401.p.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a401.p.R;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity,
     * set up to the resumed state.
     */
    private final Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();

    @Test
    public void anEmptyFieldAsksForInputAndStays() {
        feedback.findViewById(R.id.bsend1).performClick();
        assertEquals("Please enter your valuable input.", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void textIsPostedToTheFormThankedAndTheScreenCloses() throws Exception {
        // The form's address is a placeholder: a proxy on 127.0.0.1 takes the post instead.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With the HTTPS proxy set to the local socket, the app's connection opens with a
            // CONNECT line sent to that socket, which shows the host the post is meant for.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            EditText text = (EditText) feedback.findViewById(R.id.etfeedback);
            text.setText("Good app");
            feedback.findViewById(R.id.bsend1).performClick();
            // These checks run right after the click, while the proxy has not yet accepted
            // anything, so the toast, the cleared field and the finish do not wait for the post to
            // be answered.
            assertEquals("Thank you for your valuable input.", ShadowToast.getTextOfLatestToast());
            assertEquals("", text.getText().toString());
            assertTrue(feedback.isFinishing());

            // accept waits at most ten seconds for the background connection and then fails with a
            // timeout instead of hanging the test.
            proxy.setSoTimeout(10000);
            try (Socket post = proxy.accept()) {
                String request = new BufferedReader(new InputStreamReader(post.getInputStream())).readLine();
                // Only the first request line is read: the host and port the app asks the proxy to
                // tunnel to.
                assertEquals("CONNECT docs.google.com:443 HTTP/1.1", request);
            }
        } finally {
            // Clearing the properties in finally keeps later tests in the same JVM from being sent
            // to a closed proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void theUpArrowClosesIt() {
        // android.R.id.home is the id the up arrow reports when it is clicked as a menu item.
        shadowOf(feedback).clickMenuItem(android.R.id.home);
        assertTrue(feedback.isFinishing());
    }
}
