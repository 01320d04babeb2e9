package com.teltano.loochadroid.college.task;

import com.teltano.loochadroid.utils.ads.LocationHelper;

/**
 * Run each time the "hi classmates" tab shows: it renews the stored location, which the nearby
 * people and groups behind the tab's entries are looked up by.
 */
public class HiClassmateTask implements Runnable {

    @Override
    public void run() {
        LocationHelper.getInstance().locateSaving();
    }
}
