// Stand-in for the Google Sign-In API (obfuscated name used by the app, a_2.f = the sign-in API):
// no sign-in service; the result is read from the Intent handed back to the activity.
package e.c.b.c.b.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class a_2 {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Status code of a missing or cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static final a_2 f = new a_2();

    /** The Intent that asks for a sign-in; whoever answers it puts GoogleSignInAccount.EXTRA_* in its result. */
    public Intent a(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Reads the sign-in result from the answer; no account id (or no answer) is a cancelled sign-in. */
    public GoogleSignInResult b(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data), new Status(0));
    }

    /** Signs out: counted on the client, the callback gets a success status. */
    public PendingResult<Status> d(GoogleApiClient client) {
        client.signOuts++;
        return new PendingResult<Status>(new Status(0));
    }
}
