/*
 * Shows one page of news headlines from an RSS feed, cached in table TABLE1 of MYBD.db, with a day
 * stamp under key f1 in the pathram preferences. onCreateView inflates the page and runs
 * oncreatework, which checks for the table and for a connection. Cached rows are shown through
 * filecheck. A FeedSyncTask fetches the feed when there is no table or the stamp names another
 * day. The task parses via FeedParserFactory in the background, stores the rows with
 * StoreNews_sqlite1, then rebuilds the list on the UI thread. messages and db are static, so all
 * instances share them.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment1 extends androidx.fragment.app.Fragment {

    RecyclerView rv;
    Context mContext;
    /**
     * Backs the adapter; filecheck refills this list in place, while loadFeed replaces it with the
     * parsed list.
     */
    public static List<Message> messages = new ArrayList<>();
    private ProgressBar progressBar;
    private String TABLE = "TABLE1";
    public static String DBNAME = "MYBD.db";
    /**
     * Opened and closed again by isTableExists and filecheck on every use; it is not held open
     * between calls.
     */
    public static SQLiteDatabase db;

    @SuppressLint("ValidFragment")
    public Fragment1(Context mContext) {
        super();
        this.mContext = mContext;
    }

    // The system re-creates the page through this one; onAttach then gives it mContext
    public Fragment1() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites mContext with the host, so either constructor ends with the same context once
        // attached.
        this.mContext = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_page, container, false);


        rv = view.findViewById(R.id.recyclerview);

        oncreatework(view);

        return view;
    }

    public void oncreatework(View v) {

        progressBar = v.findViewById(R.id.p);
        progressBar.setVisibility(View.VISIBLE);

        // Opens and closes the database only to see whether TABLE has been created, so a first run
        // goes straight to a network fetch.
        Boolean presenttable = isTableExists(TABLE, true);


        if (new CheckWifiAndMobileData(getActivity()).isConnectingToInternet()) {

            if (presenttable) {
                // Refresh from the network when the last load was on another day
                SharedPreferences settings = mContext.getSharedPreferences("pathram", Context.MODE_PRIVATE);
                String timeStamp = settings.getString("f1", "0");
                // The stamp is read first, since filecheck stamps today
                filecheck();
                String timeStamp2 = new SimpleDateFormat("dd MMM yyyy").format(new Date());

                // With no stored stamp the default 0 keeps the cached rows and starts no fetch.
                if (!(timeStamp.equals("0"))) {

                    // Example: a stamp written on an earlier day differs from today's dd MMM yyyy
                    // string, so a sync starts while the cached rows stay shown.
                    if (!(timeStamp2.equals(timeStamp))) {
                        new FeedSyncTask().execute();
                    }
                }

            } else {
                new FeedSyncTask().execute();
            }


        } else {
            if (presenttable) {

                filecheck();

            } else {
                // Offline with no cache, the bar is hidden and the list stays empty.
                progressBar.setVisibility(View.GONE);

            }

        }


    }

    public void filecheck() {
        try {
            db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
            // Reads every row by position: column 0 is the title and column 1 the link.
            Cursor rd = db.rawQuery("SELECT * FROM " + TABLE, null);

            // Cleared first so that a reload does not append the rows a second time.
            messages.clear();

            if (rd.moveToFirst()) {
                do {
                    Message m = new Message();
                    m.setTitle(rd.getString(0));
                    m.setLink(rd.getString(1));
                    messages.add(m);

                } while (rd.moveToNext());

            }
            rd.close();
            db.close();
            // Also stamps today, which is why oncreatework reads the stamp before calling this.
            setupRecyclerView(rv);

        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }


    private class FeedSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The enum passed here is overridden by the factory, which always builds the Android
            // SAX parser.
            loadFeed(ParserType.ANDROID_SAX);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs whether or not loadFeed succeeded. After a failure, messages keeps the list it
            // held before, and today is still stamped.
            setupRecyclerView(rv);

            progressBar.setVisibility(View.GONE);


        }
    }

    private void loadFeed(ParserType parserType) {
        Log.e("test ima", "4444");
        try {

            // The parsed list replaces the static reference rather than filling the old list.
            messages = FeedParserFactory.getParser(parserType, MainActivity.urlFragment1).parse();
            Log.e("test imag1Fragment", "size" + messages.size());

            StoreNews_sqlite1 store = new StoreNews_sqlite1();
            // Persists the rows under TABLE, so a later offline or same-day open can read them
            // back.
            store.storeNews(mContext, messages, TABLE);

        } catch (Throwable t) {
            // Every Throwable from parsing or storing ends here; valueOf turns a null message into
            // the text null.
            Log.e("test imag1Fragment", String.valueOf(t.getMessage()));
        }
    }

    public static class FeedParserFactory {
        /**
         * Set by the two-argument getParser just before the one-argument one builds a parser from
         * it, so those steps must keep that order. Being static, it is shared by every caller.
         */
        static String feedUrl = "";

        // The requested type is ignored; the Android SAX parser is always used
        public static FeedParser getParser(ParserType type, String url) {
            feedUrl = url;
            return getParser(ParserType.ANDROID_SAX);
        }

        public static FeedParser getParser(ParserType type) {
            // Each parser is built on the current feedUrl; a type with no case yields null.
            switch (type) {
                case SAX:
                    Log.e("test", "SAX");
                    return new SaxFeedParser(feedUrl);
                case DOM:
                    Log.e("test", "DOM");
                    return new DomFeedParser(feedUrl);
                case ANDROID_SAX:
                    Log.e("test", "ANDROID_SAX");
                    return new AndroidSaxFeedParser(feedUrl);
                case XML_PULL:
                    Log.e("test", "XML_PULL");
                    return new XmlPullFeedParser(feedUrl);
                default:
                    return null;
            }
        }

    }

    private void setupRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // A fresh layout manager and adapter are made on every call, and the adapter gets the f1
        // key.
        rv.setAdapter(new NewsAdapter(getActivity(), messages, "f1"));


        String timeStamp = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        SharedPreferences settings = mContext.getSharedPreferences("pathram", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously, so the stamp is stored before the method returns.
        editor.putString("f1", timeStamp);
        editor.commit();

        progressBar.setVisibility(View.GONE);


    }

    public boolean isTableExists(String tableName, boolean openDb) {
        db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
        // The table name is bound as a parameter; a count above zero means the table exists.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                db.close();
                return true;
            }
        }
        cursor.close();
        db.close();
        return false;
    }
}
