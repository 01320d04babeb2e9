package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.utils.ApplicationUtil;

/**
 * The data a login or registration keeps before the user is signed in: the temporary profile
 * (the "temp_profile" preference), which a successful login clears, as the app's login does.
 */
public class LoginDataProcessor {

    public void clearCache() {
        ApplicationUtil.removePreference(AppContext.getInstance(), "temp_profile");
    }
}
