/*
 * Single shared Runnable, returned by every get call, that runs HomePresenter2.resetFake.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

final class ResetRunnable implements Runnable {
    private static final ResetRunnable INSTANCE = new ResetRunnable();

    private ResetRunnable(){}

    public static Runnable get(){
        return INSTANCE;
    }
    @Override
    public void run() {
        HomePresenter2.resetFake();
    }
}
