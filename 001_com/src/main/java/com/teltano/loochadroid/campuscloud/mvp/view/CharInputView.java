package com.teltano.loochadroid.campuscloud.mvp.view;

public interface CharInputView extends WebContentView {

    /**
     * The characters arrive as a CharSequence, so styled text can be passed.
     */
    void showChars(CharSequence charSequence);
}
