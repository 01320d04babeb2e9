/*
 * Shows one red-package bonus taken from the launching intent and turns button clicks, routed
 * through setCount, into navigation. initUIData and onNewIntent read the same extras: "type" (−1
 * if absent), the Bonus under "cache_element", the sender under "cache_user" and the "is_grabed"
 * flag. Both pass these to showBonus. The stored type and user are what setCount later acts on.
 * Most click branches launch another screen and then finish this activity.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageRecord;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CounterPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.BonusView;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.ShareCallback;

public class RedPackageDetailPresenter extends BasePresenter2<BonusView> implements ShareCallback, CounterPresenter2<com.teltano.loochadroid.campuscloud.mvp.view.BonusView> {


    /**
     * The sender read from the intent extras; setCount reads its id and display name when type is
     * 1.
     */
    CacheUser user;
    /**
     * The bonus type from the intent, or −1 when the extra is missing; getCount reports it back.
     */
    int type;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        type = intent.getIntExtra("type", -1);
        Bonus entity = (Bonus) intent.getSerializableExtra("cache_element");
        user = (CacheUser) intent.getSerializableExtra("cache_user");
        boolean isGrabbed = intent.getBooleanExtra("is_grabed", false);
        getView().showBonus(user, entity, isGrabbed, type);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // This mirrors initUIData, so a reused activity shows the new bonus and later clicks act
        // on the new user and type.
        type = newIntent.getIntExtra("type", -1);
        Bonus entity = (Bonus) newIntent.getSerializableExtra("cache_element");
        user = (CacheUser) newIntent.getSerializableExtra("cache_user");
        boolean isGrabbed = newIntent.getBooleanExtra("is_grabed", false);
        getView().showBonus(user, entity,isGrabbed, type);
    }

    @Override
    public void setCount(int field) {
        // The field argument is a view id, not a count; each id below maps to one action, and
        // unknown ids do nothing.
        if (field == R.id.id_red_package_get_into_wallet) {
            // Only type 1 opens the message screen for the sender; type 2 and any other type make
            // this click do nothing.
            if (type == 1) {
                Intent sendMessage = new Intent(getContext(), ActRedPackageSend.class);
                sendMessage.putExtra("other_user", user.getUserId());
                sendMessage.putExtra("name", user.getDisplayName());
                // The type passed on is 0 when the user is a mutual friend and 1 otherwise.
                sendMessage.putExtra("type", ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(user.getUserId())?0:1);
                CampusActivityManager.launchIntent(getContext(), sendMessage);
                // This screen finishes after launching the next one, so pressing back skips the
                // bonus detail.
                getContext().finish();
            }else if (type == 2) {
            }
        } else if (field == R.id.id_red_package_rule) {
            Intent intent = new Intent(getContext(), ActWebView.class);
            intent.putExtra("title", getContext().getString(R.string.red_package_rule));
            // The rules page opens in a web view titled with the localized red-package rule
            // string.
            intent.putExtra("intent_url", "/rules/bonus/detail.html");
            CampusActivityManager.launchIntent(getContext(), intent);
            getContext().finish();
        }else if(field==R.id.id_jump){
            Intent intent = new Intent(getContext(),ActRedPackageRecord.class);
            CampusActivityManager.launchIntent(getContext(), intent);
            getContext().finish();
        }else if(field == R.id.id_popup_ignore){
            // The ignore button only closes the screen.
            getContext().finish();
        }
    }

    @Override
    public int getCount() {
        return type;
    }

    @Override
    public void onShareResult(String identify, Object e) {
        // A share result that carries an object closes the screen; the error-code overload below
        // does nothing, so the screen stays open then.
        getContext().finish();
    }

    @Override
    public void onShareResult(String identify, int errorCode) {

    }
}
