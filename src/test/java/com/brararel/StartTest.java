/*
 * Tests the launcher's routing and the network task every screen uses. A new install lands on
 * login, a higher required version from the server brings up an update dialog, and a broken or
 * failed reply ends with the no-network alert and no other dialog left showing. The network task
 * is checked for passing query text as given, for stopping its Volley threads after use and for
 * answering through its callback when offline. Tests set the server's replies or stop it before
 * launching, then poll with waitFor because replies arrive asynchronously.
 */
package com.brararel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.NetworkDispatcher;
import com.brararel.Activity.LoginActivity;
import com.brararel.Activity.SplashActivity;
import com.brararel.constant.Util;
import com.brararel.libraryclass.Execute_API;
import com.brararel.libraryclass.Result;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J1: the launcher routes by session and by the server's required version; the network task every screen uses. */
public class StartTest extends AppTest {

    @Test
    public void newUserLandsOnLogin() {
        // With no saved session, the splash screen routes to login.
        launch(SplashActivity.class);
        Activity login = next();
        assertEquals(LoginActivity.class, login.getClass());
    }

    @Test
    public void newerRequiredVersionShowsUpdateDialog() {
        // Makes the server demand a version above the app's, which must show the update dialog.
        server.requireUpdate("2.0");
        SplashActivity splash = launch(SplashActivity.class);
        // The text check skips any other dialog that is the latest when polled.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Update"));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains("newer version"));
    }

    @Test
    public void brokenOrFailedReplyEndsTheWaitWithTheAlert() {
        // An unparseable reply must end like a failed request.
        server.replies.put("users/get_appinfo", "not json");
        launch(SplashActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog broken = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Util.MSG_NONET, shadowOf(broken).getMessage().toString());
        // Only the alert is showing, so no waiting dialog is left open beside it.
        assertEquals("only the alert shows", 1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        // With the server stopped the request fails outright; the new alert is told apart from the
        // first by identity.
        server.stop();
        launch(SplashActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != broken && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The earlier alert is still open, so two are showing.
        assertEquals("only the alerts show", 2, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void networkTaskSendsQueryValuesAsGivenStopsItsThreadsAndAnswersOffline() {
        // Threads that already exist before these requests, so a leftover one does not fail the
        // later check.
        Set<Thread> earlier = dispatchers();
        List<String> got = new CopyOnWriteArrayList<>();
        // CopyOnWriteArrayList lets callbacks append while the test thread polls the size.
        Result keep = (ok, body) -> got.add(ok + " " + body);
        new Execute_API(app(), keep, server.googleUrl() + "place/autocomplete/json?input=Eko Hotel", null, Util.GET).execute();
        // One query has a raw space and one the %20 form; both replies must succeed and contain
        // "Eko Hotel".
        new Execute_API(app(), keep, server.googleUrl() + "place/autocomplete/json?input=Eko%20Hotel", null, Util.GET).execute();
        waitFor(() -> got.size() == 2);
        for (String g : got) {
            assertTrue(g, g.startsWith("true") && g.contains("Eko Hotel"));
        }
        // After both answers, no Volley threads remain beyond those seen before.
        waitFor(() -> earlier.containsAll(dispatchers()));

        for (NetworkInfo network : app().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // Marks every network disconnected, so the next task meets no connection.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        new Execute_API(app(), keep, server.baseUrl() + "users/get_appinfo.json", null, Util.GET).execute();
        waitFor(() -> got.size() == 3);
        // Offline, the callback receives false with this message.
        assertEquals("false Network connection not available!", got.get(2));
    }

    /** Volley's network threads now; a request an earlier test left in flight may still hold some. */
    private static Set<Thread> dispatchers() {
        // Volley's network threads are instances of NetworkDispatcher, so they are picked out by
        // type from all live threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).collect(Collectors.toSet());
    }
}
