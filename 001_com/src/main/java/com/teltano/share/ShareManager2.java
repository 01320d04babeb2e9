/*
 * Keeps a singleton registry of share platforms keyed by ShareBase.getKey and turns one share
 * request into one content object per selected platform key. Each content object runs on its own
 * ShareThread. That thread either asks the platform to prepare its data at once or first downloads
 * the image URLs through Glide. When downloads finish, the content is dispatched again with local
 * paths. ForwardingCallback relays per-platform results to the caller and, once every other
 * selected platform has answered with at least one success, starts the Myspace content with the
 * summed weight. pendingTasks and platforms live on the singleton and are reached through
 * getInstance from the static nested classes.
 */
package com.teltano.share;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.teltano.b.share.MyspaceShareProcessor;
import com.teltano.b.share.RenrenShare;
import com.teltano.b.share.SessionShareService;
import com.teltano.b.share.ShareBase;
import com.teltano.b.share.SinaShare;
import com.teltano.b.share.TencentShare;
import com.teltano.b.share.WeiChatShare;
import com.teltano.share.content.CampusContent;
import com.teltano.share.content.GroupContent;
import com.teltano.share.content.MyspaceContent;
import com.teltano.share.content.RenrenContent;
import com.teltano.share.content.ShareContent2;
import com.teltano.share.content.SinaContent;
import com.teltano.share.content.TencentContent;
import com.teltano.share.content.WeiChatContent;
import com.teltano.share.content.WeiChatSessionContent;
import com.teltano.login.LoginCallback;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.MainHandler;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 负责各个平台的初始化工作
 * */
public class ShareManager2 
{

	/**
	 * Protected so that a subclass can be stored here; getInstance fills it with a ShareManager.
	 */
	protected static ShareManager2 instance;

    protected ShareManager2()
    {
        registerPlatform(new MyspaceShareProcessor());
        registerPlatform(new SinaShare());
        registerPlatform(new TencentShare());
        registerPlatform(new RenrenShare());
        registerPlatform(new WeiChatShare());
        registerPlatform(new SessionShareService());
        registerPlatform(new com.teltano.b.share.CampusShareProcessor());
        registerPlatform(new com.teltano.b.share.GroupShareProcessor());
    }
    /**
     * A HashMap put, so registering a second processor with the same key replaces the first.
     */
    protected void registerPlatform(ShareBase base){
        platforms.put(base.getKey(), base);
    }

    static synchronized ShareManager2 getInstance()
    {
        if (instance == null) {
            // Built lazily under the class lock; the constructor registers the eight processors
            // before any lookup can run.
            instance = new ShareManager();
        }
        return instance;
    }

    // 分享到所选平台
    public boolean share(String text, String extraText, String title, String description,
            List<String> imageUrls,Set<String> platforms, String messageId,
            boolean doLogin, boolean linkShare,boolean isAnonymous, MContent content,ShareCallback callback)
    {
        return share(text, extraText, title, description, imageUrls, platforms, messageId, doLogin, linkShare,isAnonymous, content, null,callback);
    }
    public boolean share(String text, String extraText, String title, String description,
                         List<String> imageUrls,Set<String> platforms, String messageId,
                         boolean doLogin, boolean linkShare, boolean isAnonymous, MContent content, String url, ShareCallback callback){
        return share(text, extraText, title, description, imageUrls, platforms, messageId, doLogin, linkShare,isAnonymous, content,url,1,callback);
    }
    public boolean share(String text, String extraText, String title, String description,
                         List<String> imageUrls,Set<String> platforms, String messageId,
                         boolean doLogin, boolean linkShare, boolean isAnonymous, MContent content, String url, int shareType, ShareCallback callback){
        // The overloads fill in defaults step by step: url null, shareType 1, no group ids and
        // groupType 0.
        return share(text, extraText, title, description, imageUrls, platforms, messageId, doLogin, linkShare,isAnonymous, content,url,shareType,callback,null,0);
    }
    public boolean share(String text, String extraText, String title, String description,
                         List<String> imageUrls,Set<String> platforms, String messageId,
                         boolean doLogin, boolean linkShare, boolean isAnonymous, MContent content, String url, int shareType, ShareCallback callback,List<String> groupIds,int groupType){
        boolean result = false;
        // A null or empty platform set returns false without building or dispatching anything.
        if(null!=platforms&&platforms.size()>0){
            // Common fields are set once here, and each platform wrapper below is built from this
            // object.
            ShareContent2 shareData = new ShareContent2(callback);
            shareData.setTitle(title);
            shareData.setText(text);
            shareData.setExtraText(extraText);
            shareData.setDescription(description);
            shareData.setUrl(url);
            shareData.setImageUrls(imageUrls);
            shareData.setAttachment(content);
            shareData.setAnonymous(isAnonymous);
            shareData.setShareType(shareType);

            MyspaceContent forwardTarget = null;  // 转发的最终目标
            List<ShareContent2> shareList = new ArrayList<>();
            for(String platformKey:platforms){
                ShareContent2 shareContent = null;
                // Keys are matched exactly and case-sensitively; a key that matches no branch
                // yields no content and is silently skipped.
                if (platformKey.equals("Myspace"))
                {
                    shareContent = new MyspaceContent(shareData);
                }
                else if(platformKey.equals("group")){
                    GroupContent groupContent = new GroupContent(shareData);
                    groupContent.setGroupIds(groupIds);
                    groupContent.setGroupType(groupType);
                    shareContent = groupContent;
                }
                else if(platformKey.equals("Campus")){
                    shareContent = new CampusContent(shareData);
                }
                else if (platformKey.equals("Sina"))
                {
                    shareContent = new SinaContent(shareData);
                }
                else if (platformKey.equals("Tecent"))
                {
                    shareContent = new TencentContent(shareData);
                }
                else if (platformKey.equals("RenRen"))
                {
                    shareContent = new RenrenContent(shareData);
                }
                else if (platformKey.equals("WeiChat"))
                {
                    shareContent = new WeiChatContent(shareData);
                }
                else if (platformKey.equals("WeiChatSession")){
                    shareContent = new WeiChatSessionContent(shareData);
                }

                if (shareContent != null)
                {
                    // Every wrapper gets the same messageId as its platform tag.
                    shareContent.setPlatformTag(messageId);
                    // a post or a topic is forwarded by its id; a link (a news item) is posted anew
                    shareContent.setForward(!linkShare);
                    shareList.add(shareContent);
                }
            }
            result = dispatchShare(shareList,callback,forwardTarget,platforms);
        }
        return result;
    }
     /**
      * Dispatches the given contents as they are, with no forwarding target.
      */
     boolean shareToAll(ShareCallback callback,ShareContent2... args){
        List<ShareContent2> list = new ArrayList<>();
        for(ShareContent2 content:args){
            list.add(content);
        }
        return dispatchShare(list,callback,null,null);
    }
     boolean dispatchShare(List<ShareContent2> list,ShareCallback callback,MyspaceContent my,Set<String> platforms){
        boolean hasForward = my != null;

        // With a forwarding target and one of the listed keys selected, Myspace is held back and
        // started later by ForwardingCallback; otherwise it simply joins the batch.
        if (hasForward)
        {
            if (platforms != null
                    && (platforms.contains("Sina")
                    || platforms.contains("Tecent")
                    || platforms.contains("")
					|| platforms.contains("")
					|| platforms.contains("WeiChatSession")))
            {
                callback = new ForwardingCallback(callback, my, platforms);
            }
            else
            {
                list.add(my);
            }
        }

        // An empty batch, for example when every key was unrecognised, reports false.
        if(null==list||0==list.size()){
            return false;
        }
        // 准备
        for(ShareContent2 content:list){
            String key = content.getPlatformName();
            if (!isPlatformRegistered(key))
            {
                return false;
            }
        }
        // 启动线程，分享
        for(ShareContent2 content:list){
            // Rebinds each content to the forwarding callback so that every platform result
            // reaches the Myspace bookkeeping.
            if(hasForward)
                content.setCallback(callback);
            new ShareThread(content,callback).start();
        }
        return true;
    }
    public List<String> getAvailablePlatforms()
    {
        List<String> result = new ArrayList<>();
        for(ShareBase<ShareContent2> platform : platforms.values())
        {
            // Myspace, Campus and group are left out; the order follows HashMap iteration and is
            // not defined.
            if((platform.isAvailable())&&
                    !"Myspace".equals(platform.getKey())
                    &&!"Campus".equals(platform.getKey())
					&&!"group".equals(platform.getKey()))
            {
                result.add(platform.getKey());
            }
        }
        return result;
    }
    
	private boolean isPlatformRegistered(String key)
	{
		if(null==key)
			return false;
		return this.platforms.keySet().contains(key);
	}

	public boolean isPlatformEnabled(String key)
	{
		// The key must name a registered platform, because findPlatform returns null otherwise.
		return findPlatform(key).isAvailable();
	}

	public void authorizePlatform(Context context, String key, LoginCallback callback)
    {
        ShareBase<?> target = findPlatform(key);
        if (target != null)
        {
            target.authorize(context, callback);
        }
        else if (callback != null)
        {
            // An unknown key is reported through the callback instead of throwing.
            callback.onError(key + " is not available");
        }
    }

    /** The platform registered under key, or null. Raw, so callers may cast to the platform's class. */
    @SuppressWarnings("rawtypes")
    public static ShareBase findPlatform(String key)
	{
        if (null == key)
            return null;
        // Going through getInstance makes sure the registry exists, so static callers can use this
        // before any explicit setup.
        return getInstance().platforms.get(key);
    }

	/**
	 * Holds the Glide targets of running downloads; it is capped at 20 by addTask, which drops the
	 * oldest entry first.
	 */
	private List<ImageDownloadTarget> pendingTasks = new ArrayList<ImageDownloadTarget>(20);
	private HashMap<String, ShareBase<ShareContent2>> platforms = new HashMap<>();

	/**
	 * One target per image URL. All targets of a content object append to the same local path
	 * list, and the download counts as finished once that list is as long as the URL list.
	 */
	private static class ImageDownloadTarget extends com.bumptech.glide.request.target.SimpleTarget<File>
	{
		private WeakReference<ShareCallback> callback;
		private ShareContent2 content;

		public ImageDownloadTarget(ShareContent2 content, String url, WeakReference<ShareCallback> callback)
		{
			this.content = content;
			this.callback = callback;
		}

		public void finishDownload()
		{
			// Example: three URLs where the second fails leave paths [a, *failed#, b]. Three
			// equals three, so the filter keeps [a, b] and the content is shared again as
			// downloaded.
			if (content.getImageUrls().size() == content.getLocalPaths().size())
			{
				List<String> filtered = filterFailed(content.getLocalPaths());
				if (!filtered.isEmpty())
				{
					content.setLocalPaths(filtered);
					content.setDownloaded(true);
					// shareToAll starts a new ShareThread; with isDownloaded now true it goes
					// straight to the platform. A cleared weak reference passes a null callback.
					getInstance().shareToAll(callback != null ? callback.get() : null, content);
				}
				else
				{
					content.getLocalPaths().clear();
					// When every image failed, the platform is told the share finished with null
					// data and the content's result data.
					findPlatform(content.getPlatformName()).notifyFinished(null, content.getResultData());
				}
			}
		}

		private List<String> filterFailed(List<String> localPaths)
		{
			List<String> filtered = new ArrayList<String>();
			for (int i=0; i<localPaths.size(); i++)
			{
				String filePath = localPaths.get(i);
				// Drops the marker added by onLoadFailed so that only real file paths remain.
				if (!filePath.equals("*failed#"))
					filtered.add(filePath);
			}
			return filtered;
		}

		@Override
		public void onResourceReady(File file, com.bumptech.glide.request.animation.GlideAnimation<? super File> transition)
		{
			// The path is added before finishDownload so that this download is counted in the
			// length check.
			content.addLocalPath(file.getAbsolutePath());
			finishDownload();
			removeTask(this);
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable)
		{
			findPlatform(content.getPlatformName()).showToast(LoochaApplication.getInstance()
					.getString(com.teltano.loochashareutil.R.string.io_exception_sdcard));
			// A failure still adds one entry, so the path count can reach the URL count and the
			// share is not left waiting.
			content.addLocalPath("*failed#");// 添加失败标记
			finishDownload();
			removeTask(this);
		}
	}

	static void addTask(ImageDownloadTarget target)
	{
		// Removes index 0, the oldest target, once 20 are held.
		if (getInstance().pendingTasks.size() >= 20)
			getInstance().pendingTasks.remove(0);
		getInstance().pendingTasks.add(target);
	}

	static void removeTask(ImageDownloadTarget target)
	{
		getInstance().pendingTasks.remove(target);
	}
	
	/**
	 * Wraps the caller's callback for a share whose Myspace part waits on the other platforms.
	 * Each result is passed on first, and then the waiting state is updated under the object's
	 * lock.
	 */
	private static class ForwardingCallback implements ShareCallback
	{
		private WeakReference<ShareCallback> target;
		private MyspaceContent content;
		private List<String> pendingPlatforms;
		private int weight = 0;
		private boolean finished = false;

		private ForwardingCallback(ShareCallback target, MyspaceContent content, Set<String> platforms)
		{
			this.target = new WeakReference<ShareCallback>(target);
			this.content = content;
			// A copy of the selected keys without Myspace, so only the other platforms are
			// awaited.
			pendingPlatforms = new ArrayList<String>(platforms);
			pendingPlatforms.remove("Myspace");
		}

		@Override
		public void onShareResult(final String key, Object resultData)
		{
			// An exception from the caller's callback is printed and swallowed, so the pending
			// list below is still updated.
			try
			{
				ShareCallback t = getTarget();
				if (t != null)
					t.onShareResult(key, resultData);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			synchronized (this)
			{
				finished = true;
				// Only successes add weight and set finished. Example: Sina succeeding and Tecent
				// failing leaves the weight as Sina's alone.
				weight += ShareContent2.KeyWeights.getWeight(key);
				pendingPlatforms.remove(key);
				notifyIfDone();
			}
		}

		@Override
		public void onShareResult(String key, int errorCode)
		{
			try
			{
				ShareCallback t = getTarget();
				if (t != null)
					t.onShareResult(key, errorCode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			synchronized (this)
			{
				pendingPlatforms.remove(key);
				notifyIfDone();
			}
		}

		public ShareCallback getTarget()
		{
			return target != null ? target.get() : null;
		}

		private void notifyIfDone()
		{
			// If every awaited platform failed, finished stays false and the Myspace content is
			// never started.
			if (pendingPlatforms.size() == 0 && finished)
			{
				content.setWeight(weight);
				new ShareThread(content, getTarget()).start();
			}
		}
	}

	/**
	 * Runs one content object for one platform off the calling thread and holds the callback only
	 * weakly.
	 */
	private static class ShareThread extends Thread
	{
		private WeakReference<ShareCallback> callback;
		private ShareContent2 content;

		public ShareThread(ShareContent2 shareContent, ShareCallback callback)
		{
			this.content = shareContent;
			this.callback = new WeakReference<ShareCallback>(callback);
		}

		public void run()
		{
			if (content == null)
				return;
			ShareBase<ShareContent2> target = findPlatform(content.getPlatformName());
			if (target == null)
				return;

			// No images, or a platform that does not take images, sends the content to the
			// platform right away.
			if (content.getImageUrls() == null || content.getImageUrls().isEmpty() || !target.supportsImages())
			{
				notifyPlatform(target);
				return;
			}

			// A content object that is not yet downloaded starts its downloads and ends here;
			// ImageDownloadTarget dispatches it again later. A downloaded one with no local paths
			// does nothing.
			if (!content.isDownloaded())
			{
				startImageDownloads();
			}
			else if (content.getLocalPaths() != null && !content.getLocalPaths().isEmpty())
			{
				notifyPlatform(target);
			}
		}

		private void startImageDownloads()
		{
			// The platform is marked before any download is queued.
			findPlatform(content.getPlatformName()).markShared();
			for (String url : content.getImageUrls())
			{
				final ImageDownloadTarget target = new ImageDownloadTarget(content, url, callback);
				addTask(target);
				// The Glide request is posted through MainHandler rather than issued from this
				// worker thread, and each target is registered in pendingTasks first.
				MainHandler.getInstance().post(new Runnable()
				{
					public void run()
					{
						com.bumptech.glide.Glide.with(LoochaApplication.getInstance()).load(FileUtils.getDownloadUrl(url)).downloadOnly(target);
					}
				});
			}
		}

		private void notifyPlatform(ShareBase<ShareContent2> target)
		{
			Object data = target.prepareShareData(content);
			notifyCallback(target.getKey(), data);
		}

		private void notifyCallback(String platformKey, Object data)
		{
			try
			{
				// Null prepared data or a collected callback means no result is reported;
				// exceptions from the callback are ignored.
				if (data != null && callback != null && callback.get() != null)
					callback.get().onShareResult(platformKey, data);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * @param url
	 *            maybe local,remote,can't judge by http
	 */
	public static String toAbsoluteUrl(String url)
	{
		// The check is case-insensitive, and "https" also starts with "http", so any HTTP URL is
		// returned unchanged. Example: "/img/a.jpg" becomes the core server host followed by
		// "/img/a.jpg".
		if (!(url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")))
		{
			String temp = LoochaCookie.getCoreServerHost();
			if (url.charAt(0) != '/') {
				url = "" + url;
			}
			url = temp + url;
		}
		return url;
	}
}
