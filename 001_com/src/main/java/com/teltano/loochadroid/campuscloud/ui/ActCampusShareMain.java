/*
 * Receives content shared into the app and turns it into a post. The nested presenter reads the
 * launching send intent and routes each shared path through handleExternalPath or
 * handleSharedPath. It then calls parseExtras, which pulls the text and a URL from the extras.
 * Image paths are stored in imagePath before parseExtras runs, so the share dialog can preview the
 * image. When a URL is found, showShareDialog builds a list of content parts and hands it to
 * UploadManager. Dismissing that dialog finishes this screen and opens ActNewMain.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListItemPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PublishPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.FileActionView;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.Link;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.MediaPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bither.util.NativeUtil;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.image.BitmapHelper;

@ActivityConfig(needLogin = true)
public class ActCampusShareMain extends ActRichMediaEditor {
	/**
	 * Editor presenter that fills the editor from a send intent instead of starting empty, and
	 * shows a link-share dialog when the shared text carries a URL.
	 */
	private static class SharePresenter extends PublishPresenter2{
		@Override
		protected void readIntentExtras() {
			Intent intent = getContext().getIntent();
			if (intent != null) {
				// Both the platform send action and the app's own send action take the single-item
				// path. Only one of EXTRA_STREAM, "file" or "share_screenshot" is used, in that
				// order of precedence.
				if (Intent.ACTION_SEND.equals(intent.getAction()) || "com.teltano.loochadroid.action.SEND".equals(intent.getAction())) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						if (bundle.containsKey(Intent.EXTRA_STREAM)) {
							handleExternalPath(MediaPicker.getPathFromUri((Uri) bundle.getParcelable(Intent.EXTRA_STREAM)));
						} else if (bundle.containsKey("file")) {
							handleExternalPath(bundle.getString("file"));
						} else if(bundle.containsKey("share_screenshot")){
							// The screenshot bitmap is written out by the app itself. Its saved
							// path goes straight to handleSharedPath without the isInAppDataDir
							// check the other paths pass through.
							Bitmap bitmap = bundle.getParcelable("share_screenshot");
							if(bitmap != null){
								String imagePath = BitmapUtils.saveBitmap(System.currentTimeMillis()+".png", bitmap, false);
								if(!TextUtils.isEmpty(imagePath)){
									handleSharedPath(imagePath);
								}
							}
						}
						// Runs after the file branches, so an image handled above has already set
						// imagePath when parseExtras opens the dialog.
						parseExtras(bundle);
					}
				}else if(Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())){
					Bundle bundle = intent.getExtras();
					if(bundle != null){
						if (bundle.containsKey(Intent.EXTRA_STREAM)) {
							ArrayList<Parcelable> uris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
							if(uris != null){
								for(Parcelable p : uris){
									Uri uri =(Uri) p;
									handleExternalPath(MediaPicker.getPathFromUri(uri));
								}
							}
						}
						parseExtras(bundle);
					}
				}
				// The login check comes after parsing. If the user is not logged in, the login
				// screen is launched for a result with request code 35.
				if (!LoochaCookie.isLoggedIn()) {
					Intent loginIntent = new Intent();
					loginIntent.setClass(LoochaApplication.getInstance(), ActCampusRegisterAndLogin.class);
					CampusActivityManager.launchIntentForResult(getContext(), loginIntent, 35);
				}
			}
		}

		/**
		 * Set only for image files (type 3), and holds the temp copy's path. With several shared
		 * images the last one wins. It is read by parseExtras.
		 */
		private String imagePath;

		/**
		 * Null paths and paths inside the app's own data directory are dropped silently.
		 */
		private void handleExternalPath(String path){
			if(path != null && !isInAppDataDir(path)){
				handleSharedPath(path);
			}
		}

		/**
		 * Both paths are made canonical, so ".." segments and symlinks are resolved before the
		 * comparison. The separator suffix stops a sibling such as "/data/data/pkgx/f" from
		 * matching "/data/data/pkg". If canonicalisation fails, the path counts as inside, so it
		 * is rejected.
		 */
		private boolean isInAppDataDir(String path){
			try {
				String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
				String canonical = new File(path).getCanonicalPath();
				return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
			} catch (IOException e) {
				return true;
			}
		}

		/**
		 * The file type decides the view callback: 3 goes to onShare, 4 to onDownload and 5 to
		 * onDelete. Any other type builds a CacheFile but triggers nothing.
		 */
		private void handleSharedPath(String path){
			if(path != null){
				int fileType = FileUtils.getFileType(path);
				if(fileType == 3){
					//转化文件的路径
					File captureImage = new File(TuSdk.getAppTempPath(),
							String.format("captureImage_%s.jpg", StringHelper.timeStampString()));
					// If the image cannot be decoded, the share is dropped before any CacheFile is
					// made.
					Bitmap bitmap = BitmapHelper.getBitmap(new File(path));
					if(bitmap == null){
						return;
					}
					// From here on, the timestamped temp jpg under TuSdk's temp directory replaces
					// the original path. That temp path is what NativeUtil.b receives and what the
					// CacheFile and imagePath use.
					path = captureImage.getAbsolutePath();
					NativeUtil.b(bitmap, path);
					// The bitmap is recycled once NativeUtil.b returns, which frees it right away
					// instead of waiting for the garbage collector.
					if(bitmap != null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
				CacheFile cacheFile = CacheFile.createLocalCacheFile(path,fileType,null);
                switch (fileType){
                    case 3:
						this.imagePath =path;
                        getView().onShare(cacheFile);
                        break;
                    case 4:
                        getView().onDownload(cacheFile);
                        break;
                    case 5:
                        getView().onDelete(cacheFile);
                        break;
                }
			}
		}

		private Pattern urlPattern = Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_-|]");

		private void parseExtras(Bundle bundles){
			String content = null;
			String url = null;
			if(bundles.containsKey(Intent.EXTRA_TEXT)){
				content = bundles.getString(Intent.EXTRA_TEXT);
			}
			if(bundles.containsKey("url")){
				url = bundles.getString("url");
			}else{
				if(!TextUtils.isEmpty(content)){
					Matcher matcher = urlPattern.matcher(content);
					if (matcher.find()) {
						url = matcher.group();
					}
				}
			}
			if(!TextUtils.isEmpty(content)){
				Matcher matcher = urlPattern.matcher(content);
				if (matcher.find()) {
					// replace removes every occurrence of the first matched URL, not just the
					// first one.
					content = content.replace(matcher.group(), "");
				}
				content = content.trim();
				// The two fixed share phrases are stripped after the trim, so whitespace around
				// them can remain.
				content = content.replace(getContext().getString(R.string.special_share_text), "");
				content = content.replace(getContext().getString(R.string.special_share_text_a), "");
			}

			if(!TextUtils.isEmpty(url) && getContext() instanceof ActCampusShareMain){
				((ActCampusShareMain)getContext()).showShareDialog(imagePath, content, url);
			}
		}

		@Override
		public void initUIData() {
			// Gives the editor a fresh message owned by the current user, with space and message
			// type 0. This must happen before super.initUIData uses element.
			element = new CacheSpaceMessage(true);
			element.setOwner_id(LoochaCookie.getLoochaUserId());
			element.setSpace_type(0);
			element.setMessage_type(0);
			super.initUIData();
		}
	}

	@Override
	protected ListItemPresenter<FileActionView> createPresenter() {
		return new SharePresenter();
	}

	public void showShareDialog(final String imagePath, String text, final String url){
		final String adContent = getString(R.string.share_link, getString(R.string.app_name));
		// The layout holds three views read later: the image preview, the editable link text and
		// the topic field id_campus_edit_content.
		final View view = LayoutInflater.from(ActCampusShareMain.this).inflate(R.layout.layout_share_link, null);
		final LoadableImageView imageView =(LoadableImageView) view.findViewById(R.id.id_image_show);
		if(TextUtils.isEmpty(imagePath)){
			imageView.setBackgroundResource(R.drawable.default_share_scrshot);
		}else{
			imageView.load(imagePath);
		}
		final EditText textView = (EditText) view.findViewById(R.id.id_text_show);
		// When there is no text, the URL itself fills the editable field.
		if(TextUtils.isEmpty(text)){
			textView.setText(url);
		}else{
			textView.setText(text);
		}
		CustomDialog dialog = new CustomDialog.Builder(ActCampusShareMain.this).
						setCustomViewWithMargins(view).
						setPositiveButtonRes(R.string.share, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed first, so the dismiss listener below
								// still finishes this screen after sending. Parts are added in a
								// fixed order: link text (type 12), topic, then the image or a
								// Link, and last the URL (type 53).
								dialog.dismiss();
								if(view != null){
									List<Object> objects = new ArrayList<>();
									EditText mContent = (EditText) view.findViewById(R.id.id_campus_edit_content);
									String topicContent = mContent.getText().toString();

									// The link's text as the field holds it.
									if(!TextUtils.isEmpty(textView.getText())){
										MContent mContent1 = new MContent();
										mContent1.setType(String.valueOf(12));
										mContent1.setMessage(textView.getText().toString());
										objects.add(mContent1);
									}
									if(!TextUtils.isEmpty(topicContent)){
										objects.add(topicContent);
									}
									// A preview image is sent as a local CacheFile. Without one, a
									// Link object carrying the URL takes its place.
									if(!TextUtils.isEmpty(imagePath)){
										int fileType = FileUtils.getFileType(imagePath);
										objects.add(CacheFile.createLocalCacheFile(imagePath,fileType,null));
									}else{
										Link link = new Link();
										link.link = url;
										objects.add(link);
									}

									MContent mContent2 = new MContent();
									mContent2.setType(String.valueOf(53));
									mContent2.setMessage(url);
									objects.add(mContent2);

									// A new message is built with the same settings as initUIData,
									// separate from the editor's element.
									CacheSpaceMessage element1 = new CacheSpaceMessage(true);
									element1.setOwner_id(LoochaCookie.getLoochaUserId());
									element1.setSpace_type(0);
									element1.setMessage_type(0);
									UploadManager mUploadManager = UploadManager.getInstance();
									mUploadManager.sendMessage(element1, objects, null);
								}
							}
						}).
						setNegativeButtonRes(R.string.cancel, null).
						build();

		// Any dismissal, whether after sharing or not, ends the share flow and returns the user to
		// the main screen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				finish();
				Intent intent = new Intent(ActCampusShareMain.this, ActNewMain.class);
				CampusActivityManager.launchIntent(ActCampusShareMain.this, intent);
            }
        });
		// Stops outside taps from dismissing the dialog, since a dismissal would also finish this
		// screen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
