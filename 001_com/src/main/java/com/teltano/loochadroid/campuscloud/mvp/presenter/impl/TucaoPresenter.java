/*
 * Backs a topic feed for one tag and one type. The tag comes from the launching Intent. Local rows
 * are queried by tag id and type, and network pages come from ThemeService. Changing the type
 * restarts the local query and refreshes, and a login-success broadcast also triggers a refresh.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTopicEditor;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ITucaoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TucaoView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class TucaoPresenter extends BasePresenter3<TucaoView>
	implements ITucaoPresenter<TucaoView>{
	private long tagId;
	private int type =0;

	@Override
	public void initUIData() {
        super.initUIData();
		Intent intent = getContext().getIntent();
		ThemeTag themeTag = null;
		if(intent != null){
			themeTag = (ThemeTag) intent.getSerializableExtra("cache_element");
			// The tag extra may be stored as a long or an int. The long is read first; if that
			// gives -1, the int is read with default 1. So an int extra of 7 gives 7, and a
			// missing extra gives 1.
			tagId = intent.getLongExtra("tag",-1);
			if(tagId == -1){
				tagId = intent.getIntExtra("tag",1);
			}
			String title = intent.getStringExtra("title");
			String img = intent.getStringExtra("url");
			String content = intent.getStringExtra("output_text");
			// Without a serialized ThemeTag, one is built from the extras. Its title falls back to
			// the generic topic string, and its content falls back to empty.
			if(themeTag == null){
				themeTag = new ThemeTag();
				themeTag.id = tagId;
				themeTag.title = TextUtils.isEmpty(title) ? getContext().getString(R.string.topic) : title;
				themeTag.img = TextUtils.isEmpty(img) ? null : img;
				themeTag.content = TextUtils.isEmpty(content) ? "" : content;
			}
		}
		// With no Intent there is no tag, so the screen is closed.
		if(themeTag == null){
			getContext().finish();
		}else{
			getView().setThemeTag(themeTag);
			// The tag's own id overrides the id taken from the tag extra.
			tagId = themeTag.id;

			// The login receiver is registered only when the screen stays open.
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastActions.loginSuccessAction);
			getContext().registerReceiver(refreshReceiver, filter);
		}
	}
	@Override
	public int getType() {
		return type;
	}

    @Override
    public void onDestroy() {
        if(refreshReceiver != null){
            getContext().unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putLong("tag", tagId);
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return FeatureUris.themeQuery;
	}

	@Override
	public String getLocalDBQuerySelection() {
		return "_tag_id=? AND _type=?";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		// Both values are turned into strings and must match the selection's two placeholders in
		// order: tag id, then type.
		return new String[]{String.valueOf(tagId),String.valueOf(type)};
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_id";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor data) {
		getView().setCursor(data, false);
	}
	
	@Override
	public Object doNetDataLoadingTask() throws ConnectException,
			HttpException, HttpRequestStatusException {
		return ProcessorFactory.getInstance(ThemeService.class).getThemeStatus(getPageIndex(), tagId, type);
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> data) {
		// The entity is read as a pair: the page's item count and a has-next flag. A null entity
		// counts as zero items and false.
		Pair<Integer,Boolean> result = (Pair<Integer,Boolean>) data.getEntity();
        Boolean hasNext = false;
        Integer resultSize = 0;
        if(result != null){
            hasNext =result.second;
            resultSize = result.first;
        }
		if(ConvertUtil.returnBoolean(hasNext)){
			getView().setEmptyTip(null);
		}
		// The no-data tip shows only on page "0" with zero items. A later empty page leaves the
		// tip as it is.
		if(TextUtils.equals("0",getPageIndex()) && ConvertUtil.returnInt(resultSize)==0) {
			getView().setEmptyTip(getContext().getString(R.string.str_no_data));
		}
	}

	@Override
	public void setType(int type) {
		// The statistic starts on every call, even when the type doesn't change. Types other than
		// 0 and 1 record nothing.
		SimpleStatisticModel simpleStatisticModel = null;
		if(type == 0){
			simpleStatisticModel = new SimpleStatisticModel("TucaoAll");
		}else if(type ==1){
			simpleStatisticModel = new SimpleStatisticModel("TucaoCity");
		}
		if(simpleStatisticModel!=null) {
			StatisticManager.getInstance().onBegin(simpleStatisticModel);
		}
		// The type is stored before the cursor loader restarts, because the selection args read
		// this field.
		if(this.type != type) {
			this.type = type;
			restartCursorLoaderCallback();
			refreshData();
		}
	}

	@Override
	public void onActionClicked(int actionId) {
		switch (actionId){
			case R.id.id_send_tucao:
				// Only tag 1 opens the editor; other tags ignore the send action.
				if(tagId ==1){
					Intent intent = new Intent(getContext(),ActTopicEditor.class);
					intent.putExtra("edit_type", 2);
					intent.putExtra("tag",tagId);
					CampusActivityManager.launchIntent(getContext(), intent);
				}
				break;
		}

	}

	/**
	 * After a successful login, the feed reloads.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(TextUtils.equals(intent.getAction(), BroadcastActions.loginSuccessAction)){
                refreshData();
			}
		}
	};
}
