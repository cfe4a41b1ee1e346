/*
 * Covers the profile screen and the forgot-password, change-password and change-mobile flows, with
 * the test server giving the replies and Robolectric driving the screens. Before each test the
 * session gets user id 1001, which openProfile relies on: it launches Profile and waits until the
 * server's name is on screen. Picture uploads go through MediaStoreApp, a content provider
 * registered under the authority media that plays the device's media store; the app reads picture
 * paths and bytes from it, and the tests fetch the uploaded file back from the server with get to
 * compare bytes. Native graphics mode lets ImageIO and Bitmap produce real images.
 */
package com.brararel;

import static com.brararel.LoginTest.assertScreen;
import static com.brararel.LoginTest.session;
import static com.brararel.LoginTest.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.brararel.Activity.ChangeMob_num_Forgot_pwd;
import com.brararel.Activity.ChangePassword;
import com.brararel.Activity.LoginActivity;
import com.brararel.Activity.Profile;
import com.brararel.Activity.RegisterActivity;
import com.brararel.Activity.RegisterActivity_verifymobile;
import com.brararel.Activity.Source_MapActivity;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.whinc.widget.ratingbar.RatingBar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J8 forgot password, J9 change the mobile number, J10 change the password, J11 the profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /** The device's media store (another app): pictures as files, with their paths in the DATA column. */
    public static class MediaStoreApp extends ContentProvider {
        /**
         * Files in insert order; a Uri's numeric id is its position plus one, so the first picture
         * has id 1 and lives in files.get(0).
         */
        final List<File> files = new ArrayList<>();

        /**
         * Inserts an empty temp file, then writes the bytes into it, and returns the Uri the app
         * will receive as the picked picture.
         */
        Uri add(byte[] bytes) throws IOException {
            Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            Files.write(file(uri).toPath(), bytes);
            return uri;
        }

        /**
         * Maps an id back to its index, so an id of 2 gives files.get(1); a Uri without a numeric
         * id, or with an id past the list, ends in an exception.
         */
        File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override public boolean onCreate() { return true; }

        /**
         * Ignores the values and the given Uri and always creates a new temp .png file; the
         * returned Uri is the external images Uri with the new list size appended as id. An
         * IOException is rethrown unchecked because insert cannot declare it.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            try {
                files.add(File.createTempFile("picture", ".png"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        /**
         * Returns one row with only the DATA column holding the file path, whatever projection,
         * selection or order was asked for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file(uri).getPath()});
            return c;
        }

        /**
         * Opens the backing file in the requested mode, so the app can both read a picked picture
         * and write into a Uri it inserted itself.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * update reports one row changed without storing anything, and delete reports none.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    @Before
    public void signedInAsAda() {
        // Every test runs as user 1001; the profile replies and the upload names checked below
        // carry that id.
        SessionManager.saveSession(Util.session_USERID, "1001", app());
    }

    /**
     * Returns only after the server's name is on screen, so the profile request has come back
     * before the test reads other fields.
     */
    private static Profile openProfile() {
        Profile profile = launch(Profile.class);
        waitFor(() -> text(profile, R.id.txt_username).equals("Ada Obi"));
        return profile;
    }

    /**
     * A 40 by 30 PNG of zeroed pixels encoded with ImageIO, used as the gallery picture and
     * compared byte for byte with what the server stores.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Reads a URL fully; used to fetch server files and replies directly, outside the app.
     */
    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void profileShowsTheAccountAndEditOpensTheForm() {
        Profile profile = openProfile();
        ImageView view = (ImageView) profile.findViewById(R.id.register_img_profilepic);
        // The picture counts as loaded once the view holds Picasso's drawable, recognised by the
        // prefix of its toString rather than by a class reference.
        waitFor(() -> String.valueOf(view.getDrawable()).startsWith("com.squareup.picasso.PicassoDrawable"));
        assertEquals("4.8", text(profile, R.id.RatingValueTxt));
        assertEquals(4, ((RatingBar) profile.findViewById(R.id.ratingBar1)).getCount());
        assertEquals("+2348031234567", text(profile, R.id.mob_number));
        // Loading the profile also saves the image path and the user name into the session.
        assertEquals("img/users/default.png", session("profile_image"));
        assertEquals("Ada Obi", session(Util.session_USER_NAME));

        // Edit starts the registration screen in edit mode rather than a separate form.
        profile.findViewById(R.id.txt_EditProfile).performClick();
        Intent edit = started();
        assertScreen(RegisterActivity.class, edit);
        assertEquals("edit", edit.getStringExtra("type"));
    }

    @Test
    public void pictureFromGalleryOrCameraIsUploadedAndShown() throws Exception {
        // Registering the provider under the authority media routes the app's MediaStore requests
        // to MediaStoreApp; the storage permission is granted so the gallery path runs without a
        // prompt.
        MediaStoreApp media = Robolectric.setupContentProvider(MediaStoreApp.class, "media");
        byte[] picture = png();
        Uri picked = media.add(picture);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Profile profile = openProfile();
        ImageView view = (ImageView) profile.findViewById(R.id.register_img_profilepic);

        profile.findViewById(R.id.register_img_profilepic).performClick();
        // In the picture-source dialog the negative button picks from the gallery and the positive
        // one uses the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the picked Uri as the pick result, which the app resolves through the provider
        // and uploads.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitForToast("Profile picture updated");
        // Picasso's own drawable: the picked picture, not the layout's or the error's avatar
        waitFor(() -> String.valueOf(view.getDrawable()).startsWith("com.squareup.picasso.PicassoDrawable"));

        // Reopening reloads from the server: the session path now names the upload, 1001_1.png for
        // the first one, and the served bytes equal the picked PNG.
        profile = openProfile();
        assertEquals("img/users/1001_1.png", session("profile_image"));
        assertArrayEquals(picture, get(server.baseUrl() + "img/users/1001_1.png"));

        // the camera asks for its permission first, then hands back a small picture
        profile.findViewById(R.id.register_img_profilepic).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Answers request code 1 with both camera and storage granted, after which the app starts
        // the camera intent.
        profile.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent capture = started();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // Resets toasts so that the wait below sees this upload's message and not the gallery
        // upload's identical one.
        ShadowToast.reset();
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        waitForToast("Profile picture updated");
        // The camera bitmap ends up in a second media-store file, files.get(1), and those bytes
        // are what the server stores as the second upload, 1001_2.png.
        assertArrayEquals(Files.readAllBytes(media.files.get(1).toPath()), get(server.baseUrl() + "img/users/1001_2.png"));
    }

    /** Back from the camera the screen resumes and reloads the profile: the new picture stays. */
    @Test
    public void newPictureStaysWhenTheProfileReloads() {
        Robolectric.setupContentProvider(MediaStoreApp.class, "media");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A controller keeps the lifecycle in the test's hands, so the camera round trip can
        // pause, stop and restart the same activity.
        ActivityController<Profile> screen = Robolectric.buildActivity(Profile.class).setup();
        Profile profile = screen.get();
        ImageView view = (ImageView) profile.findViewById(R.id.register_img_profilepic);
        waitFor(() -> String.valueOf(view.getDrawable()).startsWith("com.squareup.picasso.PicassoDrawable"));
        view.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent capture = started();
        // Stops the screen before the result arrives, as the camera app covers it on a device.
        screen.pause().stop();
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // The drawable set from the camera result; the reload must not replace it.
        Drawable preview = view.getDrawable();
        // Cleared so that a non-null value marks that the restarted screen has loaded the profile
        // again.
        Util.passenger = null;
        screen.restart().resume();
        waitFor(() -> Util.passenger != null);
        // assertSame, not equals: the very same drawable object must still be in the view after
        // the reload.
        assertSame(preview, view.getDrawable());
        screen.pause().stop().destroy();
    }

    /** A passenger with no ratings yet: the rating is empty, the rest of the profile still shows. */
    @Test
    public void profileWithNoRatingsYet() throws Exception {
        // Starts from the server's own reply for user 1001 and only empties Ratings, so every
        // other field stays valid.
        JSONObject reply = new JSONObject(new String(get(server.baseUrl() + "users/my_profile.json?id=1001"), "UTF-8"));
        reply.getJSONObject("return_arr").put("Ratings", "");
        server.replies.put("users/my_profile", reply.toString());
        Profile profile = openProfile();
        // An empty rating shows as 0 with one space on each side, compared exactly.
        assertEquals(" 0 ", text(profile, R.id.RatingValueTxt));
    }

    @Test
    public void changePasswordThenSignInWithTheNewOne() {
        Profile profile = openProfile();
        profile.findViewById(R.id.mChangePwd).performClick();
        Activity change = next();
        assertEquals(ChangePassword.class, change.getClass());
        // Each case fails one check: an empty current password, a four-character new one, then a
        // confirmation that does not match.
        String[][] cases = {{"", "newpass1", "newpass1", "Enter your password"},
                {"secret12", "new1", "new1", "Password should be minimum 6 character "},
                {"secret12", "newpass1", "newpass2", "Password mismatch "}};
        for (String[] c : cases) {
            type(change, R.id.mCur_Pwd, c[0]);
            type(change, R.id.mNew_Pwd, c[1]);
            type(change, R.id.mConf_Pwd, c[2]);
            change.findViewById(R.id.mBtn_submit).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The new-password field still holds newpass1 from the last case, so with a matching
        // confirmation only the current password is wrong; the server refuses it and the screen
        // stays open.
        type(change, R.id.mCur_Pwd, "wrongpass");
        type(change, R.id.mConf_Pwd, "newpass1");
        change.findViewById(R.id.mBtn_submit).performClick();
        waitForToast("Current password is incorrect");
        assertFalse(change.isFinishing());

        // Only the current password changes; the new and confirmation fields keep newpass1, and
        // success finishes the screen.
        type(change, R.id.mCur_Pwd, "secret12");
        change.findViewById(R.id.mBtn_submit).performClick();
        waitForToast("Your password has been changed");
        assertTrue(change.isFinishing());

        // The old password must now be refused and the new one must reach the home map.
        LoginTest.signIn("ada@example.com", "secret12");
        waitForToast("Invalid email or password");
        LoginTest.signIn("ada@example.com", "newpass1");
        assertScreen(Source_MapActivity.class, started());
    }

    @Test
    public void forgotPasswordForKnownAndUnknownEmail() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.ForgetPwd_txt).performClick();
        Activity forgot = next();
        assertEquals(ChangeMob_num_Forgot_pwd.class, forgot.getClass());
        assertEquals("Forgot Password", text(forgot, R.id.TitleTxt));
        // An empty and a malformed email are each answered with their own toast, read straight
        // after the tap without waiting.
        String[][] cases = {{"", "Please enter your email address"}, {"nobody@", "Please enter valid email address"}};
        for (String[] c : cases) {
            type(forgot, R.id._EmailId, c[0]);
            forgot.findViewById(R.id.ResetPwd_btn).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // An address the server does not know keeps the screen open; a known one sends the reset
        // link and finishes the screen.
        type(forgot, R.id._EmailId, "nobody@example.com");
        forgot.findViewById(R.id.ResetPwd_btn).performClick();
        waitForToast("No account uses this email");
        assertFalse(forgot.isFinishing());

        type(forgot, R.id._EmailId, "ada@example.com");
        forgot.findViewById(R.id.ResetPwd_btn).performClick();
        waitForToast("We have sent a password reset link to your email");
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void changeMobileNumberWithItsCode() {
        // Creates a second account, with status 4, whose number the test types later to reach the
        // duplicate check.
        String other = server.addAccount("other@example.com", "secret12", 4);
        Profile profile = openProfile();
        profile.findViewById(R.id.edit_mob_number).performClick();
        Activity change = next();
        assertEquals("Change Mobile Number", text(change, R.id.TitleTxt));
        assertEquals("+234", text(change, R.id.country_code));
        // Each case is answered with its own toast right after the tap: an empty number,
        // 8100000099, then a number that is too short.
        String[][] cases = {{"", "Please enter your mobile number"}, {"8100000099", "Please check your mobile number"},
                {"80312", "Please enter valid mobile number"}};
        for (String[] c : cases) {
            type(change, R.id.mNumber, c[0]);
            change.findViewById(R.id.Submit).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Builds the other account's number by adding its id to 8100000000, so an id of 1002 gives
        // 8100001002; the test expects the server to report it as already registered.
        type(change, R.id.mNumber, String.valueOf(8100000000L + Long.parseLong(other)));
        change.findViewById(R.id.Submit).performClick();
        waitForToast("This mobile number is already registered");

        type(change, R.id.mNumber, "8099887766");
        change.findViewById(R.id.Submit).performClick();
        Activity verify = next();
        assertEquals(RegisterActivity_verifymobile.class, verify.getClass());
        assertEquals("A verification code has been sent to +2348099887766", ShadowToast.getTextOfLatestToast());
        // Pressing next with the boxes empty asks for the code.
        verify.findViewById(R.id.btn_next).performClick();
        assertEquals("enter the verification code", ShadowToast.getTextOfLatestToast());
        // The code the server last issued for user 1001.
        String code = server.lastCode("1001");
        int[] boxes = {R.id.Edit1, R.id.Edit2, R.id.Edit3, R.id.Edit4};
        // A code that surely differs from the real one: 1111 when the code is 0000, otherwise
        // 0000; each digit goes into its own box.
        String wrong = code.equals("0000") ? "1111" : "0000";
        for (int i = 0; i < 4; i++) type(verify, boxes[i], wrong.substring(i, i + 1));
        verify.findViewById(R.id.btn_next).performClick();
        waitForToast("The code is not correct");
        for (int i = 0; i < 4; i++) type(verify, boxes[i], code.substring(i, i + 1));
        verify.findViewById(R.id.btn_next).performClick();
        // Success returns to Profile, which then shows the new number with the country code in
        // front.
        Activity back = next();
        assertEquals(Profile.class, back.getClass());
        assertEquals("Your mobile number has been changed", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(back, R.id.mob_number).equals("+2348099887766"));
    }
}
