/*
 * Writes a list of feed messages into a chosen table of the app-private database MYBD.db, keeping
 * only each headline and link. A background StoreNewsTask drops and recreates the table with two
 * text columns, inserts one row per message and closes the database, so a call replaces what the
 * table held before.
 */
package a401.p.sqlite;

import a401.p.rss.Message;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class StoreNews_sqlite2 {

	public static String DBNAME ="MYBD.db";
	String TABLE; 
    public static SQLiteDatabase db;
	
	Context context;
	/**
	 * Returns at once; rows are written later on a background thread, into this instance's
	 * TABLE.
	 */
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
	    			// The link is stored as its String.valueOf text, so the column holds text
	    			// whatever type getLink returns.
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
			super.onPostExecute(result);

		}
	}
}
