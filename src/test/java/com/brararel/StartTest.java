package com.brararel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.brararel.Activity.LoginActivity;
import com.brararel.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher routes by session and by the server's required version. */
public class StartTest extends AppTest {

    @Test
    public void newUserLandsOnLogin() {
        launch(SplashActivity.class);
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
    }

    @Test
    public void newerRequiredVersionShowsUpdateDialog() {
        server.requireUpdate("2.0");
        SplashActivity splash = launch(SplashActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Update"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains("newer version"));
    }
}
