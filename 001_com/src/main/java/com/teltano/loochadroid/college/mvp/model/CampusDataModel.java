package com.teltano.loochadroid.college.mvp.model;

import com.teltano.loochadroid.college.CollegeConfig;

/**
 * The campus data the college flavour fetches for the signed-in user: the product page and the
 * university page address that CollegeConfig keeps. A login clears them; completing the login
 * fetches the product page again.
 */
public class CampusDataModel {

    public void clearCache() {
        CollegeConfig.setProductInfo("");
        CollegeConfig.setMyUniversityUrl("");
    }
}
