// Stand-in for Google sign-in's entry point, written for this project: Google Play services
// can't be had here (see signin/GoogleSignInApi for how a sign-in is returned).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
