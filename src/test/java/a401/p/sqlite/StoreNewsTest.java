/*
 * Checks that each of StoreNews_sqlite1 to StoreNews_sqlite4 replaces a table's rows with the list
 * it is given, reading the tables back from MYBD.db through rows. messages builds Message objects
 * whose link and image URL derive from the title. rows flattens each row to its column values
 * joined by a bar. Since rows may be written after storeNews returns, the test waits for the last
 * table before reading the others.
 */
package a401.p.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a401.p.Start;
import a401.p.rss.Message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreNewsTest {

    /**
     * Passed to every storeNews call and used by rows to open the same database file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<Message> messages(String... titles) {
        List<Message> messages = new ArrayList<>();
        for (String title : titles) {
            Message message = new Message();
            message.setTitle(title);
            message.setLink("https://news.example/" + title);
            message.setImgUrl("https://news.example/" + title + ".jpg");
            messages.add(message);
        }
        return messages;
    }

    /**
     * Opens MYBD.db afresh on each call, so it sees what the store classes have written by then. A
     * missing table makes the query throw, and the list is returned empty.
     */
    private List<String> rows(String table) {
        SQLiteDatabase db = context.openOrCreateDatabase("MYBD.db", 0, null);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : " | ").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        } catch (RuntimeException noTable) {
            // an empty list
        }
        db.close();
        return rows;
    }

    @Test
    public void storingAListReplacesTheTableWithIt() throws Exception {
        // each call into its own table, though the next call comes before its rows are written
        new StoreNews_sqlite1().storeNews(context, messages("a", "b", "c"), "T1");
        new StoreNews_sqlite1().storeNews(context, messages("new"), "T1");
        new StoreNews_sqlite1().storeNews(context, messages("other"), "U1");
        new StoreNews_sqlite2().storeNews(context, messages("a", "b"), "T2");
        new StoreNews_sqlite2().storeNews(context, messages("new"), "T2");
        new StoreNews_sqlite2().storeNews(context, messages("other"), "U2");
        new StoreNews_sqlite3().storeNews(context, messages("a", "b"), "T3");
        new StoreNews_sqlite3().storeNews(context, messages("new"), "T3");
        new StoreNews_sqlite3().storeNews(context, messages("other"), "U3");
        new StoreNews_sqlite4().storeNews(context, messages("a", "b"), "T4");
        new StoreNews_sqlite4().storeNews(context, messages("new"), "T4");
        new StoreNews_sqlite4().storeNews(context, messages("other"), "U4");

        final List<String> other = Arrays.asList("other | https://news.example/other");
        // U4 is stored by the last call, so once it holds its row the test takes the earlier
        // tables as written too. idleUntil must report success or the test fails.
        assertTrue(Start.idleUntil(() -> rows("U4").equals(other)));
        // StoreNews_sqlite1 keeps the image URL as a third column, while the loop below expects
        // only title and link from the other three classes.
        assertEquals(Arrays.asList("new | https://news.example/new | https://news.example/new.jpg"), rows("T1"));
        assertEquals(Arrays.asList("other | https://news.example/other | https://news.example/other.jpg"), rows("U1"));
        for (int n = 2; n <= 4; n++) {
            assertEquals(Arrays.asList("new | https://news.example/new"), rows("T" + n));
            assertEquals(other, rows("U" + n));
        }
    }
}
