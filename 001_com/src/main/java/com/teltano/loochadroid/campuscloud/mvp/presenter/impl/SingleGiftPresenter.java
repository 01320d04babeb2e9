/*
 * Opens the send dialog straight away for a single commodity passed in the starting intent, and
 * closes the screen when none is passed. Its send path packs no credit and uses its own loader,
 * which calls bindCommodity on the processor. The reply still goes through the parent's
 * onHonoraryUsed, so status handling and finishing on success work the same way.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class SingleGiftPresenter extends GiftCommodityPresenter {

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			// The parent has already read "cache_user", so a recipient given in the intent is
			// preselected when this dialog opens.
			CacheCommodity commodity = (CacheCommodity) intent.getSerializableExtra("cache_element");
			if(commodity!=null){
				showGiftDialog(commodity);
				// Returning here skips finish(). Any path without a commodity, including a null
				// intent, falls through to it.
				return;
			}
		}
		getContext().finish();
	}

	@Override
	public void onSend(CacheUser user, String message) {
		// dialog3 is the dialog shown in initUIData, so its tag holds the commodity from the
		// intent.
		Object data = dialog3.getTag();
		if (data instanceof CacheCommodity) {
			CacheCommodity commodity = (CacheCommodity) data;
			Bundle args = new Bundle();
			args.putString("message_id", commodity.id);
			args.putString("friendUserId", user.userId);
			args.putString("message_text", message);
			// Unlike the parent, no credit is packed, and SingleGiftSendLoader carries out the
			// request.
			restartLoader(R.id.id_send_gift, args, new SingleGiftSendLoader(getContext(), this));
		}
	}

	static class SingleGiftSendLoader extends HTTPDataLoader {
		public SingleGiftSendLoader(Context context, GiftCommodityPresenter giftDialogPresenter) {
			super(context, giftDialogPresenter);
		}

		public Boolean sendGift() throws ConnectException, HttpException, HttpRequestStatusException {
			String messageId = getBundleArgs().getString("message_id");
			String friendUserId = getBundleArgs().getString("friendUserId");
			String messageText = getBundleArgs().getString("message_text");
			// The three arguments are read back from the keys that onSend stored.
			return ProcessorFactory.getProcessor(CommodityProcessor.class).bindCommodity(messageId, friendUserId,
					messageText);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return sendGift();
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			// The reply is forwarded to onHonoraryUsed only while a presenter is still attached.
			if (getPresenter() != null) {
				((GiftCommodityPresenter) getPresenter()).onHonoraryUsed(loader, data);
			}
		}

	}
}
