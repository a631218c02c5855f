package uk.tallerex.workplacetraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import uk.tallerex.R;
import uk.tallerex.TALLEREXApplication;
import uk.tallerex.SwitchViews;
import uk.tallerex.utils.GenericButtonFX;

/**
 * WorkplaceTrainingSearchActivity
 * 
 * Finds the training centres nearest to a postcode, in the UK or outside it, and shows them on the
 * map.
 */
public class WorkplaceTrainingSearchActivity extends Activity {

	/**
	 * Whether the last search was outside the UK; the map screens geocode in that country.
	 */
	public static boolean outsideUK = false;

	/**
	 * Main menu
	 */
	private SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.workplace_training_search);

		//Setup slider menu
		float sliderVal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);
		menu.setBehindWidth((int)sliderVal);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slide_menu);
		menu.setSlidingEnabled(false);

		//Add a callback for toggling sliding menu
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener()
		{
			@Override
			public void onClosed() {
				menu.setSlidingEnabled(false);
			}
		});

		// Get tracker.
		Tracker t = ((TALLEREXApplication) getApplication()).getTracker(
		    TALLEREXApplication.AnalyticsTrackers.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Workplace Transport Training Search");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Menu button click events
	 */
	public void knowledgeHubClicked(View v) {
		SwitchViews.knowledgeHubClicked(this);
	}

	public void industryNewsClicked(View v) {
		SwitchViews.industryNewsClicked(this);
	}

	public void materialsHandlingClicked(View v) {
		SwitchViews.materialsHandlingClicked(this);
	}

	public void masterDriverClicked(View v) {
		SwitchViews.masterDriverClicked(this);
	}

	/**
	 * Opens the slide-out menu
	 */
	public void menuSlideOut(View v) {
		menu.showMenu();
		menu.setSlidingEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//Back button FX
		Button btn = (Button) this.findViewById(R.id.back);
		btn.setOnTouchListener(new GenericButtonFX());
	}

	/**
	 * Handles back button click
	 */
	public void back(View v)
	{
		this.onBackPressed();
	}

	/**
	 * Searches for the centres nearest to the postcode entered
	 */
	public void search(View v)
	{
		outsideUK = ((CheckBox) findViewById(R.id.outside_uk)).isChecked();
		final String country = outsideUK ? "Ireland" : "UK";
		final String postcodeStr = ((EditText) findViewById(R.id.postcode_entry)).getText().toString().trim();

		if (postcodeStr.length() == 0)
		{
			new AlertDialog.Builder(this)
				.setTitle("Postcode not set")
				.setMessage("You need to enter a postcode")
				.setPositiveButton("OK", null).show();
			return;
		}

		final ProgressDialog dialog = ProgressDialog.show(this, "Training Finder", "Searching...", true);
		dialog.setCancelable(false);

		final List<TrainingCentreEntry> entries = new ArrayList<TrainingCentreEntry>();

		new Thread(new Runnable()
		{
			public void run()
			{
				// The stream is closed when the try ends, on success or failure
				try (InputStream stream = new URL("https://www.training-records.example/trainingws.asmx/FindTrainingCentresNearestToPostcode?Username=YOUR_USERNAME&Password=YOUR_PASSWORD&Postcode="
							+ URLEncoder.encode(postcodeStr, "UTF-8").replace("+", "%20") + "&Country=" + country).openStream())
				{
					Document document = new SAXBuilder().build(stream);

					// Rows sit under the root's second child, then its first child
					Element data = (Element) ((Element) document.getRootElement().getChildren().get(1)).getChildren().get(0);
					for (Object row : data.getChildren())
					{
						TrainingCentreEntry trainingCentre = new TrainingCentreEntry();
						for (Object field : ((Element) row).getChildren())
						{
							Element item = (Element) field;
							try
							{
								// Each field element fills the entry field of the same name
								TrainingCentreEntry.class.getField(item.getName()).set(trainingCentre, item.getValue());
							}
							catch (NoSuchFieldException ignored)
							{
							}
						}
						entries.add(trainingCentre);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					new Handler(getMainLooper()).post(new Runnable()
					{
						public void run()
						{
							dialog.dismiss();

							if (entries.size() == 0)
							{
								new AlertDialog.Builder(WorkplaceTrainingSearchActivity.this)
									.setTitle("No Results")
									.setMessage("There are no results for this postcode.")
									.setPositiveButton("OK", null).show();
							}
							else
							{
								TrainingCentreStore.entries = entries;
								startActivity(new Intent(WorkplaceTrainingSearchActivity.this, WorkplaceTrainingMapActivity.class));
							}
						}
					});
				}
			}
		}).start();
	}
}
