/*
 * Read-only ContentProvider that maps chat URI paths to integer codes, then answers each query
 * from a table or view expression in a per-user SQLite database or, for the two conversation
 * codes, from ConversationProcessor. onCreate sets authority from BroadcastActions.getPackageName2
 * before addUris registers the paths, so that order must hold. Inserts, deletes and updates do
 * nothing, and getType returns null.
 */
package com.teltano.loochadroid.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.processor.chat.ConversationProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class ChatDataProvider extends ContentProvider {
	protected static final String logTag = ChatDataProvider.class.getSimpleName();
	/**
	 * Static, so every instance of this provider or a subclass shares the authority assigned by
	 * the latest onCreate.
	 */
	protected static String authority = null;
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	@Override
	public boolean onCreate() {
		authority = BroadcastActions.getPackageName2(getContext());
		addUris();
		return true;
	}

	/**
	 * Codes must stay in step with the switch in query; an unregistered path gives NO_MATCH (-1),
	 * which no case handles, so the cursor stays null.
	 */
	protected void addUris() {
		uriMatcher.addURI(authority, "friends/q", 3001);
		uriMatcher.addURI(authority, "universedata/q", 3002);
		uriMatcher.addURI(authority, "personal/message/q", 3003);
		uriMatcher.addURI(authority, "conversations/q", 3005);
		uriMatcher.addURI(authority, "conversations/visitoranony/q", 3007);
		uriMatcher.addURI(authority, "category/conversations/q", 3006);
		uriMatcher.addURI(authority, "category/conversations/visitoranony/q", 3008);
		uriMatcher.addURI(authority, "gpchat/q", 3018);
		uriMatcher.addURI(authority, "gpchat/login/q", 3019);
		uriMatcher.addURI(authority, "space/message/q", 3009);
		uriMatcher.addURI(authority, "space/comment/q", 3010);
		uriMatcher.addURI(authority, "emojis/history/q", 3020);
		uriMatcher.addURI(authority, "emojis/panel/q", 3021);
		uriMatcher.addURI(authority, "emojis/store/q", 3022);
		uriMatcher.addURI(authority, "emojis/custom/q", 3023);
		uriMatcher.addURI(authority, "cover/people/list/q", 3024);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// A selection with more placeholders than arguments short-circuits to a null cursor.
		if (checkArgCount(selection, selectionArgs)) {
			String table = null;
			// This id picks the database; codes 3007, 3008 and 3018 swap in the visitor-anonymous
			// id, while 3019 keeps this one for the same _gp_chat table.
			String id = LoochaCookie.getLoochaUserId();
			switch (uriMatcher.match(uri)) {
			case 3001:
				table = "_friends";
				// checkArgCount has already run on the empty selection, so the three ?1
				// placeholders added here with one argument are never counted.
				selection = friendSelection(selection, selectionArgs);
				break;
			case 3002:
				table = "_universe_data";
				break;
			case 3003:
				table = "_personal_messages";
				break;
			case 3005:
				// 3005 and 3006 are served by ConversationProcessor. They leave table null, so
				// the database query below is skipped.
				cursor = ProcessorFactory.getProcessor(ConversationProcessor.class).getConversations(sortOrder);
				// The processor's cursor still gets the notification URI set below.
				break;
			case 3006:
				cursor = ProcessorFactory.getProcessor(ConversationProcessor.class).queryConversations(selection, selectionArgs, sortOrder);
				break;
			case 3007:
				id = LoochaCookie.getVisitorAnonymousId();
				// categories 6, 7 and 10 each collapse into their latest row carrying the summed unread count
				table = "( SELECT *, 0 AS _all_unread FROM _conversations WHERE _category NOT IN (2, 6, 7, 10)   UNION  SELECT c6.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 6) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=6 ORDER BY _time DESC LIMIT 1) AS c6  UNION  SELECT c7.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 7) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=7 ORDER BY _time DESC LIMIT 1) AS c7  UNION  SELECT c10.*, (SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 10) AS _all_unread         FROM (SELECT * FROM _conversations WHERE _category=10 ORDER BY _time DESC LIMIT 1) AS c10 )";
				break;
			case 3008:
				id = LoochaCookie.getVisitorAnonymousId();
				// Unlike 3007, this reads the raw _conversations table, so rows of categories 6, 7
				// and 10 are not collapsed.
				table = "_conversations";
				break;
			case 3018:
				id = LoochaCookie.getVisitorAnonymousId();
				table = "_gp_chat";
				break;
			case 3019:
				table = "_gp_chat";
				break;
			case 3009:
				table = "_space_messages";
				break;
			case 3010:
				table = "_space_comments";
				break;
			case 3020:
				// Codes 3020 to 3022 query a subselect joining a history, panel or store id list
				// to _emojis, so projection and selection name _emojis columns; the panel
				// subselect also exposes p._order.
				table = "(SELECT e.* FROM _emojis_history h JOIN _emojis e ON h._id=e._id)";
				break;
			case 3021:
				table = "(SELECT e.*, p._order FROM _emojis_in_panel p JOIN _emojis e ON p._id=e._id)";
				break;
			case 3022:
				table = "(SELECT e.* FROM _emojis_store s JOIN _emojis e ON s._id=e._id)";
				break;
			case 3023:
				table = "_custom_emojis";
				break;
			case 3024:
				table = "_cover_people";
				break;
			}

			if (null != table) {
				// getInstanceForUser uses the id chosen in the switch; a null database leaves the
				// cursor null.
				SQLiteDatabase database = DatabaseHelper2.getInstanceForUser(id).getReadableDatabase();
				if (database != null) {
					cursor = database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
				}
			}

			// Ties the cursor to the requested URI so that a notifyChange on it reaches the
			// cursor's observers.
			if (cursor != null && getContext() != null) {
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		return cursor;
	}

	/**
	 * The friend lists' controls query with no selection and their search keyword as the one
	 * argument ("" for none): it matches a part of the name or the alias.
	 */
	protected static String friendSelection(String selection, String[] selectionArgs) {
		if (TextUtils.isEmpty(selection) && selectionArgs != null && selectionArgs.length == 1) {
			// ?1 binds the single argument three times: keyword ab yields _name LIKE '%ab%' OR
			// _alias LIKE '%ab%', and an empty keyword matches every row.
			return "(?1 = '' OR _name LIKE '%' || ?1 || '%' OR _alias LIKE '%' || ?1 || '%')";
		}
		return selection;
	}

	// false when the selection holds more '?' placeholders than there are arguments
	public boolean checkArgCount(String selection, String[] selectionArgs) {
		if (!TextUtils.isEmpty(selection)) {
			int actualArgCount = 0;
			if (selectionArgs != null) {
				actualArgCount = selectionArgs.length;
			}
			int expectArgCount = 0;
			// Counts every '?' character and stops at the first one past the argument count:
			// selection a=? AND b=? with one argument returns false at the second '?'.
			for (char c : selection.toCharArray()) {
				if (c == '?') {
					expectArgCount++;
					if (expectArgCount > actualArgCount) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
