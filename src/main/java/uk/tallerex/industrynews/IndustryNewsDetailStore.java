/*
 * Process-wide static slot that passes the selected news item from the list screen to the detail
 * screen.
 */
package uk.tallerex.industrynews;

import uk.tallerex.rss.RssItem;

public class IndustryNewsDetailStore {
	private static RssItem currentItemView;
	
	public static RssItem getCurrentItemView() {
		return currentItemView;
	}
	
	public static void setCurrentItemView(RssItem item) {
		currentItemView = item;
	}
}
