/*
 * Tracks one booked ride from the passenger's side: it shows the driver on a map, follows the ride
 * through its server states, and ends in a rating or a return to the map screen. onMapReady binds
 * the views and asks for the ride details; their answer fills the shared Util._objRide and calls
 * setValues, which draws driver and target, routes between them and starts a timer that polls the
 * ride status every 2.5 seconds. Each Checkstatus answer moves the car marker, redraws the whole
 * route about every 15 seconds and, on a status change, switches the visible panel and the wait or
 * trip clock. Routes come from a directions download (DownloadTask) parsed by ParserTask, with the
 * raw answer kept in polyResult for later redraws. A new drop-off is searched with place
 * autocomplete, resolved to coordinates and sent by Change_Destination once the user confirms.
 */
package com.brararel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brararel.DataClass.MyMarker;
import com.brararel.DataClass.Ride;
import com.brararel.DataClass.ValhallaLocation;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.CustomDialog;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.Execute_API;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;
import com.brararel.map.DirectionsJSONParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.whinc.widget.ratingbar.RatingBar;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that setup continues in onMapReady, and OnItemClickListener for
 * picks from the change-destination autocomplete list. Util._objRide must be set before this
 * activity starts, because onCreate reads it at once.
 */
public class PickPassenger extends AppCompatActivity implements OnMapReadyCallback, AdapterView.OnItemClickListener {

    /**
     * Parts of the place autocomplete request URL that autocomplete() assembles.
     */
    private static final String API_KEY = Util.APIKEY;
    private static final String OUT_JSON = "/json";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";

    private ImageView img_list;
    private Handler handler;
    /**
     * Route endpoints for plotRoute: the first point is the driver, the second the target. A third
     * call clears the list and the whole map before starting again, so it never holds more than
     * two.
     */
    private ArrayList<LatLng> markerPoints;
    /**
     * Last booking status whose guarded branch in Checkstatus has run; a poll repeating it skips
     * that branch. It starts empty, so the first real status always counts as a change.
     */
    private String _booking_status = "";
    private ImageView img_addlocation;
    private LinearLayout root_ride_ontrip;
    private LinearLayout root_ride_tripaccepted;
    private TextView title_txt;
    private ImageView title_img;
    private LinearLayout root_ride_driverwaiting;
    private LinearLayout root_ride_rateme;
    private TextView DriverName;
    private TextView rateme_time;
    private TextView rateme_tripcost;
    private RatingBar rateme_ratebar;
    private Button rateme_btncomplete;

    private GoogleMap mMap;
    private ArrayList<MyMarker> mMyMarkersArray = new ArrayList<MyMarker>();
    private HashMap<Marker, MyMarker> mMarkersHashMap;
    private GoogleApiClient client;
    /**
     * Raw directions JSON from the last DownloadTask; while canUpdateRoot is false, plotRoute
     * parses this instead of downloading again.
     */
    private String polyResult = "";
    /**
     * Icon resource for the route's second marker; GetRidedetails and the running-status code set
     * it before redrawing.
     */
    private int destination_marker = R.mipmap.pin_drop;
    private Ride _objRide;
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Milliseconds that must pass between full refreshes in Checkstatus; polls inside this window
     * only animate the car marker.
     */
    private int delay = 15000;
    private double dest_latitude = 0.0;
    private double dest_longitude = 0.0;
    private double start_latitude = 0.0;
    private double start_longitude = 0.0;
    private String mDriverName = "";
    /**
     * The newdestination_* pair is filled by onActivityResult, while the ...1 pair comes from the
     * Destination place lookup and is what Change_Destination applies on success.
     */
    private double newdestination_latitude = 0.0;
    private double newdestination_longitude = 0.0;
    private double newdestination_latitude1 = 0.0;
    private double newdestination_longitude1 = 0.0;
    private String newdestination_place = "";
    /**
     * False right after this passenger's own destination change succeeds, so the next running poll
     * whose destination differs from the stored one rearms the flag instead of announcing a
     * change.
     */
    private boolean updateloc = true;
    private String _userid = "";
    private boolean canupdatemylocation = false;
    private boolean plotroute = true;
    private Location mylocation;
    private boolean canGetDistance = true;
    private ImageView Arrow;
    /**
     * Body of the pending change-destination request. null means no place is resolved yet, and
     * proceed_Dialog then only shows a hint; opening, dismissing or a rejected request resets it.
     */
    Map<String, String> _param = new HashMap<String, String>();
    /**
     * When true, the next two-point plotRoute downloads fresh directions and clears the flag; when
     * false, it redraws from polyResult.
     */
    private boolean canUpdateRoot = true;
    /**
     * Car marker that plotRoute_1 rotates and slides; plotRoute creates it for the first point, or
     * plotRoute_1 does if it is still null.
     */
    private Marker markeranim;
    /**
     * Stars chosen on the receipt's rating bar; it stays 0 if the user never touches the bar and
     * is sent as it is.
     */
    private int mRating = 0;
    private Dialog pDialog;
    private TextView txt_tripstarted_drivername;
    private TextView txt_tripstarted_vehiclename;
    private TextView txt_tripstarted_fare;
    private ImageView txt_rate_imgcar;
    private ImageView txt_rate_imgdriver;
    private ImageView txt_accept_imgcar;
    // Polls the ride status from the server
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Timer tasks run on the timer's own thread, so the status request is started from the
            // UI thread instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Checkstatus ignores its params and sends a plain GET; the ride id is read
                    // fresh from Util._objRide on each tick.
                    new Checkstatus("rides/get_ride_status.json?id=" + Util._objRide.getRide_id(), null
                    );
                }

            });
        }
    };
    Dialog _mDialog;
    private CustomDialog mDialog_driverarriving;
    // Handler
    private Handler myHandler = new Handler();
    private Handler myHandler1 = new Handler();
    /**
     * Wall-clock start of whichever ride clock is running; it is backdated from the ride's waiting
     * or running time so the clock resumes from that value rather than from 00:00.
     */
    private long startTime = 0L;
    private TextView txt_accept_distance;
    private TextView txt_accept_ridetime;
    private RatingBar mRatingBar;
    private TextView txt_accept_drivername;
    private ImageView txt_accept_imgdriver;
    private TextView txt_accept_carname;
    private TextView txt_accept_carnumber;
    private TextView txt_rateme_carname;
    private TextView txt_tripstarted_time;
    private TextView txt_rider_driverarrived_waittimer;
    WindowManager.LayoutParams wlp;
    //AlertDialog
    Window mAlertDialogWindow;
    private AlertDialog mAlertDialog;
    Marker currentMarker;
    Timer mTimer;
    long timeInMillies = 0L;
    /**
     * timeSwap stays 0 in this code, so the shown time is simply now minus startTime.
     */
    long timeSwap = 0L;
    long finalTime = 0L;
    /**
     * Driver position from the previous quick poll; plotRoute_1 turns the car to face from it
     * toward the new position.
     */
    LatLng prev_latlng = null;
    private EditText et_comments;
    /**
     * Heading in degrees given to every car marker; it keeps its last value when a new bearing
     * comes out as 0.
     */
    private float rota_angle = 90;
    private Runnable updateTimerMethod = new Runnable() {

        public void run() {

            // Example: 125000 ms elapsed gives 125 seconds, so 2 minutes and 5 seconds, shown as
            // 02:05. Minutes are not wrapped into hours, so 3725 s shows 62:05.
            timeInMillies = System.currentTimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;

            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            txt_rider_driverarrived_waittimer.setText("" + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));

            // Re-posts itself each second until onDestroy or the running branch removes it; the
            // time is recomputed from the clock on each tick, so a late tick does not make the
            // display drift.
            myHandler.postDelayed(this, 1000);
        }

    };
    private Runnable updateTimerMethod2 = new Runnable() {
        public void run() {
            timeInMillies = System.currentTimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;
            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            // Same arithmetic as the waiting clock, shown on the on-trip panel.
            txt_tripstarted_time.setText("" + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));
            if (seconds % 10 == 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ride_id", _objRide.getRide_id());
                params.put("lat", _objRide.getDriver_location_latitude() + "");
                params.put("log", _objRide.getDriver_location_longitude() + "");
                params.put("user_id", _userid);
            }
            myHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Set from each status answer; true forces the next full redraw to download fresh directions
     * instead of reusing polyResult.
     */
    public boolean is_route_changed = false;
    private int result_code = 0;
    /**
     * Time of the last full refresh in Checkstatus; a value of 0, set by plotaRouteonmap, makes
     * the next poll refresh at once.
     */
    private Long time;
    private Context _mcontext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickpassenger);

        // Installs the crash handler for all threads of the process; failures here and in the
        // analytics call are ignored so the screen still opens.
        try {
            Thread.currentThread();
            Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
        } catch (Exception ex) {

        }

        try {
            View main_view = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(
                    getApplicationContext().getAssets(), "segoeuil.ttf");
            // Replaces the typeface of the text views under the root; a failure leaves the default
            // font in place.
            fontChanger.replaceFonts((ViewGroup) main_view);
        } catch (Exception ex) {

        }
        // Both names now refer to one Ride object, so setters called on _objRide also change the
        // shared Util._objRide.
        _objRide = Util._objRide;
        // Reads the shared ride immediately, so opening this screen with no ride set throws here.
        Log.e(">>>>", Util._objRide.getFull_name());
        _mcontext = this;
        // Progress dialog shown by the details, rating, place and destination requests and
        // dismissed in their callbacks.
        View progressView = View.inflate(_mcontext, R.layout.progress_bar, null);
        pDialog = new Dialog(_mcontext, R.style.NewDialog);
        pDialog.setContentView(progressView);
        title_img = (ImageView) findViewById(R.id.title_img);
        et_comments = (EditText) findViewById(R.id.et_comments_rate);
        img_addlocation = (ImageView) findViewById(R.id.img_addlocation);
        Arrow = (ImageView) findViewById(R.id.Arrow);
        title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("On Route");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Most view lookups and all map work happen in onMapReady, so fields like
        // txt_accept_drivername stay null until the map is ready.
        mapFragment.getMapAsync(this);
        // Client for the app-indexing calls made in onStart and onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        markerPoints = new ArrayList<LatLng>();
        // Cancelling stays allowed until the running status arrives, where it is switched off.
        Util.can_cancelride = true;
        // Tapping the driver row opens a full-screen contact card with the driver's name, number
        // and photo, from which the passenger can call or text.
        findViewById(R.id.driver_layout_pick_loc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View mView = View.inflate(_mcontext, R.layout.contact_dialog, null);
                _mDialog = new Dialog(_mcontext, R.style.NewDialog);
                _mDialog.setContentView(mView);
                _mDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                _mDialog.setCancelable(true);
                _mDialog.setCanceledOnTouchOutside(true);
                ((TextView) mView.findViewById(R.id.driver_phone_number)).setText("" + Util._objRide.getContactnumber());
                ((TextView) mView.findViewById(R.id.driver_name)).setText("" + Util._objRide.getFull_name());
                ImageView imgdriver = (ImageView) mView.findViewById(R.id.imgdriver);
                // One size serves as the photo's width, height and corner radius, with a 2 px
                // inset.
                int width = Util.getSize(_mcontext, 110);
                Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(width, width).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(width, 2)).error(R.drawable.ic_register_defalu_img).into(imgdriver);
                try {
                    View main_view = mView.findViewById(R.id.contact_root_layout);
                    FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
                    fontChanger.replaceFonts((ViewGroup) main_view);
                } catch (Exception ex) {
                }
                (mView.findViewById(R.id.call_driver)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Goes through the permission check, so the call itself may happen later
                        // in onRequestPermissionsResult.
                        mCallFunciton();

                        _mDialog.dismiss();
                    }
                });
                mView.findViewById(R.id.message_to_driver).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _mDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // smsto: opens a messaging app addressed to the driver; the number is
                        // URI-encoded so characters such as '+' survive.
                        intent.setData(Uri.parse("smsto:" + Uri.encode(Util._objRide.getContactnumber())));
                        startActivity(intent);
                    }
                });
                // Tapping the card's background closes it as well.
                mView.findViewById(R.id.contact_root_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _mDialog.dismiss();
                    }
                });
                _mDialog.show();
            }
        });
    }

    /**
     * From Android 6.0 on, CALL_PHONE is a runtime permission: without it the method asks for it
     * and stops, and onRequestPermissionsResult places the call once it is granted. Older versions
     * grant the permission at install, so the call goes ahead directly.
     */
    private void mCallFunciton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, 706);
            } else {
                mCallDriver();
            }
        } else {
            mCallDriver();
        }
    }

    void mCallDriver() {
        // ACTION_CALL places the call at once without the dialer's confirmation, which is why
        // CALL_PHONE must be held.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Util._objRide.getContactnumber()));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only this screen requests permissions, so the first result is taken as the CALL_PHONE
        // answer without checking requestCode. An interrupted request delivers no result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mCallDriver();
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Back does nothing on this screen; it is closed by the completion dialog or replaced when the
     * ride is cancelled.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Closes the destination picker and drops any place already resolved, so a later
     * proceed_Dialog asks the user to search again.
     */
    public void dismiss_Dialog(View v) {
        _param = null;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            hideKeyboard();
        }
    }

    /**
     * The arriving dialog cannot be closed by back or by tapping outside; its own cancel text or
     * the ready-to-pickup status closes it. After a user dismiss the field stays non-null, so
     * Checkstatus does not show it again.
     */
    public void show_Dialog_driverarriving() {
        mDialog_driverarriving = new CustomDialog(this);
        mDialog_driverarriving.setContentView(R.layout.layout_arriving);
        try {

            View main_view = mDialog_driverarriving.findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(
                    getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
        } catch (Exception e) {
        }
        mDialog_driverarriving.setCanceledOnTouchOutside(false);
        mDialog_driverarriving.setCancelable(false);
        TextView CancelRequestTxt = (TextView) mDialog_driverarriving.findViewById(R.id.CancelRequestTxt);
        mDialog_driverarriving.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog_driverarriving.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        CancelRequestTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog_driverarriving.dismiss();
            }
        });
        mDialog_driverarriving.show();
    }

    /**
     * Sends the chosen drop-off only once a place has been resolved into _param; otherwise it
     * tells the user to pick one.
     */
    public void proceed_Dialog(View v) {

        if (_param != null) {
            new Change_Destination("rides/change_destination/" + Util._objRide.getRide_id() + ".json", _param);
        } else {
            oToast.CenterToast(this, "Search & Choose your new drop location.");
        }
    }


    /**
     * Builds the destination picker: an AlertDialog is shown first and then given a custom window
     * and content holding an autocomplete field fed by GooglePlacesAutocompleteAdapter. Picks go
     * through onItemClick and Destination into _param, and proceed_Dialog sends them.
     */
    public void showialog_locationpick() {
        _param = null;
        mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.show();
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Clearing these two flags lets the soft keyboard open for the text field placed into this
        // dialog's window by hand.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mAlertDialogWindow = mAlertDialog.getWindow();
        wlp = mAlertDialogWindow.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Removes the dimming behind the dialog.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mAlertDialogWindow.setAttributes(wlp);

        View contv = LayoutInflater.from(this).inflate(R.layout.activity_lcationlist, null);

        try {

            LinearLayout root = (LinearLayout) contv.findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(
                    getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts(root);
        } catch (Exception e) {
        }
        // Locks the whole activity to portrait from here on; nothing in this class unlocks it
        // again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        SearchEdt = (AutoCompleteTextView) contv
                .findViewById(R.id.down_EdtTxt);
        // A threshold of 1 makes every typed character start a place search.
        SearchEdt.setThreshold(1);
        SearchEdt
                .setAdapter(new GooglePlacesAutocompleteAdapter(this,
                        R.layout.include_textview));
        SearchEdt.setOnItemClickListener(this);
        // Any dismissal forgets the resolved place and hides the keyboard.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _param = null;
                hideKeyboard();
            }
        });

        contv.setFocusable(true);
        contv.findViewById(R.id.txtcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel text clears the query only; the dialog stays open.
                SearchEdt.setText("");
            }
        });
        mAlertDialogWindow.setBackgroundDrawableResource(R.drawable.material_dialog_window);
        mAlertDialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mAlertDialogWindow.setContentView(contv);
    }


    /**
     * Pushes the ride's current fields into every panel, redraws driver and target with a route,
     * fits the camera to both, and starts status polling on first use. It is called from the
     * details answer, from full refreshes and from status changes, and it needs the views bound in
     * onMapReady, on the UI thread.
     */
    public void setValues()
    {

        txt_accept_drivername.setText("" + _objRide.getFull_name());
        DriverName.setText( Util._objRide.getFull_name());

        txt_accept_ridetime.setText("" + _objRide.getEstimated_time_for_pickup());
        txt_accept_distance.setText("" + _objRide.getEstimated_distance_for_pickup());
        txt_tripstarted_drivername.setText("" + _objRide.getFull_name());
        txt_tripstarted_vehiclename.setText("" + _objRide.getTaxi_name());
        txt_accept_carname.setText("" + _objRide.getTaxi_name());
        txt_rateme_carname.setText("" + _objRide.getTaxi_name());
        txt_accept_carnumber.setText("" + _objRide.getTaxi_registartionid());
        try {
            // Example: an average rating of "4.567" is formatted as "4.57" with US symbols, so the
            // dot decimal point parses back under any device locale, and (int) then truncates it
            // to 4 stars. A non-numeric rating leaves the bar unchanged.
            double rating = Double.parseDouble(_objRide.getRating());
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            rating = Double.valueOf(df.format(rating));
            mRatingBar.setCount((int) rating);
        } catch (Exception ex) {

        }
        try {
            int width = Util.getSize(_mcontext, 110);
            Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(width, width).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(width, 2)).error(R.drawable.ic_register_defalu_img).into(txt_accept_imgdriver);
            Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(width, width).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(width, 2)).error(R.drawable.ic_register_defalu_img).into(txt_rate_imgdriver);
            Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(width, width).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(width, 2)).error(R.drawable.ic_register_defalu_img).into(txt_accept_imgdriver);
        } catch (Exception ex) {

        }
        try {
            int width = Util.getSize(_mcontext, 110);
            Picasso.with(_mcontext).load(_objRide.getTaxi_image()).resize(width, width).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(width, 2)).error(R.drawable.ic_register_defalu_img).into(txt_accept_imgcar);
            Picasso.with(_mcontext).load(_objRide.getTaxi_image()).resize(width, width).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(width, 2)).error(R.drawable.ic_register_defalu_img).into(txt_rate_imgcar);
        } catch (Exception ex) {

        }
        try {
            // dest_* is the route target: it holds the pickup point before the trip and the
            // drop-off once the running status or a destination change copies that into the pickup
            // fields.
            dest_latitude = Double.parseDouble(_objRide.getPickup_location_latitude());
            dest_longitude = Double.parseDouble(_objRide.getPickup_location_longitude());
            start_latitude = Double.parseDouble(_objRide.getDriver_location_latitude());
            start_longitude = Double.parseDouble(_objRide.getDriver_location_longitude());
            LatLng driverLatLng = new LatLng(start_latitude, start_longitude);
            LatLng targetLatLng = new LatLng(dest_latitude, dest_longitude);

            Log.e(">>", "newLatLng>" + driverLatLng);
            Log.e(">>", "newLatLng1>" + targetLatLng);

            // Two calls in a row leave markerPoints holding exactly driver then target: if it
            // already held two, the first call clears it and the map.
            plotRoute(driverLatLng);
            plotRoute(targetLatLng);

            LatLngBounds.Builder b = new LatLngBounds.Builder();
            b.include(driverLatLng);
            b.include(targetLatLng);
            // Fits both points into a 450 by 450 px area with 5 px padding.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 450, 450, 5);
            mMap.animateCamera(cu);

        } catch (Exception ex) {
            Log.e(">>", "Exception in set values plotmap" + ex);
        }
        try {

            // A TimerTask can be scheduled only once, so polling starts with one timer on the
            // first setValues() call.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(task, 500, 2500);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Second half of startup: binds all panel views, starts the ride-details request, takes the
     * pickup point as the first target, and wires the add-location, list and rating buttons.
     * setValues and Checkstatus use these views, so they must not run before this.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMarkersHashMap = new HashMap<Marker, MyMarker>();
        time = System.currentTimeMillis();
        // This local shadows the field but refers to the same shared ride.
        Ride _objRide = Util._objRide;
        // User id from the saved session; it is sent with destination changes.
        _userid = SessionManager.getSession(Util.session_USERID, _mcontext);
        img_list = (ImageView) findViewById(R.id.img_list);
        img_list.setVisibility(View.VISIBLE);
        txt_tripstarted_drivername = (TextView) findViewById(R.id.txt_tripstarted_drivername);
        txt_tripstarted_fare = (TextView) findViewById(R.id.txt_tripstarted_fare);
        txt_tripstarted_time = (TextView) findViewById(R.id.txt_tripstarted_time);
        txt_tripstarted_vehiclename = (TextView) findViewById(R.id.txt_tripstarted_vehiclename);
        txt_rider_driverarrived_waittimer = (TextView) findViewById(R.id.txt_rider_driverarrived_waittimer);
        txt_accept_drivername = (TextView) findViewById(R.id.txt_accept_drivername);
        txt_accept_ridetime = (TextView) findViewById(R.id.txt_accept_ridetime);
        DriverName = (TextView) findViewById(R.id.txt_rate_drivername12);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        txt_accept_distance = (TextView) findViewById(R.id.txt_accept_distance);
        txt_accept_imgdriver = (ImageView) findViewById(R.id.txt_accept_imgdriver);
        txt_accept_carnumber = (TextView) findViewById(R.id.txt_accept_carnumber);
        txt_accept_carname = (TextView) findViewById(R.id.txt_accept_carname);
        txt_rateme_carname = (TextView) findViewById(R.id.txt_rateme_carname);
        txt_accept_imgcar = (ImageView) findViewById(R.id.txt_accept_imgcar);
        txt_rate_imgdriver = (ImageView) findViewById(R.id.txt_rate_imgdriver);
        txt_rate_imgcar = (ImageView) findViewById(R.id.txt_rate_imgcar);
        root_ride_ontrip = (LinearLayout) findViewById(R.id.root_ride_ontrip);
        root_ride_tripaccepted = (LinearLayout) findViewById(R.id.root_ride_tripaccepted);
        root_ride_rateme = (LinearLayout) findViewById(R.id.root_ride_rateme);
        root_ride_driverwaiting = (LinearLayout) findViewById(R.id.root_ride_driverwaiting);
        rateme_time = (TextView) findViewById(R.id.rateme_time);
        rateme_tripcost = (TextView) findViewById(R.id.rateme_tripcost);
        rateme_ratebar = (RatingBar) findViewById(R.id.rateme_ratebar);
        rateme_btncomplete = (Button) findViewById(R.id.rateme_btncomplete);

        // Only the last value the bar reports is kept, and it is read when the complete button is
        // pressed.
        rateme_ratebar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(RatingBar ratingBar, int oldRating, int newRating) {
                mRating = newRating;
            }
        });

        // Its answer refreshes the shared ride and calls setValues, which starts status polling.
        new GetRidedetails("rides/ride_view/" + _objRide.getid() + ".json");
        mDriverName = "" + Util._objRide.getFull_name();
        txt_accept_drivername.setText(Util._objRide.getFull_name());
        DriverName.setText(Util._objRide.getFull_name());
        dest_latitude = Double.parseDouble(_objRide.getPickup_location_latitude());
        dest_longitude = Double.parseDouble(_objRide.getPickup_location_longitude());
        // While start_* are still 0.0, that is before setValues first runs, this draws nothing,
        // and the first route then comes from setValues.
        plotaRouteonmap();
        img_addlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showialog_locationpick();
            }
        });
        img_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intnet = new Intent(PickPassenger.this, CurrentTrip.class);
                startActivity(_intnet);
            }
        });
        rateme_btncomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating request body: the driver comes from the shared ride, the note is trimmed,
                // and the rate is 0 when no star was chosen.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getSession(Util.session_USERID, _mcontext));
                params.put("driver_id", Util._objRide.getUserid());
                params.put("ride_id", Util._objRide.getRide_id());
                params.put("rate", "" + mRating);
                params.put("type", "1");
                params.put("review_note", et_comments.getText().toString().trim());
                new RateUser("ratings/add.json", params);
            }

        });
    }


    /**
     * Opens a place picker screen whose answer arrives in onActivityResult; the same constant is
     * used as request code and as the extra.
     */
    public void addDropLocation() {
        Intent _intent = new Intent(this, Dropdown_countrylist.class);
        _intent.putExtra("resultcode", Util.GET_PLACES_DESTINATION);
        startActivityForResult(_intent, Util.GET_PLACES_DESTINATION);
    }


    /**
     * Forces a fresh directions download on the next two-point plot and sets time to 0 so the next
     * poll does a full refresh; the immediate redraw happens only when a driver position is known.
     */
    public void plotaRouteonmap() {
        time = 0l;
        canUpdateRoot = true;
        if (start_latitude != 0.0 && start_longitude != 0.0) {
            LatLng driverLatLng = new LatLng(start_latitude, start_longitude);
            LatLng targetLatLng = new LatLng(dest_latitude, dest_longitude);

            plotRoute(driverLatLng);
            plotRoute(targetLatLng);

            LatLngBounds.Builder b = new LatLngBounds.Builder();
            b.include(driverLatLng);
            b.include(targetLatLng);

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 450, 450, 5);
            mMap.animateCamera(cu);
        }
    }

    /**
     * Replaces the one-element marker list with the given point and places it through plotMarkers.
     */
    public void plotMap(double lat, double lan) {

        try {
            mMyMarkersArray.clear();
        } catch (Exception ex) {
        }
        mMyMarkersArray.add(new MyMarker("", "", lat, lan));
        plotMarkers(mMyMarkersArray);
    }

    /**
     * Quick update between full refreshes: keeps the existing car marker, turns it toward the
     * direction of travel when a previous position exists, then slides it to the new point.
     */
    public void plotRoute_1(LatLng point) {
        Log.e(">plotRoute_1>>", "?????");
        if (markeranim == null) {

            markeranim = mMap.addMarker(new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin))
                    .rotation(rota_angle).flat(true));
        } else {
            markeranim.setRotation(rota_angle);

        }
        addMarker(point);
        Log.e(">>>>>>", "rotation plotRoute>?>>>" + rota_angle);
        // On the first quick update there is no previous position yet, so only the old heading is
        // applied.
        if (prev_latlng != null) {

            ValhallaLocation nextLocation = new ValhallaLocation();
            nextLocation.setLatitude(point.latitude);
            nextLocation.setLongitude(point.longitude);

            ValhallaLocation prevLocation = new ValhallaLocation();
            prevLocation.setLatitude(prev_latlng.latitude);
            prevLocation.setLongitude(prev_latlng.longitude);

            // A bearing of exactly 0 is ignored so the car keeps its previous heading.
            if (prevLocation.bearingTo(nextLocation) != 0)
                rota_angle = prevLocation.bearingTo(nextLocation);

            markeranim.setRotation(rota_angle);

            Log.e(">>>>>>", "rotation prev_latlng>?>>>" + rota_angle);

        }
        animateMarker(markeranim, point, false);
    }

    /**
     * Slides the marker in a straight line from where it is now to toPosition over 2000 ms, one
     * frame every 16 ms, on the calling thread's looper. Example: 1000 ms in, t is 0.5 and the
     * marker sits midway. With polls 2.5 s apart, each slide normally ends before the next one
     * begins.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start is passed through screen coordinates and back, which snaps it to a screen
        // pixel position.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // The loop ends once 2000 ms have elapsed and t reaches 1.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // The final frame reapplies the current heading and sets visibility as
                    // requested.
                    marker.setRotation(rota_angle);
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }


    /**
     * Adds one endpoint: the first becomes the car marker, the second gets destination_marker, and
     * once both exist the route is fetched or redrawn. Example: setValues calls this with driver
     * then target; if two points were already stored, the driver call clears list and map first,
     * and the target call then completes the pair.
     */
    public void plotRoute(LatLng point) {

        if (markerPoints.size() > 1) {
            markerPoints.clear();
            mMap.clear();
        }

        markerPoints.add(point);

        MarkerOptions options = new MarkerOptions();
        options.position(point);

        if (markerPoints.size() == 1) {
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin)).rotation(rota_angle).flat(true);
            markeranim = mMap.addMarker(options);

        } else if (markerPoints.size() == 2) {

            options.icon(BitmapDescriptorFactory.fromResource(destination_marker));
            mMap.addMarker(options);
        }
        addMarker(point);
        Log.e(">>>>>>", "rotation plotRoute>?>>>" + rota_angle);
        if (markerPoints.size() >= 2) {
            LatLng origin = markerPoints.get(0);
            LatLng dest = markerPoints.get(1);

            // The first draw after canUpdateRoot is set downloads directions, and later redraws
            // parse the cached answer, so the route shape stays fixed until something sets the
            // flag again.
            if (canUpdateRoot) {
                canUpdateRoot = false;
                String url = getDirectionsUrl(origin, dest);
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.execute(url);

            } else {
                ParserTask parserTask = new ParserTask();
                parserTask.execute(polyResult);
            }
        }
    }

    /**
     * Places only the first entry, keeps it as currentMarker in a freshly cleared marker map, sets
     * the map's UI options and zooms to level 16 on it; an empty list does nothing.
     */
    private void plotMarkers(ArrayList<MyMarker> markers) {
        if (markers.size() > 0) {
            MyMarker myMarker = markers.get(0);
            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
            Log.i("MArkingposition", "\n \n \n \n " + myMarker.getmLatitude() + "," + myMarker.getmLongitude() + "\n \n \n \n ");
            markerOption.flat(true);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin)).rotation(rota_angle);
            addMarker(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
            Log.e(">>>>>>", "rotation plotMarkers>?>>>" + rota_angle);
            currentMarker = mMap.addMarker(markerOption);
            try {
                mMarkersHashMap.clear();
            } catch (Exception ex) {
            }
            mMarkersHashMap.put(currentMarker, myMarker);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.getUiSettings().setTiltGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude())).zoom(16).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void addMarker(LatLng position) {
    }

    /**
     * Connects the client before starting the indexing action; onStop ends it before
     * disconnecting, in the reverse order.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action.newAction(Action.TYPE_VIEW,
                "Maps Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://integrarion.map.com.mapintegration/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());

        Action.newAction(Action.TYPE_VIEW,
                "Maps Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://integrarion.map.com.mapintegration/http/host/path")
        );
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The per-second timers and the status poll end with the screen.
        myHandler.removeCallbacks(updateTimerMethod);
        myHandler.removeCallbacks(updateTimerMethod2);
        myHandler1.removeCallbacks(updateTimerMethod2);
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * Builds a driving-mode directions request. Example: origin (1.5, 2.5) and destination (3.0,
     * 4.0) give origin=1.5,2.5&destination=3.0,4.0, followed by the fixed sensor, mode and key
     * parameters.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String MODE = "&mode=driving";
        String parameters = str_origin + "&" + str_dest + "&" + sensor + MODE + "&key=" + Util.APIKEY;
        String output = "json";
        String url = UrlUtility.GoogleUrl + "directions/" + output + "?" + parameters + "&key=" + Util.APIKEY;
        return url;
    }

    /**
     * The same completed view action is passed to both start and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("PickPassenger Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Fetches the URL and returns the body with line breaks removed; errors while connecting or
     * reading are logged and leave an empty string, which DownloadTask treats as a failed
     * download.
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
            Log.e("Exception while downloading url", e.toString());
        } finally {
            // The stream and the connection are released whether or not reading succeeded.
            if (iStream != null)
                iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Runs the directions download off the UI thread, then on the UI thread caches the answer in
     * polyResult and hands it to ParserTask.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            Log.e("download json data from url", "" + url[0]);
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.e("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            polyResult = result;
            // A failed download leaves the next redraw to download the route again.
            if (result.length() == 0)
                canUpdateRoot = true;
            parserTask.execute(result);
        }
    }

    /**
     * Parses directions JSON on a background thread and draws the route on the UI thread. Bad or
     * empty JSON leaves routes null, and the failure that follows in onPostExecute ends in its
     * catch, so nothing is drawn.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            try {
                // Each route is turned into a point list, but lineOptions keeps only the last
                // route's, and a single polyline is added after the loop.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        // Each point map carries its coordinates as strings under lat and lng.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    lineOptions.addAll(points);
                    lineOptions.width(13);
                    lineOptions.color(Color.parseColor("#258dd4"));
                }
                mMap.addPolyline(lineOptions);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Thank-you dialog; OK starts the map screen as the root of a new task, which clears this
     * screen and the rest of the back stack.
     */
    public void mCompleteRide(String mMessage) {
        final PromptDialog thanksDialog = new PromptDialog(this);

        thanksDialog.setDialogType(3)
                .setAnimationEnable(true)
                .setTitleText("Thank You !")
                .setContentText("Thank you for using our service.")
                .alignCenter()
                .setCanceledOnTouchOutsides(false)
                .setCancellable(false)

                .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(PickPassenger.this, Source_MapActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                }).show();
    }

    /**
     * Turns an elapsed time given as mm:ss into the moment that lies that long ago. Example:
     * "03:20" gives now minus 3 minutes 20 seconds, so a clock started from it shows 03:20 and
     * counts on. An unparsable string returns null.
     */
    private Calendar getTime(String date) {
        Calendar cal = null;
        Log.e(">>>>", ">>>>" + date);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        try {
            Date d1 = format.parse(date);

            Log.e(">>>>", ">>>>d1.getHours()" + d1.getHours());
            Log.e(">>>>", ">>>>d1.getMinutes()" + d1.getMinutes());
            Log.e(">>>>", ">>>>d1.getSeconds()" + d1.getSeconds());
            cal = Calendar.getInstance();

            // Hours from an mm:ss parse are 0, so only minutes and seconds take effect.
            cal.add(Calendar.HOUR, -d1.getHours());
            cal.add(Calendar.MINUTE, -d1.getMinutes());
            cal.add(Calendar.SECOND, -d1.getSeconds());


        } catch (ParseException e) {
            Log.e(">>>>", ">>>>" + e);
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * Reads the place chosen on the picker screen opened by addDropLocation; missing coordinates
     * default to 0.0, and when no data comes back the exception is swallowed and _param stays as
     * it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        double place_latitude = 0.0, place_longitude = 0.0;
        try {
            String palce_name = data.getStringExtra("placename");
            newdestination_latitude = data.getDoubleExtra("latitude", 0.0);
            newdestination_longitude = data.getDoubleExtra("longitude", 0.0);
            newdestination_place = palce_name;
            Log.e(">>>place----_latitude", "" + place_latitude);
            Log.e(">>>place----_longitude", "" + place_longitude);
            Log.e(">>>place----_name", "" + palce_name);

            _param = new HashMap<String, String>();
            _param.put("new_destination_location", "" + palce_name);
            _param.put("new_destination_location_latitude", "" + newdestination_latitude);
            _param.put("new_destination_location_longitude", "" + newdestination_longitude);
            _param.put("user_id", "" + _userid);
        } catch (Exception e) {
        }
    }

    /**
     * Announces a destination change made by the driver: it plays the notification sound, shows
     * the place name in bold underlined text inside HTML content, and closes the dialog after 10 s
     * if OK was not pressed.
     */
    public void show_Dialog(String placename) {
        play_Sound();
        final PromptDialog dialog_ = new PromptDialog(this);
        dialog_.setDialogType(5)
                .setAnimationEnable(true)
                .setTitleText("Drop Location Changed")
                .setContentText("Driver has been changed drop location to <br><b><u><font color='#258dd4'>" + placename + "</font></u></b>")
                .alignCenter()
                .setCanceledOnTouchOutsides(false)
                .setCancellable(false)
                .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dialog_.dismiss();
            }
        }, 10000);
    }

    /**
     * Plays the device's default notification tone; any failure only prints a trace.
     */
    public void play_Sound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops all markers and the route; the next setValues redraws them, taking the route shape
     * from polyResult.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.clear();
        System.gc();
    }


    /**
     * Picasso transformation that copies the photo into a new ARGB_8888 bitmap of the same size,
     * drawn as a rounded rectangle inset by margin on every side with corner radius radius.
     */
    @SuppressWarnings("deprecation")
    public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Example: a 220 px square with margin 2 is drawn as a rounded rectangle spanning 2 to
            // 218 px on each axis.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth()
                            - margin, source.getHeight() - margin), radius,
                    radius, paint);
            // output is always a new bitmap here, so the source is recycled once its pixels have
            // been drawn, as Picasso expects of a transformation that returns a new bitmap.
            if (source != output) {
                source.recycle();
            }
            // drawing boarder
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.TRANSPARENT);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(2);

            canvas.drawCircle((source.getWidth() - margin) / 2,
                    (source.getHeight() - margin) / 2, radius - 2, borderPaint);

            return output;
        }

        /**
         * Cache key for this transformation within Picasso.
         */
        @Override
        public String key() {
            return "rounded";
        }
    }

    /**
     * Requests the fare by POST and shows return.fares.total_billing_amount on the on-trip panel;
     * errors are printed or ignored.
     */
    private class GetFair implements Result {
        public GetFair(String _url, Map<String, String> params) {
            try {
                Log.e("", "URL__ GetFair" + _url);
                Log.e("", "__params__" + params.toString());

                new VolleyResponse(PickPassenger.this, this,
                        _url, params, Util.POST).execute();
            } catch (Exception ex) {
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("GetFair response", "" + result);

            if (isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.getJSONObject("return");
                    try {
                        JSONObject datafare_json = jsonObject.getJSONObject("fares");
                        txt_tripstarted_fare.setText(datafare_json.getString("total_billing_amount"));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception exception) {

                }
            }
        }
    }

    /**
     * Handles one ride-status poll: updates fare and driver position, moves the car or fully
     * redraws the map, switches panels on status changes, and announces driver-made destination
     * changes. A failed request or a non-JSON answer changes nothing.
     */
    private class Checkstatus implements Result {
        public Checkstatus(String _url, Map<String, String> params) {
            try {
                Log.e("", "Checkstatus Ridestatus" + _url);

                new VolleyResponse(PickPassenger.this, this,
                        _url, null, Util.GET).execute();
            } catch (Exception ex) {

            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("Checkstatus response", "" + result);

            if (isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    JSONObject data_json = jsonObject.getJSONObject("return");
                    String booking_status = data_json.getString("booking_status");
                    // Reset on each answer, so a missing flag counts as false.
                    is_route_changed = false;
                    try {
                        is_route_changed = data_json.getBoolean("is_route_changed");
                        Log.e(">>>IsRoute changed", ">>>>>>>>" + is_route_changed);
                    } catch (Exception e) {
                    }

                    // An empty fare string keeps the fare already shown.
                    try {
                        String fare = data_json.getString("total_billing_amount");
                        if (fare.length() != 0) {
                            txt_tripstarted_fare.setText(fare);
                        }
                    } catch (Exception e) {
                    }

                    Log.e("booking_status", "" + booking_status);
                    try {
                        // Position updates and marker moves are skipped on polls whose driver_log
                        // is empty.
                        if (data_json.getString("driver_log").length() != 0) {
                            _objRide.setDriver_location_longitude(data_json.getString("driver_log"));
                            _objRide.setDriver_location_latitude(data_json.getString("driver_lat"));
                            LatLng driverLatLng = null;
                            try {
                                driverLatLng = new LatLng(Double.parseDouble((data_json.getString("driver_lat"))), Double.parseDouble((data_json.getString("driver_log"))));
                            } catch (Exception ex) {

                            }

                            // Example: with time set 16 s ago, 16000 > 15000, so this poll becomes
                            // a full refresh and time restarts; with polls 2.5 s apart, about
                            // every sixth or seventh poll does this. In between, only the car
                            // marker is animated, unless the server flags a route change, which
                            // forces an extra full refresh.
                            if (System.currentTimeMillis() - time > delay) {
                                time = System.currentTimeMillis();
                                if (is_route_changed) {
                                    canUpdateRoot = true;
                                    is_route_changed = false;
                                }
                                setValues();
                            } else {
                                if (is_route_changed) {
                                    canUpdateRoot = true;
                                    is_route_changed = false;
                                    setValues();
                                }
                                plotRoute_1(driverLatLng);
                                // Stored after the slide starts, so the next quick poll turns the
                                // car from this point.
                                prev_latlng = new LatLng(Double.parseDouble((data_json.getString("driver_lat"))), Double.parseDouble((data_json.getString("driver_log"))));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Statuses are matched exactly, case included. This accepted branch has no
                    // change guard and runs on every accepted poll, but the arriving dialog
                    // appears only while its field is null.
                    if (booking_status.equals("accepted")) {
                        root_ride_tripaccepted.setVisibility(View.VISIBLE);

                        txt_accept_drivername.setText(Util._objRide.getFull_name());
                        DriverName.setText(Util._objRide.getFull_name());
                        mDriverName = Util._objRide.getFull_name();
                        title_txt.setText("On Route");
                        if (mDialog_driverarriving == null) {
                            show_Dialog_driverarriving();
                        }
                        img_addlocation.setVisibility(View.GONE);
                    } else if (booking_status.equals("ready to pickup") && !_booking_status.equals(booking_status)) {
                        if (mDialog_driverarriving != null) {
                            try {
                                mDialog_driverarriving.dismiss();
                                mDialog_driverarriving = null;
                            } catch (Exception ex) {

                            }
                        }
                        _booking_status = booking_status;
                        img_addlocation.setVisibility(View.GONE);
                        title_txt.setText("On Trip");
                        _objRide.setDriver_location_longitude(data_json.getString("driver_log"));
                        _objRide.setDriver_location_latitude(data_json.getString("driver_lat"));
                        root_ride_tripaccepted.setVisibility(View.GONE);
                        root_ride_driverwaiting.setVisibility(View.VISIBLE);
                        setValues();
                        startTime = 0L;
                        timeInMillies = 0L;
                        timeSwap = 0L;
                        finalTime = 0L;
                        Log.e(">>>>>>>_objRide.getwaitingtime()", "" + Util._objRide.getwaitingtime());
                        // The ride's waiting time is in mm:ss form; "00:00" starts the clock now,
                        // and any other value backdates startTime so the clock continues from it.
                        if (Util._objRide.getwaitingtime().equals("00:00")) {
                            startTime = System.currentTimeMillis();
                        } else {
                            startTime = getTime(_objRide.getwaitingtime()).getTimeInMillis();
                        }
                        // Starts the per-second waiting clock.
                        myHandler.postDelayed(updateTimerMethod, 0);
                    } else if (data_json.getString("booking_status").equals("running") && !_booking_status.equals(booking_status)) {
                        // The add-location button is shown in this state and hidden by the others.
                        img_addlocation.setVisibility(View.VISIBLE);
                        _booking_status = booking_status;
                        title_txt.setText("On Trip");
                        root_ride_tripaccepted.setVisibility(View.GONE);
                        root_ride_driverwaiting.setVisibility(View.GONE);
                        root_ride_ontrip.setVisibility(View.VISIBLE);
                        Util.can_cancelride = false;
                        try {
                            _objRide.setTripcost(data_json.getString("total_billing_amount"));
                        } catch (Exception ex) {
                        }
                        // One tooltip points at the add-location button and closes on touch or
                        // after 6000 ms.
                        Tooltip.make(PickPassenger.this,
                                new Tooltip.Builder(101)
                                        .anchor(img_addlocation, Tooltip.Gravity.TOP)
                                        .closePolicy(new Tooltip.ClosePolicy()
                                                .insidePolicy(true, false)
                                                .outsidePolicy(true, false), 6000)
                                        .activateDelay(0)
                                        .showDelay(0)
                                        .text("Tap to change your destination")
                                        .maxWidth(1000)
                                        .withArrow(true)
                                        .withOverlay(true)
                                        .build()
                        ).show();
                        _objRide.setDriver_location_longitude(data_json.getString("driver_log"));
                        _objRide.setDriver_location_latitude(data_json.getString("driver_lat"));

                        // From here on the route target is the drop-off: its coordinates are
                        // copied into the pickup fields that setValues reads, and canUpdateRoot
                        // makes it download a route to that point.
                        _objRide.setPickup_location_latitude(data_json.getString("destination_location_latitude"));
                        _objRide.setPickup_location_longitude(data_json.getString("destination_location_longitude"));

                        destination_marker = R.mipmap.pin_drop;
                        canUpdateRoot = true;
                        setValues();
                        // The waiting clock stops, and the trip clock starts on myHandler1 from
                        // the ride's running time, in the same mm:ss form.
                        myHandler.removeCallbacks(updateTimerMethod);
                        startTime = 0L;
                        timeInMillies = 0L;
                        timeSwap = 0L;
                        finalTime = 0L;
                        if (Util._objRide.getrunningtime().equals("00:00")) {
                            startTime = System.currentTimeMillis();
                        } else {
                            startTime = getTime(_objRide.getrunningtime()).getTimeInMillis();
                        }
                        myHandler1.postDelayed(updateTimerMethod2, 0);
                    } else if (data_json.getString("booking_status").equals("Completed") && !_booking_status.equals(booking_status)) {
                        // Trip over: shows the receipt with the billed amount, and cancelling the
                        // task ends further status polls; the timer itself is cancelled in
                        // onDestroy.
                        _booking_status = booking_status;
                        DriverName.setText(Util._objRide.getFull_name());
                        img_addlocation.setVisibility(View.GONE);
                        root_ride_tripaccepted.setVisibility(View.GONE);
                        root_ride_ontrip.setVisibility(View.GONE);
                        root_ride_driverwaiting.setVisibility(View.GONE);
                        root_ride_rateme.setVisibility(View.VISIBLE);
                        title_txt.setText("Receipt");
                        try {
                            rateme_tripcost.setText(Html.fromHtml("&#x20a6; " + data_json.getString("total_billing_amount")));
                            _objRide.setTripcost(data_json.getString("total_billing_amount"));
                        } catch (Exception ex) {

                        }
                        try {
                            task.cancel();
                        } catch (Exception ex) {

                        }
                    } else if (data_json.getString("booking_status").equals("cancelled") && !_booking_status.equals(booking_status)) {
                        // Ride cancelled: sets Util.ride_cancelled and returns to the map screen
                        // with finish set, clearing the task so this screen goes with it.
                        _booking_status = booking_status;
                        img_addlocation.setVisibility(View.GONE);
                        root_ride_ontrip.setVisibility(View.GONE);
                        root_ride_rateme.setVisibility(View.GONE);
                        try {
                            task.cancel();
                        } catch (Exception ex) {

                        }
                        Util.ride_cancelled = true;
                        Intent intent = new Intent(PickPassenger.this, Source_MapActivity.class);
                        intent.putExtra("finish", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    // Checked on every running poll, not just on the transition: a destination
                    // that differs from the stored target is taken as the driver's change, so the
                    // target is updated, the map cleared and redrawn with a fresh route, and the
                    // dialog shown. Right after the running branch the strings already match, so
                    // nothing happens here then.
                    if (data_json.getString("booking_status").equals("running")) {
                        String latitude = data_json.getString("destination_location_latitude");
                        String longitude = data_json.getString("destination_location_longitude");

                        // Coordinates are compared as strings, exactly as they are stored.
                        if (!latitude.equals(_objRide.getPickup_location_latitude()) || !longitude.equals(_objRide.getPickup_location_longitude())) {
                            if (updateloc) {
                                _objRide.setPickup_location_latitude(data_json.getString("destination_location_latitude"));
                                _objRide.setPickup_location_longitude(data_json.getString("destination_location_longitude"));
                                destination_marker = R.mipmap.pin_drop;
                                canUpdateRoot = true;
                                mMap.clear();
                                setValues();
                                show_Dialog(data_json.getString("destination_location"));
                            } else {
                                updateloc = true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("Exception CheckRiderequest getResult", "" + ex);
                }
            }
        }
    }

    /**
     * Logs the distance and duration texts from return.distance_now; the screen does not change.
     */
    private class GetDriverdetails implements Result {
        public GetDriverdetails(String _url, Map<String, String> params) {
            try {
                new VolleyResponse(PickPassenger.this, this,
                        _url, params, Util.POST).execute();
            } catch (Exception ex) {

            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("GetDistance response", "---------------------");

            Log.e("GetDistance response", "" + result);
            Log.e("GetDistance response", "---------------------");

            if (isSuccess) {
                try {
                    JSONObject datjson = new JSONObject(result)
                            .getJSONObject("return");
                    JSONObject distance_now = datjson.getJSONObject("distance_now");

                    JSONObject ob_distance = distance_now.getJSONObject("distance");
                    JSONObject ob_duration = distance_now.getJSONObject("duration");

                    Log.e("GetDistance response", ob_distance.getString("text")
                            + ">>" + ob_duration.getString("text"));

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Same request and logging as GetDriverdetails.
     */
    private class GetDistance implements Result {
        public GetDistance(String _url, Map<String, String> params) {
            try {
                new VolleyResponse(PickPassenger.this, this,
                        _url, params, Util.POST).execute();
            } catch (Exception ex) {

            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("GetDistance response", "---------------------");

            Log.e("GetDistance response", "" + result);
            Log.e("GetDistance response", "---------------------");

            if (isSuccess) {
                try {
                    JSONObject datjson = new JSONObject(result)
                            .getJSONObject("return");
                    JSONObject distance_now = datjson.getJSONObject("distance_now");

                    JSONObject ob_distance = distance_now.getJSONObject("distance");
                    JSONObject ob_duration = distance_now.getJSONObject("duration");

                    Log.e("GetDistance response", ob_distance.getString("text")
                            + ">>" + ob_duration.getString("text"));

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the rating and the note by POST behind the progress dialog; a success value of "1"
     * leads to the thank-you dialog, and anything else shows the server's message.
     */
    private class RateUser implements
            Result {
        public RateUser(String _url, Map<String, String> params) {

            try {
                pDialog.show();
            } catch (Exception ex) {

            }
            try {
                Log.e("", "URL__ RateUser" + _url + "__params__" + params.toString());

                new VolleyResponse(PickPassenger.this, this,
                        _url, params, Util.POST).execute();
            } catch (Exception ex) {
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {

            try {
                pDialog.dismiss();
            } catch (Exception ex) {

            }
            Log.e("UpdateLocation response", "" + result);
            try {
                if (isSuccess) {
                    JSONObject json = new JSONObject(result);
                    JSONObject _json = json.getJSONObject("return");
                    if (_json.get("success").equals("1")) {
                        mCompleteRide(_json.getString("msg"));
                    } else {
                        oToast.CenterToast(_mcontext, "" + _json.getString("msg"));
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Shows return_arr.msg from a POST answer as a toast.
     */
    private class UpdateLocation implements
            Result {
        public UpdateLocation(String _url, Map<String, String> params) {
            try {
                Log.e("", "URL__ UpdateLocation" + _url + "__params__" + params.toString());
                new VolleyResponse(PickPassenger.this, this,
                        _url, params, Util.POST).execute();
            } catch (Exception ex) {
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("UpdateLocation response", "" + result);
            if (isSuccess) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject _json = json.getJSONObject("return_arr");
                    oToast.CenterToast(_mcontext, "" + _json.getString("msg"));
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Shows return.msg from a POST answer as a toast.
     */
    private class UpdateStatus implements
            Result {
        View _view;

        public UpdateStatus(String _url, Map<String, String> params) {
            try {
                Log.e("", "URL__ UpdateLocation" + _url + "__params__" + params.toString());
                new VolleyResponse(PickPassenger.this, this,
                        _url, params, Util.POST).execute();
            } catch (Exception ex) {
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("UpdateLocation response", "" + result);
            if (isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data_json = jsonObject.getJSONObject("return");
                    oToast.CenterToast(_mcontext, "" + data_json.getString("msg"));
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Picks a suggestion: position indexes placeid, which autocomplete filled in the same order as
     * the list items. _param is cleared first so proceed_Dialog cannot send an older place while
     * the details load, and with no ids nothing is looked up.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String place = (String) parent.getItemAtPosition(position);
        Log.e(">>>>onItemClick", ">>>str----" + place + ">>>" + placeid.size());
        _param = null;
        hideKeyboard();
        newdestination_place = place;
        if (!(placeid.size() == 0)) {
            try {
                pDialog.show();
            } catch (Exception ex) {

            }
            try {
                new Destination(placeid.get(position).toString());
            } catch (Exception ex) {
                Log.e(">>>>Exception onItemClick", ">>>Unable to get Place ID" + ex);
            }
        }

    }

    /**
     * Place ids of the latest autocomplete answer, index for index with its descriptions; it is
     * static, so all instances share it, and each search replaces it.
     */
    static ArrayList placeid = new ArrayList();

    /**
     * Resolves a place id to coordinates with a place-details request, then builds _param with the
     * chosen name; a failed parse returns early and leaves _param null.
     */
    private class Destination implements Result {
        private double place_latitude;
        private double place_longitude;

        public Destination(String placeid) {
            String url = UrlUtility.GoogleUrl + "place/details/json?placeid="
                    + placeid
                    + "&" + "key=" + Util.APIKEY;
            Log.e("onItemClick", "****onItemClick url*******" + url);
            new Execute_API(PickPassenger.this, this, url, null,
                    Util.GET).execute();
        }

        @Override
        public void getResult(boolean success, String result) {

            try {
                pDialog.dismiss();
            } catch (Exception ex) {

            }
            Log.e("onItemClick", "****onItemClick*******" + result);
            // The field is enabled again whatever the answer.
            SearchEdt.setEnabled(true);
            JSONObject jobj;
            try {
                jobj = new JSONObject(result).getJSONObject("result");

                place_latitude = jobj.getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lat");
                place_longitude = jobj.getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lng");
                // Kept for Change_Destination, which applies these only after the server accepts
                // the change.
                newdestination_latitude1 = place_latitude;
                newdestination_longitude1 = place_longitude;

                Log.e(">>>place_latitude", "" + place_latitude);
                Log.e(">>>place_longitude", "" + place_longitude);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                _param = new HashMap<String, String>();
                _param.put("new_destination_location", "" + newdestination_place);
                _param.put("new_destination_location_latitude", "" + place_latitude);
                _param.put("new_destination_location_longitude", "" + place_longitude);
                _param.put("user_id", "" + _userid);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Called from performFiltering, off the UI thread: fetches place predictions for the typed
     * text, URL-encoded as UTF-8, and returns their descriptions while refilling placeid. It
     * returns null on network errors, and a JSON error returns whatever was collected so far,
     * possibly null.
     */
    public static ArrayList autocomplete(String input) {
        ArrayList resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(UrlUtility.GoogleUrl + "place" +
                    TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?input=" + URLEncoder.encode(input, "UTF-8"));
            sb.append("&key=" + API_KEY);

            // Util.ENABLE_LOCALIZATION limits predictions to one country through the components
            // parameter.
            if (Util.ENABLE_LOCALIZATION) {
                sb.append("&components=country:ng"); //Country Code
            }

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Reads the whole answer in 1024-char chunks.
            char[] buff = new char[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return resultList;
        } catch (IOException e) {
            e.printStackTrace();
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Both lists are rebuilt together in one loop, so index i in each refers to the same
            // prediction.
            resultList = new ArrayList(predsJsonArray.length());
            Log.e("", "" + jsonObj);
            placeid = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {

                String name = predsJsonArray.getJSONObject(i).getJSONArray("terms").getJSONObject(0).getString("value");
                System.out.println(predsJsonArray.getJSONObject(i).getString("description"));
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                placeid.add(predsJsonArray.getJSONObject(i).getString("place_id"));
                Log.e(">>>>onItemClick", ">>>placeid----" + predsJsonArray.getJSONObject(i).getString("place_id"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * The picker's search field; showialog_locationpick sets it, and Destination and
     * Change_Destination use it again.
     */
    AutoCompleteTextView SearchEdt;

    /**
     * An adapter whose items come only from resultList, replaced by the filter's results on each
     * query. The inherited ArrayAdapter storage is not used.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        private ArrayList resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * No results yet, or a last search that returned none, reports zero items.
         */
        @Override
        public int getCount() {
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public String getItem(int index) {
            return (String) resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            // performFiltering runs on a worker thread, so the blocking network call in
            // autocomplete is allowed there; a null constraint gives empty results.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // Retrieve the autocomplete results (null when the request failed).
                        ArrayList list = autocomplete(constraint.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = list;
                        filterResults.count = list == null ? 0 : list.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list is replaced here, on the UI thread that reads it.
                    if (results != null && results.count > 0) {
                        resultList = (ArrayList) results.values;
                        notifyDataSetChanged();
                    } else {
                        resultList = null;
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Replaces the default handler for every thread, prints the trace and then hands the exception
     * to the handler it replaced, so an uncaught exception still ends the process with the usual
     * crash dialog. A handler of this class already in place is skipped, so installing it again
     * does not chain it.
     */
    public static class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        public MyUncaughtExceptionHandler() {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            previous = current instanceof MyUncaughtExceptionHandler ? ((MyUncaughtExceptionHandler) current).previous : current;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (ex.getClass().equals(OutOfMemoryError.class)) {
            }
            ex.printStackTrace();
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus, and does nothing when no view is
     * focused.
     */
    public void hideKeyboard() {

        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * POSTs the new drop-off behind the progress dialog. On success "1", the resolved coordinates
     * become the route target, the map is cleared and redrawn with a fresh route, updateloc stops
     * this same change from being announced, and the picker closes; otherwise the search is reset.
     * The server's message is shown either way.
     */
    private class Change_Destination implements Result {
        public Change_Destination(String _url, Map<String, String> params) {
            Log.e("Change_Destination _url", "---" + _url);
            Log.e("Change_Destination params", "---" + params);
            try {
                pDialog.show();
            } catch (Exception ex) {

            }
            try {
                new VolleyResponse(PickPassenger.this, this, _url, params,
                        Util.POST).execute();
            } catch (Exception ex) {

            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            Log.e("Change_Destination response", "" + result);
            try {
                pDialog.dismiss();
            } catch (Exception ex) {

            }
            try {
                // Unlike the other answers, success and msg are read at the top level, not under
                // return.
                JSONObject _json = new JSONObject(result);
                if (_json.getString("success").equals("1")) {
                    dest_latitude = newdestination_latitude1;
                    dest_longitude = newdestination_longitude1;
                    _objRide.setDestination_locationname(newdestination_place);
                    _objRide.setPickup_location_latitude("" + dest_latitude);
                    _objRide.setPickup_location_longitude("" + dest_longitude);
                    mMap.clear();
                    plotaRouteonmap();
                    updateloc = false;

                    if (mAlertDialog != null) {
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                    }
                } else {
                    SearchEdt.setText("");
                    _param = null;
                }
                oToast.bottomToast(_mcontext, "" + _json.getString("msg"));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the full ride record behind the progress dialog and copies the requests, ride, user
     * and taxi data into the shared ride. The sections are parsed in nested tries, so missing
     * estimates or taxi data leave only those fields unset.
     */
    public class GetRidedetails implements Result {

        private boolean locked;
        private String _Success_Msg, id;
        private JSONObject return_arr;

        public GetRidedetails(String url) {
            try {
                pDialog.show();
            } catch (Exception ex) {

            }
            new VolleyResponse(PickPassenger.this, this, url, null, Util.GET)
                    .execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            System.out.println("**********RIDER DETAIL*******" + result);
            try {
                pDialog.dismiss();
            } catch (Exception ex) {

            }
            if (isSuccess) {
                JSONObject data_json;
                try {
                    data_json = new JSONObject(result).getJSONObject("return");
                    try {
                        JSONObject obj_requests = data_json.getJSONObject("requests");
                        _objRide.setRide_id(obj_requests.getString("ride_id"));
                        _objRide.setid(obj_requests.getString("id"));
                        _objRide.setUser_id(obj_requests.getString("user_id"));
                        _objRide.setStatus(obj_requests.getString("status"));
                        _objRide.setCreated(obj_requests.getString("created"));
                        rateme_time.setText(obj_requests.getString("created"));

                        JSONObject ride = obj_requests.getJSONObject("ride");
                        _objRide.setPickup_location(ride.getString("pickup_location"));
                        _objRide.setPickup_location_latitude(ride.getString("pickup_location_latitude"));
                        _objRide.setPickup_location_longitude(ride.getString("pickup_location_longitude"));
                        _objRide.setDestination_locationname(ride.getString("destination_location"));
                        _objRide.setDestination_location_latitude(ride.getString("destination_location_latitude"));
                        _objRide.setDestination_location_longitude(ride.getString("destination_location_longitude"));
                        _objRide.setNumber_of_persons(ride.getString("number_of_persons"));
                        _objRide.setBooked_distance(ride.getString("booked_distance"));
                        JSONObject user = obj_requests.getJSONObject("user");
                        _objRide.setFull_name(user.getString("full_name"));
                        // The contact number is country code and mobile joined with nothing
                        // between them, so code "7" and mobile "12345" give "712345".
                        _objRide.setContactnumber(user.getString("country_code") + user.getString("mobile"));

                        // Image paths are relative, so the base URL is prefixed.
                        _objRide.setUserimage(UrlUtility.BaseUrl + user.getString("full_path_image"));
                        _objRide.setRating(user.getString("avg_rate"));
                        _objRide.setDriver_location_latitude(user.getString("current_latitude"));
                        _objRide.setDriver_location_longitude(user.getString("current_longitude"));

                        try {
                            JSONObject duration_json = data_json.getJSONObject("estimate_pickup_duration");
                            _objRide.setEstimated_time_for_pickup(duration_json.getString("text"));
                            _objRide.setEstimated_value_for_pickup(duration_json.getString("value"));

                            JSONObject distance_json = data_json.getJSONObject("estimate_pickup_distance");
                            _objRide.setEstimated_distance_for_pickup(distance_json.getString("text"));
                        } catch (Exception ex) {
                            Log.e("Exception@@@@@", "estimate_pickup_duration_" + ex);
                        }
                        try {
                            JSONObject _objtaxi = user.getJSONObject("taxi_info");
                            _objRide.setTaxi_registartionid(_objtaxi.getString("registration_number"));
                            _objRide.setTaxi_image(UrlUtility.BaseUrl + _objtaxi.getString("photo_1"));
                            // The vehicle name is the make followed by the model in brackets: make
                            // A and model B give A(B).
                            _objRide.setTaxi_name(_objtaxi.getJSONObject("TaxiVariants").getString("make") + "(" + _objtaxi.
                                    getJSONObject("TaxiVariants").getString("model") + ")");

                        } catch (Exception ex) {
                        }


                    } catch (Exception ex) {
                        Log.e("Exception", "UpdateLocation got riderequest__" + ex);
                    }

                    // This first call still uses the previous destination icon; the final call
                    // below redraws with the new one.
                    setValues();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // Runs whether or not the request succeeded: the shared ride is written back, the
            // destination icon switched and setValues called, which also starts status polling on
            // first use.
            Util._objRide = _objRide;
            destination_marker = R.drawable.pin_map;
            setValues();
        }
    }

}
