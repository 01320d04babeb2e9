/*
 * Static helpers for user-facing messages on Android: long toasts, confirm and alert dialogs, a
 * cancelable progress dialog, status-bar notifications, and broadcasts and Handler messages
 * carrying a payload. The overloads without an icon pass -1, which the dialog builders read as "no
 * icon". No state is kept between calls. Each method builds and shows or sends its message at
 * once, and the notification and broadcast helpers swallow any exception after printing its stack
 * trace.
 */
package com.zalvilio.msgs;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 消息提示
 * 
 * 
 */
public class Shows {
	/**
	 * 提示信息
	 * @param context
	 * @param msg
	 */
	public static void tips(final Context context, final String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 提示确认框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 * @param positAction
	 *            监听接口
	 */
	public static void confirm(final Context context, final String title,
			final String msg, OnClickListener positAction) {
		// -1 leaves the dialog without an icon.
		confirm(context, -1, title, msg, positAction);
	}

	/**
	 * 消息框
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 */
	public static void alert(final Context context, final String title,
			final String msg) {
		alert(context, -1, title, msg);
	}

	/**
	 * 提示确认框
	 * 
	 * @param context
	 *            上下文
	 * @param iconResId
	 *            图标
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 * @param positAction
	 *            监听接口
	 */
	public static void confirm(final Context context, int iconResId,
			final String title, final String msg, OnClickListener positAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Any id of zero or more is set as the icon; negative values skip the icon.
		if (iconResId > -1) {
			builder.setIcon(iconResId);
		}
		builder.setTitle(title);
		builder.setMessage(msg);
		// Only the positive button runs the caller's listener; the negative button just cancels
		// the dialog.
		builder.setPositiveButton("确定", positAction);
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// The dialog built by create() is discarded; show() builds and displays its own.
		builder.create();
		builder.show();
	}

	/**
	 * 消息框
	 * 
	 * @param context
	 *            上下文
	 * @param iconResId
	 *            图标
	 * @param title
	 *            标题
	 * @param msg
	 *            消息
	 */
	public static void alert(final Context context, int iconResId,
			final String title, final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (iconResId > -1) {
			builder.setIcon(iconResId);
		}
		builder.setTitle(title);
		builder.setMessage(msg);
		// This one button only closes the dialog.
		builder.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * The dialog is returned unshown, so the caller must call show() and later dismiss(). Being
	 * cancelable, it can also be closed with the back key.
	 */
	public static ProgressDialog getProgress(Context context, final String msg) {
		ProgressDialog loading = new ProgressDialog(context);
		loading.setMessage(msg);
		loading.setCancelable(true);
		return loading;
	}

	/**
	 * 提示通知
	 * 
	 * @param c
	 * @param it
	 * @param title
	 * @param msg
	 * @param callid
	 */
	public static void tipsNotice(Context c, Intent it, String title,
			String msg, int callid) {
		// Any failure here, including a missing service, is printed and swallowed.
		try {
			NotificationManager nm = (NotificationManager) c
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			// DEFAULT_ALL turns on the default sound, vibration and lights. FLAG_AUTO_CANCEL
			// removes the notification when the user taps it.
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(c, title, msg, PendingIntent
					.getActivity(c, 1, it, PendingIntent.FLAG_UPDATE_CURRENT));
			// With the fixed id 1, each call replaces the notification posted by the previous
			// call.
			nm.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setBroadcasts(Context c, String action, String msg) {
		try {
			Intent intent = new Intent(action);
			// Receivers registered for the action read the text under the extra key "DATA".
			intent.putExtra("DATA", msg);
			c.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setHandlers(Handler h, int type, Object data) {
		// A null handler means nothing is sent.
		if (h != null) {
			Message m = new Message();
			// Every message sent here has what equal to 2, with the payload in obj.
			m.what = 2;
			m.obj = data;
			h.sendMessage(m);
		}
	}
	
	/** 显示通知栏 */
	public static void showNotice(Context context,Class<?> cls,int iconID, String statusbar_text, String content_title,int notificationID) {
		try
		{
			Intent intent = new Intent(context,cls);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP
			// reuses the activity if it is already at the top of its task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		    PendingIntent pendingintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		    Notification notification = new Notification( iconID, statusbar_text, System.currentTimeMillis()); 
		    // An ongoing event cannot be swiped away; it stays until hideNotice cancels the same
		    // id.
		    notification.flags=Notification.FLAG_ONGOING_EVENT; 
		    notification.setLatestEventInfo( context, statusbar_text, content_title, pendingintent); 
		    NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		    // Posting again with the same notificationID replaces the earlier notification.
		    manager.notify( notificationID, notification );
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
 
	/** 取消通知栏 */
	public static void hideNotice(Context context,int notificationID )
	{
		try
		{
			NotificationManager manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		    // Pass the same id that was given to showNotice.
		    manager.cancel( notificationID );
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
