/*
 * Dialog that shows a price line with cancel and confirm buttons, and both buttons are forwarded
 * to a ChatItemListener before the dialog closes. The listener gets the clicked View, so it tells
 * the two choices apart by the view id. setPrice may be called any time after construction, since
 * the layout is inflated in the constructor.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.vr.R;

public class CreditLessDialog extends Dialog implements android.view.View.OnClickListener {

       TextView priceView;
       ChatItemListener callback;
        /**
         * callback may be null; clicks then only dismiss the dialog.
         */
        public CreditLessDialog(Context context, ChatItemListener callback){
            super(context, R.style.CustomDialog);
            this.callback = callback;
            initView(context);
        }

        private void initView(Context context) {
            View view = LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.dialog_credit_less,null);
            priceView = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_credit_less_price);

            View cancelView = view.findViewById(com.teltano.loochadroid.college.R.id.id_credit_less_cancel);
            View okView = view.findViewById(com.teltano.loochadroid.college.R.id.id_credit_less_ok);
            cancelView.setOnClickListener(this);
            okView.setOnClickListener(this);
            setContentView(view);
        }

        /**
         * The price goes through CommonTextUtils.formatCurrency and is placed into a formatted
         * string resource.
         */
        public void setPrice(long price){
            priceView.setText(getContext().getString(com.teltano.loochadroid.college.R.string.str_credit_less_price, CommonTextUtils.formatCurrency(price)));
        }

        @Override
        public void onClick(View v) {
            // Clicks on views other than the two buttons are ignored.
            if(v.getId() == com.teltano.loochadroid.college.R.id.id_credit_less_ok){
                if(callback != null){
                    callback.onItemClick(v);
                }
                this.dismiss();
            }else if(v.getId()==com.teltano.loochadroid.college.R.id.id_credit_less_cancel){
                if(callback != null){
                    callback.onItemClick(v);
                }
                this.dismiss();
            }
        }
    }
