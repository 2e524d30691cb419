/*
 * Exercises MainActivity's pages end to end against the local feed server. Each page lists, caches
 * and date-stamps its feed. Offline pages fall back to their cache or a retry panel, and a page
 * refetches only when its stamp is from another day. A failed fetch keeps the cache, a retry
 * reloads a failed page, a fetch still stores its result after the screen is gone, and a row and
 * the menu start the right activities. The cache is the database MYBD.db with one table TABLEn per
 * page, and the stamps are dd MMM yyyy strings in the pathram preferences under f1 to f10.
 */
package a401.p.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a401.p.FeedServer;
import a401.p.R;
import a401.p.Start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Uses the same pattern as the stamps, with the default locale and time zone, so a page
     * fetched today must store exactly this string.
     */
    private final String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
    private Context context;
    private SharedPreferences stamps;
    private HttpServer feeds;

    @Before
    public void serveFeeds() throws Exception {
        // Robolectric gives each test a fresh application, so preferences and databases start
        // empty; cache relies on this, since its CREATE TABLE fails if the table already exists.
        context = RuntimeEnvironment.getApplication();
        stamps = context.getSharedPreferences("pathram", 0);
        // FeedServer.start also points every urlFragment field at this server's feeds, so a field
        // changed by one test does not carry over to the next.
        feeds = FeedServer.start();
    }

    @After
    public void stopFeeds() {
        feeds.stop(0);
    }

    public static List<String> feedTitles(int page) throws Exception {
        // The expected titles are read straight from the served file, apart from the app's
        // parsers: each title must be the first child of its item, and because the raw text is
        // compared, a match needs titles without XML entities.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/feeds/feed" + page + ".xml")), "UTF-8");
        // .*? is lazy, so each match stops at the first </title>; a title that spans lines is not
        // matched, since . does not match line breaks.
        Matcher item = Pattern.compile("<item>\\s*<title>(.*?)</title>").matcher(feed);
        List<String> titles = new ArrayList<>();
        while (item.find()) {
            titles.add(item.group(1));
        }
        return titles;
    }

    private List<String> column(String table, String column) {
        SQLiteDatabase db = context.openOrCreateDatabase("MYBD.db", 0, null);
        List<String> values = new ArrayList<>();
        // rawQuery on a table that does not exist yet throws; the catch below turns that into an
        // empty list, so a poll before a page has stored anything simply fails and tries again.
        try (Cursor rows = db.rawQuery("SELECT " + column + " FROM " + table, null)) {
            while (rows.moveToNext()) {
                values.add(rows.getString(0));
            }
        } catch (RuntimeException noTable) {
            // an empty list
        }
        db.close();
        return values;
    }

    private void cache(String table, String headline) {
        SQLiteDatabase db = context.openOrCreateDatabase("MYBD.db", 0, null);
        // The table gets HEADLINE, LINK and IMG_URL columns, the layout the app reads back;
        // without IF NOT EXISTS, each table can be cached at most once per test.
        db.execSQL("CREATE TABLE " + table + " (HEADLINE TEXT, LINK TEXT, IMG_URL TEXT)");
        // The headline is bound as a parameter, so a quote in it, as in "Yesterday's headline",
        // needs no escaping.
        db.execSQL("INSERT INTO " + table + " VALUES (?, 'https://cached.example/', 'null')", new Object[]{headline});
        db.close();
    }

    private static View page(MainActivity main, int index) {
        // A page the pager has not created yet has no fragment under this tag, so null is
        // returned.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        return page == null ? null : page.getView();
    }

    private static List<String> shown(MainActivity main, int index) {
        List<String> titles = new ArrayList<>();
        View page = page(main, index);
        // A missing page or list gives an empty result instead of an exception, so polling
        // conditions can be checked before a page exists.
        RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.recyclerview);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Casting each row itself to TextView relies on the row layout's root being the title
            // view.
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Runs the main looper until every AsyncTask queued so far has ended. */
    private static void afterQueuedTasks() throws InterruptedException {
        // A one-element array lets the anonymous task set a flag that the lambda below can read,
        // since both can only capture effectively final variables.
        final boolean[] ended = {false};
        // execute runs tasks one at a time in order, so this empty task runs only after every task
        // queued before it, and its onPostExecute reaching the main looper marks their end.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                ended[0] = true;
            }
        }.execute();
        assertTrue(Start.idleUntil(() -> ended[0]));
    }

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachPageOnlineListsStoresAndStampsItsOwnFeedAndComesBackWhenRecreated() throws Exception {
        // The controller is kept so the same activity can be recreated at the end.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = screen.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (int n = 1; n <= 10; n++) {
            // Moving the pager without scrolling creates the page and its neighbours at once;
            // index n-1 is page n, whose feed, table and stamp key all carry n.
            pager.setCurrentItem(n - 1, false);
            final int index = n - 1;
            final String table = "TABLE" + n;
            final List<String> expected = feedTitles(n);
            // Both the list and the table must equal the feed in order, because storing may finish
            // after the list appears.
            assertTrue("page " + n + " shows and stores its feed", Start.idleUntil(
                    () -> shown(main, index).equals(expected) && column(table, "HEADLINE").equals(expected)));
            // For n = 3, for example, the stamp under f3 must equal today's string.
            assertEquals(today, stamps.getString("f" + n, null));
        }
        // Checked again after all ten pages, so loading later pages must not have replaced the
        // first page's table.
        assertEquals(feedTitles(1), column("TABLE1", "HEADLINE"));

        // the system brings every page back with the screen, from its cache
        final MainActivity again = screen.recreate().get();
        final List<String> ninth = feedTitles(9), tenth = feedTitles(10);
        // The pager was on page 10 when the screen was recreated, so pages 9 and 10 are the ones
        // checked, and they must fill again without any swipe.
        assertTrue(Start.idleUntil(() -> shown(again, 8).equals(ninth) && shown(again, 9).equals(tenth)));
    }

    @Test
    public void offlinePagesShowTheirCacheOrARetryPanel() throws Exception {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored before the second retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        cache("TABLE1", "Cached headline");
        final MainActivity main = open();
        // The result of the wait is not asserted; if it runs out, the equality check below reports
        // what was shown.
        Start.idleUntil(() -> !shown(main, 0).isEmpty());
        assertEquals(Collections.singletonList("Cached headline"), shown(main, 0));

        View second = page(main, 1);
        // Page 2 exists without a swipe because the pager also creates the current page's
        // neighbour; with no cache, offline it hides the spinner and shows the retry panel.
        assertEquals(View.GONE, second.findViewById(R.id.p).getVisibility());
        View retry = second.findViewById(R.id.llretry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // A retry while still offline leaves the panel visible.
        assertEquals(View.VISIBLE, retry.getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        retry.performClick();
        // Once online, the click hides the panel at once, before the fetch ends, and the feed then
        // fills the list.
        assertEquals(View.GONE, retry.getVisibility());
        final List<String> feed = feedTitles(2);
        assertTrue(Start.idleUntil(() -> shown(main, 1).equals(feed)));
    }

    @Test
    public void aCachedPageFetchesAgainOnlyOnAnotherDay() throws Exception {
        cache("TABLE1", "Yesterday's headline");
        cache("TABLE2", "Today's headline");
        // commit writes synchronously, so both stamps are in place before the activity reads them:
        // page 1's stamp is from another day, and page 2's is today.
        stamps.edit().putString("f1", "01 Jan 2000").putString("f2", today).commit();
        final List<String> feed = feedTitles(1);
        final MainActivity main = open();
        assertTrue(Start.idleUntil(() -> shown(main, 0).equals(feed) && column("TABLE1", "HEADLINE").equals(feed)));
        // Waits for every fetch queued so far, so if page 2 had fetched, its list and table would
        // show the feed by now; both still holding the cached headline shows it did not fetch.
        afterQueuedTasks();
        assertEquals(Collections.singletonList("Today's headline"), shown(main, 1));
        assertEquals(Collections.singletonList("Today's headline"), column("TABLE2", "HEADLINE"));
    }

    @Test
    public void aFailedFetchKeepsTheCachedList() throws Exception {
        cache("TABLE1", "Cached headline");
        stamps.edit().putString("f1", "01 Jan 2000").commit();
        // Points page 1 at feed99.xml; the test relies on that file being absent, which the server
        // answers with 404.
        MainActivity.urlFragment1 = FeedServer.feedUrl(feeds, 99);
        final MainActivity main = open();
        // All queued fetches end first, so the list read next reflects the failed fetch, not only
        // the cache shown before it.
        afterQueuedTasks();
        Start.idleUntil(() -> !shown(main, 0).isEmpty());
        assertEquals(Collections.singletonList("Cached headline"), shown(main, 0));
        // The table still holds just the cached row, so a failed fetch neither clears nor rewrites
        // it.
        assertEquals(Collections.singletonList("Cached headline"), column("TABLE1", "HEADLINE"));
    }

    @Test
    public void aPageWhoseFetchFailsOffersARetryThatLoadsIt() throws Exception {
        for (int n = 2; n <= 10; n++) {
            // Page 1 keeps its feed, while pages 2 to 10 point at the absent file.
            MainActivity.class.getField("urlFragment" + n).set(null, FeedServer.feedUrl(feeds, 99));
        }
        final MainActivity main = open();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        for (int n = 2; n <= 10; n++) {
            pager.setCurrentItem(n - 1, false);
            final int index = n - 1;
            // A page is created when the pager reaches it, so the poll first waits for the
            // fragment to exist before checking its panel.
            assertTrue("page " + n + " offers a retry", Start.idleUntil(() -> page(main, index) != null
                    && page(main, index).findViewById(R.id.llretry).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, page(main, index).findViewById(R.id.p).getVisibility());

            // Restoring the real address before the click shows that a retry reads the field
            // again.
            MainActivity.class.getField("urlFragment" + n).set(null, FeedServer.feedUrl(feeds, n));
            page(main, index).findViewById(R.id.llretry).performClick();
            final List<String> feed = feedTitles(n);
            assertTrue("page " + n + " loads on retry", Start.idleUntil(() -> shown(main, index).equals(feed)));
        }
    }

    @Test
    public void leavingBeforeAPageLoadsStillStoresIt() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        final byte[] body = Files.readAllBytes(Paths.get("stubs/feeds/feed3.xml"));
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                // The answer is held until the screen is destroyed, or for ten seconds at most, so
                // the fetch is still in flight while the activity goes away.
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // answer now
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        try {
            // Any path gets feed 3, since this handler ignores the request URI.
            MainActivity.urlFragment3 = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(1, false);
            // Index 1, set just before, makes the pager create page 3 as a neighbour and start its
            // slow fetch; the screen is then paused, stopped and destroyed before the server
            // answers.
            screen.pause().stop().destroy();
            // Releasing the latch only now makes the answer arrive after destroy.
            left.countDown();
            final List<String> feed = feedTitles(3);
            // The table must still fill, so storing a fetched page does not depend on its activity
            // being alive.
            assertTrue(Start.idleUntil(() -> column("TABLE3", "HEADLINE").equals(feed)));
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void aRowOpensItsLinkAndTheMenuOpensFeedback() throws Exception {
        final MainActivity main = open();
        assertTrue(Start.idleUntil(() -> !shown(main, 0).isEmpty()));
        ((RecyclerView) page(main, 0).findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The tapped row is the second one, index 1; its intent must carry that item's link from
        // feed 1.
        assertEquals(Uri.parse("https://news.example/1/2"), view.getData());

        // The click goes through onOptionsItemSelected, whose feedback branch starts Feedback.
        shadowOf(main).clickMenuItem(R.id.action_feedback);
        assertEquals(Feedback.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
