/*
 * Shows one user's course photos in the inherited gallery pager and lets that user add photos with
 * the camera or delete the current one. On start it registers an observer on the space-message
 * URI, asks MessageSyncProcessor to sync the user's messages, and runs LoadMessagesTask. That task
 * reads the stored rows into two lists: files, which become items, and messages, which match them
 * index for index. Observer changes and sync completion both go through reloadMessages, which
 * cancels the running load first. Deleting removes the same index from both lists and queues a
 * server delete. Adding compresses the photo in place and queues an upload message.
 */
package com.teltano.loochadroid.college.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.CacheSpaceMessage;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.callback.ResultCallback;
import com.teltano.loochadroid.provider.processor.CreditProcessor;
import com.teltano.loochadroid.provider.processor.MessageSyncProcessor;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.CameraUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils.AsyncTaskBase;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GalleryCoursePhoto extends GalleryBrowser {
	/**
	 * Shared by every instance in the process and capped at 20 ids. It lets the loading dialog
	 * appear only on the first visit to a given user.
	 */
	private static List<String> recentUserIds = new LinkedList<String>();
	private String userId;
	private View deleteButton;
	private View addButton;
	private LoadingDialog loadingDialog;
	private File photoFile;
	private boolean showLoading = false;
	/**
	 * Set once the sync callback arrives. Until then an empty load is not taken to mean that there
	 * are no photos.
	 */
	private boolean loadFinished = false;
	private View emptyView;
	private LoadMessagesTask loadTask;
	/**
	 * Index i here describes the same row as items.get(i). getCount uses the smaller of the two
	 * sizes.
	 */
	private List<CacheSpaceMessage> messages;
	private ConfirmDialog deleteDialog;
	/**
	 * Registered with descendants included, so a change to any row under SPACE_MESSAGE_URI posts a
	 * full reload onto the handler.
	 */
	private ContentObserver contentObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					reloadMessages();
				}
			});
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An id passed in the intent wins over the saved state.
		if (getIntent() != null && getIntent().hasExtra("userId")) {
			userId = getIntent().getStringExtra("userId");
		} else if (savedInstanceState != null) {
			userId = savedInstanceState.getString("userId");
		}
		// finish() does not leave onCreate, so the statements after this if/else still run.
		if (StringUtils.isEmpty(userId)) {
			finish();
		} else {
			deleteButton = findViewById(R.id.id_img_delete);
			addButton = findViewById(R.id.id_img_add);
			// Only the owner of the gallery gets the add and delete buttons.
			if (AccountManager.getUserId().equals(userId)) {
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(this);
				addButton.setVisibility(View.VISIBLE);
				addButton.setOnClickListener(this);
			}
		}
		// Restores the camera target path, so onPhotoPicked can still find the photo when the
		// screen is recreated while the camera is open.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
		emptyView = findViewById(R.id.id_img_empty);
		emptyView.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_image_pager_course_photo;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userId", userId);
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_img_delete) {
			// The dialog is shown only when a page exists, so deleteCurrentPhoto has an index to
			// remove.
			if (getCount() > 0) {
				getDeleteDialog().show();
			}
		} else if (v.getId() == R.id.id_img_add || v.getId() == R.id.id_img_empty) {
			// The name is made unique with the current time in milliseconds, e.g.
			// camera_<millis>.jpg. Request code 1 is the code that onActivityResult accepts.
			photoFile = new File(LoochaCookie.cameraPhotoCacheDir, "camera_" + new java.util.Date().getTime() + ".jpg");
			CameraUtils.takePhoto(this, 1, photoFile.getPath());
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Built on first use and reused after that.
	 */
	private ConfirmDialog getDeleteDialog() {
		if (deleteDialog == null) {
			ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
			builder.setTitle(R.string.menu_dialog_default_title);
			builder.setMessage(R.string.tips_delete_photo);
			builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteCurrentPhoto();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), null);
			deleteDialog = builder.create();
		}
		return deleteDialog;
	}

	private void deleteCurrentPhoto() {
		try {
			// The current pager index is removed from both items and messages to keep them
			// aligned. Any exception is printed and then ignored.
			int curIndex = pager.getCurrentItem();
			// 删除本地缓存
			items.remove(curIndex);
			// 删除SpaceMessage
			deleteSpaceMessage(messages.remove(curIndex));
			if (items.isEmpty()) {
				updateEmptyState();
			}
			adapter.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter is a single record. Its id, types, enterprise id and status are copied into a
	 * SpaceMessage, which is handed to deleteContents as a one-element list.
	 */
	private void deleteSpaceMessage(CacheSpaceMessage messages) {
		SpaceMessage message = new SpaceMessage();
		message.setMessage(messages.getMessageId());
		message.setSpace_type(messages.getSpaceType());
		message.setMessage_type(messages.getMessageType());
		message.setEnterprise_id(messages.getEnterpriseId());
		message.setStatus(messages.getStatus());
		List<Object> messageList = new ArrayList<Object>();
		messageList.add(message);
		UploadManager.getInstance().deleteContents(messageList);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister call in onStop, so changes are watched only while the screen
		// is started.
		getContentResolver().registerContentObserver(ProviderUris.SPACE_MESSAGE_URI, true, contentObserver);

		// Only a first visit shows the dialog. showLoading records this so that onLoadComplete
		// knows to dismiss it.
		if (recordUserVisit(userId)) {
			showLoading = true;
			getProgressDialog(R.string.pull_to_refresh_more_label, true).show();
		}
		// The listener holds the activity only weakly, so a late sync result does not keep a
		// stopped screen alive.
		MessageSyncProcessor.getInstance().syncMessages(getApplicationContext(), userId,
				new GalleryCoursePhoto.LoadCompleteListener(GalleryCoursePhoto.this));
		// Loads the rows already stored right away, without waiting for the sync.
		reloadMessages();
	}

	@Override
	public void onStop() {
		super.onStop();
		getContentResolver().unregisterContentObserver(contentObserver);
		cancelLoad();
	}

	private void reloadMessages() {
		// Only one load task is kept. The previous task is cancelled before loadTask is replaced.
		cancelLoad();
		loadTask = new LoadMessagesTask(GalleryCoursePhoto.this);
		loadTask.execute(1, new String[]{userId});
	}

	private void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancelTask(true);
		}
	}

	private void onMessagesLoaded(List<CacheSpaceMessage> messages, List<CacheFile> files) {
		// Until the first sync has finished, an empty list is not treated as "no photos"
		if (messages != null && !messages.isEmpty() || !loadFinished) {
			emptyView.setVisibility(View.GONE);
			if (AccountManager.getUserId().equals(userId)) {
				deleteButton.setVisibility(View.VISIBLE);
			}
		} else {
			updateEmptyState();
		}
		// Both lists come from the same task run, which keeps their indices matched.
		this.messages = messages;
		if (items != null) {
			items.clear();
		} else {
			items = new ArrayList<CacheFile>();
		}
		items.addAll(files);
		adapter.refresh();
	}

	private void updateEmptyState() {
		// A visitor with no photos to see gets a toast and the screen closes. The owner instead
		// sees the clickable empty view, which starts the camera.
		if (!AccountManager.getUserId().equals(userId)) {
			Toast.makeText(AppContext.getContext(), R.string.course_photo_empy_other, Toast.LENGTH_LONG).show();
			finish();
		} else if (AccountManager.getUserId().equals(userId)) {
			deleteButton.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getCount() {
		// Guards against the pager's count and messages differing in size. For example, 5 pager
		// items and 4 messages give 4.
		return Math.min(super.getCount(), messages != null ? messages.size() : 0);
	}

	/**
	 * Example: with 20 ids stored, a new id removes the id added earliest and is appended,
	 * returning true. A repeat id returns false and keeps its place, so eviction follows insertion
	 * order.
	 */
	private boolean recordUserVisit(String userId) {
		boolean isNew = false;
		if (recentUserIds.contains(userId)) {
			isNew = false;
		} else {
			if (recentUserIds.size() >= 20) {
				recentUserIds.remove(0);
			}
			recentUserIds.add(userId);
			isNew = true;
		}
		return isNew;
	}

	private LoadingDialog getProgressDialog(int msg, boolean visible) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setTitle(R.string.menu_dialog_default_title);
		}
		// When visible is false the message stays as it was; the dismiss path passes 0 this way.
		if (visible) {
			loadingDialog.setMessage(msg);
		}
		return loadingDialog;
	}

	/**
	 * Posted through emptyView so the dismiss runs on the UI thread. The dialog is dismissed only
	 * if this screen showed it. An empty list is loaded again, so that once the sync is done the
	 * stored rows decide whether there are no photos.
	 */
	private void onLoadComplete() {
		// The flag is set before the posted reload runs, so an empty result from that reload
		// reaches updateEmptyState.
		loadFinished = true;
		emptyView.post(new Runnable() {
			@Override
			public void run() {
				if (messages != null && messages.isEmpty()) {
					reloadMessages();
				}
			}
		});
		if (showLoading) {
			emptyView.post(new Runnable() {
				@Override
				public void run() {
					getProgressDialog(0, false).dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 1 is handled. A cancelled capture uploads
		// nothing.
		if (resultCode == RESULT_OK && requestCode == 1) {
			onPhotoPicked(RESULT_OK, data);
		}
	}

	public void onPhotoPicked(int resultCode, Intent data) {
		// With no data or no Uri, photoFile keeps the path set in onClick or restored from saved
		// state. A content Uri is resolved through its DATA column; a file Uri uses its path
		// directly.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				String scheme = uri.getScheme();
				if (scheme.equals("content")) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (-1 != idx) {
							String path = cursor.getString(idx);
							photoFile = new File(path);
						}
						cursor.close();
					}
				} else if (scheme.equals("file")) {
					photoFile = new File(uri.getPath());
				}
			}
		}
		// The same file is passed as source and destination, so the photo is compressed in place.
		compressAndSave(photoFile, photoFile);
	}

	private void compressAndSave(File savedir, File oldFile) {
		// A missing file ends the flow with no scan and no upload.
		if (savedir == null || !savedir.exists()) {
			return;
		}
		try {
			// If decoding fails, compressImage works on the file instead. After an IOException the
			// file is still scanned and sent.
			Bitmap b = BitmapUtils.decodeFile(savedir);
			if (b != null) {
				FileUtils.compressBitmap(b, oldFile, 800);
				b.recycle();
			} else {
				FileUtils.compressImage(savedir, oldFile, 800);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		FileUtils.fileScan(this, oldFile.getAbsolutePath());
		sendPhotoMessage(oldFile);
	}

	private void sendPhotoMessage(File photoFile) {
		if (photoFile != null) {
			List<Object> sendList = new ArrayList<Object>();
			// Uses space type 0 and message type 10, the same values LoadMessagesTask queries
			// with, owned by userId.
			CacheFile cf = CacheFile.createLocalCacheFile(photoFile.getPath(), -1L, 3);
			sendList.add(cf);
			SpaceMessage message = new SpaceMessage();
			message.setSpace_type(String.valueOf(0));
			message.setMessage_type(String.valueOf(10));
			message.setOwner(userId);
			message.setEnterprise_id(String.valueOf(1));
			message.setContent(new Content());
			UploadManager.getInstance().sendMessage(message, sendList, null);
		}
	}

	/**
	 * onResult ignores the success flag and swallows any exception, so a failed sync also counts
	 * as finished.
	 */
	private static class LoadCompleteListener implements ResultCallback {
		private WeakReference<GalleryCoursePhoto> photoRef;

		public LoadCompleteListener(GalleryCoursePhoto photo) {
			photoRef = new WeakReference<GalleryCoursePhoto>(photo);
		}

		@Override
		public void onResult(boolean suc) {
			try {
				if (photoRef != null && photoRef.get() != null) {
					photoRef.get().onLoadComplete();
				}
			} catch (Exception e) {
			}
		}
	}

	private static class LoadMessagesTask extends AsyncTaskBase<String, Void, List<CacheSpaceMessage>> {
		/**
		 * Cleared at the start of each background load and filled on the worker thread.
		 * onPostExecute then passes it on alongside the returned messages.
		 */
		private List<CacheFile> files = new ArrayList<CacheFile>();
		private WeakReference<GalleryCoursePhoto> photoRef;

		public LoadMessagesTask(GalleryCoursePhoto photo) {
			photoRef = new WeakReference<GalleryCoursePhoto>(photo);
		}

		@Override
		protected List<CacheSpaceMessage> loadInBackground(String... params) {
			List<CacheSpaceMessage> messages = new ArrayList<CacheSpaceMessage>();
			String userId = params[0];
			Cursor cursor = CreditProcessor.getInstance().querySpaceMessages(userId, String.valueOf(0),
					String.valueOf(10));
			files.clear();
			if (cursor != null) {
				// On an empty cursor moveToFirst leaves isAfterLast true, so both lists stay
				// empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MContent mcontent = CreditProcessor.parseContent(cursor);
					String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
					SyncFile content = (SyncFile) mcontent.getBase();
					CacheFile cacheFile = null;
					// Both branches build the CacheFile from the local uri and take the database
					// id from its hashCode.
					if (StringUtils.isEmpty(content.getFile_id())) {
						cacheFile = new CacheFile(content.getLocal_uri(), content, 0);
						cacheFile.setDatabaseId(cacheFile.hashCode());
					} else {
						cacheFile = new CacheFile(content.getLocal_uri(), content, 0);
						cacheFile.setDatabaseId(cacheFile.hashCode());
					}
					// The space id links each file to the message added for it in this same
					// iteration.
					cacheFile.setMessageId(spaceId);
					files.add(cacheFile);

					String spaceType = cursor.getString(cursor.getColumnIndex("_space_type"));
					String messageType = cursor.getString(cursor.getColumnIndex("_message_type"));
					String textMessage = cursor.getString(cursor.getColumnIndex("_text_message"));
					String enterId = cursor.getString(cursor.getColumnIndex("_enterprise_id"));
					String owner = cursor.getString(cursor.getColumnIndex("_owner_id"));
					int status = cursor.getInt(cursor.getColumnIndex("_status"));
					int commendCount = cursor.getInt(cursor
							.getColumnIndex("_commendation_count"));
					boolean isCommended = cursor.getInt(cursor
							.getColumnIndex("_commendationed")) != 0;
					int commentCount = cursor.getInt(cursor
							.getColumnIndex("_comment_count"));
					// One record is built per row, in the same loop pass as its CacheFile, so
					// messages and files stay index-aligned.
					CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
					spaceMessage.setOwnerId(owner);
					spaceMessage.setMessageId(spaceId);
					spaceMessage.setSpaceType(spaceType);
					spaceMessage.setMessageType(messageType);
					spaceMessage.setDisplayText(textMessage);
					spaceMessage.setEnterpriseId(enterId);
					spaceMessage.setStatus(status);
					spaceMessage.setPreferCount(commendCount);
					spaceMessage.setPreferd(isCommended);
					spaceMessage.setCommentCount(commentCount);
					messages.add(spaceMessage);

					cursor.moveToNext();
				}
				cursor.close();
			}

			return messages;
		}

		@Override
		protected void onPostExecute(List<CacheSpaceMessage> data) {
			super.onPostExecute(data);
			// Results are delivered only if the activity has not been collected.
			if (photoRef != null && photoRef.get() != null) {
				photoRef.get().onMessagesLoaded(data, files);
			}
		}
	}
}
