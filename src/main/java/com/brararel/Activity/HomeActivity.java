package com.brararel.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;

/**
 * Start screen with sign-in and register buttons; it also stores the push token in the session
 * once one is available.
 */
public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        findViewById(R.id.Sign_InBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mInten = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(mInten);
                overridePendingTransition(R.drawable.fade_in,R.drawable.fade_out);
            }
        });
        // The body of this check is empty, so a saved email and password change nothing here.
        if (!SessionManager.getSession(Util.session_USEREMAIL, HomeActivity.this).equals("") &&
                !SessionManager.getSession(Util.session_USERPASSWORD, HomeActivity.this).equals("")) {
        }
        findViewById(R.id.RegisterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(HomeActivity.this, RegisterActivity.class);
                startActivity(mIntent);
            }
        });
        try {
            View main_view = HomeActivity.this.findViewById(R.id.root_spalsh);
            FontChanger fontChanger = new FontChanger(this.getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(HomeActivity.this, getLocalClassName());
        } catch (Exception e) {
        }
        fetch();
    }
    /**
     * Saves the current push token, even null, under the device id key and calls itself again
     * every 3 seconds until it gets one that is not empty or the screen closes.
     */
    public void fetch() {
        try {
            String device_id = FirebaseInstanceId.getInstance().getToken();
            SessionManager.saveSession(Util.session_DEVICEID, device_id,HomeActivity.this);
            Log.e("device_id", ">>" + device_id);
            // Retry until the push token is available
            if(device_id==null || device_id.length()==0){
                // The handler is bound to the main thread's looper, so each retry runs on the UI
                // thread. The retries stop once the activity is finishing.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            fetch();
                        }
                    }
                },3000);
            }
        } catch (Exception e) {
            Log.e("Exception", "" + e);
        }
    }
}
