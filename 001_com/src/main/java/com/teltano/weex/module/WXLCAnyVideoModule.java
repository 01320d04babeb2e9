/*
 * Exposes the video cache and the play history to Weex script code. Script pages register
 * callbacks per event name with addLCEventListener, which also puts this module into
 * VideoCacheManager's shared modules list; notityListeners delivers VideoNotification objects to
 * those callbacks until onActivityDestroy takes the module out of the list. The call method
 * dispatches on a command string. Most commands run their VideoCacheManager query or update as a
 * DatabaseHelper2 task, while start_cache_video and get_disk_space run directly on the calling
 * thread. Many results are turned into fastjson trees by the two private helpers before they reach
 * script.
 */
package com.teltano.weex.module;

import android.database.DatabaseUtils;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.cachebean.CacheVideoGroup;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.loochadroid.video.entity.CachePlayHistory;
import com.teltano.loochadroid.video.entity.VideoNotification;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXLCAnyVideoModule extends WXModule {
    /**
     * Callbacks keyed by event name; each list holds a given callback at most once, so registering
     * the same callback again does not cause duplicate deliveries.
     */
    private Map<String,List<JSCallback>> listenerMap=new ArrayMap<>();
    /**
     * Registers a callback for one event name and creates its list on first use. It also adds this
     * module to VideoCacheManager's modules list, only once, which makes the module reachable
     * through that shared list.
     */
    @JSMethod(uiThread = false)
    public void addLCEventListener(String event, JSCallback callback){
         List<JSCallback> callbacks=listenerMap.get(event);
         if(callbacks==null){
             callbacks=new ArrayList<>();
             listenerMap.put(event,callbacks);
         }
         if(!callbacks.contains(callback)){
             callbacks.add(callback);
         }
         if(!VideoCacheManager.getInstance().modules.contains(this)){
             VideoCacheManager.getInstance().modules.add(this);
         }
    }

    /**
     * Removes the module from the shared list when its activity is destroyed, so the list no
     * longer holds a module whose page is gone; listenerMap itself is left untouched.
     */
    @Override
    public void onActivityDestroy() {
        if(VideoCacheManager.getInstance().modules.contains(this)){
            VideoCacheManager.getInstance().modules.remove(this);
        }
    }

    /**
     * Delivers one notification to every callback registered under its eventName, and each
     * callback gets its own map {type: eventName, value: videoEvent.toPayload()}. An event name
     * with no registrations is ignored. invokeAndKeepAlive keeps each callback usable for later
     * notifications.
     */
    public void notityListeners(VideoNotification video){
        List<JSCallback> callbacks=listenerMap.get(video.eventName);
        if(callbacks!=null){
            for(JSCallback callback:callbacks){
                Map m=new HashMap();
                m.put("type",video.eventName);
                m.put("value",video.videoEvent.toPayload());
                callback.invokeAndKeepAlive(m);
            }
        }
    }
    /**
     * Single entry point for script commands, chosen by the method string. An unrecognised string
     * falls through the switch and nothing happens, not even a callback. Parameters are read with
     * String.valueOf, so a missing key arrives as the text "null" rather than as null.
     */
    @JSMethod(uiThread = false)
    public void call(String method, final Map<String, Object> params, final JSCallback callback){
        switch (method){
            case "start_cache_video":
                // Parses the "list" param as a JSON array of CacheVideo and hands it to
                // VideoCacheManager on the calling thread; no reply is sent through the callback.
                List<CacheVideo> list=JSON.parseArray(String.valueOf(params.get("list")),CacheVideo.class);
                VideoCacheManager.getInstance().saveVideos(list);
                break;
            case "fetch_tv_cache_state":
                // The lookup runs inside a DatabaseHelper2 task, and the callback is invoked from
                // the task body rather than before call returns.
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        String tvId=String.valueOf(params.get("tvid"));
                        ArrayList<Map<String,Object>> result= VideoCacheManager.getInstance().getVideoStates(tvId);
                        callback.invokeAndKeepAlive(getJSONArray(result));
                        return false;
                    }
                });
                break;
            case "fetch_caching_list":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        // Raw query over every video row whose _state is not 5. The result is
                        // converted with JSONArray.toJSON rather than with the getJSONArray
                        // helper.
                        ArrayList<CacheVideo> result= VideoCacheManager.getInstance().queryVideos("SELECT * FROM _video WHERE _state != 5", false);
                        callback.invokeAndKeepAlive(JSONArray.toJSON(result));
                        return false;
                    }
                });
                break;
            case "fetch_cache_list":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        String tvId=String.valueOf(params.get("tvid"));
                        String state=String.valueOf(params.get("state"));
                        // Both tvid and state are passed on as text, and a missing one becomes
                        // "null".
                        ArrayList<CacheVideo> result= VideoCacheManager.getInstance().queryVideosByState(tvId,state);
                        callback.invokeAndKeepAlive(getJSONArray(result));
                        return false;
                    }
                });
                break;
            case "fetch_cache_video_detail":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        // ids come from script code, so they are quoted as SQL literals
                        String sql="select * from _video where _tv_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(params.get("tvid"))) +" and _v_id = "+DatabaseUtils.sqlEscapeString(String.valueOf(params.get("vid")));
                        ArrayList<CacheVideo> result= VideoCacheManager.getInstance().queryVideos(sql,false);
                        // Only the first matching row is replied. When nothing matches, an empty
                        // object is replied instead of null.
                        if(result!=null&&result.size()>0){
                            callback.invokeAndKeepAlive(getJSONObject(result.get(0)));
                        }else {
                            callback.invokeAndKeepAlive(new JSONObject());
                        }
                        return false;
                    }
                });
                break;
            case "fetch_cache_group_list":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        // The state filter defaults to "5" when the param is absent; an explicit
                        // value replaces it as text.
                        String state=String.valueOf(5);
                        if(params.get("state")!=null){
                            state=String.valueOf(params.get("state"));
                        }
                        ArrayList<CacheVideoGroup> result= VideoCacheManager.getInstance().getVideoGroups(state);
                        callback.invokeAndKeepAlive(getJSONArray(result));
                        return false;
                    }
                });
                break;
            case "fetch_caching_group":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        CacheVideoGroup result= VideoCacheManager.getInstance().getLatestGroup();
                        // If getLatestGroup returns null, getJSONObject turns it into an empty
                        // object.
                        callback.invokeAndKeepAlive(getJSONObject(result));
                        return false;
                    }
                });
                break;
            case "change_caching_group_state":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        String state=String.valueOf(params.get("state"));
                        // The state text is converted to an int with ConvertUtil before the
                        // update, which applies to all rows.
                        VideoCacheManager.getInstance().updateAllState(ConvertUtil.stringToInt(state));
                        callback.invokeAndKeepAlive(new JSONObject());
                        return false;
                    }
                });
                break;
            case "delete_cache_group":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        List<String> groups=JSON.parseArray(String.valueOf(params.get("list")),String.class);
                        // Unlike the other handlers, a missing state stays null here instead of
                        // becoming the text "null", and it is passed on as null.
                        String state=params.get("state")==null?null:String.valueOf(params.get("state"));
                        VideoCacheManager.getInstance().deleteVideos(groups,state);
                        callback.invokeAndKeepAlive(new JSONObject());
                        return false;
                    }
                });
                break;
            case "change_cache_state":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        String tvid=String.valueOf(params.get("tvid"));
                        String vid=String.valueOf(params.get("vid"));
                        String state=String.valueOf(params.get("state"));
                        // Updates one video's state, identified by tvid and vid; this handler
                        // replies nothing through the callback.
                        VideoCacheManager.getInstance().updateVideoState(tvid,vid,ConvertUtil.stringToInt(state));
                        return false;
                    }
                });
                break;
            case "delete_cache_video":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        // Each element of "list" is parsed as a raw Map, keeping the keys exactly
                        // as script sent them.
                        List datas=JSON.parseArray(String.valueOf(params.get("list")),Map.class);
                        VideoCacheManager.getInstance().markVideosDeleted(datas);
                        callback.invokeAndKeepAlive(new JSONObject());
                        return false;
                    }
                });
                break;
            case "add_play_history":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        // The params map is serialised and parsed back as a CachePlayHistory, so
                        // script keys must match that class's JSON field names to be filled in.
                        // The reply is {status: true or false}, taken from savePlayHistory.
                        String result=JSON.toJSONString(params);
                        CachePlayHistory data=JSON.parseObject(result,CachePlayHistory.class);
                        boolean isSuccess= VideoCacheManager.getInstance().savePlayHistory(data);
                        Map m=new HashMap(1);
                        m.put("status",isSuccess);
                        callback.invokeAndKeepAlive(m);
                        return false;
                    }
                });
                break;
            case "read_play_history":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        ArrayList<CachePlayHistory> result= VideoCacheManager.getInstance().getPlayHistory();
                        callback.invokeAndKeepAlive(getJSONArray(result));
                        return false;
                    }
                });
                break;
            case "delete_play_history":
                DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                    @Override
                    public boolean execute() throws Exception {
                        // The "ids" param must be a JSON array of strings; the reply is an empty
                        // map once the delete call returns.
                        List<String> ids=JSON.parseArray(String.valueOf(params.get("ids")),String.class);
                        VideoCacheManager.getInstance().deletePlayHistory(ids);
                        callback.invokeAndKeepAlive(new HashMap());
                        return false;
                    }
                });
                break;
            case "get_disk_space":
                // Runs synchronously, not as a database task. Both sizes are measured for
                // FileUtils.SD_CARD_PATH and replied as {total, free}.
                long totalSpace=FileUtils.getTotalSpaceSizse(FileUtils.SD_CARD_PATH);
                long freeSpace=FileUtils.getFreeSpaceSize(FileUtils.SD_CARD_PATH);
                Map data=new HashMap(2);
                data.put("total",totalSpace);
                data.put("free",freeSpace);
                callback.invokeAndKeepAlive(data);
                break;
        }

    }
    /**
     * Round-trips the object through a JSON string, so script receives a fastjson tree built from
     * the bean's serialised fields; null gives an empty object.
     */
    private JSONObject getJSONObject(Object object){
        return object==null?new JSONObject():JSON.parseObject(JSONObject.toJSONString(object));
    }
    /**
     * Same round trip for lists, so a list of two CacheVideo beans becomes a JSONArray of two
     * JSONObjects; null gives an empty array.
     */
    private JSONArray getJSONArray(Object object){
       return object==null?new JSONArray():JSON.parseArray(JSONObject.toJSONString(object));
    }
}
