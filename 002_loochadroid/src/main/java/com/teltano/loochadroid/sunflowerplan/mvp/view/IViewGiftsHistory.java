/*
 * View contract for the reward history screen, through which a presenter hands over each fetched
 * page of rewards.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SFReward;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.ArrayList;

public interface IViewGiftsHistory extends IViewDataLoading {
    void addRewards(ArrayList<SFReward> rewards);
}
