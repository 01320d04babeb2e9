package com.teltano.loochadroid.utils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set of observers that may be notified while observers come and go: iterating works on the set
 * as it was when the iteration began.
 */
public class ObserverSet<T> extends CopyOnWriteArraySet<T> {
}
