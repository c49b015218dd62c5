/*
 * Two-way static mapping between three datatransport Priority values and small ints, built once in
 * the static initializer. toValue(HIGHEST) gives 2 and fromValue(1) gives VERY_LOW; toValue and
 * fromValue throw for anything outside the three pairs.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.datatransport.Priority;

import java.util.HashMap;

public final class PriorityMapping {

    private static HashMap<Priority,Integer> valueByPriority = new HashMap<>();
    private static SparseArray<Priority> priorityByValue = new SparseArray<>();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        // The reverse table is filled from the forward map, so the two cannot disagree. HashMap
        // order is arbitrary, and SparseArray.append falls back to an ordinary put when a key
        // arrives out of order.
        for (Priority p : valueByPriority.keySet()) {
            priorityByValue.append(valueByPriority.get(p), p);
        }
    }

    public static int toValue(Priority priority) {
        Integer v = valueByPriority.get(priority);
        if (v == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value "+priority);
        }
        return v;
    }

    public static Priority fromValue(int value) {
        Priority p = priorityByValue.get(value);
        if (p == null) {
            // For example fromValue(3) or fromValue(-1) throws, since only 0, 1 and 2 are mapped.
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return p;
    }

}
