/*
 * A translucent dialog offering publishing options. Its views are inflated only on the first
 * `show`; later shows re-bind the click listeners, because a tap disables the tapped view. Each
 * show also starts the button group's layout animation and gives the cancel button a spin-out,
 * spin-in entry. Cancel and the touch overlay close through the same two-stage spin, whose end
 * calls `closeDialog`, while the option buttons launch their screen and close at once. Page
 * statistics start in `show` and end in `closeDialog`, which every dismissal passes through.
 * Static helpers build intents for the rich-media and PK editors.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPKEditor;
import com.teltano.loochadroid.campuscloud.appui.ActRecordVideo;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageTopicSend;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.task.GetSendPairLimitTask;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class PublishDialog extends Dialog implements View.OnClickListener,
                                                         View.OnTouchListener, Animation.AnimationListener {

    private Context context;
    View pictureButton ;// 图片
    View videoMicroButton ;// 微视频
    View bollButton ;
    View pkButton ;//  PK
    View redPacketButton;//红包
    ImageView cancelButton ;
    /**
     * Overlay view. Any touch on it starts the close animation.
     */
    View touchView ;

    LinearLayout buttonGroup ;

    private Animation showAnimation;//显示动画
    private Animation hideAnimation;//隐藏动画
    private Animation pushUpAnimation;
    /**
     * True until `initViews` has run once. The content view and all view fields stay unset until
     * then.
     */
    private boolean needInit;

    public PublishDialog(Context context) {
        super(context, R.style.CustomDialog_Translucent);
        this.context = context;
        this.showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_show_out);
        this.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_hide_off);
        // Reused as the tap feedback on the boll and picture buttons.
        this.pushUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_type_push_up_fade);
        this.needInit = true;
    }

    /**
     * Must run before any view field is read; `show` calls it on first display.
     */
    private void initViews(){
        setContentView(R.layout.layout_publish_dialog);
        buttonGroup = (LinearLayout) findViewById(R.id.id_button_group);
        pictureButton = findViewById(R.id.id_publish_picture);
        videoMicroButton = findViewById(R.id.id_publish_video_micro);
        bollButton = findViewById(R.id.id_publish_boll);
        pkButton = findViewById(R.id.id_publish_pk);
        redPacketButton = findViewById(R.id.id_publish_redpacket);
        cancelButton = (ImageView) findViewById(R.id.id_publish_cancel);
        // The layout's take-a-photo and music rows are the college dialog's; this one offers neither.
        findViewById(R.id.id_publish_take_photo).setVisibility(View.GONE);
        findViewById(R.id.id_publish_music).setVisibility(View.GONE);
        touchView = findViewById(R.id.id_once_touch_view);
        touchView.setOnTouchListener(this);
        pictureButton.setOnClickListener(this);
        videoMicroButton.setOnClickListener(this);
        bollButton.setOnClickListener(this);
        pkButton.setOnClickListener(this);
        redPacketButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        needInit = false ;
    }


    @Override
    public void show(){
        // Paired with `onPageEnd` in `closeDialog`, so each show/dismiss cycle records one page
        // visit.
        StatisticsAgentUtil.onPageStart(getContext(),"P_13_3");
        // 首次显示时初始化视图，之后只重新绑定点击监听
        if(needInit) {
            initViews();
        } else {
            // `setOnClickListener` makes a view clickable again, which undoes the
            // `setClickable(false)` applied by the last tap, so the buttons respond again on a
            // later show.
            bindClickListeners();
        }
        // Rechecked on every show, so visibility follows the current `isAdVersion()` value.
        redPacketButton.setVisibility(LoochaNavigation.isAdVersion() ? View.VISIBLE : View.GONE);
        super.show();
        // Posted so both animations start only after the dialog's views are attached and laid out
        // by `super.show()`.
        buttonGroup.post(new Runnable() {
            @Override
            public void run() {
                startLayoutAnimation() ;
                // Unlike the close sequence, this spin's second half has no listener, so the
                // dialog stays open afterwards.
                playHideAnimationAgain();
            }
        });
    }

    private void bindClickListeners() {
        pictureButton.setOnClickListener(this);
        videoMicroButton.setOnClickListener(this);
        bollButton.setOnClickListener(this);
        pkButton.setOnClickListener(this);
        redPacketButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void dismiss(){
        closeDialog();
    }

    public void closeDialog(){
        StatisticsAgentUtil.onPageEnd(getContext(),"P_13_3");
        super.dismiss();
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the animation set started in `playShowAnimation` registers this listener, so the
        // dialog closes when the close spin completes.
        closeDialog();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // Without a bound mobile number, a toast is shown and a bind intent prepared. The dialog
        // stays open and the tapped view stays clickable.
        if (!ApplicationUtil.isMobileBound()) {
            ToastHelper.showToast(getContext(), getContext().getString(R.string.need_bind_mobile), Toast.LENGTH_SHORT, 1);
            ApplicationUtil.prepareBindIntent();
        } else {
            // Ignores repeated taps on the same view until the next `show` re-binds its listener.
            v.setClickable(false);
            if (v.getId() == R.id.id_publish_cancel) {
                // Cancel does not close immediately; the close spin's end does it, about 400 ms
                // later.
                playCloseAnimation();
            } else {
                if (v.getId() == R.id.id_publish_video_micro) {
                    StatisticsAgentUtil.onEvent(context, "E_13_1_13");
                    Intent intent = new Intent(context, ActRecordVideo.class);
                    CampusActivityManager.launchIntent(context, intent);
                } else if (v.getId() == R.id.id_publish_pk) {
                    StatisticsAgentUtil.onEvent(context, "E_13_1_14");
                    Intent intent = new Intent(context, ActPKEditor.class);
                    intent.putExtra("space_type", String.valueOf(0));
                    intent.putExtra("message_type", String.valueOf(4000));
                    intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
                    CampusActivityManager.launchIntent(context, intent);
                } else if (v.getId() == R.id.id_publish_redpacket) {
                    Intent intent = new Intent(context, ActRedPackageTopicSend.class);
                    CampusActivityManager.launchIntent(context, intent);
                } else {
                    v.startAnimation(pushUpAnimation);
                    switch (v.getId()) {
                        case R.id.id_publish_boll:
                            StatisticsAgentUtil.onEvent(context, "E_13_1_15");
                            new GetSendPairLimitTask(context).execute(2, new String[0]);
                            break;
                        case R.id.id_publish_picture:
                            StatisticsAgentUtil.onEvent(context, "E_13_1_12");
                            // Opens the waterfall-mode rich editor with select type 3; owner,
                            // space type, message type and title take their defaults.
                            openRichEditor(context, true, 3);
                            break;
                        default:
                            break;
                    }
                }
                // Every option except cancel closes straight away, without the close animation.
                closeDialog();
            }
        }
    }


    /**
     * Uses default owner (the current user), space and message types 0, the default title, and
     * both flags false.
     */
    public static void openRichEditor(Context context,boolean isWaterfall,int selectType){
        openRichEditorFull(context, null, null, null, isWaterfall, selectType, null, false ,false);
    }

    public static void openRichEditorWithTitle(Context context,String owner_id,String space_type,String message_type,boolean isWaterfall,String title, boolean hide_select_tag){
        openRichEditorFull(context, owner_id, space_type, message_type, isWaterfall, 0, title, hide_select_tag ,false);
    }

    public static void openRichEditorOnlyText(Context context,String owner_id,String space_type,String message_type,boolean isWaterfall,String title, boolean hide_select_tag ,boolean only_text){
        openRichEditorFull(context, owner_id, space_type, message_type, isWaterfall, 0, title, hide_select_tag ,only_text);
    }

    /**
     * `space_type` and `message_type` are parsed with 0 as the fallback value. A null owner
     * becomes the current user. A null title becomes the waterfall label when `isWaterfall` is
     * true and the space-content title otherwise. The page name is "P_13_5" in waterfall mode and
     * "P_24_12" otherwise.
     */
    public static void openRichEditorFull(Context context,String owner_id,String space_type,String message_type,boolean isWaterfall,int selectType,String title, boolean hide_select_tag , boolean only_text){
        Intent intent = new Intent(context, ActRichMediaEditor.class);
        CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage(isWaterfall);
        cacheSpaceMessage.setSpace_type(ConvertUtil.stringToInt(space_type, 0));
        cacheSpaceMessage.setMessage_type(ConvertUtil.stringToInt(message_type, 0));
        cacheSpaceMessage.setOwner_id(owner_id == null ? LoochaCookie.getLoochaUserId() : owner_id);
        intent.putExtra("cache_element", cacheSpaceMessage);
        intent.putExtra("select_type", selectType);
        intent.putExtra("title", title == null ? context.getString(isWaterfall ? R.string.str_campus_waterfall_item_write_label : R.string.str_campus_space_content_title) : title);
        if(isWaterfall) {
            intent.putExtra("page_name","P_13_5");
        } else {
            intent.putExtra("page_name","P_24_12");
        }
        intent.putExtra("hide_select_tag", hide_select_tag);
        intent.putExtra("only_text", only_text);
        CampusActivityManager.launchIntent(context, intent);
    }

    /**
     * Launches the PK editor with the same fixed extras as the PK branch in `onClick`: space type
     * 0, message type 4000, and the current user as owner.
     */
    public static void openPkEditor(Context context,int type, boolean isWaterfall){
        Intent intent = new Intent(context, ActPKEditor.class);
        intent.putExtra("space_type", String.valueOf(0));
        intent.putExtra("message_type", String.valueOf(4000));
        intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
        CampusActivityManager.launchIntent(context, intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        playCloseAnimation();
        return true;
    }



    /**
     * Setting the controller is enough; the group plays it for its children the next time it
     * draws.
     */
    private void startLayoutAnimation() {
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(),
                R.anim.anim_layout_publish_show);
        buttonGroup.setLayoutAnimation(controller);
    }

    public void playCloseAnimation() {
        playHideAnimation();
    }

    /**
     * First half of the close: over 200 ms the cancel button shrinks to nothing about its centre
     * while rotating from -360° to -180°. Its end starts `playShowAnimation`.
     */
    private void playHideAnimation() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        RotateAnimation rotateAnim = new RotateAnimation(-360f, -180, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);//true 表示集合中每个动画都使用同一个动画插值器
        animationSet.setInterpolator(new LinearInterpolator());//等速插值器
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnim);
        animationSet.setDuration(200);//所有阻尼达到目的时需要的时间
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                playShowAnimation();
            }
        });
        cancelButton.startAnimation(animationSet);
    }
    /**
     * Second half of the close: the button grows back while rotating from -180° to 0°. `this` is
     * the listener, so `onAnimationEnd` calls `closeDialog`.
     */
    void playShowAnimation() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAnim = new RotateAnimation(-180, 0,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);//true 表示集合中每个动画都使用同一个动画插值器
        animationSet.setInterpolator(new LinearInterpolator());//等速插值器
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnim);
        animationSet.setDuration(200);//所有阻尼达到目的时需要的时间
        animationSet.setAnimationListener(this);
        cancelButton.startAnimation(animationSet);
    }

    /**
     * The same shrink-and-rotate as `playHideAnimation`, but it chains to
     * `playShowAnimationAgain`, which carries no listener, so the entry effect ends without
     * closing.
     */
    private void  playHideAnimationAgain(){
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        RotateAnimation rotateAnim = new RotateAnimation(-360f, -180, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);//true 表示集合中每个动画都使用同一个动画插值器
        animationSet.setInterpolator(new LinearInterpolator());//等速插值器
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnim);
        animationSet.setDuration(200);//所有阻尼达到目的时需要的时间
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                playShowAnimationAgain();
            }
        });
        cancelButton.startAnimation(animationSet);
    }

    void playShowAnimationAgain(){
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation rotateAnim = new RotateAnimation(-180, 0,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(true);//true 表示集合中每个动画都使用同一个动画插值器
        animationSet.setInterpolator(new LinearInterpolator());//等速插值器
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotateAnim);
        animationSet.setDuration(200);//所有阻尼达到目的时需要的时间
        cancelButton.startAnimation(animationSet);
    }

}
