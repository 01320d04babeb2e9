package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;

/**
 * The tabs of the college bind-accounts page: the phone number (a BindAccountControl) and the QQ,
 * Sina, Renren and WeChat accounts. A platform tab shows whether that account is bound and a bind
 * button tagged (R.id.position) with the platform's number (1, 2, 3, 7), which the host handles.
 * The bound accounts are those AccountManager keeps ("01_", "02_", "03_", "07_" + the account).
 */
public class TabBindControl extends LinearLayout implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.id_campus_bind_0, R.id.id_campus_bind_1, R.id.id_campus_bind_2,
            R.id.id_campus_bind_3, R.id.id_campus_bind_4};
    private static final int[] INDICATOR_IDS = {R.id.id_campus_bind_indicator_0, R.id.id_campus_bind_indicator_1,
            R.id.id_campus_bind_indicator_2, R.id.id_campus_bind_indicator_3, R.id.id_campus_bind_indicator_4};
    /** The platform number of each tab; the phone tab has none. */
    private static final int[] PLATFORMS = {0, 1, 2, 3, 7};

    private View.OnClickListener bindClickListener;
    private RelativeLayout contentLayout;
    private BindAccountControl phoneControl;
    private View bindView;
    private ImageView bindIcon;
    private TextView bindTips;
    private View bindGroup;
    private int currentTab = -1;
    private boolean qqBound;
    private boolean sinaBound;
    private boolean renrenBound;
    private boolean weixinBound;

    public TabBindControl(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setBindClickListener(View.OnClickListener listener) {
        bindClickListener = listener;
    }

    public void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_bind_tab, this, true);
        contentLayout = (RelativeLayout) findViewById(R.id.id_campus_bind_content);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        refresh();
    }

    public boolean isQQBound() {
        return qqBound;
    }

    public boolean isSinaBound() {
        return sinaBound;
    }

    public boolean isRenrenBound() {
        return renrenBound;
    }

    public boolean isWeixinBound() {
        return weixinBound;
    }

    /**
     * Reads the bound accounts again and shows the first tab still to bind: the phone tab is
     * hidden once a number is bound (an entry without "_"), or when the user signed in with it.
     */
    public void refresh() {
        refreshBindState();
        currentTab = -1;
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (findViewById(TAB_IDS[i]).getVisibility() == VISIBLE) {
                selectTab(i);
                break;
            }
        }
    }

    public void refreshBindState() {
        qqBound = sinaBound = renrenBound = weixinBound = false;
        String login = AccountManager.getAccount();
        boolean phoneBound = login != null && login.indexOf("_") == -1;
        String[] accounts = AccountManager.getBindInfos();
        if (accounts != null) {
            for (String account : accounts) {
                if (account.indexOf("_") == -1) {
                    phoneBound = true;
                }
                qqBound |= account.startsWith("01_");
                sinaBound |= account.startsWith("02_");
                renrenBound |= account.startsWith("03_");
                weixinBound |= account.startsWith("07_");
            }
        }
        findViewById(TAB_IDS[0]).setVisibility(phoneBound ? GONE : VISIBLE);
        if (currentTab > 0) {
            showTab();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId() && currentTab != i) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < INDICATOR_IDS.length; i++) {
            findViewById(INDICATOR_IDS[i]).setVisibility(i == tab ? VISIBLE : GONE);
        }
        showTab();
    }

    private void showTab() {
        contentLayout.removeAllViews();
        if (currentTab == 0) {
            if (phoneControl == null) {
                phoneControl = new BindAccountControl(getContext());
                phoneControl.initViews();
                phoneControl.setParentView(this);
            }
            contentLayout.addView(phoneControl);
            return;
        }
        if (bindView == null) {
            bindView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bind_view, null);
            bindIcon = (ImageView) bindView.findViewById(R.id.id_campus_bind_icon);
            bindTips = (TextView) bindView.findViewById(R.id.id_campus_bind_tips);
            bindGroup = bindView.findViewById(R.id.id_third_bind_group);
            bindGroup.setOnClickListener(bindClickListener);
        }
        int platform = PLATFORMS[currentTab];
        bindGroup.setTag(R.id.position, platform);
        boolean bound;
        int name;
        switch (platform) {
            case 1:
                bound = qqBound;
                name = R.string.str_qq;
                bindIcon.setImageResource(R.drawable.ic_tencent_b);
                break;
            case 2:
                bound = sinaBound;
                name = R.string.str_sina;
                bindIcon.setImageResource(R.drawable.ic_sina_b);
                break;
            case 3:
                bound = renrenBound;
                name = R.string.str_renren;
                bindIcon.setImageResource(R.drawable.ic_renren_b);
                break;
            default:
                bound = weixinBound;
                name = R.string.str_weixin;
                bindIcon.setImageResource(R.drawable.ic_weichat);
                break;
        }
        bindTips.setText(bound ? getResources().getString(R.string.had_bind)
                : getResources().getString(R.string.bind_account_tip, getResources().getString(name)));
        contentLayout.addView(bindView);
    }
}
