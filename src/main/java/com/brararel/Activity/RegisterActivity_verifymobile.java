/*
 * Runs the mobile-number step of sign-up: it collects a number, and optionally an email, then
 * checks a four-digit code sent to that number. The launching intent's type extra decides which
 * layouts show first. A valid number is posted through RegisterMobilenumber, and when that
 * succeeds the number form is replaced by the code boxes. Each inner Result class sends one
 * request through VolleyResponse and handles the reply in getResult; RegiserterAPI and
 * RegisterMobilenumber share one progress dialog, shown on send and dismissed on reply.
 * Util.MobileNumber carries the submitted number into the prompt text that Init builds.
 */
package com.brararel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity_verifymobile extends AppCompatActivity {
    Toolbar mToolbar;
    private EditText mEdit1,mEdit2,mEdit3,mEdit4,register_txt_mobile;
    private TextView register_txt_countrycode;
    /**
     * Filled from the session in onCreate and used in every request here, either as a parameter or
     * inside the request path.
     */
    private String user_id = "";
    private String user_id1 = "";
    private Context _mcontext;
    private Dialog mDialog;
    private  TextView TitleTxt;
    EditText register_txt_email;
    LinearLayout email_layout,bottom_view;
    ImageView flag_img_reg;
    /**
     * True only when the type extra is req_email. Submit then also requires a valid email and
     * sends it with the number.
     */
    boolean reqField=false;
    private CheckBox terms_check;
    private TextView terms_txt;
    LinearLayout mobile_number_layout,mobile_verify_code_layout;
    /**
     * A missing type extra makes equals throw, and the catch in onCreate sets this to an empty
     * string, so later checks such as the btn_next click never see null.
     */
    private String mType;
    private TextView txt_info,forgot_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page_mobile_num_verify);
        _mcontext = RegisterActivity_verifymobile.this;

        // Fonts and analytics share one try, so a failure while replacing fonts also skips the
        // analytics call. Either failure is ignored and setup continues.
        try {
            View main_view = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);

            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(RegisterActivity_verifymobile.this, getLocalClassName());
        } catch (Exception e) {
        }

         TitleTxt=(TextView)findViewById(R.id.TitleTxt);
        // Default title. The type branches below replace it, except profile_change_mob_num, which
        // keeps this text.
        TitleTxt.setText("Verify Mobile");

        register_txt_mobile=(EditText)findViewById(R.id.register_txt_mobile);
        mobile_number_layout=(LinearLayout)findViewById(R.id.mobile_number_layout);
        flag_img_reg=(ImageView)findViewById(R.id.flag_img_reg);
        mobile_verify_code_layout=(LinearLayout)findViewById(R.id.mobile_verify_code_layout);
        bottom_view=(LinearLayout)findViewById(R.id.bottom_view);
        email_layout=(LinearLayout)findViewById(R.id.email_layout);

        register_txt_email=(EditText)findViewById(R.id.register_txt_email);
        register_txt_countrycode=(TextView)findViewById(R.id.register_txt_countrycode);
        terms_txt = (TextView) findViewById(R.id.terms_txt);
        terms_check=(CheckBox)findViewById(R.id.terms_checkbox);
        terms_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity_verifymobile.this, About.class)
                        .putExtra("back",true));
            }
        });

        // Styled to look like a link; tapping the text opens About. The checkbox itself is only
        // read when submit is pressed.
        terms_txt.setText(Html.fromHtml("I agree the <u><font  color='#0098D7' >Terms and conditions</font></u>"));

        terms_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        // req_email and mobile_number start on the number form, profile_change_mob_num goes
        // straight to the code boxes and hides the bottom view, and any other value only changes
        // the title.
        try{
            mType = getIntent().getStringExtra("type");
            if(mType.equals("req_email")){
                reqField=true;
                TitleTxt.setText("Register Email & Mob Number");
                email_layout.setVisibility(View.VISIBLE);
                mobile_number_layout.setVisibility(View.VISIBLE);
                mobile_verify_code_layout.setVisibility(View.GONE);
            }else if(mType.equals("mobile_number")){
                reqField=false;
                mobile_number_layout.setVisibility(View.VISIBLE);
                mobile_verify_code_layout.setVisibility(View.GONE);
                TitleTxt.setText("Register Mobile Number");
            }else if(mType.equals("profile_change_mob_num")){
                mobile_verify_code_layout.setVisibility(View.VISIBLE);
                bottom_view.setVisibility(View.GONE);

            }else{
                TitleTxt.setText("Verify Number");
            }


        }catch (Exception e){
            mType="";
            e.printStackTrace();
        }

        findViewById(R.id.mSubmit_mob_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, which shows a centered toast,
                // marks the field with an error icon and focuses it; the request is sent only when
                // all pass. Example: a mobile field of three spaces passes the untrimmed empty
                // check, but its trimmed length of 0 is under 8, so it gets the valid-number
                // message.
                if(reqField){
                    if (register_txt_email.getText().toString().trim().length() == 0) {
                        oToast.CenterToast(getApplicationContext(), "Please enter your email address");
                        register_txt_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_email.requestFocus();
                    }else if (!Util.isValidMail(register_txt_email.getText().toString())) {
                        oToast.CenterToast(getApplicationContext(), "Please enter valid email address");
                        register_txt_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_email.requestFocus();
                    }else if(register_txt_mobile.getText().length()==0){
                        oToast.CenterToast(getApplicationContext(), "Please enter your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    }else if(register_txt_mobile.getText().toString().trim().length() < 8){
                        oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    }else if (register_txt_mobile.getText().toString().trim().contains("000000") || register_txt_mobile.getText().toString().trim().contains("12345678")){
                        oToast.CenterToast(getApplicationContext(), "Please check your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    }else if (!terms_check.isChecked()){
                        oToast.CenterToast(getApplicationContext(), "Please accept terms and conditions");
                    }
                    else{
                        mCallAPI(true);
                    }

                }else{
                     // Same number and terms checks as the email branch, without the email checks.
                     if(register_txt_mobile.getText().length()==0){
                        oToast.CenterToast(getApplicationContext(), "Please enter your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    }else if(register_txt_mobile.getText().toString().trim().length() < 8){
                        oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    }else if (register_txt_mobile.getText().toString().trim().contains("000000") || register_txt_mobile.getText().toString().trim().contains("12345678")){
                        oToast.CenterToast(getApplicationContext(), "Please check your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    }else if (!terms_check.isChecked()){
                        oToast.CenterToast(getApplicationContext(), "Please accept terms and conditions");
                    }
                    else{
                       mCallAPI(false);
                    }

                }
            }
        });

        // One progress dialog is built here and reused by each request that shows it.
        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // Click listeners set earlier read this field only when clicked, which is after onCreate
        // has filled it.
        user_id = SessionManager.getSession(Util.session_USERID, _mcontext);
        mEdit1 = (EditText) findViewById(R.id.Edit1);
        mEdit2 = (EditText) findViewById(R.id.Edit2);
        mEdit3 = (EditText) findViewById(R.id.Edit3);
        mEdit4 = (EditText) findViewById(R.id.Edit4);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Init();


        // The four one-character boxes act as one code entry: filling a box moves focus forward
        // and emptying it moves focus back, so deleting walks backwards through the boxes. The
        // watchers also fire on setText, so clearing the boxes in code moves focus as well.
        mEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the first box is empty, focus stays on it because there is no earlier box.
                if (mEdit1.getText().length() == 1) {
                    mEdit2.requestFocus();
                } else {
                    mEdit1.requestFocus();
                }
            }
        });

        mEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEdit2.getText().length() == 1) {
                    mEdit3.requestFocus();
                } else if (mEdit2.getText().length() == 0) {
                    mEdit1.requestFocus();
                }
            }
        });

        mEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if  (mEdit3.getText().length() == 1) {
                    mEdit4.requestFocus();
                } else if (mEdit3.getText().length() == 0) {
                    mEdit2.requestFocus();
                }
            }
        });

        mEdit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A filled last box keeps focus so the code can be submitted; emptying it steps
                // back to the third box.
                if (mEdit4.getText().length() == 0) {
                    mEdit3.requestFocus();
                } else {
                    mEdit4.requestFocus();
                }
            }
        });

        // Opens the documents step directly, with no extras.
        findViewById(R.id.NextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterActivity_verifymobile.this,
                        RegisterActivity_userdocuments.class);
                startActivity(i);
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four boxes are joined in order into one code, e.g. 4, 0, 7, 1 become 4071. A
                // profile number change sends it as otp with the intent's otp_id; any other type
                // sends it as phone_activation_code for the session user.
                if (mType.equals("profile_change_mob_num")) {
                    if (mEdit1.getText().length() == 0
                            || mEdit2.getText().length() == 0
                            || mEdit3.getText().length() == 0
                            || mEdit4.getText().length() == 0) {
                        oToast.bottomToast(getApplicationContext(), "enter the verification code");
                    } else {
                        Map<String, String> _param = new HashMap<>();
                        // Concatenating with an empty string turns a missing extra into the text
                        // null rather than a null value.
                        _param.put("otp_id", "" + getIntent().getStringExtra("otp_id"));
                        _param.put("otp", mEdit1.getText().toString() + mEdit2.getText().toString() + mEdit3.getText().toString() + mEdit4.getText().toString());

                        // VerifyOTP shows no progress dialog, unlike the other requests.
                        new VerifyOTP("users/change_mobile/" + user_id + ".json", _param);
                    }
                } else {
                    // an incomplete code is silently ignored here
                    if (mEdit1.getText().length() == 0
                            || mEdit2.getText().length() == 0
                            || mEdit3.getText().length() == 0
                            || mEdit4.getText().length() == 0) {
                    } else {

                        Map<String, String> _param = new HashMap<>();
                        _param.put("phone_activation_code", mEdit1.getText().toString() + mEdit2.getText().toString() + mEdit3.getText().toString() + mEdit4.getText().toString());

                        // The user id goes in the query string and the code is posted as a form
                        // parameter; RegiserterAPI handles the reply under the acti_code action.
                        new RegiserterAPI("users/phone_activate.json?id=" + user_id, _param, "acti_code");
                    }
                }
            }
        });

        findViewById(R.id.resendLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the resend action, RegiserterAPI issues a GET with no parameters, and its
                // reply only shows the message and clears the boxes.
                new RegiserterAPI("users/resend_code/" + user_id + ".json", null, "resend");
            }
        });
        // The back arrow closes this screen with the fade transition.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        // Passes the session user to the change-number screen. flag is copied from this screen's
        // own intent and becomes the text null when absent.
        findViewById(R.id.changeMobile_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity_verifymobile.this, ChangeMob_num_Forgot_pwd.class);
                intent.putExtra("user_id", user_id);
                intent.putExtra("type", "mobilenumber");
                intent.putExtra("flag", "" + getIntent().getStringExtra("flag"));
                startActivity(intent);


                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

    }

    /**
     * withEmail true adds the email. The trimmed number is stored in Util.MobileNumber first, so Init
     * can show it in the code prompt once the server accepts it.
     */
    private void mCallAPI(boolean withEmail) {
       // The country code is read from register_txt_countrycode, which onActivityResult fills from
       // the picker; all values are trimmed.
       Map<String, String> _param = new HashMap<>();
        _param.put("user_id", "" + user_id);
        _param.put("country_code",""+register_txt_countrycode.getText().toString().trim());
        _param.put("mobile",""+register_txt_mobile.getText().toString().trim());
        if(withEmail){
            _param.put("email",""+register_txt_email.getText().toString().trim());
        }
       Util.MobileNumber=register_txt_mobile.getText().toString().trim();
        // RegisterMobilenumber handles the reply and, on success, swaps the number form for the
        // code boxes.
        new RegisterMobilenumber("users/add_phone.json", _param);
    }

    /**
     * Rebuilds the prompt so it shows the current Util.MobileNumber each time the screen returns.
     * The boxes are cleared from last to first: each setText fires its watcher, so focus steps
     * back and ends on the first box, whose watcher keeps focus on itself when empty.
     */
    @Override
    protected void onResume() {
        Init();
        super.onResume();
        mEdit4.setText("");
        mEdit3.setText("");
        mEdit2.setText("");
        mEdit1.setText("");
    }

    /**
     * Handles clicks by view id. Only the country code field is handled: it opens List_Activity
     * for a result under Util.GET_COUNTRYCODE, which onActivityResult receives.
     */
    public void chooselist(View v) {
        switch (v.getId()) {

            case R.id.register_txt_countrycode:
                startActivityForResult(new Intent(this, List_Activity.class).
                                putExtra("step", Util.GET_COUNTRYCODE).putExtra("title", "Country Code"),
                        Util.GET_COUNTRYCODE);
                break;
        }

    }

    private void Init() {
        txt_info=(TextView)findViewById(R.id.txt_info);
        // The number is bold inside white font tags. Util.MobileNumber is read when Init runs, so
        // the prompt changes only when Init is called again.
        txt_info.setText(Html.fromHtml("<font color='#FFFFFF'>"+"Please enter verification code that was sent to "+"<font color='#FFFFFF'>"+"<b>"+Util.MobileNumber+"</b>"+"</font>"));

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String id = "";
        // When the picker closes without a result, data is null and the first access throws. The
        // catch leaves id empty, so the country code text stays as it was.
        try {
            data.getStringExtra("name");

             id = data.getStringExtra("id");

            // NetworkPolicy.OFFLINE makes Picasso load the flag only from its cache, without going
            // to the network.
            Picasso.with(this)
                    .load(UrlUtility.BaseUrl + data.getStringExtra("flag"))
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(flag_img_reg);
        } catch (Exception e) {
        }
        switch (requestCode) {
            case Util.GET_COUNTRYCODE:
                if (id.length() != 0) {
                    register_txt_countrycode.setText(id);
                }
                break;
            default: {
            }
        }

    }

    /**
     * Sends either a code resend or a code activation, chosen by actionType, with the progress
     * dialog showing until the reply arrives.
     */
    class RegiserterAPI implements Result {
        String _Success_Msg = "";
        private JSONObject return_arr;
        private String actionType;

        public RegiserterAPI(String url, Map<String, String> _param, String actionType) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            this.actionType = actionType;
            if (actionType.equals("resend")) {
                new VolleyResponse(RegisterActivity_verifymobile.this,
                        this, url, null, Util.GET).execute();
            } else {
                new VolleyResponse(RegisterActivity_verifymobile.this,
                        this, url, _param, Util.POST).execute();
            }
            Log.e("", "" + _param);
        }

        /**
         * The success flag passed in is not read; the outcome comes from return_arr in the body.
         * This reply's text is under msg, while the other two replies use message. A body that
         * fails to parse or lacks a key is only printed, after the dialog is already dismissed.
         */
        @Override
        public void getResult(boolean success, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                return_arr = new JSONObject(result).getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("msg");
                if (actionType.equals("resend")) {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                    mEdit1.setText("");
                    mEdit2.setText("");
                    mEdit3.setText("");
                    mEdit4.setText("");
                } else {
                    // success is compared as text here, while the other replies read it with
                    // getInt.
                    if (return_arr.getString("success").equals("1")) {
                        // initial_amount goes into the shared Util.mPaystack_Amount before the
                        // dialog opens. A missing or non-numeric value throws and skips the
                        // dialog.
                        Util.mPaystack_Amount=return_arr.getInt("initial_amount");
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity_verifymobile.this);
                        builder.setTitle("Congratulations!");
                        builder.setMessage(return_arr.getString("msg"));
                        // The dialog can only be left through OK, which opens the payment-mode
                        // screen with user_id and the frm_mobile_verify type, then closes this
                        // one.
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        try {
                                            startActivity(new Intent(RegisterActivity_verifymobile.this, Register_paymentmode.class).putExtra("user_id", user_id).putExtra("type","frm_mobile_verify"));
                                            overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                                            finish();

                                        } catch (Exception e) {

                                        }
                                    }
                                });

                        builder.create().show();
                    } else {
                        oToast.bottomToast(getApplicationContext(),  _Success_Msg + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the number, plus the email when given, and on success moves the screen from number
     * entry to code entry.
     */
    class RegisterMobilenumber implements Result {
        String _Success_Msg = "";
        private JSONObject return_arr;
        private String actionType;

        public RegisterMobilenumber(String url, Map<String, String> _param) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(RegisterActivity_verifymobile.this,
                    this, url, _param, Util.POST).execute();
            Log.e("***", "" + _param);
        }

        @Override
        public void getResult(boolean success, String result) {

            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            System.out.println( "*********RegisterMobilenumber********" + result);
            try {
                return_arr = new JSONObject(result).getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("message");
                // On success Init runs again, so the prompt shows the number mCallAPI just stored
                // in Util.MobileNumber.
                if (return_arr.getInt("success") == 1) {
                    mobile_number_layout.setVisibility(View.GONE);
                    mobile_verify_code_layout.setVisibility(View.VISIBLE);
                    Init();
                    TitleTxt.setText("Verify Number");
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                }else{
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    // Hides the keyboard when a touch ends outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is captured before dispatch, so the cursor changes apply to the field that was
        // focused when the touch arrived.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            // w is the focus after dispatch. The raw screen position is shifted into w's parent
            // coordinates so it can be compared with getLeft, getRight, getTop and getBottom.
            // Example: w at screen x 100 with left 20, touched at raw x 50, gives x = 50 + 20 -
            // 100 = -30, which is left of 20 and so outside.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lift outside w hides the keyboard and the cursor. Any other event
            // keeps the field focusable and shows the cursor.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
                ((EditText) view).setCursorVisible(false);
            } else {
                ((EditText) view).setFocusable(true);
                ((EditText) view).setCursorVisible(true);
            }
        }
        return ret;
    }


    /**
     * Checks the profile number-change code; success opens Profile and closes this screen.
     */
    class VerifyOTP implements Result {
        String _Success_Msg = "";
        private JSONObject return_arr;

        public VerifyOTP(String url, Map<String, String> param) {
            new VolleyResponse(RegisterActivity_verifymobile.this,
                    this, url, param, Util.POST).execute();
            System.out.println("*****************" + param);
        }

        @Override
        public void getResult(boolean success, String result) {

            try {
                return_arr = new JSONObject(result).getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("message");
                if (return_arr.getInt("success") == 1) {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                    startActivity(new Intent(RegisterActivity_verifymobile.this, Profile.class));
                    finish();
                } else {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed parse, including a reply that is not JSON, is reported with the
                // no-network message.
                oToast.bottomToast(getApplicationContext(), Util.MSG_NONET);
            }

        }
    }

}
