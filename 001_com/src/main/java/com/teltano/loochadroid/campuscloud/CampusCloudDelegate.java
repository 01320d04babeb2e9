/*
 * Supplies the campus build's answers to the AppDelegate hooks: which activity, service or
 * receiver class fills each slot the base type asks for, plus campus work around credits, session
 * reset and a profile popup. Credit events arrive through handleEvent, which picks a Runnable by
 * the event's type and posts it on one lazily made main-thread Handler, so the toast or launch
 * happens on the UI thread whatever thread reported the event. A String event ends in
 * showCreditAddition, an ActionCredits event in the login-chest screen or a toast, and a
 * UserRankNotice in a rank toast. Resets call the base version first, then clear campus processors
 * and cache.
 */
package com.teltano.loochadroid.campuscloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChat;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiStore;
import com.teltano.loochadroid.college.appui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActCustomEmoji;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.appui.ActLocationPosition;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.ActCircleAnnounceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForGroupDetail;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.campuscloud.appui.dialog.LayoutDialog;
import com.teltano.loochadroid.campuscloud.appui.view.SimpleProfileView;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGamePropsNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActCategoryConversations;
import com.teltano.loochadroid.campuscloud.ui.ActFindFriendByKeyword;
import com.teltano.loochadroid.campuscloud.ui.ActMaxAccount;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;
import com.teltano.loochadroid.campuscloud.ui.ActNewestRegister;
import com.teltano.loochadroid.circle.ActBannerEditor;
import com.teltano.loochadroid.circle.ActTaskReport;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.server.ActionCredits;
import com.teltano.loochadroid.model.server.UserRankNotice;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.ActPlayerStandard;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.utils.ToastCompat;

import java.util.Iterator;
import java.util.Map;

public class CampusCloudDelegate extends AppDelegate {

    /**
     * Made on first use by getMainHandler; every credit task from handleEvent is posted through
     * it.
     */
    private Handler mainHandler;

    @Override
    public Class<? extends Activity> getMainActivity() {
        return ActCampusRegisterAndLogin.class;
    }

    @Override
    public Class<? extends Activity> getProfileActivity() {
        return ActNewMain.class;
    }

    @Override
    public Class<? extends Activity> getChatActivity() {
        return ActCustomEmoji.class;
    }

    @Override
    public Class<? extends Activity> getGroupActivity() {
        return ActNewMain.class;
    }

    @Override
    public Class<? extends Activity> getPhotoActivity() {
        return ActPersonalChat.class;
    }

    @Override
    public Class<? extends Activity> getVideoActivity() {
        return ActPersonalChat.class;
    }

    @Override
    public Class<? extends Activity> getFeedActivity() {
        return ActCampusFriendsSelect.class;
    }

    @Override
    public Class<? extends Activity> getAlbumActivity() {
        return ActCampusEmojiStore.class;
    }

    @Override
    public Class<? extends Service> getPushService() {
        return CampusCloudService.class;
    }

    @Override
    public Class<? extends Activity> getRoomActivity() {
        return ActRichMediaEditor.class;
    }

    @Override
    public Class<? extends Activity> getLiveActivity() {
        return ActSimpleProfile.class;
    }

    @Override
    public Class<? extends Activity> getRankActivity() {
        return ActUserSpace.class;
    }

    @Override
    public Class<? extends Activity> getAdvertActivity() {
        return ActFallInLove.class;
    }

    @Override
    public Class<? extends Activity> getShareActivity() {
        return ActNearbyUser.class;
    }

    @Override
    public Class<? extends Activity> getMessageActivity() {
        return ActFindFriendByKeyword.class;
    }

    @Override
    public Class<? extends Activity> getOrderActivity() {
        return ActNewestRegister.class;
    }

    @Override
    public Class<? extends Activity> getUserActivity() {
        return ActWeexPage.class;
    }

    @Override
    public Class<? extends Activity> getTopicActivity() {
        return ActSimpleProfile.class;
    }

    @Override
    public Class<? extends Activity> getHelpActivity() {
        return ActCircleAnnounceDetail.class;
    }

    @Override
    public Class<? extends Activity> getCouponActivity() {
        return ActRedPackageForGroupDetail.class;
    }

    @Override
    public Class<? extends Activity> getPushReceiver() {
        return ActCampusActivityLink.class;
    }

    @Override
    public boolean isTestMode() {
        // Read from a boolean resource, so the answer is fixed by the build's resources and does
        // not change while the app runs.
        return LoochaApplication.getInstance().getResources().getBoolean(R.bool.campus_version);
    }


    @Override
    public Class<? extends Activity> getRegisterActivity() {
        return ActCampusNewGroupMsg.class;
    }

    @Override
    public Class<? extends Activity> getPayActivity() {
        return ActCampusGamePropsNotice.class;
    }

    @Override
    public Class<? extends Activity> getHomeActivity() {
        return ActCampusGiftList.class;
    }

    /** The real-name check: it closes at once for a user who is verified or being verified. */
    @Override
    public Class<? extends Activity> getGiftActivity() {
        return ActCampusRealName.class;
    }

    /** A circle task's page, where its poster picks takers and a taker reports and finishes. */
    @Override
    public Class<? extends Activity> getAboutActivity() {
        return ActTaskReport.class;
    }

    /** The banner editor that a school manager's new banner goes through. */
    @Override
    public Class<?> getAlarmReceiver() {
        return ActBannerEditor.class;
    }

    @Override
    public Class<? extends Activity> getErrorActivity() {
        return ActLocationPosition.class;
    }


    /**
     * Bound to the main looper, so whichever thread calls this, posted tasks run on the UI thread;
     * the Handler is built once and then reused.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Returns true when the event's type is one it knows (String, ActionCredits or
     * UserRankNotice), even if the event is then dropped, and false for null or any other type.
     * Work is posted rather than run inline, so the caller returns before any toast appears.
     */
    @Override
    public boolean handleEvent(Context context, Object object, Map<String, Integer> map) {
        if (object != null) {
            if (object instanceof String) {
                String credit = (String) object;
                // A String of "0" with a null or empty reward map has nothing to show and is
                // skipped; "0" with rewards still posts, since the rewards alone make a toast.
                if (!"0".equals(credit) || (map != null && !map.isEmpty())) {
                    getMainHandler().post(new CreditToastTask(context, credit, map));
                }
            } else if (object instanceof ActionCredits) {
                // Chest results are dropped while the app's process is in the background, so
                // nothing is launched or toasted then.
                if (!ApplicationUtil.isAppProcessInBackground(context)) {
                    ActionCredits actionCredits = (ActionCredits) object;
                    // now_credit travels as the task's message, which the chest screen receives as
                    // its "credit" extra or the toast shows beside loginTimes.
                    getMainHandler().post(new LoginChestTask(context, actionCredits.loginTimes, actionCredits.now_credit, actionCredits.chestType, actionCredits.chest_id, actionCredits.commos));
                }
            } else if (object instanceof UserRankNotice) {
                UserRankNotice rank = (UserRankNotice) object;
                // No reward map is passed; RankCreditTask shows only the rank and the message.
                getMainHandler().post(new RankCreditTask(context, rank.rank, rank.message, null));
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds one line of credit text and shows it as a low-priority toast led by the credit icon;
     * nothing is shown if neither the plain amount nor the map yields any text. Map entries are
     * taken in the map's own iteration order. Example: addCredit "5" with map {exp=3} gives "5
     * +3exp" and the toast text "%c  +5  +3exp", whose first two characters become the icon.
     */
    public static void showCreditAddition(Context context, String addCredit, Map<String, Integer> creditMap) {
        // An empty, null or "0" amount becomes "", so a rewards-only toast does not start with a
        // zero; from here addCredit is never null.
        if (TextUtils.isEmpty(addCredit) || TextUtils.equals("0", addCredit)) {
            addCredit = "";
        }
        if (creditMap != null && !creditMap.isEmpty()) {
            int index = 0;
            Iterator<String> iterator = creditMap.keySet().iterator();
            // at most 10 entries are appended
            while (iterator.hasNext() && index < 10) {
                String key = iterator.next();
                // Entries with an empty key are skipped and do not count toward the limit of ten.
                if (!TextUtils.isEmpty(key)) {
                    index++;
                    Integer value = creditMap.get(key);
                    if (addCredit == null) {
                        addCredit = "";
                    }

                    // An entry added to a non-empty text gets a plus sign, but one added to an
                    // empty text does not: with addCredit "" and {exp=3, coin=2} the text becomes
                    // "  3exp" and then "  3exp  +2coin".
                    if (!TextUtils.isEmpty(addCredit)) {
                        addCredit = addCredit + "  +" + value + key;
                    } else {
                        addCredit = addCredit + "  " + value + key;
                    }
                }
            }
        }
        // Stops here when neither an amount nor a usable map entry remained, so no empty toast is
        // shown.
        if (TextUtils.isEmpty(addCredit) || TextUtils.equals("0", addCredit)) {
            return;
        }
        // The leading "%c" is only a placeholder: the ImageSpan below covers indices 0 to 2 and
        // draws the credit icon there.
        final String s = "%c  +" + addCredit;
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_credit_addition);
        // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic width and
        // height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        SpannableString spannableString = new SpannableString(s);
        // The colour span covers the whole text, icon placeholder included.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.decrease_credit)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        com.teltano.utils.ToastView toast = ToastCompat.makeToast(context, spannableString, 0, ToastCompat.ToastPriority.LOW);
        toast.show();
    }

    @Override
    public Class<? extends Activity> getNoticeActivity() {
        return ActNewFriendsList.class;
    }

    @Override
    public Class<? extends Activity> getLoginActivity() {
        return ActChatRoom.class;
    }

    /**
     * Always answers true, and on every call also sets InviteProcessor's change flag as a side
     * effect.
     */
    @Override
    public boolean isLoginRequired() {
        InviteProcessor.getInstance().setChangeFlag(true);
        return true;
    }

    /**
     * Gives the college name from CampusSettings only while logged in; callers get null otherwise.
     */
    @Override
    public String getChannelName(Context context) {
        return LoochaCookie.isLoggedIn() ? CampusSettings.getCollegeName(context) : null;
    }

    @Override
    public ProgressDialog createProgressDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    @Override
    public Class<? extends Activity> getSettingsActivity() {
        return ActMaxAccount.class;
    }

    /**
     * The base reset runs first; then the three campus processors are reset and
     * ActionCreditProcessor's refresh task is reset too.
     */
    @Override
    public void resetProcessors() {
        super.resetProcessors();
        ProcessorFactory.getProcessor(VisitorPresenter.class).reset();
        ProcessorFactory.getProcessor(GroupProcessor.class).reset();
        ProcessorFactory.getProcessor(ChatRoomPresenter.class).reset();
        ActionCreditProcessor.getInstance().resetRefreshTask();
    }

    @Override
    public Class<? extends Activity> getSearchActivity() {
        return ActAnonymousChat.class;
    }

    @Override
    public Class<? extends Activity> getCampusActivity() {
        return ActCategoryConversations.class;
    }

    /**
     * Base session state is cleared before the campus cache.
     */
    @Override
    public void clearSession() {
        super.clearSession();
        CampusSettings.clearCampusCache();
    }

    @Override
    public Class<?> getLaunchActivity() {
        return ActLoochaCampusNav.class;
    }

    @Override
    public Class<?> getDetailActivity() {
        return ActCampusLivePre.class;
    }

    /**
     * Opens a dialog holding the profile popup layout for userId rather than a toast; fromLayout
     * is handed to the view as its type. The back icon just closes the dialog, while the see-more
     * icon refreshes the profile view and then closes it.
     */
    @Override
    public void showToast(Context context, String userId, int fromLayout) {
        final LayoutDialog dialog = new LayoutDialog(context, R.layout.layout_profile_view);
        dialog.show();
        final SimpleProfileView simpleProfileView = (SimpleProfileView) dialog.getContentView().findViewById(R.id.user_pop_view);
        ImageView back = (ImageView) dialog.getContentView().findViewById(R.id.id_back);
        ImageView seeMore = (ImageView) dialog.getContentView().findViewById(R.id.id_see_more);
        simpleProfileView.setUserId(userId);
        simpleProfileView.setType(fromLayout);
        // A null click listener is set on the profile view, so only the back and see-more icons
        // carry handlers here.
        simpleProfileView.setOnClickListener(null);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleProfileView.refresh();
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the school field of the user's own profile while logged in, and "" when logged out
     * or when that field is null or empty, so callers never get null.
     */
    @Override
    public String getShareUrl() {
        String shareUrl = "";
        if (LoochaCookie.isLoggedIn()) {
            shareUrl = CampusSettings.getSelfProfile().school;
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = "";
            }
        }
        return shareUrl;
    }

    @Override
    public Class<?> getWebActivity() {
        return ActCampusRegisterAndLogin.class;
    }

    @Override
    public Class<?> getPlayerActivity() {
        return ActPlayerStandard.class;
    }

    /**
     * Carries the event's context, message and reward map to the main thread; the fields are
     * protected so the two subclasses reuse them and override only run().
     */
    private static class CreditToastTask implements Runnable {

        protected Context context;
        protected String message;
        protected Map<String, Integer> rewards;

        public CreditToastTask(Context context, String message, Map<String, Integer> rewards) {
            this.context = context;
            this.message = message;
            this.rewards = rewards;
        }

        @Override
        public void run() {
            // Runs on the main looper because handleEvent posts it through getMainHandler.
            CampusCloudDelegate.showCreditAddition(context, message, rewards);
        }
    }

    /**
     * Shows the rank and the message in a short text toast.
     */
    private static class RankCreditTask extends CreditToastTask {

        private String rank;

        public RankCreditTask(Context context, String rank, String message, Map<String, Integer> rewards) {
            super(context, message, rewards);
            this.rank = rank;
        }

        @Override
        public void run() {
            ToastHelper.showTextToast(context, context.getResources().getString(R.string.credit_rank_receive, rank, message), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Either opens the login-chest screen or, when there is no chest type, toasts the login count
     * and credit.
     */
    private static class LoginChestTask extends CreditToastTask {

        private String loginTimes;
        private String chestType;
        private String chestId;

        public LoginChestTask(Context context, String loginTimes, String message, String chestType, String chestId, Map<String, Integer> rewards) {
            super(context, message, rewards);
            this.loginTimes = loginTimes;
            this.chestType = chestType;
            this.chestId = chestId;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(chestType)) {
                Intent intent = new Intent();
                // NEW_TASK allows starting an activity from a context that is not an Activity, and
                // EXCLUDE_FROM_RECENTS keeps the chest screen out of the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("credit", message);
                intent.putExtra("loginTimes", loginTimes);
                intent.putExtra("chestType", chestType);
                intent.putExtra("chestId", chestId);
                // The target class is resolved against the application instance, while the launch
                // goes through CampusActivityManager with the task's own context.
                intent.setClass(LoochaApplication.getInstance(), ActCampusLoginChest.class);
                CampusActivityManager.launchIntent(context, intent);
            } else {
                // The string resource is filled with loginTimes first, then message.
                ToastHelper.showTextToast(context, context.getResources().getString(R.string.credit_continu_login_receive, loginTimes, message), Toast.LENGTH_SHORT);
            }
        }
    }


}
