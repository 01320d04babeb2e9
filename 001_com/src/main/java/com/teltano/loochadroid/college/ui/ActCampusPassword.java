/*
 * Login-required password reset page built on ActCampusThirdParent. It supplies the register page
 * layout together with its page and scroll view ids, and sets the title to the reset string.
 * initContent adds a PasswordControl that fills its parent. The control is built only once, even
 * if initContent runs more than once.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusThirdParent;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.PasswordControl;

@ActivityConfig(needLogin = true)
public class ActCampusPassword extends ActCampusThirdParent {
    private PasswordControl passwordControl;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_campus_register_page;
    }

    @Override
    protected View createTitleView() {
        // Only sets the title. Returning null keeps the frame's title bar.
        getTitleBar().setTitleText(R.string.reset);
        return null;
    }

    @Override
    protected void initContent() {
        // The null check stops a second control from being built and added if initContent is
        // called again.
        if (passwordControl == null) {
            passwordControl = new PasswordControl(this);
            passwordControl.initViews(this);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            setBodyContent(passwordControl, layoutParam);
        }
    }

    /**
     * The page view id comes from the same register layout returned by getLayoutId.
     */
    protected int getPageViewId() {
        return R.id.id_campus_register_page;
    }

    @Override
    protected int getScrollViewId() {
        return R.id.id_loocha_campus_register_scroll;
    }
}
