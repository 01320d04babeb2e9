/*
 * Shows a full-screen alert for incoming login notices ("buzzes"), with one notice bound to the
 * header at a time and a horizontal strip of avatars for the rest. The presenter feeds the list in
 * through setNotices, and the LoginNoticeView callbacks (setNoticeTitle, setNoticeVisible,
 * removeNotice) update the bound notice. Clicks go to the presenter with the bound notice, or
 * rebind the header from the strip. While the activity is resumed, a single-thread scheduler runs
 * CircleAnimator once a second. Each tick posts a scale-and-fade ripple to the UI thread for the
 * next of three circles. The shared state is the bound notice and the adapter's list and selected
 * index.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.LoginNoticeView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NoticePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoginNoticePresenter;
import com.teltano.loochadroid.model.server.campus.LoginNotice;
import com.teltano.loochadroid.provider.processor.LoginNoticeProcessor;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.util.AppNotificationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActBuzzingAlert extends ActSlidingBase<LoginNoticePresenter<LoginNoticeView>> implements View.OnClickListener, LoginNoticeView {

    private TextView noticeText;
    UserAvatarView avatarView;
    private TextView noticeNameText;
    private TextView hiClassmatesView;
    HorizontalListView userList;
    private BuzzUserAdapter adapter;
    /**
     * The notice shown in the header. setNotices sets it to null before choosing a new one, and it
     * stays null if the list is empty; onClick then reloads from LoginNoticeProcessor or finishes.
     */
    private LoginNotice notice;
    /**
     * Created once in onCreate and reused across every resume; only onDestroy stops it.
     */
    CircleAnimator circleAnimator;
    /**
     * A new executor is made on each onResume and shut down on onPause, so it exists only while
     * the activity is in the foreground.
     */
    ScheduledExecutorService scheduler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideMode(0);
        setFullScreen(true);
        // The body layout must be set before setupCircles and startShakeAnimation, because both
        // look up views in it.
        setBodyLayout(R.layout.layout_buzzing_alert);
        setupCircles();
        startShakeAnimation();
        setPresenter(new NoticePresenter2());
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar_1);
        noticeText = (TextView) findViewById(R.id.id_buzzing_notice);
        noticeNameText = (TextView) findViewById(R.id.id_buzzing_notice_name);
        userList = (HorizontalListView) findViewById(R.id.id_buzz_users);
        userList.setSelector(R.drawable.transparent);
        adapter = new BuzzUserAdapter();
        userList.setAdapter(adapter);
        avatarView.setOnClickListener(this);
        hiClassmatesView = (TextView) findViewById(R.id.id_hi_classmates);
        hiClassmatesView.setOnClickListener(this);
        findViewById(R.id.id_ok).setOnClickListener(this);
        findViewById(R.id.id_heart).setOnClickListener(this);
        findViewById(R.id.id_buzzing_delete).setOnClickListener(this);
        findViewById(R.id.id_close_all).setOnClickListener(this);
        findViewById(R.id.id_content).setOnClickListener(this);
    }

    /**
     * Besides filling the header, this asks the presenter for the distance and block state of the
     * notice's entity, so the header title and chat button can be updated through the view
     * callbacks.
     */
    private void bindNotice(LoginNotice notice) {
        this.notice = notice;
        getPresenter().loadDistance(this.notice);
        getPresenter().queryBlockState(this.notice.entity.id);
        CacheUser user = new CacheUser(notice.entity.id, notice.entity.name, notice.entity.avatar);
        String title = CommonTextUtils.truncateByWidth(user.getDisplayName(), 12, getResources().getString(R.string.one_char_with_three_dot), false);
        noticeNameText.setText(title);
        // Admin campus ids get the bundled admin icon instead of a loaded avatar; the strip items
        // apply the same rule.
        if (LoochaCookie.isAdminCampus(notice.entity.id)) {
            avatarView.setImageResource(R.drawable.ic_launcher_admin);
        } else {
            avatarView.setAvatar(user.avatar);
        }
    }

    @Override
    public void removeNotice(int loginNoticeType) {
        this.notice.type = loginNoticeType;
    }

    @Override
    public void setNoticeTitle(String format) {
        // Type 1 ignores format. Types 2 and 3 need a non-empty format. Any other type, or an
        // empty format, leaves the previous text in place.
        if (this.notice.type == 1) {
            noticeText.setText(getString(R.string.buzz_user_online));
        } else if (this.notice.type == 2 && !TextUtils.isEmpty(format)) {
            String name = getResources().getString(R.string.buzz_user_nearby, format);
            SpannableString text = new SpannableString(name);
            // The span uses fixed offsets into the formatted resource text. For format "300m"
            // (length 4), red runs from index 5 up to 10, which is one character past the
            // argument's length.
            text.setSpan(new ForegroundColorSpan(0xffff0000), 5, 6 + format.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            noticeText.setText(text);
        } else if (this.notice.type == 3 && !TextUtils.isEmpty(format)) {
            String name = getResources().getString(R.string.buzz_user_both, format);
            SpannableString text = new SpannableString(name);
            // Same pattern as the nearby case but starting at index 1; for "300m" the red span
            // covers indexes 1 to 5.
            text.setSpan(new ForegroundColorSpan(0xffff0000), 1, 2 + format.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            noticeText.setText(text);
        }
    }

    @Override
    public void setNoticeVisible(boolean show) {
        // When true, the button is shown as a chat entry; otherwise it is shown as the say-hi
        // action.
        if (show) {
            hiClassmatesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_buzzing_chat, 0, 0);
            hiClassmatesView.setText(R.string.id_chat_tab);
        } else {
            hiClassmatesView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_buzzing_hi, 0, 0);
            hiClassmatesView.setText(R.string.buzzing_me_hi);
        }
    }

    @Override
    public void setNotices(List<LoginNotice> notices) {
        LoginNotice previousNotice = this.notice;
        this.notice = null;
        if (notices.size() > 0) {
            LoginNotice selectedNotice = notices.get(0);
            adapter.selectedIndex = 0;
            // Keep the previously shown notice selected if it is still in the list
            if (previousNotice != null) {
                for (LoginNotice notice : notices) {
                    if (TextUtils.equals(notice.entity.id, previousNotice.entity.id)) {
                        selectedNotice = notice;
                        adapter.selectedIndex = notices.indexOf(notice);
                        break;
                    }
                }
            }
            bindNotice(selectedNotice);
            adapter.updateNotices(notices);
        }
    }

    /**
     * Backs the avatar strip. It stores the caller's list itself rather than a copy, so a close
     * click removes from that same list and then passes it back through setNotices.
     */
    class BuzzUserAdapter extends BaseAdapter {
        List<LoginNotice> notices = new ArrayList<LoginNotice>();
        int selectedIndex = 0;

        public void updateNotices(List<LoginNotice> notices) {
            this.notices = notices;
            // With a single notice the strip and the close-all button are hidden, because the
            // header already shows that notice. INVISIBLE keeps their layout space.
            if (notices.size() == 1) {
                userList.setVisibility(View.INVISIBLE);
                findViewById(R.id.id_close_all).setVisibility(View.INVISIBLE);
            } else {
                userList.setVisibility(View.VISIBLE);
                findViewById(R.id.id_close_all).setVisibility(View.VISIBLE);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return notices == null ? 0 : notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Click listeners are attached only when a row is inflated. The tags are rewritten on
         * every call, because recycled views carry the previous position's data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BuzzUserHolder holder;
            if (convertView == null) {
                holder = new BuzzUserHolder();
                convertView = LayoutInflater.from(ActBuzzingAlert.this).inflate(R.layout.layout_buzz_user_item, null);
                holder.avatarImage = (CropLoadableImageView) convertView.findViewById(R.id.id_avatar);
                holder.avatarImage.setOnClickListener(ActBuzzingAlert.this);
                holder.closeImage = (ImageView) convertView.findViewById(R.id.id_close_notice);
                holder.closeImage.setOnClickListener(ActBuzzingAlert.this);
                convertView.setTag(holder);
            } else {
                holder = (BuzzUserHolder) convertView.getTag();
            }
            final LoginNotice notice = (LoginNotice) getItem(position);
            if (LoochaCookie.isAdminCampus(notice.entity.id)) {
                holder.avatarImage.setImageResource(R.drawable.ic_launcher_admin);
            } else {
                holder.avatarImage.load(notice.entity.avatar);
            }
            // onClick reads these tags back to learn which notice and position an avatar tap
            // refers to.
            holder.avatarImage.setTag(R.id.id_friends_buzzing, getItem(position));
            holder.avatarImage.setTag(R.id.id_buzzing_position, position);

            // The close button carries only the notice; removal goes through List.remove, which
            // matches by equals.
            holder.closeImage.setTag(R.id.id_friends_buzzing_close, getItem(position));
            return convertView;
        }
    }

    class BuzzUserHolder {
        CropLoadableImageView avatarImage;
        ImageView closeImage;
    }

    /**
     * The three circle views and their container go to CircleAnimator, which posts to the
     * container so the animations start on the UI thread.
     */
    private void setupCircles() {
        List<View> circleViews = new ArrayList<View>();
        circleViews.add(findViewById(R.id.id_circle_1));
        circleViews.add(findViewById(R.id.id_circle_2));
        circleViews.add(findViewById(R.id.id_circle_3));
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.container);
        circleAnimator = new CircleAnimator(this, parent, circleViews);
    }

    /**
     * On each tick, posts a ripple animation to the next of the three circles.
     */
    static class CircleAnimator implements Runnable {
        private RelativeLayout container;
        private Context context;
        private List<View> circleViews;
        private List<AnimationSet> animationSets;
        private int index;
        /**
         * Written from the UI thread through stop() and read on the scheduler thread in run(), so
         * both accessors are synchronized.
         */
        private boolean paused = false;
        /**
         * One reusable task whose fields are overwritten each tick. Because it is always the same
         * instance, stop() can remove a pending post with removeCallbacks.
         */
        private RippleStarter rippleTask = new RippleStarter();

        private CircleAnimator(Context context, RelativeLayout container, List<View> circleViews) {
            this.context = context;
            this.container = container;
            this.circleViews = circleViews;
            this.animationSets = new ArrayList<AnimationSet>();
        }

        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
        }

        public synchronized boolean isPaused() {
            return paused;
        }

        public void stop() {
            setPaused(true);
            container.removeCallbacks(rippleTask);
        }

        @Override
        public void run() {
            // With no container or circles, each tick does nothing.
            if (container == null || circleViews == null || circleViews.isEmpty()) {
                return;
            }
            if (!isPaused()) {
                // The animation sets are built lazily on the scheduler thread the first time a
                // tick runs unpaused.
                addCircleAnimations();
                rippleTask.view = circleViews.get(index);
                rippleTask.animation = animationSets.get(index);
                container.post(rippleTask);
                // Index cycles 0, 1, 2. With ticks at 0, 1, 2 and 3 seconds, circles 1, 2, 3 and
                // then 1 again start. Each ripple lasts 3000 ms, so a circle restarts just as its
                // previous ripple ends, giving three staggered rings.
                index += 1;
                index %= 3;
            }
        }

        private void addCircleAnimations() {
            // Starts from the current size, so after the first call the loop adds nothing and the
            // same three sets are reused.
            for (int i = animationSets.size(); i < 3; i++) {
                AnimationSet animationSet = new AnimationSet(true);
                // Grows to 2.8 times the size around its own center while fading from opaque to
                // transparent, both over 3 seconds.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.8f, 1.0f, 2.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(3000);
                animationSet.addAnimation(scaleAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(3000);
                animationSet.addAnimation(alphaAnimation);
                animationSets.add(animationSet);
            }
        }

        private class RippleStarter implements Runnable {
            public View view;
            public Animation animation;

            @Override
            public void run() {
                // The same AnimationSet is reused on every cycle, so it is cancelled first to
                // restart it from the beginning.
                animation.cancel();
                view.startAnimation(animation);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager) LoochaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the status-bar notification posted under this id when the alert is opened.
        nm.cancel(R.id.id_visitor);
        // Shuts down any earlier executor first, so repeated resumes never leave two schedulers
        // ticking.
        stopTimer();
        scheduler = Executors.newScheduledThreadPool(1);
        // Initial delay 0, so the first ripple appears immediately, then one tick every 1000 ms.
        scheduler.scheduleAtFixedRate(circleAnimator, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    private void stopTimer() {
        if (scheduler != null) {
            // shutdown stops further periodic runs; a ripple already posted to the container can
            // still play.
            scheduler.shutdown();
            scheduler = null;
        }
    }

    private void startShakeAnimation() {
        View shake = findViewById(R.id.shake);
        // Despite the variable name, this is a scale pulse: it grows to 1.2 times over one second
        // and shrinks back, repeating indefinitely.
        ScaleAnimation alphaAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        shake.startAnimation(alphaAnimation);
    }

    @Override
    public void onClick(View v) {
        // Any click on the alert stops the vibration first.
        AppNotificationManager.cancelVibrator();
        // If setNotices left no notice bound, the activity finishes when the processor holds no
        // notices; otherwise it rebinds from them so the switch below has a notice to use.
        if (this.notice == null) {
            if (LoginNoticeProcessor.getInstance().getNotices().size() <= 0) {
                finish();
                return;
            }
            setNotices(LoginNoticeProcessor.getInstance().getNotices());
        }
        CacheUser user = new CacheUser(notice.entity.id, notice.entity.name, notice.entity.avatar);
        switch (v.getId()) {
            case R.id.id_close_all:
                getPresenter().clearNotices();
                break;
            case R.id.id_buzzing_delete:
                getPresenter().deleteNotice(this.notice);
                break;
            case R.id.id_ok:
                getPresenter().dismissNotice(this.notice);
                break;
            case R.id.id_avatar_1:
                getPresenter().showProfile(user);
                break;
            case R.id.id_heart:
                getPresenter().showHeartbeat(this.notice);
                break;
            // A strip avatar tap moves the selection to that item and redraws the strip. No
            // presenter call is made.
            case R.id.id_avatar:
                LoginNotice notice = (LoginNotice) v.getTag(R.id.id_friends_buzzing);
                adapter.selectedIndex = (Integer) v.getTag(R.id.id_buzzing_position);
                bindNotice(notice);
                adapter.notifyDataSetChanged();
                break;
            case R.id.id_close_notice:
                // Removing the bound notice makes setNotices bind the first remaining one.
                // Removing the last one leaves notice null, so the next click finishes or reloads.
                LoginNotice closeNotice = (LoginNotice) v.getTag(R.id.id_friends_buzzing_close);
                adapter.notices.remove(closeNotice);
                setNotices(adapter.notices);
                adapter.notifyDataSetChanged();
                break;
            case R.id.id_hi_classmates:
                getPresenter().openChat(user);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        getPresenter().clearNotices();
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the animator to paused and drops any pending ripple post, in addition to shutting
        // down the scheduler.
        circleAnimator.stop();
        stopTimer();
    }
}
