/*
 * Parses a feed by loading the whole document into a DOM tree and then reading the direct children
 * of every item element for title, link and enclosure. Unlike the streaming parsers, it matches
 * item elements at any depth, not only under rss/channel, and it holds the whole tree in memory.
 */
package a401.p.rss;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class DomFeedParser extends BaseFeedParser {

    public DomFeedParser(String feedUrl) {
        super(feedUrl);
    }

    public List<Message> parse() {
        List<Message> messages = new ArrayList<>();
        try (InputStream in = getInputStream()) {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName(ITEM);
            for (int i = 0; i < items.getLength(); i++) {
                Message message = new Message();
                // Only direct children are read, so a title nested deeper inside an item is
                // missed; a child that appears twice overwrites the earlier value.
                NodeList properties = items.item(i).getChildNodes();
                for (int j = 0; j < properties.getLength(); j++) {
                    Node property = properties.item(j);
                    String name = property.getNodeName();
                    // Text and whitespace nodes have names such as #text, so they match no branch
                    // and are skipped.
                    if (TITLE.equals(name)) {
                        message.setTitle(property.getTextContent());
                    } else if (LINK.equals(name)) {
                        message.setLink(property.getTextContent());
                    } else if (ENCLOSURE.equals(name)) {
                        // Only element nodes are named enclosure, so the cast holds; unlike the
                        // SAX parsers, a missing url gives an empty string here rather than null.
                        message.setImgUrl(((Element) property).getAttribute(URL));
                    }
                }
                // An item with none of the three children still adds a Message whose fields are
                // all null.
                messages.add(message);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return messages;
    }
}
