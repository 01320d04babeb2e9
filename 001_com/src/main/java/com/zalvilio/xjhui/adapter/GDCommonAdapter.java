/*
 * Lays out a list of tools two to a row for an Android list view and sends a tap on a tool to a
 * screen or a web page. getCount turns the tool count into a row count. getView for row n fills
 * the left slot from tool 2n and the right slot from tool 2n+1, and reuses row views through a
 * holder kept in each row's tag. Each filled slot's container gets this adapter as its click
 * listener and the tool's big text as its tag. onClick picks the destination by comparing that tag
 * with fixed labels, so a label must match a tool's big text exactly.
 */
package com.zalvilio.xjhui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.GDAccountDataActivity;
import com.zalvilio.xjhui.GDCheckNetActivity;
import com.zalvilio.xjhui.GDLoginActivity;
import com.zalvilio.xjhui.GDManagerInternetActivity;
import com.zalvilio.xjhui.GDQueryTimeActivity;
import com.zalvilio.xjhui.GDStopMachineActivity;
import com.zalvilio.xjhui.model.GDToolModel;
import com.example.portalgd_gd_lib.R;

import java.util.ArrayList;
import java.util.List;

public class GDCommonAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * The constructor replaces this empty list with the caller's list reference, so the adapter
     * reads the caller's list itself and not a copy.
     */
    private List<GDToolModel> datas = new ArrayList<GDToolModel>();
    private Context mContext;

    public GDCommonAdapter(Context mContext, List<GDToolModel> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // two tools per row
        int c = datas.size();
        // This rounds up: 5 tools give 5/2+1 = 3 rows, and 4 tools give 4/2 = 2 rows.
        return c % 2 == 0 ? (c / 2) : (c / 2 + 1);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only when a row is first inflated.
        if(convertView == null){
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xjhui_gd_tool_item, null);
            hodler.lookforward1 = (RelativeLayout) convertView.findViewById(R.id.tool_item_lookforward1);
            hodler.lookforward2 = (RelativeLayout) convertView.findViewById(R.id.tool_item_lookforward2);
            hodler.textViewBig1 = (TextView) convertView.findViewById(R.id.tool_item_left_tv1);
            hodler.textViewBig2 = (TextView) convertView.findViewById(R.id.tool_item_right_tv1);
            hodler.imageView1 = (ImageView) convertView.findViewById(R.id.tool_item_left_iv);
            hodler.imageView2 = (ImageView) convertView.findViewById(R.id.tool_item_right_iv);
            hodler.textViewSmall1 = (TextView) convertView.findViewById(R.id.tool_item_left_tv2);
            hodler.textViewSmall2 = (TextView) convertView.findViewById(R.id.tool_item_right_tv2);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }
        // These defaults mark an empty slot. A value of -1 means no resource, and the view for
        // that field is left as it is below, except that an empty right slot is cleared.
        String bigtext1 = "";
        String bigtext2 = "";
        int toolpic1 = -1;
        int toolpic2 = -1;
        String smalltext1 = "";
        String smalltext2 = "";
        int toolbg1 = -1;
        int toolbg2 = -1;
        // Both slots are filled only while the right index 2n+1 is inside the list. When it equals
        // the size, only the left tool is filled. The right slot keeps its defaults, so its texts
        // are set to "" and its image, background, listener and tag are cleared.
        if(position * 2 + 1 < datas.size()){
            bigtext1 = datas.get(position * 2).getBigtext();
            bigtext2 = datas.get(position * 2 + 1).getBigtext();
            toolpic1 = datas.get(position * 2).getToolpic();
            toolpic2 = datas.get(position * 2 + 1).getToolpic();
            smalltext1 = datas.get(position * 2).getSmalltext();
            smalltext2 = datas.get(position * 2 + 1).getSmalltext();
            toolbg1 = datas.get(position * 2).getToolbg();
            toolbg2 = datas.get(position * 2 + 1).getToolbg();
        }else if(position * 2 + 1 == datas.size()){
            bigtext1 = datas.get(position * 2).getBigtext();
            toolpic1 = datas.get(position * 2).getToolpic();
            smalltext1 = datas.get(position * 2).getSmalltext();
            toolbg1 = datas.get(position * 2).getToolbg();
        }
        // The defaults are empty strings, so a null here can only come from a model getter, and in
        // that case the view keeps its old text.
        if(bigtext1 !=null){
            hodler.textViewBig1.setText(bigtext1);
        }
        if(bigtext2 !=null){
            hodler.textViewBig2.setText(bigtext2);
        }
        if(toolpic1 != -1){
            hodler.imageView1.setImageResource(toolpic1);
        }
        if(toolpic2 != -1){
            hodler.imageView2.setImageResource(toolpic2);
        }
        if(smalltext1 != null){
            hodler.textViewSmall1.setText(smalltext1);
        }
        if(smalltext2 != null){
            hodler.textViewSmall2.setText(smalltext2);
        }
        // A slot gets a click listener only when it has a background. Its tag, the big text, is
        // the key that onClick matches on.
        if(toolbg1 != -1){
            hodler.lookforward1.setBackgroundResource(toolbg1);
            hodler.lookforward1.setOnClickListener(this);
            hodler.lookforward1.setTag(bigtext1);
        }
        if(toolbg2 != -1){
            hodler.lookforward2.setBackgroundResource(toolbg2);
            hodler.lookforward2.setOnClickListener(this);
            hodler.lookforward2.setTag(bigtext2);
        }else{
            hodler.imageView2.setImageDrawable(null);
            hodler.lookforward2.setBackgroundResource(0);
            hodler.lookforward2.setOnClickListener(null);
            hodler.lookforward2.setTag(null);
        }
        return convertView;
    }

    class ViewHodler{
        RelativeLayout lookforward1;
        RelativeLayout lookforward2;
        TextView textViewBig1;
        TextView textViewBig2;
        ImageView imageView1;
        ImageView imageView2;
        TextView textViewSmall1;
        TextView textViewSmall2;
    }

    @Override
    public void onClick(View v) {
        // This label and two more below open their screen only while a session is stored. SID in
        // the GDSDKCDCLogs preferences must differ from its default "0", and the WifiInfo
        // preference must be non-empty. If either check fails, the login screen opens.
        if("上网终端管理".equals(v.getTag().toString())){//终端管理
            SharedPreferences settings = mContext.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);// 私有模式
            String sessionId = settings.getString("SID", "0");
            if(!sessionId.equals("0")){
                if("".equals(GDPreferencesUtils.getString(mContext, "WifiInfo",""))){
                    Intent intent = new Intent(mContext, GDLoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, GDManagerInternetActivity.class);
                    mContext.startActivity(intent);
                }
            }else{
                Intent intent = new Intent(mContext, GDLoginActivity.class);
                mContext.startActivity(intent);
            }
        }
        // This block runs the same session check as above, but its target is the account data
        // screen.
        if("账号信息查询".equals(v.getTag().toString())){//账号信息查询
            SharedPreferences settings = mContext.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);// 私有模式
            String sessionId = settings.getString("SID", "0");
            if(!sessionId.equals("0")){
                if("".equals(GDPreferencesUtils.getString(mContext, "WifiInfo",""))){
                    Intent intent = new Intent(mContext, GDLoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, GDAccountDataActivity.class);
                    mContext.startActivity(intent);
                }
            }else{
                Intent intent = new Intent(mContext, GDLoginActivity.class);
                mContext.startActivity(intent);
            }
        }
        // The network check screen opens without any session check, and so does the stop-machine
        // screen further down.
        if("网络检测".equals(v.getTag().toString())){//网络检测
            Intent intent = new Intent(mContext, GDCheckNetActivity.class);
            mContext.startActivity(intent);
        }
        // This block runs the same session check again, with the time query screen as its target.
        if ("时长查询".equals(v.getTag().toString())) {
            SharedPreferences settings = mContext.getSharedPreferences("GDSDKCDCLogs", Context.MODE_PRIVATE);// 私有模式
            String sessionId = settings.getString("SID", "0");
            if (!sessionId.equals("0")) {
                if("".equals(GDPreferencesUtils.getString(mContext, "WifiInfo",""))){
                    Intent intent = new Intent(mContext, GDLoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, GDQueryTimeActivity.class);
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mContext, GDLoginActivity.class);
                mContext.startActivity(intent);
            }
        }
        if ("自助停复机".equals(v.getTag().toString())) {
            Intent intent = new Intent(mContext, GDStopMachineActivity.class);
            mContext.startActivity(intent);
        }
        // This label and the next open an external web page through ACTION_VIEW, so the app that
        // handles the link starts, not an activity of this app.
        if ("翼支付".equals(v.getTag().toString())) {
            Uri uri = Uri.parse("https://www.bestpay.com.cn/mobileclient/home");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(it);
        }
        if ("院线通".equals(v.getTag().toString())) {
            Uri uri = Uri.parse("http://activity.189mv.cn:8000/wap/sms/index.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(it);
        }
    }
}
