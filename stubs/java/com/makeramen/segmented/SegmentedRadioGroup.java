/*
 * Stand-in for the segmented control library, which no package registry serves: a RadioGroup
 * whose buttons look like segments, filled blue when checked and light grey when not.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This stub gives every RadioButton child the same flat background, whatever its position.
        // The library's group instead gives the first, middle and last buttons different segment
        // drawables.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(0xFF1F5FA8));
                background.addState(new int[0], new ColorDrawable(0xFFDDDDDD));
                RadioButton button = (RadioButton) child;
                button.setBackgroundDrawable(background);
                button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                button.setTextColor(new android.content.res.ColorStateList(
                        new int[][] { { android.R.attr.state_checked }, {} },
                        new int[] { Color.WHITE, Color.BLACK }));
            }
        }
    }
}
