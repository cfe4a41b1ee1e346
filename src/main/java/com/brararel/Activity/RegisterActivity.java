/*
 * Collects a user's details, checks them in a fixed order and shows only the first problem as a
 * toast. Valid input is posted through the inner Register class, either as a new account or as a
 * profile change. mEdit, fixed in onCreate from the intent, decides the layout shown, which checks
 * run and what happens after a success. After a sign-up succeeds, the new user id, email and
 * password go into the session and the mobile into Util before the verify screen opens. The
 * country code and its flag come back from a list picker through onActivityResult.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up form (users/add.json, then the code entry of RegisterActivity_verifymobile), or with
 * type "edit" the profile form prefilled from Util.passenger (users/edit_profile.json).
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as a Context for dialogs and session calls.
     */
    private Context _mcontext;
    private Dialog mDialog;
    private EditText mFirstName, mMiddleName, mLastName, mEmail, mPassword, mMobile, mAddress, mSuburb, mPostCode;
    private TextView mCountryCode;
    private ImageView flag_img_reg;
    private CheckBox terms_check;
    /**
     * Set once in onCreate; the Register callback also reads it to choose between closing and
     * going on to verification.
     */
    private boolean mEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page);
        _mcontext = RegisterActivity.this;
        // Font and analytics failures are swallowed so the form still opens.
        try {
            View main_view = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(RegisterActivity.this, getLocalClassName());
        } catch (Exception e) {
        }
        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        // Progress dialog shown while Register waits for the server.
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        mFirstName = (EditText) findViewById(R.id.register_txt_firstname);
        mMiddleName = (EditText) findViewById(R.id.register_txt_middlename);
        mLastName = (EditText) findViewById(R.id.register_txt_lastname);
        mEmail = (EditText) findViewById(R.id.register_txt_email);
        mPassword = (EditText) findViewById(R.id.register_txt_password);
        mCountryCode = (TextView) findViewById(R.id.register_txt_countrycode);
        mMobile = (EditText) findViewById(R.id.register_txt_mobile);
        flag_img_reg = (ImageView) findViewById(R.id.flag_img_reg);
        terms_check = (CheckBox) findViewById(R.id.terms_checkbox);
        mAddress = (EditText) findViewById(R.id.register_txt_address);
        mSuburb = (EditText) findViewById(R.id.register_txt_suburb);
        mPostCode = (EditText) findViewById(R.id.register_txt_postcode);
        TextView terms_txt = (TextView) findViewById(R.id.terms_txt);
        terms_txt.setText(Html.fromHtml("I agree the <u><font  color='#0098D7' >Terms and conditions</font></u>"));
        terms_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, About.class).putExtra("back", true));
            }
        });
        mCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is also passed as "step", together with the list title.
                startActivityForResult(new Intent(RegisterActivity.this, List_Activity.class)
                        .putExtra("step", Util.GET_COUNTRYCODE).putExtra("title", "Country Code"), Util.GET_COUNTRYCODE);
            }
        });

        // Comparing from the literal avoids a null check; a missing or other type means sign-up.
        mEdit = "edit".equals(getIntent().getStringExtra("type"));
        TextView register_btn = (TextView) findViewById(R.id.register_btn);
        if (mEdit) {
            ((TextView) findViewById(R.id.TitleTxt)).setText("Edit Profile");
            register_btn.setText("Save");
            // Edit mode swaps the sign-up-only block for the edit block and shows the middle name
            // field.
            findViewById(R.id.signup_layout).setVisibility(View.GONE);
            findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
            mMiddleName.setVisibility(View.VISIBLE);
            // If Util.passenger is missing or a getter throws, the remaining fields stay blank.
            try {
                mFirstName.setText(Util.passenger.getFirst_name());
                mMiddleName.setText(Util.passenger.getMiddle_name());
                mLastName.setText(Util.passenger.getLast_name());
                mEmail.setText(Util.passenger.getEmail());
                mAddress.setText(Util.passenger.getAddress());
                mSuburb.setText(Util.passenger.getSuburb());
                mPostCode.setText(Util.passenger.getPost_code());
            } catch (Exception e) {
            }
        }
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed once and used both for the checks and for the posted value.
                String mobile = mMobile.getText().toString().trim();
                // The name and email checks apply to both modes; the edit branch comes before the
                // password checks, so an edit skips password, country code, mobile and terms.
                if (mFirstName.getText().toString().trim().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please enter your first name");
                } else if (mLastName.getText().toString().trim().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please enter your last name");
                } else if (mEmail.getText().toString().trim().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please enter your email address");
                } else if (!Util.isValidMail(mEmail.getText().toString())) {
                    oToast.CenterToast(getApplicationContext(), "Please enter valid email address");
                } else if (mEdit) {
                    Map<String, String> _param = new HashMap<>();
                    // The profile is identified by the user id saved in the session.
                    _param.put("id", SessionManager.getSession(Util.session_USERID, _mcontext));
                    _param.put("first_name", mFirstName.getText().toString().trim());
                    _param.put("middle_name", mMiddleName.getText().toString().trim());
                    _param.put("last_name", mLastName.getText().toString().trim());
                    _param.put("email", mEmail.getText().toString().trim());
                    _param.put("address", mAddress.getText().toString().trim());
                    _param.put("suburb", mSuburb.getText().toString().trim());
                    _param.put("post_code", mPostCode.getText().toString().trim());
                    new Register("users/edit_profile.json", _param);
                } else if (mPassword.getText().toString().trim().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Enter your password");
                } else if (mPassword.getText().toString().length() < 6) {
                    oToast.CenterToast(getApplicationContext(), "Password should be minimum 6 character ");
                } else if (mCountryCode.getText().toString().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please select your country code");
                } else if (mobile.length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please enter your mobile number");
                } else if (mobile.length() < 8) {
                    oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
                } else if (mobile.contains("000000") || mobile.contains("12345678")) {
                    oToast.CenterToast(getApplicationContext(), "Please check your mobile number");
                } else if (!terms_check.isChecked()) {
                    oToast.CenterToast(getApplicationContext(), "Please accept terms and conditions");
                } else {
                    signUp(mobile);
                }
            }
        });
    }

    /**
     * Posts the account with the device fields that the login calls send.
     */
    private void signUp(String mobile) {
        // Left blank if the package lookup fails.
        String app_version = "";
        try {
            app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The masked size bits are compared, so large and xlarge screens both count as "Tablet".
        boolean large = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        JSONObject device_data = new JSONObject();
        try {
            device_data.put("os", "Android " + android.os.Build.VERSION.RELEASE);
            device_data.put("device_type", large ? "Tablet" : "Mobile");
            device_data.put("device", LoginActivity.getDeviceName());
            device_data.put("app_version", app_version);
        } catch (Exception e) {
        }
        Map<String, String> _param = new HashMap<>();
        _param.put("first_name", mFirstName.getText().toString().trim());
        _param.put("last_name", mLastName.getText().toString().trim());
        _param.put("email", mEmail.getText().toString().trim());
        _param.put("password", mPassword.getText().toString().trim());
        _param.put("country_code", mCountryCode.getText().toString().trim());
        _param.put("mobile", mobile);
        _param.put("type", Util.type[1]);
        _param.put("android_version", android.os.Build.VERSION.RELEASE);
        // Prefixing "" sends "null" when no token is available yet.
        _param.put("android_device_id", "" + FirebaseInstanceId.getInstance().getToken());
        // The device details are posted as a JSON string in a single form field.
        _param.put("device_data", device_data.toString());
        new Register("users/add.json", _param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives null data and leaves the code as it was.
        try {
            // An empty id also leaves the code unchanged; any exception, including from null data,
            // is swallowed.
            if (requestCode == Util.GET_COUNTRYCODE && data.getStringExtra("id").length() != 0) {
                mCountryCode.setText(data.getStringExtra("id"));
                // OFFLINE tells Picasso to serve the flag from its cache only and never from the
                // network.
                Picasso.with(this).load(UrlUtility.BaseUrl + data.getStringExtra("flag"))
                        .networkPolicy(NetworkPolicy.OFFLINE).into(flag_img_reg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sign-up or profile edit; both answer return_arr { success, msg }, a sign-up adds user_id.
     */
    class Register implements Result {
        /**
         * Kept so a successful sign-up can store the email, password and mobile exactly as they
         * were posted.
         */
        private Map<String, String> _param;

        public Register(String url, Map<String, String> _param) {
            this._param = _param;
            try {
                // Guarded so a dialog error cannot stop the request from being sent.
                mDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(RegisterActivity.this, this, url, _param, Util.POST).execute();
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            // The raw reply is logged before parsing, so even unreadable replies appear in the
            // log.
            Log.e("Register", "" + result);
            try {
                JSONObject return_arr = new JSONObject(result).getJSONObject("return_arr");
                // The server message is shown for both success and failure.
                oToast.bottomToast(getApplicationContext(), return_arr.getString("msg"));
                if (!return_arr.getString("success").equals("1")) {
                    // On failure the form stays open for correction.
                    return;
                }
                if (mEdit) {
                    // An edit simply closes the form after the server accepts it.
                    finish();
                    return;
                }
                // As LoginActivity's status "1": the verify screen reads the id from the session.
                String user_id = return_arr.getString("user_id");
                // The id, email and password go into the session.
                SessionManager.saveSession(Util.session_USERID, user_id, _mcontext);
                SessionManager.saveSession("email_id", _param.get("email"), _mcontext);
                SessionManager.saveSession(Util.session_USERPASSWORD1, _param.get("password"), _mcontext);
                // The mobile is kept in Util as it was posted.
                Util.MobileNumber = _param.get("mobile");
                startActivity(new Intent(RegisterActivity.this, RegisterActivity_verifymobile.class).putExtra("user_id", user_id));
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                // Finishing keeps the back button from returning to a submitted form.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
