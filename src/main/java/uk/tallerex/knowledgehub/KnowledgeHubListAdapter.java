/*
 * An array adapter of row titles that also maps each row position to the RssItem added with it, so
 * a clicked position leads back to its feed item. getItemId returns the last position recorded for
 * a row's title.
 */
package uk.tallerex.knowledgehub;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import uk.tallerex.rss.RssItem;

public class KnowledgeHubListAdapter extends ArrayAdapter<String> {

    private Map<String, Integer> entries;
    private Map<Integer, RssItem> rssItems;

    public KnowledgeHubListAdapter(Context context, int resource) {
        super(context, resource);
        entries = new HashMap<String, Integer>();
        rssItems = new HashMap<Integer, RssItem>();
    }

    public void add(String val, RssItem rss) {
        super.add(val);
        // The row just added is the last one, also when an earlier row has the same title.
        int pos = super.getCount() - 1;
        entries.put(val, pos);
        rssItems.put(pos, rss);
    }

    @Override
    public long getItemId(int position) {
        String item = getItem(position);
        return entries.get(item);
    }

    /**
     * Returns null for a position that was never added.
     */
    public RssItem getRss(int position) {
        return rssItems.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
