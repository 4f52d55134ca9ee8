// Replacement for Firebase Storage's upload (see FirebaseStorage): only its result, TaskSnapshot.
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask {
    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            // A local file Uri here, not Firebase's web URL.
            return downloadUrl;
        }
    }
}
