/*
 * Collects card details, charges them through the Paystack SDK, and reports the resulting
 * transaction reference to the app's server, or lets the user skip payment instead. onCreate reads
 * the user_id, type and paymenttype extras and wires the buttons. The next button runs
 * validateTransactionForm, which calls validateCardForm to fill the shared card field and then
 * builds the shared charge, before chargeCard submits that charge. On success, GetRefrenceKey
 * posts the reference; the skip dialog posts through SkipPayment. Both inner classes show the
 * shared mDialog before their request, dismiss it in getResult, then store session values and
 * either finish or open Source_MapActivity.
 */
package com.brararel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity_payment extends AppCompatActivity
{
    Toolbar mToolbar;
    private Button btn_next;
    private Context _context;
    private TextView TitleTxt,next_txt;
    private Dialog mDialog;
    /**
     * Filled from the "user_id" extra in onCreate and used both as the skip_payment parameter and
     * as a path segment of the add_payment_method URL.
     */
    private String user_id="";
    /**
     * Set true only for type "frm_des" or "frm_main", the same cases in which the skip option is
     * hidden; onSuccess branches on it.
     */
    boolean mStatus= false;
    /**
     * Decides whether skip is offered and, after a successful payment, whether the activity only
     * finishes ("frm_des") or opens Source_MapActivity.
     */
    String mtype_of_screen="";

    // Edit card
    private EditText mEditCardNum, mEditCVC, mEditExpiryMonth, mEditExpiryYear;
    /**
     * Replaced on every next click by validateTransactionForm, then read by chargeCard.
     */
    private Charge charge;
    private Transaction transaction;
    /**
     * Written only by validateCardForm; null after an empty card number, otherwise the card built
     * from the fields read so far.
     */
    Card card;
    /**
     * Progress dialog for the charge; onPause clears it, so the SDK callbacks check for null
     * before dismissing.
     */
    ProgressDialog dialog;

    String payment_method="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The SDK is initialised here, before any click can reach chargeCard.
        PaystackSdk.initialize(getApplicationContext());
        setContentView(R.layout.register_page_payment);
        // Font replacement and the analytics call are wrapped so a failure in either still lets
        // the screen open.
        try
        {
            View main_view = findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(RegisterActivity_payment.this,getLocalClassName());
        }catch (Exception e){}
        _context=RegisterActivity_payment.this;
        View v = View.inflate(_context, R.layout.progress_bar, null);
        // Shared overlay for both server requests; an outside touch can't close it, so it stays
        // until a getResult dismisses it.
        mDialog= new Dialog(_context,R.style.NewDialog);
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(false);
        try
        {
            // A missing extras bundle throws here and is swallowed, leaving the fields at their ""
            // defaults.
            Bundle b = getIntent().getExtras();
            user_id = b.getString("user_id");
            mtype_of_screen = b.getString("type");
            payment_method = b.getString("paymenttype");

        }catch (Exception e){}
        TitleTxt=(TextView)findViewById(R.id.TitleTxt);
        next_txt=(TextView) findViewById(R.id.NextBtn);
        btn_next=(Button)findViewById(R.id.btn_next);

        mEditCardNum = (EditText) findViewById(R.id._mCardNumber);
        mEditCVC = (EditText) findViewById(R.id._mCvv);
        mEditExpiryMonth = (EditText) findViewById(R.id._mMM);
        mEditExpiryYear = (EditText) findViewById(R.id._mYYYY);

        TitleTxt.setText("Payment");
        next_txt.setText("SKIP");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(mToolbar!=null)
        {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // For "frm_des" and "frm_main" the SKIP text is hidden; any other type shows it.
        if(mtype_of_screen.equals("frm_des") || mtype_of_screen.equals("frm_main"))
        {
            next_txt.setVisibility(View.GONE);
            mStatus= true;
        }else
        {
            next_txt.setVisibility(View.VISIBLE);
        }




        findViewById(R.id.NextBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirmation before skipping; only "Yes" sends user_id to
                // users/skip_payment.json, and SkipPayment's constructor starts that request at
                // once, so the object needs no reference.
                AlertDialog.Builder builder = new AlertDialog.Builder(_context)
                        .setTitle("Skip")
                        .setMessage("Are you sure you want to Skip the payment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                Map<String, String> _param = new HashMap<String, String>();
                                _param.put("user_id",user_id);
                                new SkipPayment("users/skip_payment.json", _param);
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        });
                builder.create().show();
            }
        });


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field errors are set on the inputs during validation, and a new charge is built
                // even when the card is invalid, which is why the card is checked below.
                validateTransactionForm();
                // card is null while the number field is empty. Otherwise it is built from the
                // fields just read, so isValid() is what stops a charge when a later field fails.
                if(card != null) {
                    if (card.isValid()) {
                        // Cancelling by back or an outside touch only closes this dialog; nothing
                        // here stops the charge already started by chargeCard.
                        dialog = new ProgressDialog(RegisterActivity_payment.this);
                        dialog.setMessage("Performing transaction... please wait");
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        chargeCard();
                    }
                }
            }
        });








        // The navigation icon leaves the screen with the fade transition and sends no request.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

    }// Oncreate Finished here

    @Override
    public void onPause() {
        // Dismissing the dialog here keeps it from staying on a paused window, and nulling it
        // makes the later callbacks skip their dismissal.
        super.onPause();
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }// onPause Finished here

    /**
     * Method to perform card payment
     */
    private void chargeCard() {
        // The field is cleared before each charge; the callbacks below use their own transaction
        // parameter, which hides this field.
        transaction = null;
        PaystackSdk.chargeCard(RegisterActivity_payment.this, charge, new Paystack.TransactionCallback() {
            // This is called only after transaction is deemed successful.
            // Retrieve the transaction, and send its reference to your server
            // for verification.
            @Override
            public void onSuccess(Transaction transaction)
            {
                // The dialog may already be null if onPause ran while the charge was in progress.
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(">>>","transaction.reference>>>"+transaction.getReference());
                Map<String, String> _param = new HashMap<String, String>();
                _param.put("reference",transaction.getReference());
                // Both branches post the same URL; with user_id 12 and payment_method card it is
                // users/add_payment_method/12/card/login.json.
                if(mStatus)
                {
                    // The server is sent the transaction reference, not card data, so the payment
                    // can be confirmed there; payment_method comes from the "paymenttype" intent
                    // extra.
                    new GetRefrenceKey("users/add_payment_method/" + user_id + "/" + payment_method + "/login.json", _param);
                }else
                {
                    new GetRefrenceKey("users/add_payment_method/" + user_id + "/" + payment_method + "/login.json", _param);
                }
            }
            @Override
            public void beforeValidate(Transaction transaction) {
                // This is called only before requesting OTP.
            }
            @Override
            public void onError(Throwable error, Transaction transaction) {
                error.printStackTrace();
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.e(">>>",">>>"+error);
                // The toast shows the error's toString text, and no server request is made on this
                // path.
                Toast.makeText(RegisterActivity_payment.this,""+error,Toast.LENGTH_SHORT).show();
                // This is called only when a network or api error occurs.
            }
        });
    }// chargeCard() Finished here


    /**
     * Runs normal dispatch first, then, if an EditText had focus when the touch began, hides the
     * keyboard and cursor on an ACTION_UP outside the focused view, otherwise keeps the cursor
     * visible.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the focused view's parent coordinates; with the
            // view at screen x 100 and left 20, a touch at raw x 90 gives 90 + 20 - 100 = 10,
            // which is below left 20, so it counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                ((EditText) view).setCursorVisible(false);

            }
            else
            {
                ((EditText) view).setFocusable(true);
                ((EditText) view).setCursorVisible(true);
            }
        }
        return ret;
    }// dispatchTouchEvent(MotionEvent event) Finished here


    /**
     * Method to validate the form, and show the card errors.
     */

    private boolean isEmpty(String s) {
        // Inputs are trimmed before this check, so a field of only spaces also counts as empty.
        return s == null || s.length() < 1;
    }
    /**
     * Stops at the first failing field and sets an error on that field only; apart from an empty
     * number, the card stays non-null with whatever fields were set before the failure.
     */
    private void validateCardForm() {
        String cardNum = mEditCardNum.getText().toString().trim();
        // validate fields
        if (isEmpty(cardNum)) {
            mEditCardNum.setError("Empty card number");
            card = null;
            return;
        }
        // The card starts with only the number, using zero month, zero year and an empty cvc as
        // placeholders, and each is filled once its own field passes.
        card = new Card.Builder(cardNum, 0, 0, "").build();
        if (!card.validNumber()) {
            mEditCardNum.setError("Invalid card number");
            return;
        }
        String cvc = mEditCVC.getText().toString().trim();
        if (isEmpty(cvc)) {
            mEditCVC.setError("Empty cvc");
            return;
        }
        card.setCvc(cvc);
        if (!card.validCVC()) {
            mEditCVC.setError("Invalid cvc");
            return;
        }
        // validate expiry month;
        String sMonth = mEditExpiryMonth.getText().toString().trim();
        // Starting at -1 means non-numeric or empty text fails the check below; only values below
        // 1 are rejected here, so 13 would pass this step.
        int month = -1;
        try {
            month = Integer.parseInt(sMonth);
        } catch (Exception ignored) {
        }
        if (month < 1) {
            mEditExpiryMonth.setError("Invalid month");
            return;
        }
        card.setExpiryMonth(month);
        // validate year
        String sYear = mEditExpiryYear.getText().toString().trim();
        // Same pattern as the month: "abc" stays -1 and is rejected, while any positive number
        // passes this step.
        int year = -1;
        try {
            year = Integer.parseInt(sYear);
        } catch (Exception ignored) {
        }
        if (year < 1) {
            mEditExpiryYear.setError("invalid year");
            return;
        }
        card.setExpiryYear(year);

        // validate expiry
        if (!card.validExpiryDate()) {
            mEditExpiryMonth.setError("Invalid expiry");
            mEditExpiryYear.setError("Invalid expiry");
        }

    }// validateCardForm() Finished here

    /**
     * Method to validate the transaction form.
     * It calls validateCardForm() to validate the card fields
     * It builds the charge with the card, amount and the session email.
     */
    private void validateTransactionForm()
    {
        // The charge is always built, even when card is null, so the caller must check the card
        // before charging.
        validateCardForm();
        charge = new Charge();
        charge.setCard(card); //sets the card to charge
        // A JSONException from the custom field or metadata also skips setAmount and setEmail,
        // since they share this try.
        try {

            //# CUSTOM FIELDS
            charge.putCustomField("Paid Via", "Android SDK");
            charge.putMetadata("Cart ID", Integer.toString(299390));

            // The amount comes from Util.mPaystack_Amount, which SkipPayment's getResult can
            // overwrite from the server's initial_amount; the email is the stored "email_id"
            // session value.
            charge.setAmount(Util.mPaystack_Amount);
            charge.setEmail("" + SessionManager.getSession("email_id",RegisterActivity_payment.this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }// validateTransactionForm() Finished here

    /**
     * The constructor shows mDialog and starts the POST immediately; the response arrives in
     * getResult, where success is compared as the string "1".
     */
    public class GetRefrenceKey implements Result {

        String _success = "";

        public GetRefrenceKey(String url, Map<String, String> _param)
        {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(RegisterActivity_payment.this, this, url, _param, Util.POST).execute();
        }// GetRefrenceKey(String url, Map<String, String> _param) Finished here
        @Override
        public void getResult(boolean success, String result) {
            try
            {
                Log.e(">>>","GetRefrenceKey.>>result>"+result);
                mDialog.dismiss();
            } catch (Exception e)
            {
            }

            try
            {
                // Expects a "return_arr" object holding success and msg, plus user_name,
                // profile_image, average_rating and user_id on success; a parse error or missing
                // success or msg reaches the outer catch and shows Util.MSG_NONET.
                JSONObject obj = new JSONObject(result);
                JSONObject returnarr = obj.getJSONObject("return_arr");
                _success = returnarr.getString("success");
                if (_success.equals("1"))
                {
                    Util.mPayment_status= true;
                    // A failure while saving these values is only printed, so the message toast
                    // and the navigation below still run.
                    try
                    {
                        // Stored as "true" here, while SkipPayment stores "false" under the same
                        // key.
                        SessionManager.saveSession("payment_authentication_status","true", _context);
                        Util.USER_Name = returnarr.getString("user_name");
                        Util.USER_profileimage = UrlUtility.BaseUrl + returnarr.getString("profile_image");
                        Util.USER_rating = returnarr.getString("average_rating");

                        // The saved password value is cleared once the payment is accepted.
                        SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                        SessionManager.saveSession(Util.session_USER_NAME, "" + returnarr.getString("user_name"), _context);
                        SessionManager.saveSession(Util.session_USERID, returnarr.getString("user_id"), RegisterActivity_payment.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    oToast.CenterToast(RegisterActivity_payment.this, "" + returnarr.getString("msg"));
                    // "frm_des" returns to the screen that opened this one; any other type goes on
                    // to Source_MapActivity.
                    if(mtype_of_screen.equals("frm_des"))
                    {
                        finish();
                    }else
                    {
                        Intent i = new Intent(RegisterActivity_payment.this, Source_MapActivity.class);
                        startActivity(i);
                        finish();
                    }


                }
                else
                {
                    // On a refused payment the server message is shown, the stored user name is
                    // cleared, and the screen stays open for another try.
                    oToast.CenterToast(RegisterActivity_payment.this, "" + returnarr.getString("msg"));
                    SessionManager.saveSession(Util.session_USER_NAME,"",_context);
                }
            } catch (Exception e){
                e.printStackTrace();
                oToast.CenterToast(RegisterActivity_payment.this, Util.MSG_NONET);
            }

        }
    }// class GetRefrenceKey implements  Result Finished here


    /**
     * Same request pattern as GetRefrenceKey, but success is read as an int and the session
     * records that payment was skipped.
     */
    public class SkipPayment implements Result {
        int  _success=0;
        public SkipPayment(String url, Map<String, String> _param)
        {
            try
            {
                mDialog.show();
            }catch(Exception e){}
            new VolleyResponse(RegisterActivity_payment.this,this,url,_param,Util.POST).execute();
        }// SkipPayment(String url, Map<String, String> _param) Finished here
        @Override
        public void getResult(boolean success, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                JSONObject obj=new JSONObject(result);
                JSONObject returnarr=obj.getJSONObject("return_arr");
                _success = returnarr.getInt("success");

                try
                {
                    // The amount and the raw response are stored whatever success says, each in
                    // its own try so a missing key doesn't stop the rest.
                    Util.mPaystack_Amount=returnarr.getInt("initial_amount");
                }catch (Exception e){}

                try
                {
                    // The whole response text is kept as the user-details session value.
                    SessionManager.saveSession(Util.session_USERDETAILS,result, _context);
                }catch (Exception e){}

                // Only success 1 logs the user in and opens Source_MapActivity; any other value
                // shows the message and stays here.
                if (_success==1) {
                    SessionManager.saveSession("payment_authentication_status", "false", _context);
                    Util.USER_Name = returnarr.getString("user_name");
                    Util.USER_profileimage = UrlUtility.BaseUrl + returnarr.getString("profile_image");
                    Util.USER_rating = returnarr.getString("average_rating");
                    SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                    SessionManager.saveSession(Util.session_USERID, returnarr.getString("user_id"), RegisterActivity_payment.this);
                    SessionManager.saveSession(Util.session_USER_NAME, "" + returnarr.getString("user_name"), RegisterActivity_payment.this);

                    oToast.bottomToast(RegisterActivity_payment.this, "" + returnarr.getString("msg"));
                    Intent i = new Intent(RegisterActivity_payment.this, Source_MapActivity.class);
                    startActivity(i);
                    finish();
                }
                else
                {
                    oToast.bottomToast(RegisterActivity_payment.this, "" + returnarr.getString("msg"));
                }
            } catch (Exception e){
                // Parse failures are only printed here, with no toast, unlike GetRefrenceKey;
                // mDialog is already dismissed above.
                e.printStackTrace();
            }

        }
    }// end class SkipPayment


}// class RegisterActivity_payment Finished here
