/*
 * Lists prop commodities and confirms purchases in a dialog with buy and cancel buttons.
 * bindItemView fills the icon, cost, name and special badge of each item from cursor columns.
 * createDialog wraps the shared contentView and routes the buy button to this adapter.
 * onBuySuccess shows a toast from the application context.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.resource.NetIconLoader;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastUtil;

public class AdapterCommodityProps extends CommodityListItems {
    public AdapterCommodityProps(Context context) {
        super(context, R.layout.layout_props_item);
    }

    public AdapterCommodityProps(Context context, int resourceID) {
        super(context, resourceID);
    }

    @Override
    protected void bindItemView(View view, PropItemHolder propItemHolder, Context context, Cursor cursor, int position) {
        // Stores the position under indexPosition so item click listeners can map a view back to
        // its cursor row.
        view.setVisibility(View.VISIBLE);
        view.setTag(com.teltano.loochadroid.R.id.indexPosition, Integer.valueOf(position));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String iconSrc = cursor.getString(cursor.getColumnIndex("_icon_src"));
        String price = cursor.getString(cursor.getColumnIndex("_price"));
        long type = cursor.getLong(cursor.getColumnIndex("_type"));
        ((ImageView) propItemHolder.itemView).setImageDrawable(NetIconLoader.loadDrawable(name, iconSrc));
        propItemHolder.creditView.setText("-" + price);
        // Special types get a visible badge and a special buy background; the else branch resets
        // both for recycled views.
        boolean isSpecialCommodtiy = Commodity.isSpecialCommodtiy(type);
        if (isSpecialCommodtiy) {
            propItemHolder.specialView.setVisibility(View.VISIBLE);
            propItemHolder.buyView.setBackgroundResource(R.drawable.bg_buy_special);
        } else {
            propItemHolder.specialView.setVisibility(View.GONE);
            propItemHolder.buyView.setBackgroundResource(R.drawable.bg_buy_normal);
        }
        propItemHolder.buyView.setText(name);
    }

    @Override
    protected CustomDialog createDialog() {
        // Unlike the gift dialog, this one has its own buttons: buy, routed to this adapter's
        // onClick, and cancel, which only closes it.
        return new CustomDialog.Builder(getContext()).
                setIcon(R.drawable.ic_credit_decrease_new).
                setTitle(R.string.buy_props).
                setContentView(contentView).
                setTitleColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.custom_dialog_title)).
                setPositiveButton(R.string.campus_buy, this).
                setNegativeButton(com.xinli.portalclient.R.string.cancel, null).create();
    }

    @Override
    protected void onBuySuccess() {
        ToastUtil.show(AppContext.getInstance(), AppContext.getInstance().getString(R.string.buy_success), 0, 1);
    }

    @Override
    protected boolean needsConfirmDialog() {
        // Props are bought through the confirmation dialog; the Single subclass skips it.
        return true;
    }
}
