/*
 * A sliding guide panel that shows the signed-in student's header (avatar, name, gender, level,
 * title, credit) above a four-tab grid of function items, with remind dots on the tabs. initView
 * must run before any other method, because every view field is bound there. onResume and onPause
 * register and unregister a content observer. When the profile data changes, the observer
 * schedules a background remind query, whose result adds or clears the remind for grid type 2.
 * Profile data arrives through refreshProfile or the CampusInfoManager callbacks and, when the
 * cached credit is unknown, through a one-time real-time query. The static fields keep the
 * selected tab, the selected item type and the last visible grid position across instances.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.ActMain;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.college.ui.MenuHost;
import com.teltano.loochadroid.college.ui.control.MainControl;
import com.teltano.loochadroid.model.CacheProfileStudent;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.AsyncQueryManager;
import com.teltano.loochadroid.provider.processor.CampusInfoManager;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.adapter.GridAdapter;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;

import java.util.List;

public class NewGuideControl extends RelativeLayout implements View.OnClickListener, CampusInfoManager.InfoListener {
    private static Handler handler = new Handler();
    /**
     * Static, so every instance shares these values. onResume reapplies currentTab to the adapter
     * and tab strip, and switchTab updates it.
     */
    public static int currentTab = 0;
    /**
     * -1 means that no item is selected. A click on the item whose type equals this value toggles
     * the menu instead of reopening the page.
     */
    public static int selectedItemType = -1;
    /**
     * Set on each grid scroll and used by the more arrow as the scroll target.
     */
    public static int lastVisiblePosition = 0;

    private TabLayout tabLayout;
    private GuideTab personalTab,
            entertainmentTab,
            lifeTab,
            otherTab;
    private GridAdapter gridAdapter;
    private GridView gridView;
    private View remindView;
    private ImageView moreView;
    private UserAvatarLoadableImageView avatarView;
    private TextView nameView;
    private ImageView genderView;
    private LevelView levelView;
    private TextView titleView;
    private TextView creditView;
    private View headView;
    private ConfirmDialog presenceDialog;
    private OnMenuSelectedListener menuListener;
    private RealtimeInfoTask realtimeInfoTask;
    /**
     * Starts false, so setCreditLevelAreaVisible only acts when it is asked for a different state.
     */
    private boolean creditAreaVisible;
    /**
     * Kept from the last level update so that onResume can restart the level-up animation.
     */
    private boolean canLevelUp;

    /**
     * Reads the remind counts for the logged-in user off the main thread and turns them into a yes
     * or no answer for the grid's type-2 remind.
     */
    private class RemindQueryTask extends TaskUtils.AsyncTaskBase<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... param) {
            boolean containLoochaRemind = false;
            if (AccountManager.isLoggedIn()) {
                Cursor cursor = AsyncQueryManager.getInstance().queryRemindCounts(AccountManager.getUserId());
                if (cursor != null) {
                    // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is
                    // skipped and the result stays false.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String remindType = cursor.getString(0);
                        int remindCount = cursor.getInt(1);
                        // Column 0 holds the remind type and column 1 holds its count. Any single
                        // row of type "1" with a positive count is enough to set the flag.
                        if (remindType.equals("1") && remindCount > 0) {
                            containLoochaRemind = true;
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
            return containLoochaRemind;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Remind type "1" from the query is shown on grid item type 2.
            if (result) {
                updateRemind(2);
            } else {
                clearRemind(2);
            }
        }
    }

    /**
     * Fetches the student's real-time level and credit in the background and pushes them into the
     * header when a result comes back.
     */
    private class RealtimeInfoTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // loadInfo ignores its arguments; the user id comes from AccountManager.
            return loadInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRealtimeInfoResult((StudentRealtimeInfo) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected StudentRealtimeInfo loadInfo(String... param) {
            StudentRealtimeInfo result = null;
            // The preference flag is set only after a non-null result. A failed query is tried
            // again on the next call, but after one success every call returns null, so
            // onRealtimeInfoResult leaves the header alone.
            if (!ApplicationUtil.getLoochaBoolean(AppContext.getContext(), "done_first_query_user_realtimeinfo")) {
                result = CampusInfoManager.getInstance().queryRealtimeInfo(AccountManager.getUserId());
                if (result != null) {
                    ApplicationUtil.setLoochaBoolean(AppContext.getContext(), "done_first_query_user_realtimeinfo", true);
                }
            }
            return result;
        }

        protected void onRealtimeInfoResult(StudentRealtimeInfo result) {
            if (result != null) {
                // canLevelUp is a string compared with "true"; any other value, including null,
                // gives false.
                updateLevelAndCredit(result.getLevel(), result.getHonorary_title(), result.getCredit_sum(), String.valueOf(true).equals(result.getCanLevelUp()));
            }
        }
    }

    public NewGuideControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewGuideControl(Context context) {
        super(context);
    }

    /**
     * Posted through this view's own message queue, so removeCallbacks in the observer can cancel
     * a pending run.
     */
    private Runnable queryRunnable = new Runnable() {

        @Override
        public void run() {
            new RemindQueryTask().start(1, new String[]{});
        }
    };
    /**
     * Debounces profile changes: each change cancels the pending query and schedules a new one 500
     * ms later, so a burst of changes leads to a single query after the last one.
     */
    private ContentObserver profileObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            removeCallbacks(queryRunnable);
            postDelayed(queryRunnable, 500);
        }

    };

    private void registerObserver() {
        getContext().getContentResolver().registerContentObserver(ProviderUris.profileUri, true, profileObserver);
        // Calls onChange directly so that one remind query also runs right after registration, not
        // only after the next data change.
        profileObserver.onChange(true);
    }

    private void unregisterObserver() {
        if (profileObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(profileObserver);
        }
    }

    public interface OnMenuSelectedListener {
        void onMenuSelected(int type);
    }

    /**
     * remindView is dereferenced here, so initView must already have run. The listener lasts for
     * one choice only: the first item click clears it, and so does onPause.
     */
    public void setOnMenuSeletedListener(OnMenuSelectedListener listener) {
        this.menuListener = listener;
        if (listener != null) {
            remindView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the content into this layout, binds the header through initViews, then wires the
     * tabs, the grid adapter and the scroll listener.
     */
    public void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_new_guide_content, this, true);
        // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
        setBackgroundColor(-1);
        initViews();
        personalTab = (GuideTab) findViewById(R.id.id_campus_guide_group_personal);
        entertainmentTab = (GuideTab) findViewById(R.id.id_campus_guide_group_entertainment);
        lifeTab = (GuideTab) findViewById(R.id.id_campus_guide_group_life);
        otherTab = (GuideTab) findViewById(R.id.id_campus_guide_group_other);
        tabLayout = (TabLayout) findViewById(R.id.id_campus_guide_tab_layout);
        remindView = findViewById(R.id.id_campus_guide_select_remind);
        moreView = (ImageView) findViewById(R.id.more_item);
        moreView.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.id_campus_guide_grid);
        gridAdapter = new GridAdapter(getContext(), itemClickListener);
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last visible grid cell, for example first 4 and count 6 give 9.
                lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
                updateMoreVisibility();
            }
        });
        gridAdapter.bindTabLayout(tabLayout);
        personalTab.setOnClickListener(this);
        entertainmentTab.setOnClickListener(this);
        lifeTab.setOnClickListener(this);
        otherTab.setOnClickListener(this);
        // Four tabs, matching the four GuideTab views and the tab indexes 0 to 3 used by switchTab
        // and refreshRemindDots.
        tabLayout.setTabNumber(4);
    }

    /**
     * Hides the more arrow when the last laid-out cell ends above the grid's visible bottom,
     * meaning nothing lies below. If the grid has no children, the arrow keeps its current state.
     */
    private void updateMoreVisibility() {
        if(gridView != null){
            View lastChildView = gridView.getChildAt(gridView.getChildCount() - 1);
            if(lastChildView != null){
                int lastRowBottom = getViewBottom(lastChildView);
                if(lastRowBottom < getGuidGridBottom()){
                    moreView.setVisibility(GONE);
                }else{
                    moreView.setVisibility(VISIBLE);
                }
            }
        }
    }

    private int getViewBottom(View view){
        Rect rc = new Rect();
        view.getGlobalVisibleRect(rc, new Point());
        // Uses the visible top plus the full height instead of rc.bottom, so a clipped last row
        // reports where it really ends. For example, top 900, height 200 and grid bottom 1000 give
        // 1100, which is at least 1000, so the arrow stays visible.
        return rc.top + view.getHeight();
    }

    private int getGuidGridBottom(){
        Rect rc = new Rect();
        Point point = new Point();
        gridView.getGlobalVisibleRect(rc, point);
        return rc.bottom;
    }

    /**
     * clear drawables and view references
     */
    public void release() {
        // After this call avatarView and headView are null, so setGuideHead and clearGuideHead
        // return early from then on.
        personalTab.recycleRemindBitmap();
        entertainmentTab.recycleRemindBitmap();
        lifeTab.recycleRemindBitmap();
        otherTab.recycleRemindBitmap();
        headView.setBackgroundDrawable(null);
        this.setBackgroundDrawable(null);
        avatarView.setImageDrawable(null);
        avatarView.setBackgroundDrawable(null);
        avatarView.setImageBitmap(null);
        avatarView = null;
        headView = null;
    }

    /**
     * refresh the student profile in guide control
     */
    public void refreshProfile() {
        // Logged in: show the cached profile. Logged out: show the anonymous header and hide the
        // level and credit area.
        if (AccountManager.isLoggedIn()) {
            CacheProfileStudent student = AppSession.getProfile();
            if (student != null) {
                setGuideHead(student);
                setLevelAndCreditInfo(student);
            } else {
                Logger.e("GuideControl", "Profile Error");
            }
        } else {// not logged in
            clearGuideHead();
            setCreditLevelAreaVisible(false);
        }
        // Registers for profile and real-time callbacks on every call, whether or not the user is
        // logged in.
        CampusInfoManager.getInstance().addInfoListener(this);
    }

    private void setGuideHead(CacheProfileStudent studentValue) {
        if (avatarView == null || nameView == null || genderView == null) {
            return;
        } else {
            int gender = 0;
            if (studentValue != null) {
                avatarView.loadAvatar(studentValue.getAvatar());
                nameView.setText(studentValue.getName());
                LoochaNavigation.setVerifyNameText(nameView, AccountManager.getUserId());
                gender = studentValue.getGender();
            }
            // Gender 1 shows the man icon. Every other value, including 0 when there is no
            // profile, shows the woman icon.
            if (gender == 1) {
                genderView.setImageResource(R.drawable.ic_space_gender_man);
            } else if (gender == 2) {
                genderView.setImageResource(R.drawable.ic_space_gender_woman);
            } else {
                genderView.setImageResource(R.drawable.ic_space_gender_woman);
            }
        }
    }

    private void clearGuideHead() {
        if (avatarView == null || nameView == null || genderView == null) {
            return;
        } else {
            avatarView.loadAvatar(null);
            nameView.setText(R.string.anonymous_name);
            genderView.setImageDrawable(null);
        }
    }

    private void setLevelAndCreditInfo(CacheProfileStudent studentValue) {
        Logger.i("GuideControl", "setLevelAndCreditInfoFromDb");
        updateLevelAndCredit(studentValue.getLevel(), studentValue.getHonorary_title(), studentValue.getCredit_sum(), String.valueOf(true).equals(studentValue.getCanLevelUp()));
        // A credit of "0" or "-1" counts as not yet known and triggers the real-time query, which
        // loadInfo runs at most once successfully.
        if ("0".equals(studentValue.getCredit_sum()) || String.valueOf(-1).equals(studentValue.getCredit_sum())) {
            loadRealtimeInfo();
        }
    }

    private void setRealName(int verifyState) {
        if (gridAdapter != null) {
            // Only verify state 2 counts as verified for the grid.
            gridAdapter.setRealNameVerified(verifyState == 2 ? true : false);
        }
    }

    private void setCreditLevelAreaVisible(boolean visible) {
        // Acts only on a change of state. Because the field starts false, a hide request before
        // any show does nothing.
        if (creditAreaVisible != visible) {
            creditAreaVisible = visible;
            if (levelView != null) {
                levelView.setVisibility(visible ? VISIBLE : GONE);
            }
            if (levelView != null) {
                titleView.setVisibility(visible ? VISIBLE : GONE);
            }
            if (levelView != null) {
                creditView.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    public void initViews() {
        headView = findViewById(R.id.id_guide_content_control_head);
        headView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.id_self_nm);
        avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_self_avatar);
        avatarView.setOnClickListener(this);
        genderView = (ImageView) findViewById(R.id.id_self_sex);
        levelView = (LevelView) findViewById(R.id.id_campus_guide_level);
        titleView = (TextView) findViewById(R.id.id_campus_guide_title);
        creditView = (TextView) findViewById(R.id.id_campus_guide_credit);
    }

    private ConfirmDialog getPresenceSelectDialog() {
        // The invisible entry (index 1) is pre-checked whenever the current mode is anything other
        // than ONLINE.
        presenceDialog = new ConfirmDialog.Builder(getContext()).setTitle(R.string.str_campus_self_presence_title).setSingleChoiceItems(new String[]{getContext().getString(R.string.str_campus_self_presence_online),
                getContext().getString(R.string.str_campus_self_presence_invisible),}, !LoochaCookie.onlineMode.equals(PushToTalkPresence.LoochaOnlineMode.ONLINE.toString()) ? 1 : 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Maps the dialog index to the mode codes of setPresenceMode: index 0 gives 2
                // (online) and index 1 gives 4 (invisible).
                switch (which) {
                    case 0:
                        setPresenceMode(2);
                        break;
                    case 1:
                        setPresenceMode(4);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).create();
        return presenceDialog;
    }

    public void setPresenceMode(int mode) {
        // Mode 2 is online, 3 is do-not-disturb and 4 is invisible. Nothing changes unless the
        // connection is up. When it is, the cookie and the stored "loochaonlinemode" string are
        // both updated, so the presence dialog shows the new choice the next time it opens.
        switch (mode) {
            case 2:
                if (ConnectionService.getInstance().isConnected()) {
                    PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.ONLINE);
                    LoochaCookie.onlineMode = PushToTalkPresence.LoochaOnlineMode.ONLINE.toString();
                    ApplicationUtil.setLoochaString(getContext(), "loochaonlinemode", PushToTalkPresence.LoochaOnlineMode.ONLINE.toString());
                }
                break;
            case 3:
                if (ConnectionService.getInstance().isConnected()) {
                    PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.DND);
                    LoochaCookie.onlineMode = PushToTalkPresence.LoochaOnlineMode.DND.toString();
                    ApplicationUtil.setLoochaString(getContext(), "loochaonlinemode", PushToTalkPresence.LoochaOnlineMode.DND.toString());
                }
                break;
            case 4:
                if (ConnectionService.getInstance().isConnected()) {
                    PushToTalkPresence.getInstance().updateSelfOnlineMode(PushToTalkPresence.LoochaOnlineMode.INVISIBLE);
                    LoochaCookie.onlineMode = PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString();
                    ApplicationUtil.setLoochaString(getContext(), "loochaonlinemode", PushToTalkPresence.LoochaOnlineMode.INVISIBLE.toString());
                }
                break;
            default:
                break;

        }
    }

    private void closeAfterDelay() {
        // Inside ActMain the side menu is toggled closed after 500 ms. In any other host the
        // activity is finished after the anim_speed delay.
        if (getContext() instanceof ActMain) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MenuHost) getContext()).getMenu().toggle();
                }
            }, 500);
        } else {
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((Activity) getContext()).finish();
                }
            }, getContext().getResources().getInteger(R.integer.anim_speed));
        }
    }

    @Override
    public void onProfileLoaded(CacheProfileStudent studentInfo) {
        // Unlike refreshProfile, this path also passes the verify state to the grid adapter.
        if (studentInfo != null) {
            setGuideHead(studentInfo);
            setLevelAndCreditInfo(studentInfo);
            setRealName(studentInfo.getVerifyState());
        }
    }

    @Override
    public void onRealtimeInfoLoaded(StudentRealtimeInfo realtimeInfo) {
        if (realtimeInfo != null) {
            updateLevelAndCredit(realtimeInfo.getLevel(), realtimeInfo.getHonorary_title(), realtimeInfo.getCredit_sum(), String.valueOf(true).equals(realtimeInfo.getCanLevelUp()));
        }
    }

    public void onResume() {
        // Posted so that the tab selection is applied after the pending layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                gridAdapter.selectTab(currentTab);
                tabLayout.setTab(currentTab);
            }
        });
        Logger.d("ContentObserver", "registerObserver");
        registerObserver();
        // Resumes the level-up animation that onPause stopped, but only if the last update allowed
        // a level-up.
        if (canLevelUp) {
            setLevelAnimating(true);
        }
        if (gridAdapter != null) {
            // Mode 1 when a menu-selection listener is waiting, otherwise 0.
            gridAdapter.setMode(menuListener == null ? 0 : 1);
        }
    }

    public void onPause() {
        Logger.d("ContentObserver", "unregisterObserver");
        unregisterObserver();
        setLevelAnimating(false);
        // Hides the remind view, resets the grid mode and drops any waiting menu listener, so a
        // listener never outlives one resume.
        if (gridAdapter != null) {
            remindView.setVisibility(View.GONE);
            gridAdapter.setMode(0);
            menuListener = null;
        }
    }

    private void loadRealtimeInfo() {
        // Starts a new task only when none exists or the previous one has finished, so at most one
        // query runs at a time.
        if (realtimeInfoTask == null || realtimeInfoTask.getStatus() == AsyncTask.Status.FINISHED) {
            realtimeInfoTask = new RealtimeInfoTask();
            realtimeInfoTask.execute(new String[0]);
        }
    }

    private void updateLevelAndCredit(String level, String title, String credit, boolean canLevelUp) {
        // Stores the flag first and shows the area before filling its views, so a later onResume
        // knows whether to animate.
        this.canLevelUp = canLevelUp;
        setCreditLevelAreaVisible(true);
        setTitle(title);
        setLevelValue(level, canLevelUp);
        setCredit(credit);
    }

    private void setLevelValue(String levelValue, boolean canLevelUp) {
        if (levelView != null && levelValue != null) {
            // A non-numeric level is logged and leaves the level view unchanged.
            try {
                levelView.setLevel(Integer.parseInt(levelValue), canLevelUp);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    private void setLevelAnimating(boolean animating) {
        if (levelView != null) {
            if (animating) {
                levelView.startLevelUpAnimation();
            } else {
                levelView.stopLevelUpAnimation();
            }
        }
    }

    private void setTitle(String titleValue) {
        // An empty title keeps whatever text is already shown.
        if (titleView == null || StringUtils.isEmpty(titleValue))
            return;
        else {
            titleView.setText(titleValue);
        }
    }

    private void setCredit(String creditValue) {
        Logger.i("GuideControl", "change credit" + creditValue);
        // An empty credit or the "-1" placeholder keeps the previous text.
        if (creditView == null || StringUtils.isEmpty(creditValue) || String.valueOf(-1).equals(creditValue))
            return;
        else {
            creditView.setText(creditValue);
        }
    }

    public static void resetSelectedItemType() {
        selectedItemType = -1;
    }


    private int getVerifyState() {
        // Verify state from the profile preferences, 0 when the value was never stored.
        return getContext().getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE).getInt("_verify_state", 0);
    }


    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cell carries its grid position as a tag under R.id.position, and the adapter
            // item at that position supplies the function type.
            int position = (Integer) v.getTag(R.id.position);
            int type = ((GridAdapter.Item) gridAdapter.getItem(position)).type;
            if (selectedItemType == type) {
                // Type 23 with verify state 1 or 2 shows a toast and leaves the menu open.
                if (type == 23) {
                    int verifyState = getVerifyState();
                    if (verifyState == 2 || verifyState == 1) {
                        Toast.makeText(getContext(), R.string.real_name_in_verifying, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                ((MenuHost) getContext()).getMenu().toggle();
            } else {
                // In selection mode the type is reported once and the listener is cleared.
                // selectedItemType stays unchanged.
                if (menuListener != null) {
                    menuListener.onMenuSelected(type);
                    menuListener = null;
                } else {
                    selectedItemType = type;
                    if ((type == 38 || type == 39) && getContext() instanceof ActMain) {
                        // the card queries ask for the student code first, as the main page's panes do
                        ((MainControl) ((ActMain) getContext()).findViewById(R.id.head)).openFunction(type);
                        closeAfterDelay();
                    } else if (LoochaNavigation.openFunctionPage(getContext(), type)) {
                        closeAfterDelay();
                    }
                    // Clears the remind for the clicked type whether or not a page was opened.
                    clearRemind(type);
                }
            }
        }
    };

    private void playGridAnimation() {
        // The layout animation is loaded once and then replayed on each tab switch.
        if (gridView.getLayoutAnimation() == null) {
            LayoutAnimationController gridViewAnimationController = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.gridview_anim);
            gridView.setLayoutAnimation(gridViewAnimationController);
        }
        gridView.startLayoutAnimation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_campus_guide_group_personal) {
            // Animation and arrow updates run only when the tab actually changes, so tapping the
            // current tab does nothing.
            if (switchTab(0)) {
                tabLayout.setTab(0);
                playGridAnimation();
                updateMoreVisibility();
            }
        } else if (v.getId() == R.id.id_campus_guide_group_entertainment) {
            if (switchTab(1)) {
                tabLayout.setTab(1);
                playGridAnimation();
                updateMoreVisibility();
            }
        } else if (v.getId() == R.id.id_campus_guide_group_life) {
            if (switchTab(2)) {
                tabLayout.setTab(2);
                playGridAnimation();
                updateMoreVisibility();
            }
        } else if (v.getId() == R.id.id_campus_guide_group_other) {
            if (switchTab(3)) {
                tabLayout.setTab(3);
                playGridAnimation();
                updateMoreVisibility();
            }
        } else if (v.getId() == R.id.id_self_avatar) {
            // Avatar and head clicks are ignored while a menu-selection listener is waiting.
            if (menuListener == null) {
                if (AccountManager.isLoggedIn()) {
                    getPresenceSelectDialog().show();
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
            }
        } else if (v.getId() == R.id.id_guide_content_control_head) {
            if (menuListener == null) {
                if (getContext() instanceof ActShoppingStore) {
                    ((MenuHost) getContext()).getMenu().toggle();
                } else {
                    // Function 13 is opened for the head area. The panel closes only if
                    // openFunctionPage reports success.
                    if (LoochaNavigation.openFunctionPage(getContext(), 13)) {
                        closeAfterDelay();
                    }
                }
            }
        }else if(v.getId() == R.id.more_item){
            scrollToLastItem();
        }
    }

    private void scrollToLastItem() {
        // smoothScrollToPosition exists from API level 8, so older systems jump with setSelection.
        if (Build.VERSION.SDK_INT > 7) {
            gridView.smoothScrollToPosition(lastVisiblePosition);
        } else {
            gridView.setSelection(lastVisiblePosition);
        }
    }

    private boolean switchTab(int tab) {
        if (currentTab != tab) {
            gridAdapter.selectTab(tab);
            currentTab = tab;
            return true;
        } else {
            return false;
        }
    }

    private void updateRemind(int... types) {
        // The dots are redrawn only when the adapter reports that its remind set changed.
        if (gridAdapter != null && gridAdapter.addRemind(types)) {
            refreshRemindDots();
        }
    }

    private void clearRemind(int... types) {
        if (gridAdapter != null && gridAdapter.removeRemind(types)) {
            refreshRemindDots();
        }
    }

    private void refreshRemindDots() {
        // All four dots are cleared first, then set again from the adapter's list of tab indexes.
        // Values outside 0 to 3 are ignored.
        List<Integer> tabTypes = gridAdapter.getRemindTabs();
        personalTab.setRemindVisible(false);
        entertainmentTab.setRemindVisible(false);
        lifeTab.setRemindVisible(false);
        otherTab.setRemindVisible(false);
        if (tabTypes != null && !tabTypes.isEmpty()) {
            for (int type : tabTypes) {
                switch (type) {
                    case 0:
                        personalTab.setRemindVisible(true);
                        break;
                    case 1:
                        entertainmentTab.setRemindVisible(true);
                        break;
                    case 2:
                        lifeTab.setRemindVisible(true);
                        break;
                    case 3:
                        otherTab.setRemindVisible(true);
                        break;
                }
            }
        }
    }
}
