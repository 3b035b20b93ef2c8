/*
 * Gives the button a rounded background drawn in code, with a darker red while pressed and white
 * text.
 */
package com.lanlelix.zcleaner.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button on a rounded background, darker while pressed.
 */
public class RoundCornerButton extends AppCompatButton {
    public RoundCornerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        // The radius is 24 dp turned into pixels, for example 48 px at density 2.
        background.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        // A state list takes its first matching entry, so the pressed state must come before the
        // empty set, which matches every state.
        background.setColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{Color.rgb(0xb7, 0x1c, 0x1c), Color.rgb(0xe5, 0x39, 0x35)}));
        setBackground(background);
        setTextColor(Color.WHITE);
    }
}
