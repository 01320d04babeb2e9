/*
 * Shows the gift store for a logged-in user, filtered by a credit condition. The condition either
 * comes ready-made in the intent or is built from credit data loaded in the background.
 * createCommodityControl is a factory that subclasses override to swap in a different control.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.ui.controls.CommdityControlGift;
import com.teltano.loochadroid.ui.controls.task.ContentLoadTask;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;
import com.teltano.mvp.presenter.content.BasePresenter;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityGift extends ActSlidingBase implements ContentLoadTask.OnCreditLoadedListener {

	private CacheCondition condition;
	private CommdityControlGift commodityControl;

    private ContentLoadTask conditionTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.gift_store);
		Intent intent = getIntent();
		if (intent != null&& intent.hasExtra("condition")) {
			// The extra must be a serialized CacheCondition; otherwise the cast fails.
			condition = (CacheCondition) intent.getSerializableExtra("condition");
		}
		commodityControl = createCommodityControl();
		setBody(commodityControl);
		// The control is placed in the body before init runs.
		commodityControl.init(this);
        // A condition passed in skips the network load entirely.
        if(condition!=null) {
            commodityControl.setCacheCondition(condition);
        }else{
            startCreditLoad();
        }
        attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(commodityControl.getPresenter());
	}

	protected CommdityControlGift createCommodityControl(){
		return new CommdityControlGift(this);
	}

    private void startCreditLoad(){
        // A new load starts only when none exists or the last one has finished, so repeated calls
        // never run two loads at once.
        if(conditionTask==null ||conditionTask.getTaskStatus() == AsyncLoadTask.Status.FINISHED) {
            conditionTask = new ContentLoadTask(this);
            conditionTask.start(2, new Void[]{});
        }
    }

	@Override
	public void onCreditLoaded(CreditManage creditManage) {
		// A null result is ignored and the control keeps whatever condition it had.
		if (creditManage != null) {
			CacheCondition condition = new CacheCondition();
			condition.level = creditManage.level;
			condition.add_credit_sum = creditManage.add_credit_sum;
			// Some fields are renamed in the mapping: chest_sum becomes buy_chest_sum, all_credit
			// becomes need_credit, and best_praise_rank becomes praise_rank.
			condition.buy_chest_sum = creditManage.chest_sum;
			condition.need_credit = creditManage.all_credit;
			condition.praise_rank = creditManage.best_praise_rank;
			condition.praise_sum = creditManage.praise_sum;
			condition.relation_sum = creditManage.relation_sum;
			if (commodityControl != null) {
				commodityControl.setCacheCondition(condition);
			}
		}
	}
}
