/*
 * Holds a photo's id and source and compares instances by value.
 */
package com.teltano.loochadroid.model.server.campus;

import android.text.TextUtils;

import com.teltano.loochadroid.utils.HashUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoSimpleInfo {
    public String id;
    public String src;

    @Override
    public int hashCode() {
        int code = 23;
        HashUtil.appendHash(code, id);
        HashUtil.appendHash(code, src);
        return code;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof PhotoSimpleInfo) {
            PhotoSimpleInfo photoSimpleInfo = (PhotoSimpleInfo) o;
            // Both id and src must match, and TextUtils.equals treats two nulls as equal, so two
            // photos with null id and null src are equal.
            result = TextUtils.equals(photoSimpleInfo.id, this.id) && TextUtils.equals(photoSimpleInfo.src, this.src);
        }
        return result;
    }
}
