// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which no registry
// here serves. It keeps the action a screen reports; nothing is sent anywhere.
package com.google.firebase.appindexing;

/**
 * A user action on a piece of content: its name and its public address.
 */
public class Action {

    final String name;
    final String url;

    Action(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
