/*
 * Books a ride from the pickup point to a destination the user picks on the place search screen,
 * showing the route and an estimated fare before the request is sent. Once a destination comes
 * back, RouteTask fetches driving directions on a background thread, then redraws the map through
 * showRoute and fills booked_distance and the fare label. The request button posts everything
 * gathered so far, including the payment radio and the coupon id kept in Util. After a successful
 * post, checkStatus can be called on this activity to query rider status; once a ride comes back
 * it is handed to the ride screen and this screen finishes.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brararel.DataClass.Ride;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;
import com.brararel.map.DirectionsJSONParser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Booking: destination, route, fare estimate, payment type and coupon, then the ride request. While
 * it waits for a driver it is Util.obj_Desination_MapActivity, the screen the ride pushes reach.
 */
public class Desination_MapActivity extends AppCompatActivity {
    /**
     * Taken from the MapFragment in onCreate; every redraw goes through showRoute.
     */
    private GoogleMap mGoogleMap;
    private TextView destination_txt, fare_txt, coupon_txt, status_txt;
    private RadioButton cash_radio, card_radio;
    private Button request_btn;
    private Dialog pDialog;
    private String source = "", taxi_type_id = "", destination = "";
    /**
     * pickup is fixed once in onCreate; drop stays null until a place comes back, and the request
     * button refuses to post while it is null.
     */
    private LatLng pickup, drop;
    /**
     * Route length in km with two decimals, for example "12.50"; it stays "" until a route reply
     * is parsed and is sent as it stands.
     */
    private String booked_distance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination);
        // Font and analytics failures are swallowed so the screen still opens.
        try {
            FontChanger fontChanger = new FontChanger(getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) findViewById(R.id.root));
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
        } catch (Exception e) {
        }
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = View.inflate(this, R.layout.progress_bar, null);
        // Progress dialog shown only while the ride request is in flight.
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(view);

        // Prefixing "" turns a missing extra into the text "null" rather than a null reference.
        source = "" + getIntent().getStringExtra("source");
        taxi_type_id = "" + getIntent().getStringExtra("taxi_type_id");
        // The coordinates come from Util, not from the intent; the source extra is used only as
        // the label and the pickup_location text.
        pickup = new LatLng(Util.LATI, Util.LONG);
        ((TextView) findViewById(R.id.source_txt)).setText("Pickup: " + source);
        destination_txt = (TextView) findViewById(R.id.destination_txt);
        fare_txt = (TextView) findViewById(R.id.fare_txt);
        coupon_txt = (TextView) findViewById(R.id.coupon_txt);
        status_txt = (TextView) findViewById(R.id.status_txt);
        cash_radio = (RadioButton) findViewById(R.id.cash_radio);
        card_radio = (RadioButton) findViewById(R.id.card_radio);
        request_btn = (Button) findViewById(R.id.request_btn);

        mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        // drop is still null here, so showRoute only places the pickup pin and zooms to 15.
        showRoute(null);

        // The taxi type's fare data tells the user's current payment method.
        try {
            // If Util._objtaxi or its payment type is missing, the exception is swallowed and the
            // card stays unchecked.
            card_radio.setChecked(Util._objtaxi.getPaymentType().trim().equals("credit_card"));
        } catch (Exception e) {
        }
        // Setting cash from the card's state means exactly one radio is checked at the start.
        cash_radio.setChecked(!card_radio.isChecked());
        // The listener is attached after the initial setChecked calls, so presetting the card from
        // the fare data never opens the card setup screen.
        card_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Card with no card on file: set one up first; that screen closes on success.
                if (checked && !SessionManager.getSession("payment_authentication_status", Desination_MapActivity.this).equals("true")) {
                    startActivity(new Intent(Desination_MapActivity.this, RegisterActivity_payment.class)
                            .putExtra("type", "frm_des").putExtra("paymenttype", "credit_card ")
                            .putExtra("user_id", SessionManager.getSession(Util.session_USERID, Desination_MapActivity.this)));
                }
            }
        });
        destination_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(Desination_MapActivity.this, Dropdown_countrylist.class);
                // The request code is also passed as an extra; the place search screen reads it to
                // title itself "Drop Location".
                _intent.putExtra("resultcode", Util.GET_PLACES_DESTINATION);
                startActivityForResult(_intent, Util.GET_PLACES_DESTINATION);
            }
        });
        coupon_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(Desination_MapActivity.this, Promotions.class);
                _intent.putExtra("taxi_type_id", taxi_type_id);
                try {
                    // city_id is left out when no taxi type data is loaded.
                    _intent.putExtra("city_id", Util._objtaxi.getCity_id());
                } catch (Exception e) {
                }
                // The payment type is read at click time, so Promotions sees the current radio
                // choice.
                _intent.putExtra("payment_type", paymentType());
                startActivity(_intent);
            }
        });
        request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drop == null) {
                    oToast.bottomToast(getApplicationContext(), "Choose your destination");
                    return;
                }
                // The form fields the ride request posts; the pickup and drop coordinates are sent
                // as decimal strings.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getSession(Util.session_USERID, Desination_MapActivity.this));
                params.put("taxi_type_id", taxi_type_id);
                try {
                    params.put("city_id", Util._objtaxi.getCity_id());
                } catch (Exception e) {
                }
                params.put("payment_type", paymentType());
                params.put("pickup_location", source);
                params.put("pickup_location_latitude", "" + pickup.latitude);
                params.put("pickup_location_longitude", "" + pickup.longitude);
                params.put("destination_location", destination);
                params.put("destination_location_latitude", "" + drop.latitude);
                params.put("destination_location_longitude", "" + drop.longitude);
                params.put("number_of_persons", "1");
                // Empty if no route reply has been parsed yet or its parsing failed.
                params.put("booked_distance", booked_distance);
                // The same Util coupon state that onResume shows in the coupon label.
                params.put("coupon_id", Util.mCoupon_id);
                // The object is not kept; the constructor sends the request and the reply comes
                // back through its getResult.
                new RequestRide("rides/add.json", params);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Promotions leaves the chosen coupon in Util.
        coupon_txt.setText(Util.Coupon_name.length() != 0 ? "Coupon: " + Util.Coupon_name : "Apply Coupon");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the reference when it still points to this instance, so destroying an older
        // screen does not unregister a newer one.
        if (Util.obj_Desination_MapActivity == this) {
            Util.obj_Desination_MapActivity = null;
        }
    }

    private String paymentType() {
        // Any state other than card checked counts as cash.
        return card_radio.isChecked() ? "credit_card" : "cash";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the place search sets data only when a place was fetched, and
        // closing it without a choice gives null data.
        if (requestCode == Util.GET_PLACES_DESTINATION && data != null) {
            destination = data.getStringExtra("placename");
            // Missing coordinates would default to 0,0.
            drop = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            destination_txt.setText("Drop: " + destination);
            // The old estimate is cleared until the new route reply is parsed.
            fare_txt.setText("");
            // Driving directions from pickup to drop; the reply is handled in
            // RouteTask.onPostExecute.
            new RouteTask().execute(UrlUtility.GoogleUrl + "directions/json?origin=" + pickup.latitude + "," + pickup.longitude
                    + "&destination=" + drop.latitude + "," + drop.longitude + "&sensor=false&mode=driving&key=" + Util.APIKEY);
        }
    }

    /**
     * Pins for pickup and drop and the route line between them (points null: pins only).
     */
    private void showRoute(ArrayList<LatLng> points) {
        // Removes the earlier pins and polyline so repeated calls do not stack them.
        mGoogleMap.clear();
        mGoogleMap.addMarker(new MarkerOptions().position(pickup).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin)));
        if (drop == null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickup, 15));
            return;
        }
        mGoogleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_drop)));
        if (points != null) {
            mGoogleMap.addPolyline(new PolylineOptions().addAll(points).width(13).color(Color.parseColor("#258dd4")));
        }
        // Fits both pins in view; the bounds call is given a 450 by 450 size and 5 px padding.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(pickup).include(drop).build(), 450, 450, 5));
    }

    /**
     * Directions from pickup to drop: draws the route and estimates the fare from the taxi type's
     * rates (base + distance + time, at least the minimum fare).
     */
    private class RouteTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            StringBuilder sb = new StringBuilder();
            try {
                // A plain GET; the body's lines are joined without newlines, which JSON parsing
                // does not need.
                HttpURLConnection conn = (HttpURLConnection) new URL(url[0]).openConnection();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                conn.disconnect();
            } catch (Exception e) {
                // After a failure the partial or empty text is returned, onPostExecute's parsing
                // then throws, and no route or estimate is shown.
                Log.e("RouteTask", "" + e);
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // Only the first route is drawn; DirectionsJSONParser gives each point as "lat"
                // and "lng" strings.
                List<HashMap<String, String>> path = new DirectionsJSONParser().parse(json).get(0);
                ArrayList<LatLng> points = new ArrayList<>();
                for (HashMap<String, String> point : path) {
                    points.add(new LatLng(Double.parseDouble(point.get("lat")), Double.parseDouble(point.get("lng"))));
                }
                showRoute(points);
                JSONObject leg = json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
                // Distance arrives in metres and duration in seconds: 12500 m and 1500 s become
                // 12.5 km and 25 min.
                double km = leg.getJSONObject("distance").getInt("value") / 1000.0;
                double min = leg.getJSONObject("duration").getInt("value") / 60.0;
                // Locale.US keeps a decimal point whatever the device locale, so the server gets
                // "12.50" rather than "12,50".
                booked_distance = String.format(Locale.US, "%.2f", km);
                // With base 500, distance rate 100 and time rate 10, 12.5 km and 25 min give 500 +
                // 1250 + 250 = 2000.
                double fare = Double.parseDouble(Util._objtaxi.getDefault_base_fare())
                        + km * Double.parseDouble(Util._objtaxi.getDefault_distance_rate())
                        + min * Double.parseDouble(Util._objtaxi.getDefault_time_rate());
                // With a minimum rate of 2500, the 2000 from the example above is raised to 2500.
                fare = Math.max(fare, Double.parseDouble(Util._objtaxi.getDefault_minimum_rate()));
                fare_txt.setText(String.format(Locale.US, "Estimated fare: \u20a6 %.2f (%s, %s)", fare,
                        leg.getJSONObject("distance").getString("text"), leg.getJSONObject("duration").getString("text")));
            } catch (Exception e) {
                // A failure after showRoute leaves the route drawn but the fare label blank.
                e.printStackTrace();
            }
        }
    }

    private class RequestRide implements Result {
        public RequestRide(String _url, Map<String, String> params) {
            try {
                // Guarded so a dialog error cannot stop the request from being sent.
                pDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(Desination_MapActivity.this, this, _url, params, Util.POST).execute();
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                // The reply nests success and msg inside return_arr.
                JSONObject data_json = new JSONObject(result).getJSONObject("return_arr");
                if (data_json.getString("success").equals("1")) {
                    // Waits for the driver: the ride_accepted push calls checkStatus.
                    Util.obj_Desination_MapActivity = Desination_MapActivity.this;
                    // Disabling the button prevents a second request for the same booking.
                    request_btn.setEnabled(false);
                    status_txt.setVisibility(View.VISIBLE);
                    status_txt.setText(data_json.getString("msg") + "...");
                } else {
                    // On failure the server's msg is shown and the form stays usable for another
                    // try.
                    oToast.bottomToast(getApplicationContext(), "" + data_json.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The from argument is only logged; the request is posted on the UI thread, so callers on any
     * thread can use this method.
     */
    public void checkStatus(String from) {
        Log.e("checkStatus", "" + from);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getSession(Util.session_USERID, Desination_MapActivity.this));
                new RiderStatus("rides/rider_status.json", params);
            }
        });
    }

    public void checkStatus() {
        // The default caller label for the log.
        checkStatus("FareEstimation");
    }

    /**
     * Once a driver accepted, fills Util._objRide through Source_MapActivity.readRide and opens the
     * ride screen.
     */
    private class RiderStatus implements Result {
        public RiderStatus(String _url, Map<String, String> params) {
            new VolleyResponse(Desination_MapActivity.this, this, _url, params, Util.POST).execute();
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                JSONObject json = new JSONObject(result);
                // Anything but success leaves the screen waiting; nothing changes until the next
                // checkStatus.
                if (!json.getString("success").equals("1")) {
                    return;
                }
                JSONObject object = json.getJSONObject("requests");
                Ride _objRide = new Ride();
                Source_MapActivity.readRide(_objRide, object);
                Util._objRide = _objRide;
                // Unregistered before leaving, so later checkStatus calls do not reach a finished
                // screen.
                Util.obj_Desination_MapActivity = null;
                // The ride screen gets the running and waiting times that readRide filled in.
                startActivity(new Intent(Desination_MapActivity.this, PickPassenger.class)
                        .putExtra("ride_start_time", _objRide.getrunningtime()).putExtra("ride_wait_time", _objRide.getwaitingtime()));
                // Finishing removes the booking screen from the back stack.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
