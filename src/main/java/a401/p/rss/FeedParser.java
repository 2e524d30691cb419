package a401.p.rss;

import java.util.List;

public interface FeedParser {

    /** Reads the feed's items in order; a feed that cannot be read throws a RuntimeException. */
    List<Message> parse();
}
