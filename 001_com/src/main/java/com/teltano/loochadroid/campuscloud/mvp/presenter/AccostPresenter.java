package com.teltano.loochadroid.campuscloud.mvp.presenter;

import java.io.Serializable;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyAccostView;

public interface AccostPresenter<V extends IView> extends BaseViewPresenter<V> {
    boolean hasEnoughCredit(int priceCredit);
    boolean isAccostEnabled();
    boolean isDailyCountAvailable();
    boolean isSendDelayPassed();
    void loadNearbyUsers();
    void onDialogButtonClicked(int requestCode, int buttonFlag, Object data);
    void onDialogCancelled(int requestCode);
    void openCreditRules();
    void sendAccosts(NearbyAccostView.SendOption params, AccostPresenter.Accost accost);

    /**
     * One greeting to send; it travels to the send loader in a Bundle.
     */
    class Accost implements Serializable {
        private static final long serialVersionUID = 1L;

        public String content;

        public Accost(String content) {
            this.content = content;
        }
    }
}
