// Stand-in for Firebase Authentication, which no registry here serves: sign-in is not rebuilt,
// there is always one signed-in local user.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private final FirebaseUser currentUser = new FirebaseUser("local-user");

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike Firebase when signed out.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
