package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Shop list of commodities (props, gifts, honorary titles) read from the commodity provider. A list
 * row holds COLUMNS cells; the single-layout subclasses show one cell a row and count data rows. A
 * tapped cell selects its commodity, which is bought after the confirm dialog when the subclass
 * asks for one, else at once.
 */
public abstract class CommodityListItems extends LoadContentAdapter implements DialogInterface.OnClickListener {

    /** Told when the user's honorary title changed. */
    public interface OnChangeHonoraryListener {
        void onChangeHonorary(String title);
    }

    /**
     * Views of one cell. The prop, gift and title cells use itemView, creditView, buyView and
     * specialView; the user's own props use the same views as image, name, badge and specialIcon.
     */
    public static class PropItemHolder {
        public View itemView;
        public TextView creditView;
        public TextView buyView;
        public View specialView;
        public View image;
        public TextView name;
        public TextView badge;
        public View specialIcon;
    }

    /** Cells in one list row. */
    private static final int COLUMNS = 3;

    /** The confirm dialog's content, made by initContentView. */
    protected View contentView;
    protected String selectedId;
    protected String selectedTitle;
    protected CharSequence selectedExtra;
    /** The credit the selected commodity costs (its condition's need_credit). */
    protected String selectedCredit;
    protected CustomProgressDialog progressDialog;
    private String selectedPrice;
    private CacheCondition cacheCondition;
    private boolean requestCommodity;
    private CustomDialog confirmDialog;
    private BuyTask buyTask;

    public CommodityListItems(Context context, int resourceID) {
        super(context, resourceID);
    }

    /** The user's own condition, which the commodities' conditions are checked against. */
    public void setCacheCondition(CacheCondition cacheCondition) {
        this.cacheCondition = cacheCondition;
        notifyDataSetChanged();
    }

    /** A list that picks commodities to ask for: their conditions are not checked. */
    public void setRequestCommodity(boolean requestCommodity) {
        this.requestCommodity = requestCommodity;
    }

    /**
     * The condition text of a commodity, coloured by whether the user meets it.
     */
    public static CharSequence buildConditionText(Context context, CacheCondition userCondition, CacheCondition commodityCondition, boolean canBuy) {
        return AdapterCommodityNew.createColoredTitle(AdapterCommodityNew.describeCondition(commodityCondition), canBuy);
    }

    protected abstract void bindItemView(View view, PropItemHolder propItemHolder, Context context, Cursor cursor, int position);

    /** Binds one cell of a list row; by default through bindItemView. */
    protected void bindItem(View view, PropItemHolder holder, Context context, Cursor cursor, int position) {
        bindItemView(view, holder, context, cursor, position);
    }

    /** A tap on a cell of a list row; by default it selects the commodity. */
    protected void onItemClick(int position) {
        onCommodityClick(position);
    }

    protected abstract boolean needsConfirmDialog();

    protected abstract void onBuySuccess();

    protected boolean isGiftMode() {
        return false;
    }

    protected boolean isSelectable() {
        return true;
    }

    /** The view that confirms the buy inside the dialog, if the content has one of its own. */
    protected TextView getConfirmView() {
        return null;
    }

    /** Makes the confirm dialog's content; by default a text that names the selected commodity. */
    protected void initContentView() {
        contentView = new TextView(getContext());
    }

    protected CustomDialog createDialog() {
        return new CustomDialog.Builder(getContext())
                .setTitle(R.string.alert_title)
                .setContentView(contentView)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public Resources getAppResources() {
        return AppContext.getInstance().getResources();
    }

    public CustomProgressDialog createProgressDialog(String message) {
        progressDialog = new CustomProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public Cursor getDataCursor() {
        return getCursor();
    }

    public int getDataCount() {
        Cursor cursor = getCursor();
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getCount() {
        return (getDataCount() + COLUMNS - 1) / COLUMNS;
    }

    /** One cell, inflated from the adapter's item layout. */
    public View inflateItemView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMNS; i++) {
            View cell = inflateItemView(context, cursor, row);
            PropItemHolder holder = new PropItemHolder();
            holder.itemView = cell.findViewById(R.id.id_campus_title);
            holder.creditView = (TextView) cell.findViewById(R.id.id_campus_title_credit);
            holder.buyView = (TextView) cell.findViewById(R.id.id_campus_title_buy);
            holder.specialView = cell.findViewById(R.id.id_campus_title_special);
            holder.image = holder.itemView;
            holder.name = holder.creditView;
            holder.badge = holder.buyView;
            holder.specialIcon = holder.specialView;
            cell.setTag(holder);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object position = v.getTag(R.id.indexPosition);
                    if (position instanceof Integer) {
                        onItemClick((Integer) position);
                    }
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * The cursor stands on the row's index; its cells bind the data rows row * COLUMNS on. Cells
     * past the last data row are hidden. The cursor is put back where it was.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int row = cursor.getPosition();
        ViewGroup cells = (ViewGroup) view;
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            int position = row * COLUMNS + i;
            if (cursor.moveToPosition(position)) {
                bindItem(cell, (PropItemHolder) cell.getTag(), context, cursor, position);
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        }
        cursor.moveToPosition(row);
    }

    /** The commodity of a data row, or null when the row is gone. */
    public Commodity readCommodity(Cursor cursor, int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        Commodity commodity = new Commodity();
        commodity.title_id = cursor.getString(cursor.getColumnIndex("_id"));
        commodity.name = cursor.getString(cursor.getColumnIndex("_name"));
        commodity.credit = cursor.getString(cursor.getColumnIndex("_price"));
        commodity.type = cursor.getString(cursor.getColumnIndex("_type"));
        commodity.self_credit = optString(cursor, "_self_credit");
        return commodity;
    }

    /** A column that not every commodity list has; null where it is missing. */
    private static String optString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * Selects the commodity of the tapped data row; it is bought after the confirm dialog, or at
     * once when the subclass needs none. Outside a request list, a commodity whose condition the
     * user does not meet is not selected.
     */
    protected void onCommodityClick(int position) {
        Cursor cursor = getDataCursor();
        if (!isSelectable() || cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        CacheCommodity commodity = new CacheCommodity();
        commodity.fromCursor(cursor);
        CharSequence extraText = null;
        if (cacheCondition != null && !requestCommodity) {
            boolean canBuy = commodity.condition.isMeetConditions();
            extraText = buildConditionText(getContext(), cacheCondition, commodity.condition, canBuy);
            if (!canBuy) {
                ToastUtil.show(getContext(), commodity.condition.unMeetConditionsReason(), 0, 1);
                return;
            }
        }
        selectedPrice = optString(cursor, "_price");
        selectedCredit = commodity.getCredit();
        if (contentView == null) {
            initContentView();
        }
        setSelectedCommodity(cursor.getInt(cursor.getColumnIndex("_id")), commodity.name, extraText,
                optString(cursor, "_icon_src"), commodity.getAnimationMetadata(), optString(cursor, "_cover_src"));
        if (needsConfirmDialog()) {
            if (confirmDialog == null) {
                confirmDialog = createDialog();
            }
            confirmDialog.show();
        } else if (!isGiftMode()) {
            buy();
        }
    }

    protected void setSelectedCommodity(int id, String name, CharSequence extraText, String url, AnimationMetadata animationMetadata, String cover_url) {
        selectedId = String.valueOf(id);
        selectedTitle = name;
        selectedExtra = extraText;
        if (contentView instanceof TextView) {
            ((TextView) contentView).setText(extraText != null ? TextUtils.concat(name, "\n", extraText) : name);
        }
    }

    /** The confirm dialog's positive button buys the selected commodity. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && !isGiftMode()) {
            buy();
        }
    }

    /** Buys the selected commodity unless a buy is still running. */
    protected void buy() {
        if (selectedId != null && buyTask == null) {
            createProgressDialog(getContext().getString(R.string.buy_confirm_from_cloud)).show();
            buyTask = new BuyTask(this);
            buyTask.execute(selectedId, selectedPrice);
        }
    }

    void onBuyResult(Boolean result) {
        buyTask = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result != null && result) {
            onBuySuccess();
        } else {
            ToastUtil.show(getContext(), R.string.buy_commodity_fail, 0, 1);
        }
    }

    @Override
    public void release() {
        super.release();
        if (buyTask != null) {
            buyTask.cancel(true);
            buyTask = null;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Buys one commodity: params are its id and price. */
    static class BuyTask extends AsyncTask<String, Void, Boolean> {
        private final WeakReference<CommodityListItems> adapterRef;

        BuyTask(CommodityListItems adapter) {
            adapterRef = new WeakReference<CommodityListItems>(adapter);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                return ProcessorFactory.getProcessor(CommodityProcessor.class).saveCommodity(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CommodityListItems adapter = adapterRef.get();
            if (adapter != null) {
                adapter.onBuyResult(result);
            }
        }
    }
}
