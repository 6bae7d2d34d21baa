// Stand-in for Cloud Firestore, written for this project: a small document store in the process.
// set() stores a document's map and tells the path's listeners; a listener gets the current
// snapshot when it is added. Snapshots are delivered on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    synchronized void set(String path, Map<String, Object> data) {
        documents.put(path, new HashMap<>(data));
        for (EventListener<DocumentSnapshot> listener : listeners(path)) deliver(path, listener);
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        listeners(path).add(listener);
        deliver(path, listener);
        return () -> remove(path, listener);
    }

    private synchronized void remove(String path, EventListener<DocumentSnapshot> listener) {
        listeners(path).remove(listener);
    }

    private List<EventListener<DocumentSnapshot>> listeners(String path) {
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list == null) listeners.put(path, list = new ArrayList<>());
        return list;
    }

    private void deliver(String path, EventListener<DocumentSnapshot> listener) {
        DocumentSnapshot snapshot = new DocumentSnapshot(documents.get(path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
    }
}
