package com.teltano.loochadroid.utils;

import android.database.Cursor;

public class CursorUtils {

    /**
     * 按名称获取cursor中某一列的字符串。
     * @param cursor 数据源
     * @param columnName 名称
     * @param defaultValue 默认值
     * @return
     */
    public static String getString(Cursor cursor, String columnName, String defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getString(index) : defaultValue;
    }

    /**
     * 按名称获取cursor中某一列的整型。
     * @param cursor 数据源
     * @param columnName 名称
     * @param defaultValue 默认值
     * @return
     */
    public static int getInt(Cursor cursor, String columnName, int defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getInt(index) : defaultValue;
    }

    /**
     * 按名称获取cursor中某一列的长整型。
     * @param cursor 数据源
     * @param columnName 名称
     * @param defaultValue 默认值
     * @return
     */
    public static long getLong(Cursor cursor, String columnName, long defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getLong(index) : defaultValue;
    }

    /**
     * 按名称获取cursor中某一列的binary。
     * @param cursor 数据源
     * @param columnName 名称
     * @param defaultValue 默认值
     * @return
     */
    public static byte[] getBlob(Cursor cursor, String columnName, byte[] defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        return index != -1 ? cursor.getBlob(index) : defaultValue;
    }
}
