/*
 * Adds a prompt text setter, taking any CharSequence, to WebContentView.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

public interface TextPromptView extends WebContentView{
    void setPromptText(CharSequence text);
}
