/*
 * Lists recommended students from a bound third-party account and lets the user invite each one by
 * tapping its row. An invite goes through the ShareManager platform picked by selectedType. The
 * per-student status text in inviteStatus replaces the invite label in the row and moves to
 * inviting, invited or failed as the call and its callbacks proceed. Callbacks post
 * notifyDataSetChanged through a handler on the context's main looper.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.login.LoginListener;
import com.teltano.share.ShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterBindAccountFrindRelation extends BaseAdapter {

	private Context context;
	private final Object lock = new Object();
	private List<RecommendStudent> students;
	private Handler handler;
	/**
	 * Public so the caller can choose the platform; it is passed to
	 * LoginBindPresenter.getPlatformName on each invite.
	 */
	public int selectedType;
	private String inviteSource;
	/**
	 * Maps student id to status text; a row whose id has an entry shows that text, otherwise the
	 * invite label.
	 */
	Map<String, String> inviteStatus;
	
	public AdapterBindAccountFrindRelation(Context context) {
		this.context = context;
		students = new ArrayList<RecommendStudent>();
		inviteStatus = new HashMap<String, String>();
		handler = new Handler(context.getMainLooper());
	}
	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int i) {
		return students.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once, and their views are held in a ViewHolder stored as the row's
		// tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_loocha_friends_recommend_item, null);
			holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_loocha_friends_item_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_phone);
			holder.divider = convertView.findViewById(R.id.id_divider_1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final RecommendStudent student = students.get(i);
		CacheUser cacheUser = student.getCacheUser();
		holder.avatar.setCacheUser(cacheUser);
		holder.nameView.setText(student.name);
		LoochaNavigation.setVerifyNameText(holder.nameView,student.id);
		holder.divider.setVisibility(View.VISIBLE);
		if(inviteStatus!=null && inviteStatus.containsKey(student.id)){
			holder.phoneView.setText(inviteStatus.get(student.id));
		}else{
			holder.phoneView.setText(R.string.invite_friend);
		}
		// A new listener is set on each bind, so a recycled row invites the student it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvite(student);
			}
		});
		return convertView;
	}
	
	public void updateStudents(List<RecommendStudent> students, boolean clear){
		synchronized (lock) {
			// A false clear empties the list before adding, and true appends to it; a null list
			// adds nothing but still triggers a refresh.
			if(!clear){
				this.students.clear();
			}
			if(students != null){
				this.students.addAll(students);
			}
		}
		notifyDataSetChanged();
	}

	protected void sendInvite(final RecommendStudent student) {
		String school_name = student.school_name;
		String name = student.name;
		final String id = student.id;
		// With no school name, the student's own name goes into the UserEntity.
		if(school_name==null){
			school_name = name;
		}
		final List<UserEntity> users = new ArrayList<UserEntity>();
		users.add(new UserEntity(id, school_name));
		String strThridAccountType = LoginBindPresenter.getPlatformName(selectedType);
		ShareManager.getInstance().getPlatform(strThridAccountType).inviteFriends(context, users, new LoginListener() {

			@Override
			public void onLoginSuccess(Object paramObject, int paramInt) {
				// The status map is written from the callback, and the redraw is posted to the
				// main looper.
				inviteStatus.put(id,context.getString(R.string.already_invite_list));
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onLoginError(final int code, final String paramString) {
				inviteStatus.put(id,context.getString(R.string.invite_friend_fail));
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
						// Codes -1 and -11 show the network error toast; any other code shows the
						// platform's message.
						if(code==-1 || code == -11)
							ToastHelper.showToast(context,com.teltano.loochadroid.vr.R.string.network_error_try_later,Toast.LENGTH_SHORT);
						else {
							ToastHelper.showTextToastWithDuration(context, paramString, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
						}
					}
				});

			}
		}, inviteSource);
		// Runs once inviteFriends returns, marking the student as being invited and redrawing
		// right away.
		inviteStatus.put(id,context.getString(R.string.inviting_list));
		notifyDataSetChanged();
	}

	public void setInviteSource(String inviteSource) {
		this.inviteSource = inviteSource;
	}

	static class ViewHolder{
		public UserAvatarView avatar;
		public TextView nameView;
		public TextView phoneView;
		public View divider;
	}
}
