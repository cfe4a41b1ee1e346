/*
 * Shows the rider's active coupons for one ride and lets them pick one or enter a new code.
 * onCreate wires the views and then calls ActiveList, which posts the taxi_type_id, city_id and
 * payment_type intent extras for the session user. The reply fills mPromotoinList, a list of
 * string maps, and the list shows each map as a row with a radio button. The chosen coupon leaves
 * this screen only through the static Util.mCoupon_id and Util.Coupon_name, and the Apply button
 * sets Util.coupon_apply_status before finishing. A typed code goes to coupons/apply.json, and on
 * success the active list is fetched again so the new coupon appears. Both requests share one
 * progress dialog, which must exist before the first request starts.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brararel.Adapter.PromotionAdapter;
import com.brararel.R;
import com.brararel.constant.CustomEditText;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotions extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView txt_title;
    private TextView NextBtn;
    private CustomEditText mEdtTxt;
    private TextView error_msg;
    private ListView promotion_list;
    LinearLayout mPromotion_layout;
    /**
     * Holds an empty string until onCreate reads the session, and is then used both as a request
     * parameter and inside the coupon list URL.
     */
    String user_id = "";
    TextView mEmptyTxt;

    /**
     * Stays null until the first coupon reply, and each later reply swaps in a fresh list, so the
     * back arrow always reads the latest load.
     */
    ArrayList<HashMap<String, String>> mPromotoinList;
    PromotionAdapter adapter;

    /**
     * Both request classes show this dialog in their constructors, so it has to be built before
     * ActiveList runs at the end of onCreate. A failing show or dismiss is caught so the request
     * still goes out.
     */
    private Dialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        txt_title = (TextView) findViewById(R.id.TitleTxt);
        NextBtn = (TextView) findViewById(R.id.NextBtn);
        NextBtn.setText("Apply");
        NextBtn.setVisibility(View.VISIBLE);
        user_id = SessionManager.getSession(Util.session_USERID, Promotions.this);
        promotion_list = (ListView) findViewById(R.id.promotionlist);
        mEmptyTxt = (TextView) findViewById(R.id.mEmptyTxt);
        mPromotion_layout = (LinearLayout) findViewById(R.id.mPromotion_layout);
        mEdtTxt = (CustomEditText) findViewById(R.id.mEdtTxt);
        error_msg = (TextView) findViewById(R.id.error_msg);
        Typeface face = Typeface.createFromAsset(getAssets(),
                "segoeuil.ttf");
        error_msg.setTypeface(face);
        mEdtTxt.setTypeface(face);

        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("Apply Coupon Code");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is only created once the coupon request has answered
                if (mPromotoinList != null && mPromotoinList.size() != 0) {
                    // Leaving by the arrow sets the global choice back to item 0, over any radio
                    // choice, and leaves coupon_apply_status unchanged.
                    Util.mCoupon_id = "" + mPromotoinList.get(0).get("coupon_id");
                    Util.Coupon_name = "" + mPromotoinList.get(0).get("code");
                }
                finish();
            }
        });

        findViewById(R.id.show_coupon_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // Flips the keyboard and the code entry panel together, so repeated taps switch
                // between shown and hidden.
                mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply only sets the flag. The coupon it applies is whatever Util.mCoupon_id
                // holds, from the last reply or the last radio tap.
                Util.coupon_apply_status = true;
                finish();
            }
        });
        mEdtTxt.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // The soft keyboard's back key also closes the entry panel, so the panel never
                // stays open without the keyboard.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
                    mPromotion_layout.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPromotion_layout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);

            }
        });
        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only code is turned down here, before any request is sent.
                if (mEdtTxt.getText().toString().trim().length() == 0) {
                    oToast.bottomToast(getApplicationContext(), "Enter your promo code");
                } else {
                    Map<String, String> mMap = new HashMap<>();
                    mMap.put("id", user_id);
                    mMap.put("coupon_code", "" + mEdtTxt.getText().toString().trim());
                    // A missing extra becomes the text "null" through string concatenation, and
                    // that text is what the server receives.
                    mMap.put("taxi_type_id", "" + getIntent().getStringExtra("taxi_type_id"));
                    mMap.put("city_id", "" + getIntent().getStringExtra("city_id"));
                    mMap.put("payment_type", "" + getIntent().getStringExtra("payment_type"));
                    // The constructor sends the request itself, and its getResult runs when the
                    // reply comes back.
                    new ApplyPromoCode("coupons/apply.json", mMap);

                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // Closes the panel and keyboard the same way the show_coupon_layout tap does,
                    // without waiting for the server's reply.
                    mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        View view = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(view);

        ActiveList();
    }

    private void ActiveList() {
        Map<String, String> _param = new HashMap<>();
        _param.put("taxi_type_id", "" + getIntent().getStringExtra("taxi_type_id"));
        _param.put("city_id", "" + getIntent().getStringExtra("city_id"));
        _param.put("payment_type", "" + getIntent().getStringExtra("payment_type"));
        // The user id goes into the path, not the body. For example, user 42 requests
        // "user_coupons/active_coupons/42.json".
        new ActiveCouponsList("user_coupons/active_coupons/" + user_id + ".json", _param);

    }

    /**
     * The selected row is tracked inside this adapter instance, so each new load creates a fresh
     * adapter and the selection starts at row 0 again.
     */
    private void setAdapterValue(final ArrayList<HashMap<String, String>> mPromo) {
        ArrayAdapter adapter = new ArrayAdapter<HashMap<String, String>>(this,
                R.layout.adpter_promotion, R.id.TitleTxt_txt, mPromo) {
            // Starts at 0 to match the reply handler, which puts item 0 into the Util fields
            // before the adapter is set.
            int selectedPosition = 0;

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row keeps its old views, so every field below is set again on each
                // bind to avoid showing stale text.
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.adpter_promotion, null);
                }
                RadioButton name_txt = (RadioButton) v.findViewById(R.id.radio_button);
                TextView desc = (TextView) v.findViewById(R.id.desc_txt);
                TextView exp_date = (TextView) v.findViewById(R.id.exp_date);
                TextView number_of_rides = (TextView) v.findViewById(R.id.number_of_rides);
                Typeface mFace = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");
                number_of_rides.setTypeface(mFace);
                exp_date.setTypeface(mFace);
                desc.setTypeface(mFace);
                name_txt.setTypeface(mFace);
                try {
                    name_txt.setText("" + mPromo.get(position).get("name"));
                    System.out.println("********* mPromo.get(position).get(\"name\")********" + mPromo.get(position).get("name"));
                    desc.setText("" + mPromo.get(position).get("success_message"));
                    number_of_rides.setText("Rides Left : " + mPromo.get(position).get("number_of_rides"));
                    // A JSON null expiry arrives from getString as the text "null" and is shown as
                    // blank.
                    if (mPromo.get(position).get("exp_date").equals("null")) {
                        exp_date.setText("");
                    } else {
                        exp_date.setText("" + mPromo.get(position).get("exp_date"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checks the selected row and unchecks every other row, including recycled buttons
                // that were checked before.
                name_txt.setChecked(position == selectedPosition);
                // The tag is rewritten on each bind so the click reports the row the button shows
                // now.
                name_txt.setTag(position);
                name_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedPosition = (int) view.getTag();
                        Util.mCoupon_id = "" + mPromo.get(selectedPosition).get("coupon_id");
                        Util.Coupon_name = "" + mPromo.get(selectedPosition).get("code");
                        System.out.println("========PRomotion====*********Util.mCoupon_id********" + Util.mCoupon_id);
                        // Redraws the list so the old row loses its check. For example, tapping
                        // row 2 sets selectedPosition to 2, copies row 2's id and code into Util,
                        // and rows 0 and 2 redraw.
                        notifyDataSetChanged();
                    }
                });
                return v;
            }
        };

        promotion_list.setAdapter(adapter);
    }

    /**
     * The constructor shows the dialog and posts the request. getResult turns the return_arr reply
     * into mPromotoinList.
     */
    class ActiveCouponsList implements Result {
        HashMap<String, String> mMap;
        JSONObject mObj;
        private JSONArray return_arr;
        private String _success = "";

        public ActiveCouponsList(String _url, Map<String, String> mMap) {
            try {
                pDialog.show();
            } catch (Exception e) {
            }

            new VolleyResponse(Promotions.this, this,
                    _url, mMap, Util.POST)
                    .execute();
        }

        @Override
        public void getResult(boolean success, String result) throws JSONException {
            // The list is created before parsing so the catch below can clear it. A cleared list
            // makes the back arrow leave the Util values alone.
            mPromotoinList = new ArrayList<>();
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                return_arr = new JSONObject(result).getJSONArray("return_arr");
                // An empty return_arr hides Apply and shows the empty text. A reply with no
                // return_arr throws into the catch below, which does the same and says so.
                if (return_arr.length() != 0) {
                    for (int i = 0; i < return_arr.length(); i++) {
                        mMap = new HashMap<>();
                        mMap.put("coupon_id", return_arr.getJSONObject(i).getString("id"));
                        mMap.put("exp_date", return_arr.getJSONObject(i).getString("expiry"));
                        mObj = return_arr.getJSONObject(i).getJSONObject("coupon");
                        mMap.put("name", mObj.getString("name"));
                        mMap.put("code", mObj.getString("code"));
                        mMap.put("selected", "0");
                        // getString throws if any of these keys is missing from one coupon, and
                        // that also stops the loop, so no adapter is set and no coupon is chosen.
                        mMap.put("number_of_rides", mObj.getString("number_of_rides"));
                        mMap.put("success_message", mObj.getString("description"));
                        mPromotoinList.add(mMap);
                    }
                    System.out.println("**********SIZE of PRMOTION*******" + mPromotoinList.size());
                    // Once the list is loaded the global coupon id and name start as item 0,
                    // matching the adapter's default selectedPosition of 0.
                    Util.mCoupon_id = mPromotoinList.get(0).get("coupon_id");
                    Util.Coupon_name = mPromotoinList.get(0).get("code");
                    setAdapterValue(mPromotoinList);
                } else {
                    // With no coupons, Apply is hidden and the Util values stay as an earlier load
                    // left them.
                    NextBtn.setVisibility(View.GONE);
                    mEmptyTxt.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mPromotoinList.clear();
                NextBtn.setVisibility(View.GONE);
                mEmptyTxt.setVisibility(View.VISIBLE);
                // Any parse failure, not only a network error, shows the no-network message.
                oToast.bottomToast(getApplicationContext(), Util.MSG_NONET);
            }
        }
    }

    /**
     * Posts a typed code. The reply is read as {"return":{"success":...,"msg":...}}, and msg is
     * shown whether the code is accepted or not.
     */
    class ApplyPromoCode implements Result {
        private JSONObject return_arr;
        String _Success_Msg = "";

        public ApplyPromoCode(String url, Map<String, String> _param) {
            try {
                pDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(Promotions.this, this, url, _param, Util.POST).execute();
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                return_arr = new JSONObject(result).getJSONObject("return");
                _Success_Msg = return_arr.getString("msg");
                // Success is compared as the string "1", so any other value, including a number
                // sent as text in another form, counts as failure.
                if (return_arr.getString("success").equals("1")) {
                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                    // Reloads the list so the new coupon appears. Apply and the list come back
                    // into view because an earlier empty reply may have hidden them.
                    ActiveList();
                    NextBtn.setVisibility(View.VISIBLE);
                    mEmptyTxt.setVisibility(View.GONE);
                } else {
                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                }
            } catch (Exception e) {
                // A malformed reply is only printed, so the user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * System back finishes the screen directly, without the arrow's reset to the first coupon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
