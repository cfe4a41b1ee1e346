// Stand-in for the Facebook SDK: nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Does nothing here, unlike the real SDK, which must run this before other Facebook calls.
     */
    public static void sdkInitialize(Context context) {
    }
}
