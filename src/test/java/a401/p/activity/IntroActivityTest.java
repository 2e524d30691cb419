/*
 * Tests the splash screen that the launcher intent opens. It shows the version line, opens
 * MainActivity at once and finishes when tapped, and otherwise opens it after two seconds, offline
 * or online. Time is moved forward on Robolectric's main looper, so the two-second timing is
 * checked exactly rather than waited for.
 */
package a401.p.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a401.p.R;
import a401.p.Start;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Uses the manifest's launcher intent, so the test follows whichever activity the manifest
     * marks as the entry point.
     */
    private Activity launch() throws Exception {
        return Start.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static void assertOpensMain(Activity splash) {
        // getNextStartedActivity also removes the intent it returns, so a later call sees only
        // activities started after this one.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showsTheVersionAndATapOpensMainAtOnce() throws Exception {
        Activity splash = launch();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.tv2)).getText().toString());
        splash.findViewById(R.id.loading).performClick();
        assertOpensMain(splash);
        // After a tap, two more seconds pass and no further activity may start, so the timer must
        // not open MainActivity a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineItOpensMainAfterTwoSeconds() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = launch();
        // At 1.9 seconds nothing has started yet; the next 100 ms reach the two-second mark, so
        // the start must happen inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Offline, the loading view reads Start by the time MainActivity is opened.
        assertEquals("Start", ((TextView) splash.findViewById(R.id.loading)).getText().toString());
        assertOpensMain(splash);
    }

    @Test
    public void onlineTheUnfilledAdSendsTheUserOnToMain() throws Exception {
        // With the default online network, the test expects the same hand-off after two seconds.
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertOpensMain(splash);
    }
}
