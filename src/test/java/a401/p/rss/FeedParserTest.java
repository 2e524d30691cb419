/*
 * Runs every ParserType from Fragment3.FeedParserFactory over feed 3 served by FeedServer, and
 * over a file that is not XML. Each test first calls getParser with a URL and then calls it once
 * per type without one. Both tests therefore rely on the factory keeping that URL for the later
 * calls.
 */
package a401.p.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import a401.p.FeedServer;
import a401.p.activity.Fragment3;
import a401.p.activity.MainScreenTest;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    private HttpServer feeds;

    @Before
    public void serveFeeds() throws Exception {
        feeds = FeedServer.start();
    }

    @After
    public void stopFeeds() {
        feeds.stop(0);
    }

    @Test
    public void everyParserTypeReadsTheItemsInOrder() throws Exception {
        List<String> expected = new ArrayList<>();
        List<String> titles = MainScreenTest.feedTitles(3);
        for (int i = 1; i <= titles.size(); i++) {
            expected.add(titles.get(i - 1) + " | https://news.example/3/" + i + " | https://news.example/img/3-" + i + ".jpg");
        }
        Fragment3.FeedParserFactory.getParser(ParserType.ANDROID_SAX, FeedServer.feedUrl(feeds, 3));
        for (ParserType type : ParserType.values()) {
            List<String> read = new ArrayList<>();
            for (Message message : Fragment3.FeedParserFactory.getParser(type).parse()) {
                read.add(message.getTitle() + " | " + message.getLink() + " | " + message.getImgUrl());
            }
            // The type name is the failure message, so a failing run names the parser that read
            // the wrong list.
            assertEquals(type.name(), expected, read);
        }
    }

    @Test
    public void aFeedThatIsNotXmlThrows() {
        // A file URI to the aapt.sh script gives every parser a readable source that is not XML.
        Fragment3.FeedParserFactory.getParser(ParserType.ANDROID_SAX, Paths.get("aapt.sh").toUri().toString());
        for (final ParserType type : ParserType.values()) {
            assertThrows(type.name(), RuntimeException.class, () -> Fragment3.FeedParserFactory.getParser(type).parse());
        }
    }
}
