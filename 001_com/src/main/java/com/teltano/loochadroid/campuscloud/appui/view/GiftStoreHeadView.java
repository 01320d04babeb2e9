/*
 * Builds the gift store header: a row of commodity cards and a row of text tabs for goods types.
 * Each row is a HorizontalTabView backed by its own adapter. A SpecialGoodsPresenter is attached,
 * and the CommodityTypeView methods replace each adapter's contents wholesale. Host code attaches
 * tab and item click listeners through the two setters at the end.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.liu.hz.view.HorizontalTabView;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpecialGoodsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CommodityTypeView;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.ui.adapter.AbstractTabAdapter;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;
import com.teltano.loochadroid.ui.adapter.TextTabAdapter;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class GiftStoreHeadView extends BaseLayout<SimpleViewPresenter<CommodityTypeView>> implements
		CommodityTypeView {
	HorizontalTabView tabAreaView;
	HorizontalTabView specialGiftTabView;
	TextTabAdapter<GType> tabAdapter;
	AdapterCommodityNew<CacheCommodity> commodityAdapter;

	public GiftStoreHeadView(Context context) {
		super(context);
		initView(context);
	}

	public GiftStoreHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Both constructors call this, so the adapters exist before any setter or view callback can
	 * use them.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_gift_store_head_view, this);
		specialGiftTabView = (HorizontalTabView) findViewById(R.id.id_commodity_gift_special);
		// Shows three commodity cards per window, separated by 10 dp converted to pixels.
		specialGiftTabView.setMaxCountOneWindow(3);
		specialGiftTabView.setDividerWidth(ConvertUtil.convertDpToPixel(10));
		commodityAdapter = new AdapterCommodityNew<CacheCommodity>(context);
		specialGiftTabView.setAdapter(commodityAdapter);
		
		tabAreaView = (HorizontalTabView) findViewById(R.id.id_tab_area);
		// Shows four type tabs per window, separated by the divider drawable.
		tabAreaView.setMaxCountOneWindow(4);
		tabAreaView.setDivider(context.getResources().getDrawable(R.drawable.ic_honorary_mgr_divider));
		tabAdapter = new TextTabAdapter<GType>(context);
		tabAreaView.setAdapter(tabAdapter);
		// Position 0 is marked selected before any types have arrived.
		tabAdapter.selectPosition(0);

		setPresenter(new SpecialGoodsPresenter());
	}

	@Override
	@SuppressLint("NewApi")
	public void setTypes(List<GType> types) {
		// Clearing before adding makes each call replace the list rather than append to it, so
		// repeated calls do not stack earlier entries.
		tabAdapter.clear();
		tabAdapter.addAll(types);
	};
	
	@Override
	@SuppressLint("NewApi")
	public void setCommodities(List<CacheCommodity> commodities) {
		// Same clear-then-add replacement as for the type tabs.
		commodityAdapter.clear();
		commodityAdapter.addAll(commodities);
	};

	public void setOnTabSelectedListener(AbstractTabAdapter.OnTabSelectedListener<GType> listener) {
		tabAdapter.setOnTabSelectedListener(listener);
	}

	public void setOnItemSelectedListener(AdapterCommodityNew.CommodityClickListener listener) {
		commodityAdapter.setClickListener(listener);
	}
}
