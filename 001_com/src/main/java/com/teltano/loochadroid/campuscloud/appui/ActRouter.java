/*
 * Shows the router layout under a RouterPresenter, in a translucent dialog-style theme, with both
 * enter and exit animation arrays set to 0.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmptyViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RouterPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RouterView;

public class ActRouter extends ActSlidingBase<EmptyViewPresenter<RouterView>> implements RouterView {

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.layout_router);
        setPresenter(new RouterPresenter());
    }

    @Override
    public int getThemeResId() {
        // The translucent dialog theme leaves the previous screen visible behind this one.
        return R.style.CustomDialog_Translucent;
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }
}
