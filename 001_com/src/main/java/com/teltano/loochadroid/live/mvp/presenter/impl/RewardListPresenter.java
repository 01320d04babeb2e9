/*
 * Loads a user's reward list page by page, and opens a profile when an entry is tapped. The page
 * cursor lives in pageIndex and allLoaded. Both are taken from each server response and reset when
 * loading goes back to page "0". initUIData takes the user from the intent and falls back to the
 * logged-in user.
 */
package com.teltano.loochadroid.live.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.model.server.RewardList;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.presenter.LiveNamePresenter;
import com.teltano.loochadroid.live.mvp.view.LiveRewardView;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;

/**
 * 打赏榜单
 */
public class RewardListPresenter extends ListDataPresenter<LiveRewardView> implements LiveNamePresenter<LiveRewardView> {
    String userId;  //用户ID
    /**
     * A "true"/"false" string from the server. Once it is "true", loads return null without a
     * request until the first page is loaded again.
     */
    String allLoaded = "false";
    /**
     * Next page to request, as the server returned it in RewardList.index.
     */
    String pageIndex =  "0";
    /**
     * From the "_show_flag" extra; false turns off profile opening in updateName.
     */
    boolean showFlag = true;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent != null){
            userId = intent.getStringExtra("userId");
            showFlag = intent.getBooleanExtra("_show_flag", true);
        }
        if(TextUtils.isEmpty(userId)){
            // With no userId extra, or an empty one, the logged-in user's list is shown.
            userId = LoochaCookie.getLoochaUserId();
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // A first-page load, or a stored index below zero, resets the cursor so the request starts
        // over.
        if (TextUtils.equals(getPageIndex(), "0")||ConvertUtil.stringToInt(pageIndex)<0) {
            pageIndex = "0";
            allLoaded = "false";
        }
        // Requests pages of 10 entries for userId.
        return TextUtils.equals(allLoaded,"true") ? null: ProcessorFactory.getProcessor(LiveRoomApi.class).getRewardList(userId, pageIndex,"10");   //获取打赏列表信息
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        if (data != null && data.getEntity() != null) {
            RewardList list = (RewardList)data.getEntity(); //获取打赏列表
            // The server's index and all values decide the next call.
            pageIndex = list.index;
            allLoaded = list.all;
            if(list.rewards != null) {
                // Page "0" replaces the shown rewards by passing false; later pages pass true.
                if(TextUtils.equals(getPageIndex(),"0")) //显示打赏信息
                    getView().showRewards(list.rewards, false);
                else
                    getView().showRewards(list.rewards,true);
            }else{
                // A response without rewards still reaches the view, as an empty list with true.
                getView().showRewards(new ArrayList(), true);
            }
        }
    }

    @Override
    public void updateName(String name, String avatar) {
       // Taps do nothing when showFlag is false.
       if (showFlag){
            CacheUser c = new CacheUser(name, "", avatar);  //打赏者信息
            if(c != null) {
                Intent intent = null;
                // Compares the logged-in id with the CacheUser's user id to choose between the
                // rank screen and the live profile screen.
                if(LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(c.getUserId())) {
                    intent = new Intent(getContext(), AppDelegate.getInstance().getRankActivity());
                    CampusActivityManager.launchIntent(getContext(), intent);
                } else{
                    intent = new Intent(getContext(), AppDelegate.getInstance().getLiveActivity());
                    intent.putExtra("cache_user", c);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
            }
       }

    }
}
