/*
 * A horizontal strip of friends to @-mention, each with its own cancel button. Tapping the add
 * button opens the friend selector with the ids already shown. A result with request code 19
 * replaces the whole strip with the returned friends. `getAtInfo` and `getFriendList` read the
 * same adapter list, one as mention text and one as numeric ids.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ContextPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ContextPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.view.ContextView;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;

public class AtFriendsView extends BaseLayout<ContextPresenterContract> implements View.OnClickListener,ContextView{
	private HorizontalListView friendsList;
	private ImageView newFriendButton;

	private FriendAdapter adapter;
	public AtFriendsView(Context context) {
		super(context);
		initView(context);
	}

	public AtFriendsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AtFriendsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_at_friends,this);
		friendsList = (HorizontalListView)findViewById(R.id.id_at_friends_list);
		newFriendButton = (ImageView)findViewById(R.id.id_at_new_friend);
		newFriendButton.setOnClickListener(this);

		adapter = new FriendAdapter(getContext());
		friendsList.setAdapter(adapter);

		setPresenter(new ContextPresenter<>());
	}

	/**
	 * Sets the add button's margins to 9dp top and 5dp bottom and the list height to 52dp.
	 * `requestLayout` makes the new sizes take effect.
	 */
	public void adjustLayout(){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)newFriendButton.getLayoutParams();
		params.setMargins(0,CommonTextUtils.dpToPx(getContext(),9),0,CommonTextUtils.dpToPx(getContext(),5));

		params = (RelativeLayout.LayoutParams)friendsList.getLayoutParams();
		params.height = CommonTextUtils.dpToPx(getContext(),52);
		requestLayout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
				case 19: {
					{
						ArrayList<CacheFriend> friends = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
						// A null or empty result is ignored, so the selector cannot clear the
						// strip. Only the cancel buttons remove friends.
						if (friends != null && !friends.isEmpty()) {
							adapter.setFriends(friends);
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	public String getAtInfo(){
		if(adapter==null){
			return "";
		}else{
			ArrayList<CacheFriend> data = adapter.friends;
			if(data!=null&&data.size()>0){
				StringBuilder builder = new StringBuilder();
				//parse data
				for(CacheFriend friend:data){
					builder.append("@").append(friend.name).append('(').append(friend.getFriend_id()).append(')').append(" ");
				}
				return builder.toString();
			}else{
				return "";
			}
		}
	}

	/**
	 * Returns null when the strip is empty, or when any id fails Long.valueOf. A single bad id
	 * discards the ids already collected.
	 */
	public IdList getFriendList(){
		IdList list = null;
		if(adapter!=null){
			if(adapter.getFriendIds()!=null&&adapter.getFriendIds().size()>0){//contain friends
				list = new IdList();
				try{
					for(CacheFriend friend:adapter.friends){
						list.ids.add(Long.valueOf(friend.getFriend_id()));
					}
				}catch (Exception e){
					list = null;
				}
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		// The current ids are passed so the selector can start from the present selection.
		CampusActivityManager.openFriendSelector((Activity)getContext(),null,null,10,0,null,null,adapter.getFriendIds(),false,false);
	}

	class FriendAdapter extends BaseAdapter implements View.OnClickListener{

		ArrayList<CacheFriend> friends = new ArrayList<>();
		private Context context;

		@Override
		public Object getItem(int position) {
			return getFriend(position);
		}

		public FriendAdapter(Context context){
			this.context = context;
		}

		/**
		 * Replaces the contents in place, keeping the same list object that `getAtInfo` and
		 * `getFriendList` read. A null argument leaves the strip unchanged.
		 */
		public void setFriends(ArrayList<CacheFriend> _friends){
			if(_friends!=null&&friends!=null) {
				friends.clear();
				friends.addAll(_friends);
				notifyDataSetChanged();
			}
		}

		public void removeFriend(CacheFriend friend){
			if(!friends.isEmpty()) {
				// Removes the first element equal to the given friend by CacheFriend's equals.
				friends.remove(friend);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		public CacheFriend getFriend(int position){
			return  friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder;
			if(convertView==null){
				// Inflated with a null parent, so layout params from the item's root are not
				// applied against the list.
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_at_friend_item,null);
				holder = new FriendViewHolder();
				holder.avatar = (CropLoadableImageView)convertView.findViewById(R.id.id_avatar);
				holder.cancelButton = (ImageView)convertView.findViewById(R.id.id_cancel);
				holder.cancelButton.setOnClickListener(this);
				convertView.setTag(holder);
			}else{
				holder = (FriendViewHolder)convertView.getTag();
			}
			CacheFriend friend = getFriend(position);
			holder.avatar.load(friend.avatar);
			// The friend is re-tagged on every bind because row views are recycled. The single
			// adapter click listener reads this tag to know which friend to remove.
			holder.cancelButton.setTag(R.id.cache_element,friend);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id==R.id.id_cancel){
				removeFriend((CacheFriend)v.getTag(R.id.cache_element));
			}
		}


		/**
		 * Ids are turned into strings with String.valueOf. The list is built fresh on each call,
		 * in display order.
		 */
		public ArrayList<String>getFriendIds(){
			ArrayList<String> result = new ArrayList<>();
			for(CacheFriend friend:friends){
				result.add(String.valueOf(friend.getFriend_id()));
			}
			return result;
		}

		class FriendViewHolder{
			CropLoadableImageView avatar;
			ImageView cancelButton;
		}

	}
}
