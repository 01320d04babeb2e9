/*
 * Searches the members of one group. initUIData reads the group id and a user id list from the
 * launching intent. The local database query is set up by the getLocalDB methods, and its cursor
 * goes to the view. setValue runs a name search through MemberSearchLoader with a raw SQL query,
 * and its cursor replaces the list. The network task only counts members for the current page.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SingleValuePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorListView;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;

public class GroupMemberSearchPresenterImpl extends
		BasePresenter3<CursorListView> implements SingleValuePresenter<CursorListView> {

	@Override
	public void initUIData() {
		super.initUIData();
		// "group_Id" and "user_list" come from the starting intent. Without an intent, both fields
		// stay null.
		Intent intent = getContext().getIntent();
		if (null != intent) {
			groupId = intent.getStringExtra("group_Id");
			userIds = (ArrayList<String>) intent.getSerializableExtra("user_list");
		}
		if(userIds != null) {
			// The ids are joined with commas, so ["7", "9"] becomes "7,9". With no list,
			// userIdsJoined stays null.
			userIdsJoined = TextUtils.join(",", userIds);
		}
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return CampusUris.newGroupMemberQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return null;
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		// The selection is null, and the four positional arguments are two nulls, then the group
		// id, then the joined user ids.
		return new String[]{null, null, groupId, userIdsJoined};
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().setCursor(cursor);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// Uses the same member-count call as the member list, keyed on the intent's group id.
		return ProcessorFactory.getProcessor(GroupMemberProcessor.class).countMembers(getPageIndex(), groupId);
	}

	/*********搜索群成员**********/
	@Override
	public void setValue(String value) {
		// The new value is compared untrimmed against the stored trimmed keyword. So "ann " after
		// "ann" still restarts the search, and the keyword stored afterwards is "ann" again.
		if (!TextUtils.equals(searchKeyword, value)) {
			searchKeyword = value.trim();
			Bundle bundle = new Bundle();
			bundle.putString("group_Id", groupId);
			bundle.putString("search_student_keyword", searchKeyword);
			restartLoader(R.id.id_query_group_member, bundle, new MemberSearchLoader(this.getContext(), this));
		}
	}

	private void onMemberSearchFinished(Loader<Cursor> loader, Cursor cursor) {
		destroyLoader(loader.getId());
		// Only a null cursor shows the no-result toast; a non-null cursor replaces the list as it
		// is.
		if (cursor != null ) {
			getView().setCursor(cursor);
		} else {
			ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_search_player_empty, Toast.LENGTH_SHORT,1);
		}
	}

	static class MemberSearchLoader extends PresenterDataLoader {
		public MemberSearchLoader(Context context, GroupMemberSearchPresenterImpl listPresenter) {
			super(context, listPresenter);
		}

		@Override
		public Object loadInBackground() {
			return queryMembers();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Cursor)data);
		}

		public Cursor queryMembers(){
			String groupId = getBundleArgs().getString("group_Id");
			String searchKey = getBundleArgs().getString("search_student_keyword");
			// Members of the group, the owner flagged as _admin and listed first, optionally filtered by name
			String sql = "SELECT m.* , CASE WHEN m._user_id = g._owner_id THEN 1 ELSE 0 END _admin FROM _group_members m LEFT JOIN _groups g ON m._group_id = g._id WHERE m._group_id = '"
					+ escapeSql(groupId) + "'";
			// A null or empty keyword leaves the name filter off. Otherwise the % on both sides
			// matches names that contain the keyword anywhere.
			sql = TextUtils.isEmpty(searchKey) ? sql : sql + " AND m._member_name like '%" + escapeSql(searchKey) + "%'" ;

			// Only the admin flag orders the rows, so the owner comes first and the other members
			// keep whatever order the database returns.
			sql = sql + " ORDER BY _admin DESC";

			return DatabaseHelper2.getInstance().rawQuery(sql);
		}

		// Doubles single quotes so a value cannot end the SQL string literal
		private static String escapeSql(String value) {
			return value == null ? null : value.replace("'", "''");
		}

		public void deliverResult(Loader<Cursor> loader, Cursor cursor) {
			((GroupMemberSearchPresenterImpl)getPresenter()).onMemberSearchFinished(loader, cursor);
		}
	}
	/*********搜索群成员**********/

	String searchKeyword;
	String groupId;
	ArrayList<String> userIds;
	String userIdsJoined;
}
