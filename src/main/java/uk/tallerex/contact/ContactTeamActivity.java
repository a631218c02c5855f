package uk.tallerex.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;

/**
 * The team's telephone number and email address, each linked to the dialler or the mail app.
 */
public class ContactTeamActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_team);

		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);
		t.setScreenName("Contact");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public void back(View v) {
		onBackPressed();
	}
}
