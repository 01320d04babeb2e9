/*
 * A custom RelativeLayout for the campus home screen. It hosts a four-tab ViewPager of scrollable
 * pages under one shared collapsible header, a tab bar that hides itself on a timer, and a refresh
 * button with a spinning icon. New-message dots per tab are reloaded by a background task every
 * hideDelayMillis while auto refresh is enabled. It also runs the publish flow, whose upload
 * progress comes back through the send callbacks, and it shows a banner when there is no network
 * or a server update. The host must call resume() and release(), and must pass activity results to
 * handleActivityResult so that picked media and send results reach SendHelper.
 */
package com.teltano.loochadroid.college.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.ActMain;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.college.ui.ActCampusNewsSend;
import com.teltano.loochadroid.college.ui.BaseActivity;
import com.teltano.loochadroid.college.ui.control.AbsMainPageControl;
import com.teltano.loochadroid.college.ui.control.MainControl;
import com.teltano.loochadroid.college.ui.control.ScrollablePageControl;
import com.teltano.loochadroid.service.ServerState;
import com.teltano.loochadroid.service.callback.PlaybackListener;
import com.teltano.loochadroid.service.transfer.upload.UploadManager;
import com.teltano.loochadroid.page.MainPage;
import com.teltano.loochadroid.page.DispatchTouchListener;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CountProcessor;
import com.teltano.loochadroid.provider.processor.requests.CreditProcessor;
import com.teltano.loochadroid.provider.processor.SyncProcessor;
import com.teltano.loochadroid.provider.processor.UpdatePrompt;
import com.teltano.loochadroid.provider.processor.VersionProcessor;
import com.teltano.loochadroid.provider.processor.data.InfoProcessor;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.ui.controls.widget.control.ControlListener;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.dialog.SendHelper;
import com.teltano.loochadroid.ui.adapter.TabPagerAdapter;
import com.teltano.loochadroid.ui.controls.NewGuideControl;
import com.teltano.loochadroid.ui.view.CustomViewPager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ImageResultHandler;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StepLinearInterpolator;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ToastUtils;
import com.teltano.loochadroid.utils.CameraUtils;
import com.teltano.loochadroid.utils.TaskUtils.AsyncTaskBase;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Pages, the upload service and the credit processor all report back through the listener
 * interfaces implemented here. All view state is changed on the main thread, either directly or by
 * posting to handler.
 */
public class FragmentMainContainer extends RelativeLayout implements View.OnClickListener,
		AbsMainPageControl.OnRefreshStatusListener,
		PlaybackListener,
		CreditProcessor.SendListener,
		ControlListener {

	/**
	 * Banner at the top of the screen. updateServerRemind shows it when there is no network or
	 * when ServerState says the server needs an update, and hides it otherwise.
	 */
	private View serverUpdateView;
	private TextView serverRemindText;

	private View slideMenuOpenView;
	private View writeGroup;

	private RelativeLayout showSendLayout;
	private ProgressBar sendProgressBar;//发送进度条
	private TextView sendingText;
	private View refreshView;
	private ImageView refreshIcon;

	private ImageView navigationIcon;
    private TextView navigationText;
	private MainControl headControl;
    private View newCountsView;//新消息标示

	private View containerView;
	//header中不同的导航视图
	private RadioButton tabButton0;
	private ImageView newMsgIcon0;
	private RadioButton tabButton1;
	private ImageView newMsgIcon1;
	private RadioButton tabButton2;
	private ImageView newMsgIcon2;
	private RadioButton tabButton3;
	private ImageView newMsgIcon3;
	private View tabGroupView;
	private ImageView scrollToTopButton;

	/**
	 * Built in bindViews and attached to the pager there. It drives header reset, page loading,
	 * tab checking and dots whenever a page is selected.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	private CustomViewPager pager;
	private TabPagerAdapter pagerAdapter;

	/**
	 * bindViews and tabClickListener compare the header's bottom edge with this value to decide
	 * whether the other pages get that edge as their scroll position or the value -2.
	 */
	private int headViewGap = 0;//在pager页下拉时，为headerview共享出的空间

	/**
	 * Endless rotation of the refresh icon. It is created once in inflateLayout and is stopped
	 * only by clearAnimation in startLoadAnimation and stopLoadAnimation.
	 */
	private Animation loadAnimation;

    private View writeOperateBg;//发布bar
    //发布bar高度
    private int writeOperateHeight = 0;

	private List<RadioButton> tabButtons;
	private HeadScrollListener headScrollListener;
    /**
     * Keys 0 to 3 are tab positions. The map stays empty until the first LoadNewMessageTask result
     * replaces it in applyNewMessageFlags. clearNewMessage sets single entries back to false.
     */
    private SparseBooleanArray newMessageFlags = new SparseBooleanArray();

    /**
     * 120000 ms, i.e. two minutes. It is both the wait between new-message loads and the default
     * delay used by scheduleRefresh(-1).
     */
    private static long hideDelayMillis = 120000;
	/**
	 * Stamped in scheduleRefresh when a load is posted, not when the load runs. resume uses it to
	 * work out how much of the interval is left.
	 */
	private long lastRefreshTime = 0;
	/**
	 * scheduleRefresh only posts refreshRunnable while this is true. resume sets it to true and
	 * resumeRefresh sets it to false.
	 */
	private boolean autoRefreshEnabled = false;

	/**
	 * Works out the new-message flags off the main thread. It holds the view only weakly, so a
	 * pending task does not keep a released view alive.
	 */
	private static class LoadNewMessageTask extends AsyncTaskBase<Void,Void,SparseBooleanArray>{
		private WeakReference<FragmentMainContainer> containerRef;
		private SparseBooleanArray newMessageFlags;
		private LoadNewMessageTask(FragmentMainContainer container,SparseBooleanArray flags){
			this.containerRef = new WeakReference<FragmentMainContainer>(container);
            this.newMessageFlags = flags;
		}
		@Override
		protected SparseBooleanArray doInBackground(Void... params) {
			SparseBooleanArray result = null;
            if(newMessageFlags != null) {
                result = new SparseBooleanArray();

                result.put(0,false);

                if(Boolean.TRUE.booleanValue() == newMessageFlags.get(1)){
                    result.put(1,true);
                }else{
                    boolean hasNewHots = InfoProcessor.getInstance().getCount(AppContext.getInstance(),10) > 0;
                    result.put(1,hasNewHots);
                }

                if(Boolean.TRUE.booleanValue() == newMessageFlags.get(2)){
                    result.put(2,true);
                }else{
                    boolean hasTodays = InfoProcessor.getInstance().getCount(AppContext.getInstance(),8) > 0;
                    result.put(2,hasTodays);
                }

                if(Boolean.TRUE.booleanValue() == newMessageFlags.get(3)){
                    result.put(3,true);
                }else{
                    if(AccountManager.isLogin()){
                        boolean hasNewSecrets = CountProcessor.getInstance().getCount() > 0;
                        result.put(3,hasNewSecrets);
                    }else{
                        result.put(3,false);
                    }
                }

            }
			return result;
		}
		@Override
		protected void onPostExecute(SparseBooleanArray result) {
			try{
				if(result != null
						&& containerRef != null
						&& containerRef.get() != null
						&& containerRef.get().headControl != null){
					containerRef.get().applyNewMessageFlags(result);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Each run starts a fresh task with the current flags. The task result calls
	 * scheduleRefresh(-1) through applyNewMessageFlags, which makes a loop with one run every
	 * hideDelayMillis while auto refresh is enabled.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
            LoadNewMessageTask task = new LoadNewMessageTask(FragmentMainContainer.this,newMessageFlags);
            task.execute(2, new Void[0]);
		}
	};

	private boolean isSendingImage;
	private ArrayList<CacheFile> cacheFiles;
	private String messageId;
	private MainControl.OnColorPaneLongClickListener colorPaneLongClickListener;
	/**
	 * Message 1 carries an id in obj and registers this view with UploadManager under that id.
	 * Message 2 only redraws the send state. Both make the send layout clickable again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ){
				case 1: {
					messageId = msg.obj.toString();
					UploadManager.register(FragmentMainContainer.this, messageId);
					updateSendingState();
					showSendLayout.setClickable(true);
					break;
				}
				case 2:
					updateSendingState();
					showSendLayout.setClickable(true);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Watches LOGIN_STATE_URI, and because it is built with handler it is called on that handler's
	 * thread. It redraws the write button and drops the cached write dialog, so getWriteDialog
	 * builds a new dialog and a new SendHelper the next time.
	 */
	private ContentObserver dataObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			updateWriteButton();
            if(writeDialog != null){
                writeDialog.dismiss();
				writeDialog = null;
            }
		}
	};

	//检查到服务器升级
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateServerRemind();
		}
	};
	/**
	 * Makes checkUpdate run once. resume clears it only when a login is detected, so a new version
	 * check follows a login.
	 */
	private boolean updateChecked = false;

    /**
     * Queued on BackgroundExecutor by checkUpdate. The version result is posted through
     * mainHandler, a static Handler bound to the looper of the thread that first loads this class,
     * which is the thread calling checkUpdate. Only that thread touches activities and the prompt.
     */
    public static class UpdateChecker implements ThreadPool.Task,Runnable{
        private static Handler mainHandler = new Handler();
        @Override
        public void run() {
            VersionProcessor.getInstance().checkVersion(AppContext.getInstance(), new VersionProcessor.Callback() {
                @Override
                public void onResult(boolean hasNewVersion, final boolean forceUpdate, final Uri uri) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The version info passed on is the uri string split into its
                                // "/"-separated segments. Any exception in this block is printed,
                                // not thrown.
                                String versionInfo = uri.toString();
                                String[] versionInfos = versionInfo.split("/");
                                // The activity is started from the application context rather than
                                // an activity, so FLAG_ACTIVITY_NEW_TASK is required.
                                if (hasNewVersion) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    intent.putExtra("versionInfo", versionInfos);
                                    intent.putExtra("forceUpdate", forceUpdate);
                                    intent.setClass(AppContext.getInstance(), ActLoochaAutoDownLoad.class);
                                    AppContext.getInstance().startActivity(intent);
                                } else {
                                    // When there is no new version, the prompt is shown only if
                                    // the delegate is not active and UpdatePrompt has not been
                                    // shown before.
                                    if (!AppDelegate.getInstance().isActive()
                                            && !UpdatePrompt.wasShown()) {
                                        (new UpdatePrompt()).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getPriority() {
            return -1;
        }
    }
    //获取到消息红点数后切换新消息视图
	private void applyNewMessageFlags(SparseBooleanArray result){
		// The argument -1 makes scheduleRefresh use the full hideDelayMillis. The next load is
		// queued before the views change, so the loop goes on even if a view update below throws.
		scheduleRefresh(-1);
		newMessageFlags = result;
		updateNewMessageViews();
	}
	private void updateNewMessageViews(){
        // An empty map means no load has finished yet. Returning keeps the icons as they are
        // instead of clearing them all.
        if(newMessageFlags.size() == 0){
            return;
        }
        setNewMessageIcon(0,newMessageFlags.get(0));
        setNewMessageIcon(1,newMessageFlags.get(1));
        setNewMessageIcon(2,newMessageFlags.get(2));
        setNewMessageIcon(3,newMessageFlags.get(3));

		//新消息红点标示
		int position = pager.getCurrentItem();
		ImageView newMsgIcon = getNewMessageIcon(position);
		Boolean flag = newMessageFlags.get(position);
		// The identity test works because autoboxing a boolean uses Boolean.valueOf, which always
		// returns the shared Boolean.TRUE or Boolean.FALSE instance.
		if(Boolean.TRUE == flag) {
			newCountsView.setVisibility(View.VISIBLE);
			newMsgIcon.setVisibility(View.INVISIBLE);
		}else{
			newCountsView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Always leaves the icon visible. A false flag clears the drawable rather than hiding the
	 * view, so an empty icon keeps its space.
	 */
	private void setNewMessageIcon(int position,Boolean flag){
		ImageView newMsgIcon = getNewMessageIcon(position);
		newMsgIcon.setVisibility(VISIBLE);
		if(Boolean.TRUE == flag){
            newMsgIcon.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_new_message);
		}else{
			newMsgIcon.setImageDrawable(null);
		}
	}
	/**
	 * Any position outside 0 to 3 falls back to the icon of tab 0.
	 */
	private ImageView getNewMessageIcon(int position){
		ImageView icon = null;
		switch(position){
			case 0:
				icon = newMsgIcon0;
				break;
			case 1:
				icon = newMsgIcon1;
				break;
			case 2:
				icon = newMsgIcon2;
				break;
			case 3:
				icon = newMsgIcon3;
				break;
			default:
				icon = newMsgIcon0;
				break;
		}
		return icon;
	}
	/**
	 * Set by updateWriteButton. resume reads it to notice that the user logged in while the screen
	 * was away.
	 */
	private boolean notLoggedIn = false;

	public FragmentMainContainer(Context context) {
		super(context);
		init(context, null);
	}

	public FragmentMainContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public FragmentMainContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	/**
	 * Inflates and binds all views before any observer is registered. The content observer goes
	 * through this view's context and the receiver through the application context; release undoes
	 * both.
	 */
	private void init(Context context,AttributeSet attr){
		headScrollListener = new HeadScrollListener();
		inflateLayout(LayoutInflater.from(context));
		headViewGap = context.getResources().getDimensionPixelSize(com.teltano.loochadroid.college.R.dimen.headview_gap);

		context.getContentResolver().registerContentObserver(ProviderUris.LOGIN_STATE_URI, true, dataObserver);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teltano.loochadroid.broadcast.SERVER_UPDATE");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		AppContext.getInstance().registerReceiver(updateReceiver,filter);
	}

	/**
	 * Turns auto refresh off, so later scheduleRefresh calls, including one from a task that is
	 * still running, only cancel the pending load. The header is told it is visible again.
	 */
	public void resumeRefresh(){
		autoRefreshEnabled = false;

		if(headControl != null) {
			headControl.onShow();
		}
	}
	public void pauseHead(){
		if(headControl != null){
			headControl.onHide();
		}
	}
    public void stopAutoHide(){
        headScrollListener.cancelHide();
    }
    public void startAutoHide(){
        headScrollListener.scheduleHide();
    }
	/**
	 * Turns auto refresh on. If a login happened since the last visit, it redraws the write
	 * button, reloads the current page and forces a new update check. Then it queues the next dot
	 * load for the rest of the interval. Example: last load 30000 ms ago gives a delay of 120000 -
	 * 30000 = 90000; 120000 ms or more gives an immediate load.
	 */
	public void resume() {
		Logger.d("FragmentMainContainer", "onResume - restartHideRunnable");

		autoRefreshEnabled = true;

		boolean refreshLogin = notLoggedIn && AccountManager.isLogin();
		if(refreshLogin){
			updateWriteButton();
			refreshCurrentPage(false);
			updateChecked = false;
			checkUpdate();
		}else{
			checkUpdate();
		}
		if(headControl != null) {
			headControl.onResume();
		}
		long currentTime = System.currentTimeMillis();
		if(currentTime - lastRefreshTime >= hideDelayMillis) {
			scheduleRefresh(0);
		}else{
			// Math.abs matters when the clock has gone back. Example: a difference of -10000 lands
			// here and gives a delay of 110000.
			long delta = hideDelayMillis - Math.abs(currentTime - lastRefreshTime);
			scheduleRefresh(delta);
		}
	}
	/**
	 * Always removes any pending run first, so at most one load is queued. When auto refresh is
	 * off the call only cancels. A delay of -1 stands for the full hideDelayMillis.
	 */
	private void scheduleRefresh(long delay) {
		removeCallbacks(refreshRunnable);
		if(autoRefreshEnabled) {
			lastRefreshTime = System.currentTimeMillis();
			if(delay != -1) {
				postDelayed(refreshRunnable, delay);
			}else{
				postDelayed(refreshRunnable, hideDelayMillis);
			}
		}
	}
	/**
	 * Must be called when the host is destroyed. It pauses and destroys the header, cancels the
	 * visitor-map task and unregisters both observers. Unregistering a receiver that is not
	 * registered throws IllegalArgumentException, hence the catch.
	 */
	public void release(){
		pauseHead();
		cancelMapLoad();
		getContext().getContentResolver().unregisterContentObserver(dataObserver);

		if(headControl != null){
			headControl.onDestroy();
		}
		try {
			AppContext.getInstance().unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The spinner turns once per 1000 ms and repeats until clearAnimation. The layout is inflated
	 * into this view itself, so bindViews can find the children with findViewById.
	 */
	private View inflateLayout(LayoutInflater inflater) {
		StepLinearInterpolator interpolator = new StepLinearInterpolator(4);
		loadAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadAnimation.setInterpolator(interpolator);
		loadAnimation.setDuration(1000);
		loadAnimation.setRepeatCount(Animation.INFINITE);
		loadAnimation.setRepeatMode(Animation.RESTART);

		View view = inflater.inflate(com.teltano.loochadroid.college.R.layout.layout_campus_main_implement_page, this, true);
        setBackgroundResource(R.drawable.ic_loocha_campus_default_bg_repeat);
		bindViews();
		return view;
	}

	/**
	 * The listener is stored as well as forwarded, so bindViews can hand the stored value to the
	 * header.
	 */
	public void setOnColorPaneLongClickListener(MainControl.OnColorPaneLongClickListener listener) {
		this.colorPaneLongClickListener = listener;
		if (headControl != null) {
			headControl.setOnColorPaneLongClickListener(listener);
		}
	}

	/**
	 * When logged in, the lowest bit of AccountManager.getFlags() chooses between an icon-only
	 * label and the text label. When logged out, the login icon and text are shown. Both branches
	 * record notLoggedIn for resume.
	 */
	public void updateWriteButton(){
		if(AccountManager.isLogin()){
			notLoggedIn = false;
			navigationIcon.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_campus_waterfall_item_write_icon);
			boolean isBind = (AccountManager.getFlags() & 0x00000001) == 1;
			if (isBind) {
                navigationText.setText("");
                navigationText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(com.teltano.loochadroid.college.R.drawable.ic_show_to_home_first), null, null, null);
			} else {

                navigationText.setText(com.teltano.loochadroid.college.R.string.str_campus_waterfall_item_write_label);
                navigationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}else{
			notLoggedIn = true;
			navigationIcon.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_campus_waterfall_item_login);
            navigationText.setText(com.teltano.loochadroid.college.R.string.str_campus_waterfall_login);
            navigationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	/**
	 * Order matters here. headControl must be bound before the pager gets it as its head view, and
	 * tabButtons must be filled before checkTab. The loops that follow use pagerAdapter, which is
	 * only created when the context is a FragmentActivity.
	 */
	private void bindViews() {
		serverUpdateView = findViewById(com.teltano.loochadroid.college.R.id.id_campus_server_update);
		serverRemindText = (TextView)findViewById(com.teltano.loochadroid.college.R.id.id_campus_server_remind);

		slideMenuOpenView = findViewById(com.teltano.loochadroid.college.R.id.ic_campus_waterfall_slide_menu_open);
		writeGroup = findViewById(com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_write_group);
		showSendLayout = (RelativeLayout) findViewById(com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_show_send);
		sendProgressBar = (ProgressBar) findViewById(com.teltano.loochadroid.college.R.id.id_send_progress);
		sendingText = (TextView)findViewById(com.teltano.loochadroid.college.R.id.id_image_sending);
		refreshIcon = (ImageView) findViewById(com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_refresh_group);
		refreshView = findViewById(com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_refresh);
		navigationIcon = (ImageView)findViewById(com.teltano.loochadroid.college.R.id.ic_campus_waterfall_navigation);
        navigationText = (TextView) findViewById(R.id.ic_campus_waterfall_navigation_tv);
        newCountsView = findViewById(com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_counts);
        newCountsView.setVisibility(INVISIBLE);

		headControl = (MainControl)findViewById(com.teltano.loochadroid.college.R.id.head);
		headControl.setOnColorPaneLongClickListener(colorPaneLongClickListener);
		headControl.initControl();

		scrollToTopButton = (ImageView) findViewById(R.id.scroll_to_top);

		tabGroupView = findViewById(R.id.tab_group);

        writeOperateBg = findViewById(com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_write_operate_bg);
        writeOperateBg.bringToFront();

        containerView = findViewById(R.id.container);
		tabButton0 = (RadioButton) findViewById(R.id.tab_button_0);
		newMsgIcon0 = (ImageView) findViewById(R.id.id_tab_new_msg_0);
		// The tag holds the tab index that tabClickListener passes to pager.setCurrentItem.
		tabButton0.setTag(0);
		tabButton0.setOnClickListener(tabClickListener);
		tabButton1 = (RadioButton) findViewById(R.id.tab_button_1);
		newMsgIcon1 = (ImageView) findViewById(R.id.id_tab_new_msg_1);
		tabButton1.setTag(1);
		tabButton1.setOnClickListener(tabClickListener);
		tabButton2 = (RadioButton) findViewById(R.id.tab_button_2);
		newMsgIcon2 = (ImageView) findViewById(R.id.id_tab_new_msg_2);
		tabButton2.setTag(2);
		tabButton2.setOnClickListener(tabClickListener);
		tabButton3 = (RadioButton) findViewById(R.id.tab_button_3);
		newMsgIcon3 = (ImageView) findViewById(R.id.id_tab_new_msg_3);
		tabButton3.setTag(3);
		tabButton3.setOnClickListener(tabClickListener);
		tabButtons = new ArrayList<RadioButton>();
		tabButtons.add(tabButton0);
		tabButtons.add(tabButton1);
		tabButtons.add(tabButton2);
		tabButtons.add(tabButton3);
		// Checks tab 0 first. The real saved tab is applied through the pager a few lines below.
		checkTab(null, 0);
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				headScrollListener.showTab();
                if(getContext() instanceof BaseActivity){
                    BaseActivity activity = (BaseActivity) getContext();
                    // The sliding menu gets touch mode 1 on tab 0 and touch mode 0 on every other
                    // tab.
                    if(position == 0){
                        activity.getSlidingMenu().setTouchModeAbove(1);
                    }else{
                        activity.getSlidingMenu().setTouchModeAbove(0);
                    }
                }

                showHeadControl();

				setAllFragmentLoading(false);
				MainPage fragment = getFragmentAt(position);
				if (fragment != null) {
					fragment.setLoading(true);
					// The scroll-to-top button is shown only when the header is fully above the
					// view, i.e. when y <= -height.
					if((int) headControl.getY() > -headControl.getHeight()){
                        scrollToTopButton.setVisibility(View.GONE);
                    }else{
                        scrollToTopButton.setVisibility(View.VISIBLE);
                    }
					Boolean flag = newMessageFlags.get(position);
					if(Boolean.TRUE == flag){
						fragment.refreshData(true,false);
					}else{
						fragment.refreshData(false,false);
					}
				}

				checkTab(null, position);

                updateNewMessageViews();

                AppSession.setCurrentTab(position);
                trackTab();
			}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Logger.d("Test", "onPageScrollStateChanged - state: " + arg0);
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					pageScrolling = true;
					int pos = pager.getCurrentItem();
					MainPage prevFragment = getFragmentAt(pos);
					if (prevFragment != null && prevFragment instanceof ScrollablePageControl) {
						((ScrollablePageControl) prevFragment).cancelPending();
					}
					int headViewBottomPos = getHeadViewBottomPos();
					if (headViewBottomPos > headViewGap) {
						//column跟随HeaderView相对运动
						syncAdjacentFragments(pos, headViewBottomPos);
					} else {
						syncAdjacentFragments(pos, -2);
					}
				} else {
					pageScrolling = false;
				}
			}

		};
		pager = (CustomViewPager) findViewById(R.id.pager);
		// Touching the header hides the tab bar at once.
		pager.setOnHeadTouchListener(new CustomViewPager.OnHeadTouchListener() {
            @Override
            public void onHeadTouch() {
                if(headScrollListener != null && tabGroupView != null){
                    headScrollListener.hideTab();
                }
            }
        });
		LoochaNavigation.setScrollerSpeed(pager, 600);
		pager.setHeadView(headControl);
		if (getContext() instanceof FragmentActivity) {
			FragmentActivity activity = (FragmentActivity) getContext();
			// All four tabs use CampusNewsFragment and differ only in their titles.
			// headScrollListener also acts as the adapter's tab click listener.
			pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), pager);
			pagerAdapter.addTab(getContext().getString(R.string.hotest), CampusNewsFragment.class);
			pagerAdapter.addTab(getContext().getString(R.string.newest), CampusNewsFragment.class);
			pagerAdapter.addTab(getContext().getString(R.string.topic), CampusNewsFragment.class);
			pagerAdapter.addTab(getContext().getString(R.string.circle), CampusNewsFragment.class);

			pagerAdapter.setTabClickListener(headScrollListener);
			pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(pageChangeListener);
		}
        // Restores the tab saved in AppSession. The sliding-menu mode is set here because
        // onPageSelected may not run for the first tab.
        int currentTab = AppSession.getCurrentTab();
        pager.setCurrentItem(currentTab,false);
        if(currentTab == 0 && getContext() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) getContext();
            activity.getSlidingMenu().setTouchModeAbove(1);
        }

		// Each scrollable page shares the header and reports refreshes to this view, so
		// onRefreshStart and onRefreshEnd drive the spinner.
		setAllFragmentHeadView(headControl);
		setAllFragmentOnRefreshStatusChangedListener(this);

		setAllFragmentLoading(false);
        MainPage fragment = getFragmentAt(currentTab);
        if(fragment != null){
            fragment.setLoading(true);
            fragment.refreshData(false,false);
        }

		setOnClickListener(slideMenuOpenView,
				writeGroup,
				refreshView,
				showSendLayout,
				scrollToTopButton);

		updateWriteButton();

        //启动是否需要更新
        updateServerRemind();

		// Posted so that it runs after layout, when the heights are no longer zero. Pages get the
		// header height minus the hide bar, and the header is moved up by the hide bar so the bar
		// starts hidden. The activity's top margin becomes writeOperateHeight plus the header
		// height.
		post(new Runnable() {
			@Override
			public void run() {
				int headHeight = headControl.getHeight();
				Logger.d("FragmentMainContainer", "initDefaultWaterfallItem - headHeight: " + headHeight);
				if (pagerAdapter != null) {
					View hideBar = headControl.findViewById(R.id.hide_bar);
					hideBarHeight = hideBar.getHeight();
					setAllFragmentHeadHeight(headHeight - hideBarHeight);
					headControl.setY(-hideBarHeight);
				}
				writeOperateHeight = writeOperateBg.getHeight();
				setMarginTop(headHeight);
			}
		});
        tabGroupView.bringToFront();

        trackTab();
	}

	/**
	 * Works in one of two modes. checkTab(null, 1) checks button 1 and unchecks the others.
	 * checkTab(button2, -1) matches no index, leaves button2 as the click left it and unchecks the
	 * rest.
	 */
	private void checkTab(RadioButton button, int position) {
		for(int i = 0; i < tabButtons.size(); i++) {
			if(i == position) {
				tabButtons.get(i).setChecked(true);
			}else if (tabButtons.get(i) == button) {
				position = i;
			}else{
				tabButtons.get(i).setChecked(false);
			}
		}
	}

    /**
     * Example: y = -40 and height = 300 give a bottom edge of 260.
     */
    private int getHeadViewBottomPos() {
        return (int) headControl.getY() + headControl.getHeight();
    }

	private void setAllFragmentLoading(boolean flag) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			MainPage fragment = getFragmentAt(i);
			if (fragment != null) {
				fragment.setLoading(flag);
			}
		}
	}

	private void setAllFragmentOnRefreshStatusChangedListener(AbsMainPageControl.OnRefreshStatusListener listener) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			MainPage fragment = getFragmentAt(i);
			if (fragment != null && fragment instanceof ScrollablePageControl) {
				((ScrollablePageControl) fragment).setOnRefreshStatusChangedListener(listener);
			}
		}
	}

	/**
	 * Returns null when the adapter gives no fragment or one that is not a MainPage, so callers
	 * must check for null.
	 */
	private MainPage getFragmentAt(int position) {
		MainPage fragment = null;
		Fragment frag = pagerAdapter.getItem(position);
		if (frag != null && frag instanceof MainPage) {
			fragment = (MainPage)frag;
		}
		return fragment;
	}

	private void setAllFragmentHeadHeight(int height) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			MainPage fragment = getFragmentAt(i);
			if (fragment != null) {
				fragment.setHeadHeight(height);
			}
		}
	}

	private void setAllFragmentHeadView(View view) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			MainPage fragment = getFragmentAt(i);
			if (fragment != null && fragment instanceof ScrollablePageControl) {
				((ScrollablePageControl) fragment).setHeadView(view);
			}
		}
	}

	private boolean pageScrolling = false;
	/**
	 * Used for tab clicks, which can skip several pages. Every page except pos gets the scroll
	 * position and has its sync turned off.
	 */
	private void syncOtherFragments(int pos, int scrollPos) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			if (pos != i) {
				MainPage fragment = getFragmentAt(i);
				if (fragment != null) {
					fragment.setScrollPosition(scrollPos);
					fragment.setSyncEnabled(false);
				}
			}
		}
	}

	/**
	 * Used for swipes, so only the pages on each side of pos are updated. With four pages: pos 0
	 * updates page 1, pos 3 updates page 2, and pos 1 updates pages 0 and 2. With a single page
	 * nothing changes.
	 */
	private void syncAdjacentFragments(int pos, int scrollPos) {
        if (pos > 0 && pos < pagerAdapter.getCount() - 1) {
            MainPage leftFragment = getFragmentAt(pos - 1);
            MainPage rightFragment = getFragmentAt(pos + 1);
            if (leftFragment != null) {
                Logger.d("Test", "syncPosLeft - scrollPos: " + scrollPos);
                leftFragment.setScrollPosition(scrollPos);
                leftFragment.setSyncEnabled(false);
            }
            if (rightFragment != null) {
                Logger.d("Test", "syncPosRight - scrollPos: " + scrollPos);
                rightFragment.setScrollPosition(scrollPos);
                rightFragment.setSyncEnabled(false);
            }
        } else if (pos == 0 && pos < pagerAdapter.getCount() - 1) {
            MainPage fragment = getFragmentAt(pos + 1);
            if (fragment != null) {
                fragment.setScrollPosition(scrollPos);
                fragment.setSyncEnabled(false);
            }
        } else if (pos == pagerAdapter.getCount() - 1 && pos > 0) {
            MainPage fragment = getFragmentAt(pos - 1);
            if (fragment != null) {
                fragment.setScrollPosition(scrollPos);
                fragment.setSyncEnabled(false);
            }
        }
	}

	//服务器刷新结束
	@Override
	public void onRefreshEnd() {
		stopLoadAnimation();
	}
	//服务器刷新开始
	@Override
	public void onRefreshStart() {
		startMapLoad();
		startLoadAnimation();
	}

	/**
	 * Both methods check visibility first, so calling them again does nothing. Showing the header
	 * restarts its auto scroll, and hiding stops the scroll before hiding.
	 */
	private void showHeadControl(){
		if(headControl.getVisibility() == GONE){
			headControl.setVisibility(VISIBLE);
			headControl.startAutoScroll(true);
		}
	}
	private void hideHeadControl(){
		if(headControl.getVisibility() == VISIBLE){
			headControl.stopAutoScroll();
			headControl.setVisibility(GONE);
		}
	}
	/**
	 * -1 means not measured yet. It is set by the post() in bindViews or by the first onScroll,
	 * whichever comes first.
	 */
	private int hideBarHeight = -1;
	/**
	 * Negative values are ignored, and nothing happens unless the host is a BaseActivity.
	 */
	private void setMarginTop(int marginTop) {
		if (marginTop >= 0 && getContext() instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) getContext();
			activity.setContentTopMargin(writeOperateHeight+marginTop);
		}
	}

	/**
	 * Null views are skipped, so a view missing from the layout does not throw here.
	 */
	private void setOnClickListener(View... views) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				views[i].setClickable(true);
				views[i].setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		if (id == com.teltano.loochadroid.college.R.id.ic_campus_waterfall_slide_menu_open) {
			if(getContext() instanceof ActMain){
				((ActMain) getContext()).setGuideListener((NewGuideControl.OnMenuSelectedListener) null);
			}
		} else if (id == com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_write_group) {//发布
			if (AccountManager.isLogin()) {
				getWriteDialog(getContext()).show();
			} else {
				CampusActivityManager.startLoginPage(getContext());
			}
		} else if (id == com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_show_send){//照片发送
            // Passes the current send state to the send screen. Its result comes back with request
            // code 34, and handleActivityResult then reads the extras and calls startSend again.
            Intent sendIntent = new Intent(getContext(),ActCampusNewsSend.class);
			sendIntent.putExtra("user_avater",AccountManager.getUserInfo().getAvatar());
			sendIntent.putExtra("user_name",AccountManager.getUserInfo().getName());
			sendIntent.putExtra("cacheFileList", cacheFiles);
			sendIntent.putExtra("space_owner_id",AccountManager.getUserId());
			sendIntent.putExtra("space_type",String.valueOf(0));
			sendIntent.putExtra("space_message_type",String.valueOf(0));
			sendIntent.putExtra("enterprise_id", "1");
			sendIntent.putExtra("sendingImage", isSendingImage);
			sendIntent.putExtra("message_id",messageId);
            sendIntent.putExtra("title",sendTitle);
			if(getContext() instanceof Activity) {
				((Activity) getContext()).startActivityForResult(sendIntent, 34);
			}
		} else if(id == R.id.id_campus_waterfall_item_refresh){//刷新
            refreshCurrentPage(true);
        } else if (id == com.teltano.loochadroid.college.R.id.id_campus_waterfall_item_group_group){//讨论组
			intent.setClass(getContext(), ActNewMain.class);
			intent.putExtra("tab_index", 0);
			intent.putExtra("sub_tab_index", 3);
			openIntent(intent);
		} else if(id == R.id.scroll_to_top){
            MainPage page = getFragmentAt(pager.getCurrentItem());
            if(page != null){
                page.scrollToTop();
            }
        }
	}

	/**
	 * The spinner starts before the request; it is stopped at once when there is no page to
	 * refresh, and otherwise by onRefreshEnd.
	 */
	private void refreshCurrentPage(boolean scrollToTop){
		startLoadAnimation();
		MainPage fragment = getFragmentAt(pager.getCurrentItem());
		if(fragment != null){
			fragment.refreshData(true,scrollToTop);
		}else{
			stopLoadAnimation();
		}
	}

	/**
	 * Starting a refresh counts as reading the current tab: its flag becomes false and the dot
	 * beside the refresh button is hidden.
	 */
	private void startLoadAnimation(){

        clearNewMessage(pager.getCurrentItem());
        newCountsView.setVisibility(INVISIBLE);

        refreshIcon.clearAnimation();
        refreshIcon.startAnimation(loadAnimation);
	}
	private void stopLoadAnimation(){
		if(refreshIcon != null){
			refreshIcon.clearAnimation();
			Logger.d("FragmentMainContainer", "stopLoadAnimation stopLoadAnimation");
		}
	}

    private String sendTitle;
	private IdList atFriendIds;
	private Stationery stationery;
	/**
	 * Fills the fields that startSend and the send-strip click use. If the extra is missing,
	 * isSendingImage defaults to true.
	 */
	private void readSendExtras(Intent data){
		cacheFiles = (ArrayList<CacheFile>) data.getSerializableExtra("cacheFileList");
		isSendingImage = data.getBooleanExtra("sendingImage", true);
        sendTitle = data.getStringExtra("title");
		ArrayList<String> at_friend_id_list = (ArrayList<String>)data.getSerializableExtra( "at_friend_id_list" );
		atFriendIds = new IdList();
		atFriendIds.setIds( at_friend_id_list );
		stationery = (Stationery) data.getSerializableExtra("stationery");
	}
	/**
	 * Hands the send to SendHelper and records the local paths in order; that order gives the
	 * "n/N" index in onSendProgress. paths must not be null. A new message id is made and
	 * registered only when there is at least one path.
	 */
	public void startSend(Intent data, ArrayList<CacheFile> paths,String title){
		CreditProcessor.getInstance().register(this);

        SendHelper.startSend(data,paths,title,atFriendIds,stationery);

		//当一次发送多张图片后，需重新初始化
		if(sendingPaths == null){
			sendingPaths = new ArrayList<String>();
		}
		sendingPaths.clear();
		for(CacheFile cacheFile : paths){
			String path = cacheFile.getLocalPath();
			sendingPaths.add(path);
		}
		if(!sendingPaths.isEmpty()){
			messageId = UUID.randomUUID().toString();
			UploadManager.register(this,messageId);
			updateSendingState();
		}
	}

	private ConfirmDialog writeDialog;

	/**
	 * Results that were cancelled or have no data are ignored. isPk chooses between
	 * pickFilesWithType and the plain pick or music calls. Request code 41 takes its isPK extra
	 * only when it is present, and codes 52 and 34 both restart a send from the returned extras.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {
					// The picked item becomes one local cache file and is passed on as a one-item
					// list.
					CacheFile cacheFile = CacheFile.createLocalCacheFile(CameraUtils.getPath(data.getData()), -1L, 3);
					ArrayList<CacheFile> pickedFiles = new ArrayList<CacheFile>();
					pickedFiles.add(cacheFile);
					if(!isPk) {
                        SendHelper.pickFiles(getContext(),null,pickedFiles, 0);
					}else{
						SendHelper.pickFilesWithType(6,pickedFiles,getContext(),null,0);
					}
					break;
				}
				case 42://拍照
					if(campusWriteView != null){
						CacheFile cFile = CacheFile.createLocalCacheFile(campusWriteView.getFileCameraPhoto().getPath(), -1L, 3);
                        ArrayList<CacheFile> photoFiles = new ArrayList<CacheFile>();
						photoFiles.add(cFile);
                        SendHelper.takeCamera(getContext(),null,photoFiles,0);
					}
					break;
				case 41:
					isPk = data.hasExtra("isPK") ? data.getBooleanExtra("isPK", false) : isPk;
					ImageResultHandler.handle(data, this);
					break;
				case 45:
					if(data.hasExtra("cacheFileList")) {
						ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("cacheFileList");
                        if(!isPk) {
                            SendHelper.pickMusic(files,getContext(),null,0);
                        }else{
							SendHelper.pickFilesWithType(5,files,getContext(),null,0);
						}
					}else{
						Logger.e("FragmentMainContainer", "take music error!");
					}
					break;
				case 52:
				case 34:
					readSendExtras(data);
					startSend(data,cacheFiles,sendTitle);
					break;
			}
		}
	}

	private LoadingDialog progressDialog;

	/**
	 * Created once and reused, so every call returns the same dialog with the spinner style and
	 * sending message.
	 */
	protected LoadingDialog getProgressDialog(){
		if(progressDialog == null){
			progressDialog = new LoadingDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(AppContext.getInstance().getString(com.teltano.loochadroid.college.R.string.sending_sms_now));
		}
		return progressDialog;
	}
	//是否是PK动态
	private boolean isPk = false;
	/**
	 * Created by getWriteDialog and null until the first dialog is built. Request code 42 reads
	 * the camera file back from it.
	 */
	private SendHelper campusWriteView;
	@Override
	public void onPhotoTaken(File file) {
		if(campusWriteView != null){
			campusWriteView.setFileCameraPhoto(file);
		}
		CacheFile cFile = CacheFile.createLocalCacheFile(file.getPath(), -1L, 3);
		ArrayList<CacheFile> cfiles = new ArrayList<CacheFile>();
		cfiles.add(cFile);
		if(isPk){
			SendHelper.pickFilesWithType(6,cfiles,getContext(),null,0);
		}else{
            SendHelper.pickFiles(getContext(),null,cfiles, 0);
		}
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	/**
	 * Does nothing unless the context is an Activity. When it is, the custom window animations
	 * replace the default ones.
	 */
	public void openIntent(Intent intent) {
		if(getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			activity.startActivity(intent);
			activity.overridePendingTransition(com.teltano.loochadroid.college.R.anim.anim_window_in, com.teltano.loochadroid.college.R.anim.anim_window_out);
		}
	}
	private List<String> sendingPaths;
	//更新图片发送信息
	private void updateSendingState(){
		// Each call resets the bar and text to "0/N", where N is cacheFiles.size(). Example: three
		// files show "0/3". cacheFiles must be set before this branch runs.
		if(isSendingImage){
			showSendLayout.setVisibility(View.VISIBLE);
			sendProgressBar.setProgress(0);
			sendingText.setText(getContext().getString(com.teltano.loochadroid.college.R.string.now_sending,"0" + "/" + cacheFiles.size()));
			writeGroup.setVisibility(View.INVISIBLE);
		}else{
			showSendLayout.setVisibility(View.GONE);
			writeGroup.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onSendStart() {
		getProgressDialog().show();
	}

	@Override
	public void onSendProgress(final String path, final long progress){
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(sendingPaths != null) {
					int index = sendingPaths.indexOf(path);
					if (index != -1) {
						if (index == sendingPaths.size() - 1 && progress == 100) {
							isSendingImage = false;
							UploadManager.unregister(FragmentMainContainer.this);
							updateSendingState();
						}else{
							sendProgressBar.setVisibility(View.VISIBLE);
							sendProgressBar.setProgress((int) progress);
							sendingText.setVisibility(View.VISIBLE);
							sendingText.setText(AppContext.getInstance().getResources().getString(com.teltano.loochadroid.college.R.string.now_sending,(index + 1) + "/" + sendingPaths.size()));
						}
					}
				}
			}
		});
	}

	@Override
	public void onSendSuccess(final String path) {
        if(StringUtils.isEmpty(path) || sendingPaths == null || sendingPaths.indexOf(path) < 0){
            return;
        }
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isSendingImage) {
					isSendingImage = false;
					UploadManager.unregister(FragmentMainContainer.this);
					updateSendingState();
				}
			}
		});
	}

    @Override
	public void onSendFailed(final String path) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                if(sendingPaths != null) {
                    int index = sendingPaths.indexOf(path);
                    if (index != -1) {
                        sendProgressBar.setVisibility(View.GONE);
                        sendingText.setVisibility(View.GONE);

                    }
                    Toast.makeText(AppContext.getInstance(), AppContext.getInstance().getResources().getString(R.string.str_show_to_home_failed), Toast.LENGTH_LONG).show();
                }
			}
		});
	}

    /**
     * Runs at most once until resume clears updateChecked after a login.
     */
    private void checkUpdate(){
        if(!updateChecked) {
            updateChecked = true;
            BackgroundExecutor.getInstance().execute(new UpdateChecker());
        }
    }
	/**
	 * The dialog and its SendHelper are built once and kept until dataObserver drops them. Each
	 * call resets isPk to false, redraws the PK toggle and rebinds it, and the toggle then flips
	 * isPk and tells the helper.
	 */
	private ConfirmDialog getWriteDialog(Context context){
        if(writeDialog == null){
            campusWriteView = new SendHelper(context,null,0);
            writeDialog = new ConfirmDialog.Builder(context)
						.setTitle(context.getString(R.string.str_campus_waterfall_item_write_label))
                        .setView(campusWriteView)
                        .create();
			campusWriteView.setCustomDialog(writeDialog);
        }
		TextView pkView = writeDialog.getPkView();
		if(pkView != null) {
			isPk = false;
			pkView.setBackgroundResource(isPk ? com.teltano.loochadroid.college.R.drawable.ic_is_pk_true : com.teltano.loochadroid.college.R.drawable.ic_is_pk_false);
			pkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isPk = !isPk;
					pkView.setBackgroundResource(isPk ? com.teltano.loochadroid.college.R.drawable.ic_is_pk_true : com.teltano.loochadroid.college.R.drawable.ic_is_pk_false);
					campusWriteView.setForPk(isPk);
				}
			});
		}
		campusWriteView.setForPk(isPk);
        return writeDialog;
	}

	//载入服务器更新状态
	private void updateServerRemind(){
		if(!NetworkUtils.isNetworkConnected(getContext())){
			serverUpdateView.setVisibility(VISIBLE);
			serverRemindText.setText(com.teltano.loochadroid.college.R.string.str_no_network);
			return;
		}
		if(ServerState.needUpdate){
			serverUpdateView.setVisibility(VISIBLE);
			serverRemindText.setText(com.teltano.loochadroid.college.R.string.str_server_update);
		}else{
			serverUpdateView.setVisibility(GONE);
		}
	}

	private MapLoadTask mapLoadTask;
	/**
	 * A new load starts only when none exists or the last one has finished, so repeated refreshes
	 * do not stack up tasks. SyncProcessor is cleared before each new load.
	 */
	private void startMapLoad(){
		if(mapLoadTask == null
				|| mapLoadTask.getStatus() == AsyncTaskBase.Status.FINISHED){
			SyncProcessor.getInstance().clear();
			mapLoadTask = new MapLoadTask(this);
			mapLoadTask.execute(2, new Void[0]);
		}
	}
	private void cancelMapLoad(){
		if(mapLoadTask != null){
			mapLoadTask.cancel(true);
		}
	}
	/**
	 * Loads the visitor map off the main thread and binds it to the header on the main thread. It
	 * holds the view weakly and prints any error from binding.
	 */
	private static class MapLoadTask extends AsyncTaskBase<Void,Void,HashMap<String,String>> {
		private WeakReference<FragmentMainContainer> containerRef;
		private MapLoadTask(FragmentMainContainer container){
			this.containerRef = new WeakReference<FragmentMainContainer>(container);
		}
		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			return InfoProcessor.getInstance().getMap();
		}
		@Override
		protected void onPostExecute(HashMap<String, String> map) {
			try{
				if(containerRef != null
						&& containerRef.get() != null
						&& containerRef.get().headControl != null){
					containerRef.get().headControl.bindVisitorInfo(map);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends an analytics event with the English label of the tab shown now. An index outside 0 to
	 * 3 sends an empty label.
	 */
	private void trackTab() {
		String tab = "";
		switch (pager.getCurrentItem()) {
			case 0:
				tab = "Hot";
				break;
			case 1:
				tab = "New";
				break;
            case 2:
                tab = "Topic";
                break;
			case 3:
				tab = "Circle";
				break;
		}
		ToastUtils.trackEvent("Home Page Tab", "Tab", tab, 0L);
	}
	/**
	 * Pages report each scroll as onScroll(top, show), where show is how much of the header is
	 * visible. The listener moves the header, counts hidden events, toggles scroll-to-top and
	 * passes show to the pager, the page and the top margin. It also owns the tab bar's auto-hide
	 * timer.
	 */
	public class HeadScrollListener implements DispatchTouchListener{
		@Override
		public void onScroll(int top, int show) {

			// Ignored while a page is being dragged, so the header does not jump while the
			// neighbours are being lined up.
			if (pageScrolling) {
				return;
			}
			// Measures the hide bar here when the post() in bindViews has not run yet.
			if(-1 == hideBarHeight){
				View hideBar = headControl.findViewById(R.id.hide_bar);
				hideBarHeight = hideBar.getMeasuredHeight();
			}
			if(-1 != hideBarHeight){
				// Moves the header up so the hide bar stays hidden. Example: top 0 with a 48 px
				// hide bar puts the header at y = -48.
				top = top - hideBarHeight;
			}
			// Counts scroll events in a row with no header visible. Any event with some header
			// visible resets the count. Example: 0, 0, 0 keep moving the header, and the fourth 0
			// hides it.
			if(show <= 0){
				hiddenCount ++;
                if(scrollToTopButton.getVisibility() == GONE){
                    scrollToTopButton.setVisibility(VISIBLE);
                }
			}else{
				hiddenCount = 0;
                if(scrollToTopButton.getVisibility() == VISIBLE){
                    scrollToTopButton.setVisibility(GONE);
                }
			}
			if (hiddenCount < 4) {
				showHeadControl();
				headControl.setY(top);
			} else {
				hideHeadControl();
			}
			if (pager != null) {
				pager.setHeadHeight(show);
			}

			MainPage fragment = getFragmentAt(pager.getCurrentItem());
			if (fragment != null) {
				fragment.setHeaderVisibleHeight(show);
			}

			setMarginTop(show);
		}

        private int hiddenCount = 0;
        /**
         * The first auto-hide waits 5000 ms and later ones wait 3000 ms.
         */
        private boolean firstHide = true;
        @Override
        public void showTab() {
            if(tabGroupView.getVisibility() == GONE) {
                tabGroupView.setVisibility(VISIBLE);

                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -tabGroupView.getHeight(), 0);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                translateAnimation.setDuration(300);
                tabGroupView.startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        scheduleHide();
                    }
                });
            }else{
                scheduleHide();
            }
        }
        private Runnable hideTabRunnable = new Runnable() {
            @Override
            public void run() {
                hideTab();
            }
        };
        /**
         * Removes any pending hide first, so only one is queued. The runnable is posted on
         * containerView, not on this view.
         */
        public void scheduleHide() {
            containerView.removeCallbacks(hideTabRunnable);

            int delay = 3000;
            if(firstHide){
                firstHide = false;
                delay = 5000;
            }
            containerView.postDelayed(hideTabRunnable,delay);
        }
        public void cancelHide(){
            containerView.removeCallbacks(hideTabRunnable);
        }

        @Override
        public void hideTab() {
            if(tabGroupView.getVisibility() == VISIBLE) {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -tabGroupView.getHeight());
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                translateAnimation.setDuration(300);
                tabGroupView.startAnimation(translateAnimation);
                tabGroupView.setVisibility(GONE);
            }
        }
    }
	/**
	 * pos is read before setCurrentItem, so the page being left gives the header position. All
	 * other pages are synced because a click can skip pages.
	 */
	private View.OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RadioButton button = (RadioButton) v;
			checkTab(button, -1);

			int selectedTab = (Integer) button.getTag();

			int pos = pager.getCurrentItem();
			MainPage prevFragment = getFragmentAt(pos);
			if (prevFragment != null && prevFragment instanceof ScrollablePageControl) {
				((ScrollablePageControl) prevFragment).cancelPending();
			}
			pager.setCurrentItem(selectedTab);
			int headViewBottomPos = getHeadViewBottomPos();
			if (headViewBottomPos > headViewGap) {
				//column跟随HeaderView相对运动
				syncOtherFragments(pos, headViewBottomPos);
			} else {
				syncOtherFragments(pos, -2);
			}
            updateNewMessageViews();
        }

	};

	/**
	 * Clears the dot and records false. The next LoadNewMessageTask then queries this tab's count
	 * again instead of keeping the old true.
	 */
	private void clearNewMessage(int position){
		ImageView newMsgIcon = getNewMessageIcon(position);
		newMsgIcon.setImageDrawable(null);
		newMessageFlags.put(position,false);
	}
}
