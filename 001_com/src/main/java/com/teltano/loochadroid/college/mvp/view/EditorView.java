package com.teltano.loochadroid.college.mvp.view;

import com.teltano.mvp.view.IView;

/**
 * A screen that writes a space message.
 */
public interface EditorView extends IView {
}
