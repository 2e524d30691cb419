/*
 * Parses a feed with the standard SAX parser. Events go to the nested RssHandler, which gathers
 * the text of each element and builds one Message per item element. parse returns the handler's
 * list once the whole stream has been read. Element names are matched on the qualified-name
 * argument, which the factory fills because it is left non-namespace-aware.
 */
package a401.p.rss;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class SaxFeedParser extends BaseFeedParser {

    public SaxFeedParser(String feedUrl) {
        super(feedUrl);
    }

    public List<Message> parse() {
        RssHandler handler = new RssHandler();
        try (InputStream in = getInputStream()) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return handler.messages;
    }

    private static class RssHandler extends DefaultHandler {

        final List<Message> messages = new ArrayList<>();
        /**
         * Holds the text of the element being read; characters may arrive in several chunks, so
         * they are appended here and only read at the end tag.
         */
        private final StringBuilder text = new StringBuilder();
        private Message current;

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) {
            // Clearing the buffer at every start tag means an end tag sees only the text since the
            // most recent start; for <title>A</title> the buffer holds "A" when endElement runs.
            text.setLength(0);
            if (ITEM.equals(name)) {
                current = new Message();
            } else if (current != null && ENCLOSURE.equals(name)) {
                current.setImgUrl(attributes.getValue(URL));
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String name) {
            // A title or link outside an item, such as the channel's own, is ignored because no
            // item is open.
            if (current == null) {
                return;
            }
            if (TITLE.equals(name)) {
                current.setTitle(text.toString());
            } else if (LINK.equals(name)) {
                current.setLink(text.toString());
            } else if (ITEM.equals(name)) {
                messages.add(current);
                // Resetting current to null closes the item, so elements after it at channel level
                // cannot change it.
                current = null;
            }
        }
    }
}
