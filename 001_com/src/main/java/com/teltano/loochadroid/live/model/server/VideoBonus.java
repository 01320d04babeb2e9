/*
 * Describes one red packet or link entry shown during a live video. It is mapped from JSON with
 * unknown fields ignored and is Java-serializable.
 */
package com.teltano.loochadroid.live.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoBonus implements Serializable{
    public String startTime;
    public String showTime;
    public String id;
    public static final int TYPE_VIDEO_BONUS = 0;
    public static final int TYPE_VIDEO_REDIRECT = 1;
    public static final int TYPE_VIDEO_NO_REDIRECT = 2;


    public String endTime;//红包的截至时间（类似绝对时间
    public String img;//红包的图片
    public String redirect;//非必须，点击红包跳转的链接
    public String color;//非必须，字体的颜色 brg
    public String type;//红包的类型
    public String disabled;

    public boolean enable(){
        // Only the string "1" disables the entry; null, "0" or any other value counts as enabled.
        return !String.valueOf(1).equals(disabled);
    }

    public boolean isShowCountdown(){
        // True only when type is the string "0", the same value as TYPE_VIDEO_BONUS; a null type
        // gives false.
        return  String.valueOf(0).equals(type);
    }
}
