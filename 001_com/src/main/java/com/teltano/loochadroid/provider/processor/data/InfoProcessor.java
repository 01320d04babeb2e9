package com.teltano.loochadroid.provider.processor.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.campus.SpaceInfo;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.HashMap;

/**
 * What the college main screen's head and tabs show of the user's space: the counts of the user's
 * own space from the server (kept in the "visitor_info" preferences that the head reads when offline),
 * and how many posts a tab's feed holds.
 */
public class InfoProcessor {

    private static final InfoProcessor instance = new InfoProcessor();

    public static InfoProcessor getInstance() {
        return instance;
    }

    /** The rows of the waterfall feed of that type that the local table holds. */
    public int getCount(Context context, int type) {
        Cursor c = null;
        try {
            c = DatabaseHelper2.getInstance().getReadableDatabase()
                    .rawQuery("SELECT COUNT(*) FROM _waterfall WHERE _type=?", new String[]{String.valueOf(type)});
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The head's values by name: the praise and crush counts of the user's space, or "name_waterfall_net_err"
     * when the server could not be asked. Logged out, there is nothing to ask.
     */
    public HashMap<String, String> getMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!AccountManager.isLogin()) {
            return map;
        }
        try {
            SpaceInfo info = ProcessorFactory.getProcessor(SpaceInfoService.class).getSpaceInfo(AccountManager.getUserId());
            if (info == null) {
                map.put("name_waterfall_response_err", "");
                return map;
            }
            map.put("name_praised_count", info.praise_count == null ? "0" : info.praise_count);
            SharedPreferences sp = AppContext.getContext().getSharedPreferences("visitor_info", Activity.MODE_PRIVATE);
            StudentRealtimeInfo realtime = ProcessorFactory.getProcessor(StudentService.class).getStudentRealtimeInfo(AccountManager.getUserId());
            map.put("name_crush_count", realtime == null || realtime.relationed_count == null ? "0" : realtime.relationed_count);
            sp.edit().putString("name_praised_count", map.get("name_praised_count"))
                    .putString("name_crush_count", map.get("name_crush_count")).apply();
        } catch (Exception e) {
            map.put("name_waterfall_net_err", String.valueOf(e.getMessage()));
        }
        return map;
    }
}
