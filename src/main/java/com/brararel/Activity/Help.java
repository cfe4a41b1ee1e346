/*
 * Help menu screen: Layout gives the layout id, Initalize sets the fonts and the "Help" title, and
 * help maps the tapped option to a reason label that it passes to Help_detailview as the "reason"
 * extra. onResume refreshes the side menu each time the screen comes back to the front.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.libraryclass.FontChanger;

import java.util.ArrayList;

public class Help extends MainActivity {

    private Context _mcontext;
    private TextView title_txt;
    private ImageView title_img;
    private Dialog mDialog;
    private ArrayList<Fragment> activities;

    @Override
    public int Layout() {
        return R.layout.help_activity;
    }

    @Override
    public void Initalize() {

        _mcontext = Help.this;

        try {
            View main_view = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
        } catch (Exception e) {

        }

        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);


        TextView title_txt = (TextView)findViewById(R.id.TitleTxt);
        ImageView title_img = (ImageView)findViewById(R.id.title_img);
        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("Help");
    }

    public void help(View v){
        String reason = "";
        // A view id not listed in the switch leaves reason empty, and the detail screen still
        // opens with "".
        switch (v.getId()){
            case R.id.lostitem:
                reason = "Lost item";
                break;
            case R.id.compliants:
                reason = "Compliants";
                break;
            case R.id.other:
                reason = "Other";
                break;
        }

        // The labels are fixed strings, spelled as written here, and the detail screen receives
        // them unchanged.
        Intent intent = new Intent(Help.this, Help_detailview.class)
                .putExtra("reason", reason);
        startActivity(intent);
        overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from refreshSidemenu is swallowed so resuming never fails because of it.
        try {
            refreshSidemenu();
        } catch (Exception e) {

        }
    }
}
