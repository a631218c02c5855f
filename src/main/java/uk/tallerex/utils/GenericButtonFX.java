package uk.tallerex.utils;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

/**
 * GenericButtonFX
 * 
 * Darkens a view's background while it is pressed.
 */
public class GenericButtonFX implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN applies the colour filter, and ACTION_UP or ACTION_CANCEL (the finger moved
		// into a scroll, say) removes it. Other actions leave the filter as it is.
		switch(event.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	                // SRC_ATOP draws the filter colour only over the background's opaque pixels,
	                // so transparent areas stay transparent.
	                v.getBackground().setColorFilter(0xFF000000,PorterDuff.Mode.SRC_ATOP);
	                v.invalidate();
	                break;
	        }
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP: {
	                v.getBackground().clearColorFilter();
	                v.invalidate();
	                break;
	        }
	    }
	    // Returning false lets the view go on to run its own press and click handling.
	    return false;
	}

}
