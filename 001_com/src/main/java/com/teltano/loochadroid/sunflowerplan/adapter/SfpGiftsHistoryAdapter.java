/*
 * Shows privilege records grouped by year and month: the first record of each month shows the
 * year, the month and an image, and later records in the same month hide them. setPrivileges fills
 * the list, either replacing it or appending to it, then refreshes every row. The header/footer
 * base class builds and binds the data rows through createItemViewHolder and bindItemViewHolder,
 * and getDataCount2 gives it the list size. Each bind sets the visibility of the header views and
 * the divider in every branch, because holders are recycled.
 */
package com.teltano.loochadroid.sunflowerplan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.model.server.SFTelecomUserPrivilege;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.ui.adapter.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class SfpGiftsHistoryAdapter extends HeaderFooterAdapter {

    /**
     * Backing list owned by the adapter; it is created in the constructor and only cleared or
     * added to, so it is never null.
     */
    List<SFTelecomUserPrivilege> privileges;
    LayoutInflater inflater;

    public SfpGiftsHistoryAdapter(Context context) {
        // The context field is inherited from HeaderFooterAdapter; binding reads string resources
        // through it.
        this.context = context;
        inflater = LayoutInflater.from(context);
        privileges = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sun_layout_sun_flower_plan_gifts_history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
            SFTelecomUserPrivilege privilege = privileges.get(position);
            // The privilege title is formatted into an HTML string resource and rendered with
            // Html.fromHtml.
            historyViewHolder.text.setText(Html.fromHtml(context.getString(R.string.str_sfp_history_text,
                    privilege.title)));
            // Rows after the first compare themselves with the previous record. For example, with
            // records (2016,5), (2016,5), (2016,6), position 1 hides its header views, and
            // position 2 shows "2016" and month 6.
            if (position > 0) {
                SFTelecomUserPrivilege before = privileges.get(position - 1);
                if (before.getYear() == privilege.getYear() && before.getMonth() == privilege.getMonth()) {
                    // GONE is set explicitly because a recycled holder may still show the header
                    // views from an earlier row.
                    historyViewHolder.year.setVisibility(View.GONE);
                    historyViewHolder.month.setVisibility(View.GONE);
                    historyViewHolder.image.setVisibility(View.GONE);
                } else {
                    historyViewHolder.year.setText(String.valueOf(privilege.getYear()));
                    historyViewHolder.month.setText(context.getString(R.string.month, String.valueOf(privilege.getMonth())));
                    historyViewHolder.year.setVisibility(View.VISIBLE);
                    historyViewHolder.month.setVisibility(View.VISIBLE);
                    historyViewHolder.image.setVisibility(View.VISIBLE);
                }

                // A divider appears only under the last row of a month, meaning the next record
                // has a different year or month; the last row in the list never has one.
                if (position < privileges.size() - 1) {// not last
                    SFTelecomUserPrivilege next = privileges.get(position + 1);
                    if (next.getYear() == privilege.getYear() && next.getMonth() == privilege.getMonth()) {
                        historyViewHolder.divider.setVisibility(View.GONE);
                    } else {
                        historyViewHolder.divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    historyViewHolder.divider.setVisibility(View.GONE);
                }
            } else {
                // The first row always shows its header. It gets a divider only if a second record
                // exists in another month, so a list of one record shows no divider.
                historyViewHolder.year.setText(String.valueOf(privilege.getYear()));
                historyViewHolder.month.setText(context.getString(R.string.month, String.valueOf(privilege.getMonth())));
                historyViewHolder.year.setVisibility(View.VISIBLE);
                historyViewHolder.month.setVisibility(View.VISIBLE);
                historyViewHolder.image.setVisibility(View.VISIBLE);
                SFTelecomUserPrivilege next = privileges.size() > 1 ? privileges.get(1) : null;
                historyViewHolder.divider.setVisibility(next != null && (next.getYear() != privilege.getYear()
                        || next.getMonth() != privilege.getMonth()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getDataCount2() {
        return privileges.size();
    }

    /**
     * If isAppend is false the list is replaced, and a null list with isAppend false simply
     * empties it. notifyDataSetChanged rebinds every row, which also updates the divider of the
     * row just before the appended records.
     */
    public void setPrivileges(List<SFTelecomUserPrivilege> list, boolean isAppend) {
        if (!isAppend) {
            privileges.clear();
        }
        if (list != null) {
            privileges.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views. Each id must exist in the item layout, or binding would dereference
     * a null field.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView year;
        public TextView month;
        public View image;
        public TextView text;
        public View divider;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            year = (TextView) itemView.findViewById(R.id.id_sun_year);
            month = (TextView) itemView.findViewById(R.id.id_sun_month);
            image = itemView.findViewById(R.id.id_sun_image);
            text = (TextView) itemView.findViewById(R.id.id_sun_text);
            divider = itemView.findViewById(R.id.id_sun_devider);

        }
    }
}
