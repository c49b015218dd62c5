// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. Arrays are plain lists.
package com.facebook.react.bridge;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An array kept in a plain ArrayList, as React Native's own JavaOnlyArray is. Its text is the
 * array's JSON.
 */
public class JavaOnlyArray implements ReadableArray {

    private final ArrayList<Object> backingList;

    public static JavaOnlyArray of(Object... values) {
        return new JavaOnlyArray(new ArrayList<>(Arrays.asList(values)));
    }

    private JavaOnlyArray(ArrayList<Object> values) {
        backingList = values;
    }

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(backingList);
    }

    @Override
    public String toString() {
        return new JSONArray(backingList).toString();
    }
}
