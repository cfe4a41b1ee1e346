/*
 * Shows the signed-in passenger's past trips as a list that is filled page by page from the rides
 * endpoint. Initalize builds the list, its adapter over the shared history list, a progress dialog
 * and the click handling, then calls loadmore for the first page. loadmore sends a request through
 * API_GetTriphistory, whose getResult turns each JSON ride into a Ride and appends it to history.
 * pageCount and pagecnt_init_val are shared between loadmore and getResult to tell the first page
 * apart from later ones. Tapping a row stores that Ride in Util._objHistory before the detail
 * screen opens.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.brararel.Adapter.HistoryAdapter;
import com.brararel.DataClass.Ride;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen whose layout and setup are supplied to MainActivity through Layout and Initalize.
 */
public class TripHistory extends MainActivity {

    /**
     * Read from the session in Initalize, and must be set before loadmore builds the request URL.
     */
    private String user_id = "";
    private ImageView title_img;
    private HistoryAdapter adapter;
    private ListView list_history;
    /**
     * Shared list behind the adapter; getResult appends to it and the click handler reads from it
     * by position.
     */
    private ArrayList<Ride> history;
    private Dialog mDialog;
    private TextView title_txt, mNoMessage;

    /**
     * Index of the next page to request; loadmore increments it right after sending each request.
     */
    private int pageCount = 0;
    /**
     * Page number of the most recent request, used by getResult to detect an empty first page.
     */
    private int pagecnt_init_val = 0;
    private Context _mcontext;

    @Override
    public int Layout() {
        return R.layout.activity_triphistory;
    }

    @Override
    public void Initalize() {
        _mcontext = this;
        // Created before the adapter so the adapter and this activity work on the same list
        // instance.
        history = new ArrayList<Ride>();

        // Font replacement and the analytics call are wrapped so that a failure in either does not
        // stop the rest of the setup.
        try {
            LinearLayout lays = (LinearLayout) findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(_mcontext.getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts(lays);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());

        } catch (Exception e) {
        }
        adapter = new HistoryAdapter(_mcontext, history);

        title_img = (ImageView) findViewById(R.id.title_img);
        title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_txt.setText("Profile");
        list_history = (ListView) findViewById(R.id.list_history);
        mNoMessage = (TextView) findViewById(R.id.mNoMessage);
        list_history.setAdapter(adapter);


        // Progress dialog made from the progress_bar layout; API_GetTriphistory shows it and
        // getResult dismisses it.
        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);

        list_history.setAdapter(adapter);
        // Captured once, before any trips are loaded, so this value does not grow as later pages
        // are appended.
        final int count = list_history.getCount();

        list_history.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                System.out.print(">>" + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    // With pageCount below 2 and the last visible row at or past the captured
                    // count, this only writes a log line and does not request another page.
                    if ((list_history.getLastVisiblePosition() >= count - 1) && (pageCount < 2)) {
                        Log.e("", "loading more data");
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {

                Log.e("", "visibleItemCount" + visibleItemCount);

            }
        });


        list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen Ride is handed to TripHistoryDetailview through this static field, so
                // it has to be set before that activity starts.
                Util._objHistory = history.get(position);
                // Cancelled trips open no detail screen; the user gets a centered toast instead.
                if (!Util._objHistory.getCancelled()) {
                    startActivity(new Intent(TripHistory.this, TripHistoryDetailview.class));
                } else {
                    oToast.CenterToast(TripHistory.this, "You won't see the detail, because trip cancelled ");
                }
            }

        });

        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("Trip History");
        // The stored user id is read here, before loadmore, because the first request URL embeds
        // it.
        user_id = SessionManager.getSession(Util.session_USERID, _mcontext);


        loadmore();
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Side menu refresh failures are ignored so that resuming the screen still goes ahead.
            refreshSidemenu();
        } catch (Exception e) {
        }

    }

    /**
     * Requests one page of five rides, then moves the counter on. The first call asks for page=0,
     * sets pagecnt_init_val to 0 and pageCount to 1; the next call asks for page=1.
     */
    public void loadmore() {
        new API_GetTriphistory("rides/index.json?user_id=" + user_id + "&limit=5&page=" + pageCount);
        pagecnt_init_val = pageCount;
        pageCount++;
    }


    /**
     * Callback object for a single request: its constructor shows the dialog and starts the GET,
     * and VolleyResponse reports back through getResult.
     */
    private class API_GetTriphistory implements Result {

        public API_GetTriphistory(String _url) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }

            System.out.println("*****************" + _url);

            try {
                // Passing this as the Result makes VolleyResponse deliver the outcome to getResult
                // below.
                new VolleyResponse(TripHistory.this, this, _url, null, Util.GET).execute();
            } catch (Exception e) {
            }
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                // The dialog is dismissed before success is checked, so it also closes after a
                // failed request.
                mDialog.dismiss();
            } catch (Exception e) {
            }
            if (success) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Expects the rides under return_arr.rides; if either key is missing, the
                    // outer catch ends the handling and nothing is added.
                    JSONObject data_json = json.getJSONObject("return_arr");
                    JSONArray dataArray = data_json.getJSONArray("rides");

                    // An empty first page hides the list and shows the no-trips message. An empty
                    // later page turns off load-more in the adapter and shows a toast. By the time
                    // a response arrives, loadmore has already incremented pageCount, so that
                    // value is at least 1 here.
                    if (dataArray.length() == 0 && pagecnt_init_val == 0) {
                        mNoMessage.setVisibility(View.VISIBLE);
                        list_history.setVisibility(View.GONE);
                    } else if (dataArray.length() == 0 && pageCount != 0) {
                        adapter.setCanloadMore(false);
                        oToast.bottomToast(_mcontext, "No more trips available");
                    }


                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject rideJson = dataArray.getJSONObject(i);
                        String datetime, vehiclename, amount, start, end, ridestatus = "", id;
                        String driver_id, pickup, destination;

                        // These keys are required; a missing one throws to the outer catch, which
                        // stops parsing the rest of the page.
                        datetime = rideJson.getString("created");
                        vehiclename = rideJson.getString("taxi_name");
                        amount = rideJson.getString("total_billing_amount");
                        start = rideJson.getString("pickup_location");
                        end = rideJson.getString("destination_location");
                        id = rideJson.getString("id");
                        driver_id = rideJson.getString("driver_id");
                        pickup = rideJson.getString("pickup");
                        destination = rideJson.getString("destination");

                        Ride obj_Ride = new Ride();


                        try {

                            // ride_summaries

                            JSONArray array_ride_summaries = dataArray.getJSONObject(i).getJSONArray("ride_summaries");
                            JSONObject mObj = array_ride_summaries.getJSONObject(0);
                            obj_Ride.setcoupon_code("" + mObj.getString("coupon_code"));
                            obj_Ride.setcoupon_message("" + mObj.getString("coupon_message"));
                            obj_Ride.setCoupon_status(mObj.getString("coupon_status"));
                            obj_Ride.setDiscound_amount(mObj.getString("discount_amount"));
                            obj_Ride.setSub_total(mObj.getString("sub_total"));
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        try {
                            obj_Ride.setRide_id(id);
                            String booking_status = rideJson.getString("booking_status");
                            // For a cancelled ride the status text is built from cancelled_by, so
                            // "driver" becomes "DRIVER CANCELLED"; every other booking_status
                            // leaves the status empty.
                            if (booking_status.equals("cancelled")) {
                                ridestatus = (rideJson.getString("cancelled_by") + " cancelled").toUpperCase();
                                obj_Ride.setCancelled(true);
                            } else {
                                obj_Ride.setCancelled(false);
                            }
                        } catch (Exception e) {
                        }

                        //---------------------- driver  rating ----------

                        obj_Ride.setRating("0");

                        try {
                            JSONObject passenger_rating = rideJson.getJSONObject("passenger_rating");
                            // An is_edit of "0" disables rating and any other value enables it; if
                            // the object is missing, canRate is never set.
                            if (passenger_rating.getString("is_edit").equals("0")) {
                                obj_Ride.setcanRate(false);
                            } else {
                                obj_Ride.setcanRate(true);
                            }
                            obj_Ride.setRating(passenger_rating.getString("rate"));
                            obj_Ride.setRating_review(passenger_rating.getString("review_note"));

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        obj_Ride.setUser_id(driver_id);
                        obj_Ride.setEstimatedtime(datetime);
                        obj_Ride.setFull_name(vehiclename);
                        obj_Ride.setTripcost(amount);
                        obj_Ride.setPickup_location(start);
                        obj_Ride.setDestination_locationname(end);
                        obj_Ride.setStatus(ridestatus);
                        obj_Ride.setPickup(pickup);
                        obj_Ride.setDestination(destination);
                        obj_Ride.setPickup_location(rideJson.getString("pickup_location"));
                        obj_Ride.setPickup_location_latitude(rideJson.getString("pickup_location_latitude"));
                        obj_Ride.setPickup_location_longitude(rideJson.getString("pickup_location_longitude"));
                        obj_Ride.setDestination_locationname(rideJson.getString("destination_location"));
                        obj_Ride.setDestination_location_latitude(rideJson.getString("destination_location_latitude"));
                        obj_Ride.setDestination_location_longitude(rideJson.getString("destination_location_longitude"));
                        obj_Ride.setUserimage(rideJson.getString("driver_profile_image"));
                        obj_Ride.setTripcost(rideJson.getString("total_billing_amount"));

                        Log.e("earningObj", rideJson.toString());

                        try {

                            JSONObject objtrackings = rideJson.getJSONObject("trackings");

                            JSONObject accepted = objtrackings.getJSONObject("accepted");
                            // Both accepted and running must exist; if either is missing, the
                            // throw comes before any points are added, so neither route is filled.
                            JSONObject running = objtrackings.getJSONObject("running");

                            JSONArray array_accepted = accepted.getJSONArray("route");
                            JSONArray array_running = running.getJSONArray("route");

                            for (int j = 0; j < array_accepted.length(); j++) {
                                double lat = Double.parseDouble(array_accepted.getJSONObject(j).getString("lat"));
                                // Longitude is read from the key "log". A point that fails to
                                // parse ends the loop and keeps the points added before it.
                                double lon = Double.parseDouble(array_accepted.getJSONObject(j).getString("log"));
                                obj_Ride.array_accepted.add(new LatLng(lat, lon));

                            }
                            for (int j = 0; j < array_running.length(); j++) {
                                double lat = Double.parseDouble(array_running.getJSONObject(j).getString("lat"));
                                double lon = Double.parseDouble(array_running.getJSONObject(j).getString("log"));
                                obj_Ride.array_running.add(new LatLng(lat, lon));

                            }

                        } catch (Exception e) {
                            Log.e("earningObj>>>>" + i, "" + e);
                            e.printStackTrace();
                        }


                        // The ride is appended even when its optional summary, rating or tracking
                        // parts failed to parse.
                        history.add(obj_Ride);

                    }

                    // Run once after the whole page is parsed, so the rows appear together.
                    adapter.notifyDataSetChanged();


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(">>>", "" + e);
                }


            }


        }

    }

}
