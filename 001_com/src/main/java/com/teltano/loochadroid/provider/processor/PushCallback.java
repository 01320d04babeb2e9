package com.teltano.loochadroid.provider.processor;

/**
 * A receiver of pushed items. Pushers call onEvent; a receiver overrides onEvent, or onPush to
 * take the item with its type.
 */
public interface PushCallback<T> {

    /** Returns whether the receiver showed the item. */
    @SuppressWarnings("unchecked")
    default boolean onEvent(Object event) {
        onPush((T) event);
        return true;
    }

    default void onPush(T item) {
    }
}
