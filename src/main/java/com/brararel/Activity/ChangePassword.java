/*
 * Lets a signed-in user change their password. The submit button checks the current, new and
 * confirm fields, then ChangePasswordAPI posts the session user id and the trimmed values to
 * users/change_password.json. The shared progress dialog stays shown until the reply arrives. The
 * screen closes only when the server reports success.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
	private Toolbar mToolbar;
	public Dialog pDialog;
	EditText mCurrent_Pwd, mNew_Pwd, mConfirm_Pwd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		try {
			View main_view = findViewById(R.id.mRoot);
			FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
			fontChanger.replaceFonts((ViewGroup) main_view);
			Pick_meup_Passenger.SendScreenNameGoogleAnalytics(ChangePassword.this, "ChangePassword");
				} catch (Exception e) {
		}
		// The toolbar is not set as the support action bar. Its icon and back listener are
		// attached to it directly.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
		
		TextView title_txt = (TextView) findViewById(R.id.TitleTxt);
		title_txt.setText("Change Password");
		
		mConfirm_Pwd = (EditText) findViewById(R.id.mConf_Pwd);
		mCurrent_Pwd = (EditText) findViewById(R.id.mCur_Pwd);
		mNew_Pwd = (EditText) findViewById(R.id.mNew_Pwd);
				
		// The progress dialog is built before the submit listener can create a ChangePasswordAPI
		// that shows it.
		View view = View.inflate(this, R.layout.progress_bar, null);
		pDialog = new Dialog(this, R.style.NewDialog);
		pDialog.setContentView(view);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
			}
		});
		
		findViewById(R.id.mBtn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks stop at the first failure: all fields filled, each at least 6 characters
				// once trimmed as sent, then new equals confirm.
				if (mConfirm_Pwd.length() == 0 || mCurrent_Pwd.length() == 0 || mNew_Pwd.length() == 0) {
					oToast.bottomToast(ChangePassword.this, "Enter your password");
				} else if (mCurrent_Pwd.getText().toString().trim().length() < 6 || mConfirm_Pwd.getText().toString().trim().length() < 6 || mNew_Pwd.getText().toString().trim().length() < 6) {
					oToast.bottomToast(ChangePassword.this, "Password should be minimum 6 character ");
				} else if (!mNew_Pwd.getText().toString().equals(mConfirm_Pwd.getText().toString())) {
					oToast.bottomToast(ChangePassword.this, "Password mismatch ");
				} else {
					
					Map<String, String> _param = new HashMap<>();
					// The id is read from the session under Util.session_USERID, the same key the
					// mobile-change screen saves in profile mode.
					_param.put("id", "" + SessionManager.getSession(Util.session_USERID, ChangePassword.this));
					_param.put("current_password", "" + mCurrent_Pwd.getText().toString().trim());
					_param.put("new_password", "" + mNew_Pwd.getText().toString().trim());
					_param.put("confirm_password", "" + mConfirm_Pwd.getText().toString().trim());
					new ChangePasswordAPI("users/change_password.json", _param);
				}
			
			}
		});
		
		
	
	}
	/**
	 * Hides the keyboard and the cursor when a touch ends outside the EditText that was focused.
	 * It works the same way as the handler on the mobile-change screen, converting raw coordinates
	 * into the focused view's parent coordinates.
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
	/**
	 * Creating an instance sends the POST at once. getResult dismisses the dialog before it parses
	 * the reply, so the dialog closes even when parsing fails.
	 */
	public class ChangePasswordAPI implements Result {
		
		
		private JSONObject return_arr;
		private String message = "";
		private String _success = "";
		
		
		public ChangePasswordAPI(String url, Map<String, String> _param) {
			try {
				pDialog.show();
			} catch (Exception e) {
			}
			new VolleyResponse(ChangePassword.this, this, url, _param, Util.POST).execute();
			
		}
		
		@Override
		public void getResult(boolean success, String result) {
			Log.e(">>>>>", "CalculateDistance====" + result);
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
			JSONObject jObj;
			try {
				jObj = new JSONObject(result);
				return_arr = jObj.getJSONObject("return_arr");
				
				// A reply without "return_arr" or an integer "success" falls into the catch, which
				// shows a failure toast with the dialog already dismissed.
				if (return_arr.getInt("success") == 0) {
					oToast.bottomToast(ChangePassword.this, "" + return_arr.getString("msg"));
				} else {
					oToast.bottomToast(ChangePassword.this, "" + return_arr.getString("msg"));
					// Any non-zero integer "success" closes the screen after showing the server's
					// "msg", while 0 keeps the fields open for another try.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				oToast.bottomToast(ChangePassword.this, Util.MSG_NONET);
			}
			
		}
	}
	
	
	
	

}
