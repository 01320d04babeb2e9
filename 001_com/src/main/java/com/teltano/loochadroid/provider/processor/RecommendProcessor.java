package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseRecommendStudent;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.model.server.campus.RecommendStudents;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.HashMap;
import java.util.List;

/**
 * Loads the students the server recommends to the signed-in user, and the friends found through
 * the user's bound social accounts (kept in the old database's _bind_recommend table, the primary
 * list apart from the secondary one).
 */
public class RecommendProcessor extends EntityProcessor2<RecommendStudent> {
	private static RecommendProcessor instance;

	public static RecommendProcessor getInstance() {
		if (instance == null) {
			instance = new RecommendProcessor();
		}
		return instance;
	}

	/**
	 * The recommended students (RecommendStudents) when the answer holds them, else the server's
	 * message (a String, possibly null); null when the request fails.
	 */
	public Object loadRecommendStudents() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		try {
			ServerResponseRecommendStudent response = requestAs(params, UrlConstant.recommend, ServerResponseRecommendStudent.class);
			if (response == null) {
				return null;
			}
			if (response.getRecommends() != null) {
				return response.getRecommends();
			}
			return response.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The recommended students of one kind (their type), at most number of them. */
	public Cursor queryFriendRecommends(Context context, String type, int number) {
		MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_user_id", "_name", "_avatar", "_school_name", "_type"});
		Object loaded = loadRecommendStudents();
		if (loaded instanceof RecommendStudents) {
			for (RecommendStudent student : ((RecommendStudents) loaded).getStudents()) {
				if ((type == null || type.equals(student.type)) && (number <= 0 || cursor.getCount() < number)) {
					cursor.addRow(new Object[]{cursor.getCount(), student.id, student.name, student.avatar, student.school_name, student.type});
				}
			}
		}
		return cursor;
	}

	public Cursor queryPrimaryBindRecommends(Context context, String page) {
		return queryBindRecommends("1");
	}

	public Cursor querySecondaryBindRecommends(Context context, String page) {
		return queryBindRecommends("0");
	}

	public int updatePrimaryBindRecommends(String socialType, String page) {
		return updateBindRecommends(socialType, page, "1");
	}

	public int updateSecondaryBindRecommends(String socialType, String page) {
		return updateBindRecommends(socialType, page, "0");
	}

	private Cursor queryBindRecommends(String primary) {
		return bindDatabase().query("_bind_recommend", null, "_primary=?", new String[]{primary}, null, null, "_id");
	}

	/** A page ("0" the first, which replaces the list) of the friends of one social account kind. */
	private int updateBindRecommends(String socialType, String page, String primary) {
		try {
			List<RecommendStudent> students = ProcessorFactory.getProcessor(StudentService.class).getStudentsByFilter(page, socialType);
			if (students == null) {
				return 0;
			}
			SQLiteDatabase db = bindDatabase();
			db.beginTransaction();
			try {
				if ("0".equals(page)) {
					db.delete("_bind_recommend", "_primary=?", new String[]{primary});
				}
				for (RecommendStudent student : students) {
					ContentValues values = new ContentValues();
					values.put("_primary", primary);
					values.put("_social_type", socialType);
					values.put("_user_id", student.id);
					values.put("_name", student.name);
					values.put("_school_name", student.school_name);
					values.put("_avatar", student.avatar);
					db.insert("_bind_recommend", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.BIND_FRIENDS_URI, null);
			return students.size();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static SQLiteDatabase bindDatabase() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS _bind_recommend (_id INTEGER PRIMARY KEY AUTOINCREMENT, _primary TEXT,"
				+ " _social_type TEXT, _user_id TEXT, _name TEXT, _school_name TEXT, _avatar TEXT)");
		return db;
	}
}
