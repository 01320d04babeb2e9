/*
 * Push channel backed by one HuaweiApiClient. initialize builds the client under a class lock and
 * connects. A successful connection requests a token, and a user-resolvable failure sets
 * needResolveError and posts a PushResolvableErrorEvent. resolveError2 later shows the resolution
 * UI for that failure at most once. applyTags and applySwitches act only once pushId is non-empty
 * and otherwise call connect again; the token result handler leaves pushId unchanged, so pushId
 * changes only through setPushId.
 */
package cn.sylenix.push.channel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import org.greenrobot.eventbus.EventBus;

import cn.sylenix.push.PushResolvableErrorEvent;

public class HuaweiPushChannel extends DefaultPushChannel {

    public static final String TAG = HuaweiPushChannel.class.getSimpleName();

    /**
     * Built once under the class lock; volatile lets the unlocked null check in initialize see a
     * fully built client.
     */
    private volatile HuaweiApiClient client;
    /**
     * Set on the connection-failure callback and cleared in resolveError2, so each resolvable
     * failure is handled once.
     */
    private boolean needResolveError = false;
    private void connect() {
        // Before initialize builds the client, connect does nothing. When the client is already
        // connected, it asks for a token directly, because onConnected will not fire again.
        if(client != null) {
            if(!client.isConnected()) {
                client.connect();
            }else {
                requestToken();
            }
        }
    }

    private void requestToken() {
        // getToken returns at once with a pending result, and the outcome arrives later through
        // the result callback.
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }

    @Override
    public String getVendorCode() {
        return VENDOR_HUAWEI;
    }

    @Override
    public void initialize(Context context) {
        if(client == null) {
            synchronized (HuaweiPushChannel.class) {
                // 创建华为移动服务client实例用以使用华为push服务
                // 需要指定api为HuaweiPush.PUSH_API
                // 连接回调以及连接失败监听
                if(client == null) {
                    client = new HuaweiApiClient.Builder(context)
                            .addApi(HuaweiPush.PUSH_API)
                            .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {

                                @Override
                                public void onConnected() {
                                    Log.i("pushTest", "HuaweiApiClient 连接成功");
                                    // Connection state is checked again, since it can change
                                    // between the callback being queued and running.
                                    if (client.isConnected()) {
                                        requestToken();
                                    }
                                }

                                @Override
                                public void onConnectionSuspended(int cause) {
                                    // Reconnects immediately on suspension, with no delay or retry
                                    // limit.
                                    Log.i("pushTest", "HuaweiApiClient 连接断开");
                                    //重连HuaweiApiClient
                                    client.connect();
                                }
                            })
                            .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult result) {
                                    // 在这里检查错误并处理
                                    Log.i("pushTest", "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());
                                    // Only user-resolvable errors are flagged and posted; other
                                    // errors are just logged.
                                    if (HuaweiApiAvailability.getInstance().isUserResolvableError(result
                                            .getErrorCode()))
                                    {
                                        needResolveError = true;
                                        EventBus.getDefault().post(new PushResolvableErrorEvent(getVendorCode(), result.getErrorCode()));
                                    }

                                }
                            })
                            .build();
                }
            }
        }
        // Runs on every initialize call, so calling it again on a connected client issues a new
        // token request.
        connect();
    }

    @Override
    public synchronized void applyTags(Context context) {
        // With no pushId, the tags are not sent and a connection is started instead, so a later
        // syncSettings must apply them.
        if(!TextUtils.isEmpty(pushId)) {
            try {
                // Exceptions from setTags are swallowed, so tag failures are silent.
                HuaweiPush.HuaweiPushApi.setTags(client, tags);
            } catch (Exception e) {
            }
        }else{
            connect();
        }
    }

    @Override
    public void applySwitches(Context context) {
        if(!TextUtils.isEmpty(pushId)) {
            // Unlike applyTags, these calls have no try block, so an exception here reaches the
            // caller of syncSettings.
            HuaweiPush.HuaweiPushApi.enableReceiveNotifyMsg(client, receiveNotifyMsg);
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(client, receiveNormalMsg);
        }else{
            connect();
        }
    }

    @Override
    public void resolveError2(Activity activity, int errorCode) {
        Log.e("pushTest", "resolveError activity=" + activity + ", errorCode=" + errorCode + ", needResolveError" +
                needResolveError);
        // The flag is cleared first, so a repeated call for the same failure does nothing; 1000 is
        // the request code passed back to the Activity's result callback.
        if (needResolveError) {
            needResolveError = false;
            HuaweiApiAvailability.getInstance().resolveError(activity, errorCode, 1000);
        }
    }
}
