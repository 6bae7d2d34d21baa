// Stand-in for Cloud Firestore's document reference, written for this project.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /**
     * Only a Map works here, since any other object fails this cast; Firestore also accepts plain
     * objects, and its task completes later.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        store.set(path, (Map<String, Object>) data);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return store.listen(path, listener);
    }
}
