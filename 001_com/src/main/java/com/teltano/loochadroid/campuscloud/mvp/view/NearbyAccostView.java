package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface NearbyAccostView extends IViewDataLoading {
    /*CHECK*/ void onNearbyUsersReady();
    /*CHECK*/ void onSendSuccess();
    /*CHECK*/ void setTargetGender(int arg0);
    /*CHECK*/ void showLimitHint(int arg0);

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
