/*
 * An activity that requires login and shows five tabs: a phone tab and four third-party account
 * tabs, each with an indicator view, above a shared content area. refreshTabs reads the login
 * account and the bound-account list from LoochaCookie, decides which tabs to show, sets the four
 * bound flags, and then opens the first visible tab through onClick. onClick handles the tab
 * headers, which move the indicator and rebuild the content through createTabContent. It also
 * handles the bind group inside the third-party content, which either shows an already-bound toast
 * or hands the LoginBindPresenter a provider flag. Of the view callbacks, only setStudent and
 * showMessage do any work.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.view.BindPhoneView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoginBindPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SchoolNewsView;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusBindAccounts extends ActSlidingBase<TypedPresenter<SchoolNewsView>> implements View.OnClickListener, SchoolNewsView {


    private View phoneTab;
    private View qqTab;
    private View sinaTab;
    private View renrenTab;
    private View wechatTab;
    private View phoneIndicator;
    private View qqIndicator;
    private View sinaIndicator;
    private View renrenIndicator;
    private View wechatIndicator;
    private RelativeLayout contentLayout;
    private BindPhoneView bindPhoneView;
    private View bindView;
    private View bindGroup;
    private ImageView bindIcon;
    private TextView bindTips;
    /**
     * Tab positions are 0 for phone and 1 to 4 for the qq, sina, renren and wechat tabs. The
     * starting -1 matches no tab, so the first onClick made by refreshTabs always passes the
     * early-return guard.
     */
    private int currentTab = -1;
    /**
     * The four bound flags are only set to true, in refreshTabs, and never back to false in this
     * class. They choose the tip text and decide whether a click on the bind group shows a toast
     * or starts binding.
     */
    private boolean qqBound = false;
    private boolean sinaBound = false;
    private boolean renrenBound = false;
    private boolean wechatBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.bind_accounts);
        setBodyLayout(R.layout.layout_campus_bind_tab);
        initTabs();
    }

    /**
     * This must run after setBodyLayout, because findViewById looks in that layout. The presenter
     * is set before refreshTabs because refreshTabs ends in createTabContent, which passes
     * getPresenter() to a new BindPhoneView when the phone tab is opened first.
     */
    private void initTabs() {
        phoneTab = findViewById(R.id.id_campus_bind_0);
        qqTab = findViewById(R.id.id_campus_bind_1);
        sinaTab = findViewById(R.id.id_campus_bind_2);
        renrenTab = findViewById(R.id.id_campus_bind_3);
        wechatTab = findViewById(R.id.id_campus_bind_4);
        phoneIndicator = findViewById(R.id.id_campus_bind_indicator_0);
        qqIndicator = findViewById(R.id.id_campus_bind_indicator_1);
        sinaIndicator = findViewById(R.id.id_campus_bind_indicator_2);
        renrenIndicator = findViewById(R.id.id_campus_bind_indicator_3);
        wechatIndicator = findViewById(R.id.id_campus_bind_indicator_4);
        contentLayout = (RelativeLayout) findViewById(R.id.id_campus_bind_content);
        phoneTab.setOnClickListener(this);
        qqTab.setOnClickListener(this);
        sinaTab.setOnClickListener(this);
        renrenTab.setOnClickListener(this);
        wechatTab.setOnClickListener(this);
        setPresenter(new LoginBindPresenter());
        refreshTabs();
    }

    private void refreshTabs() {
        // Each refresh first makes every tab visible, so a tab hidden by an earlier run can
        // reappear when the cookie data has changed.
        phoneTab.setVisibility(View.VISIBLE);
        qqTab.setVisibility(View.VISIBLE);
        sinaTab.setVisibility(View.VISIBLE);
        renrenTab.setVisibility(View.VISIBLE);
        wechatTab.setVisibility(View.VISIBLE);
        // A login account with no "_" takes this branch. Here the phone tab is always hidden
        // and the third-party tabs stay visible.
        if (LoochaCookie.getUserMobile().indexOf("_") == -1) {
            phoneTab.setVisibility(View.GONE);
            // In this branch, entries only set flags by prefix. For example, an entry "02_x" sets
            // sinaBound, and an entry without a known prefix changes nothing.
            String[] strArray = LoochaCookie.getBindAccounts();
            if (strArray != null) {
                for (String s : strArray) {
                    if (s.startsWith("01_")) {
                        qqBound = true;
                    }
                    if (s.startsWith("02_")) {
                        sinaBound = true;
                    }
                    if (s.startsWith("03_")) {
                        renrenBound = true;
                    }
                    if (s.startsWith("07_")) {
                        wechatBound = true;
                    }
                }
            }

        } else {
            // Here an entry without "_" hides the phone tab. A third-party entry that equals the
            // login account sets its flag and also hides its own tab. For example, login "01_a"
            // with entry "01_a" hides qqTab, while entry "01_b" only sets qqBound.
            String[] strArray = LoochaCookie.getBindAccounts();
            if (strArray != null) {
                for (String s : strArray) {
                    // The else-if chain lets each entry match at most one case. Prefixes other
                    // than 01, 02, 03 and 07 are ignored.
                    if (s.indexOf("_") == -1) {
                        phoneTab.setVisibility(View.GONE);
                    } else if (s.startsWith("01_")) {
                        qqBound = true;
                        if(s.equals(LoochaCookie.getUserMobile())){
                            qqTab.setVisibility(View.GONE);
                        }
                    } else if (s.startsWith("02_")) {
                        sinaBound = true;
                        if(s.equals(LoochaCookie.getUserMobile())){
                            sinaTab.setVisibility(View.GONE);
                        }
                    } else if (s.startsWith("03_")) {
                        renrenBound = true;
                        if(s.equals(LoochaCookie.getUserMobile())){
                            renrenTab.setVisibility(View.GONE);
                        }
                    } else if (s.startsWith("07_")) {
                        wechatBound = true;
                        if(s.equals(LoochaCookie.getUserMobile())){
                            wechatTab.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }

        // The order of this array sets which tab opens by default. For example, with the phone tab
        // hidden, qqTab opens if it is visible. If all five were hidden, no tab would be clicked
        // and the old content would stay.
        View[] tabs = new View[]{phoneTab, qqTab, sinaTab, renrenTab, wechatTab};
        for (View view : tabs) {
            if (view.getVisibility() == View.VISIBLE) {
                // Calling onClick directly reuses the real tab-switch path. Its currentTab guard
                // means that if the first visible tab is already current, the content is not
                // rebuilt.
                onClick(view);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bind group shares this listener with the tab headers, so its id is checked first.
        if (v.getId() == R.id.id_third_bind_group) {// 第三方账号绑定
            // createTabContent sets this tag in every third-party case before the view is shown.
            // Its values are 1, 2, 3 and 7, a provider code rather than the tab index, and the
            // cast unboxes it to int.
            int flag = (Integer)v.getTag(R.id.position);
            switch (flag){
                case 1:
                    if (qqBound) {
                        ToastHelper.showTextToast(this, getString(R.string.bind_account_already, getString(R.string.str_qq)), Toast.LENGTH_SHORT);
                    } else {
                        // No local state changes here. qqBound is only updated by a later
                        // refreshTabs, for example the one in setStudent.
                        getPresenter().setFlag("Tecent", true);
                    }
                    break;
                case 2:
                    if (sinaBound) {
                        ToastHelper.showTextToast(this, getString(R.string.bind_account_already, getString(R.string.str_sina)), Toast.LENGTH_SHORT);
                    } else {
                        getPresenter().setFlag("Sina", true);
                    }
                    break;
                case 3:
                    if (this.renrenBound) {
                        ToastHelper.showTextToast(this, getString(R.string.bind_account_already, getString(R.string.str_renren)), Toast.LENGTH_SHORT);
                    } else {
                        getPresenter().setFlag("RenRen", true);
                    }
                    break;
                case 7:
                    if (wechatBound) {
                        ToastHelper.showTextToast(this, getString(R.string.bind_account_already, getString(R.string.str_weixin)), Toast.LENGTH_SHORT);
                    } else {
                        getPresenter().setFlag("WeiChat", true);
                    }
                    break;
            }
        } else {
            // Each tab case returns early when it is already current. Otherwise it records its
            // index and shows only its own indicator, so a repeated click on the same tab does
            // nothing.
            if (v.getId() == R.id.id_campus_bind_0) {
                if (currentTab == 0) {
                    return;
                }
                currentTab = 0;
                phoneIndicator.setVisibility(View.VISIBLE);
                qqIndicator.setVisibility(View.GONE);
                sinaIndicator.setVisibility(View.GONE);
                wechatIndicator.setVisibility(View.GONE);
                renrenIndicator.setVisibility(View.GONE);
            } else if (v.getId() == R.id.id_campus_bind_1) {
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                phoneIndicator.setVisibility(View.GONE);
                qqIndicator.setVisibility(View.VISIBLE);
                sinaIndicator.setVisibility(View.GONE);
                wechatIndicator.setVisibility(View.GONE);
                renrenIndicator.setVisibility(View.GONE);
            } else if (v.getId() == R.id.id_campus_bind_2) {
                if (currentTab == 2) {
                    return;
                }
                currentTab = 2;
                phoneIndicator.setVisibility(View.GONE);
                qqIndicator.setVisibility(View.GONE);
                sinaIndicator.setVisibility(View.VISIBLE);
                wechatIndicator.setVisibility(View.GONE);
                renrenIndicator.setVisibility(View.GONE);
            } else if (v.getId() == R.id.id_campus_bind_3) {
                if (currentTab == 3) {
                    return;
                }
                currentTab = 3;
                phoneIndicator.setVisibility(View.GONE);
                qqIndicator.setVisibility(View.GONE);
                sinaIndicator.setVisibility(View.GONE);
                renrenIndicator.setVisibility(View.VISIBLE);
                wechatIndicator.setVisibility(View.GONE);
            } else if (v.getId() == R.id.id_campus_bind_4) {
                if (currentTab == 4) {
                    return;
                }
                currentTab = 4;
                phoneIndicator.setVisibility(View.GONE);
                qqIndicator.setVisibility(View.GONE);
                sinaIndicator.setVisibility(View.GONE);
                renrenIndicator.setVisibility(View.GONE);
                wechatIndicator.setVisibility(View.VISIBLE);
            }
            // removeAllViews detaches the cached bindPhoneView or bindView before it is added
            // again. Android refuses to add a view that still has a parent, and without this step
            // old content would also pile up.
            contentLayout.removeAllViews();
            contentLayout.addView(createTabContent());
        }
    }

    @Override
    public String getPageId() {
        return "P_8_3";
    }

    /**
     * The result depends on currentTab. The phone view and the single third-party view are each
     * created once and kept in fields, so switching back to a tab brings back the same instance.
     */
    private View createTabContent() {
        View mView;
        if (currentTab == 0) {
            if (bindPhoneView == null) {
                // Padding is cleared only when the phone view is first created, and it is not
                // restored for the third-party tabs.
                contentLayout.setPadding(0, 0, 0, 0);
                bindPhoneView = new BindPhoneView(this, getPresenter());
                bindPhoneView.setIsForBind(true);
            }
            mView = bindPhoneView;
        } else {
            if (bindView == null) {
                // The view is inflated with no parent because onClick attaches it to
                // contentLayout.
                bindView = LayoutInflater.from(this).inflate(R.layout.layout_bind_view, null);
                bindIcon = (ImageView) bindView.findViewById(R.id.id_campus_bind_icon);
                bindTips = (TextView) bindView.findViewById(R.id.id_campus_bind_tips);
                bindGroup = bindView.findViewById(R.id.id_third_bind_group);
                bindGroup.setOnClickListener(this);
            }
            // One inflated view serves all four third-party tabs, and each case re-tags bindGroup,
            // swaps the icon and picks the tip from its flag. Tab 4 is tagged 7, which matches the
            // "07_" prefix and case 7 in onClick.
            switch (currentTab) {
                case 1:
                    bindGroup.setTag(R.id.position,1);
                    bindIcon.setImageResource(R.drawable.ic_tencent_b);
                    if (qqBound) {
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    } else {
                        bindTips.setText(getResources().getString(R.string.bind_account_tip, getResources().getString(R.string.str_qq)));
                    }
                    break;
                case 2:
                    bindGroup.setTag(R.id.position, 2);
                    bindIcon.setImageResource(R.drawable.ic_sina_b);
                    if (sinaBound) {
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    } else {
                        bindTips.setText(getResources().getString(R.string.bind_account_tip, getResources().getString(R.string.str_sina)));
                    }
                    break;
                case 3:
                    bindGroup.setTag(R.id.position, 3);
                    bindIcon.setImageResource(R.drawable.ic_renren_b);
                    if (renrenBound) {
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    } else {
                        bindTips.setText(getResources().getString(R.string.bind_account_tip, getResources().getString(R.string.str_renren)));
                    }
                    break;
                case 4:
                    bindGroup.setTag(R.id.position, 7);
                    bindIcon.setImageResource(R.drawable.ic_weichat);
                    if (wechatBound) {
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    } else {
                        bindTips.setText(getResources().getString(R.string.bind_account_tip, getResources().getString(R.string.str_weixin)));
                    }
                    break;
            }
            mView = bindView;
        }
        return mView;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void appendSchoolNews(List<SchoolNew> list, boolean hasMore) {

    }

    @Override
    public void showSchoolNews(List<SchoolNew> list, boolean refresh) {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setStudent(CacheStudent student) {
        // refreshTabs recomputes the flags, but when the first visible tab is already current its
        // onClick returns without rebuilding. For example, on tab 1 with qqTab first, the tip
        // would stay stale, so it is updated here from the bind group's tag.
        refreshTabs();
        // bindGroup stays null until a third-party tab has been shown once. Only the already-bound
        // tip is ever written here, so an unbound result leaves the tip unchanged.
        if (bindGroup!=null&&bindGroup.getVisibility()==View.VISIBLE){
            Integer id = (Integer)bindGroup.getTag(R.id.position);
            if ( id != null) {
                if(id == 1){
                    if (qqBound){
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    }
                }else if(id == 2){
                    if (sinaBound) {
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    }
                }else if(id == 3){
                    if (renrenBound) {
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    }
                }else if(id == 7){
                    if (wechatBound) {
                        bindTips.setText(getResources().getString(R.string.had_bind));
                    }
                }
            }
        }
    }

    @Override
    public void showRetry() {
    }

    @Override
    public void showMessage(String countDown) {
        // The countdown text is passed on only while the phone view exists and is visible;
        // otherwise it is dropped.
        if (bindPhoneView != null && bindPhoneView.getVisibility() == View.VISIBLE) {
            bindPhoneView.setValidateCode(countDown);
        }
    }

    @Override
    public void setStatus(int status) {

    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void setRefreshing(boolean isRefresh) {

    }

    @Override
    public void showMessageWithTitle(String title, String content) {

    }

    @Override
    public void showOptions() {

    }

    @Override
    public void hideOptions() {

    }

    @Override
    public void setVerify(UserVerify userVerify) {

    }

    @Override
    public int getCurrentTab() {
        return 0;
    }

    @Override
    public void setTabIndex(int index) {

    }
}
