/*
 * Parses an RSS feed into Message objects by registering android.sax listeners on the path
 * rss/channel/item and then running a namespace-aware SAX reader over the stream from
 * getInputStream. The listeners share the field current: the item's start listener creates it, the
 * title, link and enclosure listeners fill it, and the item's end listener adds it to the list
 * that parse returns. Because current is a field, one instance must not parse two feeds at the
 * same time.
 */
package a401.p.rss;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class AndroidSaxFeedParser extends BaseFeedParser {

    private Message current;

    public AndroidSaxFeedParser(String feedUrl) {
        super(feedUrl);
    }

    public List<Message> parse() {
        final List<Message> messages = new ArrayList<>();
        RootElement root = new RootElement("rss");
        // Only item elements directly under channel, which is directly under the rss root, fire
        // these listeners; items anywhere else are ignored.
        Element item = root.getChild(CHANNEL).getChild(ITEM);
        item.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                current = new Message();
            }
        });
        item.setEndElementListener(new EndElementListener() {
            public void end() {
                messages.add(current);
            }
        });
        // A title or link that appears twice within one item overwrites the earlier value, so the
        // last one wins.
        item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                current.setTitle(body);
            }
        });
        item.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                current.setLink(body);
            }
        });
        item.getChild(ENCLOSURE).setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // The image address comes from the enclosure's url attribute; an enclosure without
                // that attribute stores null.
                current.setImgUrl(attributes.getValue(URL));
            }
        });
        // android.util.Xml.parse would do, but its native Expat is missing where the tests run;
        // the android.sax elements need a namespace-aware reader.
        try (InputStream in = getInputStream()) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(in));
        } catch (Exception e) {
            // Any failure, whether from the network or from malformed XML, is wrapped in a
            // RuntimeException, as FeedParser requires, so no partial list is ever returned.
            throw new RuntimeException(e);
        }
        return messages;
    }
}
