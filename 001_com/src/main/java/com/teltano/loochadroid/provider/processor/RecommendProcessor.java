package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseRecommendStudent;
import com.teltano.loochadroid.model.server.campus.MARecommendUser;
import com.teltano.loochadroid.model.server.campus.MARecommendUsers;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.model.server.campus.RecommendStudents;
import com.teltano.loochadroid.provider.ProviderUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the students the server recommends to the signed-in user, and the friends found through
 * the user's bound social accounts (kept in the old database's _bind_recommend table, the primary
 * list apart from the secondary one), and the rush pair's: the candidates the server offers for a
 * while and the user's pairs by status (0 asked by one side, 1 by both, 2 complete), kept as the
 * last answer gave them.
 */
public class RecommendProcessor extends EntityProcessor2<RecommendStudent> {
	private static RecommendProcessor instance;

	public static synchronized RecommendProcessor getInstance() {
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

	private List<MARecommendUser> rushUsers = new ArrayList<MARecommendUser>();
	private final Map<String, List<MARecommendUser>> pairs = new ConcurrentHashMap<String, List<MARecommendUser>>();
	private long rushRemainTime;

	/** The milliseconds the rush candidates last stay, as the last answer told. */
	public long getRushRemainTime() {
		return rushRemainTime;
	}

	public Cursor queryRushPairs() {
		return userCursor(rushUsers);
	}

	/** The pairs of one status. */
	public Cursor queryPairs(String status) {
		List<MARecommendUser> users = pairs.get(status);
		return userCursor(users != null ? users : new ArrayList<MARecommendUser>());
	}

	private static Cursor userCursor(List<MARecommendUser> users) {
		MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_user_id", "_name", "_avatar", "_school_name", "_depart_name", "_sex"});
		for (MARecommendUser user : users) {
			cursor.addRow(new Object[]{cursor.getCount(), user.getId(), user.getName(), user.getAvatar(), user.getSchool_name(), user.getDepart_name(), user.getSex()});
		}
		return cursor;
	}

	/**
	 * Asks the server for the rush candidates; refresh "1" chooses new ones at once, for credit.
	 * Returns how many came, -2 when the credit is short, -1 on a failure.
	 */
	public int updateRushPairs(String refresh) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("task_id", "1");
		try {
			MARecommendUsers users = requestTyped(params, UrlConstant.recommendTask, query("refresh", refresh),
					ServerResponseRecommendStudent.class).getMaRecommendUsers();
			rushUsers = new ArrayList<MARecommendUser>(users.getList());
			rushRemainTime = Long.parseLong(users.getRemain_time());
			LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.RUSH_PAIR_QUERY_URI, null);
			return rushUsers.size();
		} catch (HttpRequestStatusException e) {
			return String.valueOf(HttpRequestStatusException.ERR_CREDIT_NOT_ENOUGH).equals(e.getStatusCode()) ? -2 : -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Asks the server for the user's pairs of one status; how many came, -1 on a failure. */
	public int updatePairs(String taskId, String status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("task_id", taskId);
		try {
			List<MARecommendUser> users = requestTyped(params, UrlConstant.recommendTask, query("status", status),
					ServerResponseRecommendStudent.class).getTaskUserInfos().list;
			pairs.put(status, users);
			notifyPairs();
			return users.size();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Asks a rush candidate to pair: on success the candidate leaves the rush list for the asked
	 * pairs, and the pair lists that are shown load again.
	 */
	public boolean requestPair(String otherId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("other_user_id", otherId);
		try {
			requestAs(params, UrlConstant.rushPair, ServerResponseRecommendStudent.class);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		List<MARecommendUser> left = new ArrayList<MARecommendUser>();
		List<MARecommendUser> asked = pairs.containsKey("0") ? new ArrayList<MARecommendUser>(pairs.get("0")) : new ArrayList<MARecommendUser>();
		for (MARecommendUser user : rushUsers) {
			(otherId.equals(user.getId()) ? asked : left).add(user);
		}
		rushUsers = left;
		pairs.put("0", asked);
		LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.RUSH_PAIR_QUERY_URI, null);
		AsyncQueryManager.getInstance().notifyRegistered();
		return true;
	}

	private static List<ParamEntity> query(String name, String value) throws HttpRequestStatusException {
		ParamEntity param = new ParamSendEntity();
		param.setParaName(name);
		param.setContenBody(value);
		List<ParamEntity> query = new ArrayList<ParamEntity>();
		query.add(param);
		return query;
	}

	private static void notifyPairs() {
		for (Uri uri : new Uri[]{ProviderUris.inviteQueryUri, ProviderUris.PAIR_CONVERSATIONS_URI, ProviderUris.PAIR_COMPLETE_URI}) {
			LoochaApplication.getInstance().getContentResolver().notifyChange(uri, null);
		}
	}

	private static SQLiteDatabase bindDatabase() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS _bind_recommend (_id INTEGER PRIMARY KEY AUTOINCREMENT, _primary TEXT,"
				+ " _social_type TEXT, _user_id TEXT, _name TEXT, _school_name TEXT, _avatar TEXT)");
		return db;
	}
}
