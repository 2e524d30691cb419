/*
 * Parses a feed by pulling events from the platform's XmlPullParser. The item being built is kept
 * in a local variable and added to the list at the item's end tag, so each call to parse has its
 * own state.
 */
package a401.p.rss;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class XmlPullFeedParser extends BaseFeedParser {

    public XmlPullFeedParser(String feedUrl) {
        super(feedUrl);
    }

    public List<Message> parse() {
        List<Message> messages = new ArrayList<>();
        try (InputStream in = getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding itself.
            parser.setInput(in, null);
            Message current = null;
            // The loop starts from the current event, START_DOCUMENT, and calls next only at the
            // end of each pass, so reaching END_DOCUMENT ends it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName returns null for text events, which the equals calls tolerate because
                // the constant comes first.
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (ITEM.equals(name)) {
                        current = new Message();
                    } else if (current != null && TITLE.equals(name)) {
                        // nextText consumes the text and leaves the parser on the title's END_TAG,
                        // and the loop's next call then moves past it.
                        current.setTitle(parser.nextText());
                    } else if (current != null && LINK.equals(name)) {
                        current.setLink(parser.nextText());
                    } else if (current != null && ENCLOSURE.equals(name)) {
                        current.setImgUrl(parser.getAttributeValue(null, URL));
                    }
                } else if (event == XmlPullParser.END_TAG && ITEM.equals(name) && current != null) {
                    messages.add(current);
                    current = null;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return messages;
    }
}
