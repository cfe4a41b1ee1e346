/*
 * Shows long-duration toasts pinned to either the bottom or the centre of the screen, with no
 * pixel offset. The two methods differ only in gravity.
 */
package com.brararel.constant;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class oToast {

    public static void bottomToast(Context _context, String msg) {
        Toast t = Toast.makeText(_context, msg, Toast.LENGTH_LONG);
        t.setGravity(Gravity.BOTTOM, 0, 0);
        t.show();
    }

    public static void CenterToast(Context _context, String msg) {
        Toast t = Toast.makeText(_context, msg, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
