/*
 * Replaces the contents of a named table in MYBD.db with the headlines and links of a message
 * list, off the main thread. storeNews saves the context and table name in fields that the inner
 * task reads when it runs; the task drops the table, recreates it with HEADLINE and LINK columns,
 * adds one row per message and closes the database.
 */
package a401.p.sqlite;

import a401.p.rss.Message;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class StoreNews_sqlite3 {

	public static String DBNAME ="MYBD.db";
	String TABLE; 
    public static SQLiteDatabase db;
	
	Context context;
	public void storeNews(Context con, List<Message> data, String TBNAME) {
		this.context = con;
		// The name is pasted into SQL, so it must be a valid identifier.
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
	    		// Closes the handle once every row is in; on an exception the catch closes it
	    		// instead.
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
