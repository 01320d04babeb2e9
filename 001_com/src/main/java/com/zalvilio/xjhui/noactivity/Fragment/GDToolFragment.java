/*
 * An Activity, despite its name, that shows two ListViews of tool entries: a common-tools list and
 * a recommended-apps list. onCreate binds the views, then setlistdata turns the parallel label,
 * icon and background arrays into GDToolModel rows. Next, setadapter wraps each row list in a
 * GDCommonAdapter. The back image finishes the activity. A Handler turns show-message messages
 * into alert dialogs.
 */
package com.zalvilio.xjhui.noactivity.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvilio.msgs.Shows;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.xjhui.adapter.GDCommonAdapter;
import com.zalvilio.xjhui.model.GDToolModel;
import com.example.portalgd_gd_lib.R;

import java.util.ArrayList;
import java.util.List;

public class GDToolFragment extends Activity  {

	private ListView Common_tools;
	private ListView recommend_apps;
	private ImageView tool_back_iv;
	/**
	 * Row lists for the two ListViews, filled once in setlistdata with one model per array index.
	 */
	List<GDToolModel> common_tools_list = new ArrayList<GDToolModel>();
	List<GDToolModel> recommend_apps_toollist = new ArrayList<GDToolModel>();
	// ------------------------------------------
	private Handler m_Handler = new Handler() {
		// Only messages whose what equals GDConstant.Handler_ShowMessage are shown. Their obj must
		// be non-null, because toString is called on it. Other codes get only the default
		// handling.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == GDConstant.Handler_ShowMessage) {
				alert(msg.obj.toString());
			}
			super.handleMessage(msg);
	};
	};
	/**
	 * The four common arrays are parallel. setlistdata reads index i from each while looping to
	 * commonbigtext.length, so every array needs at least as many entries as commonbigtext (eight
	 * here), or an ArrayIndexOutOfBoundsException follows.
	 */
	String[] commonbigtext = {"上网终端管理","账号信息查询","网络检测","时长查询","网络测速","一键提速","一键预受理",""};
	String[] commonsmalltext = {"谁偷了我的账号","查询宽带套餐信息","遇到问题检测一下","查询已用上网时长","网速不给力测一测","体验飞一般的网速","在线报装，无需营业厅排队等候",""};
	int[] commonpic = {R.drawable.xjhui_gd_toolpic1,R.drawable.xjhui_gd_toolpic2,R.drawable.xjhui_gd_toolpic3,R.drawable.xjhui_gd_toolpic4,R.drawable.xjhui_gd_toolpic5,R.drawable.xjhui_gd_toolpic6,R.drawable.xjhui_gd_toolpic7,R.drawable.xjhui_gd_look_forward_to_0000000};
	int[] commonbg = {R.drawable.xjhui_gd_look_forward_to_0000000,R.drawable.xjhui_gd_look_forward_to_0000000,R.drawable.xjhui_gd_look_forward_to_0000000,R.drawable.xjhui_gd_look_forward_to_0000000,R.drawable.xjhui_gd_look_forward_to,R.drawable.xjhui_gd_look_forward_to,R.drawable.xjhui_gd_look_forward_to,R.drawable.xjhui_gd_look_forward_to_0000000};
	/**
	 * The same parallel-length rule holds for the two-entry recommend arrays.
	 */
	String[] recommendbigtext = {"翼支付","院线通"};
	String[] recommendsmalltext = {"最好用的支付","电影票在线订座"};
	int[] recommendpic = {R.drawable.xjhui_gd_toolpng1,R.drawable.xjhui_gd_toolpng2};
	int[] recommendbg = {R.drawable.xjhui_gd_look_forward_to_0000000,R.drawable.xjhui_gd_look_forward_to_0000000};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_tool);
		Common_tools = (ListView)findViewById(R.id.Common_tools);
		recommend_apps = (ListView)findViewById(R.id.recommend_apps);
		tool_back_iv = (ImageView) findViewById(R.id.tool_back_iv);
		// The lists are filled before the adapters are built, so each ListView starts with all its
		// rows.
		setlistdata();
		setadapter();
		
		tool_back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void setadapter() {
		// Both ListViews use the GDCommonAdapter type, each with its own row list.
		GDCommonAdapter commonadapter = new GDCommonAdapter(GDToolFragment.this,common_tools_list);
		GDCommonAdapter recommendadapter = new GDCommonAdapter(GDToolFragment.this,recommend_apps_toollist);
		Common_tools.setAdapter(commonadapter);
		recommend_apps.setAdapter(recommendadapter);
	}

	private void setlistdata() {
		// For example, i = 4 builds a model from commonbigtext[4], commonsmalltext[4],
		// commonpic[4] and commonbg[4] and appends it as the fifth row.
		for(int i = 0;i < commonbigtext.length;i ++){
			GDToolModel toolmodel = new GDToolModel();
			toolmodel.setBigtext(commonbigtext[i]);
			toolmodel.setSmalltext(commonsmalltext[i]);
			toolmodel.setToolpic(commonpic[i]);
			toolmodel.setToolbg(commonbg[i]);
			common_tools_list.add(toolmodel);
		}
		for(int i = 0;i < recommendbigtext.length;i ++){
			GDToolModel toolmodel = new GDToolModel();
			toolmodel.setBigtext(recommendbigtext[i]);
			toolmodel.setSmalltext(recommendsmalltext[i]);
			toolmodel.setToolpic(recommendpic[i]);
			toolmodel.setToolbg(recommendbg[i]);
			recommend_apps_toollist.add(toolmodel);
		}
	}
	/**
	 * Shows msg in a dialog through Shows.alert, always with the same fixed title string.
	 */
	private void alert(String msg) {

		Shows.alert(this, "天翼校园客户端", msg);
	}

}
