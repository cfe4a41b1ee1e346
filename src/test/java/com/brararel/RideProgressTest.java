/*
 * Follows a booked ride on the PickPassenger screen from acceptance to the receipt, along with
 * destination changes, contacting the driver and cancelling, while the test server moves the ride
 * through its states. acceptedRide books the ride by posting directly to rides/add.json, has the
 * server accept it, and opens the home map, which starts the ride screen; the screen and the ride
 * id are kept in fields that the tests and the other helpers use, and runningRide adds the trip
 * start. The screen polls the ride status on a timer, so tests wait with waitFor until the layout
 * for the expected state is visible, and the @After method cancels that poll. Small helpers find
 * dialogs and views by their text, send raw HTTP requests and simulate a long press.
 */
package com.brararel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.brararel.Activity.CancelRide;
import com.brararel.Activity.CancelRidewithreason;
import com.brararel.Activity.Contact;
import com.brararel.Activity.CurrentTrip;
import com.brararel.Activity.PickPassenger;
import com.brararel.Activity.Source_MapActivity;
import com.brararel.constant.SessionManager;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/** J17-J20: a ride in progress on PickPassenger, its destination, contacting the driver and cancelling. */
public class RideProgressTest extends AppTest {
    /**
     * Id of the ride booked by acceptedRide, read back from the server as the user's last ride.
     */
    private String rideId;
    private PickPassenger ride;

    /** The screen's status poll (a java.util.Timer) would outlive the test. */
    @After
    public void stopPolling() {
        // Cancels the screen's private task field through reflection; tests that never opened the
        // ride screen skip this.
        if (ride != null) {
            ((TimerTask) ReflectionHelpers.getField(ride, "task")).cancel();
        }
    }

    /** Books a ride as the booking screen does, the driver accepts it, and the home map reopens it (rides/rider_status). */
    private void acceptedRide() throws Exception {
        // Static ride state outlives a test in the same process, so it is cleared before booking.
        Util._objRide = null;
        Util.ride_cancelled = false;
        String user = server.userId("ada@example.com");
        SessionManager.saveSession(Util.session_USERID, user, app());
        SessionManager.saveSession(Util.session_USER_NAME, "Ada Obi", app());
        // Posts the same fields the booking screen sends, as URL-encoded form text with plus signs
        // for spaces.
        http("rides/add.json", "user_id=" + user + "&taxi_type_id=1&pickup_location=Tafawa+Balewa+Square"
                + "&pickup_location_latitude=6.4487&pickup_location_longitude=3.3958&destination_location=National+Theatre"
                + "&destination_location_latitude=6.4756&destination_location_longitude=3.3724");
        rideId = server.lastRideId(user);
        // Location permissions are granted before the home map starts, so it does not stop at a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server.acceptRide(rideId);
        // setup() takes the home map through create, start and resume; it is expected to find the
        // accepted ride and open PickPassenger.
        ActivityController<Source_MapActivity> home = Robolectric.buildActivity(Source_MapActivity.class).setup();
        ride = (PickPassenger) next();
        home.pause().stop(); // now under the ride screen
        // The accepted state is reached once its layout is visible and the car number from the
        // server is shown.
        waitFor(() -> shown(R.id.root_ride_tripaccepted) && text(ride, R.id.txt_accept_carnumber).equals("LAG-214-KJ"));
    }

    private void runningRide() throws Exception {
        acceptedRide();
        server.startTrip(rideId);
        waitFor(() -> shown(R.id.root_ride_ontrip));
    }

    /** Current Trip, then "Cancel Ride": the reasons from rides/cancel_ride_reason. */
    private CancelRide reasons() {
        // Current Trip's Cancel Ride entry opens CancelRide, which is returned once its reasons
        // have loaded.
        ride.findViewById(R.id.img_list).performClick();
        ((CurrentTrip) next()).findViewById(R.id.txt_cancelride).performClick();
        return loaded((CancelRide) next());
    }

    private static CancelRide loaded(CancelRide reasons) {
        ListView list = (ListView) reasons.findViewById(R.id.list_view);
        // The reasons count as loaded once the list holds four rows; the tests pick row 1 or row
        // 3.
        waitFor(() -> list.getAdapter().getCount() == 4);
        return reasons;
    }

    /**
     * Clicks a row by position with a null view, which goes through the list's item-click
     * listener.
     */
    private static void pick(CancelRide reasons, int row) {
        ((ListView) reasons.findViewById(R.id.list_view)).performItemClick(null, row, row);
    }

    private boolean shown(int id) {
        return ride.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A form makes this a POST, because writing to the output stream switches HttpURLConnection
     * from GET; a null form keeps it a GET. The body is read one byte at a time and decoded as
     * UTF-8.
     */
    private String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return out.toString("UTF-8");
        }
    }

    /** The showing dialog with this text, or null. */
    private static Dialog dialog(String text) {
        // Returns the first shown dialog that is still showing and contains the text; dialogs
        // dismissed earlier are passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string, returning the first in
     * child order, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private GoogleMap map() {
        // A one-element array holds the map because the callback lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ride.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Presses and holds, as a finger does, then lifts. */
    private static void longPress(View v) {
        // Both events share the same down time; the up event's time is taken after the looper has
        // run for one second.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper by one second lets the long-press timeout pass before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // An always-true condition, so only waitFor's own behaviour runs after the release.
        waitFor(() -> true);
    }

    @Test
    public void rideRunsToReceiptRatingAndHome() throws Exception {
        acceptedRide();
        assertEquals("Emeka Okafor", text(ride, R.id.txt_accept_drivername));
        assertEquals("Toyota(Corolla)", text(ride, R.id.txt_accept_carname));
        // The arriving dialog is checked again later, to be closed once the driver arrives.
        Dialog arriving = dialog("Your driver is on the way");
        assertNotNull(arriving);

        server.arrive(rideId);
        // The waiting state is reached when its layout shows and the wait timer has moved off
        // 00:00.
        waitFor(() -> shown(R.id.root_ride_driverwaiting) && !text(ride, R.id.txt_rider_driverarrived_waittimer).equals("00:00"));
        assertFalse(arriving.isShowing());

        server.startTrip(rideId);
        waitFor(() -> shown(R.id.root_ride_ontrip) && !text(ride, R.id.txt_tripstarted_time).equals("00:00"));
        assertFalse(shown(R.id.root_ride_driverwaiting));
        // The running fare shows digits, a dot and exactly two decimals, for example 1250.00.
        assertTrue(text(ride, R.id.txt_tripstarted_fare).matches("\\d+\\.\\d\\d"));
        assertTrue(shown(R.id.img_addlocation));

        server.finishTrip(rideId);
        waitFor(() -> shown(R.id.root_ride_rateme));
        assertEquals("Receipt", text(ride, R.id.TitleTxt));
        // The receipt cost is the server's fare for this ride after the currency prefix in the
        // literal.
        assertEquals("\u20a6 " + server.rideFare(rideId), text(ride, R.id.rateme_tripcost));

        RatingBar stars = (RatingBar) ride.findViewById(R.id.rateme_ratebar);
        // A touch released at 70 percent of the bar's width; the server is then expected to hold a
        // rate of 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 5, 0));
        ((TextView) ride.findViewById(R.id.et_comments_rate)).setText(" Smooth ride ");
        // The comment was typed with a space at each end and is expected on the server trimmed.
        ride.findViewById(R.id.rateme_btncomplete).performClick();
        waitFor(() -> dialog("Thank You !") != null);
        // Reads the rider's first five rides straight from the server to see the stored rate and
        // note.
        String rated = http("rides/index.json?user_id=" + server.userId("ada@example.com") + "&limit=5&page=0", null);
        assertTrue(rated, rated.contains("\"rate\":\"4\",\"review_note\":\"Smooth ride\""));

        find(dialog("Thank You !").getWindow().getDecorView(), "OK").performClick();
        Activity home = next();
        assertEquals(Source_MapActivity.class, home.getClass());
        // The home map is started with FLAG_ACTIVITY_CLEAR_TASK, and the ride screen finishes.
        assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ride.isFinishing());
    }

    @Test
    public void destinationChangedByRiderThenByDriver() throws Exception {
        runningRide();
        ride.findViewById(R.id.img_addlocation).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        // Proceed before any place is chosen only asks for a choice.
        find(search.getWindow().getDecorView(), "Proceed").performClick();
        assertEquals("Search & Choose your new drop location.", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView field = search.findViewById(R.id.down_EdtTxt);
        // The field has a view root only once the dialog's window is attached.
        waitFor(() -> field.getViewRootImpl() != null);
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true); // the dialog takes focus
        field.requestFocus();
        assertEquals(0, field.getAdapter().getCount()); // nothing searched yet
        // The search base URL is a static field, swapped to a closed local port so the first
        // search fails, then put back.
        String google = UrlUtility.GoogleUrl;
        UrlUtility.GoogleUrl = "http://127.0.0.1:1/"; // the search finds no network
        field.setText("Ek");
        // Waits 1.5 seconds of wall time so a delayed search has run; the suggestions must still
        // be empty after the failure.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(0, field.getAdapter().getCount());
        UrlUtility.GoogleUrl = google;
        field.setText("Eko");
        waitFor(() -> field.getAdapter().getCount() > 0);
        field.showDropDown(); // as the focused field does once the suggestions are in
        // The suggestion list is reached through the private mPopup field of AutoCompleteTextView.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0); // a tap on the first suggestion
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // place details fetched
        find(search.getWindow().getDecorView(), "Proceed").performClick();
        waitFor(() -> "Your destination has been changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.isShowing());
        // The server's ride status now holds the chosen place as destination.
        assertTrue(http("rides/get_ride_status.json?id=" + rideId, null).contains("\"destination_location\":\"Eko Hotel, Victoria Island, Lagos, Nigeria\""));
        // Exact == on the latitude: a marker must sit at precisely 6.4266, the value the test
        // expects for the chosen place.
        waitFor(() -> { for (Marker m : map().getMarkers()) if (m.getPosition().latitude == 6.4266) return true; return false; });

        // A change from the driver's side shows a dialog with its title and the new place name.
        server.changeDestination(rideId, "Ikeja City Mall", 6.6137, 3.3581);
        waitFor(() -> dialog("Drop Location Changed") != null);
        assertNotNull(dialog("Ikeja City Mall"));
    }

    @Test
    public void contactDialogAndContactScreen() throws Exception {
        acceptedRide();
        ride.findViewById(R.id.driver_layout_pick_loc).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        // The contact dialog's text joins the driver's name and number with a vertical bar.
        assertEquals(contact, dialog("Emeka Okafor | +2348020000501"));
        TextView name = contact.findViewById(R.id.driver_name);
        assertEquals(((TextView) ride.findViewById(R.id.txt_accept_drivername)).getTypeface(), name.getTypeface()); // the app font
        contact.findViewById(R.id.call_driver).performClick(); // no call permission yet: the app asks for it
        // The app asks for the call permission with request code 706, and Robolectric records the
        // request as a started REQUEST_PERMISSIONS activity.
        assertEquals(706, shadowOf(ride).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app()).getNextStartedActivity().getAction());
        // Empty arrays are how an interrupted request comes back; the app must neither call nor
        // crash.
        ride.onRequestPermissionsResult(706, new String[0], new int[0]); // the request was interrupted: no answer, no call
        assertNull(shadowOf(app()).getNextStartedActivity());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once granted, the same request code leads to a direct call to the driver's number and
        // closes the dialog.
        ride.onRequestPermissionsResult(706, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+2348020000501", call.getDataString());
        assertFalse(contact.isShowing());

        ride.findViewById(R.id.driver_layout_pick_loc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_to_driver).performClick();
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS Uri encodes the plus sign as %2B.
        assertEquals("smsto:%2B2348020000501", sms.getDataString());

        ride.findViewById(R.id.img_list).performClick();
        CurrentTrip trip = (CurrentTrip) next();
        assertEquals("Emeka Okafor", text(trip, R.id.txt_username));
        assertEquals("Toyota(Corolla)", text(trip, R.id.txt_usercarname));
        // Current Trip shows the same driver and car; its contact entry opens Contact, whose
        // action only dials.
        trip.findViewById(R.id.txt_contact).performClick();
        Contact screen = (Contact) next();
        assertEquals("Emeka Okafor", text(screen, R.id.txt_name));
        screen.findViewById(R.id.txt_contact).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+2348020000501", dial.getDataString());
    }

    @Test
    public void uncaughtErrorStillReachesTheHandlerBefore() throws Exception {
        // The process-wide handler is saved and restored in finally so that later tests keep
        // theirs.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e); // on a device: the one that ends the app
        try {
            // The ride screen puts its own handler in place, and it must pass errors on to the one
            // set before.
            acceptedRide(); // the ride screen puts its own handler in place
            Thread broken = new Thread(() -> { throw new IllegalStateException("broken"); });
            broken.start();
            // join returns once the thread has ended, which comes after its uncaught-exception
            // handler has run.
            broken.join();
            assertEquals("broken", seen[0].getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Home after a cancelled ride: the status poll leaves the ride screen and the map tells why. */
    private void homeSaysCancelled() {
        // The server already holds the cancellation; the status poll then leaves the ride screen
        // for the home map.
        assertEquals("cancelled", server.rideStatus(rideId));
        Activity home = next();
        assertEquals(Source_MapActivity.class, home.getClass());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Ride has been cancelled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The static flag is cleared once the home map has shown the message.
        assertFalse(Util.ride_cancelled);
    }

    @Test
    public void cancelWithListedReason() throws Exception {
        acceptedRide();
        ride.findViewById(R.id.img_list).performClick();
        CurrentTrip trip = (CurrentTrip) next();
        assertTrue(trip.findViewById(R.id.linlay_cancel).isShown());
        longPress(trip.findViewById(R.id.txt_cancelride)); // opens the reasons once, not also as a click
        CancelRide reasons = loaded((CancelRide) next());
        assertNull(shadowOf(app()).getNextStartedActivity());
        pick(reasons, 1); // "Changed my mind"
        // Confirming the chosen reason sends it and finishes CancelRide.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(reasons::isFinishing);
        homeSaysCancelled();
    }

    @Test
    public void cancelWithTypedReason() throws Exception {
        acceptedRide();
        CancelRide reasons = reasons();
        pick(reasons, 3); // "Other"
        // Picking Other finishes the reasons list at once and opens the typed-reason screen.
        assertTrue(reasons.isFinishing());
        CancelRidewithreason typed = (CancelRidewithreason) next();
        // An empty note is rejected with a toast, read straight after the tap.
        typed.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter your reason.", ShadowToast.getTextOfLatestToast());
        ((TextView) typed.findViewById(R.id.txt_note)).setText("Wrong pickup point");
        typed.findViewById(R.id.btn_submit).performClick();
        waitFor(typed::isFinishing);
        assertEquals("Your ride has been cancelled", ShadowToast.getTextOfLatestToast());
        homeSaysCancelled();
    }

    @Test
    public void cancelRefusedOnceTheTripRuns() throws Exception {
        acceptedRide();
        pick(reasons(), 3);
        CancelRidewithreason typed = (CancelRidewithreason) next();
        server.startTrip(rideId); // the trip starts while the rider is typing
        ((TextView) typed.findViewById(R.id.txt_note)).setText("Too late");
        typed.findViewById(R.id.btn_submit).performClick();
        // The server refuses because the trip is running, the ride stays running and the screen
        // stays open for the rider.
        waitFor(() -> "This ride can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(typed.isFinishing());
        assertEquals("running", server.rideStatus(rideId));

        // Once the ride screen shows the trip as running, Current Trip hides the cancel entry.
        waitFor(() -> shown(R.id.root_ride_ontrip));
        ride.findViewById(R.id.img_list).performClick();
        assertFalse(((CurrentTrip) next()).findViewById(R.id.linlay_cancel).isShown());
    }
}
