/*
 * Turns the RSS 2.0 document at a URL into an RssFeed. read parses the stream with JDOM, walks the
 * channel's item elements in order and builds one RssItem per item, marking those whose enclosure
 * has a url. parseDate turns each pubDate into a Date, or null, so an unreadable date leaves the
 * item in the feed with no date.
 */
package uk.tallerex.rss;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Reads an RSS 2.0 feed: each item's title, description, content:encoded, pubDate (RFC 822) and
 * enclosure URL.
 */
public class RssReader {

	/**
	 * Matched by namespace URI, so content:encoded is found whatever prefix the feed binds to it.
	 */
	private static final Namespace CONTENT = Namespace.getNamespace("content", "http://purl.org/rss/1.0/modules/content/");

	public static RssFeed read(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			// Parse the feed, without resolving external entities
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(in);

			RssFeed feed = new RssFeed();
			Element channel = doc.getRootElement().getChild("channel");
			for (Object o : channel.getChildren("item")) {
				Element item = (Element) o;
				RssItem rssItem = new RssItem(item.getChildText("title"), item.getChildText("description"),
						item.getChildText("encoded", CONTENT), parseDate(item.getChildText("pubDate")));

				Element enclosure = item.getChild("enclosure");
				// An enclosure without a url attribute leaves the item unmarked, with hasEnclosure
				// false.
				if (enclosure != null && enclosure.getAttributeValue("url") != null) {
					rssItem.hasEnclosure = true;
					rssItem.enclosureUrl = enclosure.getAttributeValue("url");
				}
				feed.addRssItem(rssItem);
			}
			return feed;
		} finally {
			// Runs whether parsing succeeds or throws.
			in.close();
		}
	}

	/**
	 * RFC 822 date, e.g. "Tue, 01 Dec 2026 09:30:00 +0000". Null when missing or unreadable.
	 */
	private static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		try {
			// A new format per call, since SimpleDateFormat is not thread-safe; Locale.ENGLISH
			// keeps the English day and month names readable on devices set to other languages.
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
