/*
 * Transparent screen that hosts group chat friend selection. It applies a title-less theme, a
 * transparent mode and foreground, and then a hidden head with a transparent body, while
 * GroupChatSelectPresenter drives the selection.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.SimpleLoadingView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupChatSelectPresenter;

public class ActGroupInviteFriends extends ActSlidingBase<SimpleListPresenter2<SimpleLoadingView>> implements SimpleLoadingView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentMode(true);
        setForegroundColor(Color.TRANSPARENT);
        setPresenter(new GroupChatSelectPresenter());
        initContent();
    }

    /** The screen shows nothing of its own: no head and a transparent body; the selector opens over it. */
    private void initContent() {
        hideHead();
        // onCreate never calls setBodyLayout here, so body may be unset and is checked before use.
        if (body != null) {
            body.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getThemeResId() {
        return R.style.TransNoTitleBar;
    }

}
