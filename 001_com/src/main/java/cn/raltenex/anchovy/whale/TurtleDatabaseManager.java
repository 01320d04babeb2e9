/*
 * Decides whether the SQLite database file named by DATABASE_NAME in the app's database directory
 * is older than the version string the app carries, and deletes that file on request. needsUpdate
 * opens the file read-only, reads one version string from the Signalling table and compares it
 * with AppInstallConfig.K. deleteDatabase removes the file, plus its journal on older platforms.
 * Neither method creates the file, and both return false when it does not exist.
 */
package cn.raltenex.anchovy.whale;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import java.io.File;

import cn.raltenex.anchovy.config.AppInstallConfig;

/**
 * 人字龟数据库管理者
 */
public class TurtleDatabaseManager {

    private static final String DATABASE_NAME       = "Turtle.cip";    // 数据库名称
    /**
     * Holds a full journal file name, not a suffix; it is used only by the manual delete path for
     * platforms older than Jelly Bean.
     */
    private static final String JOURNAL_SUFFIX      = "Turtle.cip-journal";


    /**
     * 检索数据库，判断版本号
     *
     * @return 是否需要更新
     */
    public boolean needsUpdate(Context context) {
        boolean bRet = false;

        File localDatabaseFile = context.getDatabasePath(DATABASE_NAME);
        if (localDatabaseFile != null && localDatabaseFile.exists())
        {// 数据库文件已存在
            SQLiteDatabase localDatabase = null;

            try {
                // A failed open is caught and only printed, so localDatabase stays null and the
                // method reports false rather than throwing.
                localDatabase = SQLiteDatabase.openDatabase(localDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

            }catch (SQLiteException ex) {
                ex.printStackTrace();

            }

            if (localDatabase == null)
            {// 数据库打开失败
                bRet = false;

            }else{
                String version = "";
                // 检索旧版本号
                Cursor c = null;
                try {

                    // Ordering by _id with limit "1" takes the version from the lowest-_id row; a
                    // missing table or column throws and is caught below, which leaves version
                    // empty.
                    c = localDatabase.query("Signalling", new String[] { "Signalll" }, null, null, null, null, "_id", "1");

                    // The break makes this loop read at most one row; with zero rows version stays
                    // "" and the result is false.
                    while (c.moveToNext()) {
                        version = c.getString(0);
                        if (version == null) {
                            version = "";
                        }
                        break;
                    }

                } catch (Exception e) {
                    version = "";

                } finally {
                    if (c != null) {
                        c.close();
                    }

                    // Both the cursor and the database are closed before any comparison, so the
                    // comparison below works only on the copied string.
                    if (localDatabase != null) {
                        localDatabase.close();
                    }
                }

                if (version == null || version.length() == 0)
                {// 不存在版本号
                    bRet = false;

                }else {
                    // 版本号存在，进行版本号的比较，现阶段直接比较字符是否一致

                    String currentVersion = AppInstallConfig.K;
                    if (currentVersion.length() > 5 && version.length() > 5)
                    {// 采用末5字符比较法

                        // Both strings must be longer than 5 characters. Example: current
                        // "1.2.30012" and stored "1.2.20011" have tails "30012" and "20011", which
                        // differ, so the result is true even if the stored string sorted higher.
                        String currentVersion5 = currentVersion.substring(currentVersion.length() - 5, currentVersion.length());
                        String version5 = version.substring(version.length() - 5, version.length());
                        if (!currentVersion5.equals(version5))
                        {// 更改后的版本号和旧版本号不一致，需更新
                            // Any difference in the last five characters forces an update. When
                            // the tails match, the code falls back to the same lexicographic
                            // compareTo used for short strings.
                            bRet = true;

                        }else {
                            // 末5字符一致，采用字符串比较
                            bRet = currentVersion.compareTo(version) > 0;
                        }

                    } else {
                        // 直接采用字符串比较

                        if (currentVersion.compareTo(version) > 0)
                        {// 本地版本号大于数据库版本号，认为应当升级
                            // compareTo is lexicographic, not numeric. Example: current "1.9"
                            // against stored "1.10" compares '9' with '1', so it is positive and
                            // gives true; current "1.10" against stored "1.9" gives false.
                            bRet = true;

                        }else {
                            // 不需要更新
                            bRet = false;

                        }
                    }
                }
            }

        }else {
            // 数据库本地文件尚未建立
            bRet = false;

        }

        return bRet;
    }

    /**
     * 删除数据库
     *
     * @return 数据库文件是否存在
     */
    public boolean deleteDatabase(Context context) {
        boolean bRet = false;

        File localDatabaseFile = context.getDatabasePath(DATABASE_NAME);
        if (localDatabaseFile != null && localDatabaseFile.exists())
        {// 尝试删除本地数据库（若已存在）
            // SQLiteDatabase.deleteDatabase exists only from Jelly Bean (API 16). Below that, the
            // database file and its journal are deleted by hand, and the return values of delete
            // are ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                localDatabaseFile.delete();

                localDatabaseFile = context.getDatabasePath(JOURNAL_SUFFIX);
                if (localDatabaseFile != null && localDatabaseFile.exists()) {
                    localDatabaseFile.delete();
                }

            }else {
                try {
                    // The framework call also removes the database's companion files, such as the
                    // journal and WAL files; a failure is printed and not rethrown.
                    SQLiteDatabase.deleteDatabase(localDatabaseFile);
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            }

            // True means the file existed when it was checked, not that deletion succeeded.
            bRet = true;

        }

        return bRet;
    }
}
