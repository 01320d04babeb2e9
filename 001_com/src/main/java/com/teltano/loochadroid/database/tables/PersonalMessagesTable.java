/*
 * Defines the _personal_messages table: conversation fields such as the other party, direction,
 * time, unread and status, followed by message-content columns. Those come from a
 * MessageContentTable configured with voice, music, photo, video, extra type and BLOB contents,
 * but without thumb sizes or second thumbs. Upgrades come in two parts. getUpgradeStatements
 * supplies index creation for versions below 7. getUpgradeColumns returns columns added by
 * threshold, plus those from the same content configuration. Both defineColumns and
 * getUpgradeColumns build that fragment with an identical chain, so the two must stay in step.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessagesTable extends TableSchema {

	@Override
	public String getTableName() {
		return "_personal_messages";
	}

	@Override
	public int getVersion() {
		return 7;
	}

	@Override
	public void defineColumns(List<String> columns) {
		columns.add(SqlColumnBuilder.buildPrimaryKeyColumn("_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_message_type", ColumnType.INTEGER, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_other_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_other_name", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_other_avatar", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_direction", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumn("_time", ColumnType.LONG));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_unread", ColumnType.INTEGER, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_enterprise_id", ColumnType.TEXT));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, "0"));
 		columns.add(SqlColumnBuilder.buildColumnWithDefault("_conversation_type", ColumnType.INTEGER, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_conversation_text", ColumnType.TEXT));
		// The order of the chain matters: the true constructor turns thumb sizes on, and
		// setThumbSizeEnabled(false) after it turns them back off. The content columns are
		// _text_message, the voice and music groups, photo count with _thumb_1_url, video count
		// with _video_thumb_1_url, _extra_mcontent_type and a BLOB _mcontents_buf.
		new MessageContentTable(true).setBlobContents(true).setThumbSizeEnabled(false)
				.setExtraContentTypeEnabled(true).setSecondThumbEnabled(false).defineColumns(columns);
	}

	@Override
	public boolean shouldRecreate() {
		return false;
	}
	@Override
	public List<String> getUpgradeStatements(int oldVersion) {
		List<String> statements = new ArrayList<String>();
		// Six CREATE INDEX statements are returned together, only when oldVersion is below 7. Each
		// statement names _personal_messages directly, so changing getTableName's value means
		// editing them too.
		if(oldVersion < 7) {
			statements.add("CREATE INDEX _pm_time_index ON _personal_messages (_time);");
			statements.add("CREATE INDEX _pm_message_id_index ON _personal_messages (_id);");
			statements.add("CREATE INDEX _pm_other_id_index ON _personal_messages (_other_id);");
			statements.add("CREATE INDEX _pm_enterprise_id_index ON _personal_messages (_enterprise_id);");
			statements.add("CREATE INDEX _pm_other_enterprise_id_index ON _personal_messages (_other_id, _enterprise_id);");
			statements.add("CREATE INDEX _pm_read_id_index ON _personal_messages (_other_id, _enterprise_id, _unread, _direction);");
		}
		return statements;
	}
	@Override
	public List<String> getUpgradeColumns(int oldVersion) {
		List<String> columns = new ArrayList<String>();
		// Example: oldVersion 8 skips this block. It gets _mcontents_type, the two video sizes,
		// _sensitive, _local_time and _sys_flag, six definitions in all. The content fragment adds
		// none, because second thumbs are off.
		if(oldVersion < 8) {
			columns.add(SqlColumnBuilder.buildSimpleColumn("_thumb_1_w",ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildSimpleColumn("_thumb_1_h",ColumnType.INTEGER));
		}
		if(oldVersion < 9){
			columns.add(SqlColumnBuilder.buildSimpleColumn("_mcontents_type",ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildSimpleColumn("_video_thumb_1_w",ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildSimpleColumn("_video_thumb_1_h",ColumnType.INTEGER));
		}
		if(oldVersion < 23){
			columns.add(SqlColumnBuilder.buildSimpleColumn("_sensitive",ColumnType.INTEGER));
		}
		if(oldVersion < 24){
			columns.add(SqlColumnBuilder.buildSimpleColumn("_local_time", ColumnType.LONG));
			columns.add(SqlColumnBuilder.buildSimpleColumn("_sys_flag",ColumnType.INTEGER));
		}
		// This chain must match the one in defineColumns. With second thumbs off,
		// MessageContentTable's upgrade list is empty for every oldVersion.
		columns.addAll(new MessageContentTable(true).setBlobContents(true).setThumbSizeEnabled(false)
				.setExtraContentTypeEnabled(true).setSecondThumbEnabled(false).getUpgradeColumns(oldVersion));
		return columns;
	}
}
