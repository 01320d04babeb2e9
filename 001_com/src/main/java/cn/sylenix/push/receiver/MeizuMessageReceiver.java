/*
 * Handles Meizu push SDK callbacks. Both onRegister and onRegisterStatus store the received push
 * id on the PushChannelFactory singleton and then call syncSettings on the callback thread, while
 * a successful unregister clears the id to null. onUpdateNotificationBuilder sets the notification
 * icons. A notification click turns its self-defined content into a pushapp deep link opened
 * through ACTION_VIEW, and the remaining callbacks do nothing.
 */
package cn.sylenix.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.sylenix.push.PushChannelFactory;
import cn.sylenix.push.R;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuMessageReceiver extends MzPushMessageReceiver {

  public static final String TAG = MeizuMessageReceiver.class.getSimpleName();

  @Override
  public void onRegister(Context context, String pushID) {
    PushChannelFactory.getInstance().setPushId(pushID);
    PushChannelFactory.getInstance().syncSettings(context);
  }

  @Override
  public void onMessage(Context context, String messageString) {
  }

  @Override
  public void onUnRegister(Context context, boolean success) {
    if (success) {
      // Only a successful unregister clears the stored id; on failure the previous id stays in
      // place.
      PushChannelFactory.getInstance().setPushId(null);
    }
  }

  // 自定义推送通知栏样式-自定义图标
  @Override
  public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    // Both icons are drawable resource ids from this module's R class.
    pushNotificationBuilder.setmLargIcon(R.drawable.ic_launcher);
    pushNotificationBuilder.setmStatusbarIcon(R.drawable.loocha_status_bar_notifications_icon);
  }

  @Override
  public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

  }

  @Override
  public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    String pushId = registerStatus.getPushId();
    // A null or empty id from the status object is ignored, so an id already stored is not
    // replaced by an empty one.
    if (TextUtils.isEmpty(pushId)) {
      return;
    }

    PushChannelFactory.getInstance().setPushId(pushId);
    PushChannelFactory.getInstance().syncSettings(context);
  }

  @Override
  public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
  }

  @Override
  public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
  }

  @Override
  public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
  }

  @Override
  public void onNotificationArrived(Context context, String title, String content,
      String selfDefineContentString) {
  }

  @Override
  public void onNotificationClicked(Context context, String title, String content,
      String selfDefineContentString) {
    // 处理消息点击行为
    if(!TextUtils.isEmpty(selfDefineContentString)){
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      String openDeeplink="pushapp://main.example/push?j=";
      Uri uri;
      if (selfDefineContentString.startsWith(openDeeplink)) {
        uri = Uri.parse(selfDefineContentString);
      } else {
        uri = Uri.parse(openDeeplink + selfDefineContentString);
      }
      intent.setData(uri);
      // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called with a Context that
      // need not be an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  @Override
  public void onNotificationDeleted(Context context, String title, String content,
      String selfDefineContentString) {
  }
}
