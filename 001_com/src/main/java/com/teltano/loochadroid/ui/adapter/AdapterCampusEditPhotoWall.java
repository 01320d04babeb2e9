/*
 * Shows photo-wall items read from a cursor in a grid. When the viewer owns the wall, it adds an
 * extra first cell for adding photos, which shifts every cursor row down by one adapter position.
 * getView stores the requested position in a field, and bindView reads that field to tell the add
 * cell from a photo cell, so bindView depends on getView running first for the same item. Tapping
 * the add cell opens the image picker. Tapping a photo copies every cursor row into a list and
 * opens the gallery at that photo, and a failed upload can open a resend and admin menu.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.c.CacheSpaceList;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.ActPhotoGalleryForSpaceMessage;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.vr.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AdapterCampusEditPhotoWall extends CursorAdapterBase<CachePhoto> implements View.OnClickListener {
	
	public AdapterCampusEditPhotoWall(Context context) {
		this(context, R.layout.layout_campus_photo_wall_grid_item);
	}

	public AdapterCampusEditPhotoWall(Context context, int resource) {
		super(context, resource);
	}
	
	/**
	 * Set only through setOwnerId; it decides whether the extra add cell appears in getCount and
	 * getView, and whether the gallery_function extra is sent.
	 */
	private boolean isOwner;
	/**
	 * The last position passed to getView, counted in adapter terms with the add cell included;
	 * bindView reads it.
	 */
	private int position;
	
	public void setOwnerId(String userId){
		// Compares the current user's id with the given one, so a null userId gives false;
		// getCount changes with the result.
		isOwner = LoochaCookie.getLoochaUserId().equals(userId);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		this.position = position;
		if(!isOwner){
			view = super.getView(position, view, parent);
		}else{
			// For the owner, adapter position p maps to cursor row p - 1; e.g. the third cell (p =
			// 2) shows row 1.
			if(position > 0){
				view = super.getView(position - 1, view, parent);
			}else{
				// the owner's first cell is the "add photo" entry
				if(view == null){
					view = newView(mContext, null, parent);
				}
				// Binds with a null cursor; bindView takes the add-cell branch because isOwner is
				// true and the position field is 0.
				bindView(view, mContext, null);
			}
		}
		return view;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// The holder is created once per inflated view and kept as its tag; this adapter handles
		// clicks and long clicks on the photo view.
		PhotoHolder holder = (PhotoHolder) view.getTag();
		if (holder == null) {
			holder = new PhotoHolder();
			view.setTag(holder);
			holder.photoView = (LoadableImageView) view.findViewById(R.id.id_campus_main_photo_wall_item);
			holder.playView = view.findViewById(R.id.id_campus_main_photo_wall_play);
			holder.stateView = (TextView) view.findViewById(com.teltano.loochadroid.college.R.id.id_campus_main_photo_wall_state);
			holder.photoView.setOnClickListener(this);
			holder.photoView.setOnLongClickListener(this);
		}
		return view;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		// Adds one item for the owner's add cell; e.g. 5 rows give 6 cells.
		return isOwner ? count + 1 : count;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PhotoHolder holder = (PhotoHolder) view.getTag();
		if (holder != null) {
			// Relies on the position field set by getView, because the cursor is null for the add
			// cell.
			if(isOwner && position==0){
				holder.photoView.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_campus_photo_wall_edit_);
				holder.playView.setVisibility(View.GONE);
				holder.stateView.setVisibility(View.GONE);
				// A null cache_element tag is how onClick recognises the add cell.
				holder.photoView.setTag(com.teltano.loochadroid.college.R.id.cache_element, null);
			}else{
				CachePhoto photo = new CachePhoto();
				photo.fromCursor(cursor);
				holder.photoView.setTag(com.teltano.loochadroid.college.R.id.cache_element, photo);
				// Stores the cursor row index, not the adapter position, so the gallery index
				// already leaves out the add cell.
				holder.photoView.setTag(R.id.position, cursor.getPosition());
				holder.photoView.setVisibility(View.VISIBLE);
				CachePhoto.PhotoContent cachePhotoContent = photo.getMessage_content();
				String url = cachePhotoContent.thumb_1_url;
				// Videos show the play overlay and load the video thumbnail instead of the photo
				// thumbnail.
				if(cachePhotoContent.getVideo_count() > 0) {
					holder.playView.setVisibility(View.VISIBLE);
					url = cachePhotoContent.video_thumb_1_url;
				}else {
					holder.playView.setVisibility(View.GONE);
				}
				holder.photoView.load(url);
				int status = photo.getStatus();
				// Status -1 shows the uploading label and 1 shows the upload-failed label; any
				// other value hides the label.
				if(status == -1){
					holder.stateView.setVisibility(View.VISIBLE);
					holder.stateView.setText(com.teltano.loochadroid.college.R.string.uploading);
				}else if(status == 1){
					holder.stateView.setVisibility(View.VISIBLE);
					holder.stateView.setText(com.teltano.loochadroid.college.R.string.error_telecom_upload_fail);
				}else{
					holder.stateView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		StatisticManager.getInstance().onBegin(new SimpleStatisticModel("CampusEditPhotoWall"));
		CachePhoto cachePhoto = (CachePhoto) v.getTag(com.teltano.loochadroid.college.R.id.cache_element);
		// A null tag marks the owner's add cell; the picker call casts mContext, so this adapter
		// must be built with an Activity context.
		if(cachePhoto == null){
			StatisticsAgentUtil.onEvent(mContext,"E_24_3_1");
			MediaPicker.openImageSelectWithoutSnap(((Activity) mContext), 6);
		}else{
			StatisticsAgentUtil.onEvent(mContext,"E_24_3_2");
			// The position tag holds the cursor row index set in bindView.
			openGallery((Integer) v.getTag(R.id.position),v);
		}
	}


	protected void openGallery(int position,View view) {
		Cursor cursor = getCursor();
		// Nothing opens when the cursor is null or has no rows.
		if (cursor != null && cursor.moveToFirst()) {
			List<CachePhoto> data = new ArrayList<CachePhoto>();
			// Reads every row and leaves the cursor on its last row, so the gallery gets the whole
			// wall and pic_index points into that list.
			do {
				CachePhoto cachePhoto = new CachePhoto();
				cachePhoto.fromCursor(cursor);
				data.add(cachePhoto);
			} while (cursor.moveToNext());
			CacheSpaceList<CachePhoto> messages = new CacheSpaceList<CachePhoto>();
			messages.addItems(data);
			Intent intent = new Intent(mContext, ActPhotoGalleryForSpaceMessage.class);
			intent.putExtra("cache_space_message", messages);
			// Owners get gallery_function 1; for everyone else that extra is not set.
			if(isOwner)intent.putExtra("gallery_function", 1);
			intent.putExtra("pic_index", position);
			int[] location = new int[2];
			// The tapped view's on-screen position and measured size are passed as the start
			// values for the gallery's scale animation.
			view.getLocationOnScreen(location);
			intent.putExtra("scaleStartX", location[0]);
			intent.putExtra("scaleStartY", location[1]);
			intent.putExtra("scaleStartViewWidth", view.getMeasuredWidth());
			intent.putExtra("scaleStartViewHeight", view.getMeasuredHeight());
			CampusActivityManager.launchIntent(mContext, intent);
		}
	}

	static class PhotoHolder {
		public LoadableImageView photoView;
		public View playView;
		public TextView stateView;
	}

	/**
	 * Only items with status 1, the failed-upload state shown in bindView, get the resend entry
	 * plus the listed admin actions, with the photo passed along under cache_element; returns true
	 * when the menu was shown and false otherwise, including for null.
	 */
	@Override
	public boolean showMenu(CachePhoto msg, Integer position) {
		if(msg != null && msg.getStatus() == 1){
			ArrayList<Integer> menu = new ArrayList<Integer>();
			menu.add(com.teltano.loochadroid.college.R.string.menu_space_message_resend);
			EnumSet<AdminAction> enumAction = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE,
					AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
			Intent data = new Intent();
			data.putExtra("cache_element", msg);
			AdminActionMenu.showMenu(mContext, menu, enumAction, null, data);
			return true;
		}
		return false;
	}
}
