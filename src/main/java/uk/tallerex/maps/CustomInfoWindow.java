package uk.tallerex.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import uk.tallerex.R;

/**
 * Info window of a training centre marker: the centre's name (the marker title) and the first
 * line of its address (the snippet), inside the map's default window frame.
 */
public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

	private final Context context;

	public CustomInfoWindow(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// null keeps the default frame, which then asks for getInfoContents
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View view = LayoutInflater.from(context).inflate(R.layout.info_window, null);
		((TextView) view.findViewById(R.id.info_title)).setText(marker.getTitle());
		((TextView) view.findViewById(R.id.info_snippet)).setText(marker.getSnippet());
		return view;
	}
}
