/*
 * Drives sign-up through the real screens under Robolectric: the register form, the verify screen
 * with its four code boxes, the payment mode choice and then the map or the card form, plus the
 * profile edit form. The private helpers chain: signUp fills and submits the form and returns the
 * verify screen, verify types the code the server recorded and accepts the success dialog, and
 * cardScreen builds on both to reach the card form. Each new screen is taken with next() after a
 * click. Checks read what each step stored in the server's records, the saved session and static
 * Util fields.
 */
package com.brararel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import co.paystack.android.PaystackSdk;
import com.brararel.Activity.ChangeMob_num_Forgot_pwd;
import com.brararel.Activity.HomeActivity;
import com.brararel.Activity.List_Activity;
import com.brararel.Activity.LoginActivity;
import com.brararel.Activity.Profile;
import com.brararel.Activity.RegisterActivity;
import com.brararel.Activity.RegisterActivity_payment;
import com.brararel.Activity.RegisterActivity_verifymobile;
import com.brararel.Activity.Register_paymentmode;
import com.brararel.Activity.Source_MapActivity;
import com.brararel.constant.SessionManager;
import com.brararel.constant.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J5-J7 sign up, verify the number, first payment method; the profile edit form of J11. */
public class SignUpTest extends AppTest {

    @Test
    public void signUpVerifyAndPayByCash() {
        // The sign-up saves the user id and email in the session before the code is checked, which
        // is why the session can be compared with the server right after submission.
        RegisterActivity_verifymobile verify = signUp("grace@example.com");
        String id = server.userId("grace@example.com");
        assertEquals(id, SessionManager.getSession(Util.session_USERID, app()));
        assertEquals("grace@example.com", SessionManager.getSession("email_id", app()));
        // Util.MobileNumber keeps only the local digits, while the server files the code under
        // "+233" followed by those digits, the prefix picked in signUp.
        assertEquals("8031112222", Util.MobileNumber);
        assertTrue(text(verify, R.id.txt_info).contains("8031112222"));
        assertNotNull(server.lastCode("+2338031112222"));

        // The same code is looked up by user id here; the verify helper returns the payment mode
        // screen only after the success dialog was accepted.
        Register_paymentmode mode = verify(verify, server.lastCode(id));
        ((RadioButton) mode.findViewById(R.id.cashpayment)).setChecked(true);
        mode.findViewById(R.id.btn_next1).performClick();
        assertSignedInOnMap();
        // Paying by cash counts as an authenticated payment method; skipping stores "false"
        // instead.
        assertEquals("true", SessionManager.getSession("payment_authentication_status", app()));
    }

    @Test
    public void signUpAndSkipPayment() {
        RegisterActivity_payment pay = cardScreen(signUp("skip@example.com"));
        // The skip button must be visible on the card screen reached after sign-up, since the skip
        // test depends on it.
        assertTrue(pay.findViewById(R.id.NextBtn).isShown());
        pay.findViewById(R.id.NextBtn).performClick();
        AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Skip", shadowOf(skip).getTitle());
        // The positive button confirms the skip and signs the user in without a card.
        skip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSignedInOnMap();
        assertEquals("false", SessionManager.getSession("payment_authentication_status", app()));
    }

    @Test
    public void signUpAndPayByCardDeclinedThenApproved() {
        RegisterActivity_payment pay = cardScreen(signUp("card@example.com"));
        type(pay, R.id._mCardNumber, "4084084084084081");
        type(pay, R.id._mCvv, "408");
        type(pay, R.id._mMM, "12");
        type(pay, R.id._mYYYY, "2030");
        pay.findViewById(R.id.btn_next).performClick();
        // The decline comes back asynchronously, so the toast is polled for; the screen must stay
        // open for a retry.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Card declined"));
        assertFalse(pay.isFinishing());

        // the number cleared: the card tried before is not charged again
        ShadowToast.reset();
        // With the number field empty, the click has to stop at the field check: an error on the
        // field and no toast, so no charge is attempted.
        type(pay, R.id._mCardNumber, "");
        pay.findViewById(R.id.btn_next).performClick();
        // Runs anything posted to the main thread before counting toasts, so a late toast would
        // still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Empty card number", String.valueOf(((EditText) pay.findViewById(R.id._mCardNumber)).getError()));
        assertEquals(0, ShadowToast.shownToastCount());

        type(pay, R.id._mCardNumber, "4084084084084081");
        // Makes the next charge succeed, so the same card that was declined now passes and the
        // user lands on the map.
        PaystackSdk.approveNextCharge();
        pay.findViewById(R.id.btn_next).performClick();
        assertSignedInOnMap();
        assertTrue(ShadowToast.showedToast("Your payment method has been saved"));
        assertEquals("true", SessionManager.getSession("payment_authentication_status", app()));
    }

    @Test
    public void wrongCodeResendAndChangeNumber() {
        RegisterActivity_verifymobile verify = signUp("codes@example.com");
        String id = server.userId("codes@example.com");
        String code = server.lastCode(id);
        // Builds a code that differs from the real one in four digits: "0420" gives 421 and so
        // "0421", and "9999" wraps to 10000 % 10000 = 0 and so "0000".
        typeCode(verify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        verify.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "The code is not correct".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must not open the success dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        verify.findViewById(R.id.resendLay).performClick();
        waitFor(() -> "A new code has been sent to +2338031112222".equals(ShadowToast.getTextOfLatestToast()));
        // The resend clears the code boxes, checked here on the first one.
        assertEquals("", text(verify, R.id.Edit1));

        verify.findViewById(R.id.changeMobile_number).performClick();
        ChangeMob_num_Forgot_pwd change = (ChangeMob_num_Forgot_pwd) next();
        // Row 0 of the country list gives the "+234" prefix that the toast below shows, not the
        // "+233" of row 1.
        pickCountry(change, R.id.country_code, 0);
        type(change, R.id.mNumber, "8039998888");
        change.findViewById(R.id.Submit).performClick();
        // The new number goes to the server first, so the screen closes only once the reply has
        // come back.
        waitFor(change::isFinishing);
        assertEquals("A verification code has been sent to +2348039998888", ShadowToast.getTextOfLatestToast());
        assertEquals("8039998888", Util.MobileNumber);
        assertNotEquals(null, server.lastCode("+2348039998888"));
        // After the change, the latest code for the account still verifies on the verify screen
        // opened earlier and leads to payment mode.
        assertEquals(Register_paymentmode.class, verify(verify, server.lastCode(id)).getClass());
    }

    /** The form's checks in the code's order, then the server's answer for an email already taken. */
    @Test
    public void signUpFormChecksAndTakenEmail() {
        // Reaches the form from the home screen's button rather than login's link, which signUp
        // uses.
        launch(HomeActivity.class).findViewById(R.id.RegisterBtn).performClick();
        RegisterActivity form = (RegisterActivity) next();
        // Each click stops at the first failing check, so the expected toasts follow the form's
        // check order; filling one field moves the failure on to the next.
        submit(form, "Please enter your first name");
        type(form, R.id.register_txt_firstname, "Ada");
        submit(form, "Please enter your last name");
        type(form, R.id.register_txt_lastname, "Obi");
        submit(form, "Please enter your email address");
        type(form, R.id.register_txt_email, "ada@example");
        submit(form, "Please enter valid email address");
        type(form, R.id.register_txt_email, "ada@example.com");
        submit(form, "Enter your password");
        type(form, R.id.register_txt_password, "abc12");
        submit(form, "Password should be minimum 6 character ");
        type(form, R.id.register_txt_password, "secret12");
        submit(form, "Please select your country code");
        pickCountry(form, R.id.register_txt_countrycode, 0);
        submit(form, "Please enter your mobile number");
        type(form, R.id.register_txt_mobile, "8031234");
        submit(form, "Please enter valid mobile number");
        type(form, R.id.register_txt_mobile, "8030000001");
        // Both this number and the next are ten digits yet still rejected with the same message,
        // unlike the short number above.
        submit(form, "Please check your mobile number");
        type(form, R.id.register_txt_mobile, "8112345678");
        submit(form, "Please check your mobile number");
        type(form, R.id.register_txt_mobile, "8034445555");
        submit(form, "Please accept terms and conditions");
        ((CheckBox) form.findViewById(R.id.terms_checkbox)).setChecked(true);
        // With every local check passing, the request reaches the server, so its answer is polled
        // for instead of read at once.
        form.findViewById(R.id.register_btn).performClick();
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // The session user id stays empty, so the rejected sign-up signs nobody in.
        assertEquals("", SessionManager.getSession(Util.session_USERID, app()));
    }

    /** An account without a number (login status 0) adds one on the verify screen, with its checks. */
    @Test
    public void verifyScreenNumberChecks() {
        server.addAccount("nonumber@example.com", "secret12", 0);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.EmailEdt_Txt, "nonumber@example.com");
        type(login, R.id.PwdEdt_Txt, "secret12");
        login.findViewById(R.id.SignIn_Txt).performClick();
        // Logging in to this account opens the verify screen in its number entry mode, not the
        // code mode that signUp reaches.
        RegisterActivity_verifymobile verify = (RegisterActivity_verifymobile) next();
        assertEquals("Register Mobile Number", text(verify, R.id.TitleTxt));
        submitNumber(verify, "Please enter your mobile number");
        type(verify, R.id.register_txt_mobile, "8031234");
        submitNumber(verify, "Please enter valid mobile number");
        type(verify, R.id.register_txt_mobile, "8030000001");
        submitNumber(verify, "Please check your mobile number");
        type(verify, R.id.register_txt_mobile, "8031234567");
        // On this screen the terms message comes while no country code has been picked yet; the
        // code is picked only afterwards, before the first submission that reaches the server.
        submitNumber(verify, "Please accept terms and conditions");
        ((CheckBox) verify.findViewById(R.id.terms_checkbox)).setChecked(true);
        pickCountry(verify, R.id.register_txt_countrycode, 0);
        verify.findViewById(R.id.mSubmit_mob_number).performClick();
        // With the "+234" prefix this number is refused by the server as already in use.
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));

        type(verify, R.id.register_txt_mobile, "8037776666");
        verify.findViewById(R.id.mSubmit_mob_number).performClick();
        // Success switches layouts inside the same activity instead of opening a new screen, so
        // the code layout is polled for.
        waitFor(() -> verify.findViewById(R.id.mobile_verify_code_layout).isShown());
        assertEquals("Verify Number", text(verify, R.id.TitleTxt));
        assertFalse(verify.findViewById(R.id.mobile_number_layout).isShown());
        assertNotNull(server.lastCode("+2348037776666"));
    }

    @Test
    public void editProfileSavesToServer() {
        // Seeds the session so the profile screen loads user 1001.
        SessionManager.saveSession(Util.session_USERID, "1001", app());
        SessionManager.saveSession(Util.session_USER_NAME, "Ada Obi", app());
        // Cleared so the wait below sees this screen's own load and not a value a previous test
        // left in the static field.
        Util.passenger = null;
        Profile profile = launch(Profile.class);
        waitFor(() -> Util.passenger != null);
        profile.findViewById(R.id.txt_EditProfile).performClick();
        RegisterActivity form = (RegisterActivity) next();
        assertEquals("Edit Profile", text(form, R.id.TitleTxt));
        // These values come from the server's record for user 1001, showing the edit form is
        // prefilled.
        assertEquals("Ada", text(form, R.id.register_txt_firstname));
        assertEquals("12 Marina Road", text(form, R.id.register_txt_address));
        // The edit form hides the password field that sign-up shows.
        assertFalse(form.findViewById(R.id.register_txt_password).isShown());
        type(form, R.id.register_txt_lastname, "Okafor");
        type(form, R.id.register_txt_suburb, "Ikoyi");
        form.findViewById(R.id.register_btn).performClick();
        waitFor(form::isFinishing);
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());

        // Cleared again, so the second profile screen must fetch the user afresh and show what the
        // server saved.
        Util.passenger = null;
        Profile again = launch(Profile.class);
        waitFor(() -> Util.passenger != null);
        // The displayed name joins the first name with the edited last name.
        assertEquals("Ada Okafor", text(again, R.id.txt_username));
        again.findViewById(R.id.txt_EditProfile).performClick();
        RegisterActivity reopened = (RegisterActivity) next();
        assertEquals("Ikoyi", text(reopened, R.id.register_txt_suburb));
    }

    // ---- steps ----

    /** Login's "Register Now", the form filled (Ghana's code picked), submitted: the verify screen. */
    private RegisterActivity_verifymobile signUp(String email) {
        // Reaches the form through login's register link.
        launch(LoginActivity.class).findViewById(R.id.mRegisterTxt).performClick();
        RegisterActivity form = (RegisterActivity) next();
        type(form, R.id.register_txt_firstname, "Grace");
        type(form, R.id.register_txt_lastname, "Hopper");
        type(form, R.id.register_txt_email, email);
        type(form, R.id.register_txt_password, "secret12");
        // Row 1 of the country list, which must give "+233".
        pickCountry(form, R.id.register_txt_countrycode, 1);
        assertEquals("+233", text(form, R.id.register_txt_countrycode));
        type(form, R.id.register_txt_mobile, "8031112222");
        ((CheckBox) form.findViewById(R.id.terms_checkbox)).setChecked(true);
        form.findViewById(R.id.register_btn).performClick();
        // A valid sign-up opens the verify screen at once with the code layout showing and the
        // number entry hidden.
        RegisterActivity_verifymobile verify = (RegisterActivity_verifymobile) next();
        assertTrue(verify.findViewById(R.id.mobile_verify_code_layout).isShown());
        assertFalse(verify.findViewById(R.id.mobile_number_layout).isShown());
        return verify;
    }

    private Register_paymentmode verify(RegisterActivity_verifymobile verify, String code) {
        typeCode(verify, code);
        verify.findViewById(R.id.btn_next).performClick();
        // Verification goes through the server, so the success dialog is polled for until it is
        // showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Congratulations!", shadowOf(done).getTitle());
        assertEquals("Your mobile number has been verified", shadowOf(done).getMessage());
        // Accepting the dialog opens the payment mode screen.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (Register_paymentmode) next();
    }

    private RegisterActivity_payment cardScreen(RegisterActivity_verifymobile verify) {
        // The user id is found from the email saved in the session, so this helper needs only the
        // verify screen.
        Register_paymentmode mode = verify(verify, server.lastCode(server.userId(SessionManager.getSession("email_id", app()))));
        ((RadioButton) mode.findViewById(R.id.cardpayment)).setChecked(true);
        mode.findViewById(R.id.btn_next1).performClick();
        return (RegisterActivity_payment) next();
    }

    /**
     * Valid only after signUp, whose names give "Grace Hopper"; also checks that the saved user id
     * matches the server's id for the saved email.
     */
    private void assertSignedInOnMap() {
        Activity map = next();
        assertEquals(Source_MapActivity.class, map.getClass());
        assertEquals("Grace Hopper", SessionManager.getSession(Util.session_USER_NAME, app()));
        assertEquals(SessionManager.getSession(Util.session_USERID, app()), server.userId(SessionManager.getSession("email_id", app())));
    }

    /** Opens the country code list from the given view, taps a row and hands the result back. */
    private void pickCountry(Activity screen, int codeView, int row) {
        // The code view opens the country list, and a row tap finishes it with a result.
        screen.findViewById(codeView).performClick();
        List_Activity list = (List_Activity) next();
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        // The list fills with four rows before a row is tapped; an earlier tap would hit a shorter
        // list.
        waitFor(() -> rows.getAdapter().getCount() == 4);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        assertTrue(list.isFinishing());
        // Delivers the finished list's result to the calling screen, whose result handler then
        // sets the country code.
        shadowOf(screen).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static void typeCode(RegisterActivity_verifymobile verify, String code) {
        int[] boxes = {R.id.Edit1, R.id.Edit2, R.id.Edit3, R.id.Edit4};
        // Types one character per box, so the code must have at least four characters.
        for (int i = 0; i < 4; i++) type(verify, boxes[i], code.substring(i, i + 1));
    }

    private static void submit(RegisterActivity form, String toast) {
        form.findViewById(R.id.register_btn).performClick();
        // The toast is read right after the click, so these checks must run on the device without
        // waiting for the server.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void submitNumber(RegisterActivity_verifymobile verify, String toast) {
        verify.findViewById(R.id.mSubmit_mob_number).performClick();
        // Same immediate check as submit, for the number form on the verify screen.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
