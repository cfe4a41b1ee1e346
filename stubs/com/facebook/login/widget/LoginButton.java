// Stand-in for Facebook login: a button that starts a login when clicked.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.facebook.login.LoginManager;

public class LoginButton extends View {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> LoginManager.getInstance().logIn());
    }
}
