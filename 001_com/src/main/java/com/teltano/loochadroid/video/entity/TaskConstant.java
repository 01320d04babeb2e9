/*
 * Shared constants for download tasks, in four groups: task states, message codes, error codes and
 * network event names. Numbers repeat across groups, so 1 is waiting, download finish or an m3u8
 * parse error depending on the group it is compared with.
 */
package com.teltano.loochadroid.video.entity;

public interface TaskConstant {
    int STATE_NONE = 0;
    int STATE_WAITING = 1;
    int STATE_DOWNLOADING = 2;
    int STATE_FAILED = 3;
    int STATE_PAUSED = 4;
    int STATE_FINISH = 5;
    int STATE_FAILED_403 = 6;

    int MSG_DOWNLOAD_FINISH = 1;
    int MSG_EVENT_SINGLE_PROGRESS = 2;
    int MSG_EVENT_RATE = 3;
    int MSG_NOTIFY_TASK_STATE = 4;
    int MSG_EVENT_TOTAL_PROGRESS = 5;

    int EXCEPTION_PARSE_JS_ERROR = 0;
    int EXCEPTION_PARSE_M3U8_ERROR = 1;
    int EXCEPTION_ORGIN_INVALID = 2;
    int EXCEPTION_DOWNLOAD_URLS_MISSING = 3;
    int EXCEPTION_DOWNLOAD_URL_ERROR = 4;
    int EXCEPTION_LOCAL_PLAY_PATH_INVALID = 5;

    String EVENT_NETWORK_STATE_WIFI = "event_network_state_wifi";
    String EVENT_NETWORK_STATE_NOT_WIFI = "event_network_state_not_wifi";
}
