/*
 * Shows the name and contact number of the ride held in Util._objRide, which must be set before
 * this screen opens. Tapping the number opens the phone dialer with it filled in. The toolbar back
 * arrow closes the screen with a fade.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;

public class Contact extends AppCompatActivity {
	private TextView txt_contact, txt_name;
	private Dialog mDialog;
	private Context _mcontext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_contact);
		_mcontext = Contact.this;
		try {
			View main_view = findViewById(R.id.root_addstudent);
			FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
			fontChanger.replaceFonts((ViewGroup) main_view);
			Pick_meup_Passenger.SendScreenNameGoogleAnalytics(Contact.this, "Contact");
		} catch (Exception e) {
			
		
		}
		Toolbar mToolbar;
		TextView title_txt = (TextView) findViewById(R.id.TitleTxt);
		
		txt_contact = (TextView) findViewById(R.id.txt_contact);
		txt_name = (TextView) findViewById(R.id.txt_name);

		txt_name.setText(Util._objRide.getFull_name());
		// The empty-string prefix turns a non-text contact number into a string, because setText
		// with an int would be treated as a resource id.
		txt_contact.setText(""+Util._objRide.getContactnumber());
		txt_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only fills in the dialer and does not place the call, so no call
				// permission is needed. If no app can handle the intent, the exception is
				// swallowed.
				intent.setData(Uri.parse("tel:" + txt_contact.getText()));
				startActivity(intent);
				} catch (Exception e) {
					
				}
				
			}
		});
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Contact.this.finish();
				overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
			}
		});
		
		title_txt.setText("Contact");
		
		
		
	}
	
}
