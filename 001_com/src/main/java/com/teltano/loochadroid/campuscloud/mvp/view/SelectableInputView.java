/*
 * Extends InputWatcherView with one int setter, setInputLimit, and inherits all of its text, key
 * and friend callbacks.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

public interface SelectableInputView extends InputWatcherView {

    public void setInputLimit(int limit);

}
