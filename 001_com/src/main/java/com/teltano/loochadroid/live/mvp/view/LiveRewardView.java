/*
 * List view contract that receives batches of reward records, each passed with a clearAll flag.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.live.model.server.RewardRecord;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface LiveRewardView extends ListLoadingView {
    void showRewards(List<RewardRecord> rewards, boolean clearAll);
}
