/*
 * Static helpers that open each main section from any Context; the menu buttons on each screen
 * delegate here, so they all open the same four activities. Each call builds a fresh explicit
 * Intent with no extras or flags, so a new activity instance is started every time.
 */
package uk.tallerex;

import android.content.Context;
import android.content.Intent;

import uk.tallerex.industrynews.IndustryNewsActivity;
import uk.tallerex.knowledgehub.KnowledgeHubActivity;
import uk.tallerex.masterdriver.MasterDriverActivity;
import uk.tallerex.workplacetraining.WorkplaceTrainingSearchActivity;

public class SwitchViews {
	public static void knowledgeHubClicked(Context ctx) {
		Intent intent = new Intent(ctx, KnowledgeHubActivity.class);
        ctx.startActivity(intent);
	}
	
	public static void industryNewsClicked(Context ctx) {
		Intent intent = new Intent(ctx, IndustryNewsActivity.class);
        ctx.startActivity(intent);
	}
	
	public static void materialsHandlingClicked(Context ctx) {
		Intent intent = new Intent(ctx, WorkplaceTrainingSearchActivity.class);
        ctx.startActivity(intent);
	}
	
	public static void masterDriverClicked(Context ctx) {
		Intent intent = new Intent(ctx, MasterDriverActivity.class);
        ctx.startActivity(intent);
	}		
}
