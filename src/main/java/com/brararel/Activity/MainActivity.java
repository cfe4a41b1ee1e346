/*
 * Base screen for subclass screens: it builds the shared navigation drawer, toolbar and profile
 * header, inflates the subclass's Layout() into the content frame, and calls Initalize() last. The
 * header reads stored user details from the session into static Util fields, formats the rating,
 * and loads the profile picture through Picasso with RoundedTransformation. refreshSidemenu fills
 * the drawer from a fixed eight-entry table, marks the entry whose layout equals Layout(), and
 * opens the matching screen after a short delay. The footer's sign-out button asks for
 * confirmation, then a Logout request posts to the server and, on success, trims the session and
 * restarts at the login screen.
 */
package com.brararel.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brararel.Adapter.NavAdapter;
import com.brararel.DataClass.Navigation;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.CircleImageView;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.whinc.widget.ratingbar.RatingBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply Layout() and Initalize(); onCreate calls Layout() before Initalize(), and
 * checkactivity calls Layout() again to find which drawer entry is the current screen.
 */
public abstract class MainActivity extends AppCompatActivity {
    /**
     * Rebuilt by each refreshSidemenu call; the click handler calls notifyDataSetChanged on it
     * after changing which item is selected.
     */
    private NavAdapter adapter;
    /**
     * Progress dialog shared with Logout: shown when the request starts and dismissed when its
     * result arrives.
     */
    private Dialog mDialog_progress;

    private CircleImageView header_ProfileImg;

    private RatingBar mRatingBar;
    /**
     * menu items
     */
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * This screen's drawer, which the item click handler closes.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Drawer entries, in the same order as icons and the click handler's position checks (0 = HOME
     * … 7 = ABOUT APP); replaced on every refreshSidemenu call.
     */
    private ArrayList<Navigation> _Items;
    private TextView header_username, header_userrating, mPayment;
    /**
     * Holds the "return_arr" object of the stored user details once parsed; the header fallback
     * reads its nested "user" object.
     */
    private JSONObject data_json;
    /**
     * Protected so subclasses can reach the container that holds their inflated Layout().
     */
    protected FrameLayout frameLayout;
    /**
     * Toolbar
     */
    private Toolbar mToolbar;
    /**
     * Navigation Icon
     */
    int[] icons = {R.mipmap.ic_home_icon, R.mipmap.ic_payment, R.mipmap.ic_free_ride, R.mipmap.ic_trip_history_icon, R.mipmap.ic_profile_icon, R.mipmap.ic_help_icon, R.mipmap.ic_settings_icon, R.mipmap.ic_about};
    /**
     * Payment status
     */
    private String mPaymnet_status = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        //Selections from the navigation view's own menu are ignored; the list below is used instead
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Returning false means the tapped menu item is not shown as selected.
                return false;
            }
        });

        // The list lives inside the NavigationView, so it is looked up there rather than in the
        // activity's root layout.
        mDrawerList = (ListView) navigationView.findViewById(R.id.lst_menu_items);

        /**
         * load navigation footer view - logout
         */
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerview = layoutInflater.inflate(R.layout.footer_view, null, false);
        // The footer is added as not selectable, so tapping it does not raise an item click; only
        // its sign-out button reacts.
        mDrawerList.addFooterView(footerview, null, false);
        LinearLayout mLayout = (LinearLayout) footerview.findViewById(R.id.mLayout);

        mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        header_ProfileImg = (CircleImageView) findViewById(R.id.register_img_profilepic);
        header_username = (TextView) findViewById(R.id.header_username);
        header_userrating = (TextView) findViewById(R.id.header_userrating);
        mDialog_progress = new Dialog(this, R.style.NewDialog);
        View progressView = View.inflate(this, R.layout.progress_bar, null);
        mDialog_progress.setContentView(progressView);

        try {
            // The session holds the user details as a JSON string; the first layout expected has
            // user_name, profile_image and average_rating directly in "return_arr".
            data_json = new JSONObject(SessionManager.getSession(Util.session_USERDETAILS, MainActivity.this)).getJSONObject("return_arr");

            Util.USER_Name = data_json.getString("user_name");
            // The stored image path is relative, so the base URL is prepended to form the full
            // address Picasso loads.
            Util.USER_profileimage = (UrlUtility.BaseUrl) + data_json.getString("profile_image");
            Util.USER_rating = data_json.getString("average_rating");
        } catch (Exception e) {
            try {
                // Fallback layout: a nested "user" object with full_name, timthumb_image and
                // rating. It only has data to read when "return_arr" was found but one of the
                // first three keys was not. If both fail, the static Util fields keep whatever
                // values they already held.
                JSONObject user = data_json.getJSONObject("user");

                Util.USER_Name = user.getString("full_name");
                Util.USER_profileimage = (UrlUtility.BaseUrl) + user.getString("timthumb_image");
                Util.USER_rating = user.getString("rating");

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        try {
            mPaymnet_status = SessionManager.getSession("payment_authentication_status", MainActivity.this);
            mPaymnet_status.equalsIgnoreCase("false");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Util.mPayment_status) {
        }
        try {
          double  rating = Double.parseDouble(Util.USER_rating);
            // Locale.US forces a '.' decimal separator, so the formatted text parses back with
            // Double.valueOf. Example: "4.567" becomes 4.57, the header shows "4.57 / 5", and the
            // bar gets 4 stars because the cast truncates. A rating that cannot be parsed leaves
            // both views unchanged.
            DecimalFormat df=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            rating=Double.valueOf(df.format(rating));
            header_userrating.setText(rating + " / 5");
            mRatingBar.setCount((int) rating);
        } catch (Exception e) {
        }

        // When the stored name is empty, the name saved separately in the session is shown
        // instead; either way the text is upper-cased.
        header_username.setText(Util.USER_Name.toUpperCase().isEmpty() ? (SessionManager.getSession(Util.session_USER_NAME, MainActivity.this)).toUpperCase() : Util.USER_Name.toUpperCase());
        // This one value is both the square size the picture is resized to and the corner radius
        // given to RoundedTransformation.
        int size = Util.getSize(MainActivity.this, 100);

        // The image is only requested when a URL is present. Load failures show the avatar
        // placeholder.
        if (Util.USER_profileimage.length() != 0) {
            Picasso.with(MainActivity.this)
                    .load(Util.USER_profileimage)
                    .centerCrop()
                    .resize(size, size)
                    .transform(new RoundedTransformation(size, 4))
                    .error(R.mipmap.avtar)
                    .into(header_ProfileImg);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        try {
            // Replaces the fonts of the views under the drawer layout with the bundled typeface.
            // Any failure here, including the analytics call, is ignored.
            FontChanger mFont = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            mFont.replaceFonts(mDrawerLayout);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(MainActivity.this, getLocalClassName());
        } catch (Exception e) {
        }
        mDrawerList.setVerticalScrollBarEnabled(false);
        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The subclass's screen content goes into content_frame, under the shared toolbar and
        // drawer.
        getLayoutInflater().inflate(Layout(), frameLayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_menu);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        // The home button is where the toggle's menu icon sits; the title is shown in TitleTxt
        // instead of the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById(R.id.NextBtn).setVisibility(View.GONE);
        findViewById(R.id.TitleTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TitleTxt)).setText("Home");
        findViewById(R.id.title_img).setVisibility(View.GONE);
        refreshSidemenu();
        findViewById(R.id.NextBtn).setVisibility(View.GONE);
        // The app name string serves as both the open and the close description for the drawer
        // toggle.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle = toggle;
        footerview.findViewById(R.id.btn_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContextThemeWrapper themedContext;
                themedContext = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
                // set dialog message
                alertDialogBuilder.setMessage("Are you sure you want to logout ?");
                alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
                alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout request carries the stored user id, the platform name and the
                        // device's Android ID.
                        String user_id = SessionManager.getSession(Util.session_USERID, MainActivity.this);
                        Map<String, String> mMap = new HashMap<>();
                        mMap.put("user_id", user_id);
                        mMap.put("type", "Android");
                        mMap.put("deviceid", getManfactureID());
                        new Logout("users/logout.json", mMap);
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert
                alertDialog.show();
            }
        });
        // setDrawerListener replaces the previous listener instead of adding one; both calls set
        // the same toggle, so it is notified of drawer slides.
        mDrawerLayout.setDrawerListener(toggle);
        // Brings the toolbar icon in line with the drawer's current open or closed state.
        toggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Called last, so subclasses can use the toolbar, drawer and their inflated content inside
        // Initalize().
        Initalize();
    }

    /**
     * Navigation load item
     */
    public void refreshSidemenu() {
        try {
            // Each entry's selected flag is true only when its layout matches this screen's
            // Layout(). The third argument is true only for the trip history entry.
            _Items = new ArrayList<>();

            try {
                _Items.add(new Navigation("HOME", checkactivity(R.layout.activity_map) ? true : false, false));
                _Items.add(new Navigation("PAYMENT METHOD", checkactivity(R.layout.activity_register_paymentmode2) ? true : false, false));
                _Items.add(new Navigation("FREE RIDES", checkactivity(R.layout.activity_free__rides) ? true : false, false));
                _Items.add(new Navigation("TRIP HISTORY ", checkactivity(R.layout.activity_triphistory) ? true : false, true));
                _Items.add(new Navigation("PROFILE", checkactivity(R.layout.profile_activity) ? true : false, false));
                _Items.add(new Navigation("HELP", checkactivity(R.layout.help_activity) ? true : false, false));
                _Items.add(new Navigation("TERMS & CONDITIONS", checkactivity(R.layout.activity_about) ? true : false, false));
                _Items.add(new Navigation("ABOUT APP", checkactivity(R.layout.about_us) ? true : false, false));

            } catch (Exception e) {
            }

            // icons has one drawable per entry, matched to _Items by index.
            adapter = new NavAdapter(this, _Items, icons);
            mDrawerList.setAdapter(adapter);
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    try {
                        // The drawer is closed right away; the screen change runs 200 ms later, in
                        // the posted Runnable.
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } catch (Exception e) {
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = null;

                            if (position == 0) {
                                // Each branch creates an intent only when the entry is not the
                                // current screen, so tapping the current entry opens nothing.
                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, Source_MapActivity.class);
                                }
                            } else if (position == 1) {

                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, Payment_change.class);
                                }
                                // The payment screen receives the stored user id as the "user_id"
                                // extra, but only when an intent was created.
                                String u_id = SessionManager.getSession(Util.session_USERID, MainActivity.this);
                                if (i != null) {
                                    i.putExtra("user_id", u_id);
                                }

                            } else if (position == 2) {
                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, Free_Rides.class);
                                }

                            } else if (position == 3) {
                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, TripHistory.class);
                                }

                            } else if (position == 4) {
                                // This static flag is set on every tap of PROFILE, even when no
                                // intent is created.
                                Profile.mEditProfile = true;
                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, Profile.class);
                                }

                            } else if (position == 5) {
                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, Help.class);
                                }

                            } else if (position == 6) {
                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, About.class);
                                }

                            } else if (position == 7) {
                                if (!_Items.get(position).isSelected()) {
                                    i = new Intent(MainActivity.this, AboutApp.class);
                                }

                            }
                            // Every screen except the map finishes itself when another page opens,
                            // so the map stays as the single root under each opened page.
                            if (i != null && !checkactivity(R.layout.activity_map)) {
                                finish();
                            }
                            try {
                                // i stays null when the tapped item is the current screen, and the
                                // exception from starting a null intent is swallowed, so that tap
                                // keeps the current screen.
                                startActivity(i);
                            } catch (Exception e) {
                            }

                            // Fade transition for the new screen. It is applied even when no
                            // screen was started.
                            overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);

                            // Selection is cleared on all entries and then set on the tapped one,
                            // so exactly one entry is highlighted in this screen's list.
                            for (Navigation nav : _Items) {
                                nav.setSelected(false);
                            }

                            _Items.get(position).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    }, 200);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Get the device's Android ID
     *
     * @return Android ID
     */
    public String getManfactureID() {
        // Returns the device's Android ID from secure settings; it is sent as "deviceid" on
        // logout.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns true when the given layout id equals this screen's Layout(); refreshSidemenu and the
     * click handler use it to find the current screen.
     */
    public boolean checkactivity(int leyout) {
        boolean isit = false;
        if (leyout
                == Layout()) {
            isit = true;
        }
        return isit;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the menu inflated from R.menu.main.
        return true;
    }

    /**
     * Left empty, so calls to setTitle change nothing; the visible title comes from TitleTxt.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    /**
     * Lets a subclass refresh the header after a profile change: it reloads the picture with the
     * same size and rounding as onCreate, sets the star count, and upper-cases the name. A null
     * name or any other failure is ignored.
     */
    public void updateProfile(String mImage, int rating, String name) {

        try {
            int size = Util.getSize(MainActivity.this, 100);
            Picasso.with(MainActivity.this)
                    .load(mImage)
                    .centerCrop()
                    .resize(size, size)
                    .transform(new RoundedTransformation(size, 4)).error(R.mipmap.avtar)
                    .into(header_ProfileImg);
            mRatingBar.setCount(rating);
            header_username.setText(name.toUpperCase());

        } catch (Exception e) {
        }

    }

    public abstract void Initalize();

    public abstract int Layout();

    /**
     * Callback for the logout POST. The constructor starts the request, and getResult handles the
     * reply through the Result interface.
     */
    private class Logout implements Result {
        Dialog mDialog;

        /**
         * Posts the logout request and shows the progress dialog
         */
        public Logout(String _url, Map<String, String> params) {
            try {
                Log.e(">>>", "Logout" + _url + "__params__" + params.toString());
                // The request is sent before the progress dialog is shown; getResult dismisses the
                // dialog.
                new VolleyResponse(MainActivity.this, Logout.this, _url, params, Util.POST).execute();
                mDialog_progress.show();
            } catch (Exception e) {
            }
        }

        @Override
        public void getResult(boolean isSuccess, String mMsg) {
            Log.e(">>>Logout getResult", ">>>" + mMsg);
            try {
                mDialog_progress.dismiss();
            } catch (Exception e) {
            }
            if (isSuccess) {
                try {
                    JSONObject data_json = new JSONObject(mMsg);
                    // Expected reply: {"return": {"msg": ..., "success": "1"}}. The msg is shown
                    // as a toast whatever the success value.
                    data_json = data_json.getJSONObject("return");
                    oToast.bottomToast(getApplicationContext(), data_json.getString("msg"));
                    if (data_json.getString("success").equals("1")) {

                        String u_id = SessionManager.getSession(Util.session_USERID, MainActivity.this);
                        String email = SessionManager.getSession(Util.session_USEREMAIL, MainActivity.this);
                        // The session is wiped, then the user id and email are saved back so they
                        // survive the logout. The id is stored under the literal key "user_id".
                        SessionManager.ClearSession(MainActivity.this);
                        SessionManager.saveSession("user_id", u_id, MainActivity.this);
                        SessionManager.saveSession(Util.session_USEREMAIL, email, MainActivity.this);

                        Intent in = new Intent(MainActivity.this, LoginActivity.class);
                        in.putExtra("finish", true);
                        // These flags start the login screen in a new task and clear the existing
                        // one, so Back cannot return to the signed-in screens.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                        finish();
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Profile pic rounded view
     */
    public class RoundedTransformation implements Transformation {
        /**
         * The corner radius used by drawRoundRect.
         */
        private final int radius;
        /**
         * Inset in pixels on every side of the drawn shape.
         */
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap(source.getWidth(),
                    source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // The shape is inset by margin on every side. With the radius as large as the image,
            // the corners meet, so the result is an oval. Example: a 100×100 source with margin 4
            // fills the area from 4 to 96 on each axis, and outside it stays transparent.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth()
                    - margin, source.getHeight() - margin), radius, radius, paint);

            // The result is always a new bitmap, so the source is recycled, as Picasso expects
            // when a transformation returns a different bitmap.
            if (source != output) {
                source.recycle();
            }
            // Second pass draws a 2-pixel stroke circle in a transparent colour.
            Paint paint1 = new Paint();
            paint1.setColor(Color.TRANSPARENT);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setAntiAlias(true);
            paint1.setStrokeWidth(2);
            canvas.drawCircle((source.getWidth() - margin) / 2, (source.getHeight() - margin) / 2, radius - 2, paint1);
            return output;
        }

        @Override
        public String key() {
            // The key is the same for every radius and margin.
            return "rounded";
        }
    }
}
