// Stand-in for io.explod.android.collections.weak.WeakArrayList (a small library that is not served).
package io.explod.android.collections.weak;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class WeakArrayList<T> implements WeakList<T> {

    private final List<WeakReference<T>> mItems = new ArrayList<>();

    @Override
    public void add(T item) {
        mItems.add(new WeakReference<>(item));
    }

    @Override
    public boolean remove(T item) {
        for (Iterator<T> it = iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public List<T> getItems() {
        List<T> items = new ArrayList<>();
        for (T item : this) {
            items.add(item);
        }
        return items;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int mIndex;
            private T mNext;
            private boolean mRemovable;

            @Override
            public boolean hasNext() {
                while (mNext == null && mIndex < mItems.size()) {
                    mNext = mItems.get(mIndex).get();
                    if (mNext == null) {
                        mItems.remove(mIndex);
                    }
                }
                return mNext != null;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                T item = mNext;
                mNext = null;
                mIndex++;
                mRemovable = true;
                return item;
            }

            @Override
            public void remove() {
                if (!mRemovable) {
                    throw new IllegalStateException();
                }
                mItems.remove(--mIndex);
                mRemovable = false;
            }
        };
    }
}
