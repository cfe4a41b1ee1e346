/*
 * Lists the passenger cancellation reasons fetched from
 * rides/cancel_ride_reason.json?type=passenger and lets the user cancel the current ride with one
 * of them. GetReasons appends the reasons to the shared _Reasons list that the TagAdapter
 * displays. Tapping the reason named "other", in any letter case, closes this screen and opens
 * CancelRidewithreason for a typed reason. Tapping any other reason asks for confirmation and then
 * posts it through Cancel_Ride. The ride and request ids come from Util._objRide and the user id
 * from the session. One spinner, mDialog, is shown during each request and dismissed in each
 * callback.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brararel.Adapter.TagAdapter;
import com.brararel.DataClass.Place;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.MaterialDialog;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancelRide extends AppCompatActivity {
    private Context _mcontext;
    /**
     * The same list instance is given to the adapter and to GetReasons, so rows appear only
     * because getResult appends to this list and then calls notifyDataSetChanged.
     */
    private ArrayList<Place> _Reasons;
    private ListView list;
    private TagAdapter adapter;
    private Dialog mDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);

        _mcontext = CancelRide.this;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        // Font and analytics setup are wrapped so that any exception from them is swallowed and
        // the screen still builds.
        try {
            View main_view = findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(CancelRide.this, "Cancel Ride");
        } catch (Exception ignored) {
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The back arrow closes the screen with fade animations and sends no cancel request.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        _Reasons = new ArrayList<>();
        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);

        TextView title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_txt.setText("Reason");

        list = (ListView) findViewById(R.id.list_view);
        adapter = new TagAdapter(_mcontext, _Reasons);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The comparison uses toLowerCase, so "Other" or "OTHER" also opens the
                // typed-reason screen. finish runs first, so this list is no longer in the back
                // stack under that screen.
                if (_Reasons.get(position).getName().toLowerCase().equals("other")) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), CancelRidewithreason.class));
                } else {
                    // Every reason other than "other" needs a Yes in this confirmation dialog
                    // before anything is sent.
                    final MaterialDialog mMaterialDialog = new MaterialDialog(CancelRide.this);
                    mMaterialDialog
                            .setTitle("Cancel Ride")
                            .setMessage("Are you sure you want to cancel this ride?")
                            .setPositiveButton("Yes", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // If show throws, the exception is ignored so the cancel
                                        // request is still sent.
                                        mDialog.show();
                                    } catch (Exception ignored) {
                                    }

                                    // The ids are read when Yes is tapped, from the ride currently
                                    // held in Util._objRide.
                                    String ride_id = Util._objRide.getRide_id();
                                    String req_id = Util._objRide.getid();
                                    String userid = SessionManager.getSession(Util.session_USERID, _mcontext);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("reason", _Reasons.get(position).getName());
                                    // For ride 12, request 34 and user 5, this posts to
                                    // rides/cancel_ride/12/34/5.json with the reason as a form
                                    // parameter. position is final, so the reason sent is the row
                                    // that was tapped.
                                    new Cancel_Ride("rides/cancel_ride/" + ride_id + "/" + req_id + "/" + userid + ".json", params);
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mMaterialDialog.dismiss();
                                }
                            })
                            .setCanceledOnTouchOutside(true)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            })
                            .show();
                }
            }
        });
        // Started last, after the adapter is attached, so the rows added in the callback have a
        // list view to show them in.
        new GetReasons("rides/cancel_ride_reason.json?type=passenger", _Reasons);

    }

    /**
     * Cancel_Ride webservice call. This weservice will cancel the ride if cancel ride reason is selected.
     */

    private class Cancel_Ride implements Result {
        /**
         * Creating the object logs the URL and parameters and sends the POST, with this object as
         * the Result callback.
         */
        public Cancel_Ride(String _url, Map<String, String> params) {
            try {
                Log.e("", "Cancel_Ride" + _url + "__params__" + params.toString());
                VolleyResponse mResponse = new VolleyResponse(CancelRide.this, this, _url, params, Util.POST);
                mResponse.execute();
            } catch (Exception ignored) {
            }
        }

        /**
         * The dialog is always dismissed; the screen closes only when return.success equals "1",
         * and Util.ride_cancelled tells other screens the ride ended. Otherwise the server's message,
         * or for an unreadable reply a notice, is shown.
         */
        @Override
        public void getResult(boolean success, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception ignored) {
            }
            try {
                // When success is false, nothing is shown and the screen stays open; the only
                // effect is the spinner closing above.
                if (success) {
                    JSONObject data_json = new JSONObject(result);
                    data_json = data_json.getJSONObject("return");
                    // The expected reply has the form {"return":{"success":"1","msg":...}}.
                    // Because getString converts numbers to text, a numeric 1 also matches.
                    if (data_json.getString("success").equals("1")) {
                        Util.ride_cancelled = true;
                        finish();
                    } else {
                        oToast.bottomToast(_mcontext, data_json.getString("msg"));
                    }
                }
            } catch (Exception e) {
                oToast.bottomToast(_mcontext, Util.MSG_NONET);
            }
        }
    }

    /**
     * GetReasons webservice call. If user want to cancel ride then this webservice will auto populate the reason that should be selected if any one wants to cancel ride
     */

    private class GetReasons implements Result {

        /**
         * This field shadows the activity's list of the same name, but the constructor stores that
         * same instance in it.
         */
        ArrayList<Place> _Reasons;

        /**
         * Shows the spinner first, then sends the GET with this object as the callback.
         */
        public GetReasons(String _url, ArrayList<Place> _Reasons) {
            try {
                mDialog.show();
            } catch (Exception ignored) {
            }
            try {
                this._Reasons = _Reasons;
                Log.e("", "URL__" + _url);
                VolleyResponse mResponse = new VolleyResponse(_mcontext, this, _url, null, Util.GET);
                mResponse.execute();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception ignored) {
            }
            if (success) {
                try {
                    JSONObject mainJsonobj = new JSONObject(result);
                    // Expects return_arr.reasons to be an array of objects that each have a name.
                    // For [{"name":"Driver late"},{"name":"Other"}], two rows are added, and the
                    // second one leads to the typed-reason screen.
                    JSONArray data_json_array = mainJsonobj.getJSONObject("return_arr").getJSONArray("reasons");
                    // New entries are appended and the list is never cleared, so it holds exactly
                    // the reasons from this one request. An empty array leaves the list empty.
                    for (int i = 0; i < data_json_array.length(); i++) {
                        Place _place = new Place();
                        _place.setName(data_json_array.getJSONObject(i).getString("name"));
                        _Reasons.add(_place);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A parse failure is only logged, so the list keeps whatever had been added
                    // before the error.
                    Log.e(">>>Exception", "" + e);
                }
            }
        }
    }

}
