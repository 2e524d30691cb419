/*
 * Saves a list of feed messages into a named table of the app-private database MYBD.db on a
 * background thread. storeNews records the context and table name, then starts a StoreNewsTask,
 * which drops and recreates that table and inserts one row per message with headline, link and
 * image URL. A call thus replaces whatever rows the table held before.
 */
package a401.p.sqlite;

import a401.p.rss.Message;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.List;

public class StoreNews_sqlite1 {

	public static String DBNAME ="MYBD.db";
	String TABLE; 
    public static SQLiteDatabase db;
	
	Context context;
	public void storeNews(Context con, List<Message> data, String TBNAME) {
		this.context = con;
		// Each instance keeps its own TABLE, which its task reads only when it runs.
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
        		// Dropping first means the table ends up holding only this list's rows; an empty
        		// list leaves it empty.
        		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        		db.execSQL("CREATE TABLE IF  NOT EXISTS " + TABLE + " (HEADLINE TEXT, LINK TEXT, IMG_URL TEXT);");	
        		
	    		for (Message message : data) {
	    			
	    			ContentValues cv = new ContentValues();
	    			cv.put("HEADLINE" , message.getTitle()); 
	    			cv.put("LINK" , String.valueOf(message.getLink()));          
	    			cv.put("IMG_URL" , String.valueOf(message.getImgUrl()));               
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
