package com.brararel.constant;

/**
 * android.util.Log that prints only when Util.Log_Status is on (remote config "LOG" = "1").
 */
public class Log {
    /**
     * The flag is checked on every call, so switching Log_Status takes effect at once.
     */
    public static void e(String tag, String msg) {
        if (Util.Log_Status) android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (Util.Log_Status) android.util.Log.i(tag, msg);
    }
}
