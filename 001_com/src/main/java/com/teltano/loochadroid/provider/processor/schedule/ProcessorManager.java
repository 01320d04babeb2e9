package com.teltano.loochadroid.provider.processor.schedule;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.video.Schedule;
import com.teltano.loochadroid.model.server.video.VideoServerResponse;
import com.teltano.loochadroid.provider.callback.ResultCallback;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A video channel's schedule (when the channel plays which of its videos), loaded from the server
 * in the background and kept here once loaded.
 */
public class ProcessorManager extends ServerRequestProcessor<ServerEntity<String>> {

    private static ProcessorManager instance;
    private volatile List<Schedule> schedules;
    private volatile String scheduleChannelId;

    public static synchronized ProcessorManager getInstance() {
        if (instance == null) {
            instance = new ProcessorManager();
        }
        return instance;
    }

    /** Whether a schedule has been loaded. */
    public boolean isLoaded() {
        return schedules != null;
    }

    /**
     * Loads the channel's schedule in the background and tells the callback (may be null) whether
     * it came. Returns false, starting nothing, when there is no channel.
     */
    public boolean loadSchedule(final String channelId, final ResultCallback callback) {
        if (TextUtils.isEmpty(channelId)) {
            return false;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", LoochaCookie.getLoochaUserId());
                params.put("channel_id", channelId);
                try {
                    VideoServerResponse response = requestAs(params, UrlConstant.channelSchedule, VideoServerResponse.class);
                    if (response != null && response.getScheduleList() != null && response.getScheduleList().list != null) {
                        synchronized (ProcessorManager.this) {
                            scheduleChannelId = channelId;
                            schedules = response.getScheduleList().list;
                        }
                        loaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onComplete(loaded);
                }
            }
        });
        return true;
    }

    /** The entries of one video in the channel's loaded schedule, in the schedule's order. */
    public Cursor querySchedules(String channelId, String videoId) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_video_id", "_start_time", "_end_time"});
        List<Schedule> loaded;
        synchronized (this) {
            loaded = schedules != null && TextUtils.equals(channelId, scheduleChannelId) ? schedules : new ArrayList<Schedule>();
        }
        for (int i = 0; i < loaded.size(); i++) {
            Schedule schedule = loaded.get(i);
            if (TextUtils.equals(videoId, schedule.video_id)) {
                cursor.addRow(new Object[]{i, schedule.video_id, schedule.start_time, schedule.end_time});
            }
        }
        return cursor;
    }
}
