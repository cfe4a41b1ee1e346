/*
 * Shows one finished ride taken from the shared Util._objHistory. onCreate fills the trip text,
 * coupon block, rating, review and driver photo, then asks the map fragment for its map.
 * onMapReady runs later and draws on it. Util._objHistory must be set before this screen starts,
 * because onCreate reads the ride's fields straight away. The _objRide field is the only state the
 * two callbacks share.
 */
package com.brararel.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararel.DataClass.Ride;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.whinc.widget.ratingbar.RatingBar;

/**
 * Detail of a finished ride that TripHistory put in Util._objHistory: the ride's data, and its
 * pickup, destination and the tracked routes (driver to pickup, then the trip) on a map.
 */
public class TripHistoryDetailview extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Set in onCreate and read again in onMapReady, which the map calls only after getMapAsync, so
     * both see the same ride.
     */
    private Ride _objRide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triphistory_detail);
        // Failures in the font swap or the analytics call are caught here so the rest of the
        // screen still fills in.
        try {
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) findViewById(R.id.root));
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
        } catch (Exception e) {
        }
        // Kept in a field because onMapReady runs after onCreate has returned.
        _objRide = Util._objHistory;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition right after finish applies the fade to this screen's
                // closing animation.
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        ((TextView) findViewById(R.id.txt_tripid)).setText("Trip Id : " + _objRide.getRide_id());
        ((TextView) findViewById(R.id.txt_datetime)).setText(_objRide.getEstimatedtime());
        ((TextView) findViewById(R.id.txt_vehiclename)).setText(_objRide.getFull_name());
        ((TextView) findViewById(R.id.txt_start)).setText("Pickup: " + _objRide.getPickup());
        ((TextView) findViewById(R.id.txt_end)).setText("Drop: " + _objRide.getDestination());
        ((TextView) findViewById(R.id.txt_amount)).setText(Html.fromHtml("Fare: &#8358;" + _objRide.getTripcost()));
        // As in the history row, a ride without a coupon has the code "null".
        if (!_objRide.getcoupon_code().equals("null")) {
            // The coupon block is shown only in this branch; otherwise it keeps the visibility the
            // layout gives it.
            findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_coupon_code)).setText("Coupon: " + _objRide.getcoupon_code());
            ((TextView) findViewById(R.id.txt_coupon_msg)).setText(_objRide.getcoupon_message());
            ((TextView) findViewById(R.id.txt_discount)).setText("Sub total: \u20A6" + _objRide.getSub_total()
                    + "   Discount: \u20A6" + _objRide.getDiscound_amount());
        }
        // The rating arrives as text and is truncated, so "4.7" shows 4 stars; text that does not
        // parse leaves the bar as the layout set it.
        try {
            ((RatingBar) findViewById(R.id.ratingBar1)).setCount((int) Double.parseDouble(_objRide.getRating()));
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.txt_review)).setText(_objRide.getRating_review());

        // 64 dp in pixels, so the photo is cropped to a square of that size; a failed load shows
        // the avtar placeholder instead.
        int size = Util.getSize(this, 64);
        Picasso.with(this).load(UrlUtility.BaseUrl + _objRide.getuserimage()).resize(size, size).centerCrop()
                .error(R.mipmap.avtar).into((ImageView) findViewById(R.id.img_driver));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Marks pickup and destination, draws the accepted route (driver to pickup) and the running
     * route (the trip), and fits the camera to all of them.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        // Collects every point drawn so the camera can frame them all at the end.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // If any of the four coordinate strings fails to parse, the method returns before drawing
        // any route or moving the camera.
        try {
            LatLng pickup = new LatLng(Double.parseDouble(_objRide.getPickup_location_latitude()), Double.parseDouble(_objRide.getPickup_location_longitude()));
            LatLng drop = new LatLng(Double.parseDouble(_objRide.getDestination_location_latitude()), Double.parseDouble(_objRide.getDestination_location_longitude()));
            mMap.addMarker(new MarkerOptions().position(pickup));
            mMap.addMarker(new MarkerOptions().position(drop));
            bounds.include(pickup).include(drop);
        } catch (Exception e) {
            return;
        }
        // Accepted route first, grey and 10 px wide; the running route is added second, wider and
        // blue.
        mMap.addPolyline(new PolylineOptions().addAll(_objRide.array_accepted).width(10).color(Color.GRAY));
        mMap.addPolyline(new PolylineOptions().addAll(_objRide.array_running).width(13).color(Color.parseColor("#258dd4")));
        for (LatLng point : _objRide.array_accepted) {
            bounds.include(point);
        }
        for (LatLng point : _objRide.array_running) {
            bounds.include(point);
        }
        // Uses the overload that takes an explicit size: full screen width, 220 dp high, with 40
        // dp padding. That overload can be used before the map view has been laid out.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
                getResources().getDisplayMetrics().widthPixels, Util.getSize(this, 220), Util.getSize(this, 40)));
    }
}
