/*
 * Names four ways to parse a feed, matching by name the four BaseFeedParser subclasses.
 */
package a401.p.rss;

public enum ParserType {
    SAX, DOM, ANDROID_SAX, XML_PULL
}
