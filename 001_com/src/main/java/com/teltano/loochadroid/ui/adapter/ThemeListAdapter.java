/*
 * Binds cached theme rows from a cursor into list items and turns taps, double taps, long presses
 * and delete clicks into actions. newView builds a ThemeViewHolder once per view and bindView
 * refills it, storing the row's CacheTheme under the cache_element tag; the click handlers read
 * the theme back from that tag. Long presses open an admin menu. Delete clicks open a filter
 * dialog whose choice is written by services on a background pool, and other taps open the detail
 * screen. Share and praise callbacks only refresh the list, so rows rebind from the cursor.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheIngoreHotMessage;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.HotMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.FilterMessage;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.ui.view.CampusHomeFilterView;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ThemeShareHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.IPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

public class ThemeListAdapter extends CursorAdapterBase<CacheTheme> implements View.OnClickListener,InterceptableRelativeLayout.InterceptListener, ThemeShareHelper.ThemeCountListener {

	/**
	 * Last share dialog opened from a share click, exposed through getShareDialog.
	 */
	ShareDialogNew shareDialog;
	/**
	 * Read by onItemLongClick. The constructor hands mode to the base class only, so this copy
	 * stays 0, which adds no admin items, until setMode is called.
	 */
	private int mode;
	private Context context;
	private ThemeTag themeTag;
	private String classifyId;
	private int source = 0;

	/**
	 * Read in newView, so it applies to views created after it is set.
	 */
	boolean deletable = false;
	/**
	 * Stored on every ignored-message record that submitFilter writes.
	 */
	String ignoreFlag = "";

	public ThemeListAdapter(Context context, int mode, boolean deletable, String ignoreFlag) {
		super(context, mode);
		this.context = context;
		this.deletable = deletable;
		this.ignoreFlag = ignoreFlag;
	}

	/**
	 * Held weakly so the adapter does not keep the presenter alive; shouldShowDoubleTap checks
	 * both the reference and its type before using it.
	 */
	WeakReference<IPresenter> presenter;

	public void setPresenter(LoaderPresenter presenter) {
		this.presenter = new WeakReference<IPresenter>(presenter);
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	class ThemeViewHolder {
		InterceptableRelativeLayout topArea;
		TextView title;
		ImageView thumbnail;
		SimpleLoadableImageView photo;
		TextView content;

		TextView time;
		TextView praiseCount;
		TextView commentCount;
		TextView clickCount;
		ImageView deleteButton;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view =  super.newView(context, cursor, parent);
		// View lookups happen once here; bindView gets the holder back from the view tag instead
		// of searching again.
		ThemeViewHolder holder = new ThemeViewHolder();
		holder.topArea = view.findViewById(R.id.id_topic_top_area);
		holder.topArea.setInterceptListener(this);
		holder.thumbnail = view.findViewById(R.id.id_image1);
		holder.title = view.findViewById(R.id.id_title);
		holder.content = view.findViewById(R.id.id_content);
		holder.photo = view.findViewById(R.id.id_photo);
		holder.praiseCount= view.findViewById(R.id.id_schoolmate_love_count);
		holder.commentCount= view.findViewById(R.id.id_schoolmate_comment_count);
		holder.clickCount= view.findViewById(R.id.id_schoolmate_read_count);
		holder.time = view.findViewById(R.id.id_time);
		holder.deleteButton = view.findViewById(R.id.id_delete);
		// The adapter handles both delete clicks and intercepted top-area gestures, and onClick
		// dispatches on the view id.
		holder.deleteButton.setOnClickListener(this);
		holder.deleteButton.setVisibility(deletable?View.VISIBLE:View.GONE);
		view.findViewById(R.id.id_divider).setVisibility(View.VISIBLE);
		view.setTag(holder);
		return view;
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// A new CacheTheme is made on each bind because it is stored as a tag and later handed to
		// menus, dialogs and intents.
		CacheTheme cacheTheme = new CacheTheme();
		cacheTheme.fromCursor(cursor);
		ThemeViewHolder viewHolder = (ThemeViewHolder)view.getTag();
		String title = cacheTheme.title;
		// Reset first because views are recycled, so a pinned row cannot leave its marker on an
		// unpinned one.
		viewHolder.thumbnail.setVisibility(View.INVISIBLE);
		// Pinned themes (up == 1) show the thumbnail marker and get leading spaces, so the title
		// text starts past the marker.
		if(cacheTheme.up == 1) {
			viewHolder.thumbnail.setVisibility(View.VISIBLE);
			title = "          " + title;
		}
		viewHolder.title.setText(TextFormatUtil.format(title,context,true));

		// A null or empty image shows the default placeholder instead of loading.
		String imageUrl = cacheTheme.image;
		if (!TextUtils.isEmpty(imageUrl)) {
			// Cuts from the last ".jpg" when it is not at index 0: "a/b.jpg" loads "a/b", and a
			// URL without ".jpg" loads unchanged.
			int suffix = imageUrl.lastIndexOf(".jpg");
			if (suffix > 0) {
				imageUrl = imageUrl.substring(0, suffix);
			}
			viewHolder.photo.load(imageUrl);
		} else {
			viewHolder.photo.setImageResource(R.drawable.ic_thumb_loading_default);
		}

		viewHolder.content.setText(cacheTheme.desc);

		String timeStr = DateUtil.formatTimeAgoSpaced(context,cacheTheme.getTime(),false);
		viewHolder.time.setText(timeStr);

		// Zero or negative counts show empty text rather than "0". The explicit empty string also
		// clears the number left by the row that last used this view.
		if (cacheTheme.getPraise() > 0) {
			viewHolder.praiseCount.setText(String.valueOf(cacheTheme.getPraise()));
		} else {
			viewHolder.praiseCount.setText("");
		}

		if (cacheTheme.getClick() > 0) {
			viewHolder.clickCount.setText(String.valueOf(cacheTheme.getClick()));
		} else {
			viewHolder.clickCount.setText("");
		}

		if (cacheTheme.getComment() > 0) {
			viewHolder.commentCount.setText(String.valueOf(cacheTheme.getComment()));
		} else {
			viewHolder.commentCount.setText("");
		}

		if (viewHolder.deleteButton != null) {
			viewHolder.deleteButton.setTag(R.id.cache_element, cacheTheme);
		}
		// The top area carries the theme and cursor position so gesture callbacks can tell which
		// row was touched.
		viewHolder.topArea.setTag(R.id.cache_element, cacheTheme);
		viewHolder.topArea.setTag(R.id.position, cursor.getPosition());
	}

	@Override
	public boolean onItemLongClick(CacheTheme cacheTheme, Integer position) {
		ArrayList<Integer> actions = new ArrayList<Integer>();
		if (mode == 1 && !LoochaNavigation.isAdVersion()) {
			if (cacheTheme.up == 1) {
				actions.add(R.string.str_manager_set_theme_top_remove);
			} else {
				actions.add(R.string.str_manager_set_theme_top);
			}
			if (cacheTheme.best == 1) {
				actions.add(R.string.str_manager_set_theme_essence_remove);
			} else {
				actions.add(R.string.str_manager_set_theme_essence);
			}
		}


		// The classify id falls back in order: the explicit classifyId, then a non-zero themeTag
		// id, then "1". For example, with no classifyId and themeTag.id 5 the extra is "5".
		Intent intent = new Intent();
        if(!TextUtils.isEmpty(classifyId)) {
            intent.putExtra("classify_id",classifyId);
        }else {
            if(themeTag != null && themeTag.id != 0) {
                intent.putExtra("classify_id",String.valueOf(themeTag.id));
            }else {
                intent.putExtra("classify_id","1");
            }
        }
		intent.putExtra("cache_element", cacheTheme);
		EnumSet<AdminAction> enumSet = null;

		if (LoochaNavigation.isAdVersion()) {
			enumSet = EnumSet.noneOf(AdminAction.class);
			if (cacheTheme.up == 1) {
				enumSet.add(AdminAction.SET_THEME_TOP_REMOVE);
			} else {
				enumSet.add(AdminAction.SET_THEME_TOP);
			}
			if (cacheTheme.best == 1) {
				enumSet.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
			} else {
				enumSet.add(AdminAction.SET_THEME_ESSENCE);
			}
		}
		AdminActionMenu.showMenu(context, actions, enumSet, null, intent);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Views without a cache_element tag yield null here; the default branch copes with this
		// because openDetail checks for null.
		int id = v.getId();
		CacheTheme cacheTheme = (CacheTheme) v.getTag(R.id.cache_element);
		switch (id) {
			case R.id.id_share_area:
				shareDialog = ThemeShareHelper.showShareDialog(context,cacheTheme,this);
				break;
			// Sends a praise request only for themes not yet praised, passing the current count as
			// a string; the result comes back through setFavoriteCount.
			case R.id.id_praise_area:
				if (!cacheTheme.isPraised()) {
					new ThemeShareHelper.FavoriteCountTask(context,this).execute(cacheTheme.messageId,String.valueOf(cacheTheme.getPraise()));
				}
				break;
			case R.id.id_delete:
				// Deleting needs a login; without one, the login page opens instead of the dialog.
				if (!LoochaCookie.isLoggedIn()) {
					CampusActivityManager.startLoginPage(context);
				} else {
					showFilterDialog(cacheTheme);
				}
				break;
			// Any other id, including the top area reached through onSingleTap, opens the detail
			// screen.
			default:
				openDetail(cacheTheme);
		}
	}

	private void showFilterDialog(final CacheTheme cacheTheme) {
		// Missing or empty server filter text means no dialog is shown.
		final String filterStr = ServerSetting.getServerSetting().filterMessage;
		if (!TextUtils.isEmpty(filterStr)) {
			final CampusHomeFilterView textView = new CampusHomeFilterView(context);
			textView.setShowFromTag(false);
			// Anonymous themes pass user id "0" in place of the author's id.
			textView.bindData(filterStr,cacheTheme.name,cacheTheme.tagName,cacheTheme.isAnonymous() ? "0":cacheTheme.userId,String.valueOf(cacheTheme.getTagId()),cacheTheme.messageId);
			final CustomPureDialog dialog = new CustomPureDialog.Builder(context).addContent(textView).create();
			// The complete button is the only path that submits, and it dismisses the dialog after
			// starting the submission.
			textView.findViewById(R.id.id_complete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitFilter(textView);
					dialog.dismiss();
				}
			});
			if (!dialog.isShowing()) {
				dialog.show();
			}

		}
	}

	private void submitFilter(final CampusHomeFilterView textView) {
		// Service calls run on the high-priority pool, off the UI thread; the view's selection and
		// ids are read from that worker.
		ThreadPools.getHighInstance().execute(new Runnable() {
			@Override
			public void run() {
				String reason  =  textView.getSelectItem();
				// The ignored-message record is always written, tagged with ignoreFlag, whether or
				// not a reason was picked or the user matched.
				CacheIngoreHotMessage cacheIngoreHotMessage = new CacheIngoreHotMessage();
				cacheIngoreHotMessage.setMsgId(textView.getMessageId());
				cacheIngoreHotMessage.setFlag(ignoreFlag);
				FilterMessage filterMessage = new FilterMessage();
				// When the dialog reports a matched user, that user goes into the filter message
				// and the record, and ThemeService.updateTheme gets the user and classify id.
				if (textView.isUserMatched()) {
					filterMessage.filterUserId = ConvertUtil.stringToLong(textView.getUser_Id());
					ProcessorFactory.getProcessor(ThemeService.class).updateTheme(textView.getUser_Id(),textView.getClassifyId());
					cacheIngoreHotMessage.setUser_Id(textView.getUser_Id());
				}
				ProcessorFactory.getProcessor(HotMessageService.class).addIgnored(cacheIngoreHotMessage);
				// A non-empty reason also unlikes the theme and sends the filter message. A
				// failure in that last call is only printed, so the earlier updates stay in place.
				if (!TextUtils.isEmpty(reason)) {
					filterMessage.mid = ConvertUtil.stringToLong(textView.getMessageId());
					filterMessage.mUserId = ConvertUtil.stringToLong(textView.getUser_Id());
					filterMessage.reason = reason;
					ProcessorFactory.getProcessor(ThemeService.class).unlikeTheme(textView.getMessageId());
					try {
						ProcessorFactory.getProcessor(SpeakMessageService.class).filterSpeakMessage(filterMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	private void openDetail(CacheTheme cacheTheme) {
		// Nothing opens without a theme tag, because the tag id decides the extras.
		if (themeTag != null  && cacheTheme != null) {
			Intent intent = new Intent(context, ActCommonDetail.class);
			intent.putExtra("message_id", cacheTheme.messageId);
			// Tag id 1 sets _from 3; within it, themes with tag id 23 get type_detail 2 and tag
			// false, and others get type_detail 1. Any other tag sets type_detail 3, with _from 2
			// when source is 1 and 1 otherwise.
			if (themeTag.id == 1L) {
				intent.putExtra("_from", 3);
				if (TextUtils.equals(String.valueOf(cacheTheme.getTagId()),"23")) {
					intent.putExtra("tag",false);
					intent.putExtra("type_detail",2);
				}else {
					intent.putExtra("type_detail",1);
				}
			}else {
				if (source == 1) {
					intent.putExtra("_from", 2);
				}else {
					intent.putExtra("_from", 1);
				}
				intent.putExtra("type_detail",3);
			}
			CampusActivityManager.launchIntent(context,intent);
		}
	}

	public void setThemeTag(ThemeTag themeTag) {
		this.themeTag = themeTag;
	}

	/**
	 * The count is ignored; refreshing makes rows rebind from the cursor, which is where updated
	 * counts come from.
	 */
	@Override
	public void setFavoriteCount(int count) {
		notifyDataSetChanged();
	}

	@Override
	public void setShareCount(int count) {
		notifyDataSetChanged();
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	public ShareDialogNew getShareDialog() {
		return shareDialog;
	}

    @Override
    public boolean shouldShowDoubleTap(View view) {
		// Returns true only when the row has a theme and a live LoaderPresenter. The praise
		// request goes out only if the theme is not yet praised, so a repeated double tap still
		// returns true without a new request.
		boolean result = false;
		CacheTheme cacheTheme = (CacheTheme) view.getTag(R.id.cache_element);
		if (cacheTheme != null && presenter != null && presenter.get() != null && presenter.get() instanceof LoaderPresenter) {
			result = true;
			if (!cacheTheme.isPraised()) {
				((LoaderPresenter) presenter.get()).requestData(cacheTheme.messageId,true, ThemeService.class);
			}
		}
		return result;
    }

    @Override
    public void onSingleTap(View view) {
		onClick(view);
    }

	/**
	 * Long presses are passed on to the base class's onLongClick.
	 */
	@Override
	public void onLongPressView(View view) {
		onLongClick(view);
	}
}
