package uk.tallerex.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one RSS feed, in feed order.
 */
public class RssFeed {

	private List<RssItem> rssItems = new ArrayList<RssItem>();

	void addRssItem(RssItem item) {
		rssItems.add(item);
	}

	public List<RssItem> getRssItems() {
		return rssItems;
	}
}
