/*
 * Drives a fixed five-row list of network checks, with each row's title, description, icon and
 * error text taken from parallel arrays by position. setdatas supplies the state; getView first
 * resets a row to "waiting" and then applies that state. While num is not -1, a check is running:
 * rows before num show the passed icon and row num shows the animated GIF. When num is -1, the run
 * is over and oknum marks where it stopped. Rows before oknum show passed, rows after it show
 * waiting, and row oknum shows passed if isok is true. Otherwise row oknum shows an X plus a
 * checkbox that expands the error guide and reports toggles to the handler.
 */
package com.zalvilio.xjhui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.example.portalgd_gd_lib.R;

public class GDCheckNetAdapter extends BaseAdapter implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private Context context;
	/**
	 * The value -1 means no check is running; getView then takes the finished-run branch, using
	 * isok and oknum.
	 */
	private int num = -1;
	private boolean isok = true;
	/**
	 * When both num and oknum are -1, no branch changes anything, so every row stays in the
	 * waiting state set by the reset.
	 */
	private int oknum = -1;
	Handler handler;
	private boolean isopenOrclose=false;
	/**
	 * Each of these arrays must have as many entries as checktext1, because getCount uses its
	 * length and getView indexes all of them with the same position.
	 */
	String[] checktext1 = { "无线开关检测", "校园无线检测", "路由检测", "认证服务器连通性检测","客户端服务器连通性检测" };
	String[] checktext2 = { "检测是否已开启手机无线", "检测是否已连接校园无线", "检测是否路由", "检测是否能连接认证服务器", "检测是否能转到校园官网" };
	int[] checkpic = { R.drawable.xjhui_gd_checklogo1, R.drawable.xjhui_gd_checklogo2,
			R.drawable.xjhui_gd_checklogo3, R.drawable.xjhui_gd_checklogo4, R.drawable.xjhui_gd_checklogo5 };
	String[] errortext1 = { "无线开关检测有问题", "校园无线检测有问题", "路由检测有问题", "认证服务器连通性检测有问题","客户端服务器连通性检测有问题" };
	String[] errortext2 = { "1. 请打开“设置”-无线局域网，将无线局域网开关打开", "1. 请打开“设置”-无线局域网，将无线局域网开关打开",
			"1. 请无线路由器管理页面中关闭DHCP服务", "1. 请连接校园无线网络", "1. 请连接校园无线网络" };
	String[] errortext3 = { "", "2. 请选择校园无线SSID连接",
			"2. 将接入网线接入LAN接口，以桥接方式接入校园网", "2. 无线网络请使用DHCP获取IP地址，不要手动指定",
			"2. 无线网络请使用DHCP获取IP地址，不要手动指定" };
	public GDCheckNetAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * @param isopenOrclose  true表示打开  false表示关闭
	 */
	public void setdatas(int num,boolean isok,int oknum,Handler handler,boolean isopenOrclose){
		this.num=num;
		this.isok=isok;
		this.oknum=oknum;
		this.handler=handler;
		this.isopenOrclose=isopenOrclose;
		
	}
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(isChecked){
			
			// The message's what code carries the failed row plus an offset: for example, with
			// oknum 2, checking sends 22 and unchecking sends 32.
			handler.sendEmptyMessage(oknum+20);
		}else{
			
			handler.sendEmptyMessage(oknum+30);
		}
	}
	
	@Override
	public int getCount() {
		return checktext1.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		// Views are looked up and the GIF is loaded only when a row is first inflated; recycled
		// rows reuse the holder kept in the tag.
		if (convertView == null) {
			hodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.xjhui_gd_wait_check_item, null);
			hodler.textViewBig1 = (TextView) convertView.findViewById(R.id.check_big_tv);
			hodler.imageView1 = (ImageView) convertView.findViewById(R.id.check_item_pic_iv);
			hodler.textViewSmall1 = (TextView) convertView.findViewById(R.id.check_small_tv);
			hodler.gifView1 = (GifView) convertView.findViewById(R.id.checking_gif_iv);
			hodler.gifView1.setGifImageType(com.ant.liao.GifView.GifImageType.COVER);
			hodler.gifView1.setGifImage(R.drawable.xjhui_gd_checkinggif1);
			hodler.gifView1.setVisibility(View.GONE);
			hodler.quiteView1 = (LinearLayout) convertView.findViewById(R.id.checking_iv);
			
			hodler.smallLogo=(CheckBox) convertView.findViewById(R.id.check_open_or_close_iv);
			hodler.errorGuide=(LinearLayout) convertView.findViewById(R.id.check_open_content);
			
			hodler.check_yellow_tv=(TextView)convertView.findViewById(R.id.check_yellow_tv);
			
			hodler.texterror1=(TextView) convertView.findViewById(R.id.texterror1);
			hodler.texterror2=(TextView) convertView.findViewById(R.id.texterror2);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		int i = position;
		
		hodler.textViewBig1.setText(checktext1[i]);
		hodler.imageView1.setImageResource(checkpic[i]);
		hodler.textViewSmall1.setText(checktext2[i]);
		hodler.check_yellow_tv.setText(errortext1[i]);
		hodler.texterror1.setText(errortext2[i].trim());
		hodler.texterror2.setText(errortext3[i].trim());
		// This reset runs on every bind so that a recycled row never keeps the GIF, checkbox or
		// guide from the position it showed before.
		hodler.quiteView1.setVisibility(View.VISIBLE);
		hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_wait_check);
		hodler.gifView1.setVisibility(View.GONE);
		hodler.smallLogo.setVisibility(View.GONE);
		hodler.errorGuide.setVisibility(View.GONE);
		if (num != -1) {
			
			// For example, with num 2, rows 0 and 1 get the passed icon, row 2 swaps the icon area
			// for the GIF, and rows 3 and 4 keep the waiting reset.
			if (num > i) {
				hodler.quiteView1.setVisibility(View.VISIBLE);
				hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_check_jj);
				hodler.gifView1.setVisibility(View.GONE);
			}
			if (num == i) {
				
				hodler.quiteView1.setVisibility(View.GONE);
				hodler.gifView1.setVisibility(View.VISIBLE);
			}

		} else {
			if(isok){
				
				if(oknum!=-1){
					if(oknum>i){//当前小于OK值 显示屏放图标
						hodler.quiteView1.setVisibility(View.VISIBLE);
						hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_check_jj);
						hodler.gifView1.setVisibility(View.GONE);
					}
					if(oknum<i){//当前大于OK值 显示还感叹号，没有gif
						hodler.quiteView1.setVisibility(View.VISIBLE);
						hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_wait_check);
						hodler.gifView1.setVisibility(View.GONE);
					}
					// On success the stopping row also counts as passed. For example, with oknum 4
					// and isok true, all five rows show the passed icon.
					if(oknum==i){
						hodler.quiteView1.setVisibility(View.VISIBLE);
						hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_check_jj);
						hodler.gifView1.setVisibility(View.GONE);
						hodler.smallLogo.setVisibility(View.GONE);
					}
				
				}
			}else{
				if(oknum!=-1){
					if(oknum>i){//当前小于OK值 显示屏放图标
						hodler.quiteView1.setVisibility(View.VISIBLE);
						hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_check_jj);
						hodler.gifView1.setVisibility(View.GONE);
					}
					if(oknum<i){//当前大于OK值 显示还感叹号，没有gif
						hodler.quiteView1.setVisibility(View.VISIBLE);
						hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_wait_check);
						hodler.gifView1.setVisibility(View.GONE);
					}
					// Only the failed row gets the checkbox and its listener, so onCheckedChanged
					// always reports against oknum.
					if(oknum==i){//双叉的X号
						hodler.quiteView1.setVisibility(View.VISIBLE);
						hodler.quiteView1.setBackgroundResource(R.drawable.xjhui_gd_check_x);
						hodler.gifView1.setVisibility(View.GONE);
						hodler.smallLogo.setVisibility(View.VISIBLE);
						hodler.smallLogo.setOnCheckedChangeListener(this);
						// When isopenOrclose is true, the checkbox shows the close image and the
						// error guide is expanded; when false, it shows the open image and the
						// guide stays hidden.
						if(isopenOrclose){
							hodler.smallLogo.setBackgroundResource(R.drawable.xjhui_gd_check_close);
							hodler.errorGuide.setVisibility(View.VISIBLE);
						}else{
							hodler.smallLogo.setBackgroundResource(R.drawable.xjhui_gd_check_open);
							hodler.errorGuide.setVisibility(View.GONE);
						}
						
					}
				}
			}
	}
		return convertView;
	}

	class ViewHodler {
		LinearLayout quiteView1;
		ImageView imageView1;
		TextView textViewBig1;
		TextView textViewSmall1;
		GifView gifView1;
		LinearLayout errorGuide;
		CheckBox smallLogo;
		TextView check_yellow_tv;
		TextView texterror1;
		TextView texterror2;
	}

	@Override
	public void onClick(View v) {
		
	}

	
}
