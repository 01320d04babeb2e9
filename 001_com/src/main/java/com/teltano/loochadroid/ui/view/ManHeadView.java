/*
 * Builds the header of a user cover page: a swipeable photo pager with a page counter, avatar,
 * name, age, gift count, group button and share icon. The header is laid out from the screen width
 * and filled from a CoverInfo. The CoverInfo is handed to a ManHeadPresenter, which holds it as
 * shared state; showCover and onResume read and adjust its group fields, and every click goes to
 * the presenter through bindView. onInterceptTouchEvent claims a gesture once it passes the touch
 * slop. dispatchTouchEvent then either pages photos on a horizontal swipe over the pager or
 * scrolls this view together with an attached WebView.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CoverPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ManHeadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CommodityCoverView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView.PhotoItem;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ManHeadView extends BaseLayout<CoverPresenter2<CommodityCoverView>> implements View.OnClickListener, CommodityCoverView,
        PhotoChangeLoadableImageView.OnPhotoChangeListener {

    private PhotoChangeLoadableImageView photoPager;
    private PagerNumberView pagerNumber;
    private UserAvatarView avatarView;
    private TextView nameView;
    private TextView ageView;
    private TextView sendGiftView;

    private TextView groupFansCountView, groupIconView;

    private ImageView shareView;

    /**
     * Number of photos last set by setCoverInfo; the page counter only reacts to photo changes
     * when this is above 1.
     */
    private int photoCount;
    /**
     * Held weakly so this header does not keep the page's WebView alive; scrolling the WebView is
     * skipped once the reference is cleared.
     */
    private WeakReference<WebView> bodyRef;

    /**
     * Paging touch slop in pixels, read once in initView; movement beyond it on either axis starts
     * interception.
     */
    private int touchSlop;
    private CustomDialog giftDialog;
    private CoverGiftSendView giftSendView;
    private float downX;
    private float downY;
    private float lastY;
    /**
     * onInterceptTouchEvent sets intercepting and dispatchTouchEvent reads it. swipeChecked makes
     * the horizontal-or-vertical decision only once per gesture, and horizontalSwipe holds that
     * decision.
     */
    private boolean intercepting;
    private boolean horizontalSwipe;
    private boolean swipeChecked;
    /**
     * Starts at -1, so the first forward change lands on index 0.
     */
    private int currentPhoto = -1;

    public ManHeadView(Context context) {
        super(context);
        initView(context, null);
    }

    public ManHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ManHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_man_head_view, this);
        photoPager = (PhotoChangeLoadableImageView) findViewById(R.id.id_man_head_imgs);
        pagerNumber = (PagerNumberView) findViewById(com.teltano.loochadroid.vr.R.id.id_campus_pager);

        groupFansCountView = (TextView) findViewById(R.id.id_man_head_group_fans_count);
        groupIconView = (TextView) findViewById(R.id.id_man_head_group_icon);

        avatarView = (UserAvatarView) findViewById(R.id.id_man_head_person_avatar);
        nameView = (TextView) findViewById(R.id.id_man_head_person_name);
        ageView = (TextView) findViewById(R.id.id_man_head_person_age);
        sendGiftView = (TextView) findViewById(R.id.id_man_head_person_send_gift);

        shareView = (ImageView) findViewById(R.id.id_cover_man_share);
        // The hidden background band spans the full screen width with height w*24/640; for
        // example, a 1080px screen gives h = 40 (40.5 truncated). The person info block is then
        // pulled up over the band by h plus 1dp.
        View hiddenBg = findViewById(R.id.id_man_head_person_info_hidden_bg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hiddenBg.getLayoutParams();
        int w = LoochaApplication.getScreenWidth();
        int h = (int) (w * 24f / 640f);
        params.width = w;
        params.height = h;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) findViewById(R.id.id_man_head_person_info).getLayoutParams();
        params1.topMargin = -h - ConvertUtil.convertDpToPixel(1f);
        // The group block's bottom margin comes from h, a -4dp offset and the same 24/640 ratio
        // applied to 34dp: spaceH = h + distance - 34dp*24/640, then realDistance = 2*spaceH -
        // distance. Because distance is negative, subtracting it adds 4dp back.
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.id_man_head_group).getLayoutParams();
        int distance = ConvertUtil.convertDpToPixel(-4f);
        int spaceH = h + distance - (int) (ConvertUtil.convertDpToPixel(34f) * 24f / 640f);
        int realDistance = spaceH * 2 - distance;
        params2.bottomMargin = realDistance;

        photoPager.setOnPhotoChangeListener(this);
        photoPager.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        sendGiftView.setOnClickListener(this);
        groupIconView.setOnClickListener(this);
        findViewById(R.id.id_man_head_person_send_gift_bg).setOnClickListener(this);
        shareView.setOnClickListener(this);
        // The presenter is installed here because clicks, setCoverInfo and onResume all go through
        // getPresenter().
        setPresenter(new ManHeadPresenter());
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    /**
     * Hands the cover to the presenter first, even when it is null, so later clicks and onResume
     * see the same object; the views are filled only for a non-null cover. Photos and photoCount
     * are refreshed only when zoneimgs is non-null.
     */
    public void setCoverInfo(CoverInfo coverInfo) {
        getPresenter().setCover(coverInfo);
        if (coverInfo != null) {
            if (photoPager != null) {
                List<LoverPhoto> photoList = coverInfo.zoneimgs;
                if (photoList != null) {
                    List<PhotoItem> photos = new ArrayList<PhotoItem>();
                    for (LoverPhoto photo : photoList) {
                        photos.add(new PhotoItem(photo.src, 3));
                    }
                    photoCount = photos.size();
                    photoPager.setPhotos(photos.toArray(new PhotoItem[photoCount]));
                    pagerNumber.setPageCount(photoCount);
                }
            }
            if (avatarView != null) {
                if (coverInfo.gender == 2) {
                    avatarView.setCover(R.drawable.ic_man_avatar_cover_girl);
                    shareView.setImageResource(R.drawable.bg_cover_share_woman);
                } else {
                    avatarView.setCover(R.drawable.ic_man_avatar_cover_boy);
                    shareView.setImageResource(R.drawable.bg_cover_share_man);
                }
                avatarView.setAvatar(coverInfo.avatar);
            }
            if (nameView != null) {
                // The name is cut to a width of 12 by CommonTextUtils.truncateByWidth, using a
                // one-character-with-dots suffix string.
                nameView.setText(CommonTextUtils.truncateByWidth(coverInfo.name, 12,
                        getContext().getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false));
            }
            if (ageView != null) {
                String text = "";
                // The birthday is passed in its string form. A non-positive age leaves the age
                // text empty, but the gender icon is still set.
                int i = DateUtil.getAgeInYears(String.valueOf(coverInfo.birthday));
                if (i > 0) {
                    text = getContext().getString(R.string.age_year, i);
                }
                ageView.setText(text);
                if (coverInfo.gender == 2) {
                    ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_girl_red, 0, 0, 0);
                } else {
                    ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_boy_blue, 0, 0, 0);
                }
            }

            //设置礼物个数
            setCommodityId(coverInfo.giftCount);
            showCover(coverInfo);
        }
    }

    public void setPhotoSize(int w, int h) {
        photoPager.setAspectRatio(w, h);
    }

    @Override
    public void onClick(View v) {
        getPresenter().bindView(v);
    }

    @Override
    public void showCover(CoverInfo coverInfo) {
        String groupCount = String.valueOf(coverInfo.members);
        // The member count shown in the icon is clamped: 12000 members show "9999+", zero or a
        // negative count shows "1", and 1 to 9999 show the number itself.
        if (coverInfo.members > 9999) {
            groupCount = "9999+";
        } else if (coverInfo.members < 1) {
            groupCount = "1";
        }
        if (groupFansCountView != null) {
            // The fans count is visible only for addGroup 2, showing at least 1. Otherwise it is
            // made INVISIBLE rather than GONE, so it keeps its space.
            if (coverInfo.addGroup == 2) {
                groupFansCountView.setVisibility(VISIBLE);
                if (coverInfo.members >= 1) {
                    groupFansCountView.setText(getContext().getString(R.string.man_fans_count, coverInfo.members));
                } else {
                    groupFansCountView.setText(getContext().getString(R.string.man_fans_count, 1));
                }
            } else {
                groupFansCountView.setVisibility(INVISIBLE);
            }
        }
        if (groupIconView != null) {
            // addGroup 0 hides the icon. A value of 1 shows the has-add background with the
            // clamped count, and 2 shows the add background with no text, each in the gender's
            // colour. Any other non-zero value shows the icon without changing its background or
            // text.
            if (coverInfo.addGroup != 0) {
                groupIconView.setVisibility(VISIBLE);
                if (coverInfo.gender == 2) {
                    if (coverInfo.addGroup == 1) {
                        groupIconView.setBackgroundResource(R.drawable.bg_group_female_has_add);
                        groupIconView.setText(getContext().getString(R.string.man_fans_count_new, groupCount));
                    } else if (coverInfo.addGroup == 2) {
                        groupIconView.setBackgroundResource(R.drawable.bg_group_female_add);
                        groupIconView.setText("");
                    }
                    groupIconView.setTextColor(getResources().getColor(R.color.cover_figure_color_girl));
                } else {
                    if (coverInfo.addGroup == 1) {
                        groupIconView.setBackgroundResource(R.drawable.bg_group_male_has_add);
                        groupIconView.setText(getContext().getString(R.string.man_fans_count_new, groupCount));
                    } else if (coverInfo.addGroup == 2) {
                        groupIconView.setBackgroundResource(R.drawable.bg_group_male_add);
                        groupIconView.setText("");
                    }
                    groupIconView.setTextColor(getResources().getColor(R.color.cover_figure_color_boy));
                }
            } else {
                groupIconView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconciles the cached cover with the group membership stored by LoochaCookie. If the
        // current user is not listed in "group_set" for this group while the cover says addGroup
        // 1, the cover's own user (userId equal to the current user) gets 0. Anyone else gets one
        // member fewer and state 2.
        if (null != getPresenter().getCover() && !LoochaCookie.containsGroupMember("group_set", String.valueOf(getPresenter().getCover().groupId), LoochaCookie.getLoochaUserId())) {
            if (getPresenter().getCover().addGroup == 1) {//已从群组中移出
                if (TextUtils.equals(String.valueOf(getPresenter().getCover().userId), LoochaCookie.getLoochaUserId())) {
                    getPresenter().getCover().addGroup = 0;
                } else {
                    getPresenter().getCover().members = getPresenter().getCover().members - 1;
                    getPresenter().getCover().addGroup = 2;
                }
            }
        }
        // For the cover's own user, any non-zero state becomes 1, so the owner never sees state 2.
        if (null != getPresenter().getCover() && getPresenter().getCover().addGroup != 0 && TextUtils.equals(String.valueOf(getPresenter().getCover().userId), LoochaCookie.getLoochaUserId())) {
            getPresenter().getCover().addGroup = 1;

        }
        if (null != getPresenter().getCover()) {
            showCover(getPresenter().getCover());
        }
    }

    @Override
    public void setCommodityId(long giftCount) {
        String text;
        // Counts below 100000 are shown as they are. Larger counts are divided by 10000 with
        // integer division and formatted with str_wan; for example, 123456 gives 12.
        if (giftCount < 100000) {
            text = String.valueOf(giftCount);
        } else {
            text = getContext().getString(R.string.str_wan, giftCount / 10000);
        }
        if (sendGiftView != null) {
            sendGiftView.setText(text);
        }
    }

    @Override
    public void showCommodityUser(CacheCommodity cacheCommodity, CacheCommodity givedStat, CacheUser cacheUser) {
        // The send view and the dialog are built once and reused, so the dialog's title background
        // follows the cover's gender at first creation. Each later call only rebinds the data.
        if (giftSendView == null) {
            giftSendView = new CoverGiftSendView(getContext());
        }
        if (giftDialog == null) {
            giftDialog = new CustomDialog.Builder(getContext()).setTitleBackground(
                    getPresenter().getCover().gender == 2 ? R.drawable.custom_dialog_cover_figure_girl
                            : R.drawable.custom_dialog_cover_figure_boy).setCustomViewWithMargins(giftSendView).build();
            giftDialog.setPageName("P_19_4");
        }
        giftSendView.bindData(cacheCommodity, givedStat, cacheUser);
        giftSendView.setCustomDialogRef(giftDialog);
        // Any failure from show is printed and swallowed, so the header keeps running.
        try {
            giftDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onPhotoChanged(PhotoItem photoItem, boolean next) {
        // With zero or one photo, the counter is neither shown nor moved. Otherwise the index
        // wraps both ways: with 3 photos, next from -1 gives 0, previous from 0 gives -1 which
        // wraps to 2, and next from 2 gives 3 which wraps to 0. After wrapping, the modulo leaves
        // the index unchanged.
        if (photoCount > 1) {
            pagerNumber.setVisibility(VISIBLE);
            if (next) {
                ++currentPhoto;
            } else {
                --currentPhoto;
            }
            if (currentPhoto < 0) {
                currentPhoto = photoCount - 1;
            } else if (currentPhoto >= photoCount) {
                currentPhoto = 0;
            }
            pagerNumber.setCurrentPager(currentPhoto % photoCount);
        }
    }

    public void setBody(WebView body) {
        this.bodyRef = new WeakReference<WebView>(body);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs inside super.dispatchTouchEvent. Once it returns true, the framework stops calling
        // it for the rest of the gesture, so intercepting stays true until the next ACTION_DOWN
        // resets the gesture fields.
        int action = MotionEventCompat.getActionMasked(ev);
        intercepting = false;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            lastY = downY;
            horizontalSwipe = false;
            swipeChecked = false;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                intercepting = true;
            }
        }
        return intercepting;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super.dispatchTouchEvent, so it acts on the intercepting value left by
        // earlier events of the same gesture.
        int scrollY = getScrollY();
        int action = MotionEventCompat.getActionMasked(ev);
        if (intercepting) {
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int dp60 = ConvertUtil.convertDpToPixel(60f);
                // The direction is judged once, after the finger has moved more than 60dp on
                // either axis. A mostly horizontal move whose current point lies inside the photo
                // pager's bounds becomes a photo swipe; anything else stays a vertical scroll.
                if (Math.abs(ev.getX() - downX) > dp60 || Math.abs(ev.getY() - downY) > dp60) {
                    if (!swipeChecked) {
                        swipeChecked = true;
                        if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                            Rect rect = BitmapUtils.getViewBounds(new Rect(), photoPager);
                            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                                horizontalSwipe = true;
                            }
                        }
                    }
                }
                // A vertical move scrolls this view and the WebView by the same step, lastY minus
                // the current y, but only while the resulting offset stays above 0. For example,
                // at scrollY 0 a downward finger move (dy -10) scrolls nothing.
                if (!horizontalSwipe) {
                    float dy = lastY - ev.getY();
                    if (scrollY + dy > 0) {
                        scrollBy(0, (int) dy);
                        if (bodyRef != null && bodyRef.get() != null) {
                            bodyRef.get().scrollBy(0, (int) dy);
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // A horizontal swipe changes the photo only when the gesture ends. A finger
                    // that ends left of where it went down shows the next photo; otherwise the
                    // previous one is shown.
                    boolean next = ev.getX() < downX;
                    photoPager.changePhoto(next);
                }
            }
        }
        // Updated on every event, whether or not it was intercepted, so each move step is measured
        // from the previous event.
        lastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }
}
