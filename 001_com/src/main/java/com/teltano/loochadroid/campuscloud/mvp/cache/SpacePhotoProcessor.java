/*
 * Caches a user's photo space messages in the _space_photo table and pages them from the cloud.
 * fetchPhotoPageOfSpaceType requests a page using a cursor kept in SyncTimeStore per user and per
 * space type. It passes the page to enqueueQueryFlagged with a selection split on space type 9.
 * insertOrUpdate stores full photo rows or only refreshes realtime columns. hasEntity and
 * isEntityDeleted adjust a row's comment count and notify, while getPhotoWalls reads the stored
 * photos back.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpacePhotoProcessor extends NewBaseProcessor<SpaceMessage> implements SpaceMessageStatService {
	
	@Override
	public String getTableName() {
		return "_space_photo";
	}

	@Override
	public boolean notifyDataChanged() {
		LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.spacePhotoQueryUri, null);
		// Also refreshes every URI of the chat SpaceMessageProcessor; the method always returns
		// true.
		SpaceMessageProcessor.notifyAllUris();
		return true;
	}

	@Override
	public void insertOrUpdate(SpaceMessage msg, SQLiteDatabase db) throws Exception {
		// A message with content becomes a full photo row. A message without content only
		// refreshes the realtime columns of an existing row, since update inserts nothing.
		if(msg.content != null) {
            ContentValues cv = new CachePhoto().fillContentValues(null, msg);
            DatabaseHelper2.upsert(db, getTableName(), cv);
        } else {
            updateRealtimeInfo(msg.realtimeInfo, msg.getId(), db);
        }
	}

    private void updateRealtimeInfo(SpaceRealtimeInfo info, String id, SQLiteDatabase db) {
        // A null info writes nothing, and no matching row is not treated as an error.
        if(info != null) {
            ContentValues values = new CacheRealtimeInfo().fillContentValues(null, info);
            db.update(getTableName(), values, "_id=?", new String[] {id});
        }
    }

    @Override
    public void onLoaded(SpaceMessage msg) {
        // Messages without an id are skipped, and only those carrying realtimeInfo are passed to
        // putEntity.
        if(TextUtils.isEmpty(msg.getId())) {
            return;
        }
        if(msg.realtimeInfo != null) {
            putEntity(msg);
        }
    }

    @Override
    public boolean hasEntity(String messageId) {
        boolean success = false;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // Increments _comment_count by one when the row exists and returns true. With no row there
        // is no write and no notification, and the result is false.
        if(exists2(messageId)) {
            db.execSQL("UPDATE " + getTableName() + " SET _comment_count = _comment_count + 1 WHERE _id =? ", new Object[]{messageId});
            notifyDataChanged();
            success = true;
        }
        return success;
    }

    @Override
    public boolean isEntityDeleted(String messageId) {
        boolean success = false;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // Decrements _comment_count by one for an existing row and returns true; otherwise nothing
        // is written and the result is false.
        if(exists2(messageId)) {
            db.execSQL("UPDATE " + getTableName() + " SET _comment_count = _comment_count - 1 WHERE _id =? ", new Object[]{messageId});
            notifyDataChanged();
            success = true;
        }
        return success;
    }

    /**
     * The photo wall of a user as the cache holds it: the file item (type 7) of each photo the
     * user published outside space type 9, newest first, each with its message's id.
     */
    public List<MContent> getPhotoWalls(String userId) {
        List<MContent> photoWalls = new ArrayList<>();
        Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().query(getTableName(), null,
                "_publisher_id=? AND _space_type != ?", new String[]{userId, String.valueOf(9)}, null, null, "_create_time DESC");
        while (cursor.moveToNext()) {
            CachePhoto photo = new CachePhoto();
            photo.fromCursor(cursor);
            // Rows with no content, or with no item of type 7, are left out of the result.
            MContent file = photo.getMessage_content() == null ? null : photo.getMessage_content().getMContentByType(7);
            if (file != null) {
                file.setMessageId(photo.getMessage_id());
                photoWalls.add(file);
            }
        }
        cursor.close();
        return photoWalls;
    }

    @Override
    public int fetchPhotoPage(String pageIndex, String userId, int limit) throws HttpRequestStatusException, HttpException, ConnectException {
        // Uses space type 0, which selects the rows outside space type 9.
        return fetchPhotoPageOfSpaceType(pageIndex, userId, limit, 0);
    }

    @Override
    public int fetchPhotoPageOfSpaceType(String pageIndex, String userId, int limit, int spaceType) throws HttpRequestStatusException, HttpException, ConnectException {
        String key = null;
        String firstPageFlag = null;
        String token = null;
        int index = ConvertUtil.stringToInt(pageIndex);
        // The cursor key joins the user id and the space type; for example, user "42" with type 9
        // gives "_space_photo_429".
        key = "_space_photo_" + userId + String.valueOf(spaceType);
        String keyToken = key;
        SyncTimeStore pairCache = SyncTimeStore.getInstance();
        Pair p = pairCache.getPair(key);
        // Page "0" sends the first-page flag with no token. Any other page needs the token saved
        // as the second value of the pair.
        if(TextUtils.equals(pageIndex,"0")) {
            firstPageFlag = "1";
        } else {
            token = (String) p.second;
            // An empty token, or one reading "true", means there is no further page, so 0 is
            // returned without a request.
            if(TextUtils.isEmpty(token)
                    || TextUtils.equals(token,String.valueOf(true))) {
                return  0;
            }
        }
        Map<String,String> paramMap = new HashMap<>();
        paramMap.put("user_id", LoochaCookie.getLoochaUserId());
        paramMap.put("message_type", String.valueOf(1603));
        paramMap.put("other_user_id", userId);
        ServerResponseSpace response = queryFromCloud(paramMap, UrlConstant.spaceMessageList, firstPageFlag, token, limit, spaceType, ServerResponseSpace.class);
        int size = 0;
        if(response != null && response.myspace != null) {
            String selection;
            // Any positive spaceType selects rows of space type 9, and zero or less selects the
            // rest, the same split getPhotoWalls uses.
            if(spaceType > 0) {
                selection = "_publisher_id=" + DatabaseUtils.sqlEscapeString(userId) + " AND " + "_space_type = '9'";
            } else {
                selection = "_publisher_id=" + DatabaseUtils.sqlEscapeString(userId) + " AND " + "_space_type != '9'";
            }
            // Passes the same key and store read above, with index == 0 as the first-page flag.
            enqueueQueryFlagged(response.myspace, keyToken, index, pairCache, selection, SpaceMessageStatService.class, index == 0);
            // The result is the number of items on this page, or 0 when the response or its
            // myspace is null.
            size = response.myspace.getList().size();

        }
        return size;
    }
}
