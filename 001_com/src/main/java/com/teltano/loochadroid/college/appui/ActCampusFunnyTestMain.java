/*
 * Shows the funny test home screen: a main test with a cover image, title and start button, two
 * more tests that show only their titles, and a link to more tests. The presenter pushes each test
 * in through showMainTest, showSecondTest and showThirdTest, and a null test clears that slot.
 * Every click is passed to the presenter as a view id, and the presenter decides what to open.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.FunnyTestMainView;
import com.teltano.loochadroid.college.mvp.presenter.FunnyTestMainPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.FunnyTestMainPresenterImpl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class ActCampusFunnyTestMain extends ActSlidingBase<FunnyTestMainPresenter<FunnyTestMainView>> implements View.OnClickListener,FunnyTestMainView {
	private TextView startTestText;
	private TextView startTestComment;
	private TextView messageContent1;
	private TextView messageContent2;
	private TextView messageContent3;
	private TextView moreTestButton;
	private LoadableImageView imageContent;
	private View group2View;
	private View group3View;

	@Override
	protected int getThemeId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.campus_funny_test);
		setBodyLayout(R.layout.layout_funny_test);
		// The views must be looked up before the presenter is attached, because the presenter may
		// call the show methods, which write to these fields.
		initViews();
		attachPresenter(new FunnyTestMainPresenterImpl());
	}

	private void initViews() {
		imageContent = (LoadableImageView) findViewById(R.id.id_funny_test_image_content);
		messageContent1 = (TextView) findViewById(R.id.id_funny_test_message_content_1);
		startTestText = (TextView) findViewById(R.id.id_start_test_text);
		startTestComment = (TextView) findViewById(R.id.id_start_test_comment);
		moreTestButton = (TextView) findViewById(R.id.id_more_test);
		messageContent2 = (TextView) findViewById(R.id.id_funny_test_message_content_2);
		messageContent3 = (TextView) findViewById(R.id.id_funny_test_message_content_3);
		group2View = findViewById(R.id.id_group2);
		group3View = findViewById(R.id.id_group3);

		// All five clickable views share this activity as their listener, and onClick tells them
		// apart only by id.
		startTestText.setOnClickListener(this);
		startTestComment.setOnClickListener(this);
		moreTestButton.setOnClickListener(this);
		group2View.setOnClickListener(this);
		group3View.setOnClickListener(this);
	}

	@Override
	public void showMainTest(CacheFunnyTest funnyTest) {
		// Clearing the image first means a null test, or a slow cover load, never leaves the
		// previous cover showing.
		imageContent.loadImage((String) null);
		if(funnyTest!=null){
			CacheFunnyTest.FunnyTestContent funnyTestContent=funnyTest.getMessage_content();
			CacheRealtimeInfo realtimeInfo=funnyTest.getRealtime_info();
			imageContent.loadImage(funnyTestContent.cover);
			messageContent1.setText(funnyTestContent.message_title);
			// An empty text_message means the start prompt with the recommended count is shown;
			// any text means the "test again" label with the comment line visible.
			if(TextUtils.isEmpty(funnyTestContent.text_message)){
				String hint=getString(R.string.campus_start_test)+getString(R.string.campus_test_count,realtimeInfo.getCommended_count());
				Spannable spannable=new SpannableString(hint);
				// The span runs from the first "(" to the end of the joined text, so if the count
				// string adds something like "(120)", only that part is drawn at 70% size.
				spannable.setSpan(new RelativeSizeSpan(0.7f),hint.indexOf("("),hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startTestText.setText(spannable);
				startTestComment.setVisibility(View.GONE);
			}else{
				startTestText.setText(R.string.str_campus_funny_test_again);
				startTestComment.setVisibility(View.VISIBLE);
			}
		}else{
			// With no test, the plain start label is shown without a count, and the comment line
			// is hidden.
			messageContent1.setText("");
			startTestText.setText(getString(R.string.campus_start_test));
			startTestComment.setVisibility(View.GONE);
		}
	}

	@Override
	public void showSecondTest(CacheFunnyTest funnyTest) {
		// The second and third slots show only the title; their cover and realtime info are not
		// used.
		if(funnyTest!=null){
			CacheFunnyTest.FunnyTestContent funnyTestContent=funnyTest.getMessage_content();
			messageContent2.setText(funnyTestContent.message_title);
		}else{
			messageContent2.setText("");
		}
	}

	@Override
	public void showThirdTest(CacheFunnyTest funnyTest) {
		if(funnyTest!=null){
			CacheFunnyTest.FunnyTestContent funnyTestContent=funnyTest.getMessage_content();
			messageContent3.setText(funnyTestContent.message_title);
		}else{
			messageContent3.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Passes only the id on, so the presenter must know every id wired up in initViews.
		getPresenter().handleViewClick(v.getId());
	}
}
