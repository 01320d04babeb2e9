/*
 * Lists short posts under one theme tag, kept in a local database and refreshed from the network
 * page by page. The tag comes from the launching intent, either as a full ThemeTag or as separate
 * tag, title, url and text extras from which one is built. tucaoType, read and written through
 * getCount and setCount, picks which list is shown. Because it filters both the local query and
 * the network request, changing it restarts the cursor loader and refreshes. The presenter
 * registers on EventBus in initUIData, reloads after login, and unregisters in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicEditor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeTagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeTagView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TucaoListPresenter extends BasePresenter3<ThemeTagView> implements ThemeTagPresenter<ThemeTagView> {

	private long tagId;
	private int tucaoType = 0;

	@Override
	public void initUIData() {
		super.initUIData();
		ThemeTag themeData = null;

		Intent intent = getContext().getIntent();

		if (intent != null) {
			themeData = (ThemeTag) intent.getSerializableExtra("cache_element");
			// The tag extra may be stored as a long or as an int. Reading it as a long gives -1
			// when it is missing or held as an int, so it is read again as an int with default 1.
			// For example, an int extra of 5 gives -1 and then 5, and no extra at all gives 1.
			tagId = intent.getLongExtra("tag", -1);
			if (tagId == -1) {
				tagId = intent.getIntExtra("tag", 1);
			}
			String title = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			String text = intent.getStringExtra("output_text");
			// When no ThemeTag was passed, one is built from the separate extras. A blank title
			// falls back to the topic string, a blank url becomes null, and a blank text becomes
			// an empty string.
			if (themeData == null) {
				themeData = new ThemeTag();
				themeData.id = tagId;
				themeData.title = TextUtils.isEmpty(title) ? getContext().getString(R.string.topic) : title;
				themeData.img = TextUtils.isEmpty(url) ? null : url;
				themeData.content = !TextUtils.isEmpty(text) ? text : "";
			}
		}

		// Only a missing intent leaves themeData null here, and the screen then closes.
		if (themeData == null) {
			getContext().finish();
		} else {
			this.getView().showTheme(themeData);
			// tagId is read back from themeData, so the id of a passed ThemeTag replaces the tag
			// extra.
			tagId = themeData.id;
			try {
				EventBus.getDefault().register(this);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public int getCount() {
		return tucaoType;
	}


	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag is saved under the same key the intent uses.
		outState.putLong("tag", tagId);
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ContentUris2.themeQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// The two placeholders are filled, in order, by tagId and tucaoType from
		// getLocalDBQuerySelectionArgs, and rows are sorted by _id.
		return "_tag_id=? AND _type=?";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[]{String.valueOf(tagId), String.valueOf(tucaoType)};
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_id";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		this.getView().showCursor(cursor, false);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// The service gets the current page index, tag and type, and its entity is read as a Pair
		// of total count and has-more flag.
		return ProcessorFactory.getProcessor(ThemeService.class).getThemeStatus(getPageIndex(), tagId, tucaoType);
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
		// first: total count, second: whether more pages follow
		Pair<Integer, Boolean> pair = (Pair<Integer, Boolean>) entityWrapper.getEntity();
		Boolean boolHasMore = false;
		Integer totalCount = 0;
		if (pair != null) {
			boolHasMore = pair.second;
			totalCount = pair.first;
		}
		// A true has-more flag calls showNoData with null. A first page with a total of 0 shows
		// the no-data text. Both checks can run for the same result.
		if (ConvertUtil.returnBoolean(boolHasMore)) {
			getView().showNoData(null);
		}
		if (TextUtils.equals("0", getPageIndex()) && ConvertUtil.returnInt(totalCount) == 0) {
			getView().showNoData(this.getContext().getString(R.string.str_no_data));
		}

	}

	@Override
	public void setCount(int count) {
		SimpleStatisticModel model = null;
		// Types 0 and 1 each start a named statistic on every call, even when the type is
		// unchanged. Other values record nothing.
		if (count == 0) {
			model = new SimpleStatisticModel("TucaoAll");
		} else if (count == 1) {
			model = new SimpleStatisticModel("TucaoCity");
		}
		if (model != null) {
			StatisticManager.getInstance().onBegin(model);
		}

		// Only a real change swaps the type and reloads both the local cursor and the network
		// data.
		if (tucaoType != count) {
			tucaoType = count;
			this.restartCursorLoaderCallback();
			refreshData();
		}
	}

	@Override
	public void increment(int id) {
		if (R.id.id_send_tucao == id) {
			// The editor opens only for tag 1, with edit type 2 and the tag id. Other tags ignore
			// the send button.
			if (tagId == 1) {
				Intent intent = new Intent(getContext(), ActTopicEditor.class);
				intent.putExtra("edit_type", 2);
				intent.putExtra("tag", tagId);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String event) {
		// Only the loginSuccessAction string triggers a reload, and other string events are
		// ignored.
		if (TextUtils.equals(event, BroadcastActions.loginSuccessAction)) {
			refreshData();
		}
	}

}
