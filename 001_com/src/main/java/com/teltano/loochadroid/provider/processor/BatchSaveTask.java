/*
 * Writes one server query result into a processor's table as a queued database task. The processor
 * is looked up through ProcessorFactory by class. When a where clause is set, the old rows it
 * matches are deleted in the same transaction that saves the new ones. onCompleted and onQueried
 * then tell the processor that the work is done.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerEntity;

import java.util.List;

public class BatchSaveTask<F extends QueryCollection<E>, E extends ServerEntity> extends DatabaseTasks.DatabaseTask {
	private F collection = null;
	private String key;
	private boolean clearBeforeSave;
	private CacheStore mode;
	private String whereClause;
	/**
	 * The factory's processor for this class must be a NewBaseProcessor, or the cast in execute
	 * throws before any database work.
	 */
	private Class<BaseProcessor> processorClass;
	private boolean clearWhenEmpty;
	private String tag;

	public BatchSaveTask(F collection, String key, boolean clearBeforeSave, CacheStore mode,
			String whereClause, Class<BaseProcessor> processorClass,boolean clearWhenEmpty,String tag,int priority) {
		this.collection = collection;
		this.key = key;
		this.clearBeforeSave = clearBeforeSave;
		this.mode = mode;
		this.whereClause = whereClause;
		this.processorClass = processorClass;
		this.clearWhenEmpty = clearWhenEmpty;
		this.tag = tag;
		setPriority(priority);
	}

	public BatchSaveTask(F collection, String key, CacheStore mode, Class<BaseProcessor> processorClass,String tag,int priority) {
		// Never deletes: there is no where clause, and clearing before save and clearing when
		// empty are both off.
		this(collection, key, false, mode, null, processorClass,false,tag,priority);
	}

	@Override
	public boolean execute() throws Exception {
		NewBaseProcessor processor = (NewBaseProcessor)ProcessorFactory.getProcessor(processorClass);
		SQLiteDatabase db = null;
		List<E> list = null;
		try {
			list = collection!=null?collection.getList():null;
			// With nothing to save, rows are deleted only when clearWhenEmpty, clearBeforeSave and
			// a where clause all hold. For example, clearWhenEmpty on with clearBeforeSave off
			// does nothing.
			if(collection == null || list == null || list.isEmpty()){
				if(clearWhenEmpty){
					if (clearBeforeSave && whereClause != null) {
						db = DatabaseHelper2.getInstance().beginTransaction();
						db.delete(processor.getTableName(), whereClause,null);
						DatabaseHelper2.getInstance().setTransactionSuccessful(db);
						processor.onCompleted();
					}
				}
				// The finally block still runs, so onQueried is called for a non-null but empty
				// collection.
				return false;
			}
			// The delete and the save share one transaction, and it is marked successful only
			// after applyQueryResult returns. An exception therefore reaches endTransaction
			// unmarked.
			db = DatabaseHelper2.getInstance().beginTransaction();
			if (clearBeforeSave && whereClause != null) {
				db.delete(processor.getTableName(), whereClause,null);
			}
			processor.applyQueryResult(collection, key, mode,db);
			DatabaseHelper2.getInstance().setTransactionSuccessful(db);
			processor.onCompleted();
		} finally {
			if (db != null) {
				DatabaseHelper2.getInstance().endTransaction(db);
			}
			// Runs on success and on failure. Nulling the collection drops the task's reference,
			// and a second execute would take the empty path without calling onQueried.
			if(collection!=null) {
                processor.onQueried(collection);
                collection = null;
			}
		}
		// Every path returns false.
		return false;
	}

	@Override
	public String getTag() {
		return this.tag;
	}
}
