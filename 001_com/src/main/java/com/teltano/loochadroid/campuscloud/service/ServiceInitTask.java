package com.teltano.loochadroid.campuscloud.service;

import android.text.TextUtils;

import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

/**
 * Uploads the push token, then binds the push client. Each call catches its own exceptions, so a
 * failed upload does not skip the binding.
 */
final class ServiceInitTask implements Runnable {

    private final String thirdValue;
    private final String firstValue;
    private final String secondValue;

    private ServiceInitTask(String thirdValue,String firstValue,String secondValue){
        this.thirdValue = thirdValue;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public static Runnable create(String thirdValue,String firstValue,String secondValue){
        return new ServiceInitTask(thirdValue,firstValue,secondValue);
    }

    @Override
    public void run() {
        // The upload is skipped when the value is null or empty. Binding always runs, even if its
        // arguments are null.
        if(!TextUtils.isEmpty(thirdValue)){
            try {
                ProcessorFactory.getProcessor(AccountProcessor.class).uploadPushToken(thirdValue);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        try {
            ProcessorFactory.getProcessor(AccountProcessor.class).bindPushClient(firstValue,secondValue);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
