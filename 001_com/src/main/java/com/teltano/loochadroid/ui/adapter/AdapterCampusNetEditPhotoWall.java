/*
 * Feeds a photo-wall grid from an in-memory list of space messages. When setOwner matches the
 * logged-in user, an upload tile is put at grid position 0 and every message moves down by one.
 * Tapping the upload tile opens a photo or video picking dialog, and tapping a message opens the
 * gallery at that message's list index. The dialog is built once, from the upload source at that
 * time, and is reused afterwards.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.c.CacheSpaceList;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActPhotoGalleryForSpaceMessage;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.vr.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterCampusNetEditPhotoWall extends BaseAdapter implements View.OnClickListener {

	/**
	 * Must be an Activity, since showUploadDialog casts it for the inflater and the media pickers.
	 */
	Context context;
	
	private List<CacheSpaceMessage> messages = new ArrayList<CacheSpaceMessage>();
	private boolean isOwner;
	/**
	 * Read only when the dialog is first built; later changes do not affect an existing dialog.
	 */
	private int uploadSource;

	public AdapterCampusNetEditPhotoWall(Context context) {
		this.context = context;
	}
	
	/**
	 * A null list changes nothing and sends no notification; with append false the old items are
	 * replaced.
	 */
	public void updateMessages(List<CacheSpaceMessage> messages, boolean append) {
		if (messages != null) {
			if (!append) {
				this.messages.clear();
			}
			this.messages.addAll(messages);
			notifyDataSetChanged();
		}
	}

	public void setUploadSource(int uploadSource) {
		this.uploadSource = uploadSource;
	}

	/**
	 * The message goes to index 0, which for an owner appears just after the upload tile.
	 */
	public void prependMessage(CacheSpaceMessage message) {
		messages.add(0, message);
		notifyDataSetChanged();
	}
	
	/**
	 * Only the first matching id is removed; the break stops the loop right after the removal, so
	 * the iterator is not advanced over the changed list.
	 */
	public void removeMessage(String id) {
		for (CacheSpaceMessage message : messages) {
			if (message.getMessage_id().equals(id)) {
				messages.remove(message);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void setOwner(String userId) {
		isOwner = LoochaCookie.getLoochaUserId().equals(userId);
	}

	@Override
	public int getCount() {
		// The owner gets one extra cell for the upload tile: 3 messages give 4 cells.
		return isOwner ? messages.size() + 1 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoWallViewHolder holder = null;
		// The view and holder are built once per cell, and the holder is kept in the view's tag
		// for reuse; the click listener is attached only at that point.
		if (null == convertView) {
			holder = new PhotoWallViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_campus_photo_wall_grid_item, null);
			holder.photoView = (LoadableImageView) convertView.findViewById(R.id.id_campus_main_photo_wall_item);
			holder.playIconView = convertView.findViewById(R.id.id_campus_main_photo_wall_play);
			holder.stateText = (TextView)convertView.findViewById(com.teltano.loochadroid.college.R.id.id_campus_main_photo_wall_state);
			holder.photoView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (PhotoWallViewHolder) convertView.getTag();
		}
		// Both tags are cleared so onClick sees a null message and treats the cell as the upload
		// tile; load(null) also drops the URL a recycled cell may have held.
		if (isOwner && position == 0) {
			holder.photoView.load(null);
			holder.photoView.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_campus_photo_wall_edit_);
			holder.playIconView.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.GONE);
			holder.photoView.setTag(com.teltano.loochadroid.college.R.id.cache_element, null);
			holder.photoView.setTag(R.id.position, null);
		} else {
			// Moves from grid position to list index: for an owner, grid position 1 is
			// messages[0].
			if(isOwner){
				position --;
			}
			CacheSpaceMessage spaceMessage = messages.get(position);
			SpaceContent msgContent = spaceMessage.getMessage_content();
			holder.photoView.setTag(com.teltano.loochadroid.college.R.id.cache_element, spaceMessage);
			holder.photoView.setTag(R.id.position, position);
			holder.photoView.setVisibility(View.VISIBLE);
			int status = spaceMessage.getStatus();
			String imgUrl = msgContent.thumb_1_url;
			if (msgContent.getVideo_count() > 0) {
				holder.playIconView.setVisibility(View.VISIBLE);
				imgUrl = msgContent.video_thumb_1_url;
			} else {
				holder.playIconView.setVisibility(View.GONE);
			}
			holder.photoView.load(imgUrl);
			// Status -1 shows "uploading", status 1 shows the upload failure text, and any other
			// status hides the label.
			if(status == -1) {
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText(com.teltano.loochadroid.college.R.string.uploading);
			}else if(status == 1) {
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText(com.teltano.loochadroid.college.R.string.error_telecom_upload_fail);
			}else{
				holder.stateText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class PhotoWallViewHolder {
		public LoadableImageView photoView;
		public View playIconView;
		public TextView stateText;
	}

	@Override
	public void onClick(View v) {
		CacheSpaceMessage message = (CacheSpaceMessage) v.getTag(com.teltano.loochadroid.college.R.id.cache_element);
		if(message == null){
			showUploadDialog();
		}else{
			// This tag holds the list index after the owner shift, so it matches the index in the
			// list given to the gallery.
			openGallery((Integer) v.getTag(R.id.position), v);
		}
	}

	/**
	 * The whole message list is passed, not only the tapped item. The gallery function flag is set
	 * only for owners. The tapped view's position on screen and its measured size go under the
	 * scaleStart keys.
	 */
	protected void openGallery(int position, View view) {
		CacheSpaceList<CacheSpaceMessage> list = new CacheSpaceList<CacheSpaceMessage>();
		list.addItems(messages);

		Intent intent = new Intent(context, ActPhotoGalleryForSpaceMessage.class);

		intent.putExtra("cache_space_message", list);
		intent.putExtra("need_custom_foot_bar", false);
		if (isOwner) {
			intent.putExtra("gallery_function", 1);
		}
		intent.putExtra("pic_index", position);

		int[] point = new int[2];
		view.getLocationOnScreen(point);
		intent.putExtra("scaleStartX", point[0]);
		intent.putExtra("scaleStartY", point[1]);
		intent.putExtra("scaleStartViewWidth", view.getMeasuredWidth());
		intent.putExtra("scaleStartViewHeight", view.getMeasuredHeight());

		CampusActivityManager.launchIntent(context, intent);

	}

	/**
	 * Passed as the crop aspect ratio, 6 by 5, when a photo is picked for cropping.
	 */
	public int[] cropSize = { 6, 5 };

	public CustomDialog actionDialog;

	/**
	 * The photo option appears if photos are allowed or the upload source is 2, and the video
	 * option likewise. The middle divider appears only when both do. Options are only made visible
	 * here, so otherwise their visibility comes from the layout. Either choice starts a picker and
	 * dismisses the dialog.
	 */
	public void showUploadDialog() {
		boolean isPhotoShow = false;
		boolean isVideoShow = false;

		if (actionDialog == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == com.teltano.loochadroid.college.R.id.learn_pa_photo_gallery) {
						MediaPicker.openCropImageSelect((Activity) context, cropSize[0], cropSize[1], null, 6);
					} else if (v.getId() == com.teltano.loochadroid.college.R.id.learn_pa_upload_from_file) {
						MediaPicker.openImageSelect((Activity) context, 4);
					}
					actionDialog.dismiss();
				}
			};
			View contentLayout = inflater.inflate(com.teltano.loochadroid.college.R.layout.layout_campus_learn_pa_fetcg_dialog, null);
			View photo_divide = contentLayout.findViewById(com.teltano.loochadroid.college.R.id.learn_pa_photo_divide);
			View photo_gallery = contentLayout.findViewById(com.teltano.loochadroid.college.R.id.learn_pa_photo_gallery);
			View uploads_divide = contentLayout.findViewById(com.teltano.loochadroid.college.R.id.learn_pa_divide);
			View video_divide = contentLayout.findViewById(com.teltano.loochadroid.college.R.id.learn_pa_video_divide);
			View upload_from_file = contentLayout.findViewById(com.teltano.loochadroid.college.R.id.learn_pa_upload_from_file);
			photo_gallery.setOnClickListener(listener);
			upload_from_file.setOnClickListener(listener);

			if (ActivityProcessor.isPhotoAllowed(uploadSource) || 2 == uploadSource) {
				isPhotoShow = true;
			}
			if (ActivityProcessor.isVideoAllowed(uploadSource) || 2 == uploadSource) {
				isVideoShow = true;
			}
			if (isPhotoShow) {
				photo_divide.setVisibility(View.VISIBLE);
				photo_gallery.setVisibility(View.VISIBLE);
			}
			if (isVideoShow) {
				video_divide.setVisibility(View.VISIBLE);
				upload_from_file.setVisibility(View.VISIBLE);
			}
			if (isPhotoShow && isVideoShow) {
				uploads_divide.setVisibility(View.VISIBLE);
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(context).setCustomViewWithMargins(contentLayout);
			actionDialog = builder.build();
		}
		actionDialog.show();
	}
}
