/*
 * Runs the launch screen: it sets up crash reporting and Remote Config, records the app version, a
 * device label and the FCM token, and fetches config that can turn logging on. On each resume,
 * after 500 ms, redirect checks connectivity. It then picks a target from whether a user id and
 * name are saved. Logged-in users get a POST of device data to get_appinfo with Source_MapActivity
 * as target. Others get a plain GET with LoginActivity as target. API_getinfo saves the returned
 * terms version, taxi types and initial amount. It then either shows a non-cancellable update
 * prompt or starts the target and finishes, with the progress dialog shared between the request
 * and its result.
 */
package com.brararel.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.refactor.lib.colordialog.PromptDialog;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * version is the installed versionName compared with the server's latest version;
     * device_version and device_id are sent as query values for logged-in users.
     */
    private String device_id = "", version = "", device_version = "";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode is off, so fetchWelcome uses the one-hour cache instead of fetching on
        // every launch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The XML defaults answer getString until fetched values are activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;
        // For manufacturer "Acme", model "X1" and release "9", this yields "Acme X1(9)".
        device_version = Build.MANUFACTURER + " " + Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
        com.brararel.constant.Log.e(">>>", "" + device_version);
        View view = View.inflate(this, R.layout.progress_bar, null);
        mDialog = new Dialog(this, R.style.NewDialog);
        mDialog.setContentView(view);
        // On Lollipop and later the window draws its own status bar background instead of a
        // translucent one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Any failure getting or saving the token is only logged, so the splash still continues to
        // the redirect.
        try {
            device_id = FirebaseInstanceId.getInstance().getToken();
            SessionManager.saveSession(Util.session_DEVICEID, device_id, this);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(SplashActivity.this, getLocalClassName());
            com.brararel.constant.Log.e("device_id", ">>" + device_id + "\n FCM==" + FirebaseInstanceId.getInstance().getToken());

        } catch (Exception e) {
            com.brararel.constant.Log.e("Exception", "" + e);
        }

        com.brararel.constant.Log.e("device_id---", ">>" + device_id);

        // Remote Config problems are ignored here so they cannot stop the launch flow.
        try {
            fetchWelcome();
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning to this activity schedules a new check and request
        // each time.
        redirect();
        super.onResume();
    }

    /**
     * The fetch completes asynchronously; its only effect is to set Util.Log_Status to true when
     * the LOG value is "1", and nothing here sets it back to false.
     */
    private void fetchWelcome() {
        long cacheExpiration = 3600; // 1 hour in seconds.
        // In developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // The activity-bound listener ties the callback to this activity's lifecycle.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();

                            String LOG = mFirebaseRemoteConfig.getString("LOG");
                            if (LOG.equals("1")) {
                                Util.Log_Status = true;
                            }
                            com.brararel.constant.Log.e(">>>>", ">>" + LOG);
                        }

                    }
                });
    }

    public void redirect() {
        Handler handler = new Handler();
        // The 500 ms delay is posted on the main thread's handler, so the check and the request
        // start from the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                if (Util.isConnectingToInternet(SplashActivity.this)) {

                    String user_id = SessionManager.getSession(Util.session_USERID, SplashActivity.this);

                    // A user counts as logged in only when both the saved user id and the saved
                    // user name are non-empty.
                    if (user_id.length() != 0 && SessionManager.getSession(Util.session_USER_NAME, SplashActivity.this).length() != 0) {
                        String deviceversion = "";
                        String appversion = "";
                        String deviceinfo = "";

                        try {
                            deviceversion = Build.VERSION.RELEASE;
                        } catch (Exception e) {
                        }
                        try {
                            appversion = getApplicationContext().getPackageManager()
                                    .getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            deviceinfo = getDeviceName();
                        } catch (Exception e) {

                        }

                        // params carries a single "device_data" entry holding JSON text, for
                        // example {"os":"Android 9","device_type":"Mobile","device":"Acme
                        // X1","app_version":"1.2"}.
                        Map<String, String> params = new HashMap<>();
                        JSONObject device_data = new JSONObject();

                        try {
                            device_data.put("os", "Android " + deviceversion);
                            device_data.put("device_type", isTablet(getApplicationContext()));
                            device_data.put("device", deviceinfo);
                            device_data.put("app_version", appversion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        params.put("device_data", device_data.toString());

                        // Query values are escaped with Uri.encode, and passing non-null params
                        // makes API_getinfo send a POST.
                        new API_getinfo("users/get_appinfo.json?user_id=" + Uri.encode(user_id) + "&android_device_id=" + Uri.encode(device_id) + "&ios_version=" + Uri.encode(device_version), new Intent(SplashActivity.this, Source_MapActivity.class), params);

                    } else {
                        // Null params makes API_getinfo send a GET with no query string.
                        new API_getinfo("users/get_appinfo.json", new Intent(SplashActivity.this, LoginActivity.class), null);

                    }
                } else {
                    // Without a connection only an alert is shown and no request is made; the next
                    // resume tries again.
                    Util.showAlert(SplashActivity.this);
                }


            }
        }, 500);


    }

    /**
     * Masks screenLayout down to its size bits; LARGE or XLARGE gives "Tablet", and SMALL, NORMAL
     * or undefined gives "Mobile".
     */
    public String isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Mobile";
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it (case-sensitive);
     * manufacturer "acme" with model "acme x1" gives "Acme X1", and with model "X1" also gives
     * "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter of each whitespace-separated word and leaves other characters
     * unchanged; the flag clears only on a letter, so "2b x" becomes "2B X". Null or empty input
     * is returned as is.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }

    /**
     * Starts a get_appinfo request when constructed and, as the Result callback, decides where the
     * splash goes next; _intent is the target chosen by redirect.
     */
    private class API_getinfo implements Result {
        Map<String, String> params;
        Intent _intent;


        public API_getinfo(String _url, Intent intent, Map<String, String> _params) {
            params = _params;
            _intent = intent;
            try {
                //loading
                mDialog.show();
            } catch (Exception e) {

            }
            // The method follows params: null sends a GET without a body, and anything else sends
            // a POST with params as the body.
            if (params == null) {
                new VolleyResponse(SplashActivity.this, API_getinfo.this, _url, null, Util.GET)
                        .execute();
            } else {
                com.brararel.constant.Log.e(">>>API_getinfo", ">>>API_getinfo>>>" + params);

                new VolleyResponse(SplashActivity.this, API_getinfo.this, _url, params, Util.POST)
                        .execute();
            }
        }


        @Override
        public void getResult(boolean isSuccess, String result) {

            try {

                if (isSuccess) {

                    JSONObject return_json = new JSONObject(result);
                    JSONObject jobj = return_json.getJSONObject("return_arr");

                    // These three keys are required; if one is missing, the outer catch dismisses
                    // the dialog and shows the connection alert instead of navigating.
                    String version_update = jobj.getString("rider_android_update");
                    String latest_version = jobj.getString("rider_android_version");
                    String terms_version = jobj.getString("rider_terms_version");


                    SessionManager.saveSession(Util.session_VTERMS, terms_version, SplashActivity.this);


                    try {
                        // The taxi types and initial amount are optional; a failure here is only
                        // logged and navigation continues. The array is stored as its JSON text.
                        JSONArray taxi_types_array = jobj.getJSONArray("taxi_types");                                         // taxi types

                        SessionManager.saveSession(Util.session_TAXITYPES, taxi_types_array + "", getApplicationContext());
                        Util.mPaystack_Amount = jobj.getInt("initial_amount");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        mDialog.dismiss();
                    } catch (Exception e) {

                    }
                    // The prompt appears only when the update flag is "1" and the versions differ
                    // as exact strings; with server "1.3" and installed "1.2" the dialog opens,
                    // while equal strings go straight to the target.
                    if (version_update.equals("1")) {

                        if (!latest_version.equals(version)) {
                            createDialog("There is newer version of this application is available now,click OK to upgrade now");
                        } else {

                            startActivity(_intent);
                            overridePendingTransition(R.drawable.fade_in,
                                    R.drawable.fade_out);
                            finish();
                        }

                    } else {

                        startActivity(_intent);
                        overridePendingTransition(R.drawable.fade_in,
                                R.drawable.fade_out);
                        finish();
                    }
                } else {
                    mDialog.dismiss();
                    Util.showAlert(SplashActivity.this);
                }
            } catch (Exception e) {
                try {
                    mDialog.dismiss();
                    Util.showAlert(SplashActivity.this);
                } catch (Exception e1) {
                }
            }

        }

    }

    /**
     * Shows a prompt that cannot be dismissed by touching outside or by back. OK opens the store
     * page through a market: URI and falls back to the web page when no app handles it. It then
     * finishes the splash, so the app never reaches the target activity.
     */
    public void createDialog(String messsage) {

        new PromptDialog(this)
                .setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText("Update")
                .setContentText(messsage)
                .alignCenter()
                .setCanceledOnTouchOutsides(false)
                .setCancellable(false)
                .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        dialog.dismiss();
                        finish();

                    }
                })
                .show();
    }

}
