/*
 * Keeps the _faculty rows for each school in step with the server, refetching at most once per
 * cacheDuration per school. syncDepartments reads the last sync time from SyncTimeStore under
 * "_faculty_" plus the school id. When that time is blank or too old, it requests the list and
 * queues a DepartmentSyncTask that replaces the school's rows, stores the new time and notifies
 * facultyQueryUri. notifyChanged uses the context kept from the latest syncDepartments or
 * queryDepartments call. The single-entity methods write by _server_id through the handle the
 * caller passes, while the existence check and queryDepartments read through OldDatabaseHelper.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseTasks.DatabaseTask;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentProcessor extends EntityProcessor2 {

    /**
     * Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000.
     */
    private long cacheDuration = 1000L * 60 * 60 * 24 * 7;
    private static DepartmentProcessor instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static DepartmentProcessor getInstance() {
        if (instance == null) {
            instance = new DepartmentProcessor();
        }
        return instance;
    }

    /**
     * Set by syncDepartments and queryDepartments; while it is still null, notifyChanged sends
     * nothing.
     */
    private Context context;

    /**
     * Returns the number of departments the server sent, 0 when no refetch was due, the response
     * had no list or a non-connection error occurred, and -1 on ConnectException.
     */
    public int syncDepartments(Context context, String schoolId) {
        int result = 0;
        this.context = context;
        boolean isUpdateDepartment = false;
        String timestampString = SyncTimeStore.getInstance().getAfter("_faculty_" + schoolId);
        // A blank time means the school was never synced. Otherwise, for example, a time 8 days
        // old gives 691,200,000 ms, which exceeds 604,800,000, so a refetch is due.
        if (CommonTextUtils.isBlank(timestampString)
                || System.currentTimeMillis() - Long.parseLong(timestampString) > cacheDuration) {
            isUpdateDepartment = true;
        }
        if (isUpdateDepartment) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", LoochaCookie.getLoochaUserId());
            params.put("school_id", schoolId);
            try {
                ServerResponseArea areas = (ServerResponseArea) requestWithBodyAs(params, UrlConstant.school, null,
                        ServerResponseArea.class);
                if (areas != null && areas.campusDepartments != null && areas.campusDepartments.departments != null) {
                    // The write is only queued here, so the returned count can precede the rows
                    // actually reaching _faculty.
                    OldDatabaseHelper.getInstance().execute(new DepartmentSyncTask(areas.campusDepartments.departments, schoolId));
                    result = areas.campusDepartments.departments.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only a connection failure is reported as -1; other errors leave the result at 0,
                // the same as a skipped sync.
                if (e instanceof ConnectException) {
                    result = -1;
                }
            }
        }
        return result;
    }

    class DepartmentSyncTask extends DatabaseTask {
        private List<CampusDepartment> departments;
        private String schoolId;

        public DepartmentSyncTask(List<CampusDepartment> departments, String schoolId) {
            this.departments = departments;
            this.schoolId = schoolId;
            setPriority(-1);
        }

        @Override
        public boolean execute() throws Exception {
            SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
            // An empty list leaves the old rows and the stored time alone, so the next
            // syncDepartments call fetches again.
            if (departments != null && departments.size() > 0) {
                // Clearing the school first drops departments the server no longer lists, and it
                // lets the loop insert without an existence check.
                deleteBySchool(schoolId, db);
                for (CampusDepartment department : departments) {
                    // insertDepartment writes school_id into _school_id, so it must be set on each
                    // department before the insert.
                    department.school_id = schoolId;
                    insertDepartment(department, db);
                }
                // The new sync time goes through the same handle only after every insert has run,
                // so a failed insert leaves the old time and a later call retries.
                SyncTimeStore.getInstance().updateAfter(db, "_faculty_" + schoolId,
                        String.valueOf(System.currentTimeMillis()));
                notifyChanged(null);
            }
            return false;
        }
    }


    /**
     * These overrides cast the ServerEntity to CampusDepartment, so passing any other entity type
     * throws ClassCastException.
     */
    @Override
    public void saveEntity(ServerEntity t, SQLiteDatabase writeableDB) throws Exception {
        saveDepartment((CampusDepartment) t, writeableDB);
    }

    @Override
    public boolean notifyChanged(ServerEntity t) throws Exception {
        return notifyChanged((CampusDepartment) t);
    }

    @Override
    public void deleteEntity(ServerEntity t, SQLiteDatabase writeableDB) throws Exception {
        deleteDepartment((CampusDepartment) t, writeableDB);
    }

    /**
     * Upserts by _server_id; the existence check reads through OldDatabaseHelper, not through the
     * writable handle passed in.
     */
    public void saveDepartment(CampusDepartment department, SQLiteDatabase writableDB)
            throws Exception {
        if (existsDepartment(department)) {
            updateDepartment(department, writableDB);
        } else {
            insertDepartment(department, writableDB);
        }
    }

    public void updateDepartment(CampusDepartment department, SQLiteDatabase writableDB)
            throws Exception {
        // Only the name is changed; the row keeps its _school_id.
        String sql = "UPDATE _faculty SET _name = ? WHERE _server_id = ? ";
        writableDB.execSQL(
                sql,
                new String[]{department.name, department.getId()});
    }

    public void insertDepartment(CampusDepartment department, SQLiteDatabase writableDB)
            throws Exception {
        String sql = "INSERT INTO _faculty (_server_id, _name, _school_id ) VALUES (?,?,?)";
        writableDB.execSQL(
                sql,
                new String[]{
                        department.getId(), department.name, department.school_id});
    }

    public void deleteDepartment(CampusDepartment department, SQLiteDatabase writableDB)
            throws Exception {
        String sql = "DELETE FROM _faculty WHERE _server_id= ?";
        writableDB.execSQL(sql, new Object[]{department.getId()});
    }

    public void deleteBySchool(String schoolId, SQLiteDatabase writableDB)
            throws Exception {
        String sql = "DELETE FROM _faculty WHERE _school_id= ?";
        writableDB.execSQL(sql, new Object[]{schoolId});
    }

    public boolean existsDepartment(CampusDepartment department) throws Exception {
        boolean rst = false;
        String sql = "SELECT _id FROM _faculty WHERE 1=1 AND _server_id = ?";
        Cursor cursor = OldDatabaseHelper.getInstance().rawQuery(sql,
                new String[]{String.valueOf(department.getId())});
        // A null cursor counts as not existing, so saveDepartment then inserts.
        if (cursor != null) {
            rst = cursor.getCount() > 0;
            cursor.close();
        }
        return rst;
    }

    /**
     * Returns false whether or not a notification was sent, and ignores the department it is
     * given.
     */
    public boolean notifyChanged(CampusDepartment department) throws Exception {
        if (context != null) {
            context.getContentResolver().notifyChange(CampusUris.facultyQueryUri, null);
        }
        return false;
    }

    @Override
    protected Class<CampusDepartment> getEntityClass() {
        return CampusDepartment.class;
    }

    public Cursor queryDepartments(Context context, String schoolId) {
        this.context = context;
        // String.valueOf turns a null schoolId into the text null before escaping, so the query
        // matches rows whose _school_id is that text. The caller must close the returned cursor.
        String sql = "SELECT * FROM _faculty WHERE _school_id = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(schoolId));
        return OldDatabaseHelper.getInstance().rawQuery(sql);
    }
}
