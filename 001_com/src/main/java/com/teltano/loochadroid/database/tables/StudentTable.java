/*
 * Defines the student table at version 14, keyed by a text _id, with profile and school columns
 * written in a single defineColumns pass. Several numeric columns are NOT NULL with a default, so
 * an insert that omits them still gets a value. getUpgradeColumns adds two more text columns for
 * tables whose stored version is below 17 or 22. Those two columns live only in the upgrade path,
 * so a table built by defineColumns alone lacks them.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class StudentTable extends TableSchema {

    @Override
    public String getTableName() {
        return "_student";
    }

    @Override
    public int getVersion() {
        return 14;
    }

    @Override
    public void defineColumns(List<String> columns) {
        // Text primary key, so the identifier is stored and compared as a string rather than a
        // number.
        columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_user_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_create_time", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_update_time", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_fetch_time", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_real_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_real_name_pr", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_savatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_gender", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_birthday", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_birthday_pr", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_mobile", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_mobile_pr", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_school_group_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_college_address", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_college_address_province_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_college", ColumnType.TEXT));
        // college_server_id has no leading underscore, unlike the other columns; queries must use
        // this exact name.
        columns.add(SqlColumnBuilder.buildColumn("college_server_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_college_faculty", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_college_faculty_server_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_college_faculty_class", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_college_year", ColumnType.INTEGER));
        columns.add(SqlColumnBuilder.buildColumn("_college_faculty_pr", ColumnType.INTEGER));
        // _visible defaults to 1, while the other NOT NULL columns here default to 0, so a row
        // inserted without it gets 1.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_visible", ColumnType.INTEGER, "1"));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_birth_province_id", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_birth_province", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_birth_city_id", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_birth_city", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_top_edu_type", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_signature", ColumnType.TEXT));
        // _level and _credit are LONG rather than INTEGER, and both are NOT NULL with default 0.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_level", ColumnType.LONG, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_honorary_title", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_audio_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_verify_state", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumn("_constellation", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_logo_url", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_short_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_school_customized_url", ColumnType.TEXT));
        // _credit closes the list; defineColumns does not add _privilege or _login_mobile, which
        // come only from getUpgradeColumns.
        columns.add(SqlColumnBuilder.buildNotNullColumnWithDefault("_credit", ColumnType.LONG, "0"));
    }

    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> columns=new ArrayList<>();
        if (oldVersion<17){
            columns.add(SqlColumnBuilder.buildSimpleColumn("_privilege", ColumnType.TEXT));
        }
        if (oldVersion<22){
            columns.add(SqlColumnBuilder.buildSimpleColumn("_login_mobile", ColumnType.TEXT));
        }
        return columns;
    }
}
