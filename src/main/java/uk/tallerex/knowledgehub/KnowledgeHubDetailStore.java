/*
 * Passes the tapped RssItem from the list screen to the detail screen through one static field,
 * which is null until set.
 */
package uk.tallerex.knowledgehub;

import uk.tallerex.rss.RssItem;

public class KnowledgeHubDetailStore {

    private static RssItem currentItemView;

    public static RssItem getCurrentItemView () {
        return currentItemView;
    }

    public static void setCurrentItemView(RssItem item) {
        currentItemView = item;
    }

}
