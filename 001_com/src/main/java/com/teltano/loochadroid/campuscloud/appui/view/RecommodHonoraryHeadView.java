/*
 * Head view that shows up to six recommended commodities in two rows of three, built from an
 * AdapterCommodityNew's views, and shows a placeholder view when the list is empty. As a
 * CommodityView, it receives lists through showCommodities; its presenter is a
 * CommodityListPresenter set at construction. Tapping the more button logs an event and launches
 * the honorary title screen. Commodity clicks go through an inner HonoraryPresenter subclass that
 * logs its own event and, after a purchase, asks this view's presenter to refreshList.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CommodityListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HonoraryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CommodityView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

/**
 * 推荐的知性荣誉墙列表
 * 
 */
public class RecommodHonoraryHeadView extends BaseLayout<SimpleActionPresenter<CommodityView>> implements View.OnClickListener, CommodityView {
    LinearLayout leftContainer;
    LinearLayout rightContainer;
    View hiddenView;
    /**
     * 7dp in pixels, used both as container padding and as the margin around each item.
     */
    int padding;
    AdapterCommodityNew<CacheCommodity> adapter;
    public RecommodHonoraryHeadView(Context context) {
        this(context, null);
    }

    public RecommodHonoraryHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommod_honorary_head_view, this);
        findViewById(R.id.id_more).setOnClickListener(this);
        leftContainer = (LinearLayout) findViewById(R.id.id_group2);
        rightContainer = (LinearLayout) findViewById(R.id.id_group3);
        hiddenView = findViewById(R.id.id_hidden);
        padding = ConvertUtil.convertDpToPixel(7.0f);
        setPresenter(new CommodityListPresenter());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_more){
            StatisticsAgentUtil.onEvent(getContext(),"E_32_3");
            Intent intent = new Intent(getContext(), ActCampusCommdityHonoraryTitle.class);
            CampusActivityManager.launchIntent(getContext(),intent);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void showCommodities(List<CacheCommodity> commodities) {
        // The adapter and its click listener are built on the first call and then reused; the
        // view's context must be a FragmentActivity or the cast fails.
        if(adapter==null){
            adapter = new AdapterCommodityNew<>(getContext());
            HonoraryCommodityListener listener = new HonoraryCommodityListener();
            listener.setContext((FragmentActivity)getContext());
            adapter.setClickListener(listener);
        }
        adapter.clear();
        adapter.addAll(commodities);
        // Old item views are removed first so repeated calls do not pile up; each getView call
        // with a null convert view builds a fresh view.
        leftContainer.removeAllViews();
        rightContainer.removeAllViews();
        if(commodities!=null&&!commodities.isEmpty()){
            // Items beyond the sixth are not shown.
            int count = Math.min(commodities.size(), 6);
            // With two rows, the first drops its bottom padding and the second its top, so the gap
            // between rows comes from item margins; a single row takes full padding and the second
            // container none.
            if(count>3) {
                leftContainer.setPadding(padding, padding, padding, 0);
                rightContainer.setPadding(padding, 0, padding, padding);
            }else{
                leftContainer.setPadding(padding, padding, padding, padding);
                rightContainer.setPadding(0, 0, 0, 0);
            }
             for(int i=0;i<count;i++){
                View convertView = adapter.getView(i, null, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                params.setMargins(padding,padding,padding,padding);
                convertView.setLayoutParams(params);
                // Indices 0 to 2 fill the first container and 3 to 5 the second.
                if(i<3){
                    leftContainer.addView(convertView);
                }else{
                    rightContainer.addView(convertView);
                }
             }
            // Empty weight-1 fillers complete the partly filled row to three slots so items keep
            // equal widths. Four items leave 2 fillers in the second row; two items leave 1 filler
            // in the first row and the second stays empty.
            if(count>3) {
                int remain = 6 - count;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                for (int i = 1; i <= remain; i++) {
                    View view = new View(getContext());
                    view.setLayoutParams(params);
                    rightContainer.addView(view);
                }
            }else{
                int remain = 3 - count;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                for (int i = 1; i <= remain; i++) {
                    View view = new View(getContext());
                    view.setLayoutParams(params);
                    leftContainer.addView(view);
                }
            }
            // The placeholder is visible only when the list is null or empty.
            hiddenView.setVisibility(GONE);
        }else{
            leftContainer.setPadding(0, 0, 0, 0);
            rightContainer.setPadding(0, 0, 0, 0);
            hiddenView.setVisibility(VISIBLE);
        }
    }

    /**
     * 推荐的点击事件监听
     */
    class HonoraryCommodityListener extends HonoraryPresenter {

        @Override
        public void onCommodityClick(CacheCommodity commodity) {
            // Logs its own event before the inherited click handling.
            StatisticsAgentUtil.onEvent(getContext(),"E_32_2");
            super.onCommodityClick(commodity);
        }

        @Override
        protected void onCommodityPurchased(CacheCommodity commodity) {
            super.onCommodityPurchased(commodity);
            // After the inherited purchase handling, this listener asks the head view's own
            // presenter, not itself, to refreshList.
            RecommodHonoraryHeadView.this.getPresenter().refreshList();
        }
    }
}
