/*
 * Declares a view contract on IView whose one method receives a list of TelecomPwdAdvertInfo
 * entries.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface AdvertView extends IView {

    void setAdvert(List<TelecomPwdAdvertInfo> list);
}
