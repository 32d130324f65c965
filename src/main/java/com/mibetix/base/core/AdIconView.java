/*
 * Styles a TextView as the small "Ad" label: 10sp white text, centred on a translucent black
 * background.
 */
package com.mibetix.base.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The "Ad" label shown on an ad.
 */
public final class AdIconView extends TextView {

    public AdIconView(Context context) {
        super(context);
        setText("Ad");
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
    }
}
