// Stand-in for Google Sign-In: a signed-in Google account.
package com.google.android.gms.auth.api.signin;

/**
 * Built with a public constructor here, which the Play services class does not offer.
 */
public class GoogleSignInAccount {
    private final String id, idToken, givenName, email;

    public GoogleSignInAccount(String id, String idToken, String givenName, String email) {
        this.id = id;
        this.idToken = idToken;
        this.givenName = givenName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getEmail() {
        return email;
    }
}
