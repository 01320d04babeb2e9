/*
 * Shows the result header of a funny test: a cover image, a text message and a share button, all
 * taken from one inflated layout. The share button calls selectPage with index 1. setMessage calls
 * loadData once, on the first non-null message that arrives while not loading, and then fills the
 * image and text. The nested SharePresenter supplies the content URI, the cache object and the
 * model class, and builds the share dialog from the loaded model.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.cache.FunnyTestProcessor;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.loochadroid.college.mvp.presenter.HeadPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.HeadPresenterImpl;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.ShareDialog;

public class FunnyTestResultHeadView extends DetailHeadBase<CacheFunnyTest, HeadPresenter<CacheFunnyTest, MessageView<CacheFunnyTest>>> {

	private LoadableImageView coverImage;
	private TextView messageView;
	private Button shareButton;

	/**
	 * Guards loadData so that it runs at most once per view instance; nothing resets it.
	 */
	private boolean initialized;

	public FunnyTestResultHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public FunnyTestResultHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FunnyTestResultHeadView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * All three constructors end here. The layout is inflated into this view itself, so
	 * findViewById below finds the children.
	 */
	private void initViews(Context context) {
		inflate(getContext(), R.layout.layout_campus_funny_test_result_head_view, this);
		coverImage = (LoadableImageView) findViewById(R.id.id_funny_test_image_content);
		messageView = (TextView) findViewById(R.id.id_funny_test_message_content);
		shareButton = (Button) findViewById(R.id.id_share_and_get_result);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPage(1);
			}
		});

		// Installed on every constructor path, so a presenter exists before any setMessage call.
		setPresenter(new SharePresenter());


	}

	@Override
	public void setMessage(CacheFunnyTest message, boolean isLoading) {

		if (message != null) {
			// A message that arrives while isLoading is true still updates the views below, but it
			// does not trigger loadData.
			if(!initialized && !isLoading){
				loadData();
				initialized = true;
			}
			CacheFunnyTest.FunnyTestContent message_content = message.getMessage_content();
			if (message_content != null) {
				coverImage.load(message_content.cover);
				messageView.setText(message_content.text_message);
			}
		}
	}

	/**
	 * Static, so it holds no reference to the enclosing view.
	 */
	private static class SharePresenter extends HeadPresenterImpl{
		@Override
		protected CacheSpaceBase createCache() {
			return newFunnyTest();
		}

		@Override
		protected Uri getContentUri() {
			return ProviderUris.URI_FUNNY_TEST;
		}

		protected CacheFunnyTest newFunnyTest(){
			return new CacheFunnyTest();
		}


		@Override
		protected Class getModelClass() {
			return FunnyTestProcessor.class;
		}

		@Override
		public void share(int sourceType) {
			if(model != null) {
				if (shareDialog == null) {
					shareDialog = new ShareDialog(getActivity(), sourceType);
					shareDialog.setShareListener(this);
				}
				CacheFunnyTest.FunnyTestContent message_content = ((CacheFunnyTest) model).getMessage_content();
				String message = message_content.text_message;
				String url = message_content.shortUrl;
				if(TextUtils.isEmpty(url)) {
					url = "";
				}
				String shareText = url;
				if(!TextUtils.isEmpty(message)) {
					shareText = shareText + " " +message;
				}
				shareDialog.setSource(shareSource);
				shareDialog.setContent(null, message_content.message_title, shareText);
				shareDialog.setImages(new String[]{message_content.cover});
				shareDialog.show();
			}
		}
	}
}
