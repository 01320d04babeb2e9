/*
 * Reports the device location once for each start while the user is logged in. start registers
 * this singleton as a LocationHelper listener and requests a location. The result goes to a
 * background SyncTask, which sends it through LocationReporter unless
 * CampusSettings.hideGpsLocation is set. Both a result and an error call stop, which unregisters
 * this listener and stops LocationHelper, so a later start is needed for the next report.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.provider.processor.LocationReporter;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;

/**
 * 登录状态下的异步数据同步
 * 包括上报当前位置
 *
 */
public class LoginSyncManager implements LocationHelper.LocationCallback{

    private static LoginSyncManager instance;

    private LoginSyncManager(){}

    public static LoginSyncManager getInstance(){
        if (instance ==null){
            synchronized (LoginSyncManager.class){
                if(instance ==null)
                    instance = new LoginSyncManager();
            }
        }
        return instance;
    }

    @Override
    public void setSecondListener(LocationInfo locationInfo) {
        new SyncTask().execute(2, new LocationInfo[]{locationInfo});
        // Stopping right after handing off the location limits each start to a single report.
        stop();
    }

    @Override
    public void onLocationError(int status) {
        // Errors end the session in the same way as a result, with no retry.
        stop();
    }

    public void start(){
        // When logged out nothing is registered, so no report happens and no stop is needed.
        if (LoochaCookie.isLoggedIn()){
            LocationHelper loc = LocationHelper.getInstance();
            loc.addListener(this);
            loc.locateSaving();
        }
    }

    public void stop(){
        LocationHelper.getInstance().removeListener(this);
        LocationHelper.getInstance().stop();
    }

    static class SyncTask extends AsyncTasks.LoochaAsyncTask{
        protected final static int FAIL=1;
        protected final static int SUCCESS=0;

        @Override
        protected Object doInBackground(Object... params) {
            return syncItems((LocationInfo[])params);
        }

        /**
         * Returns SUCCESS (0) even when reporting is skipped because hideGpsLocation is set. Only
         * an exception from the reporter gives FAIL (1).
         */
        protected Integer syncItems(LocationInfo... locationInfo) {
            try {
                if(!CampusSettings.hideGpsLocation)
                    LocationReporter.getInstance().reportLocation(locationInfo[0]);
            }catch (Exception e){
                e.printStackTrace();
                return FAIL;
            }
            return SUCCESS;
        }
    }
}
