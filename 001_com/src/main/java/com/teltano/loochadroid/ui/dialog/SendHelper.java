package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusNewsSend;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.service.callback.PlaybackListener;
import com.teltano.loochadroid.service.transfer.upload.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The college main screen's write dialog: a post from a picture (request 1), a photo taken now (42),
 * a song (45) or words alone, each written on the news editor (34), whose result (its title, text and
 * files) startSend posts to the user's space and the home page. pkType 6 (a picture) and 5 (a song) open the send page as a PK post.
 */
public class SendHelper extends LinearLayout implements View.OnClickListener {

    private final Fragment fragment;
    private ConfirmDialog customDialog;
    private boolean forPk;
    private File fileCameraPhoto;

    public SendHelper(Context context, Fragment fragment, int type) {
        super(context);
        this.fragment = fragment;
        setOrientation(VERTICAL);
        addButton(R.string.str_campus_send_picture, 1);
        addButton(R.string.str_campus_send_camera, 42);
        addButton(R.string.str_campus_send_music, 45);
        addButton(R.string.str_campus_send_text, 34);
    }

    private void addButton(int labelRes, int requestCode) {
        Button button = new Button(getContext());
        button.setText(labelRes);
        button.setTag(requestCode);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCustomDialog(ConfirmDialog dialog) {
        this.customDialog = dialog;
    }

    public void setForPk(boolean forPk) {
        this.forPk = forPk;
    }

    public File getFileCameraPhoto() {
        return fileCameraPhoto;
    }

    public void setFileCameraPhoto(File file) {
        this.fileCameraPhoto = file;
    }

    @Override
    public void onClick(View v) {
        int requestCode = (Integer) v.getTag();
        if (customDialog != null) {
            customDialog.dismiss();
        }
        Intent intent;
        if (requestCode == 1) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else if (requestCode == 42) {
            fileCameraPhoto = new File(getContext().getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileCameraPhoto));
        } else if (requestCode == 45) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        } else {
            openSend(getContext(), fragment, new ArrayList<CacheFile>(), forPk ? 6 : 0, 0);
            return;
        }
        startForResult(getContext(), fragment, intent, requestCode);
    }

    private static void startForResult(Context context, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /** Opens the send page with the files; it answers request 34 with what to post. */
    private static void openSend(Context context, Fragment fragment, ArrayList<CacheFile> files, int pkType, int flags) {
        Intent intent = new Intent(context, ActCampusNewsSend.class);
        intent.putExtra("cacheFileList", files);
        intent.putExtra("sendingImage", !files.isEmpty());
        intent.putExtra("pk_type", pkType);
        intent.putExtra("space_message_type", String.valueOf(0));
        intent.putExtra("user_avater", AccountManager.getUserInfo().getAvatar());
        intent.putExtra("user_name", AccountManager.getUserName());
        startForResult(context, fragment, intent, 34);
    }

    public static void pickFiles(Context context, Fragment fragment, ArrayList<CacheFile> files, int flags) {
        openSend(context, fragment, files, 0, flags);
    }

    public static void pickFilesWithType(int pkType, ArrayList<CacheFile> files, Context context, Fragment fragment, int flags) {
        openSend(context, fragment, files, pkType, flags);
    }

    public static void takeCamera(Context context, Fragment fragment, ArrayList<CacheFile> files, int flags) {
        openSend(context, fragment, files, 0, flags);
    }

    public static void pickMusic(ArrayList<CacheFile> files, Context context, Fragment fragment, int flags) {
        openSend(context, fragment, files, 0, flags);
    }

    /**
     * Posts the title and files to the user's space (space and message type 0), shown on the home
     * page; each file's upload is told to the listeners that follow the send.
     */
    public static void startSend(Intent data, ArrayList<CacheFile> files, String title, IdList atFriendIds, Stationery stationery) {
        CacheSpaceMessage message = new CacheSpaceMessage(true);
        message.setSpace_type(0);
        message.setMessage_type(0);
        message.setOwner_id(AccountManager.getUserId());
        List<Object> contents = new ArrayList<Object>();
        if (!TextUtils.isEmpty(title)) {
            contents.add(title);
        }
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("content"))) {
            contents.add(data.getStringExtra("content"));
        }
        final String lastPath = files == null || files.isEmpty() ? null : files.get(files.size() - 1).getLocalPath();
        if (files != null) {
            contents.addAll(files);
        }
        com.teltano.loochadroid.sync.UploadManager.getInstance().sendMessage(message, contents, new UploadListener() {
            @Override
            public void onProgress(int progress) {
                for (PlaybackListener listener : UploadManager.getListeners()) {
                    listener.onSendProgress(lastPath, progress);
                }
            }

            @Override
            public void onResult(int error) {
                for (PlaybackListener listener : UploadManager.getListeners()) {
                    if (error == 0) {
                        listener.onSendSuccess(lastPath);
                    } else {
                        listener.onSendFailed(lastPath);
                    }
                }
            }
        });
    }
}
