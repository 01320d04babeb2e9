/*
 * Builds the profile panel behind a sliding pane: avatar, name, level, title, credit total, an
 * online-status icon and a menu of entries whose clicks all go to the presenter by view id. The
 * presenter fills it through the SlidingBackgroundView methods, and setStudentInfo(null) switches
 * to the logged-out layout with login, register and settings. A broadcast receiver registered in
 * the constructors keeps the online icon current, and onDestroy must unregister it. Statistics are
 * registered while the panel is open or the host is resumed, and unregistered on close or pause.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.SlidingBackgroundView;
import com.teltano.loochadroid.college.mvp.presenter.SlidingBackgroundPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SlidingBackgroundPresenterImpl;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.campus.StudentRealtimeInfo;
import com.teltano.loochadroid.net.PushToTalkPresence;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DensityUtil;

public class SlidingBackgroundContentView extends BaseLayout<SlidingBackgroundPresenter<SlidingBackgroundView>> implements View.OnClickListener
		, SlidingBackgroundView, HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener {
	//头像。
	private UserAvatarView avatarView;
	//用户名。
	private VerifyNameTextView nameView;
	//等级。
	private LevelView levelView;
	//等级名称。
	private TextView designationView;
	//升级按钮。
	private TextView levelUpView;
	//总积分。
	private TextView totalScoresView;
	//二维码按钮。
	private TextView qrcodeView;
	//钱包按钮。
	private TextView walletView;
	//split line.
	private View divider2;
	//真实姓名按钮。
	private TextView realNameView;
	//档案按钮。
	private TextView userInfoView;
	//设置按钮。
	private TextView settingView;
	//split line.
	private View divider3;
	//新手指南按钮。
	private TextView newerGuideView;
	//登陆按钮。
	private TextView loginView;
	//注册按钮。
	private TextView registerView;
	/**
	 * Shown only while logged in; otherwise it is set INVISIBLE rather than GONE, so it keeps its
	 * space.
	 */
	ImageView onlineStatusView;

	public SlidingBackgroundContentView(Context context) {
		super(context);
		initViews();
	}

	public SlidingBackgroundContentView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SlidingBackgroundContentView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Each constructor runs this once: it inflates the layout, binds the views, wires clicks and
	 * registers the online-status receiver, so each constructed view needs a matching onDestroy.
	 */
	private void initViews(){
		inflate(getContext(), R.layout.layout_sliding_base_background, this);
		avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
		nameView = (VerifyNameTextView) findViewById(R.id.id_name);
		levelView = (LevelView)findViewById(R.id.id_level_area);
		designationView = (TextView)findViewById(R.id.id_designation);
		levelUpView = (TextView)findViewById(R.id.id_level_up);
		totalScoresView = (TextView)findViewById(R.id.id_total_scores);
		qrcodeView = (TextView)findViewById(R.id.id_qrcode);
		walletView = (TextView)findViewById(R.id.id_my_wallet);
		divider2 = findViewById(R.id.id_divider_2);
		realNameView = (TextView)findViewById(R.id.id_real_name);
		userInfoView = (TextView)findViewById(R.id.id_user_info);
		settingView = (TextView)findViewById(R.id.id_setting);
		divider3 = findViewById(R.id.id_divider_3);
		newerGuideView = (TextView)findViewById(R.id.id_newer_guid);
		loginView = (TextView)findViewById(R.id.id_login);
		registerView = (TextView)findViewById(R.id.id_register);
		onlineStatusView = (ImageView) findViewById(R.id.id_online_status);
		avatarView.setDefaultImage(R.drawable.ic_face_avatar);

		// Each id listed must exist in the layout, because a missing one leaves a null entry and
		// setOnClickListener fails on it. onClick forwards only the id, so the presenter tells the
		// entries apart by id.
		View[] views = new View[]{avatarView,qrcodeView,walletView,realNameView,userInfoView,settingView,newerGuideView,loginView,registerView,levelUpView,
				findViewById(R.id.id_emoji_store),findViewById(R.id.id_my_collections),findViewById(R.id.id_scanner),findViewById(R.id.id_my_space),findViewById(R.id.id_friends_news)};
		for(View view : views){
			view.setOnClickListener(this);
		}
		setPresenter(new SlidingBackgroundPresenterImpl());
		IntentFilter onlineStatusFilter = new IntentFilter();
		onlineStatusFilter.addAction(BroadcastActions.onlineStatusAction);
		// This registration lets onlineStatusReceiver update the icon while the view exists; the
		// only unregister is in onDestroy.
		getContext().registerReceiver(onlineStatusReceiver, onlineStatusFilter);
	}

    @Override
    public void setStudentInfo(CacheProfileStudent user) {
        // Null means no logged-in student: only the avatar, settings, login and register stay
        // visible, and the avatar is reset with an empty value.
        if(user == null){
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
            designationView.setVisibility(View.GONE);
            levelUpView.setVisibility(View.GONE);
            totalScoresView.setVisibility(View.GONE);
            qrcodeView.setVisibility(View.GONE);
            walletView.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            realNameView.setVisibility(View.GONE);
            userInfoView.setVisibility(View.GONE);
            settingView.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.GONE);
            newerGuideView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
            registerView.setVisibility(View.VISIBLE);
            avatarView.setAvatar("");
        }else{
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            levelView.setVisibility(View.VISIBLE);
            designationView.setVisibility(View.VISIBLE);
            totalScoresView.setVisibility(View.VISIBLE);
            qrcodeView.setVisibility(View.VISIBLE);
            walletView.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            // Accounts of type 2 get the real-name entry hidden.
            if (AccountManager.getAccountType() == 2) {
                realNameView.setVisibility(View.GONE);
            } else {
                realNameView.setVisibility(View.VISIBLE);
            }
            userInfoView.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            newerGuideView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            registerView.setVisibility(View.GONE);
            nameView.setUserName(user.name,user.userId);
            nameView.setVerifyName(LoochaCookie.isKnownId(AccountManager.getUserId()));
            String name;
            String avatar;
            // The account's name wins over the profile's. The avatar prefers the profile's own and
            // falls back to the account's, and with no account user both come from the profile.
            if (AccountManager.getUser() != null) {
                name = AccountManager.getUser().name;
                if (!TextUtils.isEmpty(user.avatar)) {
                    avatar = user.avatar;
                } else {
                    avatar = AccountManager.getUser().avatar;
                }
            } else {
                name = user.name;
                avatar = user.avatar;
            }
            avatarView.setCacheUser(new CacheUser(AccountManager.getUserId(), name, avatar));
            // A non-empty level must be numeric here, because Integer.parseInt throws
            // NumberFormatException otherwise; setLevel below catches that case.
            if (!TextUtils.isEmpty(user.level)) {
                levelView.setLevel(Integer.parseInt(user.level));
            }
        }
    }

	@Override
	public void updateOnlineStatus() {
		// Only the ONLINE mode name shows the online icon; any other mode, including null, shows
		// the invisible icon.
		if(TextUtils.equals(LoochaCookie.onlineMode , PushToTalkPresence.LoochaOnlineMode.ONLINE.toString())){
			onlineStatusView.setImageResource(R.drawable.ic_online);
		}else{
			onlineStatusView.setImageResource(R.drawable.ic_invisible);
		}
	}

	/**
	 * In immersive mode the top padding equals the status bar height, so the content starts below
	 * the status bar.
	 */
	public void setContentPadding(boolean isImmersive,int statusHeight){
		if(isImmersive){
			setPadding(0, statusHeight, 0, 0);
		}else{
			setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void setLevelTitle(String levelTitle) {
        // An empty title keeps the current text, whereas setRealtimeInfo clears it.
        if (StringUtils.isEmpty(levelTitle)) {
        } else {
			designationView.setText(levelTitle);
        }
	}

	@Override
	public void setRealtimeInfo(StudentRealtimeInfo info) {
		// info must be non-null. An empty title or credit sum clears the old text, while an empty
		// level leaves the level unchanged.
		if(!TextUtils.isEmpty(info.level)){
			levelView.setLevel(Integer.parseInt(info.level));
		}
		if(!TextUtils.isEmpty(info.honorary_title)){
			designationView.setText(info.honorary_title);
		}else{
			designationView.setText("");
		}
		if(!TextUtils.isEmpty(info.credit_sum)){
			totalScoresView.setText(info.credit_sum);
		}else{
			totalScoresView.setText("");
		}
	}

	@Override
	public void setLevel(String strLevel) {
		try {
			levelView.setLevel(Integer.parseInt(strLevel));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取是否能够升级，
	 */
	@Override
	public void setLevelUp(CreditManage creditManage) {
		int addCreditSum = 0;
		int nextLevelCredit = 0;
		if (creditManage != null) {
			addCreditSum = DensityUtil.toInt(creditManage.add_credit_sum);
			nextLevelCredit = DensityUtil.toInt(creditManage.next_level_credit);
		} else {
			CacheProfileStudent profileStudent = CollegeConfig.getProfileStudent();
			try {
				String totalScore = profileStudent.add_credit_sum;
				String nexLevelCredit = profileStudent.next_level_credit;
				addCreditSum = Integer.valueOf(totalScore);
				nextLevelCredit = Integer.valueOf(nexLevelCredit);
			} catch (Exception e) {
				addCreditSum = 0;
				nextLevelCredit = 0;
			}
		}
		// -1 treats the added credit as equal to the next level's, so the button shows whenever
		// nextLevelCredit is not zero.
		if(addCreditSum == -1){
			addCreditSum = nextLevelCredit;
		}
		boolean enabled = (addCreditSum !=0 && addCreditSum >= nextLevelCredit);
		setLevelupEnabled(enabled);
	}

	@Override
	public void setLevelUpClickable(boolean clickAble) {
		levelUpView.setClickable(clickAble);
	}

	@Override
	public void setLevelupEnabled(boolean enabled) {
		levelUpView.setVisibility(enabled?View.VISIBLE:View.GONE);
	}

	public void refresh(){
		if(avatarView!=null){
			avatarView.refreshAvatar();
		}
	}

	@Override
	public void onClick(View v) {
		getPresenter().handleClick(v.getId());
	}

	/**
	 * Acts only on onlineStatusAction and updates the icon the same way onPanelOpened does.
	 */
	private BroadcastReceiver onlineStatusReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = intent;
			String action = i.getAction();
			if (TextUtils.equals(action, BroadcastActions.onlineStatusAction)) {
				if(AccountManager.isLoggedIn()){
					onlineStatusView.setVisibility(View.VISIBLE);
					updateOnlineStatus();
				}else{
					onlineStatusView.setVisibility(View.INVISIBLE);
				}
			}
			
		}
	};

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public void onPanelOpened(View panel) {
		if(AccountManager.isLoggedIn()){
			onlineStatusView.setVisibility(View.VISIBLE);
			updateOnlineStatus();
		}else{
			onlineStatusView.setVisibility(View.INVISIBLE);
		}
		// Paired with unregisterStatistics in onPanelClosed, in the same way that onResume pairs
		// with onPause.
		registerStatistics();
	}

	@Override
	public void onPanelClosed(View panel) {
		unregisterStatistics();
	}

	@Override
	public void onResume() {
		super.onResume();
		registerStatistics();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterStatistics();
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this must run once per construction. It runs before the superclass
		// teardown.
		if(onlineStatusReceiver!=null){
			getContext().unregisterReceiver(onlineStatusReceiver);
		}
		super.onDestroy();
	}
}
