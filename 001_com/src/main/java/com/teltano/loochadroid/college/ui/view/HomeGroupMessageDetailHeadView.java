/*
 * Shows the header of a group message detail page: the group's avatar, name, member count,
 * manager, description, location and signature, plus a BrowseView of the message contents. init
 * inflates the layout, wires the click and scroll listeners, and installs a
 * GroupMessagePresenterImpl. setMessage feeds the browse contents to the BrowseView, and setGroup
 * fills the group fields and hides each empty section together with its label and divider. When
 * scrolling stops, the visible browse items refresh, and the load-more callback is forwarded to
 * loadMore.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.GroupMessageView;
import com.teltano.loochadroid.college.mvp.presenter.GroupMessagePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.GroupMessagePresenterImpl;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BrowseView;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.ScrollListener;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.util.List;

public class HomeGroupMessageDetailHeadView extends DetailHeadBase<CacheSpaceMessage, GroupMessagePresenter<CacheSpaceMessage, GroupMessageView<CacheSpaceMessage>>>
		implements View.OnClickListener, GroupMessageView<CacheSpaceMessage>,
		BrowseView.ContentClickListener, ScrollListener {

	/**
	 * LayoutInflater.inflate with a non-null root returns that root, so this field refers to this
	 * view itself.
	 */
	private View contentView;
	BrowseView browseView;
	private UserAvatarView avatarView;
	private TextView groupNameView;
	private TextView nameView;
	private TextView timeView;
	private TextView introView;
	private TextView positionView;
	private TextView newsView;
	private Button digButton;

	public HomeGroupMessageDetailHeadView(Context context) {
		super(context);
		init(context, null);
	}

	public HomeGroupMessageDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HomeGroupMessageDetailHeadView(Context context, AttributeSet attrs,
										  int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.layout_home_group_message_detail, this);
		// Gives focus to this view when the header is built.
		contentView.findViewById(R.id.id_empty).requestFocus();
		browseView = (BrowseView) findViewById(R.id.id_head_image);

		avatarView = (UserAvatarView) contentView
				.findViewById(R.id.id_space_message_item_avatar);
        avatarView.setDefaultImage(R.drawable.ic_group_default);
		avatarView.setOnClickListener(this);

		digButton = (Button) contentView
				.findViewById(R.id.id_space_message_dig_area);
		digButton.setOnClickListener(this);

		timeView = (TextView) contentView
				.findViewById(R.id.id_space_message_item_time);
		groupNameView = (TextView) contentView.findViewById(R.id.id_group_name);

		nameView = (TextView) contentView
				.findViewById(R.id.id_space_message_item_name);

		introView = (TextView) contentView
				.findViewById(R.id.id_group_introduction);
		positionView = (TextView) contentView.findViewById(R.id.id_group_position);
		newsView = (TextView) contentView.findViewById(R.id.id_group_news);
		setPresenter(new GroupMessagePresenterImpl());

		// This view is also the scroll listener of the layout's LazyScrollView, which drives
		// onScrollStopped and onLoadMore below.
		browseView.setOnContentClickListener(this);
		((LazyScrollView) findViewById(R.id.id_scroll_view))
				.setOnScrollListener(this);

	}

	public void onClick(View v) {
		// The dig button and the avatar both open the presenter's group by id, and they do nothing
		// until the presenter has a group.
		switch (v.getId()) {
			case R.id.id_space_message_dig_area:
			case R.id.id_space_message_item_avatar:
				Group group = this.getPresenter().getGroup();
				if(group != null)
					GroupOpener.openGroupById(getContext(),group.id);
				break;
			case R.id.id_gallery_image_content:
				this.openImageBrowser();
				break;
		}
	}


	/**
	 * Opens the publisher message's media contents starting at index 0. It does nothing when the
	 * presenter has no publisher.
	 */
	public void openImageBrowser() {
		CacheSpaceMessage message = this.getPresenter().getPublisher();
		if (message != null) {
			GalleryLauncher.openContents(getContext(), message.getMessage_content().mMContents, 0, null);
		}
	}

	@Override
	public void setMessage(CacheSpaceMessage message, boolean isLoading) {
		if (message != null) {
			SpaceContent space_content = message
					.getMessage_content();
			if (space_content != null) {
				List<Object> browseDatas = space_content
						.getBrowseContents();
				browseView.setContent(message.getMessage_id(), browseDatas);
				// Queued on the UI thread, so the refresh runs after this call returns and the new
				// content from setContent has a chance to lay out first.
				this.post(new Runnable() {
					@Override
					public void run() {
						browseView.updateVisibleItems();
					}
				});
			}
		}
	}

	@Override
	public void setGroup(Group grp) {
		if (grp != null) {
			avatarView.setAvatar(grp.logo);
			// The button text changes only when the current user is in the group's "group_set"
			// entry; otherwise the layout's text stays. The button is shown whenever the id is
			// non-empty.
			if(!StringUtils.isEmpty(grp.getId())) {
				if(AccountManager.isInSet("group_set",
						grp.getId(), AccountManager.getUserId())) {
					digButton.setText(R.string.news_enter_group);
				}
				digButton.setVisibility(VISIBLE);
			}
			// Shows the member count over the capacity: 12 members of 50 gives "12/50".
			timeView.setText(grp.member_count + "/" + grp.max_member);
			groupNameView.setText(grp.name);

			// A CacheUser is built from the manager only to get its display name.
			CacheUser user = new CacheUser(grp.manager.getId(),
					grp.manager.getName(), grp.manager.getAvatar());
			nameView.setText(user.getDisplayName());
			LoochaNavigation.setVerifyNameText(nameView, grp.manager.getId());

			// Sections pair up by number: id_name1 and id_divider_1 go with the description,
			// id_name2 and id_divider_2 with the signature (news), and id_name3 and id_divider_3
			// with the location.
			if(TextUtils.isEmpty(grp.description)){
				this.contentView.findViewById(R.id.id_name1).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider_1).setVisibility(View.GONE);
				introView.setVisibility(View.GONE);
			}else{
				introView.setText(grp.description);
			}

			if(TextUtils.isEmpty(grp.loc.loc_tag)){
				positionView.setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_name3).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider_3).setVisibility(View.GONE);
			}else{
				positionView.setText(grp.loc.loc_tag);
			}

			// When news is disabled, the signature section is hidden, and no later step in
			// setGroup makes it visible again, even if a signature is set.
			if(!AccountManager.isNewsEnabled()){
				this.contentView.findViewById(R.id.id_name2).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider_2).setVisibility(View.GONE);
				newsView.setVisibility(View.GONE);
			}


			// With description, location and signature all empty, every label and divider is
			// hidden, including the top id_divider. Nothing in setGroup restores views it has
			// hidden, so they stay hidden on later calls.
			if(grp!= null && TextUtils.isEmpty(grp.description) && TextUtils.isEmpty(grp.loc.loc_tag)
				&& TextUtils.isEmpty(grp.signature)){
				this.contentView.findViewById(R.id.id_name1).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider_1).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_name2).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider_2).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_name3).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider_3).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider).setVisibility(View.GONE);

				introView.setVisibility(View.GONE);
				positionView.setVisibility(View.GONE);
				newsView.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(grp.signature)) {
				this.contentView.findViewById(R.id.id_name2).setVisibility(View.GONE);
				this.contentView.findViewById(R.id.id_divider_2).setVisibility(View.GONE);
				newsView.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(grp.signature)) {
				newsView.setText(grp.signature);
			}


		}
	}

	@Override
	public void onContentClick(int action, Object extre, int top, int height) {
		// The action is the gesture: 1 a tap, 2 a long press. Action 1 forwards a SyncFile to the presenter only when getMediaType returns 3. Action 2
		// offers copy choices for a String. Other actions and payload types are ignored.
		if (action == 1) {
			if (extre instanceof SyncFile) {
				SyncFile file = (SyncFile) extre;
				if (3
						== DensityUtil
						.getMediaType(file.type)) {
					this.getPresenter().handleFile(file);
				}
			}
		} else if (action == 2) {
			if (extre instanceof String) {
				final String text = (String) extre;
				String[] strings = new String[]{this.getContext().getString(R.string.copy_paragraph), this.getContext().getString(R.string.copy_full)};
				(new CustomDialog.Builder(this.getContext())).setItems(strings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The item index follows the strings array: 0 (copy_paragraph) passes the
						// pressed paragraph, and 1 (copy_full) passes null to copyText.
						if (which == 0) {
							HomeGroupMessageDetailHeadView.this.getPresenter().copyText(text);
						} else if (which == 1) {
							HomeGroupMessageDetailHeadView.this.getPresenter().copyText((String) null);
						}

					}
				}).create().show();
			}
		}
	}

	/**
	 * The lifecycle callbacks do nothing in this view.
	 */
	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	public void onBrowseRefresh() {
		// Guards calls that arrive before init has found the BrowseView.
		if (browseView != null) {
			browseView.updateVisibleItems();
		}
	}

	/**
	 * Of the scroll callbacks, only scroll stop and load-more act; the rest are empty.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	@Override
	public void onScrollStart() {
	}

	@Override
	public void onScrollStopped() {
		// Once the page rests, the browse items that came into view load.
		onBrowseRefresh();
	}

	@Override
	public void onReachTop() {
	}

	@Override
	public void onReachBottom() {
	}

	@Override
	public void onLoadMore() {
		// Forwards to loadMore, inherited from DetailHeadBase.
		loadMore();
	}

	@Override
	public void onIdle() {
	}

}
