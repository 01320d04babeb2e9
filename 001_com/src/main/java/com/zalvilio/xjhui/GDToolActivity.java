/*
 * Shows two lists of tool entries, each built as GDToolModel items and drawn by GDCommonAdapter.
 * setlistdata fills four parallel arrays that describe eight common-tool slots, and their order
 * depends on a feature check. It then turns each slot into one model in mCommonToolList. Two fixed
 * recommended entries come from their own parallel arrays. Both lists are filled once in onCreate
 * before the adapters wrap them. No click handling is set for the entries; only the back image
 * does anything, finishing the activity.
 */
package com.zalvilio.xjhui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvilio.xjhui.adapter.GDCommonAdapter;
import com.zalvilio.xjhui.model.GDToolModel;
import com.zalvilio.xjhui.portal.other.GDEveryThingsUtils;
import com.example.portalgd_gd_lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 使用工具
 * 
 */
public class GDToolActivity extends Activity {
	private Context mContext;
	private ListView mLvCommonTool, mLvRecommendApp;
	private ImageView mIvBack;
	// 实例化listitem
	private List<GDToolModel> mCommonToolList = new ArrayList<GDToolModel>();
	private List<GDToolModel> mRecommendAppList = new ArrayList<GDToolModel>();
	// 存放数据的数组（listview内容）
	private String[] mCommonBigTextArr = new String[8];
	private String[] mCommonSmallTextArr = new String[8];
	private int[] mCommonIconArr = new int[8];
	private int[] mCommonBgArr = new int[8];
	/**
	 * The recommended arrays are also parallel. The loop runs over the length of
	 * mRecommendBigTextArr, so the other three need at least as many elements.
	 */
	private String[] mRecommendBigTextArr = { "翼支付", "院线通" };
	private String[] mRrecommendSmallTextArr = { "最好用的支付","电影票在线订座" };
	private int[] mRecommendIconArr = { R.drawable.xjhui_gd_toolpng1,
			R.drawable.xjhui_gd_toolpng2 };
	private int[] mRecommendBg = { R.drawable.xjhui_gd_look_forward_to_0000000, R.drawable.xjhui_gd_look_forward_to_0000000 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xjhui_gd_activity_tool);
		mLvCommonTool = (ListView) findViewById(R.id.Common_tools);
		mLvRecommendApp = (ListView) findViewById(R.id.recommend_apps);
		mIvBack = (ImageView) findViewById(R.id.tool_back_iv);
		mContext = GDToolActivity.this;
		// The lists are filled before the adapters are built on them, so the first layout already
		// shows every row.
		setlistdata();
		// 生成适配器，item和动态数组对应的元素
		GDCommonAdapter adapter = new GDCommonAdapter(mContext, mCommonToolList);
		GDCommonAdapter adapter2 = new GDCommonAdapter(mContext,
				mRecommendAppList);
		mLvCommonTool.setAdapter(adapter);
		mLvRecommendApp.setAdapter(adapter2);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 生成listView中的条目数据
	 */
	private void setlistdata() {
		mCommonBigTextArr[0] = "上网终端管理";
		mCommonSmallTextArr[0] = "谁偷了我的账号";
		mCommonIconArr[0] = R.drawable.xjhui_gd_toolpic1;
		mCommonBgArr[0] = R.drawable.xjhui_gd_look_forward_to_0000000;
		
		mCommonBigTextArr[1] = "账号信息查询";
		mCommonSmallTextArr[1] = "查询宽带套餐信息";
		mCommonIconArr[1] = R.drawable.xjhui_gd_toolpic2;
		mCommonBgArr[1] = R.drawable.xjhui_gd_look_forward_to_0000000;
		
		mCommonBigTextArr[2] = "网络检测";
		mCommonSmallTextArr[2] = "遇到问题检测一下";
		mCommonIconArr[2] = R.drawable.xjhui_gd_toolpic3;
		mCommonBgArr[2] = R.drawable.xjhui_gd_look_forward_to_0000000;
		
		mCommonBigTextArr[3] = "时长查询";
		mCommonSmallTextArr[3] = "查询已用上网时长";
		mCommonIconArr[3] = R.drawable.xjhui_gd_toolpic4;
		mCommonBgArr[3] = R.drawable.xjhui_gd_look_forward_to_0000000;
		
		// When GDEveryThingsUtils.isShowNewFunction returns true for these enable, white and black
		// preference keys, the slots are: 4 self-service stop/resume, 5 one-click pre-acceptance,
		// 6 speed test, 7 speed boost. Otherwise they are: 4 speed test, 5 speed boost, 6
		// pre-acceptance, 7 blank. The stop/resume entry is the only one that appears in just one
		// branch.
		if(GDEveryThingsUtils.isShowNewFunction(mContext,"SelfStopReplyEnable","SelfStopReplyWhite","SelfStopReplyBlack")){
			mCommonBigTextArr[4] = "自助停复机";
			mCommonSmallTextArr[4] = "停机/复机，不再浪费";
			mCommonIconArr[4] = R.drawable.xjhui_gd_ic_tool_stop_machine;
			mCommonBgArr[4] = R.drawable.xjhui_gd_look_forward_to_0000000;
			
			mCommonBigTextArr[5] = "一键预受理";
			mCommonSmallTextArr[5] = "在线报装，无需营业厅排队等候";
			mCommonIconArr[5] = R.drawable.xjhui_gd_toolpic7;
			mCommonBgArr[5] = R.drawable.xjhui_gd_look_forward_to;
			
			mCommonBigTextArr[6] = "网络测速";
			mCommonSmallTextArr[6] = "网速不给力测一测";
			mCommonIconArr[6] = R.drawable.xjhui_gd_toolpic5;
			mCommonBgArr[6] = R.drawable.xjhui_gd_look_forward_to;
					
			mCommonBigTextArr[7] = "一键提速";
			mCommonSmallTextArr[7] = "体验飞一般的网速";
			mCommonIconArr[7] = R.drawable.xjhui_gd_toolpic6;
			mCommonBgArr[7] = R.drawable.xjhui_gd_look_forward_to;
		}else{
			mCommonBigTextArr[4] = "网络测速";
			mCommonSmallTextArr[4] = "网速不给力测一测";
			mCommonIconArr[4] = R.drawable.xjhui_gd_toolpic5;
			mCommonBgArr[4] = R.drawable.xjhui_gd_look_forward_to;
			
			mCommonBigTextArr[5] = "一键提速";
			mCommonSmallTextArr[5] = "体验飞一般的网速";
			mCommonIconArr[5] = R.drawable.xjhui_gd_toolpic6;
			mCommonBgArr[5] = R.drawable.xjhui_gd_look_forward_to;
			
			mCommonBigTextArr[6] = "一键预受理";
			mCommonSmallTextArr[6] = "在线报装，无需营业厅排队等候";
			mCommonIconArr[6] = R.drawable.xjhui_gd_toolpic7;
			mCommonBgArr[6] = R.drawable.xjhui_gd_look_forward_to;
			
			// Without the extra entry the eighth slot still becomes a row. It has empty texts and
			// the placeholder drawable for both icon and background, so the list always has eight
			// rows.
			mCommonBigTextArr[7] = "";
			mCommonSmallTextArr[7] = "";
			mCommonIconArr[7] = R.drawable.xjhui_gd_look_forward_to_0000000;
			mCommonBgArr[7] = R.drawable.xjhui_gd_look_forward_to_0000000;
		}
		
		// Each index becomes one model appended in order, so an adapter position equals the slot
		// number assigned above.
		for (int i = 0; i < mCommonBigTextArr.length; i++) {
			GDToolModel item = new GDToolModel();
			item.setBigtext(mCommonBigTextArr[i]);
			item.setSmalltext(mCommonSmallTextArr[i]);
			item.setToolpic(mCommonIconArr[i]);
			item.setToolbg(mCommonBgArr[i]);
			mCommonToolList.add(item);
		}
		// The recommended rows are built the same way, one model per index of the recommended
		// arrays.
		for (int i = 0; i < mRecommendBigTextArr.length; i++) {
			GDToolModel item = new GDToolModel();
			item.setBigtext(mRecommendBigTextArr[i]);
			item.setSmalltext(mRrecommendSmallTextArr[i]);
			item.setToolpic(mRecommendIconArr[i]);
			item.setToolbg(mRecommendBg[i]);
			mRecommendAppList.add(item);
		}
	}
}
