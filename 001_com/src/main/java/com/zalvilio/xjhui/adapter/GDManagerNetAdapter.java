/*
 * Shows one row per terminal and lets the user force a terminal offline. getView picks a PC or
 * phone icon by type. For rows whose local type is not 1, it shows a button whose click runs
 * loginoutAction for that row. loginoutAction runs the request in a background task and shows a
 * shared progress dialog while it runs. It then reports the outcome to the Handler given to the
 * constructor.
 */
package com.zalvilio.xjhui.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.util.GDLogger;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.GDMainUiActivity;
import com.zalvilio.xjhui.model.GDManagerNetModel;
import com.zalvilio.xjhui.portal.GDTermUtils;
import com.example.portalgd_gd_lib.R;

import java.util.ArrayList;
import java.util.List;

public class GDManagerNetAdapter extends BaseAdapter implements View.OnClickListener{
    
    private List<GDManagerNetModel> datas  = new ArrayList<GDManagerNetModel>();
    private Context context;
    /**
     * This handler receives the outcome of each logout: what 201 with the row position on success,
     * and what 404 with the result code otherwise.
     */
    private Handler m_Handler;
    /**
     * The dialog is created on first use and reused by every later request.
     */
    private ProgressDialog progressDialog;

    public GDManagerNetAdapter(Context context, List<GDManagerNetModel> datas, Handler m_Handler) {
        this.context = context;
        this.datas = datas;
        this.m_Handler = m_Handler;
    }

    @Override
    public int getCount() {
        return datas.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        if(convertView == null){
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.xjhui_gd_internet_terminal_management_item, null);
            hodler.imageView = (ImageView) convertView.findViewById(R.id.manager_pic_iv);
            hodler.textViewSmall1 = (TextView) convertView.findViewById(R.id.manager_phonenum_tv);
            hodler.textViewSmall2 = (TextView) convertView.findViewById(R.id.manager_time_tv);
            hodler.textViewBig = (TextView) convertView.findViewById(R.id.manager_bigtext);
            hodler.button = (Button) convertView.findViewById(R.id.manager_unline_bt);
            convertView.setTag(hodler);
        }else{
            hodler = (ViewHodler) convertView.getTag();
        }
        //设置图标
        int pic = -1;
        // Type 1 gets the PC icon, and every other type value gets the phone icon.
        if(datas.get(position).getType() == 1){
            pic = R.drawable.xjhui_gd_pcpic;
        }else{
            pic = R.drawable.xjhui_gd_phonepic;
        }
        hodler.imageView.setImageResource(pic);
        //设置IP
        hodler.textViewSmall1.setText(datas.get(position).getBigtext());
        hodler.textViewSmall2.setText(datas.get(position).getSmalltext());
        // Local type 1 shows the text view in place of the button, so that row offers no logout
        // action.
        if(datas.get(position).getLocaltype() == 1){
            hodler.textViewBig.setVisibility(View.VISIBLE);
            hodler.button.setVisibility(View.GONE);
        }else{
            hodler.textViewBig.setVisibility(View.GONE);
            hodler.button.setVisibility(View.VISIBLE);
            // Each bind sets a new listener that captures this row's position, so a recycled
            // button acts on the row it currently shows. The ticket is read at click time.
            hodler.button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String ticket = datas.get(position).getTicket();
                    loginoutAction(ticket,position);
                }
            });
        }
        return convertView;
    }
    
    
    class ViewHodler{
        ImageView imageView;//图标
        TextView textViewSmall1;//手机号码 或者电脑ip
        TextView textViewSmall2;//时间
        TextView textViewBig;
        Button button;
    }


    @Override
    public void onClick(View v) {
    }

    
    /**
     * 上网终端管理注销下线用户
     */
    @SuppressLint("NewApi")
    private void loginoutAction(final String ticket, final int position) {
        // The steps run in order: the dialog is shown on the UI thread, the request runs in the
        // background, and then the dialog is hidden and the handler notified on the UI thread.
        AsyncTask<Object, Object, Object> loginoutTask = new AsyncTask<Object, Object, Object>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading();
            }


            @Override
            protected Object doInBackground(Object... params) {
                GDLogger.write("GDSDKCDCLogs", "上网终端管理  loginoutAction");
                String userName = GDPreferencesUtils.getString(context, "UID", "");
                // This sends request code 8 with the stored UID and the row's ticket. The returned
                // int is the result that onPostExecute checks.
                int iResult = GDTermUtils.doTerm(context, 8, userName, ticket); 
                // A result of 200 or 13 triggers exactly one more attempt. Whatever that second
                // call returns is final, even 200 or 13 again.
                if(iResult == 200 || iResult == 13){
                    // retry once
                    iResult = GDTermUtils.doTerm(context, 8, userName, ticket);
                }
                return iResult;
            }
            
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                hideLoading();
                int iResult = 0;
                // The result is the boxed int from doInBackground, read back through its string
                // form, and 0 means success.
                if(Integer.parseInt(result.toString()) == 0) {
                    //注销成功
                    Message msg = new Message();
                    msg.what = 201;
                    // The success message carries the row position, while the failure message
                    // below carries the non-zero result code.
                    iResult = position;
                    msg.obj = iResult;
                    m_Handler.sendMessage(msg);
                }else {
                    // 注销错误
                    Message msg = new Message();
                    msg.what = 404;
                    iResult = Integer.parseInt(result.toString());
                    msg.obj = iResult;
                    m_Handler.sendMessage(msg);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The task runs on the shared executor held by GDMainUiActivity, not on AsyncTask's
            // default one.
            loginoutTask.executeOnExecutor(GDMainUiActivity.gExecutorService);
        } else {
            loginoutTask.execute();
        }
    }
    
    protected void loading() {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("通讯中，请稍后...");
        }
        progressDialog.show();
    }
    
    protected void hideLoading() {
        // Only a showing dialog is dismissed, so this does nothing when no dialog exists yet or it
        // is already hidden.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

}
