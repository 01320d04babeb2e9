/*
 * A horizontal list that lets the user drag past its start or end to trigger a load callback. The
 * scroll callback records whether the list sits at its start, end or middle, and onTouchEvent uses
 * that edge state. On the first move at an edge that has a listener, it cancels the base list's
 * own handling and scrolls the whole view with the finger. Two inner DirectionArrow views step
 * through NORMAL, SHOWED and WILLREFRESH as the drag grows, and on release a WILLREFRESH arrow
 * fires its LoadListener. Otherwise springBack animates scrollX back to zero through the Scroller
 * and computeScroll. Separately, updateArrows fades two caller-supplied indicator views in or out
 * from the edge state and the scroll offset.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;

/**
 * 横向的列表，支持分别由左边和右边进行加载更多
 * 
 * 
 */
public class PullToHorizontalListView extends HorizontalListView implements AbsHorizontalListView.g{
    //列表既不在开头也不在末尾
    private static final int EDGE_MIDDLE = 0;
    //列表位于开头
    private static final int EDGE_START = 1;
    //列表位于末尾
    private static final int EDGE_END = 2;

    /**
     * The drag must reach this multiple of an arrow's measured width before a release triggers its
     * listener; with a 60px arrow that is 78px.
     */
    private final float pullRatio = 1.3f;
    /**
     * Pixel tolerance used both for treating scrollX as unscrolled and for matching edge children
     * to the screen edges in updateArrows.
     */
    private final int touchSlop = 10;
    private Scroller scroller;
    private int leftArrowState = View.INVISIBLE;
    private int rightArrowState = View.INVISIBLE;
    /**
     * Rewritten by the scroll callback and, for short lists, by the drag direction in
     * onTouchEvent; it decides which arrow a pull drives.
     */
    private int edgeState = EDGE_START;
    /**
     * Set from the move event that starts the pull, not from ACTION_DOWN, so dx counts from the
     * moment the edge pull began.
     */
    private int downX = -1;
    private int lastX = -1;
    /**
     * True from the move that starts an edge pull until release, or until the drag comes back past
     * its start; while true, the base list has already been sent a cancel.
     */
    private boolean pulling = false;
    private LoadListener refreshListener;
    private LoadListener moreListener;
    /**
     * Optional indicator views owned by the caller; updateArrows does nothing until both are set.
     */
    private View leftArrowView,rightArrowView;

    public PullToHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PullToHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullToHorizontalListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.setCacheColorHint(Color.TRANSPARENT);
        //初始化刷新箭头
        rightArrow = new DirectionArrow(context,R.drawable.icon_direction_right);
        rightArrow.setVisibility(View.INVISIBLE);
        a(rightArrow, null, false);
        leftArrow = new DirectionArrow(context,R.drawable.icon_direction_left);
        leftArrow.setVisibility(View.INVISIBLE);
        b(leftArrow, null, false);
        // Negative padding of each arrow's measured width minus one pushes the content outward on
        // both sides; a 60px arrow gives -59.
        this.setPadding(-rightArrow.measuredWidth+1, 0, -leftArrow.measuredWidth+1, 0);
        // Tension 1.5 makes springBack pass zero slightly before it settles.
        scroller = new Scroller(context, new OvershootInterpolator(1.5f));
        // Registering itself keeps edgeState current through its own a callbacks.
        setOnScrollListener(this);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
    }

    /**
     * Both are created in initView, which every constructor calls, so the other methods assume
     * they are non-null.
     */
    private DirectionArrow rightArrow;
    private DirectionArrow leftArrow;

    /**
     * 是否可以滑动加载更多
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
         super.onLayout(changed, l, t, r, b);
        // Only the built-in arrow's visibility is checked, so once shown, the arrows stay visible.
        // They appear when getCount()-2 is at least 3: 5 adapter items shows them, 4 does not.
        if(View.INVISIBLE == rightArrow.getVisibility()){
            if(getAdapter()!=null&&getAdapter().getCount()-2>=3){
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
            }
        }
        updateArrows();
    }

    @Override
    public void a(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Start wins over end, so a list whose items all fit (first 0, visible 4, total 4) is
        // recorded as EDGE_START.
        if (firstVisibleItem == 0) {
            edgeState = EDGE_START;
        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            edgeState = EDGE_END;
        } else {
            edgeState = EDGE_MIDDLE;
        }
        updateArrows();
    }

    @Override
    public void a(AbsHorizontalListView view, int scrollState) {
    }

    /**
     * 设置左箭头，在滚动的时候显隐
     * @param mArrowLeft
     */
    public void setmArrowLeft(View mArrowLeft) {
        this.leftArrowView = mArrowLeft;
    }

    /**
     * 设置右箭头，在滚动的时候显隐
     * @param mArrowRight
     */
    public void setmArrowRight(View mArrowRight) {
        this.rightArrowView = mArrowRight;
    }

    /**
     * 更新箭头的动画状态
     */
    public void updateArrows(){
        if(leftArrowView==null||rightArrowView==null)
            return;
        int newLeftState = View.INVISIBLE;
        int newRightState = View.INVISIBLE;
        //未发生滚动的时候分别检查到首部的距离
        if (Math.abs(getScrollX()) <= touchSlop) {
            switch (edgeState) {
                case EDGE_END:
                    //已滚动到末尾则显示左箭头
                    if (getChildAt(getChildCount() - 2) != null) {
                        int lastVisible = getChildAt(getChildCount() - 2).getRight();
                        int screenWidth = LoochaApplication.getScreenWidth();
                        if (lastVisible >= (screenWidth - touchSlop) && lastVisible <= (screenWidth + touchSlop)) {
                            newLeftState = View.VISIBLE;
                        }
                    }
                    break;
                case EDGE_START:
                    //位于开头则显示右箭头
                    if (getChildAt(1) != null) {
                        int firstVisible = getChildAt(1).getLeft();
                        if (firstVisible >= -touchSlop && firstVisible <= touchSlop) {
                            newRightState = View.VISIBLE;
                        }
                    }
                    break;
                case EDGE_MIDDLE:

                    break;
            }
        }else{
            //滚动状态的时候不显示
            newLeftState = View.INVISIBLE;
            newRightState = View.INVISIBLE;
        }

        // The stored state changes only when fadeArrow actually animated; if it declined, the same
        // change is tried again on the next call.
        if (leftArrowState != newLeftState && fadeArrow(leftArrowView, newLeftState)) {//左箭头
            leftArrowState = newLeftState;
        }
        if (rightArrowState != newRightState && fadeArrow(rightArrowView, newRightState)) {//右箭头
            rightArrowState = newRightState;
        }
    }

    /**
     * Returns whether an animation was started. With an adapter it animates only when getCount()-2
     * exceeds 3, i.e. 6 or more items; with no adapter it always animates.
     */
    private boolean fadeArrow(View arrow, int newState) {
        boolean result = false;
        if (getAdapter() == null || getAdapter().getCount()-2 > 3) {
            AlphaAnimation anim = new AlphaAnimation(newState == View.VISIBLE ? 0f : 1f, newState == View.VISIBLE ? 1f : 0f);
            // Fill before and after keep the start and end alpha applied; the view's visibility
            // property is never changed, only its drawn alpha.
            anim.setFillBefore(true);
            anim.setFillAfter(true);
            anim.setDuration(200);
            if (arrow.getAnimation() != null) {
                arrow.getAnimation().cancel();
            }
            arrow.startAnimation(anim);
            result = true;
        }
        return result;
    }


    /**
     * 对触屏事件的处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                //在状态异常的时候，需要重新开始
                if(rightArrow.getStatus() != RefreshState.NORMAL || leftArrow.getStatus() != RefreshState.NORMAL) {
                    resetRefresh();
                    resetMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL://松手
                // The release of a pull is consumed here and never reaches the base list, which
                // already got a cancel when the pull began.
                if (pulling) {
                    pulling = false;
                    if(refreshListener!=null&&rightArrow.getStatus() == RefreshState.WILLREFRESH){
                        triggerRefresh();
                    }else if(moreListener!=null&&leftArrow.getStatus() == RefreshState.WILLREFRESH){
                        triggerMore();
                    }else{
                        // Any arrow not in NORMAL needs resetting; NORMAL needs nothing.
                        if(rightArrow.getStatus() != RefreshState.NORMAL || leftArrow.getStatus() != RefreshState.NORMAL) {
                            resetRefresh();
                            resetMore();
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {//还没有开始拉动
                    // A pull starts on the first move seen at an edge whose listener is set and
                    // whose arrow is idle; the synthetic cancel stops the base list's own
                    // scrolling for this gesture.
                    if (edgeState == EDGE_START&&refreshListener!=null&&rightArrow.getStatus() == RefreshState.NORMAL) {//到开头
                        downX = (int) ev.getX(0);
                        lastX = downX;
                        pulling = true;
                        superTouch(ev, MotionEvent.ACTION_CANCEL);
                        return true;
                    } else
                    if (edgeState == EDGE_END && moreListener!=null&&leftArrow.getStatus() == RefreshState.NORMAL) {//到末尾
                        downX = (int) ev.getX(0);
                        lastX = downX;
                        pulling = true;
                        superTouch(ev, MotionEvent.ACTION_CANCEL);
                        return true;
                    }
                }
                if (pulling) {//正在拉动
                    int x = (int) ev.getX(0);
                    int dx = x - downX;
                    int diff = x - lastX;
                    lastX = x;
                    boolean consume = false;
                    // With at most 5 adapter items (getCount()-2 <= 3), drag direction picks the
                    // edge: dx 20 selects EDGE_START and dx -20 selects EDGE_END.
                    if (getAdapter() != null &&getAdapter().getCount()-2 <= 3) {
                        if(dx>0){
                            edgeState = EDGE_START;
                        }else if(dx<0){
                            edgeState = EDGE_END;
                        }
                    }
                   if (edgeState == EDGE_START){//到开头
                        // With a 60px arrow, dx of 78 or more gives WILLREFRESH, 1 to 77 gives
                        // SHOWED, and 0 or less gives NORMAL and ends the pull below.
                        if(dx>=rightArrow.measuredWidth*pullRatio){
                            //滚动的距离已经VIEW的1.3倍，则松手的时候触发
                            rightArrow.setStatus(RefreshState.WILLREFRESH);
                            consume = true;
                        }else if(dx>0){
                            rightArrow.setStatus(RefreshState.SHOWED);
                            consume = true;
                        }else{
                            rightArrow.setStatus(RefreshState.NORMAL);
                        }
                    }else if(edgeState == EDGE_END){//到末尾
                        // Mirror of the start case with negative dx: -78 or less gives
                        // WILLREFRESH, -1 to -77 gives SHOWED.
                        if(dx<=-1*(leftArrow.measuredWidth*pullRatio)){
                            //滚动的距离已经VIEW的1.3倍，则松手的时候触发
                            leftArrow.setStatus(RefreshState.WILLREFRESH);
                            consume = true;
                        }else if(dx<0){
                            leftArrow.setStatus(RefreshState.SHOWED);
                            consume = true;
                        }else{
                            leftArrow.setStatus(RefreshState.NORMAL);
                        }
                    }
                    if(consume){
                        // Scrolling to -dx moves the content with the finger; dx 50 gives scrollX
                        // -50.
                        scrollTo(-dx, 0);
                        return true;
                    }
                    // When the drag has returned past its start, the pull ends and the view
                    // springs back. The base list then receives a synthetic down, so the rest of
                    // the gesture scrolls it normally from this point.
                    springBack();
                    pulling = false;
                    superTouch(ev, MotionEvent.ACTION_DOWN);
                }
                break;
            default:
                break;
        }

        // Events not consumed above reach the base list after the indicators are refreshed.
        updateArrows();
        return super.onTouchEvent(ev);
    }

    private void superTouch(MotionEvent ev, int action) {
        // A copy is used so the caller's event keeps its action; the copy is recycled after the
        // call.
        MotionEvent e = MotionEvent.obtain(ev);
        e.setAction(action);
        super.onTouchEvent(e);
        e.recycle();
    }
    /**
     * 回弹
     */
    public void springBack(){
        // Animates scrollX from its current value to 0 over 300ms; computeScroll applies each
        // step.
        scroller.startScroll(getScrollX(), 0, 0 - getScrollX(), 0, 300);
        postInvalidate();
    }
    /**
     * 触发刷新
     */
    private void triggerRefresh(){
        rightArrow.setStatus(RefreshState.REFRESHING);
        // refreshListener always receives true. If it returns false, the arrow stays REFRESHING
        // and the view stays pulled until resetRefresh or the next touch down.
        boolean reset = refreshListener.onTrigger(this,true);
        if(reset){
            resetRefresh();
        }
    }
    /**
     * 触发加载更多
     */
    private void triggerMore(){
        leftArrow.setStatus(RefreshState.REFRESHING);
         // moreListener always receives false; a false return leaves the arrow REFRESHING until
         // resetMore or the next touch down.
         boolean reset = moreListener.onTrigger(this,false);
        if(reset){
            resetMore();
        }
    }

    /**
     * 重置刷新状态
     */
    public void resetRefresh(){
        // The owner calls this once loading ends; it returns the arrow to NORMAL and springs the
        // view back to zero scroll.
        rightArrow.setStatus(RefreshState.NORMAL);
        springBack();
    }
    /**
     * 重置加载更多
     */
    public void resetMore(){
        leftArrow.setStatus(RefreshState.NORMAL);
        springBack();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its position and requests another frame. The
        // indicators are rechecked on every call, so they can reappear once scrollX is back within
        // 10px.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        updateArrows();
        super.computeScroll();
    }

    /**
     * Pull indicator made of an icon and text, measured once at construction so its width is known
     * before layout for the padding and drag thresholds.
     */
    class DirectionArrow extends RelativeLayout {

        private TextView textView = null;
        private ImageView imageView = null;
        private RefreshState status = RefreshState.NORMAL;
        private int iconRes;

        public int measuredHeight;
        public int measuredWidth;

        public DirectionArrow(Context context,int iconRes) {
            super(context);
            this.iconRes = iconRes;
            initLayout(context);
        }

        private void initLayout(Context context) {
            setLayoutParams(new AbsHorizontalListView.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
            ));
            setGravity(Gravity.CENTER);
            View layoutView = LayoutInflater.from(context).inflate(R.layout.layout_from_right_to_left_text,null,false);
            this.textView = (TextView) layoutView.findViewById(R.id.id_text);
            this.imageView = (ImageView) layoutView.findViewById(R.id.id_image);
            imageView.setImageResource(iconRes);
            addView(layoutView);
            //初始化View的尺寸
            measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            measuredHeight = getMeasuredHeight();
            measuredWidth = getMeasuredWidth();
        }

         public RefreshState getStatus() {
            return status;
        }

        public void setStatus(RefreshState status) {
            // Setting the current status again does nothing. Only a move between the idle pair
            // (NORMAL, SHOWED) and the armed pair (WILLREFRESH, REFRESHING) rotates the icon and
            // swaps the text, so WILLREFRESH to REFRESHING keeps the flipped icon with no new
            // animation.
            if(this.status != status){
                if (imageView != null) {
                    RotateAnimation anim = null;
                    // NONE matches no case, so it is stored without any animation or text change.
                    switch(status){
                        case NORMAL://普通,未展现
                        case SHOWED://展现
                            if(this.status==RefreshState.WILLREFRESH||this.status == RefreshState.REFRESHING) {
                                // Rotates the icon back from 180 to 0 degrees; without fill after,
                                // it rests unrotated when done.
                                anim = new RotateAnimation(180f, 0f,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                anim.setFillBefore(true);
                                textView.setText(R.string.str_sk_pull_to_list);
                            }
                            break;
                        case WILLREFRESH://即将调用
                        case REFRESHING://调用中
                            if(this.status==RefreshState.SHOWED||this.status == RefreshState.NORMAL) {
                                anim = new RotateAnimation(0f, 180f,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                // Fill after holds the icon at 180 degrees once the 300ms rotation
                                // ends.
                                anim.setFillAfter(true);
                                textView.setText(R.string.str_sk_jump_to_list);
                            }
                            break;
                    }
                    if(anim!=null) {
                        anim.setDuration(300);
                        if (imageView.getAnimation() != null) {
                            imageView.getAnimation().cancel();
                        }
                        imageView.startAnimation(anim);
                    }
                }
                // The status is stored even when no image view is present.
                this.status = status;
            }
        }

    }

    /**
     * Status of the start-edge arrow, which is tied to the refresh listener.
     */
    public RefreshState getRefreshStatus(){
        return rightArrow.getStatus();
    }

    /**
     * Status of the end-edge arrow, which is tied to the more listener.
     */
    public RefreshState getMoreStatus(){
        return leftArrow.getStatus();
    }

    public LoadListener getmOnRefreshListener() {
        return refreshListener;
    }

    public void setmOnRefreshListener(LoadListener mOnRefreshListener) {
        this.refreshListener = mOnRefreshListener;
    }

    public LoadListener getmOnMoreListener() {
        return moreListener;
    }

    public void setmOnMoreListener(LoadListener mOnMoreListener) {
        this.moreListener = mOnMoreListener;
    }

    public interface LoadListener{
        /**
         * 加载
         * @param direction true 为左边，false为右边
         * @return true为最终完成加载，false仍需要加载
         */
        boolean onTrigger(PullToHorizontalListView listView, boolean direction);
    }

    enum RefreshState{
        NONE,//移除拉动状态
        NORMAL,//普通状态
        SHOWED,//文字已展开
        WILLREFRESH,//响应刷新按钮
        REFRESHING,//正在刷新
    }
}
