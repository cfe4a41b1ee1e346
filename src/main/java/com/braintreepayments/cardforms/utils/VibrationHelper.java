/*
 * Vibrates the device for the given number of milliseconds, but only when the package manager
 * reports that the app holds the VIBRATE permission. A NullPointerException raised during that
 * check, such as from a null context, is treated as no permission, so the device does not vibrate
 * and no exception is thrown.
 */
package com.braintreepayments.cardforms.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

public class VibrationHelper {

    public static void vibrate(Context context, int duration) {
        if (hasVibrationPermission(context)) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
        }
    }

    public static boolean hasVibrationPermission(Context context) {
        boolean hasPermission = false;
        try {
            if (context.getPackageManager().checkPermission("android.permission.VIBRATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
            return hasPermission;
        } catch (NullPointerException e) {
            return false;
        }
    }
}
