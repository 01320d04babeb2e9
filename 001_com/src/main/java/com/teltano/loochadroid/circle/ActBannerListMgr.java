/*
 * Lists banners, each with a delete button, in a list pulled from its end, and offers an
 * add-banner popup item. The presenter fills the list through updateList, drops rows through
 * removeBanner, toggles a no-banner view through setNoBannerVisible and reads the row count
 * through getBannerCount. A tap on a delete button only asks the presenter to confirm. The row
 * leaves the list only when removeBanner is called.
 */
package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.circle.presenter.BannerManagePresenter;
import com.teltano.loochadroid.circle.presenter2.BannerManagePresenterImpl;
import com.teltano.loochadroid.circle.view.BannerManageView;
import com.teltano.loochadroid.model.server.BannerInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActBannerListMgr extends ActCirclePullToRefreshBase<BannerManagePresenter<BannerManageView>, ListView> implements BannerManageView {
    BannerListAdapter adapter;
    View noBannerView;

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        // The no-banner view is looked up here together with the list, so setNoBannerVisible
        // relies on this method having run.
        noBannerView = findViewById(R.id.id_show_no_banner);
        adapter = new BannerListAdapter(this);
        refreshView.getRefreshableView().setAdapter(adapter);
        return refreshView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pull_refresh_list_without_divider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_banner_manage);
        addPopupTextItem(R.id.id_add_banner, getString(R.string.str_add_banner));
        setPresenter(new BannerManagePresenterImpl());
    }

    @Override
    public void onItemSelected(int actionId) {
        // Popup actions, such as the add-banner item registered in onCreate, are passed straight
        // to the presenter by id.
        getPresenter().onViewClick(actionId);
    }

    @Override
    public void updateList(List<BannerInfo> banners, boolean append) {
        adapter.updateItems(banners, append);
    }

    @Override
    public int getBannerCount() {
        // Returns 0, instead of failing, while the adapter has not been created yet.
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    public void removeBanner(BannerInfo bannerInfo) {
        adapter.removeItem(bannerInfo);
    }

    @Override
    public void setNoBannerVisible(boolean enable) {
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        noBannerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private class BannerListAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<BannerInfo> banners;

        public BannerListAdapter(Context context) {
            this.context = context;
            banners = new ArrayList<BannerInfo>();
        }

        /**
         * A null or empty list changes nothing even when append is false, so a reload that returns
         * no banners keeps the old rows. Otherwise, false replaces the rows and true adds them at
         * the end.
         */
        public void updateItems(List<BannerInfo> items, boolean append) {
            if (items == null || items.isEmpty()) {
                return;
            }
            if (!append) {
                banners.clear();
            }
            banners.addAll(items);
            notifyDataSetChanged();
        }

        public void removeItem(BannerInfo bannerInfo) {
            // List.remove drops the first element equal to bannerInfo by its equals method. If
            // none matches, the list is unchanged, yet the view is still notified.
            banners.remove(bannerInfo);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public Object getItem(int position) {
            return banners.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BannerItemHolder holder;
            // A new row gets its holder and delete listener once; a recycled row reuses the holder
            // from its tag.
            if (convertView == null) {
                holder = new BannerItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_banner_list_item, null);
                holder.bannerView = (LoadableImageView) convertView.findViewById(R.id.id_banner);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.id_delete);
                holder.deleteView.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (BannerItemHolder) convertView.getTag();
            }
            BannerInfo item = (BannerInfo) getItem(position);
            holder.bannerView.load(item.imgUrl);
            // The delete button's tag is reset on each bind, so a recycled row deletes the banner
            // it currently shows.
            holder.deleteView.setTag(item);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // This listener is the adapter itself, and only delete buttons are registered with it;
            // the view's tag carries the banner to confirm.
            if (v.getId() == R.id.id_delete) {
                BannerInfo bannerInfo = (BannerInfo) v.getTag();
                getPresenter().confirmDelete(bannerInfo);
            }
        }

        private class BannerItemHolder {
            LoadableImageView bannerView;
            ImageView deleteView;
        }
    }
}
