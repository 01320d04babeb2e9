/*
 * Keeps a comment thread's hot comments in their own table. Every inherited read and write goes
 * through getTableName, so the parent's merge-and-upsert logic runs against this table instead.
 * Changes are announced on the hot-comment query URI rather than the ordinary comment URI.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentListService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.ContentUris2;

import java.util.List;

public class HotCommentProcessor extends TopicCommentProcessor implements TopicCommentListService<TopicComment> {

    @Override
    public String getTableName() {
        return "_theme_hot_comment";
    }

    @Override
    public boolean notifyDataChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.themeHotCommentQueryUri, null);
        return true;
    }

    @Override
    public void saveTopicComments(final List<TopicComment> comments, final String condition) {
        // Runs on the database thread. Rows matching condition are deleted first, so the saved
        // list replaces the old set rather than merging into it; a null condition deletes every
        // row of the table. Observers are notified once, after all inserts.
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                //Delete the existing hot comments.
                if (!TextUtils.isEmpty(getTableName())) {
                    SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                    String where = condition;
                    db.delete(getTableName(), where, null);
                    for (TopicComment comment : comments) {
                        insertOrUpdate(comment, db);
                    }
                    notifyDataChanged();
                }
                return false;
            }
        };
        task.setPriority(-1);
        runOnDbThread(task);
    }
}
