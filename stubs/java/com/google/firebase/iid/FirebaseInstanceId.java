/* Stand-in for Firebase instance ids (not the real SDK): the push token comes from the system property
 * "standin.firebase.token". */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        return System.getProperty("standin.firebase.token", "standin-push-token-0001");
    }
}
