/*
 * Shows one page of news headlines from an RSS feed, cached in table TABLE10 of MYBD.db, with a
 * day stamp under key f10 in the pathram preferences. onCreateView inflates the page, wires a
 * retry view and runs oncreatework, which checks for the table and a connection. Cached rows come
 * from filecheck. A FeedSyncTask fetches when no table exists or the stamp names another day. The
 * task reports success, so a failed fetch on an empty page reveals the retry view. messages and db
 * are static, shared by all instances.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment10 extends androidx.fragment.app.Fragment {

    RecyclerView rv;
    Context mContext;
    /**
     * Backs the adapter; filecheck refills this list in place, and a successful loadFeed swaps in
     * the parsed list.
     */
    public static List<Message> messages = new ArrayList<>();
    private ProgressBar progressBar;
    private String TABLE = "TABLE10";
    public static String DBNAME = "MYBD.db";
    /**
     * Reopened and closed by isTableExists and filecheck on each call.
     */
    public static SQLiteDatabase db;
    private LinearLayout llretry;

    @SuppressLint("ValidFragment")
    public Fragment10(Context mContext) {
        super();
        this.mContext = mContext;
    }

    // The system re-creates the page through this one; onAttach then gives it mContext
    public Fragment10() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces mContext with the host, so both constructors end with the same context once
        // attached.
        this.mContext = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_page, container, false);


        rv = view.findViewById(R.id.recyclerview);

        llretry = view.findViewById(R.id.llretry);
        // Starts hidden; only a failed or impossible first load shows it.
        llretry.setVisibility(View.GONE);

        llretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llretry.setVisibility(View.GONE);
                // Hides the retry view and reruns the whole startup check on the same root view,
                // so connectivity and cache are tested afresh.
                oncreatework(view);
            }
        });

        oncreatework(view);

        return view;
    }

    public void oncreatework(View v) {

        progressBar = v.findViewById(R.id.p);
        progressBar.setVisibility(View.VISIBLE);



        // Only checks that TABLE has been created; a missing table sends an online start straight
        // to a fetch.
        Boolean presenttable = isTableExists(TABLE, true);

        if (new CheckWifiAndMobileData(getActivity()).isConnectingToInternet()) {

            if (presenttable) {
                // Refresh from the network when the last load was on another day
                SharedPreferences settings = mContext.getSharedPreferences("pathram", Context.MODE_PRIVATE);
                String timeStamp = settings.getString("f10", "0");
                // The stamp is read first, since filecheck stamps today
                filecheck();
                String timeStamp2 = new SimpleDateFormat("dd MMM yyyy").format(new Date());

                // With no stored stamp the default 0 keeps the cached rows and starts no fetch.
                if (!(timeStamp.equals("0"))) {

                    // Example: a stamp from an earlier day is unequal to today's dd MMM yyyy text,
                    // so a sync starts with the cached rows still shown.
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
                progressBar.setVisibility(View.GONE);
                // Offline with nothing cached, the retry view is the only thing offered.
                llretry.setVisibility(View.VISIBLE);
            }

        }


    }

    public void filecheck() {
        try {
            db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
            // Rows are read by position: column 0 is the title, column 1 the link.
            Cursor rd = db.rawQuery("SELECT * FROM " + TABLE, null);

            // Cleared first so a reload does not append the rows twice.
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
            // Also stamps today, hence the earlier read of the old stamp in oncreatework.
            setupRecyclerView(rv);

        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
    }


    private class FeedSyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is never null, because loadFeed returns a primitive boolean.
            return loadFeed(ParserType.ANDROID_SAX);
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);

            // A failed load keeps what is shown, and offers a retry when nothing is listed
            if (loaded) {
                setupRecyclerView(rv);
            } else if (rv.getAdapter() == null) {
                llretry.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);


        }
    }

    private boolean loadFeed(ParserType parserType) {
        try {

            // The enum passed is overridden by the factory. On success the parsed list replaces
            // the static reference.
            messages = FeedParserFactory.getParser(parserType, MainActivity.urlFragment10).parse();

            StoreNews_sqlite1 store = new StoreNews_sqlite1();
            store.storeNews(mContext, messages, TABLE);
            // Reached only when both parsing and storing finished without throwing.
            return true;

        } catch (Throwable t) {
            // Every Throwable maps to false, with no log, leaving messages and the stored table as
            // they were.
            return false;
        }
    }

    public static class FeedParserFactory {
        /**
         * The two-argument getParser writes this just before the one-argument one reads it, so
         * those steps must stay together. Being static, it is shared by all callers.
         */
        static String feedUrl = "";

        // The requested type is ignored; the Android SAX parser is always used
        public static FeedParser getParser(ParserType type, String url) {
            feedUrl = url;
            return getParser(ParserType.ANDROID_SAX);
        }

        public static FeedParser getParser(ParserType type) {
            // Each parser reads the current feedUrl; a type with no case yields null.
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

    private void setupRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // A new layout manager and adapter are made each call, and the adapter is given the f10
        // key.
        rv.setAdapter(new NewsAdapter(getActivity(), messages, "f10"));


        String timeStamp = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        SharedPreferences settings = mContext.getSharedPreferences("pathram", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit stores the stamp synchronously before returning.
        editor.putString("f10", timeStamp);
        editor.commit();

        progressBar.setVisibility(View.GONE);


    }

    public boolean isTableExists(String tableName, boolean openDb) {
        db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
        // The name is bound as a parameter; any matching row in sqlite_master means the table
        // exists.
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
