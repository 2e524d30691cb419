package a401.p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start. Android is the host of this app; here Robolectric is. This launches the app through
 * its manifest's launcher intent with the stand-in feeds served on 127.0.0.1, lets the splash's
 * two seconds pass, and prints what the user sees: the splash's version line, then the headlines
 * of the main screen's open page. Given a path, it writes a PNG of the main screen there.
 */
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) {
            // a property, since Robolectric loads App and its fields anew
            System.setProperty("start.png", args[0]);
        }
        Result result = JUnitCore.runClasses(App.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper, as the host would, until done holds or ten seconds pass. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    /** Starts the activity that intent names, as the host would. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class App {

        @Test
        public void start() throws Exception {
            HttpServer feeds = FeedServer.start();
            try {
                Context context = RuntimeEnvironment.getApplication();
                Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
                System.out.println(((TextView) splash.findViewById(R.id.tv2)).getText());

                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                final AppCompatActivity main = (AppCompatActivity) launch(shadowOf(splash).getNextStartedActivity());
                ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
                Fragment page = main.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
                final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
                final View spinner = page.getView().findViewById(R.id.p);
                idleUntil(() -> spinner.getVisibility() == View.GONE && list.getChildCount() > 0);

                System.out.println(main.getSupportActionBar().getTitle() + ", page " + (pager.getCurrentItem() + 1) + ":");
                for (int i = 0; i < list.getChildCount(); i++) {
                    System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
                }
                String png = System.getProperty("start.png");
                if (png != null) {
                    View screen = main.getWindow().getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                    screen.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("(main screen drawn to " + png + ")");
                }
            } finally {
                feeds.stop(0);
            }
        }
    }
}
