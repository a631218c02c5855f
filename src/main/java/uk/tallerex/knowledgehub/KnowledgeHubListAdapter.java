package uk.tallerex.knowledgehub;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import uk.tallerex.rss.RssItem;

/**
 * Array adapter of item titles that also keeps each title's row position and the RSS item at that
 * position.
 */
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
        // getPosition returns the first row with an equal title, so pos is the new row's index
        // only while titles are distinct.
        int pos = super.getPosition(val);
        entries.put(val, pos);
        rssItems.put(pos, rss);
    }

    @Override
    public long getItemId(int position) {
        String item = getItem(position);
        // The id is the position recorded when the title was added, e.g. the third title added has
        // id 2.
        return entries.get(item);
    }

    public RssItem getRss(int position) {
        return rssItems.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
