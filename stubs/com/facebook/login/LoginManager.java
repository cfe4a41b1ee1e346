// Stand-in for Facebook login: logs in the user a test hands in with setTestUser, otherwise the login is
// cancelled. The outcome goes to the last registered callback on the main looper.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import org.json.JSONObject;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static AccessToken testUser;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setTestUser(String token, JSONObject me) {
        testUser = token == null ? null : new AccessToken(token, me);
    }

    /**
     * callbackManager is ignored; the real one delivers login results through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logIn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (testUser == null) {
                callback.onCancel();
            } else {
                AccessToken.setCurrentAccessToken(testUser);
                callback.onSuccess(new LoginResult(testUser));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
