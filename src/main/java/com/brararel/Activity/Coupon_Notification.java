/*
 * Shows an offer notification from the extras of its launching intent: HTML text from "msg", and
 * an image whose URL is UrlUtility.BaseUrl plus the "img" extra, loaded with Picasso. The
 * "image_type" extra picks which of two layouts is visible, but onCreate loads the same image into
 * both the normal view and the image-only view, each with its own progress bar and close button.
 * intit has to run after setContentView and before any field is used, because it fills every field
 * from the inflated coupon_offer layout.
 */
package com.brararel.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brararel.R;
import com.brararel.constant.UrlUtility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Coupon_Notification extends AppCompatActivity {
    RelativeLayout mImage_layouts, mNormal_Layouts;
    ImageView mImage, mCancel_imagetype, mImage_typeview;
    TextView mText;
    ProgressBar progressBar, mImage_typeprogressbar;
    Intent intent = null;
    String mImage_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_offer);
        intit();
        Log.e("**********", "TEST MY CARRER===>");
        intent = getIntent();

        // Without this extra neither layout's visibility is changed here, so both keep whatever
        // the layout XML gives them.
        if (intent.hasExtra("image_type")) {
            Log.e("value", ">>>>>>>>>>>>>>>>>" + intent.getStringExtra("image_type"));

            mImage_type = intent.getStringExtra("image_type");
            // Only the exact strings "true" or "1" select the image-only layout; any other value,
            // such as "false" or "0", shows the normal layout.
            if (mImage_type.equals("true") || mImage_type.equals("1")) {
                mNormal_Layouts.setVisibility(View.GONE);
                mImage_layouts.setVisibility(View.VISIBLE);
            } else {
                mNormal_Layouts.setVisibility(View.VISIBLE);
                mImage_layouts.setVisibility(View.GONE);
            }

        }
        // From API 24 (N) the one-argument fromHtml is deprecated, so a mode is passed;
        // FROM_HTML_MODE_LEGACY keeps the older parsing behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mText.setText(Html.fromHtml(getIntent().getStringExtra("msg"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mText.setText(Html.fromHtml(getIntent().getStringExtra("msg")));
        }
        // The screen width in pixels sets the root view's width and the width requested in the
        // image URL.
        DisplayMetrics met = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(met);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.coupon_notification);
        root.getLayoutParams().width = met.widthPixels;
        progressBar.setVisibility(View.VISIBLE);
        Log.e("**********", "----------->>>" + UrlUtility.BaseUrl + getIntent().getStringExtra("img").replace("&w=200&h=200", "&w=" + met.widthPixels + "&h=" + met.widthPixels));
        // The thumbnail query "&w=200&h=200" in the image path is swapped for the screen width and
        // a fixed height of 400, so on a 1080-pixel-wide screen it becomes "&w=1080&h=400"; a path
        // without that exact substring is loaded unchanged.
        Picasso.with(this)
                .load(UrlUtility.BaseUrl + getIntent().getStringExtra("img").replace("&w=200&h=200", "&w=" + met.widthPixels + "&h=" + 400))
                .into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The spinner is hidden only on success; onError leaves it on screen.
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError() {

                    }
                });

        findViewById(R.id.mCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Picasso.with(this)
                .load(UrlUtility.BaseUrl + getIntent().getStringExtra("img").replace("&w=200&h=200", "&w=" + met.widthPixels + "&h=" + 400))
                .into(mImage_typeview, new Callback() {
                    @Override
                    public void onSuccess() {
                        mImage_typeprogressbar.setVisibility(View.GONE);


                    }

                    @Override
                    public void onError() {

                    }
                });
        findViewById(R.id.mCancels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Looks up every view the activity uses by its id in the coupon_offer layout set in onCreate.
     */
    private void intit() {
        mCancel_imagetype = (ImageView) findViewById(R.id.mCancels);
        mNormal_Layouts = (RelativeLayout) findViewById(R.id.normal_layouts);
        mImage_layouts = (RelativeLayout) findViewById(R.id.image_layouts);
        mImage_typeview = (ImageView) findViewById(R.id.mImages);
        mImage_typeprogressbar = (ProgressBar) findViewById(R.id.progressBars);
        mText = (TextView) findViewById(R.id.text_notification);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mImage = (ImageView) findViewById(R.id.mImage);


    }
}
