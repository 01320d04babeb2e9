package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SchoolCommunity;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.BonusMessageProcessor;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMsgProcessor extends NewBaseProcessor implements SpaceMessageBaseProcessor {
    private long lastCreateTime = 0;
    public static final int PAGE_SIZE = defaultLimit * 2;

    @Override
    public void saveEntity(ServerEntity object, int index){
        saveMessage((SpaceMessage)object, index);
    }

    @Override
    public void insertOrUpdate(ServerEntity object, SQLiteDatabase db) throws Exception {
        SpaceMessage spaceMessage = (SpaceMessage) object;
        insertMessage(spaceMessage, db);
    }

    @Override
    public void onLoaded(Object object) {
        SpaceMessage msg=(SpaceMessage)object;
        notifyIfUnread(msg);
    }

    @Override
    public void deleteEntity(ServerEntity object, SQLiteDatabase db) throws Exception {
        SpaceMessage spaceMessage = (SpaceMessage) object;
        handleMessageUpdate(spaceMessage, db);
    }

    @Override
    public Object fromJson(String json) {
	    return parseMessage(json);
    }
    @Override
    public ServerEntity loadEntityById(String id) {
        return parseMessage(id);
    }
    public SpaceMessage parseMessage(String json){
        SpaceMessage spaceMessage=null;
        try {
            spaceMessage=JsonUtil.getObject(json,getEntityClass());
            if(spaceMessage==null){
                return null;
            }
            int type=ConvertUtil.stringToInt(spaceMessage.message_type);
            if(type!=2002 &&type!=2004) {
                putEntity(spaceMessage);
            }
            int spaceType=ConvertUtil.stringToInt(spaceMessage.space_type);
            if(type==2004&&spaceType==1){
                try {
                    SpaceMessageCache mSpaceMessageCache = ProcessorFactory.getProcessor(SpaceMessageCache.class);
                    mSpaceMessageCache.putEntity(spaceMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(type==2002 &&spaceType==1) {
                Intent intent = new Intent();
                intent.setAction(BroadcastActions.receiveGroupAnnounceAction);
                intent.putExtra("cache_element", spaceMessage);
                LoochaApplication.getInstance().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spaceMessage;
    }

    @Override
    protected Class<SpaceMessage> getEntityClass() {
        return SpaceMessage.class;
    }

    public void saveMessage(SpaceMessage spaceMessage,int spaceType){
        String messageid=MessageUploadCacheManager.getInstance().getLocalId(spaceMessage);
        if(TextUtils.isEmpty(messageid)) {
            if(spaceMessage!=null&&spaceMessage.content!=null&&spaceMessage.content.publisher!=null&&
               !spaceMessage.content.publisher.equals(LoochaCookie.getLoochaUserId())){
                spaceMessage.unread=1;
            }
            super.saveEntity(spaceMessage, spaceType);
        }else{
            updateMessageInDb(messageid,spaceMessage);
        }
    }

    public void notifyIfUnread(SpaceMessage spaceMessage) {
        if(spaceMessage!=null&&spaceMessage.content!=null&&spaceMessage.content.publisher!=null&&
           !spaceMessage.content.publisher.equals(LoochaCookie.getLoochaUserId())){
            NotifyManager.getInstance().postNotification(NotifyManager.INotification.NOTIFY_TYPE_5);
        }
    }

    @Override
    public String getTableName() {
        return "_group_msg";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.groupMessageQueryUri, null);
        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).notifyChanged();
        return true;
    }

    public void handleMessageUpdate(SpaceMessage spaceMessage, SQLiteDatabase db) throws Exception {
        if(spaceMessage.isCallBack()) {
            if(spaceMessage.sysflag!=null){
                spaceMessage.sysflag= spaceMessage.sysflag | 4;
            }else{
                spaceMessage.sysflag= 4;
            }
            markMessageRetreated(spaceMessage.getId());
        }else {
            super.deleteEntity(spaceMessage, db);
        }
        super.deleteEntity(spaceMessage, db);
        if(TextUtils.equals(MusicService.getInstance().getCurrentMessageId(),spaceMessage.getId())){
            MusicService.getInstance().stop();
        }
        if(TextUtils.equals(AudioPlayer.getInstance().getSubtitle(),spaceMessage.getId())) {
            AudioPlayer.getInstance().stop();
        }
    }

    @Override
    public synchronized void onThrottled(int count) {
    }

    @Override
    public void saveEmotions(List list, SQLiteDatabase db) throws Exception {
        if (list == null || list.isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
            SpaceMessage spaceMessage=(SpaceMessage)list.get(i);
            insertMessage(spaceMessage, db);
        }
    }
    public void insertMessage(SpaceMessage spaceMessage, SQLiteDatabase db) throws Exception {
        if(spaceMessage.isCallBack()) {
            if(spaceMessage.sysflag!=null){
                spaceMessage.sysflag=spaceMessage.sysflag|4;
            }else{
                spaceMessage.sysflag=4;
            }
        }
        CacheGroupMsg for_message = new CacheGroupMsg();
        ContentValues contentValues = for_message.fillContentValues(null, spaceMessage);
        fillGroupInfo(for_message,contentValues,db);
        DatabaseHelper2.upsert(db, getTableName(), contentValues);
        if(!for_message.getPublisher().publisher_id.equals(LoochaCookie.getLoochaUserId())&&for_message.getUnread()==1) {
            NotifyManager.getInstance().addNotification(for_message);
            MessageNoticeManager.getInstance().enableType(4);
            ContentValues values=new ContentValues();
            values.put("_at_flag",countUnreadMentions(for_message.getOwner_id()));
            ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateConversation(for_message.getOwner_id(), 6, values, db);
        }else if(for_message.getCache_content().message_content.getExtra_mcontent_type()==48 ){
            ContentValues values=new ContentValues();
            values.put("_at_flag",countUnreadMentions(for_message.getOwner_id()));
            values.put("_title", for_message.groupName);
            values.put("_avatar", for_message.logo);
            ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateConversation(for_message.getOwner_id(), 6, values, db);
        }
    }
    @Override
    public void syncCommunity(SchoolCommunity schoolCommunity) throws Exception{
        ContentValues contentValues=new ContentValues();
        MessageContent.putContentValuesNotNull(contentValues, "_group_name", schoolCommunity.name);
        MessageContent.putContentValuesNotNull(contentValues, "_logo", schoolCommunity.logo);
        MessageContent.putContentValuesNotNull(contentValues, "_id", schoolCommunity.messageId);
        MessageContent.putContentValuesNotNull(contentValues, "_owner_id", schoolCommunity.getId());
        MessageContent.putContentValuesNotNull(contentValues, "_publisher_id", schoolCommunity.userId);
        MessageContent.putContentValuesNotNull(contentValues,"_status",0);
        MessageContent.putContentValuesNotNull(contentValues,"_publisher_name",schoolCommunity.userName);
        MessageContent.putContentValuesNotNull(contentValues,"_conversation_text",schoolCommunity.message);
        DatabaseHelper2.upsert(DatabaseHelper2.getInstance().getWritableDatabase(),getTableName(),contentValues);
        try {
            ContentValues values=new ContentValues();
            values.put("_at_flag",countUnreadMentions(schoolCommunity.ownerId));
            values.put("_title", schoolCommunity.name);
            values.put("_avatar", schoolCommunity.logo);
            values.put("_message", schoolCommunity.message);
            ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateConversation(schoolCommunity.ownerId, 6, values, DatabaseHelper2.getInstance().getWritableDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void refreshMessage(final String ownerId){
        DatabaseTasks.DatabaseTask databaseTask=new DatabaseTasks.DatabaseTask() {

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_unread", 0);
                db.update(getTableName(), values, "_id=?",
                        new String[]{ownerId});
                notifyDataChanged();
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
    public void markMessageRetreated(final String ownerId){
        DatabaseTasks.DatabaseTask databaseTask=new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                int sysFlag=0;
                Cursor cursor=null;
                try {
                    cursor = db.query(getTableName(), null, "_id=?",
                            new String[]{ownerId},null,null,null);
                    if(cursor!=null&&cursor.moveToFirst()){
                        int index=cursor.getColumnIndex("_sys_flag");
                        if(index!=-1){
                            sysFlag=cursor.getInt(index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if(cursor!=null){
                        cursor.close();
                    }
                }
                ContentValues values = new ContentValues();
                values.put("_sys_flag", (sysFlag|4));
                values.put("_conversation_type", 32);
                values.put("_conversation_text", LoochaApplication.getInstance().getString(R.string.str_retreat_a_message));
                db.update(getTableName(), values, "_id=?",
                        new String[]{ownerId});
                notifyDataChanged();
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
    @Override
    public String getMessageText(String messageId,String ownerId) throws HttpRequestStatusException, ConnectException, HttpException{
        ServerResponse serverResponse;
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("groupId",ownerId);//群ID
        params.put("message_id",messageId);
        serverResponse = postToCloud(params, UrlConstant.deleteGroupMessage);
        if(serverResponse!=null&& TextUtils.equals(serverResponse.getStatus(),"0")){
            markMessageRetreated(messageId);
        }
        return serverResponse!=null?serverResponse.getStatus():"-1";
    }

    public static void fillGroupInfo(CacheGroupMsg message, ContentValues values, SQLiteDatabase database){
        Cursor cursor=ProcessorFactory.getProcessor(GroupProcessor.class).queryGroupsByName(message.getOwner_id());
        if(cursor!=null){
            if(cursor.moveToFirst()){
                String logo=cursor.getString(cursor.getColumnIndex("_logo"));
                String name=cursor.getString(cursor.getColumnIndex("_name"));
                MessageContent.putContentValuesNotNull(values, "_group_name", name);
                MessageContent.putContentValuesNotNull(values, "_logo", logo);
                message.logo=logo;
                message.groupName=name;
            }
            cursor.close();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public int countReplies(String ownerId,String messageId) throws HttpRequestStatusException, HttpException, ConnectException {
        int count = 0;
        String id = null;
        String sinceId = null;
        int page=ConvertUtil.stringToInt(ownerId);
        String spaceId = "_group_msg_" + messageId;
        SyncTimeStore syncTimeStore = SyncTimeStore.getInstance();
        Pair<String, String> pair = syncTimeStore.getPageIds(spaceId);
        if (page == 0) {
            id = pair.first;
        } else {
            sinceId = pair.second;
        }
        if(TextUtils.isEmpty(id)&&TextUtils.isEmpty(sinceId)){
            id="1";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("group_id", messageId);
        params.put("enterprise_id", "1");
        params.put("message_type", String.valueOf(2005));
        ServerResponseSpace serverResponseSpace = queryFromCloud(params
                , UrlConstant.groupMessageType, id, sinceId, PAGE_SIZE, 1, ServerResponseSpace.class);
        if (serverResponseSpace != null && serverResponseSpace.myspace != null) {
            ProcessorFactory.getProcessor(BonusMessageProcessor.class).processSpace(messageId,serverResponseSpace.myspace);
            String condition="_owner_id='" + messageId + "'";
            enqueueQuery(serverResponseSpace.myspace, spaceId, page, syncTimeStore, condition, SpaceMessageBaseProcessor.class);
            count = serverResponseSpace.myspace.getList().size();
        }
        return count;
    }

    @Override
    public void insertElement(CacheElement element) {
        if (element instanceof CacheGroupMsg) {
            final CacheGroupMsg cache_element = (CacheGroupMsg) element;
            DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    ContentValues values = cache_element.fillContentValues(null, null);
                    fillGroupInfo(cache_element,values,db);
                    DatabaseHelper2.upsert(db, getTableName(), values);
                    notifyDataChanged();
                    return false;
                }
            };
            databaseTask.setPriority(-3);
            runOnDbThread(databaseTask);
        }
    }

    @Override
    public void updateElement(CacheElement element,final String message_id) {
        if (element instanceof CacheGroupMsg && !TextUtils.isEmpty(message_id)) {
            final CacheGroupMsg cache_element = (CacheGroupMsg) element;
            DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    int updateRows=0;
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    if (cache_element.getStatus() == 0 && existsIn(db,cache_element.getMessage_id())) {
                        if (message_id.equals(cache_element.getMessage_id())) return false;
                        db.delete(getTableName(), "_id=?", new String[]{message_id});
                    } else {
                        Cursor cusro = null;
                        try {
                            cusro = db.rawQuery("select max(_create_time) as _create_time from _group_msg " +
                                    " where length(_create_time) = 13 and _owner_id  = ? ",new String[]{cache_element.getOwner_id()});
                            if (cusro != null&&cusro.getCount()>0&&cusro.moveToFirst()) {
                                int col = cusro.getColumnIndex("_create_time");
                                if (col != -1) {
                                    long create_time = ConvertUtil.stringToLong(cusro.getString(col));
                                    if (create_time > lastCreateTime) {
                                        lastCreateTime = create_time;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cusro != null) {
                                cusro.close();
                            }
                        }
                        // Messages without a 13-digit millisecond create time are placed after the latest one
                        if (String.valueOf(cache_element.getCreate_time()).length() != 13&&lastCreateTime!=0){
                            lastCreateTime = lastCreateTime + 1;
                            cache_element.setCreate_time(lastCreateTime);
                            cache_element.setUpdate_time(lastCreateTime);
                        } else if(String.valueOf(cache_element.getCreate_time()).length() != 13&&lastCreateTime==0){
                            lastCreateTime=System.currentTimeMillis();
                            cache_element.setCreate_time(lastCreateTime);
                            cache_element.setUpdate_time(lastCreateTime);
                        }else{
                            lastCreateTime=cache_element.getCreate_time();
                        }
                        ContentValues values = element.fillContentValues(null, null);
                        updateRows=db.update(getTableName(), values, "_id=?", new String[]{message_id});
                    }
                    if (updateRows > 0) {
                        updateMessageStatus(message_id, cache_element);
                        notifyDataChanged();
                    }
                    return false;
                }
            };
            databaseTask.setPriority(-3);
            runOnDbThread(databaseTask);
        }
    }

    private void updateMessageInDb(final String message_id, final SpaceMessage spaceMessage) {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                CacheGroupMsg cache_element = new CacheGroupMsg();
                ContentValues values = cache_element.fillContentValues(null,spaceMessage);
                int updateRows = db.update(getTableName(), values, "_id=?", new String[]{message_id});
                if (updateRows > 0) {
                    updateMessageStatus(message_id, cache_element);
                    notifyDataChanged();
                }
                return false;
            }

            @Override
            public String getUserId() {
                return LoochaCookie.getLoochaUserId();
            }
        };
        databaseTask.setPriority(-3);
        runOnDbThread(databaseTask);
    }

    void updateMessageStatus(String message_id, CacheGroupMsg cache_element){
        ContentValues updateStatus = new ContentValues();
        if (!TextUtils.isEmpty(cache_element.getMessage_id())) {
            updateStatus.put("_original_id", cache_element.getMessage_id());
        }
        updateStatus.put("_status", cache_element.getStatus());
        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateConversationMessage(cache_element.getOwner_id(), 6, message_id, updateStatus);
    }
    @Override
    public void markRead(final String owner_id) {
        DatabaseTasks.DatabaseTask databaseTask = new DatabaseTasks.DatabaseTask() {

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_unread", 0);
                db.update(getTableName(), values, "_owner_id=?",
                        new String[]{owner_id});
                ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).clearUnread(owner_id, 6, db);
                ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).removeMessage(owner_id);
                notifyDataChanged();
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

    @Override
    public void removeMessage(String ownerId) throws ConnectException, HttpException, HttpRequestStatusException {
        String floor = queryLastFloor(ownerId);
        HashMap<String,String> params=new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("community_id",ownerId);
        List<ParamEntity> entities=new ArrayList<>();
        ParamSendEntity sendEntity=new ParamSendEntity();
        sendEntity.setParaName("floor");
        if(floor==null){
            sendEntity.setContenBody(String.valueOf(0));
        }else {
            sendEntity.setContenBody(String.valueOf(floor));
        }
        entities.add(sendEntity);
        queryFromCloud(params, ApiUrlConstants.communityMessageRead, entities,ServerResponseSpace.class);
    }

    private String queryLastFloor(String ownerId) {
        String floor = null;
        SQLiteDatabase rdb = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = rdb.query(getTableName(), new String[]{"_floor"}, "_owner_id=?",
                new String[]{ownerId},null,null,"_floor DESC",String.valueOf(1));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                floor = cursor.getString(0);
            }
            cursor.close();
        }
        return floor;
    }

    // Returns 1 when an unread message of the group mentions the current user, else 0
    private int countUnreadMentions(String owner_id){
        int unreadCount=0;
        long userId=ConvertUtil.stringToLong(LoochaCookie.getLoochaUserId());
        SQLiteDatabase rdb = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = rdb.query(getTableName(), null, "_owner_id =? AND _unread =? ",
                new String[]{owner_id,"1"}, null, null, null, null);
        if(cursor!=null){
            try {
                if(cursor.moveToFirst()){
                    do {
                        CacheGroupMsg message=new CacheGroupMsg();
                        message.fromCursor(cursor);
                        MContent mcontent = message.getMContents().getMContentByType(23);
                        if (mcontent != null) {
                            IdList ids = ConvertUtil.parseObjectData(mcontent.getObject_data(), IdList.class);
                            if (ids != null&&ids.ids!=null&&ids.ids.contains(userId)) {
                                return 1;
                            }
                        }
                    }while(cursor.moveToNext());
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return unreadCount;
    }
}
