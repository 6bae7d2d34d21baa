// Stand-in for Google sign-in, written for this project: Google Play services can't be had here.
// getSignInIntent() returns an intent with the action SIGN_IN_ACTION. The page that answers it (a
// test, or a real sign-in page) returns the account as the result data's string extras "email",
// "displayName" and "photoUrl"; getSignInResultFromIntent() succeeds when the data carries an
// e-mail, and fails otherwise.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.api.signin.SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) return new GoogleSignInResult(null);
        String photoUrl = data.getStringExtra("photoUrl");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("email"),
                data.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl)));
    }
}
