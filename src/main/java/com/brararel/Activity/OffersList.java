/*
 * Shows the signed-in user's promotion coupons. On create it sets up a toolbar whose back arrow
 * closes the screen, then the getPromtions helper requests the coupons with a GET for the stored
 * user id while a progress dialog is shown. When the reply arrives, each coupon is flattened into
 * a map of expiry, name, description and ride count for OffersAdapter. The empty message appears
 * when the list is empty or the reply cannot be read.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brararel.Adapter.OffersAdapter;
import com.brararel.R;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersList extends AppCompatActivity {

    private Dialog pDialog;
    private TextView txt_title;
    private ListView promotion_list;
    private Toolbar mToolbar;
    String user_id = "";
    OffersAdapter adapter;
    TextView mEmptyTxt;
    ArrayList<HashMap<String, String>> mPromotoinList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_list);

        txt_title = (TextView) findViewById(R.id.TitleTxt);
        // The stored user id forms part of the request path.
        user_id = SessionManager.getSession(Util.session_USERID, OffersList.this);
        promotion_list = (ListView) findViewById(R.id.promotionlist);
        mEmptyTxt = (TextView) findViewById(R.id.mEmptyTxt);
            /* Toolbar */
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("Offers List");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        View progressView = View.inflate(OffersList.this, R.layout.progress_bar, null);
        pDialog = new Dialog(OffersList.this, R.style.NewDialog);
        pDialog.setContentView(progressView);


        // The URL is built from the user id; for id "12" it is "/user_coupons/promotions/12.json".
        // The constructor starts the request, so nothing needs to keep a reference to it.
        new getPromtions("/user_coupons/promotions/" + user_id + ".json");

    }

    /**
     * The constructor shows the progress dialog and sends the GET; getResult is called with the
     * reply body.
     */
    class getPromtions implements Result {
        JSONArray mArr;
        private JSONObject return_arr, coupon;
        HashMap<String, String> mMap;

        public getPromtions(String url) {
            try {
                pDialog.show();
            } catch (Exception e) {
            }
            System.out.println("*****************" + url);
            new VolleyResponse(OffersList.this, this, url, null, Util.GET).execute();

        }

        @Override
        public void getResult(boolean isSuccess, String response) {
            System.out.println("*****PROMOTIONS************" + response);
            // A new list on every result, so a repeated request never adds to older entries.
            mPromotoinList = new ArrayList<>();
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                // Any parse failure, including a failed request whose body is not this JSON,
                // shows the empty message and says so.
                return_arr = new JSONObject(response).getJSONObject("return_arr");
                mArr = return_arr.getJSONArray("coupons");
                if(mArr.length()!=0) {
                    for (int i = 0; i < mArr.length(); i++) {
                        mMap = new HashMap<>();
                        // The expiry comes from the outer entry, and the other fields from its
                        // nested "coupon" object. These keys are the ones passed to OffersAdapter.
                        mMap.put("exp_date", mArr.getJSONObject(i).getString("expiry"));
                        coupon = mArr.getJSONObject(i).getJSONObject("coupon");
                        mMap.put("name", coupon.getString("name"));
                        mMap.put("description", coupon.getString("description"));
                        mMap.put("number_of_rides", coupon.getString("number_of_rides"));
                        mPromotoinList.add(mMap);
                    }
                    adapter = new OffersAdapter(OffersList.this, mPromotoinList);
                    promotion_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }else{
                    // A coupon array with zero entries shows the empty message, and no adapter is
                    // set.
                    mEmptyTxt.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
                mEmptyTxt.setVisibility(View.VISIBLE);
                // Every failure shows the no-network message, even when the reply arrived but had
                // an unexpected shape.
                oToast.bottomToast(getApplicationContext(), Util.MSG_NONET);

            }

        }
    }
}
