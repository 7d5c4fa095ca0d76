/*
 * Maps the three Priority constants to the integers 0, 1 and 2 and back, building both lookup
 * tables once in a static initializer: DEFAULT is 0, VERY_LOW is 1 and HIGHEST is 2.
 */
package app.priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.HashMap;

import app.transport.Priority;

public final class PriorityMapping {

    private static HashMap<Priority, Integer> valueByPriority = new HashMap<>();
    private static SparseArray<Priority> priorityByValue = new SparseArray<>();

    static {
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        // The reverse table is filled from the forward one, so each integer maps back to the
        // Priority that produced it.
        for (Priority priority : valueByPriority.keySet())
            priorityByValue.append(valueByPriority.get(priority), priority);
    }

    public static int toValue(@NonNull Priority priority) {
        Integer value = valueByPriority.get(priority);

        // A Priority with no entry above throws here instead of failing when null is unboxed.
        if (value == null)
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);

        return value;
    }

    @NonNull
    public static Priority fromValue(int value) {
        Priority priority = priorityByValue.get(value);

        // Only 0, 1 and 2 resolve; for example fromValue(3) throws.
        if (priority == null)
            throw new IllegalArgumentException("Unknown Priority for value " + value);

        return priority;
    }

}
