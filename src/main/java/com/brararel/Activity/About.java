/*
 * Shows the rider terms and conditions in a WebView that loads the server page users/terms/rider,
 * under a toolbar with a back arrow. A version line built from a value stored in the session
 * appears above the page. Layout names the content layout, and Initalize, which looks up views
 * from that layout, does all the setup. A progress dialog is shown before loading starts, and the
 * WebView client dismisses it when the page finishes loading.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.SessionManager;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;

public class About extends MainActivity {

    private Dialog mDialog;
    private Toolbar mToolbar;
    private Context _mcontext;

    @Override
    public int Layout() {
        return R.layout.activity_about;
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Uri.parse(url).getHost().endsWith("users/terms/rider")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } else {
                // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            }
            return true;
        }
    }

    @Override
    public void Initalize() {
        _mcontext = this;
        // Font replacement and the analytics screen hit share one try block, so any exception is
        // swallowed and setup continues. One example is a ClassCastException when the root view is
        // not a ViewGroup.
        try {
            View main_view = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(About.this, "Terms and Condition");
        } catch (Exception ignored) {
        }

        ((ImageView) findViewById(R.id.title_img)).setVisibility(View.GONE);

        TextView title_txt = (TextView) findViewById(R.id.TitleTxt);
        // Read here and used further down, where it is rendered in bold black after the word
        // Version.
        String terms_version = SessionManager.getSession(Util.session_VTERMS, About.this);
        title_txt.setText("Terms & Conditions");

        title_txt.setVisibility(View.VISIBLE);

        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);

        // If show throws, the exception is ignored, so the page still loads, only without the
        // spinner.
        try {
            mDialog.show();
        } catch (Exception ignored) {
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        // The back arrow closes the screen and applies the fade animations.
        // overridePendingTransition runs right after finish so that the closing transition uses
        // them.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        TextView txtappname = (TextView) findViewById(R.id.txtappname);
        // Html.fromHtml renders the stored value in bold black. For a session value of 3, the line
        // reads "Version 3" with the 3 in bold.
        txtappname.setText(Html.fromHtml("Version  <b><font  color='#000000' >" + terms_version + "</font></b>"));
        WebView web = (WebView) findViewById(R.id.webview);
        web.setWebViewClient(new MyBrowser());

        web.setWebViewClient(new WebViewClient() {
            // Dismisses the spinner that was shown above, once loading of the page has finished.
            public void onPageFinished(WebView view, String url) {
                mDialog.dismiss();
            }
        });
        web.getSettings().setLoadsImagesAutomatically(true);
        web.getSettings().setJavaScriptEnabled(true);

        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // SINGLE_COLUMN asks the WebView to fit the content into the screen width, which matters
        // because dragging is blocked below.
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Consumes every ACTION_MOVE by returning true, so the WebView never receives drags. Down
        // and up events return false and pass through, so taps on links still work.
        web.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
		// Loading starts last, after the client that dismisses mDialog is attached, so the
		// page-finished callback always finds the dialog already created.
		web.loadUrl(UrlUtility.BaseUrl + "users/terms/rider");
    }

}
