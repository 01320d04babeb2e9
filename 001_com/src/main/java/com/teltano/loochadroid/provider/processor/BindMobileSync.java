package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;

/**
 * Once a phone number is bound, fetches the user's own profile again off the main thread, so the
 * stored profile carries the number, as the app's bind does.
 */
public class BindMobileSync extends Thread {

    @Override
    public void run() {
        try {
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(AccountManager.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
