/*
 * Defines the _space_messages table. BaseSpaceTable supplies the id, owner, space and message type
 * and realtime columns, a cached RichContent entity supplies the content columns, and this class
 * appends status, failure job and blob buffer columns. The same entity instance serves both
 * createEntity and getUpgradeColumns, so created columns and upgrade columns come from one
 * configuration.
 */
package com.teltano.loochadroid.database.tables;

import com.teltano.loochadroid.utils.SqlColumnBuilder;

import java.util.ArrayList;
import java.util.List;

public class SpaceMessagesTable extends BaseSpaceTable {
	/**
	 * Content entity with extra content type, stationery and blob contents switched on. It adds
	 * large image, web link, micro video and a blob buffer after the inherited columns.
	 */
	public static class RichContent extends MessageContentTable {

		public RichContent() {
			super(true);
			setExtraContentTypeEnabled(true);
			setStationeryEnabled(true);
			setBlobContents(true);
		}

		@Override
		public void defineColumns(List<String> columns) {
			super.defineColumns(columns);
			columns.add(SqlColumnBuilder.buildColumn("_large_image", ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_large_width", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_large_height", ColumnType.INTEGER));
			columns.add(SqlColumnBuilder.buildColumn("_web_link", ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_micro_video", ColumnType.TEXT));
			columns.add(SqlColumnBuilder.buildColumn("_pk_content_buf", ColumnType.BLOB));
		}

		/**
		 * This overrides rather than extends the inherited list, since super.getUpgradeColumns is
		 * not called. It returns a fresh ArrayList on each call, and the outer getUpgradeColumns
		 * appends to that list.
		 */
		@Override
		public List<String> getUpgradeColumns(int oldVersion) {
			List<String> newColumns = new ArrayList<String>();
			if (oldVersion < 12) {
				newColumns.add(SqlColumnBuilder.buildSimpleColumn("_original_text", ColumnType.TEXT));
				newColumns.add(SqlColumnBuilder.buildSimpleColumn("_thumb_sequence", ColumnType.TEXT));
			}
			if (oldVersion < 26) {
				// The third-thumbnail columns depend on isSecondThumbEnabled. The RichContent
				// constructor never sets it, so the inherited setting decides.
				if (isSecondThumbEnabled()) {
					newColumns.add(SqlColumnBuilder.buildColumn("_thumb_3_url", ColumnType.TEXT));
					newColumns.add(SqlColumnBuilder.buildColumn("_thumb_3_w", ColumnType.INTEGER));
					newColumns.add(SqlColumnBuilder.buildColumn("_thumb_3_h", ColumnType.INTEGER));
				}
			}
			return newColumns;
		}
	}

	/**
	 * getContentEntity creates this lazily, and it is reused for the life of this table object.
	 */
	private RichContent contentEntity;

	@Override
	protected MessageContentTable createEntity() {
		return getContentEntity();
	}

	@Override
	protected boolean omitsSpaceType() {
		return false;
	}

	@Override
	public String getTableName() {
		return "_space_messages";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	public void defineColumns(List columns) {
		super.defineColumns(columns);
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_status", ColumnType.INTEGER, String.valueOf(0)));
		columns.add(SqlColumnBuilder.buildColumnWithDefault("_fail_job_id", ColumnType.LONG, "0"));
		columns.add(SqlColumnBuilder.buildColumn("_extra_info_buf", ColumnType.BLOB));
		columns.add(SqlColumnBuilder.buildColumn("_share_message_buf", ColumnType.BLOB));
		columns.add(SqlColumnBuilder.buildColumn("_pk_info_buf", ColumnType.BLOB));
	}

	@Override
	public List<String> getUpgradeStatements(int oldVersion) {
		List<String> stmts = new ArrayList<String>();
		if (oldVersion < 11) {
			stmts.add("CREATE INDEX _space_messages_id_index ON " + getTableName() + " (_id);");
			stmts.add("CREATE INDEX _space_messages_type_index ON " + getTableName() + " (_space_type,_message_type);");
			stmts.add("CREATE INDEX _space_messages_type_owner_index ON " + getTableName() + " (_space_type,_message_type,_owner_id);");
		}
		return stmts;
	}

	@Override
	public List<String> getUpgradeColumns(int oldVersion) {
		// Starts from the entity's list and appends to it. oldVersion 20 gets _rewared_count and
		// _click_count here, plus the _thumb_3 columns from the entity when enabled. oldVersion 11
		// also gets the two text columns from the entity and the five classify columns.
		List<String> newColumns = getContentEntity().getUpgradeColumns(oldVersion);
		if (oldVersion < 18) {
			newColumns.add(SqlColumnBuilder.buildColumn("_classify_id", ColumnType.LONG));
			newColumns.add(SqlColumnBuilder.buildColumn("_type", ColumnType.INTEGER));
			newColumns.add(SqlColumnBuilder.buildColumn("_name", ColumnType.TEXT));
			newColumns.add(SqlColumnBuilder.buildColumn("_template", ColumnType.INTEGER));
			newColumns.add(SqlColumnBuilder.buildColumn("_subscribe", ColumnType.INTEGER));
		}
		if (oldVersion < 21) {
			newColumns.add(SqlColumnBuilder.buildColumn("_rewared_count", TableSchema.ColumnType.TEXT));
		}
		if (oldVersion < 26) {
			newColumns.add(SqlColumnBuilder.buildColumn("_click_count", TableSchema.ColumnType.TEXT));
		}
		return newColumns;
	}

	protected RichContent getContentEntity() {
		if (contentEntity == null) {
			contentEntity = new RichContent();
		}
		return contentEntity;
	}
}
