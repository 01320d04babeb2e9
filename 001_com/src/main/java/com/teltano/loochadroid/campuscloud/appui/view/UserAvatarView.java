/*
 * Builds an avatar widget from an inflated layout holding the avatar image, a cover overlay and
 * two corner badges, and lets an AvatarPresenterImpl drive it through the UserAvatarDisplayView
 * callbacks. initView reads optional XML attributes for the cover and for each corner's drawable
 * and placement, then installs the presenter as both presenter and click listener. Corner badges
 * are placed by CornerPosition, and each corner's current placement is cached so the same one is
 * not applied twice. setCacheUser and refreshAvatar hand work to the presenter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AvatarPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.UserAvatarDisplayView;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.widget.PresenceImageView;

public class UserAvatarView extends BaseLayout<AvatarPresenter<UserAvatarDisplayView>> implements UserAvatarDisplayView {
	private CropLoadableImageView avatarView;
	private ImageView coverView;
	private PresenceImageView lowerRightImage;
	private ImageView upperRightImage;

	/**
	 * Placements for a corner badge: the OUT values pin the badge to the top or bottom right
	 * corner of the parent, and the IN values align it with the edges of the avatar image
	 * (id_avatar_view). Each getLayoutParams call builds a new wrap-content LayoutParams.
	 */
	public static enum CornerPosition{
		LRIGHT_OUT{
			@Override
			public RelativeLayout.LayoutParams getLayoutParams() {
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				return layoutParams;
			}			
		}
		,LRIGHT_IN{
			@Override
			public RelativeLayout.LayoutParams getLayoutParams() {
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.id_avatar_view);
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,R.id.id_avatar_view);
				return layoutParams;
			}			
		},URIGHT_OUT{
			@Override
			public RelativeLayout.LayoutParams getLayoutParams() {
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				return layoutParams;
			}			
		},URIGHT_IN{
			@Override
			public RelativeLayout.LayoutParams getLayoutParams() {
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_TOP,R.id.id_avatar_view);
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,R.id.id_avatar_view);
				return layoutParams;
			}			
		};		
		public abstract RelativeLayout.LayoutParams getLayoutParams();
	}
	/**
	 * Last placement applied to each corner; null until the first non-null setLowerRightCorner or
	 * setUpperRightCorner call.
	 */
	private CornerPosition lowerRightCorner=null;
	private CornerPosition upperRightCorner=null;
	public UserAvatarView(Context context) {
		super(context);
		initView(context, null);
	}
	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	public UserAvatarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_user_avatar_view, this);		
		avatarView = (CropLoadableImageView) findViewById(R.id.id_avatar_view);		
		coverView=(ImageView)findViewById(R.id.id_cover);
		lowerRightImage = (PresenceImageView) findViewById(R.id.id_corner_lowerright);	
		upperRightImage = (ImageView) findViewById(R.id.id_corner_upperright);	
		avatarView.setDrawingCacheEnabled(false);
		avatarView.setClickable(false);
		coverView.setClickable(false);
		lowerRightImage.setClickable(false);
		upperRightImage.setClickable(false);
		// Styleable indexes used here: 0 is the cover, 1 and 2 are the lower-right drawable and
		// placement, and 3 and 4 are the upper-right drawable and placement. A resource id of 0
		// means the attribute is absent, so no drawable is set. A placement of 0 selects the OUT
		// value and any other number selects the IN value. For example, drawable 0 with placement
		// 1 only moves the lower-right badge to LRIGHT_IN.
		if (attrs != null) {
			TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.UserAvatar);			
			int resCoverId=attr.getResourceId(0,0);
			if(resCoverId!=0){
				setCover(resCoverId);
			}
			CornerPosition lowerRightPosition;
			int lowerRightPositionType=attr.getInteger(2,0);
			if(lowerRightPositionType==0){
				lowerRightPosition=CornerPosition.LRIGHT_OUT;
			}else{
				lowerRightPosition=CornerPosition.LRIGHT_IN;	
			}
			int lowerRightDrawableId=attr.getResourceId(1,0);
			if(lowerRightDrawableId!=0){
				setLowerRightCornerDrawable(lowerRightDrawableId, lowerRightPosition);
			}else{
				setLowerRightCorner(lowerRightPosition);
			}
			CornerPosition upperRightPosition;
			int upperRightPositionType=attr.getInteger(4, 0);			
			if(upperRightPositionType==0){
				upperRightPosition=CornerPosition.URIGHT_OUT;
			}else{
				upperRightPosition=CornerPosition.URIGHT_IN;
			}
			int upperRightDrawableId=attr.getResourceId(3, 0);
			if(upperRightDrawableId!=0){
				setUpperRightCornerDrawable(upperRightDrawableId,upperRightPosition);
			}else{
				setUpperRightCorner(upperRightPosition);
			}			
			// Returns the TypedArray to the system; it must not be read after this.
			attr.recycle();
		}
		// The presenter must be set before setClickable(true), because this class's setClickable
		// calls getPresenter().
		AvatarPresenterImpl presenter = new AvatarPresenterImpl();
		setPresenter(presenter);
		setOnClickListener(presenter);
		setClickable(true);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		// A null listener turns clicking off and any other listener turns it on. Both go through
		// super.setClickable, so the presenter is not consulted.
		if(l==null){
			super.setClickable(false);
		}else{
			super.setClickable(true);
		}		
	}
	// Clickability is decided by the presenter, which calls back setInnerClickable
	@Override
	public void setClickable(boolean clickable) {
		getPresenter().setClickable(clickable);
	}
	public void setInnerClickable(boolean clickable) {
		super.setClickable(clickable);	
	}
	/** Shows the current user's avatar again. */
	public void refreshAvatar() {
		getPresenter().refreshView();
	}
	public void setCacheUser(CacheUser user){
		getPresenter().setUser(user);
	}
	
	@Override
	public void setAvatar(String url) {
		avatarView.load(url);
	}
	
	/**
	 * Clears the presenter's user before showing a fixed resource; setImageResourceInner below
	 * changes only the image.
	 */
	public void setImageResource(int resId)
	{
		setCacheUser(null);
	    setImageResourceInner(resId);
	}
	
	@Override
	public void setImageResourceInner(int resId)
    {
        avatarView.setImageResource(resId);
    }
	
	/**
	 * The same resource is used as the placeholder and as the image shown when loading fails;
	 * setDefaultImg further down sets only the placeholder.
	 */
	public void setDefaultImage(int resId){
		avatarView.setDefaultImage(resId);
		avatarView.setBrokenImage(resId);
	}
	
	public void setCover(int resId){
		coverView.setImageResource(resId);
	}
	
	@Override
	public void setUpperRightVisibility(int viewVisibility) {
		upperRightImage.setVisibility(viewVisibility);
	}
	
	public void setUpperRightDrawable(int resId){
		upperRightImage.setImageResource(resId);
	}
	

	/**
	 * Applies a placement only when it is non-null and differs from the cached one. Calling with
	 * URIGHT_IN twice therefore sets layout params once, and a null argument leaves the badge
	 * where it is.
	 */
	public void setUpperRightCorner(CornerPosition newCorner) {
		if(newCorner!=null&&(upperRightCorner==null||upperRightCorner!=newCorner)){
			upperRightCorner=newCorner;
			upperRightImage.setLayoutParams(newCorner.getLayoutParams());
		}		
	}
	/**
	 * The placement is applied before the drawable; a null position keeps the current placement
	 * but still sets the image.
	 */
	public void setUpperRightCornerDrawable(int resId,CornerPosition newCorner){
		setUpperRightCorner(newCorner);
		upperRightImage.setImageResource(resId);
	}

	@Override
	public void setLowerRightVisibility(int viewVisibility) {
		lowerRightImage.setVisibility(viewVisibility);
	}
	
	@Override
	public void setLowerRightDrawable(int resId){
		lowerRightImage.setImageResource(resId);
	}
	
	@Override
	public void setLowerRightCorner(CornerPosition newCorner) {
		if(newCorner!=null&&(lowerRightCorner==null||lowerRightCorner!=newCorner)){
			lowerRightCorner=newCorner;
			lowerRightImage.setLayoutParams(newCorner.getLayoutParams());
		}		
	}
	public void setLowerRightCornerDrawable(int resId,CornerPosition newCornerPostion){
		setLowerRightCorner(newCornerPostion);
		lowerRightImage.setImageResource(resId);
	}
	
	/**
	 * Passes the level flag and the user id to the lower-right presence badge; nothing else in the
	 * view changes.
	 */
	@Deprecated
	@Override
	public void showAvatar(String userId, boolean showLevel) {
		lowerRightImage.setShowLevel(showLevel);
		lowerRightImage.setUserId(userId);
	}	

	/**
	 * Looks up id_avatar under root, not the inner id_avatar_view. The cast throws if a view of
	 * another type has that id, and the result is null when no view is found.
	 */
	public static UserAvatarView findAvatarView(View root) {
		return (UserAvatarView) root.findViewById(R.id.id_avatar);
	}

	public void setDefaultImg(int imgId) {
		if (avatarView != null) {
			avatarView.setDefaultImage(imgId);
		}
	}

	/**
	 * Passes the flag unchanged to the avatar image's setUseInRecycleView.
	 */
	public void setUseNotRecycler(boolean use){
		if(avatarView != null){
			avatarView.setUseInRecycleView(use);
		}
	}
}
