// Stand-in for the SlidingMenu library, which no registry serves: a small working replacement.
// attachToActivity wraps the activity's content; showMenu shows the menu layout on the left over
// a shade; a tap on the shaded content closes the menu and calls the OnClosedListener. The menu is
// inflated with the activity's context, so the menu layout's android:onClick handlers reach it.
// Drag gestures are not replaced: the menu opens only through showMenu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout content;
    private final View shade;
    private View menu;
    private int behindWidth = LayoutParams.WRAP_CONTENT;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shade = new View(context);
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    /** Darkens the content behind an open menu: 0 leaves it clear, 1 makes it black. */
    public void setFadeDegree(float degree) {
        shade.setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            content.addView(child);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        shade.setVisibility(VISIBLE);
        menu.setVisibility(VISIBLE);
    }

    public void showContent() {
        if (isMenuShowing()) {
            menu.setVisibility(GONE);
            shade.setVisibility(GONE);
            if (onClosedListener != null) {
                onClosedListener.onClosed();
            }
        }
    }
}
