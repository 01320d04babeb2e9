/*
 * Shows the waterfall of one space, read from the local provider and fetched page by page from the
 * network. initUIData reads the owner id, an optional publisher id and an optional message type
 * from the launching intent before the base class starts its first local load. Without a publisher
 * id, the query and the fetch cover the owner's items of that message type. With a publisher id,
 * they cover that publisher's items instead.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;

public class SpaceWaterfallPresenter extends WaterfallPresenter<AdvertListView> implements ObjectListPresenter<AdvertListView> {

	/**
	 * Default used when the intent has no "message_type" extra.
	 */
	private int messageType = 1608;
	private String ownerId;
	private String publisherId;

	@Override
	public void initUIData() {
		Intent intent = getContext().getIntent();
		if(intent != null){
			ownerId = intent.getStringExtra("space_owner_id");
			publisherId = intent.getStringExtra("space_publisher_id");
			if(intent.hasExtra("message_type")){
				// The extra is read as a string and converted with ConvertUtil.stringToInt.
				messageType = ConvertUtil.stringToInt(intent.getStringExtra("message_type"));
			}
		}
		// Runs last because super.initUIData starts the first local load, which reads getSelection
		// and getSelectionArgs.
		super.initUIData();
	}

	@Override
	protected Uri getContentUri() {
		return ContentUris2.waterfallQueryUri;
	}

	@Override
	protected String getSelection() {
		String selection;
		// Must pick the same branch as getSelectionArgs so that the placeholders and the arguments
		// match in count and order.
		if(TextUtils.isEmpty(publisherId)){
			selection = "_type=?" + " AND _owner_id=?"+" AND _message_type=?";
		}else{
			selection = "_type=?" + " AND _owner_id=?"+" AND _publisher_id=?";
		}
		return selection;
	}

	@Override
	protected String[] getSelectionArgs() {
		String[] selectionArgs;
		// For example, with no publisher and owner "a", the arguments are {"9", "a", "1608"}. The
		// publisher branch uses a different _type value and filters by publisher instead of
		// message type.
		if(TextUtils.isEmpty(publisherId)){
			selectionArgs = new String[]{String.valueOf(9),ownerId,String.valueOf(messageType)};
		}else{
			selectionArgs = new String[]{String.valueOf(10),ownerId,publisherId};
		}
		return selectionArgs;
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		if(TextUtils.isEmpty(publisherId)){
			// Uses the same publisher test as the local query, but sends messageType in both
			// branches.
			return ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchGroupSpacePage(getPageIndex(), ownerId, String.valueOf(messageType));
		}else{
			return ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchGroupMemberSpacePage(getPageIndex(), ownerId, String.valueOf(messageType), publisherId);
		}
	}
}
