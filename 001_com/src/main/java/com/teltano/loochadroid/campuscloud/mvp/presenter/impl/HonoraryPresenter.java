/*
 * Shows commodities grouped by tab and lets the user inspect one in a dialog and buy it. A tab
 * change sets selectedType to the tab position and restarts HonoraryCommodityLoader, which reads
 * matching rows from the commodity provider in the background and returns them through
 * onCommodityLoadFinished to the tab view. Clicking a commodity fills one reused view and one
 * reused dialog. The dialog's tag carries the commodity, so the positive button can pass it
 * through onClick to buyCommodity, and onCommodityPurchased then opens the parent's dialog. A
 * content observer registered in initUIData and removed in onDestroy reloads the list when the
 * provider changes.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PositionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.TabView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHonoraryTitle;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.adapter.AbstractTabAdapter;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class HonoraryPresenter extends HonoraryPresenter2<TabView<List<CacheCommodity>>>
        implements PositionPresenter<TabView<List<CacheCommodity>>>,AbstractTabAdapter.OnTabSelectedListener,AdapterCommodityNew.CommodityClickListener<CacheCommodity> {
    /**
     * Inflated once by createHonoraryView and refilled for each commodity.
     */
    private View honoraryView;
    /**
     * Built on the first showHonoraryDialog call; later calls only swap its content. Its positive
     * button reports to this presenter's onClick.
     */
    private CustomDialog dialog2;
    /**
     * Tab position of the current list, which is also the _type value queried. A value of -1 means
     * no tab has been chosen yet, and reloadCommodities does nothing then.
     */
    int selectedType = -1;
    @Override
    public void onTabChanged(Object tabItem) {
        // The cast is checked at run time, so any other tab item type throws ClassCastException.
        this.onTypeChanged((TabView.TabItem) tabItem);
    }

    @Override
    public void initUIData() {
        super.initUIData();
        AppFramework.dispatchEvent(8,new Object[]{});
        registerContentObserver(ContentUris2.commodityQueryUri);
    }


    @Override
    protected void onContentChange(Uri uri) {
        // The Uri is compared with ==, so only the very same Uri object triggers a reload.
        if (uri == ContentUris2.commodityQueryUri) {
            reloadCommodities();
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The processor's return value is dropped, and this method always returns null.
        ProcessorFactory.getProcessor(CommodityProcessor.class).countCommodities(getPageIndex());
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);

    }

    private void reloadCommodities(){
        if(selectedType != -1){
            Bundle args = new Bundle();
            args.putInt("type", selectedType);
            // The int key "type" matches what HonoraryCommodityLoader.queryCommodities reads with
            // getInt.
            restartLoader(R.id.id_query_commdity, args, new HonoraryCommodityLoader(getContext(), this));
        }
    }

     public void onTypeChanged(TabView.TabItem tabItem){
         // Reselecting the current position does not reload. Moving from the initial -1 to
         // position 0 does.
         if(tabItem.position != selectedType) {
             selectedType = tabItem.position;
             reloadCommodities();
         }
     }


    @Override
    public void onCommodityClick(CacheCommodity commodity) {
        if(commodity != null){
            showHonoraryDialog(commodity);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dialog2 has this presenter as a button listener, and only on its positive button,
        // so only that button starts a purchase. Clicks from other dialogs go to the parent's
        // handler.
        if (dialog == dialog2) {
            Object data = dialog2.getTag();
            if (data instanceof CacheCommodity) {
                buyCommodity((CacheCommodity) data);
            }
        } else {
            super.onClick(dialog, which);
        }
    }

    @Override
    protected void onCommodityPurchased(CacheCommodity commodity) {
        // After a purchase, the parent's three-argument showHonoraryDialog is called with the
        // commodity's type, name and id.
        showHonoraryDialog(commodity.getType(), commodity.name,commodity.id);
    }

    private void showHonoraryDialog(CacheCommodity commodity){
        CacheCondition condition = commodity.condition;
        boolean anyCondition = condition.isMeetConditions();
        // The condition text is coloured by whether all conditions are met, and need_credit
        // becomes the cost line.
        View content = createHonoraryView(commodity.getType(), commodity.name,
                AdapterCommodityNew.createColoredTitle(AdapterCommodityNew.describeCondition(condition), anyCondition),
                condition.need_credit, anyCondition);
        if (dialog2 == null) {
            dialog2 = new CustomDialog.Builder(getContext()).setCustomViewWithMargins(content)
                    .setPositiveButton(R.string.campus_buy,this).setNegativeButton(R.string.cancel, null).create();
        } else {
            // Swapping the content keeps the existing buttons and their listener.
            dialog2.setCustomContent(content);
        }
        if (dialog2!=null) {
            TextView buy=dialog2.findButton(DialogInterface.BUTTON_POSITIVE);
            if(buy!=null) {
                // The buy button is disabled while any condition is unmet.
                buy.setEnabled(anyCondition);
            }
            // onClick reads this tag back to know which commodity to buy.
            dialog2.setTag(commodity);
            dialog2.show();
        }
    }

    private View createHonoraryView(int type, String name, CharSequence condition, String cost, boolean anyCondition) {
        // Because the layout is inflated once, every dialog shows the same View instance, refilled
        // with the latest values.
        if (honoraryView == null) {
            honoraryView = LayoutInflater.from(getContext()).inflate(R.layout.layout_honorary_view, null);
        }
        TextView nameView = (TextView) honoraryView.findViewById(R.id.id_honorary_name);
        TextView conditionView = (TextView) honoraryView.findViewById(R.id.id_honorary_condition);
        TextView costView = (TextView) honoraryView.findViewById(R.id.id_money);
        // A null or empty cost hides the line. Otherwise the cost is shown negated, so "30"
        // appears as "-30".
        if (!TextUtils.isEmpty(cost)) {
            costView.setText("-" + cost);
            costView.setVisibility(View.VISIBLE);
        } else {
            costView.setVisibility(View.GONE);
        }
        nameView.setText("  " +name);
        // Type 2 gets a distinct colour and a leading icon. Every other type uses the normal
        // colour and clears any icon left over from an earlier type 2 commodity, since the view is
        // reused.
        if (type == 2) {
            nameView.setTextColor(getContext().getResources().getColor(R.color.honorary_remind_name_special));
            nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_honorary_special, 0, 0, 0);
        } else {
            nameView.setTextColor(getContext().getResources().getColor(R.color.honorary_remind_name));
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // An empty condition leaves the previous text in place, because the reused view is not
        // cleared.
        if (!TextUtils.isEmpty(condition)) {
            conditionView.setText(condition);
        }
        // When all conditions are met, the condition text is replaced by the user's current credit
        // total from the self profile.
        if(anyCondition){
            conditionView.setText(getContext().getResources().getString(R.string.current_credit,String.valueOf(CampusSettings.getSelfProfile().getCredit_sum())));
        }
        return honoraryView;
    }

    @Override
    public void selectPosition(int position) {
        // Only R.id.id_jump is handled, and it opens ActCampusHonoraryTitle; any other position is
        // ignored.
        switch (position){
            case R.id.id_jump:
                Intent intent = new Intent(getContext(), ActCampusHonoraryTitle.class);
                CampusActivityManager.launchIntent(getContext(),intent);
                break;
        }
    }

    /**
     * Destroying the loader after delivery makes each reload start a fresh query.
     */
    private void onCommodityLoadFinished(Loader<ArrayList<CacheCommodity>> loader, ArrayList<CacheCommodity> commodities) {
        destroyLoader(loader.getId());
        ((TabView)getView()).showCursor(commodities,false);
    }

    @Override
    public void onDestroy() {
        // Observers are removed before the parent's teardown runs.
        unregisterAllContentObservers();
        super.onDestroy();
    }

    static class HonoraryCommodityLoader extends PresenterDataLoader {

        public HonoraryCommodityLoader(Context context, HonoraryPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return this.queryCommodities();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            ArrayList<CacheCommodity> commodities = (ArrayList<CacheCommodity>)data;
            deliverCommodities(loader, commodities);
        }

        public ArrayList<CacheCommodity> queryCommodities(){
            int type = getBundleArgs().getInt("type");
            // Matches rows whose _type equals the tab position, passed as text; for example,
            // position 2 gives the argument "2".
            String selection = "_type = ?";
            String[] selectionArgs = new String[]{String.valueOf(type)};
            Cursor cursor = getContext().getContentResolver().query(ContentUris2.commodityQueryUri , null, selection, selectionArgs, null);
            ArrayList<CacheCommodity> commodities = new ArrayList<CacheCommodity>();
            // A null or empty cursor yields an empty list. Rows are copied out before the cursor
            // is closed.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CacheCommodity commodity = new CacheCommodity();
                        commodity.fromCursor(cursor);
                        commodities.add(commodity);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return commodities;
        }

        public void deliverCommodities(Loader<ArrayList<CacheCommodity>> loader, ArrayList<CacheCommodity> commodities) {
            // Delivery is skipped once the presenter has been detached.
            if (getPresenter() != null) {
                ((HonoraryPresenter)getPresenter()).onCommodityLoadFinished(loader, commodities);
            }
        }

    }
}
