/*
 * Shows a list of places fetched from the server and returns the one the user taps to the calling
 * activity. onCreate reads the step, title and other extras, shows a progress dialog and binds a
 * TagAdapter to the initially empty _places list. When step equals Util.GET_COUNTRYCODE,
 * GetCountryCodes requests the country code list. It hides the dialog, fills that same list from
 * the JSON reply and rebinds the adapter. A tap puts the item's name, id and flag plus the step
 * into an intent and finishes with step as the result code.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brararel.Adapter.TagAdapter;
import com.brararel.DataClass.Place;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class List_Activity extends AppCompatActivity {
    private ListView list;
    private TagAdapter adapter;
    private Context _mcontext;
    private Dialog mDialog;
    private String state = "", country = "", title = "";
    private ArrayList<Place> places;
    /**
     * Identifies which pick the caller asked for. It selects the request in onCreate and also
     * serves as the result code, so a caller that opens several lists can tell the answers apart.
     */
    private int step = 0;
    private String taxitype;
    private  ArrayList<Place>_places;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        try {
            View main_view = List_Activity.this.findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(this.getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(List_Activity.this,getLocalClassName());
        }catch (Exception e){}
        overridePendingTransition(R.drawable.fade_in,R.drawable.fade_out);
        _mcontext = List_Activity.this;
        places = new ArrayList<>();
        Bundle _bundle = this.getIntent().getExtras();
        // The progress dialog is shown before loading starts and is dismissed in
        // GetCountryCodes.getResult.
        View view=View.inflate(_mcontext,R.layout.progress_bar,null);
        mDialog = new Dialog(_mcontext,R.style.NewDialog);
        mDialog.setContentView(view);
        mDialog.show();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List_Activity.this.overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                List_Activity.this.finish();
            }
        });
        step = 0;
        // Each extra is read in its own try, so a missing extras bundle leaves the defaults in
        // place: step 0 and empty strings.
        try {
            step = _bundle.getInt("step", 0);
        } catch (Exception e) {
        }

        try {
            state = _bundle.getString("state");
        }catch (Exception e){
        }
        try{
            country = _bundle.getString("country");
        }catch (Exception e){
        }
        try{
            title = _bundle.getString("title");
        }catch (Exception e){
        }
        try{
            taxitype = _bundle.getString("taxitype");
        }catch (Exception e){
        }
        TextView title_txt=(TextView)findViewById(R.id.TitleTxt);
        ImageView title_img=(ImageView)findViewById(R.id.title_img);
        title_img.setVisibility(View.GONE);
        title_txt.setText(title);

        _places = new ArrayList<>();
        list = (ListView) findViewById(R.id.list_view);
        // The adapter and the click handler share _places. GetCountryCodes appends into this same
        // list, so a tapped position indexes the entry drawn at that row.
        adapter = new TagAdapter(_mcontext, _places);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                try {
                    intent.putExtra("name", _places.get(position).getName());
                    intent.putExtra("id", _places.get(position).getId());
                    intent.putExtra("flag",_places.get(position).getFlagImg());
                    intent.putExtra("step", step);
                    // For a country code pick, id holds the entry's prefix_code and flag holds its
                    // flag_image, as stored by GetCountryCodes. The result code is step, not
                    // RESULT_OK.
                    setResult(step, intent);
                    finish();
                } catch (Exception e) {
                }
            }
        });
        if(step==Util.GET_COUNTRYCODE) {
            new GetCountryCodes("countries/country_codes.json", _places);
        }

    }


    private class GetCountryCodes implements Result
    {
        /**
         * Refers to the list passed in, which is _places from onCreate.
         */
        ArrayList<Place> places;

        public GetCountryCodes(String _url, ArrayList<Place> _places) {
            try {
                places=_places;
                Log.e("","GetCountryCodes__"+_url);
                // Sends a GET with no parameters. This object is the Result callback that receives
                // the response.
                new VolleyResponse(_mcontext, this, _url,null, Util.GET).execute();
            } catch (Exception e) {}

        }
        @Override
        public void getResult(boolean success, String result) {
            try{
                mDialog.dismiss();
            }catch (Exception e){}
            // On a failed request the dialog is hidden and the list stays empty.
            if(success) {
                try {
                    // Expects a body shaped like
                    // {"return_arr":{"country_codes":[{"name":..,"prefix_code":..,"flag_image":..}]}}.
                    // A missing key at any level throws, and the exception is only logged.
                    JSONObject return_arr = new JSONObject(result).getJSONObject("return_arr");
                    JSONArray country_codes=return_arr.getJSONArray("country_codes");
                    // Entries are appended in server order. For example, if the third entry lacks
                    // a key, the first two stay in the list, but the rebind below is skipped, so
                    // they are not redrawn.
                    for(int i=0;i<country_codes.length();i++)
                    {
                        Place _place=new Place();
                        _place.setName(country_codes.getJSONObject(i).getString("name"));
                        _place.setId(country_codes.getJSONObject(i).getString("prefix_code"));
                        _place.setFlagImg(country_codes.getJSONObject(i).getString("flag_image"));
                        places.add(_place);
                    }
                    list = (ListView) findViewById(R.id.list_view);
                    // A new adapter over the same list is set, which makes the ListView show the
                    // appended entries.
                    adapter = new TagAdapter(_mcontext, places);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    com.brararel.constant.Log.e(">>>Exception",""+e);
                }
            }
        }
    }
}
