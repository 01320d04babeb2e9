package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface NearbyAccostView extends IViewDataLoading {
    void onNearbyUsersReady();
    void onSendSuccess();
    void setTargetGender(int gender);
    void showLimitHint(int hintResId);

    /**
     * How many nearby users one send reaches, and the accost type sent with it.
     */
    class SendOption {
        private final int count;
        private final int type;

        public SendOption(int count, int type) {
            this.count = count;
            this.type = type;
        }

        public int getCount() {
            return count;
        }

        public int getType() {
            return type;
        }
    }
}
