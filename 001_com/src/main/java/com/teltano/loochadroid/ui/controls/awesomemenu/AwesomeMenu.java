/*
 * A radial pop-up menu. Tapping a draggable cross button slides it to the center of this layout,
 * rotates it and fans the items out on a circle around it. Tapping it again, tapping an item, or
 * touching outside every visible child pulls things back, and the cross returns to its stored
 * resting spot. setItems must run first, because it adds the items and inflates the cross; init
 * must also run before any item is clicked. Positions live in RelativeLayout margins: each move
 * plays as a translation, and an end listener then writes the final offset into the layout params.
 * The expanded flag decides which rotation is built and whether onLayout may re-place the cross.
 */
package com.teltano.loochadroid.ui.controls.awesomemenu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.AppResources;
import com.teltano.loochadroid.ui.controls.DraggableControl;

import java.util.Iterator;
import java.util.List;

public class AwesomeMenu extends RelativeLayout implements View.OnClickListener{

	
	/**
	 * The toggle button. It stays null until setItems inflates it, which is why onLayout checks it
	 * before placing it.
	 */
	private DraggableControl crossButton;
	private List<AwesomeMenuItem> items;
	/**
	 * Resting position of the collapsed cross. The field is static, so every AwesomeMenu instance
	 * shares one value. It is made in the first collapsed onLayout and is later the return target
	 * for the collapse and move-back animations.
	 */
	private static RelativeLayout.LayoutParams crossParams;
	/**
	 * Recomputed on each expand by moveCrossToCenter. moveCrossBack reads it, so an expand has to
	 * have run before any collapse.
	 */
	private RelativeLayout.LayoutParams centerParams;	 //中心点的位置
	/**
	 * Measure specs from the last onMeasure, kept so layoutItemsAtCross can measure items outside
	 * a measure pass.
	 */
	private int widthSpec;
	private int heightSpec;
	/**
	 * Loaded by init. onItemClicked plays it on the tapped item and plays the shrink animation on
	 * the others, and the shorter of the two durations times the cross's return.
	 */
	private Animation blowupAnimation;
	private Animation shrinkAnimation;
	private boolean expanded = false;			//是否是展开状态
	private boolean crossAnimationEnabled = true;	//是否旋转crossButton
	private OnItemClickListener itemClickListener;

	public AwesomeMenu(Context context) {
		super(context);
	}
	public AwesomeMenu(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public AwesomeMenu(Context context,AttributeSet attrs,int defstyle) {
		super(context, attrs,defstyle);
	}
	/**
	 * Must run before any item click, since onItemClicked starts both animations loaded here and
	 * reads their durations.
	 */
	public void init(){
		setClipChildren(false);										//ViewGroup是否需要剪裁其子View，为false时越界的子View不会被裁剪
		setClipToPadding(false);									//指定了一个ViewGroup是否需要剪裁将要绘制的子View在其padding内
		 blowupAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimationRes.anim_blowup);	//放大动画		
		shrinkAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimationRes.anim_shrink);	//缩小动画
		shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
			
			}
		});
	}
	/**
	 * 淡出效果
	 */
	public void fadeOut(){
		// Clearing first drops any fade still running, so only the new animation and its listener
		// are active. hideListener hides the cross when the fade ends.
		clearAnimation();
		Animation animation =  AnimationUtils.loadAnimation(getContext(), AppResources.AnimationRes.anim_fade_out);
		animation.setAnimationListener(hideListener);
		startAnimation(animation);
	}
	/**
	 * 淡入效果
	 */
	public void fadeIn(){
		clearAnimation();
		// showListener makes the cross visible once this animation ends.
		Animation animation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimationRes.anim_show_out);
		animation.setAnimationListener(showListener);
		startAnimation(animation);
	}
	@Override
	protected void onMeasure(int paramInt1, int paramInt2) {
		super.onMeasure(paramInt1, paramInt2);
		// Saved for layoutItemsAtCross, which measures items against the parent's specs.
		widthSpec = paramInt1;
		heightSpec = paramInt2;
	}
	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
		//初始化CrossButton位置
		if (!isExpanded() && crossButton!=null) { 
			// The first collapsed layout fixes the resting spot at the bottom-left corner. For an
			// 800px-tall menu and a 100px cross, topMargin becomes 700. Later instances reuse this
			// spot because the params are static.
			if (crossParams == null) {
				crossParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				crossParams.leftMargin = 0;
				crossParams.topMargin = getHeight()-crossButton.getHeight() ;
			}
			// Collapsed means the cross may be dragged. setExpand turns dragging off while
			// expanded.
			crossButton.setDraggable(true);
			int i1 = crossButton.getMeasuredHeight();  
			int i2 = crossButton.getMeasuredWidth();
			// The cross is placed directly with layout() at the stored margins, replacing the spot
			// RelativeLayout gave it.
			crossButton.layout(crossParams.leftMargin, crossParams.topMargin, crossParams.leftMargin + i2, crossParams.topMargin + i1);
		}  
	}
	/**
	 * 是否需要动画
	 * @param enabled
	 */
	public void setIsCrossAnimation(boolean enabled){
		crossAnimationEnabled = enabled;
	}
	/**
	 * @param items 
	 */
	protected void setItems(List<AwesomeMenuItem> items) {
		 // Each item is added parked at margins of -100 and tagged with its list index;
		 // onItemClicked later passes that index to the listener.
		 for (int i = 0; i < items.size(); i++) {   		//在这里设置位置，位置未知
			 AwesomeMenuItem item = items.get(i);
	       	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      	 params.leftMargin = -100;
	      	 params.topMargin = -100;
             item.setTag(AppResources.IdRes.id_tag_index, i);//AwesomeMenuItem，和其对应的索引
			//对每个AwesomeMenuItem设置监听器                                         
             addView(item, params); 
             item.setLayoutParams(params);	//重新设定params
             item.setOnClickListener(this); 
		}
		// The cross is inflated after the items, so it comes later in child order: it is drawn
		// above them and is hit-tested first by getItemIndexAt.
		initCrossButton();
		this.items = items;
	}
	/**
	 * 初始化crossButton
	 */
	private void initCrossButton() {
		LayoutInflater.from(getContext()).inflate(	//填充ViewGroup，模板布局文件设置ID用于Java操作
                AppResources.LayoutRes.control_awesome_menu, this, true);  
		// The inflated layout must contain a DraggableControl with this id, or the cast fails.
		crossButton = (DraggableControl) findViewById(AppResources.IdRes.id_loocha_cross);
		crossButton.setBackgroundResource(getCrossButtonBackground());
		crossButton.setImageResource(getCrossButtonImageSource());
		crossButton.setParentGroup(this);
		// The cross and every item send clicks to onClick, which tells them apart by view id.
		crossButton.setOnClickListener(this);
	}
	/**
	 * 得到 crossButton 的背景
	 * @return
	 */
	protected int getCrossButtonBackground() {
		return AppResources.DrawableRes.bg_addbutton;
	}
	/**
	 * crossButton 的图片
	 * @return
	 */
	protected int getCrossButtonImageSource() {
		return AppResources.DrawableRes.ic_plus;
	}
	/**
	 *获取item所在的半径 
	 */
	protected int getRadius(){
		// Radius in pixels, chosen by density band. Density 2.0 or above gives 230, from 1.5 up to
		// 2.0 gives 160, and anything lower gives 100. For example, a density of 1.5 takes the
		// middle branch and gets 160.
		int radius = 100;
		final float scale = getResources().getDisplayMetrics().density;
		 if (scale - 2.0 >= 0) {
				radius = 230;
			}else if(scale - 1.5 >= 0){
				radius = 160;
			}else{
				radius = 100;
			}
		 return radius;
	}
	/**
	 * Hook, which mean you could override this to control where
	 * all items should be placed. 
	 * Angle 0 points up, angles grow clockwise.
	 */
	protected double getWholeAngle(){
		 // spreadItems treats exactly this full-circle value as a special case.
		 return (2 * Math.PI);
	}

	@Override  
    public void onClick(View paramView) {
		 // Any view that does not carry the cross's id is handled as a menu item.
		 if (paramView.getId() == crossButton.getId()) {
             setExpand(!isExpanded());//实现crossButton的展开与关闭
		 }else{
			 onItemClicked(paramView);//其他子view点击的事件处理
		 }
    }
	/**
	 * awesomeMenuItem的单击事件完全交给这个方法处理
	 * @param paramView
	 */
	private void onItemClicked(View paramView) {
		// The finally block always moves the cross back and calls the listener, even when items is
		// empty or a step throws. expanded is flipped directly instead of through setExpand, so
		// collapseItems does not run here.
		try {		
			paramView.clearAnimation();
			paramView.startAnimation(blowupAnimation);//该item放大动画
			paramView.setVisibility(View.GONE);
			if((items==null) || items.isEmpty()){		
				return;
			}
			int size = items.size();
			for (int i = 0; i < size; i++) 	  //其它子view消失动画
			{		
					AwesomeMenuItem localAwesomeMenuItem = items.get(i);
					// Identity comparison: the tapped item keeps its blow-up animation, the rest
					// get the shrink animation, and every item ends up GONE.
					if(localAwesomeMenuItem!=paramView){
						localAwesomeMenuItem.clearAnimation();	//其它items消失
						localAwesomeMenuItem.startAnimation(shrinkAnimation);
					}
					localAwesomeMenuItem.setVisibility(View.GONE);
			}
			// Flipped before the finally block runs, so the rotation that moveCrossBack builds
			// turns the cross back from -45 to 0.
			expanded = !expanded;		
		}catch(Exception ex){
			 
		}finally{
			 // The cross returns over the shorter of the two item animation durations.
			 moveCrossBack(Math.min(blowupAnimation.getDuration(), shrinkAnimation.getDuration()));		//恢复crossButton的位置
			 //得到该item的index并执行相应的动作
			 if (itemClickListener != null) {
				 // Every view that reaches here must carry the index tag from setItems, since the
				 // tag is cast and unboxed.
				 itemClickListener.onItemClick((Integer) paramView.getTag(AppResources.IdRes.id_tag_index));
			 }
		}
	}
		
	/**
	 * 开始展开
	 */
	private void startExpand() {
		// With no items, nothing moves; expanded stays as setExpand set it.
		if((items==null) || items.isEmpty()){
			return ;
		}
		 // Spreading happens later: the listener on moveCrossToCenter's animation calls
		 // spreadItems when the cross arrives.
		 moveCrossToCenter();
	}
	/**
	 * 展开子View
	 */
	private void spreadItems() {
        // i is the item's position, used for both its angle and its start delay.
        int i = 0;
        // All items start stacked and visible on the cross center, then each one translates
        // outward.
        layoutItemsAtCross();
        int j = items.size();
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            AwesomeMenuItem localAwesomeMenuItem = 
                    (AwesomeMenuItem) localIterator.next();
            localAwesomeMenuItem.clearAnimation();
            AnimationSet localAnimationSet = new AnimationSet(false);
            double wholeAngle = getWholeAngle();
            double d = i;
             // A single item goes straight up (angle 0). The full circle is split into j equal
             // steps, so the last item does not land on the first. Any other sweep is split into
             // j-1 gaps, so the first and last items sit at its two ends. With 4 items on 2π the
             // angles are 0, π/2, π and 3π/2.
             if (j == 1) {
                wholeAngle = 0.0D;
            }
            else if (wholeAngle == 2 * Math.PI) { //default
                 wholeAngle = wholeAngle * (1.0D * d / j); //circle
            }
            else {
                 wholeAngle = wholeAngle * (1.0D * d / (j - 1));
            }			
			// Offsets are x = r·sin(angle) and y = −r·cos(angle), so angle 0 points up and angles
			// grow clockwise. With r=160 and angle π/2, k=160 and m=0, so the item moves right.
			int k = (int) (getRadius() * Math.sin(wholeAngle));
			double l = getRadius();
			int m = -(int) (l * Math.cos(wholeAngle));

            TranslateAnimation localTranslateAnimation = new TranslateAnimation(0, k, 0, m);
            localTranslateAnimation.setFillAfter(true);
            localTranslateAnimation.setDuration(300);   		//动画持续时间
            // Integer staggering: the delay is 100ms times the item's position, divided by the
            // child count minus one. With 5 children, item 2 starts after 50ms.
            localTranslateAnimation.setStartOffset((i * 100) / (getChildCount() - 1));
            localTranslateAnimation.setInterpolator(new OvershootInterpolator(2F));
           	// When the move ends, ItemMoveListener adds k and m to the margins, so the laid-out
           	// position matches where the item was drawn.
           	localTranslateAnimation.setAnimationListener(new ItemMoveListener(localAwesomeMenuItem,k,m));
            i++;  
            localAnimationSet.addAnimation(localTranslateAnimation);  
            localAnimationSet.setDuration(300);  
            localAnimationSet.setFillAfter(true); 
            localAwesomeMenuItem.startAnimation(localAnimationSet);
        }
    }
	/**
	 * 关闭子view
	 */
	private void collapseItems(){
		int duration = animDuration;
		if((items==null) || items.isEmpty()){
			return;
		}
		int size = items.size();  			      
		// The target is the cross's resting center, not the center of the view, so items fly to
		// where the cross is returning.
		int centerX = crossParams.leftMargin+crossButton.getWidth()/2 ; 
		int centerY = crossParams.topMargin+crossButton.getHeight()/2 ; 
		for (int i = 0; i < size; i++) 
		{
				AwesomeMenuItem localAwesomeMenuItem = items.get(i);
				localAwesomeMenuItem.clearAnimation();	
				AnimationSet localAnimationSet = new AnimationSet(false);
				Animation localTranslateAnimation;
				// Each delta starts from the item's current laid-out center, which
				// ItemMoveListener updated after the spread.
				int deltaX = centerX-(localAwesomeMenuItem.getLeft()+localAwesomeMenuItem.getWidth()/2);
                int deltaY = centerY-(localAwesomeMenuItem.getTop()+localAwesomeMenuItem.getHeight()/2);
	            localTranslateAnimation = new TranslateAnimation(0,  deltaX,0,deltaY); 
                localTranslateAnimation.setFillAfter(true);	
                localTranslateAnimation.setDuration(300);   		//动画持续时间
            	localTranslateAnimation.setStartOffset((i * 100) / (getChildCount() - 1));
            	// The listener that updates margins is attached only when the item's animating
            	// flag is false.
            	if(!localAwesomeMenuItem.isAnimating()){
            		localTranslateAnimation.setAnimationListener(new ItemMoveListener(localAwesomeMenuItem,deltaX,deltaY));
            	}
	            localAnimationSet.addAnimation(localTranslateAnimation);
	            localAnimationSet.setDuration(duration);  
	            localAnimationSet.setFillAfter(true);  
	            localAwesomeMenuItem.startAnimation(localAnimationSet);
	            localAwesomeMenuItem.setVisibility(GONE);
		}
			// The cross returns over the same duration as the item sets, 300ms by default.
			moveCrossBack(duration);
	}

	/**
	 * Ends a collapse. It re-lays out the cross at the resting params and re-enables dragging;
	 * clearing the animation first drops the offset, so the cross is not drawn shifted from its
	 * new position.
	 */
	private static class ResetPositionListener implements Animation.AnimationListener{
		
		private AwesomeMenu menu;
		public ResetPositionListener(AwesomeMenu paramAwesomeMenu){
			menu = paramAwesomeMenu;
		}
		@Override
		public void onAnimationStart(Animation paramAnimation) {
			
			
		}
		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			menu.crossButton.clearAnimation();
			menu.updateViewLayout(menu.crossButton, crossParams);
			menu.crossButton.setDraggable(true);
		}
		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
			
		}
	}
	/**
	 * Second stage of expanding. The cross is first laid out at centerParams, because
	 * layoutItemsAtCross reads the cross's own layout params; then it may rotate, and the items
	 * spread out from it.
	 */
	private static class SpreadItemsListener implements Animation.AnimationListener{

		private AwesomeMenu menu;
		public SpreadItemsListener(AwesomeMenu paramAwesomeMenu){
			menu = paramAwesomeMenu;
		}
		@Override
		public void onAnimationStart(Animation paramAnimation) {
			
		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			menu.crossButton.clearAnimation();
			menu.updateViewLayout(menu.crossButton, menu.centerParams);
			if (menu.crossAnimationEnabled) {
				RotateAnimation localRotateAnimation = menu.getCrossRotateAnimation();
				if (localRotateAnimation != null) {
					menu.crossButton.startAnimation(localRotateAnimation);
				}
			}
			menu.spreadItems();
		}
	
		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
			
		}
	}
	/**
	 * 将crossButton移回原来的位置
	 * @param duration
	 */
	private void moveCrossBack(long duration) {
		// The reverse of moveCrossToCenter's delta. Center margins of (350,450) and a resting spot
		// of (0,700) give (-350,250).
		int deltaX = crossParams.leftMargin-centerParams.leftMargin;
		int deltaY = crossParams.topMargin-centerParams.topMargin;
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(0,deltaX,0,deltaY);  
        localTranslateAnimation.setDuration(duration);
        AnimationSet localAnimationSet = new AnimationSet(false);
        // Built from the current expanded value; callers flip that value first, so the cross turns
        // back toward 0.
        RotateAnimation localRotateAnimation = crossAnimationEnabled ? getCrossRotateAnimation() : null;
        if (localRotateAnimation != null) {
            localAnimationSet.addAnimation(localRotateAnimation);
        }
        localAnimationSet.addAnimation(localTranslateAnimation);
        localAnimationSet.setAnimationListener(new ResetPositionListener(AwesomeMenu.this));
        crossButton.startAnimation(localAnimationSet);
    }

	/**
	 *判断是否为展开状体 
	 */
	private boolean isExpanded() {
		return expanded;
	}
	/**
	 * 将crossButton移动到中心
	 */
	private void moveCrossToCenter(){
		// Created once and reused, but its margins are refreshed each time from the current sizes.
		// An 800×1000 view with a 100px cross gives (350,450).
		if(centerParams==null){
			centerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		centerParams.leftMargin = this.getWidth() / 2 - crossButton.getWidth() / 2;
		centerParams.topMargin = this.getHeight() / 2 - crossButton.getHeight() / 2;
		int deltaX = centerParams.leftMargin- crossParams.leftMargin;
		int deltaY = centerParams.topMargin-crossParams.topMargin;
		 // A short 150ms move. The cross's layout changes only when SpreadItemsListener sees this
		 // animation end.
		 TranslateAnimation localTranslateAnimation = new TranslateAnimation(0,deltaX ,0,deltaY);
		 localTranslateAnimation.setAnimationListener(new SpreadItemsListener(AwesomeMenu.this));
      	 localTranslateAnimation.setDuration(150);
      	 crossButton.startAnimation(localTranslateAnimation);
	}

	/**
	 * 设置是否expand
	 * @param paramBoolean
	 */
	public void setExpand(boolean paramBoolean) {												
        if (expanded != paramBoolean) {									//防止重复动作，避免出错
            expanded = paramBoolean;
			
	 		//先是旋转crossButton，然后在判断是展开按钮还是收缩按钮
            if (crossAnimationEnabled) {  
            	// Built after the flag update, so expanding turns the cross 0→-45 and collapsing
            	// turns it -45→0.
            	RotateAnimation localRotateAnimation = getCrossRotateAnimation();
				if(localRotateAnimation!=null){
					crossButton.startAnimation(localRotateAnimation);
				}
 			}

            if (expanded) {
            	// ResetPositionListener turns dragging back on after the collapse.
            	crossButton.setDraggable(false);
                startExpand();  				//展开
            }
            else {
                collapseItems();//收缩
            }
        }
    }
	/**
	 * 将小窗口放在Cross Button 上
	 */
	private void layoutItemsAtCross() {
		// At this point these are centerParams, set by SpreadItemsListener, so the items are
		// centered on the cross wherever it now sits.
		RelativeLayout.LayoutParams crossLayoutParams = (RelativeLayout.LayoutParams) crossButton.getLayoutParams();
		int paramInt1 = crossLayoutParams.leftMargin + crossButton.getWidth() / 2;
		int paramInt2 = crossLayoutParams.topMargin + crossButton.getHeight() / 2;
		Iterator<AwesomeMenuItem> localIterator = items.iterator();
		while (localIterator.hasNext()) {//对于每个items都进行布局  
			View localAwesomeMenuItem = localIterator.next();  
			localAwesomeMenuItem.setVisibility(VISIBLE);//将小窗口图片view变为可见  
			RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)localAwesomeMenuItem.getLayoutParams();//得到子窗口当前布局信息  
			// Re-measuring gives each item's current size for centering. A 60px item on a center
			// of (400,500) gets margins of (370,470).
			measureChild(localAwesomeMenuItem, this.widthSpec, this.heightSpec);			
			int i = localAwesomeMenuItem.getMeasuredWidth();//子窗口当前页面宽度
			int j = localAwesomeMenuItem.getMeasuredHeight();//子窗口当前页面高度
			localLayoutParams.leftMargin = (paramInt1 - i / 2);  
			localLayoutParams.topMargin = (paramInt2 - j / 2);
			updateViewLayout(localAwesomeMenuItem, localLayoutParams);//更新视图
		}
	}
	/**
	 *得到 CROSS ROTATE 动画 
	 */
	protected RotateAnimation getCrossRotateAnimation() {
		// Rotates about the button's own center. fillAfter keeps the final angle until another
		// animation replaces it.
		RotateAnimation localRotateAnimation;  
        if (expanded)
        	localRotateAnimation = new RotateAnimation(0, -45.0F,
                              Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                              0.5F); 
        else{
        	localRotateAnimation = new RotateAnimation(-45.0F, 0,
                   Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 
                   0.5F);
        }

        localRotateAnimation.setFillAfter(true);
        localRotateAnimation.setDuration(200);
		return localRotateAnimation; 
	}

	public void setOnItemClickListener(OnItemClickListener listener) {  
        this.itemClickListener = listener;  
    }
	/**
	 * Receives the list index that setItems stored as the item's tag.
	 */
	public static interface OnItemClickListener {
		void onItemClick(int position);
	}
	/**
	 * 移动到目的位置的监听器
	 *
	 */
	private class ItemMoveListener implements Animation.AnimationListener{

		/**
		 * The translation offsets; they are added to the item's margins when its animation ends.
		 */
		private AwesomeMenuItem item;
		private int deltaX;
		private int deltaY;
		public ItemMoveListener(AwesomeMenuItem awesomeMenuItem,int deltaX,int deltaY){
			this.item = awesomeMenuItem;
			this.deltaX = deltaX;
			this.deltaY = deltaY;
		}
		@Override
		public void onAnimationStart(Animation paramAnimation) {
		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			// Commits the translation into the margins. Clearing the animation afterwards removes
			// the fillAfter offset, so the item is not shifted twice.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)item.getLayoutParams();
			params.leftMargin+=deltaX;
			params.topMargin+=deltaY;
			item.setLayoutParams(params);
			item.clearAnimation();//重要
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		
		}
	}
	/**
	 * 正在显示的时候的监听器
	 */
	private Animation.AnimationListener showListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation paramAnimation) {}
		@Override
		public void onAnimationRepeat(Animation paramAnimation) {}
		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			crossButton.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * 正在隐藏的时候的监听器
	 */
	private Animation.AnimationListener hideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation paramAnimation) {
		}
		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		}
		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			crossButton.setVisibility(View.GONE);
		}
	};
	/**
	 * Used by collapseItems for the item sets and for the cross's return.
	 */
	private int animDuration = 300;									//动画持续时间
	/**
	 * Set when a down event outside every visible child collapsed the menu; onTouchEvent then
	 * consumes the rest of that gesture.
	 */
	private boolean interceptingTouch = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent evt) {  
        // Acts only on ACTION_DOWN while expanded. A down on a visible child is not intercepted
        // and reaches that child.
        if (isExpanded() && evt.getAction() == MotionEvent.ACTION_DOWN) {  
            // 点击不在任何可见子View上  
            if (getItemIndexAt((int) evt.getX(), (int) evt.getY()) < 0) {  
                setExpand(false);  
                interceptingTouch = true;  
                return true;  
            }  
        }  
        return false;  
    } 
	
	/**
	 * Reused, so no Rect is created per touch.
	 */
	private Rect hitRect;  
	private int getItemIndexAt(int x, int y) {  
        if (hitRect == null) {  
            hitRect = new Rect();  
        }  
          
        int count = getChildCount();  
        // 倒序检查View  
        for (int i = count - 1; i >= 0; i--) {  
            View child = getChildAt(i);  
            if (child.getVisibility() == View.VISIBLE) {  
                child.getHitRect(hitRect);  
                if (hitRect.contains(x, y)) {  
                    return i;  
                }  
            }  
        }  
        return -1;  
	}
	@Override  
    public boolean onTouchEvent(MotionEvent evt) {  
        // Every event of the intercepted gesture is consumed, and the flag is cleared on up or
        // cancel.
        if (interceptingTouch) {  
            switch (evt.getAction()) {  
            case MotionEvent.ACTION_UP:  
            case MotionEvent.ACTION_CANCEL:  
                interceptingTouch = false;  
                break;  
            default:  
                break;  
            }  
            return true;  
        } else {  
            return super.onTouchEvent(evt);  
        }  
    }

}
