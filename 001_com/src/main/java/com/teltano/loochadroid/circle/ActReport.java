/*
 * Screen for reporting users. The presenter supplies the reported users through showAvatars, which
 * shows them in a horizontal list where each avatar has a delete button. A description is
 * required, and photos can be attached but not videos. Confirm sends the description and the
 * picked files to the presenter's submitReport.
 */
package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.presenter.ReportMembersContract;
import com.teltano.loochadroid.circle.presenter2.ReportMembersPresenter;
import com.teltano.loochadroid.circle.view.ComplaintView;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.utils.SystemUtil;

import java.util.ArrayList;

public class ActReport extends ActSlidingFrame<ReportMembersContract<ComplaintView>> implements View.OnClickListener, ComplaintView {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_report_user);
		setTitleResource(R.string.str_report);
		avatarList = (HorizontalListView) findViewById(R.id.id_avatar);
		contentInput = (EditText) findViewById(R.id.id_report_content);
		photoPicker = (PhotoVideoGalleryPickerView) findViewById(R.id.id_photo_picker);
		photoPicker.setVideoEnabled(false);
		confirmButton = (TextView) findViewById(R.id.id_confirm);
		avatarAdapter = new AvatarAdapter(this);
		avatarList.setAdapter(avatarAdapter);
		confirmButton.setOnClickListener(this);
		setPresenter2(new ReportMembersPresenter());
		getPresenter().addSubPresenter(photoPicker.getPresenter());
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_confirm){
			String content = contentInput.getText().toString();
			// An empty description only shows a toast, and nothing is submitted.
			if(TextUtils.isEmpty(content)){
				SystemUtil.scheduleToast(getString(R.string.str_input_report_desc), 0, 1);
			}else{
				// The cast only succeeds when getFiles returns an ArrayList.
				getPresenter().submitReport(content, (ArrayList<CacheFile>) photoPicker.getFiles());
			}
		}
	}

	@Override
	public void showAvatars(ArrayList<UserEntity> avatars) {
		avatarAdapter.setAvatars(avatars);
	}

	HorizontalListView avatarList;
	EditText contentInput;
	PhotoVideoGalleryPickerView photoPicker;
	TextView confirmButton;

	AvatarAdapter avatarAdapter;

	class AvatarAdapter extends BaseAdapter implements View.OnClickListener {
		Context context;

		ArrayList<UserEntity> avatars;

		public AvatarAdapter(Context context) {
			this.context = context;
			avatars = new ArrayList<UserEntity>();
		}

		/**
		 * The caller's list is kept as is, so later removals also apply to the caller's list.
		 * The argument must not be null.
		 */
		public void setAvatars(ArrayList<UserEntity> avatars) {
			this.avatars = avatars;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return avatars.size();
		}

		@Override
		public Object getItem(int position) {
			return avatars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AvatarHolder holder = null;
			if (convertView == null) {
				holder = new AvatarHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_report_avatar_item, null);
				holder.avatarView = (LoadableImageView) convertView.findViewById(R.id.id_avatar_item);
				holder.deleteView = convertView.findViewById(R.id.id_avatar_item_delete);
				// The listener is set once per inflated view; which user a tap removes comes from
				// the tag that getView updates on every bind.
				holder.deleteView.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (AvatarHolder) convertView.getTag();
			}
			UserEntity entity = avatars.get(position);
			holder.avatarView.load(entity.avatar);
			// The tag is read by onClick to find the entity to remove.
			holder.deleteView.setTag(R.id.cache_element, entity);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// At least one reported user must remain
			if (avatars.size() > 1) {
				// List.remove(Object) drops the first element equal to the tagged entity. With 2
				// users, one tap leaves 1; a further tap only shows the toast.
				avatars.remove(v.getTag(R.id.cache_element));
				notifyDataSetChanged();
			} else {
				SystemUtil.scheduleToast(getString(R.string.str_min_report_one), 0, 1);
			}
		}

	}

	class AvatarHolder {
		LoadableImageView avatarView;
		View deleteView;
	}
}
