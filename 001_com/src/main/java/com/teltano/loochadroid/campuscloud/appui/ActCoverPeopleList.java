/*
 * Shows a pull-to-refresh grid of people who appeared on covers, and passes a tapped entry to the
 * presenter. onCreate sets the title and attaches a CoverPeoplePresenter, and the base class
 * builds the grid through createPullRefreshView, where the adapter is created and attached. The
 * presenter pushes pages of CoverInfo through showCursor, which hands them to the adapter, and
 * reads the loaded list back through getCovers. Each row keeps its CoverInfo as a keyed tag, so
 * onClick can log an event and pass that cover to selectCover.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CoverSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CoverPeoplePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CoverListDataView;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

public class ActCoverPeopleList extends ActSlidingPullToRefreshBase<CoverSelectPresenter<CoverListDataView<List<CoverInfo>>>,GridView> implements View.OnClickListener,CoverListDataView<List<CoverInfo>> {

    /**
     * Holds the list of loaded covers; getCovers hands that same list to the presenter.
     */
    CoverAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.cover_people_list);
        setPresenter(new CoverPeoplePresenter());
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pulling is enabled only at the bottom edge of the grid, so there is no pull-down gesture
        // at the top.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<GridView> createPullRefreshView() {
        PullToRefreshGridView pullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.id_grid);
        // showCursor and getCovers use adapter directly, so it must exist before the presenter
        // delivers any covers.
        adapter = new CoverAdapter(ActCoverPeopleList.this);
        pullToRefreshGridView.setAdapter(adapter);
        return pullToRefreshGridView;
    }

    @Override
    public String getPageId() {
        return "P_19_3";
    }

    /**
     * Keeps a row's child views so getView does not repeat findViewById each time a recycled row
     * is rebound.
     */
    static class CoverViewHolder{
        public SimpleLoadableImageView avatar;
        public ImageView genderTag;
        public ImageView titleIcon;
        public ImageView crownIcon;
        public TextView nameView;
        public TextView schoolView;
        public TextView dateView;
    }

    class CoverAdapter extends BaseAdapter {

        Context context;
        /**
         * Backing list for the grid; getCovers returns this same instance, so callers see later
         * changes to it.
         */
        List<CoverInfo> covers;

        public CoverAdapter(Context context) {
            this.context = context;
            this.covers = new ArrayList<>();
        }

        /**
         * Adds the given covers and redraws the grid; needClear decides whether the existing
         * entries are dropped first.
         */
        public void appendCovers(List<CoverInfo> coverInfoList,boolean needClear){
            if(!needClear){
                this.covers.clear();
            }
            this.covers.addAll(coverInfoList);
            notifyDataSetChanged();
        }

        public List<CoverInfo> getCovers(){
            return this.covers;
        }

        @Override
        public int getCount() {
            return covers.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            CoverViewHolder holder;
            if(convertView==null){
                convertView = View.inflate(context,R.layout.layout_cover_people_list_item,null);
                holder = new CoverViewHolder();
                holder.avatar = (SimpleLoadableImageView)convertView.findViewById(R.id.id_avatar);
                holder.genderTag = (ImageView)convertView.findViewById(R.id.id_tag);
                holder.titleIcon = (ImageView)convertView.findViewById(R.id.id_title);
                holder.crownIcon = (ImageView)convertView.findViewById(R.id.id_title_1);
                holder.nameView = (TextView)convertView.findViewById(R.id.id_name);
                // Keeps the layout's original text colours under id_cache on the name view, so the
                // default gender branch can restore them on a recycled row that an earlier male or
                // female cover tinted.
                holder.nameView.setTag(R.id.id_cache, holder.nameView.getTextColors());
                holder.schoolView = (TextView)convertView.findViewById(R.id.id_school);
                holder.dateView = (TextView)convertView.findViewById(R.id.id_date);
                // The holder goes in the untagged slot; the keyed id_cache slot on the row holds
                // the CoverInfo that onClick reads.
                convertView.setTag(holder);
                // The activity is the single listener for every row, and it finds the tapped cover
                // from the row tag rather than from a position.
                convertView.setOnClickListener(ActCoverPeopleList.this);
            }else {
                holder = (CoverViewHolder)convertView.getTag();
            }
            CoverInfo cover = covers.get(i);
            // Set on every bind, whether the row is new or recycled, so a reused row never reports
            // the cover it showed before.
            convertView.setTag(R.id.id_cache, cover);
            // gender: 1 male, 2 female
            switch (cover.gender){
                case 1:
                    holder.genderTag.setImageResource(R.drawable.cover_people_tag_male);
                    holder.nameView.setTextColor(ActCoverPeopleList.this.getResources().getColor(R.color.color_cover_people_list_item_name_male));
                    break;
                case 2:
                    holder.genderTag.setImageResource(R.drawable.cover_people_tag_female);
                    holder.nameView.setTextColor(ActCoverPeopleList.this.getResources().getColor(R.color.color_cover_people_list_item_name_female));
                    break;
                default:
                    // Other gender values clear the tag icon and restore the saved colour, so a
                    // recycled row does not keep the previous cover's look.
                    holder.genderTag.setImageResource(0);
                    holder.nameView.setTextColor((ColorStateList)holder.nameView.getTag(R.id.id_cache));
            }
            holder.avatar.load(cover.coverimg.src);
            holder.nameView.setText(cover.name);
            holder.schoolView.setText(cover.schoolName);
            // The issue number is turned into a string, passed through CommonTextUtils and placed
            // into the cover_index_2 format string.
            holder.dateView.setText(getString(R.string.cover_index_2, CommonTextUtils.toChineseWithoutLeadingYi(String.valueOf(cover.issue))));
            // type: 1 monthly cover, 2 yearly cover
            switch (cover.type){
                case 1:
                    holder.titleIcon.setImageResource(R.drawable.ic_cover_title_month);
                    holder.crownIcon.setImageResource(R.drawable.ic_crown_month);
                    break;
                case 2:
                    holder.titleIcon.setImageResource(R.drawable.ic_cover_title_year);
                    holder.crownIcon.setImageResource(R.drawable.ic_crown_year);
                    break;
                default:
                    // Resource id 0 clears the image, so covers of any other type show neither a
                    // title icon nor a crown.
                    holder.titleIcon.setImageResource(0);
                    holder.crownIcon.setImageResource(0);
            }
            return convertView;
        }
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_cover_people_list;
    }

    @Override
    public void showCursor(List<CoverInfo> coverInfos,boolean isReload) {
        // The presenter calls this with each page of covers, and isReload is passed straight
        // through as the adapter's needClear flag.
        adapter.appendCovers(coverInfos,isReload);
    }

    @Override
    public List<CoverInfo> getCovers() {
        return adapter.getCovers();
    }

    @Override
    public void onClick(View v) {
        // Taps on views without a CoverInfo tag are ignored; a matching tap logs the E_19_3_1
        // event before asking the presenter to select that cover.
        if(v.getTag(R.id.id_cache)!=null&&v.getTag(R.id.id_cache) instanceof CoverInfo){
            StatisticsAgentUtil.onEvent(this,"E_19_3_1");
            CoverInfo info = (CoverInfo)v.getTag(R.id.id_cache);
            getPresenter().selectCover(info);
        }
    }
}
