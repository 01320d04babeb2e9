/*
 * Holds a live item's icon, name, title and description parsed from server JSON, alongside a set
 * of STATE flags.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveContent extends BaseContent {


    /**
     * Each STATE value is a distinct power of two from 1 to 32, so states can be combined with
     * bitwise OR and tested with AND; for example, STATE_START | STATE_REPLAY is 9.
     */
    public static final int STATE_START = 1;
    public static final int STATE_ORDER = 1<<1;
    public static final int STATE_FINISHE = 1<<2;
    public static final int STATE_REPLAY = 1<<3;
    public static final int STATE_ORDER_CANCEL = 1<<4;
    public static final int STATE_LEAVE = 1<<5;
    public String icon;
    public String name;
    public String title;
    public String desc;
    @Override
    public BaseContent parseObjectData(String jsonString) {
        LiveContent liveContent  = null;
        try{
            liveContent = JsonUtil.getObject(jsonString,LiveContent.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return liveContent;
    }
}
