/*
 * Lets the user browse the commodities of one chosen group, open a send dialog for one of them,
 * and send it to a friend. selectType stores the group and restarts CommodityListLoader, which
 * reads rows from the commodity content provider in the background and hands the list back through
 * onCommodityLoadFinished to the view. Clicking a commodity opens a dialog holding a reused
 * GiftSendViewNew, and the commodity rides on the dialog's tag so that onSend can read it back and
 * start SendGiftLoader. The server reply returns through onHonoraryUsed, which maps the status
 * code to a toast and closes the screen on success. A content observer on the commodity URI
 * reloads the list whenever the provider reports a change.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.widget.Toast;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.DataSink;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.GType;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityNew;
import com.teltano.loochadroid.ui.controls.GiftSendViewNew;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GiftCommodityPresenter extends HonoraryPresenter2<DataSink<List<CacheCommodity>>> implements TypePresenter<DataSink<List<CacheCommodity>>>
        ,AdapterCommodityNew.CommodityClickListener<CacheCommodity>,GiftSendViewNew.GiftClickListener {
    /**
     * Built on the first showGiftDialog call and reused after that. Its tag holds the commodity
     * last shown, which onSend reads, so onSend relies on a dialog having been shown first.
     */
    protected CustomDialog dialog3;
    /**
     * Created lazily once and rebound on each showGiftDialog call. It stays null until the first
     * dialog, which onActivityResult checks for.
     */
    private GiftSendViewNew giftView;
    /**
     * Recipient taken from the "cache_user" intent extra, or null when that extra is absent. When
     * set, it is preselected in the send view.
     */
    private CacheUser user;
    /**
     * Currently selected group. It stays null until selectType is called, and both the local query
     * and the network count read its id.
     */
    private GType type = null;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent.hasExtra("cache_user")) {
            user = (CacheUser)intent.getSerializableExtra("cache_user");
        }
        AppFramework.dispatchEvent(8,new Object[]{});
        // After this, onContentChange runs whenever the commodity URI is notified. onDestroy
        // removes the observer again.
        registerContentObserver(ContentUris2.commodityQueryUri);
    }


    @Override
    protected void onContentChange(Uri uri) {
        // The Uri is compared with ==, so a reload only happens when the very same Uri object as
        // ContentUris2.commodityQueryUri is passed in.
        if (uri == ContentUris2.commodityQueryUri) {
            reloadCommodities();
        }
    }

    @Override
    public void onDestroy() {
        // Observers registered in initUIData are removed before the parent's own teardown runs.
        unregisterAllContentObservers();
        super.onDestroy();
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // Turns off the network load at start, while type is still null. selectType sets type
        // before it calls refreshData.
        return false;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Asks the server to count the selected group's commodities for the current page. It reads
        // type.id, so type has to be set already.
        return ProcessorFactory.getProcessor(CommodityProcessor.class).countCommoditiesBy(getPageIndex(), type.id);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {

    }

    @Override
    public void selectType(GType type) {
        // References are compared, so passing the same GType object again does nothing, while a
        // different object with the same id still reloads. A null type is ignored.
        if(type!=null&&type!=this.type){
            this.type= type;
            // The local list is reloaded first, and then refreshData asks for fresh network data.
            reloadCommodities();
            refreshData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The send view gets first chance at the result. Only when no view exists yet, or the view
        // declines the result, does the parent handle it.
        if (giftView == null || !giftView.handleFriendPicked(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void reloadCommodities(){
        // Without a selected group there is nothing to filter on, so no loader is started.
        if(type!=null){
            Bundle args = new Bundle();
            args.putString("type", type.id);
            // The "type" key must match what CommodityListLoader.queryCommodities reads back.
            restartLoader(R.id.id_query_common, args, new CommodityListLoader(getContext(), this));
        }
    }

    @Override
    public void onCommodityClick(final CacheCommodity commodity) {
        if (commodity != null) {
            // A purchase is asked for first only when both low bits of the attribute are set. For
            // example, attribute 7 gives 7 & 3 = 3 and shows the buy dialog, whose confirm
            // callback then opens the gift dialog. Attribute 1 gives 1 and opens the gift dialog
            // at once.
            if((commodity.getAttribute() & 3) == 3){
                ActivitiesDialogUtil.showBuyDialog(getContext(), commodity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showGiftDialog(commodity);
                    }
                });
            }else{
                showGiftDialog(commodity);
            }
        }
    }

    @Override
    public void onSend(CacheUser user, String message) {
        // The tag was set to the shown commodity in showGiftDialog; any other tag value means
        // nothing is sent.
        Object data = dialog3.getTag();
        if (data instanceof CacheCommodity) {
            CacheCommodity commodity=(CacheCommodity) data;
            Bundle args = new Bundle();
            // These four keys are the ones SendGiftLoader.sendGift reads back. The recipient is
            // the user passed to this method, not the field.
            args.putString("message_id", commodity.id);
            args.putString("friendUserId", user.userId);
            args.putString("message_text", message);
            args.putString("credit",commodity.getCredit());
            // The reply comes back through SendGiftLoader.onLoadFinished into onHonoraryUsed.
            restartLoader(R.id.id_send_gift, args, new SendGiftLoader(getContext(), this));
        }
    }

    /**
     * Only dismisses the dialog; the tag and the view stay in place for the next showGiftDialog
     * call.
     */
    @Override
    public void onCancel() {
        if (dialog3!=null) {
            dialog3.dismiss();
        }
    }

    /**
     * Rebinds the shared send view to the commodity and shows the shared dialog. The commodity's
     * condition is read without a null check.
     */
    protected void showGiftDialog(CacheCommodity commodity){
        CacheCondition condition = commodity.condition;
        // Whether all conditions are met. It colours the reminder title and is passed to bindGift
        // together with the reason text for unmet conditions.
        boolean anyCondition = condition.isMeetConditions();
        if (giftView == null) {
            giftView = new GiftSendViewNew(getContext());
            // With this listener, the view's send and cancel actions reach onSend and onCancel
            // here.
            giftView.setOnGiftClickListener(GiftCommodityPresenter.this);
        }
        SpannableString remind = AdapterCommodityNew.createColoredTitle(AdapterCommodityNew.describeCondition(condition), anyCondition);
        // The cost is shown negated by prefixing "-", so a need_credit of "50" appears as "-50".
        giftView.bindGift(commodity.getType(), commodity.name, commodity.src,
                commodity.getAnimationMetadata(),
                remind, commodity.default_desc, anyCondition, condition.unMeetConditionsReason(), "-" + condition.need_credit);
        // A null user leaves whatever recipient the reused view already holds.
        if(user!=null){
            giftView.setCacheUser(user);
        }
        if (dialog3 == null) {
            dialog3 = new CustomDialog.Builder(getContext()).setCustomView(giftView).create();
        }
        if (dialog3!=null) {
            // Tagging the dialog is how onSend later learns which commodity to send.
            dialog3.setTag(commodity);
            dialog3.show();
        }
    }

    private void onCommodityLoadFinished(Loader<List<CacheCommodity>> loader, List<CacheCommodity> commodities) {
        // The loader is destroyed once its list is delivered, so the next reloadCommodities call
        // starts a fresh query.
        destroyLoader(loader.getId());
        ((DataSink)getView()).showCursor(commodities,false);
    }

    /**
     * Handles the server reply to a send. The status code string is converted to an int, and 0
     * means the boolean entity tells whether the send succeeded.
     */
    protected void onHonoraryUsed(Loader<EntityWrapper<Boolean>> loader, EntityWrapper<Boolean> data) {
        destroyLoader(loader.getId());
        int ret = ConvertUtil.stringToInt(data.getStatusCode());
        if (ret == 0) {
            boolean isSuccess = data.getEntity();
            // On success the dialog closes, a toast appears and the hosting activity finishes. A
            // false entity leaves the dialog open and shows a failure toast.
            if (isSuccess) {
                if (dialog3 != null) {
                    dialog3.dismiss();
                }
                ToastHelper.showToastWithDuration(getContext(), R.string.send_gift_success_toast, Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else {
                ToastHelper.showToastWithDuration(getContext(), R.string.send_gift_fail_toast, Toast.LENGTH_SHORT, 1);
            }
        } else if (ret == 96) {
            // Status codes 96, 254, 68 and 259 each show their own message. Any other nonzero code
            // shows nothing and leaves the dialog as it was.
            ToastHelper.showToastWithDuration(getContext(), R.string.credit_not_enough, Toast.LENGTH_SHORT, 1);
        } else if (ret == 254) {
            ToastHelper.showToastWithDuration(getContext(), R.string.buy_gift_not_exsit, Toast.LENGTH_SHORT, 1);
        } else if (ret == 68) {
            ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_vote_gift_finish, Toast.LENGTH_SHORT, 1);
        } else if (ret == 259) {
            ToastHelper.showToastWithDuration(getContext(), R.string.buy_gift_exceed_limit, Toast.LENGTH_SHORT, 1);
        }
    }

    static class SendGiftLoader extends HTTPDataLoader {
        public SendGiftLoader(Context context, GiftCommodityPresenter giftDialogPresenter) {
            super(context, giftDialogPresenter);
        }

        public Boolean sendGift() throws ConnectException
                , HttpException, HttpRequestStatusException {
            String messageId = getBundleArgs().getString("message_id");
            String friendUserId = getBundleArgs().getString("friendUserId");
            String messageText = getBundleArgs().getString("message_text");
            String credit = getBundleArgs().getString("credit");
            // The commodity's credit string is passed on, and the last two arguments are always
            // null here.
            return ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity(messageId,
                    friendUserId, messageText,credit,null, null);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException
        , HttpException, HttpRequestStatusException {
            return sendGift();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The parent's handling runs first. The reply is then forwarded only while a presenter
            // is still attached.
            super.onLoadFinished(loader, data);
            if(getPresenter() != null) {
                ((GiftCommodityPresenter)getPresenter()).onHonoraryUsed(loader, data);
            }
        }

    }

    static class CommodityListLoader extends PresenterDataLoader {

        public CommodityListLoader(Context context, GiftCommodityPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return this.queryCommodities();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            List<CacheCommodity> commodities = (List<CacheCommodity>)data;
            deliverCommodities(loader, commodities);
        }

        public List<CacheCommodity> queryCommodities(){
            String type = getBundleArgs().getString("type");
            // Keeps rows whose _type lies between 21 and 30 inclusive and whose _gtype equals the
            // chosen group id. For group "5", the arguments are "21", "30" and "5".
            String selection = "_type>=? AND _type<=? AND _gtype=?";
            String[] selectionArgs = new String[]{String.valueOf(21),String.valueOf(30),type};
            Cursor cursor = getContext().getContentResolver().query(ContentUris2.commodityQueryUri , null, selection, selectionArgs, null);
            ArrayList<CacheCommodity> commodities = new ArrayList<CacheCommodity>();
            // A null cursor and an empty one both yield an empty list, so the view never receives
            // null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CacheCommodity commodity = new CacheCommodity();
                        commodity.fromCursor(cursor);
                        commodities.add(commodity);
                    } while (cursor.moveToNext());
                }
                // Every row is copied into a CacheCommodity before the cursor is closed, so the
                // returned list does not depend on the cursor.
                cursor.close();
            }
            return commodities;
        }

        public void deliverCommodities(Loader<List<CacheCommodity>> loader, List<CacheCommodity> commodities) {
            // Delivery is skipped once the presenter has been detached.
            if (getPresenter() != null) {
                ((GiftCommodityPresenter)getPresenter()).onCommodityLoadFinished(loader, commodities);
            }
        }

    }

}
