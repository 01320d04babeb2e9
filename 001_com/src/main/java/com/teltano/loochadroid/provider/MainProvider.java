/*
 * Answers read-only queries for the core content URIs from per-user SQLite databases. onCreate
 * stores the getPackageName2 authority and then registers path patterns; query first checks that
 * the selection has enough arguments, then maps the matched token either to a table or subquery
 * plus a user id, or to a ConversationProcessor call that returns its own cursor. For table cases
 * the user id picks the database through DatabaseHelper2.getInstanceForUser, and every non-null
 * cursor gets the request URI as its notification URI. insert, delete and update write nothing.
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
import com.teltano.loochadroid.utils.LogUtil;

public class MainProvider extends ContentProvider {

    protected static final String logTag = MainProvider.class.getSimpleName();
    /**
     * Static and null until onCreate; registerUris reads it, so onCreate must assign it first.
     */
    protected static String authority = null;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public MainProvider() {
    }

    @Override
    public boolean onCreate() {
        authority = BroadcastActions.getPackageName2(this.getContext());
        this.registerUris();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // A selection with more '?' placeholders than arguments is refused here with a null result
        // instead of reaching SQLite.
        if (!this.validateSelectionArgs(selection, selectionArgs)) {
            LogUtil.error(logTag, "query invaild ===> uri:" + uri);
            return null;
        }
        String tableName = null;
        // Chooses whose database is opened: most cases use the Loocha user id, while the
        // conversation tables and the 3018 _gp_chat route use the chat user id.
        String userName = null;
        Cursor cursor = null;
        switch (this.uriMatcher.match(uri)) {
            case 3020: {
                // A parenthesised subquery stands in for the table name, so SQLiteDatabase.query
                // builds FROM (...) and the caller's projection, selection and sort order apply to
                // the joined rows.
                tableName = "(SELECT e.* FROM _emojis_history h JOIN _emojis e ON h._id=e._id)";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;
            case 3023: {
                tableName = "_custom_emojis";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;
            case 3021: {
                // The panel join also returns p._order, which a caller can pass as sortOrder to
                // keep the panel's order.
                tableName = "(SELECT e.*, p._order FROM _emojis_in_panel p JOIN _emojis e ON p._id=e._id)";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;
            case 3022: {
                tableName = "(SELECT e.* FROM _emojis_store s JOIN _emojis e ON s._id=e._id)";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;
            case 3001: {
                tableName = "_friends";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;

            case 3002: {
                tableName = "_universe_data";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;

            case 3003: {
                tableName = "_personal_messages";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;

            // Each UNION branch yields the _conversations columns plus _all_unread, 0 for unfolded
            // rows, so the branches line up, and category 2 appears in no branch. Example:
            // category 6 rows with _unread 1, 2 and 4 collapse into one row, the one with the
            // latest _time, carrying _all_unread 7; a category with no rows adds nothing because
            // its LIMIT 1 subquery is empty.
            case 3007: {
                // Categories 6, 7 and 10 are folded into their latest conversation with summed unread counts
                tableName = "( SELECT *, 0 AS _all_unread FROM _conversations WHERE _category NOT IN (2, 6, 7, 10) " +
                        "  UNION " +
                        " SELECT c6.*, " +
                        "(SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 6) AS _all_unread" +
                        "         FROM (SELECT * FROM _conversations WHERE _category=6 ORDER BY _time DESC LIMIT 1) AS c6 " +
                        " UNION " +
                        " SELECT c7.*, " +
                        "(SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 7) AS _all_unread" +
                        "         FROM (SELECT * FROM _conversations WHERE _category=7 ORDER BY _time DESC LIMIT 1) AS c7 " +
                        " UNION " +
                        " SELECT c10.*, " +
                        "(SELECT SUM(c._unread) FROM _conversations c WHERE c._category = 10) AS _all_unread" +
                        "         FROM (SELECT * FROM _conversations WHERE _category=10 ORDER BY _time DESC LIMIT 1) AS c10 " +
                        ")";
                userName = LoochaCookie.getChatUserId();
            }
            break;

            case 3006:
                // The processor builds and returns the cursor itself, so tableName stays null and
                // the database query below is skipped; the notification URI is still attached.
                cursor = ProcessorFactory.getProcessor(ConversationProcessor.class).queryConversations(selection, selectionArgs, sortOrder);
                break;
            case 3008: {
                tableName = "_conversations";
                userName = LoochaCookie.getChatUserId();
            }
            break;

            case 3009: {
                tableName = "_space_messages";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;

            case 3010: {
                tableName = "_space_comments";
                userName = LoochaCookie.getLoochaUserId();
            }
            break;

            case 3005:
                cursor = ProcessorFactory.getProcessor(ConversationProcessor.class).getConversations(sortOrder);
                break;
            // Cases 3018 and 3019 read the same _gp_chat table but open different databases,
            // chosen by chat user id versus Loocha user id.
            case 3018:
                tableName = "_gp_chat";
                userName = LoochaCookie.getChatUserId();
                break;
            case 3019: {
                tableName = "_gp_chat";
                userName = LoochaCookie.getLoochaUserId();
                break;
            }
            case 3024:
                tableName = "_cover_people";
                userName = LoochaCookie.getLoochaUserId();
                break;
            // An unmatched URI leaves both tableName and cursor null, so query returns null.
            default: {
                LogUtil.warn("LoochaProvider", "uri has no matched token");
            }
        }

        if (tableName != null) {
            LogUtil.debug(logTag, "query ===> uri:" + uri + "  \nselection:"
                    , selection, "  \nselectionArgs:", selectionArgs);

            // The helper is obtained per user id chosen in the switch, so the same table name is
            // read from that user's helper.
            SQLiteDatabase sqLiteDatabase = DatabaseHelper2.getInstanceForUser(userName)
                    .getReadableDatabase();
            if (null != sqLiteDatabase) {
                cursor = sqLiteDatabase.query(tableName, projection, selection,
                        selectionArgs, null, null, sortOrder);
            }
        }
        if (cursor != null) {
            // Lets observers of the returned cursor hear notifyChange calls for this URI through
            // the resolver.
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Counts each '?' character in selection and fails as soon as the count exceeds the number of
     * arguments; a '?' inside a quoted literal also counts. Example: "_id=? AND _time>?" with
     * {"5"} fails at the second '?', since 2 > 1. An empty or null selection passes whatever the
     * arguments, and surplus arguments are not rejected here.
     */
    public boolean validateSelectionArgs(String selection, String[] selectionArgs) {
        boolean selectionArgsVaild = true;
        if (!TextUtils.isEmpty(selection)) {
            int selectionArgusLength = 0;
            if (selectionArgs != null) {
                selectionArgusLength = selectionArgs.length;
            }
            char[] tempChar = selection.toCharArray();
            int currentSelectionArgIndex = 0;
            for (char c : tempChar) {
                if (c == '?') {
                    currentSelectionArgIndex++;
                    if (currentSelectionArgIndex > selectionArgusLength) {
                        return false;
                    }
                }
            }
        }
        return selectionArgsVaild;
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * Tokens lie in the 3001 to 3024 range; the visitoranony paths get 3007 (the folded UNION
     * view) and 3008 (the plain _conversations table), while the other two conversation paths go
     * to ConversationProcessor.
     */
    protected void registerUris() {
        this.uriMatcher.addURI(authority, "friends/q",
                3001);
        this.uriMatcher.addURI(authority, "universedata/q",
                3002);
        this.uriMatcher.addURI(authority, "personal/message/q",
                3003);
        this.uriMatcher.addURI(authority, "conversations/q",
                3005);
        this.uriMatcher.addURI(authority, "conversations/visitoranony/q",
                3007);
        this.uriMatcher.addURI(authority, "category/conversations/q",
                3006);
        this.uriMatcher.addURI(authority, "category/conversations/visitoranony/q",
                3008);
        this.uriMatcher.addURI(authority, "gpchat/q",
                3018);
        this.uriMatcher.addURI(authority, "gpchat/login/q",
                3019);
        this.uriMatcher.addURI(authority, "space/message/q",
                3009);
        this.uriMatcher.addURI(authority, "space/comment/q",
                3010);

        this.uriMatcher.addURI(authority, "emojis/history/q",
                3020);
        this.uriMatcher.addURI(authority, "emojis/panel/q",
                3021);
        this.uriMatcher.addURI(authority, "emojis/store/q",
                3022);
        this.uriMatcher.addURI(authority, "emojis/custom/q",
                3023);

        this.uriMatcher.addURI(authority, "cover/people/list/q", 3024);
    }

}
