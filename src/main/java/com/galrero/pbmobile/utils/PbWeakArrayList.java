package com.galrero.pbmobile.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A list that holds its elements through weak references, so it keeps nothing alive.
 */
public class PbWeakArrayList<T> {

    private final ArrayList<WeakReference<T>> items = new ArrayList<>();

    public void add(T item) {
        items.add(new WeakReference<>(item));
    }

    public T get(int index) {
        return items.get(index).get();
    }

    public int size() {
        return items.size();
    }
}
