/*
 * Shows gifts as single standalone items, one view per data row, each with its own click listener.
 * newView inflates the item, creates a PropItemHolder and stores it as the tag, and bindView hands
 * that holder to the parent's bindItemView. Gifts are chosen without a confirmation dialog.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class AdapterCommodityGiftSingle extends AdapterCommodityGift {

    public AdapterCommodityGiftSingle(Context context) {
        super(context, R.layout.layout_commodity_gift_item_single);
    }

    public AdapterCommodityGiftSingle(Context context, int resourceID) {
        super(context, resourceID);
    }

    @Override
    public int getCount() {
        // The count is exactly the number of data rows.
        return super.getDataCount();
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        // bindItemView stores each item's position under indexPosition; the listener reads it back
        // and hands it to onCommodityClick. That method checks mobile binding again and then
        // applies choose mode.
        View view = super.inflateItemView(context, cursor, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ApplicationUtil.isMobileBound()) {
                    ToastUtil.show(AdapterCommodityGiftSingle.this.getContext(), R.string.need_bind_mobile, 0, 1);
                    ApplicationUtil.prepareBindIntent();
                } else {
                    int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
                    AdapterCommodityGiftSingle.this.onCommodityClick(position);
                }
            }
        });
        // The holder caches the child views so bindItemView does not look them up on every bind.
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
