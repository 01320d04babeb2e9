/*
 * Shows a user's personal photos full screen in a swipeable pager, opening and closing with an
 * expand and collapse animation from a thumbnail, and offers a tag popup plus buzz, distance and
 * greeting actions. The activity is the view for a PhotoDetailPresenter: the presenter drives it
 * through the PhotoDetailView calls (setPhotos, setCurrentPhoto, showPhotoImage, setTags,
 * setCounts), and the activity sends clicks, tag toggles, taps and page changes back to it.
 * Selecting a page loads that photo's detail, and reaching the last page asks the presenter for
 * more photos. Back handling works with the tag popup flags so that a back press first closes the
 * popup, and the exit starts at most once.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.LoadableGalleryImageView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.SlidingPageView;
import com.teltano.loochadroid.campuscloud.mvp.model.TagProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PhotoDetailView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PhotoDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PhotoDetailPresenterImpl;
import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.ExpandImageView;
import com.teltano.loochadroid.ui.view.TagList;
import com.teltano.loochadroid.ui.view.TagPopupWindow;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActPersonalPhotoDetail extends ActSlidingBase<PhotoDetailPresenter<PhotoDetailView>>
		implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, SlidingPageView, PhotoDetailView, TagList.TagListItemClickListener , TagPopupWindow.TagPopupListener {
	RelativeLayout imageRoot;
	ExpandImageView expandImage;
	private RelativeLayout tagsLayout;
	TagPopupWindow tagPopup;
	private RelativeLayout tagsBackground;
	private RelativeLayout tagsContainer;
	TagList tagList;
	private TextView moreTagsView;
	private TextView nameView;
	private TextView schoolView;
	private TextView favourCountView;
	private TextView buzzingView;
	private TextView distanceView;
	private TextView hiButton;
	private TextView photoCountView;
	private LoadableImageView avatarView;
	private RelativeLayout topArea;
	private RelativeLayout infoLayout;
	private RelativeLayout infoRow;
	private ImageView backButton;
	private View topBarBackground;
	private View noneView1;
	private View noneView2;
	private View noneView3;
	private ActPersonalPhotoDetail.PhotoPagerAdapter photoAdapter;
	/**
	 * Stays -1 until setCurrentPhoto records the page the viewer opened on. hidePhoto compares the
	 * pager's item with it to decide whether the collapse animation can return to the original
	 * thumbnail.
	 */
	private int currentPosition = -1;
	/**
	 * Set by showPhotoInfo when the photo's uId matches the logged-in user; updateActionVisibility
	 * uses it to hide the social actions.
	 */
	private boolean ownPhoto = false;
	/**
	 * Taken from the "do_animation" extra, default true, and kept across recreation. When true,
	 * back runs the collapse animation and the window enter and exit animations are zeroed;
	 * otherwise the page just finishes.
	 */
	private boolean animationEnabled = true;
	/**
	 * Latched to true by the first back click or back key, so later presses cannot start a second
	 * exit.
	 */
	private boolean backHandled = false;
	/**
	 * True only while the pager shows the photo. Taps reach the presenter only while it holds, and
	 * it is cleared when the collapse fade starts.
	 */
	boolean photoVisible=false;
	boolean tagsPopupShowing = false;
	/**
	 * True while the tag popup is idle. hideTagsPopup clears it for the whole closing animation,
	 * and the back key clears it once the exit has begun. While it is false, back presses are
	 * ignored.
	 */
	boolean tagsPopupPending = false;
	private ViewPager photoPager;
	private float touchDownX;
	private float touchDownY;
	/**
	 * Paging touch slop in pixels, set in onCreate; onTouch uses it to tell a tap from a swipe.
	 */
	private int touchSlop;
	private boolean touchMoved = false;
	/**
	 * Time of the previous tap in milliseconds, used to drop taps that come too quickly.
	 */
	private long lastTapTime=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(this.getIntent() != null){
			// Read before super.onCreate so the overrides that depend on it see the intent's value
			// from the start.
			animationEnabled = this.getIntent().getBooleanExtra("do_animation", true);
		}
		super.onCreate(savedInstanceState);
		setFullScreen(true);
		setSlideMode(0);
		setBodyLayout(R.layout.layout_expand_img);
		setPresenter(new PhotoDetailPresenterImpl());
		initViews();
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Persisted so a recreated activity keeps the same exit behaviour; the restore side
		// defaults to true.
		outState.putBoolean("do_animation", animationEnabled);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		animationEnabled = savedInstanceState.getBoolean("do_animation",true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public String getPageId() {
		return "P_18_2";
	}

	@Override
	public int getThemeResId() {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	@Override
	protected int getBackgroundColorId() {
		return R.color.trans_gray;
	}

	@Override
	protected View getPaddingTarget() {
		return findViewById(R.id.id_top_area);
	}
	/**
	 * Binds the views and wires the click listeners. It builds the tag list and its popup once,
	 * and attaches the pager with its adapter. The info block starts hidden until showPhotoView
	 * runs.
	 */
	private void initViews() {
		imageRoot = (RelativeLayout) findViewById(R.id.rl_img_root);

		backButton = (ImageView) this.findViewById(R.id.id_back);
		topArea = (RelativeLayout) this.findViewById(R.id.id_top_area);

		infoLayout = (RelativeLayout) this.findViewById(R.id.id_ll_all_info);

		infoRow = (RelativeLayout) this.findViewById(R.id.id_rl_info);
		favourCountView = (TextView) this.findViewById(R.id.id_favour_count);
		nameView = (TextView) this.findViewById(R.id.id_name);
		schoolView = (TextView) this.findViewById(R.id.id_school);

		expandImage = (ExpandImageView) this.findViewById(R.id.eiv_draw);
		photoCountView = (TextView) this.findViewById(R.id.id_photoNowNum);

		avatarView = (LoadableImageView) this.findViewById(R.id.id_avatar);
		topBarBackground = findViewById(R.id.bg_top_bar);
		noneView1 = findViewById(R.id.view_none1);
		noneView2 = findViewById(R.id.view_none2);
		noneView3 = findViewById(R.id.view_none3);
		moreTagsView = (TextView) this.findViewById(R.id.id_photo_detail_more_tags);
		buzzingView = (TextView) this.findViewById(R.id.id_photo_detail_buzzing_care);
		distanceView = (TextView) this.findViewById(R.id.id_photo_detail_distance);
		hiButton = (TextView) this.findViewById(R.id.id_hi);

		expandImage.setAnimCallBack(this);
		expandImage.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(this);
		moreTagsView.setOnClickListener(this);
		buzzingView.setOnClickListener(this);
		distanceView.setOnClickListener(this);
		hiButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);

		expandImage.requestFocus();

		if(tagList == null){
			tagsLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.layout_tags, null, false);
			tagList = (TagList) tagsLayout.findViewById(R.id.tag_list);
			// The list may use the screen height minus 220dp, but never less than 320dp. For
			// example, a 1000px screen at density 2 gives 1000-440=560, which is below 640, so 640
			// is used.
			int maxListHeight = AppContext.getInstance().getScreenHeight()- DensityUtil.dip2px(this,220);
			int minListHeight = DensityUtil.dip2px(this,320);
			if(maxListHeight<= minListHeight) maxListHeight = minListHeight;
			tagList.setMaxHeight( maxListHeight );
			tagsContainer = (RelativeLayout) tagsLayout.findViewById(R.id.id_ll_tags);
			tagsBackground = (RelativeLayout) tagsLayout.findViewById(R.id.id_bg);
			tagList.setTagListItemClickListener(this);
		}
		if(tagPopup == null){
			tagPopup = new TagPopupWindow(tagsLayout);
			tagPopup.setTagPopupListener(this);
			// A new popup starts idle. The dismiss listener restores both flags, so a dismissal
			// from outside the hide animation, such as a touch outside the popup, leaves the state
			// consistent.
			tagsPopupPending = true;
			tagPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setTagsPopupShowing(false);
					tagsPopupPending = true;
				}
			});
		}
		photoPager=(ViewPager) findViewById(R.id.id_view_pager);
		// Keeps one neighbour on each side; pages that fall further away go back to the adapter's
		// recycle queue.
		photoPager.setOffscreenPageLimit(1);
		photoAdapter=new ActPersonalPhotoDetail.PhotoPagerAdapter(this);
		// The "show_one" extra limits the pager to at most one page.
		photoAdapter.setShowOne(getIntent()!=null?getIntent().getBooleanExtra("show_one",false):false);
		photoPager.setAdapter(photoAdapter);
		photoPager.setOnPageChangeListener(this);
		photoPager.setOnTouchListener(this);
		infoLayout.setVisibility(View.GONE);
	}



	@Override
	public void showPhotoImage(int x, int y, int w, int h, int imgX, int imgY, int imgW, int imgH, int type, int position, String photoHttpUrl, int duration) {
		// Starts the expand from the source rectangle. If switching to animation mode 1 throws,
		// the pager is shown at once so the user still sees the photo.
		expandImage.startExpand(x, y, w, h, imgX, imgY, imgW, imgH, type, position, photoHttpUrl, duration);
		try {
			expandImage.setAnimMode(1);
		}catch (Exception e){
			showPhotoView();
		}
	}

	@Override
	public boolean isCurrentImageReady() {
		// Reports whether the primary page's image, set in setPrimaryItem, has finished loading.
		return photoAdapter.isCurrentReady();
	}

	@Override
	public int getPagerHeight() {
		return photoPager.getHeight();
	}

	@Override
	public int getPagerWidth() {
		return photoPager.getWidth();
	}

	@Override
	public void setPagerVisibility(int paramInt) {
		photoPager.setVisibility(paramInt);
	}
	@Override
	public void setTags(List<CachePhotoTag> tags,int nowSelected,int maxSelectionCount ) {
		// Builds the list here if it does not exist yet, with the same layout but a 200dp margin
		// in the height limit.
		if (tagList == null) {
			tagsLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.layout_tags, null, false);
			tagList = (TagList) tagsLayout.findViewById(R.id.tag_list);
			int maxListHeight = AppContext.getInstance().getScreenHeight()- DensityUtil.dip2px(this,200);
			int minListHeight = DensityUtil.dip2px(this,320);
			if(maxListHeight<= minListHeight) maxListHeight = minListHeight;
			tagList.setMaxHeight( maxListHeight );
			tagsContainer = (RelativeLayout) tagsLayout.findViewById(R.id.id_ll_tags);
			tagsBackground = (RelativeLayout) tagsLayout.findViewById(R.id.id_bg);
			tagList.setTagListItemClickListener(this);
		}
		tagList.setTags(tags,nowSelected);
		tagList.setMaxCheckedCount(maxSelectionCount);
	}

	@Override
	public void setPhotos(ArrayList<CachePersonalPhoto> photos, boolean append) {
		// With append false the adapter's list is replaced; with true the new photos are added
		// after the existing ones.
		photoAdapter.setPhotos(photos, append);
	}

	@Override
	public void setCurrentPhoto(int page) {
		// Jumps without a smooth scroll and records the page as the one that hidePhoto can animate
		// back to.
		photoPager.setCurrentItem(page, false);
		currentPosition=page;
	}

	@Override
	public void showPhotoInfo(CachePersonalPhoto photo) {
		// For someone else's photo, the hi button reads as a message action for friends and as a
		// greeting for others. An own photo only sets ownPhoto; the buttons are hidden later by
		// updateActionVisibility.
		if (LoochaCookie.getLoochaUserId().equals(photo.uId)){
			ownPhoto=true;
		}else{
			FriendProcessor friendProcessor=ProcessorFactory.getProcessor(FriendProcessor.class);
			if (friendProcessor.isFriend(photo.uId)){
				hiButton.setText(R.string.send_personal_message);
				hiButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_photo_detail_send_msg), null, null);
			}else {
				hiButton.setText(R.string.pickup_ta);
				hiButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_photo_detail_hi), null, null);
			}
			ownPhoto=false;
		}
		CacheUser sender = new CacheUser(photo.uId, photo.uName, null);
		nameView.setText(sender.getDisplayName());
		schoolView.setText(photo.uSchoolName);
		avatarView.load(photo.uAvatar);
		this.updateBuzzState(photo.uId);
	}

	@Override
	public void onTagAction(int action, CachePhotoTag tag, boolean hasViewCloud) {
		// Action 1 selects the tag and 2 deselects it; any other value does nothing. The current
		// adapter tags and the checked limit go along with it.
		if (action == 1) {
			getPresenter().updateTagSelection(tag.id, true, ((TagList.TagListAdapter)tagList.getAdapter()).getTags(), tagList.getMaxCheckedCount(), hasViewCloud);
		} else if (action == 2) {
			getPresenter().updateTagSelection(tag.id, false, ((TagList.TagListAdapter)tagList.getAdapter()).getTags(), tagList.getMaxCheckedCount(), hasViewCloud);
		}
	}

	@Override
	public void setTagEnabled(CachePhotoTag tag, boolean enabled) {
		if(tag != null && tagList != null){
			// Finds the tag's view by the CachePhotoTag object itself. onTagClick uses this to
			// disable a tag while its add or remove request is pending.
			View view = tagList.findViewWithTag(tag);
			if(view != null){
				view.setClickable(enabled);
				view.setEnabled(enabled);
			}
		}
	}

	@Override
	public void setCounts(String viewsCount, String likesCount) {
		// An empty count shows the count text with "1", and empty likes clear the favour count.
		// onPageSelected relies on this to reset both while a new page's detail loads.
		if (!TextUtils.isEmpty(viewsCount)){
			photoCountView.setText(getString(R.string.message_photos_count,viewsCount));
		}else {
			photoCountView.setText(getString(R.string.message_photos_count,"1"));
		}
		if (!TextUtils.isEmpty(likesCount)){
			favourCountView.setText(likesCount);
		}else {
			favourCountView.setText("");
		}
	}

	@Override
	public void setInfoVisibility(int visibility) {
		infoLayout.setVisibility(visibility);
		topArea.setVisibility(visibility);
		topBarBackground.setVisibility(visibility);
		photoCountView.setVisibility(visibility);
	}

	@Override
	public void showPhotoView() {
		// Swaps the expand overlay for the real pager, then shows the action buttons and the info
		// bars.
		expandImage.setVisibility(View.GONE);
		photoPager.setVisibility(View.VISIBLE);
		updateActionVisibility();
		setInfoVisibility(View.VISIBLE);
		photoVisible = true;
	}

	@Override
	public void hidePhoto(int imgType) {
		// Type 1 ends an expand by showing the pager. Type 2 collapses back toward the origin, but
		// only if the user is still on the opening page and the presenter reports no target
		// change; otherwise the activity simply finishes.
		if(imgType == 1){
			showPhotoView();
		}else if(imgType == 2) {
			// One 300 ms fade is shared by the info block and the back button. When it ends, the
			// bars are hidden, the background is cleared and the image collapses in mode 2. If
			// that mode switch throws, the activity finishes instead.
			final AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
			if (photoPager.getCurrentItem() == currentPosition && !getPresenter().isTargetChanged()) {
				expandImage.setVisibility(View.VISIBLE);
				photoPager.setVisibility(View.INVISIBLE);

				anim.setDuration(300L);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						photoVisible = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setInfoVisibility(View.GONE);
						imageRoot.setBackgroundColor(Color.TRANSPARENT);
						try {
							expandImage.setAnimMode(2);
						}catch (Exception e){
							finish();
						}
					}
				});
				infoLayout.startAnimation(anim);
				backButton.startAnimation(anim);
			} else {
				finish();
			}
		}
	}

	@Override
	public void updateActionVisibility() {
		// For another user's photo the buzz, distance and hi actions show and the three none views
		// hide; for an own photo it is the other way round.
		if (!ownPhoto){
			noneView1.setVisibility(View.GONE);
			noneView2.setVisibility(View.GONE);
			noneView3.setVisibility(View.GONE);
			buzzingView.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.VISIBLE);
			hiButton.setVisibility(View.VISIBLE);
		}else{
			noneView1.setVisibility(View.VISIBLE);
			noneView2.setVisibility(View.VISIBLE);
			noneView3.setVisibility(View.VISIBLE);
			buzzingView.setVisibility(View.GONE);
			distanceView.setVisibility(View.GONE);
			hiButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void showErrorAndClose(int errorResId) {
		// Finishes first and shows the toast with the application context; an id of 0 closes
		// without a message.
		finish();
		if (errorResId!=0){
			ToastUtil.showToast(getApplicationContext(),getString(errorResId),Toast.LENGTH_SHORT,1);
		}
	}

	@Override
	public void setPhotoVisible(boolean visible) {
		photoVisible = visible;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_back:
				// Repeat clicks after the first are ignored because backHandled stays set.
				if (!backHandled) {
					if(animationEnabled){
						hidePhoto(2);
					} else{
						closePage();
					}
					backHandled = true;
				}
				break;
			case R.id.id_detail:
				// Each of these ids is passed on unchanged, so the presenter decides what the
				// click does.
				getPresenter().onViewClick(v.getId());
				break;
			case R.id.id_hi:
				StatisticsAgentUtil.onEvent(this, "E_18_2_6");
				getPresenter().onViewClick(v.getId());
				break;
			case R.id.id_photo_detail_more_tags:
				StatisticsAgentUtil.onEvent(this, "E_18_2_2");
				showTagsPopup();
				break;
			case R.id.id_photo_detail_buzzing_care:
				StatisticsAgentUtil.onEvent(this, "E_18_2_4");
				getPresenter().toggleBuzz();
				break;
			case R.id.id_photo_detail_distance:
				StatisticsAgentUtil.onEvent(this, "E_18_2_5");
				getPresenter().onViewClick(v.getId());
				break;
			case R.id.id_avatar:
				getPresenter().onViewClick(v.getId());
				break;
		}
	}

	@Override
	public void updateBuzzState(String uId) {
		// An existing cached visitor entry for the user means a buzz is already set, so the
		// "already" text and icon are shown. An empty uId leaves the button unchanged.
		if (!TextUtils.isEmpty(uId)) {
			if (ProcessorFactory.getProcessor(VisitorPresenter.class).getCacheVisitor(uId) == null) {
				buzzingView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_photo_detail_buzzing, 0, 0);
				buzzingView.setText(getString(R.string.vibration_remind));
			} else {
				buzzingView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_photo_detail_buzzing_un, 0, 0);
				buzzingView.setText(getString(R.string.vibration_remind_already));
			}
		}
	}

	// show tags in a popup
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showTagsPopup(){
		// With no tags loaded, it asks TagProcessor to load them (argument 1) and shows a toast
		// instead of an empty popup.
		if(tagList != null && ((TagList.TagListAdapter)tagList.getAdapter()).getTags().size() == 0){
			ToastUtil.showToast(this, getString(R.string.have_no_all_tag),Toast.LENGTH_SHORT,1);
			ProcessorFactory.getProcessor(TagProcessor.class).loadTags(1);
			return;
		}
		if(!isTagsPopupShowing()){
			setTagsPopupShowing(true);
			// Rebuilds the popup with the same flags and dismiss handling if it was never created.
			if(tagPopup == null){
				tagPopup = new TagPopupWindow(tagsLayout);
				tagsPopupPending = true;
				tagPopup.setTagPopupListener(this);
				tagPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						setTagsPopupShowing(false);
						tagsPopupPending = true;
					}
				});
			}
			tagPopup.setAnimationStyle(0);
			// Anchored to the info block with a y offset of minus the screen height, so it is
			// shifted upward rather than dropping below the anchor.
			tagPopup.showAsDropDown(infoLayout, 0, -AppContext.getInstance().getScreenHeight());
			tagPopup.update();
			//动画效果1
			tagsContainer.setPivotX(tagsContainer.getWidth()*5f/10f);
			tagsContainer.setPivotY(tagsContainer.getHeight()*10f/10f);
			tagsContainer.setVisibility(View.INVISIBLE);
			tagList.setVisibility(View.INVISIBLE);
			ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,1.0f);
			scaleAnim.setDuration(500);
			scaleAnim.setFillAfter(true);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					tagList.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			tagsContainer.startAnimation(scaleAnim);

			//动画效果2
			AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
			alphaAnimation.setDuration(500);
			tagsBackground.startAnimation(alphaAnimation);
		}
	}

	@Override
	public void closePage() {
		finish();
	}

	@Override
	public void onTagsChanged(boolean limitChanged) {

	}

	@Override
	public void onTagClick(CachePhotoTag tag, boolean isCreator) {
		// A tag whose isCreator flag is set cannot be toggled; the user is shown the checked limit
		// instead. Offline, the tag's current selection is sent back unchanged to
		// updateTagSelection. Online, the tag is disabled while the presenter adds an unselected
		// tag or removes a selected one.
		if(!isCreator) {
			if (!NetworkUtils.isNetworkConnected(this)) {
				ToastUtil.showToast(this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
				getPresenter().updateTagSelection(tag.id, tag.selection, ((TagList.TagListAdapter)tagList.getAdapter()).getTags(), tagList.getMaxCheckedCount(), false);
			} else {
				setTagEnabled(tag, false);
				if (!tag.selection) {
					getPresenter().addTag(tag);
				} else {
					getPresenter().removeTag(tag);
				}
			}
		} else {
			ToastUtil.showToast(this, getString(R.string.can_only_select_num_of_tags, tagList.getMaxCheckedCount()),Toast.LENGTH_SHORT,1);
		}
	}

	@Override
	protected int[] getEnterAnimations() {
		// When the collapse and expand animations run, the window transitions are zeroed so only
		// they are seen.
		return animationEnabled ? new int[]{0,0} : super.getEnterAnimations();
	}

	@Override
	protected int[] getExitAnimations() {
		return animationEnabled ? new int[]{0,0} : super.getExitAnimations();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// If the popup is open and idle, back closes it. Otherwise, if nothing is closing,
			// back starts the exit once and clears tagsPopupPending, so later presses do nothing.
			// Other keys go to the superclass.
			if(isTagsPopupShowing() && tagsPopupPending) {
				hideTagsPopup();
			}else if (tagsPopupPending) {
				if (!backHandled) {
					if(animationEnabled){
						hidePhoto(2);
					}else{
						closePage();
					}
					backHandled = true;
				}
				tagsPopupPending= false;
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void hideTagsPopup() {
		// Runs only while idle. Clearing the flag blocks a second hide during the 400 ms shrink
		// and fade. When the shrink ends, the popup is dismissed and both flags are reset.
		if (tagsPopupPending) {
			tagsPopupPending = false;
			//取消
			//动画效果1
			ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,1.0f);
			scaleAnim.setDuration(400);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					tagList.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					tagPopup.dismiss();
					setTagsPopupShowing(false);
					tagsPopupPending = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			//动画效果2
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
			alphaAnimation.setDuration(400);

			tagsBackground.startAnimation(alphaAnimation);
			tagsContainer.startAnimation(scaleAnim);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// A gesture counts as movement once either axis passes touchSlop, checked on each move and
		// again on release. Returning false lets the pager still handle swipes.
		if (view.getId() == R.id.id_view_pager) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				touchDownY = event.getY();
			} else if(event.getAction() == MotionEvent.ACTION_MOVE){
				if (!touchMoved) {
					float x = event.getX();
					float y = event.getY();
					if (Math.abs(x - touchDownX) > touchSlop || Math.abs(y - touchDownY) > touchSlop) {
						touchMoved = true;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!touchMoved) {
					float x = event.getX();
					float y = event.getY();
					if (Math.abs(x - touchDownX) > touchSlop || Math.abs(y - touchDownY) > touchSlop) {
						touchMoved = true;
					}
				}
				// a tap without movement, ignoring taps within 500 ms of the previous one
				if (photoVisible && !touchMoved) {
					long currentTap=System.currentTimeMillis();
					if (currentTap-lastTapTime>500) {
						getPresenter().onViewClick(-1);
					}
					// The time is updated even for dropped taps, so a run of quick taps stays
					// suppressed. For taps at 0, 400 and 800 ms, only the first reaches the
					// presenter, because each later one comes 400 ms after the previous tap.
					lastTapTime=currentTap;
				}
				// Reset after every release so the next gesture starts as a tap.
				touchMoved = false;
			}
		}
		return false;
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	/**
	 * Synchronized accessors for the popup-visible flag, which the dismiss listener and the hide
	 * animation also write.
	 */
	public synchronized boolean isTagsPopupShowing() {
		return tagsPopupShowing;
	}

	public synchronized void setTagsPopupShowing(boolean tagsPopupShowing) {
		this.tagsPopupShowing = tagsPopupShowing;
	}


	@Override
	public void onPageSelected(int i) {
		ArrayList<CachePersonalPhoto> photos = photoAdapter.getPhotos();
		// Pages beyond the photo list are ignored. A valid page shows its owner info and resets
		// the counts, then clears the presenter's detail and loads it again. On the last index it
		// also requests more photos.
		if(photoAdapter!=null && photos!=null && i < photos.size()){
			showPhotoInfo(photos.get(i));
			setCounts("","");
			// Action visibility is refreshed only after setCurrentPhoto has set a starting page.
			if(currentPosition!=-1){
				updateActionVisibility();
			}
			getPresenter().setPhoto(photos.get(i));
			getPresenter().setPhotoDetail((PhotoDetail) null);
			getPresenter().loadPhotoDetail();
			if(i==(photos.size()-1)){
				getPresenter().loadMorePhotos();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}


	/**
	 * Page views are LoadableGalleryImageViews recycled through a queue. New pages load only the
	 * thumbnail, the primary page loads the full source, and destroyed pages are detached and
	 * queued for reuse.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		LoadableGalleryImageView currentView;
		boolean showOne;
		Context context;
		ArrayList<CachePersonalPhoto> photos;
		Queue<LoadableGalleryImageView> recycledViews;// 缓存的待回收利用的view

		public boolean isCurrentReady(){
			return currentView.isImageLoaded();
		}

		public PhotoPagerAdapter(Context context) {
			this.context = context;
			photos = new ArrayList<CachePersonalPhoto>();
			recycledViews = new LinkedList<LoadableGalleryImageView>();
		}

		public void setPhotos(ArrayList<CachePersonalPhoto> photos, boolean isRestore) {
			if (photos != null) {
				// A null list is ignored. isRestore true appends and false replaces, and the pager
				// is notified either way.
				if(!isRestore)
					this.photos.clear();
				this.photos.addAll(photos);
				notifyDataSetChanged();
			}
		}

		public ArrayList<CachePersonalPhoto> getPhotos() {
			return photos;
		}

		@Override
		public int getCount() {
			// With showOne set, the count is capped at 1; an empty list still gives 0.
			return !showOne ? photos.size() : Math.min(photos.size(), 1);
		}

		public void setShowOne(boolean showOne) {
			this.showOne = showOne;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LoadableGalleryImageView view = obtainView();
			// Only the thumbnail is loaded here; the full image waits until the page becomes
			// primary.
			view.loadImage(null, photos.get(position).thumb);
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (object instanceof LoadableGalleryImageView) {
				// Tracked so isCurrentReady can report on the page in view; its full source image
				// is loaded with the thumbnail as fallback.
				currentView = (LoadableGalleryImageView) object;
				CachePersonalPhoto photo = photos.get(position);
				currentView.loadImage(photo.src, photo.thumb);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof LoadableGalleryImageView) {
				LoadableGalleryImageView view = ((LoadableGalleryImageView) object);
				container.removeView(view);
				recycledViews.add(view);
			}
		}

		private LoadableGalleryImageView obtainView() {
			// Reuses a recycled view if there is one; otherwise it creates a view with adjusted
			// bounds and sets it up with this activity.
			LoadableGalleryImageView result = recycledViews.poll();
			if (result == null) {
				result = new LoadableGalleryImageView(context);
				result.setAdjustViewBounds(true);
				result.setup(true, ActPersonalPhotoDetail.this);
			}
			return result;
		}

	}

}
