/*
 * Builds SQLite DDL text: column definitions from a name, a TableSchema.ColumnType and constraint
 * flags, composite-key and unique table constraints, a CREATE TABLE statement, and ALTER TABLE
 * statements for upgrades. The convenience builders call buildConstrainedColumn or
 * buildColumnDefinition with fixed flags; buildSimpleColumn goes through buildColumnSpec, which
 * has no key option. buildCreateTableSql asks the schema to fill a list of definitions and joins
 * them with commas, and buildAddColumnSql asks it for the columns added since an old version.
 */
package com.teltano.loochadroid.utils;

import android.text.TextUtils;

import com.teltano.loochadroid.database.tables.TableSchema;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表字段SQL语句生成工具类
 *
 */
public class SqlColumnBuilder {
    public static String buildColumn(String colName, TableSchema.ColumnType colType) {
        return buildColumnWithDefault(colName, colType, null);

    }

    public static String buildColumnWithDefault(String colName, TableSchema.ColumnType colType, String defaultValue) {
        return buildConstrainedColumn(colName, colType, false, false, defaultValue);
    }

    public static String buildAutoIncrementPrimaryKey(String idColName) {
        // This is the only builder that passes isAutoIncrement as true.
        return buildColumnDefinition(idColName, TableSchema.ColumnType.INTEGER, true, true, false, null);
    }

    public static String buildPrimaryKeyColumn(String colName, TableSchema.ColumnType colType) {
        return buildConstrainedColumn(colName, colType, true, false, null);
    }

    public static String buildNotNullColumnWithDefault(String colName, TableSchema.ColumnType colType, String defaultValue) {
        return buildConstrainedColumn(colName, colType, false, true, defaultValue);
    }

    public static String buildNotNullColumn(String colName, TableSchema.ColumnType colType) {
        return buildConstrainedColumn(colName, colType, false, true, null);
    }

    public static String buildSimpleColumn(String colName, TableSchema.ColumnType colType) {
        return buildColumnSpec(colName, colType, false, null);
    }

    public static String buildConstrainedColumn(String colName, TableSchema.ColumnType colType, boolean isPrimaryKey, boolean notNull, String defaultValue) {
        return buildColumnDefinition(colName, colType, isPrimaryKey, false, notNull, defaultValue);
    }

    /**
     * 生成数据表字段SQL语句
     *
     * @param colName         字段名称
     * @param colType         字段类型
     * @param isPrimaryKey    是否主键
     * @param isAutoIncrement 主键是否自增
     * @param notNull         字段值是否不为null
     * @param defaultValue    字段默认值
     */
    public static String buildColumnDefinition(String colName, TableSchema.ColumnType colType, boolean isPrimaryKey, boolean isAutoIncrement, boolean notNull, String defaultValue) {
        StringBuffer sb = new StringBuffer();
        sb.append(colName);
        sb.append(" ");
        sb.append(colType.toString());
        // AUTOINCREMENT is emitted only inside the primary-key branch, so the flag has no effect
        // without isPrimaryKey. Its trailing space carries into the result.
        if (isPrimaryKey) {
            sb.append(" PRIMARY KEY");
            if (isAutoIncrement) {
                sb.append(" AUTOINCREMENT ");
            }
        }
        if (notNull) {
            sb.append(" NOT NULL");
        }
        // The default is appended verbatim, so text defaults must carry their own quotes; null or
        // empty omits the clause. With a type printing INTEGER, ("age", INTEGER, true, "0") in
        // buildColumnSpec gives "age INTEGER NOT NULL DEFAULT 0".
        if (!TextUtils.isEmpty(defaultValue)) {
            sb.append(" DEFAULT ");
            sb.append(defaultValue);
        }
        return sb.toString();
    }

    public static String buildCompositePrimaryKey(String... colNames) {
        // Fewer than two names gives "", so a single-column key must be declared on the column
        // itself. The leading space lets the clause be appended directly after other text.
        if (colNames == null || colNames.length <= 1) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(" PRIMARY KEY");
        sb.append(" (");
        sb.append(TextUtils.join(",", colNames));
        sb.append(")");
        return sb.toString();
    }

    // a table constraint: each combination of the columns stands once, and is indexed
    public static String buildUniqueConstraint(String... colNames) {
        return "UNIQUE (" + TextUtils.join(",", colNames) + ")";
    }

    public static String buildCreateTableSql(TableSchema schema) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE ").append(schema.getTableName());
        sb.append(" (");
        ArrayList<String> colDefinitions = new ArrayList<String>();
        // The schema adds its definitions to this list, and they are joined in list order. Two
        // entries "a TEXT" and "b INTEGER" for table t give "CREATE TABLE t (a TEXT,b INTEGER);".
        schema.defineColumns(colDefinitions);
        sb.append(TextUtils.join(",", colDefinitions));
        sb.append(");");
        return sb.toString();
    }

    /***
     * 生成数据表字段SQL语句
     *
     * @param colName         字段名称
     * @param colType         字段类型
     * @param notNull         字段值是否不为null
     * @param defaultValue    字段默认值
     */
    public static String buildColumnSpec(String colName, TableSchema.ColumnType colType, boolean notNull, String defaultValue) {
        StringBuffer sb = new StringBuffer();
        sb.append(colName);
        sb.append(" ");
        sb.append(colType.toString());
        if (notNull) {
            sb.append(" NOT NULL");
        }
        if (!TextUtils.isEmpty(defaultValue)) {
            sb.append(" DEFAULT ");
            sb.append(defaultValue);
        }
        return sb.toString();
    }

    public static List<String> buildAddColumnSql(int oldVersion, TableSchema currentSchema) {
        List<String> sqlList = null;
        List<String> addColumns = currentSchema.getUpgradeColumns(oldVersion);
        // Returns null, not an empty list, when there is nothing to add. Each column gets its own
        // ALTER TABLE statement because SQLite adds one column per statement, and each entry must
        // be a full column definition.
        if (addColumns != null && !addColumns.isEmpty()) {
            sqlList = new ArrayList<String>();
            for (int i = 0; i < addColumns.size(); i++) {
                String column = addColumns.get(i);
                StringBuffer sb = new StringBuffer();
                sb.append("ALTER TABLE ").append(currentSchema.getTableName());
                sb.append(" ADD COLUMN ").append(column);
                sb.append(";");
                sqlList.add(sb.toString());
            }
        }
        return sqlList;
    }
}
