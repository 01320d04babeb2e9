/*
 * Records network traffic per flow type in _flow_control, one row per type and local day, and
 * reports it in megabytes. recordFlow queues a FlowSaveTask whose execute calls saveFlow with the
 * writable database. saveFlow adds the byte counts to the row for today's day start, or inserts
 * one, and lastDates remembers the last day written per type so the existence query can be
 * skipped. getStatistics reads rows from the earlier of this month's start and six days ago,
 * summing this month's totals and filling seven daily slots with today first.
 */
package com.teltano.loochadroid.provider.processor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.model.StatisticsFlow;
import com.teltano.loochadroid.model.StatisticsList;
import com.teltano.loochadroid.database.DatabaseTasks.DatabaseTask;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class StatisticsProcessor {

    private static final String TAG = StatisticsProcessor.class.getSimpleName();

    private static StatisticsProcessor cacheProcessor = new StatisticsProcessor();

    public static StatisticsProcessor getInstance() {
        return cacheProcessor;
    }

    private StatisticsProcessor() {
    }

    /**
     * Maps each flow type to the day start of its last write; an entry is added only after a write
     * succeeds, so a cached day means its row was written.
     */
    private Map<Integer, Long> lastDates = new HashMap<Integer, Long>();

    /**
     * Returns once the task is queued; the counts are written later on the database thread.
     */
    public void recordFlow(FlowControlEntity flow) throws Exception {
        OldDatabaseHelper.getInstance().execute(new FlowSaveTask(flow));
    }

    void saveFlow(FlowControlEntity flow, SQLiteDatabase database)
            throws Exception {
        // Day bucket: for example, a call at 14:30:15.250 local time gives that day's
        // 00:00:00.000.
        long date = getHourStart(System.currentTimeMillis());
        int _type = flow.type;
        if (hasFlowRecord(_type, date, database)) {
            // Adds to the existing counters in place, so repeated flows in one day accumulate in a
            // single row per type.
            database.execSQL(
                    "UPDATE _flow_control SET _s_size_wifi =_s_size_wifi+" + flow.sendSizeWifi + ", _r_size_wifi =_r_size_wifi+" + flow.receiveSizeWifi + ","
                            + "_r_size_mobile=_r_size_mobile+" + flow.receiveSizeMobile + ",_s_size_mobile=_s_size_mobile+" + flow.sendSizeMobile + " WHERE _date=" + date + " and _type=" + _type);
        } else {
            database.execSQL(
                    "INSERT INTO _flow_control (_type, _s_size_wifi, _r_size_wifi, _s_size_mobile, _r_size_mobile, _date) VALUES (?,?,?,?,?,?)",
                    new String[]{
                            Integer.toString(_type),
                            Long.toString(flow.sendSizeWifi),
                            Long.toString(flow.receiveSizeWifi),
                            Long.toString(flow.sendSizeMobile),
                            Long.toString(flow.receiveSizeMobile),
                            Long.toString(date)});
        }
        // Put after the write, so if execSQL throws, the map is not updated and the next save
        // queries the table again.
        lastDates.put(_type, date);
    }

    private boolean hasFlowRecord(int _type, long date, SQLiteDatabase database) {
        Long lastDate = lastDates.get(_type);
        // Fast path: the same type and day as the last write means the row exists, so no query is
        // needed.
        if (lastDate != null && lastDate == date)
            return true;
        Cursor cursor = database.query("_flow_control", new String[]{"_id"}, "_date=? and _type=?", new String[]{Long.toString(date), Integer.toString(_type)}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public StatisticsList getStatistics() {
        StatisticsList list = new StatisticsList();
        list.statistics_list = new ArrayList<StatisticsFlow>();
        // Today's local midnight, which anchors both the month and the seven daily slots.
        long date = getHourStart(System.currentTimeMillis());
        long monthStart = getMonthStart(date);
        int month = getMonthOfYear(date);
        // 填入7天
        for (int i = 0; i < 7; i++) {
            StatisticsFlow flow = new StatisticsFlow();
            // Slot i is i days before today; the largest offset is 6 * 86,400,000 = 518,400,000,
            // which still fits in an int.
            flow.date = date - i * 24 * 60 * 60 * 1000;
            flow.sDate = DateUtil.formatWithPattern(flow.date, LoochaApplication.getInstance().getString(R.string.show_image_date_formate));
            list.statistics_list.add(flow);
        }
        float wifi_total = 0;
        float moblie_total = 0;
        // Rows are read from the start of this month or of the oldest 7-day slot, whichever is
        // earlier.
        long queryStart = Math.min(monthStart, date - 6L * 24 * 60 * 60 * 1000);
        // On the 3rd of a month, six days ago is earlier than the 1st and becomes the start; on
        // the 20th, the 1st is earlier.
        String sql = "SELECT * FROM _flow_control WHERE _date>=" + queryStart + " ORDER BY _date ASC";
        Cursor cursor = OldDatabaseHelper.getInstance()
                .rawQuery(sql);

        try {
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The byte counts are read with getLong.
                    long sw = cursor.getLong(cursor.getColumnIndex("_s_size_wifi"));
                    long rw = cursor.getLong(cursor.getColumnIndex("_r_size_wifi"));

                    long sm = cursor.getLong(cursor.getColumnIndex("_s_size_mobile"));
                    long rm = cursor.getLong(cursor.getColumnIndex("_r_size_mobile"));
                    // Each stored date is normalized to its day start again, so it lines up with
                    // the slot dates.
                    long _date = getHourStart(cursor.getLong(cursor.getColumnIndex("_date")));
                    int _month = getMonthOfYear(_date);
                    // Only the month number is compared, which is enough because the query never
                    // reaches back more than about a month.
                    if (_month == month) {
                        wifi_total += sw + rw;
                        moblie_total += sm + rm;
                    }
                    // 填入近期7天
                    int _datei = (int) ((date - _date) / (24 * 60 * 60 * 1000));
                    if (_datei >= 0 && _datei < 7) {

                        // Bytes become megabytes by dividing by 1024 twice: 5,242,880 bytes adds
                        // 5.0.
                        list.statistics_list.get(_datei).addDownload_mobile(rm / 1024f / 1024f);
                        list.statistics_list.get(_datei).addDownload_wifi(rw / 1024f / 1024f);
                        list.statistics_list.get(_datei).addUpload_mobile(sm / 1024f / 1024f);
                        list.statistics_list.get(_datei).addUpload_wifi(sw / 1024f / 1024f);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The totals were summed in bytes and are converted to megabytes only here, matching the
        // unit "M".
        list.mobile_total = moblie_total / 1024f / 1024f;
        list.wifi_total = wifi_total / 1024f / 1024f;
        list.unit = "M";
        return list;

    }

    /**
     * Despite the name, this returns local midnight of the value's day. It drops the milliseconds,
     * then subtracts the hours, minutes and seconds, so 10:20:30.400 becomes 00:00:00.000.
     */
    private long getHourStart(long value) {
        value = value - value % 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        return value - cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 - cal.get(Calendar.MINUTE) * 60 * 1000
                - cal.get(Calendar.SECOND) * 1000;
    }

    /**
     * Also subtracts the elapsed days of the month, so the 15th at 10:20:30 becomes the 1st at
     * 00:00:00.
     */
    private long getMonthStart(long value) {
        value = value - value % 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        return value - (cal.get(Calendar.DAY_OF_MONTH) - 1) * 24 * 60 * 60 * 1000L - cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L - cal.get(Calendar.MINUTE) * 60 * 1000L
                - cal.get(Calendar.SECOND) * 1000L;
    }

    private int getMonthOfYear(long value) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);
        // Calendar.MONTH is zero-based, January being 0; it is only compared with itself.
        return cal.get(Calendar.MONTH);
    }

    /**
     * Static, so it reaches saveFlow through the singleton rather than through an enclosing
     * instance.
     */
    static class FlowSaveTask extends DatabaseTask {

        private FlowControlEntity flow;

        public FlowSaveTask(FlowControlEntity flow) {
            this.flow = flow;
            setPriority(1);
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase database = OldDatabaseHelper
                    .getInstance().getWritableDatabase();
            StatisticsProcessor.getInstance().saveFlow(flow, database);
            return false;
        }

    }
}
