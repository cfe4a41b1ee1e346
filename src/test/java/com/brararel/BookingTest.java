/*
 * Robolectric tests that start the app from its splash screen with a simulated GPS fix and a
 * signed-in session. They drive the home map, place search, booking screen and terms dialog
 * through their views, then check markers, texts, toasts, session values and static Util fields
 * against the test server's replies. The @Before method resets shared static booking state and
 * grants location permission before any screen starts. Helpers build on each other: start feeds a
 * location and launches the splash, homeAtTbs waits for the looked-up address, and pickPlace
 * completes a search and hands its result back to the screen that opened it.
 */
package com.brararel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.brararel.Activity.Desination_MapActivity;
import com.brararel.Activity.Dropdown_countrylist;
import com.brararel.Activity.PickPassenger;
import com.brararel.Activity.Promotions;
import com.brararel.Activity.SplashActivity;
import com.brararel.Activity.Source_MapActivity;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 signed in, J14 home map, J15 place search, J16 booking a ride. */
public class BookingTest extends AppTest {

    @Before
    public void signedIn() {
        // Util keeps booking state in static fields that belong to no activity. Clearing the ride,
        // taxi, booking-screen reference and coupon values here stops an earlier test's ride or
        // chosen coupon from steering this one.
        Util._objRide = null;
        Util.ride_cancelled = false;
        Util._objtaxi = null;
        Util.obj_Desination_MapActivity = null;
        Util.Country_name = "";
        Util.Coupon_name = "";
        Util.mCoupon_id = "";
        // The stored user id makes the app start signed in. The same id 1001 is what
        // server.lastRideId and setTermsRequired look up later.
        SessionManager.saveSession(Util.session_USERID, "1001", app());
        SessionManager.saveSession(Util.session_USER_NAME, "Ada Obi", app());
        // Both permissions are granted before any launch, so screens that check for location
        // permission find it already held.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device is at lat, lng; the app starts signed in and lands on its next screen. */
    private Activity start(double lat, double lng) {
        // A GPS-provider fix stamped with the current time, handed to the shadow LocationManager
        // so the app's location requests receive it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The screen next() returns is the one the splash moves on to; callers check it by class.
        launch(SplashActivity.class);
        return next();
    }

    /** The home map at Tafawa Balewa Square, once its address shows. */
    private Activity homeAtTbs() {
        Activity home = start(6.4487, 3.3958);
        assertEquals(Source_MapActivity.class, home.getClass());
        // The address text is filled only after the coordinates are turned into a place name, so
        // waiting for the exact string also waits for that lookup.
        waitFor(() -> text(home, R.id.adressText).equals("Tafawa Balewa Square, Lagos Island, Lagos, Nigeria"));
        return home;
    }

    private static GoogleMap map(Activity a) {
        // Reads the map object from the fragment with id map; callers inspect its markers and
        // polylines.
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * True only when the map has exactly one marker per given latitude and they match in list
     * order with exact double equality. For example, markers at 6.4525 then 6.4551 match
     * markersAt(map, 6.4525, 6.4551) but not the reversed order. It is polled inside waitFor, so
     * false just means check again.
     */
    private static boolean markersAt(GoogleMap map, double... lats) {
        if (map.getMarkers().size() != lats.length) return false;
        for (int i = 0; i < lats.length; i++) {
            if (map.getMarkers().get(i).getPosition().latitude != lats[i]) return false;
        }
        return true;
    }

    /** Searches the place search screen the caller just opened and hands the first hit back. */
    private static void pickPlace(Activity caller, String typed) {
        // The caller must have just clicked the field that opens the search, so the next screen is
        // the search list.
        Activity search = next();
        assertEquals(Dropdown_countrylist.class, search.getClass());
        ((EditText) search.findViewById(R.id.place_edt)).setText(typed);
        ListView list = (ListView) search.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Clicking row 0 with the adapter's own view fires the list's item listener, which picks
        // that place and finishes the search screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(search::isFinishing);
        // The search's result intent is passed to the caller through its shadow, so the caller's
        // onActivityResult runs with RESULT_OK and updates its field.
        shadowOf(caller).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    @Test
    public void homeMapShowsAddressTypesAndNearbyDriversOfTheChosenType() {
        Activity home = homeAtTbs();
        // The type labels follow the server's taxi_types list in order.
        assertEquals("Economy", text(home, R.id.BlackTxt));
        assertEquals("Comfort", text(home, R.id.BlackTxt2));
        assertEquals("Family", text(home, R.id.BlackTxt3));
        // Economy drivers 501 and 502 are near; the label over the pin opens booking.
        waitFor(() -> markersAt(map(home), 6.4525, 6.4551));
        assertEquals(View.VISIBLE, home.findViewById(R.id.locationMarkertext).getVisibility());
        // Util._objtaxi holds the chosen type's fare details; Economy's base fare of 300 shows
        // that the first type is selected by default.
        waitFor(() -> Util._objtaxi != null && Util._objtaxi.getDefault_base_fare().equals("300"));

        // Choosing the second type swaps the markers to that type's nearby drivers, its base fare
        // to 500, and stores its id 2 as type_id in the session.
        home.findViewById(R.id.mType2).performClick();
        waitFor(() -> markersAt(map(home), 6.4480, 6.4602));
        waitFor(() -> Util._objtaxi.getDefault_base_fare().equals("500"));
        assertEquals("2", SessionManager.getSession("type_id", home));
    }

    /** A taxi type as the server lists it, its images only in the nested form. */
    private static String taxiType(String id, String name) {
        // For id 4 and name Luxury the paths become img/taxi/luxury_on.png and
        // img/taxi/luxury_off.png, nested under images.android rather than given as flat fields.
        String img = "img/taxi/" + name.toLowerCase();
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"images\":{\"android\":{\"select_image\":\"" + img
                + "_on.png\",\"unselect_image\":\"" + img + "_off.png\"}}}";
    }

    private static boolean loaded(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // Compared by simple class name, so a non-null drawable of the image library's own class
        // means the loader has set the icon.
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void fourTaxiTypesWithNestedImagesGetTheirIconsAndTheFirstIsChosen() {
        // Overrides the app info reply with four taxi types, so the fourth slot (CancelTxt,
        // mImg4_*) is filled too.
        server.replies.put("users/get_appinfo", "{\"return_arr\":{\"success\":\"1\",\"rider_android_update\":\"0\","
                + "\"rider_android_version\":\"1.9\",\"rider_terms_version\":\"2.1\",\"initial_amount\":100,\"taxi_types\":["
                + taxiType("1", "Economy") + "," + taxiType("2", "Comfort") + "," + taxiType("3", "Family") + "," + taxiType("4", "Luxury") + "]}}");
        Activity home = homeAtTbs();
        assertEquals("Luxury", text(home, R.id.CancelTxt));
        waitFor(() -> Util._objtaxi != null && Util._objtaxi.getDefault_base_fare().equals("300"));
        // With four types the first is still chosen: type_id 1, with Economy's fare and drivers.
        assertEquals("1", SessionManager.getSession("type_id", home));
        waitFor(() -> markersAt(map(home), 6.4525, 6.4551));
        waitFor(() -> loaded(home, R.id.mImg3_select) && loaded(home, R.id.mImg3_unselect) && loaded(home, R.id.mImg4_select));
    }

    @Test
    public void placeSearchPicksThePickup() {
        Activity home = homeAtTbs();
        // Clicking the address opens the place search; after the pick, both the address and the
        // static pickup coordinates Util.LATI and Util.LONG hold the chosen place.
        home.findViewById(R.id.adressText).performClick();
        pickPlace(home, "Eko");
        assertEquals("Eko Hotel, Victoria Island, Lagos, Nigeria", text(home, R.id.adressText));
        assertEquals(6.4266, Util.LATI, 1e-9);
        assertEquals(3.4286, Util.LONG, 1e-9);
    }

    @Test
    public void bookingEstimatesRequestsAndOpensTheRideOnceADriverAccepts() {
        Activity home = homeAtTbs();
        // Both markers and a chosen taxi type must be in place before the pin label is clicked.
        waitFor(() -> map(home).getMarkers().size() == 2 && Util._objtaxi != null);
        home.findViewById(R.id.locationMarkertext).performClick();
        Activity booking = next();
        assertEquals(Desination_MapActivity.class, booking.getClass());
        assertTrue(text(booking, R.id.source_txt).contains("Tafawa Balewa Square"));

        // Requesting without a destination only shows a toast and books nothing.
        booking.findViewById(R.id.request_btn).performClick();
        assertEquals("Choose your destination", ShadowToast.getTextOfLatestToast());

        // Coupons are offered for this taxi type, city and payment type.
        booking.findViewById(R.id.coupon_txt).performClick();
        Activity promotions = next();
        assertEquals(Promotions.class, promotions.getClass());
        // The extras carry the values the coupon list filters by: taxi type 1, city 1 and cash
        // payment.
        assertEquals("1", promotions.getIntent().getStringExtra("taxi_type_id"));
        assertEquals("1", promotions.getIntent().getStringExtra("city_id"));
        assertEquals("cash", promotions.getIntent().getStringExtra("payment_type"));

        booking.findViewById(R.id.destination_txt).performClick();
        pickPlace(booking, "Eko");
        assertEquals("Drop: Eko Hotel, Victoria Island, Lagos, Nigeria", text(booking, R.id.destination_txt));
        // 4.379 km and 525 s at Economy rates: 300 + 100 x 4.379 + 15 x 8.75.
        waitFor(() -> text(booking, R.id.fare_txt).length() > 0);
        // Trace: 100 x 4.379 = 437.9 and 15 x 8.75 = 131.25, and adding 300 gives 869.15. The
        // 4.379 km shows as 4.4 km, and 525 s = 8.75 min shows as 9 mins.
        assertEquals("Estimated fare: \u20a6 869.15 (4.4 km, 9 mins)", text(booking, R.id.fare_txt));
        // One polyline: the route drawn between pickup and drop.
        assertEquals(1, map(booking).getPolylines().size());

        booking.findViewById(R.id.request_btn).performClick();
        waitFor(() -> text(booking, R.id.status_txt).equals("Looking for your driver..."));
        // While waiting, the booking screen is held in Util.obj_Desination_MapActivity; it is
        // cleared again once the ride opens.
        assertEquals(booking, Util.obj_Desination_MapActivity);
        String rideId = server.lastRideId("1001");
        assertEquals("pending", server.rideStatus(rideId));
        // A status check (the push service's no-argument form) before any driver accepted keeps waiting.
        ((Desination_MapActivity) booking).checkStatus();
        // A one-second wall-clock wait lets any status reply arrive; the screen must still be open
        // because the ride is only pending.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(booking.isFinishing());

        // Once the server marks the ride accepted and its message is delivered, the app opens the
        // ride screen with the details in Util._objRide and finishes the booking screen.
        server.acceptRide(rideId);
        deliver(server);
        Activity ride = next();
        assertEquals(PickPassenger.class, ride.getClass());
        assertEquals(rideId, Util._objRide.getRide_id());
        assertEquals("Eko Hotel, Victoria Island, Lagos, Nigeria", Util._objRide.getDestination_locationname());
        assertEquals("Emeka Okafor", Util._objRide.getFull_name());
        assertTrue(booking.isFinishing());
        assertNull(Util.obj_Desination_MapActivity);

        // An active ride reopens the ride screen at the next start.
        launch(SplashActivity.class);
        assertEquals(Source_MapActivity.class, next().getClass());
        // A one-element array lets the lambda keep the intent it polls for. getNextStartedActivity
        // consumes the intent, so it must be stored the first time it appears.
        Intent[] reopened = new Intent[1];
        waitFor(() -> (reopened[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(PickPassenger.class.getName(), reopened[0].getComponent().getClassName());

        // The ride screen polls until the ride ends.
        server.driverCancel(rideId);
        // A driver cancel on the server sets Util.ride_cancelled once the ride screen's poll sees
        // it.
        waitFor(() -> Util.ride_cancelled);
    }

    @Test
    public void termsPopupAcceptAndRefuse() {
        // With terms required, the first start shows the terms dialog, whose accept button stays
        // disabled until the page reports it has finished loading.
        server.setTermsRequired("1001", true);
        Activity home = start(6.4487, 3.3958);
        WebView web = termsPage();
        assertEquals(server.baseUrl() + "users/terms/rider", shadowOf(web).getLastLoadedUrl());
        View accept = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_accept);
        assertFalse(accept.isEnabled());
        // The page finish is signalled through the WebView's client, which enables accept.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        accept.performClick();
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Thank you for accepting the terms", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // Terms are required again, and refusing them this time finishes the screen.
        server.setTermsRequired("1001", true);
        Activity again = start(6.4487, 3.3958);
        termsPage();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_cancel).performClick();
        assertTrue(again.isFinishing());
    }

    private static WebView termsPage() {
        // The web view exists only once the dialog's layout is set, so the wait checks for the
        // view, not just for a showing dialog.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.webview) != null;
        });
        return (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview);
    }

    @Test
    public void noDriverNearKeepsBookingClosed() {
        // A fix where the server has no driver of the chosen type nearby.
        Activity home = start(6.4413, 3.5364);
        waitFor(() -> text(home, R.id.adressText).startsWith("Lekki Conservation Centre") && Util._objtaxi != null);
        // Waits 1.5 s of wall-clock time so any driver reply would have arrived. After that the
        // label must still be invisible and unclickable, and the map must have no markers.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        View label = home.findViewById(R.id.locationMarkertext);
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertFalse(label.isClickable());
        assertEquals(0, map(home).getMarkers().size());
    }
}
