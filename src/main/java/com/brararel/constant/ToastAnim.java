/*
 * Shows a toast built around a custom TextView: padded white text that fades in on a green or dark
 * grey background chosen by type.
 */
package com.brararel.constant;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a toast whose text fades in; type 1 is a success message (green).
 */
public class ToastAnim {
    /**
     * Only this value selects green; any other type gets dark grey.
     */
    private static final int SUCCESS = 1;

    public static void makeText(Context _context, String msg, int duration, int type) {
        Toast t = Toast.makeText(_context, msg, duration);
        TextView txt = new TextView(_context);
        int pad = Util.getSize(_context, 12);
        // 12 dp horizontal and 6 dp vertical padding; at density 2 that is 24 px and 12 px.
        txt.setPadding(pad, pad / 2, pad, pad / 2);
        txt.setText(msg);
        txt.setTextColor(Color.WHITE);
        txt.setGravity(Gravity.CENTER);
        txt.setBackgroundColor(type == SUCCESS ? Color.parseColor("#2E7D32") : Color.DKGRAY);
        txt.startAnimation(AnimationUtils.loadAnimation(_context, android.R.anim.fade_in));
        // setView replaces the toast's default layout, so only this TextView is shown, even though
        // msg was also passed to makeText.
        t.setView(txt);
        t.show();
    }
}
