/*
 * Shows a chat text span in red with no underline; a click fetches a bonus off the UI thread and
 * opens the coupon screen for it. The click builds a BonusLoadTask that holds only a weak
 * reference to the clicked view. In the background the task splits the stored info string on "#"
 * and asks the wallet processor for the bonus named by the first field. On the UI thread it starts
 * the coupon activity with the result as the "bonus" extra, but only if both the view and the
 * bonus still exist.
 */
package com.teltano.loochadroid.circle.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.TaskUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class BonusLinkSpan extends ClickableSpan {

	private String bonusInfo;

	public BonusLinkSpan(String info) {
		bonusInfo = info;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#ff0000"));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		BonusLoadTask task = new BonusLoadTask(widget);
		task.execute(2, new String[] { bonusInfo });
	}

	static class BonusLoadTask extends TaskUtils.AsyncTaskBase {

		/**
		 * Weak so that a pending task does not keep the view alive; if the view is collected
		 * before the result arrives, nothing opens.
		 */
		WeakReference<View> viewRef;
		CacheUser cacheUser;

		public BonusLoadTask(View view) {
			viewRef = new WeakReference<View>(view);
		}

		@Override
		protected Object doInBackground(Object... params) {
			String[] strings = (String[]) params;
			return loadBonus(strings);
		}

		@Override
		protected void onPostExecute(Object object) {
			Bonus bonus = (Bonus) object;
			openBonus(bonus);
		}

		protected Bonus loadBonus(String... info) {
			try {
				String tmpInfo = info[0];
				if (tmpInfo == null) {
					return null;
				}
				String[] strings = TextUtils.split(tmpInfo, "#");

				// The other party is chosen from the "#" fields: if field 1 is the logged-in user,
				// fields 3 and 4 are used, otherwise fields 1 and 2; e.g. "b9#u1#Ann#u2#Bob" seen
				// by u1 gives CacheUser("u2", "Bob").
				if (String.valueOf(strings[1]).equals(LoochaCookie.getLoochaUserId())) {
					cacheUser = new CacheUser(String.valueOf(strings[3]), strings[4], null);
				} else {
					cacheUser = new CacheUser(String.valueOf(strings[1]), strings[2], null);
				}
				return ProcessorFactory.getProcessor(WalletService2.class).getBonus(strings[0]);
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException e) {
				e.printStackTrace();
			}
			// Connection and HTTP failures are only printed and give null, which openBonus treats
			// as nothing to open.
			return null;
		}

		protected void openBonus(Bonus bonus) {
			if (viewRef != null && viewRef.get() != null && bonus != null) {
				Context ctx = viewRef.get().getContext();
				Intent intent = new Intent(ctx, AppDelegate.getInstance().getCouponActivity());
				intent.putExtra("bonus", bonus);
				ctx.startActivity(intent);
			}
		}

	}
}
