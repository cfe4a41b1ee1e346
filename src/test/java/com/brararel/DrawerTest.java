/*
 * Robolectric tests for the side drawer and the screens it opens: payment and promo codes,
 * referral sharing, trip history with its detail map, help notes, terms and about pages, push
 * messages handled by the messaging service, and a Retrofit call plus the vibration helper. Each
 * test starts from a real login. signIn posts the seed credentials to the test server through call
 * and stores the reply and user id in the session the screens read. Rides and coupons are set up
 * the same way, by posting to the server as another client would and moving rides through the
 * server's own controls. Only then are screens launched and read through their views, toasts and
 * dialogs.
 */
package com.brararel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.braintreepayments.cardforms.utils.VibrationHelper;
import com.brararel.Activity.About;
import com.brararel.Activity.AboutApp;
import com.brararel.Activity.Coupon_Notification;
import com.brararel.Activity.Free_Rides;
import com.brararel.Activity.Help;
import com.brararel.Activity.Help_detailview;
import com.brararel.Activity.LoginActivity;
import com.brararel.Activity.OffersList;
import com.brararel.Activity.Payment_change;
import com.brararel.Activity.Profile;
import com.brararel.Activity.Promotions;
import com.brararel.Activity.RegisterActivity_payment;
import com.brararel.Activity.SplashActivity;
import com.brararel.Activity.Source_MapActivity;
import com.brararel.Activity.TripHistory;
import com.brararel.Activity.TripHistoryDetailview;
import com.brararel.Adapter.PromotionAdapter;
import com.brararel.Interfaces.API_CLIENT_RETROFIT;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.notification.FirebaseMessagingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21 to J28: the drawer and its screens, trip history, help, pages, push messages and public calls. */
public class DrawerTest extends AppTest {
    /**
     * The server-assigned id of the signed-in passenger, read from the login reply; expected
     * referral codes, extras and session values are built from it.
     */
    private String userId;

    /** Signs the seed passenger in as LoginActivity and the map screen store it. */
    @Before
    public void signIn() throws Exception {
        // The full login reply is stored as the user details, and the id is saved under both
        // Util.session_USERID and the plain user_id key.
        String reply = call("users/login.json", "email", "ada@example.com", "password", "secret12");
        userId = new JSONObject(reply).getJSONObject("return_arr").getString("user_id");
        SessionManager.saveSession(Util.session_USERDETAILS, reply, app());
        SessionManager.saveSession(Util.session_USERID, userId, app());
        SessionManager.saveSession(Util.session_USER_NAME, "Ada Obi", app());
        SessionManager.saveSession("user_id", userId, app());
        // The terms screen's version text is later checked against this same 2.1.
        SessionManager.saveSession(Util.session_VTERMS, "2.1", app());
    }

    /** A form POST to the server, as another client of it would send. */
    private String call(String path, String... kv) throws Exception {
        // Builds a form-encoded body from alternating name and value arguments: call(p, "a", "x
        // y", "b", "1") sends a=x+y&b=1. Only values are URL-encoded, and an odd argument count
        // throws on kv[i + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST once the body is
        // written.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so a failed server call fails the test
        // instead of returning an error body.
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) body.write(b);
        }
        // Decoded as UTF-8 to match the encoding of the request body.
        return body.toString("UTF-8");
    }

    private static Activity drawerItem(Activity from, int position) {
        // performItemClick with a null view still fires the drawer list's item listener at that
        // position; the returned screen is the one that listener starts.
        ListView items = (ListView) from.findViewById(R.id.lst_menu_items);
        items.performItemClick(null, position, position);
        return next();
    }

    private static String screen(Intent intent) {
        // Class name of the screen an intent targets, used to check started intents without
        // creating the activity.
        return intent.getComponent().getClassName();
    }

    /** The showing dialog with this text, or null. */
    private static Dialog dialogWith(String text) {
        // Scans every dialog shown so far, skips dismissed ones, and matches against all text in
        // the window. The first match in shown order wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** Waits for the next screen the app starts, without opening it. */
    @Test
    public void drawerHeaderAndItemsOpenTheirScreens() {
        Help help = launch(Help.class);
        // The header shows the user name upper-cased and the rating with one decimal, out of 5.
        assertEquals("ADA OBI", text(help, R.id.header_username));
        assertEquals("4.8 / 5", text(help, R.id.header_userrating));
        // the sign-out footer is not a list item
        assertFalse(((ListView) help.findViewById(R.id.lst_menu_items)).getAdapter().isEnabled(8));

        // HOME (the map screen, not opened here: it polls on a timer)
        ((ListView) help.findViewById(R.id.lst_menu_items)).performItemClick(null, 0, 0);
        // started() reads the intent without creating the activity.
        assertEquals(Source_MapActivity.class.getName(), screen(started()));
        // The array index equals the drawer position; slot 0 is HOME, which is handled above.
        Class<?>[] screens = {null, Payment_change.class, Free_Rides.class, TripHistory.class,
                Profile.class, Help.class, About.class, AboutApp.class};
        for (int i = 1; i < screens.length; i++) {
            // Position 5 opens Help, so that click is made from About rather than from Help
            // itself.
            Activity from = i == 5 ? launch(About.class) : launch(Help.class);
            Activity opened = drawerItem(from, i);
            assertEquals(screens[i], opened.getClass());
            // Each drawer choice finishes the screen it was made from.
            assertTrue(from.isFinishing());
            // Payment_change also receives the user id as an intent extra.
            if (i == 1) assertEquals(userId, opened.getIntent().getStringExtra("user_id"));
        }
        // on the Terms screen, ABOUT APP is not taken for the current item
        assertEquals(AboutApp.class, drawerItem(launch(About.class), 7).getClass());
    }

    @Test
    public void headerRatingWhereTheDecimalSeparatorIsAComma() {
        // Under the German locale the default decimal separator is a comma, so this checks that
        // the rating still shows as 4.8 with a point. The old locale is restored in finally so
        // later tests are unaffected.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("4.8 / 5", text(launch(Help.class), R.id.header_userrating));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void changePaymentMethod() throws Exception {
        Payment_change screen = launch(Payment_change.class, new Intent(app(), Payment_change.class).putExtra("user_id", userId));
        // The count shows how many promo codes apply; waiting for 0 also waits for the screen's
        // data to load.
        waitFor(() -> text(screen, R.id.count).equals("0"));
        // no card on file: the card-entry screen opens
        ((RadioButton) screen.findViewById(R.id.cardpayment)).setChecked(true);
        screen.findViewById(R.id.btn_next1).performClick();
        Intent card = started();
        assertEquals(RegisterActivity_payment.class.getName(), screen(card));
        assertEquals("credit_card ", card.getStringExtra("paymenttype"));

        // cardCheck accepts any reference, so adding card T100 succeeds and the next load finds a
        // card on file with card payment checked.
        server.cardCheck = reference -> true;
        call("users/add_payment_method/" + userId + "/credit_card/login.json", "reference", "T100");
        Payment_change again = launch(Payment_change.class, new Intent(app(), Payment_change.class).putExtra("user_id", userId));
        RadioButton byCard = (RadioButton) again.findViewById(R.id.cardpayment);
        waitFor(byCard::isChecked);
        ((RadioButton) again.findViewById(R.id.cashpayment)).setChecked(true);
        again.findViewById(R.id.btn_next1).performClick();
        // Switching to cash with a card on file asks through a dialog, and cash is already stored
        // in the session before that dialog is answered.
        waitFor(() -> dialogWith("You will pay by cash") != null);
        assertEquals("cash", SessionManager.getSession(Util.session_PAYMENT_TYPE, app()));
        ((AlertDialog) dialogWith("You will pay by cash")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button leads back to the map screen.
        assertEquals(Source_MapActivity.class.getName(), screen(started()));
    }

    @Test
    public void promoCodesAndOffers() {
        Payment_change screen = launch(Payment_change.class, new Intent(app(), Payment_change.class).putExtra("user_id", userId));
        waitFor(() -> text(screen, R.id.count).equals("0"));
        screen.findViewById(R.id.promotion_view).performClick();
        OffersList none = (OffersList) next();
        // With no applied codes, the offers list shows its empty text.
        waitFor(() -> none.findViewById(R.id.mEmptyTxt).isShown());

        screen.findViewById(R.id.promotion).performClick();
        ((EditText) screen.findViewById(R.id.mEdtText)).setText("NOPE");
        screen.findViewById(R.id.apply_btn).performClick();
        // An unknown code is reported both by a toast and by the error text.
        waitFor(() -> "This promo code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This promo code is not valid", text(screen, R.id.error_msg));

        screen.findViewById(R.id.promotion).performClick();
        ((EditText) screen.findViewById(R.id.mEdtText)).setText(" WELCOME ");
        screen.findViewById(R.id.apply_btn).performClick();
        waitFor(() -> text(screen, R.id.count).equals("1"));
        assertEquals("Promo code applied: 20% off your next 2 rides", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.promotion_view).performClick();
        OffersList offers = (OffersList) next();
        ListView list = (ListView) offers.findViewById(R.id.promotionlist);
        // getChildCount counts laid-out rows, so this waits until the single offer row exists
        // before reading its texts.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains("Welcome offer") && row.contains("Rides Left : 2") && row.contains("2030-12-31"));

        // the booking screen's coupon list, when its reply is broken
        server.replies.put("user_coupons/active_coupons/" + userId, "not json");
        Promotions coupons = launch(Promotions.class);
        waitFor(() -> coupons.findViewById(R.id.mEmptyTxt).isShown());
        assertFalse(coupons.findViewById(R.id.NextBtn).isShown());
    }

    @Test
    public void couponRowsShowOnlyTheChosenCoupon() {
        // Two coupons, neither selected at first.
        ArrayList<HashMap<String, String>> coupons = new ArrayList<>();
        for (String id : new String[]{"1", "2"}) {
            HashMap<String, String> c = new HashMap<>();
            c.put("coupon_id", id);
            c.put("name", "Coupon " + id);
            c.put("success_message", "10% off");
            c.put("exp_date", "null");
            c.put("number_of_rides", "2");
            c.put("selected", "0");
            coupons.add(c);
        }
        PromotionAdapter adapter = new PromotionAdapter(app(), coupons);
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, null);
        // Clicking both radio buttons in turn leaves the last one, id 2, in Util.mCoupon_id.
        first.findViewById(R.id.radio_button).performClick();
        adapter.getView(1, null, null).findViewById(R.id.radio_button).performClick();
        assertEquals("2", Util.mCoupon_id);
        // the first row, bound again (or recycled for the second), follows the choice
        assertFalse(((RadioButton) adapter.getView(0, first, null).findViewById(R.id.radio_button)).isChecked());
        // Binding row 1 into the same view shows it checked, so the checked state follows the row,
        // not the reused view.
        assertTrue(((RadioButton) adapter.getView(1, first, null).findViewById(R.id.radio_button)).isChecked());
    }

    @Test
    public void referralCodeAndShare() {
        Free_Rides screen = launch(Free_Rides.class);
        // The referral code is ADAO followed by the server's user id.
        waitFor(() -> text(screen, R.id.promocode).equals("ADAO" + userId));
        assertTrue(text(screen, R.id.message).contains("you both get a free ride"));
        screen.findViewById(R.id.share_promo_code).performClick();
        // The share button starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = started();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use my code ADAO" + userId));
    }

    /** A ride from Tafawa Balewa Square to Eko Hotel, driven to its end unless cancelled. */
    private String ride(boolean finish, String couponId) throws Exception {
        // rides/add returns the new ride id under return_arr; the coupon id is sent exactly as
        // given, empty in most calls.
        String id = new JSONObject(call("rides/add.json", "user_id", userId, "taxi_type_id", "1",
                "pickup_location", "Tafawa Balewa Square", "pickup_location_latitude", "6.4487", "pickup_location_longitude", "3.3958",
                "destination_location", "Eko Hotel", "destination_location_latitude", "6.4266",
                "destination_location_longitude", "3.4286", "coupon_id", couponId)).getJSONObject("return_arr").getString("ride_id");
        // An unfinished ride is cancelled by the driver, which gives history a cancelled entry.
        if (!finish) {
            server.driverCancel(id);
            return id;
        }
        // Accept, move near pickup, start, move to 6.44, 3.41, then finish. That second move is
        // the mid-trip point the detail map's route shows later.
        server.acceptRide(id);
        server.moveDriver(id, 6.45, 3.396);
        server.startTrip(id);
        server.moveDriver(id, 6.44, 3.41);
        server.finishTrip(id);
        return id;
    }

    @Test
    public void historyPagesDetailAndCancelledRide() throws Exception {
        // One cancelled ride, five finished rides, then a sixth finished ride with coupon 1 once
        // WELCOME is applied: seven in all.
        ride(false, "");
        for (int i = 0; i < 5; i++) ride(true, "");
        call("coupons/apply.json", "id", userId, "coupon_code", "WELCOME");
        String last = ride(true, "1");
        call("ratings/add.json", "user_id", userId, "ride_id", last, "rate", "4", "review_note", "Smooth ride");

        TripHistory history = launch(TripHistory.class);
        ListView list = (ListView) history.findViewById(R.id.list_history);
        // History loads five rows first. Selecting row 4, the last loaded, fetches the other two,
        // and selecting row 6 finds no more and shows the toast.
        waitFor(() -> list.getCount() == 5);
        list.setSelection(4);
        waitFor(() -> list.getCount() == 7);
        list.setSelection(6);
        waitFor(() -> "No more trips available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list.getCount());

        // Row 6 is the oldest ride, the cancelled one; its click only toasts, and after the looper
        // runs any posted work no screen has been started.
        list.performItemClick(null, 6, 0);
        assertEquals("You won't see the detail, because trip cancelled ", ShadowToast.getTextOfLatestToast());
        shadowOf(history.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        TripHistoryDetailview detail = (TripHistoryDetailview) next();
        String shown = texts(detail.findViewById(R.id.root));
        // The expected fare is read from the server rather than computed here.
        String fare = server.rideFare(last);
        for (String s : new String[]{"Trip Id : " + last, "Economy", "Pickup: Tafawa Balewa Square", "Drop: Eko Hotel",
                "Fare: \u20a6" + fare, "Coupon: WELCOME", "20% off your next 2 rides", "Smooth ride"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The rating bar shows the rating 4 posted for the last ride.
        assertEquals(4, ((RatingBar) detail.findViewById(R.id.ratingBar1)).getCount());

        // A one-element array receives the map from the asynchronous callback.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Two markers and two polylines are expected: the first with 2 points, the second with 3,
        // whose middle point is the mid-trip move to 6.44.
        waitFor(() -> map[0] != null && map[0].getPolylines().size() == 2);
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(3, map[0].getPolylines().get(1).getPoints().size());
        assertEquals(6.44, map[0].getPolylines().get(1).getPoints().get(1).latitude, 1e-9);
    }

    @Test
    public void helpNotes() {
        Help help = launch(Help.class);
        // The lost-item entry opens a note screen whose reason the server records as Lost item,
        // together with the typed description.
        help.findViewById(R.id.lostitem).performClick();
        Help_detailview note = (Help_detailview) next();

        // Submitting an empty note is refused with a toast, and nothing reaches the server, since
        // only one note is recorded later.
        note.findViewById(R.id.help_btn_submit).performClick();
        assertEquals("Plaese enter your complaint", ShadowToast.getTextOfLatestToast());

        ((EditText) note.findViewById(R.id.txt_note)).setText("I left my umbrella in the taxi");
        note.findViewById(R.id.help_btn_submit).performClick();
        waitFor(() -> dialogWith("Our support team will contact you soon") != null);
        assertEquals(1, server.helpNotes().size());
        assertEquals("Lost item", server.helpNotes().get(0).get("reason"));
        assertEquals("I left my umbrella in the taxi", server.helpNotes().get(0).get("description"));
        ((android.app.AlertDialog) dialogWith("Our support team")).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button closes the note screen.
        waitFor(note::isFinishing);
    }

    @Test
    public void termsAndAboutApp() {
        About terms = launch(About.class);
        // The terms page loads in a web view from the server's users/terms/rider URL.
        assertEquals(server.baseUrl() + "users/terms/rider", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Version 2.1", text(terms, R.id.txtappname));

        AboutApp about = launch(AboutApp.class);
        waitFor(() -> text(about, R.id.txt_title1).equals("About PickMeUp"));
        assertTrue(text(about, R.id.txt_content).startsWith("PickMeUp connects riders in Lagos"));

        // A reply that is not JSON shows the no-network message, and the latest dialog is no
        // longer showing afterwards.
        server.replies.put("pages/about_app", "not json");
        launch(AboutApp.class);
        waitFor(() -> Util.MSG_NONET.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void push(String... kv) {
        // Alternating keys and values become the message data, delivered straight to the service's
        // onMessageReceived without any network.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void pushesOpenCouponNotificationOrTheApp() throws Exception {
        // The bold tags are dropped when shown, leaving "20% off your next 2 rides". With
        // image_type false, the normal layout shows instead of the image layout.
        push("action", "coupon_notification", "user_id", "0", "message", "<b>20% off</b> your next 2 rides",
                "coupon_image", "img/coupons/welcome.png?w=200&h=200", "coupon_name", "Welcome offer",
                "coupon_code", "WELCOME", "image_type", "false");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // Sending the notification's PendingIntent opens the coupon screen.
        n.contentIntent.send();
        Coupon_Notification coupon = (Coupon_Notification) next();
        assertEquals("20% off your next 2 rides", text(coupon, R.id.text_notification));
        assertTrue(coupon.findViewById(R.id.normal_layouts).isShown());
        assertFalse(coupon.findViewById(R.id.image_layouts).isShown());
        // The push's user_id 0 does not replace the signed-in session id.
        assertEquals(userId, SessionManager.getSession(Util.session_USERID, app()));

        push("action", "news", "user_id", "0", "message", "New cars in Ikeja");
        // The count stays at 1, so the news notification replaces the coupon one; its intent leads
        // to the splash screen.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void accountDeletedPushSignsOut() {
        // An account_deleted push clears the stored user id to an empty string and opens login,
        // which shows the pushed message in an Account Status dialog.
        push("action", "account_deleted", "user_id", "0", "message", "Your account has been deleted.");
        assertEquals("", SessionManager.getSession(Util.session_USERID, app()));
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        waitFor(() -> dialogWith("Account Status") != null);
        assertTrue(texts(dialogWith("Account Status").getWindow().getDecorView()).contains("Your account has been deleted."));
    }

    @Test
    public void advertisementsThroughRetrofitAndVibration() throws Exception {
        // A synchronous Retrofit call through the app's shared client; body() is the parsed JSON
        // whose first element is the expected advert.
        JsonElement ads = Pick_meup_Passenger.getClient().create(API_CLIENT_RETROFIT.class).GETFILE().execute().body();
        assertEquals("Ride more, pay less", ads.getAsJsonArray().get(0).getAsJsonObject().get("title").getAsString());

        // The card form library's helper vibrates for 300 ms, observed through the shadow
        // Vibrator.
        VibrationHelper.vibrate(app(), 300);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
