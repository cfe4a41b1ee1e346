/*
 * Lets the rider pick a pickup point on a map. Each camera stop is reverse-geocoded into the
 * address bar, and the nearby drivers for the chosen taxi type are fetched and drawn as rotated
 * car pins. Initalize wires up four taxi type buttons, loads the stored taxi types and asks the
 * server for rider status and app info. onResume connects location services, re-centres the map,
 * checks permission and location providers, and starts a timer that re-fetches drivers every five
 * seconds. Flags shared across callbacks (canchange, locationShown, _taxitype_id, exit_required)
 * decide whether a camera move re-geocodes, whether a late reply is used and whether the screen
 * closes.
 */
package com.brararel.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brararel.DataClass.Ride;
import com.brararel.DataClass.Taxi;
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
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the platform location listener and the Play services connection callbacks; of these,
 * only onConnected does any work, building the map if it does not exist yet.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Source_MapActivity extends MainActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * center follows the camera target after each move; latLng is the point setupMap centres on,
     * taken from the last known location or from a picked place.
     */
    private LatLng center, latLng;
    /**
     * Pickup coordinates sent with every driver and fare request; they follow the camera centre
     * once the first my-location update has been shown, or take a picked place's values.
     */
    double Lat, Lng;
    private TextView Address, markerText;
    private Context _mcontext;
    private AlertDialog mAlertDialog;
    GoogleMap mGoogleMap;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    private LinearLayout markerLayout;
    public double _lat, _long;
    HashMap<String, String> mMap;
    private List<Address> addresses;
    ImageView _1ImgSelect, _1ImgUnselect, _2ImgSelect, _2ImgUnselect, _3ImgSelect, _3ImgUnselect, _4ImgSelect, _4ImgUnselect;
    private Ride _objRide;
    private Animation animAlpha;
    /**
     * Reset to 0 on each taxi type tap and set to 1 once a driver reply has been handled.
     */
    int mMsgStatus = 0;
    private Timer mTimer;
    private MyTimerTask task;
    boolean mUpdatesRequested = false;
    private String User_id;
    private String type_id = "1";
    ProgressBar mLocationProgressbar;
    private String device_id = "";
    private String device_version = "";
    /**
     * Set when checkPermission asks for location; the denial dialog only appears after such a
     * request.
     */
    private boolean permission_requested = false;
    /**
     * When this is true at the end of onResume the activity finishes; checkLocationService sets it
     * from whether any location provider is on.
     */
    private boolean exit_required = false;
    private Geocoder geocoder;
    /**
     * Lets the reverse-geocode reply trigger Tacxitype_Info only once, the first time a country
     * name is known.
     */
    private boolean cangetTaxitypeinfo = true;
    /**
     * Set after a place is picked so that the next camera move keeps the picked name instead of
     * reverse-geocoding the centre; onCameraChange clears it, and onResume skips re-centring while
     * it is true.
     */
    private boolean canchange = false;
    /**
     * Limits the runtime permission request to one per cycle; the OK button of the denial dialog
     * clears it so the next onResume asks again.
     */
    private boolean shown = false;

    /**
     * Progress dialog shown while the driver and terms requests are in flight; it is built once in
     * Initalize and reused.
     */
    Dialog mDialog;

    /**
     * False until the first my-location update has moved the camera; until then, camera moves only
     * show placeholder text and are not reverse-geocoded.
     */
    private boolean locationShown = false;

    /**
     * One map per taxi type with the keys name and id, in server order; index i matches mTypes[i],
     * mLayout[i] and the i-th pair of select/unselect images.
     */
    ArrayList<HashMap<String, String>> mRiderTypes = new ArrayList<HashMap<String, String>>();

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;

    /**
     * Labels for up to four taxi types; the selected one is coloured white_clr and the rest
     * or_circle.
     */
    TextView mTypes[] = new TextView[4];
    LinearLayout mLayout[] = new LinearLayout[4];

    @Override
    public int Layout() {
        return R.layout.activity_map;
    }

    /**
     * Type id of the most recent driver request; driver and fare replies for any other type don't
     * show the marker text or replace the fares.
     */
    String _taxitype_id = "";

    /**
     * Binds the views and the four type buttons, then starts the rider status request and loads
     * the stored taxi types. setTaxitypes runs last, so its first type overrides the "1" saved
     * earlier as type_id.
     */
    @Override
    public void Initalize() {
        _mcontext = this;

        // Finding the xml widgets of activity_map
        mTypes[0] = (TextView) findViewById(R.id.BlackTxt);
        mTypes[1] = (TextView) findViewById(R.id.BlackTxt2);
        mTypes[2] = (TextView) findViewById(R.id.BlackTxt3);
        mTypes[3] = (TextView) findViewById(R.id.CancelTxt);

        mLayout[0] = (LinearLayout) findViewById(R.id.mType1);
        mLayout[1] = (LinearLayout) findViewById(R.id.mType2);
        mLayout[2] = (LinearLayout) findViewById(R.id.mType3);
        mLayout[3] = (LinearLayout) findViewById(R.id.mType4);
        // The first type starts highlighted, matching the first type that setTaxitypes selects.
        mTypes[0].setTextColor(ContextCompat.getColor(this, R.color.white_clr));
        mTypes[1].setTextColor(ContextCompat.getColor(this, R.color.or_circle));
        mTypes[2].setTextColor(ContextCompat.getColor(this, R.color.or_circle));
        mTypes[3].setTextColor(ContextCompat.getColor(this, R.color.or_circle));
        mLocationProgressbar = (ProgressBar) findViewById(R.id.mLocationProgressbar);
        _1ImgSelect = (ImageView) findViewById(R.id.mImg1_select);
        _1ImgUnselect = (ImageView) findViewById(R.id.mImg1_unselect);
        _2ImgSelect = (ImageView) findViewById(R.id.mImg2_select);
        _2ImgUnselect = (ImageView) findViewById(R.id.mImg2_unselect);
        _3ImgSelect = (ImageView) findViewById(R.id.mImg3_select);
        _3ImgUnselect = (ImageView) findViewById(R.id.mImg3_unselect);
        _4ImgSelect = (ImageView) findViewById(R.id.mImg4_select);
        _4ImgUnselect = (ImageView) findViewById(R.id.mImg4_unselect);
        animAlpha = AnimationUtils.loadAnimation(Source_MapActivity.this, R.anim.anim_alpha);
        // Each type button resets the other three and toggles its own images. Tapping the already
        // selected type therefore unselects it and sends no request, while a newly selected type
        // saves its id and asks for drivers and fares.
        mLayout[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                view.startAnimation(animAlpha);
                mMsgStatus = 0;
                mTypes[0].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.white_clr));
                mTypes[1].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[2].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[3].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));

                // Flips between the select and unselect images, so a second tap on the same type
                // returns it to unselected.
                _1ImgSelect.setVisibility(_1ImgSelect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                _1ImgUnselect.setVisibility(_1ImgUnselect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                _2ImgSelect.setVisibility(View.GONE);
                _2ImgUnselect.setVisibility(View.VISIBLE);
                _3ImgSelect.setVisibility(View.GONE);
                _3ImgUnselect.setVisibility(View.VISIBLE);
                _4ImgSelect.setVisibility(View.GONE);
                _4ImgUnselect.setVisibility(View.VISIBLE);

                // Old pins and the marker text go away before the new type's driver reply arrives;
                // markerText becomes clickable again only when drivers are found.
                Util.MarkerList.clear();
                hidemarketext();
                markerText.setClickable(false);
                mGoogleMap.clear();
                // Reads the type id at the same index of mRiderTypes, so this needs setTaxitypes
                // to have filled that slot.
                if (_1ImgSelect.getVisibility() == View.VISIBLE) {
                    SessionManager.saveSession("type_id", mRiderTypes.get(0).get("id"), Source_MapActivity.this);
                    NerarestDriver_Method(mRiderTypes.get(0).get("id") + "");
                    Tacxitype_Info(mRiderTypes.get(0).get("id") + "");
                }
            }
        });
        // Same flow as the first button, for the type at index 1.
        mLayout[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mMsgStatus = 0;
                view.startAnimation(animAlpha);
                _2ImgSelect.setVisibility(_2ImgSelect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                _2ImgUnselect.setVisibility(_2ImgUnselect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                mTypes[1].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.white_clr));
                mTypes[0].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[2].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[3].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                _1ImgSelect.setVisibility(View.GONE);
                _1ImgUnselect.setVisibility(View.VISIBLE);
                _3ImgSelect.setVisibility(View.GONE);
                _3ImgUnselect.setVisibility(View.VISIBLE);
                _4ImgSelect.setVisibility(View.GONE);
                _4ImgUnselect.setVisibility(View.VISIBLE);

                Util.MarkerList.clear();
                hidemarketext();
                markerText.setClickable(false);
                mGoogleMap.clear();
                if (_2ImgSelect.getVisibility() == View.VISIBLE) {
                    SessionManager.saveSession("type_id", mRiderTypes.get(1).get("id"), Source_MapActivity.this);
                    NerarestDriver_Method(mRiderTypes.get(1).get("id") + "");
                    Tacxitype_Info(mRiderTypes.get(1).get("id") + "");
                }
            }
        });
        // Same flow, for the type at index 2.
        mLayout[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mMsgStatus = 0;
                view.startAnimation(animAlpha);
                _3ImgSelect.setVisibility(_3ImgSelect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                _3ImgUnselect.setVisibility(_3ImgUnselect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                mTypes[2].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.white_clr));
                mTypes[0].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[1].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[3].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                _2ImgSelect.setVisibility(View.GONE);
                _2ImgUnselect.setVisibility(View.VISIBLE);
                _1ImgSelect.setVisibility(View.GONE);
                _1ImgUnselect.setVisibility(View.VISIBLE);
                _4ImgSelect.setVisibility(View.GONE);
                _4ImgUnselect.setVisibility(View.VISIBLE);

                Util.MarkerList.clear();
                hidemarketext();
                markerText.setClickable(false);
                mGoogleMap.clear();
                if (_3ImgSelect.getVisibility() == View.VISIBLE) {
                    SessionManager.saveSession("type_id", mRiderTypes.get(2).get("id"), Source_MapActivity.this);
                    NerarestDriver_Method(mRiderTypes.get(2).get("id") + "");
                    Tacxitype_Info(mRiderTypes.get(2).get("id") + "");
                }
            }
        });
        // Same flow, for the type at index 3.
        mLayout[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mMsgStatus = 0;
                view.startAnimation(animAlpha);
                _4ImgSelect.setVisibility(_4ImgSelect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                _4ImgUnselect.setVisibility(_4ImgUnselect.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                mTypes[3].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.white_clr));
                mTypes[2].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[1].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                mTypes[0].setTextColor(ContextCompat.getColor(Source_MapActivity.this, R.color.or_circle));
                _2ImgSelect.setVisibility(View.GONE);
                _2ImgUnselect.setVisibility(View.VISIBLE);
                _1ImgSelect.setVisibility(View.GONE);
                _1ImgUnselect.setVisibility(View.VISIBLE);
                _3ImgSelect.setVisibility(View.GONE);
                _3ImgUnselect.setVisibility(View.VISIBLE);

                Util.MarkerList.clear();
                hidemarketext();
                markerText.setClickable(false);
                mGoogleMap.clear();
                if (_4ImgSelect.getVisibility() == View.VISIBLE) {
                    SessionManager.saveSession("type_id", mRiderTypes.get(3).get("id"), Source_MapActivity.this);
                    NerarestDriver_Method(mRiderTypes.get(3).get("id") + "");
                    Tacxitype_Info(mRiderTypes.get(3).get("id") + "");

                }
            }
        });
        // The progress dialog is built here once and shown and dismissed by Terms and
        // NearestDriverList; if building it fails, those calls fall into their own catch blocks.
        try {
            View view_prog = View.inflate(_mcontext, R.layout.progress_bar, null);
            mDialog = new Dialog(_mcontext, R.style.NewDialog);
            mDialog.setContentView(view_prog);
        } catch (Exception e) {
        }

        // Replaces the font across the whole layout tree; an exception from this or from the
        // analytics call is ignored and the screen carries on.
        try {
            LinearLayout lays = (LinearLayout) findViewById(R.id.root_activity_map);
            FontChanger fontChanger = new FontChanger(_mcontext.getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts(lays);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
        } catch (Exception e) {
        }
        // Sends device and app info; if no taxi types are stored yet, the reply stores them and
        // calls setTaxitypes again.
        getAppinfo();
        markerText = (TextView) findViewById(R.id.locationMarkertext);
        Address = (TextView) findViewById(R.id.adressText);
        Address.setSelected(true);
        markerLayout = (LinearLayout) findViewById(R.id.locationMarker);
        // Default type id, kept only until setTaxitypes saves the first stored type.
        SessionManager.saveSession("type_id", "1", this);
        User_id = SessionManager.getSession(Util.session_USERID, Source_MapActivity.this);
        SessionManager.saveSession("user_id", User_id, Source_MapActivity.this);
        // Moves on to the destination screen only when the address bar has text. The refresh task
        // is cancelled either way and only restarts in onResume.
        markerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(Source_MapActivity.this, Desination_MapActivity.class);
                if (Address.getText().length() != 0) {
                    _intent.putExtra("source", "" + Address.getText().toString());
                    _intent.putExtra("type", "map");
                    _intent.putExtra("taxi_type_id", "" + SessionManager.getSession("type_id", getApplicationContext()));
                    startActivity(_intent);
                    overridePendingTransition(R.drawable.fade_in,
                            R.drawable.fade_out);
                } else {
                    oToast.bottomToast(getApplicationContext(), "Select your current location");
                }
                try {
                    task.cancel();
                } catch (Exception e) {
                }
            }
        });
        // Opens the place list; the chosen place comes back through onActivityResult with this
        // request code.
        Address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(Source_MapActivity.this, Dropdown_countrylist.class);
                _intent.putExtra("resultcode", Util.GET_PLACES_SOURCE);
                startActivityForResult(_intent, Util.GET_PLACES_SOURCE);
            }
        });

        // Asks the server for the rider's current state; Rider_Status may show the terms popup or
        // open the ride screen.
        Map<String, String> _param = new HashMap<String, String>();
        _param.put("user_id", "" + SessionManager.getSession(Util.session_USERID, _mcontext));
        new Rider_Status("rides/rider_status.json", _param);
        try {
            // getExtras is null when the activity was started without extras; the catch then skips
            // the terms popup.
            boolean from_splash_terms = getIntent().getExtras().getBoolean("terms_stat");
            if (from_splash_terms) {
                showcomposedialog();
            }
        } catch (Exception e) {
        }

        oToast.CenterToast(Source_MapActivity.this, "Zoom the map maximum then drop the pin");
        // Runs after the widgets are bound because it writes labels and images into them.
        setTaxitypes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            task.cancel();
            mTimer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // Stops driver refreshes and the location client while the screen is hidden; onResume
        // builds both again.
        super.onPause();
        try {
            task.cancel();
            mTimer.cancel();
        } catch (Exception e) {
        }
        try {
            Log.e(">>>", "disconnect");
            mLocationClient.disconnect();
        } catch (Exception e) {
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resets shared flags each time the screen comes back.
        Util.can_cancelride = true;
        Util.coupon_apply_status=false;
        // A cancellation flagged elsewhere is announced once, with a sound and a dialog, and the
        // flag is then cleared.
        if (Util.ride_cancelled) {
            createDialog("Ride has been cancelled.");
            Util.ride_cancelled = false;
        }
        // Location services are set up only when Play services report SUCCESS; otherwise the
        // platform error dialog is shown instead.
        int status = GooglePlayServicesUtil
            .isGooglePlayServicesAvailable(getBaseContext());
        
        if (status != ConnectionResult.SUCCESS)
        {
            // Google Play Services app is not available
            	int requestCode = 10;
            	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            	dialog.show();
        }
        else
        {
            // Initializing
            mLocationRequest = LocationRequest.create();
            // Five-second update interval at high accuracy.
            mLocationRequest.setInterval(5 * 1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setFastestInterval(10 * 1000);
            mUpdatesRequested = false;
            // Once connected, onConnected builds the map if it has not been built yet.
            mLocationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mLocationClient.connect();
        }
        // onActivityResult runs before onResume, so after a place pick canchange is true and the
        // map stays on the picked point instead of jumping back to the last known location.
        if (!canchange) {
            latLng = getCurrentLocation(this);
            setupMap();
        }
        
        try {
	        // Runtime permissions start at Android M; shown limits the request to one until the
	        // denial dialog resets it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shown) {
	        	shown = true;
	        	checkPermission();
	        }
	    } catch (Exception e) {
	    	
	    }
        try {
        	refreshSidemenu();
        } catch (Exception e) {
        	
        }
        
        if (!Util.isConnectingToInternet(getApplicationContext())) {
            oToast.bottomToast(getApplicationContext(), "No Internet Connection");
        } else {
            Log.e("", "FIRST");
        }
        // A cancelled TimerTask cannot be scheduled again, so after the old task is cancelled a
        // new task and a new timer are made on every resume.
        try {
            task.cancel();
        } catch (Exception e) {
        }
        try {
            task = new MyTimerTask();
            mTimer = new Timer("alertTimer", true);
            // Refreshes nearby drivers every 5000 ms, starting 500 ms after resume. The timer
            // thread is a daemon; the timer is cancelled in onPause and onDestroy, and the task
            // when moving on to the destination screen.
            mTimer.scheduleAtFixedRate(task, 500, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // checkLocationService overwrites exit_required; when both providers are off it has
        // already opened the location settings, and the activity then finishes.
        checkLocationService();
        if (exit_required)
        	Source_MapActivity.this.finish();
        // App info is sent on every resume; on first launch it is sent twice, once from Initalize
        // and once here.
        getAppinfo();
    }
    	
	/**
	 * Parses the taxi types JSON stored in the session. A missing or empty value fails to parse
	 * and the method changes nothing, so it runs usefully only once API_getinfo has stored the
	 * list.
	 */
	public void setTaxitypes() { //Set Taxi types
		String types = SessionManager.getSession(Util.session_TAXITYPES, getApplicationContext());
		try {
			JSONArray types_json = new JSONArray(types);
            int mLength = types_json.length();
			// An empty array leaves all types hidden and sends no requests.
			if (mLength != 0) {
				for (int i = 0; i < mLength; i++) {
					mMap = new HashMap<String, String>();
					// type_id is saved on every pass and ends up as the last type, until the first
					// type is saved again after the loop.
					SessionManager.saveSession("type_id",types_json.getJSONObject(i).getString("id"), Source_MapActivity.this);	
					mMap.put("name", types_json.getJSONObject(i).getString("name"));
					mMap.put("id", types_json.getJSONObject(i).getString("id"));
					  
					mRiderTypes.add(mMap);
					
					// At most four types fit mTypes and mLayout; a fifth ends the method in the
					// catch before any image is loaded or request sent.
					mTypes[i].setText("" + types_json.getJSONObject(i).getString("name"));
					mTypes[i].setVisibility(View.VISIBLE);
					mLayout[i].setVisibility(View.VISIBLE);
				}
                System.out.println("**********CAr imag*******"+UrlUtility.BaseUrl+types_json.getJSONObject(0).getJSONObject("images").getJSONObject("android").getString("unselect_image"));
				// Image paths come from each type's images.android object and are appended to
				// BaseUrl; NO_CACHE makes Picasso skip its disk cache when reading.
				Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(0).getJSONObject("images").getJSONObject("android").getString("select_image"))
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.into(_1ImgSelect);

				Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(0).getJSONObject("images").getJSONObject("android").getString("unselect_image"))
						.networkPolicy(NetworkPolicy.NO_CACHE)
						.into(_1ImgUnselect);
				// Each further type's images load only when the list has that type.
				if (mLength >= 2) {
					Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(1).getJSONObject("images").getJSONObject("android").getString("select_image"))
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.into(_2ImgSelect);
					Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(1).getJSONObject("images").getJSONObject("android").getString("unselect_image"))
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.into(_2ImgUnselect);
				}
				if (mLength >= 3) {
					findViewById(R.id.mType3).setVisibility(View.VISIBLE);
					Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(2).getJSONObject("images").getJSONObject("android").getString("select_image"))
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.into(_3ImgSelect);
					Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(2).getJSONObject("images").getJSONObject("android").getString("unselect_image"))
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.into(_3ImgUnselect);
				}
				if (mLength == 4) {
					findViewById(R.id.mType4).setVisibility(View.VISIBLE);
					Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(3).getJSONObject("images").getJSONObject("android").getString("select_image"))
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.into(_4ImgSelect);
					Picasso.with(this).load(UrlUtility.BaseUrl+types_json.getJSONObject(3).getJSONObject("images").getJSONObject("android").getString("unselect_image"))
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.into(_4ImgUnselect);
				}
                // Selects the first type and requests its drivers and fares, matching the
                // highlighted first button.
                SessionManager.saveSession("type_id", mRiderTypes.get(0).get("id"), Source_MapActivity.this);
                NerarestDriver_Method(mRiderTypes.get(0).get("id") + "");
                Tacxitype_Info(mRiderTypes.get(0).get("id") + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects device and app details and posts them. device_version reads like "Maker Model(9)"
	 * for manufacturer Maker, model Model and release 9.
	 */
	public void getAppinfo() { //Store android app info
		device_version = Build.MANUFACTURER + " " + Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
		try {
			// The messaging token is used as the device id; if fetching it throws, device_id keeps
			// its previous value.
			device_id = FirebaseInstanceId.getInstance().getToken();
			SessionManager.saveSession(Util.session_DEVICEID, device_id, Source_MapActivity.this);
			Log.e("device_id", ">>" + device_id);
		} catch (Exception e) {
			Log.e("Exception", "" + e);
		}
		String deviceversion = "";
		String appversion = "";
		String deviceinfo = "";
		try {
			deviceversion = Build.VERSION.RELEASE;
		} catch (Exception e) {}
		try {
			// A NameNotFoundException leaves appversion empty.
			appversion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        try {
            deviceinfo = getDeviceName();
        } catch (Exception e) {
        }
        // device_data goes in the POST body as a JSON string, while the user id, device id and
        // device_version travel on the query string, each escaped with Uri.encode.
        Map<String, String> params = new HashMap<String, String>();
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
		String user_id = SessionManager.getSession(Util.session_USERID, Source_MapActivity.this);
        new API_getinfo("users/get_appinfo.json?user_id=" + Uri.encode(user_id) + "&android_device_id=" + Uri.encode(device_id) + "&ios_version=" + Uri.encode(device_version), params);
	}

    /**
     * Masks screenLayout down to its size bits; LARGE and XLARGE count as "Tablet", while SMALL
     * and NORMAL give "Mobile".
     */
    public String isTablet(Context context) { //To find mobile is tablet or phone
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Mobile";
    }

    /**
     * Avoids repeating the maker: manufacturer "acme" with model "acme x1" gives "Acme X1", while
     * manufacturer "acme" with model "z2" gives "Acme z2", because the model is not capitalised in
     * that branch.
     */
    public static String getDeviceName() { //To get device information
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    private static String capitalize(String s) { //Upper-cases the first letter of every word
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        // capitalizeNext stays set across non-letters, so "hello 2world" becomes "Hello 2World";
        // null or empty input comes back unchanged.
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase = phrase + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase = phrase + c;
            }
        }
        return phrase;
    }

    /**
     * Sends the app info request as soon as it is constructed; getResult handles the reply.
     */
    private class API_getinfo implements Result {
        Intent _intent;
        Map<String, String> params;

        public API_getinfo(String _url, Map<String, String> _params) {

            params = _params;
            // A null map selects GET and any other map selects POST.
            if (params == null) {
                new VolleyResponse(Source_MapActivity.this, this, _url, null, Util.GET).execute();

            } else {
                Log.e(">>>API_getinfo", ">>>API_getinfo>>>" + params);
                new VolleyResponse(Source_MapActivity.this, this, _url, params, Util.POST).execute();
            }
        }

        @Override
        public void getResult(boolean status, String message) {
            if (status) {
                JSONObject return_json;
                try {
                    Log.e("appinfo", ">>>>{<L" + message);
                    // Reads return_arr; a reply without it, or with any other parse error, is
                    // dropped by the outer catch.
                    return_json = new JSONObject(message).getJSONObject("return_arr"); //appinfo json
                    String rider_terms_version = return_json.getString("rider_terms_version"); //Rider term version
                    // getInt throws if "initial_amount" is missing or not numeric. In that case
                    // neither the terms version nor the taxi types are saved.
                    Util.mPaystack_Amount = return_json.getInt("initial_amount"); //Pay stack initial amount
                    SessionManager.saveSession(Util.session_VTERMS, rider_terms_version, Source_MapActivity.this);
                    JSONArray TaxiTypes;
					try {
						// Taxi types are stored only while the session has none, so the first
						// successful reply sets the list and later replies do not replace it.
						if (SessionManager.getSession(Util.session_TAXITYPES, getApplicationContext()).length() == 0) {
							TaxiTypes = return_json.getJSONArray("taxi_types"); //Taxi types json
							SessionManager.saveSession(Util.session_TAXITYPES, TaxiTypes.toString(), getApplicationContext());
	                        setTaxitypes();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Posts the rider's acceptance of the terms behind the progress dialog; the terms popup closes
     * only when the reply's success is "1".
     */
    private class Terms implements Result {


        public Terms(String _url, Map<String, String> params) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            try {
                Log.e(">>", "Change_statusL__" + _url + "__params__" + params.toString());
                new VolleyResponse(Source_MapActivity.this, this, _url, params, Util.POST).execute();
            } catch (Exception e) {
            }

        }

        @Override
        public void getResult(boolean status, String message) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            JSONObject data_json;
            Log.e("Change_status response", "" + message);
            if (status) {

                try {
                    data_json = new JSONObject(message).getJSONObject("return");
                    // The server's msg is shown whatever the outcome.
                    oToast.CenterToast(_mcontext, "" + data_json.getString("msg"));
                    if (data_json.getString("success").equals("1"))
                        mAlertDialog.dismiss();
                } catch (Exception e) {
                    Log.e("Change_status", "" + e);
                }
            }

        }
    }

    /**
     * Plays the notification sound, then shows the message with an OK button that only dismisses
     * the dialog.
     */
    public void createDialog(String messsage) {
        playDefaultNotificationSound();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Source_MapActivity.this);
        alertDialogBuilder.setMessage(messsage);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    private void playDefaultNotificationSound() {
        // Any failure to load or play the sound is ignored, so the dialog still shows.
        try {
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(
                    getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {

        }
    }

    /**
     * Declining the terms closes this screen.
     */
    public void onCancelled(View v) { //Cancel term und condition
        oToast.CenterToast(_mcontext, "You have been Disagreed our Tems and Conditions. \nPlease Agree to continue.");
        Source_MapActivity.this.finish();
    }

    /**
     * Accepting sends the user id to the terms endpoint; Terms closes the popup on success.
     */
    public void onAgreed(View v) { //Accept term und condition
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", SessionManager.getSession(Util.session_USERID, _mcontext));
        new Terms("users/add_user_term.json", params);

    }
    /**
     * Keeps link navigation inside the WebView by loading the URL itself and returning true.
     */
    private class MyBrowser extends WebViewClient { //Web view
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Shows the rider terms in a WebView inside a dialog that back presses and outside taps cannot
     * close, so only accepting or declining ends it.
     */
    public void showcomposedialog() { //Pop up view t&c rider page

        mAlertDialog = new AlertDialog.Builder(Source_MapActivity.this)
                .create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        // Clearing these flags after show lets the dialog window take focus and keyboard input.
        mAlertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Window mAlertDialogWindow = mAlertDialog.getWindow();
        View contv = LayoutInflater.from(Source_MapActivity.this).inflate(
                R.layout.popup_terms, null);
        WebView web = (WebView) contv.findViewById(R.id.webview);
        final ProgressBar progress = (ProgressBar) contv
                .findViewById(R.id.progress);
        final TextView txt_accept = (TextView) contv.findViewById(R.id.txt_accept);
        // Accept stays disabled until the page has finished loading.
        txt_accept.setEnabled(false);
        txt_accept.setClickable(false);
        web.setWebViewClient(new MyBrowser());
        // onPageFinished hides the spinner and enables the accept button.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                txt_accept.setEnabled(true);
                txt_accept.setClickable(true);
            }
        });
        web.getSettings().setLoadsImagesAutomatically(true);
        web.getSettings().setJavaScriptEnabled(true);

        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.loadUrl(UrlUtility.BaseUrl + "users/terms/rider");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in pixels.
        params.setMargins(50, 50, 50, 50);
        contv.setLayoutParams(params);

        mAlertDialogWindow
                .setBackgroundDrawableResource(R.drawable.material_dialog_window);
        mAlertDialogWindow.setContentView(contv);
    }
    /**
     * Handles a picked place. When the user backs out, data is null and the catch leaves
     * everything unchanged; missing coordinates default to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //Select the source location
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String palce_name = data.getStringExtra("placename");
            double place_latitude = data.getDoubleExtra("latitude", 0);
            double place_longitude = data.getDoubleExtra("longitude", 0);
            Log.e(">>>place_latitude", "" + place_latitude);
            Log.e(">>>place_longitude", "" + place_longitude);

            // The map re-centres on the picked point whatever the request code.
            latLng = new LatLng(place_latitude, place_longitude);
            setupMap();
            Address.setText(palce_name);
            // For the source pick, canchange makes the camera move that setupMap just started keep
            // this name, and the shared source name and coordinates switch to the picked place.
            if (requestCode == Util.GET_PLACES_SOURCE) {
                canchange = true;
                Address.setText(palce_name);
                Util.SourceName = palce_name;
                Util.LATI = place_latitude;
                Util.LONG = place_longitude;
                Lat = place_latitude;
                Lng = place_longitude;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Back presses are consumed and do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * When neither GPS nor network location is on, opens the location settings and flags the
     * activity to finish. It returns true only when both providers are on.
     */
    public boolean checkLocationService() {
        LocationManager lm = null;
        boolean gps_enabled = false, network_enabled = false;
        if (lm == null)
            lm = (LocationManager) _mcontext.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
		
		if (!gps_enabled && !network_enabled) {
            exit_required = true;
            oToast.bottomToast(_mcontext, "Please Enable Your Location Services ...");
            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            _mcontext.startActivity(myIntent);

        } else {
            exit_required = false;
		}

		return network_enabled && gps_enabled;
	}
    /**
     * Asks only for coarse location, but does so whenever either coarse or fine permission is
     * missing.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(_mcontext,
                Manifest.permission.ACCESS_COARSE_LOCATION)
            	!= PackageManager.PERMISSION_GRANTED 
            		|| ContextCompat.checkSelfPermission(_mcontext,
                Manifest.permission.ACCESS_FINE_LOCATION)
            	!= PackageManager.PERMISSION_GRANTED    ) {
            permission_requested = true;
            exit_required = false;
        	ActivityCompat.requestPermissions(Source_MapActivity.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        	
        }
    }
    /**
     * On a grant, turns on the my-location layer once at least one location permission is held. On
     * a denial after checkPermission asked, shows a dialog that cannot be cancelled and that leads
     * to this app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mGoogleMap.setMyLocationEnabled(true);

                } else {
                	if (permission_requested) {
	                	exit_required = true;
	                	// Permission denied: send the user to the app settings
	                	AlertDialog.Builder builder = new AlertDialog.Builder(Source_MapActivity.this);
						    builder.setTitle("Application Permission");
						    builder.setMessage("Permission required. Go to Settings to enable permission!");
						    builder.setCancelable(false);

						    builder.setNeutralButton(
						        android.R.string.ok,
						        new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            		try {
						                    // Clearing shown lets the next onResume ask for
						                    // permission again.
						                    shown = false;
						                    Intent intent = new Intent();
						                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						                    Uri uri = Uri.fromParts("package", getPackageName(), null);
						                    intent.setData(uri);
						                    _mcontext.startActivity(intent);
						                } catch (Exception e){
						                	
						                }
						            }
						        });
						    AlertDialog alert = builder.create();
						    alert.show();
	                }
	
                }
                return;
            }
        }
    }
    /**
     * Takes the map from the fragment, centres it on latLng at zoom 17, and installs listeners
     * that follow the first my-location update and reverse-geocode each camera move. Any exception
     * ends setup early in the catch.
     */
    private void setupMap() {
        try {

            mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setCompassEnabled(false);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.setPadding(0, 0, 0, 0);

            // Lat and Lng start at the centred point so the first requests use it.
            Lat = latLng.latitude;
            Lng = latLng.longitude;
            Log.e("", "SOURCE latLng-->" + latLng.latitude);
            Log.e("", "SOURCE latLng-->" + latLng.longitude);
            // Drivers and fares are requested here only once an earlier reverse geocode has set a
            // country name.
            if (Util.Country_name.length() != 0) {
                NerarestDriver_Method(SessionManager.getSession("type_id", _mcontext));
                Tacxitype_Info(SessionManager.getSession("type_id", _mcontext));
            }
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(17).tilt(0).build();
                mGoogleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition));
                
            // clear removes all markers; driver pins return with the next driver reply.
            mGoogleMap.clear();
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            center = mGoogleMap.getCameraPosition().target;

            mGoogleMap
                    .setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            // Only the first my-location update moves the camera, to zoom 15;
                            // later updates leave the map where the user puts it.
                            if (!locationShown) {
                            	locationShown = true;
                            	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                            	mGoogleMap.animateCamera(cameraUpdate);
                            }
                        }
                    });
            mGoogleMap
                    .setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition arg0) {
                            Log.e("GetLocationAsync>>>", ">---------->" + center.latitude + ">>" + center.longitude + "--canchange--" + canchange + "????" + locationShown);
                            // center is refreshed before use, so the geocode and Lat/Lng take the
                            // point the camera now shows.
                            center = mGoogleMap.getCameraPosition().target;
                        try {
                            // While canchange is true the picked name stays, and the flag is
                            // cleared after this move. For example, after picking a place setupMap
                            // animates there and that move keeps the name; the next pan looks up a
                            // new address.
                            if (!canchange) {
                                markerText.setClickable(false);
                                Address.setText(" Getting location ");
								// Before the first my-location update, camera moves only show the
								// placeholder text.
								if(locationShown) {
									Lat = center.latitude;
									Lng = center.longitude;
									Util.myLocation = new LatLng(Lat, Lng);
									Log.e("GetLocationAsync>>>", ">>" + center.latitude + ">>" + center.longitude);
									new GetLocationAsync(center.latitude, center.longitude).execute();
								}
                            }
                            canchange = false;
                        } catch (Exception e) {

                        }
                        }
                    });

            markerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                try {
                    new LatLng(center.latitude, center.longitude);
                } catch (Exception e) {

                }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAddress(double lat, double lng) { //Builds the address text from the geocoder results
        String add = "";
        String address = addresses.get(0).getAddressLine(0);
        String city = addresses.get(0).getAddressLine(1);
        String country = addresses.get(0).getAddressLine(2);
        System.out.println(address + " - " + city + " - " + country);
        add = address + "," + city + "," + country;
        try {

            Address.setText(add);
            Util.SourceName = Address.getText().toString();
            mLocationProgressbar.setVisibility(View.GONE);

        } catch (Exception e) {
        }
        return add;

    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(Bundle arg0) {
        Log.e("", "onConnected");
        if (mGoogleMap == null) {
            setupMap();
        }
    }

    /**
     * Records the requested type as the current one before sending, so replies for any earlier
     * type no longer show the marker text; coordinates are sent as decimal strings such as "12.5".
     */
    public void NerarestDriver_Method(String taxitype_id) {
        _taxitype_id = taxitype_id;
        SessionManager.saveSession("type_id", _taxitype_id, _mcontext);
        Map<String, String> _param = new HashMap<String, String>();
        _param.put("user_id", "" + User_id);
        _param.put("lat", "" + Lat);
        _param.put("log", "" + Lng);
        _param.put("taxy_type_id", taxitype_id);
        _param.put("country", Util.Country_name);
        Log.e("?>>>>>", "rides/nearby_drivers.json>>>>>>" + _param.toString());
        new NearestDriverList("rides/nearby_drivers.json", _param, taxitype_id);
    }

    /**
     * Posts to the rider status endpoint. The reply can show the terms popup and, when success is
     * "1", opens the ride screen with the ride's running and waiting times.
     */
    public class Rider_Status implements Result {
        String success_stat = "";

        public Rider_Status(String _url, Map<String, String> _param) {
            Log.e("Rider_Status string", _url + ">>" + _param.toString());
            new VolleyResponse(Source_MapActivity.this, Rider_Status.this, _url, _param, Util.POST).execute();
        }

        @Override
        public void getResult(boolean status, String message) {
            Log.e("Rider_Status getResult", "" + message);
            if (status) {
                JSONObject object;
                try {
                    JSONObject json = new JSONObject(message);
                    success_stat = json.getString("success");
                    // Terms are shown only when success is "0" and terms_required is "1".
                    if (success_stat.equals("0") && json.getString("terms_required").equals("1")) {
                        showcomposedialog();
                    }

                    // A missing requests object leaves _objRide as it was and is only logged.
                    try {
                        object = json.getJSONObject("requests");
                        _objRide = new Ride();
                        readRide(_objRide, object);
                    } catch (Exception e) {
                        Log.e("Exception", "UpdateLocation got riderequest__" + e);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Util._objRide is set whether or not the reply parsed.
            Util._objRide = _objRide;
            if (success_stat.equals("1")) {

                Source_MapActivity.this.startActivity(new Intent(Source_MapActivity.this,
                        PickPassenger.class).putExtra("ride_start_time", _objRide.getrunningtime()).putExtra("ride_wait_time", _objRide.getwaitingtime()));
            }


        }
    }

    /** Fills a ride from a rider status reply's "requests" object; the booking screen reads it too. */
    static void readRide(Ride _objRide, JSONObject object) throws JSONException {
        // Every field before avg_rate is required: a missing one throws JSONException to the
        // caller, leaving the fields already set in place.
        _objRide.setRide_id(object.getString("ride_id"));
        _objRide.setid(object.getString("id"));
        _objRide.setUser_id(object.getString("user_id"));
        _objRide.setStatus(object.getString("status"));

        JSONObject ride = object.getJSONObject("ride");

        _objRide.setPickup_location(ride.getString("pickup_location"));
        _objRide.setPickup_location_latitude(ride.getString("pickup_location_latitude"));
        _objRide.setPickup_location_longitude(ride.getString("pickup_location_longitude"));

        _objRide.setDestination_locationname(ride.getString("destination_location"));
        _objRide.setDestination_location_latitude(ride.getString("destination_location_latitude"));
        _objRide.setDestination_location_longitude(ride.getString("destination_location_longitude"));

        _objRide.setNumber_of_persons(ride.getString("number_of_persons"));
        _objRide.setBooked_distance(ride.getString("booked_distance"));
        JSONObject user = ride.getJSONObject("user");
        _objRide.setFull_name(user.getString("full_name"));
        _objRide.setContactnumber(user.getString("mobile"));
        // The image path is appended to BaseUrl.
        _objRide.setUserimage(UrlUtility.BaseUrl + user.getString("full_path_image"));
        // Rating, running time and waiting time are optional; a missing one is skipped and the
        // others still load.
        try {
            _objRide.setRating(user.getString("avg_rate"));
        } catch (Exception e) {
        }
        try {
            Log.e("Exception", "object.getString(\"running_time\")" + object.getString("running_time"));
            _objRide.setrunningtime(object.getString("running_time"));
        } catch (Exception e) {
            Log.e("Exception", "_objRide.setrunningtime " + e);
        }
        try {
            Log.e("Exception", "object.getString(\"waiting_time\")" + object.getString("waiting_time"));
            _objRide.setwaitingtime(object.getString("waiting_time"));
        } catch (Exception e) {
            Log.e("Exception", "_objRide.setwaitingtime " + e);
        }
    }

    /**
     * Runs on the timer's own thread and posts its work to the UI thread, because that work
     * touches views, the progress dialog and a new driver request.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            try {
                    markerLayout.setVisibility(View.VISIBLE);

                // Uses the type id saved in the session, which type taps and driver requests keep
                // current.
                NerarestDriver_Method("" + SessionManager.getSession("type_id", getApplicationContext()));

            } catch (Exception e) {
                e.printStackTrace();
            }
                }
            });
        }
    }

    /**
     * Reverse-geocodes a point through the web geocoding service. The download runs off the UI
     * thread; onPostExecute then fills the address bar, country and shared coordinates and
     * refreshes fares and drivers.
     */
    private class GetLocationAsync extends AsyncTask<String, Void, String> {

        double lat, lng;

        public GetLocationAsync(double latitude, double longitude) {
            lat = latitude;
            lng = longitude;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download: shows the spinner and the placeholder
            // text.
            mLocationProgressbar.setVisibility(View.VISIBLE);
            Address.setText(" Getting location ");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("", "SECOND");
            String response = null;
            try {
                // latlng is sent as "lat,lng" in plain decimal form.
                String url = UrlUtility.GoogleUrl + "geocode/json?latlng=" + lat + "," + lng + "&key="+Util.APIKEY;
                Log.e("urlgoogelapi", ">>>>>>--->>>>>>" + lat + "," + lng);
                response = downloadUrl(url);
            } catch (Exception e) {
                Log.e("GetLocationAsync Exception>>", "" + e);
            }
            // Stays null when building the request or downloading throws; onPostExecute then fails
            // to parse it and goes straight to the fare and driver refresh.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.e("GetLocationAsync response>>", "*9*" + result);
                JSONObject resp = new JSONObject(result);
                // Only an "OK" status is used, and only its first result.
                if (resp.getString("status").equals("OK")) {
                    JSONObject jobj = resp.getJSONArray("results").getJSONObject(0);
                    JSONArray address_components = jobj.getJSONArray("address_components");
                    for (int j = 0; j < address_components.length(); j++) {
                        JSONObject component = address_components.getJSONObject(j);
                        // Matches any component whose types array text contains country; when
                        // several match, the last one wins.
                        if (component.getJSONArray("types").toString().contains("country")) {
                            String country = component.getString("long_name");
                            Util.Country_name = country;
                            Log.e("GetLocationAsync country>>", "" + Util.Country_name);
                        }
                    }

                    String formatted_address = jobj.getString("formatted_address");

                    Log.e("GetLocationAsync formatted_address", "" + formatted_address);
                    try {
                        Address.setText(formatted_address);
                        Util.SourceName = Address.getText().toString();
                        mLocationProgressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                    // Util.LATI and Util.LONG take the geocoded point, which can differ slightly
                    // from the camera centre held in Lat and Lng.
                    JSONObject location = jobj.getJSONObject("geometry").getJSONObject("location");
                    Util.LATI = location.getDouble("lat");
                    Util.LONG = location.getDouble("lng");
                    Log.e("lat", "" + Util.LATI);
                    Log.e("lng", "" + Util.LONG);
                }

            } catch (Exception e) {
            }
            try {
                // Fares are fetched here only once, the first time a country is known; type taps
                // and setupMap handle later fetches.
                if (Util.Country_name.length() != 0) {
                    if (cangetTaxitypeinfo) {
                        cangetTaxitypeinfo = false;
                        Tacxitype_Info(SessionManager.getSession("type_id", _mcontext));
                    }
                }
            } catch (Exception e) {
            }
            try {
                // Drivers are refreshed after every geocode, even a failed one.
                NerarestDriver_Method("" + SessionManager.getSession("type_id", getApplicationContext()));
            } catch (Exception e) {
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Reads the body line by line and joins the lines without separators, which keeps the JSON
         * intact; an exception while connecting or reading leaves data empty.
         */
        private String downloadUrl(String strUrl) throws IOException {
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                iStream = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                br.close();
            } catch (Exception e) {

            } finally {
                iStream.close();
                urlConnection.disconnect();
            }
            return data;
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * Prefixes a non-empty value with a comma for appending address parts: check("Paris") gives ",
     * Paris", while null or "" gives "".
     */
    public String check(String val) {
        return val != null ? ("" + val).length() == 0 ? "" : ", " + val : "";
    }

    /**
     * Fades and grows the marker text in over 300 ms; the visibility test stops repeated calls
     * from restarting the animation.
     */
    public void showmarketext() {
        if (markerText.getVisibility() != View.VISIBLE) {

            AnimationSet animation = new AnimationSet(true);
            Animation fade = new AlphaAnimation(0, 1);
            Animation scale = new ScaleAnimation(0.3f, 1, 0.3f, 1);
            animation.addAnimation(fade);
            animation.addAnimation(scale);
            animation.setDuration(300);
            markerText.startAnimation(animation);
            markerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks and fades the text out over 300 ms; INVISIBLE keeps its space in the layout.
     */
    public void hidemarketext() {
        if (markerText.getVisibility() != View.INVISIBLE) {

            AnimationSet animation = new AnimationSet(true);
            Animation fade = new AlphaAnimation(1, 0);
            Animation scale = new ScaleAnimation(0.9f, 0, 0.9f, 0);
            animation.addAnimation(fade);
            animation.addAnimation(scale);
            animation.setDuration(300);
            markerText.startAnimation(animation);
            markerText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prefers the network provider's last known location, then GPS's. Returns null when both
     * providers are off, and (0,0) when the chosen location is missing or reading it throws.
     */
    public LatLng getCurrentLocation(Context context) {
        LatLng currentLatLng = null;
        LocationManager locMgr = null;
        Location location = null;
        {
            try {
                locMgr = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // This provider's location is replaced below whenever network or GPS is enabled.
                String locProvider = locMgr.getBestProvider(criteria, false);
                location = locMgr.getLastKnownLocation(locProvider);
                boolean isGPSEnabled = locMgr
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNWEnabled = locMgr
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Log.e(">>>", "isGPSEnabled>>>" + isGPSEnabled);
                Log.e(">>>", "isNWEnabled>>>" + isNWEnabled);
                if (isGPSEnabled || isNWEnabled) {
                    if (isNWEnabled && locMgr != null) {
                        location = locMgr
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    if (isGPSEnabled && location == null && locMgr != null) {
                        location = locMgr
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    // location is null when neither enabled provider has a cached location; the
                    // resulting NullPointerException lands in the catch and yields (0,0).
                    double currentLatitude = location.getLatitude();
                    double currentLongitude = location.getLongitude();
                    currentLatLng = new LatLng(currentLatitude, currentLongitude);
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                Log.e("Current Location", "Current Lat Lng is Null");
                currentLatLng = new LatLng(0.0, 0.0);
            } catch (Exception e) {
                e.printStackTrace();
                currentLatLng = new LatLng(0.0, 0.0);
            }
        }

        return currentLatLng;
    }

    /**
     * Posts a driver query behind the progress dialog; on reply it rebuilds Util.MarkerList and
     * redraws one car pin per entry.
     */
    public class NearestDriverList implements Result {

        private String _Success_Msg;
        private JSONArray drivers_arr;
        private JSONObject return_arr;
        private double driver_lat, driver_lng;
        String taxitypes = "";

        public NearestDriverList(String _url, Map<String, String> _param, String _taxitypes) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }

            Log.e("NearestDriverList", "NearestDriverList::" + _url + _param.toString());
            // Remembers which type this request was for, to compare with _taxitype_id when the
            // reply comes.
            taxitypes = _taxitypes;
            new VolleyResponse(Source_MapActivity.this, NearestDriverList.this, _url, _param, Util.POST).execute();
        }

        @Override
        public void getResult(boolean status, String message) {
            Log.e("NearestDriverList", "NearestDriverList::---" + message);
            System.out.print(message);
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            ArrayList<Float> headings = new ArrayList<>();
            try {
                return_arr = new JSONObject(message).getJSONObject("return");

                drivers_arr = return_arr.getJSONArray("drivers");
                // A new list replaces the old one before parsing, so pins from the previous reply
                // are not mixed in.
                Util.MarkerList = new ArrayList<HashMap<String, Double>>();
                if (drivers_arr.length() != 0) {
                    mMsgStatus = 1;
                    // The marker text appears only when this reply is for the currently selected
                    // type; a reply for an older type still draws its pins.
                    if (taxitypes.equals(_taxitype_id))
                        showmarketext();
                    markerText.setClickable(true);
                    for (int i = 0; i < drivers_arr.length(); i++) {
                        HashMap<String, Double> marker = new HashMap<String, Double>();
                        driver_lat = drivers_arr.getJSONObject(i).getDouble("current_latitude");
                        driver_lng = drivers_arr.getJSONObject(i).getDouble("current_longitude");
                        // headings is filled in the same order as MarkerList, so index i gives the
                        // rotation for pin i. A non-numeric "heading" throws and ends the loop
                        // early.
                        headings.add(Float.parseFloat(drivers_arr.getJSONObject(i).getString("heading")));

                        marker.put("lat", driver_lat);
                        marker.put("lng", driver_lng);
                        Util.MarkerList.add(marker);
                    }
                } else {
                    if (mMsgStatus == 0){
                        mMsgStatus = 1;
                    }
                    hidemarketext();
                    markerText.setClickable(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The map is cleared on every reply, even one that failed to parse.
            mGoogleMap.clear();
            try {
                if (Util.MarkerList.size() != 0) {
                    for (int i = 0; i < Util.MarkerList.size(); i++) {
                        // Pins lie flat on the map and turn clockwise by each driver's heading, so
                        // a heading of 90 points the car icon east on a north-up map.
                        mGoogleMap.addMarker(new MarkerOptions()
                                .position(
                                        new LatLng(Util.MarkerList.get(i).get("lat"), Util.MarkerList.get(i).get(
                                                "lng")))
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.mipmap.ic_car_pin))
                                .rotation(headings.get(i)).flat(true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the pickup point, type and country to get fare details; TaxitypeInfo keeps the type id
     * from these parameters to check the reply against the current type.
     */
    public void Tacxitype_Info(String taxitype_id) {
        Map<String, String> _param = new HashMap<String, String>();
        _param.put("pickup_lat", "" + Lat);
        _param.put("pickup_log", "" + Lng);
        _param.put("taxy_type_id", "" + taxitype_id);
        _param.put("country", Util.Country_name);
        _param.put("user_id", "" + User_id);
        Log.e(">>>>TaxitypeInfo>_param>", "" + _param.toString());
        new TaxitypeInfo("cities/taxi_type_info.json", _param);
    }

    public class TaxitypeInfo implements Result {

        private JSONObject return_arr;
        private JSONArray Row;
        private String FareAmount;
        String _taxitype_id = "";

        public TaxitypeInfo(String _url, Map<String, String> _param) {
            // This field shadows the activity's _taxitype_id; the check on reply compares the two.
            _taxitype_id = _param.get("taxy_type_id");
            new VolleyResponse(Source_MapActivity.this, TaxitypeInfo.this, _url, _param, Util.POST).execute();
        }

        @Override
        public void getResult(boolean status, String message) {
            Log.e(">>>>", "TaxitypeInfo====" + message);
            try {
                JSONObject json_taxi_type = new JSONObject(message).getJSONObject("return");
                String success_string = "1";
                try{
                    // A missing success field counts as success; only "0" blocks the update.
                    String success = json_taxi_type.getString("success");
                    if (success.equals("0")) {
                        success_string = "0";
                    }
                } catch (Exception e){}
                // A late reply for a type that is no longer selected is dropped.
                if (!success_string.equals("0") && _taxitype_id.equals(Source_MapActivity.this._taxitype_id)) {
                    Taxi _taxi = new Taxi();
                    _taxi.setDefault_base_fare(json_taxi_type.getString("base_fare"));
                    _taxi.setDefault_time_rate(json_taxi_type.getString("time_rate"));
                    _taxi.setDefault_distance_rate(json_taxi_type.getString("distance_rate"));
                    _taxi.setDefault_minimum_rate(json_taxi_type.getString("minimum_rate"));
                    _taxi.setDefault_cancellation_rate(json_taxi_type.getString("cancellation_rate"));
                    _taxi.setCity_id(json_taxi_type.getString("city_id"));
                    _taxi.setTime_rate(json_taxi_type.getString("time_rate"));
                    _taxi.setCapacity(json_taxi_type.getString("capacity"));
                    _taxi.setPaymentType(json_taxi_type.getString("payment_type"));
                    JSONObject active_coupon = json_taxi_type.getJSONObject("active_coupon");
                    // With an active coupon, its id and code are shared through Util; otherwise
                    // both are cleared.
                    if (active_coupon.getBoolean("status")) {
                        Util.mCoupon_id = active_coupon.getString("id");
                        Util.Coupon_name = active_coupon.getJSONObject("coupon").getString("code");
                        _taxi.setCouponID(active_coupon.getJSONObject("coupon").getString("code"));
                    } else {
                        Util.mCoupon_id = "";
                        Util.Coupon_name = "";
                    }
                    // Util._objtaxi is replaced only on a successful parse for the selected type. A
                    // failed reply leaves the previous type's fares in place.
                    Util._objtaxi = _taxi;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("", "" + message);
        }
    }
}
