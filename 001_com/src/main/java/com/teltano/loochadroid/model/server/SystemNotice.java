/*
 * Holds server notice counts as strings and rebuilds itself from JSON, skipping unknown keys; a
 * failed parse prints its stack trace and returns null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemNotice extends MessageNotice {
    public String notice_sum;
    public String pm_sum;
    public String relation_sum;

    @Override
    public BaseContent parseObjectData(String json) {
        try {
            return JsonUtil.getObject(json, SystemNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failure is swallowed, so callers must check for null.
        return null;
    }
}
