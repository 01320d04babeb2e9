/*
 * Lists gift commodities and sends the selected one through a GiftSendView embedded in a
 * confirmation dialog. bindItemView fills each item's image, cost and special badge from cursor
 * columns. initContentView creates the send view. setSelectedCommodity passes the selection to it,
 * and createDialog wraps it in a dialog whose dismiss events it receives. A click first requires a
 * bound mobile number. In choose mode it then returns the commodity to the calling activity
 * instead of sending. Activity results are forwarded to the send view only when they are
 * RESULT_OK.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.ui.controls.GiftSendView;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastUtil;

public class AdapterCommodityGift extends CommodityListItems {
    /**
     * When true, clicking a gift returns it to the calling activity with setResult instead of
     * opening the send flow.
     */
    private boolean chooseMode;
    /**
     * Created in initContentView. setSelectedCommodity, createDialog and getSendButton use it
     * without a null check, so initContentView must run before them.
     */
    private GiftSendView giftSendView;

    @Override
    protected TextView getConfirmView() {
        // The confirm control is the send view's positive button, not a button on the dialog.
        return getSendButton();
    }

    public AdapterCommodityGift(Context context) {
        super(context, R.layout.layout_gift_item);
    }

    public AdapterCommodityGift(Context context, int resourceID) {
        super(context, resourceID);
    }

    @Override
    protected void bindItemView(View view, PropItemHolder propItemHolder, Context context, Cursor cursor, int position) {
        view.setVisibility(View.VISIBLE);
        view.setTag(com.teltano.loochadroid.R.id.indexPosition, Integer.valueOf(position));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String iconSrc = cursor.getString(cursor.getColumnIndex("_icon_src"));
        int price = cursor.getInt(cursor.getColumnIndex("_price"));
        int self_credit = cursor.getInt(cursor.getColumnIndex("_self_credit"));
        long type = cursor.getLong(cursor.getColumnIndex("_type"));
        String lagerImageUrl = cursor.getString(cursor.getColumnIndex("_cover_src"));
        if (StringUtils.isEmpty(lagerImageUrl)) {
            lagerImageUrl = cursor.getString(cursor.getColumnIndex("_frame_src"));
            if (!StringUtils.isEmpty(lagerImageUrl)) {
                iconSrc = lagerImageUrl;
            }
        } else {
            iconSrc = lagerImageUrl;
        }
        ((GiftLoadableImageView) propItemHolder.itemView).loadImage(iconSrc);
        propItemHolder.creditView.setText("-" + Math.max(price, self_credit));
        // Special types get a visible badge and a distinct buy background; the else branch resets
        // both so recycled views do not keep the badge.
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
    protected void initContentView() {
        giftSendView = new GiftSendView(getContext());
        // contentView is what createDialog places in the dialog, so the send view becomes the
        // dialog body.
        contentView = giftSendView;
        giftSendView.setFragmentRef(getFragment());
    }

    @Override
    protected void setSelectedCommodity(int id, String name, CharSequence extraText, String url, AnimationMetadata animationMetadata,String cover_url) {
        super.setSelectedCommodity(id, name, extraText, url, animationMetadata,cover_url);
        // The send view gets selectedId, selectedCredit and selectedExtra, read after super has
        // run. Like the vote gift dialog, it shows the gift's icon.
        giftSendView.bind(selectedId, name, url, animationMetadata, selectedCredit, null);
        giftSendView.setConditionText(selectedExtra);
    }

    @Override
    protected CustomDialog createDialog() {
        // This dialog sets no buttons of its own; sending happens through the send view's positive
        // button.
        CustomDialog customDialog = new CustomDialog.Builder(getContext()).
                setIcon(R.drawable.ic_credit_decrease_new).
                setTitle(R.string.send_gift_title).
                setContentView(contentView).
                setTitleColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.custom_dialog_title)).create();
        // The send view gets dismiss events and a reference to the dialog, which lets it react to
        // the dialog closing and work with the dialog it sits in.
        customDialog.setOnDismissListener(giftSendView);
        giftSendView.setCustomDialogRef(customDialog);
        return customDialog;
    }

    protected Button getSendButton() {
        return giftSendView.getPositiveButton();
    }

    @Override
    protected void onBuySuccess() {
        // Uses the application context, so the toast does not depend on this adapter's context.
        ToastUtil.show(AppContext.getInstance(), AppContext.getInstance().getString(R.string.buy_gift_success), 0, 1);
    }

    @Override
    protected boolean needsConfirmDialog() {
        // Gift purchases always go through the confirmation dialog; the Single subclass turns this
        // off.
        return true;
    }

    @Override
    protected boolean isGiftMode() {
        return true;
    }

    @Override
    public void release() {
        super.release();
        if (giftSendView != null) {
            giftSendView.release();
        }
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped, so the send view only receives RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (giftSendView != null) {
            giftSendView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCommodityClick(int position) {
        // The mobile-binding check comes first, so neither choose mode nor the send flow runs
        // until a number is bound; otherwise the user is shown a toast and a bind intent is
        // prepared.
        if (!ApplicationUtil.isMobileBound()) {
            ToastUtil.show(getContext(), R.string.need_bind_mobile, 0, 1);
            ApplicationUtil.prepareBindIntent();
        } else if (isChooseMode()) {
            finishWithCommodity(position);
        } else {
            super.onCommodityClick(position);
        }
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    /**
     * no send gift，just choose one prop and return prop info
     */
    private void finishWithCommodity(int position) {
        // Does nothing when no commodity can be read at the position. The context must be an
        // Activity, or the cast fails.
        Commodity commodity = readCommodity(getDataCursor(), position);
        if (commodity != null) {
            Intent data = new Intent();
            data.putExtra("commodity", commodity);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, data);
            ((Activity) getContext()).finish();
        }
    }
}
