/*
 * Describes one advert or recommendation item received as JSON, serializable, and readable through
 * the IAdData interface. The type field is compared against the TYPE_ constants and flag against
 * the FLAG_ constants; getId and getRefId both return the numeric id in decimal.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.cachebean.IAdData;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AdvertMessage implements IAdData,Serializable {
    public static final int TYPE_FUNCTION_RECOMMEN = 1;
    public static final int TYPE_ADVERT = 2;
    public static final int TYPE_THIRD_ADVERT_LINK = 3;
    public long id;
    public String title;
    public String icon;
    public String desc;
    public String source;
    public String webLink;
    public String iosRedirect;
    public String andRedirect;
    public int type;
    public AdvertPhoto image;
    public boolean disabled;
    public long time;
    public long viewCount;
    public long clickCount;
    /**
     * 推荐位展现时间
     */
    public long remainTime;

    /**
     * Starts at FLAG_DEFAULT (0) unless the JSON supplies another value.
     */
    public int flag = FLAG_DEFAULT;
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_TRANSFORM_WIFI_ADVERT = 1;//是否为wifi推荐的改造广告


    public static final int MODE_MOBILE_ANDRIOD_ADVERT = 1;//andriod广告
    public static final int MODE_MOBILE_IOS_ADVERT = 2;//ios广告

    public long validDate;
    public long updateTime;


    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getIcon() {
        // Returns null rather than the icon field, so IAdData readers get the picture only through
        // getBackground.
        return null;
    }

    @Override
    public String getBackground() {
        // Requires image to be non-null; a message parsed without an image makes this call throw
        // NullPointerException.
        return image.src;
    }

    @Override
    public long getRemainTime() {
        return remainTime;
    }

    @Override
    public String getRefId() {
        // Example: id 42 gives "42", the same string getId returns.
        return String.valueOf(id);
    }

    @Override
    public String getId() {
        return String.valueOf(id);
    }
}
