// Replacement for the Firebase Realtime Database's error (see FirebaseDatabase); the in-memory tree
// never cancels a listener, so none is made.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
