/*
 * Fragment with a note field and a submit button that posts a complaint to "helps/add.json"
 * through VolleyResponse. The request carries the stored user id, the element at index 1 of
 * Util.type and the note text. Add_Complaint shows a progress dialog when it is built, and its
 * getResult callback dismisses it, toasts the server's "msg" and finishes the host activity. An
 * empty note is not sent; a toast asks for text instead.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Fragment_LostItems extends Fragment {

    private Context _mcontext;
    private Dialog pDialog;
    private Button btn_submit;
    private EditText txt_note;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog is tied to the host activity's window; showing it may fail once that window
        // is gone, which is why each show and dismiss is wrapped in try/catch.
        _mcontext = getActivity().getApplicationContext();
        // The dialog's content view is inflated with the application context, while the Dialog
        // itself is built with the activity.
        View viewdialog = View.inflate(_mcontext, R.layout.progress_bar, null);
        pDialog = new Dialog(getActivity(), R.style.NewDialog);
        pDialog.setContentView(viewdialog);
        View view = inflater.inflate(R.layout.help_activity_lostitems, container, false);

        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        txt_note = (EditText) view.findViewById(R.id.txt_note);


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero-length note is rejected; a note made only of spaces is sent.
                if (txt_note.getText().toString().length() != 0) {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", SessionManager.getSession(Util.session_USERID, _mcontext));
                    params.put("type", Util.type[1]);
                    params.put("description", txt_note.getText().toString());
                    // Building the object starts the request; no reference is kept here, and
                    // VolleyResponse gets this Result to call back when the reply comes.
                    new Add_Complaint("helps/add.json", params);
                } else {
                    oToast.bottomToast(_mcontext, "Plaese enter your complaint");
                }

            }
        });

        return view;
    }

    /**
     * Callback object for one request: the constructor shows the dialog and starts the call, and
     * getResult handles the reply.
     */
    private class Add_Complaint implements Result {

        public Add_Complaint(String _url, Map<String, String> params) {
            try {
                pDialog.show();
            } catch (Exception e) {
            }
            try {
                // Util.POST is passed as the request method for VolleyResponse.
                new VolleyResponse(_mcontext, this, _url, params, Util.POST).execute();
            } catch (Exception e) {

            }
        }

        @Override
        public void getResult(boolean success, String result) {
            Log.e("Add_Complaint response", "" + result);
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            // A failed request only logs the result; on success the reply needs a "return" object
            // with "msg", otherwise the catch prints the error and the screen stays open.
            if (success) {
                JSONObject data_json = null;
                try {
                    data_json = new JSONObject(result);
                    data_json = data_json.getJSONObject("return");
                    oToast.bottomToast(_mcontext, "" + data_json.getString("msg"));
                    // getActivity() is null if the fragment was detached before the reply came;
                    // the catch absorbs the resulting exception.
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
