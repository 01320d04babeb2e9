/*
 * Declares the getters an advert item provides, along with integer constants for item types and
 * reference ids.
 */
package com.teltano.loochadroid.cachebean;

public interface IAdData {
    int TYPE_THIRD_ADVERT = -1;
    int TYPE_IMAGE = 0;
    int TYPE_APPLICATION = 2;
    int TYPE_TOPIC = 3;
    int TYPE_GROUP = 4;

    int REF_ID_BAIDU = 499;
    int REF_ID_GOOGLE = 500;
    int REF_ID_YOU_DAO = 501;
    int REF_ID_ADINALL = 509;
    int REF_ID_GDT = 505;
    int REF_ID_ALBABA = 515;

    int getType();

    String getId();

    String getRefId();

    String getIcon();

    String getBackground();

    long getRemainTime();
}
