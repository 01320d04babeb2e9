/*
 * Runs network actions for a bonus message through loaders that all use the id R.id.id_message,
 * and opens a share dialog. selectItemIn loads the bonus detail and, on status "0", posts a
 * refresh event on EventBus. removeItem loads share info and, on success, opens the share dialog.
 * Once the user shares, the dialog callback starts a third loader that reports the share with
 * targetId and the info's key. selectItem deletes a bonus on a thread pool. Each finish callback
 * destroys its loader, and QQ share results need onActivityResult forwarded to the Tencent SDK.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StringPairPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.IntentView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.content.ListDataPresenter;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;

public class ShareMessagePresenter extends ListDataPresenter<IntentView> implements StringPairPresenter<IntentView> {
    /**
     * Kept so onActivityResult can reach the dialog's QQ share object when that activity returns.
     */
    private ShareDialogNew shareDialog;
    /**
     * Left empty: nothing loads until the view calls one of the item actions.
     */
    @Override
    public void initUIData() {
    }

    @Override
    public void selectItemIn(String id, String messageText) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("message_text", messageText);
        // All three loaders share R.id.id_message, so each finish callback destroys it to free the
        // id for the next action.
        initLoader(R.id.id_message, bundle, new BonusSendLoader(getContext(), ShareMessagePresenter.this));
        showInteractingProgressDialog(R.string.pm_sending);
    }

    @Override
    public void removeItem(String id, String messageText) {
        // targetId takes the messageText argument; the share callback later sends it as "id" when
        // reporting the share.
        targetId = messageText;
        // The keys are crossed here and crossed back in fetchShareInfo, so removeItem(a, b) ends
        // as getShareInfo(a, b).
        Bundle bundle = new Bundle();
        bundle.putString("id", messageText);
        bundle.putString("message_text", id);
        initLoader(R.id.id_message, bundle, new ShareInfoLoader(getContext(), ShareMessagePresenter.this));
        showInteractingProgressDialog(R.string.pm_sending);
    }

    @Override
    public void selectItem(final String entity) {
        // The delete runs off the main thread with no callback; failures are only printed and the
        // view is never told.
        ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessorFactory.getProcessor(WalletService2.class).deleteBonus(entity);
                } catch (ConnectException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (HttpRequestStatusException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // The new intent goes straight to the view; the presenter keeps nothing from it.
        getView().handleIntent(newIntent);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns null; the data here comes from the three loaders below, and
        // onNetDataLoadFinished does nothing with it.
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
    }

    static class BonusSendLoader extends HTTPDataLoader {
        public BonusSendLoader(Context context, ShareMessagePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchBonusDetail();
        }

        public Bonus fetchBonusDetail() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String id = bundle.getString("id");
            String messageText = bundle.getString("message_text");
            // getBonusDetail gets the id and message text exactly as they were given to
            // selectItemIn.
            return ProcessorFactory.getProcessor(WalletService2.class).getBonusDetail(id, messageText);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {

            super.onLoadFinished(loader, data);
            ((ShareMessagePresenter)getPresenter()).onBonusSent(loader, data);
        }
    }

    public void onBonusSent(Loader<EntityWrapper<Bonus>> loader, EntityWrapper<Bonus> entityWrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // A null wrapper or a status other than "0" ends silently, since the progress dialog is
        // already dismissed.
        if (entityWrapper != null) {
            if (TextUtils.equals(entityWrapper.getStatusCode(), "0")) {
                // Success is posted as an event so other screens can refresh their message
                // comments.
                EventBus.getDefault().post(BroadcastActions.refreshMessageCommentsAction);
            }
        }
    }

    /**
     * Set by removeItem before the share dialog exists and read later inside that dialog's share
     * callback.
     */
    private String targetId;

    static class ShareInfoLoader extends HTTPDataLoader {
        public ShareInfoLoader(Context context, ShareMessagePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchShareInfo();
        }

        public ShareInfo fetchShareInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String id = bundle.getString("id");
            String messageText = bundle.getString("message_text");
            // The stored "message_text" value goes first, which undoes the key swap made in
            // removeItem.
            return ProcessorFactory.getProcessor(WalletService2.class).getShareInfo(messageText, id);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {

            super.onLoadFinished(loader, data);
            ((ShareMessagePresenter)getPresenter()).onShareInfoLoaded(loader, data);
        }
    }

    public void onShareInfoLoaded(Loader<EntityWrapper<ShareInfo>> loader, EntityWrapper<ShareInfo> entityWrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (entityWrapper==null|| !TextUtils.equals(entityWrapper.getStatusCode(), "0")){
            // HTTP code −1 gives the network-error toast. Any other failure, including a null
            // wrapper, gives the share-failed toast. Adding "" turns the int into text, so −1
            // matches "-1".
            if (entityWrapper!=null&&TextUtils.equals(""+entityWrapper.getHttpCode(), "-1")) {
                ToastHelper.showToastWithDuration(getContext(),R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
            } else {
                ToastHelper.showToastWithDuration(getContext(),R.string.share_fail, Toast.LENGTH_SHORT, 1);
            }
        }else{

            final ShareInfo entity = entityWrapper.getEntity();
            // A successful response with no entity opens nothing and shows no message.
            if(entity!=null){
                this.openShareDialog(entity);
            }
        }
    }

    private void openShareDialog(final ShareInfo data) {

        // The dialog is shown first, and its URL, text and image are then set on the visible
        // dialog.
        shareDialog = ShareDialogFactory.createShareDialogNew(getContext(), 128, null);
        shareDialog.hideCopyOption();
        shareDialog.setShareType(16);
        shareDialog.show();
        // FileUtils turns the link and image into download URLs; the image URL is passed as the
        // only receiver entry.
        shareDialog.setShareUrl(FileUtils.getDownloadUrlSimple(data.link));
        shareDialog.setShareData(null, data.title, data.desc);
        shareDialog.setReceivers(new String[]{FileUtils.getDownloadUrl(data.image)});
        shareDialog.setShareListener(new ShareCallback() {
            @Override
            public void onShareResult(String platform, Object value) {
                // Each successful share restarts the report loader, so repeated shares each send
                // targetId, the fixed message text "6" and the share info's key.
                Bundle bundle = new Bundle();
                bundle.putString("id", targetId);
                bundle.putString("message_text", "6");
                bundle.putString("share_value", data.key);
                restartLoader(R.id.id_message, bundle, new ShareMessageSendLoader(getContext(),ShareMessagePresenter.this));
                // The view is told to quit right away, without waiting for the report to finish.
                getView().showQuit();
            }

            @Override
            public void onShareResult(String platform, int errCode) {

            }
        });
    }

    static class ShareMessageSendLoader extends HTTPDataLoader {
        public ShareMessageSendLoader(Context context, ShareMessagePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return send();
        }

        /**
         * Calls bindWalletAccount with (targetId, "6", key) and discards its result; returning
         * null leaves onSendFinished only freeing the loader.
         */
        public Void send() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String id = bundle.getString("id");
            String messageText = bundle.getString("message_text");
            String key = bundle.getString("share_value");
            ProcessorFactory.getProcessor(WalletService2.class).bindWalletAccount(id, messageText, key);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {

            super.onLoadFinished(loader, data);
            ((ShareMessagePresenter)getPresenter()).onSendFinished(loader, data);
        }
    }

    public void onSendFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Tencent SDK only when a dialog exists and has a QQ share object;
        // otherwise only the superclass sees them.
        if(shareDialog!=null&&shareDialog.getQqShare()!=null){
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    shareDialog.getQqShare());
        }
    }
}
