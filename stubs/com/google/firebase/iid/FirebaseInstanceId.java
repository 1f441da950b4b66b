// Stand-in for Firebase's FirebaseInstanceId: no push server is reached; the token is a random id made
// once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    /** getInstance */
    public static FirebaseInstanceId b() {
        return INSTANCE;
    }

    /** getToken */
    public String c() {
        return token;
    }
}
