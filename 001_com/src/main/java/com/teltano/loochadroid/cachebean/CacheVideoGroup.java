/*
 * Reads one summary row for a group of cached videos sharing a tvid from a cursor into public
 * fields. Only fromCursor fills the fields, and rate is never set here.
 */
package com.teltano.loochadroid.cachebean;

import android.database.Cursor;

public class CacheVideoGroup {
    public String tvid;
    public String name;
    public Long total_size;
    public Long complete_size;
    public Integer count;
    public String cover;
    public Integer state;
    public Float rate;

    /**
     * Group totals come from _g_-prefixed columns, while _tv_id, _tv_name, _cover and _total_size
     * are read by plain names; a missing column leaves its field unchanged and a null cursor does
     * nothing.
     */
    public void  fromCursor(Cursor cursor){
        if (cursor != null) {
            int index = cursor.getColumnIndex("_tv_id");
            if (index != -1) {
                tvid = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_tv_name");
            if (index != -1) {
                name = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_total_size");
            if (index != -1) {
                total_size = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_g_complete_size");
            if (index != -1) {
                complete_size = cursor.getLong(index);
            }
            index = cursor.getColumnIndex("_g_count");
            if (index != -1) {
                count = cursor.getInt(index);
            }
            index = cursor.getColumnIndex("_cover");
            if (index != -1) {
                cover = cursor.getString(index);
            }
            index = cursor.getColumnIndex("_g_state");
            if (index != -1) {
                state = cursor.getInt(index);
            }
        }
    }
}
