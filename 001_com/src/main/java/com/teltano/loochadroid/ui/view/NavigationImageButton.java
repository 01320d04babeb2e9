/*
 * A title-bar navigation control built from an ImageButton, a 30dp avatar and an 8dp notice dot,
 * whose look and click action follow the NavigationType. HOME starts the profile activity given by
 * AppDelegate, BACK calls onBackPressed on the hosting Activity, and NONE hides the button. SLID
 * shows the avatar when logged in or a background image when logged out, toggles a sliding pane
 * held through a weak reference, and registers with MessageNoticeManager for type 7. Notice
 * changes are posted to the view's queue to toggle the dot. An extra click listener, when set,
 * runs before the built-in action.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IView;

import java.lang.ref.WeakReference;

public class NavigationImageButton extends BaseLayout<IPresenter<Context, IView>> implements View.OnClickListener, MessageNoticeManager.NoticeObserver, IView {
    /**
     * Called first on each click of either the button or the avatar, before the type-specific
     * action; it does not replace that action.
     */
    public void setOnSightClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    View.OnClickListener clickListener;

    public static enum NavigationType {
        HOME, BACK, SLID, NONE
    }

    private ImageButton navigationButton;
    private CropLoadableImageView avatarView;
    private Context context;
    private NavigationType navigationType;
    /**
     * currentBackgroundRes is the image the button shows in SLID mode while logged out;
     * updateBackgroundForNotice switches it between these two.
     */
    private int defaultBackgroundRes = R.drawable.sliding_background_white;
    private int noticeBackgroundRes = R.drawable.sliding_background_white_has_notice;
    private int currentBackgroundRes = defaultBackgroundRes;

    /**
     * Only stores the ids; currentBackgroundRes keeps its old value until
     * updateBackgroundForNotice runs, so the new images appear only after that call.
     */
    public void setBackgroundResources(int defaultBackgroundRes, int noticeBackgroundRes) {
        this.defaultBackgroundRes = defaultBackgroundRes;
        this.noticeBackgroundRes = noticeBackgroundRes;
    }

    private String avatarUrl;
    /**
     * Starts GONE and is toggled only through setNoticeVisible.
     */
    public TextView noticePoint;

    public NavigationImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        // BACK is the default type; setNavigationType touches navigationButton and avatarView, so
        // initViews must run before it.
        setNavigationType(NavigationType.BACK);
        setPresenter(new BasePresenter());
    }

    private void initViews() {
        navigationButton = new ImageButton(context);
        navigationButton.setOnClickListener(this);
        navigationButton.setBackgroundResource(R.drawable.bg_trans_black);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        navigationButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        navigationButton.setPadding(ConvertUtil.convertDpToPixel(12), 0, ConvertUtil.convertDpToPixel(12), 0);
        addView(navigationButton, layoutParams);

        avatarView = new CropLoadableImageView(getContext());
        // The avatar needs an id because noticePoint is positioned RIGHT_OF it.
        avatarView.setId(R.id.id_navigation_avatar);
        avatarView.setDefaultImage(R.drawable.ic_face_avatar);
        avatarView.setBrokenImage(R.drawable.ic_face_avatar);
        avatarView.setOnClickListener(this);
        layoutParams = new RelativeLayout.LayoutParams(CommonTextUtils.dpToPx(getContext(), 30), CommonTextUtils.dpToPx(getContext(), 30));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.setMargins(getContext().getResources().getDimensionPixelOffset(R.dimen.navigation_avatar_margin_left), 0, 0, 0);
        addView(avatarView, layoutParams);

        noticePoint = new TextView(getContext());
        noticePoint.setBackgroundResource(R.drawable.bg_title_tab_bar_item_point);
        layoutParams = new RelativeLayout.LayoutParams(CommonTextUtils.dpToPx(getContext(), 8), CommonTextUtils.dpToPx(getContext(), 8));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_navigation_avatar);
        addView(noticePoint, layoutParams);
        noticePoint.setVisibility(View.GONE);
    }

    public void setAvatar(String url) {
        this.avatarUrl = url;
        // Outside SLID mode the URL is only stored, and it is used once SLID is set later.
        if (navigationType == NavigationType.SLID)
            updateAvatarState();
    }

    public void updateBackgroundForNotice(boolean noticeVisible) {
        if (noticeVisible) {
            currentBackgroundRes = noticeBackgroundRes;
        } else {
            currentBackgroundRes = defaultBackgroundRes;
        }
        // Re-applies the current type so the new image shows; for SLID this also calls
        // registerObserver again.
        setNavigationType(navigationType);
    }

    public void setImageButtonResource(int resId) {
        navigationButton.setImageResource(resId);
        // Replaces the bg_trans_black background from initViews; a later setNavigationType with
        // HOME or BACK overwrites this image.
        navigationButton.setBackgroundResource(R.drawable.transparent);
    }

    public void setNavigationType(NavigationType navigationType) {
        this.navigationType = navigationType;
        switch (this.navigationType) {
            case HOME:
                navigationButton.setImageResource(R.drawable.ic_page_head_icon_home);
                navigationButton.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                break;
            case BACK:
                navigationButton.setImageResource(R.drawable.ic_page_home_back);
                navigationButton.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                break;
            case SLID:
                // Visibility here is decided by login state in updateAvatarState, and the view
                // registers as an observer each time SLID is selected.
                updateAvatarState();
                MessageNoticeManager.getInstance().registerObserver(this);
                break;
            case NONE:
                // INVISIBLE, not GONE, so the button keeps its layout space.
                navigationButton.setVisibility(View.INVISIBLE);
                avatarView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Logged in: the avatar is shown, loaded from avatarUrl, or the default face when the URL is
     * null or empty. Logged out: the button is shown with currentBackgroundRes as its image. The
     * hidden view is set INVISIBLE so it keeps its space.
     */
    public void updateAvatarState() {
        if (LoochaCookie.isLoggedIn()) {
            navigationButton.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(avatarUrl))
                avatarView.load(avatarUrl);
            else
                avatarView.setImageResource(R.drawable.ic_face_avatar);
        } else {
            navigationButton.setVisibility(View.VISIBLE);
            navigationButton.setImageResource(currentBackgroundRes);
            avatarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A weak reference, so this view does not keep the pane alive; once it is cleared, SLID clicks
     * do nothing.
     */
    private WeakReference<HorizontalScrollSupportSlidingPaneLayout> slidingPaneLayoutRef;

    public void setSlidingPaneLayout(HorizontalScrollSupportSlidingPaneLayout slidingPaneLayout) {
        slidingPaneLayoutRef = new WeakReference<>(slidingPaneLayout);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        switch (navigationType) {
            case HOME:
                Intent intent = new Intent(context.getApplicationContext(), AppDelegate.getInstance().getProfileActivity());
                // The component is built with the application context, and NEW_TASK lets the start
                // succeed even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            case BACK:
                ((Activity) context).onBackPressed();
                break;
            case SLID:
                // Any exception from toggling the pane is printed and swallowed, so the click
                // itself does not fail.
                try {
                    if (slidingPaneLayoutRef != null) {
                        HorizontalScrollSupportSlidingPaneLayout slidingPaneLayout = slidingPaneLayoutRef.get();
                        if (slidingPaneLayout != null) {
                            if (slidingPaneLayout.isOpen()) {
                                slidingPaneLayout.closePane();
                            } else {
                                slidingPaneLayout.openPane();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NONE:
            default:
                break;
        }
    }

    public void setDefaultImg(int defaultImg) {
        if (avatarView != null)
            avatarView.setDefaultImage(defaultImg);
    }

    @Override
    public int[] getObserverTypes() {
        // Listens only for notice type 7.
        return new int[]{7};
    }

    @Override
    public void onStatusChanged(boolean hasNoticeMessage) {
        setNoticeVisible(hasNoticeMessage);
    }

    /**
     * Reads noticeVisible when it runs, so only the latest value set before it executes is
     * applied.
     */
    private Runnable updateNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            if (noticePoint != null)
                noticePoint.setVisibility(noticeVisible ? View.VISIBLE : View.GONE);
        }
    };
    private boolean noticeVisible;

    public void setNoticeVisible(boolean visible) {
        noticeVisible = visible;
        // Removing the pending runnable before posting collapses rapid status changes into one
        // update, and posting lets onStatusChanged arrive off the UI thread.
        removeCallbacks(updateNoticeRunnable);
        post(updateNoticeRunnable);
    }
}
