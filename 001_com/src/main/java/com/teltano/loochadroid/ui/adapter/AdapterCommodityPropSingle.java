/*
 * Shows props as single standalone items, one view per data row, bound through the parent's
 * bindItemView. Each view has a click listener that reads the position stored under indexPosition,
 * and a holder created in newView. Unlike the parent, it buys without a confirmation dialog.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class AdapterCommodityPropSingle extends AdapterCommodityProps {
    public AdapterCommodityPropSingle(Context context) {
        super(context, R.layout.layout_commodity_prop_item_single);
    }

    @Override
    public int getCount() {
        // The count is exactly the number of data rows.
        return super.getDataCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.inflateItemView(context, cursor, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the indexPosition tag set in bindItemView.
                int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
                AdapterCommodityPropSingle.this.onCommodityClick(position);
            }
        });
        PropItemHolder holder = new PropItemHolder();
        holder.itemView = view.findViewById(R.id.id_campus_title);
        holder.creditView = (TextView) view.findViewById(R.id.id_campus_title_credit);
        holder.buyView = (TextView) view.findViewById(R.id.id_campus_title_buy);
        holder.specialView = view.findViewById(R.id.id_campus_title_special);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor's current position becomes the item's indexPosition tag.
        super.bindItemView(view, (PropItemHolder) view.getTag(), context, cursor, cursor.getPosition());
    }

    @Override
    protected boolean needsConfirmDialog() {
        return false;
    }
}
