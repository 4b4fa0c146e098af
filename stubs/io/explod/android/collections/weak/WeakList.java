// Stand-in for io.explod.android.collections.weak.WeakList (a small library that is not served): a
// list that holds its items weakly; iterating skips the ones already collected.
package io.explod.android.collections.weak;

import java.util.List;

public interface WeakList<T> extends Iterable<T> {

    void add(T item);

    boolean remove(T item);

    /** The items still alive, as a new strong list. */
    List<T> getItems();
}
