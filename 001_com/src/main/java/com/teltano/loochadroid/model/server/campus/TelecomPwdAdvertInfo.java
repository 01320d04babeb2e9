/*
 * An advert record from the server, decoded from JSON and exposed through IAdData; type is a set
 * of bit flags and getType reduces it to a small category code, while advertId serves as the
 * reference id and time as the remaining time.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomPwdAdvertInfo extends BaseServerEntity implements IAdData {

    public static final int TYPE_TOP = 1;
    public static final int TYPE_IMG = 2;
    public static final int TYPE_ONLY_IMG = 3;
    public static final int TYPE_REDIRECT = 4;
    /**
     * Composite values: 7 is 1|2|4, 12 is 8|4, 24 is 16|8 and 28 is 16|8|4.
     */
    public static final int TYPE_IMG_REDIRECT = 7;
    public static final int TYPE_ICON = 8;
    public static final int TYPE_ICON_REDIRECT = 12;
    public static final int TYPE_BUTTON = 16;
    public static final int TYPE_ICON_BUTTON = 24;
    public static final int TYPE_BUTTON_REDIRECT = 28;
    public static final int TYPE_USER = 32;
    public static final int TYPE_BANNER = 4096;
    /**
     * 1025 is 0x400|1 and 2049 is 0x800|1, the bits that getType tests.
     */
    public static final int TYPE_TELECOM_ADVERT = 1025;
    public static final int TYPE_TELECOM_ADVERT_THIRD = 2049;

    public String title;
    public String desc;
    public long advertId;
    public String bg;
    public String icon;
    public String redirect;
    public String jobId;
    public String button;
    public String status;
    public int type;
    public long time;
    public List<TelecomPromotion> tel;

    @Override
    public int getType() {
        // The 0x800 bit is tested first: 2049 gives -1, 1025 gives 0 through the 0x400 branch, and
        // 4096 has neither bit and also gives 0.
        if ((type & 0x800) == 0x800) {
            return -1;
        } else if ((type & 0x400) == 0x400) {
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getBackground() {
        return bg;
    }

    @Override
    public long getRemainTime() {
        return time;
    }

    @Override
    public String toString() {
        return "{type:" + type + ",redirect:" + redirect + "}";
    }

    @Override
    public String getRefId() {
        return String.valueOf(advertId);
    }
}
