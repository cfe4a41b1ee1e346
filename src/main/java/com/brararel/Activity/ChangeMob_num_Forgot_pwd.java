/*
 * Runs one screen in one of three modes, chosen by the "type" intent extra: "mobilenumber"
 * connects a mobile number, "profile" changes it, and any other value resets a password by email.
 * The submit button checks the country code and the number, then posts them to users/change_mobile
 * or users/change_number under the passed user_id. The reset button checks the email and posts it
 * to users/forgot_password. Each request object shows the shared progress dialog, starts a
 * VolleyResponse, and later dismisses the dialog and reads "return_arr" from the reply. The
 * country code comes back from List_Activity through onActivityResult.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as the TextWatcher of both the country code view and the number field, so an edit to
 * either one clears both error icons.
 */
public class ChangeMob_num_Forgot_pwd extends AppCompatActivity implements TextWatcher {
	private Toolbar mToolbar;
	private TextView TitleTxt;
	private EditText mNumber, _Email;
	private Button mchange_mobile_num;
	private TextView forgot_txt;
	private String user_id;
	TextView CountryCode;
	/**
	 * One progress dialog for every request on this screen. The request constructors show it and
	 * their getResult dismisses it.
	 */
	private Dialog pDialog;
	ImageView flag_img_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		// A failure in font replacement or analytics is swallowed, so the screen still loads.
		try {
			View main_view = findViewById(R.id.root);
			FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
			fontChanger.replaceFonts((ViewGroup) main_view);
			Pick_meup_Passenger.SendScreenNameGoogleAnalytics(ChangeMob_num_Forgot_pwd.this, "Change Mobile number");
			} catch (Exception e) {
			
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// This id goes into the URL path of both mobile endpoints, and profile mode also saves it
		// as the session user id.
		user_id = getIntent().getStringExtra("user_id");
		TitleTxt = (TextView) findViewById(R.id.TitleTxt);
		forgot_txt = (TextView) findViewById(R.id.forgot_txt);
		CountryCode = (TextView) findViewById(R.id.country_code);
		CountryCode.addTextChangedListener(this);
		mNumber = (EditText) findViewById(R.id.mNumber);
		mNumber.addTextChangedListener(this);
		mchange_mobile_num = (Button) findViewById(R.id.Submit);
		_Email = (EditText) findViewById(R.id._EmailId);
		flag_img_ = (ImageView) findViewById(R.id.flag_img_);

		// A "type" extra must be present, because a null value makes this comparison throw.
		// "mobilenumber" is matched ignoring case, but "profile" must match exactly. Profile mode
		// keeps the layout's own button text and help text.
		if (getIntent().getStringExtra("type").equalsIgnoreCase("mobilenumber")) {
			findViewById(R.id.MobileNumberLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.EmailLayout).setVisibility(View.GONE);
			TitleTxt.setText("Connect Mobile");
			mchange_mobile_num.setText("Continue");
			forgot_txt.setText("We use your email address and mobile number to send you ride confirmations and receipts.");
		} else if (getIntent().getStringExtra("type").equals("profile")) {
			findViewById(R.id.MobileNumberLayout).setVisibility(View.VISIBLE);
			try {
				// Pre-fills the country code from the cached passenger. If that lookup throws, the
				// field stays empty and the user has to pick a code.
				CountryCode.setText(""+ Util.passenger.getCountrycode());

			} catch (Exception e) {

			}
			findViewById(R.id.EmailLayout).setVisibility(View.GONE);
			TitleTxt.setText("Change Mobile Number");
		} else {
			findViewById(R.id.MobileNumberLayout).setVisibility(View.GONE);
			findViewById(R.id.EmailLayout).setVisibility(View.VISIBLE);
			TitleTxt.setText("Forgot Password");
			mchange_mobile_num.setText("Reset Password");
			forgot_txt.setText("Enter your email address and we will send you a link to reset your password.");
		}
		
		CountryCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Uses Util.GET_COUNTRYCODE both as the list step and as the request code, and
				// onActivityResult checks for it.
				startActivityForResult(new Intent(ChangeMob_num_Forgot_pwd.this, List_Activity.class).putExtra("step", Util.GET_COUNTRYCODE).putExtra("title","Country Code"), Util.GET_COUNTRYCODE);
				
			}
		});
		// The dialog is built here, before any click listener can start a request that shows it.
		View view = View.inflate(this, R.layout.progress_bar, null);
		pDialog = new Dialog(this, R.style.NewDialog);
		pDialog.setContentView(view);
		mchange_mobile_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure: a country code must be present, the number
				// must not be empty, and it must not contain "000000" or "12345678". For example,
				// "9123456789" is rejected as suspicious, and "9876543" fails the rule of at least
				// 8 characters.
				if (CountryCode.getText().toString().length() == 0) {
					oToast.CenterToast(getApplicationContext(), "Please select your country code");
					CountryCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
				} else if (mNumber.getText().length() == 0) {
					oToast.CenterToast(getApplicationContext(), "Please enter your mobile number");
					mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
				} else if (mNumber.getText().toString().trim().contains("000000") || mNumber.getText().toString()
						.trim().contains("12345678")) {
					oToast.CenterToast(getApplicationContext(), "Please check your mobile number");
					mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
				} else if (mNumber.getText().toString().length() < 8) {
					oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
					mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
				} else {
					Map<String, String> map = new HashMap<>();
					map.put("mobile", "" + mNumber.getText().toString().trim());
					map.put("country_code", "" + CountryCode.getText().toString());
					// Profile mode saves the user id to the session and stores the trimmed number
					// in Util.MobileNumber before it sends. The other modes store the number only
					// after the server reports success.
					if (getIntent().getStringExtra("type").equals("profile")) {
						SessionManager.saveSession(Util.session_USERID, user_id, ChangeMob_num_Forgot_pwd.this);
						Util.MobileNumber = mNumber.getText().toString().trim();
						new ChangeMob_Number("users/change_mobile/" + user_id + ".json", map);
					}
					else {
						new ChangeMob_Number("users/change_number/" + user_id + ".json", map);
						}
				}				
			}
		});
				
		findViewById(R.id.NextBtn).setVisibility(View.GONE);
		
		findViewById(R.id.ResetPwd_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field and a malformed address each get their own message, and the
				// request is sent only when Util.MailValidation accepts the text.
				if (_Email.getText().length() == 0) {
					oToast.bottomToast(getApplicationContext(), "Please enter your email address");
				} else if (!Util.MailValidation(_Email.getText().toString())) {
					oToast.bottomToast(getApplicationContext(), "Please enter valid email address");
				} else {
					Map<String, String> _param = new HashMap<String, String>();
					_param.put("email", "" + _Email.getText().toString());
					new ForgotPassword("users/forgot_password.json", _param);
				}
				
			}
		});
		
		
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	/**
	 * Creating an instance sends the request at once, so no other call is needed. On a reply where
	 * "success" equals the string "1", it shows the message and closes the screen. Any other value
	 * shows the message and keeps the screen open. A reply it cannot parse is only logged, with no
	 * toast.
	 */
	class ForgotPassword implements Result {
		private JSONObject return_arr;
		String _Success_Msg = "";
		String user_id = "";
		
		public ForgotPassword(String url, Map<String, String> _param) {
			try {
				pDialog.show();
			} catch (Exception e) {
				
			}
			new VolleyResponse(ChangeMob_num_Forgot_pwd.this, this, url, _param, Util.POST).execute();
			
		}
		
		@Override
		public void getResult(boolean success, String result) {
			Log.e("", "" + result);
			try {
				pDialog.dismiss();
			} catch (Exception e) {
				
			}
			try {
				JSONObject jobj = new JSONObject(result);
				Log.e("", "" + jobj);
				return_arr = jobj.getJSONObject("return_arr");
				_Success_Msg = return_arr.getString("msg");
				if (return_arr.getString("success").equals("1")) {
					oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
					finish();
				} else {
					oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	private void Init() {
		
	}
	/**
	 * The reply is read differently by mode. Outside profile mode it reads "msg" and compares
	 * "success" as a string. In profile mode it reads "success" as an int, along with "message"
	 * and "otp_id". Any parse failure shows Util.MSG_NONET.
	 */
	class ChangeMob_Number implements Result {
		private JSONObject return_arr;
		String _Success_Msg = "";
		String user_id = "";
		
		public ChangeMob_Number(String url, Map<String, String> map) {
			try {
				pDialog.show();
			} catch (Exception e) {
				
			}
			
			new VolleyResponse(ChangeMob_num_Forgot_pwd.this, this, url, map, Util.POST).execute();
			
		}
		
		@Override
		public void getResult(boolean success, String result) {
			Log.e(">ChangeMob_Number>>", result + "\n*********" + getIntent().getStringExtra("type"));
			try {
				pDialog.dismiss();
			} catch (Exception e) {
				
			}
			try {
				JSONObject jobj = new JSONObject(result);
				return_arr = jobj.getJSONObject("return_arr");
				if (!getIntent().getStringExtra("type").equals("profile")) {
					
					_Success_Msg = return_arr.getString("msg");
					if (return_arr.getString("success").equals("1")) {
						Util.MobileNumber = mNumber.getText().toString();
						// The screen finishes before the toast, but the toast uses the application
						// context, so it still appears.
						finish();
						oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
					} else {
						oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
					}
				} else {
					if (return_arr.getInt("success") == 1) {
						// On success in profile mode, the server's otp_id goes to the verification
						// screen, tagged "profile_change_mob_num", and this screen closes.
						Intent i = new Intent(ChangeMob_num_Forgot_pwd.this, RegisterActivity_verifymobile.class);
						i.putExtra("otp_id", return_arr.getString("otp_id"));
						i.putExtra("type", "profile_change_mob_num");
						oToast.bottomToast(getApplicationContext(), return_arr.getString("message") + "");
						startActivity(i);
						finish();
					} else {
						oToast.bottomToast(getApplicationContext(), return_arr.getString("message") + "");
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				oToast.bottomToast(getApplicationContext(), Util.MSG_NONET);
			}
		}
	}
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		
	}
	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		
	}
	/**
	 * Called for edits to both the country code and the number, and clears both fields' error
	 * icons.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		CountryCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
	}
	/**
	 * Returns true when the number does not contain exactly 10 digits.
	 */
	public boolean validateNumber(String phone) {
		
		// Strips every non-digit before counting. For example, "(555) 123-4567" becomes
		// "5551234567", which has 10 digits, so the method returns false.
		String Regex = "[^\\d]";
		String PhoneDigits = phone.replaceAll(Regex, "");
		return PhoneDigits.length() != 10;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String id = "";
		// When the picker is cancelled, data may be null. The exception is then caught and id
		// stays empty, so the country code field is left unchanged.
		try {
			data.getStringExtra("name");
			id = data.getStringExtra("id");
			flag_img_.setVisibility(View.VISIBLE);
			// With the OFFLINE policy, Picasso loads the flag from its cache only. The image is
			// made visible even when the load finds nothing.
			Picasso.with(ChangeMob_num_Forgot_pwd.this).load(UrlUtility.BaseUrl + data.getStringExtra("flag")).networkPolicy(NetworkPolicy.OFFLINE).into(flag_img_);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a country code result that carries a non-empty id replaces the field's text.
		if (requestCode == Util.GET_COUNTRYCODE && id.length() != 0) {
			CountryCode.setText(id);
		}
	}
	/**
	 * Focus is captured before dispatch so the code can tell whether an EditText was being edited.
	 * The touch is converted into the focused view's parent coordinates. For example, a view at
	 * screen x 100 with left 20, touched at raw x 90, gives x = 10, which is left of 20 and so
	 * outside. An ACTION_UP outside the view hides the keyboard and the cursor; any other touch
	 * shows the cursor again.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
				((EditText) v).setCursorVisible(false);
			} else {
				((EditText) v).setFocusable(true);
				((EditText) v).setCursorVisible(true);
			}
		}
		return ret;
	}
	}
