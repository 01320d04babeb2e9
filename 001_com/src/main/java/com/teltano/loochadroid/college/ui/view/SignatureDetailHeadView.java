/*
 * A header view that shows one signature post: the publisher's avatar and name, level and title,
 * the age of the post, its text, and the like, comment and share counts. initView inflates the
 * layout into this view, caches the child views, wires the click listener and installs a
 * SignatureDetailPresenterImpl. setDetail lets the base class record the CacheSignature and then
 * fills the views from it. Taps on the like and comment counters go to the base class's
 * resetAndLoad and loadData, and onPrepare puts a requesting label on the like counter.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.b.DetailView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DetailPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SignatureDetailPresenterImpl;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.DateUtil;

public class SignatureDetailHeadView extends DetailHeadBase<CacheSignature, DetailPresenter<CacheSignature, DetailView<CacheSignature>>>
		implements View.OnClickListener, DetailView<CacheSignature> {

	private UserAvatarView avatarView;
	private LevelView levelView;
	private VerifyNameTextView nameView;
	private TextView timeView;
	private TextView titleView;
	private TextView signatureView;
	private TextView preferView;
	private TextView commentView;
	private TextView forwardView;

	public SignatureDetailHeadView(Context context) {

		super(context);
		initView(context, null);
	}

	public SignatureDetailHeadView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView(context, attrs);
	}

	public SignatureDetailHeadView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public void initView(Context context, AttributeSet attrs) {
		// With this view as root, inflate attaches the layout and returns this view itself, so the
		// lookups below search its own children.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_signature_detail_head_view, this);
		avatarView = (UserAvatarView) view.findViewById(R.id.id_signature_item_avatar);
		nameView = (VerifyNameTextView) view.findViewById(R.id.id_signature_item_name);
		levelView = (LevelView) view.findViewById(R.id.id_signature_item_level);
		titleView = (TextView) view.findViewById(R.id.id_signature_item_title);
		timeView = (TextView) view.findViewById(R.id.id_signature_item_time);
		signatureView = (TextView) view.findViewById(R.id.id_signature_item_signature);
		preferView = (TextView) view.findViewById(R.id.id_signature_item_prefer);
		commentView = (TextView) view.findViewById(R.id.id_signature_item_comment);
		forwardView = (TextView) view.findViewById(R.id.id_signature_item_forward);
		preferView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		forwardView.setOnClickListener(this);
		// Each constructor runs this once, so every instance gets its own presenter.
		setPresenter(new SignatureDetailPresenterImpl());
	}

	@Override
	public void setDetail(CacheSignature data, boolean isDescending) {
		super.setDetail(data, isDescending);
		// data, its publisher and its message content are dereferenced without checks, so all of
		// them must be non-null.
		CacheUser cacheUser = data.getPublisher().getCacheUser();
		avatarView.setCacheUser(cacheUser);
		nameView.setName(cacheUser.getDisplayName());
		LoochaNavigation.setVerifyNameText(nameView, cacheUser.getUserId());
		String strLevel = data.level;
		// An empty level skips both level and title. A non-numeric level such as "abc" throws
		// inside valueOf; the exception is swallowed, the level view is left unchanged and the
		// title is still set.
		if (!TextUtils.isEmpty(strLevel)) {
			try {
				levelView.setLevel(Integer.valueOf(strLevel));
			} catch (Exception e) {
			}
			titleView.setText(data.honorary);
		}
		timeView.setText(DateUtil.formatTimeAgo(getContext(), data.getCreate_time()));
		signatureView.setText(data.getMessage_content().text_message);
		
		
		CacheRealtimeInfo realtimeInfo = data.getRealtime_info();
		// With no realtime info, the counters keep whatever text they had before.
		if (realtimeInfo != null) {
			if (realtimeInfo.isCommended()) {
				preferView.setClickable(false);//已赞无反应
				preferView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
				// Each counter reads as its label, a space and the count, e.g. the label followed
				// by " 12".
				preferView.setText(getContext().getString(R.string.haspraised)+" "+realtimeInfo.getCommended_count());
			} else {
				preferView.setClickable(true);//未赞可以点击
				preferView.setText(getContext().getString(R.string.praised)+" "+realtimeInfo.getCommended_count());
			}
			commentView.setText(getContext().getString(R.string.comment)+" "+realtimeInfo.getComment_count());
			if(realtimeInfo.isShared()){
				forwardView.setText(getContext().getString(R.string.hasshared)+" "+realtimeInfo.getShare_count());
			}else{
				forwardView.setText(getContext().getString(R.string.share)+" "+realtimeInfo.getShare_count());
			}
		}
	}

	@Override
	public void onClick(View v) {

		// The forward counter also uses this listener, but its id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.id_signature_item_prefer:
			resetAndLoad();
			break;
		case R.id.id_signature_item_comment:
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepare() {
		// Only the like counter is overwritten; the next setDetail with realtime info replaces
		// this text.
		preferView.setText(R.string.requesting);
	}

}
