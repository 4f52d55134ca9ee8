// Replacement for the Firebase Realtime Database's reference (see FirebaseDatabase): a path in the tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, String.join("/", FirebaseDatabase.segments(this.path + "/" + path)));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces what is stored here, a leaf or a whole branch; null removes it. */
    public Task<Void> setValue(Object value) {
        database.set(path, value);
        // Completed at once, where Firebase completes it once the server accepts the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
