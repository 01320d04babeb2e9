/*
 * Holds the home menu list with icons and a message; getList returns menus directly, which may be
 * null.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeMenus extends CollectionBase<HomeMenu> {
    public List<HomeMenu> menus;
    public List<String> icons;
    public Long time;
    public String message;

    @Override
    public List<HomeMenu> getList() {
        return menus;
    }

    @Override
    public String getAfter() {
        // Both cursors are the same time value as text, so 1500 gives "1500", and a null time
        // gives an empty string.
        return time == null ? "" : String.valueOf(time);
    }

    @Override
    public String getBefore() {
        return time == null ? "" : String.valueOf(time);
    }
}
