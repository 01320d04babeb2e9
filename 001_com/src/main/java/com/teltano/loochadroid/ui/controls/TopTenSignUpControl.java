/*
 * Runs a sign-up form view that seeds a profile from the session and the own campus profile, then
 * shows name, school, faculty and phone fields, lets the user attach a photo from the camera (then
 * cropped) or the gallery, change the avatar, pick a faculty and accept the terms. Picker and
 * camera results come back through handleActivityResult, which updates cacheFiles, profile and
 * profileChanged by request code. On next step validateInput gates submit, which saves a changed
 * profile first and then opens the next sign-up screen with request 55; that screen's result
 * finishes the host activity. When sending is set before initView, the control instead registers
 * for upload callbacks and shows progress over cacheFiles. Both constructors run initData, and the
 * owner must set sending and parentId before initView runs.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.college.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.college.ui.ActCampusTopTenSignUpNext;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.CacheProfileStudent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.service.callback.PlaybackListener;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.BigLoadableImageView;
import com.teltano.loochadroid.ui.controls.widget.control.ControlListener;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.dialog.callback.ActivityResultListener;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CameraUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ImageResultHandler;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 上传图片.
 */
public class TopTenSignUpControl extends AbstractAsyncControl implements View.OnClickListener, PlaybackListener, ActivityResultListener, ControlListener {
    /**
     * Local paths of cacheFiles in list order, rebuilt in initView only when sending; a path's
     * index drives the "n/total" counter and marks the last file.
     */
    private List<String> uploadPaths;
    /**
     * Created when the class is first initialized, on that thread's looper, and shared by all
     * instances; the upload callbacks post their view updates through it.
     */
    private static Handler handler = new Handler();
    private LoadingDialog progressDialog;
    private SpaceMessage spaceMessage;
    private String activityId;
    /**
     * Attached photos; initData guarantees a non-null list, the preview shows one photo, and
     * delete always removes index 0.
     */
    private ArrayList<CacheFile> cacheFiles;
    private View imageGroup;
    private View imageAddGroup;
    private ConfirmDialog imageSourceDialog;
    /**
     * Read only in initView, so it must be set before the view is initialized to switch the
     * control into upload-progress mode.
     */
    private boolean sending = false;
    private String parentId;
    private String showTitle = "";
    /**
     * Output target for the crop started by request 53 and read again at request 40; it is kept in
     * saveState so it is back after a restore when the crop result arrives.
     */
    private File photoFile;

    private View uploadGroup;
    private ProgressBar uploadProgress;
    private TextView uploadCounter;

    /**
     * Starts empty and is replaced by the session profile when one exists; edits collect here and
     * submit compares the fields against it.
     */
    private CacheProfileStudent profile = new CacheProfileStudent();
    private AvatarEditableControl avatarControl;

    private EditText nameEdit;          //名字
    private EditText schoolEdit;        //学校
    private EditText facultyEdit;       //系别
    private EditText telEdit;           //电话
    private Button   nextStepButton;    //下一步按钮
    private Button   changeAvatarButton;//更改头像按钮
    private CheckBox agreeCheck;        //同意服务条款勾选框
    private TextView agreeText;         //同意服务条款


    /**
     * Set by the cropped-avatar path, the faculty picker and saveProfileAndNext, and cleared only
     * on a successful profile upload, so while it is true submit always saves before moving on.
     */
    private boolean profileChanged = false;

    /**
     * Passing nulls makes initData create an empty file list and message, so later code never sees
     * null for them.
     */
    public TopTenSignUpControl(Context context) {
        super(context);
        initData(null, null);
    }

    public TopTenSignUpControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(null, null);
    }

    /**
     * School and faculty are always overwritten from CampusSettings.getSelfProfile(), whether or
     * not a session profile was found, so getSelfProfile must return a profile here.
     */
    private void initData(ArrayList<CacheFile> cacheFiles, SpaceMessage spaceMessage) {
        this.cacheFiles = cacheFiles == null ? new ArrayList<CacheFile>() : cacheFiles;
        this.spaceMessage = spaceMessage == null ? new SpaceMessage() : spaceMessage;
        // the signed-in student's profile, with the school and faculty of the own profile
        if (AppSession.getProfile() != null) {
            profile = AppSession.getProfile();
        }
        CacheStudent self = CampusSettings.getSelfProfile();
        profile.setCollege(self.school);
        profile.setCollege_server_id(self.school_server_id);
        profile.setCollege_faculty(self.faculty);
        profile.setCollege_faculty_server_id(self.faculty_server_id);
        // With getPhotoLimit returning -1 the trim condition is false, so the list is kept as
        // passed in.
        trimCacheFiles();
    }

    /**
     * The keys here must match those read in restoreState and the "cacheFileList" extra used
     * elsewhere.
     */
    public void saveState(Bundle outState) {
        outState.putSerializable("cacheFileList", cacheFiles);
        outState.putSerializable("space_message", spaceMessage);
        outState.putSerializable("photo_file", photoFile);
    }

    /**
     * Each field is replaced only when its key is present; missing keys leave the values set by
     * initData.
     */
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            if (savedState.containsKey("cacheFileList")) {
                cacheFiles = (ArrayList<CacheFile>) savedState.getSerializable("cacheFileList");
            }
            if (savedState.containsKey("space_message")) {
                spaceMessage = (SpaceMessage) savedState.getSerializable("space_message");
            }
            if (savedState.containsKey("photo_file")) {
                photoFile = (File) savedState.getSerializable("photo_file");
            }
        }
    }

    /**
     * The id that initView passes to uploadFiles when sending; it is not read anywhere else.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Has effect only when set before initView.
     */
    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getShowTitle() {
        return showTitle;
    }

    /**
     * The layout must contain every view id looked up in initViews, or those lookups return null
     * and the listener calls fail.
     */
    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_top_ten_sign_up;
    }

    /**
     * Token 0 and a null URI mean this control loads no cursor; onCursorLoaded ignores whatever it
     * gets.
     */
    @Override
    public int getAsyncQueryToken() {
        return 0;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return null;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {

    }

    @Override
    public void initView(Context context) {
        // initViews runs after super.initView because it looks up views inside the inflated
        // layout.
        super.initView(context);
        onLoadHook();
        initViews();
        if (sending) {
            uploadGroup.setVisibility(View.VISIBLE);
            // uploadPaths is filled in cacheFiles order so an index from onSendProgress matches
            // the same attachment; with three files the counter reads 1/3, 2/3 and 3/3.
            if (uploadPaths == null) {
                uploadPaths = new ArrayList<String>();
            }
            uploadPaths.clear();
            for (CacheFile cacheFile : cacheFiles) {
                uploadPaths.add(cacheFile.getLocalPath());
            }
            uploadFiles(parentId);
        }
    }

    /**
     * Only files whose sync type is "3" are counted and trimmed, and the earliest ones go first:
     * with a limit of 2 and three such files, removeCount is 1 and the first one is dropped. If
     * the matching files do not exceed the limit, removeCount is zero or negative and nothing is
     * removed.
     */
    private void trimCacheFiles() {
        int photoLimit = getPhotoLimit();
        List<CacheFile> picCacheFiles = new ArrayList<CacheFile>();
        if (photoLimit > 0 && cacheFiles.size() > getPhotoLimit()) {
            for (CacheFile cacheFile : cacheFiles) {
                SyncFile syncFile = cacheFile.getSyncFile();
                if (String.valueOf(3).equals(syncFile.getType())) {
                    picCacheFiles.add(cacheFile);
                }
            }
            int removeCount = picCacheFiles.size() - getPhotoLimit();
            for (int i = 0; i < removeCount; i++) {
                cacheFiles.remove(picCacheFiles.get(i));
            }
        }
    }

    //图片选择的数量
    private int getPhotoLimit() {
        // A value of zero or below turns off trimming, since trimCacheFiles only acts when the
        // limit is above zero.
        return -1;
    }

    //信息的长度
    private int getInputLimit() {
        return -1;
    }

    private void onLoadHook() {

    }

    /**描述：发动前初始化View*/
    private void initViews() {
        // Each lookup assumes the id is present in the inflated layout; every listener below is
        // attached right after its lookup.
        avatarControl = (AvatarEditableControl) findViewById(R.id.id_space_message_item_avatar);
        avatarControl.setDefaultImage(R.drawable.ic_face_avatar);
        uploadGroup = findViewById(R.id.id_message_item_upload_group);
        uploadProgress = (ProgressBar) findViewById(R.id.id_message_item_upload_progress);
        uploadCounter = (TextView) findViewById(R.id.id_message_item_upload_counter);

        changeAvatarButton = (Button) findViewById(R.id.id_change_avatar);
        changeAvatarButton.setOnClickListener(this);

        nextStepButton = (Button) findViewById(R.id.id_next_step);
        nextStepButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.id_name);
        schoolEdit = (EditText) findViewById(R.id.id_school);
        facultyEdit = (EditText) findViewById(R.id.id_faculty);
        telEdit = (EditText) findViewById(R.id.id_tel);

        nameEdit.setText(profile.getName());
        schoolEdit.setText(profile.getCollege());
        facultyEdit.setText(profile.getCollege_faculty());
        // The faculty picker is attached only when the profile has no faculty at load time, so a
        // faculty that is already set cannot be changed from here.
        if(StringUtils.isEmpty(profile.getCollege_faculty()))
            facultyEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the profile is locked a tap does nothing. Otherwise the picker needs
                    // the school server id and returns through request 15 in handleActivityResult.
                    if(!AccountManager.isProfileLocked() ) {
                        if (!StringUtils.isEmpty(profile.getCollege_server_id())) {
                            Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
                            intent.putExtra("title", getContext().getString(R.string.search_faculty));
                            intent.putExtra("school", profile.getCollege_server_id());
                            startActivityForResult(intent, 15);
                        } else {
                            Toast.makeText(getContext(), R.string.campus_select_school, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        // Name editing follows the same lock as the faculty picker.
        nameEdit.setEnabled(!AccountManager.isProfileLocked());
        // With no mobile on the profile, the account name is used as the phone unless it contains
        // "_" or starts with "0"; an account such as "a_b" leaves the field empty.
        if(!TextUtils.isEmpty(profile.getMobile())){
            telEdit.setText(profile.getMobile());
        }else {
            String telNum = AccountManager.getAccount();
            if(!telNum.contains("_") && !telNum.startsWith("0")){
                telEdit.setText(telNum);
            }
        }

        agreeCheck = (CheckBox) findViewById(R.id.id_agree);
        // The next-step button's enabled state tracks this box; its state before the first change
        // comes from the layout.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextStepButton.setEnabled(isChecked);
            }
        });

        agreeText = (TextView) findViewById(R.id.id_check_agree);
        // Opens the agreement page by passing a relative rule path and a title to
        // ActCampusPkRuleLink.
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
                String title = getContext().getString(R.string.top_ten_agreement);
                intent.putExtra("title", title);
                intent.putExtra("intent_url", "/telecom/rule/rule.html");
                CampusActivityManager.launchIntent(TopTenSignUpControl.this.getContext(), intent);
            }
        });

        // imageGroup holds the single preview and its delete icon, imageAddGroup is the add tile;
        // show and hide switch which of the two is visible.
        imageGroup = findViewById(R.id.id_image_group);
        imageAddGroup = findViewById(R.id.id_image_group_add);

        ImageView deleteImage = (ImageView) imageGroup.findViewById(R.id.id_image_delete);
        deleteImage.setOnClickListener(this);
        imageAddGroup.setOnClickListener(this);

        avatarControl.loadImage(profile.getAvatar());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The index comes from the view's indexPosition tag; -1 opens the gallery without a
            // starting picture.
            case R.id.id_image_show:
                int index = (Integer) v.getTag(R.id.indexPosition);
                if (cacheFiles.size() > index) {
                    Intent intent = new Intent(getContext(), GalleryBrowser.class);
                    intent.putExtra("cacheFileList", cacheFiles);
                    intent.putExtra("mediaSetId", 1L);
                    if (index != -1) {
                        intent.putExtra("pic_index", index);
                    }
                    getContext().startActivity(intent);
                }
                break;
            case R.id.id_image_delete:
                // Deleting drops the first attachment and returns to the add tile.
                if (cacheFiles.size() > 0) {
                    removeCacheFile(0);
                    hideImagePreview();
                }
                break;
            case R.id.id_image_group_add:
                // Always builds the dialog in cropped mode, so a photo goes through request 53
                // (camera) or 54 (gallery).
                buildImageSourceDialog(true).show();
                break;
            case R.id.id_change_avatar:
                avatarControl.onClickAvatar(null);
                break;
            case R.id.id_next_step:
                // submit runs only after every check in validateInput passes.
                if(validateInput()){
                    submit();
                }
        }
    }

    private boolean validateInput(){
        // Checks run in order and the first failure shows its toast: phone present, at least one
        // photo, faculty present, then phone format. Only the last branch returns true.
        if(TextUtils.isEmpty(telEdit.getText().toString().trim()) ){
            Toast.makeText(getContext(), R.string.top_ten_sign_up_tel_can_not_empty, Toast.LENGTH_LONG).show();
        }else if(getCombineCacheFileList() == null ||getCombineCacheFileList().isEmpty()){
            Toast.makeText(getContext(), R.string.top_ten_sign_up_select_picture, Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(facultyEdit.getText().toString().trim())){
            Toast.makeText(getContext(), R.string.top_ten_sign_up_select_faculty, Toast.LENGTH_LONG).show();
        }else {
            boolean isMobileNum = false;
            try {
                // matches() needs the whole trimmed text to fit, so exactly 11 digits starting
                // with 1: "13812345678" passes, "1381234567" (10 digits) fails.
                isMobileNum = Pattern.compile("^1\\d{10}").matcher(telEdit.getText().toString().trim()).matches();
            }catch (Exception e){
            }
            if(isMobileNum){
                return true;
            }else {
                Toast.makeText(getContext(), R.string.top_ten_sign_up_tel_not_match, Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**描述：隐藏照片列表区域*/
    private void hideImagePreview() {
        imageAddGroup.setVisibility(VISIBLE);
        imageGroup.setVisibility(GONE);
    }

    private void removeCacheFile(int position) {
        cacheFiles.remove(position);
    }

    private ConfirmDialog buildImageSourceDialog(final boolean cropped) {
        if (imageSourceDialog == null) {
            // The dialog is built once and cached, so the cropped flag captured on the first call
            // is reused by later calls; item 0 opens the camera and item 1 the gallery.
            imageSourceDialog = new ConfirmDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.str_campus_waterfall_item_write_label))
                    .setItems(new String[]{getContext().getString(R.string.take_photo), getContext().getString(R.string.photo_gallery)}
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0:
                                            takePhoto(cropped);
                                            break;
                                        case 1:
                                            cropPhoto(cropped);
                                            break;
                                    }
                                }
                            })
                    .create();
        }
        return imageSourceDialog;
    }

    private ArrayList<CacheFile> getCombineCacheFileList() {
        // Returns the live list rather than a copy, so the next screen and validation see the
        // current attachments.
        return cacheFiles;
    }

    /**描述：拍照*/
    public void takePhoto(boolean cropped) {
        // The file name carries the current time in milliseconds; request 1 (uncropped) goes to
        // the avatar control, and request 53 (cropped) starts the crop step in
        // handleActivityResult.
        String filePath = LoochaCookie.photoCacheDir + "camera_" + (new Date().getTime()) + ".jpg";
        if (!cropped) {
            CameraUtils.startCamera(getContext(), 1, getFragment(), filePath);
        } else {
            CameraUtils.startCamera(getContext(), 53, getFragment(), filePath);
        }
    }

    /**描述：剪切图片*/
    public void cropPhoto(boolean cropped) {
        // Despite its name this opens the gallery: request 41 with a 100 by 100 size feeds the
        // avatar, request 54 with 600 by 500 is handed to ImageResultHandler.
        if (!cropped) {
            CameraUtils.startGallery(getContext(), 41, getFragment(),
                    LoochaCookie.photoCacheDir + "camera_" + (new Date().getTime()) + ".jpg", 100, 100);
        } else {
            CameraUtils.startGallery(getContext(), 54, getFragment(),
                    LoochaCookie.photoCacheDir + "camera_" + (new Date().getTime()) + ".jpg", 600, 500);
        }

    }

    /**描述：获取发送进度提示框*/
    private LoadingDialog getProgressDialog() {
        // Created lazily once and reused; submit shows it, and the profile upload result or
        // onPhotoTaken dismisses it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(AppContext.getInstance().getString(R.string.sending_sms_now));
        }
        return progressDialog;
    }

    /**
     * Holds the last picture file received; handleActivityResult clears it at the start of every
     * successful result.
     */
    private File cameraFile = null;

    @Override
    public void onPhotoTaken(File file) {
        // A photo arriving ends any visible spinner, then the file is added as an attachment
        // rather than as an avatar.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        this.cameraFile = file;
        handleImageFile(cameraFile, false);
    }

    public void showProgress() {
        getProgressDialog().show();
    }

    private void handleImageFile(File photo, boolean cropped) {
        // Uncropped files become a new type-3 attachment shown in the preview; cropped files
        // replace the avatar and mark the profile as changed.
        if (!cropped) {
            CacheFile cacheFile = CacheFile.createLocalCacheFile(photo.getPath(), -1, 3);
            cacheFiles.add(cacheFile);
            showImagePreview(photo);
        } else {
            profileChanged = true;
            profile.setAvatar(photo.getAbsolutePath());
            avatarControl.loadImage(profile.getAvatar());
        }
    }

    /**描述：显示照片*/
    private void showImagePreview(File photo) {
        // Only the newest photo is drawn, and the add tile is hidden while a preview is shown.
        imageAddGroup.setVisibility(GONE);
        imageGroup.setVisibility(VISIBLE);
        BigLoadableImageView imageView = (BigLoadableImageView) imageGroup.findViewById(R.id.id_image_show);
        imageView.loadImage(photo.getAbsolutePath());
    }


    public void uploadFiles(String id) {
        // Registers with the transfer UploadManager under the given id; onDestroy unregisters, and
        // the callbacks below arrive through this registration.
        com.teltano.loochadroid.service.transfer.upload.UploadManager.register(this, id);
    }

    @Override
    public void onSendProgress(final String path, final long progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A path not in uploadPaths is ignored. When the last path reaches 100 the host
                // Activity is finished; with three files, the third at 100 finishes, while the
                // first at 100 shows a full bar and "1/3". The context must be an Activity for the
                // cast to work.
                if (uploadPaths != null) {
                    int index = uploadPaths.indexOf(path);
                    if (index != -1) {
                        if (index == uploadPaths.size() - 1 && progress == 100) {
                            ((Activity) getContext()).finish();
                            return;
                        }
                        uploadProgress.setVisibility(VISIBLE);
                        uploadProgress.setProgress((int) progress);
                        uploadCounter.setVisibility(VISIBLE);
                        uploadCounter.setText((index + 1) + "/" + uploadPaths.size());
                    }
                }
            }
        });
    }

    @Override
    public void onSendSuccess(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any tracked path finishing hides the bar and counter until the next progress
                // report shows them again.
                if (uploadPaths != null) {
                    int index = uploadPaths.indexOf(path);
                    if (index != -1) {
                        uploadProgress.setVisibility(GONE);
                        uploadCounter.setVisibility(GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onSendFailed(String path) {

    }

    @Override
    public void onDestroy() {
        // Unregistering first stops later upload callbacks from posting into a destroyed view.
        com.teltano.loochadroid.service.transfer.upload.UploadManager.unregister(this);
        super.onDestroy();
    }

    /**描述：处理页面返回结果*/
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The first two chains run only for an OK result with data; the request 55 branch at the
        // end runs for any result code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            cameraFile = null;
            // Request 1 comes from takePhoto without cropping and is passed on to the avatar
            // control.
            if (requestCode == 1) {
                if(avatarControl != null){
                    avatarControl.onActivityResult(requestCode,resultCode,data);
                }
            } else if (requestCode == 53) {
                if (data != null) {
                    // Request 53 reuses the returned intent as the crop request: a 600 by 500
                    // aspect, output into a new time-stamped photoFile, with the result coming
                    // back as request 40.
                    Uri localUri = data.getData();
                    cameraFile = new File(CameraUtils.getPath(localUri));
                }
                if (cameraFile != null && cameraFile.exists()) {
                    data.putExtra("local_file", cameraFile.getPath());
                    data.setAction("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(cameraFile), "image/*");
                    data.putExtra("crop", "true");
                    data.putExtra("aspectX", 600);
                    data.putExtra("aspectY", 500);
                    photoFile = new File(LoochaCookie.photoCacheDir, "photo" + (new Date().getTime()) + ".jpg");
                    data.putExtra("output", Uri.fromFile(photoFile));
                    startActivityForResult(data, 40);
                } else {
                    Logger.error("TopTenSignUpControl", "camera photo error!");
                }
            } else if (requestCode == 41) {
                // Gallery result for the avatar; the control's chosen path becomes both avatar and
                // savatar, and the update flag is set.
                if (avatarControl != null) {
                    avatarControl.onActivityResult(requestCode, resultCode, data);
                    String path = avatarControl.getChangePath();
                    profile.setAvatar(path);
                    profile.setSavatar(path);
                    profile.setUpdateAvatar(true);
                }
            } else if (requestCode == 54) {
                // Request 54 is handed to ImageResultHandler with this control as its callback.
                ImageResultHandler.handle(data, this);
            }

            // Adds the returned path as a type-3 attachment; an empty path or a null CacheFile
            // adds nothing, and the preview is not updated.
            if (requestCode == 42) {
                String filePath = data.getStringExtra("filePath");
                if (!StringUtils.isEmpty(filePath)) {
                    CacheFile cacheFile = CacheFile.createLocalCacheFile(filePath, -1, 3);
                    if (cacheFile != null) {
                        cacheFiles.add(cacheFile);
                    }
                }
            } else if (requestCode == 5) {
                // Handled the same way as request 41.
                if (avatarControl != null) {
                    avatarControl.onActivityResult(requestCode, resultCode, data);
                    String path = avatarControl.getChangePath();
                    profile.setAvatar(path);
                    profile.setSavatar(path);
                    profile.setUpdateAvatar(true);
                }
            } else if (requestCode == 15) {
                // The extra "faculty" must hold a CampusDepartment; its name and id go into the
                // profile and the field, and the profile is marked changed.
                if (data != null) {
                    CampusDepartment department = (CampusDepartment) data.getSerializableExtra("faculty");
                    profile.setCollege_faculty(department.getName());
                    profile.setCollege_faculty_server_id(department.getId());
                    facultyEdit.setText(profile.getCollege_faculty());
                    profileChanged = true;
                }
            } else if(requestCode == 40){
                // photoFile is only assigned when the crop for request 53 starts and is kept in
                // the saved state, so request 40 relies on that step having run.
                if (!StringUtils.isEmpty(photoFile.getPath())) {
                    // The cropped file is first scanned into the media store and then added as an
                    // ordinary attachment with a preview.
                    FileUtils.fileScan(getContext(), photoFile.getAbsolutePath());
                    handleImageFile(photoFile, false);
                }
            }
        }

        /*提交成功跳完页面进入这里*/
        if(requestCode == 55){
            // Returning from the next step: unless the result carries
            // "top_ten_sign_up_need_finish", its result code is passed to the host activity, which
            // then finishes; a null intent leaves the form open.
            if(data != null){
                if(!data.hasExtra("top_ten_sign_up_need_finish")){
                    ((Activity) getContext()).setResult(resultCode);
                    ((Activity) getContext()).finish();
                }
            }
        }
    }

    /*提交资料*/
    private void submit(){
        // Saving is skipped only when nothing is flagged and name and phone equal the profile
        // values; a null profile name never equals the text, so it always leads to a save.
        if(profileChanged || !nameEdit.getText().toString().trim().equals(profile.getName())
                || !telEdit.getText().toString().trim().equals(profile.getMobile())){
            // The spinner stays up until the posted dismiss at the end of the upload result.
            getProgressDialog().show();
            saveProfileAndNext();
        }else {
            openNextStep();
        }
    }

    /*进入下一步，跳转Activity*/
    private void openNextStep(){
        // Starts through the host Activity, so the request 55 result goes to that activity, which
        // must pass it to handleActivityResult for the finish branch to run.
        ArrayList<CacheFile> selectedFiles = getCombineCacheFileList();
        Intent intent = new Intent(getContext(), ActCampusTopTenSignUpNext.class);
        intent.putExtra("cacheFileList", selectedFiles);
        intent.putExtra("_activities_info", activityId);
        ((Activity)getContext()).startActivityForResult(intent, 55);
    }

    /*上传资料*/
    private void saveProfileAndNext(){
        // The flag is set first so a failed upload leaves it true and the next submit tries again.
        profileChanged = true;
        profile.setMobile(telEdit.getText().toString().trim());
        profile.setName(nameEdit.getText().toString().trim());
        // the profile goes up as the signed-in student's own (StudentUploader)
        CacheStudent student = CampusSettings.getSelfProfile();
        student.name = profile.getName();
        student.mobile = profile.getMobile();
        student.faculty = profile.getCollege_faculty();
        student.faculty_server_id = profile.getCollege_faculty_server_id();
        // The listener may report on another thread, so every UI step is posted to the main
        // looper.
        UploadManager.getInstance().updateMessage(student, null, new UploadListener() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onResult(int code) {
                // Code 0 clears the flag and opens the next step, 1002 shows the illegal-name
                // toast, and every other code shows a network error; each outcome makes the button
                // clickable again.
                if (code == 0) {
                    profileChanged = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            openNextStep();
                            nextStepButton.setClickable(true);
                        }
                    });
                } else if (code == 1002) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getInstance(), R.string.profile_illege_name, Toast.LENGTH_SHORT).show();
                            nextStepButton.setClickable(true);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getInstance(), R.string.network_error_failed, Toast.LENGTH_SHORT).show();
                            nextStepButton.setClickable(true);
                        }
                    });

                }
                // Posted after the outcome runnable on the same main looper, so the spinner closes
                // after that step has run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });

            }
        });
    }

    /**
     * activityId is passed to the next screen as the "_activities_info" extra, so it should be set
     * before submit.
     */
    public String getActivity_id() {
        return activityId;
    }

    public void setActivity_id(String activity_id) {
        this.activityId = activity_id;
    }
}
