/*
 * Lets a newly registered user pick a payment method and then routes them on. The choice is read
 * from the label of the checked radio button. "Pay by Cash" saves the cash method in the session
 * and sends a GET through the inner RegiserterAPI class. On a "1" success reply, that class stores
 * the user's profile, then either closes the screen or opens Source_MapActivity. Any other label
 * saves the card method and hands user_id, method and screen type to RegisterActivity_payment. The
 * progress dialog is shared: the request constructor shows it and the result callback cancels it.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brararel.R;
import com.brararel.constant.SessionManager;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_paymentmode extends AppCompatActivity {

    /**
     * Built once in onCreate and shared with RegiserterAPI, which shows it when a request starts
     * and cancels it when the result arrives.
     */
    private Dialog mDialog;
    private Context mcontext;
    private TextView Title;
    private RadioGroup paymentmode;
    private RadioButton paymenttype;
    /**
     * user_id and mtype_of_screen come from the launching intent; mtype_of_screen "frm_des" makes
     * a successful cash registration close this screen instead of opening the map.
     */
    String user_id = "", mtype_of_screen = "", paymnetmodetext = "",payment_method="";
    Button Next;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_paymentmode2);
        mcontext = this;
        Title = (TextView) findViewById(R.id.TitleTxt);
        Title.setText("Payment Method");
        paymentmode = (RadioGroup) findViewById(R.id.paymentmodes);

        View view = View.inflate(mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(mcontext, R.style.NewDialog);
        mDialog.setContentView(view);
        Next = (Button) findViewById(R.id.btn_next1);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(mToolbar!=null) {
            setSupportActionBar(mToolbar);
        }
        // Keeps the up arrow but hides the default title, since TitleTxt carries the heading text.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // If the intent has no extras, the exception is swallowed and both fields keep their empty
        // defaults.
        try {
            Bundle b = getIntent().getExtras();
            user_id = b.getString("user_id");
            mtype_of_screen = b.getString("type");
        } catch (Exception e) {
        }

        Next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int selectedId = paymentmode.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                paymenttype = (RadioButton) findViewById(selectedId);
                paymnetmodetext = paymenttype.getText().toString().trim();


                // The match is exact after trimming, so any label other than this one, whatever
                // its text, takes the card branch.
                if (paymnetmodetext.equals("Pay by Cash")) {
                    payment_method = "cash";
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, payment_method + "", mcontext);

                    // Constructing the request object starts it; for user_id "42" the path is
                    // "users/add_payment_method/42/cash/login.json", and the reply arrives in
                    // getResult.
                    new RegiserterAPI("users/add_payment_method/"+user_id+"/"+payment_method+"/login.json");
                } else {
                    payment_method = "credit_card ";
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, payment_method + "", mcontext);
                    try {

                        startActivity(new Intent(Register_paymentmode.this, RegisterActivity_payment.class).putExtra("user_id", user_id)
                                .putExtra("paymenttype", payment_method).putExtra("type", mtype_of_screen));
                        overridePendingTransition(R.drawable.fade_in,
                                R.drawable.fade_out);

                        // Finishing removes this screen from the back stack, so back from the card
                        // screen does not return here.
                        finish();

                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Serves as both the request starter and its Result callback, so the reply is handled with
     * access to the activity's dialog and fields.
     */
    public class RegiserterAPI implements Result {
        private JSONObject return_arr;
        String _Success_Msg = "", success = "";

        public RegiserterAPI(String _URL) {

            //loading
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();

            }

            //request sending
            new VolleyResponse(Register_paymentmode.this, RegiserterAPI.this, _URL, null, Util.GET).execute();

        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // Cancelled before parsing, so the spinner goes away on success, refusal and error
            // alike.
            try {
                mDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();

            }

            // converting string into json object
            try {


                Log.e("RESulkt", "dsa++++++rwsult" + result);

                // The body is parsed whatever isSuccess says; text that is not the expected JSON
                // lands in the JSONException branch, which shows Util.MSG_NONET.
                JSONObject jObj = new JSONObject(result);

                return_arr = jObj.getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("msg");
                success = return_arr.getString("success");

                // The server returns success as the string "1"; any other value is a refusal whose
                // msg is shown and whose saved user name is cleared.
                if (success.equals("1")) {
                    Util.mPayment_status = true;
                    // Profile fields are saved inside their own try, so a missing key skips the
                    // rest of them but still lets the toast and navigation run.
                    try {
                        SessionManager.saveSession("payment_authentication_status", "true", mcontext);
                        Util.USER_Name = return_arr.getString("user_name");
                        // The server's relative image path is made absolute by prefixing
                        // UrlUtility.BaseUrl.
                        Util.USER_profileimage = UrlUtility.BaseUrl + return_arr.getString("profile_image");
                        Util.USER_rating = return_arr.getString("average_rating");
                        SessionManager.saveSession(Util.session_USERPASSWORD1, "", mcontext);
                        SessionManager.saveSession(Util.session_USER_NAME, return_arr.getString("user_name") + "", mcontext);
                        SessionManager.saveSession(Util.session_USERID, return_arr.getString("user_id"), Register_paymentmode.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    oToast.CenterToast(Register_paymentmode.this, return_arr.getString("msg") + "");

                    if (mtype_of_screen.equals("frm_des")) {
                        finish();
                    } else {
                        Intent i = new Intent(Register_paymentmode.this, Source_MapActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {

                    oToast.CenterToast(Register_paymentmode.this, return_arr.getString("msg") + "");
                    SessionManager.saveSession(Util.session_USER_NAME, "", mcontext);

                }


            } catch (JSONException e) {
                e.printStackTrace();
                oToast.CenterToast(Register_paymentmode.this, Util.MSG_NONET);
            }


        }
    }
}
