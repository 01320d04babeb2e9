/*
 * A frameless dialog that inflates the given layout when it is first created. On API 19 and above,
 * unless the device check fails, it makes the status bar translucent. A tap on the layout's root
 * view dismisses it, and `getContentView` returns null until `onCreate` has run, which happens on
 * first show.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.DeviceUtils;

public class LayoutDialog extends Dialog {
	private Context context ;
	private int layoutId ;
	private View contentView;

	public LayoutDialog(Context context , int layoutId) {
		super(context, R.style.CustomDialog_NoFrame_2);
		this.context = context ;
		this.layoutId = layoutId ;
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating with a null parent drops the root element's `layout_` attributes from the XML.
		View contentView = LayoutInflater.from(context).inflate(layoutId,null);
		setContentView(contentView);
		this.contentView = contentView;
        if(Build.VERSION.SDK_INT >= 19 && DeviceUtils.isNotSamsungA5009()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		// Only taps that reach the root view dismiss the dialog; child views that handle their own
		// clicks consume them first.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public View getContentView(){
		return contentView;
	}
}
