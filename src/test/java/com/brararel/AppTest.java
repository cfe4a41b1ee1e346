package com.brararel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.paystack.android.PaystackSdk;
import com.brararel.constant.UrlUtility;
import com.google.firebase.messaging.RemoteMessage;
import com.brararel.notification.FirebaseMessagingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.RideServer;

/** Test harness: the server stand-in, the app pointed at it, and moving through screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected RideServer server;

    @Before
    public void startServer() {
        server = RideServer.start();
        // Must be set before any screen or VolleyResponse is built, because the base URL is read
        // when a request is constructed.
        UrlUtility.BaseUrl = server.baseUrl();
        UrlUtility.GoogleUrl = server.googleUrl();
        // The server checks a card with the SDK's own rule, so the two agree on which cards pass.
        server.cardCheck = PaystackSdk::isApproved;
        signPackage();
    }

    /** An installed app is signed; Robolectric's package of the app is not. */
    static void signPackage() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
    }

    @After
    public void stopServer() {
        // Errors while closing one screen are ignored so the remaining screens still close and the
        // server still stops.
        for (ActivityController<?> screen : launched) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        launched.clear();
        // The server stops last, so no screen reaches a stopped server while closing.
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for 20 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time. The looper advances 100 ms of virtual time per turn, so
        // delayed posts fire without real waiting.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // The short sleep gives server threads time to answer between looper turns.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The screens a test opened: closed after it, so that no screen's timer outlives its test. */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        launched.add(screen);
        return screen.get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    /** Waits for the next screen the app starts. */
    protected static Intent started() {
        final Intent[] started = new Intent[1];
        // Each started intent is taken only once, and an earlier one not yet taken comes back
        // first.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the next screen the app starts and opens it as the system would. */
    protected static Activity next() {
        Intent started = started();
        try {
            // The screen opens with the intent the app sent, so its extras reach it.
            return launch(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Hands the server's queued pushes to the app's messaging service, as the messaging server would. */
    protected static void deliver(RideServer server) {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // One service instance handles every push, in the order the server queued them.
        for (Map<String, String> push : server.takePushes()) service.onMessageReceived(new RemoteMessage(push));
    }

    /** Every text the view tree shows, joined with " | ". */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Hidden or gone views are skipped together with all their children, and empty texts are
        // left out.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }
}
