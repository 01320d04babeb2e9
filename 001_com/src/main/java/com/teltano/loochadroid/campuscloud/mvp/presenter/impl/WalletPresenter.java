/*
 * Drives the wallet screen: it shows the balance, loads services and account entries, and handles
 * withdrawals, navigation and the red-packet flow. initUIData starts two HTTP loaders, one
 * fetching wallet info and one refreshing remote data, plus a cursor loader over cached services
 * items. It also watches the self-profile URI so later balance changes are redrawn. Each HTTP
 * loader is a static nested class that calls back into a private handler here, and that handler
 * destroys the loader once its result is used.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActConsumRecord;
import com.teltano.loochadroid.campuscloud.appui.ActPayPassword;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.campuscloud.appui.ActSelectRechargeType;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.WalletView;
import com.teltano.loochadroid.campuscloud.ui.ActPayManager;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.campus.ServicesItem;
import com.teltano.loochadroid.model.server.campus.ServicesItems;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.model.server.pay.BonusHistorys;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class WalletPresenter extends BasePresenter2<WalletView> implements com.teltano.loochadroid.campuscloud.mvp.presenter.WalletPresenter<WalletView> {
    @Override
    public void initUIData() {
        super.initUIData();
        // Any change under this URI re-reads the balance from the cached profile in
        // onContentChange.
        registerContentObserver(ContentUris2.studentSelfQueryUri);
        // Dismissed in onWalletInfoLoaded; the other two initial loads do not touch it.
        showInteractingProgressDialog("", true);
        restartLoader(R.id.id_get_bill_sum, null, new WalletInfoLoader(getContext(), this));
        restartLoader(R.id.id_get_services_items, null, new ServicesSyncLoader(getContext(), this));
        restartLoader(R.id.id_query_services_items, null, servicesCursorCallbacks);

    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        if (uri == ContentUris2.studentSelfQueryUri) {
            // Negative amounts are formatted from their absolute value with a "-" prefix, so -250
            // is shown as "-" followed by the formatted 250.
            long money = CampusSettings.getSelfProfile().realtimeInfo.money;
            getView().showBonusMoney(money >= 0 ? CommonTextUtils.formatCurrency(Math.abs(money)) : "-" + CommonTextUtils.formatCurrency(Math.abs(money)));
        }
    }

    private void onSyncFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        // The sync loader's result carries no entity, so destroying the loader is the only work,
        // and the loader manager does not keep it.
        destroyLoader(loader.getId());
    }

    private void onWalletInfoLoaded(Loader<EntityWrapper<WalletInfo>> loader, EntityWrapper<WalletInfo> entityWrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // A missing entity shows the text "0" instead of a formatted amount.
        WalletInfo walletInfo = entityWrapper.getEntity();
        if (walletInfo != null) {
            long money = walletInfo.money;
            getView().showBonusMoney(money >= 0 ? CommonTextUtils.formatCurrency(Math.abs(money)) : "-" + CommonTextUtils.formatCurrency(Math.abs(money)));
        } else {
            getView().showBonusMoney("0");
        }
    }

    @Override
    public void onActionSelected(int actionId) {
        // Maps the tapped action id to a screen or selector; an unknown id does nothing.
        if (actionId == R.id.id_bill) {
            StatisticsAgentUtil.onEvent(getContext(), "E_5_1_1");
            Intent intent = new Intent(getContext(), ActConsumRecord.class);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else if (actionId == R.id.id_pay_manager) {
            Intent intent = new Intent(getContext(), ActPayManager.class);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else if (actionId == R.id.id_send_redpacket_from_my_wallet) {
            CampusActivityManager.openFriendSelector(getContext(), getContext().getString(R.string.str_select_person), "P_5_8", 1, 3, null, null, null, false, true);
        } else if (actionId == R.id.id_set_password) {
            StatisticsAgentUtil.onEvent(getContext(), "E_5_1_2");
            Intent intent = new Intent(getContext(), ActPayPassword.class);
            intent.putExtra("title", getContext().getString(R.string.str_set_pay_password));
            intent.putExtra("type", 6);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void withdraw(long money, int type) {
        // Account details are read from preferences stored per withdrawal type, so type 2 reads
        // key_withdrae_deposit_account_2 and key_withdrae_deposit_account_name_2.
        String account = ApplicationUtil.getLoochaString(getContext(), "key_withdrae_deposit_account_" + type);
        String accountName = ApplicationUtil.getLoochaString(getContext(), "key_withdrae_deposit_account_name_" + type);
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        bundle.putString("name", accountName);
        bundle.putString("accounts", account);
        bundle.putLong("money", money);
        bundle.putInt("type", type);
        // WithdrawLoader reads these four bundle keys back by name, so both sides must use the
        // same keys; its result goes to onBonusHistoryLoaded.
        restartLoader(R.id.post_data, bundle, new WithdrawLoader(getContext(), this));
    }

    @Override
    public void openRechargeSelect() {
        Intent intent = new Intent(getContext(), ActSelectRechargeType.class);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    private void onBonusHistoryLoaded(Loader<EntityWrapper<BonusHistorys>> loader, EntityWrapper<BonusHistorys> entityWrapper) {
        // Dismisses the dialog opened by withdraw and destroys the loader before any branch, so
        // both happen on every outcome.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (entityWrapper != null) {
            // Status "0" is success: the balance is refreshed when an entity is present, and the
            // success dialog is shown either way. "90007" and "6" map to specific failure
            // messages; any other status, or a null wrapper, shows a failure dialog with an empty
            // message.
            if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
                if (entityWrapper.getEntity() != null) {
                    // The money field is a string, so it is parsed before formatting.
                    long money = StringUtil.parseLong(entityWrapper.getEntity().money);
                    getView().showBonusMoney(money >= 0 ? CommonTextUtils.formatCurrency((money)) : "-" + CommonTextUtils.formatCurrency(Math.abs(money)));
                }
                getView().showResultDialog(true, getContext().getString(R.string.str_result_msg));
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "90007")) {
                getView().showResultDialog(false, getContext().getString(R.string.str_money_less));
            } else if (TextUtils.equals(entityWrapper.getStatusCode(), "6")) {
                getView().showResultDialog(false, getContext().getString(R.string.kuaidi_error_msg));
            } else {
                getView().showResultDialog(false, "");
            }
        } else {
            getView().showResultDialog(false, "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 19 carries a selection result and 78 the red-packet screen's result; any
        // other code goes to the base class.
        if (requestCode == 19) {
            ArrayList<CacheFriend> friends = null;
            if (resultCode == Activity.RESULT_OK) {
                Intent redPackageIntent = new Intent(getContext(), ActRedPackageSend.class); //发红包
                // Two result shapes are accepted: explicit name, other_user and type extras, with
                // type defaulting to 3, or a chat_friend_list whose first friend is used with type
                // 0. Any other shape returns without opening the red-packet screen.
                if (data.hasExtra("name") && data.hasExtra("other_user") && data.hasExtra("type")) {
                    redPackageIntent.putExtra("name", data.getStringExtra("name"));
                    redPackageIntent.putExtra("other_user", data.getStringExtra("other_user"));
                    redPackageIntent.putExtra("type", data.getIntExtra("type", 3));
                } else if (data.hasExtra("chat_friend_list")) {
                    friends = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
                    // A null or empty friend list still launches the red-packet screen, just
                    // without recipient extras.
                    if (friends != null && !friends.isEmpty()) {
                        CacheFriend cacheFriend = friends.get(0);
                        redPackageIntent.putExtra("name", cacheFriend.getDisplayName());
                        redPackageIntent.putExtra("other_user", String.valueOf(cacheFriend.getFriend_id()));
                        redPackageIntent.putExtra("type", 0);
                    }
                } else {
                    return;
                }
                CampusActivityManager.launchIntentForResult(getContext(), redPackageIntent, 78);
            }
        } else if (requestCode == 78) {
            // Result 103 from the red-packet screen reopens the friend selector.
            if (resultCode == 103) {
                CampusActivityManager.openFriendSelector(getContext(), getContext().getString(R.string.str_select_person), null, 1, 3, null, null, null, false, true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts a withdrawal using the name, accounts, money and type arguments set by withdraw, and
     * hands the response to onBonusHistoryLoaded.
     */
    static class WithdrawLoader extends HTTPDataLoader {
        public WithdrawLoader(Context context, WalletPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public BonusHistorys doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadBonusHistory();
        }

        public BonusHistorys loadBonusHistory() throws ConnectException, HttpException, HttpRequestStatusException {
            String name = getBundleArgs().getString("name");
            String account = getBundleArgs().getString("accounts");
            long money = getBundleArgs().getLong("money");
            int type = getBundleArgs().getInt("type");
            return ProcessorFactory.getProcessor(WalletService2.class).getBonusHistory(name, account, money, type);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            // The presenter may be gone by the time the load finishes, so the callback is skipped
            // in that case.
            if (getPresenter() != null)
                ((WalletPresenter) getPresenter()).onBonusHistoryLoaded(loader, entityWrapper);
        }

    }

    /**
     * Fetches wallet info in the background for the initial balance; the result goes to
     * onWalletInfoLoaded.
     */
    static class WalletInfoLoader extends HTTPDataLoader {
        public WalletInfoLoader(Context context, WalletPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public WalletInfo doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadWalletInfo();
        }

        public WalletInfo loadWalletInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(WalletService2.class).getWalletInfo();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null)
                ((WalletPresenter) getPresenter()).onWalletInfoLoaded(loader, entityWrapper);
        }

    }

    /**
     * Runs two remote calls in order, anchor info and then a wallet refresh, and returns nothing;
     * onSyncFinished only destroys it.
     */
    static class ServicesSyncLoader extends HTTPDataLoader {

        public ServicesSyncLoader(Context context, WalletPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return syncServices();
        }

        public Void syncServices() throws ConnectException, HttpException, HttpRequestStatusException {
            // If this first call throws, the wallet refresh after it is not attempted.
            ProcessorFactory.getProcessor(LiveRoomApi.class).getMyAnchorInfo();
            ProcessorFactory.getProcessor(WalletService2.class).refreshWallet();
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null)
                ((WalletPresenter) getPresenter()).onSyncFinished(loader, entityWrapper);
        }

    }

    private LoaderManager.LoaderCallbacks<Cursor> servicesCursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = new CursorLoader(getContext());
            cursorLoader.setUri(ContentUris2.servicesItemsQueryUri);
            // Restricts rows to those stored under the ServicesItems class name for the signed-in
            // user.
            cursorLoader.setSelection("_type=? AND _user_id = ? ");
            cursorLoader.setSelectionArgs(new String[]{ServicesItems.class.getName(), LoochaCookie.getLoochaUserId()});
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleServicesCursor(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public void handleServicesCursor(Loader<Cursor> loader, Cursor data) {
            List<ServicesItem> servicesItems = new ArrayList<>();
            List<ServicesItem> accountItems = new ArrayList<>();
            // A null or empty cursor leaves the view untouched. Any cursor with rows produces an
            // onServicesLoaded call, even if every row fails to parse.
            if (null != data && data.moveToFirst()) {
                // One holder is reused for every row. A row that fromCursor rejects is skipped,
                // and each parsed item goes to the services list or the account list according to
                // isServiceItem.
                CacheUniverseData<ServicesItem> cacheServicesItems = new CacheUniverseData<>();
                do {
                    if (cacheServicesItems.fromCursor(data, ServicesItem.class)) {
                        ServicesItem servicesItem = cacheServicesItems.data;
                        if (servicesItem.isServiceItem()) {
                            servicesItems.add(cacheServicesItems.data);
                        } else {
                            accountItems.add(cacheServicesItems.data);
                        }
                    }
                } while (data.moveToNext());
                getView().onServicesLoaded(servicesItems, accountItems);
            }
        }
    };
}
