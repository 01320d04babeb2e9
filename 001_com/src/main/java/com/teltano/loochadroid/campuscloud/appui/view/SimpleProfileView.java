/*
 * A custom Android layout that renders one user's profile card: it inflates layout_profile, binds
 * its child views, and installs a UserProfilePresenter with the avatar view's presenter as a
 * sub-presenter. Data arrives through the UserProfileView callbacks (setCacheUser, showStudent,
 * setRealtimeInfo, showPhotos, showStatus), which fill in text and icons and switch areas between
 * clickable and not. Taps come back through onClick, which maps each view id to a presenter call.
 * The held cacheUser is the shared state: setCacheUser must run first, because onClick ignores
 * every tap while it is null and updateRelation writes to it directly.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VisitorActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserProfilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.UserProfileView;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.LevelView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SimpleProfileView extends BaseLayout<VisitorActionPresenter<UserProfileView>> implements View.OnClickListener, UserProfileView {

	private UserAvatarView avatarView;

	private TextView nameView;
	private LevelView levelView;
	private TextView honoraryView;
	private TextView constellationView;

	private TextView praiseView;
	private TextView loveView;
	private TextView giftView;
	private TextView remindView;

	private View praiseArea,loveArea,giftArea,remindArea;
	private ImageView praiseIcon,loveIcon,giftIcon,remindIcon;

	private View moreButton;
	private View detailArea;
	private View realNameTitle,hometownTitle,facultyTitle,intakeTitle;
	private TextView realName;
	private TextView hometown;
	private TextView faculty;
	private TextView intake;
	private TextView school;

	private View signArea;
	private TextView signature;
	private TextView birthItem;

	private View albums;
	private LoadableImageView photo3;
	private LoadableImageView photo2;
	private LoadableImageView photo1;
	private View arrow;

	private TextView sendButton;
	private TextView addButton;
	private TextView spaceButton;
	private TextView deleteGroupMemberButton;
	private TextView heartDistanceButton;

	//禁止点击效果
	private ViewGroup region;

	/**
	 * Bound to the main looper so the delayed runnable in bindViews re-enables the region's
	 * children on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private View arrowSmall;
	private View checkView;
	private TextView onlineBuzzing;
	private TextView nearbyBuzzing;


	public SimpleProfileView(Context context) {
		super(context);
		init();
	}
	public SimpleProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Delegates to the two-argument constructor, so init runs exactly once and defaultStyle is not
	 * passed on.
	 */
	public SimpleProfileView(Context context, AttributeSet attrs, int defaultStyle) {
		this(context, attrs);
	}

	/**
	 * Order matters here: the views must be inflated and bound before the presenter is set,
	 * because addSubPresenter reads avatarView, which bindViews assigns.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_profile, this, true);
		bindViews();
		setPresenter(new UserProfilePresenter());
		getPresenter().addSubPresenter(avatarView.getPresenter());
	}

	/**
	 * Looks up every child view and registers this class as the click listener. Most interactive
	 * areas then start unclickable, and data callbacks enable them later once their content is
	 * known.
	 */
	private void bindViews() {
		avatarView = UserAvatarView.findAvatarView(this);
		nameView = (TextView) findViewById(R.id.id_name);
		levelView = (LevelView)findViewById(R.id.id_level);
		honoraryView = (TextView) findViewById(R.id.id_honorary);
		constellationView = (TextView) findViewById(R.id.id_constellation);

		praiseView = (TextView) findViewById(R.id.id_praise);
		loveView = (TextView) findViewById(R.id.id_love);
		giftView = (TextView) findViewById(R.id.id_gift);
		remindView = (TextView) findViewById(R.id.id_remind);

		praiseArea = findViewById(R.id.id_praise_area);
		loveArea = findViewById(R.id.id_love_area);
		giftArea = findViewById(R.id.id_gift_area);
		remindArea = findViewById(R.id.id_remind_area);

		praiseIcon = (ImageView) findViewById(R.id.id_image2);
		loveIcon = (ImageView) findViewById(R.id.id_image1);
		giftIcon = (ImageView) findViewById(R.id.id_image3);
		remindIcon = (ImageView) findViewById(R.id.id_image4);

		moreButton = findViewById(R.id.id_more);
		detailArea = findViewById(R.id.id_detail_area);
		realNameTitle = findViewById(R.id.id_real_name_title);
		realName = (TextView) findViewById(R.id.id_real_name);
		hometownTitle = findViewById(R.id.id_hometown_title);
		hometown = (TextView) findViewById(R.id.id_hometown);
		facultyTitle = findViewById(R.id.id_faculty_title);
		faculty = (TextView) findViewById(R.id.id_faculty);
		intakeTitle = findViewById(R.id.id_intake_title);
		intake = (TextView) findViewById(R.id.id_intake);
		school = (TextView) findViewById(R.id.id_school);

		signArea = findViewById(R.id.id_sign);
		signature = (TextView) findViewById(R.id.id_signature);
		birthItem = (TextView) findViewById(R.id.id_birth_item);

		albums = findViewById(R.id.id_albums);
		photo3 = (LoadableImageView) findViewById(R.id.id_photo_3);
		photo2 = (LoadableImageView) findViewById(R.id.id_photo_2);
		photo1 = (LoadableImageView) findViewById(R.id.id_photo_1);
		// Each thumbnail shows the loading placeholder until showPhotos calls load on it.
		photo1.setDefaultImage(R.drawable.ic_thumb_loading_default);
		photo2.setDefaultImage(R.drawable.ic_thumb_loading_default);
		photo3.setDefaultImage(R.drawable.ic_thumb_loading_default);
		arrow = findViewById(R.id.id_arrow);

		sendButton = (TextView) findViewById(R.id.id_send);
		addButton = (TextView) findViewById(R.id.id_add);
		spaceButton = (TextView) findViewById(R.id.id_space);
		deleteGroupMemberButton = (TextView) findViewById(R.id.id_delete_group_member);
		heartDistanceButton = (TextView) findViewById(R.id.id_heart_distance);

		praiseArea.setOnClickListener(this);
		loveArea.setOnClickListener(this);
		giftArea.setOnClickListener(this);
		deleteGroupMemberButton.setOnClickListener(this);
		heartDistanceButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		signArea.setOnClickListener(this);
		albums.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		spaceButton.setOnClickListener(this);
		remindArea.setOnClickListener(this);
		photo3.setClickable(false);
		photo2.setClickable(false);
		photo1.setClickable(false);
		praiseArea.setClickable(false);
		loveArea.setClickable(false);
		giftArea.setClickable(false);
		// The avatar starts with no listener. showStudent later installs one that shares the
		// avatar image.
		avatarView.setOnClickListener(null);
		avatarView.setClickable(false);
		signArea.setClickable(false);
		albums.setClickable(false);

		arrowSmall = findViewById(R.id.id_arrow_small);
		checkView = findViewById(R.id.id_check);

		onlineBuzzing = (TextView) findViewById(R.id.id_online_buzzing);
		nearbyBuzzing = (TextView) findViewById(R.id.id_nearby_buzzing);

		onlineBuzzing.setOnClickListener(this);
		nearbyBuzzing.setOnClickListener(this);

		loveIcon.setImageResource(R.drawable.icon_love);
		// Initial counters read "(0)" until setRealtimeInfo replaces them with server counts.
		loveView.setText(getContext().getResources().getString(R.string.realtime_love)+ " (0)");

		praiseIcon.setImageResource(R.drawable.icon_boast);
		praiseView.setText(getContext().getResources().getString(R.string.realtime_praise)+ " (0)");

		giftIcon.setImageResource(R.drawable.icon_gift);
		giftView.setText(getContext().getResources().getString(R.string.to_send_gift)+ " (0)");

		remindIcon.setImageResource(R.drawable.icon_remind_unselect);
		remindView.setText(getContext().getResources().getString(R.string.vibration_remind));
		//禁止点击效果
		region = (ViewGroup) findViewById(R.id.id_region_0);
		// All children of id_region_0 are made unclickable at once, and the runnable below turns
		// them clickable again 800 ms later. This also overrides any setClickable(false) made
		// earlier in this method on views that are direct children of that region.
		for(int i=0;i<region.getChildCount();i++){
			region.getChildAt(i).setClickable(false);
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<region.getChildCount();i++){
					region.getChildAt(i).setClickable(true);
				}
			}
		};
		handler.postDelayed(runnable,800);

	}

	/**
	 * The user this card currently shows. It is replaced when a different userId arrives and
	 * merged in place when the same userId arrives again.
	 */
	private CacheUser cacheUser;
	@Override
	public void setCacheUser(CacheUser user) {
		// A null user or an empty userId leaves the view and cacheUser untouched.
		if(user == null || TextUtils.isEmpty(user.getUserId())){
			return;
		}
		// The blocked flag is taken from the local block list before the user is stored or merged,
		// so later readers of cacheUser see the current block state.
		user.setUserBlocked(ProcessorFactory.getProcessor(BlockListProcessor.class).isUserBlocked(user.getUserId()));
		// For the same userId, only name and avatar are refreshed on the held object.
		// friendRecordId is copied only when the held one is empty, so a known record id is never
		// overwritten. The avatar and name below still render from the incoming user, not the
		// merged one.
		if(cacheUser != null && TextUtils.equals(cacheUser.userId, user.userId)){
			cacheUser.update(user.name,user.avatar);
			if(TextUtils.isEmpty(cacheUser.friendRecordId)){
				cacheUser.friendRecordId = user.friendRecordId;
			}
		}else{
			cacheUser = user;
		}
		avatarView.setCacheUser(user);
		String alias = user.getAlias();
		// When an alias is set and differs from the raw name, the name is truncated via
		// truncateByWidth(user.name, 14, ...) and followed by the display name in parentheses. For
		// example, a long name plus the alias "Al" gives the truncated name, then "(", the display
		// name, then ")".
		if (!TextUtils.isEmpty(alias) && !TextUtils.equals(user.name,alias)){
			nameView.setText(CommonTextUtils.truncateByWidth(user.name, 14, LoochaApplication.getInstance().getString(R.string.one_char_with_three_dot), false) + "("+ user.getDisplayName() +")");
		}else {
			nameView.setText(user.getDisplayName());
		}
		LoochaNavigation.setVerifyNameText(nameView,user.getUserId());
		updateRelation(user.relation, user.isOfficial);
		// The presenter is told to load data for this userId, which drives the later callbacks
		// such as showStudent and setRealtimeInfo.
		getPresenter().openLink(user.getUserId());
	}

	@Override
	public void setFollowed(boolean isFollowed) {
		if (cacheUser != null){
		    cacheUser.setUserBlocked(isFollowed);
		}
	}

	/**
	 * Precondition: cacheUser must be non-null, since the relation is written into it first. The
	 * space button always shows. When logged in, both action buttons start hidden: relation 2
	 * shows both, 3 and 4 show only the message button, and any other value leaves both hidden. An
	 * official account never shows the add button. When logged out, both buttons show with the
	 * relation-2 labels.
	 */
	public void updateRelation(int relation,boolean isOfficial){
		cacheUser.relation = relation;
		spaceButton.setVisibility(View.VISIBLE);
		spaceButton.setText(R.string.option_menu_space);
		if(LoochaCookie.isLoggedIn()){
			sendButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			switch (relation){
				case 2:
					sendButton.setVisibility(View.VISIBLE);
					sendButton.setText(R.string.pickup_ta);
					addButton.setVisibility(View.VISIBLE);
					addButton.setText(R.string.option_menu_add);
					break;
				case 3:
					sendButton.setVisibility(View.VISIBLE);
					sendButton.setText(R.string.option_menu_send_msg);
					break;
				case 4:
					sendButton.setVisibility(View.VISIBLE);
					sendButton.setText(R.string.option_menu_send_msg);
					break;
				default:
					break;
			}
			if (isOfficial){
				addButton.setVisibility(View.GONE);
			}
		}else{
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setText(R.string.pickup_ta);
			addButton.setVisibility(View.VISIBLE);
			addButton.setText(R.string.option_menu_add);
		}
	}

	private Intent getUserIntent(){
		Intent intent = new Intent();
		intent.putExtra("cache_user",cacheUser);
		return intent;
	}

	@Override
	public void setUserAlias(String userAlias) {
		if (!TextUtils.isEmpty(userAlias)){
			nameView.setText(userAlias);
		}
	}

	@Override
	public void setTags(List<PersonalityTag> tags) {

	}

	@Override
	public void showStudent(final CacheStudent student) {
		if (student.gender == 1){
			nameView.setTag(R.id.id_drawable_right,getResources().getDrawable(R.drawable.ic_boy_blue));
			LoochaNavigation.setVerifyNameText(nameView,student.user_id);
		}else if (student.gender == 2){
			nameView.setTag(R.id.id_drawable_right,getResources().getDrawable(R.drawable.ic_girl_red));
			LoochaNavigation.setVerifyNameText(nameView,student.user_id);
		}
		levelView.setLevel(student.getLevel());
		honoraryView.setText(student.honorary_title);
		if (student.constellation != null){
			constellationView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(student.constellation.getIconRes()),null,null,null);
			constellationView.setText(student.constellation.getName());
		}
		school.setText(student.school);
		signature.setText(student.signature);
		// A non-empty signature gets a right arrow and makes the signature area tappable. An empty
		// one disables the tap but leaves any earlier arrow drawable in place.
		if (!TextUtils.isEmpty(student.signature)){
			signature.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.pager_unright,0);
			signArea.setClickable(true);
		}else{
			signArea.setClickable(false);
		}
		// A birthday of zero or below leaves the birthday text unchanged.
		if (0L < student.getBirthday()){
			birthItem.setText(DateUtil.formatDateOnly(student.getBirthday()));
		}

		boolean isRealNameEmpty = TextUtils.isEmpty(student.real_name);
		boolean isHomeProvinceEmpty = TextUtils.isEmpty(student.birth_province);
		boolean isHomeCityEmpty = TextUtils.isEmpty(student.birth_city);
		boolean isFacultyEmpty = TextUtils.isEmpty(student.faculty);
		boolean isSchoolClassEmpty = TextUtils.isEmpty(student.school_class);
		boolean isSchoolYearEmpty = TextUtils.isEmpty(student.school_year);

		//都为空不显示按钮
		if (isRealNameEmpty&&isHomeProvinceEmpty&&isHomeCityEmpty && isFacultyEmpty && isSchoolClassEmpty && isSchoolYearEmpty){
			moreButton.setVisibility(View.GONE);
		}else {
			moreButton.setVisibility(View.VISIBLE);
			//显示真实姓名
			if (!isRealNameEmpty){
				realNameTitle.setVisibility(View.VISIBLE);
				realName.setVisibility(View.VISIBLE);
				realName.setText(student.real_name);
			}else {
				realNameTitle.setVisibility(View.GONE);
				realName.setVisibility(View.GONE);
			}
			//显示家乡
			if (isHomeProvinceEmpty&&isHomeCityEmpty){
				hometownTitle.setVisibility(View.GONE);
				hometown.setVisibility(View.GONE);
			}else {
				hometownTitle.setVisibility(View.VISIBLE);
				hometown.setVisibility(View.VISIBLE);
				// The two parts are joined by a single space even when one is empty. For example,
				// an empty province with the city "Hangzhou" yields " Hangzhou".
				hometown.setText((isHomeProvinceEmpty?"":student.birth_province)+" "+(isHomeCityEmpty?"":student.birth_city));
			}
			
			//显示专业、班级
			if (isFacultyEmpty&& isSchoolClassEmpty){
				facultyTitle.setVisibility(View.GONE);
				faculty.setVisibility(View.GONE);
			}else {
				facultyTitle.setVisibility(View.VISIBLE);
				faculty.setVisibility(View.VISIBLE);
				faculty.setText((isFacultyEmpty ? "" : student.faculty) + " " + (isSchoolClassEmpty ? "" : student.school_class));
			}
			//显示入学年份
			if (!isSchoolYearEmpty){
				intakeTitle.setVisibility(View.VISIBLE);
				intake.setVisibility(View.VISIBLE);
				intake.setText(getContext().getResources().getString(R.string.year_suffix,student.school_year));
			}else {
				intakeTitle.setVisibility(View.GONE);
				intake.setVisibility(View.GONE);
			}
		}
		// The click handler captures this student. A later showStudent call replaces the listener
		// with one bound to the new student.
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is shared when either avatar URL is blank, or when the user is an admin
				// campus account.
				if (CommonTextUtils.isBlank(student.avatar) || CommonTextUtils.isBlank(student.savatar)){
					return;
				}
				if (LoochaCookie.isAdminCampus(student.user_id)) {
					return;
				}
				ArrayList<SyncFile> list = new ArrayList<>();
				// Builds a single-file list: the small avatar is both uri and local_uri, the full
				// avatar is sub_uri, and type is the string "3". It is handed to the presenter
				// together with the tapped view.
				SyncFile syncFile = new SyncFile();
				syncFile.uri = student.savatar;
				syncFile.sub_uri = student.avatar;
				syncFile.local_uri = student.savatar;
				syncFile.type = String.valueOf(3);
				list.add(syncFile);
				getPresenter().shareFiles(list,v);
			}
		});
	}

	@Override
	public void setPhotoUrls(List<String> photoUrls) {

	}

	@Override
	public void setRealtimeInfo(CacheStudent student) {
		if (student != null){
			loveArea.setClickable(true);
			//判断是否已经爱心
			if (ConvertUtil.stringToInt(student.realtimeInfo.relationId) > 0){
				loveIcon.setImageResource(R.drawable.icon_loved);
				loveView.setText(getContext().getResources().getString(R.string.dismiss_love)+ " ("+ConvertUtil.stringToInt(student.realtimeInfo.relationed_count)+")");
			}else {
				loveIcon.setImageResource(R.drawable.icon_love);
				loveView.setText(getContext().getResources().getString(R.string.realtime_love)+ " ("+ConvertUtil.stringToInt(student.realtimeInfo.relationed_count)+")");
			}
			boolean hasPraise = ConvertUtil.stringToBoolean(student.realtimeInfo.praise_flag);
			//判断是否已经点赞
			praiseArea.setClickable(!hasPraise);
			if(hasPraise){
				praiseArea.setClickable(false);
				praiseIcon.setImageResource(R.drawable.icon_boasted);
				praiseView.setText(getContext().getResources().getString(R.string.realtime_has_praise)+ " ("+ConvertUtil.stringToInt(student.realtimeInfo.praise_count)+")");
			}else{
				praiseIcon.setImageResource(R.drawable.icon_boast);
				praiseView.setText(getContext().getResources().getString(R.string.realtime_praise)+ " ("+ConvertUtil.stringToInt(student.realtimeInfo.praise_count)+")");
			}

			giftArea.setClickable(true);
			giftIcon.setImageResource(R.drawable.icon_gift);
			giftView.setText(getContext().getResources().getString(R.string.to_send_gift)+ " ("+ConvertUtil.stringToInt(student.realtimeInfo.gift_count)+")");

			if (!TextUtils.isEmpty(student.getLevel()+"")){
				levelView.setLevel(student.getLevel());
			}
			if (!TextUtils.isEmpty(student.honorary_title)){
				honoraryView.setText(student.honorary_title);
			}

			// showStatus already sets checkView and arrowSmall from the same visitor lookup. The
			// check below can only make them visible again.
			showStatus(student.user_id);
			if (ProcessorFactory.getProcessor(VisitorPresenter.class).getCacheVisitor(student.user_id) != null) {
				checkView.setVisibility(View.VISIBLE);
				arrowSmall.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void showTagsLoading() {
		// Re-enables the love area, which onClick disables when it is tapped.
		loveArea.setClickable(true);
	}

	@Override
	public void showRealtimeLoading() {
		// Re-enables the praise area, which onClick disables when it is tapped.
		praiseArea.setClickable(true);
	}

	@Override
	public void showPhotos(List<CachePhoto> photos) {
		photo3.setVisibility(View.INVISIBLE);
		photo2.setVisibility(View.INVISIBLE);
		photo1.setVisibility(View.INVISIBLE);
		arrow.setVisibility(View.GONE);
		int count = photos!= null?photos.size():0;
		if(count <=0){
			return;
		}
		// The cases fall through on purpose, so at most the first three photos load, each into its
		// own slot. For example, with 2 photos, case 2 fills photo2 from index 1, then case 1
		// fills photo1 from index 0 and shows the arrow. A photo without message content keeps its
		// slot invisible.
		switch (Math.min(count, 3)) {
		case 3:
			CachePhoto cachePhoto3 = photos.get(2);
			CachePhoto.PhotoContent message_content3 = cachePhoto3.getMessage_content();
			if(message_content3 != null){
				photo3.setVisibility(View.VISIBLE);
				photo3.load(message_content3.thumb_1_url);
			}
		case 2:
			CachePhoto cachePhoto2 = photos.get(1);
			CachePhoto.PhotoContent message_content2 = cachePhoto2.getMessage_content();
			if(message_content2 != null){
				photo2.setVisibility(View.VISIBLE);
				photo2.load(message_content2.thumb_1_url);
			}
		case 1:
			CachePhoto cachePhoto1 = photos.get(0);
			CachePhoto.PhotoContent message_content1 = cachePhoto1.getMessage_content();
			if(message_content1 != null){
				photo1.setVisibility(View.VISIBLE);
				photo1.load(message_content1.thumb_1_url);
			}
			// The arrow and album tap are enabled whenever the list is non-empty, even if no
			// thumbnail had content.
			arrow.setVisibility(View.VISIBLE);
			albums.setClickable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the presenter to load the given user without going through setCacheUser, so cacheUser
	 * stays unchanged.
	 */
	public void setUserId(String userId) {
		getPresenter().openLink(userId);
	}

	public void setUser(CacheUser user) {
		setCacheUser(user);
	}

	/**
	 * Passes the type through unchanged as the presenter's position.
	 */
	public void setType(int type) {
		getPresenter().setPosition(type);
	}

	public void refresh() {
		getPresenter().refresh();
	}
	@Override
	public void onClick(View v) {
		if (cacheUser == null){
			return;
		}
		CacheVisitor cacheVisitor = ProcessorFactory.getProcessor(VisitorPresenter.class).getCacheVisitor(cacheUser.getUserId());
		ChatFriend chatFriend = cacheUser.getChatFriend();
		switch (v.getId()) {
			case R.id.id_praise_area:
				// The area is disabled before the request starts, which blocks repeated taps. It
				// becomes clickable again through showRealtimeLoading or setRealtimeInfo.
				v.setClickable(false);
				getPresenter().praise();
				break;
			case R.id.id_love_area:
				loveArea.setClickable(false);
				getPresenter().clearAll();
				break;
			case R.id.id_gift_area:
				getPresenter().blockUser(cacheUser);
				break;
			case R.id.id_more:
				// Toggles the detail rows that showStudent filled in.
				if (detailArea.getVisibility() == View.VISIBLE){
					detailArea.setVisibility(View.GONE);
				}else {
					detailArea.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.id_sign:
				getPresenter().muteChat(chatFriend);
				break;
			case R.id.id_albums:
				getPresenter().openPhotoWall();
				break;
			case R.id.id_send://发信
			    // The send button's action depends on the relation, matching the labels
			    // updateRelation gave it: relation 2 calls deleteChat, and any other relation
			    // calls openChat.
			    if (cacheUser.relation == 2){
					getPresenter().deleteChat(chatFriend);
			    }else{
					getPresenter().openChat(chatFriend);
				}
				break;
			case R.id.id_add://加好友
			    // Relation 2 opens the user. Every other relation calls cancelEdit.
			    if (cacheUser.relation == 2) {
					getPresenter().openUser(cacheUser);
				}else{
					getPresenter().cancelEdit();
				}
				break;
			case R.id.id_space://个人空间
				getPresenter().pinChat(chatFriend);
				break;
			case R.id.id_delete_group_member://删除
				getPresenter().scrollToTop();
				break;
			case R.id.id_heart_distance://心跳
				getPresenter().followUser(cacheUser);
				break;
			case R.id.id_remind_area:
				getPresenter().markRead();
				break;
			case R.id.id_nearby_buzzing:
				getPresenter().openVisitor(cacheVisitor);
				break;
			case R.id.id_online_buzzing:
				getPresenter().removeVisitor(cacheVisitor);
				break;
			default:
				break;
		}
	}
	@Override
	public void showPhotosLoading() {
		new Intent().putExtra("fstate", false);
	}

	@Override
	public void showPhotoCount(int visibility) {
		deleteGroupMemberButton.setText(R.string.simple_profile_delete_group_member);
		deleteGroupMemberButton.setVisibility(visibility);
	}

	@Override
	public void showTagCount(int visibility) {
		heartDistanceButton.setText(R.string.heart_beat_distance);
		heartDistanceButton.setVisibility(visibility);
	}

	@Override
	public void showStatus(String userID) {
		CacheVisitor visitor = ProcessorFactory.getProcessor(VisitorPresenter.class).getCacheVisitor(userID);
		if (visitor == null){
			remindIcon.setImageResource(R.drawable.icon_remind_unselect);
			remindView.setText(getContext().getResources().getString(R.string.vibration_remind));
			checkView.setVisibility(View.GONE);
			arrowSmall.setVisibility(View.GONE);
		}else {
			remindIcon.setImageResource(R.drawable.icon_remind_select);
			remindView.setText(getContext().getResources().getString(R.string.vibration_remind_already));
			checkView.setVisibility(View.VISIBLE);
			arrowSmall.setVisibility(View.VISIBLE);
			if ((visitor.getSwitch_value() & 1) > 0){
				onlineBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_checked,0,0,0);
			}else {
				onlineBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_normal,0,0,0);
			}
			if ((visitor.getSwitch_value() & 2) > 0){
				nearbyBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_checked,0,0,0);
			}else {
				nearbyBuzzing.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_check_buzzing_normal,0,0,0);
			}
		}
	}
}
