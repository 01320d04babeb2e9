/*
 * Keeps the local records of cached videos and play history in SQLite tables, keeps the
 * DownloadManager in step with state changes, and sends state notifications to the registered Weex
 * video modules. The single instance starts an AnyVInstance and renders vget.js asynchronously. A
 * load listener then sets loadState and signals loadedCondition under lock, so a thread waiting on
 * that condition can go on. sendCommand turns a VideoCmd into JSON and passes it to the JS command
 * module that the instance exposes, and results come back through a listener. Most writes go
 * through execSql, which gives each statement its own transaction. saveVideos instead batches all
 * its rows in one transaction, run as a DatabaseHelper2 task.
 */
package com.teltano.loochadroid.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.cachebean.CacheVideoGroup;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.CacheVideoEvent;
import com.teltano.loochadroid.model.server.campus.EpisodeInfo;
import com.teltano.loochadroid.util.WeexFileManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.video.download.DownloadManager;
import com.teltano.loochadroid.video.entity.CachePlayHistory;
import com.teltano.loochadroid.video.entity.VideoCmd;
import com.teltano.loochadroid.video.entity.VideoNotification;
import com.teltano.loochadroid.video.event.StateEvent;
import com.teltano.weex.AnyVInstance;
import com.teltano.weex.module.WXLCAnyVideoModule;
import com.teltano.weex.module.WXLCJsCmdModule;
import com.taobao.weex.IWXLoadJsListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

public class VideoCacheManager {

    /**
     * Guards changes to loadState; a thread that awaits loadedCondition must hold this lock.
     */
    public final ReentrantLock lock = new ReentrantLock(false);

    public final Condition loadedCondition = lock.newCondition();
    /**
     * Stays 0 until rendering reports back, then becomes 1 on success or 2 on exception; volatile
     * so it can be read outside the lock.
     */
    public volatile int loadState;//页面加载状态
    private AnyVInstance weexInstance;
    /**
     * Each module in this list receives every notification passed to dispatchNotification, in list
     * order.
     */
    public Vector<WXLCAnyVideoModule> modules = new Vector<>();

    /**
     * Runs once, when SingletonHolder is first initialised.
     */
    private VideoCacheManager(){
        weexInstance = new AnyVInstance(LoochaApplication.getInstance());
        weexInstance.registerLoadJsListener(new IWXLoadJsListener() {
            @Override
            public void onLoadSuccess(WXSDKInstance wxsdkInstance) {
                ReentrantLock lock = VideoCacheManager.this.lock;
                lock.lock();
                try {
                    loadState = 1;
                    // signal wakes a single thread waiting on loadedCondition.
                    loadedCondition.signal();
                } finally {
                    lock.unlock();
                }
            }

            @Override
            public void onException(WXSDKInstance wxsdkInstance, String s, String s1) {
                ReentrantLock lock = VideoCacheManager.this.lock;
                lock.lock();
                try {
                    loadState = 2;
                    loadedCondition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });
        // Prefers the bundled script under the inner Weex JS path, and falls back to loading it
        // from the server address held in the wxlc_server_address string resource.
        InputStream stream = WeexFileManager.openLocalFile(FileUtils.getInnerWeexJsPath() + "/js/anyvideo", "vget.js");
        if(stream != null){
            // APPEND_ASYNC returns before rendering ends; the listener above reports the outcome
            // later.
            weexInstance.render("AnyVideoManager",WeexFileManager.readStreamToString(stream), null, null, WXRenderStrategy.APPEND_ASYNC);
        }else{
            weexInstance.renderByUrl("AnyVideoManager", LoochaApplication.getInstance().getResources().getString(R.string.wxlc_server_address) + "/m/wxlc/js/anyvideo/vget.js", null, null, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation guarantees it is built only once.
     */
    private static class SingletonHolder {
        private static final VideoCacheManager INSTANCE = new VideoCacheManager();
    }

    public static final VideoCacheManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private OkHttpClient httpClient;

    /**
     * Built lazily on first use, with 30-second connect and read timeouts, and reused by later
     * calls.
     */
    public OkHttpClient getHttpClient() {
        if(httpClient == null){
            httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        }
        return httpClient;
    }

    /**
     * Synchronized on the manager, so notifications from different threads reach the modules one
     * at a time.
     */
    public synchronized void dispatchNotification(VideoNotification videoNotification) {
        if (LoochaApplication.IS_DEBUG) {

        }
        Iterator iterator = modules.iterator();
        while (iterator.hasNext()) {
            WXLCAnyVideoModule module = (WXLCAnyVideoModule) iterator.next();
            module.notityListeners(videoNotification);
        }
    }

    /**
     * All video and play-history rows live in the database for user "0".
     */
    private static  DatabaseHelper2 getDbHelper() {
        return DatabaseHelper2.getInstanceForUser("0");
    }

    private static String getTableName() {
        return "_video";
    }

    /**
     * Upserts each video by its (tvid, vid) pair. An existing row has all its columns overwritten
     * with no notification, while a new row is stamped, given state 1, inserted and announced both
     * to the modules and on EventBus. Once the batch commits, refreshTasks lets the
     * DownloadManager pick up the new rows.
     */
    public void saveVideos(List<CacheVideo> videos){
        DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                ContentValues values = null;
                SQLiteDatabase db = getDbHelper().getWritableDatabase();
                db.beginTransaction();
                for(CacheVideo video : videos){
                    Cursor cursor = db.query(getTableName(), null,
                            "_tv_id =? and _v_id =? ", new String[] { video.tvid, video.vid }, null, null, null);
                    try{
                        // The finally block still closes the cursor when continue skips the insert
                        // path below.
                        if (cursor != null && cursor.getCount() > 0) {
                            values = video.fillContentValues(null, null);
                            db.update(getTableName(), values, "_tv_id =? and _v_id =? ",
                                    new String[] { video.tvid, video.vid });
                            continue;
                        }
                    }finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    //通知
                    VideoNotification videoNotification = new VideoNotification();
                    StateEvent stateEvent = new StateEvent();
                    stateEvent.addState(video.tvid, video.vid, 1, false);
                    videoNotification.eventName = "state";
                    videoNotification.videoEvent = stateEvent;
                    dispatchNotification(videoNotification);
                    // Creation and update times come from two clock reads, so they can differ by a
                    // millisecond.
                    video.create_time = System.currentTimeMillis();
                    video.update_time = System.currentTimeMillis();
                    video.state = 1;
                    values = video.fillContentValues(null, null);
                    db.insert(getTableName(), null, values);
                    //通知
                    EventBus.getDefault().post(new CacheVideoEvent("action_cache_wx_video", video.tvid, 1));
                }
                // All inserts and updates in the batch become visible together at this commit.
                db.setTransactionSuccessful();
                db.endTransaction();
                DownloadManager.getInstance().refreshTasks();
                return false;
            }
        });
    }

    /**
     * Returns the list only when async is false; with async true the query runs as a task, its
     * result is dropped, and null is returned.
     */
    public ArrayList<CacheVideo> queryVideos(final String tvId, boolean async) {
        final SQLiteDatabase db = getDbHelper().getReadableDatabase();
        final ArrayList<CacheVideo> videos = null;
        if(async){
            DatabaseHelper2.execute(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    queryVideosBySql(db,tvId);
                    return false;
                }
            });
        }else{
            return queryVideosBySql(db,tvId);
        }
        return videos;
    }

    /**
     * The string given here is run as a complete SQL statement with no bind arguments.
     */
    private ArrayList<CacheVideo> queryVideosBySql(SQLiteDatabase db,String tvId){
        return queryVideosBySql(db, tvId, null);
    }

    /**
     * Builds one CacheVideo per row through fromCursor, and returns null rather than an empty list
     * when no row matches.
     */
    private ArrayList<CacheVideo> queryVideosBySql(SQLiteDatabase db,String sql,String[] selectionArgs){
        ArrayList<CacheVideo> videos = null;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try{
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                videos = new ArrayList<CacheVideo>(cursor.getCount());
                do {
                    CacheVideo video = new CacheVideo();
                    video.fromCursor(cursor);
                    videos.add(video);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Uses the caller's database when one is given, so the update can join that caller's
     * transaction; otherwise it opens the writable one. Every column is rewritten from video, and
     * the result is true only if at least one row changed.
     */
    public boolean updateVideo(SQLiteDatabase db, CacheVideo video) {
        SQLiteDatabase _db = db;
        if (_db == null) {
            _db = getDbHelper().getWritableDatabase();
        }
        ContentValues values = video.fillContentValues(null, null);
        int ret = _db.update(getTableName(), values, "_tv_id =? and _v_id =? ",
                new String[] { video.tvid,video.vid });
        return ret > 0;
    }

    /**
     * Returns one map per video of the series, holding "vid" and "state", or null when the series
     * has no rows; a column missing from the cursor leaves its key absent.
     */
    public  ArrayList<Map<String,Object>> getVideoStates(String tvid){
        ArrayList<Map<String,Object>> videos = null;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), new String[]{"_v_id","_state"}, "_tv_id =? ", new String[]{tvid}, null, null, null);
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                videos = new ArrayList<Map<String,Object>>(cursor.getCount());
                do {
                    Map<String,Object> map = new HashMap<>(2);
                    int vid_index = cursor.getColumnIndex("_v_id");
                    if(vid_index != -1){
                        String vid = cursor.getString(vid_index);
                        map.put("vid",vid);
                    }
                    int state_index = cursor.getColumnIndex("_state");
                    if(state_index != -1){
                        int state = cursor.getInt(state_index);
                        map.put("state",state);
                    }
                    videos.add(map);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Maps each row of the series to an EpisodeInfo whose id and index both hold the vid, with
     * status taken from _state; returns null when there are no rows.
     */
    public List<EpisodeInfo> getEpisodes(String tvid){
        List<EpisodeInfo> videos = null;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), new String[]{"_v_id","_origin_url", "_state"}, "_tv_id =? ", new String[]{tvid}, null, null, null);
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                videos = new ArrayList<>(cursor.getCount());
                do {
                    EpisodeInfo episodeInfo = new EpisodeInfo();
                    int vid_index = cursor.getColumnIndex("_v_id");
                    if(vid_index != -1){
                        String vid = cursor.getString(vid_index);
                        episodeInfo.id = vid;
                        episodeInfo.index = vid;
                    }
                    int origin_url_index = cursor.getColumnIndex("_origin_url");
                    if(origin_url_index != -1){
                        String origin_url = cursor.getString(origin_url_index);
                        episodeInfo.origin_url = origin_url;
                    }
                    int state_index = cursor.getColumnIndex("_state");
                    if(state_index != -1){
                        int state = cursor.getInt(state_index);
                        episodeInfo.status = state;
                    }
                    videos.add(episodeInfo);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Yields one group per _tv_id among rows in the given state. Example: two rows of one series
     * with _size 100 and 50 and _completed_size 100 and 20 give _total_size 150, _g_complete_size
     * 120 and _g_count 2. _tv_name and _cover are bare columns, so SQLite takes them from one row
     * of the group.
     */
    public ArrayList<CacheVideoGroup> getVideoGroups(String state){
        String sql  = "select _tv_id,_tv_name"
                +",sum(_size) as _total_size ,sum(_completed_size"
                +") as _g_complete_size,count(_v_id) as _g_count"
                +" , _cover from "+getTableName()
                +" where _state=?"
                +" group by _tv_id ";
        return queryGroups(sql, new String[]{state});
    }

    private ArrayList<CacheVideoGroup> queryGroups(String sql){
        return queryGroups(sql, null);
    }

    /**
     * Builds one CacheVideoGroup per result row through fromCursor, and returns null when the
     * query yields no rows.
     */
    private ArrayList<CacheVideoGroup> queryGroups(String sql, String[] selectionArgs){
        ArrayList<CacheVideoGroup> result = null;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql,selectionArgs);
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                result = new ArrayList<CacheVideoGroup>(cursor.getCount());
                do {
                    CacheVideoGroup group = new CacheVideoGroup();
                    group.fromCursor(cursor);
                    result.add(group);
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    //返回状态不为5的视频的汇总信息
    public CacheVideoGroup getLatestGroup(){
        String sql = "select _tv_id"
                +",_tv_name,_state as _g_state,_cover,sum(_size"
                +") as _total_size ,sum(_completed_size"
                +") as _g_complete_size,count(_v_id"
                +") as _g_count  from (select * from _video"
                +" where _state != 5"
                +" order by _update_time)";
        ArrayList<CacheVideoGroup> result = queryGroups(sql);
        if(result != null && result.size() > 0){
            return result.get(0);
        }else{
            return null;
        }
    }

    /**
     * Both tvId and state are bound as parameters, and state is matched against _state as given;
     * returns null when nothing matches.
     */
    public ArrayList<CacheVideo> queryVideosByState(String tvId,String state) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select * from _video where ")
                .append(" _tv_id = ?")
                .append(" and _state = ?");
        return queryVideosBySql(getDbHelper().getReadableDatabase(), sql.toString(), new String[]{tvId, state});
    }

    /**
     * State 0 is ignored. Otherwise every row not in state 5 gets the new state. Only a successful
     * update goes on to the DownloadManager: 4 pauses everything and 1 refreshes the task list,
     * while any other value changes only the rows.
     */
    public void updateAllState(int state){
        if(state == 0){
            return;
        }
        StringBuilder sql = new StringBuilder();
        // state is an int, so joining it into the SQL text can only add digits.
        sql.append(" update _video set _state=").append(state)
                .append(" where _state != ")
                .append(5);
        boolean ret = execSql(sql.toString());
        if(ret){
            if(state == 4){
                //暂停所有的视频
                DownloadManager.getInstance().pauseAll();
            }else if(state == 1){
                //恢复所有的视频
                DownloadManager.getInstance().refreshTasks();
            }
        }
    }

    /**
     * Download tasks are keyed as tvid + "_" + vid, so tvid "12" and vid "3" give "12_3". execSQL
     * reports success even when no row matched, so the DownloadManager calls and the notification
     * still happen for an unknown pair.
     */
    public void updateVideoState(String tvid,String vid,int state){
        StringBuilder sql = new StringBuilder();
        sql.append(" update _video set _state=").append(state)
                .append(" where _tv_id = ?")
                .append(" and _v_id = ?");
        boolean ret = execSql(sql.toString(), new Object[]{tvid, vid});
        if(ret){
            if(state == 4){
                //停止该视频
                DownloadManager.getInstance().pauseTask(tvid+"_"+vid);
                DownloadManager.getInstance().refreshTasks();
            }else if(state == 2){
                //把队列中使用状态的任务变为等待状态
                DownloadManager.getInstance().resetRunningToWaiting();
                //恢复该视频
                DownloadManager.getInstance().startTask(tvid,vid);
            }
            //通知
            VideoNotification videoNotification = new VideoNotification();
            StateEvent stateEvent = new StateEvent();
            stateEvent.addState(tvid, vid, state, false);
            videoNotification.eventName = "state";
            videoNotification.videoEvent = stateEvent;
            dispatchNotification(videoNotification);
        }
    }

    //删除指定剧集中状态为5的视频；bak_state不为空且不为5时，删除所有状态不为5的视频及其文件
    public  void deleteVideos(List<String> tvids,String bak_state){
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        if(tvids != null && tvids.size()>0){
            int size = tvids.size();
            for(int i=0;i<size;i++){
                String tvid = tvids.get(i);
                Cursor cursor = null;
                try{
                    cursor = db.rawQuery("select _v_id from _video where _tv_id = ? and _state = 5",new String[]{tvid});
                    if(cursor != null){
                        while (cursor.moveToNext()){
                            //视频id
                            int index = cursor.getColumnIndex("_v_id");
                            if(index != -1){
                                String vid = cursor.getString(index);
                                // Cached files for a video live in cacheVideoDir/tvid/vid, and the
                                // whole directory is removed.
                                File file = new File(LoochaCookie.cacheVideoDir+File.separator+tvid+File.separator+vid);
                                if(file.exists()){
                                    FileUtils.deleteDir(file);
                                }
                                String sql = " delete from _video where _tv_id = ? and _v_id = ?";
                                execSql(sql, new Object[]{tvid, vid});
                            }
                        }
                    }
                }finally {
                    if(cursor != null){
                        cursor.close();
                    }
                }
            }
        }
        // bak_state is compared as text, so only exactly "5" skips this branch.
        if(!TextUtils.isEmpty(bak_state) && !bak_state.equals(String.valueOf(5))){
            //暂停所有的视频
            DownloadManager.getInstance().pauseAll();
            StringBuilder builder = new StringBuilder();
            Cursor cursor = null;
            try{
                cursor = db.rawQuery("select _tv_id,_v_id from _video where  _state != 5",null);
                if(cursor!=null){
                    while (cursor.moveToNext()){
                        String tvid = null;
                        //tvid
                        int index = cursor.getColumnIndex("_tv_id");
                        if(index != -1){
                            tvid = cursor.getString(index);
                        }
                        index = cursor.getColumnIndex("_v_id");
                        if(index != -1){
                            String vid = cursor.getString(index);
                            File file = new File(LoochaCookie.cacheVideoDir+File.separator+tvid+File.separator+vid);
                            if(file.exists()){
                                FileUtils.deleteDir(file);
                            }
                        }
                    }
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
            // The rows go in one statement, after every matching directory has been removed.
            builder.append("delete from _video where _state != 5");
            execSql(builder.toString());
        }
    }

    /**
     * Each map must hold String values under "tvid" and "vid". The rows are flagged _deleted,
     * their download tasks and files are removed, the rows are then deleted with the same clause,
     * and one notification carries state 0 with the deleted flag for every entry.
     */
    public void markVideosDeleted(List<Map> videos){
        StringBuilder sql = new StringBuilder();
        int index = 0;
        int size = videos.size();
        StringBuilder sb = new StringBuilder();
        List<Object> bindArgs = new ArrayList<>();
        StateEvent stateEvent = new StateEvent();
        for(Map v : videos){
            String tvid = (String)v.get("tvid");
            String vid = (String)v.get("vid");
            // Two entries build "( _tv_id = ? and _v_id = ?)  or ( _tv_id = ? and _v_id = ?)" with
            // bind args [t1, v1, t2, v2]. An empty list leaves the WHERE clause empty, so both
            // statements throw inside execSql and it returns false.
            sb.append("( _tv_id = ?")
                    .append(" and _v_id = ?")
                    .append(")");
            bindArgs.add(tvid);
            bindArgs.add(vid);
            // The separator goes between entries but not after the last one.
            if(index != size-1){
                sb.append("  or ");
            }
            stateEvent.addState(tvid, vid, 0, true);
            index++;
        }
        sql.append("update _video set _deleted = 'true' where ").append(sb);
        execSql(sql.toString(), bindArgs.toArray());
        //删除正在下载的任务
        for(Map v : videos){
            String tvid = (String)v.get("tvid");
            String vid = (String)v.get("vid");
            DownloadManager.getInstance().removeTask(tvid+"_"+vid);
        }
        //删除真实文件
        for(Map v : videos){
            String tvid = (String)v.get("tvid");
            String vid = (String)v.get("vid");
            File file = new File(LoochaCookie.cacheVideoDir+ File.separator+tvid+File.separator+vid);
            if(file.exists()){
                FileUtils.deleteDir(file);
            }
        }
        //删除数据库数据
        sql.delete(0,sql.length());
        sql.append(" delete from _video where ").append(sb);
        execSql(sql.toString(), bindArgs.toArray());
        VideoNotification videoNotification = new VideoNotification();
        videoNotification.eventName = "state";
        videoNotification.videoEvent = stateEvent;
        // getInstance returns the singleton, the same object as this.
        VideoCacheManager.getInstance().dispatchNotification(videoNotification);
    }

    /**
     * Runs one statement in its own transaction. Any exception returns false before
     * setTransactionSuccessful, so endTransaction rolls it back. true means only that no exception
     * was thrown, not that any row changed.
     */
    public boolean execSql(String sql){
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try{
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
        }catch(Exception e){
            return false;
        }finally{
            db.endTransaction();
        }
        return true;
    }

    /**
     * Same as execSql, but binds bindArgs to the statement's placeholders in order.
     */
    private boolean execSql(String sql, Object[] bindArgs){
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        try{
            db.beginTransaction();
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        }catch(Exception e){
            return false;
        }finally{
            db.endTransaction();
        }
        return true;
    }

    /**
     * History is keyed by _tv_id, so there is one entry per series. Any non-null history returns
     * true, without checking what upsert did.
     */
    public boolean savePlayHistory(CachePlayHistory history) {
        if (history != null) {
            DatabaseHelper2 helper = getDbHelper();
            String table_name = "_play_history";
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = history.fillContentValues(null, null);
            DatabaseHelper2.upsert(db, table_name, values, "_tv_id =? ",
                    new String[]{history.tvid});
            return true;
        } else {
            return false;
        }
    }

    /**
     * Newest first by _play_time. Exceptions are swallowed, so a failure partway returns the rows
     * read so far, or null.
     */
    public ArrayList<CachePlayHistory> getPlayHistory(){
        ArrayList<CachePlayHistory> result = null;
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.query("_play_history",null,null,null,null,null,"_play_time DESC ");
            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst()) {
                result = new ArrayList<CachePlayHistory>(cursor.getCount());
                do {
                    CachePlayHistory playHistory = new CachePlayHistory();
                    playHistory.fromCursor(cursor);
                    result.add(playHistory);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){}
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Adds one placeholder per id, so three ids give "in (?,?,?)"; a null list throws
     * NullPointerException.
     */
    public  boolean deletePlayHistory(List<String> tvids){
        StringBuilder sql = new StringBuilder();
        sql.append(" delete from _play_history where _tv_id in (");
        int size = tvids.size();
        for(int i=0;i<size;i++){
            sql.append("?");
            if(i != size -1){
                sql.append(",");
            }
        }
        sql.append(")");
        return execSql(sql.toString(), tvids.toArray());
    }

    /**
     * Returns a Pair of (completed, total) bytes over all videos not in state 5. Example: rows
     * with _size 100 and 50 and _completed_size 100 and 20 give (120, 150). Returns null on an
     * exception or when the cursor has no row.
     */
    public Pair<Long,Long> getTotalSizes(){
        StringBuilder sql = new StringBuilder();
        sql.append("select sum(_size) as _total_size")
                .append(" ,sum(_completed_size) as _g_complete_size")
                .append(" from _video")
                .append(" where _state !=").append(5);
        SQLiteDatabase db = getDbHelper().getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(sql.toString(),null);
            if(cursor != null && cursor.moveToNext()){
                long totalSize = 0;
                int index = cursor.getColumnIndex("_total_size");
                if(index != -1){
                    totalSize = cursor.getLong(index);
                }
                long completedSize = 0;
                index = cursor.getColumnIndex("_g_complete_size");
                if(index != -1){
                    completedSize = cursor.getLong(index);
                }
                // Completed comes first and total second, the reverse of the SELECT order.
                return new Pair<Long, Long>(completedSize,totalSize);
            }
        }catch (Exception e){
            return null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public void sendCommand(VideoCmd videoCmd, WXLCJsCmdModule.CmdResultListener cmdResultListener){
        // Going through a JSON string hands the module a JSONObject form of the command instead of
        // the VideoCmd itself.
        String json = JSONObject.toJSONString(videoCmd);
        // Without a reachable command module, the listener gets "error" at once instead of a
        // result.
        if(weexInstance.moduleRef != null){
            WXLCJsCmdModule module = weexInstance.moduleRef.get();
            if(module != null){
                module.emitCommand(JSON.parseObject(json), cmdResultListener);
            }else{
                notifyError(cmdResultListener);
            }
        }else{
            notifyError(cmdResultListener);
        }
    }

    /**
     * A null listener is ignored, so the error is dropped.
     */
    private void notifyError(WXLCJsCmdModule.CmdResultListener cmdResultListener){
        if(cmdResultListener != null){
            cmdResultListener.onResult("error");
        }
    }
}
