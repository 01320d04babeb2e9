package cn.sylenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import cn.sylenix.push.channel.DefaultPushChannel;
import cn.sylenix.push.channel.XiaomiPushChannel;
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
}
