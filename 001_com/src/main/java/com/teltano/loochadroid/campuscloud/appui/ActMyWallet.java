/*
 * Shows the user's wallet: the balance, a grid of service shortcuts, an ad banner and the
 * withdrawal flow. The presenter feeds data in through the WalletView callbacks (showBonusMoney,
 * onServicesLoaded, showResultDialog), and the activity sends user actions back through
 * openRechargeSelect, withdraw and onActionSelected. A withdrawal runs through up to three lazily
 * built dialogs that share one click handler. The amount dialog comes first, then either a confirm
 * dialog showing a locally saved account or an edit dialog to enter one. Each path ends in a
 * withdraw call, and the result dialog is how the presenter reports its outcome. Amounts are held
 * as a long count of cents.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WalletPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.WalletView;
import com.teltano.loochadroid.model.server.campus.ServicesItem;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActMyWallet extends ActSlidingBase<WalletPresenter<WalletView>> implements View.OnClickListener, WalletView {
    private TextView sumView;
    private TextView getMoneyButton;
    private TextView payMoneyButton;
    private GridView servicesGrid;
    private ServicesAdapter servicesAdapter;
    private AdViewNew adView;
    /**
     * Balance in cents, parsed from the string passed to showBonusMoney; it stays zero until that
     * first call, so the withdraw button does nothing before the balance arrives.
     */
    private long bonusMoney;

    /**
     * The four dialog groups are created on first show and then reused, so their view fields stay
     * null until then. The ok buttons of the later dialogs read moneyInput, and those dialogs can
     * only be reached after the amount dialog has been built.
     */
    private Dialog editDialog;
    private EditText accountInput;
    private EditText nameInput;

    private Dialog confirmDialog;
    private TextView accountTextView;
    private TextView nameTextView;

    private Dialog withdrawDialog;
    private EditText moneyInput;
    private TextView moneyMaxView;

    Dialog resultDialog;
    TextView resultMsgView;
    TextView resultIconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_my_wallet);
        setTitleResource(R.string.my_wallet);
        sumView = (TextView) findViewById(R.id.id_my_wallet_sum);
        getMoneyButton = (TextView) findViewById(R.id.id_get_money_from_my_wallet);
        payMoneyButton = (TextView) findViewById(R.id.id_pay_money_from_my_wallet);
        servicesGrid = (GridView) findViewById(R.id.id_my_wallet_gridview);
        servicesAdapter = new ServicesAdapter(this);
        servicesGrid.setAdapter(servicesAdapter);
        adView = (AdViewNew) findViewById(R.id.id_ad_view);
        adView.setAdvPosition(ConvertUtil.stringToInt("11"));
        adView.setPagerNumberVisible(true);
        adView.setScale(0.28125F);
        adView.setEventName("E_38_6_2");

        getMoneyButton.setOnClickListener(this);
        payMoneyButton.setOnClickListener(this);
        // Attached after the views and adapter are found, since the WalletView callbacks in this
        // class write to sumView, servicesAdapter and adView.
        setPresenter(new com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WalletPresenter());
	}

	@Override
	protected void onResume(){
		super.onResume();
		showTitleItems();
	}

	/**
	 * Title items are rebuilt on every resume and when the wallet's info comes (it tells whether a
	 * pay password is set), so that a pay password set elsewhere switches the item shown.
	 * Clearing first keeps the items from piling up.
	 */
	private void showTitleItems() {
        clearPopupItems();
        addPopupTextItem(R.id.id_bill,getString(R.string.str_bill));
        if(CampusSettings.isWalletPasswordSet()){
        	addPopupTextItem(R.id.id_pay_manager,getString(R.string.str_pay_manager));
        }else{
        	addPopupTextItem(R.id.id_set_password,getString(R.string.str_set_pay_password));
        }
	}

    @Override
    public void onServicesLoaded(List<ServicesItem> services,List<ServicesItem> ads) {
        // The grid is resized only after the adapter holds the new list, because the height is
        // computed from the adapter's count.
        servicesAdapter.setServices(services);
        adView.setAdDatas(ads);
        updateGridHeight();
    }

    /**
     * Sets the grid's height to hold every row at once, assuming three columns and rows as tall as
     * the first item. Example: 7 services give 7/3 = 2 plus 1 for the remainder, so 3 rows times
     * the first item's measured height; an empty list sets the height to 0.
     */
    private void updateGridHeight() {
        int height = 0;
        int rowCount = servicesAdapter.getCount() / 3 + (servicesAdapter.getCount() % 3 > 0 ? 1 : 0);
        if (rowCount > 0) {
            // A fresh item view is inflated and measured with unspecified specs (0, 0) to learn
            // its natural height.
            View child = servicesAdapter.getView(0, null, servicesGrid);
            child.measure(0, 0);
            height = child.getMeasuredHeight() * rowCount;
        }
        ViewGroup.LayoutParams lp = servicesGrid.getLayoutParams();
        lp.height = height;
        servicesGrid.setLayoutParams(lp);
    }

    @Override
    public String getPageName() {
        return "P_38_6";
    }

    @Override
    public void onClick(View v) {
        // One handler serves the two page buttons and every dialog button; each dialog registers
        // this activity as its listener when it is built.
        switch (v.getId()) {
            case R.id.id_get_money_from_my_wallet:
                StatisticsAgentUtil.onEvent(this, "E_5_1_5");
                // The button is never disabled for a zero balance, only recoloured, so this check
                // is what stops a withdrawal of nothing.
                if (bonusMoney > 0) {
                    showWithdrawInputDialog();
                }
                break;
            case R.id.id_pay_money_from_my_wallet:
                StatisticsAgentUtil.onEvent(this,"E_5_1_6");
                getPresenter().openRechargeSelect();
                break;
            case R.id.id_withdraw_deposit_account_text_edit://编辑
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                showWithdrawEditDialog();
                break;
            case R.id.id_dialog_ok0: //申请提取现金,取出页面有文本框的页面的
                StatisticsAgentUtil.onEvent(this, "E_5_11_1");
                String maxMoneyString = CommonTextUtils.formatCurrency(bonusMoney);
                // Input is parsed to cents and must lie between 100 (1.00) and the balance.
                // Example: with a balance of 5000, an input of 0.50 gives 50 and is rejected; the
                // field is then refilled with the whole balance and the dialog stays open.
                long number = CommonTextUtils.parseMoneyToCents(moneyInput.getText().toString());
                //提取金额必须大于等于1.00;
                if (number > bonusMoney || number < 100L) {
                    ToastHelper.showToastWithDuration(this, R.string.str_money_limit, Toast.LENGTH_SHORT, 1);
                    moneyInput.setText(maxMoneyString);
                    moneyInput.setSelection(moneyInput.getText().length());
                    return;
                }
                // The amount dialog is dismissed, but moneyInput keeps its text, and both the
                // confirm path and the edit path read the amount from it later.
                if (withdrawDialog != null) {
                    withdrawDialog.dismiss();
                }
                showWithdrawConfirmDialog();
                break;
            case R.id.id_dialog_ok1: //从确认对话框跳转
                //如果已经设置过帐号，则直接把钱提现
                long m = CommonTextUtils.parseMoneyToCents(moneyInput.getText().toString());
                getPresenter().withdraw(m, 3);
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                break;
            case R.id.id_dialog_ok2: //编辑支付宝帐号
                // The first field must be non-empty before anything else is checked.
                if (accountInput != null && TextUtils.isEmpty(accountInput.getText())) {
                    ToastHelper.showToastWithDuration(this, R.string.str_input1_not_empty, Toast.LENGTH_SHORT, 1);
                    accountInput.requestFocus();
                    return;
                }
                if (nameInput != null) {
                    if (TextUtils.isEmpty(nameInput.getText())) {
                        ToastHelper.showToastWithDuration(this, R.string.str_input2_not_empty, Toast.LENGTH_SHORT, 1);
                        nameInput.requestFocus();
                        return;
                    } else {
                        String input = nameInput.getText().toString();
                        //判断是否为邮箱  判断是否为手机号
                        Pattern pTemp = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                        Pattern p = Pattern.compile("1[0-9]{10}");
                        if (!pTemp.matcher(input).find() && !p.matcher(input).matches()) {
                            ToastHelper.showToastWithDuration(this, R.string.str_not_email_or_phone, Toast.LENGTH_SHORT, 1);
                            return;
                        }
                    }
                }
                //将帐号姓名信息保存在本地
                ApplicationUtil.setLoochaString(this, "key_withdrae_deposit_account_name_3",accountInput.getText().toString());
                ApplicationUtil.setLoochaString(this, "key_withdrae_deposit_account_3",nameInput.getText().toString());
                //提交提现
                getPresenter().withdraw(CommonTextUtils.parseMoneyToCents(moneyInput.getText().toString()), 3);
                // The keyboard is hidden while the dialog window still exists, using the edit
                // field's window token, and only then is the dialog dismissed.
                inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
                if (editDialog != null) {
                    editDialog.dismiss();
                }
                break;
            case R.id.id_dialog_close: //关闭此对话框
                if (editDialog != null) {
                    editDialog.dismiss();
                }
                break;
            case R.id.id_ok:
                if (resultDialog != null) {
                    resultDialog.dismiss();
                }
                break;
        }
    }


    @Override
    public void onItemSelected(int type) {
        // Popup title items report their view id here, and the presenter decides what each one
        // opens.
        getPresenter().onActionSelected(type);
    }

    class ServiceItemHolder {
        LoadableImageView logoView;
        TextView titleView;
    }

    /**
     * Service list adapter: it keeps its own list, filled by copying in setServices, and it is the
     * click listener for every item view it creates.
     */
    class ServicesAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        List<ServicesItem> services;

        public ServicesAdapter(Context context) {
            this.context = context;
            this.services = new ArrayList<>();
        }

        public void setServices(List<ServicesItem> services) {
            // Contents are copied, so later changes to the caller's list do not reach the grid;
            // passing a null list makes addAll throw.
            this.services.clear();
            this.services.addAll(services);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return services.size();
        }

        @Override
        public Object getItem(int position) {
            return services.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceItemHolder holder;
            if (convertView == null) {
                holder = new ServiceItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_services_item, null);
                holder.logoView = (LoadableImageView) convertView.findViewById(R.id.id_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.id_name);
                convertView.setTag(holder);
                // The listener is set once per inflated view; which service to open is read from
                // the tag at click time.
                convertView.setOnClickListener(this);
            } else {
                holder = (ServiceItemHolder) convertView.getTag();
            }
            ServicesItem service = services.get(position);
            holder.logoView.load(service.logo);
            holder.titleView.setText(service.title);
            // The service is re-tagged on every bind because a recycled view may have shown a
            // different item before.
            convertView.setTag(R.id.id_cache, service);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            StatisticsAgentUtil.onEvent(context, "E_38_6_1");
            ServicesItem service=(ServicesItem) v.getTag(R.id.id_cache);
            // A view with no tagged service does nothing when clicked.
            if(service!=null){
                LoochaNavigation.openUrl(context,service.link);
            }
        }
    }

    @Override
    public void showBonusMoney(String bonusMoney) {
        // The balance arrives as a display string; it is kept in cents for the checks and shown as
        // given. A zero or negative balance only greys the withdraw button, while a positive one
        // enables it and switches it to the accent colour.
        this.bonusMoney = CommonTextUtils.parseMoneyToCents(bonusMoney);
        sumView.setText(getString(R.string.str_my_bonus_money, bonusMoney));
        if (this.bonusMoney <= 0) {
            getMoneyButton.setTextColor(getResources().getColor(R.color.color_order_pay_text));
        } else {
            getMoneyButton.setEnabled(true);
            getMoneyButton.setTextColor(getResources().getColor(R.color.color_main_percent));
        }
        showTitleItems();
    }

    @Override
    public void showResultDialog(boolean result, String message) {
        // The result dialog is built once and reused, and each call resets its text. An empty
        // message hides the message line, and result picks the success or failure line, both
        // formatted with the pay_alipay string.
        if(resultDialog==null){
            resultDialog = new Dialog(this, R.style.CustomDialog);
            resultDialog.setContentView(R.layout.layout_wallet_result);
            resultDialog.findViewById(R.id.id_ok).setOnClickListener(this);
            resultIconView = (TextView) resultDialog.findViewById(R.id.id_result_icon);
            resultMsgView = (TextView) resultDialog.findViewById(R.id.id_result_msg);
        }
        resultMsgView.setText(message);
        resultMsgView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
       if(result){
           resultIconView.setText(getString(R.string.str_get_cash_ok, getString(R.string.str_pay_alipay)));
       }else{
           resultIconView.setText(getString(R.string.str_get_cash_fail, getString(R.string.str_pay_alipay)));
       }
        resultDialog.show();
    }

    /**
     * 账户编辑对话框
     */
    public void showWithdrawEditDialog() {
        // Built once. Both fields are cleared on every show, so reopening it from the confirm
        // dialog's edit button starts empty rather than with the saved account. The keyboard is
        // opened in onShow, once the dialog window is showing.
        if (editDialog == null) {
            editDialog = new Dialog(this, R.style.CustomDialog);
            editDialog.setContentView(R.layout.dialog_withdraw_deposit_edit_dialog);
            accountInput = (EditText) editDialog.findViewById(R.id.id_withdraw_deposit_account_edit1);
            nameInput = (EditText) editDialog.findViewById(R.id.id_withdraw_deposit_account_edit2);
            editDialog.findViewById(R.id.id_dialog_ok2).setOnClickListener(this);
            editDialog.findViewById(R.id.id_dialog_close).setOnClickListener(this);
            editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    showSoftKeyboard(accountInput);
                }
            });
        }
        accountInput.setText("");
        nameInput.setText("");
        editDialog.show();
    }


    /**
     * 账户确认对话框
     */
    public void showWithdrawConfirmDialog() {
        String account = ApplicationUtil.getLoochaString(this,"key_withdrae_deposit_account_3");
        String accountName = ApplicationUtil.getLoochaString(this,"key_withdrae_deposit_account_name_3");
        // The saved details decide the path: if both values are non-empty they are shown for
        // confirmation, otherwise the edit dialog is opened to collect them.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(accountName)) {
            if (confirmDialog == null) {
                confirmDialog = new Dialog(this, R.style.CustomDialog);
                confirmDialog.setContentView(R.layout.dialog_withdraw_deposit_confire_dialog);
                accountTextView = (TextView) confirmDialog.findViewById(R.id.id_withdraw_deposit_account_text);
                nameTextView = (TextView) confirmDialog.findViewById(R.id.id_withdraw_deposit_name_text);
                confirmDialog.findViewById(R.id.id_withdraw_deposit_account_text_edit).setOnClickListener(this);
                confirmDialog.findViewById(R.id.id_dialog_ok1).setOnClickListener(this);
            }
            accountTextView.setText(account);
            nameTextView.setText(accountName);
            confirmDialog.show();
        } else {
            //跳转到编辑账户对话框
            showWithdrawEditDialog();
        }
    }

    /**
     * 输入提现金额窗口
     */
    public void showWithdrawInputDialog() {
        if (withdrawDialog == null) {
            // show and dismiss are overridden so that the page start and page end statistics for
            // this dialog stay paired with its visibility, whichever code path calls dismiss.
            withdrawDialog = new Dialog(this, R.style.CustomDialog) {
                @Override
                public void show() {
                    StatisticsAgentUtil.onPageStart(getContext(), "P_5_11");
                    super.show();
                }

                @Override
                public void dismiss() {
                    StatisticsAgentUtil.onPageEnd(getContext(), "P_5_11");
                    super.dismiss();
                }
            };
            withdrawDialog.setContentView(R.layout.dialog_withdraw_deposit_input_money);
            withdrawDialog.findViewById(R.id.id_dialog_ok0).setOnClickListener(this);
            moneyInput = (EditText) withdrawDialog.findViewById(R.id.id_input_money);
            moneyMaxView = (TextView) withdrawDialog.findViewById(R.id.id_input_money_max);
            moneyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    int index = str.indexOf(".");
                    if (index > 0) {
                        if (str.length() - index - 1 > 2) {
                            s.delete(index + 3, index + 4);
                        }
                    }
                }
            });
        }
        // Each show prefills the whole balance with the cursor at the end and shows the same value
        // as the maximum.
        String money = CommonTextUtils.formatCurrency(bonusMoney);
        moneyInput.setText(money);
        moneyInput.setSelection(moneyInput.getText().length());
        moneyMaxView.setText(getString(R.string.str_input_max_withdraw_money, money));
        withdrawDialog.show();
    }
}
