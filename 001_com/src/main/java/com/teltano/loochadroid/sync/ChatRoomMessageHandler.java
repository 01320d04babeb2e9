/*
 * Sends chat room messages in two steps called by UploadTask. uploadItems marks the message as
 * sending and gives it a local UUID when it has no id. It also fills in the sender and content
 * details and stores or rewrites the local row, returning that id. upload then caches the outgoing
 * server message under the id, sends it, and queues ChatRoomMessageTask to reconcile the local row
 * with the reply. onUploadFailed marks the local row failed.
 */
package com.teltano.loochadroid.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MessageUploadCacheManager;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;
import java.util.UUID;

public class ChatRoomMessageHandler extends CacheProcessor<CacheChatRoomMessage> {


    @Override
    public Class getEntityClass() {
        return CacheChatRoomMessage.class;
    }

    @Override
    public Object uploadItems(CacheChatRoomMessage chatRoomMessage, List<MContent> outBox) throws Exception {
        // Status 1 is the value that the ChatRoomMessageTask query excludes with _status<>1; the
        // send time comes from the SNTP time service rather than the device clock.
        chatRoomMessage.status = 1;
        chatRoomMessage.time = SntpTimeService.getInstance().getCurrentTime();
        String messageId = chatRoomMessage.id;
        // An empty id means no local row exists yet: a UUID becomes the local id and the row is
        // inserted, while a message that already has an id only has its row rewritten under that
        // id.
        if (TextUtils.isEmpty(messageId)) {
            messageId =chatRoomMessage.id = UUID.randomUUID().toString();
            ChatRoomMemberPresenter memberPresenter = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class);
            // The current user must have a cached member entry in this room, looked up by owner id
            // and numeric user id; its nick, name and avatar become the sender details.
            CacheChatRoomMember member = memberPresenter.getCacheMember(chatRoomMessage.getOwnerId(),ConvertUtil.stringToLong(LoochaCookie.getLoochaUserId()));
            chatRoomMessage.nickName = member.nick;
            UserEntity userEntry = new UserEntity(LoochaCookie.getLoochaUserId(), member.name, member.avatar);
            chatRoomMessage.publisher.parserElement(userEntry);
            // outBox holds the contents UploadTask has already converted, so the stored message
            // carries the same items that will be sent.
            chatRoomMessage.message_content.parserElement(outBox);
            ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).insertElement(chatRoomMessage);
        } else {
            ChatRoomMessagePresenter processor = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
            processor.updateElement(chatRoomMessage, messageId);
        }
        return messageId;
    }

    @Override
    public int upload(CacheChatRoomMessage chatRoomMessage, List<MContent> outBox, Object messageId) throws Exception {
        ChatRoomMessage message = new ChatRoomMessage();
        message.ownerId = chatRoomMessage.getOwnerId();
        message.mContents = outBox;
        // The outgoing message is cached under the local id before sending; ChatRoomMessageTask
        // removes the entry on success and onUploadFailed removes it on failure.
        MessageUploadCacheManager.getInstance().cacheMessage(message, String.valueOf(messageId));
        ChatRoomMessagePresenter processor = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
        ChatRoomMessage backMessage = processor.sendChatRoomMessage(message);
        // A null reply leaves the local row as it is; either way the method returns 0, which
        // UploadTask hands to the listener as the result.
        if (backMessage != null) {
            backMessage.local_time = System.currentTimeMillis();
            backMessage.status = 0;
            DatabaseTasks.DatabaseTask task = new ChatRoomMessageTask(backMessage, (String) messageId);
            DatabaseHelper2.execute(task);
        }
        return 0;
    }

    /**
     * True makes UploadTask route server status errors to onStart instead of the listener's
     * onResult.
     */
    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public void onStart(int error) {

    }

    /**
     * Marks the local row failed with status -1 and drops the cached outgoing copy; returning true
     * makes UploadTask swallow the error, after which the stored upload is deleted as finished.
     */
    @Override
    public boolean onUploadFailed(CacheChatRoomMessage object, Object messageId, int retryCount, long id, boolean deleteOnFail) {
        object.status = -1;
        object.local_time = System.currentTimeMillis();

        ChatRoomMessagePresenter processor = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
        processor.updateElement(object, (String) messageId);

        MessageUploadCacheManager.getInstance().removeMessage(ChatRoomMessage.class.getSimpleName(), String.valueOf(messageId));
        return true;
    }


    /**
     * Database task that reconciles the pending local message, keyed by the local id, with the
     * message the server sent back.
     */
    public static class ChatRoomMessageTask extends DatabaseTasks.DatabaseTask {
        private ChatRoomMessage message;
        private String messageId;

        public ChatRoomMessageTask(ChatRoomMessage m, String messageId) {
            this.message = m;
            this.messageId = messageId;
            this.setPriority(-3);
        }

        @Override
        public String getUserId() {
            return LoochaCookie.getLoochaUserId();
        }

        @Override
        public boolean execute() throws Exception {
            ChatRoomMessagePresenter processor = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class);
            SQLiteDatabase db = DatabaseHelper2.getInstance()
                    .beginTransaction();
            try {
                CacheChatRoomMessage cacheMessage = new CacheChatRoomMessage();
                ContentValues values = cacheMessage.fillContentValues(null, message);
                values.put("_unread", 0);
                MessageUploadCacheManager.getInstance().removeMessage(ChatRoomMessage.class.getSimpleName(), String.valueOf(messageId));
                // A row with the server's id that is not in status 1 means the server copy is
                // already stored, so the pending local row is deleted and one row remains;
                // otherwise the local row is rewritten with the reply's values.
                Cursor c = db.rawQuery("select _id from _chat_room_message_v2 where _id=?  and _status<>1", new String[]{String.valueOf(message.id)});
                boolean messageRead = false;
                if (c != null && c.getCount() >= 1) {
                    messageRead = true;
                }
                if (c != null) c.close();
                if (messageRead) {
                    db.delete("_chat_room_message_v2", "_id=?", new String[]{String.valueOf(messageId)});
                } else {
                    db.update("_chat_room_message_v2", values, "_id=?", new String[]{String.valueOf(messageId)});
                    ContentValues nestedValues = new ContentValues();
                    nestedValues.put("_original_id", message.getId());
                    nestedValues.put("_status", message.status);
                    ChatRoomCacheProcessor cacheChatRoomCacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
                    // The chat room cache entry for the local id also gets the server id as
                    // _original_id and the reply's status.
                    cacheChatRoomCacheProcessor.updateMessage(String.valueOf(message.ownerId), 9, String.valueOf(messageId), nestedValues);
                }
                // Marked successful before the member cache call, so an exception there still lets
                // endTransaction commit the row changes.
                db.setTransactionSuccessful();
                ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).cacheMemberMessage(cacheMessage);
            } finally {
                db.endTransaction();
            }
            // Listeners are notified only after the transaction has ended.
            processor.notifyDataChanged();
            return false;
        }

        @Override
        public String getTableName() {
            return "_chat_room_message_v2";
        }

    }

}
