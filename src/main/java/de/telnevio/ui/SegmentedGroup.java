/*
 * Radio group that colours its child buttons as one segmented bar: updateBackground gives every
 * child a state list of flat colours, so each button's look follows its enabled and checked state.
 * Only children present at the call get a background, so it has to be called again after buttons
 * are added.
 */
package de.telnevio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons are drawn as segments of one bar.
 */
public class SegmentedGroup extends RadioGroup {

	private static final int COLOR_CHECKED = Color.rgb(0, 102, 170);
	private static final int COLOR_UNCHECKED = Color.rgb(221, 221, 221);
	private static final int COLOR_DISABLED = Color.rgb(170, 170, 170);

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gives each button a background that shows checked/unchecked and enabled/disabled.
	 */
	public void updateBackground() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A new drawable for each child, because one drawable instance holds a single state
			// and cannot follow several buttons at once.
			StateListDrawable background = new StateListDrawable();
			// StateListDrawable uses the first entry that matches, so the disabled entry comes
			// first and a disabled button stays grey even when checked.
			background.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(COLOR_DISABLED));
			background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(COLOR_CHECKED));
			// The empty state set matches every state and acts as the fallback; placed earlier, it
			// would hide the entries after it.
			background.addState(new int[0], new ColorDrawable(COLOR_UNCHECKED));
			child.setBackground(background);
		}
	}
}
