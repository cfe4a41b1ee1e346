package com.brararel.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import org.json.JSONObject;

public class AboutApp extends AppCompatActivity {

    private Dialog pDialog;
    private Toolbar mToolbar;
    /**
     * txt_title is the toolbar title. title and txt_content are filled later by AboutUs.getResult.
     */
    private TextView txt_title, txt_content, title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        txt_title = (TextView) findViewById(R.id.TitleTxt);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("About App");
        txt_content = (TextView) findViewById(R.id.txt_content);
        title = (TextView) findViewById(R.id.txt_title1);
        TextView txt_cpyright = (TextView) findViewById(R.id.txt_cpyright);

        txt_cpyright.setText(Html.fromHtml("\u00a9 2017 <b>Ridely.</b> All rights reserved."));
        TextView txt_version = (TextView) findViewById(R.id.txt_version);
        txt_version.setText("Version 1.9");
        findViewById(R.id.title_img).setVisibility(View.GONE);
        // Font replacement and the analytics screen hit are wrapped together, so a failure in
        // either is ignored and the rest of onCreate still runs.
        try {
            View main_view = findViewById(R.id.root_aboutus);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(AboutApp.this, "About App");
        } catch (Exception ignored) {
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Pressing back opens Source_MapActivity as a new activity instead of returning to the
        // previous screen, then closes this one.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(AboutApp.this,Source_MapActivity.class);
                startActivity(i);
                AboutApp.this.overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                finish();
            }
        });
        // Create object for AboutUs class and call about_app webservice
        new AboutUs("pages/about_app.json");
        // The spinner stays up until AboutUs.getResult dismisses it. Both of its paths dismiss it,
        // so a reply of any kind removes it.
        View view = View.inflate(AboutApp.this, R.layout.progress_bar, null);
        pDialog = new Dialog(AboutApp.this, R.style.NewDialog);
        pDialog.setContentView(view);
        pDialog.show();
    }
    /**
     * Opens the developer's website.
     */

    public void redirect(View v){
        // Any failure to open the link is ignored silently, such as an ActivityNotFoundException
        // when no app handles ACTION_VIEW.
        try{
            String url = "https://www.appmaker.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }catch(Exception e){}
    }

    /**
     * Web service call for about app. It shows the title and description of the app.
     */

    public class AboutUs implements Result {
        /**
         * Constructing the object sends the request: the GET is executed from here with this
         * object as the Result callback, so callers need nothing beyond new.
         */
        public AboutUs(String url) {
            VolleyResponse mResponse = new VolleyResponse(AboutApp.this, this, url, null, Util.GET);
            mResponse.execute();
        }

        /**
         * Expects JSON with return_arr.title and return_arr.description; the success flag is
         * ignored and a failed request or parse closes the dialog and says so.
         */
        @Override
        public void getResult(boolean success, String result) {
            try {
                JSONObject obj = new JSONObject(result);
                // Renders "About" in blue, followed by the server title, all in bold. A title of
                // "Ride" shows as "About Ride".
                title.setText(Html.fromHtml("<b><font  color='#0098D7' >About</font> " + obj.getJSONObject("return_arr").getString("title")
                        + "</b>"));
                txt_content.setText(obj.getJSONObject("return_arr").getString("description"));
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
                oToast.bottomToast(getApplicationContext(), Util.MSG_NONET);
            }
        }
    }
}
