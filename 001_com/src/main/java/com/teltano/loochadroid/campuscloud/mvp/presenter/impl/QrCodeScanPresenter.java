/*
 * Sorts a scanned or decoded QR string into one of several flows: open a user profile, join or
 * open a chat room, resolve a short link, log into a network portal, or fetch a Wi‑Fi password and
 * pass it to a Weex login page. openUrl is the single entry point. It classifies the string by
 * prefix, substring or signature, then either launches an activity directly or starts one of the
 * nested HTTPDataLoader subclasses with a Bundle of arguments. Each loader reads those arguments
 * back by key and forwards its result to a matching callback, which cleans up the loader and then
 * navigates, stores settings or shows a toast. The fields userName, password and loginUrl carry
 * state from saveItem to onNetLoginLoaded, and stop lets the user pick an image whose decoded text
 * goes back through openUrl.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActInternetBind;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.mvp.presenter.OperationPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiUrlPresenter;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiApiImpl;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.ActionView;
import com.teltano.loochadroid.campuscloud.task.GetTelecomPasswordExcute;
import com.teltano.loochadroid.campuscloud.ui.ActConfirmAddChatRoom;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.fragment.AlbumComponent;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.NetLoginBean;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.PathInfo;
import com.teltano.loochadroid.utils.cipher.StringCipher;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.utils.ToastCompat;
import com.teltano.wifi.appui.ActShWifiLogin;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.zxing.view.QrDecoder;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class QrCodeScanPresenter extends BasePresenter2<ActionView> implements OperationPresenter<ActionView> {
    /**
     * Resolves the text after the short-link prefix through the account processor's
     * queryQrCodeInfo. The caller must put that text under the "qrcode" key. The returned string
     * goes to onWifiLinkLoaded, which opens it as a URL.
     */
    static class QrCodeInfoLoader extends HTTPDataLoader {
        public QrCodeInfoLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchQrCodeInfo();
        }

        public String fetchQrCodeInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            String qrcode = getBundleArgs().getString("qrcode");
            return ProcessorFactory.getProcessor(AccountProcessor.class).queryQrCodeInfo(qrcode);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((QrCodeScanPresenter) getPresenter()).onWifiLinkLoaded(loader, data);
        }
    }

    /**
     * Looks up a chat room from the invitation data stored under "qrcode" and hands the
     * ChatRoomInfo to onChatRoomInfoLoaded. That callback either opens the room or asks the user
     * to confirm joining.
     */
    static class ChatRoomInfoLoader extends HTTPDataLoader {
        public ChatRoomInfoLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchChatRoomInfo();
        }

        public ChatRoomInfo fetchChatRoomInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            String qrcode = getBundleArgs().getString("qrcode");
            ChatRoomInfo result = ProcessorFactory.getProcessor(ChatRoomPresenter.class).fetchChatRoomInfo(qrcode);
            // the server's answer stands: a member added while away, or on a new device, has no local row of the
            // room yet, so the rooms are synced for the row that the room's title and settings read
            boolean stored = ProcessorFactory.getProcessor(ChatRoomPresenter.class).hasChatRoom(result.ownerId);
            // Only members trigger the sync, because onChatRoomInfoLoaded opens the room directly
            // for members and sends everyone else to the join confirmation screen instead.
            if (result.isMember && !stored) {
                ProcessorFactory.getProcessor(ChatRoomPresenter.class).pushToChatRoom(null, null);
            }
            // The scanned data is copied onto the result, so any screen that receives this
            // ChatRoomInfo as an extra, such as the join confirmation, carries the code with it.
            result.qrCode = qrcode;
            return result;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((QrCodeScanPresenter) getPresenter()).onChatRoomInfoLoaded(loader, data);
        }
    }

    /**
     * Performs a portal login by requesting the URL built in saveItem, which already has the
     * credentials appended, and parses the JSON reply into a NetLoginBean.
     */
    static class NetLoginLoader extends HTTPDataLoader {
        public NetLoginLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestNetLogin();
        }

        public NetLoginBean requestNetLogin() throws ConnectException, HttpException, HttpRequestStatusException {
            String netUrl = getBundleArgs().getString("url");
            Map<String, String> header = new HashMap<String, String>();
            HttpResult rs = null;
            NetLoginBean resultEntity = null;
            rs = HttpClient2.post(new UrlConstant(netUrl, HttpMethod.GET), header);
            int statusCode = rs.getStatusCode();
            // A negative status code raises ConnectException, except -9, which falls through and
            // returns null so the callback gets no entity. Any other status that is not 200 raises
            // HttpException with that code.
            if (statusCode < 0) {
                if (statusCode != -9) {
                    throw new ConnectException();
                }
            } else if (statusCode != 200) {
                throw new HttpException(statusCode);
            } else {
                try {
                    // The body is taken from the response text when it is present and otherwise
                    // read from the entity. A parse failure is only logged and leaves the result
                    // null.
                    String json = TextUtils.isEmpty(rs.getResponseText()) ? ServerRequest.entityToString(rs.getEntity()) : rs.getResponseText();
                    resultEntity = JsonUtil.getObject(json, NetLoginBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return resultEntity;
        }

        /**
         * Unlike the other loaders, this override does not call super first. onNetLoginLoaded
         * destroys the loader itself once it has handled the result.
         */
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            ((QrCodeScanPresenter) getPresenter()).onNetLoginLoaded(loader, data);
        }
    }

    /**
     * Fetches a Wi‑Fi password and redirect URL as a Pair of status code and TelecomWifiRes. Its
     * arguments come from queryTelecomPassword under the keys "qrcode", "from_common_wifi",
     * "from_common_wifi_cp" and "account".
     */
    static class TelecomPasswordLoader extends HTTPDataLoader {
        public TelecomPasswordLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchTelecomPassword();
        }

        public Pair<String, TelecomWifiRes> fetchTelecomPassword() throws ConnectException, HttpException, HttpRequestStatusException {
            String qrcode = getBundleArgs().getString("qrcode");
            boolean isCommonWifiCp = getBundleArgs().getBoolean("from_common_wifi_cp", false);
            Pair<String, TelecomWifiRes> resultEntity = null;
            String account = getBundleArgs().getString("account");
            if (!TextUtils.isEmpty(qrcode)) {
                if (qrcode.startsWith("cctp://")) {
                    if (CampusSettings.isRestrictedVersion()) {
                        // Inside the restricted build, version 113 fetches the cctp pair by type
                        // alone. Other versions use the forced fetch, which also takes the
                        // from_common_wifi_cp flag.
                        if (CampusSettings.isVersion113()) {
                            resultEntity = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiPairByType(2);
                        } else {
                            resultEntity = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiPairForced(2, isCommonWifiCp);
                        }
                    } else {
                        resultEntity = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResByPage(2);
                    }
                } else if (qrcode.startsWith("HIWF://")) {
                    if (CampusSettings.isRestrictedVersion()) {
                        resultEntity = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiPairForced(3, isCommonWifiCp);
                    } else {
                        resultEntity = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResByPage(3);
                    }
                } else if (getBundleArgs().getBoolean("from_common_wifi")) {
                    if (CampusSettings.isRestrictedVersion()) {
                        resultEntity = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiPairWithKey(2, isCommonWifiCp, qrcode);
                    } else {
                        resultEntity = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResByPage(2);
                    }
                }
                // On both branches the loading call then blocks for
                // ServerSetting.telecomWifiDelayTime milliseconds after the fetch. An interrupt is
                // only logged, and the result is still returned.
                try {
                    ServerSetting setting = ServerSetting.getServerSetting();
                    Thread.sleep(setting.telecomWifiDelayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty code carries no type, so a fetch that takes no type is used:
                // fetchWifiPairByState in restricted builds and fetchWifiResult otherwise.
                if (CampusSettings.isRestrictedVersion()) {
                    resultEntity = MvpMappingRegistry.getService(TelecomWifiUrlPresenter.class).fetchWifiPairByState(isCommonWifiCp);
                } else {
                    resultEntity = MvpMappingRegistry.getService(TelecomWifiPresenter.class).fetchWifiResult();
                }
                try {
                    ServerSetting setting = ServerSetting.getServerSetting();
                    Thread.sleep(setting.telecomWifiDelayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return resultEntity;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((QrCodeScanPresenter) getPresenter()).onTelecomPasswordLoaded(loader, data, getBundleArgs().getString("qrcode"), getBundleArgs().getBoolean("from_common_wifi"), getBundleArgs().getBoolean("from_common_wifi_cp", false));
        }
    }

    /**
     * Fetches a Wi‑Fi profile from the URL built in openUrl's &con= branch. onAfterWifiLogin then
     * decides from settings, not from the returned string, whether to query the password with the
     * signed payload kept under "qrcode".
     */
    static class ExperienceLoader extends HTTPDataLoader {
        public ExperienceLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchExperience();
        }

        public String fetchExperience() throws ConnectException, HttpException, HttpRequestStatusException {
            String url = getBundleArgs().getString("url");
            return ProcessorFactory.getProcessor(TelecomWifiUrlPresenter.class).getWifiProfile(url);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            String qrCode = getBundleArgs().getString("qrcode");
            ((QrCodeScanPresenter) getPresenter()).onAfterWifiLogin(loader, data, qrCode);
        }
    }

    /**
     * Prepares the cipher that openUrl uses to decrypt user-profile codes. An exception during
     * setup is only logged.
     */
    public QrCodeScanPresenter() {
        try {
            cryptor = new StringCipher();
            cryptor.setKey("YOUR_USER_ID_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initUIData() {
        super.initUIData();
    }

    @Override
    public void openUrl(String qrCode) {
        if(LoochaApplication.IS_DEBUG){
            if(qrCode != null && qrCode.startsWith("wxlc://")){
                LoochaNavigation.openWeexUrl(getContext(),qrCode);
                getContext().finish();
                return;
            }else{
                Uri uri = Uri.parse(qrCode);
                if(uri.getQueryParameterNames().contains("_wx_devtool")) {
                    WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
                    WXEnvironment.sDebugServerConnectable = true;
                    WXSDKEngine.reload();
                    getContext().finish();
                    return;
                }
            }
        }
        String qrCodePrefix = getContext().getString(R.string.qr_code_prefix);
        String qrCodePrefix2 = getContext().getString(R.string.qr_code_prefix2);
        String identifyStr = getContext().getString(R.string.net_login_identify_string);
        boolean canGoOn = true;
        // Reset on every scan so that a version parsed from an earlier signed code does not carry
        // over. Only the signed-code branch below sets it again.
        CampusSettings.currentVersion = 0L;
        // Codes for the configured shWifiServer's qrcodeAuth path go straight to ActShWifiLogin,
        // before any other classification happens.
        if (qrCode.startsWith(CampusSettings.shWifiServer + "/qrcodeAuth")) {
            Intent intent = new Intent(getContext(), ActShWifiLogin.class);
            intent.putExtra("qrcode", qrCode);
            CampusActivityManager.launchIntent(getContext(), intent);
            getContext().finish();
            return;
        }
        if (!qrCode.startsWith("cctp://") && !qrCode.startsWith("HIWF://")) {
            // A loocha_qr_type parameter and the short-link prefix take priority. Only codes
            // matching neither reach the signature and profile checks in the final else.
            if (qrCode.contains("loocha_qr_type")) {
                canGoOn = handleLoochaQr(qrCode);
            } else if (qrCode.startsWith("http://www.campus.example/?qr=")) {
                canGoOn = handleShortLink(qrCode);
            } else {
                // A signed code has the form <payload>&sign=<hash>, and the hash must equal
                // computeSign of the payload plus a fixed suffix. A missing separator or a wrong
                // hash is not rejected here; it falls through to the profile checks below.
                String splitStr = "&sign=";
                int splitIndex = qrCode.indexOf(splitStr);
                if (splitIndex != -1) {
                    String subStr1 = qrCode.substring(0, splitIndex);
                    //进行验证，防止修改数据.
                    String subStr2 = qrCode.substring(splitIndex + splitStr.length());
                    String testStr = subStr1 + "&YOUR_SIGN_SALT";
                    if (TextUtils.equals(HashUtil.computeSign(testStr), subStr2)) {
                        // The cp value is read from the full code, up to the next &. For example,
                        // in ...&cp=12&con=1&sign=... the tail after &cp= is 12&con=1&sign=...,
                        // which is cut at the first & to give 12, so currentVersion becomes 12. A
                        // code with no &cp= is rejected.
                        String subStr = "&cp=";
                        int index = qrCode.indexOf(subStr);
                        if (index < 0) {
                            //弹一个数据错误的toast.
                            getView().onAction();
                            ToastHelper.showToastWithDurationPriority(getContext(), R.string.cannot_scan_qr_code, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
                            return;
                        }
                        String cpStr = qrCode.substring(index + subStr.length());
                        int cpIndex = cpStr.indexOf("&");
                        if (cpIndex >= 0) {
                            String rstStr = cpStr.substring(0, cpIndex);
                            CampusSettings.currentVersion = ConvertUtil.stringToLong(rstStr);
                        } else {
                            CampusSettings.currentVersion = ConvertUtil.stringToLong(cpStr);
                        }
                        // Two cases go straight to the password query, using the payload before
                        // &sign= as the code and setting both common flags: province 8 on version
                        // 108, and any other province with a valid province URL.
                        if (CampusSettings.provinceId == 8L && CampusSettings.isVersion108()) {
                            queryTelecomPassword(subStr1, true, true, "");
                            return;
                        } else if (CampusSettings.provinceId != 8L && CampusSettings.hasValidProvinceUrl()) {
                            queryTelecomPassword(subStr1, true, true, "");
                            return;
                        } else {
                            // In every other case the code must carry &con=, and an experience
                            // profile is fetched first from a URL chosen below. A code without
                            // &con= is rejected.
                            if (qrCode.contains("&con=")) {
                                String newUrl = "";
                                // When a portal URL exists on the current version, the stored wifi
                                // URL for key 9 is used. Otherwise the URL is derived from the
                                // code's own host.
                                if (CampusSettings.hasPortalUrl() && CampusSettings.isCurrentVersion()) {
                                    newUrl = CampusSettings.getWifiUrl(Integer.valueOf(9));
                                } else {
                                    String firstStr = "//";
                                    int firstIndex = qrCode.indexOf(firstStr);
                                    if (firstIndex < 0) {
                                        //弹一个数据错误的toast.
                                        getView().onAction();
                                        ToastHelper.showToastWithDurationPriority(getContext(), R.string.cannot_scan_qr_code, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
                                        return;
                                    }
                                    String httpStr = qrCode.substring(0, firstIndex + firstStr.length());
                                    String firstStr2 = qrCode.substring(firstIndex + firstStr.length());
                                    String secondStr = "/";
                                    int secondIndex = firstStr2.indexOf(secondStr);
                                    if (secondIndex < 0) {
                                        getView().onAction();
                                        ToastHelper.showToastWithDurationPriority(getContext(), R.string.cannot_scan_qr_code, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
                                        return;

                                    }
                                    String domain = firstStr2.substring(0, secondIndex);
                                    newUrl = httpStr + domain + "/0/wifi/exp";
                                }
                                // Both URL sources are forced to https before the request is made.
                                newUrl = newUrl.replace("http://", "https://");
                                Bundle bundle = new Bundle();
                                bundle.putString("url", newUrl);
                                // The payload is passed on, not the full signed code, so that
                                // onAfterWifiLogin can query the password with the same value the
                                // direct branch above uses.
                                bundle.putString("qrcode", subStr1);
                                restartLoader(R.id.id_get_experience, bundle, new ExperienceLoader(getContext(), this));
                                return;
                            } else {
                                //弹一个数据错误的toast.
                                getView().onAction();
                                ToastHelper.showToastWithDurationPriority(getContext(), R.string.cannot_scan_qr_code, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
                                return;
                            }
                        }
                    }
                }
                // A user-profile code starts with one of two string resources or with the
                // server-configured prefix, and has at least one character after it. The server
                // prefix counts only when it is set.
                String qrcodeScanerUserPre = ServerSetting.getServerSetting().qrcodeScanerUserPre;
                if (TextUtils.isEmpty(qrCode) || !((qrCode.startsWith(qrCodePrefix) && qrCode.length() > qrCodePrefix.length()) ||
                        (qrCode.startsWith(qrCodePrefix2) && qrCode.length() > qrCodePrefix2.length()) ||
                        (!TextUtils.isEmpty(qrcodeScanerUserPre) && qrCode.startsWith(qrcodeScanerUserPre) && qrCode.length() > qrcodeScanerUserPre.length()))) {
                    // Otherwise the code may be a network-login link. It must contain the
                    // net_login_identify_string resource with more text after it, or the scan is
                    // rejected.
                    if (!(!TextUtils.isEmpty(qrCode) && qrCode.contains(identifyStr))) {
                        canGoOn = false;
                    } else {
                        int loochaIndex = qrCode.indexOf(identifyStr);
                        if (qrCode.length() <= (identifyStr.length() + loochaIndex)) {
                            canGoOn = false;
                        } else {
                            // Saved credentials are reused only when both are non-blank and the
                            // code's host equals the host stored after the last successful login.
                            // Otherwise the view is given the code so it can collect credentials.
                            String name = ApplicationUtil.getLoochaString(getContext(), "net_login_user_name");
                            String pwd = ApplicationUtil.getLoochaString(getContext(), "net_login_password");
                            if (CommonTextUtils.isBlank(name) || CommonTextUtils.isBlank(pwd)
                                    || !TextUtils.equals(Uri.parse(qrCode).getHost(), ApplicationUtil.getLoochaString(getContext(), "net_login_host"))) {
                                getView().showActionText(qrCode);
                                return;
                            } else {
                                // saveItem starts the login request, and canGoOn stays true so no
                                // error toast follows.
                                saveItem(qrCode, name, pwd);
                                canGoOn = true;
                            }
                        }
                    }
                } else {
                    // The prefixes are tried in the same order as the check above, so a code that
                    // matches two of them uses the first.
                    String userId = null;
                    if (qrCode.startsWith(qrCodePrefix)) {
                        userId = qrCode.substring(qrCodePrefix.length());
                    } else if (qrCode.startsWith(qrCodePrefix2)) {
                        userId = qrCode.substring(qrCodePrefix2.length());
                    } else if (qrCode.startsWith(qrcodeScanerUserPre)) {
                        userId = qrCode.substring(qrcodeScanerUserPre.length());
                    }
                    if (TextUtils.isEmpty(userId)) {
                        canGoOn = false;
                    } else {
                        // The text after the prefix is decrypted and must read userId=<id> with a
                        // non-empty id; a decrypted userId=42, for example, opens profile 42. If
                        // the id is the signed-in user's own, ActUserSpace opens instead of
                        // ActSimpleProfile.
                        userId = cryptor.decrypt(userId);
                        if (TextUtils.isEmpty(userId) || !userId.startsWith("userId=") || userId.length() <= "userId=".length()) {
                            canGoOn = false;
                        } else {
                            userId = userId.substring("userId=".length());
                            if (TextUtils.isEmpty(userId)) {
                                canGoOn = false;
                            } else {
                                Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                                if (TextUtils.equals(userId, LoochaCookie.getLoochaUserId())) {
                                    intent.setClass(getContext(), ActUserSpace.class);
                                }
                                intent.putExtra("userId", userId);
                                CampusActivityManager.launchIntent(getContext(), intent);
                                getContext().finish();
                            }
                        }
                    }
                }
            }
        } else {
            if (CampusSettings.getSelfProfile().canScanTelecomWifi() && CampusSettings.provinceId == 8L) {
                canGoOn = handleTelecomQr(qrCode);
            } else if (!(qrCode.startsWith("cctp://") && CampusSettings.isVersion113() && CampusSettings.getSelfProfile().canScanTelecomWifi())) {
                getView().onAction();
                ToastHelper.showToastWithDurationPriority(getContext(), R.string.cannot_scan_wifi_qr_code, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
                return;
            } else {
                canGoOn = handleTelecomQr(qrCode);
            }
        }
        // Reached with canGoOn false by any branch that did not return, such as a rejected profile
        // code, a bad login link, or a failed loocha or short-link parse.
        if (!canGoOn) {
            ToastHelper.showToastWithDuration(getContext(), R.string.cannot_scan_qr_code, Toast.LENGTH_SHORT, 1);
            getView().onAction();
        }
    }

    /**
     * Telecom codes are queried with both common flags off and always count as handled.
     */
    private boolean handleTelecomQr(String qrCode) {
        queryTelecomPassword(qrCode, false, false, "");
        return true;
    }

    /**
     * Extracts loocha_qr_type and loocha_qr_data from anywhere in the code. Each regex keeps the
     * text after the first occurrence of its key, then cuts it at the next &. For
     * ...loocha_qr_type=1&loocha_qr_data=abc, the type is 1 and the data is abc. Only type 1 is
     * handled. A non-numeric type throws inside the try, is caught and yields false.
     */
    public boolean handleLoochaQr(String qrCode) {
        boolean canGoOn = true;
        try {
            String typeStr = qrCode.replaceAll(".*?loocha_qr_type=(.*)", "$1");
            String dataStr = qrCode.replaceAll(".*?loocha_qr_data=(.*)", "$1");
            if (typeStr.indexOf("&") != -1) {
                typeStr = typeStr.substring(0, typeStr.indexOf("&"));
            }
            if (dataStr.indexOf("&") != -1) {
                dataStr = dataStr.substring(0, dataStr.indexOf("&"));
            }
            int type = Integer.parseInt(typeStr);
            switch (type) {
                // invitation to a chat room
                case 1:
                    if (!TextUtils.isEmpty(dataStr)) {
                        Bundle arg = new Bundle();
                        arg.putString("qrcode", dataStr);
                        // The progress dialog stays up until onChatRoomInfoLoaded dismisses it on
                        // any outcome.
                        showInteractingProgressDialog(R.string.loading_please_wait);
                        restartLoader(R.id.id_query, arg, new ChatRoomInfoLoader(getContext(), this));
                    } else {
                        canGoOn = false;
                    }
                    break;
                default:
                    canGoOn = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            canGoOn = false;
        }
        return canGoOn;
    }

    /**
     * Sends the text after the short-link prefix to QrCodeInfoLoader. A code that is exactly the
     * prefix, with nothing after it, is rejected.
     */
    private boolean handleShortLink(String qrCode) {
        boolean canGoOn = true;
        if (qrCode.length() > "http://www.campus.example/?qr=".length()) {
            String txt = qrCode.substring("http://www.campus.example/?qr=".length());
            if (!TextUtils.isEmpty(txt)) {
                Bundle arg = new Bundle();
                arg.putString("qrcode", txt);
                showInteractingProgressDialog(R.string.loading_please_wait);
                restartLoader(R.id.id_net_check, arg, new QrCodeInfoLoader(getContext(), this));
            } else {
                canGoOn = false;
            }
        } else {
            canGoOn = false;
        }
        return canGoOn;
    }

    @Override
    public void saveItem(String loginUrl, String userName, String password) {
        this.loginUrl = loginUrl;
        this.userName = userName;
        this.password = password;
        String newUrl = loginUrl + "&userid=" + Uri.encode(userName) + "&passwd=" + Uri.encode(password);
        Bundle bundle = new Bundle();
        bundle.putString("url", newUrl);
        initLoader(R.id.id_net_login, bundle, new NetLoginLoader(getContext(), this));
    }

    /**
     * The loader is destroyed and the dialog dismissed on every outcome. A null result stops
     * there, with no toast and no onAction.
     */
    void onChatRoomInfoLoaded(final Loader<EntityWrapper<ChatRoomInfo>> loader, EntityWrapper<ChatRoomInfo> data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (data != null) {
            // Status 0 with an entity means the room exists: members open it and everyone else
            // sees a join confirmation. Status 4 means the room was deleted. Any other status is
            // treated as a generic failure.
            if (TextUtils.equals(data.getStatusCode(), "0") && data.getEntity() != null) {
                ChatRoomInfo chatRoomInfo = data.getEntity();
                if (chatRoomInfo.isMember) {
                    openChatRoom(chatRoomInfo);
                } else {

                    // At most nine members are shown. With 12 members visibleSize is 9, with 5 it
                    // is 5, and with a null list it is 0.
                    int visibleSize = chatRoomInfo.entitys == null ? 0 : (chatRoomInfo.entitys.size() > 9 ? 9 : chatRoomInfo.entitys.size());
                    if (chatRoomInfo.entitys != null && !chatRoomInfo.entitys.isEmpty()) {
                        List<PathInfo> pathInfos = new ArrayList<PathInfo>();
                        String[] names = new String[visibleSize];
                        for (int i = 0; i < visibleSize; i++) {
                            // A nickname the user has set for a friend takes precedence over that
                            // member's own name.
                            String remarkName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(chatRoomInfo.entitys.get(i).id);
                            if (!TextUtils.isEmpty(remarkName)) {
                                names[i] = remarkName;
                            } else {
                                names[i] = chatRoomInfo.entitys.get(i).name;
                            }
                            PathInfo pathInfo = new PathInfo();
                            pathInfo.setUrl(chatRoomInfo.entitys.get(i).avatar);
                            pathInfo.setPath(chatRoomInfo.entitys.get(i).id);
                            pathInfos.add(pathInfo);
                        }

                        // The room avatar is built from the shown members' avatars through
                        // buildMemberNames. A room without a name gets the shown names joined by
                        // commas as its title, for example A,B,C.
                        String uri = ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).buildMemberNames(chatRoomInfo.ownerId, pathInfos);
                        chatRoomInfo.avatar = uri;
                        chatRoomInfo.name = TextUtils.isEmpty(chatRoomInfo.name) ? TextUtils.join(",", names) : chatRoomInfo.name;
                        Intent intent = new Intent(getContext(), ActConfirmAddChatRoom.class);
                        intent.putExtra("chat_room_info", chatRoomInfo);
                        CampusActivityManager.launchIntent(getContext(), intent);
                        getContext().finish();
                    } else {
                        Toast.makeText(getContext(), R.string.get_chat_room_info_fail, Toast.LENGTH_SHORT).show();
                        getView().onAction();
                    }
                }
            } else if (TextUtils.equals(data.getStatusCode(), "4")) {
                Toast.makeText(getContext(), R.string.chat_room_has_been_delete, Toast.LENGTH_SHORT).show();
                getView().onAction();
            } else {
                Toast.makeText(getContext(), R.string.get_chat_room_info_fail, Toast.LENGTH_SHORT).show();
                getView().onAction();
            }
        }
    }

    /**
     * The room is opened by its ownerId, passed as a string under the group_Id extra.
     */
    public void openChatRoom(ChatRoomInfo chatRoomInfo) {
        Intent intent = new Intent(getContext(), ActChatRoom.class);
        intent.putExtra("group_Id", String.valueOf(chatRoomInfo.ownerId));
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }

    /**
     * A status other than 0, or a missing entity, is ignored apart from destroying the loader. On
     * login code 0, the credentials and the login URL's host are stored for openUrl's host check
     * on the next scan. On any other code, the view gets the URL back and the server's rec text is
     * shown.
     */
    public void onNetLoginLoaded(Loader<EntityWrapper<NetLoginBean>> loader, EntityWrapper<NetLoginBean> data) {
        if ("0".equals(data.getStatusCode()) && data.getEntity() != null) {
            NetLoginBean loginBean = data.getEntity();
            //登录成功.
            if ("0".equals(loginBean.code)) {
                ApplicationUtil.setLoochaString(getContext(), "net_login_user_name", userName);
                ApplicationUtil.setLoochaString(getContext(), "net_login_password", password);
                ApplicationUtil.setLoochaString(getContext(), "net_login_host", Uri.parse(loginUrl).getHost());
                ToastHelper.showToastWithDuration(getContext().getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else {
                getView().showActionText(loginUrl);
                ToastHelper.showTextToastWithDuration(getContext(), loginBean.rec, Toast.LENGTH_SHORT, 1);
            }
        }
        destroyLoader(loader.getId());
    }

    @Override
    public void start() {
        Intent intent = new Intent(getContext(), ActMyQrCode.class);
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }

    /**
     * Shows the sync progress dialog, which onTelecomPasswordLoaded dismisses. The bundle keys
     * here must match the ones TelecomPasswordLoader reads.
     */
    private void queryTelecomPassword(String qrcode, boolean isCommonWifi, boolean isCommonWifiCp, String account) {
        if (canQueryTelecom()) {
            showInteractingProgressDialog(R.string.sync_with_server);
            Bundle arg = new Bundle();
            arg.putString("qrcode", qrcode);
            arg.putBoolean("from_common_wifi", isCommonWifi);
            arg.putBoolean("from_common_wifi_cp", isCommonWifiCp);
            arg.putString("account", account);
            restartLoader(R.id.id_query_password, arg, new TelecomPasswordLoader(getContext(), this));
        }
    }

    /**
     * Returns true in this class, so queryTelecomPassword always starts the query.
     */
    public boolean canQueryTelecom() {
        return true;
    }

    void onTelecomPasswordLoaded(Loader<EntityWrapper<Pair<String, TelecomWifiRes>>> loader, EntityWrapper<Pair<String, TelecomWifiRes>> data, String qrcode, boolean isCommonWifi, boolean isCommonWifiCp) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // In debug builds the HTTP and status codes are shown as a toast before any handling.
        if (LoochaApplication.IS_DEBUG && data != null) {
            ToastHelper.showTextToastFull(getContext(), data.getHttpCode() + "," + data.getStatusCode(), Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
        }
        if (data != null && data.getEntity() != null) {
            Pair<String, TelecomWifiRes> pair = data.getEntity();
            String statusCode = pair.first;
            TelecomWifiRes telecomWifiRes = pair.second;
            if (TextUtils.equals(statusCode, "0") && telecomWifiRes != null) {//成功.
                if (CampusSettings.provinceId == 8L) {
                    TelecomWifiServiceImpl.feedUrl = telecomWifiRes.getRedirect();
                } else if (CampusSettings.isVersion113()) {
                    TelecomWifiApiImpl.postUrl = telecomWifiRes.getRedirect();
                } else if (qrcode.startsWith("cctp://")) {
                    CampusSettings.putWifiUrl(Integer.valueOf(2), telecomWifiRes.getRedirect());
                } else if (qrcode.startsWith("HIWF://")) {
                    CampusSettings.putWifiUrl(Integer.valueOf(3), telecomWifiRes.getRedirect());
                }
                connectWifiAccount(qrcode, telecomWifiRes.password, isCommonWifi);
            } else if (TextUtils.equals(statusCode, String.valueOf(62204))
                    && telecomWifiRes != null) {//需要绑定宽带账号.
                GetTelecomPasswordExcute.getInstance().forceStopTimer();
                Intent intent = new Intent(getContext(), ActInternetBind.class);
                intent.putExtra("qrcode", qrcode);
                intent.putExtra("bind_hunan", CampusSettings.isVersion113());
                CampusActivityManager.launchIntentForResult(getContext(), intent, 88);
            } else if (!TextUtils.equals(statusCode, "25007") && telecomWifiRes != null && !TextUtils.isEmpty(telecomWifiRes.password)) {//获取密码失败的原因给toast.
                ToastHelper.showTextToastFull(getContext(), telecomWifiRes.password, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
            } else {
                connectWifiAccount(null, null, isCommonWifi);
            }
        } else {
            // With no result at all, restricted builds show one reusable failure dialog whose
            // confirm button dismisses it and calls onAction. Other builds still launch the login
            // screen without a password.
            if (CampusSettings.isRestrictedVersion()) {
                if (telecomFailDialog == null) {
                    telecomFailDialog = new CustomDialog.Builder(getContext())
                            .setTextContent(getContext().getString(R.string.telecom_get_password_fail))
                            .setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    getView().onAction();
                                }
                            }).build();
                }
                if (!telecomFailDialog.isShowing()) {
                    telecomFailDialog.show();
                }
            } else {
                connectWifiAccount(null, null, isCommonWifi);
            }

        }
    }


    /**
     * Built lazily on the first failed fetch and then reused. The isShowing check means repeated
     * failures never stack dialogs.
     */
    CustomDialog telecomFailDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind for request 88 continues. Its account and password go to the
        // login screen with from_common_wifi set to true and the code returned by the bind screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // result of binding a broadband account
                case 88:
                    String account = data.getStringExtra("account");
                    String password = data.getStringExtra("password");
                    connectWifiWithBind(data.getStringExtra("qrcode"), password, true, account);
                    break;
            }
        }
    }

    /**
     * Unbound logins pass a null account, so no bind_net_account extra is added.
     */
    private void connectWifiAccount(String qrcode, String password, boolean isCommonWifi) {
        connectWifiWithBind(qrcode, password, isCommonWifi, null);
    }

    private void connectWifiWithBind(String qrcode, String password, boolean isCommonWifi, String account) {
        // from_common_wifi_cp is passed as false here. This is the only caller of launchWifiLogin,
        // so the login intent always carries false for that flag.
        launchWifiLogin(qrcode, password, isCommonWifi, account, false);
    }

    private void launchWifiLogin(String qrcode, String password, boolean isCommonWifi, String account, boolean isCommonWifiCp) {
        // The password timer is stopped before the hand-off. The Weex login page receives the
        // code, password and flags as extras, and the scanner is finished.
        GetTelecomPasswordExcute.getInstance().forceStopTimer();
        Intent intent = CampusActivityManager.createWeexIntent(getContext());
        if (!TextUtils.isEmpty(account)) {
            intent.putExtra("bind_net_account", account);
        }
        intent.putExtra("from_qrcode_scanner", true);
        intent.putExtra("qrcode", qrcode);
        intent.putExtra("password", password);
        intent.putExtra("from_common_wifi", isCommonWifi);
        intent.putExtra("from_common_wifi_cp", isCommonWifiCp);
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }

    /**
     * On status 0 the resolved string is opened as a URL. On every outcome the view's action state
     * is then set to 5000.
     */
    void onWifiLinkLoaded(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0)) && data.getEntity() != null) {
            LoochaNavigation.openUrl(getContext(), data.getEntity());
        }
        getView().setActionState(5000);
    }

    /**
     * The profile fetch result is not inspected. If a main or province URL now exists, the
     * password is queried with both common flags set; otherwise the user is asked to log in to
     * Wi‑Fi again.
     */
    private void onAfterWifiLogin(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data, String qrcode) {
        destroyLoader(loader.getId());
        if (CampusSettings.hasMainUrl() || CampusSettings.hasValidProvinceUrl()) {
            queryTelecomPassword(qrcode, true, true, "");
        } else {
            getView().onAction();
            ToastHelper.showToastWithDurationPriority(getContext(), R.string.str_wifi_need_login_again, Toast.LENGTH_SHORT, 1, ToastCompat.ToastPriority.HIGH);
        }
    }

    @Override
    public void stop() {
        // Opens a one-image album picker; the chosen image is decoded as a QR code and passed to
        // openUrl.
        AlbumComponent imageAlbumComponent = AlbumComponent.create(getContext(), new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult tuSdkResult, Error error, TuFragment tuFragment) {
                tuFragment.hubDismissRightNow();
                ArrayList<String> paths = new ArrayList<>();
                // The picker result may arrive as a list of images, a single file or a single
                // record. These are checked in that order, and only the first path is decoded.
                if (tuSdkResult.images != null) {
                    for (ImageSqlInfo imageSqlInfo : tuSdkResult.images) {
                        paths.add(imageSqlInfo.path);
                    }
                } else if (tuSdkResult.imageFile != null) {
                    paths.add(tuSdkResult.imageFile.getPath());
                } else if (tuSdkResult.imageSqlInfo != null) {
                    paths.add(tuSdkResult.imageSqlInfo.path);
                }
                if (paths.size() > 0) {
                    showProgress();
                    // The decoder reports through this Handler. Message what 1 carries the decoded
                    // text in obj and sends it through openUrl like a camera scan; what 2 means no
                    // code was found. The progress dialog is hidden for every message.
                    QrDecoder.decodeFile(getContext(), paths.get(0), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            hideProgress();
                            switch (msg.what) {
                                case 1:
                                    String qrCode = msg.obj.toString();
                                    if (!TextUtils.isEmpty(qrCode)) {
                                        openUrl(qrCode);
                                    }
                                    break;
                                case 2:
                                    ToastHelper.showToastWithDuration(getContext(), R.string.cannot_scan_qr_code, Toast.LENGTH_SHORT, 1);
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    });
                }
            }
        });
        imageAlbumComponent.componentOption().albumListOption().setMaxSelection(1);
        imageAlbumComponent.setAutoDismissWhenCompleted(true);
        imageAlbumComponent.showComponent();
    }

    /**
     * One cancelable dialog instance is created on first use and shown again for later decodes.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setMessage(R.string.request_handling);
            progressDialog.setCancelable(true);
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private CustomProgressDialog progressDialog;
    private static final String TAG = QrCodeScanPresenter.class.getSimpleName();
    /**
     * Set by saveItem and read by onNetLoginLoaded, which saves the credentials only after a
     * successful login.
     */
    private String userName;
    private String password;
    private String loginUrl;
    /**
     * Decrypts the payload of user-profile codes in openUrl. It is set up in the constructor.
     */
    private StringCipher cryptor;
}
