/*
 * Application class that runs when the process starts. It installs MultiDex, starts Crashlytics
 * through Fabric, configures a Google Analytics tracker and sets a default handler for uncaught
 * exceptions. Its static helpers send screen views and events through the shared mTracker and run
 * init again before each send. getClient builds one shared Retrofit instance lazily, pointed at
 * UrlUtility.BaseUrl and using a Gson converter.
 */
package com.brararel;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brararel.Activity.PickPassenger.MyUncaughtExceptionHandler;
import com.brararel.constant.UrlUtility;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Pick_meup_Passenger extends MultiDexApplication {
    static Tracker mTracker;
    private static Retrofit retrofit = null;
    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("**********", "**************MYApplication**********");
        MultiDex.install(this);
        Fabric.with(this, new Crashlytics());
        init(this);
        try {
            // setDefaultUncaughtExceptionHandler is static, so although it is called through
            // currentThread it applies to every thread that has no handler of its own.
            Thread.currentThread().setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        } catch (Exception ignored) {
        }
    }

    public static Tracker tracker() {
        return tracker;
    }

    synchronized public Tracker getDefaultTracker() {
        return mTracker;
    }

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    /**
     * Each call replaces mTracker with a newly created tracker and configures it. The session
     * timeout of 30 is in seconds.
     */
    static void init(Context context) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker("UA-XXXXXXXX-X");
        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setSessionTimeout(30);
        mTracker.enableExceptionReporting(true);
        mTracker.enableAutoActivityTracking(true);
        mTracker.enableAutoActivityTracking(true);
}

    /**
     * Calls init first, so mTracker is set even when no tracker has been created yet, and the
     * screen name is then attached before the hit is sent.
     */
    static public void SendScreenNameGoogleAnalytics(Context _acontext, String screenname) {
        init(_acontext);
        mTracker.setScreenName(screenname);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    static public void SendEventGoogleAnalytics(Context _acontext, String iCategoryId, String iActionId, String iLabelId) {
        // Like the screen helper, this runs init again and then sends a single event built from
        // the category, action and label arguments.
        init(_acontext);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(iCategoryId)
                .setAction(iActionId)
                .setLabel(iLabelId)
                .build());
    }

    public static Retrofit getClient() {
        // The OkHttpClient, with 60-second read and connect timeouts, is built on every call. Only
        // the first call, made while retrofit is null, passes it into the cached Retrofit, and
        // later calls return that same instance.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(UrlUtility.BaseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
