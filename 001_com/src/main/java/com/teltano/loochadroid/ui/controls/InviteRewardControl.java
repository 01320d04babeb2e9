/*
 * Drives the invite-reward header. Two count buttons switch an embedded InviteRewardListControl
 * between all invites (flag 0) and successful ones (flag 1). Each time that list finishes loading,
 * it calls back setTotalInvite, which starts two InviteCountTask runs; these recount the stored
 * records in the background and write the counts and the bonus into the header. A second path
 * invites a single number: the phone dialog validates the input, then InviteSmsTask checks the SIM
 * and the network, posts the invite to the server and, only when that succeeds, sends the SMS and
 * uploads the number. initView must run before any click or callback, because it binds every view
 * and registers this control as the list's listener; onDestroy cancels the count tasks and
 * releases the list.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.ContactSyncable;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.content.BasePresenter;

import java.net.ConnectException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to its own buttons and to the list's load-complete callback, which is what keeps the
 * header counts in step with the list.
 */
public class InviteRewardControl extends BaseLayout implements View.OnClickListener, AdapterView.OnItemClickListener, InviteRewardListControl.InviteCountListener {

    private View inviteStartButton;
    private View successInviteStartButton;
    private View bonusButton;
    TextView inviteCountView;
    TextView successCountView;
    private View allInviteLayout;
    private View successLayout;
    private View resultLayout;
    private View contactInviteButton;
    private View phoneInviteButton;
    TextView bonusView;
    EditText phoneNumberInput;

    private InviteRewardListControl rewardListControl;
    private String phoneNumber;
    private CustomDialog tipsDialog;
    private CustomProgressDialog progressDialog;
    private CustomDialog phoneNumberDialog;
    /**
     * Bound to the looper of the thread that constructs the view, so Runnables posted from
     * background work such as checkNetwork run on that thread instead of the worker.
     */
    Handler handler = new Handler();
    /**
     * Latest count task for each query type, kept so that a new request or onDestroy can cancel
     * the one still running.
     */
    private InviteCountTask bonusTaskAll;
    private InviteCountTask bonusTaskSuccess;

    /**
     * A non-empty number set here makes the next onResume open the phone dialog prefilled with it;
     * the field is not cleared after use, so any later onResume while the dialog is closed reopens
     * it.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public InviteRewardControl(Context context) {
        super(context);
        initPresenter();
    }

    public InviteRewardControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    private void initPresenter() {
        setPresenter(new BasePresenter<>());
    }

    /**
     * Binds the header views and click listeners, then initializes the embedded list and calls its
     * onResume; this control is registered as the list's listener before that, so the list's load
     * callback already has a target.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_campus_invite_reward_head, this, true);
        inviteStartButton = findViewById(R.id.id_campus_has_already_invite_start);
        inviteStartButton.setOnClickListener(this);
        inviteCountView = (TextView) findViewById(R.id.id_campus_has_already_invite_count);
        successInviteStartButton = findViewById(R.id.id_campus_has_successful_invite_start);
        successInviteStartButton.setOnClickListener(this);
        successCountView = (TextView) findViewById(R.id.id_campus_invite_successful_count);
        bonusButton = findViewById(R.id.id_campus_get_bonus);
        bonusButton.setOnClickListener(this);
        rewardListControl = (InviteRewardListControl) findViewById(R.id.id_invite_reward_content);
        rewardListControl.setmOnQueryCompleteListen(this);
        allInviteLayout = findViewById(R.id.id_campus_invite_reward_all);
        successLayout = findViewById(R.id.id_campus_invite_reward_success);
        resultLayout = findViewById(R.id.id_campus_invite_reward_result);
        contactInviteButton = findViewById(R.id.id_start_invite_contact);
        contactInviteButton.setOnClickListener(this);
        phoneInviteButton = findViewById(R.id.id_start_invite_phone_number);
        phoneInviteButton.setOnClickListener(this);
        bonusView = (TextView) findViewById(R.id.id_campus_invite_get_bonus);
        rewardListControl.initViews(getContext());
        rewardListControl.onResume();
    }

    @Override
    public void onResume() {
        // getPhoneNumberDialog is called before setText because building the dialog is what
        // assigns phoneNumberInput; the isShowing check keeps repeated resumes from showing the
        // dialog twice.
        if (!CommonTextUtils.areAllEmpty(phoneNumber)) {
            if (!getPhoneNumberDialog().isShowing()) {
                getPhoneNumberDialog().show();
                phoneNumberInput.setText(phoneNumber);
            }
        }
    }

    /**
     * The flag (0 for all, 1 for successful) is set before startQuery because resetSelectionArgs
     * in the list reads it as its only selection argument.
     */
    private void loadInviteList(int flag) {
        rewardListControl.setRequestFlag(String.valueOf(flag));
        rewardListControl.setmFirstRequest(true);
        rewardListControl.startQuery();
    }

    /**
     * Shows exactly one of the three layouts for ids 0, 1 and 2, and any other id changes nothing;
     * INVISIBLE rather than GONE keeps the hidden layouts' space, so the header does not shift.
     */
    private void updateTabVisibility(int id) {
        switch (id) {
            case 0:
                allInviteLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.INVISIBLE);
                resultLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                allInviteLayout.setVisibility(View.INVISIBLE);
                successLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                allInviteLayout.setVisibility(View.INVISIBLE);
                successLayout.setVisibility(View.INVISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    public void showTipsDialog() {
        getTipsDialog().show();
    }

    /**
     * Built lazily once and reused; its only button just dismisses it, so the bonus button shows a
     * confirmation text and starts no request.
     */
    private CustomDialog getTipsDialog(){
        if (tipsDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            builder.setTextContentRes(R.string.get_bonus_confim);
            builder.setPositiveButton(getContext().getString(com.teltano.loochadroid.vr.R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            tipsDialog = builder.build();
        }
        return tipsDialog;
    }

    @Override
    public void onClick(View v) {
        // Each invite path logs its statistics event before acting, and the two count buttons
        // reload the list with their flag before switching the highlighted layout.
        switch (v.getId()) {
            case R.id.id_start_invite_contact:
                StatisticsAgentUtil.onEvent(getContext(),"E_26_10_1");
                Intent intent = new Intent(getContext(), ActCampusInvite.class);
                intent.putExtra("title", getContext().getString(R.string.invite_contact));
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.id_start_invite_phone_number:
                StatisticsAgentUtil.onEvent(getContext(),"E_26_10_2");
                getPhoneNumberDialog().show();
                break;
            case R.id.id_campus_has_already_invite_start:
                loadInviteList(0);
                updateTabVisibility(0);
                break;
            case R.id.id_campus_has_successful_invite_start:
                loadInviteList(1);
                updateTabVisibility(1);
                break;
            case R.id.id_campus_get_bonus:
                showTipsDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Returns a new, unstarted task for query type 0, cancelling the previous one first if it is
     * still live; an AsyncTask can execute only once, so each setTotalInvite needs a fresh
     * instance, and a cancelled task skips onPostExecute and cannot overwrite the newer count.
     */
    public InviteCountTask getmBonusBinderTaskAll() {
        if (bonusTaskAll != null && !bonusTaskAll.isCancelled()) {
            bonusTaskAll.cancel(true);
            bonusTaskAll = null;
        }
        bonusTaskAll = new InviteCountTask(0);
        return bonusTaskAll;
    }
    /**
     * Same as above for query type 1, which also fills the bonus.
     */
    public InviteCountTask getmBonusBinderTaskSucess() {
        if (bonusTaskSuccess != null && !bonusTaskSuccess.isCancelled()) {
            bonusTaskSuccess.cancel(true);
            bonusTaskSuccess = null;
        }
        bonusTaskSuccess = new InviteCountTask(1);
        return bonusTaskSuccess;
    }

    /**
     * Produces a two-element array of the record count and the bonus in fen; both start as "0" so
     * that a missing cursor or a failed parse still yields displayable values.
     */
    class InviteCountTask extends AsyncTask<Void, Void, String[]> {
        private int queryType;

        public InviteCountTask(int type) {
            queryType = type;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return queryCounts(params);
        }

        /**
         * Type 0 counts the flag-0 records and leaves the bonus slot at "0". Any other type counts
         * the flag-1 records and reads the reward total, and when moveToFirst fails because there
         * are no rows, both slots stay "0". Each path that receives a cursor closes it.
         */
        protected String[] queryCounts(Void... params) {
            Cursor cursor = null;
            String[] data = {"0", "0"};
            if (queryType == 0) {
                cursor = InviteProcessor.getInstance().queryRewardRecords(String.valueOf(0));
                if (cursor != null) {
                    data[0] = String.valueOf(cursor.getCount());
                    cursor.close();
                    return data;
                }
                return data;
            }
            cursor = InviteProcessor.getInstance().queryRewardRecords(String.valueOf(1));
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    data[0] = String.valueOf(cursor.getCount());
                    data[1] = InviteProcessor.getInstance().getRewardTotal();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String[] result) {
            updateCounts(result);
        }

        /**
         * Runs on the main thread through onPostExecute. Type 0 updates only the all-invites
         * count; type 1 updates the success count and the bonus, so a result of "3" and "250"
         * shows 3 students and a bonus of "2.50".
         */
        protected void updateCounts(String[] result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (queryType == 0) {
                inviteCountView.setText(getContext().getString(R.string.str_students_counts, result[0]));
            }else{
                successCountView.setText(getContext().getString(R.string.str_students_counts, result[0]));
                bonusView.setText(getContext().getString(R.string.bonus, formatBonus(result[1])));
            }
        }

    }

    @Override
    public void onDestroy() {
        if (rewardListControl != null) {
            rewardListControl.onDestroy();
            rewardListControl = null;
        }

        if (bonusTaskAll != null && !bonusTaskAll.isCancelled()) {
            bonusTaskAll.cancel(true);
            bonusTaskAll = null;
        }
        if (bonusTaskSuccess != null && !bonusTaskSuccess.isCancelled()) {
            bonusTaskSuccess.cancel(true);
            bonusTaskSuccess = null;
        }
    }

    @Override
    public void setTotalInvite(int inte) {

        getmBonusBinderTaskAll().execute();
        getmBonusBinderTaskSucess().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * @Description: 转换为带两位小数的字符串形式
     */
    String formatBonus(String inte) {
        //db表中数据单位为分,显示时先转为元
        double bonus = 0;
        // The stored value is in fen and is shown in yuan with two decimals: "1234" becomes 12.34
        // and prints "12.34", while "5" prints "0.05". Blank input, text that is not a number,
        // zero and negative values all return "0" with no decimals.
        try {
            if (CommonTextUtils.isBlank(inte)) {
                bonus = 0;
            } else {
                bonus = Double.valueOf(inte) / 100;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0";
        }
        if (bonus <= 0) {
            return "0";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(bonus);
    }

    /**
     * Built once: inflates the shared input layout into a LinearLayout, hides its text line and
     * turns the EditText into a phone field. This is the only place phoneNumberInput is assigned,
     * so it stays null until the dialog is first requested.
     */
    private CustomDialog getPhoneNumberDialog() {
        if (phoneNumberDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            LinearLayout content = new LinearLayout(getContext());
            LayoutInflater.from(getContext()).inflate(com.teltano.loochadroid.vr.R.layout.dialog_content_input, content);
            phoneNumberInput = (EditText) content.findViewById(com.teltano.loochadroid.R.id.id_dialog_content_input);
            content.findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_content_text).setVisibility(View.GONE);
            phoneNumberInput.setVisibility(View.VISIBLE);
            phoneNumberInput.setInputType(EditorInfo.TYPE_CLASS_PHONE);
            phoneNumberInput.setHint(getContext().getString(R.string.his_phone_number));
            builder.setCustomView(content);
            builder.setPositiveButton(getContext().getString(com.teltano.loochadroid.vr.R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    if (phoneNumberInput != null) {
                        String phoneNumber = phoneNumberInput.getText().toString().trim();
                        if (!CommonTextUtils.areAllEmpty(phoneNumber) && isValidPhone(phoneNumber)) {
                            new InviteSmsTask(phoneNumber).execute();
                        } else {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_campus_input_error), Toast.LENGTH_SHORT, 1);
                                }
                            });
                        }
                    }
                }
            });
            builder.setNegativeButton(getContext().getString(com.teltano.loochashareutil.R.string.cancel), null);
            phoneNumberDialog = builder.build();
        }
        return phoneNumberDialog;
    }

    /**
     * Strips whitespace and hyphens, then accepts an optional "+86" or "86" prefix followed by 1
     * and ten more digits. A spaced or hyphenated 11-digit number starting with 1 therefore
     * passes, a 10-digit number fails, and null returns false.
     */
    boolean isValidPhone(String phone) {
        boolean isPhone = false;
        if(phone != null) {
            phone = phone.replaceAll("\\s*", "").replace("-","");
            String telRegex = "^((\\+86)|(86))?(1)\\d{10}$";
            Pattern p = Pattern.compile(telRegex);
            Matcher m = p.matcher(phone);
            isPhone = m.matches();
        }
        return isPhone;
    }

    /**
     * A result of "no sim card" is the marker that onPostExecute turns into a toast; a null result
     * means there is nothing more to show.
     */
    class InviteSmsTask extends AsyncTask<String, Void, Object> {
        private String phone;

        public InviteSmsTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected Object doInBackground(String... params) {
            return sendInvite(params);
        }

        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog on the main thread before the background work
            // starts.
            getProgressDialog().show();
            super.onPreExecute();
        }

        /**
         * The checks run in order (SIM, then network, then a non-empty number), and each one ends
         * the task early. The server invite must succeed before the SMS is sent and the number is
         * uploaded: connection and HTTP errors leave succes false and show a network or
         * invite-failure toast, and any other exception is reported as a generic network failure.
         */
        protected Object sendInvite(String... params) {
            if (!hasSimCard()) {
                return "no sim card";
            }
            if (!checkNetwork()) {
                return null;
            }
            if (TextUtils.isEmpty(phone)) {
                return null;
            }
            try {
                if ("".equals(phone)) {
                    return "" + 0 + "/" + 1;
                }
                Invite invite = new Invite();
                invite.mobiles = new ArrayList<String>(1);
                invite.mobiles.add(phone);
                boolean succes = false;
                try {
                    succes = ProcessorFactory.getProcessor(ContactSyncable.class).postInvite(invite);
                } catch (ConnectException e) {
                    ApplicationUtil.showToast(LoochaApplication.getInstance().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later));
                } catch (HttpException e) {
                    ApplicationUtil.showToast(LoochaApplication.getInstance().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later));
                } catch (HttpRequestStatusException e) {
                    ApplicationUtil.showToast(LoochaApplication.getInstance().getString(com.teltano.loochadroid.R.string.invite_fail), 0, 1);
                }
                if (!succes) {
                    return null;
                }
                List<String> mobiles = new ArrayList<String>();
                LoochaNavigation.sendSms(getContext(), phone, LoochaCookie.formatInviteSms(null));
                mobiles.add(phone);
                InviteProcessor.getInstance().uploadMobiles(mobiles);
            } catch (Exception e2) {
                ToastHelper.showToast(getContext(), com.teltano.loochadroid.R.string.network_error_failed, Toast.LENGTH_SHORT);
            }
            return null;
        }

        /**
         * Only SIM_STATE_READY counts as a SIM; absent, locked or unknown states, and any
         * exception while reading the state, give false.
         */
        public boolean hasSimCard() {
            boolean hasSimCard = false;
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                int simState = telephonyManager.getSimState();
                switch (simState) {
                    case TelephonyManager.SIM_STATE_ABSENT:
                        hasSimCard = false;
                        break;
                    case TelephonyManager.SIM_STATE_READY:
                        hasSimCard = true;
                        break;
                    default:
                        hasSimCard = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasSimCard;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is dismissed before the null check, so it closes on every outcome.
            getProgressDialog().dismiss();
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            try {
                if (result instanceof String) {
                    if ("no sim card".equals((String) result)) {
                        ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.send_invite_sms_failure_no_card), Toast.LENGTH_SHORT, 1);
                    }
                } else if (result instanceof ChatFriend) {
                    ChatFriend chatFriend = (ChatFriend) result;
                    Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                    intent.putExtra("cache_user", new CacheUser(chatFriend.friendId, chatFriend.friendName, chatFriend.friendAvatar));
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread inside sendInvite, so the toast is posted through handler
     * rather than shown directly.
     */
    boolean checkNetwork() {
        if (!ConnectionService.getInstance().isConnected()) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Context context = LoochaApplication.getInstance();
                    ToastHelper.showTextToast(context, context.getResources().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
                }
            });
            return false;
        } else {
            return true;
        }
    }

    /**
     * A spinner with the sending-SMS message, created lazily and shared by every InviteSmsTask
     * run.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(LoochaApplication.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }
}
