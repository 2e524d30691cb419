/*
 * Builds the main screen: a ViewPager whose adapter hands out ten page fragments, each given this
 * activity, plus an options menu whose feedback item starts the Feedback activity. The ten feed
 * addresses are public, static and reassignable, and the start and the tests set them by
 * reflection before or between fetches. The retry test shows that a page reads whichever value is
 * set at the time it fetches.
 */
package a401.p.activity;

import a401.p.R;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** The main screen: ten news pages to swipe between, and a menu item that opens Feedback. */
public class MainActivity extends AppCompatActivity {

    // Each page's feed; FEED_ID stands for the real address, which is not part of this code.
    public static String urlFragment1 = "https://news.example/FEED_ID_1/rss";
    /**
     * These fields stay public, non-final and named urlFragment1 to urlFragment10 because
     * FeedServer and the tests find them by that exact name through getField; renaming them or
     * making them final breaks those lookups.
     */
    public static String urlFragment2 = "https://news.example/FEED_ID_2/rss";
    public static String urlFragment3 = "https://news.example/FEED_ID_3/rss";
    public static String urlFragment4 = "https://news.example/FEED_ID_4/rss";
    public static String urlFragment5 = "https://news.example/FEED_ID_5/rss";
    public static String urlFragment6 = "https://news.example/FEED_ID_6/rss";
    public static String urlFragment7 = "https://news.example/FEED_ID_7/rss";
    public static String urlFragment8 = "https://news.example/FEED_ID_8/rss";
    public static String urlFragment9 = "https://news.example/FEED_ID_9/rss";
    public static String urlFragment10 = "https://news.example/FEED_ID_10/rss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragments are made once per onCreate and kept in this array, so getItem returns the
        // same instance for a position instead of a new one; the tests expect position n-1 to show
        // the feed of urlFragmentn.
        final Fragment[] pages = {new Fragment1(this), new Fragment2(this), new Fragment3(this),
                new Fragment4(this), new Fragment5(this), new Fragment6(this), new Fragment7(this),
                new Fragment8(this), new Fragment9(this), new Fragment10(this)};

        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
        // id>:<position>, and the tests look pages up by that tag; fragments already in the
        // fragment manager under their tag are attached again rather than taken from getItem.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                // The count comes from the array, so adding an eleventh page to the array is
                // enough for the pager to show it.
                return pages.length;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the feedback item is handled here; any other item, such as the up arrow, is passed
        // on to the superclass.
        if (item.getItemId() == R.id.action_feedback) {
            startActivity(new Intent(this, Feedback.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
