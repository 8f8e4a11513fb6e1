// Stand-in for Cloud Firestore (see FirebaseFirestore): a stored document.
package com.google.firebase.firestore;

public class DocumentReference {

    final String path;
    final Object data;

    DocumentReference(String path, Object data) {
        this.path = path;
        this.data = data;
    }
}
