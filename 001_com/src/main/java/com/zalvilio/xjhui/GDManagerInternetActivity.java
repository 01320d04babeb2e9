/*
 * Shows the user's internet terminals, built from the result of a background portal query.
 * onCreate hides both layouts and starts queryData, which calls GDQueryUtils.doQuery with the
 * stored UID. On result 0 it sets isok; on any other code it stores an error text and raises an
 * alert through m_Handler. Either way it posts message 200 to Handler. Handler then either parses
 * the "querylist" preference into datas, builds the list and wires the reset-password button, or
 * shows the error layout. m_Handler is handed to the adapter; its 201 and 404 branches remove a
 * row or report a failed offline action.
 */
package com.zalvilio.xjhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.msgs.Shows;
import com.zalvilio.util.GDHelper;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.adapter.GDManagerNetAdapter;
import com.zalvilio.xjhui.model.GDManagerNetModel;
import com.zalvilio.xjhui.portal.GDAuthCode;
import com.zalvilio.xjhui.portal.GDQueryUtils;
import com.example.portalgd_gd_lib.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 上网端管理
 */
@SuppressLint("NewApi")
public class GDManagerInternetActivity extends Activity {
	/**
	 * listview
	 */
	private ListView ternminal_manager_listview;
	/**
	 * 返回按钮
	 */
	private ImageView ternminal_manager_back_iv;
	/**
	 * 重置密码按钮
	 */
	private Button manager_resetpwd_bt;
	/**
	 * 装上网端的数据
	 */
	List<GDManagerNetModel> datas = new ArrayList<GDManagerNetModel>();
	private Context mContext;
	GDManagerNetAdapter adapter;
	LinearLayout manager_llinear;// 所有正常的显示布局
	LinearLayout manager_error_llinear;// 查询回来是空的布局
	private GDHelper mHelper;
	/**
	 * Written on the main thread in onPostExecute just before message 200 is posted, so Handler
	 * always reads the latest query's outcome.
	 */
	private boolean isok=false;//查询是否成功
	/**
	 * Left empty, Handler falls back to the generic network-failure text.
	 */
	private String errormsg="";//查询的错误信息
	// 界面查询完后更新主界面的handler
	private Handler Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The same message 200 is sent on success and on failure; isok alone picks which
			// layout becomes visible.
			if (msg.what == 200) {
				if(isok){
					manager_llinear.setVisibility(View.VISIBLE);
					manager_error_llinear.setVisibility(View.GONE);
					// 找到onLineListView的实例
					ternminal_manager_listview = (ListView) findViewById(R.id.ternminal_manager_listview);
					// 获取数据
					getdata();
					// 设置Adapter
					setadapter();
					// 绑定id
					findviewbyid();
					// 设置button监听
					setonclick();
				}else{
					// On failure, setadapter and setonclick never run, so adapter and
					// manager_resetpwd_bt stay null.
					manager_llinear.setVisibility(View.GONE);
					manager_error_llinear.setVisibility(View.VISIBLE);
					TextView typetext = (TextView) findViewById(R.id.manager_test_error);
					// An empty errormsg means getErrorDesc gave nothing usable, so the default
					// wording is shown.
					if("".equals(errormsg))
						typetext.setText("获取数据失败，请检测网络");
					else
						typetext.setText(errormsg);
				}
				
			}
			super.handleMessage(msg);
		}

	};
	// 显示下线信息的handle
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				try {
					// msg.obj is the String built by sendMsg; a failing alert is only logged.
					alert(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 下线通知列表
			if (msg.what == 201) {
				// 下线成功 就将下线的数据从listdata里面移除

				int index = (Integer) msg.obj;
				// index was unboxed to int, so this calls remove(int) and drops the row at that
				// position, not an equal object.
				datas.remove(index);
				adapter.notifyDataSetChanged();
				Toast.makeText(GDManagerInternetActivity.this, "下线成功", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 404) {
				int code = (Integer) msg.obj;
				// Duration 1 is the value of Toast.LENGTH_LONG.
				Toast.makeText(GDManagerInternetActivity.this,
						"下线失败，请重新进入该功能，错误码是 ： " + code, 1).show();
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_internet_terminal_management);
		mHelper = new GDHelper(this);
		mContext = this;
		manager_llinear = (LinearLayout) findViewById(R.id.manager_llinear);
		manager_error_llinear = (LinearLayout) findViewById(R.id.manager_error_llinear);
		// Both layouts stay hidden until the query result arrives, so only the loading dialog is
		// seen.
		manager_llinear.setVisibility(View.GONE);
		manager_error_llinear.setVisibility(View.GONE);
		// 初始化backbutton
		ternminal_manager_back_iv = (ImageView) findViewById(R.id.ternminal_manager_back_iv);
		// 设置监听
		initback();
		// 查询上网端数据
		queryData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the preference that getdata reads, so a later visit cannot parse this visit's
		// entries.
		GDPreferencesUtils.putString(this, "querylist", "");
	}

	/**
	 * 获取查询的数据数据
	 */
	private void getdata() {
		// 采用gson解析将字符串转换成list
		String info = GDPreferencesUtils.getString(this, "querylist", "");
		// Replaces datas with a new list. The TypeToken carries the generic element type that
		// plain List.class would lose.
		datas = new Gson().fromJson(info,
				new TypeToken<List<GDManagerNetModel>>() {
		}.getType());
	}

	/**
	 * 从接口中获取数据
	 */
	private void queryData() {
		AsyncTask<Object, Object, Object> doQuery = new AsyncTask<Object, Object, Object>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mHelper.showLoading("通讯中，请稍后...");
			}

			@Override
			protected Object doInBackground(Object... params) {
				String uid = GDPreferencesUtils.getString(GDManagerInternetActivity.this, "UID", "");
				int code=GDQueryUtils.doQuery(GDManagerInternetActivity.this, uid);
				// A first result of 200 or 13 triggers one more query, and that second code is
				// returned whatever it is. For example, 13 then 0 counts as success, while 13 then
				// 13 goes to the error path.
				if(code==200||code==13){
					/**
					 * 返回码为200或13时重新查询一次
					 */
					return	GDQueryUtils.doQuery(GDManagerInternetActivity.this, uid);
				}
				return code;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				mHelper.hideLoading();
				// result is the boxed Integer from doInBackground; parsing its text turns it back
				// into an int.
				int code=Integer.parseInt(result.toString());
				// Only 0 counts as success.
				if (code==0) {
					isok=true;
					Handler.sendEmptyMessage(200);
				} else {
					isok=false;
					// The description is used twice: as a popup alert now, and as the error-layout
					// text once message 200 is handled.
					String des=GDAuthCode.getErrorDesc(code);
					errormsg=des;
					sendMsg(des);
					Handler.sendEmptyMessage(200);
				}

			}

		};
		// From Honeycomb onward the task runs on the shared GDMainUiActivity.gExecutorService;
		// older systems use the default execute.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			doQuery.executeOnExecutor(GDMainUiActivity.gExecutorService);

		} else {
			doQuery.execute();
		}
	}

	/**
	 * 设置adapter
	 */
	private void setadapter() {
		// m_Handler is passed in so the adapter can post 201 (row index) and 404 (error code) back
		// to this screen.
		adapter = new GDManagerNetAdapter(GDManagerInternetActivity.this,
				datas, m_Handler);
		// 添加列表底部布局
		ternminal_manager_listview.addFooterView(LayoutInflater.from(
				GDManagerInternetActivity.this).inflate(
				R.layout.xjhui_gd_internet_terminal_management_bottom, null));
		// The footer was added just before this call; older ListView versions reject addFooterView
		// after setAdapter.
		ternminal_manager_listview.setAdapter(adapter);
	}

	/**
	 * 设置监听
	 */
	private void initback() {
		ternminal_manager_back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 绑定id
	 */
	private void findviewbyid() {
		manager_resetpwd_bt = (Button) findViewById(R.id.manager_resetpwd_bt);
	}

	/**
	 * 设置监听 修改密码
	 */
	private void setonclick() {
		// manager_resetpwd_bt is only bound by findviewbyid, so this must run after it, as Handler
		// does.
		manager_resetpwd_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						GDModifyPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Routes the text through m_Handler's what-3 branch so the alert is shown on the main thread.
	 */
	private void sendMsg(String msg) {
		Message message = new Message();
		message.what = 3;
		message.obj = msg;
		m_Handler.sendMessage(message);
	}

	private void alert(String msg) {
		Shows.alert(this, "温馨提示", msg);
	}
}
