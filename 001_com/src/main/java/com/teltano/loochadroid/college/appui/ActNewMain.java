/*
 * Hosts the app's home screen. A foot bar RadioGroup holds four tabs, and its checked id drives
 * onCheckedChanged, which takes that tab's page from pageCache (built lazily per tab id), swaps it
 * into the body container, moves its presenter into or out of the main presenter and sets up the
 * title bar from the page. Tab changes come from the default selection in onCreate, from intents
 * and broadcasts carrying a tab index, and from login results kept in pendingTabId. checkedTabId,
 * tabIndex and subTabIndexes are shared state that page callbacks read to route title-bar clicks
 * and scroll offsets to the shown page. The activity also builds the "+" popup menu from account
 * and carrier state, shows a banner for network or server state, shows sync progress on the camera
 * button and asks twice before exit.
 */
package com.teltano.loochadroid.college.appui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.college.appui.view.MainPageAdapterViewBase;
import com.teltano.loochadroid.college.appui.view.MainPageBaseView;
import com.teltano.loochadroid.college.appui.view.MainPageCampus;
import com.teltano.loochadroid.college.appui.view.MainPageChat;
import com.teltano.loochadroid.college.appui.view.MainPageDiscoverPlusView;
import com.teltano.loochadroid.college.appui.view.MainPageHiClassmatePlusView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageRadioButton;
import com.teltano.loochadroid.college.appui.view.callback.MainPageCallback;
import com.teltano.loochadroid.college.mvp.view.MainPageView;
import com.teltano.loochadroid.college.mvp.view.PageHost;
import com.teltano.loochadroid.college.mvp.presenter.MainPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.MainPresenterImpl;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.college.ui.view.RollTitle;
import com.teltano.loochadroid.college.ui.view.TitleRadioBar;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.controls.ConversationsControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.AnimatorHomeFootBarItem;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.PageScrollListener;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.PresenterHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActNewMain extends ActSlidingBase<MainPresenter<MainPageView>> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MainPageRadioButton.LoginChecker,
        MainPageCallback, MainPageView, RollTitle.RollTitleListener, TitleRadioBar.OnTitleRadioBarClickListener {

    public final static String TAG = ActNewMain.class.getSimpleName();

    /**
     * Page whose view is currently shown in the body; null until the first tab check reaches
     * onCheckedChanged, which is the only place it is reassigned.
     */
    protected PageHost currentPage;
    protected RollTitle rollTitleBar;
    protected TitleRadioBar titleRadioBar;
    protected RadioGroup homeTabGroup;
    protected View footBar;
    protected ImageView cameraButton;
    /**
     * Maps a tab position to its radio button id in the order chat, school, hi classmates, my, so
     * index 1 is the school tab; intents and tabIndex use these positions.
     */
    protected List<Integer> tabIds;
    /**
     * Id of the tab whose page is on screen, -1 before the first switch;
     * pageCache.get(checkedTabId) is how callbacks reach the current page.
     */
    protected int checkedTabId = -1;
    /**
     * Last tab id passed to requiresLogin or chosen by selectDefaultTab; refreshTabReceiver acts
     * only when it equals checkedTabId.
     */
    protected int selectedTabId = -1;
    /**
     * Position of the current tab in tabIds, recomputed after each switch with indexOf; it is the
     * key into subTabIndexes.
     */
    protected int tabIndex;

    private View remindArea;
    private TextView remindText;
    private CircleProgressBar downloadProgress;

    /**
     * Tab ids reachable without login. The set holds all four ids listed in tabIds (the my id is
     * added twice, which a set keeps once), so the login checks against it only turn away ids
     * outside that group.
     */
    static Set<Integer> permittedTabIds = new HashSet<Integer>();

    static {
        permittedTabIds.add(R.id.id_tab_school);
        permittedTabIds.add(R.id.id_tab_my);
        permittedTabIds.add(R.id.id_tab_chat);
        permittedTabIds.add(R.id.id_tab_hi_classmates);
        permittedTabIds.add(R.id.id_tab_my);
    }

    /**
     * One-shot flag that allowsClick sets when the 500 ms window has passed and clears on every
     * call.
     */
    private boolean tabSwitchEnabled = false;
    public PublishDialog publishDialog;
    /**
     * Last chosen sub-page per tab position, seeded to 0 for every position in onCreate and read
     * back by refreshCurrentPage.
     */
    private SparseArray<Integer> subTabIndexes = new SparseArray<Integer>();
    /**
     * Counts back presses inside the 2 second exit-hint window; a runnable posted on the first
     * press resets it to 0.
     */
    protected int backPressCount = 0;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Tab the user tried to open while logged out, -1 when none; a successful login result checks
     * it and clears it.
     */
    int pendingTabId = -1;
    /**
     * Set by onLoginResult and cleared when the login request returns; the LoginChecker method
     * isLoggedIn reports this flag, not the account state.
     */
    public boolean loginPending = false;
    /**
     * Non-null only while the kick-out dialog exists; its dismiss listener resets it, so a later
     * kick-out intent can show a new one.
     */
    public CustomDialog kickOutDialog;
    /**
     * Runs the delayed reloadRunnable after a failed sync; onSyncStatusChanged and onDestroy
     * cancel it.
     */
    private Handler handler = new Handler();

    // 按Tab id缓存页面, 需要时再创建
    private LruCache<Integer, PageHost> pageCache = new LruCache<Integer, PageHost>(4) {
        @Override
        protected PageHost create(Integer key) {
            // Returns null for an id not handled below, and LruCache.get then returns null without
            // storing anything.
            Logger.log(TAG, "pageFactory create key: ", key);
            PageHost page = null;
            switch (key) {
                case R.id.id_tab_school:
                    Logger.log(TAG, "pageFactory create id_school");
                    page = new MainPageCampus(ActNewMain.this);
                    break;
                case R.id.id_tab_chat:
                    Logger.log(TAG, "pageFactory create id_chat");
                    // Both branches build the same page class. Only the tag differs, and it
                    // records the login state at creation time, which shouldRecreateChatTab later
                    // looks up in the body to decide whether the page must be rebuilt.
                    if (AccountManager.isLoggedIn()) {
                        MainPageChat chat = new MainPageChat(ActNewMain.this);
                        page = chat;
                        chat.setTag(R.id.id_tab_chat_after_login);
                        break;
                    }
                    MainPageChat control = new MainPageChat(ActNewMain.this);
                    page = control;
                    control.setTag(R.id.id_tab_chat_before_login);
                    break;
                case R.id.id_tab_hi_classmates:
                    Logger.log(TAG, "pageFactory create id_hi_classmates");
                    page = new MainPageHiClassmatePlusView(ActNewMain.this);
                    break;
                case R.id.id_tab_my:
                    Logger.log(TAG, "pageFactory create id_my");
                    page = new MainPageDiscoverPlusView(ActNewMain.this);
                    break;
                default:
                    break;
            }
            return page;
        }

        @Override
        protected void entryRemoved(boolean evicted, Integer key, PageHost oldValue, PageHost newValue) {
            Logger.log(TAG, "pageFactory entryRemoved: ", oldValue);
            if (oldValue instanceof PresenterHolder) {
                IPresenter presenter = oldValue.getPresenter();
                if (presenter != null) {
                    presenter.onPause();
                    presenter.onStop();
                    presenter.onDestroy();
                    getPresenter().removeSubPresenter(presenter);
                }
            }
            if (oldValue instanceof View) {
                ViewParent parent = ((View) oldValue).getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView((View) oldValue);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade-in lasts 250 ms and the fade-out 150 ms. onCheckedChanged plays them on pages
        // being shown and hidden, and only on compat devices.
        fadeInAnimation = new AlphaAnimation(0,1);
        fadeInAnimation.setDuration(250);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAnimation = new AlphaAnimation(1,0);
        fadeOutAnimation.setDuration(150);
        fadeOutAnimation.setInterpolator(new DecelerateInterpolator());

        final View contentView = getWindow().findViewById(android.R.id.content);
        // After every layout pass this stores the content view's measured height through
        // AccountManager.setKeyboardHeight when it is above the stored value and below the screen
        // height, so the stored value only grows. For example, with 800 stored, a measured 1100
        // and a screen of 1920, 1100 is stored; a later 900 changes nothing.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int keysboard_height = contentView.getMeasuredHeight();
                int initKeysboard_height = AccountManager.getKeyboardHeight();
                if (keysboard_height > initKeysboard_height && keysboard_height < AppContext.getInstance().getScreenHeight())
                    AccountManager.setKeyboardHeight(keysboard_height);
            }
        });

        CampusActivityManager.setEnabled(true);

        // The order here defines the tab positions that intents, subTabIndexes and tabIndex use.
        tabIds = new ArrayList<Integer>();
        tabIds.add(R.id.id_tab_chat);
        tabIds.add(R.id.id_tab_school);
        tabIds.add(R.id.id_tab_hi_classmates);
        tabIds.add(R.id.id_tab_my);

        bindNavigation(NavigationImageButton.NavigationType.SLID);
        setTitleMenuTextColor(Color.WHITE);
        refreshPopMenu();

        setTitleMenuTextColor(Color.WHITE);
        showHead();

        //Title Bar Init
        View titleBarContainer = getLayoutInflater().inflate(
                R.layout.layout_home_customer_title_bar, null);
        remindArea = titleBarContainer.findViewById(R.id.id_remind_area);
        remindText = (TextView) titleBarContainer.findViewById(R.id.id_remind);
        rollTitleBar = (RollTitle) titleBarContainer.findViewById(R.id.id_title_tab_bar);
        rollTitleBar.setOnRollTitleItemClickListener(this);
        titleRadioBar = (TitleRadioBar) titleBarContainer.findViewById(R.id.id_title_radio_bar);
        titleRadioBar.setOnTitleRadioBarClickLister(this);
        setCustomTitleBar(titleBarContainer);

        //FootBar Init
        footBar = getLayoutInflater().inflate(R.layout.layout_home_foot_bar, null);
        setCustomFootBar(footBar);
        showCustomFootBar();
        homeTabGroup = (RadioGroup) footBar.findViewById(R.id.id_home_tab);
        MainPageRadioButton chatRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_chat);
        MainPageRadioButton schoolRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_school);
        MainPageRadioButton hiClassmatesRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_hi_classmates);
        MainPageRadioButton myRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_my);

        // Each foot button consults this activity through requiresLogin and allowsClick before it
        // lets a tab be checked.
        chatRadioButton.setmCheckLogin(this);
        schoolRadioButton.setmCheckLogin(this);
        hiClassmatesRadioButton.setmCheckLogin(this);
        myRadioButton.setmCheckLogin(this);

        AnimatorHomeFootBarItem chatAnimatorItem = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_chat_animator);
        AnimatorHomeFootBarItem schoolAnimatorItem = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_school_animator);
        AnimatorHomeFootBarItem hiClassmateAnimatorItem = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_hi_classmates_animator);
        AnimatorHomeFootBarItem mineAnimatorItem = (AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_my_animator);
        // The same compat-device check gates the foot item animations here, the page fades and the
        // navigation button bounce.
        boolean needAnimation = LoochaNavigation.isCompatDevice();
        chatAnimatorItem.setNeedAnimation(needAnimation);
        schoolAnimatorItem.setNeedAnimation(needAnimation);
        hiClassmateAnimatorItem.setNeedAnimation(needAnimation);
        mineAnimatorItem.setNeedAnimation(needAnimation);

        chatRadioButton.setmAnimatorHomeFootBarItem(chatAnimatorItem);
        schoolRadioButton.setmAnimatorHomeFootBarItem(schoolAnimatorItem);
        hiClassmatesRadioButton.setmAnimatorHomeFootBarItem(hiClassmateAnimatorItem);
        myRadioButton.setmAnimatorHomeFootBarItem(mineAnimatorItem);

        // Each foot label switches between gray and the main color as its button is checked.
        chatRadioButton.setColors((TextView) footBar.findViewById(R.id.id_chat_text), R.color.text_gray, R.color.color_main_percent);
        schoolRadioButton.setColors((TextView) footBar.findViewById(R.id.id_school_text), R.color.text_gray, R.color.color_main_percent);
        hiClassmatesRadioButton.setColors((TextView) footBar.findViewById(R.id.id_hi_classmates_text), R.color.text_gray, R.color.color_main_percent);
        myRadioButton.setColors((TextView) footBar.findViewById(R.id.id_mine_text), R.color.text_gray, R.color.color_main_percent);
        // The listener is set before selectDefaultTab, so the default check already runs
        // onCheckedChanged and shows the first page.
        homeTabGroup.setOnCheckedChangeListener(this);

        cameraButton = (ImageView) footBar.findViewById(R.id.id_camera);
        cameraButton.setOnClickListener(this);

        downloadProgress = (CircleProgressBar) footBar.findViewById(R.id.id_downloading_progress);
        downloadProgress.setVisibility(View.GONE);

        //body初始化
        fadeInBody();


        //init presenter
        attachPresenter(new MainPresenterImpl());

        // Seeds sub-page index 0 for positions 0 to 3, one for each entry of tabIds.
        for (int i = 0; i < tabIds.size(); i++) {
            subTabIndexes.put(i, 0);
        }

        // Shows the school tab first; the launch intent handled below may then move to another
        // tab.
        selectDefaultTab();

        View chatDotView = findViewById(R.id.id_chat_point);
        View myDotView = findViewById(R.id.id_mine_point);
        // Only the chat and my buttons get notice type lists and dot views. Three buttons are
        // registered with MessageNoticeManager here, while onDestroy unregisters all four.
        chatRadioButton.noticeTypes = new int[]{1, 6, 11, 2, 4, 13, 14};
        chatRadioButton.noticeView = chatDotView;

        myRadioButton.noticeTypes = new int[]{7, 12, 17, 19};
        myRadioButton.noticeView = myDotView;

        MessageNoticeManager.getInstance().registerObserver(chatRadioButton);
        MessageNoticeManager.getInstance().registerObserver(schoolRadioButton);
        MessageNoticeManager.getInstance().registerObserver(myRadioButton);

        // Runs after the default tab is shown, so a tab_index extra in the launch intent overrides
        // it.
        handleLaunchIntent();
        updateNetworkBanner();

        // Both receivers stay registered for the activity's lifetime and are unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.checkFootItemAction);
        this.registerReceiver(switchTabReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(BroadcastActions.refreshTabAction);
        this.registerReceiver(refreshTabReceiver, filter);

        onCreateFinished();
    }

    @Override
    public int getDefaultTabIndex(){
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The popup menu depends on login and carrier state, which may change while other screens
        // are in front, so it is rebuilt each time the activity resumes.
        refreshPopMenu();
    }

    /**
     * Always picks position 1 of tabIds, the school tab. On compat devices the matching foot
     * button and its animator item are flagged to delay their color change and animation.
     * selectedTabId is set before the check so refreshTabReceiver sees the tab as selected.
     * RadioGroup.check fires onCheckedChanged at once when the id changes, and the navigation
     * button bounce is queued last.
     */
    protected void selectDefaultTab() {
        this.tabIndex = 1;
        int checkedId = tabIds.get(tabIndex);
        Logger.log(TAG, " matched tab id: ", checkedId);
        if (LoochaNavigation.isCompatDevice()) {
            for (int index = 0; index < homeTabGroup.getChildCount(); index++) {
                if(homeTabGroup.getChildAt(index).getId() == checkedId){
                    ((MainPageRadioButton) homeTabGroup.getChildAt(index)).delayColorChange = true;
                    ((MainPageRadioButton) homeTabGroup.getChildAt(index)).getmAnimatorHomeFootBarItem().delayAnimation = true;
                }
            }
        }
        selectedTabId = checkedId;
        homeTabGroup.check(checkedId);
        playTabBounceAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("from_temp_guide", false)) {
            selectDefaultTab();
            refreshAvatar();
            refreshLayout();
        } else {
            handleLaunchIntent();
            // The kickOutDialog null check stops a second kick-out dialog stacking on the first.
            // The current page is cast to the campus page to refresh its waterfall before the
            // presenter handles the kick-out.
            if (kickOutDialog == null && getIntent().getBooleanExtra("kick_out_flag", false) && AccountManager.isLoggedIn()) {
                ((MainPageCampus) currentPage).refreshWaterFall();
                getPresenter().handleKickOut();
                // Removes every literal "null" substring from the message text when the text is
                // not empty.
                String content = getIntent().getStringExtra("content");
                if (!TextUtils.isEmpty(content)) {
                    content = content.replace("null", "");
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(ActNewMain.this);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPresenter().confirmKickOut();
                            }
                        }
                ).setMessage(content);
                // The dialog cannot be cancelled by back or by an outside touch, so the positive
                // button, which calls confirmKickOut, is the only way to close it from the dialog
                // itself.
                kickOutDialog = builder.create();
                kickOutDialog.setTitle(R.string.alert_title);
                kickOutDialog.setCancelable(false);
                kickOutDialog.setCanceledOnTouchOutside(false);
                kickOutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        kickOutDialog = null;
                    }
                });
                kickOutDialog.show();

                // After a kick-out the foot bar returns to the school tab and the avatar is
                // refreshed for the new login state.
                homeTabGroup.check(R.id.id_tab_school);
                refreshAvatar();
            }
        }
    }

    @Override
    protected void onStop() {
        // Dismissing here also runs the dismiss listener, which clears kickOutDialog so a later
        // kick-out can show again.
        if(kickOutDialog != null && kickOutDialog.isShowing()){
            kickOutDialog.dismiss();
        }
        super.onStop();
    }

    private void handleLaunchIntent() {
        switchTabFromIntent(getIntent());
    }

    /**
     * Switches tabs when the foot-item broadcast arrives, reading the same extras as the launch
     * intent.
     */
    BroadcastReceiver switchTabReceiver = new BroadcastReceiver() {

        public void onReceive(android.content.Context context, Intent intent) {
            if (BroadcastActions.checkFootItemAction.equals(intent.getAction())) {
                switchTabFromIntent(intent);
            }
        }
    };

    /**
     * Reads tab_index, defaulting to 1, and switches only when logged in or when the index is 1
     * (school); otherwise it opens the login page. With sub_tab_index, position 2 selects a
     * radio-bar tab and the page's sub-page, while positions 0, 1 and 3 open a roll-title popup.
     * For example, tab_index 2 and sub_tab_index 1 check the hi classmates tab, store 1 for
     * position 2 and select sub-page 1. An index outside 0 to 3 makes tabIds.get throw.
     */
    public void switchTabFromIntent(Intent intent) {
        Logger.log(TAG, "switchTabFromIntent");
        if (intent != null && intent.hasExtra("tab_index")) {
            try {
                tabIndex = intent.getIntExtra("tab_index", 1);
                if (AccountManager.isLoggedIn() || tabIndex == 1) {
                    int checkedId = tabIds.get(tabIndex);
                    // check runs onCheckedChanged at once when the tab changes, so currentPage is
                    // already the target page when the sub-page call below runs.
                    homeTabGroup.check(checkedId);
                    if (intent.hasExtra("sub_tab_index")) {
                        int subIndex = intent.getIntExtra("sub_tab_index", 0);
                        subTabIndexes.put(tabIndex, subIndex);
                        if (tabIndex != 0 && tabIndex != 1 && tabIndex != 3) {
                            titleRadioBar.selectTab(subIndex);
                            currentPage.setCurrentPage(subIndex);
                        } else {
                            rollTitleBar.showPopupForTab(subIndex);
                        }
                    }
                } else {
                    CampusActivityManager.startLoginPage(this);
                }
            } finally {
                // Removing the extras in finally, even when tabIds.get throws, keeps the same
                // intent from switching tabs again the next time it is handled.
                intent.removeExtra("tab_index");
                intent.removeExtra("sub_tab_index");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_camera:
                if (AccountManager.isLoggedIn()) {
                    if (ApplicationUtil.isMobileBound() == false) {
                        ApplicationUtil.showToast(getPresenter().getContext().getString(R.string.need_bind_mobile), Toast.LENGTH_SHORT, 1);
                        ApplicationUtil.prepareBindIntent();
                    } else {
                        if (publishDialog == null)
                            publishDialog = new PublishDialog(this);
                        publishDialog.show();
                    }
                    break;
                } else {
                    CampusActivityManager.startLoginPage(this);
                }
        }
    }

    @Override
    public void onTabSelected(int position) {
        getPresenter().onTitleItemClick(position);
    }

    /**
     * Sets up the title bar from the page's title type. TITLE shows the first title as plain text
     * and hides the custom bar. POPUP fills the radio bar when the page is a PopupTitlePage. TAB
     * fills the roll bar per title. Nothing changes for a null page or a page with no titles.
     */
    protected void applyTitleBar(PageHost page) {
        if (page == null) {
            return;
        }

        CharSequence[] titles = page.getTabTitles();
        if (titles == null || titles.length == 0) {
            return;
        }

        PageHost.TitleType titleType = page.getTitleType();
        if (PageHost.TitleType.TITLE == titleType) {
            clearTitleMenuItems();
            setTitleText(titles[0]);
            showTitleMenu();
            hideCustomTitleBar();
        } else if (PageHost.TitleType.POPUP == titleType) {
            hideTitleMenu();
            if (page instanceof PageHost.PopupTitlePage) {
                if (titles != null && titles.length > 0) {
                    for (int i = 0; i < titles.length; i++) {
                        titleRadioBar.setTabText(i, titles[i]);
                    }
                }
                titleRadioBar.selectTab(((PageHost.PopupTitlePage) page).getSelectedIndex());
                rollTitleBar.setVisibility(View.GONE);
                titleRadioBar.setVisibility(View.VISIBLE);
            }
            // The custom bar is shown for POPUP pages even when the page is not a PopupTitlePage
            // and the radio bar was left untouched.
            showCustomTitleBar();
        } else if (PageHost.TitleType.TAB == titleType) {
            hideTitleMenu();
            // Only the two scrolling page types report a current index; any other page starts the
            // roll bar at position 0.
            int currentIndex = 0;
            if (page instanceof InfiniteTabSwitchView) {
                currentIndex = ((InfiniteTabSwitchView) page).getCurrentIndex();
            } else if (page instanceof MainPageAdapterViewBase) {
                currentIndex = ((MainPageAdapterViewBase) page).getCurrentIndex();
            }
            SparseArray<int[]> noticeSparseArray = page.getNoticeTypeMap();
            for (int i = 0; i < titles.length; i++) {
                rollTitleBar.collapseTab(i);
                // Tab i gets no notice ids when the map is missing, has fewer entries than i + 1,
                // or holds a null or empty array for key i.
                if (noticeSparseArray == null || i >= noticeSparseArray.size() || noticeSparseArray.get(i) == null
                        || noticeSparseArray.get(i).length <= 0) {
                    rollTitleBar.setTabNoticeIds(i, null);
                } else {
                    rollTitleBar.setTabNoticeIds(i, noticeSparseArray.get(i));
                }
                if (page instanceof PageHost.TabNoticePage) {
                    // Each sub-title row must hold at least three texts, and the icon and badge
                    // arrays must be non-null, since their lengths are read. When an array is
                    // shorter than the row count, missing entries become 0; with three rows and
                    // two icons, row 2 gets icon 0.
                    CharSequence[][] texts = ((PageHost.TabNoticePage) page).getTabSubTitles(i);
                    int[] icons = ((PageHost.TabNoticePage) page).getTabIcons(i);
                    int[] iconBadges = ((PageHost.TabNoticePage) page).getTabBadges(i);
                    if (texts != null && texts.length > 0) {
                        rollTitleBar.collapseTab(i);
                        for (int j = 0; j < texts.length; j++) {
                            int icon = 0;
                            if (j < icons.length) {
                                icon = icons[j];
                            }
                            int badge = 0;
                            if (j < iconBadges.length) {
                                badge = iconBadges[j];
                            }
                            rollTitleBar.setTabTexts(i, j, texts[j][0], texts[j][1], texts[j][2], icon, badge);
                        }
                        // The tab header then shows texts 1 and 2 of the row the current tab's
                        // page reports as selected; when called from onCheckedChanged that page is
                        // the one being set up.
                        int subIndex = pageCache.get(checkedTabId).getCurrentPopIndex(i);
                        rollTitleBar.setTabTexts(i, texts[subIndex][1], texts[subIndex][2]);
                    } else {
                        rollTitleBar.setTabTexts(i, titles[i], null);
                    }
                } else {
                    rollTitleBar.setTabTexts(i, titles[i], null);
                }
            }
            // The roll bar is placed on the page's current index with no scroll offset.
            rollTitleBar.onTabOffset(currentIndex, PageScrollListener.LEFT, false, 0);
            rollTitleBar.setVisibility(View.VISIBLE);
            titleRadioBar.setVisibility(View.GONE);
            showCustomTitleBar();
        }
    }

    @Override
    public void setCurrentPageIndex(int index) {
        PageHost page = pageCache.get(checkedTabId);
        if (page != null) {
            page.setCurrentPage(index);
        }
    }

    @Override
    public void recordSubTabIndex(int index, PageScrollListener l) {
        subTabIndexes.put(tabIndex, index);
    }

    @Override
    public void onPageScrolled(int position, int nextPosition, float offset, int offsetPixels, PageScrollListener l) {
        rollTitleBar.onTabOffset(nextPosition, l, true, offset);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Logger.log(TAG, "onCheckedChanged checkedId: ", checkedId);
        if ((shouldRecreateChatTab(checkedId) || this.checkedTabId != checkedId)
                && (permittedTabIds.contains(checkedId) || AccountManager.isLoggedIn())) {
            checkedTabId = checkedId;
            switch (this.checkedTabId) {
                case R.id.id_tab_school:
                    Logger.log(TAG, "select campus module");
                    setTitleBarColor(getResources().getColor(R.color.theme_color_title_bar));
                    setTitleBarTransparent(false);
                    break;
                case R.id.id_tab_chat:
                    Logger.log(TAG, "select chat module");
                    setTitleBarColor(getResources().getColor(R.color.theme_color_title_bar));
                    setTitleBarTransparent(false);
                    break;
                case R.id.id_tab_hi_classmates:
                    Logger.log(TAG, "select hi classmate module");
                    setTitleBarColor(getResources().getColor(R.color.theme_color_title_bar));
                    setTitleBarTransparent(false);
                    break;
                case R.id.id_tab_my:
                    Logger.log(TAG, "select mine module");
                    setTitleBarColor(getResources().getColor(R.color.theme_color_title_bar));
                    setTitleBarTransparent(false);
                    // 防止我的登录前view和登录后进入view的不一致
                    if (AccountManager.isLoggedIn()) {
                        // Drops the cached my page when the body holds a view tagged for the
                        // opposite login state, so the next get builds a fresh page.
                        if (bodyContainer.findViewWithTag(R.id.id_tab_mine_before_login) != null) {
                            pageCache.remove(R.id.id_tab_my);
                        }
                    } else {
                        if (bodyContainer.findViewWithTag(R.id.id_tab_mine_after_login) != null) {
                            pageCache.remove(R.id.id_tab_my);
                        }
                    }
                    break;
            }
            // Builds the page on first use through the cache's create method.
            PageHost page = pageCache.get(checkedTabId);
            page.setOnPageScrollChangeListener(this);
            page.setTitleMenu(getTitleMenu());

            // The roll bar is passed to the scrolling page through setMoveAllowListener.
            if (page instanceof InfiniteTabSwitchView) {
                InfiniteTabSwitchView switchView = (InfiniteTabSwitchView) page;
                switchView.setMoveAllowListener(rollTitleBar);
            }
            View pageView = (View) page;
            View currentPageView = (View) currentPage;
            // The outgoing page is hidden and told it is hidden. Its presenter is paused and
            // stopped but not destroyed and is detached from the main presenter, so the cached
            // page can be resumed later.
            if (currentPageView != null) {
                currentPageView.setVisibility(View.GONE);
                if (LoochaNavigation.isCompatDevice()) {
                    currentPageView.startAnimation(fadeOutAnimation);
                }
                currentPage.onPageHidden();
            }
            if (currentPageView != null && currentPageView instanceof PresenterHolder) {
                IPresenter presenterTemp = ((PresenterHolder) currentPageView).getPresenter();
                if (presenterTemp != null) {
                    presenterTemp.onPause();
                    presenterTemp.onStop();
                }
                getPresenter().removeSubPresenter(presenterTemp);
            }
            // setBody adds the view only the first time; later switches just toggle visibility of
            // views already in the body.
            setBody(pageView);
            pageView.setVisibility(View.VISIBLE);
            // The fade-in plays only when a previous page existed, so the first page appears
            // without animation.
            if (currentPageView != null && LoochaNavigation.isCompatDevice()) {
                pageView.startAnimation(fadeInAnimation);
            }

            // The incoming page's presenter joins the main presenter before being started and
            // resumed, mirroring the teardown of the outgoing page above.
            if (page instanceof PresenterHolder) {
                IPresenter presenterTemp = page.getPresenter();
                getPresenter().addSubPresenter(presenterTemp);
                if (presenterTemp != null) {
                    presenterTemp.onStart();
                    presenterTemp.onResume();
                }
            }

            currentPage = page;
            currentPage.onPageShown();
            if (currentPage instanceof MainPageBaseView) {
                ((MainPageBaseView) currentPage).refresh();
            } else if (currentPage instanceof MainPageAdapterViewBase) {
                ((MainPageAdapterViewBase) currentPage).refreshCurrent();
            }
            applyTitleBar(page);
            // tabIndex is derived from the checked id here, so any index set earlier by
            // switchTabFromIntent is replaced by the id's real position.
            tabIndex = tabIds.indexOf(checkedTabId);
            Logger.log(TAG, "current tab index: ", tabIndex);

            if(currentPage instanceof MainPageCampus && getIntent().getBooleanExtra("kick_out_flag",false)) {
                ((MainPageCampus) currentPage).refreshWaterFall();
            }
        } else {
            //重定向至校园Tab
            if (!permittedTabIds.contains(checkedId) && !AccountManager.isLoggedIn()) {
                // A blocked tab moves the check back to school, and the my animator item is
                // unchecked.
                homeTabGroup.check(R.id.id_tab_school);
                ((AnimatorHomeFootBarItem) footBar.findViewById(R.id.id_my_animator)).setChecked(false);
            }
        }
    }

    /**
     * Rebuilding is needed when the body holds a chat view tagged for the other login state. For
     * example, a chat page made while logged out and a user now logged in: the entry is removed,
     * entryRemoved tears it down, and true is returned so a new after-login page is created.
     */
    private boolean shouldRecreateChatTab(int checkedId) {
        switch (checkedId) {
            case R.id.id_tab_chat:
                if (AccountManager.isLoggedIn()) {
                    if (bodyContainer.findViewWithTag(R.id.id_tab_chat_before_login) != null) {
                        pageCache.remove(R.id.id_tab_chat);
                        return true;
                    }
                } else {
                    if (bodyContainer.findViewWithTag(R.id.id_tab_chat_after_login) != null) {
                        pageCache.remove(R.id.id_tab_chat);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void setBody(View view) {
        if (view.getParent() == null) {
            bodyContainer.addView(view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_main_footbar_display_height));
            params.addRule(RelativeLayout.BELOW, R.id.head_region);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.requestLayout();
        }
        if (overlayView != null) {
            overlayView.bringToFront();
        }
    }

    @Override
    public boolean requiresLogin(int tabId) {
        selectedTabId = tabId;
        if (!AccountManager.isLoggedIn() && !permittedTabIds.contains(tabId)) {
            pendingTabId = tabId;
            return true;
        }
        pendingTabId = -1;
        return false;
    }

    /**
     * Time of the last tab click accepted by the 500 ms throttle.
     */
    private long lastTabSwitchTime = 0;

    @Override
    public boolean allowsClick(int tabId) {
        if (this.checkedTabId == tabId || (!AccountManager.isLoggedIn() && !permittedTabIds.contains(tabId))) {
            return false;
        }
        Logger.log(TAG, "tab switch enabled: ", tabSwitchEnabled);
        long currentTabSwitchTime = System.currentTimeMillis();
        // 500ms内只允许切换一次
        if (Math.abs(currentTabSwitchTime - lastTabSwitchTime) > 500) {
            lastTabSwitchTime = currentTabSwitchTime;
            tabSwitchEnabled = true;
        }
        boolean ret = tabSwitchEnabled;
        tabSwitchEnabled = false;
        return ret;
    }

    @Override
    public boolean isLoggedIn() {
        return loginPending;
    }

    @Override
    public void onLoginResult(boolean pending) {
        loginPending = pending;
    }

    @Override
    public void onPopMenuRefresh() {
        refreshPopMenu();
    }

    /** The "+" menu's items open their pages. */
    @Override
    public void onItemSelected(int resId) {
        Intent intent = new Intent();
        if (resId == R.id.id_add_friend) {
            intent.setClass(this, ActAddFriend.class);
        } else if (resId == R.id.id_qr_code_scan) {
            intent.setClass(this, ActQRCodeScanner.class);
        } else if (resId == R.id.id_start_chat_room) {
            intent.setClass(this, com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect.class);
            intent.putExtra("friend_choice_mode", 100);
        } else if (resId == R.id.id_xiaoyuanyingyong) {
            intent.setClass(this, com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos.class);
            intent.putExtra("type", 0);
        } else {
            return;
        }
        CampusActivityManager.launchIntent(this, intent);
    }

    @Override
    public void refreshAvatar() {
        if (AccountManager.isLoggedIn()) {
            setNavigationAvatar(CollegeConfig.getUser().avatar);
        } else {
            setNavigationAvatar(null);
        }
    }

    /**
     * The forceTelecomLogin flag is passed as buildPopMenu's isValidTime argument.
     */
    private void refreshPopMenu() {

        buildPopMenu(CollegeConfig.forceTelecomLogin);
    }

    /**
     * Rebuilds the "+" menu from scratch. For telecom users onlyAdd holds only when no online
     * account is saved, and validTime holds when the last password time is within
     * ONLINE_VALID_DURATION; for others onlyAdd stays true and validTime false. For example, a
     * logged-out telecom user with no online account and a recent password gets just the QR online
     * item.
     */
    private void buildPopMenu(boolean isValidTime) {
        clearPopupItems();
        boolean isChinaMobler = CollegeConfig.isTelecomUser();
        boolean onlyAdd = true;
        boolean validTime = false;
        if (isChinaMobler) {
            onlyAdd = TextUtils.isEmpty(CollegeConfig.getOnlineAccount());
            validTime = (System.currentTimeMillis() - CollegeConfig.getLastPasswordTime()) < MainPresenterImpl.ONLINE_VALID_DURATION;
        }

        if (AccountManager.isLoggedIn()) {
            popupMenu.setMenuButtonDrawableUp(R.drawable.ic_popup_menu_expand_plus);
            popupMenu.setMenuButtonDrawableDown(R.drawable.ic_popup_menu_expand_plus);
            addPopupIconItem(R.id.id_add_friend, getString(R.string.str_invite_add), R.drawable.ic_pop_add_friend, 0);
            addPopupIconItem(R.id.id_qr_code_scan, getString(R.string.qr_code_scan), R.drawable.ic_pop_scan_qr, 0);
            // At most one item comes from this chain, the first carrier branch that matches, and
            // the password items appear only when onlyAdd holds.
            if (AccountManager.isLoggedIn() && CollegeConfig.isTelecomEnabled() && AccountManager.getCarrierInfo() != null && AccountManager.getCarrierInfo().isGuangDongCarrier()) {
                addPopupIconItem(R.id.id_guangdong_telecom, getString(R.string.home_guangdong_telecom), R.drawable.ic_guangdong_telecom, 0);
            }else if (AccountManager.isLoggedIn() && AccountManager.getCarrierInfo() != null && CollegeConfig.isTelecomEnabled() && AccountManager.getCarrierInfo().isJiangxiCarrier()) {
                if (onlyAdd) {
                    addPopupIconItem(R.id.id_jiangxi_telecom, getString(R.string.home_telecom_password), R.drawable.ic_pop_telecompassword, 0);
                }
            } else if (AccountManager.isLoggedIn() && AccountManager.getCarrierInfo() != null && CollegeConfig.isTelecomEnabled() && (AccountManager.getCarrierInfo().isPermittedTelecomCarrier() || isValidTime)) {
                if (onlyAdd) {
                    addPopupIconItem(R.id.id_jiangsu_telecom, getString(R.string.home_telecom_password), R.drawable.ic_pop_telecompassword, 0);
                }
            } else if (validTime) {
               if(onlyAdd) {
                   addPopupIconItem(R.id.id_qrcode_online, getString(R.string.home_telecom_password), R.drawable.ic_pop_telecompassword, 0);
               }
            }
            addPopupIconItem(R.id.id_start_chat_room, getString(R.string.start_chat_room), R.drawable.ic_start_chat_room, 0);
            if (AccountManager.isLoggedIn() && AccountManager.getCarrierInfo() != null && CollegeConfig.isTelecomEnabled() && AccountManager.getCarrierInfo().isWuXiTelecomCarrier()) {
                addPopupIconItem(R.id.id_wuxi_bill, getString(R.string.campus_consume_query), R.drawable.ic_wuxi_bill, 0);
                addPopupIconItem(R.id.id_wuxi_attendance, getString(R.string.campus_attend_query), R.drawable.ic_wuxi_attendance, 0);
            }
            // The college item needs both a school name and a school id, and its label includes
            // the school name.
            if (AccountManager.isLoggedIn() && CollegeConfig.isTelecomEnabled() && !TextUtils.isEmpty(CollegeConfig.getSchoolName(this)) && !TextUtils.isEmpty(CollegeConfig.getSchoolId(this))) {
                addPopupIconItem(R.id.id_college, getString(R.string.my_university_school, CollegeConfig.getSchoolName(this)), R.drawable.ic_pop_hand_college, 0);
            }
            addPopupIconItem(R.id.id_xiaoyuanyingyong, getString(R.string.school_app), R.drawable.ic_pop_app, 0);
            if (AccountManager.isLoggedIn() && AccountManager.getCarrierInfo() != null && AccountManager.getCarrierInfo().isJiangsuTelecomCarrier()) {
                addPopupIconItem(R.id.id_tianyi, getString(R.string.str_mine_plus_e_surfing), R.drawable.ic_pop_tianyi, 0);
            }
        } else {
            // Logged-out users can get only the QR online item, and only when a valid-time flag
            // holds and no online account is saved.
            if ((isValidTime || validTime) && onlyAdd) {
                addPopupIconItem(R.id.id_qrcode_online, getString(R.string.home_telecom_password), R.drawable.ic_scanner_qrcode, 0);
            }
        }
        // For telecom users this off-line item and the onlyAdd items never both appear, since both
        // depend on whether an online account is saved.
        if (!TextUtils.isEmpty(CollegeConfig.getOnlineAccount())) {
            addPopupIconItem(R.id.id_off_line, getString(R.string.str_disable_online), R.drawable.ic_pop_off_line, 0);
        }

    }


    @Override
    public void onBackPressed() {
        if(getPresenter().onBackPressed()){
            return;
        }
        if (!isSlidingPaneOpen() && backPressCount < 1) {
            getContentResolver().notifyChange(ProviderUris.EXIT_HINT_URI, null);
            backPressCount++;
            homeTabGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(ActNewMain.this);
            builder.setTitle(getString(R.string.alert_title)).setMessage(getString(R.string.sure_to_exit_app)).setPositiveButton(getString(R.string.sure_to_exit_app_exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CampusActivityManager.setEnabled(false);
                    getPresenter().exitApp();
                    ActNewMain.this.finish();
                }
            }).setNegativeButton(getString(R.string.sure_to_exit_app_cancel), null).create().show();
        }
    }

    @Override
    public void updateNetworkBanner() {
        if (!NetworkUtils.isNetworkConnected(ActNewMain.this)) {
            remindArea.setVisibility(View.VISIBLE);
            remindText.setText(R.string.str_no_network);
        } else if (HttpClient2.serverUpdating) {
            remindArea.setVisibility(View.VISIBLE);
            remindText.setText(R.string.str_server_update);
        } else {
            remindArea.setVisibility(View.GONE);
        }
    }

    /**
     * After a 1 second delay the navigation button bounces through six 200 ms steps chained with
     * before(). In units of transY (0.5 passed through StringUtils.dpToPx) the offsets run 0, 5,
     * -4, 3, -2, 1, 0, for about 1.2 seconds in total.
     */
    private void playTabBounceAnimation() {
        if (LoochaNavigation.isCompatDevice()) {
            navigationButton.postDelayed(new Runnable() {
                @TargetApi(11)
                @Override
                public void run() {
                    float transY = StringUtils.dpToPx(ActNewMain.this, 0.5f);
                    AnimatorSet bouncer = new AnimatorSet();
                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(navigationButton,
                            "translationY", 0.0f, transY * 5);

                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(navigationButton,
                            "translationY", transY * 5, -transY * 4);

                    ObjectAnimator anim3 = ObjectAnimator.ofFloat(navigationButton,
                            "translationY", -transY * 4, transY * 3);

                    ObjectAnimator anim4 = ObjectAnimator.ofFloat(navigationButton,
                            "translationY", transY * 3, -transY * 2);

                    ObjectAnimator anim5 = ObjectAnimator.ofFloat(navigationButton,
                            "translationY", -transY * 2, transY * 1);

                    ObjectAnimator anim6 = ObjectAnimator.ofFloat(navigationButton,
                            "translationY", transY * 1, 0.0f);

                    anim1.setDuration(200);
                    anim2.setDuration(200);
                    anim3.setDuration(200);
                    anim4.setDuration(200);
                    anim5.setDuration(200);
                    anim6.setDuration(200);

                    bouncer.play(anim1).before(anim2);
                    bouncer.play(anim1);
                    bouncer.play(anim2).before(anim3);
                    bouncer.play(anim2);
                    bouncer.play(anim3).before(anim4);
                    bouncer.play(anim3);
                    bouncer.play(anim4).before(anim5);
                    bouncer.play(anim4);
                    bouncer.play(anim5).before(anim6);
                    bouncer.play(anim5);
                    bouncer.play(anim6);
                    bouncer.start();
                }

            }, 1000);
        }
    }

    @Override
    protected int getFrameLayoutResId() {
        return R.layout.layout_mainpage_frame;
    }

    @Override
    public boolean canShowPopup(int tabIndex) {
        PageHost page = pageCache.get(checkedTabId);
        return page.isRollItemSelected(tabIndex);
    }

    @Override
    public void onTabClick(int subIndex) {
        PageHost page = pageCache.get(checkedTabId);
        page.onTabSelected(subIndex);
        subTabIndexes.put(tabIndex, subIndex);
    }

    @Override
    public int getCurrentPopItemIndex() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 35) {
            loginPending = false;
            if (resultCode == Activity.RESULT_OK && pendingTabId != -1) {
                homeTabGroup.check(pendingTabId);
                pendingTabId = -1;
            }
        } else if (requestCode == 1002) {
            if (resultCode == 100) {
                finish();
            } else if (resultCode == 101) {
                homeTabGroup.check(R.id.id_tab_school);
            }
        }
    }

    @Override
    protected void refreshCurrentPage() {
        if (currentPage != null) {
            currentPage.refreshPage(subTabIndexes.get(tabIndex, 0));
        }
    }

    /**
     * Acts only when the shown tab is the last selected one and no login is pending. It calls
     * onCheckedChanged with the same id, which therefore only rebuilds the chat page when its
     * login tag is out of date.
     */
    private BroadcastReceiver refreshTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (checkedTabId == selectedTabId && pendingTabId == -1) {
                onCheckedChanged(homeTabGroup, checkedTabId);
            }
        }
    };

    /**
     * Reports a finished sync at 100 percent, which re-enables the camera button, hides the
     * progress ring and tells the presenter the sync is done.
     */
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            onSyncStatusChanged(1, 100);
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(reloadRunnable);
        MainPageRadioButton chatRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_chat);
        MainPageRadioButton schoolRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_school);
        MainPageRadioButton hiClassmatesRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_hi_classmates);
        MainPageRadioButton myRadioButton = (MainPageRadioButton) footBar.findViewById(R.id.id_tab_my);
        MessageNoticeManager messageNoticeManager = MessageNoticeManager.getInstance();
        messageNoticeManager.unregisterObserver(chatRadioButton);
        messageNoticeManager.unregisterObserver(schoolRadioButton);
        messageNoticeManager.unregisterObserver(hiClassmatesRadioButton);
        messageNoticeManager.unregisterObserver(myRadioButton);
        chatRadioButton.release();
        schoolRadioButton.release();
        hiClassmatesRadioButton.release();
        myRadioButton.release();
        pageCache.evictAll();
        if (switchTabReceiver != null) {
            this.unregisterReceiver(switchTabReceiver);
        }
        if (refreshTabReceiver != null) {
            this.unregisterReceiver(refreshTabReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onSyncStatusChanged(int status, int percent) {
        Logger.log(TAG, "status is ", String.valueOf(status));
        if (status == 1 || status == 0) {
            if (cameraButton != null) {
                // The button images are changed only when the enabled state actually flips.
                if (!cameraButton.isEnabled()) {
                    cameraButton.setEnabled(true);
                    cameraButton.setImageResource(R.drawable.show);
                    cameraButton.setBackgroundResource(R.drawable.bg_home_show_white);
                }
            }
            if (downloadProgress != null) {
                if (downloadProgress.getVisibility() == View.VISIBLE) {
                    downloadProgress.setVisibility(View.GONE);
                }
            }
        } else {
            if (cameraButton != null) {
                if (cameraButton.isEnabled()) {
                    cameraButton.setEnabled(false);
                    cameraButton.setImageResource(R.drawable.show_disable);
                    cameraButton.setBackgroundResource(R.drawable.bg_home_show_gray);
                }
            }
            if (downloadProgress != null) {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(percent);
            }
        }
        handler.removeCallbacks(reloadRunnable);
        if (status == -1) {
            //60s后尝试重新加载
            handler.postDelayed(reloadRunnable, 60 * 1000);

        }
        if (status == 1) {
            getPresenter().onSyncFinished();
        }
    }

    @Override
    public boolean supportsPanelSlide() {
        return true;
    }

    @Override
    public void onLoginStateChanged(boolean isGuest) {
        buildPopMenu(isGuest);
    }

    @Override
    public void onPanelClosed(View panel) {
        super.onPanelClosed(panel);
        Logger.log(TAG, "onPanelClosed");
        if (currentPage instanceof HorizontalScrollSupportSlidingPaneLayout.PanelStateListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelStateListener) currentPage).onPanelClosed(panel);
        }
    }

    @Override
    public void onPanelOpened(View panel) {
        super.onPanelOpened(panel);
        Logger.log(TAG, "onPanelOpened");
        if (currentPage instanceof HorizontalScrollSupportSlidingPaneLayout.PanelStateListener) {
            ((HorizontalScrollSupportSlidingPaneLayout.PanelStateListener) currentPage).onPanelOpened(panel);
        }
    }
}
