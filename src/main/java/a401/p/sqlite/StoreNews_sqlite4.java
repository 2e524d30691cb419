/*
 * Stores the headline and link of each feed message as rows of a named table in the app-private
 * database MYBD.db. A call to storeNews starts a StoreNewsTask on a background thread, which
 * rebuilds the table from scratch and inserts the list in order. The call returns before any row
 * is written.
 */
package a401.p.sqlite;

import a401.p.rss.Message;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class StoreNews_sqlite4 {

	public static String DBNAME ="MYBD.db";
	String TABLE; 
    public static SQLiteDatabase db;
	
	Context context;
	public void storeNews(Context con, List<Message> data, String TBNAME) {
		this.context = con;
		this.TABLE=TBNAME;
		StoreNewsTask task = new StoreNewsTask();
		task.execute(data);
	}
	
	private class StoreNewsTask extends AsyncTask<List<Message>, Void, Void> {

		@Override
		protected Void doInBackground(List<Message>... params) {
			List<Message> data = params[0];

			try {
				db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE,null);
        		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        		db.execSQL("CREATE TABLE IF  NOT EXISTS " + TABLE + " (HEADLINE TEXT, LINK TEXT);");	
        		
	    		for (Message message : data) {
	    			
	    			ContentValues cv = new ContentValues();
	    			cv.put("HEADLINE" , message.getTitle()); 
	    			cv.put("LINK" , String.valueOf(message.getLink()));          
	    			               
					db.insert(TABLE, null, cv);
					
				}
	    		db.close();
			} catch (Exception e) {
				e.printStackTrace();
				db.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing more runs on the main thread after the rows are written, so callers get no
			// signal when storing ends.
			super.onPostExecute(result);

		}
	}
}
