/*
 * Holds five counter columns that other tables can embed; NewsContentsTable appends them through
 * defineColumns. It also builds a pair of SQLite statements that copy those counters from a source
 * table into a target table whenever a source row is updated. The Pair holds the drop statement
 * first and the create statement second, so running them in that order replaces any earlier
 * trigger with the same name.
 */
package com.teltano.loochadroid.database.tables;

import android.util.Pair;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.List;

public class RealtimeInfoTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_realtime_info";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void defineColumns(List<String> columns) {
        columns.add(SqlColumnBuilder.buildColumn("_comment_count",ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_commendation_count",ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_commended",ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_share_count",ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_shared",ColumnType.INTEGER));
    }

    public static Pair<String,String> buildCommentSyncTriggers(String targetTable,String sourceTable){
        // The trigger name joins both table names, so each target and source pair gets its own
        // trigger. For example, target _a and source _b give update_a_on_update_b.
        String triggerName = "update"+targetTable+"_on_update"+sourceTable;
        String drop_trigger = "DROP TRIGGER IF EXISTS "+triggerName+";";
        // The trigger fires only when the updated source row has at least one non-null counter.
        // Each counter is copied only when it is non-null; otherwise the target keeps its value.
        // Rows are matched on _id, so both tables need an _id column with shared values.
        String create_trigger = "CREATE TRIGGER "+triggerName+" AFTER UPDATE ON "+sourceTable+
                " WHEN new._comment_count IS NOT NULL OR new._commendation_count IS NOT NULL OR new._commended IS NOT NULL OR new._share_count IS NOT NULL OR new._shared IS NOT NULL  "+
                 "BEGIN "+
                 "  UPDATE "+targetTable+" SET _comment_count = CASE WHEN new._comment_count IS NOT NULL THEN new._comment_count ELSE _comment_count END, "+
                 "                                _commendation_count = CASE WHEN new._commendation_count IS NOT NULL THEN new._commendation_count ELSE _commendation_count END, "+
                 "                                _commended = CASE WHEN new._commended IS NOT NULL THEN new._commended ELSE _commended END, "+
                 "                                _share_count = CASE WHEN new._share_count IS NOT NULL THEN new._share_count ELSE _share_count END, "+
                 "                                _shared = CASE WHEN new._shared IS NOT NULL THEN new._shared ELSE _shared END  WHERE _id=new._id; " +
                 " END; ";
        return new Pair<String,String>(drop_trigger,create_trigger);
    }
}
