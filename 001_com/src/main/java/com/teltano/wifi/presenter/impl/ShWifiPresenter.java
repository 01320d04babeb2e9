/*
 * Drives the Wi-Fi screen's plain login, QR-code scan login and logout for a ShWifiQRCodeView,
 * turning view clicks routed through jump into background HTTP requests. Each request puts its
 * arguments in a Bundle and calls restartLoader with a resource id and one of the three nested
 * loader classes, whose doHTTPDataLoadingTask calls ShWifiService obtained through
 * ProcessorFactory. When a loader finishes it calls back into the presenter, which dismisses the
 * progress dialog shown at the start, destroys the loader by id and maps the reply's responseCode
 * to a toast. CampusSettings holds the shared state: its logoff URL, wifiRedirectSuccess flag and
 * saved credentials decide which branch jump and onResume take.
 */
package com.teltano.wifi.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.wifi.api.ShWifiService;
import com.teltano.wifi.appui.ActShWifiLogin;
import com.teltano.wifi.appui.ActShWifiOnline;
import com.teltano.wifi.model.ShWifiAuthenticationReply;
import com.teltano.wifi.model.ShWifiLogoffReply;
import com.teltano.wifi.presenter.IPresenterShWifi;
import com.teltano.wifi.view.ShWifiQRCodeView;

import java.net.ConnectException;

/**
 * Each request pairs a start method that shows the progress dialog with a finish method, called
 * from its loader, that dismisses it.
 */
public class ShWifiPresenter extends ShWifiBasePresenter<ShWifiQRCodeView> implements IPresenterShWifi<ShWifiQRCodeView> {

    /**
     * Only acts when the launching intent has from_wifi_login set to true; the qrcode, account,
     * password and need_save extras then decide the request. A non-empty qrcode goes to the scan
     * request under the id_sh_wifi_scanner loader id, while a missing or empty one falls back to
     * startShLogin with the same credentials.
     */
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null && intent.getBooleanExtra("from_wifi_login", false)) {
            String qrCode = intent.getStringExtra("qrcode");
            String account = intent.getStringExtra("account");
            String password = intent.getStringExtra("password");
            boolean needSave = intent.getBooleanExtra("need_save", false);
            if (!TextUtils.isEmpty(qrCode)) {
                showInteractingProgressDialog("", true);
                Bundle bundle = new Bundle();
                bundle.putString("qrcode", qrCode);
                bundle.putString("account", account);
                bundle.putString("password", password);
                bundle.putBoolean("need_save", needSave);
                // The progress dialog shown above is dismissed in onShScanFinished once
                // ShScanLoader reports back.
                this.restartLoader(R.id.id_sh_wifi_scanner, bundle, new ShScanLoader(getContext(), this));
            } else
                startShLogin(account, password, needSave);
        }
    }

    /**
     * Calls checkEnvironment only while CampusSettings has no logoff URL, so each return to the
     * screen re-checks the environment as long as none is stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(CampusSettings.getLogoffUrl()))
            checkEnvironment();
    }

    /**
     * Dispatches click ids from the view; ids not matched here go to the base presenter's jump.
     */
    @Override
    public void jump(int id) {
        if (id == R.id.id_sh_wifi_login) {
            // Login and QR-code generation both require CampusSettings.wifiRedirectSuccess;
            // otherwise only the not-hot-area toast is shown. With saved credentials the login
            // runs at once with need_save true; without them ActShWifiLogin is opened instead.
            if (CampusSettings.wifiRedirectSuccess) {
                if (CampusSettings.hasWifiLoginCredentials()) {
                    startShLogin(CampusSettings.getWifiLoginAccount(), CampusSettings.getWifiLoginPassword(), true);
                } else {
                    Intent intent = new Intent(getContext(), ActShWifiLogin.class);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
            } else {
                toastResult(R.string.str_sh_wifi_not_hotarea);
            }
        } else if (id == R.id.id_sh_wifi_logout) {
            // A plain logout passes needChange false, so a successful reply does not lead on to
            // changeAccount.
            logout(false);
        } else if (id == R.id.id_qr_code_scan) {
            Intent intent = new Intent(getContext(), ActQRCodeScanner.class);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else if (id == R.id.id_sh_wifi_qrcode) {
            if (CampusSettings.wifiRedirectSuccess) {
                generateQRCode();
            } else {
                toastResult(R.string.str_sh_wifi_not_hotarea);
            }
        } else if (id == R.id.id_sh_wifi_online) {
            Intent intent = new Intent(getContext(), ActShWifiOnline.class);
            CampusActivityManager.launchIntent(getContext(), intent);
        } else if (id == R.id.id_sh_wifi_change_account) {
            // With no logoff URL the account is changed directly; otherwise the user must confirm,
            // and the change happens only after a successful logout.
            if (TextUtils.isEmpty(CampusSettings.getLogoffUrl())) {
                changeAccount();
            } else {
                checkLogoutDialog();
            }
        } else {
            super.jump(id);
        }
    }

    /**
     * Confirmation dialog for changing account while a logoff URL is stored; built on first use
     * and reused afterwards.
     */
    CustomDialog tipDialog;

    private void checkLogoutDialog() {
        if (tipDialog == null)
            tipDialog = new CustomDialog.Builder(getContext())
                    .setTextContentRes(R.string.str_sh_wifi_clear_account_tip)
                    .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out with needChange true so onShLogoutFinished calls
                            // changeAccount after a 150 reply.
                            logout(true);
                        }
                    })
                    .setNegativeButtonRes(com.teltano.loochadroid.R.string.close, null)
                    .build();
        // Keeps a second tap on the change-account item from showing the dialog again while it is
        // already open.
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

    /**
     * 更换认证账户
     */
    private void changeAccount() {
        // Keeps the saved account but overwrites the saved password with an empty string before
        // ActShWifiLogin is opened.
        CampusSettings.saveWifiLoginCredentials(CampusSettings.getWifiLoginAccount(), "");
        Intent intent = new Intent(getContext(), ActShWifiLogin.class);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Starts ShLogoutLoader under the id_sh_wifi_logout loader id; needChange travels in the
     * bundle as need_change and returns to onShLogoutFinished through the loader.
     */
    private void logout(boolean needChange) {
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_change", needChange);
        this.restartLoader(R.id.id_sh_wifi_logout, bundle, new ShLogoutLoader(getContext(), this));
    }

    /**
     * Background request for an account login; it reads account, password and need_save from the
     * bundle built in startShLogin and passes them to ShWifiService.authenticate.
     */
    static class ShLoginLoader extends HTTPDataLoader<ShWifiAuthenticationReply, ShWifiPresenter> {

        public ShLoginLoader(Context context, ShWifiPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public ShWifiAuthenticationReply doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            String account = getBundleArgs().getString("account");
            String password = getBundleArgs().getString("password");
            boolean needSave = getBundleArgs().getBoolean("need_save");
            return ProcessorFactory.getProcessor(ShWifiService.class).authenticate(account, password, needSave);
        }

        @Override
        public void onLoadFinished(
                Loader<EntityWrapper<ShWifiAuthenticationReply>> loader,
                EntityWrapper<ShWifiAuthenticationReply> data) {
            super.onLoadFinished(loader, data);
            // The callback is skipped when getPresenter() returns null, so no result is applied
            // without a presenter.
            if (getPresenter() != null) {
                getPresenter().onShLoginFinished(loader, data);
            }
        }
    }

    static class ShLogoutLoader extends HTTPDataLoader<ShWifiLogoffReply, ShWifiPresenter> {

        /**
         * Copied from the need_change bundle entry during the request and handed to
         * onShLogoutFinished, which uses it to decide whether to change account after logging off.
         */
        boolean needChangeAccount;

        public ShLogoutLoader(Context context, ShWifiPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public ShWifiLogoffReply doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // Defaults to false when the bundle has no need_change entry.
            needChangeAccount = getBundleArgs().getBoolean("need_change", false);
            return ProcessorFactory.getProcessor(ShWifiService.class).logoff();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<ShWifiLogoffReply>> loader,
                                   EntityWrapper<ShWifiLogoffReply> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onShLogoutFinished(loader, data,needChangeAccount);
            }
        }
    }

    /**
     * Like ShLoginLoader but also sends the scanned qrcode through authenticateWithServer; its
     * result goes to onShScanFinished.
     */
    static class ShScanLoader extends HTTPDataLoader<ShWifiAuthenticationReply, ShWifiPresenter> {

        public ShScanLoader(Context context, ShWifiPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public ShWifiAuthenticationReply doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            String qrcode = getBundleArgs().getString("qrcode");
            String account = getBundleArgs().getString("account");
            String password = getBundleArgs().getString("password");
            boolean needSave = getBundleArgs().getBoolean("need_save");
            return ProcessorFactory.getProcessor(ShWifiService.class).authenticateWithServer(qrcode, account, password, needSave);
        }

        @Override
        public void onLoadFinished(
                Loader<EntityWrapper<ShWifiAuthenticationReply>> loader,
                EntityWrapper<ShWifiAuthenticationReply> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onShScanFinished(loader, data);
            }
        }
    }

    /**
     * Dismisses the progress dialog and destroys the finished loader before reading the reply, so
     * both happen whatever the outcome.
     */
    private void onShScanFinished(Loader<EntityWrapper<ShWifiAuthenticationReply>> loader,
                                  EntityWrapper<ShWifiAuthenticationReply> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data.getEntity() != null) {
            // The string code is converted with ConvertUtil.stringToInt and compared against fixed
            // values: 50 is success and each listed failure code maps to its own message resource.
            // For example a reply of "170" becomes 170 and shows str_sh_wifi_qrcode_timeout.
            int responseCode = ConvertUtil.stringToInt(data.getEntity().responseCode);
            if (responseCode == 50) {
                toastResult(R.string.str_sh_wifi_scan_success);
                // A successful scan refreshes through refreshView, whereas a successful plain
                // login calls getView().updateView().
                refreshView();
            } else if (responseCode == 100) {
                toastResult(R.string.str_sh_wifi_pwd_error);
            } else if (responseCode == 102) {
                toastResult(R.string.str_sh_wifi_server_error);
            } else if (responseCode == 105) {
                toastResult(R.string.str_sh_wifi_no_server);
            } else if (responseCode == 110) {
                toastResult(R.string.str_sh_err_110);
            } else if (responseCode == 111) {
                toastResult(R.string.str_sh_err_111);
            } else if (responseCode == 112) {
                toastResult(R.string.str_sh_err_112);
            } else if (responseCode == 113) {
                toastResult(R.string.str_sh_err_113);
            } else if (responseCode == 114) {
                toastResult(R.string.str_sh_err_114);
            } else if (responseCode == 115) {
                toastResult(R.string.str_sh_err_115);
            } else if (responseCode == 116) {
                toastResult(R.string.str_sh_err_116);
            } else if (responseCode == 117) {
                toastResult(R.string.str_sh_err_117);
            } else if (responseCode == 118) {
                toastResult(R.string.str_sh_err_118);
            } else if (responseCode == 119) {
                toastResult(R.string.str_sh_err_119);
            } else if (responseCode == 120) {
                toastResult(R.string.str_sh_err_120);
            } else if (responseCode == 160) {
                toastResult(R.string.str_sh_wifi_not_hotarea);
            } else if (responseCode == 170) {
                toastResult(R.string.str_sh_wifi_qrcode_timeout);
            } else if (!data.handleAlert) {
                toastResult(R.string.str_sh_wifi_scan_fail);
            }
        } else if (!data.handleAlert) {
            toastResult(R.string.str_sh_wifi_scan_fail);
        }
    }

    /**
     * Success is the string code "150" compared with TextUtils.equals rather than a parsed
     * integer, so a null code counts as failure.
     */
    private void onShLogoutFinished(Loader<EntityWrapper<ShWifiLogoffReply>> loader,
                                    EntityWrapper<ShWifiLogoffReply> data, boolean needChangeAcount) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data.getEntity() != null) {
            if (TextUtils.equals(data.getEntity().responseCode, String.valueOf(150))) {
                toastResult(R.string.str_sh_wifi_logout_success);
                // Re-checks the environment after logging off; changeAccount runs after that only
                // when the logout came from the confirmation dialog.
                checkEnvironment();
                if (needChangeAcount) {
                    changeAccount();
                }
            } else {
                // A failed reply with handleAlert true gets neither the toast nor
                // checkEnvironment; a missing entity below also skips checkEnvironment.
                if (!data.handleAlert) {
                    toastResult(R.string.str_sh_wifi_logout_fail);
                    checkEnvironment();
                }
            }
        } else if (!data.handleAlert) {
            toastResult(R.string.str_sh_wifi_logout_fail);
        }
    }


    /**
     * Used by jump with saved credentials and by initUIData when no qrcode is given; the dialog
     * shown here is dismissed in onShLoginFinished.
     */
    private void startShLogin(String account, String password, boolean needSave) {
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("password", password);
        bundle.putBoolean("need_save", needSave);
        restartLoader(R.id.id_sh_wifi_login, bundle, new ShLoginLoader(getContext(), this));
    }

    /**
     * Mirrors onShScanFinished code for code, differing only in the success and generic failure
     * messages and in calling getView().updateView() on a 50 reply.
     */
    private void onShLoginFinished(Loader<EntityWrapper<ShWifiAuthenticationReply>> loader,
                                   EntityWrapper<ShWifiAuthenticationReply> data) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if (data.getEntity() != null) {
            int responseCode = ConvertUtil.stringToInt(data.getEntity().responseCode);

            if (responseCode == 50) {
                toastResult(R.string.str_sh_wifi_login_success);
                getView().updateView();
            } else if (responseCode == 100) {
                toastResult(R.string.str_sh_wifi_pwd_error);
            } else if (responseCode == 102) {
                toastResult(R.string.str_sh_wifi_server_error);
            } else if (responseCode == 105) {
                toastResult(R.string.str_sh_wifi_no_server);
            } else if (responseCode == 110) {
                toastResult(R.string.str_sh_err_110);
            } else if (responseCode == 111) {
                toastResult(R.string.str_sh_err_111);
            } else if (responseCode == 112) {
                toastResult(R.string.str_sh_err_112);
            } else if (responseCode == 113) {
                toastResult(R.string.str_sh_err_113);
            } else if (responseCode == 114) {
                toastResult(R.string.str_sh_err_114);
            } else if (responseCode == 115) {
                toastResult(R.string.str_sh_err_115);
            } else if (responseCode == 116) {
                toastResult(R.string.str_sh_err_116);
            } else if (responseCode == 117) {
                toastResult(R.string.str_sh_err_117);
            } else if (responseCode == 118) {
                toastResult(R.string.str_sh_err_118);
            } else if (responseCode == 119) {
                toastResult(R.string.str_sh_err_119);
            } else if (responseCode == 120) {
                toastResult(R.string.str_sh_err_120);
            } else if (responseCode == 160) {
                toastResult(R.string.str_sh_wifi_not_hotarea);
            } else if (responseCode == 170) {
                toastResult(R.string.str_sh_wifi_qrcode_timeout);
            } else if (!data.handleAlert) {
                toastResult(R.string.str_sh_wifi_login_fail);
            }
        } else if (!data.handleAlert) {
            toastResult(R.string.str_sh_wifi_login_fail);
        }
    }

    @Override
    protected void showQRCode(Bitmap bitmap) {
        // Passes the bitmap straight to the view's showQRCode without any processing here.
        getView().showQRCode(bitmap);
    }

}
