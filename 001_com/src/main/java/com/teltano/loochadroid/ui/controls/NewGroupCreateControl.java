/*
 * A form view for creating a group: each row opens another Activity (name editor, description
 * editor, tag chooser, location picker, image picker) with its own request code, and
 * onActivityResult copies the returned value into both the row label and a lazily created
 * CacheGroup. Privacy is picked from a three-item dialog whose index maps to a type string on the
 * group. submitGroup runs validateInput, fills in verify and a default type, uploads the group
 * through UploadManager and reports the result code with a toast, finishing the Activity only on
 * success. getSaveBundle exposes the CacheGroup and restoreFromBundle reloads one from the
 * "cache_group" key, refreshing the labels.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActTextSend;
import com.teltano.loochadroid.campuscloud.appui.dialog.BaseCloseDialog;
import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLocationPosition;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupTag;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupLoc;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;

/**
 * Handles its own row clicks, the privacy dialog's item clicks and the BaseCloseDialog result
 * shown when GPS location is hidden.
 */
public class NewGroupCreateControl extends AbstractAsyncControl implements DialogInterface.OnClickListener, View.OnClickListener, BaseCloseDialog.Callback {

    private LoadableImageView logoView;
    private Button changeAvatarButton;
    private View nameLayout;
    private TextView nameText;
    private View sizeLayout;
    private TextView sizeText;
    private View typeLayout;
    private TextView typeText;
    private View locationLayout;
    private TextView locationText;
    private View introLayout;
    private TextView introText;
    private View privacyLayout;
    private TextView privacyText;
    Button createButton;
    private CheckBox ruleCheck;
    private TextView ruleText;
    /**
     * Last image returned by the picker; its local path is also stored as group.logo, and the
     * upload receives the group rather than this file.
     */
    protected CacheFile pickedFile;
    /**
     * Collects every form value; null until first needed, so most code reaches it through
     * getGroup(), which creates it on demand.
     */
    protected CacheGroup group;
    private CustomDialog privacyDialog;
    private int minNameLength = 15;
    private int maxIntroLength = 250;
    /**
     * Index of the chosen privacy item (0 protected, 1 public, 2 private); this numbering differs
     * from group.type, where "1" means protected and "0" public. The starting value 1 matches
     * submitGroup's default type "0".
     */
    private int privacyType = 1;

    private CustomProgressDialog progressDialog;

    public NewGroupCreateControl(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        bindViews();
    }

    /**
     * The size row only displays a fixed 1000 and its click branch does nothing; the null check in
     * setOnClickListener tolerates views missing from the layout.
     */
    private void bindViews() {
        logoView = (LoadableImageView) findViewById(R.id.id_group_logo);
        changeAvatarButton = (Button) findViewById(R.id.id_group_change_avatar);
        nameLayout = findViewById(R.id.id_group_name_l);
        nameText = (TextView) findViewById(R.id.id_group_name);
        sizeLayout = findViewById(R.id.id_group_guimo_l);
        sizeText = (TextView) findViewById(R.id.id_group_guimo);
        typeLayout = findViewById(R.id.id_group_type_l);
        typeText = (TextView) findViewById(R.id.id_group_type);
        locationLayout = findViewById(R.id.id_group_location_l);
        locationText = (TextView) findViewById(R.id.id_group_location);
        introLayout = findViewById(R.id.id_group_introduction_l);
        introText = (TextView) findViewById(R.id.id_group_introduction);
        privacyLayout = findViewById(R.id.id_group_check_l);
        privacyText = (TextView) findViewById(R.id.id_group_check);

        createButton = (Button) findViewById(R.id.id_create_group);
        ruleCheck = (CheckBox) findViewById(R.id.id_rule_check);
        ruleText = (TextView) findViewById(R.id.id_group_rule);
        logoView.setImageResource(R.drawable.ic_group_default);
        sizeText.setText("1000");
        setOnClickListener(logoView, changeAvatarButton, nameLayout, sizeLayout, typeLayout, locationLayout, introLayout, createButton, privacyLayout, ruleText);
    }

    /**
     * Returns the live object, which is null if no field has been set yet, so callers saving state
     * must allow for null.
     */
    public CacheGroup getSaveBundle() {
        return group;
    }

    /**
     * Restores labels from a saved group; type "1" maps to protected (index 0), "0" to public (1),
     * "2" to private (2), and any other value shows the protected label while leaving privacyType
     * as it was.
     */
    public void restoreFromBundle(Bundle input) {
        if (input != null && input.getSerializable("cache_group") != null) {
            this.group = (CacheGroup) input.getSerializable("cache_group");
            if (group != null) {
                logoView.load(group.logo);
                nameText.setText(group.name);
                typeText.setText(group.tag);
                // A restored group may have no location yet, so an empty label is shown in that
                // case.
                locationText.setText(group.loc==null?"":group.loc.loc_tag);
                introText.setText(group.description);
                String privacyStr = getResources().getString(R.string.str_group_privacy_protected);
                if(TextUtils.equals(getGroup().type, String.valueOf(1))){
                    privacyStr = getResources().getString(R.string.str_group_privacy_protected);
                    privacyType = 0;
                }else if(TextUtils.equals(getGroup().type, String.valueOf(0))){
                    privacyStr = getResources().getString(R.string.str_group_privacy_public);
                    privacyType = 1;
                }else if(TextUtils.equals(getGroup().type, String.valueOf(2))){
                    privacyStr = getResources().getString(R.string.str_group_privacy_private);
                    privacyType = 2;
                }
                privacyText.setText(privacyStr);
            }
        }
    }

    /**
     * Created once and reused, so repeated submits show and dismiss the same dialog.
     */
    CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
        }
        return progressDialog;
    }

    /**
     * The item order fixes the which values handled in onClick(DialogInterface, int); the dialog
     * is built once and cached.
     */
    private Dialog getPrivacyChooseDialog() {
        if (privacyDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            String[] items = new String[3];
            items[0] = getResources().getString(R.string.str_group_privacy_protected);
            items[1] = getResources().getString(R.string.str_group_privacy_public);
            items[2] = getResources().getString(R.string.str_group_privacy_private);
            builder.setItems(items, this);
            privacyDialog = builder.build();
        }
        return privacyDialog;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_new_group_create;
    }

    /**
     * Skips null entries so a view absent from the layout does not throw.
     */
    private void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Avatar button and logo both open the image picker; onActivityResult treats request codes
        // 53 and 54 alike, loading the first returned file as the logo.
        if (v.getId() == R.id.id_group_change_avatar || v.getId() == R.id.id_group_logo) {
            MediaPicker.openImageSelectAspect((Activity) getContext(), 1, 1, 1, 54);
        } else if (v.getId() == R.id.id_group_name_l) {
            // The current name, if any, is passed as "data" so the editor starts with it; the
            // edited value comes back under the same key with request code 61.
            Intent intent = new Intent(getContext(), ActCampusEdit.class);
            intent.putExtra("title", getContext().getString(R.string.group_name));
            if (group != null) {
                intent.putExtra("data", group.name);
            }
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 61);
        } else if (v.getId() == R.id.id_group_introduction_l) {
            // The description editor returns its text under "input_text" for request code 20; an
            // unset description is sent as an empty string.
            Intent intent = new Intent(getContext(), ActTextSend.class);
            intent.putExtra("for_other", false);
            intent.putExtra("input_limit", 150);
            intent.putExtra("title", getResources().getString(R.string.group_description, getContext().getString(R.string.publish)));
            if (group != null) {
                intent.putExtra("content_text", (group.description == null) ? "" : group.description);
            }
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 20);
        } else if (v.getId() == R.id.id_group_guimo_l) {
            // group size is not editable
        } else if (v.getId() == R.id.id_group_type_l) {
            openGroupTagChooser();
        } else if (v.getId() == R.id.id_group_location_l) {
            // When GPS location is hidden, the picker is not opened directly: the dialog's
            // onResult with status 0 clears the setting and then opens it.
            if (CampusSettings.hideGpsLocation) {
                new BaseCloseDialog(getContext(), this).show();
            } else {
                openLocationPicker();
            }
        } else if (v.getId() == R.id.id_create_group) {
            submitGroup();
        } else if (v.getId() == R.id.id_group_check_l) {
            getPrivacyChooseDialog().show();
        } else if (v.getId() == R.id.id_group_rule) {
            Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
            intent.putExtra("title", getContext().getString(R.string.new_group_rule));
            // A relative path passed to the rule page; resolving it to a full address is left to
            // that Activity.
            intent.putExtra("intent_url", "/grouptag/rule.html");
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * verify comes from getGroupCategory so subclasses can change the category; type falls back to
     * "0" (public) when the privacy dialog was never used. The create button stays unclickable
     * until a result arrives, blocking duplicate submissions.
     */
    private void submitGroup() {
        if (!validateInput()) {
            return;
        }
        getGroup().verify = String.valueOf(getGroupCategory());
        if (TextUtils.isEmpty(getGroup().type)) {
            getGroup().type = String.valueOf(0);
        }
        createButton.setClickable(false);
        getProgressDialog().show();
        StatisticsAgentUtil.onEvent(getContext(), "E_15_10_1");
        // validateInput already called getGroup(), so group is non-null here; UI updates inside
        // the callback are wrapped in post so they run on the view's thread.
        UploadManager.getInstance().updateMessage(group, null, new EmptyStatusListener() {
            @Override
            public void onResult(final int code) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        createButton.setClickable(true);
                        getProgressDialog().dismiss();
                        // Known failure codes get specific messages, -2 shows nothing, any other
                        // non-zero code gets a generic failure and only 0 finishes the Activity;
                        // for example 109 shows the level-limit toast and leaves the form open for
                        // another try.
                        if (code == 102) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_create_fail_limit, getGroupCategoryName(), getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if (code == 109) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_create_fail_level_limit, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if (code == 1002) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_illege_name, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if (code == -1) {
                            ToastHelper.showTextToast(getContext(), getContext().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later, getGroupCategoryName()), Toast.LENGTH_SHORT);
                        } else if (code == -2) {
                            // no message for this result
                        } else if (code == 112) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.new_group_location_is_not_select), Toast.LENGTH_SHORT, 1);
                        } else if (code != 0) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_create_fail, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                        } else if (code == 0) {
                            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.group_create_success, getGroupCategoryName()), Toast.LENGTH_SHORT, 1);
                            ((Activity) getContext()).finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks run in order and only the first problem is reported. Name and tag pass if either the
     * group field or the label text is non-empty, but location needs group.loc with a non-empty
     * loc_tag; for example a group with a name and tag but no picked location fails at the third
     * check, and an unticked rule box fails last.
     */
    private boolean validateInput() {
        // name and tag is required
        if (TextUtils.isEmpty(getGroup().name) && TextUtils.isEmpty(nameText.getText().toString().trim())) {
            ToastHelper.showToastWithDuration(getContext(), R.string.new_group_name_is_not_write, Toast.LENGTH_SHORT, 1);
        } else if (TextUtils.isEmpty(getGroup().tag) && TextUtils.isEmpty(typeText.getText().toString().trim())) {
            ToastHelper.showToastWithDuration(getContext(), R.string.new_group_tag_is_not_write, Toast.LENGTH_SHORT, 1);
        } else if (getGroup().loc == null || TextUtils.isEmpty(getGroup().loc.loc_tag)) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.new_group_location_is_not_select), Toast.LENGTH_SHORT, 1);
        } else if (!ruleCheck.isChecked()) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.new_group_not_agree_ruly), Toast.LENGTH_SHORT, 1);
        } else {
            return true;
        }
        return false;
    }

    private void openGroupTagChooser() {
        Intent intent = new Intent(getContext(), ActNewGroupTag.class);
        CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 21);
    }

    private void openLocationPicker() {
        Intent intent = new Intent(getContext(), ActCampusLocationPosition.class);
        CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 56);
    }

    /**
     * Lazily creates the group so every writer shares one instance.
     */
    private CacheGroup getGroup() {
        if (group == null) {
            group = new CacheGroup();
        }
        return group;
    }

    /**
     * Used as the format argument in the result toasts; subclasses may override it.
     */
    Object getGroupCategoryName() {
        return getContext().getString(R.string.group);
    }

    /**
     * Cancelled results and results without data are ignored; each request code updates exactly
     * one field. Request 54 matches the image picker opened in onClick, and 53 is handled the same
     * way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 53) {
                ArrayList<CacheFile> fileList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (fileList != null && !fileList.isEmpty()) {
                    pickedFile = fileList.get(0);
                    logoView.load(pickedFile.localPath);
                    getGroup().logo = pickedFile.localPath;
                }
            } else if (requestCode == 54) {
                ArrayList<CacheFile> fileList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
                if (fileList != null && !fileList.isEmpty()) {
                    pickedFile = fileList.get(0);
                    logoView.load(pickedFile.localPath);
                    getGroup().logo = pickedFile.localPath;
                }
            } else if (requestCode == 61) {
                String name = data.getStringExtra("data");
                nameText.setText(name);
                getGroup().name = name;
            } else if (requestCode == 20) {
                String intro = data.getStringExtra("input_text");
                introText.setText(intro);
                getGroup().description = intro;
            } else if (requestCode == 21) {
                GroupOwnTag tag = (GroupOwnTag) data.getSerializableExtra("tag");
                // Expects the chooser to return a GroupOwnTag under "tag"; only its name is kept,
                // in both the label and group.tag.
                setGroupTag(tag.name);
            } else if (requestCode == 56) {
                // Reads the extras that LocationPositionControl sets: "Latitude" goes to loc.y and
                // "longitude" to loc.x, both kept as strings, and the place name becomes loc_tag,
                // which validateInput requires.
                String name = data.getStringExtra("name");
                String latitude = data.getStringExtra("Latitude");
                String longtitude = data.getStringExtra("longitude");
                locationText.setText(name);
                GroupLoc loc = new GroupLoc();
                loc.x = longtitude;
                loc.y = latitude;
                loc.loc_tag = name;
                getGroup().loc = loc;
            }
        }
    }

    /**
     * Keeps the label and group.tag in step; validateInput accepts either one being non-empty.
     */
    public void setGroupTag(String tag) {
        typeText.setText(tag);
        getGroup().tag = tag;
    }

    /**
     * Subclasses override this to submit a different verify category.
     */
    protected int getGroupCategory() {
        return Group.LEAGUE_VERIFY_GROUP;
    }

    /**
     * which follows the item order of getPrivacyChooseDialog; an index outside 0–2 leaves type and
     * privacyType unchanged but still sets the label to protected.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String privacyStr = getResources().getString(R.string.str_group_privacy_protected);
        switch (which) {
            case 0:
                getGroup().type = String.valueOf(1);
                privacyStr = getResources().getString(R.string.str_group_privacy_protected);
                privacyType = 0;
                break;
            case 1:
                getGroup().type = String.valueOf(0);
                privacyStr = getResources().getString(R.string.str_group_privacy_public);
                privacyType = 1;
                break;
            case 2:
                getGroup().type = String.valueOf(2);
                privacyStr = getResources().getString(R.string.str_group_privacy_private);
                privacyType = 2;
                break;
        }
        privacyText.setText(privacyStr);
        dialog.dismiss();
    }

    /**
     * Closing the dialog without a result does nothing, so the location picker stays closed and
     * hideGpsLocation stays set.
     */
    @Override
    public void onCancel(int resultCode) {

    }

    /**
     * status -2 and -1 only show errors; status 0 persists the setting as false and clears the
     * in-memory flag, so later location clicks skip the dialog, then opens the picker.
     */
    @Override
    public void onResult(int resultCode, int status, Object data) {
        switch (status) {
            case -2:
                ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.vr.R.string.unknown_error, Toast.LENGTH_SHORT, 1);
                break;
            case -1:
                ToastHelper.showToast(getContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
                break;
            case 0:
                // 隐私位置已关闭
                ApplicationUtil.setLoochaBoolean(getContext(), "hide_my_gps_location", false);
                CampusSettings.hideGpsLocation = false;
                openLocationPicker();
                break;
            default:
                break;
        }
    }
}
