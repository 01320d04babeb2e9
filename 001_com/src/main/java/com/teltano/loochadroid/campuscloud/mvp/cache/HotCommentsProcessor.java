/*
 * Caches hot comments in the _space_hot_comments table. saveCommentList builds a database task and
 * hands it to runOnDbThread. The task deletes the rows that match the caller's where clause,
 * writes each comment through the inherited insertOrUpdate, and then notifies observers of
 * spaceHotCommentQueryUri.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CommentListProcessor;
import com.teltano.loochadroid.provider.processor.chat.SpaceCommentProcessor;

import java.util.List;

public class HotCommentsProcessor extends SpaceCommentProcessor
		implements CommentListProcessor<Comment> {

	@Override
	public String getTableName() {
		return "_space_hot_comments";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver()
				.notifyChange(ContentUris2.spaceHotCommentQueryUri, null);
		return true;
	}

	@Override
	public void saveCommentList(final List<Comment> comments, final String whereClause) {
		DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
			@Override
			public boolean execute() throws Exception {
				String tableName = getTableName();
				// An empty table name skips the whole task, so neither the delete nor the
				// notification happens.
				if(!TextUtils.isEmpty(tableName)) {
					SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
					// SQLiteDatabase.delete with a null where clause removes every row, so a null
					// whereClause replaces the whole cached list.
					database.delete(tableName, whereClause, null);
					for(Comment c : comments) {
						insertOrUpdate(c, database);
					}
					// One notification is sent after all comments are written, even when the list
					// is empty and only the delete took effect.
					notifyDataChanged();
				}
				return false;
			}
		};
		task.setTaskId(-1);
		runOnDbThread(task);
	}

}
