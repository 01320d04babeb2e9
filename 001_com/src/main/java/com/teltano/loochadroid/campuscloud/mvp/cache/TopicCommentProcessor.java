/*
 * Caches topic comments in a local SQLite table and fetches them from the server. Network methods
 * build request parameters, call queryFromCloud or postToCloud, and hand the results to the
 * inherited enqueue helpers, the theme processor and the hot-comment list service. Most local
 * writes run as tasks on the database thread and end with a change notification on the comment
 * query URI. A deleted comment with a status other than 1 is kept as a placeholder row with _flag
 * 1 and cleared content. A StringPairCache keyed per message id holds the paging cursor between
 * calls to getTopicSmallClassify.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.server.ServerResponseCampusSpace;
import com.teltano.loochadroid.model.server.campus.CampusNewComment;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.BaseCommentProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StringPairCache;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicCommentProcessor extends BaseCommentProcessor<TopicComment> implements TopicCommentService<TopicComment> {
    private static final String TAG = TopicCommentProcessor.class.getSimpleName();
    /**
     * Paging state per message. The first value is the next index to request, and the second is
     * compared against "true" to stop further paging.
     */
    private StringPairCache cache = new StringPairCache();

    @Override
    public String getTableName() {
        return "_theme_comment";
    }
    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.themeCommentQueryUri, null);
        return true;
    }
    @Override
    protected Class<TopicComment> getEntityClass() {
        return TopicComment.class;
    }

    @Override
    public void insertOrUpdate(TopicComment comment, SQLiteDatabase db) throws Exception {
        Cursor cursor = null;
        try {
             cursor = db.query(getTableName(), null, "_id=?", new String[]{comment.getId()}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int flag = cursor.getInt(cursor.getColumnIndex("_flag"));
                    if (flag == 0) {
                        comment.flag = flag;
                    }
                    int floor = cursor.getInt(cursor.getColumnIndex("_floor"));
                    if (floor > 0) {
                        comment.floor = String.valueOf(floor);
                    }
                }
            }
            DatabaseHelper2.upsert(db, getTableName(), toContentValues(comment));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void insertElement(final CacheElement element) {
        // Only CacheThemeComment elements are stored and anything else is ignored. The status is
        // read before the task is queued, and the row is inserted with flag 0 on the database
        // thread.
        if (element instanceof CacheThemeComment) {
            final int status = ((CacheThemeComment) element).getStatus();
            runOnDbThread(new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    CacheThemeComment comment = (CacheThemeComment) element;
                    comment.setFlag(0);
                    ContentValues values = comment.fillContentValues(null, null);
                    values.put("_status", status);
                    DatabaseHelper2.getInstance().getWritableDatabase().insert(getTableName(), null, values);
                    notifyDataChanged();
                    return false;
                }
            });
        }
    }

    @Override
    public void updateElement(final CacheElement element, final String commentId) {
        if (element instanceof CacheThemeComment && !TextUtils.isEmpty(commentId)) {
            updateCommentRow((CacheThemeComment) element, commentId);
        }
    }
    /**
     * The parent lookup runs synchronously on the caller's thread; only the write is queued to the
     * database thread.
     */
    private void updateCommentRow(final CacheThemeComment comment, final String commentId) {
        // When status is 0 and a parent id is set, the reply's ref_ids become the parent's stored
        // _ref_ids plus the parent id. For example, parent _ref_ids "a,b" and repCommentId "c"
        // give [a, b, c]. If the parent row is missing, ref_ids is left as it was.
        if(comment.getStatus() == 0 && !TextUtils.isEmpty(comment.repCommentId)) {
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), new String[]{"_id", "_ref_ids"}, "_id =? ", new String[]{comment.repCommentId}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String refIds = cursor.getString(cursor.getColumnIndex("_ref_ids"));
                    refIds = TextUtils.isEmpty(refIds) ? comment.repCommentId : refIds + "," + comment.repCommentId;
                    comment.ref_ids = Arrays.asList(refIds.split(","));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Only rows whose _id equals commentId are updated; if none matches, nothing is written. A
        // sent comment's row takes the server's id, replacing the row a refresh already stored under it.
        runOnDbThread(new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                ContentValues values = comment.fillContentValues(null, null);
                values.put("_status", comment.getStatus());
                DatabaseHelper2.getInstance().getWritableDatabase().updateWithOnConflict(getTableName(), values, "_id=?", new String[]{commentId}, SQLiteDatabase.CONFLICT_REPLACE);
                notifyDataChanged();
                return false;
            }
        });
    }
    @Override
    protected ContentValues toContentValues(TopicComment comment) {
        final CacheThemeComment cacheComment = new CacheThemeComment();
        return cacheComment.fillContentValues(null, comment);
    }

    protected void onCommentDeleted(String message_id) {

    }
    /**
     * Does nothing unless both the comment id and the replied message id are non-empty. Otherwise
     * a placeholder deleted row is upserted on the database thread and observers are notified.
     */
    @Override
    public void saveCacheComment(CacheComment comment) {
        final String commentId = comment.comment_id;
        final String repliedMsgId = comment.replied_msg_id;
        if (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(repliedMsgId)) {
            DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
                @Override
                public boolean execute() throws Exception {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    markAsDeleted(commentId, repliedMsgId, db);
                    notifyDataChanged();
                    return false;
                }
            };
            task.setPriority(-1);
            runOnDbThread(task);
        }
    }

    @Override
    public Cursor queryCachedComments(CacheThemeComment lastComment, boolean reverse) {
        List<String> allids = new ArrayList<String>();
        if (lastComment != null) {
            if(lastComment.ref_ids != null) {
                for (String refid : lastComment.ref_ids) {
                    allids.add(DatabaseUtils.sqlEscapeString(String.valueOf(refid)));
                }
            }
            if (reverse) {
                allids.add(DatabaseUtils.sqlEscapeString(String.valueOf(lastComment.comment_id)));
            }
        }
        String allidstr = TextUtils.join(",", allids);
        String sql = "select * from " + getTableName() + " where _id in " + "(" + allidstr + ")" + " order by _id ASC";
        return NewDatabaseHelper.getInstance().rawQuery(sql);
    }

    @Override
    public void deleteEntity(TopicComment comment, SQLiteDatabase db) throws Exception {
        if (comment.status == 1) {
            super.deleteById(comment.getId(), db);
        } else {
            CacheThemeComment cacheComment = new CacheThemeComment();
            ContentValues values = cacheComment.fillContentValues(null, comment);
            values.put("_text_message", LoochaApplication.getInstance().getString(R.string.this_comment_is_deleted));
            values.put("_mcontents_buf", "");
            values.put("_photo_count", 0);
            values.put("_video_count", 0);
            values.put("_music_count", 0);
            values.put("_flag", String.valueOf(1));
            DatabaseHelper2.upsert(db, getTableName(), values);
            // onCommentDeleted is an empty hook in this class; subclasses can override it to react
            // to the deletion.
            onCommentDeleted(cacheComment.replied_msg_id);
        }
    }

    /**
     * Builds the placeholder from the two ids alone, without reading the stored comment. It needs
     * a writable database and is called from the queued task in saveCacheComment.
     */
    void markAsDeleted(String commentId, String messageId, SQLiteDatabase db) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_text_message", LoochaApplication.getInstance().getString(R.string.this_comment_is_deleted));
        values.put("_mcontents_buf", "");
        values.put("_photo_count", 0);
        values.put("_video_count", 0);
        values.put("_music_count", 0);
        values.put("_id", commentId);
        values.put("_replied_msg_id", messageId);
        values.put("_flag", String.valueOf(1));
        DatabaseHelper2.upsert(db, getTableName(), values);
        onCommentDeleted(messageId);
    }

    @Override
    public Set<String> getCommentIds(String repliedMsgId) {
        Cursor cursor = null;
        Set<String> comment_ids = new HashSet<String>();
        try {
            cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), new String[]{"_id"},
                    "_replied_msg_id =? AND _status =? ", new String[]{repliedMsgId, String.valueOf(0)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String comment_id = cursor.getString(cursor.getColumnIndex("_id"));
                    comment_ids.add(comment_id);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return comment_ids;
    }
    @Override
    public SmallClassify getTopicSmallClassify(String message_id, String lasttime,int from,String vf) throws HttpRequestStatusException, HttpException, ConnectException {
        SmallClassify smallClassify = null;
         // A lasttime that converts to 0 requests the first page with index "0".
         int currentIndex = ConvertUtil.stringToInt(lasttime);
         final String cacheKey = "_theme_comments_" + message_id;
        String index = "0";
        if (currentIndex == 0) {
            index = "0";
        }else{
            // Later pages use the cached cursor. For example, a cached pair ("40", "false")
            // requests index "40". A missing pair, an empty index or an end value of "true"
            // returns null without any request.
            Pair<String, String> pair = cache.get(cacheKey);
            index = pair != null ? pair.first : null;
            String end = pair != null ? pair.second : null;
            if (TextUtils.isEmpty(end)) {
                end = "false";
            }
            if (TextUtils.isEmpty(index) || "true".equals(end)) {
                return smallClassify;
            }
        }
        // Stores lasttime with a cleared end value before the request. If the request throws, this
        // pair stays behind, so the next paged call proceeds with lasttime as the index.
        cache.putPair(cacheKey, lasttime, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("message_id", message_id);
        List<ParamEntity> list = new ArrayList<ParamEntity>();
        ParamEntity entry_last = new ParamSendEntity();
        entry_last.setParaName("index");
        entry_last.setContenBody(index);
        list.add(entry_last);
        ParamEntity entry_count = new ParamSendEntity();
        entry_count.setParaName("limit");
        entry_count.setContenBody(String.valueOf(defaultLimit));
        list.add(entry_count);
        ParamEntity entry_from = new ParamSendEntity();
        entry_from.setParaName("from");
        entry_from.setContenBody(String.valueOf(from));
        list.add(entry_from);

        // The "v" parameter is always sent as "4"; "vf" is added only when it is non-null.
        ParamSendEntity p = new ParamSendEntity();
        p.setParaName("v");
        p.setContenBody("4");
        list.add(p);

        if (vf != null) {
            ParamSendEntity pvf = new ParamSendEntity();
            pvf.setParaName("vf");
            pvf.setContenBody(vf);
            list.add(pvf);
        }
        ServerResponseCampusSpace response = queryFromCloud(params, ApiUrlConstants.themeComments, list, ServerResponseCampusSpace.class);
        if (response != null && response.campusNewComment != null) {
            CampusNewComment campusNewComment = response.campusNewComment;
            // The whole response goes to the theme processor before the comments themselves are
            // queued.
            ProcessorFactory.getProcessor(ThemeService.class).addThemeComment((campusNewComment));
            // Saves the server's after and before values as the cursor for the next page.
            cache.putPair(cacheKey, campusNewComment.getAfter(), campusNewComment.getBefore());
            campusNewComment.getList().size();
            // The clause selects this message's status-0 rows and is passed, with the cache key
            // and current index, to the inherited flagged enqueue helper. message_id is escaped
            // because the clause is built by concatenation.
            String where = "_replied_msg_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(message_id)) + " AND _status=0";
            enqueueQueryFlagged(campusNewComment, cacheKey, currentIndex, null, where, TopicCommentService.class, true);
            if (campusNewComment.hotComments != null) {
                String whereClause = "_replied_msg_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(message_id)) + " AND _status=0";
                // Each hot comment is tagged as hot, given flag 0 and linked to the response's
                // message id. The list is then handed, with the same clause, to the registered
                // TopicCommentListService.
                for (TopicComment item : campusNewComment.hotComments) {
                    item.isHotComment = 1;
                    item.flag = 0;
                    item.relatedSpaceMessageId = (response.campusNewComment.message_id);
                }
                ProcessorFactory.getProcessor(TopicCommentListService.class).saveTopicComments(campusNewComment.hotComments,whereClause);

            }
            // loadAll is true when the page is empty or missing, or when the server's all value
            // converts to true. It is posted on the EventBus with the message id for subscribers.
            boolean loadAll = campusNewComment.getList() == null || campusNewComment.getList().isEmpty()
                    || ConvertUtil.stringToBoolean(campusNewComment.all, false);
            EventBus.getDefault().post(new CommentEvent(message_id, loadAll));
            // Returns null when the response or its comment block is missing.
            smallClassify = response.campusNewComment.smallClassify;
        }

        return smallClassify;
    }

    @Override
    public int countTopicCommentsByStatus(String theme_message_id, String theme_id, String theme_comment_id) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("message_id", theme_message_id);
        params.put("comment_id", theme_id);

        List<ParamEntity> list = new ArrayList<ParamEntity>();
        ParamEntity entry_count = new ParamSendEntity();
        entry_count.setParaName("limit");
        entry_count.setContenBody(String.valueOf(defaultLimit));
        list.add(entry_count);
        ParamEntity entry_comment = new ParamSendEntity();
        entry_comment.setParaName("replyId");
        entry_comment.setContenBody(theme_comment_id);
        list.add(entry_comment);
        ServerResponseCampusSpace response = queryFromCloud(params, ApiUrlConstants.themeCommentDetail, list, ServerResponseCampusSpace.class);
        int result = 0;
        if (response != null && response.campusNewComment != null) {
            result = response.campusNewComment.getList().size();
            enqueueQueryDefault(response.campusNewComment, TopicCommentService.class);
        }
        return result;
    }

    // Posts a vote for the given comment and returns the server status.
    @Override
    public int countTopicComments(String theme_message_id, String theme_comment_id) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> list = new ArrayList<ParamEntity>();
        ParamEntity entry_theme_message_id = new ParamSendEntity();
        entry_theme_message_id.setParaName("messageId");
        entry_theme_message_id.setContenBody(theme_message_id);
        list.add(entry_theme_message_id);
        ParamEntity entry_theme_comment_id = new ParamSendEntity();
        entry_theme_comment_id.setParaName("voteId");
        entry_theme_comment_id.setContenBody(theme_comment_id);
        list.add(entry_theme_comment_id);
        ServerResponseCampusSpace response = postToCloud(params, ApiUrlConstants.themeVote, list, ServerResponseCampusSpace.class);
        // The server status string is parsed as an int, so a non-numeric status throws
        // NumberFormatException.
        return Integer.valueOf(response.getStatus());
    }

    // Marks the cached comment as praised and increments its praise count.
    @Override
    public void deleteTopicComments(final String comment_id) {
        // Runs synchronously on the caller's thread against NewDatabaseHelper's database, not as a
        // queued task.
        SQLiteDatabase db = NewDatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), null, "_id=?", new String[]{comment_id}, null, null, null);
            // If no row has this id, nothing is written and no notification is sent.
            if (cursor != null && cursor.moveToFirst()) {
                String praiseCountText = cursor.getString(cursor.getColumnIndex("_praisecount"));
                // stringToInt is given 0 as its fallback; for example, a stored "5" is written
                // back as "6".
                int praiseCount = ConvertUtil.stringToInt(praiseCountText, 0);
                ++praiseCount;
                ContentValues values = new ContentValues();
                values.put("_id", comment_id);
                values.put("_praised", "true");
                values.put("_praisecount", String.valueOf(praiseCount));
                DatabaseHelper2.upsert(db, getTableName(), values);
                notifyDataChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
