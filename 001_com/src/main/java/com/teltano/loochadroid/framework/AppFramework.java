/*
 * Process-wide singleton base class: a subclass is handed to install once, which stores it,
 * registers message, content and retry handlers with UploadManager and, for a logged-in user,
 * queues UploadManager.loadPendingIds on OldDatabaseHelper. Other code reaches it through the
 * static getInstance and dispatchEvent and uses its factory methods for processors, database
 * helpers, notification utilities and a lazily created ContentParser that decodes server container
 * payloads. A static map of weak activity references keyed by class name lets finishActivities
 * close screens by name.
 */
package com.teltano.loochadroid.framework;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.model.server.BaseContainer;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.sync.CommentSender;
import com.teltano.loochadroid.sync.ConversationHandler;
import com.teltano.loochadroid.sync.FileHandler;
import com.teltano.loochadroid.sync.FriendHandler;
import com.teltano.loochadroid.sync.FriendResponseHandler;
import com.teltano.loochadroid.sync.GpChatHandler;
import com.teltano.loochadroid.sync.MContentProcessor;
import com.teltano.loochadroid.sync.MessageSentSync;
import com.teltano.loochadroid.sync.PersonalMessageSync;
import com.teltano.loochadroid.sync.SpaceMessageSender;
import com.teltano.loochadroid.sync.StringContentConverter;
import com.teltano.loochadroid.sync.SupportUploader;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.NotificationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AppFramework {
    /**
     * Null until install runs; until then getInstance returns null and dispatchEvent drops events.
     */
    private static AppFramework instance;
    /**
     * Weak references let listed activities be collected; insertion order is kept and one name
     * maps to one entry, so a second put under the same name replaces the first.
     */
    public static LinkedHashMap<String, WeakReference<Activity>> activityRefs = new LinkedHashMap<String, WeakReference<Activity>>();

    protected AppFramework(Application application) {

    }

    /**
     * Must run before getInstance is relied on; calling it again replaces the instance and runs
     * registration again on the same UploadManager.
     */
    public static void install(AppFramework appFramework) {
        instance = appFramework;
        instance.init();
    }

    public static AppFramework getInstance() {
        return instance;
    }

    public static void dispatchEvent(int eventType, Object... args) {
        if (getInstance() != null)
            getInstance().onEvent(eventType, args);
    }

    private void init() {
        // Handlers are registered before the pending-id load is queued.
        registerServices();
        runDeferredInit();
    }

    /**
     * Subclasses may override; an override that skips super leaves UploadManager without these
     * handlers.
     */
    protected void registerServices() {
        UploadManager.getInstance().registerMessageHandler(new MessageSentSync());
        UploadManager.getInstance().registerMessageHandler(new FriendResponseHandler());
        UploadManager.getInstance().registerContentHandler(new StringContentConverter());
        UploadManager.getInstance().registerContentHandler(new MContentProcessor());
        UploadManager.getInstance().registerRetryHandler(new ConversationHandler());
        UploadManager.getInstance().registerRetryHandler(new PersonalMessageSync());
        UploadManager.getInstance().registerRetryHandler(new FriendHandler());
        UploadManager.getInstance().registerRetryHandler(new SpaceMessageSender());
        UploadManager.getInstance().registerRetryHandler(new CommentSender());
        UploadManager.getInstance().registerMessageHandler(new GpChatHandler());
        UploadManager.getInstance().registerRetryHandler(new FileHandler());

        UploadManager.getInstance().registerContentHandler(new CacheFileUploader());
        UploadManager.getInstance().registerMessageHandler(new SupportUploader());
    }

    protected void runDeferredInit() {
        // Skipped when not logged in; the load is handed to OldDatabaseHelper.execute, and its
        // exceptions are caught inside the Runnable and only printed, so they never propagate out
        // of it.
        if (LoochaCookie.isLoggedIn()) {
            OldDatabaseHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UploadManager.getInstance().loadPendingIds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only Notice yields a processor, and any other entity class gives null; the cast is
     * unchecked, so a baseClass that NoticeProcessor does not implement fails with
     * ClassCastException where the caller assigns the result.
     */
    public <E, T extends ServerEntity<?>> E createProcessor(Class<T> entityClass, Class<E> baseClass) {
        if (Notice.class.equals(entityClass)) {
            return (E) new NoticeProcessor();
        }
        return null;
    }

    /**
     * Each call builds a new helper that the caller owns.
     */
    public OldDatabaseHelper newTaskExecutor(Context context, String name) {
        return new OldDatabaseHelper(context, name);
    }

    public DatabaseHelper2 newDataLoader(Context context, String name) {
        return new DatabaseHelper2(context, name);
    }

    /**
     * No-op by default; subclasses override it to receive dispatchEvent calls.
     */
    protected void onEvent(int eventType, Object... args) {
    }

    /**
     * Sends illegalVersionAction from the application with version_force_check set to true;
     * receivers of that action decide what to do.
     */
    public static void sendVersionCheck() {
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.illegalVersionAction);
        intent.putExtra("version_force_check", true);//强制新版本检测
        LoochaApplication.getInstance().sendBroadcast(intent);
    }

    public NotificationUtils newNotificationUtils() {
        return new NotificationUtils();
    }

    private ContentParser contentParser;

    /**
     * Called at most once per instance through getContentParser; subclasses override it to supply
     * another parser.
     */
    protected ContentParser createContentParser() {
        return new ContentParser();
    }

    ;

    private ContentParser getContentParser() {
        if (contentParser == null) {
            contentParser = createContentParser();
        }
        return contentParser;
    }

    /**
     * Routes the container's base type and data to the parser; codes it does not know give null.
     */
    public BaseContent parseContent(BaseContainer entity) {
        return getContentParser().parseBaseContent(entity.getBaseType(), entity.getBaseData());
    }

    public BaseContent parseNotice(BaseContainer entity) {
        return getContentParser().parseNoticeContent(entity.getBaseType(), entity.getBaseData());
    }

    /**
     * Registers on the application object, not the given context; any Throwable, such as a failure
     * from a second registration, is swallowed.
     */
    public static void registerReceiver2(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null) {
            try {
                LoochaApplication.getInstance().registerReceiver(receiver, filter);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that and any other Throwable are swallowed here.
     */
    public static void unregisterReceiver2(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                LoochaApplication.getInstance().unregisterReceiver(receiver);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Matching keys are collected first and removed after the loop, because removing through the
     * map while its key iterator is open would throw ConcurrentModificationException.
     */
    public static void finishActivities(String activityClazzName) {
        Iterator<String> iterator = activityRefs.keySet().iterator();
        List<String> removeKeys = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.equals(key, activityClazzName) && activityRefs.get(key) != null) {
                Activity activity = activityRefs.get(key).get();
                // isDestroyed exists only from API 17; below that nothing is finished, yet the
                // entry is still removed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity != null && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
                removeKeys.add(key);
            }
        }
        for (String key : removeKeys) {
            activityRefs.remove(key);
        }
    }

    /**
     * Only drops the references; no activity is finished.
     */
    public static void clearActivities() {
        activityRefs.clear();
    }
}
