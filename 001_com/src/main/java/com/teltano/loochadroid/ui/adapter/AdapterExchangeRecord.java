/*
 * Shows a paged list of VideoCloudCoinHis exchange records, one row per record. appendRecords
 * either replaces the list or extends it. bindRecord fills a row from the record type and shows a
 * date header only where the day differs from the row above, so rows from the same day sit under
 * one header.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.VideoCloudCoinHis;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterExchangeRecord extends RecyclerView.Adapter {

    List<VideoCloudCoinHis> records;
    Context context;

    /**
     * With append false, the list is cleared and fully refreshed. With true, only the new range is
     * announced, starting at the old size: 20 records plus 10 more notify positions 20 to 29.
     */
    public void appendRecords(List records, boolean append){
        if(!append){
            this.records.clear();
        }

        int position = this.records.size();
        this.records.addAll(records);

        if(append){
            notifyItemRangeInserted(position, records.size());
        }else{
            notifyDataSetChanged();
        }
    }

    public AdapterExchangeRecord(Context context){
        this.context = context;
        this.records = new ArrayList<VideoCloudCoinHis>();
    }

    /**
     * Returns a new list holding the same records, so changing it does not change the rows.
     */
    public List<VideoCloudCoinHis> getRecords(){
        List<VideoCloudCoinHis> list = new ArrayList<VideoCloudCoinHis>();
        list.addAll(this.records);
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((ExchangeRecordViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    public ExchangeRecordViewHolder createRecordViewHolder(ViewGroup parent, int type){
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.layout_exchange_record_item, null);
        return new ExchangeRecordViewHolder(view);
    }

    public void bindRecord(ExchangeRecordViewHolder holder, int position){
        VideoCloudCoinHis record = records.get(position);
        // Types 3 and 4 fill in their coin values through string resources, and the cloud coin
        // line goes through Html.fromHtml, so that string may carry markup. Any other type clears
        // all three texts, because a recycled row still holds the old ones.
        switch(record.getType()){
            case 3:
                holder.nameView.setText(R.string.str_exchange_jd);
                holder.descView.setText(context.getString(R.string.str_exchangerecord_get_jd, String.valueOf(record.getOtherCoin())));
                holder.descriptionView.setText(Html.fromHtml(context.getString(R.string.str_exchangerecord_cloud_value, record.getCloudCoin())));
                break;
            case 4:
                holder.nameView.setText(R.string.str_exchange_wallet);
                // getOtherCoin is cast to long before currency formatting.
                holder.descView.setText(context.getString(R.string.str_exchangerecord_get_wallet, CommonTextUtils.formatCurrency((long)record.getOtherCoin())));
                holder.descriptionView.setText(Html.fromHtml(context.getString(R.string.str_exchangerecord_cloud_value, record.getCloudCoin())));
                break;
            default:
                holder.nameView.setText(null);
                holder.descView.setText(null);
                holder.descriptionView.setText(null);
                break;
        }

        // The header shows on row 0 and wherever the day differs from the previous record;
        // same-day rows hide it and show the second divider. Records dated D, D, E show headers on
        // rows 0 and 2.
        String day = DateUtil.formatDateOnly(record.getUpdateTime());
        if(position > 0){
            String lDay = DateUtil.formatDateOnly(records.get(position - 1).getUpdateTime());
            if(TextUtils.equals(day, lDay)){
                holder.timeView.setVisibility(View.GONE);
                holder.dividerView1.setVisibility(View.GONE);
                holder.dividerView2.setVisibility(View.VISIBLE);
            }else{
                holder.timeView.setText(day);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.dividerView1.setVisibility(View.VISIBLE);
                holder.dividerView2.setVisibility(View.GONE);
            }
        }else{
            holder.timeView.setVisibility(View.VISIBLE);
            holder.dividerView1.setVisibility(View.VISIBLE);
            holder.timeView.setText(day);
            holder.dividerView2.setVisibility(View.GONE);
        }
    }



    /**
     * The views are looked up once here and reused each time the row is bound.
     */
    class ExchangeRecordViewHolder extends RecyclerView.ViewHolder{
        TextView timeView;
        View dividerView1;

        TextView nameView;
        TextView descView;
        TextView descriptionView;

        View dividerView2;

        public ExchangeRecordViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView)itemView.findViewById(R.id.id_time);
            dividerView1 = itemView.findViewById(R.id.id_devider_1);
            nameView = (TextView)itemView.findViewById(R.id.id_name);
            descView = (TextView)itemView.findViewById(R.id.id_desc);
            descriptionView = (TextView)itemView.findViewById(R.id.id_description);
            dividerView2 = itemView.findViewById(R.id.id_devider_2);
        }
    }
}
