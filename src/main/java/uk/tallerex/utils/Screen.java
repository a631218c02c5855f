/*
 * Scales a dimension by the system display's density bucket; for example, 10 at high density
 * returns 15.0.
 */
package uk.tallerex.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Screen {
	
	/**
	 * Returns resolution adjusted dimension
	 */
	public static double getAdjustedDimension(float dimen)
	{
		// The display's own metrics
		DisplayMetrics metrics =  Resources.getSystem().getDisplayMetrics();
		
		switch(metrics.densityDpi)
		{
	        case DisplayMetrics.DENSITY_LOW:
	        	return 0.75 * dimen;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	return 1 * dimen;
	        case DisplayMetrics.DENSITY_TV:
	        	// TV density is 213 dpi, and 213/160 gives 1.33125.
	        	return 1.33125 * dimen;
	        case DisplayMetrics.DENSITY_HIGH:
	        	return 1.5 * dimen;
	        case DisplayMetrics.DENSITY_XHIGH:
	        	return 2.0 * dimen;
		}
		
		// Densities without a case, such as xxhigh, return the value unscaled.
		return dimen;
	}

}
