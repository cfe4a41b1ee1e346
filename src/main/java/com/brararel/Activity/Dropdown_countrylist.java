/*
 * Turns typed text into a chosen place and hands its name and coordinates back to the calling
 * screen. Each edit starts an Autocomplete task whose result refills two index-matched lists,
 * names for display and place ids for lookup. A tap on a suggestion starts a PlaceDetails request
 * by place id, and its reply sets the result and finishes.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.libraryclass.Execute_API;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Place search (despite the name): Google place autocomplete as the user types, then the picked
 * place's details. Returns "placename", "latitude" and "longitude" to the caller.
 */
public class Dropdown_countrylist extends AppCompatActivity {
    /**
     * Read again when a suggestion reply arrives, to tell whether the reply is stale.
     */
    private EditText place_edt;
    private ArrayAdapter<String> adapter;
    /**
     * names and placeids are parallel: the same index refers to the same place.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> placeids = new ArrayList<>();
    /**
     * Shown from a tap until the details reply arrives.
     */
    private Dialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);
        try {
            // Font and analytics failures are swallowed so the screen still opens.
            FontChanger fontChanger = new FontChanger(getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) findViewById(R.id.root));
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
        } catch (Exception e) {
        }
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The caller's request code names what is searched for.
        ((TextView) findViewById(R.id.TitleTxt)).setText(getIntent().getIntExtra("resultcode", 0) == Util.GET_PLACES_SOURCE
                ? "Pickup Location" : "Drop Location");
        View view = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(view);

        place_edt = (EditText) findViewById(R.id.place_edt);
        ListView list_view = (ListView) findViewById(R.id.list_view);
        // The adapter wraps the names list itself, so clearing and refilling it and then notifying
        // updates the view.
        adapter = new ArrayAdapter<>(this, R.layout.include_textview, names);
        list_view.setAdapter(adapter);
        place_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text sends no request and leaves the previous
                // suggestions shown.
                if (s.toString().trim().length() != 0) {
                    // A task is started for every edit, so several may be in flight at once;
                    // onPostExecute discards the out-of-date ones.
                    new Autocomplete().execute(s.toString());
                }
            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    pDialog.show();
                } catch (Exception e) {
                }
                // The tapped position indexes both lists to get the label and the id.
                new PlaceDetails(names.get(position), placeids.get(position));
            }
        });
    }

    /**
     * Suggestions for the typed text through PickPassenger's autocomplete; a reply for text that
     * has changed since is dropped.
     */
    private class Autocomplete extends AsyncTask<String, Void, ArrayList> {
        String input;

        @Override
        protected ArrayList doInBackground(String... params) {
            // Kept so onPostExecute can compare it with the field's current text.
            input = params[0];
            return PickPassenger.autocomplete(input);
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            // The comparison is on the exact, untrimmed text; a null result also keeps the old
            // list.
            if (result == null || !input.equals(place_edt.getText().toString())) {
                return;
            }
            names.clear();
            placeids.clear();
            names.addAll(result);
            // Place ids are taken by index from PickPassenger.placeid, alongside the names just
            // added.
            placeids.addAll(PickPassenger.placeid);
            adapter.notifyDataSetChanged();
        }
    }

    private class PlaceDetails implements Result {
        String placename;

        public PlaceDetails(String _placename, String placeid) {
            placename = _placename;
            // A GET with no form parameters; the place id and key travel in the query string.
            new Execute_API(Dropdown_countrylist.this, this, UrlUtility.GoogleUrl + "place/details/json?placeid="
                    + placeid + "&key=" + Util.APIKEY, null, Util.GET).execute();
        }

        @Override
        public void getResult(boolean success, String result) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                // Coordinates are read from result.geometry.location.
                JSONObject location = new JSONObject(result).getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                Intent data = new Intent();
                data.putExtra("placename", placename);
                data.putExtra("latitude", location.getDouble("lat"));
                data.putExtra("longitude", location.getDouble("lng"));
                // On any parse failure the screen stays open with the dialog dismissed, so the
                // user can tap another suggestion.
                setResult(RESULT_OK, data);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
