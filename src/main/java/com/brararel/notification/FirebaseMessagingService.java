/*
 * Handles incoming Firebase data messages according to their action and user_id fields. A coupon
 * action posts a coupon notification. ride_accepted and driver_arriving for the stored user
 * refresh whichever tracked screen is held, then also post the generic notification. Other actions
 * for this user, and deactivation or deletion for any user, either clear the session and reopen
 * login or post a notification. Anything unmatched falls through to a generic notification that
 * opens the app. sendNotification reads the data and message fields set by onMessageReceived.
 */
package com.brararel.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.brararel.Activity.Coupon_Notification;
import com.brararel.Activity.LoginActivity;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These are instance fields so that sendNotification can read the current message; each
     * incoming message overwrites them.
     */
    private String user_id = "", message = "";
    Map<String, String> data;

    @Override
    @SuppressLint("WrongThread")
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            message = "";
            data = remoteMessage.getData();

            Log.e("FIR?BAE", "++++FIREBASE QQQQ++++" + remoteMessage.getData());
            // A missing message key yields the text "null", because string concatenation turns a
            // null into that word.
            message = message + data.get("message");

            // Stays true unless a branch below posts its own notification or redirects, so ride
            // updates also get the generic notification.
            boolean showCommonNotification = true;
            //get user id which stored on shared peference
            user_id = SessionManager.getSession("user_id", FirebaseMessagingService.this);
            try {

                String action = data.get("action");
                String userid = data.get("user_id");
                // A missing action makes this throw. The inner catch swallows the exception and
                // the generic notification is still posted.
                if (action.equals("coupon_notification")) {
                    Log.e("**********", "**********************" + action);
                    showCommonNotification = false;
                    try {
                        // If posting the raw HTML throws, the catch below retries with the message
                        // reduced to plain text.
                        sendNotification(message.trim(), "coupon_notification");
                        Log.e(">>>", "@11111");
                    } catch (Exception e) {
                        //fall back to the plain text of the HTML message
                        TextView txt_temp = new TextView(FirebaseMessagingService.this);
                        txt_temp.setText(Html.fromHtml(message));
                        // Concatenating with an empty string turns the styled text into a plain
                        // String.
                        String text = "" + txt_temp.getText();
                        Log.e(">>>", "@2222");
                        sendNotification(text, "coupon_notification");
                    }
                } else if (user_id.equals(userid) && action.equals("ride_accepted")) {
                    // Refreshes only the screen reference held in Util; when none is held, this
                    // message just gets the generic notification.
                    if (Util.obj_Desination_MapActivity != null)
                        Util.obj_Desination_MapActivity.checkStatus("FIREBASE1>>");

                } else if (user_id.equals(userid) && action.equals("driver_arriving")) {
                    // The fare estimation screen takes priority, and the map screen is refreshed
                    // only when no fare screen is held.
                    if (Util.obj_FareEstimation != null)
                        Util.obj_FareEstimation.checkStatus();
                    else if (Util.obj_Desination_MapActivity != null)
                        Util.obj_Desination_MapActivity.checkStatus("FIREBASE2>>");

                } else if (user_id.equals(userid) || (action.equals("rider_account_deactivated")) || action.equals("account_deleted")) {
                    // Reached for any action addressed to this user that the two branches above
                    // did not match, and for deactivation or deletion regardless of user_id.
                    showCommonNotification = false;

                    // The listed ride actions are compared ignoring case. For example,
                    // "Ride_Accepted" for this user posts a notification here instead of logging
                    // out, while any other action ends the session.
                    if (!action.equalsIgnoreCase("pickup_location_reached")
                            && !action.equalsIgnoreCase("driver_arriving")
                            && !action.equalsIgnoreCase("ride_stop")
                            && !action.equalsIgnoreCase("ride_accepted")
                            && !action.equalsIgnoreCase("destination_changed")) {
                        //clear session on account deactivated
                        SessionManager.ClearSession(FirebaseMessagingService.this);

                        // NEW_TASK lets a service start an activity. CLEAR_TASK combined with it
                        // discards the existing back stack, so the login screen opens on its own.
                        Intent intent = new Intent(FirebaseMessagingService.this,
                                LoginActivity.class);
                        intent.putExtra("message", message);
                        intent.putExtra("notify_type", "notify");
                        intent.putExtra("finish", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        sendNotification(message, action);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //for  show common notification which does not require redirection to any screen
            if (showCommonNotification) {
                try {
                    // An empty action makes sendNotification use the app's launch intent.
                    sendNotification(message, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //This method will show notification with all the valid data.
    private void sendNotification(String messageBody, String action) {
        Log.e("**********", "*********************" + action);
        Log.e("**********", "***********messageBody**********" + data);
        int icon;
        int iconsmall;

        icon = R.mipmap.ic_launcher;
        iconsmall = R.mipmap.ic_smallicon;

        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has already posted, so only the one built below
        // remains.
        notificationManager.cancelAll();

        // The app name serves as both ticker and title.
        String title = getString(R.string.app_name);
        Intent i = null;
        /**
         * coupon notification
         */
        if (action.equals("coupon_notification")) {

            i = new Intent(FirebaseMessagingService.this, Coupon_Notification.class);

            // Missing keys become the text "null" through the concatenation with an empty string.
            i.putExtra("img", data.get("coupon_image") + "");
            i.putExtra("title", data.get("coupon_name") + "");
            i.putExtra("coupon_id", data.get("coupon_code") + "");
            i.putExtra("image_type", data.get("image_type") + "");
            // A unique action on each call keeps intents distinct. With request code and flags
            // both 0, an intent differing only in extras would match an existing PendingIntent and
            // keep its old extras.
            i.setAction(String.valueOf(System.currentTimeMillis()));
            i.putExtra("msg", message);
            Log.e("**********", "******message**" + message);
        } else {

            PackageManager packageManager = getPackageManager();
            try {
                // When the package has no launch intent this is null, so addCategory throws; the
                // catch then leaves i null.
                i = packageManager.getLaunchIntentForPackage("com.brararel");
                i.addCategory(Intent.CATEGORY_LAUNCHER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With request code 0 and no flags, an existing matching PendingIntent is reused
        // unchanged.
        PendingIntent intent = PendingIntent.getActivity(this, 0, i, 0);

        // Notifications are built only on API level 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Bitmap _icon = BitmapFactory.decodeResource(getResources(), icon);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(iconsmall)
                    .setLargeIcon(_icon)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(Html.fromHtml(messageBody))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(Html.fromHtml(messageBody)))
                    .setDefaults(Notification.DEFAULT_SOUND
                            | Notification.DEFAULT_VIBRATE)
                    .setContentIntent(intent);

            android.support.v4.app.NotificationManagerCompat notificationManagerCompat = android.support.v4.app.NotificationManagerCompat.from(this);
            // Post-increment gives each notification a new id, for example n and then n + 1, so a
            // new one never replaces an earlier one by id.
            notificationManagerCompat.notify(Util.notifycount++, notification.build());
        }
    }
}
