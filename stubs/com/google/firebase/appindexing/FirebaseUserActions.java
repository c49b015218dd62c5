// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no registry
// here serves. It keeps the actions that are under way; Google's index can't be reached.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    private final Set<Action> started = new LinkedHashSet<>();

    public static FirebaseUserActions getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void start(Action action) {
        started.add(action);
    }

    public synchronized void end(Action action) {
        started.remove(action);
    }
}
