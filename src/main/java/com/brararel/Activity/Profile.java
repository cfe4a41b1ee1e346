/*
 * Shows the signed-in passenger's profile (name, mobile number, rating and picture) and lets the
 * user replace the picture from the camera or gallery. Each resume, if online and mEditProfile is
 * set, ProfileAPI fetches the profile over a GET request, and its getResult copies the fields into
 * the views, the session store and Util's static fields. A tap on the avatar opens a chooser
 * dialog, then a permission check, then a camera or gallery intent, and onActivityResult shows a
 * preview and starts ImageUpload, which runs the multipart POST in Upload off the main thread.
 * Both network paths share the mDialog spinner, and the mInmagechange flag keeps a fresh local
 * preview from being overwritten by the next profile response.
 */
package com.brararel.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brararel.DataClass.PassengerDetail;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.CircleImageView;
import com.brararel.constant.Log;
import com.brararel.libraryclass.MaterialDialog;
import com.brararel.constant.SessionManager;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile extends MainActivity {


    /**
     * Read only in onResume here: while it is false, resuming the screen skips the profile request
     * and the views keep whatever they last showed.
     */
    public static boolean mEditProfile = true;
    private TextView _mUserName;
    private Context _mcontext;
    private CircleImageView mProfileImg;
    private TextView mRatingvalue,mob_number;
    ImageView edit_mob_number;
    private RatingBar mRatingbar;
    private ImageView title_img;
    private TextView title_txt;
    private Dialog mDialog;
    /**
     * Scratch state for Upload's multipart body; the boundary string must be identical in the
     * Content-Type header and in every part separator written to the stream.
     */
    private DataOutputStream outputStream = null;
    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "*****";
    byte[] buffer;
    int bytesRead, bytesAvailable, bufferSize;
    /**
     * Caps each read chunk in Upload at 1 MiB (1024 * 1024 bytes), so a larger file is streamed in
     * several passes instead of one buffer of its full size.
     */
    int maxBufferSize = 1024 * 1024;
    private boolean shown = false;
    private int TAKE_PHOTO = 219;
    private int PICK_GALLERY = 438;

    TextView mChangePwd;

    /**
     * Request codes that onRequestPermissionsResult switches on to decide whether to open the
     * camera or the gallery once permission arrives.
     */
    private static final int PERMISSIONS_REQUEST_READ_CAMERA = 1;
    private static final int PERMISSIONS_REQUEST_READ_GALLERY = 2;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_CAMERA = 1;

    @Override
    public int Layout() {
        return R.layout.profile_activity;
    }

    @Override
    public void Initalize() {
        _mcontext = this;
        // Font replacement and the analytics call are wrapped so that a failure in either is
        // ignored and the rest of the screen setup still runs.
        try {
            View main_view = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) main_view);
            Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());

        } catch (Exception e) {

        }

        // Progress spinner shown by ProfileAPI's constructor and ImageUpload.onPreExecute, and
        // dismissed in getResult and onPostExecute respectively.
        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);


        title_img = (ImageView) findViewById(R.id.title_img);
        title_img.setVisibility(View.GONE);
        title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_txt.setText("Profile");
        title_txt.setVisibility(View.VISIBLE);


        mProfileImg = (CircleImageView) findViewById(R.id.register_img_profilepic);

        _mUserName = (TextView) findViewById(R.id.txt_username);
        mRatingvalue = (TextView) findViewById(R.id.RatingValueTxt);
        mRatingbar = (RatingBar) findViewById(R.id.ratingBar1);
        mob_number = (TextView) findViewById(R.id.mob_number);



        findViewById(R.id.mChangePwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // to change password
                Intent _intent = new Intent(Profile.this, ChangePassword.class);
                startActivity(_intent);
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });
        findViewById(R.id.txt_EditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent _intent = new Intent(Profile.this, RegisterActivity.class);
                _intent.putExtra("type","edit");

                startActivity(_intent);
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });
        findViewById(R.id.edit_mob_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent _intent = new Intent(Profile.this, ChangeMob_num_Forgot_pwd.class);
                _intent.putExtra("type","profile");
                // The empty-string concatenation turns the session value into a String extra for
                // the next screen.
                _intent.putExtra("user_id",""+SessionManager.getSession(Util.session_USERID,Profile.this));
                startActivity(_intent);
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        // The listener reads mMaterialDialog when the avatar is clicked, not when it is
        // registered, so assigning the field a few lines below is enough.
        mProfileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMaterialDialog.show();

            }
        });


        // Built once and reused for every avatar tap; both buttons go through a permission check
        // before launching anything.
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setTitle("Choose Picture")
                .setMessage("Choose picture using… ")
                .setPositiveButton("Camera", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askForPermission();
                    }
                })
                .setNegativeButton("Gallery", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        askForPermissionGallery();

                    }
                })
                .setCanceledOnTouchOutside(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });


    }

    private MaterialDialog mMaterialDialog;
    private String profile_image_path = "";

    /**
     * From API 23 on, only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are requested
     * together under code 1; below 23, permissions are granted at install and the camera opens
     * straight away.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_READ_CAMERA);
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Same pattern as askForPermission, but for storage access before the gallery picker, using
     * code 2.
     */
    private void askForPermissionGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_GALLERY);
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    /**
     * Launches the camera under request code 3, which onActivityResult matches, and closes the
     * chooser dialog so it does not remain behind the camera.
     */
    void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 6007);
        startActivityForResult(intent, 3);
        mMaterialDialog.dismiss();
    }

    /**
     * Launches the image picker under request code 2, which onActivityResult matches as the
     * gallery case.
     */
    void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 2);
        mMaterialDialog.dismiss();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CAMERA: {
                // grantResults[0] belongs to the first permission requested, CAMERA for code 1; a
                // denial does nothing and gives the user no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PERMISSIONS_REQUEST_READ_CAMERA) {
                    openCamera();
                }
                return;
            }
            case PERMISSIONS_REQUEST_READ_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PERMISSIONS_REQUEST_READ_GALLERY) {
                    openGallery();
                }
                return;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            refreshSidemenu();
        } catch (Exception e) {

        }

        // With no connection, the user gets a toast and the previously shown values stay.
        if (!Util.isConnectingToInternet(this)) {
            oToast.bottomToast(getApplicationContext(), "Please check your internet connection");
        } else {
            if (mEditProfile) {

                // Relative endpoint with the user id as a query parameter; VolleyResponse receives
                // this path as its url.
                String profileApi = "users/my_profile.json?id=" + SessionManager.getSession(Util.session_USERID, this);
                new ProfileAPI(profileApi);

            }

        }

    }


    /**
     * Writes the bitmap into the device's media store under the title "Title" and returns the
     * content URI parsed from the string insertImage gives back.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Keeps the chosen path and draws the image into the avatar as a square of width pixels
     * (derived from 100 by Util.getSize), rounded, with the default avatar if loading fails.
     */
    public void loadImage(Uri image, String image_path) {
        int width = Util.getSize(this, 100);
        profile_image_path = image_path;
        Picasso.with(this).load(image).centerCrop().resize(width, width).transform(new MainActivity.RoundedTransformation(width, 4)).error(R.mipmap.avtar).into(mProfileImg);

    }

    private String image_filepath = "";

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker leaves the avatar and
     * mInmagechange unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // When no output file is given, the camera app returns only a small thumbnail
                // bitmap in the "data" extra.
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                System.gc();//releasing heap

                // The thumbnail is stored in the media store so it gets a real file path, because
                // Upload reads the picture from a file path rather than from a bitmap.
                Uri tempUri = Util.getImageUri(this, bm);

                data.getData();
                image_filepath = Util.getRealPathFromURI(tempUri,getApplicationContext());


                // A 300x300 decode bound keeps the preview bitmap small.
                Bitmap myBitmap = ShrinkBitmap(image_filepath, 300, 300);

                mProfileImg.setImageBitmap(myBitmap);
                image_filepath = Util.getRealPathFromURI(tempUri,getApplicationContext());
                // The upload runs asynchronously, so the preview is already visible before the
                // server answers.
                new ImageUpload(image_filepath).execute();


                Log.e(">>image_filepath>", ">>>image_filepath>>" + image_filepath);
                mInmagechange = false;
            } else if (requestCode == 2) {
                // The picker returns a content URI; querying its DATA column gives the file path
                // that Upload needs.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String single_path = cursor.getString(columnIndex);

                cursor.close();


                image_filepath = single_path;
                Log.e(">>image_filepath>", ">>>image_filepath>>" + image_filepath);

                // The preview is loaded from the URI, while the upload uses the resolved path.
                loadImage(selectedImage, image_filepath);

                new ImageUpload(image_filepath).execute();

                mInmagechange = false;
            }
        }
    }

    /**
     * Decodes in two passes so the full-size image is never held in memory. Example: a 1200x1600
     * file with a 300x300 target gives heightRatio ceil(1600/300)=6 and widthRatio
     * ceil(1200/300)=4, so inSampleSize is 6, which the decoder may round down to a power of two.
     * When both ratios are at most 1, the default sample size of 1 keeps the image at full size.
     */
    Bitmap ShrinkBitmap(String file, int width, int height){

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
        // no pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
        int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

        if (heightRatio > 1 || widthRatio > 1)
        {
            if (heightRatio > widthRatio)
            {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        return bitmap;
    }

    boolean mInmagechange = true;

    /**
     * Owns a single profile request: the constructor shows the spinner and starts the GET, and
     * getResult handles the response body.
     */
    public class ProfileAPI implements Result {
        private JSONArray Row;
        private JSONObject return_arr;
        private JSONObject user;
        private String FareAmount;

        public ProfileAPI(String url) {
            try {
                mDialog.show();
            } catch (Exception e) {

            }
            // Passes itself as the Result, so the response comes back through getResult.
            VolleyResponse vr = new VolleyResponse(Profile.this, this, url, null, Util.GET);
            vr.execute();
        }

        @Override
        public void getResult(boolean success, String msg) {
            try {
                // The spinner is closed first so it goes away even when the parsing below fails.
                mDialog.dismiss();
            } catch (Exception e) {

            }
            try {
                // Any bad JSON or missing key jumps to the outer catch, leaving the views from
                // that point on unchanged; the raw body is saved to the session before any field
                // is checked.
                JSONObject jobj = new JSONObject(msg);
                try {
                    SessionManager.saveSession(Util.session_USERDETAILS, msg, Profile.this);
                } catch (Exception e) {

                }

                if (jobj != null) {


                    // Cleared and then given one entry, so the list holds only the passenger from
                    // this latest response.
                    Util.passengerDetail.clear();
                    return_arr = jobj.getJSONObject("return_arr");
                    user = return_arr.getJSONObject("user");


                    // The country code and number are joined with no separator.
                    mob_number.setText(user.getString("country_code")+user.getString("mobile"));

                    PassengerDetail _passenger = new PassengerDetail(user.getString("type"),
                            user.getString("full_name"), user.getString("address"), user.getString("timthumb_image"),
                            return_arr.getString("Ratings"),user.getString("first_name")
                            ,user.getString("middle_name"),user.getString("last_name")
                            ,user.getString("suburb"),user.getString("post_code")
                            ,user.getString("email"),user.getString("mobile"),user.getString("country_code"));

                    Util.passengerDetail.add(_passenger);
                    Util.passenger = _passenger;


                    int width = Util.getSize(Profile.this, 100);
                    // optInt gives 0 when Ratings is missing or not numeric, where the getString
                    // and getInt calls below would throw instead.
                    updateProfile(UrlUtility.BaseUrl + user.getString("timthumb_image"), return_arr.optInt("Ratings"),user.getString("full_name"));
                    // mInmagechange is set false right after a picked or captured image and true
                    // again once a profile response has passed it, so the server image only
                    // replaces the local preview when no new picture was chosen.
                    if (mInmagechange) {
                        Picasso.with(Profile.this).load(UrlUtility.BaseUrl + user.getString("timthumb_image"))
                                .centerCrop().resize(width, width)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .transform(new RoundedTransformation(width, 4))
                                .error(R.mipmap.avtar).into(mProfileImg);
                    }
                    mInmagechange = true;
                    // Copied into the session and Util's static fields so the name, picture and
                    // rating stay readable after this screen is gone.
                    SessionManager.saveSession("profile_image", user.getString("timthumb_image"), Profile.this);
                    SessionManager.saveSession("rating", return_arr.getString("Ratings"), Profile.this);
                    SessionManager.saveSession(Util.session_USER_NAME, user.getString("full_name"), Profile.this);
                    Util.mProfileChanged = true;
                    _mUserName.setText("" + Util.capitalize(user.getString("full_name")));
                    Util.USER_Name = user.getString("full_name");
                    Util.USER_profileimage = user.getString("timthumb_image");
                    Util.USER_rating = return_arr.getString("Ratings");

                    // An empty rating shows " 0 " and leaves the bar as it was; otherwise the bar
                    // gets the rating as an integer count.
                    if (return_arr.getString("Ratings").isEmpty()) {
                        mRatingvalue.setText(" 0 ");
                    } else {
                        mRatingvalue.setText("" + return_arr.getString("Ratings"));
                        mRatingbar.setCount(return_arr.getInt("Ratings"));
                    }
                    Log.e("", "***" + Util.passengerDetail.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("", "" + msg);


        }
    }

    /**
     * Sends the file at path as one multipart/form-data part named profile_image and returns the
     * response body, or "" if any step throws. It does network I/O, so it must be called off the
     * main thread, as ImageUpload.doInBackground does.
     */
    private String Upload(String path) {
        String result_from_server = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            String posturl =  UrlUtility.BaseUrl+"users/edit_profile_picture.json?id="+SessionManager.getSession(Util.session_USERID,Profile.this)  ;
            URL url = new URL(posturl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            outputStream = new DataOutputStream(connection.getOutputStream());
            // Opening boundary line, then the part headers, then an empty line before the raw file
            // bytes.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\"profile_image\";filename=\""
                                + path + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // Reads the file in chunks of at most maxBufferSize bytes, sized by available(), until
            // read reports no bytes.
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            outputStream.writeBytes(lineEnd);
            // A boundary followed by two hyphens closes the multipart body; the server needs it to
            // know the last part is complete.
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            // Asking for the response message makes the connection send the request and read the
            // status line before the body is read below.
            connection.getResponseMessage();
            fileInputStream.close();
            outputStream.flush();
            InputStream is = connection.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            // Builds the body one byte at a time until the stream reports end of input with -1.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            result_from_server = b.toString();

            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result_from_server;
    }

    /**
     * Runs Upload on a background thread: onPreExecute shows the spinner on the UI thread,
     * doInBackground stores the body in result, and onPostExecute reports it.
     */
    public class ImageUpload extends AsyncTask<Void, Void, Void> {
        private String image_filepath;

        String result = "";

        public ImageUpload(String image_filepath) {
            this.image_filepath = image_filepath;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                mDialog.show();
            } catch (Exception e) {

            }
        }


        @Override
        protected Void doInBackground(Void... voids) {

            result = Upload(this.image_filepath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                mDialog.dismiss();
            } catch (Exception e) {

            }

            try {

                // An empty or non-JSON result lands in the catch below, which shows a failure
                // toast.
                JSONObject obj = new JSONObject(result);
                // The server's msg is shown whatever the outcome; only success equal to 1 also
                // refreshes the side menu so it can pick up the new picture.
                if(obj.getInt("success")==1) {

                    Toast.makeText(Profile.this,""+obj.getString("msg"),Toast.LENGTH_LONG).show();

                    refreshSidemenu();
                } else {
                    Toast.makeText(Profile.this,""+obj.getString("msg"),Toast.LENGTH_LONG).show();
                }


            } catch (Exception e) {
                e.printStackTrace();
                // The failure text comes from Util.MSG_NONET, used here for any unparseable reply,
                // including the empty string Upload returns when it fails.
                Toast.makeText(Profile.this,Util.MSG_NONET,Toast.LENGTH_LONG).show();
            }


        }
    }
}
