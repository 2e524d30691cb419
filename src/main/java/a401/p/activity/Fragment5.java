/*
 * Shows one news page whose items live in table TABLE5 of MYBD.db and are refreshed from
 * MainActivity.urlFragment5. oncreatework picks the path: stored rows shown by filecheck, a
 * FeedSyncTask that fetches, stores and then shows the feed, or a retry panel when there is
 * neither table nor connection. setupRecyclerView is where both display paths meet; it binds the
 * static messages list to a new adapter and stamps today's day under "f5", which the next
 * oncreatework compares to decide whether to fetch again.
 */
package a401.p.activity;

import a401.p.R;
import a401.p.adapter.NewsAdapter;
import a401.p.model.CheckWifiAndMobileData;
import a401.p.rss.AndroidSaxFeedParser;
import a401.p.rss.DomFeedParser;
import a401.p.rss.FeedParser;
import a401.p.rss.Message;
import a401.p.rss.ParserType;
import a401.p.rss.SaxFeedParser;
import a401.p.rss.XmlPullFeedParser;
import a401.p.sqlite.StoreNews_sqlite1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment5 extends Fragment {

    RecyclerView recyclerView;
    /**
     * This list is static, shared by every Fragment5 and outliving any instance. filecheck clears
     * and refills it, and loadFeed replaces it with the parsed feed.
     */
    public static List<Message> messages = new ArrayList<>();
    /**
     * isTableExists and filecheck each reopen the database into this field and close it again, so
     * it never stays open between their calls.
     */
    public static SQLiteDatabase db;
    Context mContext;
    /**
     * The file is shared with the other news fragments; only the table name differs per page.
     */
    public static String DBNAME = "MYBD.db";
    private LinearLayout llretry;
    private ProgressBar progressBar;
    /**
     * Serves as the lookup name in isTableExists, the table read by filecheck and the table passed
     * to storeNews for writing.
     */
    private String TABLE = "TABLE5";

    /**
     * The lint suppression is for this constructor; the system re-creates the fragment through
     * the empty one.
     */
    @SuppressLint("ValidFragment")
    public Fragment5(Context context) {
        mContext = context;
    }

    // The system re-creates the page through this one; onAttach then gives it mContext
    public Fragment5() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context set here is what setupRecyclerView and loadFeed use, also when the
        // fragment was built through the empty constructor.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is not attached here; the fragment manager adds what onCreateView returns.
        View view1 = inflater.inflate(R.layout.news_page, container, false);

        recyclerView = view1.findViewById(R.id.recyclerview);

        llretry = view1.findViewById(R.id.llretry);
        llretry.setVisibility(View.GONE);
        // The click hides the panel and repeats oncreatework on the same view, so the spinner
        // reappears and every path is open again.
        llretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                llretry.setVisibility(View.GONE);
                oncreatework(view1);
            }
        });

        oncreatework(view1);
        return view1;
    }

    /**
     * Shows the spinner, then chooses by two checks. Table and connection: show stored rows, and
     * sync only if the stored day is set and not today. Connection only: sync. Table only: show
     * stored rows. Neither: retry panel.
     */
    public void oncreatework(View view1){

        progressBar = view1.findViewById(R.id.p);
        progressBar.setVisibility(View.VISIBLE);

        // This call has no try, so an exception from the table check leaves oncreatework and
        // reaches onCreateView or the retry click.
        Boolean tableExists = isTableExists(TABLE, true);

        boolean wifi_mobile = new CheckWifiAndMobileData(getActivity()).isConnectingToInternet();

        if(wifi_mobile){

            if(tableExists){
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pathram", Context.MODE_PRIVATE);
                // The stamp is read first, since filecheck stamps today
                String stamp = sharedPreferences.getString("f5","0");
                filecheck();
                // Without a stored day the default "0" is returned and the stored rows are shown
                // with no sync.
                if(!stamp.equals("0")){
                    String currentDateTimeString = new SimpleDateFormat("dd MMM yyyy").format(new Date());
                    // Any day other than the stored one, earlier or later, gives a different
                    // string and starts a fetch.
                    if(!currentDateTimeString.equals(stamp)){

                        new FeedSyncTask().execute();
                    }
                }
            }else{
                new FeedSyncTask().execute();
            }

        }else {

            if(tableExists){
                filecheck();
            }else {
                // The spinner is hidden here directly, because setupRecyclerView, which hides it
                // on the other paths, is not reached.
                progressBar.setVisibility(View.GONE);
                llretry.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears and refills messages from the table, then rebuilds the list, which also stamps
     * today's day. If anything throws, the trace is printed, the handle closed and the list not
     * rebuilt.
     */
    public void filecheck(){
        try {
            db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
            Cursor allrows = db.rawQuery("SELECT * FROM "+TABLE , null);
            messages.clear();
            // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
            // shown.
            if (allrows.moveToFirst()) {
                do {
                    Message message = new Message();
                    message.setTitle(allrows.getString(0));
                    message.setLink(allrows.getString(1));
                    messages.add(message);

                } while (allrows.moveToNext());
            }
            allrows.close();

            db.close();

            setupRecyclerView(recyclerView);

        }catch (Exception e){
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * The sync started from oncreatework: fetch and store in the background, then update the views
     * on the main thread.
     */
    private class FeedSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return loadFeed(ParserType.ANDROID_SAX);
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            // A failed load keeps what is shown, and offers a retry when nothing is listed
            if (loaded) {
                // Besides showing the new list, this stamps today's day, so later visits the same
                // day skip the fetch.
                setupRecyclerView(recyclerView);
            } else if (recyclerView.getAdapter() == null) {
                llretry.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the background thread. messages is replaced as soon as parsing returns, so if
     * storeNews then throws, the result is false while messages already holds the new feed.
     */
    private boolean loadFeed(ParserType parserType) {
        try {
            // Any Throwable from parsing reports a failed load, and messages keeps its previous
            // contents.
            messages = FeedParserFactory.getParser(parserType,MainActivity.urlFragment5).parse();
            StoreNews_sqlite1 store = new StoreNews_sqlite1();
            store.storeNews(mContext, messages, TABLE);
            return true;

        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Always creates a new layout manager and a new adapter over the current messages, whichever
     * path called it.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new NewsAdapter(getActivity(), messages, "f5"));

        // Uses the device's default locale, matching how oncreatework formats today for its
        // comparison.
        String currentDateTimeString = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("pathram", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("f5", currentDateTimeString);
        // commit stores the day synchronously, before the spinner is hidden.
        editor.commit();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Checks sqlite_master for a table of this name, bound as a parameter; a count above zero
     * means it exists. Cursor and database are closed before either return.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                db.close();
                return true;
            }
            cursor.close();
        }
        db.close();
        return false;
    }

    public static class FeedParserFactory {
        /**
         * Written by the two-argument getParser and read by the one-argument one.
         */
        static String feedUrl = "";

        // Stores the feed URL; the given parser type is ignored and Android SAX is always used.
        public static FeedParser getParser(ParserType type,String url) {
            // The URL reaches the one-argument overload through static feedUrl, so the parser uses
            // the URL most recently set by any caller.
            feedUrl = url;
            return getParser(ParserType.ANDROID_SAX);
        }

        /**
         * Builds one of four parsers on feedUrl; any other type returns null.
         */
        public static FeedParser getParser(ParserType type) {
            switch (type) {
                case SAX:
                    return new SaxFeedParser(feedUrl);
                case DOM:
                    return new DomFeedParser(feedUrl);
                case ANDROID_SAX:
                    return new AndroidSaxFeedParser(feedUrl);
                case XML_PULL:
                    return new XmlPullFeedParser(feedUrl);
                default:
                    return null;
            }
        }
    }
}
