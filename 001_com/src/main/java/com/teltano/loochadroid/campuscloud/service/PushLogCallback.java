package com.teltano.loochadroid.campuscloud.service;

import cn.sylenix.push.PushIdCallback;

import com.teltano.loochadroid.utils.ThreadPools;

final class PushLogCallback implements PushIdCallback {

    private static final PushLogCallback INSTANCE = new PushLogCallback();

    public static PushIdCallback getInstance(){
        return INSTANCE;
    }

    private PushLogCallback(){
    }

    @Override
    public void onPushIdChanged(String s, String s1, String s2) {
        // The callback's third value is passed first, to match create(third, first, second). The
        // work runs on a pool thread, not on the callback's thread.
        ThreadPools.ThreadPool.getNormalInstance().execute(ServiceInitTask.create(s2,s,s1));
    }
}
