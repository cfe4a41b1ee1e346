/*
 * Shows the user's referral promo code and lets them share a message about it. Layout supplies the
 * layout id, and Initalize finds the views, wires the share button and requests
 * "users/get_referral_code.json" with the stored user id as "id". Get_referral_code fills the
 * code, the share text and the HTML description when the reply's "success" is "1". Until that
 * reply arrives share_msg stays empty, so sharing earlier sends empty text.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Free_Rides extends MainActivity {
    TextView promocode, txt_title, message;
    Toolbar mToolbar;
    private Dialog pDialog;
    /**
     * Set from the server's "referral_message"; stays empty until a reply with success "1".
     */
    String share_msg = "";

    @Override
    public int Layout() {
        return R.layout.activity_free__rides;
    }

    @Override
    public void Initalize() {
        txt_title = (TextView) findViewById(R.id.TitleTxt);
        promocode = (TextView) findViewById(R.id.promocode);
        message = (TextView) findViewById(R.id.message);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("Free Ride");


        try {
            View main_view = findViewById(R.id.activity_freerides);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, "Free Rides");
        } catch (Exception e) {

        }

        // The chooser lists the apps that accept plain text shared with ACTION_SEND.
        findViewById(R.id.share_promo_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share_msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, " Message"));
            }
        });

        // The dialog has to exist before the request starts, because Get_referral_code shows it in
        // its constructor.
        View view = View.inflate(Free_Rides.this, R.layout.progress_bar, null);
        pDialog = new Dialog(Free_Rides.this, R.style.NewDialog);
        pDialog.setContentView(view);
        Map<String, String> mMap = new HashMap<>();
        mMap.put("id", SessionManager.getSession(Util.session_USERID, Free_Rides.this));
        new Get_referral_code("users/get_referral_code.json", mMap);

    }

    class Get_referral_code implements Result {
        String _Success_Msg = "", user_id = "";
        private JSONObject return_arr;

        public Get_referral_code(String url, Map<String, String> _param) {
            try {
                pDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(Free_Rides.this, this, url, _param, Util.POST).execute();
        }

        /**
         * The success flag is not checked; the result string is parsed either way, and a reply
         * that is not JSON or lacks "return" ends in the catch with the views unchanged.
         */
        @Override
        public void getResult(boolean success, String result) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                JSONObject jobj = new JSONObject(result);
                Log.e("*****", "" + jobj);

                return_arr = jobj.getJSONObject("return");
                // "success" is compared as a string, so only "1" fills the views; any other value
                // leaves them as they are.
                if (return_arr.getString("success").equals("1")) {
                    promocode.setText("" + return_arr.getString("referral_code"));
                    share_msg = return_arr.getString("referral_message");
                    message.setText(Html.fromHtml(return_arr.getString("referral_description")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
