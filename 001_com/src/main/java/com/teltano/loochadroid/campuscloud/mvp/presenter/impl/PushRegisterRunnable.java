/*
 * Runnable that calls syncPushToken on the given presenter, so the sync can run on a worker
 * thread; create is its only constructor path.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

final class PushRegisterRunnable implements Runnable {
    private final HomeMenuPresenter2 presenter;

    private PushRegisterRunnable(HomeMenuPresenter2 presenter){
        this.presenter = presenter;
    }

    public static Runnable create(HomeMenuPresenter2 presenter){
        return new PushRegisterRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.syncPushToken();
    }
}
