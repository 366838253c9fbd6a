/*
 * Sets the title through Toolbar, then searches the toolbar's children for the TextView now
 * showing that exact text and makes it scroll.
 */
package com.lorledor.HDVideoPlayer.view_controllers;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A toolbar whose title, when too long to fit, scrolls as a marquee.
 */
public class MarqueeToolbar extends Toolbar {

    public MarqueeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The search runs after super.setTitle, since only then does the child hold the new text;
        // any other TextView child with the same text is made a marquee as well.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), title)) {
                TextView titleView = (TextView) child;
                // A marquee scrolls only while its view is selected, and a repeat limit of -1
                // repeats it without end.
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setMarqueeRepeatLimit(-1);
                titleView.setSelected(true);
            }
        }
    }
}
