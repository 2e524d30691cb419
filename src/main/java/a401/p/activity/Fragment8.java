/*
 * Shows the news feed page backed by the TABLE8 table of MYBD.db, with the feed address in
 * MainActivity.urlFragment8. Each time the view is created or retry is tapped, oncreatework weighs
 * network state against whether the table exists. It then shows cached rows through filecheck,
 * starts NewsSyncTask to parse and store a fresh feed, or shows the retry panel. setupRecyclerView
 * is the shared end point: it binds the static messages list and records today's date under "f8"
 * in the "pathram" preferences. That date keeps the page from refetching more than once per day
 * while a cached table exists.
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

public class Fragment8 extends Fragment {

    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout llretry;
    /**
     * This table in MYBD.db holds this page's cached rows; filecheck and isTableExists read it,
     * and loadFeed passes its name to StoreNews_sqlite1.
     */
    private String TABLE = "TABLE8";
    public static String DBNAME = "MYBD.db";
    public static SQLiteDatabase db;
    /**
     * Static, so all Fragment8 instances share one list; filecheck clears and refills it,
     * loadFeed replaces it with the parsed list.
     */
    public static List<Message> messages = new ArrayList<>();

    /**
     * Set by the one-argument constructor and again by onAttach; used for SharedPreferences and
     * for storing fetched news.
     */
    Context mContext;

    @SuppressLint("ValidFragment")
    public Fragment8(Context mContext) {
        this.mContext = mContext;
    }

    // The system re-creates the page through this one; onAttach then gives it mContext
    public Fragment8() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so a page re-created through the no-argument
        // constructor has a context in time.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.news_page, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);

        llretry = view.findViewById(R.id.llretry);
        llretry.setVisibility(View.GONE);
        llretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llretry.setVisibility(View.GONE);
                oncreatework(view);
            }
        });

        oncreatework(view);

        return view;
    }


    public void oncreatework(View view) {


        progressBar = view.findViewById(R.id.p);
        progressBar.setVisibility(View.VISIBLE);

        // Checked before connectivity so both branches can use it; isTableExists opens and closes
        // the database itself.
        Boolean tableExists = isTableExists(TABLE, true);

        if (new CheckWifiAndMobileData(getActivity()).isConnectingToInternet()) {

            if (tableExists) {
                SharedPreferences prefs = mContext.getSharedPreferences("pathram", Context.MODE_PRIVATE);
                // The stamp is read first, since filecheck stamps today
                String stamp = prefs.getString("f8", "0");
                filecheck();
                if (!stamp.equals("0")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    String date = dateFormat.format(new Date());
                    // Any stamp other than today's formatted date starts a background fetch, after
                    // the cached rows are already bound.
                    if (!date.equals(stamp))
                        new NewsSyncTask().execute();
                }

            } else
                new NewsSyncTask().execute();

        } else {

            if (tableExists)
                filecheck();
            else {
                // Without a network and without a cached table, there is nothing to list, so the
                // spinner stops and retry is offered.
                progressBar.setVisibility(View.GONE);
                llretry.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Reads every row of TABLE, taking column 0 as the title and column 1 as the link, so it
     * relies on that column order. An empty table still binds an empty list and stamps today. On
     * an exception the stack trace is printed and setupRecyclerView is skipped.
     */
    public void filecheck() {
        try {

            db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
            Cursor c = db.rawQuery("SELECT * FROM " + TABLE, null);
            messages.clear();

            if (c.moveToFirst()) {
                do {
                    Message message = new Message();
                    message.setTitle(c.getString(0));
                    message.setLink(c.getString(1));
                    messages.add(message);
                } while (c.moveToNext());
            }
            c.close();
            db.close();


            setupRecyclerView(recyclerView);

        } catch (Exception sqe) {
            sqe.printStackTrace();
            db.close();
        }
    }

    /**
     * Runs off the main thread, from doInBackground, so it must not touch views. If parsing
     * throws, messages keeps its earlier rows.
     */
    private boolean loadFeed(ParserType parserType) {
        try {
            FeedParser parser = FeedParserFactory.getParser(parserType, MainActivity.urlFragment8);
            // Replaces the static list with the parsed result; if parsing throws, this assignment
            // never happens.
            messages = parser.parse();

            StoreNews_sqlite1 store = new StoreNews_sqlite1();
            store.storeNews(mContext, messages, TABLE);
            return true;

        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Touches views, so it is called only on the main thread, from filecheck or onPostExecute;
     * each call creates a new layout manager and adapter.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new NewsAdapter(getActivity(), messages, "f8"));

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        String currentDate = dateFormat.format(new Date());

        SharedPreferences prefs = mContext.getSharedPreferences("pathram", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("f8", currentDate);
        editor.commit();

        progressBar.setVisibility(View.GONE);

    }

    public boolean isTableExists(String tableName, boolean openDb) {

        // openOrCreateDatabase creates the file when it is absent, so a fresh install gets false
        // here.
        db = getActivity().openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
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

    public static class FeedParserFactory {
        static String feedUrl = "";

        public static FeedParser getParser(ParserType type, String url) {
            feedUrl = url;
            return getParser(ParserType.ANDROID_SAX);
        }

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
            }
            // Reached only for a ParserType constant that the switch does not list.
            return null;
        }
    }

    /**
     * onPostExecute rebinds the list on the main thread when the fetch succeeded; a failure with
     * nothing listed shows the retry panel.
     */
    private class NewsSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread and does the network parse and database write.
            return loadFeed(ParserType.ANDROID_SAX);
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);

            if (loaded)
                setupRecyclerView(recyclerView);
            else if (recyclerView.getAdapter() == null)
                llretry.setVisibility(View.VISIBLE);
            // Hidden in every case, including the retry path, where setupRecyclerView has not run.
            progressBar.setVisibility(View.GONE);

        }
    }


}
