/*
 * Serves a campus recommend feed from a local SQLite cache that is filled from a server endpoint,
 * with a second show table holding the rows currently displayed. Paging state is kept as JSON in
 * SyncTimeStore under one key and read at the start of each request: topic id, headline, overall
 * max and min, the fractional _index for the next batch, and a position counter. sendSpeakMessage
 * first tries to serve a page from stored rows through resolveBoundary. Otherwise it queries the
 * server and wraps the reply in a RecommendCollection, which stamps each message with the state's
 * index and consecutive positions. onQueried copies stored rows up to the chosen index into the
 * show table.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SchoolmateServerResponse;
import com.teltano.loochadroid.model.server.campus.RecommendInfos;
import com.teltano.loochadroid.model.server.campus.SpeakMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Rows are ordered by a double _index. A head refresh places its batch just below the first stored
 * index, and a load-more places it halfway between the boundary and the next stored index, so new
 * batches slot in without renumbering existing rows.
 */
public class RecommendProcessor extends NewBaseProcessor<SpeakMessage> implements SpeakMessagePresenter<SpeakMessage> {
    /**
     * Size of the list in the last batch the server returned; it is also the Integer that
     * sendSpeakMessage returns.
     */
    private int mCount;
    // Index found after the boundary on the last "load more" request
    private String mNextIndex;

    /**
     * Stored table for every fetched batch row. Each row carries its batch's _max and _min, which
     * link batches into the chain that findMinOfMax follows.
     */
    @Override
    public String getTableName() {
        return "_wifi_recommend_info";
    }

    /**
     * Holds the subset of stored rows being displayed; in this class it is only filled by copying
     * rows out of the stored table.
     */
    public String getShowTableName() {
        return "_wifi_recommend_info_show";
    }

    /**
     * Always returns false; change notification in this class goes through hasPendingSpeak
     * instead.
     */
    @Override
    public boolean notifyDataChanged() {
        return false;
    }

    /**
     * Used here as a change signal: it notifies observers of the speak-message query URI and
     * always reports no pending speak. Each insert into the show table in this class is followed
     * by a call to it.
     */
    @Override
    public boolean hasPendingSpeak() {
        LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.wifiSpeakMessageQueryUri, null);
        return false;
    }

    /**
     * Returns the headline saved with the paging state, or null when no state is saved or parsing
     * yields null.
     */
    @Override
    public SpeakMessage getSpeakMessage() {
        String after = SyncTimeStore.getInstance().querySyncInfo("_wifi_schoolmate_recommed_infos").first;
        if (after != null) {
            RecommendState state = JsonUtil.getObject(after, RecommendState.class);
            if (state != null) {
                return state.getHeadline();
            }
        }
        return null;
    }

    /**
     * Flag 3 marks recommend messages, and clearSpeakMessage hides that same flag. The batch row
     * is upserted by genId. The message is then saved through the SpeakMessageService processor on
     * the same database handle, with fetchTime set to now.
     */
    @Override
    public void insertOrUpdate(SpeakMessage entity, SQLiteDatabase db) throws Exception {
        entity.flag = 3;
        ContentValues values = new ContentValues();
        values.put("_id", entity.genId);
        values.put("_position", entity.position);
        values.put("_index", entity.index);
        values.put("_max", entity.max);
        values.put("_min", entity.min);
        DatabaseHelper2.upsert(db, getTableName(), values);

        entity.fetchTime = System.currentTimeMillis();
        ProcessorFactory.getProcessor(SpeakMessageService.class).saveSpeakMessageRecord(entity, db);
    }

    /**
     * Returns 1 when the page was served from the cache without a request, the batch size when the
     * server replied with recommend infos, and null otherwise. A flag parsing to 0 is a head
     * refresh and is sent as flag 2; any other value loads more below a boundary and is sent as
     * flag 1.
     */
    @Override
    public Integer sendSpeakMessage(String flag, Long max, Long min, String boundaryIndex, String boundaryMax, Long boundaryMin) throws ConnectException, HttpException, HttpRequestStatusException {

        int pullType = ConvertUtil.stringToInt(flag);
        // The state is rebuilt from the saved JSON. With nothing saved, a fresh state reads its
        // topic id, min, max and index as "0".
        String after = SyncTimeStore.getInstance().querySyncInfo("_wifi_schoolmate_recommed_infos").first;
        RecommendState state = null;
        if (after != null)
            state = JsonUtil.getObject(after, RecommendState.class);
        if (state == null) {
            state = new RecommendState();
        }
        Long boundaryindex = null;
        if (pullType != 0) {
            // boundaryMin is passed as the _max to look up and boundaryMax as the index to compare
            // against. A 0L result means resolveBoundary already filled the show table from stored
            // rows.
            boundaryindex = resolveBoundary(
                    String.valueOf(boundaryMin), ConvertUtil.stringToDouble(boundaryMax));
            if (boundaryindex != null && boundaryindex == 0) {
                return 1;
            }
        }

        // The request min never drops below the min saved in the state: a saved min of 500 with a
        // min of 300 gives 500.
        Long intervalMax = Long.valueOf(state.getMin());
        if (min < intervalMax) {
            min = intervalMax;
        }
        List<ParamEntity> datas = new ArrayList<ParamEntity>();
        ParamEntity param = new ParamSendEntity();
        param.setParaName("topicId");
        param.setContenBody(state.getTopicId());
        datas.add(param);

        // headLineId is sent only when a headline with an id was saved from an earlier reply.
        if (state.getHeadline() != null && state.getHeadline().genId != null) {
            param = new ParamSendEntity();
            param.setParaName("headLineId");
            param.setContenBody(String.valueOf(state.getHeadline().genId));
            datas.add(param);
        }

        // On load more, min is the chain end that resolveBoundary found, or boundaryMin when it
        // found nothing. On a head refresh, max is replaced by the saved overall max, and min
        // becomes the end of the chain that starts at the clamped min.
        if (pullType != 0) {
            if (boundaryindex == null)
                boundaryindex = boundaryMin;
        } else {
            max = Long.valueOf(state.getMax());
            boundaryindex = findMinOfMax(min);
        }
        param = new ParamSendEntity();
        param.setParaName("min");
        param.setContenBody(String.valueOf(boundaryindex));
        datas.add(param);

        param = new ParamSendEntity();
        param.setParaName("max");
        param.setContenBody(String.valueOf(max));
        datas.add(param);

        // Counts the shown rows up to and including the first negative-id row. The count runs from
        // the top on a refresh and from the bottom on load more, and is 0 when no such row exists.
        int position = countShowRows(pullType == 0);
        param = new ParamSendEntity();
        param.setParaName("position");
        param.setContenBody(String.valueOf(position));
        datas.add(param);

        param = new ParamSendEntity();
        param.setParaName("flag");
        param.setContenBody(String.valueOf(pullType == 0 ? 2 : 1));
        datas.add(param);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        SchoolmateServerResponse response = queryFromCloud(headers, ApiUrlConstants.studentSayWifiHome, datas, SchoolmateServerResponse.class);

        Integer count = null;
        if (response != null && response.recommendInfos != null) {

            if (pullType == 0) {
                // Only a head refresh restarts the position counter, so a load-more continues
                // numbering after the previous batch.
                state.reset();
            }
            RecommendInfos infos = response.recommendInfos;
            state.fromHead = (pullType == 0);
            if (state.fromHead) {
                // With no boundary given, the first stored index is used; this is null when the
                // stored table is empty.
                if (boundaryIndex == null) {
                    boundaryIndex = findFirstIndex();
                }
                // A refresh puts the new batch 1 below that index when max is non-zero, so a first
                // index of 3.0 gives 2.0; with max 0 it reuses the same index.
                if (max != 0) {
                    state.setIndex(String.valueOf(ConvertUtil.stringToDouble(boundaryIndex) - 1.0));
                } else {
                    state.setIndex(String.valueOf(ConvertUtil.stringToDouble(boundaryIndex)));
                }
            } else {
                // Load more: a boundary of 4.0 and a next stored index of 5.0 give 4.5; with no
                // later row, a boundary of 4.0 gives 5.0.
                mNextIndex = findNextIndex(boundaryMax);
                if (mNextIndex != null) {
                    // place the new batch between the boundary and the next stored index
                    state.setIndex(String.valueOf((ConvertUtil.stringToDouble(boundaryMax) + ConvertUtil.stringToDouble(mNextIndex)) / 2.0));
                } else {
                    state.setIndex(String.valueOf(ConvertUtil.stringToDouble(boundaryMax) + 1.0));
                }
            }
            // showIndex is the boundary as given, or the first stored index on a refresh;
            // onQueried uses it in place of index when fromHead is set.
            state.setShowIndex(boundaryIndex);
            // The constructor changes the state (min, max, topic, headline, position counter), so
            // getAfter has to be read after it runs.
            RecommendCollection collection = new RecommendCollection(infos, state);
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            // With an empty batch, the state is saved here directly, with index set to mNextIndex.
            if (collection.getList() == null || collection.getList().isEmpty()) {
                state.setIndex(mNextIndex);
                SyncTimeStore.getInstance().saveSyncInfo(db,
                        "_wifi_schoolmate_recommed_infos", collection.getAfter(), collection.getBefore());
            }

            // The collection goes to enqueueQuery under the same sync key and store, with pullType
            // passed along. mCount is set only when a reply with recommend infos arrived.
            enqueueQuery(collection, "_wifi_schoolmate_recommed_infos", pullType,
                    SyncTimeStore.getInstance(), null, SpeakMessagePresenter.class);

            mCount = collection.getList().size();
            count = mCount;
        }
        return count;
    }

    // Counts the shown rows up to and including the first one with a negative id
    private int countShowRows(boolean down) {
        // The result is head only when the negative-id row is not the last row visited. For
        // example, ids 10, 11, -5, 12 in order give head 3 and total 4, so the result is 3. With
        // no negative id, head equals total and the result is 0; an empty table also gives 0.
        int head = 0, total = 0;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            // down walks by ascending _index, top first; otherwise the walk is descending.
            if (down) {
                cursor = db.rawQuery("select _id from _wifi_recommend_info_show order by _index  ", null);
                if (cursor != null && cursor.moveToFirst()) {
                    int rowCount = 0;
                    do {
                        int columnIndex = cursor.getColumnIndex("_id");
                        if (columnIndex != -1) {
                            long id = ConvertUtil.stringToLong(cursor.getString(columnIndex));
                            if (id < 0) {
                                rowCount++;
                                break;
                            }
                            rowCount++;
                        }
                    } while (cursor.moveToNext());
                    // getCount is the size of the whole result set, not the number of rows walked.
                    total = cursor.getCount();
                    head = rowCount;
                }
            } else {
                cursor = db.rawQuery("select _id from _wifi_recommend_info_show  order by _index desc", null);
                if (cursor != null && cursor.moveToFirst()) {
                    int rowCount = 0;
                    do {
                        int columnIndex = cursor.getColumnIndex("_id");
                        if (columnIndex != -1) {
                            long id = ConvertUtil.stringToLong(cursor.getString(columnIndex));
                            if (id < 0) {
                                rowCount++;
                                break;
                            }
                            rowCount++;
                        }
                    } while (cursor.moveToNext());
                    total = cursor.getCount();
                    head = rowCount;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return total > head ? head : 0;
    }

    /**
     * Returns 0L when the show table was updated from stored rows, or the end of the batch chain
     * when the server must be asked. Returns null when boundaryMax is "0", when no stored row has
     * that _max, or when the _min column is missing. It synchronizes on this instance, like the
     * other database helpers here.
     */
    private synchronized Long resolveBoundary(final String boundaryMax, final double boundaryIndex) {
        if (!TextUtils.equals(boundaryMax, String.valueOf(0))) {

            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            Cursor head = null;
            double index = 0;
            try {
                // Only the first row with this _max is read. Rows of one batch share _max and
                // _index, so any one of them gives the batch's index.
                head = db.rawQuery("select _id ,_index,_min from _wifi_recommend_info t where t._max="
                        + boundaryMax + " limit 1", null);
                if (head != null && head.getCount() > 0 && head.moveToFirst()) {
                    int indexIndex = head.getColumnIndex("_index");
                    if (indexIndex != -1) {
                        index = head.getDouble(indexIndex);
                    }
                } else
                    return null;
                // The stored batch sits at or before the boundary by index. If a stored row lies
                // after the boundary, the show table is rebuilt up to that next index and nothing
                // is fetched. Otherwise the request continues from the chain end that starts at
                // this batch's min.
                if (index <= boundaryIndex) {
                    String screenBottom = findNextIndex(String.valueOf(boundaryIndex));
                    if (screenBottom != null) {
                        replaceShowRows(screenBottom);
                        return 0L;
                    }

                    int bottomIdx = head.getColumnIndex("_min");
                    if (bottomIdx != -1) {
                        Long min = head.getLong(bottomIdx);
                        return findMinOfMax(Long.valueOf(min));
                    }
                } else {
                    // The batch lies past the boundary. Its rows are appended to the show table,
                    // observers are notified, and the batch's speak messages are reloaded on a
                    // pool thread, where failures are only printed.
                    db.execSQL("insert into _wifi_recommend_info_show(_id,_position,_index,_max,_min) select _id,_position,_index,_max,_min from _wifi_recommend_info t where t._max="
                            + boundaryMax);

                    hasPendingSpeak();
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ProcessorFactory.getProcessor(SpeakMessageService.class).loadSpeakMessages(boundaryMax);
                            } catch (HttpRequestStatusException e) {
                                e.printStackTrace();
                            } catch (HttpException e) {
                                e.printStackTrace();
                            } catch (ConnectException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return 0L;
                }
            } finally {
                if (head != null)
                    head.close();
            }
        }
        return null;
    }

    // Follows the chain of batches (_max -> _min) starting at the given max
    private synchronized Long findMinOfMax(Long max) {
        Long min = max;
        HashSet<Long> seen = new HashSet<Long>();
        seen.add(max);
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            while (true) {
                cursor = db.rawQuery("select _min from _wifi_recommend_info t where t._max=" + min
                        + " limit 1", null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int indexIndex = cursor.getColumnIndex("_min");
                    if (indexIndex != -1) {
                        min = cursor.getLong(indexIndex);
                    }
                } else
                    break;
                // Stops when the chain leads back to a max already visited. Each cursor is closed
                // before the next query; the last one is closed in finally.
                if (min != null && (min.equals(max) || !seen.add(min)))
                    break;
                cursor.close();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return min;
    }

    /**
     * Returns the smallest stored _index strictly greater than from, as the string form of a
     * double such as "4.5". Returns null when from is empty or no row lies beyond it.
     */
    private synchronized String findNextIndex(final String from) {
        if (TextUtils.isEmpty(from))
            return null;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(false,
                    getTableName(), new String[]{"_index"},
                    "_index >? ",
                    new String[]{from},
                    null,
                    null,
                    "_index ", String.valueOf(1));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_index");
                if (columnIndex != -1) {
                    double index = cursor.getDouble(columnIndex);
                    return String.valueOf(index);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns the smallest stored _index as a double string, or null when the stored table is
     * empty.
     */
    private synchronized String findFirstIndex() {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(false, getTableName(), new String[]{"_index"},
                    null, null, null, null,
                    "_index", String.valueOf(1));
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_index");
                if (columnIndex != -1) {
                    return String.valueOf(cursor.getDouble(columnIndex));
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Rebuilds the show table from the serialized state: a head refresh uses showIndex, a
     * load-more uses the raw index field. All stored rows with _index at or below that value are
     * copied. The show table is cleared first only when more than two such rows exist, so one or
     * two rows are added to what is already shown. Observers are notified even when this throws.
     */
    @Override
    public synchronized void onQueried(QueryCollection<SpeakMessage> collection) {
        RecommendState state = JsonUtil.getObject(collection.getAfter(), RecommendState.class);
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        Cursor count = null;
        try {
            String index = state.index;
            if (state.fromHead) {
                index = state.getShowIndex();
            }
            if (index != null) {
                // The index string is concatenated into the SQL, so it has to be a plain number
                // like those the state setters produce.
                count = db.rawQuery("select _id from _wifi_recommend_info t where t._index <=" + index, null);
                if (count != null) {
                    int countTotal = count.getCount();
                    if (countTotal > 0) {
                        if (countTotal > 2) {
                            try {
                                db = DatabaseHelper2.getInstance().beginTransaction();
                                db.delete(getShowTableName(), "1=1", null);
                                DatabaseHelper2.getInstance().setTransactionSuccessful(db);
                            } finally {
                                DatabaseHelper2.getInstance().endTransaction(db);
                            }
                        }
                        db.execSQL("insert into _wifi_recommend_info_show(_id,_position,_index,_max,_min) select _id,_position,_index,_max,_min from _wifi_recommend_info t where t._index <="
                                + index);
                    }
                }
            }
        } finally {
            if (count != null)
                count.close();
            hasPendingSpeak();
        }
    }

    /**
     * Clears the show table inside a transaction. After the transaction ends, it copies every
     * stored row with _index at or below index. Observers are notified in every case.
     */
    private synchronized void replaceShowRows(final String index) {
        try {
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            try {
                db = DatabaseHelper2.getInstance().beginTransaction();
                db.delete(getShowTableName(), "1=1", null);
                DatabaseHelper2.getInstance().setTransactionSuccessful(db);
            } finally {
                DatabaseHelper2.getInstance().endTransaction(db);
            }
            db.execSQL("insert into _wifi_recommend_info_show(_id,_position,_index,_max,_min) select _id,_position,_index,_max,_min from _wifi_recommend_info t where t._index <="
                    + index);
        } finally {
            hasPendingSpeak();
        }
    }

    /**
     * Runs on the database thread. It drops the saved paging state and both tables, then hides
     * flag 3 messages, so the next request starts from a default state.
     */
    @Override
    public void clearSpeakMessage() {
        runOnDbThread(
                new Runnable() {
                    @Override
                    public void run() {
                        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                        SyncTimeStore.getInstance().deleteSyncInfo(db, "_wifi_schoolmate_recommed_infos");
                        db.delete(getTableName(), null, null);
                        db.delete(getShowTableName(),null,null);
                        ProcessorFactory.getProcessor(SpeakMessageService.class).hideSpeakMessage(String.valueOf(3));
                    }
                }
        );
    }

    /**
     * Wraps one server reply as the list handed to enqueueQuery, and carries the paging state that
     * its constructor updates.
     */
    public static class RecommendCollection extends CollectionBase<SpeakMessage> {

        private final List<SpeakMessage> messages = new ArrayList<SpeakMessage>();
        private RecommendState state;

        public RecommendCollection(RecommendInfos entity, RecommendState state) {

            this.state = state;
            // Batch bounds are recorded only when both are non-zero. The overall max only grows: a
            // saved 900 with a batch max of 1200 gives 1200, while a batch max of 700 leaves 900.
            if (entity.max != 0 && entity.min != 0) {
                this.state.setBatchMax(entity.max);
                this.state.setMin(entity.min);

                if (Long.valueOf(state.getMax()) < entity.max) {
                    this.state.setMax(entity.max);
                }
            }

            // The topic comes first and gets the lowest position, and its id becomes the topicId
            // sent on the next request. Every message in the batch shares the state's current
            // index and the batch's max and min.
            if (entity.topic != null) {
                SpeakMessage message = entity.topic;
                message.position = state.nextPosition();
                message.index = state.getIndex();
                message.max = entity.max;
                message.min = entity.min;
                this.state.setTopicId(String.valueOf(message.genId));
                messages.add(message);
            }
            if (entity.headline != null) {
                this.state.setHeadline(entity.headline);
            }
            if (entity.speaks != null) {
                // Speaks are shuffled before numbering, so their positions follow the shuffled
                // order.
                Collections.shuffle(entity.speaks);
                for (int i = 0; i < entity.speaks.size(); i++) {
                    SpeakMessage message = entity.speaks.get(i);
                    message.position = state.nextPosition();
                    message.index = state.getIndex();
                    message.max = entity.max;
                    message.min = entity.min;
                    this.messages.add(message);
                }
            }
        }

        @Override
        public String getAll() {
            return String.valueOf(false);
        }

        /**
         * Serializes the current state, including the constructor's changes and any later
         * setIndex.
         */
        @Override
        public String getAfter() {
            return state.toString();
        }

        @Override
        public List<SpeakMessage> getList() {
            return messages;
        }
    }

    /**
     * Paging state kept as JSON in SyncTimeStore. Its getters turn a missing value into "0", and
     * its Long setters ignore null, so an earlier value survives a reply that lacks one.
     */
    public static class RecommendState {
        private boolean fromHead;
        private int position;
        private String index;
        private String min;
        private String max;
        private String batchMax;
        private String topicId;
        private String showIndex;

        private ArrayList<Integer> positions = new ArrayList<Integer>();

        private SpeakMessage headline;

        /**
         * Sorts positions before serializing, and returns an empty string when serialization
         * throws.
         */
        @Override
        public String toString() {
            Collections.sort(positions);
            String after = "";
            try {
                after = JsonUtil.toString(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return after;
        }

        /**
         * Only the position counter and the positions list are cleared; index, bounds, topic and
         * headline survive a refresh.
         */
        public void reset() {
            position = 0;
            positions.clear();
        }

        public String getTopicId() {
            return TextUtils.isEmpty(topicId) ? "0" : topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getMin() {
            return TextUtils.isEmpty(min) ? "0" : min;
        }

        public void setMin(Long min) {
            if (min != null) {
                this.min = min.toString();
            }
        }

        public String getMax() {
            return TextUtils.isEmpty(max) ? "0" : max;
        }

        public void setMax(Long max) {
            if (max != null) {
                this.max = max.toString();
            }
        }

        public void setBatchMax(Long batchMax) {
            if (batchMax != null) {
                this.batchMax = batchMax.toString();
            }
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getIndex() {
            return TextUtils.isEmpty(index) ? "0" : index;
        }

        public void setShowIndex(String showIndex) {
            this.showIndex = showIndex;
        }

        public String getShowIndex() {
            return TextUtils.isEmpty(showIndex) ? "0" : showIndex;
        }

        /**
         * Post-increment: after reset, the first call returns 0 and the next returns 1.
         */
        public int nextPosition() {
            return position++;
        }

        public void setHeadline(SpeakMessage headline) {
            this.headline = headline;
        }

        public SpeakMessage getHeadline() {
            return headline;
        }
    }

}
