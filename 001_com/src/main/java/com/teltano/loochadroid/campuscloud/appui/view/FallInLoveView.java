/*
 * Shows a swipeable stack of profile cards with like and dismiss buttons, a loading overlay and
 * empty or error states. The presenter set in initViews feeds profiles through setResultData into
 * CardItemAdapter, and flingListener sends each swipe back to it as showLover(1) or showLover(2).
 * Loading is a set sequence: getLoadingView shows the overlay, then setRefreshing hides it after a
 * delay through animateLoadingOut, which ends in setPageIndex. Tapping a card or its video icon
 * opens the gallery activity for a result, and setPageSize then redraws that card's cover. A
 * login-success string on the event bus clears the stack and starts a fresh load.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActFirstLoverGallery;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ActionListener;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FirstSightPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FirstSightLoverPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightView;
import com.teltano.loochadroid.campuscloud.ui.adapter.CardAdapter;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FallInLoveView extends BaseLayout<FirstSightPresenter<FirstSightView>> implements View.OnClickListener, View.OnTouchListener, FirstSightView {

    /**
     * Card stack view; its child count is used throughout as the number of cards still on screen,
     * with zero meaning the stack is empty.
     */
    SwapFlingView flingView;
    CardItemAdapter adapter;
    View buttonGroup;
    ImageView cancelButton;
    ImageView loveButton;
    private View emptyGroup;
    private ImageView allWatchedIcon;
    private TextView reloadButton;
    /**
     * Notified with onCancel when the loading overlay appears and onConfirm when it has animated
     * out; while it is non-null, onTouch may leave some touches unconsumed.
     */
    ActionListener loadingListener;
    View loadingLayout;
    CircleWaveView waveItem1;
    CircleWaveView waveItem2;
    CircleWaveView waveItem3;
    CircleWaveView waveItem4;
    LoadableImageView loadingProgressIcon;
    View coverView;

    /**
     * Card opened in the gallery, kept so setPageSize can update its cover when the result comes
     * back.
     */
    FirstSightLover currentLover;

    SimpleLoadableImageView currentImage;

    public FallInLoveView(Context context) {
        super(context);
        initViews(context);
    }

    public FallInLoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FallInLoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Builds the view tree, attaches the adapter and listeners to the card stack, and sets the
     * presenter. The two round buttons use buttonTouchListener rather than click listeners, so
     * press and release are tracked by that listener.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_fall_in_love_main, this);
        flingView = (SwapFlingView) findViewById(R.id.id_in_love);
        // Gap between stacked cards: 8dp converted to pixels for the current density.
        flingView.setItemSpace(ConvertUtil.convertDpToPixel(8.0f));
        adapter = new CardItemAdapter(context);
        setPresenter(new FirstSightLoverPresenter2());

        flingView.setAdapter(adapter);
        flingView.setFlingListener(flingListener);
        flingView.setOnItemClickListener(itemClickListener);
        buttonGroup = findViewById(R.id.id_button_group_layout);
        cancelButton = (ImageView) findViewById(R.id.id_cancel);
        loveButton = (ImageView) findViewById(R.id.id_love);

        cancelButton.setOnTouchListener(buttonTouchListener);
        loveButton.setOnTouchListener(buttonTouchListener);

        emptyGroup = findViewById(R.id.id_empty_group);
        allWatchedIcon = (ImageView) findViewById(R.id.id_all_lover_watched);
        reloadButton = (TextView) findViewById(R.id.id_reload_lovers);
        reloadButton.setOnClickListener(this);

        // The cover is hidden by the first touch on it, and that touch is consumed; it is shown
        // only in animateLoadingOut when the first-visit flag is set.
        coverView = findViewById(R.id.id_campus_cover_local);
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                coverView.setVisibility(View.INVISIBLE);
                return true;
            }
        });


        // Registration is skipped if this view is already registered; any exception from the bus
        // is ignored, so the view still builds without event delivery.
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
        }

        // Touches on the root go to onTouch, which decides from the corner bounds whether to
        // consume them.
        setOnTouchListener(this);
    }

    /**
     * Receives every String posted to the default bus, on the main thread; only the login-success
     * action acts. The adapter is emptied and set again to reset the stack, then a full load
     * starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String s) {
        if (TextUtils.equals(s, BroadcastActions.loginSuccessAction)) {
            adapter.clear();
            flingView.setAdapter(adapter);
            getPresenter().setLoading(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    private final float swipeFactor = 5.0f;

    /**
     * Tapping a card opens the gallery at the profile's photo index, not its video index.
     */
    SwapFlingView.ItemClickListener itemClickListener = new SwapFlingView.ItemClickListener() {
        @Override
        public void onItemClick(int itemPosition, Object dataObject, View view) {
            openGallery((FirstSightLover) dataObject, (SimpleLoadableImageView) view, false);
        }
    };

    //查看图片时同一时间只能点击一个
    boolean galleryReady = true;

    /**
     * Only one gallery can be opening at a time: galleryReady is cleared here and set again only
     * in setPageSize. The gallery gets the image's screen position, with the y value shifted by
     * LoochaCookie.getPenalty(), its measured size, the profile and the starting page. For
     * example, an image at (20, 300) with a penalty of 50 sends origin_y 350. The activity is
     * started for a result with request code 32.
     */
    void openGallery(FirstSightLover lover, SimpleLoadableImageView image, boolean useVideoIndex) {
        if (galleryReady) {
            galleryReady = false;
            currentLover = lover;
            currentImage = image;
            int[] location = new int[2];
            image.getLocationOnScreen(location);
            Intent intent = new Intent(getContext(), ActFirstLoverGallery.class);
            intent.putExtra("origin_x", location[0]);
            intent.putExtra("origin_y", location[1] + LoochaCookie.getPenalty());
            intent.putExtra("origin_width", image.getMeasuredWidth());
            intent.putExtra("origin_height", image.getMeasuredHeight());
            intent.putExtra("cache_element", lover);
            intent.putExtra("page_index", useVideoIndex ? lover.getVideoIndex() : lover.getIndex());
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 32);
        }
    }

    /**
     * Gallery result: unlocks openGallery and makes the page the user was viewing the cover. The
     * card image is restored, blurred by 2 when the new cover is a video the user may not watch (0
     * otherwise), and reloaded from the cover's thumbnail URL. With no remembered profile, only
     * the lock is cleared.
     */
    @Override
    public void setPageSize(int index, int viewFlag) {
        galleryReady = true;
        if (currentLover != null) {
            currentLover.setCoverPhoto(index);
            currentLover.viewFlag = viewFlag;
            if (currentImage != null && currentLover.mCoverImg != null) {
                currentImage.restore();
                if (currentLover.mCoverImg.isVideo() && !currentLover.enableWatchVideo()) {
                    currentImage.setBlur(2f);
                } else {
                    currentImage.setBlur(0f);
                }
                currentImage.load(currentLover.mCoverImg.getThumbUrl());
            }
        }
    }

    /**
     * Maps a state to the UI: -1 is the network error screen, 0 the empty screen, 1 the card stack
     * with its buttons. Any other value changes nothing, which matters because onStackShrunk
     * passes raw card counts here.
     */
    @Override
    public void setPageIndex(int index) {
        switch (index) {
            case -1:
                // The error screen is shown only when no cards are left, so a failed load-more
                // does not hide cards still on screen.
                if (flingView.getChildCount() == 0) {
                    emptyGroup.setVisibility(VISIBLE);
                    allWatchedIcon.setImageResource(R.drawable.ic_sight_net_err);
                    reloadButton.setText(R.string.str_lovers_reload);
                    reloadButton.setVisibility(VISIBLE);
                    loveButton.setVisibility(INVISIBLE);
                    cancelButton.setVisibility(INVISIBLE);
                    flingView.setVisibility(INVISIBLE);
                }
                break;
            case 0:
                // Skipped when the empty screen is already up, so repeated calls do not reset its
                // icon and button.
                if (emptyGroup.getVisibility() != VISIBLE) {
                    emptyGroup.setVisibility(VISIBLE);
                    // When the presenter's count() is 1, the "all watched" icon and a confirm
                    // button are shown; otherwise a waiting icon is shown with no button.
                    if (getPresenter().count() == 1) {
                        allWatchedIcon.setImageResource(R.drawable.ic_sight_all_watched);
                        reloadButton.setText(R.string.confirm);
                        reloadButton.setVisibility(VISIBLE);
                    } else {
                        allWatchedIcon.setImageResource(R.drawable.ic_sight_wait);
                        reloadButton.setVisibility(INVISIBLE);
                    }
                    loveButton.setVisibility(INVISIBLE);
                    cancelButton.setVisibility(INVISIBLE);
                    flingView.setVisibility(INVISIBLE);
                }
                break;
            case 1:
                emptyGroup.setVisibility(INVISIBLE);
                loveButton.setVisibility(VISIBLE);
                cancelButton.setVisibility(VISIBLE);
                flingView.setVisibility(VISIBLE);
                break;
        }

    }

    /**
     * topMarginSet belongs to this one listener object, so the button group's margin is set once
     * per view.
     */
    SwapFlingView.FlingListener flingListener = new SwapFlingView.FlingListener() {
        boolean topMarginSet = false;

        @Override
        public void onCardExited() {
            if (flingView.getChildCount() == 0) {
                getPresenter().setLoading(true);
                adapter.clear();
                flingView.setAdapter(adapter);
            }
        }

        @Override
        public void onCardSwipedLeft(Object dataObject) {
            if (LoochaCookie.isLoggedIn()) {
                getPresenter().showLover(2, (FirstSightLover) dataObject);
            }
        }

        @Override
        public void onCardSwipedRight(Object dataObject) {
            getPresenter().showLover(1, (FirstSightLover) dataObject);
        }

        @Override
        public void onEndReached(int position) {
            if (flingView.getChildCount() > 0) {
                getPresenter().setLoading(false);
            }
        }

        @Override
        public void onCardMoved(View view, float dragDistance, boolean fitFinal, float rotation, int dragThreshold) {
            if (Build.VERSION.SDK_INT >= 12) {
                float targetScaleX = rotation / 8 + 1f;
                if (dragDistance >= dragThreshold) {
                    view.findViewById(R.id.id_card_right).setVisibility(VISIBLE);
                    view.findViewById(R.id.id_card_left).setVisibility(INVISIBLE);
                    view.findViewById(R.id.id_card_right).setAlpha(rotation);
                    if (fitFinal) {
                        loveButton.setScaleX(1f);
                        loveButton.setScaleY(1f);
                    } else {
                        loveButton.setScaleX(targetScaleX);
                        loveButton.setScaleY(targetScaleX);
                    }
                    if (cancelButton.getScaleX() != 1f) {
                        cancelButton.setScaleX(1f);
                        cancelButton.setScaleY(1f);
                    }
                } else if (dragDistance <= -dragThreshold) {
                    view.findViewById(R.id.id_card_left).setVisibility(VISIBLE);
                    view.findViewById(R.id.id_card_right).setVisibility(INVISIBLE);
                    view.findViewById(R.id.id_card_left).setAlpha(rotation);
                    if (fitFinal) {
                        cancelButton.setScaleX(1f);
                        cancelButton.setScaleY(1f);
                    } else {
                        cancelButton.setScaleX(targetScaleX);
                        cancelButton.setScaleY(targetScaleX);
                    }
                    if (loveButton.getScaleX() != 1f) {
                        loveButton.setScaleX(1f);
                        loveButton.setScaleY(1f);
                    }
                } else {
                    view.findViewById(R.id.id_card_left).setVisibility(INVISIBLE);
                    view.findViewById(R.id.id_card_right).setVisibility(INVISIBLE);
                    loveButton.setScaleX(1f);
                    loveButton.setScaleY(1f);
                    cancelButton.setScaleX(1f);
                    cancelButton.setScaleY(1f);
                }
            }
        }

        @Override
        public boolean onExitRequested(boolean isRight) {
            return getPresenter().setChecked(isRight);
        }

        @Override
        public void onCardsEmpty() {
            CampusActivityManager.startLoginPage(getPresenter().getContext());
        }

        @Override
        public void onStackShrunk(int count) {
            setPageIndex(count);
        }

        @Override
        public void onStackChanged(int topMargin) {
            if (!topMarginSet) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonGroup.getLayoutParams();
                params.topMargin = ConvertUtil.convertDpToPixel(35f) + topMargin;
                buttonGroup.setLayoutParams(params);
                topMarginSet = true;
            }
        }
    };

    /**
     * Child views of one card, stored as the card view's tag so recycled views skip the lookups.
     */
    static class ViewHolder {
        public SimpleLoadableImageView avatar;
        public View videoIcon;
        public TextView countInfo;
        public TextView nameView;
        public TextView ageView;
        public TextView locationView;
        public TextView schoolView;
        public TextView newTagView;
        public TextView placeTagView;
        public TextView schoolTagView;
    }

    /**
     * Builds the card views and handles taps on their video icons. Each icon carries its profile
     * and avatar as view tags for onClick.
     */
    class CardItemAdapter extends CardAdapter<FirstSightLover> implements View.OnClickListener {
        Context context;

        public CardItemAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected View getCardView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_fall_in_love_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (SimpleLoadableImageView) convertView.findViewById(R.id.id_avatar);
                holder.avatar.setScaleResize(LoadableImageView.ScaleResize.CENTER_CROP);
                holder.videoIcon = convertView.findViewById(R.id.id_love_video);
                holder.countInfo = (TextView) convertView.findViewById(R.id.id_count_info);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.ageView = (TextView) convertView.findViewById(R.id.id_lover_age);
                holder.locationView = (TextView) convertView.findViewById(R.id.id_lover_location);
                holder.schoolView = (TextView) convertView.findViewById(R.id.id_school);
                holder.newTagView = (TextView) convertView.findViewById(R.id.id_love_tag_new);
                holder.placeTagView = (TextView) convertView.findViewById(R.id.id_love_tag_place);
                holder.schoolTagView = (TextView) convertView.findViewById(R.id.id_love_tag_school);
                holder.videoIcon.setOnClickListener(this);
                // Avatar bounds: width is screen width minus 30dp and height is screen height
                // minus 340dp, made square when height is greater. For example, a 1080x1920 screen
                // at density 3 gives 990 and 900, so 990x900 is used.
                int width = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(30f);
                int height = LoochaApplication.getScreenHeight() - ConvertUtil.convertDpToPixel(340f);
                if (height > width) {
                    holder.avatar.setScale(new int[]{width, width});
                } else {
                    holder.avatar.setScale(new int[]{width, height});
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FirstSightLover lover = getItem(position);
            if (lover != null) {
                // Photo URLs are parsed first, because containsVideo and mCoverImg below depend on
                // them.
                lover.parserAllPhotoUrls();
                holder.videoIcon.setVisibility(View.INVISIBLE);
                if (lover.containsVideo()) {
                    holder.videoIcon.setTag(R.id.id_tag_index, lover.videoIndex);
                    holder.videoIcon.setTag(R.id.id_cache_data, lover);
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }
                // Blur follows the same rule as setPageSize. A video cover loads only its
                // thumbnail URL, and a photo cover loads its source together with its thumbnail.
                if (lover.mCoverImg != null) {
                    if (lover.mCoverImg.isVideo() && !lover.enableWatchVideo()) {
                        holder.avatar.setBlur(2f);
                    } else {
                        holder.avatar.setBlur(0f);
                    }
                    if (lover.mCoverImg.isVideo()) {
                        holder.avatar.load(lover.mCoverImg.getThumbUrl());
                    } else {
                        holder.avatar.load(lover.mCoverImg.src, lover.mCoverImg.thumb);
                    }
                }
                // Shows the number of photos, or blank when the list is null.
                if (lover.photos != null) {
                    holder.countInfo.setText(String.valueOf(lover.photos.size()));
                } else {
                    holder.countInfo.setText("");
                }
                // The name is cut to a width of 12 with a trailing ellipsis string from resources.
                final String name = CommonTextUtils.truncateByWidth(lover.name, 12, FallInLoveView.this.getResources().getString(R.string.one_char_with_three_dot), false);
                holder.nameView.setText(name);
                holder.ageView.setVisibility(View.GONE);
                // An age of 0 keeps the age view hidden.
                int age = DateUtil.getAgeInYears(lover.birthday);
                if (age != 0) {
                    holder.ageView.setVisibility(VISIBLE);
                    holder.ageView.setText(",    " + getContext().getString(R.string.age_year, age));
                }
                // Distance is shown only when positive; INVISIBLE keeps its space, unlike the tags
                // below, which use GONE.
                holder.locationView.setVisibility(INVISIBLE);
                if (lover.distance > 0) {
                    holder.locationView.setVisibility(VISIBLE);
                    holder.locationView.setText(ConvertUtil.getDistanceString(lover.distance));
                }
                holder.schoolView.setText(lover.schoolName);
                holder.newTagView.setVisibility(View.GONE);
                if (lover.newFlag == 1) {
                    holder.newTagView.setVisibility(VISIBLE);
                }
                holder.placeTagView.setVisibility(View.GONE);
                holder.schoolTagView.setVisibility(View.GONE);
                // Tags are shown only for a logged-in user: the place tag when the profile's birth
                // city id equals the card's city id as a long, and the school tag when the group
                // ids match as strings.
                if (LoochaCookie.isLoggedIn()) {
                    if (CampusSettings.getSelfProfile().getBirth_city_id() == ConvertUtil.returnLong(lover.cityId)) {
                        holder.placeTagView.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.equals(CampusSettings.getSelfProfile().school_group_id, String.valueOf(lover.groupId))) {
                        holder.schoolTagView.setVisibility(View.VISIBLE);
                    }
                }
                // The avatar is tagged on the video icon even when the icon stays hidden, so
                // onClick always finds the image to open from.
                holder.videoIcon.setTag(R.id.id_image_area, holder.avatar);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            FirstSightLover dataObject = (FirstSightLover) v.getTag(R.id.id_cache_data);
            SimpleLoadableImageView avatar = (SimpleLoadableImageView) v.getTag(R.id.id_image_area);
            openGallery(dataObject, avatar, true);
        }


    }

    @Override
    public void setResultData(List<FirstSightLover> list) {
        adapter.addItems(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_reload_lovers:
                getPresenter().clear();
                getPresenter().setLoading(true);
                break;
            case R.id.id_cancel:
                onCancelClick();
                break;
            case R.id.id_love:
                onLoveClick();
                break;
        }

    }

    /**
     * Records a statistics event, then swipes the top card right with animation on SDK 12 and
     * later, if a top card exists. Older versions call addCards(false) instead.
     */
    public void onLoveClick() {
        StatisticsAgentUtil.onEvent(getContext(), "E_15_3_3");
        if (Build.VERSION.SDK_INT >= 12) {
            if (flingView.getFirstCardListener() != null) {
                flingView.getFirstCardListener().swipeRight();
            }
        } else {
            flingView.addCards(false);
        }
    }

    /**
     * Same as onLoveClick, but swipes the top card left and records a different event.
     */
    public void onCancelClick() {
        StatisticsAgentUtil.onEvent(getContext(), "E_15_3_2");
        if (Build.VERSION.SDK_INT >= 12) {
            if (flingView.getFirstCardListener() != null) {
                flingView.getFirstCardListener().swipeLeft();
            }
        } else {
            flingView.addCards(false);
        }
    }

    /**
     * Starts a full load only while the empty or error screen is showing.
     */
    public void refreshIfEmpty() {
        if (emptyGroup.getVisibility() == VISIBLE) {
            getPresenter().setLoading(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                break;
        }
        // while a loading listener is set, touches that start and end in the top corners are not consumed
        return loadingListener == null
                || (downX >= leftBound && downX <= rightBound)
                || downY >= topBound
                || (upX >= leftBound && upX <= rightBound)
                || upY >= topBound;
    }

    float downX;
    float downY;
    float upX;
    float upY;
    /**
     * Id of the button that last got a press, so a release acts only on the same button.
     */
    int touchDownId = -1;
    /**
     * Bounds are computed once at construction from the screen width; only topBound can change,
     * through setTopBound.
     */
    int topBound = ConvertUtil.convertDpToPixel(40f);
    int leftBound = ConvertUtil.convertDpToPixel(64f);
    int rightBound = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(64f);

    /**
     * Consumes every event on the two buttons. On release, a button plays its press animation and
     * acts only if it also got the matching press.
     */
    View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownId = v.getId();
                    break;

                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.id_cancel && touchDownId == v.getId()) {
                        playButtonAnimation(v);
                        onCancelClick();
                    } else if (v.getId() == R.id.id_love && touchDownId == v.getId()) {
                        playButtonAnimation(v);
                        onLoveClick();
                    }
                    break;
            }
            return true;
        }

    };

    /**
     * Press feedback on SDK 12 and later: the view shrinks to 87% around its center over 150ms,
     * then grows back over the next 150ms, holding the final scale.
     */
    private void playButtonAnimation(View view) {
        if (view.getId() == R.id.id_cancel || view.getId() == R.id.id_love) {
            if (Build.VERSION.SDK_INT >= 12) {
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation anim = new ScaleAnimation(1f, 0.87f, 1f, 0.87f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(150);
                anim.setFillAfter(true);
                animationSet.addAnimation(anim);
                ScaleAnimation anim1 = new ScaleAnimation(0.87f, 1f, 0.87f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim1.setDuration(150);
                anim1.setStartOffset(150);
                anim1.setFillAfter(true);
                animationSet.addAnimation(anim1);
                view.startAnimation(animationSet);
            }
        }
    }

    /**
     * Moves the card stack down by the same amount used as the top edge of the touch bounds.
     */
    public void setTopBound(int topBound) {
        flingView.setMarginTop(topBound);
        this.topBound = topBound;
    }

    public void setOnLoadingListener(ActionListener listener) {
        this.loadingListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void getLoadingView() {
        loadingLayout = findViewById(R.id.id_loading);
        loadingProgressIcon = (LoadableImageView) loadingLayout.findViewById(R.id.id_lover_load_progress_icon);
        loadHeaderAvatar(true);
        waveItem1 = (CircleWaveView) loadingLayout.findViewById(R.id.id_circle_item_1);
        waveItem2 = (CircleWaveView) loadingLayout.findViewById(R.id.id_circle_item_2);
        waveItem3 = (CircleWaveView) loadingLayout.findViewById(R.id.id_circle_item_3);
        waveItem4 = (CircleWaveView) loadingLayout.findViewById(R.id.id_circle_item_4);
        waveItem1.startWave();
        waveItem2.startWave();
        waveItem3.startWave();
        waveItem4.startWave();
        loadingLayout.setVisibility(VISIBLE);
        ImageView bgMask = (ImageView) findViewById(R.id.id_loading_progress);
        Animation maskAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_lovers_loading_progress);
        bgMask.startAnimation(maskAnimation);
        if (loadingListener != null) {
            loadingListener.onCancel();
        }
    }

    /**
     * Does nothing until getLoadingView has found the icon. Logged out, a default image is shown;
     * logged in, a cover loads the configured cover URL if it is not empty, otherwise the user's
     * own avatar is loaded.
     */
    public void loadHeaderAvatar(boolean cover) {
        if (loadingProgressIcon != null) {
            if (LoochaCookie.isLoggedIn()) {
                if (cover) {
                    if (!TextUtils.isEmpty(CampusSettings.loadingCoverUrl)) {
                        loadingProgressIcon.load(CampusSettings.loadingCoverUrl);
                    }
                } else {
                    loadingProgressIcon.load(LoochaCookie.getLoginUser().savatar);
                }
            } else {
                loadingProgressIcon.setImageResource(R.drawable.ic_load_lovers_default);
            }
        }
    }

    @Override
    public void setLoadingMore(boolean cover) {
        if (loadingLayout != null && loadingLayout.getVisibility() == VISIBLE) {
            loadHeaderAvatar(cover);
        }
    }

    @Override
    public void setRefreshing(final boolean success) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (waveItem1 != null) {
                    waveItem1.stopWave();
                }
                if (waveItem2 != null) {
                    waveItem2.stopWave();
                }
                if (waveItem3 != null) {
                    waveItem3.stopWave();
                }
                if (waveItem4 != null) {
                    waveItem4.stopWave();
                }
                if (loadingLayout != null) {
                    flingView.setVisibility(INVISIBLE);
                    loveButton.setVisibility(INVISIBLE);
                    cancelButton.setVisibility(INVISIBLE);
                    animateLoadingOut(success);
                }
            }
        }, 1000);
    }

    /**
     * Slides the overlay out. When it ends, the overlay is hidden and the listener is confirmed.
     * With no cards, a successful load shows the empty screen and a failed one the error screen.
     * Otherwise, after 500ms, the cards and buttons are shown with a scale-in.
     */
    public void animateLoadingOut(final boolean success) {
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_out_from_up);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingLayout.clearAnimation();
                loadingLayout.setVisibility(INVISIBLE);
                if (loadingListener != null) {
                    loadingListener.onConfirm();
                }
                if (flingView.getChildCount() <= 0) {
                    if (success) {
                        setPageIndex(0);
                    } else {
                        setPageIndex(-1);
                    }
                } else {
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setPageIndex(1);
                            Animation loveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_large_self);
                            Animation cancelAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_large_self);
                            flingView.animateCardsIn();
                            loveButton.startAnimation(loveAnimation);
                            cancelButton.startAnimation(cancelAnimation);
                            // First visit only: the stored key includes the app version code, so
                            // the flag is cleared for this version. The tip cover is then shown
                            // once and the in-memory flag reset.
                            if (LoochaCookie.firstSightLover) {
                                ApplicationUtil.setBoolean(getContext(),
                                        "cookie_first_enter_sight_lover" + ApplicationUtil.getVersionCode(getContext()), false, "store_first_login");
                                coverView.setVisibility(View.VISIBLE);
                                LoochaCookie.firstSightLover = false;
                            }
                        }

                    }, 500);
                }
            }

        });
        loadingLayout.startAnimation(outAnimation);
    }
}
