/*
 * Shows the props store and gives its list control the user's condition. The condition comes from
 * the "condition" extra, or, without it, from credit data loaded through a ContentLoadTask.
 * onCreditLoaded maps the loaded CreditManage into a CacheCondition field by field. The control's
 * presenter is added under an attached BasePresenter.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.ui.controls.CommdityControlProps;
import com.teltano.loochadroid.ui.controls.task.ContentLoadTask;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityProps extends ActSlidingBase  implements ContentLoadTask.OnCreditLoadedListener{

	private CommdityControlProps propsControl;
	private CacheCondition condition;
	private ContentLoadTask contentLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitleResource(R.string.props_store);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("condition")) {
			condition = (CacheCondition) intent.getSerializableExtra("condition");
		}
        propsControl = new CommdityControlProps(this);
        setBody(propsControl);
        propsControl.init(this);
		// Only one source is used: when a condition is passed, no load starts.
		if(condition != null) {
			propsControl.setCacheCondition(condition);
		}else{
			startContentLoad();
		}
        this.attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(propsControl.getPresenter());
	}

	private void startContentLoad() {
		// A new task is created only if there is none or the previous one finished.
		if (contentLoadTask == null || contentLoadTask.getTaskStatus() == AsyncLoadTask.Status.FINISHED) {
			contentLoadTask = new ContentLoadTask(this);
			// task type 2 loads the user's credit data
			contentLoadTask.executeTask(2, new Void[]{});
		}
	}

	@Override
	public void onCreditLoaded(CreditManage result) {
		// A null result is ignored; chest_sum fills buy_chest_sum and all_credit fills
		// need_credit.
		if (result != null) {
			CacheCondition condition = new CacheCondition();
			condition.level = result.level;
			condition.add_credit_sum = result.add_credit_sum;
			condition.buy_chest_sum = result.chest_sum;
			condition.need_credit = result.all_credit;
			condition.praise_rank = result.best_praise_rank;
			condition.praise_sum = result.praise_sum;
			condition.relation_sum = result.relation_sum;
			if (propsControl != null) {
				propsControl.setCacheCondition(condition);
			}
		}
	}
}
