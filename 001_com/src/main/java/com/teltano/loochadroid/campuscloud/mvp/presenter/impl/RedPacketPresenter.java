/*
 * Opens a red packet. It queries the packet's state, shows the matching result and, when the user
 * acts, takes a share or moves on to the detail screens. initUIData queries the packet through
 * BonusQueryLoader. onBonusQueried turns the returned status code and packet type into a result
 * view, a detail screen, a toast or the closing of the screen. handleBonusAction either leaves a
 * type 0 packet or loads the group summary through BonusGroupLoader. onBonusRefreshed handles that
 * summary the same way, retrying through retryLoad while the code is 90006. Each handler destroys
 * its loader before acting on the result.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForGroupDetail;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForSingleDetail;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RedPacketContract;
import com.teltano.loochadroid.campuscloud.mvp.view.RedPacketView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

/**
 * <p>Summary:开红包业务逻辑类</p>
 * <p>Detail: 开红包业务逻辑类</p>
 */
public class RedPacketPresenter extends BasePresenter2<RedPacketView> implements RedPacketContract<RedPacketView> {

    /**
     * Packet id from the launching intent; each loader receives it in its bundle.
     */
    private String bonusId;
    /**
     * Set by onBonusQueried and replaced by any refresh that returns an entity. handleBonusAction
     * and the detail screens read it.
     */
    private Bonus bonus;
    /**
     * The other user from the intent, passed on to the send screen and the single-detail screen.
     */
    private CacheUser user;
    /**
     * Number of reloads made by retryLoad since the last reset. It goes back to zero only once it
     * passes 2.
     */
    int retryCount = 0;


    @Override
    public void initUIData() {
        super.initUIData();
        bonusId = getContext().getIntent().getStringExtra("bonus_id");
        user = (CacheUser) getContext().getIntent().getSerializableExtra("cache_user");
        // The dialog stays up until onBonusQueried dismisses it.
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        bundle.putString("bonus_id", bonusId);
        initLoader(R.id.id_query_token, bundle, new BonusQueryLoader(getContext(), this));
    }

    /**
     * Fetches the packet by id through WalletService2.getBonus and passes the wrapped result to
     * onBonusQueried.
     */
    static class BonusQueryLoader extends HTTPDataLoader<Bonus, IPresenter> {

        public BonusQueryLoader(Context context, RedPacketPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Bonus doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchBonusQuery();
        }

        public Bonus fetchBonusQuery() throws ConnectException, HttpException, HttpRequestStatusException {
            String bonusId = getBundleArgs().getString("bonus_id");
            return ProcessorFactory.getProcessor(WalletService2.class).getBonus(bonusId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Bonus>> loader, EntityWrapper<Bonus> o) {
            super.onLoadFinished(loader, o);
            ((RedPacketPresenter) getPresenter()).onBonusQueried(loader, o);
        }
    }

    /**
     * Fetches the packet summary through getBonusSummary. Its result goes to onBonusRefreshed.
     */
    static class BonusGroupLoader extends HTTPDataLoader<Bonus, IPresenter> {

        public BonusGroupLoader(Context context, RedPacketPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Bonus doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchBonusGroup();
        }

        public Bonus fetchBonusGroup() throws ConnectException, HttpException, HttpRequestStatusException {
            String bonusId = getBundleArgs().getString("bonus_id");
            return ProcessorFactory.getProcessor(WalletService2.class).getBonusSummary(bonusId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Bonus>> loader, EntityWrapper<Bonus> o) {
            super.onLoadFinished(loader, o);
            ((RedPacketPresenter) getPresenter()).onBonusRefreshed(loader, o);
        }
    }

    /**
     * 群记录刷新失败，需要重试
     */
    @Override
    public void retryLoad() {
        // The dialog opens only on the first attempt. Later attempts reuse the one
        // onBonusRefreshed left open for a 90006 code.
        if (retryCount < 1) {
            showInteractingProgressDialog("", true);
        }
        // Trace from 0: three calls each reload, raising the count to 1, 2 and 3. The fourth call
        // finds 3, resets it to 0, closes the dialog and stops without reloading.
        if (retryCount > 2) {
            retryCount = 0;
            dismissInteractingProgressDialog();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("bonus_id", bonusId);
            // onBonusRefreshed destroys the id_bonus_group loader before calling here, so each
            // retry starts on a released id.
            initLoader(R.id.id_bonus_group, bundle, new BonusGroupLoader(getContext(), this));
            retryCount++;
        }
    }


    @Override
    public void handleBonusAction() {
        // Requires bonus from onBonusQueried. For type 0 the screen always finishes, first opening
        // the send screen only when the bonus's sender is the logged-in user, which needs the
        // "cache_user" extra. Other types open the packet (a share is taken), which is handled by
        // onBonusRefreshed.
        if (bonus.type == 0) {
            if (bonus.user != null && TextUtils.equals(LoochaCookie.getLoochaUserId(), bonus.user.id)) {
                Intent intent = new Intent(getContext(), ActRedPackageSend.class);
                intent.putExtra("name", user.getDisplayName());
                intent.putExtra("other_user", user.getUserId());
                intent.putExtra("type", 0);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            getContext().finish();
        } else {
            // onBonusRefreshed closes this dialog, except when the answer is a 90006 that leads to
            // a retry.
            showInteractingProgressDialog("", true);
            Bundle bundle = new Bundle();
            bundle.putString("bonus_id", bonusId);
            initLoader(R.id.id_bonus_group, bundle, new BonusGroupLoader(getContext(), this));
        }
    }

    private void onBonusQueried(Loader<EntityWrapper<Bonus>> loader, EntityWrapper<Bonus> data) {
        // Dialog and loader are released first, so every branch below starts without them.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // The numeric code picks the branch below. The packet comes from the entity or, failing
        // that, from a ServerResponsePay response.
        int code = ConvertUtil.stringToInt(data.getStatusCode());
        bonus = data.getEntity();
        if (bonus == null && data.getServerResponse() instanceof ServerResponsePay) {
            bonus = ((ServerResponsePay) data.getServerResponse()).bonus;
        }
        // Without a packet there is nothing to show, so a short toast appears and the screen
        // closes.
        if (bonus == null) {
            ToastHelper.showToastWithDuration(getContext(), R.string.str_red_packet_info_fail, Toast.LENGTH_SHORT, 1);
            getContext().finish();
        } else {
            // 按服务器返回码处理红包状态
            int type = bonus.type;
            // Result kinds sent to the view are 0 or 1 for code 0, 2 or 3 for 90000, and 4 for
            // 90001 on a non-zero type; the lower kind is used when the type is 0. For example,
            // code 90000 with type 2 shows kind 3.
            if (code == 0) {
                getView().showBonusResult(type == 0 ? 0 : 1, bonus);
            } else if (90000 == code) {
                getView().showBonusResult(type == 0 ? 2 : 3, bonus);
            } else if (90001 == code) {
                // A type 0 packet with code 90001 skips the result view and opens the single
                // detail marked as taken.
                if (type == 0) {
                    openSingleDetail(true);
                } else {
                    getView().showBonusResult(4, bonus);
                }
            } else if (90002 == code) {
                // Code 90002 opens the single detail marked as not taken, whatever the type.
                openSingleDetail(false);
            } else if (90003 == code) {
                openGroupDetail();
            } else if (90006 == code) {
                // Code 90006 only shows a toast. Unlike the refresh path, the query is not retried
                // and the screen stays open.
                ToastHelper.showToast(getContext(), R.string.str_server_business, Toast.LENGTH_SHORT);
            } else if (code == 90011) {
                ToastHelper.showToast(getContext(), R.string.str_red_package_give_up_errpr, Toast.LENGTH_SHORT);
                getContext().finish();
            } else {
                // Any other code closes the screen without a message.
                getContext().finish();
            }
        }

    }

    /**
     * Opens the single-packet detail with the packet, the other user and the taken flag, then
     * closes this screen.
     */
    public void openSingleDetail(boolean isGrabed) {
        Intent intent = new Intent(getContext(), ActRedPackageForSingleDetail.class);
        intent.putExtra("cache_element", bonus);
        intent.putExtra("cache_user", user);
        intent.putExtra("is_grabed", isGrabed);
        intent.putExtra("type", 1);
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }

    /**
     * Type 0 packets go to the single detail marked as taken. Other types open the group detail,
     * which receives the packet under the "bonus" key.
     */
    private void openGroupDetail() {
        if (bonus.type == 0) {
            openSingleDetail(true);
        } else {
            Intent intent = new Intent(getContext(), ActRedPackageForGroupDetail.class);
            intent.putExtra("bonus", bonus);
            CampusActivityManager.launchIntent(getContext(), intent);
            getContext().finish();
        }
    }

    private void onBonusRefreshed(Loader<EntityWrapper<Bonus>> loader, EntityWrapper<Bonus> data) {
        // The dialog stays open only when no entity came back, a packet is known and the code is
        // 90006. That is exactly the case that calls retryLoad; any other answer closes the
        // dialog.
        if (data.getEntity() != null || bonus == null || !TextUtils.equals(data.getStatusCode(), String.valueOf(90006))) {
            dismissInteractingProgressDialog();
        }
        destroyLoader(loader.getId());
        // A returned summary replaces the packet and leads straight to the detail screens.
        if (data.getEntity() != null) {
            bonus = data.getEntity();
            openGroupDetail();
        } else if (bonus != null) {
            int code = ConvertUtil.stringToInt(data.getStatusCode());

            int type = bonus.type;
            if (90000 == code) {
                getView().showBonusResult(type == 0 ? 2 : 3, bonus);
            } else if (90001 == code) {
                if (type == 0) {
                    openSingleDetail(true);
                } else {
                    getView().showBonusResult(4, bonus);
                }
            } else if (90002 == code) {
                openSingleDetail(false);
            } else if (90003 == code) {
                openGroupDetail();
            } else if (90006 == code) {
                // Code 90006 here retries the summary load, where onBonusQueried only shows a
                // toast.
                retryLoad();
            } else if (code == 90011) {
                ToastHelper.showToast(getContext(), R.string.str_red_package_give_up_errpr, Toast.LENGTH_SHORT);
                getContext().finish();
            } else if (code != 0) {
                ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                getContext().finish();
            }

        }
    }


    /**
     * Loads the bonus record.
     */
    static class BonusInfoLoader extends HTTPDataLoader<Bonus, IPresenter> {

        public BonusInfoLoader(Context context, RedPacketPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Bonus doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchBonusInfo();
        }

        /**
         * Reads the packet record through getBonusRecord. Its answer is routed to
         * onBonusRefreshed, so it is handled exactly like a summary refresh.
         */
        public Bonus fetchBonusInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            String bonusId = getBundleArgs().getString("bonus_id");
            return ProcessorFactory.getProcessor(WalletService2.class).getBonusRecord(bonusId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Bonus>> loader, EntityWrapper<Bonus> o) {
            super.onLoadFinished(loader, o);
            ((RedPacketPresenter) getPresenter()).onBonusRefreshed(loader, o);
        }
    }

}
