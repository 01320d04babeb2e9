/*
 * Space table for gifts that keeps only _id, _owner_id and the entity columns, because it omits
 * both the type pair and the RealtimeInfoTable block. Its entity enables title and photo columns.
 */
package com.teltano.loochadroid.database.tables;

import java.util.ArrayList;
import java.util.List;

public class SpaceGiftTable extends BaseSpaceTable<MessageContentTable> {

	@Override
	public String getTableName() {
		return "_space_gift";
	}

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	protected boolean omitsSpaceType() {
		return true;
	}

	@Override
	protected boolean hasMessageColumns() {
		return false;
	}

	@Override
	protected MessageContentTable createEntity() {
		return new MessageContentTable(false).setThumbSizeEnabled(false).setSecondThumbEnabled(false).setTitleEnabled(true).setPhotoEnabled(true);
	}

	@Override
	public List<String> getUpgradeColumns(int oldVersion) {
		List<String> newColumns = new ArrayList<String>();
		// This mirrors the five settings in createEntity so the upgrade columns match, and only
		// the entity's upgrades are returned.
		MessageContentTable contentTable = new MessageContentTable(false).setThumbSizeEnabled(false).setSecondThumbEnabled(false).setTitleEnabled(true)
				.setPhotoEnabled(true);
		newColumns.addAll(contentTable.getUpgradeColumns(oldVersion));
		return newColumns;
	}
}
