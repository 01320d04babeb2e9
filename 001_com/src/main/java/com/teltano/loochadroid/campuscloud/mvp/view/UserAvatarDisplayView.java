/*
 * Declares an avatar widget contract: show an avatar from a path with an optional VIP mark, set an
 * inner image resource, and set the lower-right drawable, its corner and both corners' visibility.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.mvp.view.IView;

public interface UserAvatarDisplayView extends IView {
    void showAvatar(String path, boolean showVip);
    void setAvatar(String path);
    void setImageResourceInner(int resId);
    void setLowerRightDrawable(int resId);
    void setUpperRightVisibility(int vis);
    void setLowerRightVisibility(int vis);
    void setLowerRightCorner(UserAvatarView.CornerPosition corner);
}
