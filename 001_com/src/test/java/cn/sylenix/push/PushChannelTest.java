package cn.sylenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.huawei.hms.support.api.push.PushReceiver;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import cn.sylenix.push.channel.DefaultPushChannel;
import cn.sylenix.push.channel.XiaomiPushChannel;
import cn.sylenix.push.receiver.HuaweiMessageReceiver;
import cn.sylenix.push.receiver.MeizuMessageReceiver;
import cn.sylenix.push.receiver.XiaoMiMessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Vendor push: the channel picked for the ROM, the push id reported once per change, and the
 * vendor receiver turning a notification click into the app's deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    @Test
    public void registerResultAndNotificationClickReachTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // No vendor ROM here: the factory gives the plain channel.
        assertTrue(PushChannelFactory.getInstance() instanceof DefaultPushChannel);

        XiaoMiMessageReceiver receiver = new XiaoMiMessageReceiver();
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setCommandArguments(Arrays.asList("token-1"));
        result.setResultCode(0);
        receiver.onReceiveRegisterResult(app, result);
        assertEquals("token-1", PushChannelFactory.getInstance().getPushId(app));

        MiPushMessage message = new MiPushMessage();
        message.setContent("http://news.example/1");
        receiver.onNotificationMessageClicked(app, message);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        Uri uri = opened.getData();
        assertEquals("pushapp", uri.getScheme());
        assertEquals("/push", uri.getPath());
        assertEquals("http://news.example/1", uri.getQueryParameter("j"));
    }

    @Test
    public void pushIdIsReportedOnlyWhenItChanges() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> reports = new ArrayList<String>();
        XiaomiPushChannel channel = new XiaomiPushChannel();
        channel.configure(app, new HashMap<String, String>(), true, false, new PushIdCallback() {
            @Override
            public void onPushIdChanged(String vendorCode, String pushId, String oldPushId) {
                reports.add(vendorCode + ":" + pushId + ":" + oldPushId);
            }
        });
        channel.setPushId("a");
        channel.syncSettings(app);
        channel.syncSettings(app);
        channel.setPushId("b");
        channel.syncSettings(app);
        assertEquals(Arrays.asList("1:a:null", "1:b:a"), reports);

        // The plain channel has no vendor, so it never reports.
        DefaultPushChannel plain = new DefaultPushChannel();
        plain.configure(app, null, true, false, new PushIdCallback() {
            @Override
            public void onPushIdChanged(String vendorCode, String pushId, String oldPushId) {
                reports.add("plain");
            }
        });
        plain.setPushId("c");
        plain.syncSettings(app);
        assertEquals(2, reports.size());
        assertNull(plain.getVendorCode());
    }

    @Test
    public void aHuaweiTokenIsKeptAndAnOpenedNotificationOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle none = new Bundle();
        new HuaweiMessageReceiver().onToken(app, "hw-1", none);
        assertEquals("hw-1", PushChannelFactory.getInstance().getPushId(app));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(5, new NotificationCompat.Builder(app).setSmallIcon(android.R.drawable.stat_notify_chat).build());
        Bundle extras = new Bundle();
        extras.putInt("pushNotifyId", 5);
        extras.putString("pushMsg", "pushapp://main.example/push?j=http%3A%2F%2Fnews.example%2F2");
        new HuaweiMessageReceiver().onEvent(app, PushReceiver.Event.NOTIFICATION_OPENED, extras);
        assertNull(shadowOf(manager).getNotification(5));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // a full link is opened as it is, not wrapped again
        assertEquals("http://news.example/2", opened.getData().getQueryParameter("j"));
        assertEquals("/push", opened.getData().getPath());
    }

    @Test
    public void aMeizuPushIdIsKeptUntilItIsUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        MeizuMessageReceiver receiver = new MeizuMessageReceiver();
        RegisterStatus status = new RegisterStatus();
        status.setPushId("mz-1");
        receiver.onRegisterStatus(app, status);
        assertEquals("mz-1", PushChannelFactory.getInstance().getPushId(app));
        receiver.onRegisterStatus(app, new RegisterStatus());
        receiver.onUnRegister(app, false);
        assertEquals("mz-1", PushChannelFactory.getInstance().getPushId(app));
        receiver.onUnRegister(app, true);
        assertNull(PushChannelFactory.getInstance().getPushId(app));

        receiver.onNotificationClicked(app, "title", "text", "http://news.example/3");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("pushapp", opened.getData().getScheme());
        assertEquals("http://news.example/3", opened.getData().getQueryParameter("j"));
    }
}
