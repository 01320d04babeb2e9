package com.teltano.loochadroid.campuscloud.mvp.view;

import android.webkit.WebView;

public interface CharInputView extends WebContentView {

    /**
     * The characters arrive as a CharSequence, so styled text can be passed.
     */
    void showChars(CharSequence charSequence);

    /** The window's soft input mode while the page takes input. */
    void setInputMode(int mode);

    WebView getWebView();
}
