/*
 * Stores conversation rows, keyed by the pair of _id and _category, in a SQLite table, reads them
 * back as cursors, and tells content observers when they change. The synchronous methods work on a
 * database the caller passes in and send no notifications. The Async methods wrap the same calls
 * in DatabaseTask objects, queue them through DatabaseHelper2.execute with priority -3, and call
 * notifyChanged after the write. The two list queries may attach a second database under the alias
 * anony_db and combine its rows with the local ones. They copy the result into a MatrixCursor and
 * detach the alias in a finally block.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.cachebean.IConversation;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.service.MessageNoticeManager;

public class ConversationProcessor implements ChatRoomCacheProcessor{
	protected static String TAG = ConversationProcessor.class.getSimpleName();

	/**
	 * Used as the table by the save, count, delete, update and single-lookup methods.
	 * getConversations and queryConversations name _conversations directly in their SQL, so
	 * overriding this does not change the list queries.
	 */
	protected String getTableName(){
		return "_conversations";
	}

    /**
     * Notifies observers of four conversation URIs and returns true at once. It then queues a task
     * at priority -1, not the -3 the write tasks use. That task counts category-7 rows and, if
     * there are none, calls disableTypes on MessageNoticeManager with type 6.
     */
    @Override
    public boolean notifyChanged() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(
                ProviderUris.CONVERSATION_URI,
                null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(
                ProviderUris.CONVERSATION_LIST_URI,
                null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(
                ProviderUris.CONVERSATION_UNREAD_URI,
                null);
        LoochaApplication.getInstance().getContentResolver().notifyChange(
                ProviderUris.CONVERSATION_ANONY_URI,
                null);

        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {

            @Override
            public boolean execute() throws Exception {
                // countByCategory also returns 0 when its query fails, so a failed count disables
                // type 6 just as an empty category does.
                if (countByCategory(7) == 0) {
                    MessageNoticeManager.getInstance().disableTypes(new int[]{6});
                }
                return false;
            }
        };
        task.setPriority(-1);
        DatabaseHelper2.execute(task);

        return true;
    }

	/**
	 * Upserts the converted conversation, or deletes it by id and category when it is flagged
	 * disabled. An existing row with the same key is updated in place, and any other row is
	 * inserted. Query and write errors propagate to the caller because the method declares throws
	 * Exception.
	 */
	@Override
    public void saveConversation(IConversation conversation, SQLiteDatabase writableDatabase) throws Exception {
		CacheConversation cacheConversation = conversation.createConversation();
		if(cacheConversation.disabled){
            deleteConversation(cacheConversation.id, cacheConversation.category, writableDatabase);
        }else{
			ContentValues cv = toContentValues(cacheConversation);
            final String selection = "_id=? AND _category=?";
            final String[] selectionArgs = {cacheConversation.id, String.valueOf(cacheConversation.category)};
            // When the _id value is null or empty, the lookup is skipped and the row goes straight
            // to insert.
            if (!TextUtils.isEmpty(cv.getAsString("_id"))) {
				Cursor oldConversation = writableDatabase.query(getTableName(),
						null, selection, selectionArgs, null, null, null);
                try {
                    if (oldConversation != null && oldConversation.moveToFirst()) {
                        //历史最新时间
                        Long preTime = cv.getAsLong("_time");
                        int lastTimeColumnIndex = oldConversation.getColumnIndex("_time");
                        // The stored _time never moves backwards. For example, with a stored 2000
                        // and an incoming 1500, cv is changed to 2000. An incoming 2500 is kept as
                        // given. If the column is missing or the incoming value has no _time, the
                        // value is written unchanged.
                        if (lastTimeColumnIndex != -1 && preTime != null) {
                            long lastTime = oldConversation.getLong(lastTimeColumnIndex);
                            if (preTime < lastTime) {
                                cv.put("_time", lastTime);
                            }
                        }
                        writableDatabase.update(getTableName(),
                                cv, selection, selectionArgs);
                        // Returning here skips the insert below, and the finally block still
                        // closes the cursor.
                        return;
                    }
                } finally {
                    if (null != oldConversation) {
                        oldConversation.close();
                    }
                }
			}
			// Reached when _id is empty or when no row with this id and category exists.
			writableDatabase.insert(getTableName(), null, cv);
		}
	}

	/**
	 * Public so other code can get the same column mapping that saveConversation writes. Both
	 * arguments passed to fillContentValues are null.
	 */
	public ContentValues toContentValues(CacheConversation cacheConversation) {
		return cacheConversation.fillContentValues(null,null);
	}

	/**
	 * Counts rows of one category on the readable database of DatabaseHelper2.getInstance(). The
	 * list queries instead use the database for the current user id. Returns 0 when the cursor is
	 * null, has no row, or reading it throws. COUNT(_id) does not count rows whose _id is NULL.
	 */
	int countByCategory(int category){
		Cursor c = DatabaseHelper2.getInstance().getReadableDatabase()
				.query(getTableName(),
                        new String[]{"COUNT(_id)"},
                        "_category=?",
						 new String[] { String.valueOf(category) }, null, null, null);
		int result = 0;
        try {
            if (c != null && c.moveToFirst())
                result = c.getInt(0);
        } catch (Exception e) {
            if (c != null)
                c.close();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
		return result;
	}

    /**
     * Runs saveConversation on the writable database inside a queued task, then notifies. If the
     * save throws, execute exits before notifyChanged runs, so observers are not told.
     * notifyChanged itself queues a further category-7 count task.
     */
    @Override
    public void saveConversationAsync(final IConversation conversation) {
        DatabaseTasks.DatabaseTask task = new DatabaseTasks.DatabaseTask() {
            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                saveConversation(conversation,writableDatabase);
                notifyChanged();
                return false;
            }
        };
        task.setPriority(-3);
        DatabaseHelper2.execute(task);
    }

	@Override
	public void deleteConversation(String conversationId,int category,SQLiteDatabase writableDatabase) {
		writableDatabase.delete(getTableName(),
                "_id=? AND _category=?", new String[]{conversationId, String.valueOf(category)});
	}

	@Override
	public void deleteConversationAsync(final String conversationId, final int category) {

		// The priority is set in the constructor, so each instance is queued at -3, the same as
		// the save task.
		class DeleteConversationTask extends DatabaseTasks.DatabaseTask {
			public DeleteConversationTask() {
				super();
				setPriority(-3);
			}

			@Override
			public boolean execute() throws Exception {
				SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
				deleteConversation(conversationId,category,writableDatabase);
				notifyChanged();
				return false;
			}
		}
		DatabaseHelper2.execute(new DeleteConversationTask());
	}

	@Override
	public void clearLastMessage(String conversationId,int category,SQLiteDatabase writableDatabase) {
		ContentValues values = new ContentValues();
		values.put("_message", "");
		values.put("_unread",0);
		writableDatabase.update(getTableName(),
				values, "_id=? AND _category=?",
				new String[]{conversationId, String.valueOf(category)});
	}

    @Override
    public CacheConversation getConversation(String conversationId) {
        SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor c = readableDatabase.query(getTableName(), null,
                "_id=? AND _category IN (?, ?)", new String[]{conversationId, String.valueOf(0),
                        String.valueOf(7)}, null, null, null);
        CacheConversation cacheConversation = null;
        if (c != null) {
            if (c.moveToFirst()) {
                cacheConversation = new CacheConversation();
                cacheConversation.fromCursor(c);
            }
            c.close();
        }
        return cacheConversation;
    }

    @Override
    public void clearUnreadAsync(final String conversationId, final int category){
        class ClearUnreadTask extends DatabaseTasks.DatabaseTask{
            public ClearUnreadTask(){
                super();
                setPriority(-3);
            }

            @Override
            public boolean execute() throws Exception {
                SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
                clearUnread(conversationId,category,writableDatabase);
                notifyChanged();
                return false;
            }
        }
        DatabaseHelper2.execute(new ClearUnreadTask());
    }

    @Override
    public void clearUnread(String conversationId, int category, SQLiteDatabase writableDatabase) {
        ContentValues values = new ContentValues();
        values.put("_unread", 0);
        values.put("_at_flag", 0);
        writableDatabase.update(getTableName(),
				values, "_id=? AND _category=?",
				new String[]{conversationId, String.valueOf(category)});
    }
	@Override
	public void updateConversation(String conversationId,int category,ContentValues values,SQLiteDatabase writableDatabase) {
		writableDatabase.update(getTableName(),
				values, "_id=? AND _category=?",
				new String[]{conversationId, String.valueOf(category)});
	}

    @Override
    public void updateByOriginalId(String conversationId, int category,String originalId, ContentValues values){
        DatabaseHelper2.getInstance().getWritableDatabase()
                .update(getTableName(), values, "_id=? AND _category=? AND _original_id=?",
                new String[] { conversationId, String.valueOf(category), originalId });
    }

    /**
     * Builds the conversation list. Rows of any category except 2, 6, 7 and 10 appear as they are,
     * with _all_unread 0. Category 2 rows never appear. For each of 6, 7 and 10, only the row with
     * the latest _time appears, with the sum of _unread over that whole category in _all_unread.
     * For example, category-6 rows with _unread 1, 4, 0 at times 10, 30, 20 give one row (time 30,
     * _unread 4) whose _all_unread is 5.
     */
    @Override
    public Cursor getConversations(String sortOrder) {

        //结果：会话列表不去除匿名会话，显示总的未读数目
        Cursor peopleAll = null;
        // When the attach succeeds, category 10 is drawn from the local table and anony_db
        // together, both for its latest row and for its sum. UNION drops exact duplicate rows
        // before the sum, so a row identical in both databases is counted once. The finally block
        // detaches even after the return inside.
        if (DatabaseHelper2.attachAnonymousDb()) {
            SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase();
            Cursor anonyAll = null;
            try {
                //下面的UNION是，在原来的基础上，将父会话的“_unread”变成统计子会话的“_unread”之和
                final String SQL_QUERY = "SELECT * FROM ( SELECT *, 0 AS _all_unread FROM _conversations WHERE _category NOT IN (2, 6, 7, 10)   UNION  SELECT c6.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 6) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=6 ORDER BY _time DESC LIMIT 1) AS c6  UNION  SELECT c7.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 7) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=7 ORDER BY _time DESC LIMIT 1) AS c7  UNION  SELECT c10.*, (SELECT SUM(uc._unread)                              FROM (SELECT * FROM _conversations c WHERE c._category = 10                                    UNION SELECT * FROM anony_db._conversations ac WHERE ac._category = 10) AS uc )                       AS _all_unread         FROM (SELECT * FROM (SELECT * FROM _conversations WHERE _category=10 UNION SELECT * FROM anony_db._conversations ac WHERE ac._category=10) ORDER BY _time DESC LIMIT 1) AS c10 ) ";
                // sortOrder is appended as raw SQL after the wrapping SELECT, so it orders the
                // combined rows. A null or empty value leaves the order unspecified.
                if (!TextUtils.isEmpty(sortOrder)) {
                    anonyAll = db.rawQuery(SQL_QUERY + " ORDER BY " + sortOrder, null);
                }else{
                    anonyAll = db.rawQuery(SQL_QUERY, null);
                }
                MatrixCursor matrixCursor = null;
                if (anonyAll != null) {
                    try {
                        // copy the rows into a MatrixCursor before the source cursor is closed
                        matrixCursor = new MatrixCursor(anonyAll.getColumnNames(), anonyAll.getCount());
                        if (anonyAll.moveToFirst()) {
                            String id;
                            int category;
                            String originalid;
                            String avatar;
                            String title;
                            String name;
                            String message;
                            String direction;
                            int top;
                            long time;
                            int unread;
                            int status;
                            int atFlag;
                            String data;
                            String allUnread;
                            do {
                                id = anonyAll.getString(anonyAll.getColumnIndex("_id"));
                                category = anonyAll.getInt(anonyAll.getColumnIndex("_category"));
                                originalid = anonyAll.getString(anonyAll.getColumnIndex("_original_id"));
                                avatar = anonyAll.getString(anonyAll.getColumnIndex("_avatar"));
                                title = anonyAll.getString(anonyAll.getColumnIndex("_title"));
                                name = anonyAll.getString(anonyAll.getColumnIndex("_name"));
                                message = anonyAll.getString(anonyAll.getColumnIndex("_message"));
                                direction = anonyAll.getString(anonyAll.getColumnIndex("_direction"));
                                top = anonyAll.getInt(anonyAll.getColumnIndex("_top_up"));
                                time = anonyAll.getLong(anonyAll.getColumnIndex("_time"));
                                unread = anonyAll.getInt(anonyAll.getColumnIndex("_unread"));
                                status = anonyAll.getInt(anonyAll.getColumnIndex("_status"));
                                atFlag = anonyAll.getInt(anonyAll.getColumnIndex("_at_flag"));
                                data = anonyAll.getString(anonyAll.getColumnIndex("_meta_info"));
                                // Read as text, so the category sums reach the MatrixCursor as
                                // decimal strings, and other rows carry the text 0.
                                allUnread = anonyAll.getString(anonyAll.getColumnIndex("_all_unread"));
                                matrixCursor.newRow().add(id).add(category).add(originalid).add(avatar).add(title).add(name).add(message).add(direction).add(top).add(time).add(unread).add(status).add(atFlag).add(data).add(allUnread);
                            } while (anonyAll.moveToNext());
                        }
                        // The inner finally still runs before this return: it copies the cursor
                        // into peopleAll and closes the source, and the outer finally then
                        // detaches anony_db.
                        return matrixCursor;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        peopleAll = matrixCursor;
                        if (anonyAll != null) {
                            anonyAll.close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper2.detachAnonymousDb();
            }
        } else {
            // Without the attach, the same union is passed as the table argument of query, so
            // sortOrder goes through its orderBy parameter. Here category 10 uses only local rows.
            SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase();
            //下面的UNION是，在原来的基础上，将父会话的“_unread”变成统计子会话的“_unread”之和
            peopleAll = db.query("( SELECT *, 0 AS _all_unread FROM _conversations WHERE _category NOT IN (2, 6, 7, 10)   UNION  SELECT c6.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 6) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=6 ORDER BY _time DESC LIMIT 1) AS c6  UNION  SELECT c7.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 7) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=7 ORDER BY _time DESC LIMIT 1) AS c7  UNION  SELECT c10.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 10) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=10 ORDER BY _time DESC LIMIT 1) AS c10 )",
                    null, null, null, null, null, sortOrder);
        }
        // A null result is replaced by an empty cursor with the fifteen expected columns, so the
        // caller always receives a non-null cursor with the columns it reads.
        if (peopleAll == null) {
            peopleAll = new MatrixCursor(new String[]{
                    "_id",//当前聊天对象或群ID
                    "_category",//当前会话类型
                    "_original_id",//父会话ID,自己的ID
                    "_avatar",
                    "_title",
                    "_name",
                    "_message",
                    "_direction",
                    "_top_up",
                    "_time",
                    "_unread",
                    "_status",
                    "_at_flag",
                    "_meta_info",
                    "_all_unread"//总未读数目
            }, 0);
        }
        return peopleAll;
    }

	@Override
	public Cursor queryConversations(String selection, String[] selectionArgs,
                                     String sortOrder) {
		Cursor peopleAll = null;
		if (DatabaseHelper2.attachAnonymousDb()) {
			SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase();
			Cursor anonyAll = null;
			try {
				// The selection goes after WHERE on the wrapped union, so its column names refer
				// to the combined rows, and the placeholders are bound from selectionArgs.
				String sqlQuery = "SELECT * FROM (SELECT * FROM _conversations UNION SELECT * FROM anony_db._conversations) ";
				if (!TextUtils.isEmpty(selection)) {
					sqlQuery = "SELECT * FROM (SELECT * FROM _conversations UNION SELECT * FROM anony_db._conversations)  WHERE "
							+ selection;
				}
				if (!TextUtils.isEmpty(sortOrder)) {
					anonyAll = db.rawQuery(sqlQuery + " ORDER BY " + sortOrder, selectionArgs);
				} else {
					anonyAll = db.rawQuery(sqlQuery, selectionArgs);
				}
				MatrixCursor matrixCursor = null;
				if (anonyAll != null) {
					try {
						// copy the rows into a MatrixCursor before the source cursor is closed
						matrixCursor = new MatrixCursor(anonyAll.getColumnNames(), anonyAll.getCount());
						if (anonyAll.moveToFirst()) {
							String id;
							int category;
							String originalid;
							String avatar;
							String title;
							String name;
							String message;
							String direction;
							int top;
							long time;
							int unread;
							int status;
							int atFlag;
							String data;
                            do {
                                id = anonyAll.getString(anonyAll.getColumnIndex("_id"));
                                category = anonyAll.getInt(anonyAll.getColumnIndex("_category"));
                                originalid = anonyAll.getString(anonyAll.getColumnIndex("_original_id"));
                                avatar = anonyAll.getString(anonyAll.getColumnIndex("_avatar"));
                                title = anonyAll.getString(anonyAll.getColumnIndex("_title"));
                                name = anonyAll.getString(anonyAll.getColumnIndex("_name"));
                                message = anonyAll.getString(anonyAll.getColumnIndex("_message"));
                                direction = anonyAll.getString(anonyAll.getColumnIndex("_direction"));
                                top = anonyAll.getInt(anonyAll.getColumnIndex("_top_up"));
                                time = anonyAll.getLong(anonyAll.getColumnIndex("_time"));
                                unread = anonyAll.getInt(anonyAll.getColumnIndex("_unread"));
                                status = anonyAll.getInt(anonyAll.getColumnIndex("_status"));
                                atFlag = anonyAll.getInt(anonyAll.getColumnIndex("_at_flag"));
                                data = anonyAll.getString(anonyAll.getColumnIndex("_meta_info"));
                                matrixCursor.newRow().add(id).add(category).add(originalid).add(avatar).add(title).add(name).add(message).add(direction).add(top).add(time).add(unread).add(status).add(atFlag).add(data);
                            } while (anonyAll.moveToNext());
						}
						return matrixCursor;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
                        // Runs on success and on failure alike. It hands the filled cursor, a
                        // partial one, or null to peopleAll and closes the source cursor before
                        // anony_db is detached.
                        peopleAll = matrixCursor;
                        if (anonyAll != null) {
                            anonyAll.close();
                        }
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseHelper2.detachAnonymousDb();
			}
		} else {
			// Without the attach, the local table is queried directly, and the caller's selection,
			// arguments and sort go through query's parameters.
			SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId()).getReadableDatabase();
			peopleAll = db.query("_conversations", null, selection,
					selectionArgs, null, null, sortOrder);
		}
		// The fallback has the same fourteen columns as the attached path, without _all_unread, so
		// callers see one shape whichever path ran.
		if (peopleAll == null) {
			peopleAll = new MatrixCursor(new String[]{
					"_id",//当前聊天对象或群ID
					"_category",//当前会话类型
					"_original_id",//父会话ID,自己的ID
					"_avatar",
					"_title",
					"_name",
					"_message",
					"_direction",
					"_top_up",
					"_time",
					"_unread",
					"_status",
					"_at_flag",
					"_meta_info"
			}, 0);
		}
		return peopleAll;
	}
}
