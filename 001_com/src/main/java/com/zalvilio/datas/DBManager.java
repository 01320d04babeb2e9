/*
 * Reads and writes rows of a Keys table, each row held as a KeysModel. Reads run raw SQL on the
 * database opened through DBHelper. Inserts, updates and deletes go through the ContentResolver at
 * a content URI built from the authority given to the constructor. Each method that opens the
 * database closes both the database and the helper before it returns, so no connection stays open
 * between calls.
 */
package com.zalvilio.datas;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalvilio.utils.Strings;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private Context _Context = null;
	private DBHelper _DBHelper = null;
	
	/**
	 * Default authority; the constructor always replaces it with the tableauth argument.
	 */
	private String _TABLE_AUTH = "com.zalvilio.utils.database";
	
	public DBManager(Context context, String tableauth, String databaseName, int version) {
		_Context = context;
		_TABLE_AUTH = tableauth;
		_DBHelper = new DBHelper(context, databaseName, version);
	}

	public Uri getTableURI(String tablename) {
		return Uri.parse("content://" + _TABLE_AUTH + "/" + tablename);
	}

	/**
	 * Runs one SQL statement in a transaction. If execSQL throws, the stack trace is printed and
	 * setTransactionSuccessful is skipped, so endTransaction rolls the change back and the caller
	 * sees no error.
	 */
	public void TranAction(String sql) {
		SQLiteDatabase db = _DBHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
			_DBHelper.close();
		}
	}

	/**
	 * Inner non-static class, so each instance is created from a DBManager instance, as
	 * getKeysModel does.
	 */
	public class KeysModel {
		//标识
		private int Id;
		//父标识
		private int ParentId;
		//所属索引
		private int Index;
		//键
		private String Key;
		//值
		private String Value;
		/**
		 * <b>标识</b>获取
		 * @return Id 标识
		 */
		public int getId() {
			return Id;
		}
		/**
		 * <b>标识</b>设置
		 * @param id
		 */
		public void setId(int id) {
			Id = id;
		}
		/**
		 * <b>父标识</b>获取
		 * @return ParentId 父标识
		 */
		public int getParentId() {
			return ParentId;
		}
		/**
		 * <b>父标识</b>设置
		 * @param parentId
		 */
		public void setParentId(int parentId) {
			ParentId = parentId;
		}
		/**
		 * <b>所属索引</b>获取
		 * @return Index 所属索引
		 */
		public int getIndex() {
			return Index;
		}
		/**
		 * <b>所属索引</b>设置
		 * @param index
		 */
		public void setIndex(int index) {
			Index = index;
		}
		/**
		 * <b>键</b>获取
		 * @return Key 键
		 */
		public String getKey() {
			return Key;
		}
		/**
		 * <b>键</b>设置
		 * @param key
		 */
		public void setKey(String key) {
			Key = key;
		}
		/**
		 * <b>值</b>获取
		 * @return Value 值
		 */
		public String getValue() {
			return Value;
		}
		/**
		 * <b>值</b>设置
		 * @param value
		 */
		public void setValue(String value) {
			Value = value;
		}
	}

	public List<KeysModel> getKeysList(int parentId) {
		StringBuffer sql = new StringBuffer();
		// Column names are bracketed because Index and Key are SQLite keywords; the column order
		// here must match the positions read in getKeysModel.
		sql.append("Select [Id],[ParentId],[Index],[Key],[Value] From [Keys] Where [ParentId]=" + parentId);
		SQLiteDatabase db = _DBHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), null);
		List<KeysModel> sList = new ArrayList<KeysModel>();
		// Returns an empty list when no row has this ParentId.
		while (cursor.moveToNext()) {
			sList.add(getKeysModel(cursor));
		}
		cursor.close();
		db.close();
		_DBHelper.close();
		return sList;
	}

	public KeysModel getKeysById(String id) {
		String sql = "Select [Id],[ParentId],[Index],[Key],[Value] From [Keys] Where [Id]=" + Strings.sqlClean(id) + " ";
		SQLiteDatabase db = _DBHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		KeysModel model = null;
		// Only the first matching row is read; the result stays null when none matches.
		if (cursor.moveToNext()) {
			model = getKeysModel(cursor);
		}
		cursor.close();
		db.close();
		_DBHelper.close();
		return model;
	}

	public boolean insertKeys(KeysModel model) {
		ContentResolver content = _Context.getContentResolver();
		ContentValues values = getKeysContents(model);
		Uri uri = content.insert(getTableURI("Keys"), values);
		// A null URI from the resolver is reported as false.
		if (uri != null) {
			return true;
		}
		return false;
	}

	public int updateKeys(KeysModel model, String id) {
		ContentResolver content = _Context.getContentResolver();
		String where = " id = '" + Strings.sqlClean(id) + "' ";
		ContentValues values = getKeysContents(model);
		// Returns the number of rows the provider reports as updated.
		return content.update(getTableURI("Keys"), values, where, null);
	}

	public int deleteKeys(String id) {
		// The result of Strings.sqlSList is placed inside IN (...); the return value is the row
		// count the provider reports as deleted.
		String where = " [id] IN (" + Strings.sqlSList(id) + ") ";
		ContentResolver content = _Context.getContentResolver();
		return content.delete(getTableURI("Keys"), where, null);
	}

	/**
	 * Copies every model field into ContentValues under the table's column names.
	 */
	private ContentValues getKeysContents(KeysModel model) {
		ContentValues values = new ContentValues();
		values.put("Id", model.getId());
		values.put("ParentId", model.getParentId());
		values.put("Index", model.getIndex());
		values.put("Key", model.getKey());
		values.put("Value", model.getValue());
		return values;
	}

	/**
	 * Reads columns by position, so it works only with a cursor whose columns are Id, ParentId,
	 * Index, Key, Value in that order; Key and Value stay null when the column is NULL.
	 */
	private KeysModel getKeysModel(Cursor cursor) {
		KeysModel model = new KeysModel();
		model.setId(cursor.getInt(0));
		model.setParentId(cursor.getInt(1));
		model.setIndex(cursor.getInt(2));
		if (!cursor.isNull(3)) {
			model.setKey(cursor.getString(3));
		}
		if (!cursor.isNull(4)) {
			model.setValue(cursor.getString(4));
		}
		return model;
	}

}
