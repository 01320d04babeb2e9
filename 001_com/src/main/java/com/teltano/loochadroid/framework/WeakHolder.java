package com.teltano.loochadroid.framework;

import java.lang.ref.WeakReference;

/**
 * Holds an object weakly, so a callback that outlives a view or listener does not keep it
 * alive; get() returns null once it is gone. Two holders of the same object are equal, so a set
 * keeps one holder per listener.
 */
public class WeakHolder<T> extends WeakReference<T> {
    private final int hash;

    public WeakHolder(T referent) {
        super(referent);
        hash = System.identityHashCode(referent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeakHolder)) {
            return false;
        }
        T t = get();
        return t != null && t == ((WeakHolder<?>) o).get();
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
