// Stand-in for Fabric: accepts kits and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * Starts nothing, while the real Fabric.with initialises each kit.
     */
    public static void with(Context context, Crashlytics... kits) {
    }
}
