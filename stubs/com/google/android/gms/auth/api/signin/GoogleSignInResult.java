// Stand-in for Google Sign-In GoogleSignInResult: the account (or none) and the status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** getSignInAccount */
    public GoogleSignInAccount a() {
        return account;
    }

    /** isSuccess */
    public boolean b() {
        return status.statusCode == 0;
    }

    /** getStatus */
    public Status y() {
        return status;
    }
}
