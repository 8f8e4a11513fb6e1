// Stand-in for Cloud Firestore (see FirebaseFirestore): a collection kept in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CollectionReference {

    private final String path;
    final List<DocumentReference> documents = new ArrayList<>();

    CollectionReference(String path) {
        this.path = path;
    }

    public synchronized Task<DocumentReference> add(Object data) {
        DocumentReference document = new DocumentReference(path + "/" + UUID.randomUUID(), data);
        documents.add(document);
        // The task comes back already finished, unlike Firestore's, which completes after the
        // write.
        return Tasks.forResult(document);
    }
}
