/*
 * add drops elements from the head, so with capacity 3, adding a, b, c, d leaves b, c, d; with
 * capacity 0 it is empty after each add.
 */
package app.liveness.core.sdk.util;

import java.util.LinkedList;

/**
 * A list that keeps only its last capacity elements: adding more drops the oldest.
 */
public class BoundedList<E> extends LinkedList<E> {
    private final int capacity;

    public BoundedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E element) {
        super.add(element);
        while (size() > capacity) {
            removeFirst();
        }
        return true;
    }
}
