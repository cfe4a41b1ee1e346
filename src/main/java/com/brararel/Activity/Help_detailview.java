/*
 * Lets a signed-in user send a free-text help complaint to the server, and closes the screen once
 * the server accepts it. Initalize builds the toolbar, a progress dialog and the two buttons, and
 * reads an optional "reason" extra from the starting intent. Pressing submit with a non-empty note
 * packs the user id, a fixed type, the note and the reason into a map and hands it to
 * Add_Complaint. Add_Complaint shows the progress dialog and posts the map. Its getResult callback
 * hides the dialog, then shows either a success alert that finishes the activity or a toast with
 * the server message.
 */
package com.brararel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Help_detailview extends MainActivity{
    private TextView title_txt;
    private Button help_btn_cancel;
    private Button btn_submit;
    private EditText txt_note;
    private Context _mcontext;
    /**
     * Created in Initalize. It is shown by the Add_Complaint constructor and dismissed in
     * getResult.
     */
    private Dialog pDialog;
    /**
     * Defaults to empty, so the request still carries a reason key when the intent has no such
     * extra.
     */
    private String reason = "";
    @Override
    public int Layout()
    {
        return R.layout.help_activity_complaints;
    }
    @Override
    public void Initalize(){
        // Font replacement and the analytics screen report are wrapped so that any failure there
        // is swallowed and the rest of the setup still runs.
        try {
            View main_view = Help_detailview.this.findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(this.getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(Help_detailview.this,getLocalClassName());
        }catch (Exception e){}
        _mcontext=Help_detailview.this;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        title_txt=(TextView) findViewById(R.id.TitleTxt);
        ImageView title_img=(ImageView) findViewById(R.id.title_img);
        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("Help");
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Help_detailview.this.finish();
                overridePendingTransition(R.drawable.fade_in,R.drawable.fade_out);
            }
        });
        View viewdialog=View.inflate(_mcontext,R.layout.progress_bar, null);
        pDialog=new Dialog(_mcontext,R.style.NewDialog);
        pDialog.setContentView(viewdialog);
        try {
            // A missing extras bundle or a missing key throws here, because a null string has no
            // toString. The exception is swallowed and reason stays the empty string.
            reason = getIntent().getExtras().getString("reason").toString();
        }catch (Exception e){}
        btn_submit = (Button) findViewById(R.id.help_btn_submit);
        help_btn_cancel = (Button) findViewById(R.id.help_btn_cancel);
        txt_note = (EditText) findViewById(R.id.txt_note);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero-length note is rejected. A note made only of spaces passes and is
                // sent as it is.
                if (txt_note.getText().toString().length() != 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", SessionManager.getSession(Util.session_USERID, _mcontext));
                    params.put("type",Util.type[1]);
                    params.put("description",txt_note.getText().toString());
                    params.put("reason",reason);
                    new Add_Complaint("helps/add.json",params);
                } else {
                    oToast.bottomToast(_mcontext, "Plaese enter your complaint");
                }
            }
        });
        help_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Help_detailview.this.finish();
                overridePendingTransition(R.drawable.fade_in,R.drawable.fade_out);
            }
        });
    }
    /**
     * Each instance performs one request. Constructing it shows the progress dialog and starts the
     * call, passing itself as the Result callback so that getResult runs when the response
     * arrives.
     */
    private class Add_Complaint implements Result {
        public Add_Complaint(String _url,Map<String,String >params) {
            try{
                pDialog.show();
            }catch (Exception e){}
            try {
                // Util.POST selects the request method, and the map built in the submit handler is
                // sent as its parameters.
                new VolleyResponse(_mcontext,this,_url,params,Util.POST).execute();
            } catch (Exception e) {}
        }
        @Override
        public void getResult(boolean success, String result)  {
            Log.e("Add_Complaint response" ,""+result);
            try{
                pDialog.dismiss();
            }catch (Exception e){}
            try {
                // When success is false, nothing happens beyond dismissing the dialog. Malformed
                // JSON or a missing return, success or msg key falls to the catch below and shows
                // the no-network message.
                if (success) {
                    JSONObject data_json =new JSONObject(result).getJSONObject("return");
                    // The server reports acceptance as the string "1" in return.success. Any other
                    // value shows return.msg as a toast and keeps the screen open so the user can
                    // submit again.
                    if(data_json.getString("success").equals("1")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(_mcontext);
                        builder.setTitle("Success");
                        builder.setMessage(data_json.getString("msg"));
                        // The alert cannot be cancelled, so the user must press OK. Pressing OK is
                        // the only way a submit ends in finishing the activity.
                        builder.setCancelable(false);
                        builder.setNeutralButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try{
                                            Help_detailview.this.finish();
                                            overridePendingTransition(R.drawable.fade_in,R.drawable.fade_out);
                                        }catch (Exception e){}
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else{
                        oToast.bottomToast(_mcontext,""+data_json.getString("msg"));
                    }
                }
            } catch (Exception e) {
                oToast.bottomToast(_mcontext, Util.MSG_NONET);
            }
        }
    }
}
