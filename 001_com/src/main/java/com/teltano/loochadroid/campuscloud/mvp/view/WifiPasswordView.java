/*
 * Declares an IView with tip messages, a bound status, visibility, a form reset and two-part
 * progress. It also has show and hide loading, cancel, failure and button enable calls, and an
 * isPasswordSet query.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IView;

import java.util.Map;

public interface WifiPasswordView extends IView {

    public void showTip(int resId, String result);

    public void showTipWithAction(int resId, String result, boolean isErrorType);

    /**
     * Map values are Object, so implementations must cast each entry they read.
     */
    public void showTipData(int tipResId, Map<String, Object> data);

    public void setBindedStatus(int status);

    public void setVisibleFlag(boolean visible);

    public boolean isPasswordSet();

    public void resetForm();

    /**
     * Takes two plain ints; the interface declares no range for them and no relation between them.
     */
    public void setProgress(int first, int second);

    public void showLoading();

    public void setAutoGetPassword(boolean b);

    public void hideLoading();

    public void onCancel();

    public void showFailure();

    public void setBtnEnable(boolean flag);
}
