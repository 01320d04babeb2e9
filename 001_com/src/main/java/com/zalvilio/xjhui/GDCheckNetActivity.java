/*
 * Runs a five-step network check screen driven by one Handler: the button calls checknow, and each
 * step's result either schedules the next step, shows an error, or shows the stopped state. A
 * worker thread waits between steps and then posts the next step's code (1 to 5). Steps 2, 4 and 5
 * run blocking checks in AsyncTasks that store their result in a field and post 222, 444 or 555.
 * The Handler reads that field and updates the adapter rows. Pressing stop only clears
 * holdboolean, and the next result message to arrive turns that into the stopped state through
 * message 100. setadapter must run in onCreate before any message arrives, since every case uses
 * checkadapter.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.adapter.GDCheckNetAdapter;
import com.zalvilio.xjhui.portal.GDAuthCore;
import com.zalvilio.xjhui.portal.GDTicketUtils;
import com.zalvilio.xjhui.portal.other.GDEveryThingsUtils;
import com.example.portalgd_gd_lib.R;

/**
 * 一键检测类
 * 
 */
@SuppressLint("NewApi")
public class GDCheckNetActivity extends Activity {

	private ListView check_listview;
	private Button check_click_btn;
	GDCheckNetAdapter checkadapter;
	/**
	 * Written on a background thread by the task in isschoolwifi() and read by the Handler when
	 * message 222 arrives.
	 */
	private boolean isschoolwifi;// 是不是校园网判断
	/**
	 * Written by the iscanlogin task and read on message 444.
	 */
	private boolean step4;// 校园网步骤4
	/**
	 * Written by the is10000ok task and read on message 555.
	 */
	private boolean step5;// 校园网步骤5
	private ImageView net_check_iv;
	private RelativeLayout check_background;
	private GifView net_check_gif;
	private ImageView net_check_logoiv;
	private TextView check_yellow_pictv;
	private Context context;
	/**
	 * Cleared only by the stop button. Each result case checks it, resets it to true and then
	 * posts 100, so the next run starts with it set.
	 */
	private boolean holdboolean = true;// 设置检测状态，结束啊，运行啊
	/**
	 * Holds the step task currently running. Each of steps 2, 4 and 5 replaces it, and
	 * callbackRequest or onCancelled clears it.
	 */
	private AsyncTask<Object, Object, Object> m_Task = null;// 异步开始执行检测的线程任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_wait_check);
		context = this;
		// Looked up here because initback attaches its listener to this view.
		net_check_iv = (ImageView) findViewById(R.id.net_check_iv);
		initback(); // 设置返回按钮
		// Must run before setonclick and setadapter, which use the views it finds.
		findviewbyid();
		setonclick();
		setadapter();

	}

	private void setadapter() {
		checkadapter = new GDCheckNetAdapter(this);
		check_listview.setAdapter(checkadapter);
	}

	private void findviewbyid() {
		check_background = (RelativeLayout) findViewById(R.id.check_background);
		net_check_gif = (GifView) findViewById(R.id.net_check_gif);
		// The gif stays hidden until checknow shows it while a check is running.
		net_check_gif.setGifImageType(GifView.GifImageType.COVER);// 处理gif
		net_check_gif.setGifImage(R.drawable.xjhui_gd_checkinggif);// 处理gif
		net_check_gif.setVisibility(View.GONE);
		net_check_logoiv = (ImageView) findViewById(R.id.net_check_logoiv);
		check_yellow_pictv = (TextView) findViewById(R.id.check_yellow_pictv);
		check_listview = (ListView) findViewById(R.id.check_listview);
		check_click_btn = (Button) findViewById(R.id.check_click_btn);
	}

	private void setonclick() {
		check_click_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label serves as the run state, because checknow, stopnow,
				// setsuccessdata and seterrordata each set it. Both start labels begin a run. The
				// stop label only clears holdboolean, so the step in progress still finishes, and
				// its result case performs the stop.
				String btntext = check_click_btn.getText().toString();
				if (btntext.equals("立即检测")) {
					checknow();
				}
				if (btntext.equals("重新检测")) {
					checknow();
				}
				if (btntext.equals("停止检测")) {
					holdboolean = false;
				}

			}
		});
	}

	protected void stopnow() {
		// Gives the button the same restart look as the end of a normal run, but with the finished
		// background and a stopped message in the error color.
		check_click_btn.setText("重新检测");
		check_click_btn.setTextColor(getResources().getColor(
				R.color.xjhui_gd_checknet_succes));
		check_click_btn
				.setBackgroundResource(R.drawable.xjhui_gd_check_button_selector);
		net_check_gif.setVisibility(View.GONE);
		net_check_logoiv.setVisibility(View.GONE);
		check_background
				.setBackgroundResource(R.drawable.xjhui_gd_check_finish_bg);
		check_yellow_pictv.setVisibility(View.VISIBLE);
		check_yellow_pictv.setText("检测已停止");
		check_yellow_pictv.setTextColor(getResources().getColor(
				R.color.xjhui_gd_checknet_error));
		// This is the same adapter reset call that checknow makes before a run.
		checkadapter.setdatas(-1, true, -1, handler, false);
		checkadapter.notifyDataSetChanged();
	}

	protected void checknow() {
		// Switches the button to its stop label and look, and shows the running gif.
		check_click_btn.setText("停止检测");
		check_click_btn.setTextColor(getResources().getColor(
				R.color.xjhui_gd_checknet_stop));
		check_click_btn
				.setBackgroundResource(R.drawable.xjhui_gd_checkstop_button_selector);
		net_check_gif.setVisibility(View.VISIBLE);
		net_check_logoiv.setVisibility(View.GONE);
		check_background.setBackgroundResource(R.drawable.xjhui_gd_check_bg);
		check_yellow_pictv.setVisibility(View.GONE);
		// Resets the adapter and then marks step 0 as started. In the result cases the third
		// argument runs 0 to 4 in step order.
		checkadapter.setdatas(-1, true, -1, handler, false);
		checkadapter.notifyDataSetChanged();
		checkadapter.setdatas(0, false, 1, handler, false);
		checkadapter.notifyDataSetChanged();
		// After a 2-second wait the Handler receives message 1, which is the Wi-Fi step.
		waittimeTodoNextTask(2, 1); // 间隔2s，去执行handler发送的第一个检测点的事务
	}

	// 检测都结束设置的
	protected void setsuccessdata() {
		check_click_btn.setText("重新检测");
		check_click_btn.setTextColor(getResources().getColor(
				R.color.xjhui_gd_checknet_succes));
		check_click_btn
				.setBackgroundResource(R.drawable.xjhui_gd_check_button_selector);
		net_check_gif.setVisibility(View.GONE);
		net_check_logoiv.setVisibility(View.GONE);
		check_background
				.setBackgroundResource(R.drawable.xjhui_gd_check_finish_bg);
		check_yellow_pictv.setVisibility(View.VISIBLE);
		check_yellow_pictv.setText("检测完成");
		check_yellow_pictv.setTextColor(getResources().getColor(
				R.color.xjhui_gd_checknet_succes));
	}

	/**
	 * Uses the same button state as success, but the fail background and the caller's message in
	 * the error color.
	 */
	protected void seterrordata(String error) {
		check_click_btn.setText("重新检测");
		check_click_btn.setTextColor(getResources().getColor(
				R.color.xjhui_gd_checknet_succes));
		check_click_btn
				.setBackgroundResource(R.drawable.xjhui_gd_check_button_selector);
		net_check_gif.setVisibility(View.GONE);
		net_check_logoiv.setVisibility(View.GONE);
		check_background
				.setBackgroundResource(R.drawable.xjhui_gd_check_fail_bg);
		check_yellow_pictv.setVisibility(View.VISIBLE);
		check_yellow_pictv.setText(error);
		check_yellow_pictv.setTextColor(getResources().getColor(
				R.color.xjhui_gd_checknet_error));

	}

	/**
	 * 点击返回按钮关闭本界面
	 */
	private void initback() {
		net_check_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 判断wifi网络的状态是否为CONNECTED，出现异常时返回false。
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean isWIFIConnect(Context context) {
		// Any exception, including one from a null manager or NetworkInfo, is caught, logged and
		// turned into false.
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// The ternary maps the state "CONNECTED" to "Open" and any other state to "Close", so
			// the result is true only when the Wi-Fi state string is exactly "CONNECTED".
			return ("Open".equals(mWifi.getState().toString().equals(
					"CONNECTED") ? "Open" : "Close"));

		} catch (Exception e1) {
			e1.printStackTrace();
			GDLogger.write("GDSDKCDCLogs", "CheckNetActivity isWIFIConnect Exception");
			GDLogger.write("GDSDKCDCLogs", GDLogger.getStackElement(e1));
			GDLogger.write("GDSDKCDCLogs", e1.toString());
			return false;
		}
	}

	// 第2步是否连上校园网，判断我们自定义的sp和ssid是否与当前一致，来确定是在wifi的那个网上（注意自己采集的数据一定是准确的才可以。）
	/**
	 * 使用多线程异步进行判断和耗时的操作；
	 * 
	 */
	private void isschoolwifi() {
		// The task decides the campus-network result off the UI thread. Example: offline gives
		// true; online with a network and a matching stored SP/SSID gives true; every other case
		// gives false.
		m_Task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// When isOnline is false the step counts as passed, and the network and SSID
					// checks are skipped.
					if (!GDAuthCore.isOnline("CNAisw", GDCheckNetActivity.this)) {
						isschoolwifi = true;
					} else {
						boolean isHaveNet = GDEveryThingsUtils
								.isHaveNet(context);
						if (isHaveNet) {
							boolean ishaveSpAndSsid = GDEveryThingsUtils
									.ishaveSpAndSsid(context);
							if (ishaveSpAndSsid) {
								isschoolwifi = true;
							} else {
								isschoolwifi = false;
							}
						} else {
							isschoolwifi = false;
						}
					}
					// If an exception is thrown, this is sent with a false result instead. The
					// handler reads isschoolwifi, which this background thread wrote.
					handler.sendEmptyMessage(222);
				} catch (Exception e) {
					isschoolwifi = false;
					handler.sendEmptyMessage(222);
					GDLogger.write("GDSDKCDCLogs", "CheckNetActivity isschoolwifi Exception");
					GDLogger.write("GDSDKCDCLogs", GDLogger.getStackElement(e));
					GDLogger.write("GDSDKCDCLogs", e.toString());
					e.printStackTrace();
				}
				// The return value only reaches callbackRequest, which ignores it.
				return 333;

			}

			@Override
			protected void onPostExecute(Object result) {
				callbackRequest(result);
			}

			@Override
			protected void onCancelled() {
				m_Task = null;
			}
		};
		// On newer SDK levels the task runs on the shared executor in GDMainUiActivity; otherwise
		// it uses the default execute().
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			m_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
		} else {
			m_Task.execute();
		}
	}

	/**
	 * Clears the finished task reference, whatever the result.
	 */
	private void callbackRequest(Object receiveData) {
		m_Task = null; // 任务结束，释放引用
	}

	// 可否认证的步骤
	private void iscanlogin() {
		// Step 4 decides whether authentication is possible and reports the result through step4
		// and message 444.
		m_Task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					String m_camp_sid = GDPreferencesUtils.getString(GDCheckNetActivity.this, "SID", "0");
					// A stored "SID" of "1" passes the step at once, without a ticket request. The
					// default "0" takes the ticket path.
					if (m_camp_sid.equals("1")) {
						step4 = true;
					} else {
						// This local variable shadows the field of the same name, so the field set
						// by step 2 is left as it is.
						boolean isschoolwifi = GDEveryThingsUtils
								.isschoolwifi(context);
						if (isschoolwifi) {
							GDTicketUtils.doTicket(context, "", true);
						} else {
							// Off the campus network, getUsefulUrl runs before the ticket request.
							GDEveryThingsUtils.getUsefulUrl(context);
							GDTicketUtils.doTicket(context, "", true);
						}
						// The step result comes from the stored "isCanTicket" flag, default false,
						// not from doTicket's return.
						boolean isCanTicket = GDPreferencesUtils.getBoolean(
								context, "isCanTicket", false);
						if (isCanTicket == true) {
							step4 = true;
						} else {
							step4 = false; 
						}
					}
					handler.sendEmptyMessage(444);
				} catch (Exception e) {
					// On an exception the step fails but 444 is still posted, so the chain reaches
					// an end state instead of stalling.
					step4 = false;
					handler.sendEmptyMessage(444);
					GDLogger.write("GDSDKCDCLogs", "CheckNetActivity iscanlogin Exception");
					GDLogger.write("GDSDKCDCLogs", GDLogger.getStackElement(e));
				}
				return 333;

			}

			@Override
			protected void onPostExecute(Object result) {
				callbackRequest(result);
			}

			@Override
			protected void onCancelled() {
				m_Task = null;
			}
		};
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			m_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
		} else {
			m_Task.execute();
		}
	}

	// 10000端口是否可以访问
	private void is10000ok() {

		m_Task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Step 5's result comes straight from step5CheckNet, and message 555 reports
					// it.
					step5 = GDEveryThingsUtils.step5CheckNet(context);
					handler.sendEmptyMessage(555);
				} catch (Exception e) {
					step5 = false;
					handler.sendEmptyMessage(555);
					GDLogger.write("GDSDKCDCLogs", "CheckNetActivity is10000ok Exception");
					GDLogger.write("GDSDKCDCLogs", GDLogger.getStackElement(e));
				}
				return 333;
			}

			@Override
			protected void onPostExecute(Object result) {
				callbackRequest(result);
			}

			@Override
			protected void onCancelled() {
				m_Task = null;
			}
		};
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			m_Task.executeOnExecutor(GDMainUiActivity.gExecutorService);
		} else {
			m_Task.execute();
		}

	}

	/**
	 * Only the most recent delay thread is kept, so onDestroy can interrupt it.
	 */
	private Thread workerThread = null;

	/*** 执行的时间间隔 (单位：秒),和handler发送的值 */
	protected void waittimeTodoNextTask(final int frequency, final int i) {
		workerThread = new Thread() {
			public void run() {
				try {
					// The delay is given in seconds and converted to milliseconds. For example,
					// frequency 2 sleeps 2000 ms.
					sleep(frequency * 1000);
					handler.sendEmptyMessage(i);// 发出要执行的那一步
				} catch (Exception e) {
					GDLogger.write("GDSDKCDCLogs", "CheckNetActivity waittimeTodoNextTask Exception");
					GDLogger.write("GDSDKCDCLogs", GDLogger.getStackElement(e));
					GDLogger.write("GDSDKCDCLogs", e.toString());
					e.printStackTrace();
				}

			}
		};
		workerThread.start(); // 在子线程中等待，不阻塞handler
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity, and
	 * the view updates in handleMessage run there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 第1步。第2步
				boolean isWIFIConnect = isWIFIConnect(GDCheckNetActivity.this);
				checkadapter.setdatas(-1, isWIFIConnect, 0, handler, false);
				checkadapter.notifyDataSetChanged();

				// Whenever stop has been pressed, the stopped state wins over both the next step
				// and the error message. That is why holdboolean is checked in both branches.
				if (isWIFIConnect && holdboolean) {
					checkadapter.setdatas(1, false, 1, handler, false);
					checkadapter.notifyDataSetChanged();
					// Marks step 1 as started and posts message 2 after 1 second.
					waittimeTodoNextTask(1, 2);
				} else {
					if (!holdboolean) {
						holdboolean = true;
						handler.sendEmptyMessage(100); // 跳转到设置线程结束，重新检测的按钮
					} else {
						seterrordata("无线开关配置不正确");
					}
				}
				break;
			case 2:
				// Only starts the background task, which answers later with 222.
				isschoolwifi();// 异步线程执行代码
				break;
			case 222:
				checkadapter.setdatas(-1, isschoolwifi, 1, handler, false);
				checkadapter.notifyDataSetChanged();
				// Same pattern as case 1, one row further on: on success step 2 is marked as
				// started and message 3 follows after 1 second.
				if (isschoolwifi&&holdboolean) {
					checkadapter.setdatas(2, false, 1, handler, false);
					checkadapter.notifyDataSetChanged();
					waittimeTodoNextTask(1, 3);
				} else {
					if (!holdboolean) {
						holdboolean = true;
						handler.sendEmptyMessage(100); // 跳转到设置线程结束，重新检测的按钮
					} else {
						seterrordata("校园无线配置不正确");
					}
				}
				break;
			case 3:// 第3步。第4步
				// Step 3 runs checkip directly on the Handler's thread, not in a task.
				boolean successnet = GDEveryThingsUtils.checkip(GDCheckNetActivity.this);
				checkadapter.setdatas(-1, successnet, 2, handler, false);
				checkadapter.notifyDataSetChanged();
				if (successnet&&holdboolean) {
					checkadapter.setdatas(3, false, 1, handler, false);
					checkadapter.notifyDataSetChanged();
					waittimeTodoNextTask(1, 4);
				} else {
					if (!holdboolean) {
						holdboolean = true;
						handler.sendEmptyMessage(100); // 跳转到设置线程结束，重新检测的按钮
					} else {
						seterrordata("路由检测配置不正确");
					}
				}
				break;
			case 4:// 可否登录
				// Starts the ticket check, which answers with 444.
				iscanlogin(); // 可否认证
				break;
			case 444:
				checkadapter.setdatas(-1, step4, 3, handler, false);
				checkadapter.notifyDataSetChanged();
				if (step4&&holdboolean) {
					checkadapter.setdatas(4, false, 1, handler, false);
					checkadapter.notifyDataSetChanged();
					waittimeTodoNextTask(1, 5);
				} else {
					if (!holdboolean) {
						holdboolean = true;
						handler.sendEmptyMessage(100); // 跳转到设置线程结束，重新检测的按钮
					} else {
						seterrordata("认证服务器不正确");
					}
				}
				break;
			case 5:
				// Starts the final check, which answers with 555.
				is10000ok(); // 10000端口
				break;
			case 555:
				checkadapter.setdatas(-1, step5, 4, handler, false);
				checkadapter.notifyDataSetChanged();
				if (step5&&holdboolean) {
					// Step 5 is the last step, so success ends the run and no further message is
					// posted.
					setsuccessdata();
				} else {
					if (!holdboolean) {
						holdboolean = true;
						handler.sendEmptyMessage(100); // 跳转到设置线程结束，重新检测的按钮
					} else {
						seterrordata("客户端服务器不正确");
					}
				}
				break;
			case 100: // 暂停结束接口
				// The result case that posts 100 always resets holdboolean to true first, so
				// stopnow runs.
				if (holdboolean) {
					stopnow();
				}
				break;

			/**
			 * 以下请求都是在可见范围之类
			 */
			case 20:
				// Codes 20 to 24 each refresh one row, row 0 to 4 by the last digit. They pass
				// true as the final argument, while codes 30 to 34 pass false.
				checkadapter.setdatas(-1, false, 0, handler, true);
				checkadapter.notifyDataSetChanged();
				break;
			case 21:
				checkadapter.setdatas(-1, false, 1, handler, true);
				checkadapter.notifyDataSetChanged();
				break;
			case 22:
				checkadapter.setdatas(-1, false, 2, handler, true);
				checkadapter.notifyDataSetChanged();
				break;
			case 23:
				checkadapter.setdatas(-1, false, 3, handler, true);
				checkadapter.notifyDataSetChanged();
				break;
			case 24:
				checkadapter.setdatas(-1, false, 4, handler, true);
				checkadapter.notifyDataSetChanged();
				break;

			/**
			 * 以下请求都是在不可见范围内
			 */
			case 30:
				checkadapter.setdatas(-1, false, 0, handler, false);
				checkadapter.notifyDataSetChanged();
				break;
			case 31:
				checkadapter.setdatas(-1, false, 1, handler, false);
				checkadapter.notifyDataSetChanged();
				break;
			case 32:
				checkadapter.setdatas(-1, false, 2, handler, false);
				checkadapter.notifyDataSetChanged();
				break;
			case 33:
				checkadapter.setdatas(-1, false, 3, handler, false);
				checkadapter.notifyDataSetChanged();
				break;
			case 34:
				checkadapter.setdatas(-1, false, 4, handler, false);
				checkadapter.notifyDataSetChanged();
				break;

			default:
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the pending delay thread cancels its sleep, so no further step message is
		// posted after the screen closes.
		if (workerThread != null) {
			workerThread.interrupt();
			if (workerThread.isAlive() && !workerThread.isInterrupted()) {
				workerThread.interrupt();
			}
			// Clears the reference so the old thread is not kept.
			workerThread = null;
		}
	}

}
