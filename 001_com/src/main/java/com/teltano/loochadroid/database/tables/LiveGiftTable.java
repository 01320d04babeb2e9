/*
 * Defines the _live_gift table, whose rows hold a gift id, name, price text and drawable bytes.
 * getUpgradeColumns adds one group of columns for each version threshold that oldVersion falls
 * below, so older databases collect more columns.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class LiveGiftTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_live_gift";
    }

    @Override
    public int getVersion() {
        return 21;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // _id is a plain LONG column here, not a primary key, so the schema itself does not
        // enforce unique ids.
        columns.add(SqlColumnBuilder.buildColumn("_id",ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_price",ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_drawable",ColumnType.BLOB));
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns = new ArrayList<>();
        if(oldVersion < 23){
            columns.add(SqlColumnBuilder.buildColumnSpec("_index",ColumnType.INTEGER,false,"0"));
        }
        // The thresholds are independent ifs, not else-ifs. oldVersion 22 passes all three and
        // yields five definitions, while oldVersion 24 yields only _credit and _creditcost.
        if(oldVersion < 24){
            columns.add(SqlColumnBuilder.buildSimpleColumn("_file_url",ColumnType.TEXT));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_frame_duration",ColumnType.INTEGER));
        }
        if(oldVersion < 25){
            columns.add(SqlColumnBuilder.buildSimpleColumn("_credit", ColumnType.INTEGER));
            columns.add(SqlColumnBuilder.buildSimpleColumn("_creditcost",ColumnType.INTEGER));
        }
        return columns;
    }
}
