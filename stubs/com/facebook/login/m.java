// Stand-in for the Facebook SDK LoginManager under its obfuscated name: e() = getInstance, k() = logOut.
package com.facebook.login;

import com.facebook.AccessToken;

public class m {
    /** The access token of the current log-in, null when logged out. */
    public AccessToken accessToken;

    public static m e() {
        return LoginManager.getInstance();
    }

    public void k() {
        accessToken = null;
    }
}
