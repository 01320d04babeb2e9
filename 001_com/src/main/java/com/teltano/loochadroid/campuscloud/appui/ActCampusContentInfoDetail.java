/*
 * Shows one news item in detail, with a header above the comment list that the base class builds:
 * browsable images, a type icon and title, a favorite ("dig") button and an optional
 * classification tag. One NewsDetailPresenter, created through createPresenter, loads the data and
 * calls back into showNewsContents, appendNews, swapNews and setNewsLoading. The same object also
 * receives recommend-list and comment actions. getHeaderView fills the view fields that those
 * callbacks, the base hooks and onCommentPrepared use, so it has to run before them. Clicks on the
 * header and its images are sent to the presenter through onClick and the BrowseRecyclerView
 * listener.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NewsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NewsDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NewsContentsView;
import com.teltano.loochadroid.campuscloud.ui.view.HotCommentRecommendView;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BrowseRecyclerView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class ActCampusContentInfoDetail extends ActSpaceCommentsBase implements View.OnClickListener, NewsContentsView, BrowseRecyclerView.ContentClickListener{

	private View headView;
	private View helpView;
	private ImageView avatarView;
	private TextView nameView;
	TextView tagView;
	private View titleView;
	private View digArea;
	private View digView;
	private BrowseRecyclerView headImages;
	/**
	 * Set by initPresenter, and the same instance createPresenter hands to the base class, so the
	 * base presenter, the recommend callback and the comment-action presenter are one object.
	 */
	NewsDetailPresenter presenter2;
	/**
	 * Assigned in getHeaderView. The adapter, comment-visibility and load-more hooks all
	 * dereference it, so they depend on the header having been inflated.
	 */
	HotCommentRecommendView recommendView2;
    ViewGroup classificationLayout;
	private ProgressBar loadingProgress;
	private View headerActionView;

    @Override
    protected BasePresenter createPresenter() {
		return initPresenter();
    }

    /**
     * Defaults to true. When false, showNewsContents hides the dig area each time contents arrive.
     */
    private boolean isHomeSpace = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra the value stays true.
			isHomeSpace = intent.getBooleanExtra("is_home_space",true);
            // The head action area is hidden whenever there is an intent. initLayout must already
            // have looked it up, which is why it runs first.
            headerActionView.setVisibility(View.INVISIBLE);
		}

    }

    /** The head's action area, hidden on this screen, and the comment bar under the list. */
    private void initLayout() {
        headerActionView = findViewById(R.id.head_right_area);
        showCommentBar();
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    /**
     * Makes a new NewsDetailPresenter on each call and overwrites presenter2 with it.
     */
    protected NewsPresenter<NewsContentsView> initPresenter() {
		presenter2 = new NewsDetailPresenter();
		return presenter2;
	}

	/**
	 * Gives the comment adapter to the recommend view. appendNews calls this again after each
	 * cursor change.
	 */
	@Override
	protected void onAdapterAttached(CursorAdapter cursorAdapter) {
		recommendView2.setCursorAdapter(cursorAdapter);
	}

	@Override
	protected void onHasCommentsChanged(boolean hasComment) {
		recommendView2.setAllCommentVisible(hasComment);
	}

	@Override
	protected void onLoadMoreStateChanged(boolean isLoading) {
		recommendView2.setLoadingMore(isLoading);
	}

	/**
	 * Hands the new praise count and state to the presenter's setImageFlag.
	 */
	@Override
	protected void onPraiseChanged(int praiseCount, boolean isPraised) {
		((NewsPresenter) getPresenter()).setImageFlag(praiseCount, isPraised);
	}

	@Override
	protected View getHeaderView() {
		// Inflated with no parent, and every header view field below is looked up inside this
		// layout.
		headView = getLayoutInflater().inflate(R.layout.layout_campus_info_comment_big_head, null);
		recommendView2 = (HotCommentRecommendView) headView.findViewById(R.id.id_show_recommend);
		helpView = headView.findViewById(R.id.id_space_message_item_help);
		avatarView = (ImageView) headView.findViewById(R.id.id_space_message_item_avatar);
		nameView = (TextView) headView.findViewById(R.id.id_space_message_item_name);
		titleView = headView.findViewById(R.id.id_button_content_title);
		digArea = headView.findViewById(R.id.id_space_message_dig_area);
		digView = headView.findViewById(R.id.id_space_message_dig);
		loadingProgress = (ProgressBar) headView.findViewById(R.id.id_campus_loading_pb);
		headImages = (BrowseRecyclerView) headView.findViewById(R.id.id_head_image);
		// Image clicks come back to onItemClickWithView, and clicks on text entries come back to
		// onItemClick2.
		headImages.setOnContentClickListener(this);
        classificationLayout = (ViewGroup) headView.findViewById(R.id.id_layout_post_classification);
		tagView = (TextView)headView.findViewById(R.id.id_tag);
        tagView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		digView.setOnClickListener(this);
		return headView;
	}

	@Override
	protected AdapterRecommendInfo.OnMessageActionListener getRecommendInfoCallback() {
		return presenter2;
	}

	@Override
	protected LoaderPresenter getCommentActionPresenter() {
		return presenter2;
	}

	@Override
	public void showNewsContents(CacheNewsContents contents,boolean isFrom) {
		// When contents is null the header is left as it was and the refresh animation is not
		// finished.
		if (contents != null) {
			List<Object> items = contents.getBrowseContents();
			headImages.setItems(contents.id, items);

			// Message type 36 hides the help view, and every other type shows it.
			if(36 == contents.getMessageType()){
				helpView.setVisibility(View.GONE);
			}else{
				helpView.setVisibility(View.VISIBLE);
			}
			// The icon and title both come from the news type that CacheWaterfall maps the message
			// type to. An icon result of -1 leaves the avatar image unchanged.
			int newsType = CacheWaterfall.getNewsType(contents.getMessageType());
			int iconRes = LoochaNavigation.getTypeIconRes(newsType);
			if (iconRes != -1) {
				avatarView.setImageResource(iconRes);
			}
			String title = LoochaNavigation.getTypeTitle(newsType);
			nameView.setText(title);
			setTitleText((CharSequence) title);
			if (!isHomeSpace) {
				hideDigArea();
			}
			CacheRealtimeInfo realtimeInfo = contents.realtimeInfo;
			// contents.realtimeInfo is dereferenced without a check, so it must be non-null here.
			updateCounts(realtimeInfo.getCommended_count(), realtimeInfo.isCommended(), realtimeInfo.getComment_count(), realtimeInfo.getShare_count());
            // The tag row appears only for a classification with a non-zero id. In any other case
            // its visibility is not touched, so a tag shown earlier stays visible.
            if(contents.cacheSmallClassify!=null && contents.cacheSmallClassify.getId()!=0L){
                classificationLayout.setVisibility(View.VISIBLE);
				tagView.setText(contents.cacheSmallClassify.getName());
            }
			// Runs only once the header has been filled from non-null contents.
			finishRefreshAnim();
		}
	}

	public void hideDigArea(){
		if(digArea!=null){
			digArea.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onReplyComment(CacheComment comment) {
		// A reply needs both a presenter and loaded contents. Without them the tap does nothing.
		if (getPresenter() != null) {
			CacheNewsContents contents = ((NewsPresenter) getPresenter()).contents();
			if (contents != null) {
				showCommentTextReply(contents.id, contents.getMessageType(), comment);
			}
		}
	}

	@Override
	protected void onCommentPrepared(CacheComment comment) {
		// Needs the header to be inflated and the contents loaded. The classification id is sent
		// as 0 when no small classify is present.
		if (headView != null && getPresenter() != null) {
			CacheNewsContents contents = ((NewsPresenter) getPresenter()).contents();
			if (contents != null) {
				comment.setUploadInfo(contents.id, -1, contents.getMessageType(), null,contents.cacheSmallClassify==null?0L:contents.cacheSmallClassify.getId());
			}
		}
	}

	@Override
	public void hideEmptyNews() {
		dismissDataLoadingView();
	}

	@Override
	public void appendNews(Cursor cursor,boolean isFrom) {
		// A null cursor is ignored. CursorAdapter.changeCursor closes the previous cursor, and the
		// adapter is then attached to the recommend view again.
		if (cursor != null) {
			commentAdapter.changeCursor(cursor);
			onAdapterAttached(commentAdapter);
		}
	}

	@Override
	public void swapNews(Cursor cursor) {
		// Copies every row into a CacheSpeakMessage. An empty cursor fails moveToFirst, so an
		// empty list is passed on.
		if (adapter != null && cursor != null) {
			List<CacheSpeakMessage> caches = new ArrayList<CacheSpeakMessage>();
			if (cursor.moveToFirst()) {
				do {
					caches.add(new CacheSpeakMessage(cursor));
				} while (cursor.moveToNext());
			}
			adapter.updateMessages(caches,false);
		}
	}

	@Override
	public void setNewsLoading(boolean isLoading) {
		// Only the switch to not-loading clears the load-more indicator. Both states are forwarded
		// to the adapter's refreshing flag.
		if (!isLoading) {
			onLoadMoreStateChanged(false);
		}
		if (adapter != null) {
			adapter.setRefreshing(isLoading);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_gallery_image_content){
			showPhotos(v);
		}else if(v.getId() == R.id.id_button_content_title){
			// Tapping the title opens the list screen for this item's news type, using that type's
			// title.
			CacheNewsContents contents = ((NewsPresenter)getPresenter()).contents();
			if(contents!=null){
				int newsType = CacheWaterfall.getNewsType(contents.getMessageType());
				LoochaNavigation.openTypeActivity(this, newsType, LoochaNavigation.getTypeTitle(newsType), String.valueOf(contents.getMessageType()), false);
			}
		}else if(v.getId() == R.id.id_space_message_dig){
			((NewsPresenter) getPresenter()).favorite();
		}else if(v.getId() == R.id.id_tag){
			((NewsPresenter) getPresenter()).refresh();
		}else if(LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()){
			// Any click that matches none of the ids above reaches this check next. When it holds,
			// profile completion opens and none of the following branches run.
			CampusActivityManager.openProfileCompletion();
		}else if(v.getId()==R.id.id_new_praise){
			((NewsPresenter) getPresenter()).share();
		}else if(v.getId()==R.id.id_new_comment){
			((NewsPresenter) getPresenter()).like();
		}else if(v.getId()==R.id.id_new_share){
			((NewsPresenter) getPresenter()).selectImage(4095);
		}
	}

	@Override
	public void onPraise(String clientMessageId) {
		((NewsPresenter)getPresenter()).comment(clientMessageId);
	}
    @Override
    public void loadMore() {
        ((NewsPresenter)getPresenter()).delete();
    }
	/**
	 * Collects the image URLs in the order of allimg and opens the gallery at index 0. Nothing
	 * opens when there are no contents, no image content or an empty list.
	 */
	public void showPhotos(View v) {
		CacheNewsContents contents = ((NewsPresenter) getPresenter()).contents();
		if (contents != null) {
			CacheNewsContents.NewsImageContent newsImageContent = contents.images;
			if (newsImageContent != null) {
				List<NewsImage> allimg = newsImageContent.allimg;
				if(allimg!=null && !allimg.isEmpty()){
					ArrayList<String> list = new ArrayList<String>();
					for (NewsImage image : allimg) {
						list.add(image.img);
					}
					GalleryLauncher.startGallery(LoochaApplication.getInstance(), v, null, list, 0, 0, true);
				}
			}
		}
	}

	@Override
	public void onItemClickWithView(Object item, View imageView) {
		// Only NewsImage items are handled, and any other item type is ignored.
		if(item instanceof NewsImage) {
			NewsImage image = (NewsImage)item;
			((NewsPresenter)getPresenter()).onImageClick(image, imageView);
		}
	}

	@Override
	public void onItemClick2(Object item) {
		// Only String items get the dialog. Choice 0 passes this text to the presenter's setTitle,
		// and choice 1 passes null.
		if (item instanceof String) {
			final String a = (String)item;
			final String[] items = new String[]{getString(R.string.copy_paragraph), getString(R.string.copy_full)};
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						((NewsPresenter)getPresenter()).setTitle(a);
					} else if (which == 1) {
						((NewsPresenter)getPresenter()).setTitle(null);
					}
				}
			});
			builder.build().show();
		}
	}

    @Override
    protected void onDestroy() {
        // Releases the current video player and clears the header images before the base class
        // tears down.
        VideoPlayerManager.getInstance().releaseCurrent();
		if (headImages != null) {
			headImages.clear();
		}
        super.onDestroy();
    }
}
