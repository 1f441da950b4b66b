// Stand-in for Google Sign-In GoogleSignInAccount: the profile taken from the sign-in answer's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Reads each profile field from the given Intent's string extras, so a missing extra gives null;
 * the real class is not built from an Intent.
 */
public class GoogleSignInAccount {
    public static final String EXTRA_ID = "googleSignIn.id";
    public static final String EXTRA_ID_TOKEN = "googleSignIn.idToken";
    public static final String EXTRA_DISPLAY_NAME = "googleSignIn.displayName";
    public static final String EXTRA_GIVEN_NAME = "googleSignIn.givenName";
    public static final String EXTRA_FAMILY_NAME = "googleSignIn.familyName";
    public static final String EXTRA_EMAIL = "googleSignIn.email";

    private final Intent data;

    public GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    /** getId */
    public String x0() {
        return data.getStringExtra(EXTRA_ID);
    }

    /** getIdToken */
    public String y0() {
        return data.getStringExtra(EXTRA_ID_TOKEN);
    }

    /** getDisplayName */
    public String M() {
        return data.getStringExtra(EXTRA_DISPLAY_NAME);
    }

    /** getGivenName */
    public String w0() {
        return data.getStringExtra(EXTRA_GIVEN_NAME);
    }

    /** getFamilyName */
    public String v0() {
        return data.getStringExtra(EXTRA_FAMILY_NAME);
    }

    /** getEmail */
    public String r0() {
        return data.getStringExtra(EXTRA_EMAIL);
    }
}
