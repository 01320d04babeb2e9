/*
 * Wires the campus app into AppFramework at startup and routes integer-coded app events to their
 * handlers. The constructor installs process-wide singletons (the app delegate and both processor
 * factories) and watches Activity lifecycles. registerServices then fills UploadManager with
 * message, content and retry handlers. The factory overrides supply the database helpers, the
 * notification manager, the content parser and a special processor for Notice. onEvent turns each
 * event code into either background work on ThreadPool or an immediate UI action. Case 16 and the
 * lifecycle callback share one dialog field, so a message dialog is reused per Context and
 * forgotten when its Activity dies. The static helpers start CampusCloudService.
 */
package com.teltano.loochadroid.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.campuscloud.CampusCloudDelegate;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.service.CampusServiceHelper;
import com.teltano.loochadroid.circle.taskpost.CommunityMessageSender;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.CampusProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProcessorFactory2;
import com.teltano.loochadroid.provider.processor.notice.CacheNoticeProcessor;
import com.teltano.loochadroid.sync.CacheFileConverter;
import com.teltano.loochadroid.sync.ChatFriendConverter;
import com.teltano.loochadroid.sync.ChatRoomMessageHandler;
import com.teltano.loochadroid.sync.CommentProcessor2;
import com.teltano.loochadroid.sync.CourseRemover;
import com.teltano.loochadroid.sync.CourseUploader;
import com.teltano.loochadroid.sync.EnrollHandler;
import com.teltano.loochadroid.sync.GoodsItemHandler;
import com.teltano.loochadroid.sync.GroupMsgDeleteProcessor;
import com.teltano.loochadroid.sync.GroupMsgUploadProcessor;
import com.teltano.loochadroid.sync.GroupSyncProcessor;
import com.teltano.loochadroid.sync.IdListContentProcessor;
import com.teltano.loochadroid.sync.LinkProcessor;
import com.teltano.loochadroid.sync.NoticeSync;
import com.teltano.loochadroid.sync.PersonalMessageHandler;
import com.teltano.loochadroid.sync.PhotoSpaceSync;
import com.teltano.loochadroid.sync.PhotoSync;
import com.teltano.loochadroid.sync.SMSRequestHandler;
import com.teltano.loochadroid.sync.SignatureSync;
import com.teltano.loochadroid.sync.SpaceMessagePoster;
import com.teltano.loochadroid.sync.SpaceMessageRemover;
import com.teltano.loochadroid.sync.SpaceMessageSendTask;
import com.teltano.loochadroid.sync.StudentUploader;
import com.teltano.loochadroid.sync.ThemeCommentRemover;
import com.teltano.loochadroid.sync.ThemeCommentUploader;
import com.teltano.loochadroid.sync.ThemeDetailSender;
import com.teltano.loochadroid.sync.ThemeDetailUploader;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.adapter.holder.LinkSpan;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.AppNotificationManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NotificationUtils;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.vr.R;
import com.teltano.share.ShareManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SyleNixDelegate extends AppFramework {
	/**
	 * The CampusProcessorFactory that the constructor also installs as the ProcessorFactory2
	 * instance.
	 */
	private CampusProcessorFactory processor;
	/**
	 * Field initializers run before the constructor body, so provider already exists when it is
	 * passed to AppDelegate.setInstance.
	 */
	private AppDelegate provider = new CampusCloudDelegate();

	public SyleNixDelegate(Application application) {
		super(application);
		AppDelegate.setInstance(provider);
		ProcessorFactory.setInstance(new MvpMappingRegistry());
		processor = new CampusProcessorFactory();
		ProcessorFactory2.setInstance(processor);
		// The return value is unused; the call is made so the ShareManager instance exists from
		// startup.
		ShareManager.getInstance();
		// Only onActivityDestroyed does any work; the other callbacks are left empty.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// drop the shared dialog once the Activity it belongs to is destroyed
				if (dialog != null && dialog.getTag() == activity) {
					dialog = null;
				}
			}
		});
	}

	@Override
	protected void registerServices() {
		// The parent's services are registered first, then this app's handlers are added after
		// them.
		super.registerServices();

		// Three kinds of handler are registered on the same UploadManager: message handlers,
		// content handlers and retry handlers.
		UploadManager.getInstance().registerMessageHandler(new CommentProcessor2());
		UploadManager.getInstance().registerMessageHandler(new SpaceMessageSendTask());
		UploadManager.getInstance().registerMessageHandler(new GroupSyncProcessor());
		UploadManager.getInstance().registerMessageHandler(new StudentUploader());
		UploadManager.getInstance().registerMessageHandler(new ChatRoomMessageHandler());
		UploadManager.getInstance().registerMessageHandler(new ThemeDetailSender());
		UploadManager.getInstance().registerMessageHandler(new ThemeCommentUploader());
		UploadManager.getInstance().registerMessageHandler(new GroupMsgUploadProcessor());
		UploadManager.getInstance().registerMessageHandler(new PhotoSpaceSync());
		UploadManager.getInstance().registerMessageHandler(new SpaceMessagePoster());
		UploadManager.getInstance().registerMessageHandler(new CourseUploader());
		UploadManager.getInstance().registerMessageHandler(new PersonalMessageHandler());
		UploadManager.getInstance().registerMessageHandler(new SMSRequestHandler());
		UploadManager.getInstance().registerContentHandler(new ChatFriendConverter());
		UploadManager.getInstance().registerContentHandler(new CacheFileConverter());
		UploadManager.getInstance().registerContentHandler(new IdListContentProcessor());
		UploadManager.getInstance().registerContentHandler(new GoodsItemHandler());
		UploadManager.getInstance().registerContentHandler(new LinkProcessor());
		UploadManager.getInstance().registerMessageHandler(new EnrollHandler());
		UploadManager.getInstance().registerMessageHandler(new CommunityMessageSender());
		UploadManager.getInstance().registerRetryHandler(new NoticeSync());
		UploadManager.getInstance().registerRetryHandler(new ThemeDetailUploader());
		UploadManager.getInstance().registerRetryHandler(new ThemeCommentRemover());
		UploadManager.getInstance().registerRetryHandler(new GroupMsgDeleteProcessor());
		UploadManager.getInstance().registerRetryHandler(new SignatureSync());
		UploadManager.getInstance().registerRetryHandler(new PhotoSync());
		UploadManager.getInstance().registerRetryHandler(new SpaceMessageRemover());
		UploadManager.getInstance().registerRetryHandler(new CourseRemover());
	}

	@Override
	public <E, T extends ServerEntity<?>> E createProcessor(Class<T> t, Class<E> clazz) {
		// Only the Notice entity type is intercepted; any clazz asked for gets a
		// CacheNoticeProcessor through an unchecked cast. The caller must expect a type it can be
		// assigned to, or a ClassCastException appears where the result is used.
		if (Notice.class.equals(t)) {
			return (E) new CacheNoticeProcessor();
		}
		return super.createProcessor(t, clazz);
	}

	@Override
	public OldDatabaseHelper newTaskExecutor(Context context, String name) {
		return new DatabaseHelper(context,name);
	}

	@Override
	public DatabaseHelper2 newDataLoader(Context context, String name) {
		return new NewDatabaseHelper(context,name);
	}

	@Override
	protected void onEvent(int type, final Object... params) {
		// Codes not listed here, such as 2, 3 or 5, fall through the switch and do nothing.
		switch (type) {
			case 1:
				// Most callers send no key (a credit change the profile refresh shows). String.valueOf
				// turns a non-string key into its text form.
				if (params.length > 0 && params[0] != null) {
					final String key = String.valueOf(params[0]);
					// Unlike the later PriorityTasks, this one does not override requiresLogin.
					ThreadPool.getInstance().execute(new ThreadPool.PriorityTask() {

						@Override
						public boolean runRound() throws Exception {
							ProcessorFactory.getProcessor(StudentService.class).updateStudentInfo(key, null, null);
							return false;
						}
					});
				}
				break;
			case 4:
				// requiresLogin returns true here and in each later PriorityTask, which marks the
				// refresh as work that needs a logged-in user.
				ThreadPool.getInstance().execute(new ThreadPool.PriorityTask() {

					@Override
					public boolean runRound() throws Exception {
						ProcessorFactory.getProcessor(StudentService.class).refreshStudent();
						return false;
					}

					@Override
					public boolean requiresLogin() {
						return true;
					}
				});
				break;
			case 6:
				ThreadPool.getInstance().execute(new ThreadPool.PriorityTask() {

					@Override
					public boolean runRound() throws Exception {
						// The user id is read from LoochaCookie when the task runs on the pool,
						// not when the event is posted.
						ProcessorFactory.getProcessor(StudentService.class).getStudentRealtimeInfo(LoochaCookie.getLoochaUserId());
						return false;
					}

					@Override
					public boolean requiresLogin() {
						return true;
					}
				});
				break;
			case 7:
				CampusServiceHelper.rescheduleAlarm();
				break;
			case 8:
				// nothing to load when both are already present
				if (LoochaCookie.hasStudentConfig() && LoochaCookie.hasStudentSettings()) {
					break;
				}
				// The same realtime fetch as case 6, but it is reached only when student config or
				// settings is missing.
				ThreadPool.getInstance().execute(new ThreadPool.PriorityTask() {

					@Override
					public boolean runRound() throws Exception {
						ProcessorFactory.getProcessor(StudentService.class).getStudentRealtimeInfo(LoochaCookie.getLoochaUserId());
						return false;
					}

					@Override
					public boolean requiresLogin() {
						return true;
					}
				});
				break;
			case 9:
				ThreadPool.getInstance().execute(new ThreadPool.PriorityTask() {

					@Override
					public boolean runRound() throws Exception {
						ProcessorFactory.getProcessor(WalletService2.class).getWalletInfo();
						return false;
					}

					@Override
					public boolean requiresLogin() {
						return true;
					}
				});
				break;
			case 10:
				// Both arguments are type-checked, so a call with a missing or wrong-typed Context
				// or group id string is ignored silently.
				if (params != null && params.length > 1 && params[0] instanceof Context && params[1] instanceof String) {
					GroupOpener.openGroupById((Context) params[0], (String) params[1]);
				}
				break;
			case 11:
				// Only a null array is rejected; the caller must pass a Context at index 0 and a
				// CacheComment at index 1. Otherwise indexing or the casts throw.
				if (params != null) {
					Intent intent = new Intent();
					intent.putExtra("cache_element", (CacheComment) params[1]);
					new CommentReportAction().handleIntent(intent, (Context) params[0], null);
				}
				break;
			case 12:
				ThreadPool.getInstance().execute(new ThreadPool.PriorityTask() {

					@Override
					public boolean runRound() throws Exception {
						// The profile's wifi URL is read on the worker thread; a null or empty URL
						// skips the enable call.
						String url = CampusSettings.getSelfProfile().wifiUrl;
						if (!TextUtils.isEmpty(url)) {
							ProcessorFactory.getProcessor(TelecomWifiUrlPresenter.class).
									enableWifi(ConvertUtil.processServerResponseUrl(url));
						}
						return false;
					}

					@Override
					public boolean requiresLogin() {
						return true;
					}
				});
				break;
			case 13:
				if (params != null && params.length > 1 && params[0] instanceof Context && params[1] instanceof String) {
					LoochaNavigation.openUrl((Context) params[0], (String) params[1]);
				}
				break;
			case 14:
				CampusActivityManager.openProfileCompletion();
				break;
			case 15:
				ThreadPool.getInstance().execute(new ThreadPool.PriorityTask() {

					@Override
					public boolean runRound() throws Exception {
						ProcessorFactory.getProcessor(LiveRoomApi.class).getMyAnchorInfo();
						// The balance-refresh string event is posted only after getMyAnchorInfo
						// returns without throwing.
						EventBus.getDefault().post("event_refresh_jd_balance_money");
						return false;
					}

					@Override
					public boolean requiresLogin() {
						return true;
					}
				});
				break;
			case 16:
				if (params != null && params.length > 1 && params[0] instanceof Context && params[1] instanceof String) {
					Context context = (Context) params[0];
					String message = (String) params[1];
					SpannableString content = new SpannableString(message);
					// A null or empty URL list leaves the message as plain text in the dialog.
					List<String> urlList = ConvertUtil.getWebUrls(message);
					if(urlList!=null && !urlList.isEmpty()) {
						for (String url : urlList) {
							int start = message.indexOf(url);
							ClickableSpan clickableSpan = new LinkSpan(url);
							content.setSpan(clickableSpan, start, start + url.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					// reuse the dialog while it belongs to the same context
					if(dialog != null && dialog.getTag() == context){
						// setMessage swaps the text in the existing dialog instead of building a
						// second one for the same Context.
						dialog.setMessage(content);
					}else{
						dialog = new CustomDialog.Builder(context)
								.setTextContent(content)
								.setPositiveButtonRes(R.string.confirm, null)
								.build();
						// The dialog keeps this Context as its tag until a call with another
						// Context replaces it or the Activity is destroyed.
						dialog.setTag(context);
					}
					// Both branches end here, so a reused dialog is shown again with its new text.
					dialog.show();
				}
				break;
			case 17:
				if(params != null && params.length > 0 && params[0] instanceof String){
					final String id = (String) params[0];
					// A plain Runnable is queued rather than a PriorityTask, so no requiresLogin
					// override applies to the media removal.
					ThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ProcessorFactory.getProcessor(SpeakMessageService.class).removeSpeakMedia(id);
						}
					});
				}
				break;
		}
	}
	@Override
	public NotificationUtils newNotificationUtils() {
		return new AppNotificationManager();
	}

	@Override
	protected ContentParser createContentParser() {
		return new ServerContentParser();
	}

	// Sends STOP_APP when any app service other than CampusCloudService is running.
	public static void stopAppIfIdle(Context context) {
		try {
			// getRunningServices is asked for up to Integer.MAX_VALUE entries, so the check sees
			// every service the system reports.
			ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
			boolean isStop = false;
			if (runningService.size() > 0) {
				for (int i = 0; i < runningService.size(); i++) {
					ComponentName ComponentName = runningService.get(i).service;
					String sPackageName = ComponentName.getClassName();
					// Matching is by class-name prefix, so any app service except
					// CampusCloudService, for example a sync service, sets isStop. The first match
					// ends the loop.
					if (sPackageName != null && sPackageName.startsWith("com.teltano.loochadroid") && !sPackageName.equals(CampusCloudService.class.getName())) {
						isStop = true;
						break;
					}
				}
			}
			if (isStop) {
				Intent iStop = new Intent();
				// The action is built from the application's package name, while the extra and the
				// target package come from the passed Context.
				iStop.setAction(LoochaApplication.getInstance().getPackageName() + ".intent.action.STOP_APP");
				iStop.putExtra("source.package.name", context.getPackageName());
				iStop.setPackage(context.getPackageName());
				context.startService(iStop);
			}
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
	}

	public static void startCampusService(Context context) {
		// The stop check and its intent run before the start intent, so a STOP_APP request reaches
		// the app first.
		stopAppIfIdle(context);
		Intent intent = new Intent();
		intent.setAction("com.teltano.loochadroid.intent.action.SERVICE_START");
		// The intent is made explicit by class and package, and it also carries the SERVICE_START
		// action for the service to read.
		intent.setClass(context, CampusCloudService.class);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	/**
	 * The one shared dialog: case 16 sets it with its Context as tag, and the lifecycle callback
	 * nulls it when that Activity is destroyed.
	 */
	private CustomDialog dialog;
}
