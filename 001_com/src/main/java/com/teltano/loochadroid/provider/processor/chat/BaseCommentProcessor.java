/*
 * Shared storage logic for comment processors: subclasses supply the table name and the
 * ContentValues mapping, and this class decides how a server comment lands in that table and how a
 * cached comment row is reconciled with the server's comment id. insertOrUpdate writes on the
 * database the caller passes in, while updateElement queues its work on the database thread and
 * calls notifyDataChanged only when a row actually changed.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.Comment;
import com.teltano.loochadroid.provider.processor.CacheCommentProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

public abstract class BaseCommentProcessor <E extends Comment> extends NewBaseProcessor<E> implements CacheCommentProcessor<E>{
	
	private static final String TAG = BaseCommentProcessor.class.getSimpleName();
	
	protected abstract ContentValues toContentValues(E e);
	
	@Override
	public void insertOrUpdate(final E entity,SQLiteDatabase database) throws Exception {
		Cursor cursor = null ;
		try {
			// Only _floor is read. A row whose floor is above zero is updated in place, so columns
			// missing from toContentValues keep their stored values. A missing row, or a floor of
			// 0, goes through REPLACE instead, which deletes and reinserts the whole row.
			cursor = database.query(this.getTableName(),new String[]{"_floor"},"_id=?",new String[]{entity.getId()},null,null,null);
			if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() &&
					cursor.getInt(cursor.getColumnIndex("_floor")) > 0){
				// 本地记录已有楼层号,只更新字段
				database.update(this.getTableName(), toContentValues(entity), "_id=?", new String[]{entity.getId()});
			}else{
				// 否则直接替换写入.
				database.replace(this.getTableName(), null, toContentValues(entity));
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	@Override
	public void updateElement(CacheElement cacheElenment, final String id) {
		// Anything other than a CacheComment, or an empty id, is ignored and nothing is queued.
		if (cacheElenment instanceof CacheComment && !TextUtils.isEmpty(id)) {
			final CacheComment comment = (CacheComment) cacheElenment;
			runOnDbThread(new DatabaseTasks.DatabaseTask() {
				@Override
				public boolean execute() throws Exception {
					boolean update = false;
					SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
					// With status 0 and the server comment_id already stored, the row under id is
					// dropped, but only when id differs from comment_id, since equal ids would
					// delete the stored comment itself. Otherwise, when comment_id is set, the row
					// under id is rewritten with the comment's values.
					if (comment.getStatus() == 0 && existsIn(db, comment.comment_id)) {
						if (!id.equals(comment.comment_id))
							update = db.delete(getTableName(), "_id=?", new String[] { id }) > 0;
					} else if (!TextUtils.isEmpty(comment.comment_id)) {
						ContentValues values = comment.fillContentValues(null, null);
						update = db.update(getTableName(), values, "_id=?", new String[] { id }) > 0;
					}
					if (update)
						notifyDataChanged();
					return false;
				}
			});
		}
	}
}
