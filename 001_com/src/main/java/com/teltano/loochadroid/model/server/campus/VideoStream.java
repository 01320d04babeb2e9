/*
 * Describes one quality variant of a video: its type code, container, source and download URL
 * lists, optional m3u8 and request headers, duration and size, and a selected flag that defaults
 * to false.
 */
package com.teltano.loochadroid.model.server.campus;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VideoStream implements Serializable {

    public String type;

    public String container;

    public List<String> src;

    public int duration;

    public long size;

    public List<String> downloadUrl;

    public String desc;

    public String extractor;

    public String m3u8;

    public Map<String, String> header;

    public List<Integer> time;
    public boolean selected = false;

    /**
     * Prefers the server-supplied desc; otherwise it maps the type codes LD, SD, HD, TD and LOCAL
     * to fixed Chinese labels, e.g. an empty desc with type "HD" gives "高清". Any other type, or an
     * empty desc and type, yields an empty string, never null.
     */
    public String getDesc() {
        String desc = "";
        if (!TextUtils.isEmpty(this.desc)) {
            desc = this.desc;
        } else if (!TextUtils.isEmpty(this.type)) {
            switch (this.type) {
                case "LD":
                    desc = "流畅";
                    break;

                case "SD":
                    desc = "标清";
                    break;

                case "HD":
                    desc = "高清";
                    break;

                case "TD":
                    desc = "超清";
                    break;

                case "LOCAL":
                    desc = "本地";
                    break;
            }
        }
        return desc;
    }
}
