/*
 * Drives the sign-in screen and the screens around it through Robolectric against the test server.
 * signIn fills the two fields and taps the button, and each test then reads the intent the app
 * asked to start, the latest toast or dialog, and the session values saved for the account.
 * Facebook and Google sign-in go through the static hooks LoginManager.setTestUser and
 * GoogleSignInApi.setAccount, which the @After method clears after every test. Server answers are
 * replaced per test by putting a canned reply into server.replies under the endpoint path. The
 * static helpers signIn, assertScreen, session and waitForToast are imported by other test
 * classes, so changing them changes those tests too.
 */
package com.brararel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brararel.Activity.HomeActivity;
import com.brararel.Activity.LoginActivity;
import com.brararel.Activity.Profile;
import com.brararel.Activity.RegisterActivity;
import com.brararel.Activity.RegisterActivity_payment;
import com.brararel.Activity.RegisterActivity_verifymobile;
import com.brararel.Activity.Register_paymentmode;
import com.brararel.Activity.Source_MapActivity;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J2 sign in, J3 Facebook, J4 Google, J12 log out, J13 the welcome screen. */
public class LoginTest extends AppTest {

    /**
     * Both sign-in hooks are static, so a test user or account left set would carry into the next
     * test; null puts each back to no user, which the tests below treat as a cancelled sign-in.
     */
    @After
    public void forgetSignInServices() {
        LoginManager.setTestUser(null, null);
        GoogleSignInApi.setAccount(null);
    }

    /**
     * Launches a fresh LoginActivity on every call and taps sign in without waiting for the
     * server, so callers that need the answer wait for it themselves, for example with
     * waitForToast or started().
     */
    static LoginActivity signIn(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.EmailEdt_Txt)).setText(email);
        ((EditText) login.findViewById(R.id.PwdEdt_Txt)).setText(password);
        login.findViewById(R.id.SignIn_Txt).performClick();
        return login;
    }

    /** The next screen the app starts, not opened. */
    static void assertScreen(Class<?> cls, Intent intent) {
        // Compares only the class name of the intent's component, so extras and flags must be
        // checked separately; an intent with no component makes getComponent() null and this line
        // throws instead of failing an assertion.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Reads a value stored through SessionManager in the application context; the tests expect ""
     * when nothing has been saved for the key, as after a refused sign-in.
     */
    static String session(String key) {
        return SessionManager.getSession(key, app());
    }

    /**
     * Matches only the latest toast, with equals, so the text must be exact, including any leading
     * or trailing spaces.
     */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInLandsOnHomeMapAndTheSignedInUserGoesOnAgain() {
        signIn("ada@example.com", "secret12");
        assertScreen(Source_MapActivity.class, started());
        assertEquals("Welcome back, Ada", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", session(Util.session_USERID));
        assertEquals("Ada Obi", session(Util.session_USER_NAME));
        // Scans every value in the preferences file named KEY, so the plain password may not be
        // stored under any key there.
        assertFalse("no password is kept", app().getSharedPreferences("KEY", 0).getAll().containsValue("secret12"));

        // A second launch while the session is still saved skips the form and opens the home map
        // directly.
        launch(LoginActivity.class);
        assertScreen(Source_MapActivity.class, started());
    }

    @Test
    public void fieldChecksInTheCodesOrder() {
        // Each case passes every earlier check and fails exactly one later one, so the array's
        // order follows the order of the checks: empty email, an address the app rejects, empty
        // password, then a three-character password under the six-character minimum. The messages
        // are compared exactly, including the leading space of the second and the trailing space
        // of the fourth.
        String[][] cases = {{"", "secret12", "Enter your Email Address"}, {"ada@example", "secret12", " Invalid Email Address"},
                {"ada@example.com", "", "Enter your password"}, {"ada@example.com", "abc", "Password should be minimum 6 character "}};
        for (String[] c : cases) {
            signIn(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The condition is already true, so any effect of this call comes from waitFor itself
        // before the check that none of the four attempts started a screen.
        waitFor(() -> true);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // The server's refusal reaches the user as a toast, no screen is started and no session
        // email is saved.
        signIn("ada@example.com", "wrong-one");
        waitForToast("Invalid email or password");
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", session(Util.session_USEREMAIL));

        // a refusal for an account that is active
        server.replies.put("users/login", "{\"return_arr\":{\"success\":\"0\",\"active\":true,\"msg\":\"Wrong password\"}}");
        // With the canned reply installed, the msg field of the refusal is what the toast shows,
        // even though the account is marked active.
        signIn("ada@example.com", "wrong-two");
        waitForToast("Wrong password");
    }

    @Test
    public void brokenRepliesCloseTheProgressAndSaySo() {
        // Both a reply that is not JSON and an empty JSON object must end the same way: the
        // no-network message and a progress dialog that is no longer showing.
        for (String reply : new String[]{"not json", "{}"}) {
            server.replies.put("users/login", reply);
            // Clears the previous round's toast, which has the same text and would otherwise
            // satisfy waitForToast before this sign-in finishes.
            ShadowToast.reset();
            signIn("ada@example.com", "secret12");
            waitForToast(Util.MSG_NONET);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unfinishedAccountsAreRoutedByStatus() {
        // The third argument of addAccount is the registration status; statuses 0 to 3 are checked
        // one after another, each for its screen and its extras.
        server.addAccount("s0@example.com", "secret12", 0);
        signIn("s0@example.com", "secret12");
        Intent i = started();
        assertScreen(RegisterActivity_verifymobile.class, i);
        // Status 0 opens mobile verification with type mobile_number, while status 1 opens the
        // same screen with no type extra but saves the user id.
        assertEquals("mobile_number", i.getStringExtra("type"));

        String id1 = server.addAccount("s1@example.com", "secret12", 1);
        signIn("s1@example.com", "secret12");
        i = started();
        assertScreen(RegisterActivity_verifymobile.class, i);
        assertNull(i.getStringExtra("type"));
        assertEquals(id1, session(Util.session_USERID));

        String id2 = server.addAccount("s2@example.com", "secret12", 2);
        signIn("s2@example.com", "secret12");
        i = started();
        assertScreen(RegisterActivity_payment.class, i);
        // Status 2 goes to payment with the id passed as an extra; the paymenttype extra is
        // trimmed before comparing, so spaces around it are tolerated.
        assertFalse("no password is kept", app().getSharedPreferences("KEY", 0).getAll().containsValue("secret12"));
        assertEquals(id2, i.getStringExtra("user_id"));
        assertEquals("credit_card", i.getStringExtra("paymenttype").trim());
        assertEquals("frm_login", i.getStringExtra("type"));

        server.addAccount("s3@example.com", "secret12", 3);
        signIn("s3@example.com", "secret12");
        i = started();
        assertScreen(Register_paymentmode.class, i);
        // Status 3 opens the payment-mode choice, marked as coming from mobile verification.
        assertEquals("frm_mobile_verify", i.getStringExtra("type"));
    }

    @Test
    public void inactiveAccountGetsTheDialogAndDeactivatedOneTheToast() {
        // An inactive account with the right password gets a dialog, found by waiting for a
        // showing dialog whose texts include its title; the message is checked once it is up.
        server.setAccountActive("ada@example.com", false);
        signIn("ada@example.com", "secret12");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Account Status"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your account is inactive please contact admin."));

        // through a sign-in service the server answers status 4, inactive
        GoogleSignInApi.setAccount(new GoogleSignInAccount("g-ada", "gtoken", "Ada", "ada@example.com"));
        // Signing in through Google with the same email reaches the inactive account by another
        // route, and this one ends in a toast instead of the dialog, with no screen started.
        googleSignIn(launch(LoginActivity.class));
        waitForToast("Your account is deactivated");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Taps the Google button, checks that the started intent is the Google sign-in request, and
     * hands it back as RESULT_OK with an empty Intent; the account the app then receives comes
     * from GoogleSignInApi.setAccount, and with none set the tests expect nothing to start.
     */
    private static void googleSignIn(LoginActivity login) {
        login.findViewById(R.id.mGoogleLayout).performClick();
        Intent request = started();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.getAction());
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void facebookSignInCreatesTheAccountAndAsksForWhatIsMissing() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.mFacebookLayout).performClick();
        // No test user is set yet, so the Facebook login behaves as cancelled; the always-true
        // wait runs waitFor before checking that nothing was started.
        waitFor(() -> true);
        assertNull("a cancelled sign-in stays here", shadowOf(app()).getNextStartedActivity());

        // A profile with an id but no email: the app creates the account and sends the user to
        // verification that asks for the email, type req_email.
        LoginManager.setTestUser("fbtoken", new JSONObject().put("id", "fb77").put("first_name", "Femi")
                .put("last_name", "Ade").put("link", "https://facebook.example/fb77"));
        login.findViewById(R.id.mFacebookLayout).performClick();
        Intent i = started();
        assertScreen(RegisterActivity_verifymobile.class, i);
        assertEquals("req_email", i.getStringExtra("type"));
        String id = session(Util.session_USERID);
        // Opens the verification screen with the very intent the app built, then fills email,
        // country code and number and ticks the terms before submitting.
        RegisterActivity_verifymobile verify = launch(RegisterActivity_verifymobile.class, i);
        assertTrue(verify.findViewById(R.id.register_txt_email).isShown());
        type(verify, R.id.register_txt_email, "femi@example.com");
        type(verify, R.id.register_txt_countrycode, "+234");
        type(verify, R.id.register_txt_mobile, "8035556666");
        ((CheckBox) verify.findViewById(R.id.terms_checkbox)).setChecked(true);
        verify.findViewById(R.id.mSubmit_mob_number).performClick();
        // Once the code-entry layout shows, the email field must be hidden together with the
        // number row.
        waitFor(() -> verify.findViewById(R.id.mobile_verify_code_layout).isShown());
        assertFalse("the email field goes with the number row", verify.findViewById(R.id.register_txt_email).isShown());

        // A profile that includes an email skips the email step and goes to mobile_number, and the
        // saved user id is the one the server holds for that email.
        LoginManager.setTestUser("fbtoken2", new JSONObject().put("id", "fb88").put("first_name", "Bisi")
                .put("email", "bisi@example.com").put("link", "https://facebook.example/fb88"));
        login.findViewById(R.id.mFacebookLayout).performClick();
        i = started();
        assertEquals("mobile_number", i.getStringExtra("type"));
        assertEquals(server.userId("bisi@example.com"), session(Util.session_USERID));

        // The first Facebook id again, this time without names, must map back to the same account
        // id saved earlier, so the account is matched by the Facebook id and not by the profile
        // fields.
        LoginManager.setTestUser("fbtoken", new JSONObject().put("id", "fb77").put("link", "https://facebook.example/fb77"));
        login.findViewById(R.id.mFacebookLayout).performClick();
        started();
        assertEquals("the same Facebook user is the same account", id, session(Util.session_USERID));

        // A profile without the link field still signs in and goes to mobile verification.
        LoginManager.setTestUser("fbtoken3", new JSONObject().put("id", "fb99").put("first_name", "Tolu")
                .put("email", "tolu@example.com"));
        login.findViewById(R.id.mFacebookLayout).performClick();
        assertEquals("a profile without a link signs in", "mobile_number", started().getStringExtra("type"));
    }

    @Test
    public void googleSignInFindsTheAccountByEmail() {
        LoginActivity login = launch(LoginActivity.class);
        googleSignIn(login);
        waitFor(() -> true);
        assertNull("a cancelled sign-in stays here", shadowOf(app()).getNextStartedActivity());

        // With an account whose email the server knows, Google sign-in lands on the home map with
        // that account's id 1001.
        GoogleSignInApi.setAccount(new GoogleSignInAccount("g-ada", "gtoken", "Ada", "ada@example.com"));
        googleSignIn(login);
        assertScreen(Source_MapActivity.class, started());
        assertEquals("1001", session(Util.session_USERID));
    }

    @Test
    public void logOutFromTheDrawerReturnsToLogin() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // as a device has
        signIn("ada@example.com", "secret12");
        // Takes the home-map intent left by the sign-in before the profile screen is opened.
        started();
        Activity map = launch(Profile.class);
        map.findViewById(R.id.btn_signout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout ?", shadowOf(confirm).getMessage().toString());
        // Confirming opens the login screen with the email prefilled and the password empty, shows
        // the sign-out toast and clears the saved user details.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("You have been signed out", ShadowToast.getTextOfLatestToast());
        assertEquals("ada@example.com", ((EditText) login.findViewById(R.id.EmailEdt_Txt)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.PwdEdt_Txt)).getText().toString());
        assertEquals("", session(Util.session_USERDETAILS));
    }

    @Test
    public void welcomeScreenOpensSignInAndRegister() {
        // The welcome screen only starts the next screens; each button's intent is read without
        // opening it.
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.Sign_InBtn).performClick();
        assertScreen(LoginActivity.class, started());
        home.findViewById(R.id.RegisterBtn).performClick();
        assertScreen(RegisterActivity.class, started());
    }
}
