/*
 * Lets the user pick images or videos from device albums, or capture new ones, and returns them as
 * a list of CacheFile under _result_file_list with RESULT_OK. onCreate reads the launch options
 * first because initViews and initControllers depend on selectLimit, mediaType and
 * snapChatEnabled. Album picks arrive through onAlbumSelected, which makes MediaGridLoader load
 * that album. isSelected and toggleSelection check and change the shared MediaSelection. Uploading
 * either returns the selection directly or first sends one image through an external crop
 * activity, whose result comes back in onActivityResult with camera and video captures.
 */
package com.teltano.loochadroid.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.utils.ToastCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择界面
 */
public class ActImageSelect extends ActSlidingFrame implements View.OnClickListener, AlbumSelectListener, ImageSelectionListener, IndexChangeListener {
    AlbumLoaderHelper albumController;
    MediaGridLoader gridController;

    /**
     * Holds the selected URIs and items as two parallel collections, plus album ids marked as
     * fully selected. Changes made in this class update the URI side and the item side together.
     */
    MediaSelection selectedItems;
    FileType mediaType = FileType.IMAGE;
    boolean useCamera;
    /**
     * Maximum selectable count, where 1 means single-pick mode: a pick uploads at once. Stays 0
     * when the activity has no Intent.
     */
    int selectLimit ;

    ImageView backButton;
    TextView titleView;
    TextView uploadText;
    TextView selectAllText;
    ListView albumListView;
    GridView gridView;
    PopupWindow albumPopup;

    /**
     * Album id of the grid's current contents; it is also the tag that records select-all for that
     * album.
     */
    String currentAlbumId;
    /**
     * Output path of the pending crop, checked when the crop result returns.
     */
    String tempPhotoPath;
    int aspectX,aspectY;
    boolean cropEnabled = false;
    boolean snapChatEnabled = false;
    CheckBox snapChatCheck;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingEnabled(true);
        setBodyLayout(R.layout.layout_gallery_select_view);
        readIntent();
        initViews();
        initControllers();
    }

    /**
     * select_gallery_type 0 means images and any other value means videos. select_limit defaults
     * to Integer.MAX_VALUE, camera use defaults to true and the crop aspect defaults to 1:1.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            int typeCode = intent.getIntExtra("select_gallery_type", 0);
            selectLimit = intent.getIntExtra("select_limit", Integer.MAX_VALUE);
            mediaType = typeCode == 0 ? FileType.IMAGE : FileType.VIDEO;
            useCamera = intent.getBooleanExtra("select_use_camera", true);
            aspectX = intent.getIntExtra("image_aspect_x",1);
            aspectY = intent.getIntExtra("image_aspect_y",1);
            cropEnabled = intent.getBooleanExtra("image_crop",false);
            snapChatEnabled = intent.getBooleanExtra("_photo_snap_chat",false);
        }
    }

    private void initViews() {
        albumListView = new ListView(this);
        albumListView.setVerticalScrollBarEnabled(false);
        albumListView.setDividerHeight(0);
        albumListView.setSelector(R.color.color_e9ebf1);
        titleView = (TextView) findViewById(R.id.id_title);
        titleView.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.id_grid_view);

        uploadText = (TextView) findViewById(R.id.id_upload_text);

        backButton = (ImageView) findViewById(R.id.id_back);
        selectAllText = (TextView) findViewById(R.id.id_select_all);

        uploadText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectedItems = new MediaSelection();
        selectedItems.setMaxCount(selectLimit);
        selectedItems.setListener(this);

        snapChatCheck = (CheckBox) findViewById(R.id.id_check);
        // Single-pick mode hides the upload and select-all controls, because one pick uploads
        // immediately.
        if (selectLimit == 1) {
            uploadText.setVisibility(View.GONE);
            selectAllText.setVisibility(View.INVISIBLE);
        }

        snapChatCheck.setVisibility(snapChatEnabled ? View.VISIBLE : View.GONE);
    }

    private void initControllers() {
        albumController = new AlbumLoaderHelper();
        albumController.init(this, this, albumListView, mediaType);
        albumController.start();

        gridController = new MediaGridLoader();
        gridController.attach(this, gridView, this, mediaType, true, selectLimit == 1);

    }

    public void showAlbumPopup() {
        // The popup is built once and reused, so its width is the title's measured width at the
        // first show. The negative y offset lays the popup over the title instead of below it.
        if (albumPopup == null) {
            albumPopup = new PopupWindow(albumListView, titleView.getMeasuredWidth(), ConvertUtil.convertDpToPixel(200));
            albumPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_album_select));
            albumPopup.setOutsideTouchable(true);
            albumPopup.setFocusable(true);
        }
        albumPopup.showAsDropDown(titleView, 0, -titleView.getMeasuredHeight());
    }

    @Override
    protected View getHeadView() {
        return findViewById(R.id.id_head);
    }

    @Override
    public void onAlbumSelected(AlbumInfo albumInfo) {
        // A null album clears the grid but leaves the title and the select-all label unchanged;
        // the popup closes either way.
        if (albumInfo != null) {
            currentAlbumId = albumInfo.getBucketId();
            // The label reads cancel when this whole album was already selected through
            // select-all.
            selectAllText.setText(selectedItems.hasTag(albumInfo.getBucketId()) ? R.string.str_cancel : R.string.str_select_all);
            gridController.loadAlbum(albumInfo);
            titleView.setText(albumInfo.getDisplayName(this));
        } else {
            gridController.loadAlbum(null);
        }
        if (albumPopup != null && albumPopup.isShowing()) {
            albumPopup.dismiss();
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // Shows the count in the upload label: index 3 fills str_upload_count with "3". Zero or a
        // negative value falls back to the plain label.
        if (index > 0) {
            uploadText.setText(getResources().getString(R.string.str_upload_count, String.valueOf(index)));
        } else {
            uploadText.setText(getResources().getString(R.string.str_upload));
        }
    }

    @Override
    public boolean isSelected(MediaItem item) {
        return selectedItems.containsUri(item.getUri());
    }

    @Override
    public void toggleSelection(MediaItem item) {
        // Membership is decided by URI, and the item list is updated alongside so both sides stay
        // in step.
        if (selectedItems.containsUri(item.getUri())) {
            selectedItems.removeUri(item.getUri());
            selectedItems.removeItem(item);
        } else {
            selectedItems.addUri(item.getUri());
            selectedItems.addItem(item);
            // In single-pick mode the first added item is uploaded right away.
            if (selectLimit == 1) {
                uploadSelection();
            }
        }
    }

    @Override
    public void onCaptureImage() {
        // Request code 1 routes the capture result to the image branch of onActivityResult.
        MediaHelper.startImageCapture(this, 1);
    }

    @Override
    public void onCaptureVideo() {
        // Request code 2 routes the recording result to the video branch of onActivityResult.
        PreviewLauncher.startVideoCapture(this, 2);
    }

    @Override
    protected void onDestroy() {
        // Stops both loaders before the activity is torn down.
        albumController.stop();
        gridController.stopLoading();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_title) {
            showAlbumPopup();
        } else if (id == R.id.id_back) {
            finish();
        } else if (id == R.id.id_select_all) {
            // Acts on the items the grid currently shows for currentAlbumId. The album tag records
            // the state, so a second click removes what the first one added.
            List<MediaItem> items = gridController.getItems();
            List<Uri> uris = new ArrayList<Uri>();
            if (items != null) {
                for (MediaItem item : items) {
                    uris.add(item.getUri());
                }
            }
            if (selectedItems.hasTag(currentAlbumId)) {
                selectedItems.removeUris(uris);
                selectedItems.removeTag(currentAlbumId);
                selectedItems.removeItems(items);
                gridController.refresh();
            } else {
                selectedItems.addUris(uris);
                selectedItems.addItems(items);
                selectedItems.addTag(currentAlbumId);
                gridController.refresh();
            }
            selectAllText.setText(selectedItems.hasTag(currentAlbumId) ? R.string.str_cancel : R.string.str_select_all);
        } else if (id == R.id.id_upload_text) {
            uploadSelection();
        }
    }

    /**
     * With cropping on, only the first collected file is cropped. The output goes to a JPEG in
     * external storage named tmp_ plus the current milliseconds, and the result comes back with
     * request code 0.
     */
    private void uploadSelection() {
        if (cropEnabled) {
            ArrayList<CacheFile> fileList = collectSelectedFiles();
            if (fileList.isEmpty()){
                ToastCompat.makeToast(this, getResources().getString(R.string.str_please_select_pciture), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.NORMAL).show();
            } else {
                tempPhotoPath = Environment.getExternalStorageDirectory() + "/" + "tmp_"+System.currentTimeMillis() + ".jpg";
                startCrop(fileList.get(0).getLocalUrl(), tempPhotoPath);
            }
        } else {
            finishWithSelection();
        }
    }

    /**
     * An empty selection only shows a toast and keeps the activity open. Otherwise every collected
     * file is returned, and the snap-chat flag is added only when that option was enabled at
     * launch.
     */
    private void finishWithSelection() {
        ArrayList<CacheFile> selections = collectSelectedFiles();
        if (selections.isEmpty()) {
            ToastCompat.makeToast(this, getResources().getString(R.string.str_please_select_pciture), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.NORMAL).show();
        } else {
            Intent result = new Intent();
            result.putExtra("_result_file_list", selections);
            if (snapChatEnabled) {
                result.putExtra("_photo_snap_chat_select", snapChatCheck.isChecked());
            }
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * Items with an empty path are skipped, so the result can be shorter than the selection. The
     * file type code is 3 for images and 5 otherwise.
     */
    private ArrayList<CacheFile> collectSelectedFiles() {
        ArrayList<CacheFile> fileList = new ArrayList<>();
        if (selectedItems != null) {
            for (MediaItem item : selectedItems.getItems()) {
                String path = item.getPath();
                if (!TextUtils.isEmpty(path)) {
                    fileList.add(CacheFile.createLocalCacheFile(path,
                            mediaType == FileType.IMAGE ? 3 : 5, null));
                }
            }
        }
        return fileList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result needs non-null data; a RESULT_OK with null data is ignored for every
        // request code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                Uri captureUri = null;

                // Prefers the returned URI. Otherwise the bitmap in the data extra is stored
                // through MediaStore, whose returned path is null if storing failed, and then
                // nothing is added.
                if (data.getData() != null) {
                    captureUri = data.getData();
                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap avatarBmp = (Bitmap) bundle.get("data");
                        if (avatarBmp != null) {
                            String path = MediaStore.Images.Media.insertImage(getContentResolver(), avatarBmp, null, null);
                            captureUri = path != null ? Uri.parse(path) : null;
                        }
                    }
                }
                // The captured image joins the existing selection rather than replacing it.
                if (captureUri != null) {
                    selectedItems.addUri(captureUri);
                    selectedItems.addItem(MediaHelper.getImageInfo(captureUri));
                    if (selectLimit == 1) {
                        uploadSelection();
                    }
                }
            } else if (requestCode == 2) {
                // 视频录制，拍摄返回
                CacheFile videoInfo = (CacheFile) data.getSerializableExtra("CacheFile");
                if (videoInfo != null) {
                    ArrayList<CacheFile> lists = new ArrayList<CacheFile>();
                    lists.add(videoInfo);
                    Intent result = new Intent();
                    result.putExtra("_result_file_list", lists);
                    if (snapChatEnabled) {
                        result.putExtra("_photo_snap_chat_select", snapChatCheck.isChecked());
                    }
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            } else if (requestCode == 0) {
                // When the crop wrote its output file, that file alone is returned; otherwise the
                // uncropped selection is returned through finishWithSelection.
                if (!TextUtils.isEmpty(tempPhotoPath)) {
                    File file = new File(tempPhotoPath);
                    if (file.exists()) {
                        ArrayList<CacheFile> filelists = new ArrayList<>();
                        CacheFile fileInfo = CacheFile.createLocalCacheFile(tempPhotoPath,mediaType == FileType.IMAGE ? 3 : 5, null);
                        filelists.add(fileInfo);
                        Intent result = new Intent();
                        result.putExtra("_result_file_list", filelists);
                        if (snapChatEnabled) {
                            result.putExtra("_photo_snap_chat_select", snapChatCheck.isChecked());
                        }
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    } else {
                        finishWithSelection();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the crop drops the whole selection and redraws the grid so all checks
            // clear.
            if (requestCode == 0) {
                selectedItems.clear();
                gridController.refresh();
            }
        }
    }

    private void startCrop(String imagePath, String output) {
        // Uses the platform crop action. Because return-data is false, the result is read from the
        // output file rather than the Intent, and the aspect extras come from the launch Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
        intent.putExtra("output", Uri.fromFile(new File(output)));
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        startActivityForResult(intent, 0);
    }
}
