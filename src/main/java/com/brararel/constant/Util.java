/*
 * Holds constants for request methods, request codes and session keys, and public static fields
 * through which screens hand rides, the passenger, locations and coupon and payment flags to one
 * another. These fields live as long as the process, and a value stays until some screen
 * overwrites it. Readers depend on the writer having run first: the trip detail screen, for
 * example, reads _objHistory as soon as it starts. The helper methods cover connectivity checks,
 * dp-to-pixel sizes, the offline alert, email checks, media store images and word capitalisation.
 */
package com.brararel.constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Patterns;
import android.util.TypedValue;

import com.brararel.Activity.Desination_MapActivity;
import com.brararel.DataClass.PassengerDetail;
import com.brararel.DataClass.Ride;
import com.brararel.DataClass.Taxi;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared constants and the app-wide state that screens hand to each other.
 */
public class Util {
    // Request methods for VolleyResponse: Execute_API posts only for 0.
    public static final int POST = 0;
    public static final int GET = 1;

    // Request codes for startActivityForResult.
    public static final int GET_COUNTRYCODE = 1;
    /**
     * These request codes differ from GET_COUNTRYCODE so onActivityResult can tell which picker
     * returned.
     */
    public static final int GET_PLACES_SOURCE = 2;
    public static final int GET_PLACES_DESTINATION = 3;

    // Session keys.
    public static final String session_USERID = "session_userid";
    public static final String session_USER_NAME = "session_username";
    public static final String session_USEREMAIL = "session_useremail";
    public static final String session_USERPASSWORD = "session_userpassword";
    public static final String session_USERPASSWORD1 = "session_userpassword1";
    public static final String session_USERDETAILS = "session_userdetails";
    public static final String session_DEVICEID = "session_deviceid";
    public static final String session_PAYMENT_TYPE = "session_payment_type";
    public static final String session_TAXITYPES = "session_taxitypes";
    public static final String session_VTERMS = "session_vterms";

    // type[1] is the device type sent to the server.
    public static final String[] type = {"iOS", "Android"};
    public static final String APIKEY = "GOOGLE_MAPS_API_KEY";
    public static final boolean ENABLE_LOCALIZATION = false;
    public static final String MSG_NONET = "No Internet Connection. Please check your connection and try again.";

    /**
     * Log.e and Log.i read this on every call; while it is false they print nothing.
     */
    public static boolean Log_Status = false;

    public static Ride _objRide;
    /**
     * The ride the trip detail screen reads in onCreate; it must be assigned before that screen is
     * started.
     */
    public static Ride _objHistory;
    public static Taxi _objtaxi;
    public static PassengerDetail passenger;
    public static ArrayList<PassengerDetail> passengerDetail = new ArrayList<PassengerDetail>();
    public static ArrayList<HashMap<String, Double>> MarkerList = new ArrayList<HashMap<String, Double>>();
    public static LatLng myLocation;
    // The booking screen registers itself here while it waits for a driver; the ride pushes reach it.
    public static Desination_MapActivity obj_Desination_MapActivity;
    public static Desination_MapActivity obj_FareEstimation;

    public static String USER_Name = "";
    public static String USER_profileimage = "";
    public static String USER_rating = "";
    public static String MobileNumber = "";
    public static String Country_name = "";
    public static String SourceName = "";
    public static double LATI, LONG;
    public static String mCoupon_id = "";
    public static String Coupon_name = "";
    public static boolean coupon_apply_status = false;
    public static boolean mPayment_status = false;
    public static int mPaystack_Amount = 0;
    public static boolean mProfileChanged = false;
    public static boolean can_cancelride = true;
    public static boolean ride_cancelled = false;
    public static int notifycount = 0;

    /**
     * True if any network reports CONNECTED.
     */
    public static boolean isConnectingToInternet(Context _context) {
        // getSystemService can return null, and in that case the method falls through to false.
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null && connectivity.getAllNetworkInfo() != null) {
            // Returns on the first connected network; an empty list, or none connected, gives
            // false.
            for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts dp to pixels for this screen.
     */
    public static int getSize(Context _context, int dp) {
        // Rounds to the nearest pixel: 15 dp at density 1.33 is 19.95, which gives 20; 64 dp at
        // 1.5 gives 96.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, _context.getResources().getDisplayMetrics()));
    }

    /**
     * No-network alert; OK closes the screen, which cannot go on offline.
     */
    public static void showAlert(final Activity _activity) {
        // Not cancelable, so Back and outside touches cannot close it; OK is the only way out, and
        // it also finishes the activity.
        new AlertDialog.Builder(_activity)
                .setTitle("No Internet")
                .setMessage(MSG_NONET)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        _activity.finish();
                    }
                })
                .show();
    }

    public static boolean MailValidation(String mail) {
        // Trims first, so surrounding spaces do not fail the match; a null mail throws
        // NullPointerException at trim.
        return Patterns.EMAIL_ADDRESS.matcher(mail.trim()).matches();
    }

    public static boolean isValidMail(String mail) {
        return MailValidation(mail);
    }

    /**
     * Path of a media store image; the URI's own path when the store does not know it.
     */
    public static String getRealPathFromURI(Uri uri, Context _context) {
        // Asks the resolver for the DATA column only.
        Cursor cursor = _context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A null cursor falls back to the URI's own path.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // An empty result also falls back; getColumnIndexOrThrow throws if the cursor lacks
            // the DATA column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : uri.getPath();
        } finally {
            // The cursor is closed on every path, including when the lookup throws.
            cursor.close();
        }
    }

    /**
     * Saves the bitmap to the media store and returns its content URI.
     */
    public static Uri getImageUri(Context _context, Bitmap image) {
        // Each call inserts a new image titled "Title" into the store, so calling twice stores two
        // copies.
        return Uri.parse(MediaStore.Images.Media.insertImage(_context.getContentResolver(), image, "Title", null));
    }

    /**
     * Upper-cases the first letter of every word.
     */
    public static String capitalize(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        // Starts true so the first character is raised.
        boolean up = true;
        for (char c : text.toCharArray()) {
            sb.append(up ? Character.toUpperCase(c) : c);
            // Set again on every character, so only a character right after whitespace is raised
            // and the rest are left as they are: "mcDONALD  bay" gives "McDONALD  Bay".
            up = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
