// Stand-in for Cloud Firestore's listener registration, written for this project.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
