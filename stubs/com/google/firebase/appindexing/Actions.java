// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no registry
// here serves.
package com.google.firebase.appindexing;

public final class Actions {

    private Actions() {
    }

    /**
     * The action of viewing the named content at the address.
     */
    public static Action newView(String name, String url) {
        return new Action(name, url);
    }
}
