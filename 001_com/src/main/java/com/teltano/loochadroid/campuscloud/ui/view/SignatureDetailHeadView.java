/*
 * Renders the header of a signature detail screen. Every constructor inflates the layout, caches
 * its views and attaches a SignaturePresenter. showSpaceBase then fills in the publisher's avatar,
 * name, post time and signature text. It also shows gender, school, age and constellation badges,
 * and hides each badge whose data is missing, out of range or unparsable.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.mvp.view.SelectionView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BaseItemPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SignaturePresenter;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.DateUtil;

/**
 * The class is its own SelectionView, so the presenter set in initView reports back to this
 * header.
 */
public class SignatureDetailHeadView extends DetailHeadBase<CacheSignature, BaseItemPresenter<CacheSignature, SelectionView<CacheSignature>>> implements SelectionView<CacheSignature> {

    private UserAvatarView avatarView;
    private VerifyNameTextView nameText;
    private TextView timeText;
    private TextView signatureText;
    TextView signText;
    TextView ageText;
    TextView schoolText;
    ImageView genderImage;

    public SignatureDetailHeadView(Context context) {
        super(context);
        initView(context,null);
    }

    public SignatureDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public SignatureDetailHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs);
    }

    /**
     * Runs from each constructor right after super, so every view field is set before any
     * showSpaceBase call. Inflating with this as the root attaches the layout's children here,
     * which lets findViewById on the returned view locate them.
     */
    public void initView(Context context,AttributeSet attributeSet){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_signature_detail_head_view, this);
        avatarView = (UserAvatarView)view.findViewById(R.id.id_signature_item_avatar);
        avatarView.setUseNotRecycler(true);//头像图片不进行回收利用
        nameText = (VerifyNameTextView)view.findViewById(R.id.id_signature_item_name);
        timeText = (TextView)view.findViewById(R.id.id_signature_item_time);
        signatureText = (TextView)view.findViewById(R.id.id_signature_item_signature);
        signText = (TextView)view.findViewById(R.id.id_sign);
        ageText = (TextView)view.findViewById(R.id.id_age);
        schoolText = (TextView)view.findViewById(R.id.id_school_big);
        genderImage=(ImageView)view.findViewById(R.id.id_gender);
        setPresenter(new SignaturePresenter());
    }

	@Override
	public void showSpaceBase(CacheSignature data, boolean isSetRead) {
        // The base class handles its part of the binding before this header's own views are
        // filled.
        super.showSpaceBase(data, isSetRead);
        // Publisher and user are not null-checked here, so data must carry a publisher with a
        // cached user.
        CacheUser cacheUser = data.getPublisher().getCacheUser();
        avatarView.setCacheUser(cacheUser);
        nameText.setName(cacheUser.getDisplayName());
        LoochaNavigation.setVerifyNameText(nameText,cacheUser.getUserId());
        timeText.setText(DateUtil.formatTimeAgo(getContext(),data.getCreate_time()));
		signatureText.setText(data.getMessage_content().text_message);
		
		//显示性别
		genderImage.setVisibility(View.VISIBLE);
		// TextUtils.equals accepts null. A sex of "1" picks the boy icon and "2" the girl icon;
		// null or any other value hides the icon with INVISIBLE, so it keeps its layout space.
		if(TextUtils.equals(data.sex, String.valueOf(1))){
			genderImage.setImageResource(R.drawable.ic_boy_blue);
		}else if(TextUtils.equals(data.sex, String.valueOf(2))){
			genderImage.setImageResource(R.drawable.ic_girl_red);
		}else{
			genderImage.setVisibility(View.INVISIBLE);
		}
		
		//显示学校
		if (!TextUtils.isEmpty(data.schoolName)) {
			schoolText.setVisibility(View.VISIBLE);
			schoolText.setText(data.schoolName);
		} else {
			schoolText.setVisibility(View.GONE);
		}
		
		//显示年龄
		String birthday=data.birthday;
		// The age is shown only when it is positive. A birthday that yields 0 years hides the age
		// view with GONE.
		if (!TextUtils.isEmpty(birthday) && DateUtil.getAgeInYears(birthday) > 0) {
			ageText.setVisibility(View.VISIBLE);
			int age = DateUtil.getAgeInYears(birthday);
			ageText.setText(getContext().getString(R.string.age_year, age));
		} else {
			ageText.setVisibility(View.GONE);
		}
		
		//显示星座
		String sign = data.constellation;
		if (!TextUtils.isEmpty(sign)) {
			signText.setVisibility(View.VISIBLE);
			try {
				// The constellation string is parsed as an index. Non-numeric text is caught below
				// and hides the view, and an index that fromIndex does not match also hides it.
				Constellation constellation = Constellation.fromIndex(Integer.parseInt(sign));
				if (constellation != null) {
					signText.setText(constellation.getName());
				} else {
					signText.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				signText.setVisibility(View.GONE);
			}
		} else {
			signText.setVisibility(View.GONE);
		}
	}
}
