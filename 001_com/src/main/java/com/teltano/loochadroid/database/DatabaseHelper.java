/*
 * Builds and migrates one user's SQLite database at schema version 41 on top of OldDatabaseHelper.
 * Each schema change is a private step method. onUpgrade runs the steps after the stored version
 * one version at a time. onCreate calls most of the same steps in the same order after
 * super.onCreate, so a fresh database reaches the same shape. Steps depend on earlier ones, since
 * most alter tables that earlier steps or the superclass created. clearTables drops or empties the
 * user's tables inside one transaction.
 */
package com.teltano.loochadroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper extends OldDatabaseHelper {

    /**
     * The file name comes from getOldDbName(userId), so each user id gets its own database.
     * Raising 41 is what makes onUpgrade run on existing files; a new version also needs an
     * oldVersion block at the end of onUpgrade and a matching call at the end of onCreate.
     */
    public DatabaseHelper(Context context, String userId) {
        super(context, getOldDbName(userId), null, 41, userId);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        recreateInformationTable(db);// 4
        noOpUpgradeTo6(db);
        resetActivitiesWithEnterFlag(db);// 7
        noOpUpgradeTo8(db);
        noOpUpgradeTo9(db);
        createCityTableAndSchoolColumns(db);// 10
        addActivityCountColumns(db);// 12
        createUserRankTable(db);// 14
        createNoticesAndParticipantsTables(db);// 15
        createContactInviteTable(db);// 16
        // Must follow the two calls above: it adds columns to _notices and _contact_invite, which
        // they create, and SQLite's ALTER TABLE fails on a missing table.
        addNoticeGroupColumns(db);// 17
        resetActivitiesAndAddColumns(db);// 18
        createFlowControlTable(db);// 19
        addUserRankTypeColumn(db);// 20
        addRedirectPageColumns(db);// 22
        // Alters both _notices and _user_rank, so it has to come after createUserRankTable and
        // createNoticesAndParticipantsTables.
        addNoticeStationeryColumns(db);// 24
        addSchoolShortNameColumn(db);// 25
        addActivityVerifyAndFlagColumns(db);// 26
        addParticipantPinyinColumn(db);// 27
        addParticipantGenderAndVotingColumns(db);// 30
        addParticipantUrlAndGroupColumns(db);// 31
        addActivityCommunityNameColumn(db);// 32
        addActivitySchoolTypeColumn(db);// 34
        noOpUpgradeTo36(db);
        addUserRankProfileColumns(db);// 37
        addActivityNeedLoginColumn(db);
        noOpUpgradeTo40(db);
        // Runs last, as in onUpgrade, deleting every row of _sync_times, _activities and
        // _participants.
        clearSyncAndActivities(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // steps through every schema version in turn, starting at oldVersion
        if (oldVersion == 2) {
            createTables(db);
            oldVersion++;
        }
        if (oldVersion == 3) {
            recreateInformationTable(db);// 4
            oldVersion++;
        }
        // Versions with no schema change only bump the counter; dropping such a block would stop
        // the chain there, because no later if would match.
        if (oldVersion == 4) {
            oldVersion++;
        }
        if (oldVersion == 5) {
            noOpUpgradeTo6(db);
            oldVersion++;
        }
        if (oldVersion == 6) {
            resetActivitiesWithEnterFlag(db);// 7
            oldVersion++;
        }
        if (oldVersion == 7) {
            noOpUpgradeTo8(db);
            oldVersion++;
        }
        if (oldVersion == 8) {
            noOpUpgradeTo9(db);
            oldVersion++;
        }
        if (oldVersion == 9) {
            createCityTableAndSchoolColumns(db);// 10
            oldVersion++;
        }
        if (oldVersion == 10) {
            oldVersion++;
        }
        if (oldVersion == 11) {
            addActivityCountColumns(db);// 12
            oldVersion++;
        }
        if (oldVersion == 12) {
            oldVersion++;
        }
        if (oldVersion == 13) {
            createUserRankTable(db);// 14
            oldVersion++;
        }
        if (oldVersion == 14) {
            createNoticesAndParticipantsTables(db);// 15
            oldVersion++;
        }
        if (oldVersion == 15) {
            createContactInviteTable(db);// 16
            oldVersion++;
        }
        if (oldVersion == 16) {
            addNoticeGroupColumns(db);// 17
            oldVersion++;
        }
        if (oldVersion == 17) {
            resetActivitiesAndAddColumns(db);// 18
            oldVersion++;
        }
        if (oldVersion == 18) {
            createFlowControlTable(db);// 19
            // Only the upgrade path dedupes _friends; onCreate has no matching call.
            cleanDuplicateFriends(db);
            oldVersion++;
        }
        if (oldVersion == 19) {
            addUserRankTypeColumn(db);// 20
            oldVersion++;
        }
        if (oldVersion == 20) {
            oldVersion++;
        }
        if (oldVersion == 21) {
            addRedirectPageColumns(db);// 22
            oldVersion++;
        }
        if (oldVersion == 22) {
            oldVersion++;
        }
        if (oldVersion == 23) {
            addNoticeStationeryColumns(db);// 24
            oldVersion++;
        }
        if (oldVersion == 24) {
            addSchoolShortNameColumn(db);// 25
            oldVersion++;
        }
        if (oldVersion == 25) {
            addActivityVerifyAndFlagColumns(db);// 26
            oldVersion++;
        }
        if (oldVersion == 26) {
            addParticipantPinyinColumn(db);// 27
            oldVersion++;
        }
        if (oldVersion == 27) {
            oldVersion++;
        }
        if (oldVersion == 28) {
            oldVersion++;
        }
        if (oldVersion == 29) {
            addParticipantGenderAndVotingColumns(db);// 30
            oldVersion++;
        }
        if (oldVersion == 30) {
            addParticipantUrlAndGroupColumns(db);// 31
            oldVersion++;
        }
        if (oldVersion == 31) {
            addActivityCommunityNameColumn(db);// 32
            oldVersion++;
        }
        if (oldVersion == 32) {
            // A data-only step with no schema change, and onCreate has no matching call.
            resetContactInviteAndMessages(db);
            oldVersion++;
        }
        if (oldVersion == 33) {
            addActivitySchoolTypeColumn(db);// 34
            oldVersion++;
        }
        if (oldVersion == 34) {
            oldVersion++;
        }
        if (oldVersion == 35) {
            noOpUpgradeTo36(db);
            oldVersion++;
        }
        if (oldVersion == 36) {
            addUserRankProfileColumns(db);
            oldVersion++;
        }
        if (oldVersion == 37) {
            oldVersion++;
        }
        if (oldVersion == 38) {
            addActivityNeedLoginColumn(db);
            oldVersion++;
        }
        if (oldVersion == 39) {
            noOpUpgradeTo40(db);
            oldVersion++;
        }
        if (oldVersion == 40) {
            // Last step; a version 42 block would go after this one and test oldVersion == 41.
            clearSyncAndActivities(db);
            oldVersion++;
        }
    }

    /**
     * Deletes every row of the three tables but keeps their schema; WHERE 1=1 matches all rows, as
     * does a bare DELETE.
     */
    private void clearSyncAndActivities(SQLiteDatabase db) {
        db.execSQL("DELETE FROM _sync_times WHERE 1=1");
        db.execSQL("DELETE FROM _activities;");
        db.execSQL("DELETE FROM _participants;");
    }

    private void noOpUpgradeTo40(SQLiteDatabase db) {
    }

    private void addActivityNeedLoginColumn(SQLiteDatabase db) {
        // SQLite's ADD COLUMN fails if the column already exists, so each of these steps must run
        // once per file; existing rows read a new column without a default as null.
        db.execSQL("ALTER TABLE _activities ADD COLUMN _need_login TEXT; ");
    }

    /**
     * _update_time is declared LONG; in SQLite that type name gives NUMERIC affinity, not INTEGER.
     */
    private void addUserRankProfileColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _gender INTEGER; ");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _birthday TEXT; ");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _update_time LONG; ");// 增加最新查询数据时间戳
    }

    private void noOpUpgradeTo36(SQLiteDatabase db) {
    }

    private void addActivitySchoolTypeColumn(SQLiteDatabase db) {
        // Rows already in _activities get the default '0' for _school_type.
        db.execSQL("ALTER TABLE _activities ADD COLUMN _school_type TEXT DEFAULT '0'; ");
    }

    /**
     * Empties _contact_invite and, for every row of _personal_messages, copies _display_time into
     * _update_time.
     */
    private void resetContactInviteAndMessages(SQLiteDatabase db) {
        db.execSQL("DELETE FROM _contact_invite");
        db.execSQL("UPDATE _personal_messages SET _update_time = _display_time");
    }

    private void addActivityCommunityNameColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _activities ADD COLUMN _community_name TEXT; ");
    }

    /**
     * One step touches two tables: _url goes on _participants and _community_group_id on
     * _activities.
     */
    private void addParticipantUrlAndGroupColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _participants ADD COLUMN _url TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _community_group_id TEXT; ");
    }

    private void addParticipantGenderAndVotingColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _participants ADD COLUMN _gender  TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _voting_start  TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _voting_end  TEXT; ");
    }

    private void addParticipantPinyinColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _participants ADD COLUMN _pinyin TEXT; ");
    }

    /**
     * Adds seven flag and state columns to _activities; existing rows get 0 for _scope_flag and
     * _order_flag, '0' for _query_id and null for the rest.
     */
    private void addActivityVerifyAndFlagColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _activities ADD COLUMN _verifystate TEXT; ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _scope_flag INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _enroll_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _result_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _play_flag TEXT ;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _order_flag INTEGER DEFAULT 0;");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _query_id TEXT DEFAULT '0';");

        // Created without IF NOT EXISTS, unlike the two tables below, so this statement fails if
        // _activity_result_player already exists. Its _id is declared LONG, so it is not an alias
        // of the rowid, which needs the exact type INTEGER PRIMARY KEY.
        db.execSQL("CREATE TABLE _activity_result_player (_id LONG PRIMARY KEY,_avatar TEXT,_activity_id TEXT,_enterprise_id TEXT,_time TEXT,_name TEXT,_type INTEGER,_user_id TEXT,_verifyState TEXT);");
        // an activity's results (its group's result posts) and their members, as ActActivityResult lists them
        db.execSQL("CREATE TABLE IF NOT EXISTS _activity_result_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,_message_Id TEXT,_group_Id TEXT,_label TEXT,_time TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS _activity_result_member (_id INTEGER PRIMARY KEY AUTOINCREMENT,_activity_id TEXT,_message_id TEXT,_user_id TEXT,_avatar TEXT,_name TEXT,_verifyState TEXT,_time TEXT);");
    }

    private void addSchoolShortNameColumn(SQLiteDatabase db) {
        // Clears _school first, so no existing school row is left with a null _short_name; WHERE 1
        // matches every row.
        db.execSQL("DELETE FROM _school WHERE 1");
        db.execSQL("ALTER TABLE _school ADD COLUMN _short_name TEXT ");
    }

    private void addNoticeStationeryColumns(SQLiteDatabase db) {
        // Needs _notices (version 15) and _user_rank (version 14); the two count columns start at
        // 0 on old rows.
        db.execSQL("ALTER TABLE _notices ADD COLUMN _stationery_name TEXT ;");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _stationery_font_size INTEGER ;");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _stationery_text_color TEXT ;");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _boy_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _girl_count INTEGER DEFAULT 0");
    }

    protected void addRedirectPageColumns(SQLiteDatabase db) {
        // LIKE 'homepage%' removes every sync-time row whose _name starts with homepage, ignoring
        // ASCII case as SQLite's LIKE does by default.
        db.execSQL("delete from _sync_times where _name like 'homepage%';");

        db.execSQL("ALTER TABLE _activities ADD COLUMN _redirect_page TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _redirect_page_param TEXT ");
    }

    private void addUserRankTypeColumn(SQLiteDatabase db) {
        // SQLite lets ADD COLUMN add a NOT NULL column only when it has a non-null default; here
        // every existing row gets -1.
        db.execSQL("ALTER TABLE _user_rank ADD COLUMN _rank_type INTEGER NOT NULL DEFAULT -1");
    }

    /**
     * Besides creating _flow_control, this version step empties _contact_invite and adds two
     * picture columns to _notices, so it needs both tables.
     */
    private void createFlowControlTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _flow_control (_id INTEGER PRIMARY KEY AUTOINCREMENT, _type INTEGER DEFAULT 4, _url TEXT, _r_size_wifi INTEGER DEFAULT 0, _s_size_wifi INTEGER DEFAULT 0, _r_size_mobile INTEGER DEFAULT 0, _s_size_mobile INTEGER DEFAULT 0, _date INTEGER DEFAULT 0 );");

        db.execSQL("DELETE FROM _contact_invite");
        // 新增两个图片字段
        db.execSQL("ALTER TABLE _notices ADD COLUMN _owner_pic TEXT");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _other_pic TEXT");
    }

    /**
     * For every _friend_id that has a row with _record_id '0', deletes that friend's other rows,
     * then sets _flag 1 on all '0' rows. Example: rows (friend 7, record '0') and (friend 7,
     * record '12') leave only the first, now flagged 1; a friend whose rows are all nonzero is
     * untouched.
     */
    private void cleanDuplicateFriends(SQLiteDatabase db) {
        String STRSQL = "DELETE from _friends WHERE _record_id!='0' AND _friend_id in (select _friend_id from _friends where _record_id = '0')";
        db.execSQL(STRSQL);

        STRSQL = "UPDATE _friends SET _flag = 1 where _record_id = '0'";
        db.execSQL(STRSQL);
    }

    /**
     * Empties _activities before adding its columns, so no old row takes the new columns'
     * defaults; also creates _invite_reward.
     */
    private void resetActivitiesAndAddColumns(SQLiteDatabase db) {
        db.execSQL("DELETE FROM _activities");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _template INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _type_name INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _interacting_end INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE _activities ADD COLUMN _home_page INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _state INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _only_school TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _attribute INTEGER DEFAULT 1");

        db.execSQL("ALTER TABLE _activities ADD COLUMN _detail_link TEXT ");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _result_link TEXT ");


        db.execSQL("CREATE TABLE _invite_reward (_id INTEGER PRIMARY KEY AUTOINCREMENT, _user_id TEXT, _name TEXT, _avatar TEXT, _enterprise_id TEXT, _mobile TEXT, _count TEXT, _money TEXT, _receive TEXT);");
    }


    /**
     * Adds columns to _notices and _contact_invite and creates _action_credit, whose LONG _id is
     * an ordinary primary key rather than a rowid alias.
     */
    private void addNoticeGroupColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_id TEXT ");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_name TEXT ");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_old_name TEXT ");
        db.execSQL("ALTER TABLE _notices ADD COLUMN _group_logo TEXT ");
        db.execSQL("ALTER TABLE _contact_invite ADD COLUMN _pinyin TEXT ");
        db.execSQL("ALTER TABLE _contact_invite ADD COLUMN _is_uploaded TEXT ");
        db.execSQL("CREATE TABLE _action_credit (_id LONG PRIMARY KEY, _type INTEGER, _name TEXT, _add_credit_min LONG, _add_credit_max LONG, _decrease_credit_min LONG, _decrease_credit_max LONG);");
    }

    private void createContactInviteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _contact_invite(_id INTEGER PRIMARY KEY AUTOINCREMENT,_display_name TEXT,_contact_id TEXT,_number TEXT,_photo_id TEXT,_version TEXT,_is_friend TEXT,_is_registered TEXT,_user_id TEXT);");
    }

    private void createNoticesAndParticipantsTables(SQLiteDatabase db) {
        // Both tables declare _id LONG PRIMARY KEY, so _id is an ordinary unique column, not the
        // rowid alias that the AUTOINCREMENT tables here get.
        db.execSQL("CREATE TABLE _notices(_id LONG PRIMARY KEY,_user_id TEXT, _user_name TEXT, _user_avatar TEXT, _enterprise_id TEXT, _time TEXT, _title TEXT, _message TEXT, _type INTEGER, _unread_flag INTEGER, _messageid TEXT, _message_obj_type INTEGER, _object_json TEXT, _commendation_count LONG, _comment_count LONG, _share_count LONG );");
        db.execSQL("CREATE TABLE _participants(_id LONG PRIMARY KEY ,_activity_id TEXT, _user_id TEXT, _user_name TEXT, _user_avatar TEXT, _schoolname TEXT, _departname TEXT, _vote_count INTEGER, _enter_time LONG, _enter_day LONG, _is_announced INTEGER, _is_promotion INTEGER );");

    }

    private void createUserRankTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _user_rank (_id INTEGER PRIMARY KEY AUTOINCREMENT,_user_id TEXT,_name TEXT,_avatar TEXT,_enterprise_id TEXT,_praise_sum INTEGER,_depart_name TEXT,_group_id TEXT,_school_name TEXT);");

        db.execSQL("ALTER TABLE _activities ADD COLUMN _page_logo TEXT");

    }

    private void addActivityCountColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE _activities ADD COLUMN _praise_count TEXT");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _message_count TEXT");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _image_count TEXT");
    }

    /**
     * Clears _province and _school before adding columns, so no old row holds the new _provincity
     * default of 0 or a null _city_id.
     */
    private void createCityTableAndSchoolColumns(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _citys (_id INTEGER PRIMARY KEY AUTOINCREMENT,_server_id TEXT,_name TEXT,_province_id INTEGER);");

        db.execSQL("DELETE FROM _province");
        db.execSQL("ALTER TABLE _province ADD COLUMN _provincity INTEGER DEFAULT 0 ");

        db.execSQL("DELETE FROM _school");
        db.execSQL("ALTER TABLE _school ADD COLUMN _city_id TEXT ");
    }

    private void noOpUpgradeTo9(SQLiteDatabase db) {
    }

    private void noOpUpgradeTo8(SQLiteDatabase db) {
    }

    /**
     * The inner braces only scope the two statements; the table is emptied before _enter_flag is
     * added.
     */
    private void resetActivitiesWithEnterFlag(SQLiteDatabase db) {
        {
            db.execSQL("DELETE FROM _activities");
            db.execSQL("ALTER TABLE _activities ADD COLUMN _enter_flag TEXT");
        }
    }

    private void noOpUpgradeTo6(SQLiteDatabase db) {
    }

    private void recreateInformationTable(SQLiteDatabase db) {
        // Dropping before creating discards any old _information rows and lets this step run on a
        // file with or without the table; it also adds _telecom_flag to _activities.
        db.execSQL("DROP TABLE IF EXISTS _information");
        db.execSQL("CREATE TABLE _information (_id INTEGER PRIMARY KEY AUTOINCREMENT,_sequence TEXT,_type TEXT,_flag TEXT,_info_id_1 TEXT,_title_1 TEXT,_content_1 TEXT,_summary_1 TEXT,_image_1 TEXT,_addtime_1 TEXT,_m_width_1 TEXT,_m_height_1 TEXT,_s_width_1 TEXT,_s_height_1 TEXT,_info_id_2 TEXT,_title_2 TEXT,_content_2 TEXT,_summary_2 TEXT,_image_2 TEXT,_addtime_2 TEXT,_m_width_2 TEXT,_m_height_2 TEXT,_s_width_2 TEXT,_s_height_2 TEXT);");
        db.execSQL("ALTER TABLE _activities ADD COLUMN _telecom_flag TEXT");
    }

    @Override
    protected void clearTables(SQLiteDatabase db, boolean hotData) {
        try {
            db.beginTransaction();
            // 删除与个人有关的表
            db.execSQL("DROP TABLE IF EXISTS _weather");// 天气
            db.execSQL("DROP TABLE IF EXISTS _phone_info");
            db.execSQL("DROP TABLE IF EXISTS _user_course_info");

            db.execSQL("DROP TABLE IF EXISTS _pair_recommend");
            db.execSQL("DROP TABLE IF EXISTS _task_user_info");
            db.execSQL("DROP TABLE IF EXISTS _space_messages");
            db.execSQL("DROP TABLE IF EXISTS _space_message_credit");
            db.execSQL("DROP TABLE IF EXISTS _space_mcontents");
            db.execSQL("DROP TABLE IF EXISTS _compete_info");
            db.execSQL("DROP TABLE IF EXISTS _friends_news");//好友新鲜事
            db.execSQL("DROP TABLE IF EXISTS _waterfall");

            db.execSQL("DROP TABLE IF EXISTS _waterfall_hot");

            db.execSQL("DROP TABLE IF EXISTS _space_comments");
            db.execSQL("DROP TABLE IF EXISTS _information_comment");
            db.execSQL("DROP TABLE IF EXISTS _information_mcontents");
            db.execSQL("DROP TABLE IF EXISTS _information_content");
            db.execSQL("DROP TABLE IF EXISTS _funny_test");
            db.execSQL("DROP TABLE IF EXISTS _information_homepage");
            db.execSQL("DROP TABLE IF EXISTS _photo_space");
            db.execSQL("DROP TABLE IF EXISTS _photo_wall");// 相册墙
            db.execSQL("DROP TABLE IF EXISTS _newest_news");
            db.execSQL("DROP TABLE IF EXISTS _space_hot_score");
            db.execSQL("DROP TABLE IF EXISTS _contacts");// 通讯录
            db.execSQL("DROP TABLE IF EXISTS _user_profiles");
            db.execSQL("DROP TABLE IF EXISTS _friends");
            db.delete("_notifications", "1", null);
            db.execSQL("DROP TABLE IF EXISTS _conversations");
            db.execSQL("DROP TABLE IF EXISTS _personal_messages");
            db.execSQL("DROP TABLE IF EXISTS _pms_mcontents");
            db.execSQL("DROP TABLE IF EXISTS _sync_files");
            db.delete("_sync_times", "1", null);
            db.delete("_uploads", "1", null);
            db.execSQL("DROP TABLE IF EXISTS _push_call_log");
            db.execSQL("DROP TABLE IF EXISTS _group_members");
            db.execSQL("DROP TABLE IF EXISTS _enterprises");
            db.execSQL("DROP TABLE IF EXISTS _departments");
            db.execSQL("DROP TABLE IF EXISTS _follows");
            db.execSQL("DROP TABLE IF EXISTS _meetings");
            db.execSQL("DROP TABLE IF EXISTS _meeting_rooms");
            db.execSQL("DROP TABLE IF EXISTS _meeting_attendants");
            db.execSQL("DROP TABLE IF EXISTS _customers");
            db.execSQL("DROP TABLE IF EXISTS _customer_business");
            db.delete("_province", "1", null);
            db.delete("_school", "1", null);
            db.delete("_faculty", "1", null);

            db.delete("_activities", "1", null);
            db.delete("_proposers", "1", null);
            db.delete("_information", "1", null);

            db.execSQL("DROP TABLE IF EXISTS _parttime_job");
            db.execSQL("DROP TABLE IF EXISTS _secret_crush");
            db.execSQL("DROP TABLE IF EXISTS _information_setting");

            db.execSQL("DROP TABLE IF EXISTS _act_counts_by_type");
            db.execSQL("DROP TABLE IF EXISTS _activity_result_message");
            db.execSQL("DROP TABLE IF EXISTS _activity_result_member");
            db.execSQL("DROP TABLE IF EXISTS _friend_recommend");
            db.execSQL("DROP TABLE IF EXISTS _gtype");


            db.delete("_user_rank", "1", null);
            db.delete("_notices", "1", null);
            db.delete("_action_credit", "1", null);
            db.delete("_invite_reward", "1", null);

            db.execSQL("DROP TABLE IF EXISTS _goods");
            db.execSQL("DROP TABLE IF EXISTS _commodity");
            db.execSQL("DROP TABLE IF EXISTS _user_nearby");
            db.execSQL("DROP TABLE IF EXISTS _channels");
            db.execSQL("DROP TABLE IF EXISTS _schedules");
            db.execSQL("DROP TABLE IF EXISTS _videos");
            db.execSQL("DROP TABLE IF EXISTS _funny_test_record");
            db.execSQL("DROP TABLE IF EXISTS _school_info");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


}
