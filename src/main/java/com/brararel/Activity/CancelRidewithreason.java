/*
 * Lets the passenger type a free-text cancellation reason and posts it to cancel the current ride.
 * Initalize sets up the toolbar, the title and a progress dialog, then wires the submit button. A
 * non-empty note is sent through Cancel_Ride to the same rides/cancel_ride path as the list
 * screen, using the ride and request ids from Util._objRide and the user id from the session. The
 * callback dismisses the spinner, shows the server's message and closes the screen when the server
 * reports success.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class CancelRidewithreason extends MainActivity {

    private Button btn_submit;
    private Dialog mDialog;
    private Context _mcontext;
    private EditText txt_note;
    private ImageView title_img;

    @Override
    public int Layout() {
        return R.layout.activity_cancelridereason;
    }

    @Override
    public void Initalize() {
        _mcontext = CancelRidewithreason.this;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // Font replacement and the analytics hit are wrapped so that a failure in either leaves
        // the rest of the setup running.
        try {
            View main_view = findViewById(R.id.root_lostitem);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(CancelRidewithreason.this, "CancelRide with reason accept");

        } catch (Exception ignored) {
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Back closes this screen with fade animations, so the ride is not cancelled.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });
        btn_submit = (Button) findViewById(R.id.btn_submit);
        txt_note = (EditText) findViewById(R.id.txt_note);

        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);
        TextView title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_img = (ImageView) findViewById(R.id.title_img);
        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("Reason");

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero-length note is refused with a toast. A note made only of spaces
                // counts as text and is sent as typed.
                if (txt_note.getText().toString().length() != 0) {
                    try {
                        // If show throws, the exception is ignored so the request is still sent.
                        mDialog.show();
                    } catch (Exception ignored) {
                    }

                    // The ids are read at the moment of the tap, from the ride held in
                    // Util._objRide.
                    String ride_id = Util._objRide.getRide_id();
                    String req_id = Util._objRide.getid();
                    String userid = SessionManager.getSession(Util.session_USERID, _mcontext);
                    Map<String, String> params = new HashMap<>();
                    params.put("reason", txt_note.getText().toString());
                    // For ride 12, request 34 and user 5, this posts to
                    // rides/cancel_ride/12/34/5.json, with the typed note as the reason parameter.
                    new Cancel_Ride("rides/cancel_ride/" + ride_id + "/" + req_id + "/" + userid + ".json", params);
                } else {
                    oToast.bottomToast(getApplicationContext(), "Please enter your reason.");
                }
            }
        });
    }
    /**
     * Cancel_Ride webservice call. This weservice will cancel the ride if cancel ride reason is selected.
     */

    private class Cancel_Ride implements Result {
        /**
         * Constructing the object sends the POST, with this object as the Result callback.
         */
        public Cancel_Ride(String _url, Map<String, String> params) {
            try {
                Log.e("", "Cancel_Ride" + _url + "__params__" + params.toString());
                VolleyResponse mResponse = new VolleyResponse(CancelRidewithreason.this, this, _url, params, Util.POST);
                mResponse.execute();
            } catch (Exception ignored) {
            }
        }

        /**
         * Shows the server message whatever the outcome and closes only on success "1", setting
         * Util.ride_cancelled for other screens. An unreadable reply shows a notice.
         */
        @Override

        public void getResult(boolean success, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception ignored) {
            }
            // When success is false, only the spinner closes: no message is shown and the screen
            // stays open for another try.
            if (success) {
                try {
                    JSONObject mainJsonobj = new JSONObject(result);
                    // Expects a reply of the form {"return":{"success":...,"msg":...}}. A missing
                    // key throws and leads to the notice in the catch block.
                    JSONObject data_json = mainJsonobj.getJSONObject("return");
                    oToast.bottomToast(_mcontext, data_json.getString("msg"));
                    if (data_json.getString("success").equals("1")) {
                        Util.ride_cancelled = true;
                        finish();
                    }
                } catch (Exception e) {
                    oToast.bottomToast(_mcontext, Util.MSG_NONET);
                }
            }
        }
    }

}
