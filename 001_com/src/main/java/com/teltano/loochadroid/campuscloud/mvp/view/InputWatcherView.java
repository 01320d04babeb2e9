/*
 * Merges Android's TextWatcher and View.OnKeyListener with FriendListCallback and
 * IViewDataLoading. Implementers must therefore also supply the text-change, key and friend
 * callbacks.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.text.TextWatcher;
import android.view.View;

import com.teltano.mvp.view.IViewDataLoading;

import java.util.ArrayList;

public interface InputWatcherView extends TextWatcher, View.OnKeyListener, FriendListView2.FriendListCallback, IViewDataLoading {

    /**
     * Returns the concrete ArrayList type, not List, so implementations must hand back an
     * ArrayList.
     */
    public ArrayList<String> getSelectedNames();
}
