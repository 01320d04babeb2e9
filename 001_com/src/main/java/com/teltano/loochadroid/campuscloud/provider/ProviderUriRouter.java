/*
 * Routes content-style Uri queries to network fetch calls and returns whatever those calls
 * produce. A single shared router fills a UriMatcher with fixed paths under an authority read from
 * the application. queryUri turns a Uri into an integer code, reads positional strings from
 * selectionArgs, and calls the matching TelecomProcessor or GroupProcessor method. Errors never
 * reach the caller. A connection or HTTP failure posts a toast to the main thread and returns
 * null. A request-status failure returns its status code. Any other failure returns null.
 */
package com.teltano.loochadroid.campuscloud.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;

public class ProviderUriRouter {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ProviderUriRouter instance;
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Static, and null until the first router is built; the constructor sets it before any pattern
	 * is registered with it.
	 */
	protected static String authority = null;
	private Handler mainHandler;

	private ProviderUriRouter() {
		// Must run before registerUris, because every addURI call there uses this authority.
		authority = BroadcastActions.getOldPackageName(LoochaApplication.getInstance());
		registerUris();
	}

	/**
	 * The first call builds the router, which registers every path; later calls return that same
	 * object.
	 */
	public static ProviderUriRouter getInstance() {
		if (instance == null) {
			instance = new ProviderUriRouter();
		}
		return instance;
	}

	/**
	 * Created lazily and bound to the main looper, so work posted here runs on the UI thread
	 * whichever thread posted it.
	 */
	public Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * Resolves the string resource only when run, and shows it as a short toast through the
	 * application context.
	 */
	public static class ErrorToast implements Runnable {
		private int resId;

		public ErrorToast(int resId) {
			this.resId = resId;
		}

		@Override
		public void run() {
			Context context = LoochaApplication.getInstance();
			ToastHelper.showTextToast(context, context.getString(resId), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Each case reads a fixed number of positions from selectionArgs, so a Uri may need up to six
	 * strings. Passing too few, or a null array, throws inside the try block and ends up returning
	 * null. A Uri that matches no registered path also returns null. For example, the path
	 * topten/search/u maps to 1343 and calls searchTelecomUsers(selectionArgs[0],
	 * selectionArgs[1]).
	 */
	public Object queryUri(Uri uri, String[] selectionArgs) {
		Object result = null;
		try {
			// match codes are the ones registered in registerUris()
			switch (uriMatcher.match(uri)) {
				case 1340:{
					String countryCode = selectionArgs[0];
					String cityCode = selectionArgs[1];
					String schoolId = selectionArgs[2];
					String startTime = selectionArgs[3];
					String endTime = selectionArgs[4];
					result = TelecomProcessor.getInstance().fetchTelecomZones(countryCode, cityCode, schoolId, startTime, endTime);
				}
					break;
				case 1341:{
					String countryCode = selectionArgs[0];
					String cityCode = selectionArgs[1];
					String schoolId = selectionArgs[2];
					result = TelecomProcessor.getInstance().fetchActivityUsers(countryCode, cityCode, schoolId);
				}
					break;
				case 1342:{
					String countryCode = selectionArgs[0];
					String cityCode = selectionArgs[1];
					String schoolId = selectionArgs[2];
					result = TelecomProcessor.getInstance().fetchActivityUsersByType(countryCode, cityCode, schoolId);
				}
					break;
				case 1344:{
					String countryCode = selectionArgs[0];
					String cityCode = selectionArgs[1];
					String schoolId = selectionArgs[2];
					String startTime = selectionArgs[3];
					result = TelecomProcessor.getInstance().fetchActivityZones(countryCode, cityCode, schoolId, startTime);
				}
					break;
				case 1343:{
					String countryCode = selectionArgs[0];
					String cityCode = selectionArgs[1];
					result = TelecomProcessor.getInstance().searchTelecomUsers(countryCode, cityCode);
				}
					break;
				case 1345:{
					String countryCode = selectionArgs[0];
					String cityCode = selectionArgs[1];
					String schoolId = selectionArgs[2];
					String startTime = selectionArgs[3];
					// Cases 1345 and 1348 read the same four arguments and call the same method;
					// they differ only in the boolean, false here and true in 1348.
					result = TelecomProcessor.getInstance().getTelecomUsersByFlag(false, countryCode, cityCode, schoolId, startTime);
				}
					break;
				case 1346:{
					String countryCode = selectionArgs[0];
					String startTime = selectionArgs[1];
					String endTime = selectionArgs[2];
					result = TelecomProcessor.getInstance().getActivityUsersByQuery(countryCode, startTime, endTime);
				}
					break;
				case 1347:{
					String countryCode = selectionArgs[0];
					String startTime = selectionArgs[1];
					String endTime = selectionArgs[2];
					String userId = selectionArgs[3];
					result = TelecomProcessor.getInstance().getBestOriginalSpace(countryCode, startTime, endTime, userId);
				}
					break;
				case 1348:{
					String countryCode = selectionArgs[0];
					String cityCode = selectionArgs[1];
					String schoolId = selectionArgs[2];
					String startTime = selectionArgs[3];
					result = TelecomProcessor.getInstance().getTelecomUsersByFlag(true, countryCode, cityCode, schoolId, startTime);
				}
					break;
				case 1352:{
					String country_code = selectionArgs[0];
					String city_code = selectionArgs[1];
					String school_id = selectionArgs[2];
					String start_date = selectionArgs[3];
					String direction = selectionArgs[4];
					String id = selectionArgs[5];
					// The id is read from the last position but passed as the first argument.
					result = TelecomProcessor.getInstance().querySpaceByType(id, country_code, city_code, school_id, start_date, direction);
				}
					break;
				case 1353: {
					String start_date = selectionArgs[0];
					String end_date = selectionArgs[1];
					String country_code = selectionArgs[2];
					String city_code = selectionArgs[3];
					// city_code is passed before country_code, the reverse of their order in
					// selectionArgs.
					result = TelecomProcessor.getInstance().queryLearnpaUploads(start_date, end_date, city_code, country_code);
				}
					break;
				case 1362:{
					String name = selectionArgs[0];
					String mark = selectionArgs[1];
					// Positions 2 and 3 go straight through without named locals.
					result = TelecomProcessor.getInstance().getMessageSpace(name, mark, selectionArgs[2], selectionArgs[3]);
				}
					break;
				case 1361:{
					String name = selectionArgs[0];
					String mark = selectionArgs[1];
					result = TelecomProcessor.getInstance().getTelecomUser(name, mark);
				}
					break;
				case 1363:{
					// Reads only positions 2 to 4, so positions 0 and 1 are ignored; type, the
					// last of the three, is passed first.
					String name = selectionArgs[2];
					String username = selectionArgs[3];
					String type = selectionArgs[4];
					result = TelecomProcessor.getInstance().getParticipantGiftSpace(type, name, username);
				}
					break;
				case 1364:{
					String country_code = selectionArgs[0];
					String city_code = selectionArgs[1];
					String school_id = selectionArgs[2];
					String start_date = selectionArgs[3];
					String id = selectionArgs[4];
					result = TelecomProcessor.getInstance().getFollowUsers(id, country_code, city_code, school_id, start_date);
				}
					break;
					case 2331:{
						String groupid = selectionArgs[0];
						String need = selectionArgs[1];
						// The second string is converted to an int before the call, with 500 given
						// as the second argument to stringToInt.
						result = ProcessorFactory.getProcessor(GroupProcessor.class).getGroupOwnTags(groupid, ConvertUtil.stringToInt(need, 500));
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ConnectException || e instanceof HttpException) {
				// A Toast needs a looper, so the message is posted to the main handler rather than
				// shown on the calling thread.
				getMainHandler().post(new ErrorToast(R.string.network_error_try_later));
			} else if (e instanceof HttpRequestStatusException) {
				result = ((HttpRequestStatusException)e).getStatusCode();
			}
		}
		return result;
	}

	/**
	 * Each pattern is an exact path with no wildcards, and its code must match a case in queryUri
	 * or the query returns null. For example, with the router's authority, the path
	 * learnpa/upload/u yields 1353. The constructor calls this after setting authority.
	 */
	protected void registerUris() {
		uriMatcher.addURI(authority, "topten/zone/area/u", 1344);
		uriMatcher.addURI(authority, "topten/zone/u", 1340);
		uriMatcher.addURI(authority, "topten/home/u", 1341);
		uriMatcher.addURI(authority, "topten/vote/u", 1342);
		uriMatcher.addURI(authority, "topten/search/u", 1343);
		uriMatcher.addURI(authority, "topten/pop/list/u", 1345);
		uriMatcher.addURI(authority, "topten/new/list/u", 1346);
		uriMatcher.addURI(authority, "topten/fans/list/u", 1348);
		uriMatcher.addURI(authority, "topten/content/u", 1362);
		uriMatcher.addURI(authority, "topten/gift/u", 1363);
		uriMatcher.addURI(authority, "topten/fans/u", 1364);
		uriMatcher.addURI(authority, "topten/detail/u", 1361);
		uriMatcher.addURI(authority, "learnpa/content/u", 1352);
		uriMatcher.addURI(authority, "learnpa/upload/u", 1353);
		uriMatcher.addURI(authority, "group/tag/u", 2331);
		uriMatcher.addURI(authority, "telecom/rank/work", 1347);
	}
}
