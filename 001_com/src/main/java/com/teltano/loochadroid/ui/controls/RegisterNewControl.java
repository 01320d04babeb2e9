/*
 * Drives a two-stage sign-up form: a phone and SMS-code stage, then a school profile stage.
 * Tapping the code button checks the phone and runs VerifyCodeTask, which starts a countdown. An
 * SMS receiver or the server reply can fill the code box. Submitting runs SendRegisterTask; on
 * success finishWithAccount swaps to the profile group, whose create button hands all collected
 * values to RegisterListener.onRegisterSubmit. School, faculty, class and year come from picker
 * screens through startActivityForResult and onActivityResult. initViews must run first; it runs
 * once, when the control first becomes visible.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassSelect;
import com.teltano.loochadroid.college.ui.ActCampusDateSelect;
import com.teltano.loochadroid.college.ui.ActCampusEdit;
import com.teltano.loochadroid.college.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.college.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.college.ui.ActCampusSchoolLocalSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.exception.LoginException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.processor.SchoolLocalProcessor;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

import java.net.ConnectException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout, inputs and submit handling come from RegisterControl; this class adds phone
 * verification, the invite SMS and the profile stage, and is its own click, code-result and
 * countdown-finished listener.
 */
public class RegisterNewControl extends RegisterControl implements View.OnClickListener , ValidateCodeListener , IdentifyCodeButton.CountingFinishListener{

    private TextView schoolTextView , facultyTextView , classTextView , yearTextView;
	private RadioGroup sexGroup;
	private View registerGroup , profileGroup , clearSchoolView;
	private TextView universityView , middleSchoolView , profileCreateView;
	private Button startButton , profileButton;
    private View autoSmsTipsView;
    private CheckBox commentUserCheck;
    private EditText phoneEdit;
    EditText commentUserEdit;
    EditText validateCodeEdit;
    IdentifyCodeButton getValidateCodeButton;
	/**
	 * Profile selections from the picker screens; cleared only by the clear-school button (school
	 * and faculty) and read when the profile is created.
	 */
	private String schoolName , schoolServerId , facultyName , facultyId , className , yearStart;
    private ProgressBar loadingBar;
    /**
     * phoneNumber is refreshed by every validatePhone call and validateCode by checkInput, so
     * SendRegisterTask sends whatever the last checks read.
     */
    String phoneNumber, validateCode;
    LinearLayout sendMessageGroup;
    private TextView sendMessageTip , gotoSendMessage;
    /**
     * smsContent is rebuilt each time the comment-user checkbox is clicked; inviteSmsNumber is
     * read once from ServerSetting in initViews.
     */
    private String smsContent, inviteSmsNumber;
    private SendRegisterTask registerTask;
    private RegisterListener registerListener;
	private Province province;
    private City city;
	/**
	 * Stays -1 until finishWithAccount stores the value passed in; it is forwarded unchanged to
	 * onRegisterSubmit.
	 */
	private int registerType = -1;
	/**
	 * 0 means no choice yet; the radio listener sets 1 or 2, and validateSchoolAndGender rejects
	 * anything else.
	 */
	int gender = 0;
	/**
	 * Sent as the "type" extra to the school search; the university button sets 5 and the
	 * middle-school button sets 3.
	 */
	private int schoolType = 5;
    /**
     * Guards initViews so views are looked up and listeners attached only once, even though every
     * setVisibility(VISIBLE) calls it.
     */
    private boolean initialized = false;

    /**
     * Fills the code box from an incoming SMS, but only if the body contains both marker strings
     * from resources.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter already limits the action, but this check also rejects any other
            // intent delivered here.
            if (intent.getAction().equals(BroadcastActions.smsReceivedAction)) {
                try {
                    SmsMessage[] messages = android.provider.Telephony.Sms.Intents.getMessagesFromIntent(intent);
                    for (SmsMessage message : messages) {
                        String sms = message.getDisplayMessageBody();
                        String compareCaptcha = getResources().getString(
                                R.string.sms_code_compare_captcha);
                        String compareTeltaNo = getResources().getString(
                                R.string.sms_code_compare_teltano);
                        // Takes the first run of six digits anywhere in the body; for "code 123456
                        // ..." the box is set to 123456, and a seven-digit run yields its first
                        // six.
                        Pattern p = Pattern.compile("[0-9]{6}");
                        Matcher m = p.matcher(sms);
                        // validateCodeEdit is null until initViews has run, so an early broadcast
                        // is ignored rather than failing.
                        if (validateCodeEdit != null && sms.contains(compareCaptcha) && sms.contains(compareTeltaNo)
                                && m.find()) {
                            validateCodeEdit.setText(m.group(0));
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure of the broadcast is only logged, so the user can still
                    // type the code by hand.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Prevents a second registerReceiver and an unregisterReceiver call with nothing registered,
     * both of which the platform rejects.
     */
    private boolean receiverRegistered = false;
    /**
     * Cleared when a code request starts and set back only when the countdown finishes; while
     * false, an empty code box still goes through the loading branch of updateValidateState.
     */
    boolean canRequestCode = true;

	public RegisterNewControl(Context context) {
		super(context);
	}

	public RegisterNewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public interface RestartLoginListener {
        void restartLogin(View view);
    }

	public interface RegisterListener {
		void onProfileRequested();

		void onRegisterSubmit(String loginAccount, String loginPassword, String userName, int gender, String schoolName, String schoolServerId, String faculty, String facultyId, String studentId, String yearStart, String headImageUrl, boolean saving, int registerType);
	}

    public interface RegisterCallback {
        void onRegisterRequested();

        void onRegisterSuccess(String loginAccount, String loginPassword, String userName, int registerType);

        void onLoginRequested();
    }

    private RestartLoginListener restartLoginListener;

    public void setOnRestartLoginListener(RestartLoginListener l) {
        this.restartLoginListener = l;
    }

	@Override
    public int getInflateLayout() {
        return R.layout.layout_campus_register_new_body;
    }
	/**
	 * Making the control visible is what triggers the one-time view setup.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			initViews(getContext());
		}
	}

	@Override
	public void initViews(Context context) {
        // Everything below, including registering the SMS receiver, happens only on the first
        // call; later calls do nothing.
        if(!initialized) {
            initialized = true;
            registerSmsReceiver();
            super.initViews(context);
            // Submit stays disabled until updateValidateState sees a non-empty code.
            submitButton.setEnabled(false);
            tipView = findViewById(R.id.id_tip);
            phoneEdit = (EditText) findViewById(R.id.id_campus_phone);
            validateCodeEdit = (EditText) findViewById(R.id.id_campus_validate_code);
            commentUserEdit = (EditText) findViewById(R.id.id_campus_comment_user);
            getValidateCodeButton = (IdentifyCodeButton) findViewById(R.id.get_validate_code);
            sexGroup = (RadioGroup) findViewById(R.id.id_sex);
            registerGroup = findViewById(R.id.id_campus_register_group);
            profileGroup = findViewById(R.id.id_campus_register_profile_group);
            clearSchoolView = findViewById(R.id.id_clear_school);
            universityView = (TextView) findViewById(R.id.id_school_university);
            middleSchoolView = (TextView) findViewById(R.id.id_school_middle);
            universityView.setOnClickListener(this);
            middleSchoolView.setOnClickListener(this);
            profileCreateView = (TextView) findViewById(R.id.id_campus_profile_create);
            startButton = (Button) findViewById(R.id.id_campus_start);
            profileButton = (Button) findViewById(R.id.id_campus_profile);
            schoolTextView = (TextView) findViewById(R.id.id_campus_register_school);
            autoSmsTipsView = findViewById(R.id.id_campus_auto_get_sms_tips);
            // The loading bar is looked up by an id from another package's R class, so it must
            // exist in the inflated layout under that id.
            loadingBar = (ProgressBar) findViewById(com.teltano.loochashareutil.R.id.id_campus_loading_pb);
            TextView loginHintTextView = (TextView) findViewById(R.id.id_campus_register_login_hint);
            loginHintTextView.setText(getResources().getString(R.string.account_registed, getResources().getString(com.xinli.portalclient.R.string.app_name)));
            findViewById(R.id.id_campus_register_login).setOnClickListener(this);
            findViewById(R.id.id_campus_register).setOnClickListener(this);

            // Maps the radio buttons to gender codes; with no matching id the previous value is
            // kept.
            sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.id_sex_man:
                            gender = 1;
                            break;
                        case R.id.id_sex_girl:
                            gender = 2;
                            break;
                    }
                }
            });
            // Every fresh setup starts on the registration stage; finishWithAccount later swaps to
            // the profile stage.
            registerGroup.setVisibility(View.VISIBLE);
            profileGroup.setVisibility(View.GONE);
            getValidateCodeButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
            profileButton.setOnClickListener(this);
            profileCreateView.setOnClickListener(this);
            facultyTextView = (TextView) findViewById(R.id.id_campus_college_faculty);
            facultyTextView.setOnClickListener(this);
            classTextView = (TextView) findViewById(R.id.id_campus_college_faculty_class);
            classTextView.setOnClickListener(this);
            yearTextView = (TextView) findViewById(R.id.id_campus_college_faculty_year);
            yearTextView.setOnClickListener(this);
            clearSchoolView.setOnClickListener(this);

            // The button calls back when its countdown ends, which re-enables code requests in
            // onCountingFinished.
            getValidateCodeButton.setCountingFinishListener(this);
            validateCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the box while a request is still allowed hides nothing. Any other
                    // change goes through the loading branch, which hides the tips and bar and
                    // sets submit enabled only when the trimmed text is non-empty.
                    if (s.length() == 0 && canRequestCode) {
                        updateValidateState(false);
                    } else {
                        updateValidateState(true);
                    }
                }
            });
            commentUserCheck = (CheckBox) findViewById(R.id.id_show_comment_user_group);
            commentUserCheck.setOnClickListener(this);
            sendMessageGroup = (LinearLayout) findViewById(R.id.id_goto_send_message_group);
            sendMessageTip = (TextView) findViewById(R.id.id_goto_send_message_tip);
            gotoSendMessage = (TextView) findViewById(R.id.id_goto_send_message);
            // The comment-user box and the send-message group are shown or hidden together with
            // the checkbox.
            commentUserCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        commentUserEdit.setVisibility(View.VISIBLE);
                        sendMessageGroup.setVisibility(View.VISIBLE);
                    } else {
                        commentUserEdit.setVisibility(View.GONE);
                        sendMessageGroup.setVisibility(View.GONE);
                    }

                }
            });
            gotoSendMessage.setOnClickListener(this);
            // Read once here, so a later change to the server setting is not seen until a new
            // control is set up.
            inviteSmsNumber = ServerSetting.getServerSetting().inviteSmsCenterNumber;
        }
	}

    /* 生成随机短信内容 */
    private void generateInviteSms() {
        // (random*9+1)*100000 lies in [100000, 1000000), so the cast gives a six-digit number such
        // as 482913, and the server-set invite text is appended after it.
        smsContent = String.valueOf((int) ((Math.random() * 9 + 1) * 100000) + ServerSetting.getServerSetting().inviteSmsContent);
        // The prompt is updated only when an SMS center number is known; smsContent always has its
        // six digits, so the number is the real condition.
        if(!TextUtils.isEmpty(smsContent) && !TextUtils.isEmpty(inviteSmsNumber))
        sendMessageTip.setText(getResources().getString(R.string.str_send_message_tips, smsContent, inviteSmsNumber));
    }


	/**
	 * Requires a valid phone and a non-empty code before the base class checks run; each failure
	 * shows its own toast and returns false.
	 */
	@Override
    protected boolean checkInput() {
		if (validatePhone()) {
            // Stores the trimmed code in the field that SendRegisterTask later sends.
            validateCode = validateCodeEdit.getText().toString().trim();
            if (validateCode != null && !"".equals(validateCode)) {
                if (super.checkInput()) {
                    return true;
                }
            } else {
                ApplicationUtil.showToast(getContext().getString(R.string.prompt_validate_code_input), Toast.LENGTH_SHORT, 1);
            }
        }
        return false;
	}

    /**
     * Reads, trims and stores the phone field, then reports whether it is a usable mobile number,
     * toasting the reason when not.
     */
    private boolean validatePhone() {
        boolean flag = false;
        phoneNumber = phoneEdit.getText().toString().trim();
        if (phoneNumber == null || "".equals(phoneNumber)) {
            ApplicationUtil.showToast(getContext().getString(R.string.prompt_phonenumber_input), Toast.LENGTH_SHORT, 1);
        }
        else if (!phoneNumber.matches("^[1][3-9]\\d{9}$")) {
            ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.R.string.input_legal_account), Toast.LENGTH_SHORT, 1);
        }
        else {
            flag = true;
        }
        return flag;
    }
    
    /**
     * The referrer field is optional: empty passes, and anything typed must match the same mobile
     * pattern as the account phone.
     */
    private boolean validateCommentAccount() {
    	boolean result = true;

        String inputCommentAccount = commentUserEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(inputCommentAccount) && !inputCommentAccount.matches("^[1][3-9]\\d{9}$")) {
            ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.R.string.input_legal_commend_account), Toast.LENGTH_SHORT, 1);
            result = false;
        }
        return result;
    }

    /**
     * School and gender are required for the profile; faculty, class and year are not checked.
     */
    private boolean validateSchoolAndGender() {
        boolean flag = false;

        if (StringUtils.isEmpty(schoolName)) {
            ApplicationUtil.showToast(getContext().getString(R.string.prompt_school_name) , Toast.LENGTH_SHORT , 1);
        }
        else if (gender != 1 && gender != 2) {
            ApplicationUtil.showToast(getContext().getString(R.string.gender_select, Integer.valueOf(0), Integer.valueOf(1)));
        }
        else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void doSubmit() {
        // Allows one registration request at a time; a tap while a task is pending or running is
        // dropped.
        if (registerTask == null || registerTask.getStatus() == AsyncLoadTask.Status.FINISHED) {
            registerTask = new SendRegisterTask();
            registerTask.execute(2, new String[0]);
        }
    }

    /**
     * Disables further requests until the countdown ends; the code button checks only the phone,
     * so this flag is what the text watcher reads.
     */
    private void requestValidateCode(final String phone , final ValidateCodeListener listener) {
        canRequestCode = false;
        new VerifyCodeTask(listener).execute(2 , phone);
    }

	/**
	 * Stores the account values for the profile stage and swaps the visible group.
	 */
	@Override
	public void finishWithAccount(String loginAccount, String loginPassword, String userName, int registerType) {
        this.phoneNumber = loginAccount;
		setPassword(loginPassword);
		setUserName(userName);
		this.registerType = registerType;
		// When the views exist, the registration group flips out, the profile group flips in and
		// the keyboard is hidden from the phone field.
		if (profileGroup != null && registerGroup != null) {
			registerGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_top_flip_out));
			registerGroup.setVisibility(View.GONE);
			profileGroup.bringToFront();
			profileGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_bottom_flip_in));
			profileGroup.setVisibility(View.VISIBLE);
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			// Becoming visible runs initViews, which looks up both groups so the following lines
			// can use them.
			setVisibility(VISIBLE);
			bringToFront();
			registerGroup.setVisibility(View.GONE);
			profileGroup.bringToFront();
			profileGroup.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_view_bottom_flip_in));
			profileGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides both stages before handing control to the login completion step.
	 */
	public void switchToLogin(boolean finishActivity) {
		if (registerGroup != null) {
			registerGroup.setVisibility(View.GONE);
		}

		if (profileGroup != null) {
			profileGroup.setVisibility(View.GONE);
		}

		LoginControl.completeLogin(getContext(), finishActivity);
    }

	public void setRegisterListener(RegisterListener registerListener) {
		this.registerListener = registerListener;
	}

    /**
     * Each request code is one step of a picker chain. 13 is the province pick, which leads to 27,
     * the city pick, or straight to 14, the school pick. 51 is the local school list; 15, 16 and
     * 17 are faculty, class and year.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results without data change nothing.
        if (resultCode == Activity.RESULT_OK && null != data) {
            // The local school list returns plain strings, which are used directly.
            if (51 == requestCode) {
                schoolName = data.getStringExtra("school");
                schoolServerId = data.getStringExtra("school_server_id");
                setSchoolName(schoolName);
                getParent().requestLayout();
            } else if (13 == requestCode) {
                province = (Province) data.getSerializableExtra("province");
                if (province != null && province.getId() != null) {
                    // When the province flag is set, the city step is skipped and the school
                    // search is opened with the province alone.
                    if (province.provinCity) {
                        Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        intent.putExtra("province", province.getId());
                        intent.putExtra("type", schoolType);
                        startActivityForResult(intent, 14);
                    } else {
                        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                        intent.putExtra("province", province.getId());
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        startActivityForResult(intent, 27);
                    }
                }
            } else if (27 == requestCode) {
                city = (City) data.getSerializableExtra("city");
                if (city != null && !StringUtils.isEmpty(city.getId())) {
                    Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                    intent.putExtra("title", getContext().getString(R.string.search_school));
                    // Relies on the province field kept from the earlier request 13 result.
                    intent.putExtra("province", province.getId());
                    intent.putExtra("city", city.getId());
                    intent.putExtra("type", schoolType);
                    startActivityForResult(intent, 14);
                }
            } else if (14 == requestCode) {
                School school = (School) data.getSerializableExtra("school");
                if (school != null && school.getId() != null) {
                    schoolName = school.name;
                    schoolServerId = school.getId();
                    setSchoolName(schoolName);
                }
            } else if (15 == requestCode) {
                if (null != data)  {
                    CampusDepartment department = (CampusDepartment) data.getSerializableExtra("faculty");
                        facultyName = department.name;
                        facultyId = department.getId();
                        facultyTextView.setText(facultyName);
                }
            } else if (17 == requestCode) {
                if (null != data) {
                    // -1 marks a missing year and is ignored, as is choosing the same year again.
                    int tmpYear = data.getIntExtra("edu_start_date", -1);
                    if (tmpYear != -1 && !String.valueOf(tmpYear).equals(yearStart)) {
                        yearStart = String.valueOf(tmpYear);
                        yearTextView.setText(yearStart);
                    }
                }
            } else if (16 == requestCode) {
                if (null != data) {
                    String tmpClassName = data.getStringExtra("data");
                    // An empty class name, or the same one, leaves the field unchanged.
                    if (!StringUtils.isEmpty(tmpClassName) && !tmpClassName.equals(className)) {
                        className = tmpClassName;
                        classTextView.setText(className);
                    }
                }
            }
        }
    }

    /**
     * Shows the chosen school and swaps the two school-type buttons for the clear button; before
     * initViews it does nothing.
     */
    private void setSchoolName(String schoolName) {
        if(schoolTextView != null) {
            schoolTextView.setText(schoolName);
            universityView.setVisibility(View.GONE);
            middleSchoolView.setVisibility(View.GONE);
            clearSchoolView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * With no network every tap only shows a toast, including purely local actions such as
	 * clearing the school.
	 */
	@Override
    public void onClick(View v) {
        if(!NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtil.show(getContext(), getContext().getString(com.xinli.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
            return;
        }
        // A code is requested only for a phone that passes validatePhone, which also stores it in
        // phoneNumber.
        if (v.getId() == R.id.get_validate_code) {
            if (validatePhone()) {
                requestValidateCode(phoneNumber, this);
            }
        } else if (v.getId() == R.id.id_campus_start) {
            LoginControl.completeLogin(getContext(), true);
        } else if (v.getId() == R.id.id_campus_profile) {
            if (registerListener != null) {
                registerListener.onProfileRequested();
            }
        } else if (v.getId() == R.id.id_campus_profile_create) {
            // Sends the phone, credentials, profile choices and registerType; the head image is
            // null and the saving flag false.
            if (validateSchoolAndGender()) {
                if (registerListener != null) {
                    registerListener.onRegisterSubmit(
                            phoneNumber, getPassword(), getUserName(),
                            gender, schoolName, schoolServerId,
                            facultyName, facultyId, className, yearStart,
                            null , false , registerType);
                }
            }
        } else if (v.getId() == R.id.id_campus_college_faculty) {
            // Faculties can only be picked once a school with a server id is chosen.
            if (!StringUtils.isEmpty(schoolServerId)) {
                final Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
                intent.putExtra("title", getContext().getString(R.string.search_faculty));
                intent.putExtra("school", schoolServerId);
                startActivityForResult(intent, 15);
            } else {
                ApplicationUtil.showToast(getContext().getString(R.string.campus_select_school), Toast.LENGTH_SHORT, 1);
            }
        } else if (v.getId() == R.id.id_campus_college_faculty_class) {
            Intent intent;
            // Uses the class picker when the app supports it, otherwise a free-text editor limited
            // to 30 characters and starting empty.
            if (AppDelegate.getInstance() != null && AppDelegate.getInstance().isClassSelectSupported()) {
                intent = new Intent(getContext(), ActCampusClassSelect.class);
            } else {
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", 30);
                intent.putExtra("title", getContext().getString(R.string.profile_edit_college_faculty_class));
                intent.putExtra("data", "");
            }
            startActivityForResult(intent, 16);
        } else if (v.getId() == R.id.id_campus_college_faculty_year) {
            Intent intent = new Intent(getContext(), ActCampusDateSelect.class);
            startActivityForResult(intent, 17);
        } else if (v.getId() == R.id.id_clear_school) {
            facultyTextView.setVisibility(View.VISIBLE);
            universityView.setVisibility(View.VISIBLE);
            middleSchoolView.setVisibility(View.VISIBLE);
            clearSchoolView.setVisibility(View.GONE);
            schoolTextView.setText("");
            facultyTextView.setText("");
            schoolName = null;
            schoolServerId = null;
            facultyName = null;
            facultyId = null;
        } else if(v.getId() == R.id.id_campus_register_login) {
            if(restartLoginListener!=null){
                restartLoginListener.restartLogin(v);
            }
        } else if(v.getId() == R.id.id_school_university) {
            // University schools come from the local list, request 51, and show the faculty field.
            schoolType = 5;
            Intent intent = new Intent(getContext(), ActCampusSchoolLocalSelect.class);
            intent.putExtra("title", getContext().getString(R.string.profile_edit_college));
            startActivityForResult(intent, 51);
            facultyTextView.setVisibility(View.VISIBLE);
        } else if(v.getId() == R.id.id_school_middle) {
            // Middle schools go through the province, city and school chain with type 3, and hide
            // the faculty field.
            schoolType = 3;
            openProvinceSelect();
            facultyTextView.setVisibility(View.GONE);

        } else if(v.getId() == R.id.id_campus_register) {
            // A bad referrer number stops submission before the account phone is even checked.
            if(validateCommentAccount())
            onSubmitClicked();
        } else if(v.getId() == R.id.id_goto_send_message) {
            sendInviteSms();
        } else if(v.getId() == R.id.id_show_comment_user_group) {
            generateInviteSms();
        }
    }

    /**
     * Opens an SMS composer addressed to the invite center with the generated text as the body.
     */
    private void sendInviteSms() {
        Uri uri = Uri.parse("smsto:" + inviteSmsNumber);
        Intent msg = new Intent(Intent.ACTION_SENDTO, uri);
        msg.putExtra("sms_body", smsContent);
        CampusActivityManager.launchIntent(getContext(), msg);
    }

    /**
     * Registered from initViews and removed in onDestroy; the flag keeps both calls to one each.
     */
    private void registerSmsReceiver() {
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter(BroadcastActions.smsReceivedAction);
            getContext().registerReceiver(smsReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null && receiverRegistered) {
            getContext().unregisterReceiver(smsReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Stops SMS listening and releases the school data processor when the host is destroyed.
     */
    @Override
    public void onDestroy() {
        unregisterSmsReceiver();
        SchoolLocalProcessor.release();
    }

    /**
     * Checks the phone again and registers it as a login account in ServerSetting before the base
     * submit logic runs.
     */
    @Override
    protected void onSubmitClicked() {
        if (validatePhone()) {
            try {
                // A LoginException from this call skips the base submit and shows the account
                // limit toast.
                ServerSetting.getServerSetting().loginAccount(phoneNumber);
                super.onSubmitClicked();
            } catch (LoginException e) {
                ApplicationUtil.showToast(getContext().getString(R.string.login_accounts_max_limit), Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * The false argument together with empty text leaves everything unchanged.
     */
    void updateValidateState(boolean loading) {
		if (loading || validateCodeEdit.getText().toString().trim().length() > 0) {
            autoSmsTipsView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			// Submit follows the code text: enabled when the trimmed text is non-empty, disabled
			// when it is empty.
			submitButton.setEnabled(validateCodeEdit.getText().toString().trim().length() > 0);
        }
	}

    /**
     * The countdown can end off the UI thread, so the view updates and the flag reset are posted
     * to this view.
     */
    @Override
    public void onCountingFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                // A code already typed stays in place; only an empty box is refreshed.
                if (null != validateCodeEdit && validateCodeEdit.getText().toString().trim().length() == 0) {
                    updateValidateState(false);
                }
                canRequestCode = true;
            }
        });
    }

    /**
     * Starts the middle-school chain; the result comes back as request 13.
     */
    protected void openProvinceSelect() {
        Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
        intent.putExtra("title", getContext().getString(R.string.search_school));
        startActivityForResult(intent, 13);
    }

    /**
     * Called from VerifyCodeTask.doInBackground, so all view work is posted through the handler,
     * one second later.
     */
    @Override
    public void onValidateCodeReceived(final String code) {
        // An empty code, from the city exception in VerifyCodeTask, shows the tip view and bounces
        // it down 30 pixels into place over 1.5 seconds.
        if (TextUtils.isEmpty(code)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(View.VISIBLE);
                    TranslateAnimation ta = new TranslateAnimation(0, 0, -30, 0);
                    ta.setDuration(1500);
                    ta.setInterpolator(new BounceInterpolator());
                    tipView.startAnimation(ta);
                }
            }, 1000);
        } else {
            // A returned code is written into the box, and the text watcher then updates the
            // submit button.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    validateCodeEdit.setText(code);
                }
            }, 1000);
        }
    }

    View tipView;

    /**
     * Sends the registration and maps the result to a status string: "0" on success, the server
     * code for HTTP errors, "-1" for connection failures, null otherwise.
     */
    private class SendRegisterTask extends AsyncLoadTask<String , Void , String>{
        @Override
        protected void onPreExecute() {
            showProgress(getContext().getString(R.string.send_register_info));
        }

        @Override
        protected String doInBackground(String... params) {
            String status = null;
            try {
            	// The referrer text is read at send time, so a value typed earlier is sent even
            	// after the checkbox has hidden its box.
            	String commentValue = commentUserEdit.getText().toString().trim();
                User user = new User();
                user.name = getUserName();
                user.mobile = phoneNumber;
                user.password = getPassword();
                user.code = validateCode;
                AccountProcessor.getInstance().register(user, commentValue);
                // Reaching here means register returned without throwing, which is treated as
                // success.
                status = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof HttpRequestStatusException) {
                    status = ((HttpRequestStatusException)e).getStatusCode();
                } else if (e instanceof ConnectException) {
                    status = String.valueOf(-1);
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            hideProgress();
            try {
                // A null status from an unexpected exception makes parseInt throw, which the catch
                // below turns into the generic error toast.
                switch (Integer.parseInt(status)) {
                    // Success moves to the profile stage with registerType -1.
                    case 0:
                        finishWithAccount(phoneNumber, getPassword() ,getUserName() , -1);
                        break;
                    case -1:
                        ApplicationUtil.showToast(getContext().getString(com.xinli.portalclient.R.string.network_error_try_later));
                        break;
                    case 2004:
                        ApplicationUtil.showToast(getContext().getString(R.string.err_validate_code_expire), Toast.LENGTH_SHORT, 1);
                        break;
                    case 1002:
                        ApplicationUtil.showToast(getContext().getString(R.string.register_illege_name), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2000:
                        ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.R.string.register_textview_occupied), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2005:
                        ApplicationUtil.showToast(getContext().getString(R.string.prompt_pwd_input), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2003:
                        ApplicationUtil.showToast(getContext().getString(R.string.err_validate_code), Toast.LENGTH_SHORT, 1);
                        break;
                    default:
                        ApplicationUtil.showToast(getContext().getString(R.string.register_error), Toast.LENGTH_SHORT, 1);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ApplicationUtil.showToast(getContext().getString(R.string.register_error), Toast.LENGTH_SHORT, 1);
            }

        }
    }

    /**
     * Requests an SMS code for a phone and reports the result; the listener, here this control,
     * may be called from the worker thread.
     */
    private class VerifyCodeTask extends AsyncLoadTask<String , Void , String>{
        private ValidateCodeListener listener;

        public VerifyCodeTask(ValidateCodeListener validateCodeListener) {
            this.listener = validateCodeListener;
        }

        /**
         * Returns "0" when the request completes without an exception, even if no code came back,
         * and uses the same failure codes as SendRegisterTask.
         */
        @Override
        protected String doInBackground(String... params) {
            String status = null;
            try {
                String phone = params[0];
                // The first argument is passed as 0 and the second is the phone from execute's
                // trailing parameter.
                VerifyCode verifyCode = AccountProcessor.getInstance().getVerifyCode(0, phone);
                if(verifyCode != null) {
                    String code = verifyCode.code;
                    // cities 57 to 69 are notified even without a returned code
                    if((!TextUtils.isEmpty(code) || (Integer.valueOf(verifyCode.cityId).intValue() >= 57 && Integer.valueOf(verifyCode.cityId).intValue() <= 69 )) && listener != null) {
                        listener.onValidateCodeReceived(code);
                    }
                }
                // A non-numeric cityId throws before this line, so status stays null and the user
                // sees the fetch-failed toast.
                status = String.valueOf(0);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof HttpRequestStatusException) {
                    status = ((HttpRequestStatusException)e).getStatusCode();
                } else if (e instanceof ConnectException) {
                    status = String.valueOf(-1);
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or non-numeric result jumps to the catch and shows the fetch-failed
                // toast.
                int status = Integer.parseInt(result);
                switch (status) {
                    case 0:
                        // Starts the button countdown; its end calls onCountingFinished, which
                        // allows a new request.
                        getValidateCodeButton.startCountdown(60, 1, 0, 0, 1000, getContext().getString(R.string.hint_get_identify_short));
                        validateCodeEdit.requestFocus();
                        ApplicationUtil.showToast(getContext().getString(R.string.get_validate_code_success), Toast.LENGTH_SHORT, 1);
                        break;
                    case -1:
                        ApplicationUtil.showToast(getContext().getString(com.xinli.portalclient.R.string.network_error_try_later));
                        break;
                    case 6:
                        ApplicationUtil.showToast(getContext().getString(R.string.prompt_phonenumber_input_format), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2002:
                        ApplicationUtil.showToast(getContext().getString(R.string.dont_get_code_too_often), Toast.LENGTH_SHORT, 1);
                        break;
                    case 469:
                        ApplicationUtil.showToast(getContext().getString(R.string.user_bind_mobile_has_been_account), Toast.LENGTH_SHORT, 1);
                        break;
                    case 470:
                        ApplicationUtil.showToast(getContext().getString(R.string.bind_has_bind_mobile), Toast.LENGTH_SHORT, 1);
                        break;
                    case 2000:
                        ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.R.string.register_textview_occupied), Toast.LENGTH_SHORT, 1);
                        break;
                    // Unknown status codes show nothing, and canRequestCode stays false since no
                    // countdown was started.
                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ApplicationUtil.showToast(getContext().getString(R.string.get_validate_code_fail), Toast.LENGTH_SHORT, 1);
            }
        }
    }
}
