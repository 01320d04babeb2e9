/*
 * Lets the user pick images, a video or a music track through separate picker screens, then crop,
 * rotate and filter images before returning them as a list of cache files in the activity result.
 * initIntent reads the launch extras (media kind, selection limit, crop aspect, GIF exclusion),
 * onResume opens the picker, and onActivityResult feeds the picks into mImageList through
 * addImages. Edits live in the crop view until SaveBitmapTask writes them to the pick's
 * editorPath. Confirm runs CompressTask, which shrinks large files and hands copies to
 * onImagePickAction, which sets the result and finishes. mImageList and mCurrentSelected are
 * shared by the thumbnail grid, the dialogs and the tasks, and each task holds the activity only
 * through a weak reference.
 */
package com.teltano.loochadroid.photoedit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.photoedit.PhotoEditorContants;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.filter.FilterFactoryImpl;
import com.teltano.loochadroid.photoedit.filter.IFilterFactory;
import com.teltano.loochadroid.photoedit.filter.IImageFilter;
import com.teltano.loochadroid.photoedit.filter.Image;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.CropImageView;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaData;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.ryg.dynamicload.internal.DLIntent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for every toolbar button and the quality label, and dispatches on
 * the view id in onClick.
 */
public class ActLoochaPhotoEditor extends DLActFragmentBaseForPhotoEditor implements View.OnClickListener {

    /**
     * Request codes passed when launching the browser, camera, recorder and music picker, and
     * matched in onActivityResult; RESULT_PICK_FILE_MUSIC is the music picker's request code.
     */
    public static final int REQUEST_SELECT_IMAGE = 1;
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_TAKE_VIDEO = 3;
    public static final int RESULT_PICK_FILE_MUSIC = 4;

    /**
     * Tell saveImageComplete what to do after a save: SAVE and SWITCH reload the current image,
     * CONFIRM goes on to compression and returning the result.
     */
    private static final int ACTION_SAVE = 0;
    private static final int ACTION_CONFIRM = 1;
    private static final int ACTION_SWITCH = 2;

    /**
     * Bundle keys under which the pick list and the selected index survive recreation.
     */
    private static final String IMAGE_LIST = "image_list";
    private static final String CURRENT_POSITION = "current_position";

    /**
     * Static, so all instances share it. onCreate sets it, onResume opens the browser once while
     * it is set and then clears it, and both the edit-image launch and a restore clear it so the
     * browser is not reopened.
     */
    private static boolean firstStart = true;

    /**
     * Compared with PhotoEditorContants.MEDIA_VIDEO and MEDIA_MUSIC; any other value is treated as
     * image picking.
     */
    private int mMedia = 0; //0 ：图片 1：视频
    private static final long DEFAULT_VIDEO_LIMIT = 1000000000L;
    private long mVideoLimit = DEFAULT_VIDEO_LIMIT;
    /**
     * PHOTO_SINGLE, PHOTO_UNLIMITED or a maximum count; it decides whether the thumbnail strip
     * exists and what the browser is told it may select.
     */
    private int mLimit = PhotoEditorContants.PHOTO_SINGLE;
    /**
     * The crop ratio is fixed only when both axes are positive (see isAspectLimit); initIntent
     * resets both to unlimited whenever mLimit is not single.
     */
    private int mAspectX = PhotoEditorContants.PHOTO_ASPECT_UNLIMITED;
    private int mAspectY = PhotoEditorContants.PHOTO_ASPECT_UNLIMITED;
    /**
     * Index into mImageList of the image shown in the crop view; refreshImage clamps it to the
     * list's last index.
     */
    int mCurrentSelected = 0;
    private boolean mGifFlag = false;//true 过滤gif图片

    private View mVBack;
    private View mVCrop;
    private View mVRotation;
    private View mVApply;
    private TextView mVAlbum;
    private TextView mVFilter;
    private View mVConfirm;
    private View mImageArea; //显示图片区域
    private GridView mImageGrid; //显示图片
    private TextView mQuality; //原始图
    CropImageView mVCropImageView; //图片显示及编辑
    private View mGalleryArea; //图片过滤器区域
    private GridView mGridView; //显示过滤器
    private ProgressDialog mProgress;
    private Dialog mDialog;
    /**
     * mImageList holds ImagePick entries and is serialized in onSaveInstanceState. mEditModel
     * keeps the crop frame visible in onImageLoaded even when the image reports itself not
     * editable.
     */
    ImageFilterAdapter mFilterAdapter;
    private ImageAdapter mImageAdapter;
    ArrayList<ImagePick> mImageList;
    boolean mEditModel = false;
    /**
     * MediaStore row created in jumpToCamera as the camera's output target and read back when
     * REQUEST_TAKE_PHOTO returns.
     */
    private Uri photoUri = null;
    /**
     * Set when a fixed crop ratio is requested; it keeps the quality label invisible in
     * setFunctionEnable and refreshImage.
     */
    private boolean hideOriginal = false;
    /**
     * While set, every onResume opens the music picker instead of the image browser.
     */
    private boolean mMusicPickFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that onRestoreInstanceState, which runs later during
        // recreation, can clear it again.
        firstStart = true;
        super.onCreate(savedInstanceState);
        // Created before initIntent because initIntent may add the image passed for editing.
        mImageList = new ArrayList<ImagePick>();
        // Must run before initView, which reads mLimit, the aspect values and mImageList.
        initIntent();
        setContentView(R.layout.layout_photo_editor);
        initView();
    }

    /**
     * Stores the same settings initIntent derived, so a recreated activity need not reparse the
     * intent; the list is serialized, which is why ImagePick declares a serialVersionUID.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("_select_media", mMedia);
        outState.putLong("_video_limit", mVideoLimit);
        outState.putInt("_photo_multi", mLimit);
        outState.putInt("_photo_crop_x", mAspectX);
        outState.putInt("_photo_crop_y", mAspectY);
        outState.putBoolean("_photo_no_gif", mGifFlag);
        outState.putBoolean("_photo_hide_original", hideOriginal);
        outState.putSerializable(IMAGE_LIST, mImageList);
        outState.putInt(CURRENT_POSITION, mCurrentSelected);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has rebuilt the views, so the restored list can be pushed straight
        // into the grid and crop view.
        super.onRestoreInstanceState(savedInstanceState);
        mMedia = savedInstanceState.getInt("_select_media", 0);
        mVideoLimit = savedInstanceState.getLong("_video_limit", DEFAULT_VIDEO_LIMIT);
        mLimit = savedInstanceState.getInt("_photo_multi", PhotoEditorContants.PHOTO_SINGLE);
        mAspectX = savedInstanceState.getInt("_photo_crop_x", PhotoEditorContants.PHOTO_ASPECT_UNLIMITED);
        mAspectY = savedInstanceState.getInt("_photo_crop_y", PhotoEditorContants.PHOTO_ASPECT_UNLIMITED);
        mGifFlag = savedInstanceState.getBoolean("_photo_no_gif", true);
        hideOriginal = savedInstanceState.getBoolean("_photo_hide_original", false);
        // The restored entries replace the list contents in place, keeping the same list object
        // that the adapters and tasks refer to.
        ArrayList<ImagePick> list = (ArrayList<ImagePick>) savedInstanceState.getSerializable(IMAGE_LIST);
        if (list != null) {
            mImageList.clear();
            mImageList.addAll(list);
        }
        // Defaults to 0 when absent; refreshImage clamps it if the list has shrunk.
        mCurrentSelected = savedInstanceState.getInt(CURRENT_POSITION);
        // Stops onResume from reopening the browser after recreation.
        firstStart = false;
        requestImageGrid();
        refreshImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The music branch is checked first and mMusicPickFlag is never cleared here; the music
        // result path always finishes the activity.
        if (mMusicPickFlag) {
            jumpToMusicPick();
        } else if (firstStart) {
            jumpToGallery();
            firstStart = false;
        }
    }

    /**
     * Derives the mode from extras in priority order: video, then music, then a single image to
     * edit, then a fixed aspect, then the multi-select extra. For example crop extras 1 and 1 give
     * isAspectLimit true, so mLimit becomes single, mEditModel is set and hideOriginal becomes
     * true.
     */
    private void initIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Log.d("aaaa","intent ===> " + intent.getExtras());
            mMedia = intent.getIntExtra("_select_media", 0);
            mAspectX = intent.getIntExtra("_photo_crop_x", PhotoEditorContants.PHOTO_ASPECT_UNLIMITED);
            mAspectY = intent.getIntExtra("_photo_crop_y", PhotoEditorContants.PHOTO_ASPECT_UNLIMITED);
            mGifFlag = intent.getBooleanExtra("_photo_no_gif", false);
            String editImage = intent.getStringExtra("_photo_edit");
            if (mMedia == PhotoEditorContants.MEDIA_VIDEO) {
                mLimit = PhotoEditorContants.PHOTO_SINGLE;
            } else if (mMedia == PhotoEditorContants.MEDIA_MUSIC) {
                mMusicPickFlag = true;
            } else if (!TextUtils.isEmpty(editImage)) {
                // The given path becomes the only pick, editing opens at once, and clearing
                // firstStart keeps onResume from opening the browser.
                CacheFile cf = MediaData.createLocalCacheFile(editImage, 3, null);
                mImageList.add(new ImagePick(cf));
                mLimit = PhotoEditorContants.PHOTO_SINGLE;
                mEditModel = true;
                firstStart = false;
            } else {
                if (isAspectLimit()) {
                    mLimit = PhotoEditorContants.PHOTO_SINGLE;
                    mEditModel = true;
                } else {
                    // "_photo_multi" may arrive as a boolean (true means no limit) or as an int
                    // count; if it holds an int, getBooleanExtra falls back to false and the int
                    // is read on the next branch, with single as default.
                    if (intent.getBooleanExtra("_photo_multi", false)) { //多图模式
                        mLimit = PhotoEditorContants.PHOTO_UNLIMITED;//不限制
                    } else {
                        mLimit = intent.getIntExtra("_photo_multi", PhotoEditorContants.PHOTO_SINGLE);
                    }
                }
            }
            // Computed after every branch, so video and music launches with crop extras also hide
            // the quality label.
            hideOriginal = isAspectLimit(); //隐藏原始大小选择按钮
        }
        // A fixed crop ratio only applies to one image, so multi-selection discards it.
        if (mLimit != PhotoEditorContants.PHOTO_SINGLE) {
            mAspectX = PhotoEditorContants.PHOTO_ASPECT_UNLIMITED;
            mAspectY = PhotoEditorContants.PHOTO_ASPECT_UNLIMITED;
        }
    }

    /**
     * Looks up all views, wires the listeners, sizes the filter strip and sets the initial crop
     * mode; it depends on mLimit and the aspect values already set by initIntent.
     */
    private void initView() {
        //title
        mVBack = findViewById(R.id.id_editor_back);
        mVCrop = findViewById(R.id.id_editor_crop);
        mVRotation = findViewById(R.id.id_editor_rotation);
        mVApply = findViewById(R.id.id_editor_apply);
        mVAlbum = (TextView) findViewById(R.id.id_editor_album);
        mVFilter = (TextView) findViewById(R.id.id_editor_filter);
        mVConfirm = findViewById(R.id.id_editor_confirm);
        //图片
        mImageArea = findViewById(R.id.id_editor_images_area);
        mImageGrid = (GridView) findViewById(R.id.id_editor_gallery_image);
        mVCropImageView = (CropImageView) findViewById(R.id.id_editor_crop_view);
        mQuality = (TextView) findViewById(R.id.id_editor_quality);
        //过滤器
        mGalleryArea = findViewById(R.id.id_editor_gallery_area);
        mGridView = (GridView) findViewById(R.id.id_editor_gallery_filter);
        setOnClickListener(mVBack, mVCrop, mVRotation, mVApply, mVAlbum, mVFilter, mVConfirm);
        mQuality.setOnClickListener(this);
        // The crop view reports load results and edits here; onImageChanged receives its change
        // flag, where 0 means no pending edit.
        mVCropImageView.setOnImageEditListener(new CropImageView.OnImageEditListener() {

            @Override
            public void onImageLoaded(boolean editable) {
                // Outside edit mode a non-editable image loses its crop frame; the filter panel
                // and tool buttons follow the editable flag either way.
                if (!editable && !mEditModel) { //裁剪区
                    mVCropImageView.showImageCrop(false);
                }
                setImageFilterState(editable);
                setFunctionEnable(editable);
            }

            @Override
            public void onImageChanged(int changeFlag) {
                ActLoochaPhotoEditor.this.onImageChanged(changeFlag);
            }
        });

        mImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With unsaved edits the dialog gets the old pick while mCurrentSelected already
                // moves to the tapped index: Save stores the old image from the crop view and then
                // ACTION_SWITCH reloads the new one, and Cancel reloads the new one, dropping the
                // edits.
                if (mCurrentSelected != position) {
                    if (mVCropImageView.checkImageChanged() != 0) { //图片改变，提示保存
                        ImagePick ip = mImageList.get(mCurrentSelected);
                        showRemindDialog(ip, ACTION_SWITCH);
                        mCurrentSelected = position;
                    } else {
                        mCurrentSelected = position;
                        refreshImage();
                    }
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the filter already applied does nothing; any other filter is rendered
                // off the UI thread by ProcessImageTask.
                if (mFilterAdapter != null && mFilterAdapter.getCurrentPosition() != position) {
                    new ProcessImageTask(ActLoochaPhotoEditor.this, position).execute();
                }
            }
        });

        //图列表
        if (mLimit == PhotoEditorContants.PHOTO_SINGLE) { //单图
            mImageArea.setVisibility(View.GONE);
        } else {
            mImageArea.setVisibility(View.VISIBLE);
            mImageAdapter = new ImageAdapter();
            mImageGrid.setAdapter(mImageAdapter);
            requestImageGrid();
        }
        mFilterAdapter = new ImageFilterAdapter(this);
        // One column per filter and a width of count times the item spacing lay the filters out as
        // one horizontal row; eight filters give eight columns and eight spacings of width.
        mGridView.setNumColumns(mFilterAdapter.getCount());
        mGridView.setAdapter(mFilterAdapter);
        LinearLayout.LayoutParams liner = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
        liner.width = mFilterAdapter.getCount() * this.getResources().getDimensionPixelSize(R.dimen.photo_editor_gallery_item_space);
        mGridView.setLayoutParams(liner);
        // The filter panel starts open; onImageLoaded later shows or hides it according to the
        // loaded image.
        setImageFilterState(true);
        // With a fixed ratio the crop frame is always on and the crop toggle is hidden, since the
        // frame cannot be switched off.
        if (isAspectLimit()) {
            mVCropImageView.setFixedAspectRatio(true);
            mVCropImageView.setAspectRatio(mAspectX, mAspectY);
            mVCropImageView.showImageCrop(true);
            mVCrop.setVisibility(View.GONE);
        } else {
            mVCropImageView.showImageCrop(false);
        }
        // The list is only non-empty here when an image was passed for editing or when a recreated
        // activity's list was kept.
        if (!mImageList.isEmpty()) {
            refreshImage();
        }
    }

    /**
     * Null views are skipped, so layouts without some toolbar button still work.
     */
    protected void setOnClickListener(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggling the original flag also toggles the crop frame, since keeping the original means
        // no crop, and closes the filter panel.
        if (v.getId() == R.id.id_editor_quality) {
            if (!mImageList.isEmpty()) {
                ImagePick ip = mImageList.get(mCurrentSelected);
                ip.isOriginal = !ip.isOriginal;
                setQuality(ip.isOriginal);
                //同时设置显示裁剪框
                mVCropImageView.showImageCrop(ip.isOriginal ? false : true);
                setImageFilterState(false);
            }
        } else if (v.getId() == R.id.id_editor_back) {
            finish();
        } else if (v.getId() == R.id.id_editor_crop) {
            // Cropping implies the image will not be kept at original size, so the original flag
            // is cleared before the frame is toggled.
            if (!mImageList.isEmpty()) {
                ImagePick ip = mImageList.get(mCurrentSelected);
                ip.isOriginal = false; //还原原始大小
                setQuality(ip.isOriginal);

                mVCropImageView.showImageCrop(mVCropImageView.isShowImageCrop() ? false : true);
                setImageFilterState(false);
            }
        } else if (v.getId() == R.id.id_editor_rotation) {
            if (!mImageList.isEmpty() && mVCropImageView != null) {
                mVCropImageView.rotateImage(PhotoEditorContants.ROTATE_NINETY_DEGREES);
            }
        } else if (v.getId() == R.id.id_editor_apply) {
            // Apply only writes when the crop view reports an unsaved change.
            if (!mImageList.isEmpty() && mVCropImageView.checkImageChanged() != 0) {
                ImagePick ip = mImageList.get(mCurrentSelected);
                saveImage(ip, ACTION_SAVE);
            }
        } else if (v.getId() == R.id.id_editor_album) {
            jumpToGallery();
        } else if (v.getId() == R.id.id_editor_filter) {
            // Toggles the filter panel open or closed.
            setImageFilterState(mGalleryArea.getVisibility() == View.VISIBLE ? false : true);
        } else if (v.getId() == R.id.id_editor_confirm) {
            if (!mImageList.isEmpty()) {
                // Single mode saves edits without asking and then compresses (ACTION_CONFIRM).
                // Multi mode with edits asks first. With no pending edits, compression starts
                // directly.
                if (mLimit == PhotoEditorContants.PHOTO_SINGLE && mVCropImageView.checkImageChanged() != 0) { //单模式直接保存图片
                    ImagePick ip = mImageList.get(mCurrentSelected);
                    saveImage(ip, ACTION_CONFIRM);
                } else if (mVCropImageView.checkImageChanged() != 0) { //提示操作
                    ImagePick ip = mImageList.get(mCurrentSelected);
                    showRemindDialog(ip, ACTION_CONFIRM);
                } else {
                    new CompressTask(this, mImageList, mGifFlag).execute();
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_IMAGE:
                    // The browser may return a request to take a picture or video instead of a
                    // selection.
                    boolean takeCamera = data.getBooleanExtra("_photo_take_camera", false);
                    if (takeCamera) {
                        jumpToCamera();
                    } else {
                        ArrayList<Uri> uris = data.getParcelableArrayListExtra("_file_list");
                        if (uris != null && !uris.isEmpty()) {
                            if (mMedia == PhotoEditorContants.MEDIA_VIDEO) {
                                // Video mode uses only the first returned URI.
                                onVideoPickAction(CacheFile.createLocalCacheFile(uris.get(0)));
                            } else {
                                ArrayList<CacheFile> l = new ArrayList<CacheFile>();
                                for (Uri uri : uris) {
                                    // URIs that yield no cache file are skipped.
                                    CacheFile cf = CacheFile.createLocalCacheFile(uri);
                                    if (cf != null) {
                                        l.add(cf);
                                    }
                                }
                                addImages(l, false);
                            }
                        } else if (mMedia == PhotoEditorContants.MEDIA_VIDEO) {
                            onVideoPickAction(null);
                        }
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    if (photoUri != null) {
                        // A photo taken with the camera switches to single mode, so addImages
                        // replaces the list with it instead of appending.
                        mLimit = PhotoEditorContants.PHOTO_SINGLE; //单模式

                        CacheFile cf = CacheFile.createLocalCacheFile(photoUri);
                        if (cf != null) {
                            ArrayList<CacheFile> l = new ArrayList<CacheFile>();
                            l.add(cf);
                            // The true flag makes addAll apply the EXIF rotation to the new photo.
                            addImages(l, true);
                        }
                    }
                    break;
                case REQUEST_TAKE_VIDEO:
                    CacheFile video = null;
                    if (data != null) {
                        // The recorder returns its file as a serialized CacheFile; a missing one
                        // cancels.
                        video = (CacheFile) data.getSerializableExtra("_result_file");
                    }
                    onVideoPickAction(video);
                    break;

                case RESULT_PICK_FILE_MUSIC:
                    if (data != null) {
                        CacheFile music = (CacheFile) data.getSerializableExtra("_result_file");
                        if (music != null) {
                            ArrayList<CacheFile> list = new ArrayList<CacheFile>();
                            list.add(music);
                            // The launching intent is reused as the result data, carrying a
                            // one-element list.
                            Intent in = this.getIntent();
                            in.putExtra("_result_file_list", list);
                            that.setResult(Activity.RESULT_OK, in);
                        }
                    } else {
                        that.setResult(Activity.RESULT_CANCELED);
                    }
                    finish();
                    break;
            }
        } else {
            // Cancelling the camera returns to the browser; cancelling anything else finishes only
            // when nothing has been picked yet.
            if (requestCode == REQUEST_TAKE_PHOTO) {
                jumpToGallery();
            } else if (mImageList.isEmpty()) {
                finish();
            }
        }
    }

    /**
     * Shows or hides the tool buttons for the loaded image. The crop button is left alone under a
     * fixed ratio because initView hid it for good. INVISIBLE keeps the filter and quality views'
     * space in the layout, GONE does not.
     */
    void setFunctionEnable(boolean enabled) {
        if (!isAspectLimit()) {
            mVCrop.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        mVRotation.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mVFilter.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        mQuality.setVisibility(enabled && !hideOriginal ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Single mode never shows Apply because Confirm saves directly. In multi mode Apply appears
     * and the thumbnail strip hides while an edit is pending, and both reverse when the flag
     * returns to 0.
     */
    public void onImageChanged(int changeFlag) {
        if (mLimit == PhotoEditorContants.PHOTO_SINGLE) {
            mVApply.setVisibility(View.INVISIBLE);
        } else {
            mVApply.setVisibility(changeFlag != 0 ? View.VISIBLE : View.INVISIBLE);
            showImageGallery(changeFlag == 0 ? true : false);
        }
    }

    private void showImageGallery(boolean isShow) {
        if (mLimit != PhotoEditorContants.PHOTO_SINGLE) {
            mImageGrid.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Single mode clears the list so the new pick replaces the old one. Multi mode appends,
     * resizes the strip and redraws it; both then reload the current image.
     */
    public void addImages(List<CacheFile> list, boolean isCamera) {
        if (list != null && !list.isEmpty()) {
            if (mLimit == PhotoEditorContants.PHOTO_SINGLE) {
                mImageList.clear();
                addAll(list, isCamera);
            } else {
                addAll(list, isCamera);
                requestImageGrid();
                mImageAdapter.notifyDataSetChanged();
            }
            refreshImage();
        }
    }

    /**
     * The index is taken before removal. If the removed item lay before the selection, the
     * selection moves down to stay on the same image: selected 3, delete index 1, selected becomes
     * 2. Removing the selected item leaves the index on the following image, or refreshImage
     * clamps it if that was the last one.
     */
    public void deleteImage(ImagePick imagePick) {
        int index = mImageList.indexOf(imagePick);
        // remove matches through ImagePick.equals, which compares localPath.
        if (mImageList.remove(imagePick)) {
            if (index >= 0 && index < mCurrentSelected) {
                mCurrentSelected--;
            }
            requestImageGrid();
            refreshImage();
        }
    }

    /**
     * Duplicates are skipped according to the equals of the incoming CacheFile, and the order of
     * the picks is kept.
     */
    private void addAll(List<CacheFile> list, boolean isCamera) {
        for (CacheFile cf : list) {
            if (!mImageList.contains(cf)) {
                ImagePick imagePick = new ImagePick(cf);
                //拍照时，将图片旋转
                int degree = BitmapUtils.readPictureDegree(imagePick.getImagePath());
                // Only camera photos with a positive EXIF rotation are fixed. They are decoded at
                // half size (inSampleSize 2 turns 4000x3000 into 2000x1500), rotated, and saved as
                // the edited copy, leaving the source file untouched.
                if (isCamera && degree > 0) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                    Bitmap cbitmap = BitmapFactory.decodeFile(imagePick.getImagePath(), opts);
                    Bitmap newbitmap = BitmapUtils.rotateBitmap(degree, cbitmap);
                    imagePick.saveEditBitmap(newbitmap);
                }
                mImageList.add(imagePick);
            }
        }
    }

    /**
     * One column per image and a width of count times the item spacing make the strip a single
     * row; three images give three columns. It only runs in multi mode, where mImageAdapter
     * exists.
     */
    private void requestImageGrid() {
        if (mLimit != PhotoEditorContants.PHOTO_SINGLE) {
            mImageGrid.setNumColumns(mImageAdapter.getCount());
            LinearLayout.LayoutParams liner = (LinearLayout.LayoutParams) mImageGrid.getLayoutParams();
            liner.width = mImageAdapter.getCount() * this.getResources().getDimensionPixelSize(R.dimen.photo_editor_image_item_space);
            mImageGrid.setLayoutParams(liner);
        }
    }

    /**
     * Reloads the selected image into the crop view and resets the labels. For example, with two
     * images and an index of 2 left by a deletion, the index is clamped to 1.
     */
    void refreshImage() {
        if (mImageList != null && !mImageList.isEmpty()) {
            if (mCurrentSelected >= mImageList.size()) {
                mCurrentSelected = mImageList.size() - 1;
            }
            ImagePick ip = mImageList.get(mCurrentSelected);
            setQuality(ip.isOriginal);
            if (hideOriginal) {
                mQuality.setVisibility(View.INVISIBLE);
            } else {
                // The size shown is that of the source file at localPath, not of any edited copy.
                String quality = this.getResources().getString(R.string.original_image) + "(" + FileUtils.getFileLength(new File(ip.localPath).length()) + ")";
                mQuality.setText(quality);
            }
            // getImagePath picks the edited copy when it still exists on disk.
            mVCropImageView.load(ip.getImagePath());
            if (mImageAdapter != null) {
                mImageAdapter.notifyDataSetChanged();
            }
            if (mFilterAdapter != null) {
                // A freshly loaded image is unfiltered, so the selection returns to the first
                // filter.
                mFilterAdapter.setFilterPosition(0);
            }
        } else {
            mVCropImageView.load(null);
        }
    }

    private void setQuality(boolean isOriginal) {
        // The icon marks whether the original size is kept.
        mQuality.setCompoundDrawablesWithIntrinsicBounds(isOriginal ? R.drawable.ic_pe_compressed : R.drawable.ic_pe_compress, 0, 0, 0);
    }

    public void setImageFilterState(boolean isFilter) {
        mGalleryArea.setVisibility(isFilter ? View.VISIBLE : View.GONE);
    }

    //显示过滤后的图片
    public void setFilterBitmap(Bitmap bitmap, int position) {
        if (mVCropImageView != null) {
            mVCropImageView.setFilterBitmap(bitmap);
        }
        mFilterAdapter.setFilterPosition(position);
    }

    public Image getBitmapImage() {
        return mVCropImageView != null ? mVCropImageView.getBitmapImage() : null;
    }

    /**
     * A non-positive value on either axis means free cropping.
     */
    private boolean isAspectLimit() {
        return mAspectX > 0 && mAspectY > 0;
    }

    /**
     * Saves the crop view's changed bitmap in the background. When there is none, nothing is
     * saved; if GIFs are excluded and this pick is a GIF, the user is told and sent back to the
     * browser.
     */
    void saveImage(ImagePick imagePick, int action) {
        Bitmap bm = mVCropImageView.getChangedImage();
        if (imagePick != null && bm != null) {
            new SaveBitmapTask(this, imagePick, bm, action).execute();
        } else {
            if (mGifFlag && imagePick.isGifPicture()) {
                Toast.makeText(that, R.string.str_unsurpport_gif_picture, Toast.LENGTH_SHORT).show();
                jumpToGallery();
            }
        }
    }

    /**
     * Runs on the UI thread after SaveBitmapTask, whether or not the write succeeded. It hides the
     * crop frame and resets the change state to 0, which hides Apply and shows the strip again
     * before the action-specific step.
     */
    void saveImageComplete(int action) {
        mVCropImageView.showImageCrop(false);
        onImageChanged(0);
        switch (action) {
            case ACTION_SAVE:
                refreshImage();
                break;
            case ACTION_CONFIRM:
                new CompressTask(this, mImageList, mGifFlag).execute();
                break;
            case ACTION_SWITCH:
                refreshImage();
                break;
            default:
                break;
        }
    }

    /**
     * Receives CompressTask's output. A non-empty list goes back on the launching intent with its
     * count. An empty list with GIF exclusion means every pick was a GIF, so the list is cleared
     * and the browser reopened.
     */
    void onImagePickAction(ArrayList<CacheFile> l) {
        if (!l.isEmpty()) {
            Intent data = getIntent();
            data.putExtra("_photo_multi", l.size());
            data.putExtra("_result_file_list", l);
            that.setResult(Activity.RESULT_OK, data);
        } else if (mGifFlag) {
            mImageList.clear();
            Toast.makeText(that, R.string.str_unsurpport_gif_picture, Toast.LENGTH_SHORT).show();
            jumpToGallery();
            return;
        }
        // The activity finishes on every path but the GIF rejection, which waits for the re-pick.
        this.finish();
    }

    /**
     * A video gets a frame thumbnail saved to a temporary file, whose path is stored as the sync
     * record's sub_uri, and is returned as a one-element list. A null file cancels. The activity
     * finishes either way.
     */
    void onVideoPickAction(CacheFile cf) {
        if (cf != null) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(cf.localPath, 1);
            if (bitmap != null) {
                cf.syncFile.sub_uri = BitmapUtils.saveBitmap(FileUtils.createTmpFileName(cf.localPath), bitmap, true);
            }
            ArrayList<CacheFile> l = new ArrayList<CacheFile>();
            l.add(cf);
            Intent intent = this.getIntent();
            intent.putExtra("_photo_multi", 1);
            intent.putExtra("_result_file_list", l);
            that.setResult(Activity.RESULT_OK, intent);
        } else {
            that.setResult(Activity.RESULT_CANCELED);
        }
        this.finish();
    }

    /**
     * Camera capture is offered only while at most one image is held. Unlimited mode passes true;
     * a numeric limit passes the remaining room, so a limit of 9 with 4 held passes 5. At the
     * limit in multi mode a toast is shown and the browser is not opened. Single mode passes no
     * count at all.
     */
    private void jumpToGallery() {
        DLIntent intent = new DLIntent(this.getPackageName(), ActLoochaImageBrowser.class);
        intent.putExtra("_photo_take_camera", mImageList.size() <= 1); //单张、空时 允许拍照
        intent.putExtra("_select_media", mMedia);
        intent.putExtra("_photo_no_gif", mGifFlag);
        if (mLimit == PhotoEditorContants.PHOTO_UNLIMITED) { //多图模式，不限制。
            intent.putExtra("_photo_multi", true);
        } else if (mLimit > 1 && mLimit > mImageList.size()) { //多图模式
            intent.putExtra("_photo_multi", mLimit - mImageList.size());
        } else if (mLimit != PhotoEditorContants.PHOTO_SINGLE) {
            Toast.makeText(that, this.getResources().getString(R.string.max_limit_image, String.valueOf(mLimit)), Toast.LENGTH_SHORT).show();
            return;
        }
        startPluginActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    /**
     * Video goes to the recorder screen. A photo first gets a MediaStore row titled with the
     * current time, whose URI is given to the camera as EXTRA_OUTPUT so the shot lands there.
     * photoUri is remembered for onActivityResult.
     */
    private void jumpToCamera() {
        if (mMedia == PhotoEditorContants.MEDIA_VIDEO) {
            DLIntent intent = new DLIntent(this.getPackageName(), ActLoochaVideoRecorder.class);
            startPluginActivityForResult(intent, REQUEST_TAKE_VIDEO);
        } else { //拍照
            String filename = convertLongToString(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            that.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    private void jumpToMusicPick() {
        DLIntent intent = new DLIntent(this.getPackageName(), ActLoochaMusicPick.class);
        startPluginActivityForResult(intent, RESULT_PICK_FILE_MUSIC);
    }

    /**
     * Formats with month, day, hour and minute, so titles have minute resolution.
     */
    public static String convertLongToString(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date currentTime = new Date(time);
        return format.format(currentTime);
    }

    /**
     * Any earlier dialog is dismissed so only one is showing. Save runs saveImage with the carried
     * action. Cancel reloads the current image, dropping the edits and, after a thumbnail tap,
     * showing the newly chosen image.
     */
    public void showRemindDialog(final ImagePick imagePick, final int action) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(that)
                .setTitle(R.string.str_title_remind)
                .setMessage(R.string.remind_image_save)
                .setPositiveButton(R.string.str_save,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveImage(imagePick, action);
                            }
                        })
                .setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshImage();
                            }
                        }).create();
        mDialog.show();
    }

    public void showProgressDialog(int msgId) {
        showProgressDialog(getResources().getString(msgId));
    }

    /**
     * Created lazily on first use and then reused with a new message. It cannot be cancelled by
     * back or outside taps, so the user waits for the task to finish.
     */
    public void showProgressDialog(String message) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(that);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
        }
        mProgress.setMessage(message);
        mProgress.show();
    }

    public void dismissProgressDialog() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * Compresses every pick and returns the cache files to hand back. It shares the activity's
     * list object rather than a snapshot.
     */
    private static class CompressTask extends AsyncTask<Void, Void, ArrayList<CacheFile>> {
        private WeakReference<ActLoochaPhotoEditor> mActRef = null;
        private boolean gifFlag = false; //true 过滤gif
        private ArrayList<ImagePick> mImageList;

        public CompressTask(ActLoochaPhotoEditor act, ArrayList<ImagePick> imageList, boolean mGifFlag) {
            mActRef = new WeakReference<ActLoochaPhotoEditor>(act);
            mImageList = imageList;
            gifFlag = mGifFlag;
        }

        @Override
        protected void onPreExecute() {
            if (mActRef != null && mActRef.get() != null) {
                mActRef.get().showProgressDialog(R.string.process_now);
            }
        }

        @Override
        protected ArrayList<CacheFile> doInBackground(Void... params) {
            ArrayList<CacheFile> images = null;
            // Returns null for an empty list; onClick only starts the task when the list is
            // non-empty.
            if (!mImageList.isEmpty()) {
                images = new ArrayList<CacheFile>();
                for (ImagePick imagePick : mImageList) {
                    try {
                        // A failing compression is logged and the pick is still returned,
                        // uncompressed.
                        imagePick.compressImage();//压缩图片
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With GIF exclusion, GIFs are compressed but left out of the result.
                    if (gifFlag && imagePick.isGifPicture()) {
                        continue;
                    } else {
                        // copy points localPath at the edited or compressed file.
                        images.add(imagePick.copy());
                    }
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(ArrayList<CacheFile> result) {
            // If the activity is gone the result is dropped.
            if (mActRef != null && mActRef.get() != null) {
                mActRef.get().dismissProgressDialog();
                mActRef.get().onImagePickAction(result);
            }
        }
    }

    /**
     * Writes an edited bitmap to the pick's editorPath off the UI thread and reports success as a
     * Boolean.
     */
    private static class SaveBitmapTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<ActLoochaPhotoEditor> mActRef = null;
        private ImagePick imagePick;
        private Bitmap bitmap;
        private int action;

        public SaveBitmapTask(ActLoochaPhotoEditor act, ImagePick imagePick, Bitmap bitmap, int action) {
            mActRef = new WeakReference<ActLoochaPhotoEditor>(act);
            this.imagePick = imagePick;
            this.bitmap = bitmap;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            if (mActRef != null && mActRef.get() != null) {
                mActRef.get().showProgressDialog(R.string.progress_image_saving);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                imagePick.saveEditBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                System.gc();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mActRef != null && mActRef.get() != null) {
                mActRef.get().dismissProgressDialog();
                mActRef.get().saveImageComplete(action);
                // ACTION_CONFIRM shows no toast because compression and finishing follow at once.
                if (action != ACTION_CONFIRM) {
                    Toast.makeText(mActRef.get().that, result ? R.string.image_save_success : R.string.image_save_failed, Toast.LENGTH_SHORT).show();
                }
            }
            bitmap = null;
        }
    }

    //----------------------------------------------------------------------ImagePick
    public static class ImagePick extends CacheFile {
        /**
         * 300 * 1024 = 307200 bytes; only larger files are recompressed.
         */
        public static final long FILE_SIZE_LARGE = 300 * 1024;
        private static final long serialVersionUID = 3024990784676075914L;
        public String editorPath; //编辑过后存储位置
        Boolean isGif;
        public boolean isOriginal;

        /**
         * Copies these five fields from the source; other CacheFile fields keep their defaults.
         */
        public ImagePick(CacheFile cf) {
            this.localPath = cf.localPath;
            this.serverId = cf.serverId;
            this.locate = cf.locate;
            this.transState = cf.transState;
            this.syncFile = cf.syncFile;
            this.isOriginal = false;
        }

        /**
         * Falls back to the source path when there is no edited copy or its file has been deleted.
         */
        public String getImagePath() {
            return (editorPath != null && new File(editorPath).exists() ? editorPath : localPath);
        }

        @Override
        public CacheFile copy() {
            CacheFile cf = super.copy();
            cf.setLocalPath(getImagePath());
            return cf;
        }

        /**
         * Files over the size threshold, not kept at original size and not GIFs, are decoded at a
         * reduced sample size and re-saved as the edited copy. The sync record is then updated for
         * every pick from whichever path is current.
         */
        public void compressImage() {
            if (!isOriginal && !isGifPicture()) { //非原始图片
                String path = getImagePath();
                File file = new File(path);
                long size = file.length();
                if (size > FILE_SIZE_LARGE) { //大于300K 进行压缩操作
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels;
                    // the sample size is then computed against a 1024 * 1024 limit.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = BitmapUtils.computeSampleSize(options, -1, 1024 * 1024);
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inJustDecodeBounds = false;
                    // File bytes per pixel, with integer division: a 614400-byte file at 1000x500
                    // gives 1, so RGB_565 is used; 3 or more keeps ARGB_8888.
                    int avgSize = (int) (size / (options.outWidth * options.outHeight));
                    if (avgSize >= 3) {
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    } else {
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmap != null) {
                        saveEditBitmap(bitmap);
                    }
                }
            }
            //更新SyncFile信息
            String path = getImagePath();
            updateSyncFile(path);
        }

        /**
         * Each call writes a new temporary file and points editorPath at it.
         */
        void saveEditBitmap(Bitmap bitmap) {
            editorPath = BitmapUtils.saveBitmap(FileUtils.createTmpFileName(null), bitmap, true);
        }

        @Override
        public boolean equals(Object o) {
            return localPath != null && o instanceof CacheFile ? localPath.equals(((CacheFile) o).localPath) : false;
        }

        /**
         * The boxed Boolean is null until first checked; after that, the answer for the source
         * path is cached.
         */
        public boolean isGifPicture() {
            if (isGif == null) {
                isGif = FileUtils.isGifPicture(localPath);
            }
            return isGif;
        }
    }

    //----------------------------------------------------------------------过滤器
    public static class ProcessImageTask extends AsyncTask<Void, Void, Integer> {
        private Bitmap bitmap;
        private WeakReference<ActLoochaPhotoEditor> mActRef = null;
        private int position;

        public ProcessImageTask(ActLoochaPhotoEditor act, int position) {
            mActRef = new WeakReference<ActLoochaPhotoEditor>(act);
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            if (mActRef != null && mActRef.get() != null) {
                mActRef.get().showProgressDialog(R.string.progress_image_filtering);
            }
        }

        @Override
        public Integer doInBackground(Void... params) {
            if (mActRef != null && mActRef.get() != null) {
                // A position outside the filter list yields a null filter, which imageProcess
                // treats as showing the image unchanged.
                IImageFilter filter = (IImageFilter) mActRef.get().mFilterAdapter.getItem(position);
                Image img = null;
                try {
                    img = mActRef.get().getBitmapImage();
                    if (img != null) {
                        bitmap = imageProcess(filter, img);
                        if (bitmap != null) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (img != null) {
                        img.recycle();
                    }
                    return -1;
                } finally {
                    if (img != null) {
                        img.clean();
                    }
                    System.gc();
                }
            }
            return -1;
        }

        /**
         * The filter fills a destination image, whose pixel buffer must be copied back before the
         * bitmap is read. Without a filter the source bitmap is returned unchanged.
         */
        private Bitmap imageProcess(IImageFilter filter, Image img) {
            Bitmap desImage = null;
            if (filter != null) {
                Image dest = filter.process(img);
                dest.copyPixelsFromBuffer();
                desImage = dest.getDestImage();
            } else {
                desImage = img.getImage();
            }
            return desImage;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mActRef != null && mActRef.get() != null) {
                mActRef.get().dismissProgressDialog();
                Context context = mActRef.get().that;
                // Only a success updates the crop view and the highlight; both failure kinds keep
                // the previous filter and show a toast.
                switch (result) {
                    case 0:
                        mActRef.get().setFilterBitmap(bitmap, position);
                        break;
                    case 1:
                        Toast.makeText(context, R.string.image_outofmemory, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, R.string.image_filter_failed, Toast.LENGTH_SHORT).show();
                        break;
                }
                bitmap = null;
            }
        }
    }

    //----------------------------------------------------------------------FilterAdapter
    public static class ImageFilterAdapter extends BaseAdapter {

        private List<FilterInfo> filterArray = new ArrayList<FilterInfo>();
        private int mFilterPosition = 0;
        private Context mContext;

        public ImageFilterAdapter(Context c) {
            mContext = c;
            initIndex();
        }

        /**
         * Entries are added in a fixed order, pairing factory indexes 0 to 7 with preview
         * drawables and names. If the factory throws partway, the entries added so far stay and
         * the count shrinks to match.
         */
        private void initIndex() {
            try {
                IFilterFactory factory = new FilterFactoryImpl();
                filterArray.add(new FilterInfo(R.drawable.img_filter0, R.string.str_edit_filter_name_0, factory.getImageFilterImpl(0)));
                filterArray.add(new FilterInfo(R.drawable.img_filter11, R.string.str_edit_filter_name_11, factory.getImageFilterImpl(1)));
                filterArray.add(new FilterInfo(R.drawable.img_filter1, R.string.str_edit_filter_name_1, factory.getImageFilterImpl(2)));
                filterArray.add(new FilterInfo(R.drawable.img_filter2, R.string.str_edit_filter_name_2, factory.getImageFilterImpl(3)));
                filterArray.add(new FilterInfo(R.drawable.img_filter9, R.string.str_edit_filter_name_9, factory.getImageFilterImpl(4)));
                filterArray.add(new FilterInfo(R.drawable.img_filter10, R.string.str_edit_filter_name_10, factory.getImageFilterImpl(5)));
                filterArray.add(new FilterInfo(R.drawable.img_filter12, R.string.str_edit_filter_name_12, factory.getImageFilterImpl(6)));
                filterArray.add(new FilterInfo(R.drawable.img_filter13, R.string.str_edit_filter_name_13, factory.getImageFilterImpl(7)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Redraws only when the position actually changes.
         */
        public void setFilterPosition(int position) {
            if (mFilterPosition != position) {
                mFilterPosition = position;
                notifyDataSetChanged();
            }
        }

        public int getCurrentPosition() {
            return mFilterPosition;
        }

        @Override
        public int getCount() {
            return filterArray.size();
        }

        @Override
        public Object getItem(int position) {
            return position < filterArray.size() ? filterArray.get(position).filter : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are found once per inflated row and kept in a ViewHolder tag. The highlight
         * background is cleared with resource 0 on the other rows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_filter_gallery_item, null);
                ViewHolder holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.id_item_img);
                holder.name = (TextView) convertView.findViewById(R.id.id_item_name);
                holder.item = convertView.findViewById(R.id.id_item_select);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.img.setImageResource(filterArray.get(position).filterID);
            holder.name.setText(filterArray.get(position).nameID);
            holder.item.setBackgroundResource(mFilterPosition == position ? R.drawable.bg_pe_filter_selected : 0);
            return convertView;
        }
    }

    /**
     * filterID is the preview drawable resource, nameID the label string resource, and filter the
     * implementation applied when the row is tapped.
     */
    private static class FilterInfo {

        public int filterID;
        public int nameID;
        public IImageFilter filter;

        public FilterInfo(int filterID, int nameID, IImageFilter filter) {
            this.filterID = filterID;
            this.nameID = nameID;
            this.filter = filter;
        }
    }

    //----------------------------------------------------------------------ImageAdapter
    public class ImageAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(that).inflate(R.layout.layout_image_gallery_item, null);
            }
            // Views are looked up on every bind, since rows are not tagged with a holder.
            LoadableImageView thumbView = (LoadableImageView) convertView.findViewById(R.id.id_item_img);
            View selectView = convertView.findViewById(R.id.id_item_select);
            View deleteView = convertView.findViewById(R.id.id_item_delete);
            deleteView.setOnClickListener(this);

            ImagePick imagePick = (ImagePick) getItem(position);
            thumbView.load(imagePick.getImagePath());

            // The selection overlay is hidden on the current image and shown on the others.
            selectView.setVisibility(mCurrentSelected == position ? View.GONE : View.VISIBLE);
            // With only one image the delete badge is hidden, so the strip cannot empty the list.
            deleteView.setVisibility(getCount() != 1 ? View.VISIBLE : View.GONE);
            // The row position is stored on the badge for onClick; the listener is set again on
            // every bind because rows are reused.
            deleteView.setTag(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored on the badge during binding and removes that image.
            int position = (Integer) v.getTag();
            ImagePick imagePick = (ImagePick) getItem(position);
            deleteImage(imagePick);
        }
    }

    /**
     * Holds a filter row's views so getView can skip repeated lookups.
     */
    public static class ViewHolder {
        public View delete;
        public ImageView img;
        public View item;
        public TextView name;
    }

}
