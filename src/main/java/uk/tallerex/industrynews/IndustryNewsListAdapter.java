/*
 * ArrayAdapter of feed titles that also keeps each row's RssItem by position. Rows show the title,
 * a formatted date and a plain-text description. Rows must be added with add(String, RssItem): the
 * base add alone leaves no item for the position, which getView and getRss need.
 */
package uk.tallerex.industrynews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import uk.tallerex.R;
import uk.tallerex.rss.RssItem;

public class IndustryNewsListAdapter extends ArrayAdapter<String> {

	/**
	 * Maps a title to its position for getItemId; a repeated title maps to its latest position.
	 */
	private Map<String, Integer> entries = new HashMap<String, Integer>();
	/**
	 * Maps a position to its feed item. After clear, new adds restart at 0 and overwrite the old
	 * entries.
	 */
	private Map<Integer, RssItem> rssItems = new HashMap<Integer, RssItem>();
	private int res;

	public IndustryNewsListAdapter(Context context, int resource) {
		super(context, resource);
		this.res = resource;
	}

	public void add(String val, RssItem rss) {
		super.add(val);
		// Position of the row just added (the last), used to link the row to its feed item.
		int pos = super.getCount() - 1;
		this.entries.put(val, pos);
		this.rssItems.put(pos, rss);
	}
	
	public View getView(int p, View cv, ViewGroup vg) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (cv == null) {
			view = inflater.inflate(this.res, vg, false);
		} else {
			view = cv;
		}
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		TextView text2 = (TextView) view.findViewById(R.id.text2);

		RssItem item = getRss(p);
		text1.setText(item.getTitle());
		
		String htmlText = item.getDescription();
		// Parsing the HTML and taking body().text() removes the tags, so the row shows plain text
		// only.
		Document descDoc = Jsoup.parse(htmlText);
		
		// Day-month-year with 24-hour time; a new formatter is made for each row.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		text2.setText(df.format(item.getPubDate()) + ": " + descDoc.body().text());
		
		return view;
	}
	
	public long getItemId(int p) {
		String item = getItem(p);
		return this.entries.get(item);
	}

	public RssItem getRss(int p) {
		return this.rssItems.get(p);
	}
	
	/**
	 * Ids come from positions recorded in entries, so the list can keep row identity across data
	 * changes.
	 */
	public boolean hasStableIds() {
		return true;
	}
}
