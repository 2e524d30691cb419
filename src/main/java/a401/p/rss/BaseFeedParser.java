package a401.p.rss;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** What the four parsers share: the RSS 2.0 names they read and the opening of the feed. */
public abstract class BaseFeedParser implements FeedParser {

    static final String CHANNEL = "channel";
    static final String ITEM = "item";
    static final String TITLE = "title";
    static final String LINK = "link";
    static final String ENCLOSURE = "enclosure";
    static final String URL = "url";

    private final String feedUrl;

    protected BaseFeedParser(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    protected InputStream getInputStream() {
        try {
            return new URL(feedUrl).openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
