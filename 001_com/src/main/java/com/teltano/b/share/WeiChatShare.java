/*
 * Turns a ShareContent2 into a WeChat SDK send request and hands it to the installed WeChat app.
 * share() checks the network and whether WeChat is installed, then picks one of three builders
 * from the content's type bits: web page (0x10, forced whenever a URL is present), picture (2) or
 * text. Each builder fills a WXMediaMessage and wraps it in a request whose transaction id and
 * scene come from getShareScene(). Failures are reported through the content's share callback as
 * -2 (not installed) or -1 (send refused), along with a toast. The last content passed to share()
 * is kept for getShareInfo().
 */
package com.teltano.b.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.login.AuthListener;
import com.teltano.login.LoginCallback;
import com.teltano.login.LoginListener;
import com.teltano.loochashareutil.R;
import com.teltano.share.content.ShareContent2;
import com.teltano.share.content.WeiChatContent;
import com.teltano.utils.WechatShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WeiChatShare extends ShareBase<WeiChatContent> implements AuthListener {
	private static final String TAG = WeiChatShare.class.getSimpleName();
	public WeiChatShare() {

	}

	/**
	 * Set on each share attempt that passes the network check, so getShareInfo() returns the
	 * content of the most recent attempt.
	 */
	private ShareContent2 shareInfo;

	@Override
	protected Object share(ShareContent2 shareInfo) {
		// Without a network nothing is sent and the share callback is not called; only a toast is
		// shown.
		if (!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())) {
			showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later));
		} else {
			this.shareInfo = shareInfo;
			if (!WechatShare.getApi(getContext()).isWXAppInstalled()) {
				if (shareInfo != null && shareInfo.getShareCallback() != null) {
					// -2 tells the caller that WeChat is not installed; getCallback() names this
					// channel in the result.
					shareInfo.getShareCallback().onShareResult(getCallback(), -2);
				}
				showToast(LoochaApplication.getInstance().getString(R.string.weichat_error_not_install));
			} else {
				//统一采用webPage的分享方式
				if(!TextUtils.isEmpty(shareInfo.getUrl())){
					// 0x10: share as web page
					shareInfo.setType(shareInfo.getType() | 0x10);
				}
				SendMessageToWX.Req r = null;
				try {
					// Web page wins over picture: type 2 with a URL becomes 0x12 and goes to
					// buildWebpageRequest.
					if ((shareInfo.getType() & 0x10) != 0) {
						r = buildWebpageRequest(shareInfo);
					}else if ((shareInfo.getType() & 2) != 0) {
						// 2: picture
						r = buildImageRequest(shareInfo);
					} else {
						r = buildTextRequest(shareInfo);
					}
				} catch (Exception e) {
					// A builder that throws leaves r null, so the method returns quietly with no
					// callback or toast.
					e.printStackTrace();
				}
				if (r == null) {
					return null;
				}
				// checkArgs() is called before sendReq; the result of the check is not used.
				r.checkArgs();
				if (!WechatShare.getApi(getContext()).sendReq(r)) {
					if (shareInfo != null && shareInfo.getShareCallback() != null) {
						// -1 means the request was built but the WeChat API refused to send it.
						shareInfo.getShareCallback().onShareResult(getCallback(), -1);
					}
					showToast(LoochaApplication.getInstance().getString(R.string.weichat_error_fail));
				}

			}
		}
		return null;
	}


	// Picks a fallback icon from the type flags: 4 audio, 8 video, 2 picture
	private int getIconRes(int flag){
		int resourceId = R.drawable.ic_launcher;
		if ((flag & 4) != 0) {
			resourceId = R.drawable.ic_share_audio;
		} else if ((flag & 8) != 0) {
			resourceId = R.drawable.ic_share_video;
		} else if ((flag & 2) != 0) {
			resourceId = R.drawable.ic_share_picture;
		}
		return resourceId;
	}

	private SendMessageToWX.Req buildWebpageRequest(ShareContent2 info) throws FileNotFoundException {
		if(info == null){
			return null;
		}
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = info.getUrl();
		WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
		final String title = getShareTitle(info);
		if(!TextUtils.isEmpty(title)) {
			// Example: a 25-character title keeps its first 20 characters plus "...", 23 in all; a
			// title of 20 or fewer is kept as is.
			mediaMessage.title = title.length()>20 ? (title.substring(0,20) + "...") : title;
		} else {
			mediaMessage.title = getContext().getString(R.string.weichat_share_title);
		}
		// Content is preferred over summary; if both are empty the description is an empty string.
		String content = "";
		if (!TextUtils.isEmpty(info.getContent())) {
			content = info.getContent();
		} else if (!TextUtils.isEmpty(info.getSummary())) {
			content = info.getSummary();
		}
		mediaMessage.description = (!TextUtils.isEmpty(content) && content.length() > 250) ? (content.substring(0,250) + "...") : content;
		int resourceId = getIconRes(info.getType());
		// Only the first image path is used for the thumbnail; with no images thumbData stays
		// unset.
		if(info.getImagePaths() != null && !info.getImagePaths().isEmpty()){
			String path = info.getImagePaths().get(0);
			mediaMessage.thumbData = loadThumbnail(path,resourceId);
		}
		SendMessageToWX.Req r = new SendMessageToWX.Req();
		// Example: scene 1 and a thread time of 523 give the prefix "1523", to which
		// buildTransactionId appends the wall-clock milliseconds.
		r.transaction = buildTransactionId(String.valueOf(getShareScene()) + String.valueOf(SystemClock.currentThreadTimeMillis()));
		r.message = mediaMessage;
		r.scene = getShareScene();
		return r;
	}

	/**
	 * Decodes the file at 72x72 and returns its bytes; if that yields nothing, the bytes of the
	 * fallback icon are returned instead, or null if both fail.
	 */
	private byte[] loadThumbnail(String path, int resourceId) {
		Bitmap thumb = BitmapUtils.decodeBitmap(path,72,72,true);
		try {
			if (thumb != null) {
				return BitmapUtils.bitmapToBytes(thumb,true);
			}
		} catch (Exception e) {
		}finally{
			if(thumb!=null){
				// The decoded bitmap is recycled only after its bytes have been taken, including
				// when conversion throws.
				thumb.recycle();
			}
		}
		try {
			BitmapDrawable drawable = (BitmapDrawable)getResources2().getDrawable(resourceId);
			Bitmap bitmap = drawable.getBitmap();
			if(bitmap != null){
				return BitmapUtils.bitmapToBytes(bitmap,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private SendMessageToWX.Req buildImageRequest(ShareContent2 info) throws IOException {
		if(info == null){
			return null;
		}
		WXImageObject webpageObject = new WXImageObject();
		SendMessageToWX.Req r = null;
		WXMediaMessage mediaMessage = new WXMediaMessage(
			webpageObject);
		String path = info.getImagePaths().get(0);
		mediaMessage.description = "this is from campuscloud";
		mediaMessage.title = "this is from campuscloud"+" title";
		Bitmap thumb = null;
		File file = new File(path);
		// A missing file or a directory skips decoding, so the type icon is used as the thumbnail.
		if (file.exists() && !file.isDirectory()) {
			thumb = BitmapUtils.decodeBitmap(path,130,130,true);
		}
		if(thumb == null){
			BitmapDrawable drawable = (BitmapDrawable)getResources2().getDrawable(getIconRes(info.getType()));
			thumb = drawable.getBitmap();
		}
		// The image itself is sent by file path; only the 130x130 thumbnail is embedded in the
		// message.
		webpageObject.imagePath = path;
		mediaMessage.setThumbImage(thumb);
		r = new SendMessageToWX.Req();
		r.transaction = buildTransactionId(String.valueOf(getShareScene()) + String.valueOf(SystemClock.currentThreadTimeMillis()));
		r.message = mediaMessage;
		r.scene = getShareScene();
		return r;
	}

	private SendMessageToWX.Req buildTextRequest(ShareContent2 info) throws IOException {
		if(info == null){
			return null;
		}
		WXTextObject webpageObject = new WXTextObject();
		SendMessageToWX.Req r = null;
		WXMediaMessage mediaMessage = new WXMediaMessage(
			webpageObject);
		// Fallback order is content, then summary, then title; the same text serves as both body
		// and description.
		String content = info.getContent();
		if (!TextUtils.isEmpty(info.getContent())) {
			content = info.getContent();
		} else if (!TextUtils.isEmpty(info.getSummary())) {
			content = info.getSummary();
		} else{
			content = info.getTitle();
		}
		webpageObject.text = content;
		mediaMessage.description = content;
		mediaMessage.title = !TextUtils.isEmpty(info.getTitle())?info.getTitle():"title";
		r = new SendMessageToWX.Req();
		r.transaction = buildTransactionId(String.valueOf(getShareScene()) + String.valueOf(SystemClock.currentThreadTimeMillis()));
		r.message = mediaMessage;
		r.scene = getShareScene();
		return r;
	}

	/**
	 * 1 is the SDK's timeline scene; subclasses can override this to send elsewhere, and every
	 * builder uses it for both the transaction id and the scene.
	 */
	protected int getShareScene() {
		return 1;
	}

	private String buildTransactionId(String url) {
		return url == null ? String.valueOf(System.currentTimeMillis()) : url + System.currentTimeMillis();
	}

	@Override
	protected String getShareTitle() {
		return null;
	}

	/**
	 * Falls back to the content when the title is empty; buildWebpageRequest then shortens the
	 * result.
	 */
	protected String getShareTitle(ShareContent2 info) {
		return !TextUtils.isEmpty(info.getTitle()) ? info.getTitle() : info.getContent();
	}

	@Override
	public String getCallback() {
		return "WeiChat";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isBackground() {
		// The share is handed to the WeChat app, which the user finishes there.
		return false;
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	public ShareContent2 getShareInfo(){
		return this.shareInfo;
	}

	@Override
	public void checkWeChatInstalled(Context context, LoginCallback callback){
		// Readiness is checked on this share's own context, and the callback receives
		// WechatShare.appId either way.
		boolean isInstalled = WechatShare.isReady(getContext());
		if(callback != null){
			if(isInstalled){
				callback.onInstalled(WechatShare.appId);
			}else {
				callback.onNotInstalled(WechatShare.appId);
			}
		}
	}

	@Override
	public void onAuthResult(String results, LoginListener listener) {
	}

	@Override
	public void onAuthError(LoginListener listener) {
	}

	@Override
	public boolean isTokenValid() {
		return true;
	}
}
