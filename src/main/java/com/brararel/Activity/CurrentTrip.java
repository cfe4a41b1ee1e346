/*
 * Shows the ride in progress from shared state in Util: the name, car name, rating and photo come
 * from Util._objRide, and Util.can_cancelride decides whether the cancel row is shown and whether
 * tapping it opens CancelRide. The contact row opens Contact, and the toolbar's up arrow closes
 * the screen with a fade. The photo is loaded with Picasso into a square and passed through the
 * inner RoundedTransformation, which redraws it with rounded corners inset by a margin.
 * Util._objRide must be set before this activity starts, since onCreate reads it directly.
 */
package com.brararel.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Util;
import com.brararel.libraryclass.FontChanger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.DecimalFormat;

public class CurrentTrip extends AppCompatActivity {

    private TextView txt_username, txt_usercarname, txt_contact,
            txt_cancelride, title_txt;
    private ImageView img_user, title_img;
    private Context _mcontext;
    private Dialog mDialog;
    private LinearLayout linlay_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currenttrip);

        // Font replacement and analytics are optional here; any exception, such as a missing root
        // view or font asset, is swallowed so the screen still opens.
        try {
            View main_view = findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
        } catch (Exception e) {

        }
        _mcontext = CurrentTrip.this;

        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);


        txt_cancelride = (TextView) findViewById(R.id.txt_cancelride);
        txt_contact = (TextView) findViewById(R.id.txt_contact);
        title_img = (ImageView) findViewById(R.id.title_img);
        title_txt = (TextView) findViewById(R.id.TitleTxt);


        txt_username = (TextView) findViewById(R.id.txt_username);
        img_user = (ImageView) findViewById(R.id.img_user);
        txt_usercarname = (TextView) findViewById(R.id.txt_usercarname);

        linlay_cancel = (LinearLayout) findViewById(R.id.linlay_cancel);

        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("Current Trip");
        // The flag is read once here for visibility and again on every tap below, so a change to
        // Util.can_cancelride after onCreate affects taps but not whether the row is shown.
        if (Util.can_cancelride) {
            linlay_cancel.setVisibility(View.VISIBLE);
        } else
            linlay_cancel.setVisibility(View.GONE);
        txt_cancelride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.can_cancelride)
                    startActivity(new Intent(CurrentTrip.this, CancelRide.class));
            }
        });
        // A long press is checked against the flag as a tap is.
        txt_cancelride.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (Util.can_cancelride)
                    startActivity(new Intent(CurrentTrip.this, CancelRide.class));
                // Returning true consumes the long press, so it is not also delivered as a click.
                return true;
            }
        });

        txt_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CurrentTrip.this, Contact.class));
            }
        });

        //ToolBar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // Only the up arrow is shown in the action bar; its title is hidden because title_txt
        // carries "Current Trip" instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing transition uses the fade pair instead
                // of the default animation.
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });


        txt_username.setText(Util._objRide.getFull_name());
        txt_usercarname.setText(Util._objRide.getTaxi_name());

        // Parses the rating and rounds it to at most two decimals, so "4.567" gives 4.57; a
        // missing or non-numeric rating ends in the catch and is skipped.
        try {
            double rate = Double.parseDouble(Util._objRide.getRating());
            DecimalFormat df = new DecimalFormat("#.##");
            double rounded = Double.valueOf(df.format(rate));
        } catch (Exception e) {

        }
        // The value from Util.getSize for 75 is used both as the square resize size and as the
        // corner radius given to RoundedTransformation, with a margin of 20.
        int width = Util.getSize(_mcontext, 75);
        Picasso.with(_mcontext)
                .load(Util._objRide.getuserimage())
                .placeholder(R.mipmap.men)
                .resize(width, width)
                .config(Bitmap.Config.RGB_565)
                .transform(new RoundedTransformation(width, 20))
                .error(R.mipmap.men)
                .into(img_user);
    }


    /**
     * Picasso transformation that clips a bitmap to a rounded rectangle; radius is the corner
     * radius and margin the inset on every side.
     */
    public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The shader paints the source's own pixels wherever the rectangle below is drawn;
            // CLAMP would only repeat edge pixels, and the rectangle lies inside the source
            // bounds.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            // The output is a new ARGB_8888 bitmap of the source's size; pixels outside the
            // rounded rectangle stay fully transparent.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // For a 75-pixel source with margin 20 the rectangle spans 20 to 55 on each axis, a
            // 35-pixel square; a radius of 75 is more than half that side, so the corners meet and
            // the visible shape is a circle.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

            // Picasso expects a transformation that returns a new bitmap to recycle the source
            // itself.
            if (source != output) {
                source.recycle();
            }

            Paint paint1 = new Paint();
            paint1.setColor(Color.TRANSPARENT);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setAntiAlias(true);
            paint1.setStrokeWidth(2);
            canvas.drawCircle((source.getWidth() - margin) / 2, (source.getHeight() - margin) / 2, radius - 2, paint1);

            return output;
        }

        @Override
        public String key() {
            // Picasso puts this key into its cache key, so every instance, whatever its radius or
            // margin, shares the key "rounded".
            return "rounded";
        }
    }
}
