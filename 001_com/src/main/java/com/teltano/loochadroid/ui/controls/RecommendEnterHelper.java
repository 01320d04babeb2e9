/*
 * Shows a floating recommendation banner, inflated on demand from a view stub in the given root
 * view, and handles a tap on it. bindRecommend inflates the banner once, fills it with a
 * RecommendUser, logs an impression event chosen by entryType and starts the banner's animation.
 * The stored user is read later by onClick, so a bind must come before any click. A click logs two
 * events, hides the banner and then branches on the recommended user's type.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.ui.view.RecommendEnterLayout;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class RecommendEnterHelper implements View.OnClickListener{

	public static int displayDelay = 25 * 1000;
	
	private View enterView;
	private RecommendEnterLayout enterLayout;
	RecommendUser recommendUser;
	
	private Context context;
	private View parentView;
	private int entryType;
	
	public RecommendEnterHelper(Context context, View rootView, int type) {
		this.context = context;
		this.parentView = rootView;
		entryType = type;
	}
	
	/**
	 * Inflates the stub only on the first call and reuses enterView afterwards. If the root has no
	 * such stub, enterView stays null and binding does nothing. The click listener is set again on
	 * every call because onClick clears it, so each bind allows exactly one more click.
	 */
	private void ensureEnterView(){
		if(enterView == null){
			ViewStub enterViewStub = (ViewStub) parentView.findViewById(R.id.vs_float_header_view);
			if(enterViewStub != null){
				enterViewStub.setLayoutResource(R.layout.layout_recommend_view_enter);
				enterView = enterViewStub.inflate();
				enterLayout = (RecommendEnterLayout) enterView.findViewById(R.id.id_recommend_view_enter);
			}
		}
		if(enterView != null){
			enterView.setOnClickListener(this);
		}
	}
	
	public void bindRecommend(RecommendUser user){
		ensureEnterView();
		recommendUser = user;
		if(enterLayout != null){
			// entryType 0, 1 and 2 each pick their own event name. Any other value logs nothing
			// but still shows the banner.
			if(entryType == 0){
				StatisticsAgentUtil.onEvent(context, "E_36_6_1");
			}else if(entryType == 1){
				StatisticsAgentUtil.onEvent(context, "E_36_6_4");
			}else if(entryType == 2){
				StatisticsAgentUtil.onEvent(context, "E_36_6_7");
			}
			enterLayout.setContent(user);
			enterLayout.startAnimations();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_recommend_view_enter){
			// Clears the listener first so further taps during the hide animation cannot run this
			// handler again. ensureEnterView restores it on the next bind.
			v.setOnClickListener(null);
			if(entryType == 0){
				StatisticsAgentUtil.onEvent(context, "E_36_6_2");
			}else if(entryType == 1){
				StatisticsAgentUtil.onEvent(context, "E_36_6_5");
			}else if(entryType == 2){
				StatisticsAgentUtil.onEvent(context, "E_36_6_8");
			}
			enterLayout.hideWithAnimation();
			if(entryType == 0){
				StatisticsAgentUtil.onEvent(context, "E_36_6_3");
			}else if(entryType == 1){
				StatisticsAgentUtil.onEvent(context, "E_36_6_6");
			}else if(entryType == 2){
				StatisticsAgentUtil.onEvent(context, "E_36_6_9");
			}
			Intent intent = null;
			// Types 0, 1, 3 and 4 build a separate intent carrying a CacheUser and remap the type
			// for both the extra and the toast: 0→3, 1→0, 3→1, 4→2. Only the type 2 branch assigns
			// the local intent that is checked before startActivity below.
			if(recommendUser.type == 0 
					|| recommendUser.type == 1
					|| recommendUser.type == 3
					|| recommendUser.type == 4){
				CacheUser cacheUser = new CacheUser(recommendUser.user.id, recommendUser.user.name, recommendUser.user.avatar);
				Intent cache_user = new Intent(context, AppDelegate.getInstance().getLiveActivity());
				cache_user.putExtra("cache_user",cacheUser);
				if(recommendUser.type == 0){
					cache_user.putExtra("type", 3);
					AppDelegate.getInstance().showToast(context, recommendUser.user.id, 3);
				} else if(recommendUser.type == 1){
					cache_user.putExtra("type", 0);
					AppDelegate.getInstance().showToast(context, recommendUser.user.id, 0);
				} else if(recommendUser.type == 3){
					cache_user.putExtra("type", 1);
					AppDelegate.getInstance().showToast(context, recommendUser.user.id, 1);
				} else{
					cache_user.putExtra("type", 2);
					AppDelegate.getInstance().showToast(context, recommendUser.user.id, 2);
				}
				
			}else if(recommendUser.type == 5){
				// Type 5 builds no intent. It passes the group id, converted to a string, to the
				// framework dispatcher.
				AppFramework.dispatchEvent(10, context, String.valueOf(recommendUser.groupId));
			}else if(recommendUser.type == 2){
				intent = new Intent(context, AppDelegate.getInstance().getAdvertActivity());
				intent.putExtra("friendUserId", recommendUser.user.id);
				intent.putExtra("from_notice", true);
				intent.putExtra("_from", 4);
			}
			if(intent != null){
				context.startActivity(intent);
			}
		}
	}

}
