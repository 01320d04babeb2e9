/*
 * Album list that, after the base class handles a selected group, stores that group's title, if
 * non-empty, under the key AlbumComponentOption reads on the next open.
 */
package com.teltano.loochadroid.fragment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;

import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.geev2.impl.components.album.TuAlbumMultipleListFragment;

public class AlbumListFragment extends TuAlbumMultipleListFragment {
	@Override
	public void notifySelectedGroup(AlbumSqlInfo sql) {
		super.notifySelectedGroup(sql);
		if (!TextUtils.isEmpty(sql.title)) {
			ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "tusdk_last_select_album", sql.title);
		}
	}

}
