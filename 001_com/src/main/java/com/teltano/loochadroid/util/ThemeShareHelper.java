/*
 * Shows a share dialog for a theme and, after a successful share, updates a share counter on
 * screen. The share result starts a background task that sends the theme id to the ThemeService
 * processor and then, on the UI thread, reports the old count plus one to a ThemeCountListener.
 * FavoriteCountTask follows the same pattern for the favorite count. Listeners and contexts are
 * held through WeakReference, so a screen that has gone away is not updated.
 */
package com.teltano.loochadroid.util;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.share.ShareCallback;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

public class ThemeShareHelper {

	public static interface ThemeCountListener {
		public void setFavoriteCount(int count);
		public void setShareCount(int count);
	}

	public static ShareDialogNew showShareDialog(final Context context, final CacheTheme theme, final ThemeCountListener listener){

		// The dialog is built from a bare CacheThemeDetail carrying only the theme's message id
		// and publisher id.
		CacheThemeDetail cacheThemeDetail = new CacheThemeDetail();
		cacheThemeDetail.setMessage_id(theme.messageId);
		cacheThemeDetail.getPublisher().publisher_id = theme.userId;
		
		final WeakReference<ThemeCountListener> listenerRef = new WeakReference<ThemeCountListener>(listener);
		ShareDialogNew shareDialogNew = ShareDialogFactory.createShareCacheThemeDetailDialog(context, cacheThemeDetail, 4092,
				new ShareCallback() {
					@Override
					public void onShareResult(String typeCode, Object obj) {
						// The count text is read from the theme when the share succeeds, and the
						// error callback does nothing. For a theme whose getShare() is 7 the
						// listener later receives 8.
						new ShareCountTask(context, listenerRef.get()).execute(theme.messageId,String.valueOf(theme.getShare()));
					}

					@Override
					public void onShareResult(String typeCode, int errCode) {
					}
				});
		// The factory may return null, in which case nothing is shown and null goes back to the
		// caller.
		if (shareDialogNew != null) {
			shareDialogNew.show();
		}
		return shareDialogNew;
	}


	static class ShareCountTask extends AsyncTask<String, Void, Void> {

		private WeakReference<Context> contextRef;
		private WeakReference<ThemeCountListener> callbackRef;
		private String countText;

		public ShareCountTask(Context context, ThemeCountListener callback) {
			this.contextRef = new WeakReference<Context>(context);
			this.callbackRef = new WeakReference<ThemeCountListener>(callback);
		}

		@Override
		protected Void doInBackground(String... params) {
			return shareTheme(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			updateShareCount(result);
		}

		/**
		 * params[0] is the theme id and params[1] the current count text; both must be given.
		 * Exceptions are printed and swallowed, so the counter is still raised when the request
		 * fails. countText set here is read in onPostExecute, which AsyncTask runs on the main
		 * thread after this returns.
		 */
		protected Void shareTheme(String... params) {
			String themeId = params[0];
			countText = params[1];
			try {
				ProcessorFactory.getProcessor(ThemeService.class).hideTheme(themeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void updateShareCount(Void result) {
			super.onPostExecute(result);
			if (callbackRef != null && callbackRef.get() != null) {
				int i = ConvertUtil.stringToInt(countText);
				callbackRef.get().setShareCount(i + 1);
			}
		}

	}

    public static class FavoriteCountTask extends AsyncTask<String, Void, Void> {

        private WeakReference<Context> contextRef;
        private WeakReference<ThemeCountListener> callbackRef;
        private String countText;

        public FavoriteCountTask(Context context, ThemeCountListener callback) {
            this.contextRef = new WeakReference<Context>(context);
            this.callbackRef = new WeakReference<ThemeCountListener>(callback);
        }

        @Override
        protected Void doInBackground(String... params) {
            return favoriteTheme(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            updateFavoriteCount(result);
        }

        /**
         * Only the three listed exception types are caught and printed; the favorite count is
         * still raised afterwards.
         */
        protected Void favoriteTheme(String... params) {
            String themeId = params[0];
            countText = params[1];
            try {
                ProcessorFactory.getProcessor(ThemeService.class).publishTheme(themeId);
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (ConnectException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void updateFavoriteCount(Void result) {
            super.onPostExecute(result);
            if (callbackRef != null && callbackRef.get() != null) {
                int i = ConvertUtil.stringToInt(countText);
                callbackRef.get().setFavoriteCount(i + 1);
            }
        }

    }
}
