/*
 * Defines the _conversations summary table, which holds one row per (_id, _category) pair, and the
 * SQLite triggers that keep each row in step with the newest message in the message tables.
 * defineColumns supplies the column definitions. getUpgradeColumns and getUpgradeStatements return
 * DDL chosen by the stored version. The version blocks are independent ifs rather than else-ifs,
 * so an old database receives every block above its version. Every insert or update trigger
 * follows one pattern: create the row if absent, copy the message's fields only when it is not
 * older than the row, then bump _unread. Every delete trigger rebuilds the row from the newest
 * remaining message.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hash come from the base class and compare only getTableName(), so every instance of
 * this class is equal to every other.
 */
public class ConversationTable extends TableSchema {

    /**
     * The trigger SQL below writes _conversations literally instead of calling this method, so
     * renaming the table also means editing those strings.
     */
    @Override
    public String getTableName() {
        return "_conversations";
    }

    @Override
    public int getVersion() {
        return 7;
    }

    /**
     * Appends each column definition, then a table constraint, to the caller's list. _top_up,
     * _unread, _status and _at_flag default to 0. The triggers depend on that: they insert only
     * _id and _category, then run _unread=_unread+1, which would stay NULL if _unread started as
     * NULL.
     */
    @Override
    public void defineColumns(List<String> columns) {
        // _id and _category are the only values the triggers supply on the INSERT OR IGNORE, so
        // these two must always be present.
        columns.add(SqlColumnBuilder.buildNotNullColumn("_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildNotNullColumn("_category", ColumnType.INTEGER));
        // _original_id holds the _id of the source message the row currently shows; each delete
        // trigger fires only when the deleted row matches it.
        columns.add(SqlColumnBuilder.buildColumn("_original_id", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_avatar", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_title", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_message", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumn("_direction", ColumnType.TEXT));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_top_up", ColumnType.INTEGER, "0"));
        // _time starts as NULL on a freshly inserted row, and each trigger's "_time IS NULL" test
        // lets the first message fill the row whatever its time.
        columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_unread", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "0"));
        columns.add(SqlColumnBuilder.buildColumnWithDefault("_at_flag", ColumnType.INTEGER, "0"));
        // The (_id, _category) uniqueness turns the triggers' INSERT OR IGNORE into a no-op when
        // the row already exists, and lets one _id have separate rows in different categories.
        columns.add(SqlColumnBuilder.buildUniqueConstraint("_id", "_category"));
    }

    /**
     * Returns an empty list, never null, once oldVersion is 9 or more. For oldVersion 8 it returns
     * one definition, the _meta_info column that the _gp_chat, _group_msg and chat room triggers
     * write.
     */
    @Override
    public List<String> getUpgradeColumns(int oldVersion) {
        List<String> upgradeColumns = new ArrayList<>();
        if(oldVersion<9) {
            upgradeColumns.add(SqlColumnBuilder.buildSimpleColumn("_meta_info", ColumnType.TEXT));
        }
        return upgradeColumns;
    }

    /**
     * Builds an ordered list of SQL statements for the caller to run. For example, oldVersion 10
     * gets the 11, 15 and 24 blocks, and oldVersion 0 gets all of them. Each CREATE TRIGGER is
     * preceded by a DROP TRIGGER IF EXISTS of the same name, so running a block again replaces the
     * trigger instead of failing on a duplicate name.
     */
    @Override
    public List<String> getUpgradeStatements(int oldVersion) {
        List<String> statements = new ArrayList<>();
        if(oldVersion<7){
            // Adds an index on _category alone.
            statements.add("CREATE INDEX _conversation_category_index ON " + getTableName() + " (_category);");
            // Dropping first means the following CREATE UNIQUE INDEX does not fail on an existing
            // index of this name.
            statements.add("DROP INDEX IF EXISTS _conversation_id_categor_index;");
            statements.add("CREATE UNIQUE INDEX _conversation_id_categor_index ON " + getTableName() + " (_id,_category);");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_pm;");
            // Fires only when no category-7 row for the same person is newer. If
            // _extra_mcontent_type is NULL, NOT IN evaluates to NULL and the trigger does not
            // fire. Avatar and name use the message's value, else the row's own value, else the
            // matching _friends row. The preview changes only when the message is not older than
            // the row, but the unread bump ignores time. Example: the row's _time is 100 and an
            // unread message arrives at 90; the preview stays and _unread goes from 0 to 1.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_insert_pm " +
                    "AFTER INSERT ON _personal_messages " +
                    "  WHEN new._message_type=0 AND new._extra_mcontent_type NOT IN ('4', '36')" +//消息类型为普通聊天消息，且扩展内容类型不为4、36
                    "        AND NOT EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id AND c._category=7 AND new._time<c._time) " +//且最新一条accost消息更早
                    " BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._other_id, 0);" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar= CASE WHEN new._other_avatar IS NOT NULL THEN new._other_avatar ELSE " +
                    "                                      (CASE WHEN _avatar IS NULL THEN (SELECT f._avatar FROM _friends f WHERE new._other_id=f._friend_id) ELSE _avatar END) END," +
                    "                             _name= CASE WHEN new._other_name IS NOT NULL THEN new._other_name ELSE " +
                    "                                      (CASE WHEN _name IS NULL THEN (SELECT f._name FROM _friends f WHERE new._other_id=f._friend_id) ELSE _name END) END," +
                    "                             _message=new._conversation_text," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status " +
                    "          WHERE _id=new._other_id AND _category=0 AND (new._time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._other_id AND _category=0 AND new._unread=1;" +//对方发来消息，未读+1
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=7;" +
                    "   END;");


            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_accost;");
            // The condition sees a row for this _id in any category, so an outgoing accost still
            // counts once a category-0 or category-10 row shares the _id. Unlike the category-0
            // trigger, there is no _friends fallback: a NULL avatar or name keeps the row's
            // current value. Deleting the category-0 row before the update means the person is
            // left with only the category-7 row.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_insert_accost " +
                    "AFTER INSERT ON _personal_messages " +
                    "  WHEN new._message_type=2 AND (new._direction='false' OR EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id)) " +//消息类型为搭讪，且方向为'false'或已有该用户的会话
                    "       AND NOT EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id AND c._category=0 AND new._time<c._time) " +//且最新一条普通聊天消息更早
                    " BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._other_id, 7);" +
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=0;" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar= CASE WHEN new._other_avatar IS NOT NULL THEN new._other_avatar ELSE _avatar END," +
                    "                             _name= CASE WHEN new._other_name IS NOT NULL THEN new._other_name ELSE _name END," +
                    "                             _message=new._conversation_text," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status " +
                    "          WHERE _id=new._other_id AND _category=7 AND (new._time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._other_id AND _category=7 AND new._unread=1;" +//对方发来搭讪，未读+1
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=0;" +//不管是谁发来的搭讪，都删除该用户的普通聊天会话
                    "   END;");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_delete;");
            // Each field is taken from the newest remaining _personal_messages row for the same
            // _other_id, of any message type. _avatar and _name are left as they were. Example:
            // rows at 100 (shown) and 80; deleting 100 copies the fields from 80. Deleting a
            // message the row does not show fails the WHEN, so _unread is not decremented even if
            // that message was unread. When no rows remain, the subqueries yield NULL and the
            // second UPDATE puts back old._time.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_delete " +
                    "AFTER DELETE ON _personal_messages " +
                    "   WHEN old._message_type IN (0, 2) AND EXISTS (SELECT 1 FROM _conversations c WHERE c._original_id=old._id AND c._category IN (0, 7)) " +//当且仅当被删除条目为普通会话或搭讪最新一条 才更新
                    "   BEGIN " +
                    "    UPDATE _conversations SET _original_id=(SELECT p._id FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                               _message=(SELECT p._conversation_text FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _direction=(SELECT p._direction FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _time=(SELECT p._time FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _unread=CASE WHEN old._unread=1 THEN _unread-1 ELSE _unread END," +//如果被删除的是未读消息，则未读-1
                    "                              _status=(SELECT p._status FROM _personal_messages p WHERE p._other_id=old._other_id ORDER BY p._time DESC LIMIT 1) " +
                    "           WHERE _original_id=old._id AND _id=old._other_id AND _category IN (0, 7);" +
                    "     UPDATE _conversations SET _time=old._time WHERE _id=old._other_id AND _category IN (0, 7) AND NOT EXISTS (SELECT 1 FROM _personal_messages p WHERE p._other_id=old._other_id);" +//若被删除的是最后一条消息，则保留最后一条消息的时间
                    "    END;");
        }

        // Below version 9, adds the _gp_chat triggers, which keep category-10 rows keyed by _mid,
        // and removes rows of three retired categories.
        if(oldVersion<9){
            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_gp_chat;");
            // The condition 1=1 makes this fire on every insert. Avatar and name are copied
            // straight from the message, NULL included, with no fallback. _smid goes into
            // _meta_info.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_insert_gp_chat " +
                    "AFTER INSERT ON _gp_chat " +
                    "  WHEN 1=1 " +
                    "  BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._mid, 10);" +
                    "   UPDATE _conversations SET _original_id=new._id," +
                    "                             _message=new._conversation_text," +
                    "                             _avatar=new._avatar," +
                    "                             _name=new._name," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status," +
                    "                              _meta_info=new._smid " +
                    "          WHERE _id=new._mid AND _category=10 AND (new._time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._mid AND _category=10 AND new._unread=1;" +//对方发来消息，未读+1
                    "  END;");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_delete_gp_chat;");
            // The WHEN matches _original_id in any category, but the body changes only the
            // category-10 row for old._mid. _name, but not _avatar or _direction, is refreshed
            // from the newest remaining _gp_chat row.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_delete_gp_chat " +
                    "AFTER DELETE ON _gp_chat " +
                    "   WHEN EXISTS (SELECT 1 FROM _conversations c WHERE c._original_id=old._id) " +//当且仅当被删除条目为最新一条 才更新
                    "  BEGIN " +
                    "    UPDATE _conversations SET _original_id=(SELECT p._id FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                               _message=(SELECT p._conversation_text FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                              _name=(SELECT p._name FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                              _time=(SELECT p._time FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1)," +
                    "                              _unread=CASE WHEN old._unread=1 THEN _unread-1 ELSE _unread END," +//如果被删除的是未读消息，则未读-1
                    "                              _status=(SELECT p._status FROM _gp_chat p WHERE p._mid=old._mid ORDER BY p._time DESC LIMIT 1) " +
                    "           WHERE _original_id=old._id AND _id=old._mid AND _category=10;" +
                    "     UPDATE _conversations SET _time=old._time WHERE _id=old._mid AND _category=10 AND NOT EXISTS (SELECT 1 FROM _gp_chat p WHERE p._mid=old._mid);" +//若被删除的是最后一条消息，则保留最后一条消息的时间
                    "    END;");

            // Removes every conversation row in categories 3, 5 and 8; none of the triggers in
            // this class create rows in those categories.
            statements.add("delete from _conversations where _category IN (3, 5, 8)");
        }

        // Below version 11, adds the _group_msg triggers, which keep category-6 rows keyed by
        // _owner_id and ordered by _create_time instead of _time.
        if(oldVersion<11){
            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_group_msg;");
            // _direction is always 'false' for these rows. _title takes the group name, _name the
            // publisher's name, and _meta_info the publisher id.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_insert_group_msg " +
                    "AFTER INSERT ON _group_msg " +
                    "  WHEN 1=1 " +
                    "  BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._owner_id, 6);" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar=new._logo," +
                    "                              _title=new._group_name," +
                    "                              _name=new._publisher_name," +
                    "                              _message=new._conversation_text," +
                    "                             _direction='false'," +
                    "                             _time=new._create_time," +
                    "                             _status=new._status," +
                    "                              _meta_info=new._publisher_id " +
                    "          WHERE _id=new._owner_id AND _category=6 AND (new._create_time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._owner_id AND _category=6 AND new._unread=1;" +//对方发来消息，未读+1
                    "  END;");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_delete_group_msg;");
            // Only _original_id, _message, _time, _unread and _status are rebuilt from the newest
            // remaining _group_msg row; the avatar, title and name keep the deleted message's
            // values.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_delete_group_msg " +
                    "AFTER DELETE ON _group_msg " +
                    "   WHEN EXISTS (SELECT 1 FROM _conversations c WHERE c._original_id=old._id AND c._category=6) " +//当且仅当被删除条目为最新一条 才更新
                    "   BEGIN " +
                    "    UPDATE _conversations SET _original_id=(SELECT p._id FROM _group_msg p WHERE p._owner_id=old._owner_id ORDER BY p._create_time DESC LIMIT 1)," +
                    "                               _message=(SELECT p._conversation_text FROM _group_msg p WHERE p._owner_id=old._owner_id ORDER BY p._create_time DESC LIMIT 1)," +
                    "                              _time=(SELECT p._create_time FROM _group_msg p WHERE p._owner_id=old._owner_id ORDER BY p._create_time DESC LIMIT 1)," +
                    "                              _unread=CASE WHEN old._unread=1 THEN _unread-1 ELSE _unread END," +//如果被删除的是未读消息，则未读-1
                    "                              _status=(SELECT p._status FROM _group_msg p WHERE p._owner_id=old._owner_id ORDER BY p._create_time DESC LIMIT 1) " +
                    "           WHERE _original_id=old._id AND _id=old._owner_id AND _category=6 ;" +
                    "     UPDATE _conversations SET _time=old._create_time WHERE _id=old._owner_id AND _category=6 AND NOT EXISTS (SELECT 1 FROM _group_msg p WHERE p._owner_id=old._owner_id);" +//若被删除的是最后一条消息，则保留最后一条消息的时间
                    "    END;");
        }
        // Below version 15, adds the _chat_room_message_v2 triggers, which keep category-9 rows
        // keyed by _owner_id.
        if(oldVersion<15){
            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_delete_chatroom;");
            // Here the displayed name falls back to _publisher_name only when _nick_name is NULL.
            // The insert trigger also falls back when it is an empty string, so the two can pick
            // different names for the same message.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_delete_chatroom " +
                    "AFTER DELETE ON _chat_room_message_v2 " +
                    "   WHEN EXISTS (SELECT 1 FROM _conversations c WHERE c._original_id=old._id AND c._category=9) " +//当且仅当被删除条目为最新一条 才更新
                    "  BEGIN " +
                    "    UPDATE _conversations SET _original_id=(SELECT p._id FROM _chat_room_message_v2 p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                               _message=(SELECT p._conversation_text FROM _chat_room_message_v2 p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _name=(SELECT CASE WHEN p._nick_name IS NOT NULL THEN p._nick_name ELSE p._publisher_name END AS _name " +
                    "                                    FROM _chat_room_message_v2 p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _time=(SELECT p._time FROM _chat_room_message_v2 p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1)," +
                    "                              _unread=CASE WHEN old._unread=1 THEN _unread-1 ELSE _unread END," +//如果被删除的是未读消息，则未读-1
                    "                              _status=(SELECT p._status FROM _chat_room_message_v2 p WHERE p._owner_id=old._owner_id ORDER BY p._time DESC LIMIT 1) " +
                    "           WHERE _original_id=old._id AND _id=old._owner_id AND _category=9;" +
                    "     UPDATE _conversations SET _time=old._time WHERE _id=old._owner_id AND _category=9 AND NOT EXISTS (SELECT 1 FROM _chat_room_message_v2 p WHERE p._owner_id=old._owner_id);" +//若被删除的是最后一条消息，则保留最后一条消息的时间
                    "    END;");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_insert_chatroom;");
            // An empty or NULL _nick_name shows _publisher_name instead. _direction is fixed to
            // 'false', and _meta_info keeps the publisher id.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_insert_chatroom " +
                    "AFTER INSERT ON _chat_room_message_v2 " +
                    "  WHEN 1=1 " +
                    "  BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._owner_id, 9);" +
                    "   UPDATE _conversations SET _original_id=new._id," +
                    "                             _message=new._conversation_text," +
                    "                             _name= CASE WHEN new._nick_name IS NOT NULL AND new._nick_name<>'' THEN new._nick_name ELSE new._publisher_name END," +
                    "                             _direction='false'," +
                    "                             _time=new._time," +
                    "                             _status=new._status," +
                    "                              _meta_info=new._publisher_id " +
                    "          WHERE _id=new._owner_id AND _category=9 AND (new._time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._owner_id AND _category=9 AND new._unread=1;" +//对方发来消息，未读+1
                    "  END;");
        }

        // Below version 24, adds AFTER UPDATE triggers for _gp_chat, _group_msg and two for
        // _personal_messages; chat room messages get none.
        if(oldVersion<24) {
            // These repeat the matching insert trigger bodies on AFTER UPDATE, including the
            // _unread increment when the updated row has _unread=1 and the old row did not, so an
            // edit of an unread message does not count it again. Changing one of a pair without
            // the other makes inserts and edits disagree.
            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_update_gp_chat;");
            // Fires on an update of any column. "old._unread IS NOT 1" treats a NULL old value as
            // not unread. Example: old 0 and new 1 adds one; old 1 and new 1 adds nothing; old 1
            // and new 0 does not subtract. Editing an older message leaves the preview alone,
            // because of the time test.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_update_gp_chat " +
                    "AFTER UPDATE ON _gp_chat " +
                    "  WHEN 1=1 " +
                    "  BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._mid, 10);" +
                    "   UPDATE _conversations SET _original_id=new._id," +
                    "                             _message=new._conversation_text," +
                    "                             _avatar=new._avatar," +
                    "                             _name=new._name," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status," +
                    "                              _meta_info=new._smid " +
                    "          WHERE _id=new._mid AND _category=10 AND (new._time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._mid AND _category=10 AND new._unread=1 AND old._unread IS NOT 1;" +//对方发来消息，未读+1
                    "  END;");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_update_pm;");
            // The WHEN looks only at new values. So an update that turns a row into a qualifying
            // type-0 message also creates or refreshes the category-0 row and deletes the
            // category-7 row, just as an insert would.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_update_pm " +
                    "AFTER UPDATE ON _personal_messages " +
                    "  WHEN new._message_type=0 AND new._extra_mcontent_type NOT IN ('4', '36')" +//消息类型为普通聊天消息，且扩展内容类型不为4、36
                    "        AND NOT EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id AND c._category=7 AND new._time<c._time) " +//且最新一条accost消息更早
                    " BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._other_id, 0);" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar= CASE WHEN new._other_avatar IS NOT NULL THEN new._other_avatar ELSE " +
                    "                                      (CASE WHEN _avatar IS NULL THEN (SELECT f._avatar FROM _friends f WHERE new._other_id=f._friend_id) ELSE _avatar END) END," +
                    "                             _name= CASE WHEN new._other_name IS NOT NULL THEN new._other_name ELSE " +
                    "                                      (CASE WHEN _name IS NULL THEN (SELECT f._name FROM _friends f WHERE new._other_id=f._friend_id) ELSE _name END) END," +
                    "                             _message=new._conversation_text," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status " +
                    "          WHERE _id=new._other_id AND _category=0 AND (new._time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._other_id AND _category=0 AND new._unread=1 AND old._unread IS NOT 1;" +//对方发来消息，未读+1
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=7;" +
                    "   END;");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_update_accost;");
            // As with the insert trigger, an edited accost removes the person's category-0 row,
            // even when the time test stops the preview from changing.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_update_accost " +
                    "AFTER UPDATE ON _personal_messages " +
                    "  WHEN new._message_type=2 AND (new._direction='false' OR EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id)) " +//消息类型为搭讪，且方向为'false'或已有该用户的会话
                    "       AND NOT EXISTS (SELECT 1 FROM _conversations c WHERE c._id=new._other_id AND c._category=0 AND new._time<c._time) " +//且最新一条普通聊天消息更早
                    " BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._other_id, 7);" +
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=0;" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar= CASE WHEN new._other_avatar IS NOT NULL THEN new._other_avatar ELSE _avatar END," +
                    "                             _name= CASE WHEN new._other_name IS NOT NULL THEN new._other_name ELSE _name END," +
                    "                             _message=new._conversation_text," +
                    "                             _direction=new._direction," +
                    "                             _time=new._time," +
                    "                             _status=new._status " +
                    "          WHERE _id=new._other_id AND _category=7 AND (new._time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._other_id AND _category=7 AND new._unread=1 AND old._unread IS NOT 1;" +//对方发来搭讪，未读+1
                    "   DELETE FROM _conversations WHERE _id=new._other_id AND _category=0;" +//不管是谁发来的搭讪，都删除该用户的普通聊天会话
                    "   END;");

            statements.add("DROP TRIGGER IF EXISTS update_conversations_on_update_group_msg;");
            // Mirrors the _group_msg insert trigger, except the unread count rises only when
            // _unread changes to 1.
            statements.add("CREATE TRIGGER " +
                    "update_conversations_on_update_group_msg " +
                    "AFTER UPDATE ON _group_msg " +
                    "  WHEN 1=1 " +
                    "  BEGIN " +
                    "   INSERT OR IGNORE INTO _conversations(_id, _category) VALUES (new._owner_id, 6);" +
                    "    UPDATE _conversations SET _original_id=new._id," +
                    "                             _avatar=new._logo," +
                    "                              _title=new._group_name," +
                    "                              _name=new._publisher_name," +
                    "                              _message=new._conversation_text," +
                    "                             _direction='false'," +
                    "                             _time=new._create_time," +
                    "                             _status=new._status," +
                    "                              _meta_info=new._publisher_id " +
                    "          WHERE _id=new._owner_id AND _category=6 AND (new._create_time>=_time OR _time IS NULL);" +
                    "   UPDATE _conversations SET _unread=_unread+1 WHERE _id=new._owner_id AND _category=6 AND new._unread=1 AND old._unread IS NOT 1;" +//对方发来消息，未读+1
                    "  END;");

        }
        // Never null here; the list is empty when oldVersion is 24 or more.
        return statements;
    }
}
