/*
 * Shows a group's space with a header row that previews one message, above a GroupMsgView taken
 * from the layout. GroupPresenterImpl supplies the group through showGroup and the preview through
 * showMessage. The popup's profile item and clicks on the header are forwarded to that presenter.
 * The GroupMsgView is wired to the presenter and started only the first time a non-null group
 * arrives.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.GroupView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.GroupPresenterImpl;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.controls.GroupMsgView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.TextFormatUtil;

public class ActCampusNewGroupMsg extends ActSlidingBase<GroupPresenter<GroupView>> implements
		View.OnClickListener, GroupView {

	private View headerView;
	private LoadableImageView avatarView;
	private TextView textView;
	private View moreView;
	private GroupMsgView groupMsgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_group_space);
		attachPresenter(new GroupPresenterImpl());
		bindViews();
	}

	private void bindViews() {
		headerView = findViewById(R.id.id_tab_layout);
		avatarView = (LoadableImageView) findViewById(R.id.id_avatar);
		textView = (TextView) findViewById(R.id.id_text);
		moreView = findViewById(R.id.id_more);
		// Only the header row is given a click listener, so onClick receives that id.
		headerView.setOnClickListener(this);
	}

	@Override
	protected int getThemeId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	public void showGroup(Group group) {
		if (group == null)
			finish();
		else {
			setTitleText(group.name);
			addPopupTextItem(R.id.id_profile,
					getString(R.string.group_profile));
			bindGroupView();
		}
	}

	@Override
	public void showMessage(CacheSpaceMessage msg) {
		// The preview picture follows a fixed priority: image thumbnail, then video thumbnail,
		// then a music icon, then a voice icon, else it is hidden. For example, content with an
		// empty thumb_1_url but a video_thumb_1_url loads the video thumbnail.
		if (msg != null) {
			avatarView.setVisibility(View.VISIBLE);
			SpaceContent content = msg.getMessage_content();
			String text = null;
			if (content != null) {
				text = content.text_message;
				if (!TextUtils.isEmpty(content.thumb_1_url))
					avatarView.load(content.thumb_1_url);
				else if (!TextUtils.isEmpty(content.video_thumb_1_url))
					avatarView.load(content.video_thumb_1_url);
				else if (content.getMusic_count() > 0)
					avatarView.setImageResource(R.drawable.icon_share_music_new);
				else if (!TextUtils.isEmpty(content.voice_url))
					avatarView.setImageResource(R.drawable.icon_share_voice_new);
				else
					avatarView.setVisibility(View.GONE);
			}
			// An empty or missing message text is replaced with a placeholder string before being
			// formatted.
			if (TextUtils.isEmpty(text))
				text = getString(R.string.str_this_man_lazy);
			textView.setText(TextFormatUtil.format(text, this, true));
		} else {
			avatarView.setVisibility(View.GONE);
			textView.setText(getString(R.string.str_want_to_say));
		}
	}

	@Override
	public void onItemSelected(int id) {
		int menu_id = id;
		if (menu_id == R.id.id_profile) {
			getPresenter().showProfile();
		}
	}
	
	private void bindGroupView() {
		// The null check makes this run once, so later showGroup calls do not start the child
		// presenter again.
		if(groupMsgView == null) {
			groupMsgView = (GroupMsgView) findViewById(R.id.id_group_msg_view);
			groupMsgView.setGroup(getPresenter().getGroup());
			if (getPresenter() != null)
				getPresenter().setChildPresenter(groupMsgView.getPresenter());
			groupMsgView.getPresenter().start();
		}
	}

	@Override
	public void onClick(View v) {
		getPresenter().onViewClick(v.getId());
	}

}
