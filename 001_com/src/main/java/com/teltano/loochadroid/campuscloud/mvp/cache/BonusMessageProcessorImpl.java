/*
 * Stores bonus events and official news in the _bonus_msg SQLite table and merges them back into
 * message lists loaded elsewhere. Bonus JSON parsed by the base class is wrapped as a type-64
 * content. Depending on its type, it is sent either to the chat room store, or to the group
 * message store plus a _bonus_msg row of type 2. Official news is fetched from campusSecretary
 * starting at the stored official_news preference, written as type -1 rows and passed to
 * PersonalMessageProcessor. cacheMyspace and cacheMessages later append these rows to the loaded
 * lists; writes go through DatabaseHelper2.execute tasks, while reads query the database directly
 * on the caller's thread.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.BonusItemUsers;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.PMessages;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.ServerResponseNews;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SecretaryContent;
import com.teltano.loochadroid.provider.processor.BaseJsonProcessor;
import com.teltano.loochadroid.provider.processor.BonusMessageProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.UpdateSettingManager;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.json.ProtobufUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * fromJson sends every parse through saveBonusItemUsers. getEntityClass supplies the type that
 * super.fromJson builds, whose result is then cast to BonusItemUsers.
 */
public class BonusMessageProcessorImpl extends BaseJsonProcessor implements BonusMessageProcessor {
    @Override
    public Object fromJson(String json) {
        return saveBonusItemUsers(json);
    }

    @Override
    protected Class<BonusItemUsers> getEntityClass() {
        return BonusItemUsers.class;
    }

    /**
     * Both stored paths share one random UUID and one SNTP time, so the group message and its
     * _bonus_msg row carry the same id and _time. cacheMyspace later finds that row by _owner_id =
     * groupId. Any type other than 2 or 3 is parsed and returned with nothing stored. The parsed
     * result must be non-null, because its groupId and type are read at once.
     */
    public BonusItemUsers saveBonusItemUsers(String json) {
        BonusItemUsers result = (BonusItemUsers) super.fromJson(json);
        MContent mContent = new MContent();
        mContent.setType(String.valueOf(64));
        mContent.setObject_data(result);
        List<MContent> contentList = new ArrayList<>();
        contentList.add(mContent);
        String messageId = UUID.randomUUID().toString();
        String owner_id = result.groupId;
        long time = SntpTimeService.getInstance().getCurrentTime();
        int type = ConvertUtil.stringToInt(result.type);
        // Type 3 goes to the chat room, type 2 to the group chat and the bonus table
        if (type == 3) {
            CacheChatRoomMessage message = new CacheChatRoomMessage();
            message.id = messageId;
            // The chat room message takes a numeric owner, so groupId is converted to long here.
            // The group message below keeps the string form.
            message.setOwnerId(ConvertUtil.stringToLong(owner_id));
            message.status = 0;
            message.time = time;
            message.message_content.parserElement(contentList);
            ChatRoomMessagePresenter chatRoomMessagePresenter = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
            chatRoomMessagePresenter.insertElement(message);
        } else if (type == 2) {
            CacheGroupMsg message = new CacheGroupMsg();
            message.setMessage_id(messageId);
            message.setOwner_id(owner_id);
            message.setStatus(0);
            message.setCreate_time(time);
            message.getMessage_content().parserElement(contentList);
            SpaceMessageBaseProcessor spaceMessageProcessor = ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class);
            spaceMessageProcessor.insertElement(message);
            insertBonusMessage(messageId, type, owner_id, time, contentList);
        }
        return result;
    }

    /**
     * The ContentValues are built on the caller's thread and written later by a DatabaseHelper2
     * task with priority 0. The call returns before the row exists, so a query made right after
     * may not see it. Contents are serialized with ProtobufUtils.toBytes, and cacheMyspace reads
     * them back as MContents.
     */
    private void insertBonusMessage(final String id, final int messageType, final String ownerId, final long time, final List<MContent> contents) {
        final ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("_type", messageType);
        cv.put("_owner_id", ownerId);
        cv.put("_time", time);
        cv.put("_mcontents_buf", ProtobufUtils.toBytes(contents));
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                db.replace("_bonus_msg", null, cv);
                return false;
            }
        };
        task.setPriority(0);
        DatabaseHelper2.execute(task);
    }

    /**
     * Changes myspace's list in place. It first finds the earliest time among the loaded messages,
     * starting from the current time. It then appends every stored type-2 row of this owner that
     * is newer than that time. For example, loaded times 1000 and 1500 give 1000, so rows at 1200
     * and 2000 are appended and a row at 900 is not. An empty list makes it return at once, and
     * the appended items are not re-sorted here.
     */
    @Override
    public void cacheMyspace(String owner, Myspace myspace) {
        List<SpaceMessage> list = myspace.getList();
        if (!list.isEmpty()) {
            long time = SntpTimeService.getInstance().getCurrentTime();
            for (SpaceMessage message : list) {
                long msgTime = ConvertUtil.stringToLong(message.content.time);
                time = Math.min(time, msgTime);
            }
            SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
            String selection = "_type=? AND _owner_id=? AND _time>?";
            String[] selectionArgs = new String[]{String.valueOf(2), owner, String.valueOf(time)};
            Cursor cursor = db.query("_bonus_msg", null , selection, selectionArgs, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            long createTime = cursor.getLong(cursor.getColumnIndex("_time"));
                            byte[] mContentBuf = cursor.getBlob(cursor.getColumnIndex("_mcontents_buf"));
                            MContents mContents = ProtobufUtils.fromBytes(mContentBuf, MContents.class);
                            SpaceMessage sm = new SpaceMessage();
                            sm.setId(id);
                            sm.owner = owner;
                            Content content = new Content();
                            content.content = mContents.contentList;
                            content.time = String.valueOf(createTime);
                            sm.content = content;
                            list.add(sm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Clears nothing itself. It schedules fetchOfficialNews on ThreadPool, and only when the user
     * is logged in and the server's officialUpdateTime is greater than the stored official_news
     * value. Errors from the fetch are printed, not rethrown.
     */
    @Override
    public void clearCache() {
        if (LoochaCookie.isLoggedIn() && UpdateSettingManager.getInstance().setting.officialUpdateTime > UpdateSettingManager.getLongPreference("official_news", 0L)) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchOfficialNews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Queries campusSecretary from the stored official_news value, passing 100. When at least one
     * content comes back, the preference is advanced to the response's after value before the
     * database task runs. The next call therefore starts there even if the queued write later
     * fails. Returns true whenever nothing throws, including when nothing new arrived.
     */
    public boolean fetchOfficialNews() throws ConnectException, HttpException, HttpRequestStatusException {
        long since = UpdateSettingManager.getLongPreference("official_news", 0L);
        String queryTimeNews = String.valueOf(since);
        HashMap<String, String> queryParms = new HashMap<>();
        queryParms.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseNews serverResponseNews = NewBaseProcessor.queryFromCloud(queryParms, ApiUrlConstants.campusSecretary, queryTimeNews, null, 100, ServerResponseNews.class);
        if (serverResponseNews != null && serverResponseNews.listSecretaryContent != null
                && serverResponseNews.listSecretaryContent.secretaryContent != null
                && !serverResponseNews.listSecretaryContent.secretaryContent.isEmpty()) {
            UpdateSettingManager.putLongPreference("official_news", ConvertUtil.stringToLong(serverResponseNews.listSecretaryContent.getAfter()));
            // The list is held final so the anonymous task below can read it when it runs later.
            final List<SecretaryContent> secretaryContents = serverResponseNews.listSecretaryContent.secretaryContent;
            DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    List<PersonalMessage> toOfficalMessages = new ArrayList<>();
                    // All rows are written in one transaction. If anything throws, endTransaction
                    // rolls them back and the exception skips saveMessageList, so personal
                    // messages are only saved after a committed pass.
                    try {
                        db.beginTransaction();
                        for (SecretaryContent secretaryContent : secretaryContents) {
                            // Each item gets a fresh UUID stored as _owner_id, which becomes the
                            // PersonalMessage id and is what cacheMessages reads back as the
                            // message id. _id keeps the server id and drives the duplicate check.
                            String newsId = UUID.randomUUID().toString();
                            long time = secretaryContent.time;
                            String id = String.valueOf(secretaryContent.id);
                            boolean idExists = false;
                            // The check runs per item, inside the transaction. For example, if
                            // server id 42 is already stored, that item is skipped, so refetching
                            // an overlapping range adds no duplicates.
                            Cursor cursor = db.query("_bonus_msg", null, "_id=?", new String[]{id}, null, null, null);
                            if (null != cursor) {
                                try {
                                    idExists = cursor.getCount() > 0;
                                } finally {
                                    if (null != cursor)
                                        cursor.close();
                                }
                            }
                            // Skip news that is already stored
                            if (idExists) {
                                continue;
                            }
                            // Official news is stored with type -1
                            ContentValues cv = new ContentValues();
                            cv.put("_id", id);
                            cv.put("_type", -1);
                            cv.put("_owner_id", newsId);
                            cv.put("_time", time);
                            cv.put("_mcontents_buf", ProtobufUtils.toBytes(secretaryContent.contents));
                            db.replace("_bonus_msg", null, cv);
                            PersonalMessage officialMessage = new PersonalMessage();
                            officialMessage.message = newsId;
                            officialMessage.content = secretaryContent.contents;
                            officialMessage.message_type = String.valueOf(0);
                            officialMessage.delete = String.valueOf(false);
                            officialMessage.setDir(false);
                            // New news is marked unread here, while cacheMessages rebuilds the
                            // same rows marked read.
                            officialMessage.read = String.valueOf(false);
                            officialMessage.enterprise_id = "1";
                            officialMessage.other = LoochaCookie.getCampusAdminId();
                            officialMessage.time = String.valueOf(time);
                            officialMessage.status = 0;
                            toOfficalMessages.add(officialMessage);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    PersonalMessageProcessor messageProcessor = ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
                    messageProcessor.saveMessageList(toOfficalMessages);
                    return false;
                }
            };
            task.setPriority(0);
            DatabaseHelper2.execute(task);
        }
        return true;
    }

    /**
     * Asynchronously deletes type -1 rows whose _owner_id equals otherId; other types and owners
     * are left alone.
     */
    @Override
    public void deleteMessages(final String otherId) {
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                db.delete("_bonus_msg", "_type=? AND _owner_id=?"
                        , new String[]{String.valueOf(-1), otherId});
                return false;
            }
        };
        task.setPriority(0);
        DatabaseHelper2.execute(task);
    }

    /**
     * Uses the same pattern as cacheMyspace, for personal messages. It appends stored type -1 rows
     * newer than the oldest loaded message, or every such row when getAll() is "true". Each row is
     * rebuilt as a read PersonalMessage addressed to other, with the row's _owner_id as its
     * message id. Nothing happens when messages is empty, even when loadAll is set.
     */
    @Override
    public void cacheMessages(String other, PMessages pMessages) {
        if (!pMessages.messages.isEmpty()) {
            long time = SntpTimeService.getInstance().getCurrentTime();
            boolean loadAll = TextUtils.equals(pMessages.getAll(), String.valueOf(true));
            for (PersonalMessage message : pMessages.messages) {
                long msgTime = ConvertUtil.stringToLong(message.time);
                time = Math.min(time, msgTime);
            }
            SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
            String selection = "_type=? AND _time>?";
            String[] selectionArgs = new String[]{String.valueOf(-1), String.valueOf(time)};
            if (loadAll) {
                selection = "_type=?";
                selectionArgs = new String[]{String.valueOf(-1)};
            }
            Cursor cursor = db.query("_bonus_msg", null , selection, selectionArgs, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            String id = cursor.getString(cursor.getColumnIndex("_owner_id"));
                            long createTime = cursor.getLong(cursor.getColumnIndex("_time"));
                            byte[] mContentBuf = cursor.getBlob(cursor.getColumnIndex("_mcontents_buf"));
                            MContents mContents = ProtobufUtils.fromBytes(mContentBuf, MContents.class);
                            PersonalMessage officialMessage = new PersonalMessage();
                            officialMessage.message = id;
                            officialMessage.content = mContents.contentList;
                            officialMessage.message_type = String.valueOf(0);
                            officialMessage.delete = String.valueOf(false);
                            officialMessage.setDir(false);
                            officialMessage.read = String.valueOf(true);
                            officialMessage.enterprise_id = "1";
                            officialMessage.other = other;
                            officialMessage.time = String.valueOf(createTime);
                            officialMessage.status = 0;
                            pMessages.messages.add(officialMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }
}
