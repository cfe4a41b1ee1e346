/*
 * Lets a user view and change their default payment method and apply a promo code. onCreate
 * requests the current methods, and the reply checks the matching radio button and shows the
 * promotion count. Next posts the chosen method: on success an alert leads to Source_MapActivity,
 * otherwise RegisterActivity_payment opens. The promo panel is toggled by several controls, and a
 * successful code re-fetches the payment details. Each inner Result class starts its
 * VolleyResponse in its constructor and handles the reply in getResult; the two POST requests
 * share the pDialog progress dialog built at the end of onCreate.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brararel.R;
import com.brararel.constant.CustomEditText;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment_change extends AppCompatActivity {
    private RadioGroup paymentmode;
    private RadioButton paymenttype;
    Toolbar mToolbar;
    private LinearLayout mPromotion_layout;
    private Context mcontext;
    Button Next;
    private TextView Title, count;
    /**
     * user_id first holds the intent extra and is then replaced by the session value, so only the
     * first details request uses the extra.
     */
    String user_id = "", mtype_of_screen = "";
    /**
     * payment_method is set on each Next click and read again in RegiserterAPI's failure branch,
     * so it must be assigned before that request is made.
     */
    String paymnetmodetext = "", payment_method = "";
    private Dialog pDialog;
    private CustomEditText mEdtTxt;
    private TextView error_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_paymentmode2);

        // A missing extras bundle throws here and is swallowed, leaving user_id as the empty
        // string for the first request.
        try {
            user_id = getIntent().getExtras().getString("user_id");
            Log.e("useriddd", "userodd" + user_id);
        } catch (Exception ex) {

        }
        findViewById(R.id.promotion_layout).setVisibility(View.VISIBLE);
        // This fires before the views are looked up, yet its reply writes to count and the radio
        // buttons, which are assigned further down in this method.
        new Paymentdetails("users/get_payment_methods/" + user_id + ".json");
        mcontext = this;
        Title = (TextView) findViewById(R.id.TitleTxt);
        Title.setText("Payment Method");
        paymentmode = (RadioGroup) findViewById(R.id.paymentmodes);
        Next = (Button) findViewById(R.id.btn_next1);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        count = (TextView) findViewById(R.id.count);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);          //show custom title
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });
        mPromotion_layout = (LinearLayout) findViewById(R.id.promotion_lay);
        // From here on every request and extra uses the stored session user id rather than the
        // intent value.
        user_id = SessionManager.getSession(Util.session_USERID, this);
        mEdtTxt = (CustomEditText) findViewById(R.id.mEdtText);
        error_msg = (TextView) findViewById(R.id.error_msg);
        Typeface face = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");
        error_msg.setTypeface(face);
        mEdtTxt.setTypeface(face);

        // The label of the checked button decides the method: only the exact text "Pay by Cash"
        // maps to cash, and every other label maps to credit card.
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = paymentmode.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                paymenttype = (RadioButton) findViewById(selectedId);
                paymnetmodetext = paymenttype.getText().toString();
                if (paymnetmodetext.equals("Pay by Cash")) {
                    payment_method = "cash";
                    // The method is saved to the session before the server answers, so it stays
                    // stored even if the change request fails.
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, "" + payment_method, mcontext);
                    Map<String, String> _param = new HashMap<String, String>();
                    _param.put("payment_method", "cash");
                    new RegiserterAPI("users/change_payment_method/" + user_id + ".json", _param);

                } else {
                    payment_method = "credit_card ";
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, "" + payment_method, mcontext);
                    Map<String, String> _param = new HashMap<String, String>();
                    _param.put("payment_method", "credit_card");
                    new RegiserterAPI("users/change_payment_method/" + user_id + ".json", _param);

                }
            }
        });

        // The offers list is told it was opened from this screen through the "type" extra.
        findViewById(R.id.promotion_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Payment_change.this, OffersList.class).putExtra("type", "change_payment"));
            }
        });
        findViewById(R.id.promotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle reads the panel's current visibility, so repeated taps alternate
                // between showing and hiding it and forcing the keyboard.
                mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // Back pressed while the code field has focus toggles the panel instead of leaving the
        // screen, and it also hides the keyboard.
        mEdtTxt.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                System.out.println("*******On BackPress**********");
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPromotion_layout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
            }
        });

        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty and sends no request. Otherwise the
                // trimmed code is posted with the session user id.
                if (mEdtTxt.getText().toString().trim().length() == 0) {
                    oToast.bottomToast(getApplicationContext(), "Enter your promo code");
                } else {
                    Map<String, String> mMap = new HashMap<>();
                    mMap.put("id", user_id);
                    mMap.put("coupon_code", "" + mEdtTxt.getText().toString().trim());
                    new ApplyPromoCode("coupons/apply.json", mMap);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        // The progress dialog is created last, so any request started earlier in onCreate that
        // tried to show it would hit a null, which the try blocks around show and dismiss absorb.
        View view = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(view);
    }

    @Override
    public void onBackPressed() {
        // The panel is hidden after the default back handling, which usually finishes the
        // activity.
        super.onBackPressed();
        mPromotion_layout.setVisibility(View.GONE);
    }

    /**
     * Handles the GET of payment methods and reads "default" and "pramotion_count" from the
     * "return_arr" object.
     */
    public class Paymentdetails implements Result {
        private JSONObject return_arr;
        String defaultMethod = "", successss = "";

        public Paymentdetails(String url) {
            new VolleyResponse(Payment_change.this, this, url, null, Util.GET).execute();
        }

        @Override
        public void getResult(boolean success, String result) throws JSONException {
            JSONObject jsnobj = new JSONObject(result);
            return_arr = jsnobj.getJSONObject("return_arr");
            defaultMethod = return_arr.getString("default");
            count.setText("" + return_arr.getString("pramotion_count"));
            // Only "cash" and "credit_card" check a button. Any other default leaves the current
            // selection unchanged, and the count is updated either way.
            if (defaultMethod.equals("cash")) {
                paymenttype = (RadioButton) findViewById(R.id.cashpayment);
                paymenttype.setChecked(true);
            } else if (defaultMethod.equals("credit_card")) {
                paymenttype = (RadioButton) findViewById(R.id.cardpayment);
                paymenttype.setChecked(true);
            }
        }
    }


    /**
     * Posts the chosen method and branches on the "success" string inside "return_arr".
     */
    public class RegiserterAPI implements Result {
        String _Success_Msg = "";
        String successss = "";
        private JSONObject return_arr;

        public RegiserterAPI(String url, Map<String, String> _param) {
            try {
                // Showing is wrapped so that a failure to display the progress dialog does not
                // stop the request from being sent.
                pDialog.show();
            } catch (Exception ex) {

            }
            new VolleyResponse(Payment_change.this, this, url, _param, Util.POST).execute();
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                // The dialog is dismissed before parsing so that it closes even when the reply is
                // malformed.
                pDialog.dismiss();
            } catch (Exception ex) {

            }
            try {
                JSONObject jsnobj = new JSONObject(result);
                return_arr = jsnobj.getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("msg");
                successss = return_arr.getString("success");
                // Only the exact string "1" counts as success. Any other value, including "0",
                // takes the registration path.
                if (successss.equals("1")) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mcontext);

                    alertDialogBuilder.setMessage("" + _Success_Msg);

                    alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping OK opens the map screen and finishes this one, so back does
                            // not return here.
                            Intent i = new Intent(Payment_change.this, Source_MapActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    // The failure path passes on payment_method as set by the last Next click,
                    // together with the session user id, and keeps this screen on the back stack.
                    Intent i = new Intent(Payment_change.this, RegisterActivity_payment.class).putExtra("type", "frm_main").putExtra("paymenttype", payment_method).putExtra("user_id", "" + SessionManager.getSession(Util.session_USERID, Payment_change.this));
                    startActivity(i);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                oToast.bottomToast(getApplicationContext(), Util.MSG_NONET);
            }
        }
    }

    /**
     * Posts the promo code; unlike the other handlers, it reads its result from the "return"
     * object.
     */
    class ApplyPromoCode implements Result {
        private JSONObject return_arr;
        String _Success_Msg = "";

        public ApplyPromoCode(String url, Map<String, String> _param) {
            try {
                pDialog.show();
            } catch (Exception ex) {

            }
            new VolleyResponse(Payment_change.this, this, url, _param, Util.POST).execute();
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                pDialog.dismiss();
            } catch (Exception ex) {

            }
            try {
                JSONObject jsnobj = new JSONObject(result);
                return_arr = jsnobj.getJSONObject("return");
                _Success_Msg = return_arr.getString("msg");
                // On success the details are fetched again, so the promotion count and default
                // selection reflect the applied code.
                if (return_arr.getString("success").equals("1")) {
                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                    new Paymentdetails("users/get_payment_methods/" + user_id + ".json");
                } else {
                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                    // The server message is both toasted and left visible in error_msg. No branch
                    // here hides error_msg again.
                    error_msg.setVisibility(View.VISIBLE);
                    error_msg.setText("" + _Success_Msg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
