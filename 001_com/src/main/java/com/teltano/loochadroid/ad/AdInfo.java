/*
 * Display fields for one ad; toString prints every field except message.
 */
package com.teltano.loochadroid.ad;

public class AdInfo {
    public String message;
    public String title;
    public String desc;
    public String iconUrl;
    public String adImgUrl;

    @Override
    public String toString() {
        return "title - " + title + "  iconUrl - " + iconUrl + "   adImgUrl - " + adImgUrl + "    desc - " + desc;
    }
}
