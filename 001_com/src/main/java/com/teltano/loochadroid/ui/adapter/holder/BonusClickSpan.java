/*
 * Makes a red, non-underlined clickable span for a bonus entry in message content. A click loads
 * the bonus record in the background and opens a single or group bonus detail screen.
 * BonusDetailTask holds the clicked view weakly and stores the counterpart user while loading, for
 * use when the result is shown.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForGroupDetail;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForSingleDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.BonusItemUsers;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AsyncTasks;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class BonusClickSpan extends ClickableSpan {

	private MContent content;

	public BonusClickSpan(MContent content){
		this.content = content;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#ff0000"));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		new BonusDetailTask(widget).execute(2,content);
	}

	static class BonusDetailTask extends AsyncTasks.LoochaAsyncTask<MContent,Object,Bonus> {
		/**
		 * Weak so a pending task does not keep the view alive; showBonus drops the result once the
		 * view is gone.
		 */
		WeakReference<View> viewRef;
		/**
		 * Set in loadBonus on the worker thread and read in onPostExecute.
		 */
		CacheUser user;
		@Override
		protected Bonus doInBackground(MContent... params) {
			return loadBonus(params);
		}

		@Override
		protected void onPostExecute(Bonus bonus) {
			showBonus(bonus);
		}

		public BonusDetailTask(View view){
			viewRef = new WeakReference<View>(view);
		}

		protected Bonus loadBonus(MContent... params){
			try {
				BonusItemUsers item = (BonusItemUsers) params[0].getBase();
				// The counterpart is chosen relative to the logged-in user: if they are the item's
				// user, the other party is shown; otherwise the item's user is shown.
				if (String.valueOf(item.userId).equals(LoochaCookie.getLoochaUserId())) {
					user = new CacheUser(String.valueOf(item.otherId),item.otherName,null);
				}else {
					user = new CacheUser(String.valueOf(item.userId),item.userName,null);
				}
				return ProcessorFactory.getProcessor(WalletService2.class).getBonusRecord(item.bonusId);
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showBonus(Bonus bonus){
			if (viewRef != null && viewRef.get() != null && bonus != null) {
				Context activity = viewRef.get().getContext();
				// Type 0 opens the single detail with the bonus, the counterpart user and a
				// grabbed flag; any other type opens the group detail with the bonus alone.
				if (bonus.type == 0) {
					Intent intent = new Intent(activity, ActRedPackageForSingleDetail.class);
					intent.putExtra("cache_element",bonus);
					intent.putExtra("cache_user",user);
					intent.putExtra("is_grabed",true);
					intent.putExtra("type",1);
					CampusActivityManager.launchIntent(activity,intent);
				}else {
					Intent intent = new Intent(activity, ActRedPackageForGroupDetail.class);
					intent.putExtra("bonus",bonus);
					CampusActivityManager.launchIntent(activity,intent);
				}
			}
		}
	}
}
