package uk.tallerex.rss;

import java.util.Date;

/**
 * One item of an RSS 2.0 feed. An item with an enclosure (a video) carries its URL.
 */
public class RssItem {

	private String title;
	private String description;
	private String content;
	private Date pubDate;

	public boolean hasEnclosure = false;
	public String enclosureUrl;

	public RssItem(String title, String description, String content, Date pubDate) {
		this.title = title;
		this.description = description;
		this.content = content;
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The item's content:encoded HTML, or null when the item has none.
	 */
	public String getContent() {
		return content;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
