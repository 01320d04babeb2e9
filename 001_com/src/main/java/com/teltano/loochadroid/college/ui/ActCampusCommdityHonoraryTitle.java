/*
 * Shows the honorary-title store list and gives its adapter the user's condition data. The
 * condition comes from the "condition" intent extra when it is present. Otherwise a
 * ContentLoadTask fetches credit data, and onCreditLoaded turns it into a CacheCondition for the
 * adapter. A BasePresenter is attached, with the list control's presenter as its sub-presenter.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.controls.CommdityControlHonoraryTitle;
import com.teltano.loochadroid.ui.controls.task.ContentLoadTask;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

public class ActCampusCommdityHonoraryTitle extends ActSlidingBase implements ContentLoadTask.OnCreditLoadedListener {
    private CacheCondition condition;
    private ContentLoadTask contentLoadTask;
    private CommdityControlHonoraryTitle honoraryTitleControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.title_store);
        Intent intent = getIntent();
        // A passed condition skips the credit load entirely.
        if (intent != null && intent.hasExtra("condition")) {
            condition = (CacheCondition) intent.getSerializableExtra("condition");
        }
        honoraryTitleControl = new CommdityControlHonoraryTitle(this);
        honoraryTitleControl.init(this);
        if(condition != null) {
            ((AdapterCommodityHonoraryTitle)honoraryTitleControl.getLoadContentAdapter()).setCacheCondition(condition);
        }else{
            startContentLoad();
        }
        setBody(honoraryTitleControl);
        this.attachPresenter(new BasePresenter());
        getPresenter().addSubPresenter(honoraryTitleControl.getPresenter());
    }

    private void startContentLoad() {
        // A new task is created only when there is none or the previous one has finished, so
        // repeated calls don't stack tasks.
        if (contentLoadTask == null || contentLoadTask.getTaskStatus() == AsyncLoadTask.Status.FINISHED) {
            contentLoadTask = new ContentLoadTask(this);
            // task type 2 loads the user's credit data
            contentLoadTask.executeTask(2, new Void[]{});
        }
    }

    @Override
    public void onCreditLoaded(CreditManage result) {
        // A null result leaves the adapter without a condition. Some fields are renamed on the
        // way: best_praise_rank becomes praise_rank and all_credit becomes need_credit.
        if (result != null) {
            CacheCondition condition = new CacheCondition();
            condition.level = result.level;
            condition.add_credit_sum = result.add_credit_sum;
            condition.buy_chest_sum = result.chest_sum;
            condition.need_credit = result.all_credit;
            condition.praise_rank = result.best_praise_rank;
            condition.praise_sum = result.praise_sum;
            condition.relation_sum = result.relation_sum;
            if(honoraryTitleControl != null) {
                ((AdapterCommodityHonoraryTitle)honoraryTitleControl.getLoadContentAdapter()).setCacheCondition(condition);
            }
        }
    }
}
