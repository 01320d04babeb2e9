/*
 * Shows the signed-in student's profile header: avatar, name, gender icon, level, honorary title
 * and credit total. initViews binds the child views by id and then fills them at once from
 * CollegeConfig.getStudentProfile(). When no profile is available, every view keeps what the
 * layout gave it. Subclasses may supply a different layout through getInflateLayout, but it must
 * still contain every id looked up here.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StringUtils;

public class UserMessageHeaderControl extends AbstractAsyncControl {

	private LoadableImageView avatarView;
	private TextView nameView;
	private ImageView genderView;
	private LevelView levelView;
	private TextView titleView;
	private TextView creditView;

	public UserMessageHeaderControl(Context context) {
		super(context);
	}

	public UserMessageHeaderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews(Context context) {
		// Views are looked up only after super.initViews, and loadProfile runs last because it
		// writes into every field assigned here.
		super.initViews(context);
		avatarView = (LoadableImageView) findViewById(R.id.id_loocha_item_avatar);
		nameView = (TextView) findViewById(R.id.id_loocha_item_name);
		genderView = (ImageView) findViewById(R.id.id_loocha_item_sex);
		levelView = (LevelView) findViewById(R.id.id_campus_level_view);
		titleView = (TextView) findViewById(R.id.id_campus_title);
		creditView = (TextView) findViewById(R.id.id_campus_credit);
		loadProfile();
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_user_message_header;
	}

	protected void loadProfile() {
		CacheProfileStudent student = CollegeConfig.getStudentProfile();
		if (student != null) {
			String avatar = student.avatar;
			String savatar = student.savatar;
			String name = student.name;

			// For the app's own account, the launcher icon and the app account's name replace the
			// profile's avatar and name.
			if (AccountManager.isAppAccount(student.userId)) {
				avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
				name = AccountManager.getAppAccount().name;
			} else {
				avatarView.loadImage(avatar);
			}
			nameView.setText(name);
			// Runs after setText, so it receives the view with the chosen name already in it.
			LoochaNavigation.setVerifyNameText(nameView,student.userId);
			setGender(student.gender);
			setLevel(student.level);
			setTitle(student.honorary_title);
			setCredit(student.credit_sum);
		}
	}

	/**
	 * A gender of 1 shows the boy icon and 2 shows the girl icon. Any other value hides the icon
	 * with INVISIBLE, so it still keeps its space in the row.
	 */
	private void setGender(int gender) {
		genderView.setVisibility(View.VISIBLE);
		if (1 == gender) {
			genderView.setImageResource(R.drawable.ic_boy_blue);
		} else if (2 == gender) {
			genderView.setImageResource(R.drawable.ic_girl_red);
		} else {
			genderView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The level arrives as decimal text: "7" becomes setLevel(7). Null or non-numeric text makes
	 * parseInt throw NumberFormatException, which leaves the level view unchanged.
	 */
	public void setLevel(String level) {
		try {
			levelView.setLevel(Integer.parseInt(level));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty title keeps the text already in the view instead of clearing it.
	 */
	public void setTitle(String title) {
		if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	private void setCredit(String credit) {
		creditView.setText(credit);
	}
}
