/*
 * Keeps the signed-in user's friend list in three places: the "_friends" SQLite table, an
 * in-memory map from friend id to alias and pm flag, and a base64 protobuf copy of that map stored
 * under "key_friend_alias_map". Server pages arrive through FriendSyncTask, which onThrottled
 * submits to the thread pool. Each page is fetched by queryFriendsFromCloud and written with the
 * table upsert, and then rebuildAliasMap rereads the rows whose user and friend states are both
 * "2" into the map and the admin group set. The map and its stored copy are guarded by the static
 * LOCK and loaded lazily on first read, while the cursor queries build SQL selections from flag,
 * state and id filters.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.SerializePair;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.Friends;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.KeyedPageLoader;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TaskDispatcher;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pairs the base class's entity storage with the alias map: most methods either read the map under
 * LOCK or write the table directly through DatabaseHelper2.
 */
public class FriendProcessor extends NewBaseProcessor<Friend> implements com.teltano.loochadroid.provider.processor.FriendSyncProcessor{
    private static final String TAG = FriendProcessor.class.getSimpleName();

    /**
     * The one sync task reused across onThrottled calls, so its page counters carry over from run
     * to run until onRefresh discards it.
     */
    private FriendSyncTask syncTask;
    /**
     * saveFriend and rebuildAliasMap fill this only for friends whose user and friend states are
     * both "2", but saveCacheFriend adds entries without that check. Each write is followed by
     * persistAliasMap so the stored copy stays in step.
     */
    private final Map<String, SerializePair<String, Integer>> aliasMap = new HashMap();
    /**
     * Set after the first loadAliasMap, even when the user is logged out or decoding fails. An
     * empty map then does not trigger a new load on every read.
     */
    private boolean aliasLoaded = false;
    /**
     * Sent as the "version" parameter on every friend list request.
     */
    private static String SYNC_VERSION = "1";

    /**
     * Table write hook that upserts the row keyed on _friend_id through saveFriend(Friend,
     * SQLiteDatabase) and leaves the alias map alone.
     */
    @Override
    public void insertOrUpdate(Friend entity, SQLiteDatabase database) throws Exception {
        saveFriend(entity, database);
    }

    /**
     * Table delete hook; deleteFriend(Friend, SQLiteDatabase) decides whether _id or _friend_id is
     * the key.
     */
    @Override
    public void deleteEntity(Friend entity, SQLiteDatabase database) throws Exception {
        deleteFriend(entity, database);
    }

    /**
     * Through parseFriend this also updates the alias map and the entity store, and it returns
     * null on any parse failure.
     */
    @Override
    public Object fromJson(String data) {
        return parseFriend(data);
    }

    /**
     * Treats entityId as JSON text for parseFriend, so the result is null unless the argument
     * parses as a Friend.
     */
    @Override
    public Friend loadEntityById(String entityId) {
        return parseFriend(entityId);
    }

    /**
     * Wrapper that lets the whole alias map be written and read as one protobuf object in base64
     * form; the no-argument constructor leaves aliases null.
     */
    public static class AliasMap implements Serializable {
        public Map<String, SerializePair<String, Integer>> aliases;
        public AliasMap(){
        }
        public AliasMap(Map<String, SerializePair<String, Integer>> aliases) {
            this.aliases = aliases;
        }
    }

    /**
     * Monitor for aliasMap and aliasLoaded. It is static, so every FriendProcessor instance shares
     * it. Java monitors are reentrant, so getFriendPair and isMutualFriend can call loadAliasMap
     * while already holding it.
     */
    private static Object LOCK = new Object();
    /**
     * Replaces the map's contents with the stored copy. An empty stored string or a decoding
     * exception leaves the current entries as they were.
     */
    public void loadAliasMap(){
        synchronized (LOCK) {
            // Logged-out callers skip the read but still set aliasLoaded below.
            if(LoochaCookie.isLoggedIn()) {
                try {
                    Context context = LoochaApplication.getInstance();
                    String aliasMapRaw = ApplicationUtil.getString(context, "key_friend_alias_map", "storexml", "");

                    if(!TextUtils.isEmpty(aliasMapRaw)) {
                        AliasMap aliasMapObj = ProtobufUtils.fromBase64(aliasMapRaw, AliasMap.class);
                        aliasMap.clear();
                        aliasMap.putAll(aliasMapObj.aliases);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            aliasLoaded = true;
        }
    }

    /**
     * Empties the map and overwrites the stored copy with the empty map; rows in the "_friends"
     * table are not touched.
     */
    @Override
    public void clearFriends() {
        synchronized (LOCK) {
            aliasMap.clear();
            persistAliasMap(aliasMap);
        }
    }

    /**
     * Loads the stored map only when it is empty and no load has run yet. Ids not in the map give
     * null.
     */
    @Override
    public SerializePair<String, Integer> getFriendPair(String friendId) {
        synchronized (LOCK) {
            if(aliasMap.isEmpty() && !aliasLoaded) {
                loadAliasMap();
            }
            return aliasMap.get(friendId);
        }
    }

    /**
     * Returns the alias half of the pair, which can itself be null for a friend without an alias.
     */
    @Override
    public String getFriendNickname(String friendId) {
        SerializePair<String, Integer> friend = getFriendPair(friendId);
        return friend != null ? friend.first : null;
    }

    /**
     * AliasResetTask calls this after resetting the row's states, so isMutualFriend stops matching
     * the id.
     */
    void removeAlias(String friendId) {
        synchronized (LOCK) {
            aliasMap.remove(friendId);
            persistAliasMap(aliasMap);
        }
    }
    /**
     * Any exception from JSON parsing or from saveFriend is printed and turns into a null result.
     */
    public Friend parseFriend(String data) {
        Friend friend;
        try {
            friend = JsonUtil.getObject(data, getEntityClass());
            this.saveFriend(friend);
        } catch (Exception e) {
            e.printStackTrace();
            friend = null;
        }
        return friend;
    }

    /**
     * Touches memory only: the alias map, its stored copy and the base entity store through
     * putEntity. The table is written by the two-argument overload.
     */
    @Override
    public void saveFriend(Friend friend){
        if(friend != null) {
            synchronized (LOCK) {
                // Both states must be the string "2" to keep an entry; any other pair, nulls
                // included, removes the id. The pm flag text goes through ConvertUtil.stringToInt,
                // so "1" becomes 1.
                if (("2").equals(friend.fstate) && ("2").equals(friend.ustate))
                    aliasMap.put(friend.friend, new SerializePair<String, Integer>(friend.alias, ConvertUtil.stringToInt(friend.pmflag)));
                else
                    aliasMap.remove(friend.friend);
                // Persisted on every call, so saving N friends one by one rewrites the stored copy
                // N times.
                persistAliasMap(aliasMap);
            }
            putEntity(friend);
        }
    }

    /**
     * Columns come from CacheFriend.fillContentValues, and DatabaseHelper2.upsert matches the row
     * by _friend_id.
     */
    public void saveFriend(Friend friend, SQLiteDatabase databaseReference) throws Exception {
        ContentValues cv = new CacheFriend().fillContentValues(new ContentValues(), friend);
        DatabaseHelper2.upsert(databaseReference, getTableName(), cv, "_friend_id = ?", new String[]{friend.friend});
    }

    /**
     * Prefers the server record id in _id and falls back to _friend_id only when that is empty.
     * With both empty, nothing is deleted.
     */
    public void deleteFriend(Friend friend, SQLiteDatabase databaseReference) throws Exception{
        if(!TextUtils.isEmpty(friend.getId())) {
            databaseReference.delete(getTableName(), "_id=?", new String[]{friend.getId()});
        }else if(!TextUtils.isEmpty(friend.friend)) {
            databaseReference.delete(getTableName(), "_friend_id=?", new String[]{friend.friend});
        }
    }

    /**
     * Notifies observers of ALL_FRIENDS_URI and always reports true.
     */
    @Override
    public boolean notifyDataChanged() {
         LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.ALL_FRIENDS_URI, null);
        return true;
    }

    @Override
    public String getTableName() {
        return "_friends";
    }

    @Override
    protected Class<Friend> getEntityClass(){
        return Friend.class;
    }

    /**
     * Acts on the server only: it posts the record id and friend id to the deleteSms endpoint and
     * leaves the local table and alias map unchanged. Network and status errors propagate, and a
     * null friend returns false without a request.
     */
    @Override
    public boolean deleteFriend(Friend friend) throws ConnectException, HttpException,HttpRequestStatusException{
        if (friend == null){
            return false;
        }
        HashMap<String,String> requestParams = new HashMap<String,String>();
        requestParams.put("user_id", LoochaCookie.getLoochaUserId());
        requestParams.put("friend_record_id", friend.getId());
        requestParams.put("friend_id", friend.friend);
        postToCloud(requestParams, UrlConstant.deleteSms);
        return true;
    }

    /**
     * True only for the string "1"; null and every other value give false.
     */
    @Override
    public boolean isFriend(String user_state) {
        return String.valueOf(1).equals(user_state);
    }

    /**
     * Synchronized so two throttle callbacks cannot create two tasks. The existing task takes the
     * new syncJob and is submitted to the pool again.
     */
    @Override
    public synchronized void onThrottled(int syncJob) {
        Log.d("DataSync", "sync friends, syncJob: " + syncJob);
        if (syncTask == null) {
            syncTask = new FriendSyncTask();
        }
        syncTask.syncJob = syncJob;
        ThreadPool.getInstance().execute(syncTask);
    }

    /**
     * Dropping the task makes the next onThrottled start a new one with loadedCount 0 and allFlag
     * false.
     */
    @Override
    public void onRefresh() {
        syncTask = null;
    }

    /**
     * Requests one page of friends; a limit of -1 sends no limit parameter.
     */
    Friends queryFriendsFromCloud(String after, String before, int requestFlag,int syncJob) throws ConnectException, HttpException,HttpRequestStatusException {
        // user_id goes in the request map and every paging option goes in extraParams. Example:
        // after "a1", an empty before, requestFlag 20 and syncJob 1 send limit=20, after=a1, sj=1
        // and version=1.
        HashMap<String,String> requestParames = new HashMap<String,String>();
        requestParames.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> extraParams = new ArrayList();
        if(requestFlag != -1) {
            ParamEntity paramEntity = new ParamSendEntity();
            paramEntity.setParaName("limit");
            paramEntity.setContenBody(String.valueOf(requestFlag));
            extraParams.add(paramEntity);
        }
        if(!TextUtils.isEmpty(before)){
            ParamEntity paramEntity = new ParamSendEntity();
            paramEntity.setParaName("before");
            paramEntity.setContenBody(before);
            extraParams.add(paramEntity);
        }

        if(!TextUtils.isEmpty(after)){
            ParamEntity paramEntity = new ParamSendEntity();
            paramEntity.setParaName("after");
            paramEntity.setContenBody(after);
            extraParams.add(paramEntity);
        }
        ParamEntity paramEntity = new ParamSendEntity();
        paramEntity.setParaName("sj");
        paramEntity.setContenBody(String.valueOf(syncJob));
        extraParams.add(paramEntity);
        ParamEntity versionParam=new ParamSendEntity();
        versionParam.setParaName("version");
        versionParam.setContenBody(SYNC_VERSION);
        extraParams.add(versionParam);
        ServerResponse serverResponse = queryFromCloud(requestParames, UrlConstant.friendList, extraParams, ServerResponse.class);

        return serverResponse.friends;
    }

    /**
     * Rebuilds the alias map and the "admin_set" group from every row whose user and friend states
     * are both "2", then deletes unflagged rows for the ids in that set.
     */
    public void rebuildAliasMap() {
        // Clearing the admin set first drops ids that are no longer flagged in the table.
        LoochaCookie.clearGroupSet("admin_set", LoochaCookie.getLoochaUserId());
        String[] query = {"2", "2"};
        Map<String, SerializePair<String, Integer>> aliasCopy = new HashMap<String, SerializePair<String, Integer>>();
        SQLiteDatabase databaseReference = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor friendCursor = null;
        try {
            // Reads every column but uses only _friend_id, _alias, _flag, _level and _pm_flag.
            friendCursor = databaseReference.query(getTableName(), null, "_user_state =? AND _friend_state =? ", query, null, null, null);
            // without a cursor only the alias map is rewritten
            if (friendCursor == null) {
                return;
            }
            if (friendCursor.moveToFirst()) {
                // Locks this instance, not LOCK; the alias map itself is touched only later, under
                // LOCK.
                synchronized (this) {
                    String friendId, alias, flag, level;
                    int pm_flag;
                    Map<String, Set<String>> groupMap = LoochaCookie.getMyGroupMap(LoochaCookie.getLoochaUserId());
                    Set<String> admin_set = groupMap.get("admin_set");
                    do {
                        friendId = friendCursor.getString(friendCursor.getColumnIndex("_friend_id"));
                        alias = friendCursor.getString(friendCursor.getColumnIndex("_alias"));
                        flag = friendCursor.getString(friendCursor.getColumnIndex("_flag"));
                        level = friendCursor.getString(friendCursor.getColumnIndex("_level"));
                        pm_flag = friendCursor.getInt(friendCursor.getColumnIndex("_pm_flag"));
                        // A row becomes an admin only when _flag is "1" and the group map already
                        // has an "admin_set" entry. Level 1 marks a game admin and level 0 a
                        // campus admin, and every level, other values included, is stored under
                        // the friend id.
                        if (null != admin_set && TextUtils.equals(String.valueOf(1), flag)) {
                            admin_set.add(friendId);
                            int currentLevel = ConvertUtil.stringToInt(level);
                            if (currentLevel == 1) {
                                LoochaCookie.setAdminGame(friendId);
                            }
                            if (currentLevel == 0) {
                                LoochaCookie.setAdminCampus(friendId);
                            }
                            LoochaCookie.putIntValue(friendId, currentLevel);
                        }
                        // Every matching row gets a map entry, whether it is an admin or not.
                        aliasCopy.put(friendId, new SerializePair<String, Integer>(alias, pm_flag));

                    } while (friendCursor.moveToNext());
                    // The group map is saved once after the loop rather than once per row.
                    LoochaCookie.saveMyGroupMap(LoochaCookie.getLoochaUserId(), groupMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (friendCursor != null) {
                friendCursor.close();
            }
            // Runs in finally, so an exception partway through still replaces the map with the
            // rows read so far. A null cursor leaves the map empty.
            synchronized (LOCK) {
                aliasMap.clear();
                aliasMap.putAll(aliasCopy);
                persistAliasMap(aliasMap);
            }
        }
        // remove unflagged rows of users that are in the admin set
        Set<String> groupAdmins = LoochaCookie.getMyGroupMap(LoochaCookie.getLoochaUserId()).get("admin_set");
        // Read back from the saved group map, so it holds the ids added in the loop.
        if(groupAdmins.size() > 0){
            String[] adminIds = groupAdmins.toArray(new String[groupAdmins.size()]);
            // One placeholder per id; two admins give "IN (?,?)" with adminIds as the bound
            // values.
            String sql = "DELETE FROM "+getTableName()+" WHERE _friend_id IN (" + placeholders(adminIds.length) + ") "+" AND _flag IS NULL ";
            DatabaseHelper2.getInstance().getWritableDatabase().execSQL(sql, adminIds);
        }
    }

    /**
     * Builds a comma-separated run of count question marks for an IN clause: 3 gives "?,?,?" and 0
     * gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Serializes the whole map and writes it under "key_friend_alias_map". Callers hold LOCK, so
     * the snapshot matches the map.
     */
    private static void persistAliasMap(Map<String, SerializePair<String, Integer>> aliasMap) {
        String aliasMapRaw = ProtobufUtils.toBase64(new AliasMap(aliasMap));
        Context context = LoochaApplication.getInstance();
        ApplicationUtil.setString(context, "key_friend_alias_map", aliasMapRaw, "storexml");
    }

    /**
     * Unlike saveFriend, stores the alias without checking relation states. It then updates only
     * _alias and _pinyin in the existing row, so nothing is inserted when the friend id has no
     * row.
     */
    @Override
    public void saveCacheFriend(CacheFriend friend) {
        synchronized (LOCK) {
            aliasMap.put(String.valueOf(friend.getFriend_id()), new SerializePair<String, Integer>(friend.alias, friend.getPmflag()));
            persistAliasMap(aliasMap);
        }
        String sql = "UPDATE _friends" +
                " SET _alias=? , _pinyin=?" +
                " WHERE _friend_id=?";
        DatabaseHelper2.getInstance().getWritableDatabase().execSQL(sql,
                new Object[]{friend.alias, friend.pinyin, String.valueOf(friend.getFriend_id())});
        notifyFriendsChanged();
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that friend id; no change
     * notification is sent.
     */
    @Override
    public int updateFriendNameAndAvatar(String friendId, String name, String avatar) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_name", name);
        contentValues.put("_avatar", avatar);
        return DatabaseHelper2.getInstance().getWritableDatabase().update("_friends", contentValues, "_friend_id=?", new String[]{friendId});
    }

    /**
     * Checks map membership only, so the answer follows the last saveFriend, saveCacheFriend,
     * rebuildAliasMap or alias reset rather than the table.
     */
    @Override
    public boolean isMutualFriend(String user_id) {
        if (!TextUtils.isEmpty(user_id)) {
            synchronized (LOCK) {
                if (aliasMap.isEmpty() && !aliasLoaded) {
                    loadAliasMap();
                }
                return aliasMap.containsKey(user_id);
            }
        } else {
            return false;
        }
    }

    /**
     * Builds one of three selections. With includeFlags and a non-null include list, ids are
     * limited to that list minus the exclusions. Otherwise a non-empty exclusion list gives NOT
     * IN, and failing both, only the flag and states filter rows. The arguments always start with
     * "1" for _flag and "2","2" for the two states, with ids after them.
     */
    @Override
    public Cursor queryFriendsFiltered(boolean includeFlags, List<String> includedFriends, boolean excludeFlagged, List<String> excludedFriends) {
        final SQLiteDatabase databaseReference = DatabaseHelper2.getInstance().getReadableDatabase();
        String selection;
        String[] selectionArgs;
        // excludeFlagged true adds rows flagged "1" through OR; false drops them.
        if(includeFlags && includedFriends!= null){
            StringBuffer stringBuffer=new StringBuffer();
            if(excludeFlagged){
               stringBuffer.append(" _flag=? OR (_user_state=? AND _friend_state=? AND _friend_id IN (");
            }else{
                // "_flag IS NULL" is needed because comparing NULL with <> yields NULL in SQL,
                // which would hide unflagged rows.
                stringBuffer.append("(_flag IS NULL OR _flag<>?) AND (_user_state=? AND _friend_state=? AND _friend_id IN (");
            }
            if(excludedFriends != null && !excludedFriends.isEmpty()){
                // Mutates the caller's list. Example: included [a,b,c] and excluded [b] leave
                // [a,c], so the args become "1","2","2","a","c" and the clause ends "IN (?,?))".
                includedFriends.removeAll(excludedFriends);
            }
            int size=includedFriends.size();
            // The three fixed values come first so they line up with the flag and state
            // placeholders ahead of the id list.
            selectionArgs = new String[3 + size];
            selectionArgs[0] = String.valueOf(1);
            selectionArgs[1] = String.valueOf(2);
            selectionArgs[2] = String.valueOf(2);
            for(int i=0;i<size;i++){
                stringBuffer.append("?");
                selectionArgs[3 + i] = String.valueOf(includedFriends.get(i));
                if(i != size -1){
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append("))");
             selection = stringBuffer.toString();
        }else if(excludedFriends!= null && !excludedFriends.isEmpty()){
            StringBuffer stringBuffer=new StringBuffer();
            if(excludeFlagged){
                stringBuffer.append(" _flag=? OR (_user_state=? AND _friend_state=? AND _friend_id NOT IN (");
            }else{
                stringBuffer.append("(_flag IS NULL OR _flag<>?) AND (_user_state=? AND _friend_state=? AND _friend_id NOT IN (");
            }
            int size=excludedFriends.size();
            selectionArgs = new String[3 + size];
            selectionArgs[0] = String.valueOf(1);
            selectionArgs[1] = String.valueOf(2);
            selectionArgs[2] = String.valueOf(2);
            for(int i=0;i<size;i++){
                stringBuffer.append("?");
                selectionArgs[3 + i] = String.valueOf(excludedFriends.get(i));
                if(i != size -1){
                    stringBuffer.append(",");
                }
            }
            stringBuffer.append("))");
            selection = stringBuffer.toString();
        }else{
            if(excludeFlagged){
                selection = "_flag=? OR (_user_state=? AND _friend_state=?)";
            }else{
                selection = "(_flag IS NULL OR _flag<>?) AND (_user_state=? AND _friend_state=?)";
            }
            selectionArgs = new String[]{
                    String.valueOf(1), String.valueOf(2), String.valueOf(2)};
        }


        // _total_count: number of rows matching the flag/state condition, without the id filter
        final String totalSelection;
        // Literal values keep this subquery free of placeholders, so selectionArgs still bind in
        // order to the WHERE clause.
        if(excludeFlagged){
            totalSelection="_flag=1 OR (_user_state=2 AND _friend_state=2)";
        }else{
            totalSelection="(_flag IS NULL OR _flag<>1) AND (_user_state=2 AND _friend_state=2)";
        }
        final String[] columns = new String[]{"(SELECT COUNT(_id) FROM _friends WHERE " + totalSelection + ") AS _total_count"
                , "_id"
                , "_friend_id"
                , "_mobile"
                , "_name"
                , "_alias"
                , "_pinyin"
                , "_avatar"
                , "_create_time"
                , "_update_time"
                , "_user_state"
                , "_friend_state"
                , "_close_user_state"
                , "_close_friend_state"
                , "_flag"
                ,"_pm_flag"
        };


        // Sorted by _pinyin ascending, and every returned row carries the same _total_count.
        return databaseReference.query(getTableName(), columns
                , selection
                , selectionArgs
                , null, null, "_pinyin ASC ");
    }

    /**
     * The same keyword search with no row limit.
     */
    @Override
    public Cursor queryFriends(final String keyword, final boolean excludeFlagged) {
        return queryFriendsByGroup(keyword,excludeFlagged,null);
    }


    /**
     * Matches rows with both states "2" where the pinyin contains the keyword or _mobile starts
     * with it. It also matches where the alias contains it when the alias is non-blank, and
     * otherwise where the name contains it.
     */
    @Override
    public Cursor queryFriendsByGroup(final String keyword, final boolean excludeFlagged, String limit) {
        final SQLiteDatabase databaseReference = DatabaseHelper2.getInstance().getReadableDatabase();
        // Example: keyword "li" gives "%li%" for pinyin, alias and name and "li%" for mobile; a
        // null keyword becomes the text "null".
        String selectionCondition = "%" + keyword + "%";
        String selectionCondition_head = "%" + keyword + "%";
        String selectionCondition_pinyin_head = keyword + "%";
        String selection;
        String selection_first_group;
        String[] selectionArgs;
        // Here excludeFlagged true means no flag filter at all, and false drops rows flagged "1".
        // The flag value is inlined, so selectionArgs has no slot for it.
        if(!excludeFlagged){
            selection_first_group=" (_flag IS NULL OR _flag<>'" + String.valueOf(1)+"') AND ";
        }else{
            selection_first_group="";
        }
        selection = selection_first_group + "_user_state=? AND _friend_state=? AND ("
                + "_pinyin like ? OR _mobile like ? OR case when "
                +"_alias is not null and length(trim(_alias"
                +"))>0 then _alias like ? else "
                +"_name like ? end)";
        // Order follows the placeholders: the two states, then pinyin, mobile, alias and name.
        selectionArgs=new String[]{String.valueOf(2),String.valueOf(2),selectionCondition_head,selectionCondition_pinyin_head,selectionCondition,selectionCondition};

        // A null limit adds no LIMIT clause.
        return databaseReference.query(getTableName(), null, selection, selectionArgs, null, null, "_pinyin ASC ",limit);
    }

    /**
     * On the database thread, sets the chat room's _top_up to 1 or 0 from the user's stored stuck
     * state, then notifies chat room observers. The friend's own row is not changed here.
     */
    @Override
    public void removeFriend(final String userId) {
        DatabaseTasks.DatabaseTask databaseTask=new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean runRound() throws Exception {
                boolean isMessageStuck = LoochaCookie.isMessageStuck(userId);
               final SQLiteDatabase databaseReference = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("_top_up", isMessageStuck ? 1 : 0);
                ChatRoomCacheProcessor chatRoomCacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                chatRoomCacheProcessor.updateChatRoom(userId, 0, contentValues, databaseReference);
                chatRoomCacheProcessor.notifyDataChanged();
                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        databaseTask.setPriority(-1);
        runOnDbThread(databaseTask);
    }

    /**
     * Makes sure each id in the "personal_message_stick" set has a chat room built from its friend
     * row. It writes them all in one transaction and then notifies chat room observers.
     */
    @Override
    public void refreshFriends() {
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean runRound() throws Exception {
                // Non-empty ids are joined with commas, so {"7","","9"} gives "7,9" or "9,7", and
                // queryFriendsByIds splits the string again.
                Set<String> chatTopUpFriendsIds = LoochaCookie.getStringSet("personal_message_stick");
                final StringBuffer chatTopUpFriendsIdStr = new StringBuffer();
                boolean append = true;
                for (String id : chatTopUpFriendsIds) {
                    if (!TextUtils.isEmpty(id)) {
                        if(append){
                            append = false;
                        }else{
                            chatTopUpFriendsIdStr.append(",");
                        }
                        chatTopUpFriendsIdStr.append(id);
                    }
                }
                String friendIds = chatTopUpFriendsIdStr.toString();
                // A set that is empty or holds only empty ids skips the query, the transaction and
                // the notification.
                if(!TextUtils.isEmpty(friendIds)) {
                    List<CacheFriend> chatTopUpFriendList = queryFriendsByIds(friendIds);
                    final SQLiteDatabase databaseReference = DatabaseHelper2.getInstance().getWritableDatabase();
                    ChatRoomCacheProcessor chatRoomCacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                    try {
                        databaseReference.beginTransaction();
                        for (CacheFriend topUpFriend : chatTopUpFriendList) {
                            // Failures for one friend are printed and skipped so the rest still
                            // commit.
                            try {
                                chatRoomCacheProcessor.saveFriendChatRoom(topUpFriend, databaseReference);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // If anything throws before this line, endTransaction in finally rolls the
                        // batch back.
                        databaseReference.setTransactionSuccessful();
                    } finally {
                        databaseReference.endTransaction();
                    }
                    chatRoomCacheProcessor.notifyDataChanged();
                }
                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        task.setPriority(-1);
        runOnDbThread(task);
    }

    /**
     * Returns the friends among the comma-separated ids that are flagged "1" or have both states
     * "2"; ids without a matching row are left out. Ids are trimmed, so "a, b" gives args
     * "1","2","2","a","b" and "IN (?,?)".
     */
    List<CacheFriend> queryFriendsByIds(String friends){
        List<CacheFriend> friendList = new ArrayList<CacheFriend>();
        String[] ids = friends.split(",");
        String[] args = new String[3 + ids.length];
        args[0] = String.valueOf(1);
        args[1] = String.valueOf(2);
        args[2] = String.valueOf(2);
        for (int i = 0; i < ids.length; i++) {
            args[3 + i] = ids[i].trim();
        }
        Cursor c = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), null, " (_flag=? OR ("
                + "_user_state=? AND "
                + "_friend_state=?)) AND _friend_id IN (" + placeholders(ids.length) + ")", args, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    CacheFriend cacheFriend = new CacheFriend();
                    cacheFriend.fromCursor(c);
                    friendList.add(cacheFriend);
                } while (c.moveToNext());
            }
            c.close();
        }
        return friendList;
    }

    /**
     * Empty ids are ignored; any other id is handed to TaskDispatcher as an AliasResetTask.
     */
    @Override
    public void markFriendSynced(final String friendId) {
        if (!TextUtils.isEmpty(friendId)) {
            TaskDispatcher.dispatch(new AliasResetTask(friendId));
        }
    }

    /**
     * Resets the relation states of a friend to 0 and drops its cached alias.
     */
    private class AliasResetTask extends ThreadPool.PriorityTask {
        /**
         * Holds the friend id, which serves as both the row key and the alias map key.
         */
        String alias;

        public AliasResetTask(String alias){
            this.alias = alias;
        }
        @Override
        public boolean runRound() throws Exception {
            // States set to "0" take the row out of every query here that requires "2" for both
            // states.
            ContentValues cv = new ContentValues();
            cv.put("_user_state", "0");
            cv.put("_friend_state", "0");
            DatabaseHelper2.getInstance().getWritableDatabase().update("_friends", cv, "_friend_id=?",
                    new String[]{alias});
            removeAlias(alias);
            notifyFriendsChanged();
            return false;
        }
    }


    /**
     * Returns the first row for the friend id, or null when there is none or reading it throws;
     * the cursor is closed either way.
     */
    @Override
    public CacheFriend getCacheFriend(String friendId) {
        CacheFriend cacheFriend = null;
        Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), null, "_friend_id=? ", new String[]{friendId}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cacheFriend = new CacheFriend();
                    cacheFriend.fromCursor(cursor);
                }

            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return cacheFriend;
    }

    /**
     * Page loader for the friend list that reaches the processor through ProcessorFactory rather
     * than holding a reference. Its counters decide when a full sync has finished.
     */
    private static class FriendSyncTask extends KeyedPageLoader {
        /**
         * onThrottled sets this before each run, and it goes out as "sj" on every page request.
         */
        public int syncJob = 1;
        /**
         * Items counted in saved pages minus the requestFlag values reported to onItemsLoaded.
         * Reaching 0 while allFlag is set marks the sync finished.
         */
        private int loadedCount = 0;
        /**
         * Latches true once any counted page reports all as "true" and stays true for the task's
         * lifetime.
         */
        private boolean allFlag = false;

        /**
         * Private, so only onThrottled in the enclosing class creates it.
         */
        private FriendSyncTask() {
            setPriority2(-2);
        }

        /**
         * Includes the current user id, so the key changes when the signed-in user changes.
         */
        @Override
        public String getCacheKey() {
            return "_friend_" + LoochaCookie.getLoochaUserId();
        }

        /**
         * requestFlag is passed on as the page limit, and -1 sends none.
         */
        public Friends fetchFriends(String after, String before, int requestFlag) throws Exception {
            return ((FriendProcessor) ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.FriendProcessor.class)).queryFriendsFromCloud(after, before, requestFlag, syncJob);
        }

        /**
         * Writes a page through the processor's saveEntities using the loader's database.
         */
        @Override
        public void storeItems(SQLiteDatabase databaseReference, List resultData) throws Exception {
            ((FriendProcessor)ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.FriendProcessor.class)).saveEntities(resultData, databaseReference);
        }

        @Override
        public void notifyChanged() throws Exception {
            ((FriendProcessor)ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.FriendProcessor.class)).notifyFriendsChanged();
        }

        /**
         * refreshFriends is queued first, the counters update next, and rebuildAliasMap then runs
         * on this thread. Example: a counted page of 20 with all "true" raises loadedCount to 20,
         * and onItemsLoaded(20) brings it back to 0 and marks the sync finished.
         */
        @Override
        public void onItemsLoaded(int requestFlag) {
            super.onItemsLoaded(requestFlag);
            ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.FriendProcessor.class).refreshFriends();
            loadedCount -= requestFlag;
            if (allFlag && loadedCount == 0) {
                LoochaCookie.markFriendSyncFinished();
            }
            ((FriendProcessor)ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.FriendProcessor.class)).rebuildAliasMap();
            // the friends' readers (isMutualFriend) are told once the map holds the page
            ProcessorFactory.getProcessor(com.teltano.loochadroid.provider.processor.FriendProcessor.class).notifyFriendsChanged();
        }

        /**
         * Nothing runs after commit; all follow-up happens in onItemsLoaded.
         */
        @Override
        public void onDataCommitted() throws Exception {

        }

        @Override
        public QueryCollection queryPage(String after, String before, int requestFlag) throws Exception {
            return fetchFriends(after, before, requestFlag);
        }

        @Override
        public String getTaskKey() {
            return "_friends";
        }

        @Override
        public String getTaskName() {
            return "_friends";
        }

        /**
         * Left empty; pages are written only through storeItems.
         */
        @Override
        public void cacheItems(SQLiteDatabase databaseReference, List resultData) throws Exception {
        }

        /**
         * Reports that the loader needs a logged-in user.
         */
        @Override
        public boolean requiresLogin() {
            return true;
        }

        @Override
        public void saveCollection(QueryCollection collection, String after, String before) throws Exception {
            saveFriendsPageData((Friends) collection, after, before);
        }

        /**
         * The counters change only for pages with a non-null after key. A page without one is
         * still saved by the base class but not counted.
         */
        public void saveFriendsPageData(Friends friends, String after, String before) throws Exception {
            if (friends != null && friends.getAfter() != null) {
                allFlag = allFlag || TextUtils.equals(friends.getAll(), "true");
                if (friends.getList() != null) {
                    loadedCount += friends.getList().size();
                }
            }
            super.saveCollection(friends, after, before);
        }
    }
}
