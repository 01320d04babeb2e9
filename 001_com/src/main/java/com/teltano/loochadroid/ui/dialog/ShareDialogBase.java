/*
 * Builds an abstract bottom share panel as a Dialog. On creation it inflates the share layout and
 * fills up to nine positional item slots with share targets chosen by bits of shareFlags, in a
 * fixed order. A click on an item container finds its ShareItemView through a view tag, checks the
 * network and, for some targets, login, then calls the matching shareTo method. Most of those
 * methods fall back to shareToDefault for subclasses to implement. Showing and dismissing run
 * slide animations, and the real Dialog dismiss and the onDismissed hook fire only when the
 * slide-out ends. Login results arriving through LoginCallback are forwarded to abstract hooks.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.login.LoginCallback;
import com.teltano.share.ShareCallback;

public abstract class ShareDialogBase extends Dialog implements View.OnClickListener, LoginCallback {
    public static final String TAG = ShareDialogBase.class.getSimpleName();

    /**
     * Bit set of targets to show: 0x20 Friends, 0x800 Groups, 0x1 MySpace, 0x80 Wechat_Moment,
     * 0x400 Qzone, 0x40 Wechat_Friend, 0x200 QQ, 0x8 Sina, 0x100 Copy. It is read once by
     * initShareItems when onCreate runs, so it must be settled before the first show(). Tencent
     * and Renren have no bit here and are never bound.
     */
    public int shareFlags = 0;
    protected int extraFlags = 0;
    Context context;
    View shareLayout;
    /**
     * Created on the constructing thread's looper; animateDismiss posts its work to it.
     */
    private Handler handler = new Handler();
    protected View cancelView;
    private View weichatFriendItem;

    /**
     * Each target carries the icon and label that bind puts into its slot, plus the key string
     * passed to its shareTo method; Friends and Copy carry a null key.
     */
    public static enum ShareTarget {
        Friends(
                com.teltano.loochadroid.college.R.drawable.ic_share_friends_new
                , com.teltano.loochadroid.college.R.string.friends_head_title, null
        )

        , Groups(
                com.teltano.loochadroid.college.R.drawable.ic_share_group_new
                , com.teltano.loochashareutil.R.string.share_group, "group"
        )

        , MySpace(
                com.teltano.loochadroid.college.R.drawable.ic_share_space_new
                , com.teltano.loochadroid.college.R.string.friends_circle, "Myspace"
        )

        , Wechat_Friend(
                com.teltano.loochadroid.college.R.drawable.ic_share_weichat_friend_new
                , com.teltano.loochadroid.college.R.string.share_tag_weichat_friend, "WeiChatSession"
        )

        , Wechat_Moment(
                com.teltano.loochadroid.college.R.drawable.ic_share_weichat_circle_new
                , com.teltano.loochadroid.college.R.string.share_tag_weichat_circle, "WeiChat"
        )

        , Tencent(
                com.teltano.loochadroid.college.R.drawable.ic_share_tencent
                , com.teltano.loochadroid.college.R.string.share_tag_tencent, "Tecent"
        )

        , Sina(
                com.teltano.loochadroid.college.R.drawable.ic_share_sina_new
                , com.teltano.loochadroid.college.R.string.share_tag_sina, "Sina"
        )

        , Renren(
                com.teltano.loochadroid.college.R.drawable.ic_share_renren
                , com.teltano.loochadroid.college.R.string.str_renren, "RenRen"
        )

        , QQ(
                com.teltano.loochadroid.college.R.drawable.ic_share_qq_new
                , com.teltano.loochadroid.college.R.string.share_tag_qq, "QQ"
        )

        , Qzone(
                com.teltano.loochadroid.college.R.drawable.ic_share_qzone_new
                , com.teltano.loochadroid.college.R.string.share_tag_qzone, "QqQzone"
        )

        , Copy(
                com.teltano.loochadroid.college.R.drawable.ic_share_copy_new
                , com.teltano.loochadroid.college.R.string.copy_url, null
        );

        public final int iconRes;
        public final int labelRes;
        public final String key;

        ShareTarget(int iconRes, int labelRes, String key) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.key = key;
        }
    }


    /**
     * The default callback ignores both kinds of result, so the field holds a usable object until
     * setShareListener replaces it.
     */
    public ShareCallback listener = new ShareCallback() {
        @Override
        public void onShareResult(String key, int errCode) {

        }

        @Override
        public void onShareResult(String key, Object result) {

        }
    };


    /**
     * Uses the frameless dialog style; shareFlags stays 0 here, so unless flags are set before the
     * first show no target is bound.
     */
    public ShareDialogBase(Context context) {
        super(context, R.style.CustomDialog_NoFrame);
        this.context = context;
    }


    public ShareDialogBase(Context context, int shareFlags) {
        this(context);
        this.shareFlags = shareFlags;
    }


    /**
     * LoginCallback results are passed on unchanged to the subclass hooks showSuccess, showFailure
     * and onCancelled.
     */
    @Override
    public void onSuccess(String token) {
        showSuccess(token);
    }

    @Override
    public void onError(String error) {
        showFailure(error);
    }

    public abstract void showSuccess(String token);

    public abstract void showFailure(String s);

    @Override
    public void onCancel() {
        onCancelled();
    }

    public abstract void onCancelled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; the root gets this dialog as its click listener, so a tap on it
        // outside any item reaches onClick with no ShareItemView tag.
        shareLayout = LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.layout_share, null);
        shareLayout.setOnClickListener(this);
        setContentView(shareLayout);
        // Must follow setContentView, because initShareItems looks up its views with findViewById
        // on the content view.
        initShareItems();
    }

    private void initShareItems() {
        View shareToFriendsLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_friends_item);
        ShareItemView shareToFriends = new ShareItemView(shareToFriendsLayout, com.teltano.loochadroid.college.R.id.id_share_to_friends, com.teltano.loochadroid.college.R.id.id_share_to_friends_txt);
        View shareToSpaceLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_space_item);
        ShareItemView shareToSpace = new ShareItemView(shareToSpaceLayout, com.teltano.loochadroid.college.R.id.id_share_to_space, com.teltano.loochadroid.college.R.id.id_share_to_space_txt);
        View shareToCampusLayout = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_campus_item);
        ShareItemView shareToCampus = new ShareItemView(shareToCampusLayout, com.teltano.loochadroid.college.R.id.id_share_to_campus, com.teltano.loochadroid.college.R.id.id_share_to_campus_txt);
        weichatFriendItem = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_weichat_friend_item);
        ShareItemView shareWeichatFriend = new ShareItemView(weichatFriendItem, com.teltano.loochadroid.college.R.id.id_share_to_weichat_friend, com.teltano.loochadroid.college.R.id.id_share_to_weichat_friend_txt);
        View shareWeichatCircleItem = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_weichat_circle_item);
        ShareItemView shareWeichatCircle = new ShareItemView(shareWeichatCircleItem, com.teltano.loochadroid.college.R.id.id_share_to_weichat_circle, com.teltano.loochadroid.college.R.id.id_share_to_weichat_circle_txt);
        View shareTencentItem = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_tencent_item);
        ShareItemView shareToTecent = new ShareItemView(shareTencentItem, com.teltano.loochadroid.college.R.id.id_share_to_tencent, com.teltano.loochadroid.college.R.id.id_share_to_tencent_txt);
        View shareSinaItem = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_sina_item);
        ShareItemView shareToSina = new ShareItemView(shareSinaItem, com.teltano.loochadroid.college.R.id.id_share_to_sina, com.teltano.loochadroid.college.R.id.id_share_to_sina_txt);
        View shareCopyItem = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_copy_item);
        ShareItemView shareToCopy = new ShareItemView(shareCopyItem, com.teltano.loochadroid.college.R.id.id_share_to_copy, com.teltano.loochadroid.college.R.id.id_share_to_copy_txt);
        View shareRenrenItem = findViewById(com.teltano.loochadroid.college.R.id.id_share_to_renren_item);
        ShareItemView shareToRenren = new ShareItemView(shareRenrenItem, com.teltano.loochadroid.college.R.id.id_share_to_renren, com.teltano.loochadroid.college.R.id.id_share_to_renren_txt);
        // Slots are positional: the n-th enabled target goes into shareItemViews[n] whatever the
        // variable name says. With nine flag bits and nine slots the index stays within bounds.
        ShareItemView[] shareItemViews = new ShareItemView[]{shareToFriends, shareToSpace, shareToCampus, shareWeichatFriend, shareWeichatCircle, shareToTecent, shareToSina, shareToCopy, shareToRenren};
        cancelView = findViewById(com.teltano.loochadroid.college.R.id.id_share_cancel);
        int dividerCount = 0;
        // Listeners go on the item containers, which carry the ShareItemView tag, and on
        // cancelView, which carries none; onClick tells them apart by that tag and by id.
        setClickListeners(shareToFriendsLayout, shareToCampusLayout, shareToSpaceLayout, cancelView, weichatFriendItem, shareWeichatCircleItem, shareTencentItem, shareRenrenItem, shareSinaItem, shareCopyItem);
        // Each set bit binds the next free slot, so the order of these checks fixes the display
        // order. Example: shareFlags 0x20|0x80|0x100 binds Friends to slot 0, Wechat_Moment to
        // slot 1 and Copy to slot 2, leaving dividerCount at 3.
        if ((shareFlags & 0x20) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.Friends);
        }
        if ((shareFlags & 0x800) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.Groups);
        }
        if ((shareFlags & 0x1) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.MySpace);
        }
        if ((shareFlags & 0x80) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.Wechat_Moment);
        }
        if ((shareFlags & 0x400) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.Qzone);
        }
        if ((shareFlags & 0x40) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.Wechat_Friend);
        }
        if ((shareFlags & 0x200) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.QQ);
        }
        if ((shareFlags & 0x8) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.Sina);
        }

        if ((shareFlags & 0x100) != 0) {
            shareItemViews[dividerCount++].bind(ShareTarget.Copy);
        }

        // a gone middle item of the last used row is made invisible to keep the row's spacing
        if ( dividerCount<= 3 ){
            // Example: with only Friends bound, dividerCount is 1; slot 1 is unbound, and if the
            // layout left it GONE it becomes INVISIBLE so it still takes up its place in the row.
            // With 2 or 3 bound, slot 1 is already visible and nothing changes.
            if ( shareToSpaceLayout.getVisibility() == View.GONE ){
                shareToSpaceLayout.setVisibility(View.INVISIBLE);
            }
        }else if ( dividerCount <= 6 ){
            if ( shareWeichatCircleItem.getVisibility() == View.GONE ){
                shareWeichatCircleItem.setVisibility(View.INVISIBLE);
            }
        }else if ( dividerCount <= 9 ){
            if ( shareCopyItem.getVisibility() == View.GONE ){
                shareCopyItem.setVisibility(View.INVISIBLE);
            }
        }

    }

    protected void setClickListeners(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Only takes effect if called before the first show(), since the flags are read once when
     * onCreate binds the slots.
     */
    public void hideCopyOption() {
        shareFlags &= ~0x100;
    }

    @Override
    public void show() {
        // super.show() runs first because on the first show it triggers onCreate, which creates
        // shareLayout; starting the animation before that would find the field null.
        super.show();
        Animation animShow = AnimationUtils.loadAnimation(context, com.teltano.loochadroid.college.R.anim.share_dialog_flide_in_anim);
        shareLayout.startAnimation(animShow);
    }

    /**
     * Does nothing when the dialog is not showing; otherwise the real dismissal waits until the
     * slide-out animation finishes.
     */
    @Override
    public void dismiss() {
        if (isShowing())
            animateDismiss();
    }

    public void animateDismiss() {
        // Posted to handler, so the animation starts on a later pass of that thread's message loop
        // rather than inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Animation animDismiss = AnimationUtils.loadAnimation(context, com.teltano.loochadroid.college.R.anim.share_dialog_flide_out_anim);
                shareLayout.startAnimation(animDismiss);
                animDismiss.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A plain dismiss() here would resolve to the overridden dismiss and start
                        // another slide-out instead of closing, so superDismiss is used;
                        // onDismissed runs only after Dialog.dismiss has been called.
                        superDismiss();
                        onDismissed();
                    }
                });
            }
        });
    }

    public abstract void onDismissed();

    /**
     * Lets the anonymous classes reach Dialog.dismiss directly, bypassing the animated override.
     */
    private void superDismiss() {
        super.dismiss();
    }

    /**
     * Holds the views of one slot; target stays null until bind is called, and an unbound slot
     * keeps whatever visibility the layout gives it.
     */
    static class ShareItemView {
        ShareTarget target;
        View container;
        ImageButton icon;
        TextView label;

        public ShareItemView(View container, int iconId, int labelId) {
            this.container = container;
            this.icon = (ImageButton) container.findViewById(iconId);
            this.label = (TextView) container.findViewById(labelId);
            // Stores itself on the container under id_key so onClick can recover the slot, and
            // with it the bound target, from the clicked view.
            container.setTag(com.teltano.loochadroid.college.R.id.id_key, this);
        }

        public void bind(ShareTarget target) {
            this.target = target;
            // Binding always makes the slot visible, so only slots left unbound can be GONE when
            // initShareItems adjusts the row spacing.
            container.setVisibility(View.VISIBLE);
            icon.setBackgroundResource(target.iconRes);
            label.setText(target.labelRes);
        }
    }

    @Override
    public void onClick(View v) {
        // Null for cancelView and the root layout, which get no ShareItemView tag.
        ShareItemView tag = (ShareItemView) v.getTag(com.teltano.loochadroid.college.R.id.id_key);
        if (v.getId() == com.teltano.loochadroid.college.R.id.id_share_cancel) {
            dismiss();
        } else {
            // Checked for every view except cancel, including a tap on the root layout; with no
            // network a toast is shown and the dialog stays open.
            if (!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance().getApplicationContext())) {
                ToastHelper.showToast(LoochaApplication.getInstance().getApplicationContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                return;
            }
            if (tag != null) {
                // Copy is handled before interception and the login check, and it returns without
                // dismissing, so the dialog stays open after copying.
                if (tag.target == ShareTarget.Copy) {
                    copyShareUrl();
                    return;
                }
                // A true result lets the subclass take over the click, and the dialog is then left
                // open.
                if (interceptShare()) {
                    return;
                }
                // Only Friends, MySpace and Groups need a logged-in user; without one the login
                // page opens and the dialog stays open. Third-party targets skip this check.
                if (!LoochaCookie.isLoggedIn() && (tag.target == ShareTarget.Friends
                        || tag.target == ShareTarget.MySpace || tag.target == ShareTarget.Groups)) {
                    CampusActivityManager.startLoginPage(context);
                    return;
                }
                if (tag.target == ShareTarget.Friends) {
                    // Friends has a null key, so shareToFriends receives null.
                    shareToFriends(tag.target.key);
                } else if (tag.target == ShareTarget.MySpace) {
                    shareToSpace(tag.target.key);
                } else if (tag.target == ShareTarget.Wechat_Friend) {
                    shareToWechatFriend(tag.target.key);
                } else if (tag.target == ShareTarget.Wechat_Moment) {
                    shareToWechatMoment(tag.target.key);
                } else if (tag.target == ShareTarget.Tencent) {
                    shareToTencent(tag.target.key);
                } else if (tag.target == ShareTarget.Sina) {
                    shareToSina(tag.target.key);
                } else if (tag.target == ShareTarget.Renren) {
                    shareToRenren(tag.target.key);
                } else if (tag.target == ShareTarget.QQ) {
                    shareToQQ(tag.target.key);
                } else if (tag.target == ShareTarget.Qzone) {
                    shareToQzone(tag.target.key);
                } else if (tag.target == ShareTarget.Groups) {
                    shareToGroups(tag.target.key);
                } else {
                    if (tag != null) {
                        shareToDefault(tag.target.key);
                    }
                }
            }
            // Reached after any dispatched share and also when tag is null, so a tap on the root
            // layout closes the dialog through the animated dismiss.
            dismiss();
        }
    }

    public void setShareListener(ShareCallback listener) {
        this.listener = listener;
    }

    /**
     * Called on each non-Copy item click, after the network check and before the login check;
     * returning true stops the click there.
     */
    public abstract boolean interceptShare();

    /**
     * Called when the Copy item is clicked while a network connection exists; the dialog is not
     * dismissed afterwards.
     */
    public abstract void copyShareUrl();

    public abstract void shareToFriends(String key);

    public abstract void shareToGroups(String key);


    public abstract void shareToSpace(String key);


    public abstract void shareToDefault(String key);


    /**
     * Each third-party target defaults to shareToDefault with its own key, for example
     * "WeiChatSession" for Wechat_Friend; a subclass overrides any of these methods to handle that
     * target differently.
     */
    public void shareToWechatFriend(String key) {
        shareToDefault(key);
    }

    public void shareToWechatMoment(String key) {
        shareToDefault(key);
    }

    public void shareToTencent(String key) {
        shareToDefault(key);
    }

    public void shareToRenren(String key) {
        shareToDefault(key);
    }

    public void shareToQzone(String key) {
        shareToDefault(key);
    }

    public void shareToQQ(String key) {
        shareToDefault(key);
    }

    public void shareToSina(String key) {
        shareToDefault(key);
    }
}
