/*
 * Runs a photo (or single video) picker and editor: it opens an image browser activity, collects
 * the chosen files as EditableFile entries in selectedFiles, previews the entry at currentPosition
 * in a crop view, and returns the final list of CacheFile objects in the result intent. Intent
 * extras fix the mode at start: media type, fixed crop aspect, how many files may be picked, and
 * an optional path to edit directly. Crops, rotations and filters are written to a temporary file
 * per entry by ImageSaveTask, and confirming runs ListPreparer, which downscales large files in
 * the background before returnResult finishes the activity. selectedFiles and currentPosition are
 * shared by the click handlers, both adapters and the background tasks. The tasks hold the
 * activity only through weak references and call it back on the UI thread.
 */
package com.teltano.loochadroid.photoedit.ui;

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

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.filter.IFilterFactory;
import com.teltano.loochadroid.photoedit.filter.IImageFilter;
import com.teltano.loochadroid.photoedit.filter.Image;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.view.CropImageView;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.DexPluginLoader;
import com.teltano.loochadroid.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActLoochaPhotoEditor extends ActLoochaBase implements View.OnClickListener {

    // 界面控件
    private View backButton;
    private View cropButton;
    private View rotateButton;
    private View applyButton;
    private TextView albumText;
    private TextView filterText;
    private View confirmButton;
    private View imagesArea;
    private GridView imageGrid;
    CropImageView cropView;
    private View galleryArea;
    private GridView filterGrid;
    private TextView qualityText;

    private ImageGalleryAdapter imageAdapter;
    ImageFilterAdapter filterAdapter;
    private CustomDialog saveDialog;
    private CustomProgressDialog progressDialog;

    // 0: photo, 1: video
    private int mediaType = 0;
    /**
     * Passed as the video capture size limit (MediaStore's limit is in bytes). It is never read
     * from the launching intent, only saved and restored.
     */
    private long videoLimit = 1000000000L;
    /**
     * 1 means single selection: the thumbnail strip is hidden and cropping is allowed. -1 means no
     * limit, and any other value is the most files that may be picked in total.
     */
    private int maxCount = 1;
    /**
     * cropX and cropY form a fixed crop aspect ratio, active only when both are positive.
     * readIntent resets them to -1 whenever maxCount is not 1.
     */
    private int cropX = -1;
    private int cropY = -1;
    /**
     * Ordered picks shown in the thumbnail strip. currentPosition indexes it and is clamped by
     * showCurrentImage after removals.
     */
    ArrayList<EditableFile> selectedFiles;
    int currentPosition = 0;
    /**
     * Makes onResume open the image browser exactly once. It is cleared by a restored state or by
     * an edit path passed in the intent.
     */
    private boolean firstStart = true;
    /**
     * When true, GIF files are dropped from the returned list and a toast is shown instead.
     */
    private boolean noGif = false;
    /**
     * Set when an edit path or a fixed crop is passed in. It keeps cropping enabled even when the
     * crop view reports that it has no image.
     */
    boolean fromExternal = false;
    /**
     * 相机拍摄的图片
     */
    private Uri cameraUri = null;
    /**
     * Mirrors hasFixedCrop() after readIntent, and hides the original-size toggle while true.
     */
    private boolean browserSource = false;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("SELECTIMAGELIST", "onCreate");
        // A saved state means the process or activity is being recreated, so the browser must not
        // be opened again automatically.
        if (savedInstanceState != null) {
            firstStart = false;
        }
        // The list must exist before readIntent, because an "_photo_edit" path is added to it
        // there. It must also exist before onRestoreInstanceState, which fills it with the saved files.
        selectedFiles = new ArrayList<EditableFile>();
        readIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_photo_editor);
        // initViews depends on maxCount and the crop fields that readIntent has already set, for
        // example to decide whether the thumbnail strip and its adapter exist.
        initViews();
        Logger.debug("SELECTIMAGELIST", "onCreate first start: ", firstStart);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("_select_media", mediaType);
        outState.putLong("_video_limit", videoLimit);
        outState.putInt("_photo_multi", maxCount);
        outState.putInt("_photo_crop_x", cropX);
        outState.putInt("_photo_crop_y", cropY);
        outState.putBoolean("_photo_no_gif", noGif);
        outState.putBoolean("browserDataSource", browserSource);
        outState.putSerializable("image_list", selectedFiles);
        outState.putInt("current_position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the views already exist. The restored list and position are
        // pushed into them by the two refresh calls at the end.
        super.onRestoreInstanceState(savedInstanceState);
        mediaType = savedInstanceState.getInt("_select_media", 0);
        videoLimit = savedInstanceState.getLong("_video_limit", 1000 * 1000 * 1000);
        maxCount = savedInstanceState.getInt("_photo_multi", 1);
        cropX = savedInstanceState.getInt("_photo_crop_x", -1);
        cropY = savedInstanceState.getInt("_photo_crop_y", -1);
        noGif = savedInstanceState.getBoolean("_photo_no_gif", true);
        browserSource = savedInstanceState.getBoolean("browserDataSource", false);
        // The list was stored by onSaveInstanceState under the same key, so the cast matches what
        // was put there.
        ArrayList<EditableFile> lstTempFiles = (ArrayList<EditableFile>) savedInstanceState.getSerializable("image_list");
        //判空处理
        if(lstTempFiles != null){
            selectedFiles.clear();
            selectedFiles.addAll(lstTempFiles);
        }

        currentPosition = savedInstanceState.getInt("current_position");
        firstStart = false;
        updateGalleryColumns();
        showCurrentImage();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("SELECTIMAGELIST", "onResume first start: ", firstStart);

        // The first resume with nothing restored starts the picking flow straight away. Later
        // resumes keep the current selection.
        if (firstStart) {
            openImageBrowser();
            firstStart = false;
        }
    }

    /**
     * Reads the launch extras. The branches are checked in order, so a video request always means
     * one file, and an edit path wins over a fixed crop or a multi-select request.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mediaType = intent.getIntExtra("_select_media", 0);
            cropX = intent.getIntExtra("_photo_crop_x", -1);
            cropY = intent.getIntExtra("_photo_crop_y", -1);
            noGif = intent.getBooleanExtra("_photo_no_gif", false);
            String editPath = intent.getStringExtra("_photo_edit");
            if (mediaType == 1) {
                maxCount = 1;
            } else if (!TextUtils.isEmpty(editPath)) {
                // The passed-in path becomes the only entry, and firstStart is cleared so the
                // browser is skipped and the image is shown directly.
                CacheFile localFile = CacheFile.createLocalCacheFile(editPath, -1L, 3);
                selectedFiles.add(new EditableFile(localFile));
                maxCount = 1;
                fromExternal = true;
                firstStart = false;
            } else if (hasFixedCrop()) {
                maxCount = 1;
                fromExternal = true;
            } else if (intent.getBooleanExtra("_photo_multi", false)) {
                maxCount = -1;
            } else {
                maxCount = intent.getIntExtra("_photo_multi", 1);
            }
            browserSource = hasFixedCrop();
        }
        // Cropping is only offered when exactly one file is picked, so any multi-select mode
        // discards the crop ratio.
        if (maxCount != 1) {
            cropX = -1;
            cropY = -1;
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.id_editor_back);
        cropButton = findViewById(R.id.id_editor_crop);
        rotateButton = findViewById(R.id.id_editor_rotation);
        applyButton = findViewById(R.id.id_editor_apply);
        albumText = (TextView) findViewById(R.id.id_editor_album);
        filterText = (TextView) findViewById(R.id.id_editor_filter);
        confirmButton = findViewById(R.id.id_editor_confirm);
        imagesArea = findViewById(R.id.id_editor_images_area);
        imageGrid = (GridView) findViewById(R.id.id_editor_gallery_image);
        cropView = (CropImageView) findViewById(R.id.id_editor_crop_view);
        galleryArea = findViewById(R.id.id_editor_gallery_area);
        filterGrid = (GridView) findViewById(R.id.id_editor_gallery_filter);
        qualityText = (TextView) findViewById(R.id.id_editor_quality);
        // qualityText gets its listener separately just below. Null views are skipped by
        // setClickListeners.
        setClickListeners(backButton, cropButton, rotateButton, applyButton, albumText, filterText, confirmButton);
        qualityText.setOnClickListener(this);
        cropView.setOnImageEditListener(new CropImageView.OnImageEditListener() {
            @Override
            public void onImageChanged(boolean hasImage) {
                // A cleared image turns off cropping, except in external or fixed-crop mode, which
                // must keep the crop frame active.
                if (!hasImage && !fromExternal) {
                    cropView.setCropEnabled(false);
                }
                setFilterVisible(hasImage);
                updateControls(hasImage);
            }

            @Override
            public void onEditStateChanged(int count) {
                onCropChanged(count);
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Switching thumbnails while an edit is pending asks whether to save first.
                // currentPosition is moved before the dialog answers, so Save (through
                // finishEditing with action 2) or Cancel (through showCurrentImage) both end up
                // showing the newly tapped image.
                if (currentPosition != position) {
                    if (cropView.getEditState() != 0) {
                        EditableFile current = selectedFiles.get(currentPosition);
                        confirmSave(current, 2);
                        currentPosition = position;
                    } else {
                        currentPosition = position;
                        showCurrentImage();
                    }
                }
            }
        });
        filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Tapping the already selected filter does nothing. Any other filter is rendered
                // off the UI thread by FilterTask.
                if (filterAdapter != null && filterAdapter.getSelectedIndex() != position) {
                    new FilterTask(ActLoochaPhotoEditor.this, position).execute();
                }
            }
        });

        // In single-selection mode imageAdapter is never created. updateGalleryColumns and
        // showImageGallery check maxCount before touching it.
        if (maxCount == 1) {
            imagesArea.setVisibility(View.GONE);
        } else {
            imagesArea.setVisibility(View.VISIBLE);
            imageAdapter = new ImageGalleryAdapter();
            imageGrid.setAdapter(imageAdapter);
            updateGalleryColumns();
        }

        filterAdapter = new ImageFilterAdapter(this);
        // One column per filter, with a width of count × item spacing, lays all filters out in a
        // single horizontal row. If the filter plugin failed to load, the count is 0 and the width
        // becomes 0.
        filterGrid.setNumColumns(filterAdapter.getCount());
        filterGrid.setAdapter(filterAdapter);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filterGrid.getLayoutParams();
        layoutParams.width = filterAdapter.getCount()
                * getResources().getDimensionPixelSize(R.dimen.photo_editor_gallery_item_space);
        filterGrid.setLayoutParams(layoutParams);

        setFilterVisible(true);
        // A fixed ratio locks the crop frame and turns cropping on permanently, so the crop toggle
        // is hidden.
        if (hasFixedCrop()) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(cropX, cropY);
            cropView.setCropEnabled(true);
            cropButton.setVisibility(View.GONE);
        } else {
            cropView.setCropEnabled(false);
        }
        // Only the external edit path fills the list this early. Otherwise the image appears once
        // the browser returns.
        if (!selectedFiles.isEmpty()) {
            showCurrentImage();
        }
    }

    protected void setClickListeners(View... lstViews) {
        for (View item : lstViews) {
            if (item != null) {
                item.setOnClickListener(this);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The original-size toggle flips unedited. An unedited entry has cropping turned off and
        // is skipped by decodeScaled, so it is returned at full size.
        if (view.getId() == R.id.id_editor_quality) {
            if (!selectedFiles.isEmpty()) {
                EditableFile current = selectedFiles.get(currentPosition);
                current.unedited = !current.unedited;
                updateQualityIcon(current.unedited);
                cropView.setCropEnabled(!current.unedited);
                setFilterVisible(false);
            }
        } else if (view.getId() == R.id.id_editor_back) {
            finish();
        } else if (view.getId() == R.id.id_editor_crop) {
            if (!selectedFiles.isEmpty()) {
                EditableFile current = selectedFiles.get(currentPosition);
                // Starting a crop marks the entry as edited so that its scaled or edited copy is
                // used on return.
                current.unedited = false;
                updateQualityIcon(current.unedited);
                cropView.setCropEnabled(!cropView.isCropEnabled());
                setFilterVisible(false);
            }
        } else if (view.getId() == R.id.id_editor_rotation) {
            if (!selectedFiles.isEmpty() && cropView != null) {
                cropView.rotate(90);
            }
        } else if (view.getId() == R.id.id_editor_apply) {
            // Action 0 saves the pending edit and stays on the same image.
            if (!selectedFiles.isEmpty() && cropView.getEditState() != 0) {
                saveEdited(selectedFiles.get(currentPosition), 0);
            }
        } else if (view.getId() == R.id.id_editor_album) {
            openImageBrowser();
        } else if (view.getId() == R.id.id_editor_filter) {
            setFilterVisible(galleryArea.getVisibility() != View.VISIBLE);
        } else if (view.getId() == R.id.id_editor_confirm) {
            if (!selectedFiles.isEmpty()) {
                // With a single file, a pending edit is saved without asking, and action 1 then
                // runs ListPreparer. With several files the user is asked first. With no pending
                // edit the list is prepared directly.
                if (maxCount == 1 && cropView.getEditState() != 0) {
                    saveEdited(selectedFiles.get(currentPosition), 1);
                } else if (cropView.getEditState() != 0) {
                    confirmSave(selectedFiles.get(currentPosition), 1);
                } else {
                    new ListPreparer(this, selectedFiles, noGif).execute();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request code 1 is the image browser, 2 is the still camera, and 3 is the video
            // camera, matching openImageBrowser and launchCamera.
            switch (requestCode) {
                case 1:
                    // The browser can return a request to use the camera instead of a file list.
                    if (data.getBooleanExtra("_photo_take_camera", false)) {
                        launchCamera();
                    } else {
                        ArrayList<Uri> uris = data.getParcelableArrayListExtra("_file_list");
                        if (uris != null && !uris.isEmpty()) {
                            // In video mode the first returned URI is sent back at once, with no
                            // editing step.
                            if (mediaType == 1) {
                                returnSingleFile(CacheFile.createLocalCacheFile(uris.get(0)));
                            } else {
                                ArrayList<CacheFile> lstFiles = new ArrayList<CacheFile>();
                                for (Uri uri : uris) {
                                    CacheFile file = CacheFile.createLocalCacheFile(uri);
                                    if (file != null) {
                                        lstFiles.add(file);
                                    }
                                }
                                onFilesSelected(lstFiles);
                            }
                        } else if (mediaType == 1) {
                            returnSingleFile((CacheFile) null);
                        }
                    }
                    break;
                case 2:
                    if (cameraUri != null) {
                        // A camera shot always becomes the only selection, because onFilesSelected
                        // clears the list when maxCount is 1.
                        maxCount = 1;
                        CacheFile file = CacheFile.createLocalCacheFile(cameraUri);
                        if (file != null) {
                            ArrayList<CacheFile> lstFiles = new ArrayList<CacheFile>();
                            lstFiles.add(file);
                            onFilesSelected(lstFiles);
                        }
                    }
                    break;
                case 3:
                    if (data != null) {
                        returnSingleFile(CacheFile.createLocalCacheFile(data.getData()));
                    } else {
                        returnSingleFile((CacheFile) null);
                    }
                    break;
                default:
                    break;

            }
        } else if (requestCode == 2) {
            openImageBrowser();
        } else if (selectedFiles.isEmpty()) {
            finish();
        }
    }

    void updateControls(boolean hasImage) {
        // In fixed-crop mode the crop button stays hidden whatever the image state is.
        if (!hasFixedCrop()) {
            cropButton.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        }
        rotateButton.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        filterText.setVisibility(hasImage ? View.VISIBLE : View.INVISIBLE);
        qualityText.setVisibility(hasImage && !browserSource ? View.VISIBLE : View.INVISIBLE);
    }

    // count 0 means there is no pending edit
    public void onCropChanged(int count) {
        // Single selection never shows the apply button, because confirm saves the edit instead.
        // In multi mode the thumbnails are hidden while an edit is pending, so the user cannot
        // switch images in the middle of an edit.
        if (maxCount == 1) {
            applyButton.setVisibility(View.INVISIBLE);
        } else {
            applyButton.setVisibility(count != 0 ? View.VISIBLE : View.INVISIBLE);
            showImageGallery(count == 0);
        }
    }

    private void showImageGallery(boolean visible) {
        if (maxCount != 1) {
            imageGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onFilesSelected(List<CacheFile> list) {
        if (list != null && !list.isEmpty()) {
            // Single selection replaces the current pick. Multi selection appends and must resize
            // the strip, since imageAdapter exists only in multi mode.
            if (maxCount == 1) {
                selectedFiles.clear();
                addFiles(list);
            } else {
                addFiles(list);
                updateGalleryColumns();
                imageAdapter.notifyDataSetChanged();
            }
            showCurrentImage();
        }
    }

    public void removeItem(EditableFile file) {
        // The index is taken before removal. If the removed entry lay before the current one, the
        // position is shifted back so the same image stays shown. For example, with [A, B, C] at
        // position 2 (C), removing A gives position 1, which is still C. Removing the current
        // entry leaves the position unchanged, so the next entry moves into it, or the last entry
        // is shown once clamped. indexOf and remove match by localPath through
        // EditableFile.equals.
        int index = selectedFiles.indexOf(file);
        if (selectedFiles.remove(file)) {
            if (index >= 0 && index < currentPosition) {
                currentPosition--;
            }
            updateGalleryColumns();
            showCurrentImage();
        }
    }

    private void addFiles(List<CacheFile> list) {
        for (CacheFile file : list) {
            // contains compares the incoming CacheFile against the entries, so a file already in
            // the list is not added twice.
            if (!selectedFiles.contains(file)) {
                selectedFiles.add(new EditableFile(file));
            }
        }
    }

    private void updateGalleryColumns() {
        if (maxCount != 1) {
            // One column per image and a width of count × item spacing keep the thumbnails in a
            // single horizontal row.
            imageGrid.setNumColumns(imageAdapter.getCount());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageGrid.getLayoutParams();
            layoutParams.width = imageAdapter.getCount()
                    * getResources().getDimensionPixelSize(R.dimen.photo_editor_image_item_space);
            imageGrid.setLayoutParams(layoutParams);
        }
    }

    void showCurrentImage() {
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            // The position is clamped after removals. For example, a size of 2 with position 3
            // becomes 1.
            if (currentPosition >= selectedFiles.size()) {
                currentPosition = selectedFiles.size() - 1;
            }
            EditableFile current = selectedFiles.get(currentPosition);
            updateQualityIcon(current.unedited);
            if (browserSource) {
                qualityText.setVisibility(View.INVISIBLE);
            } else {
                // The label shows the size of the original file at localPath, not of any edited
                // copy.
                qualityText.setText(getString(R.string.original_image) + "("
                        + FileUtils.getFileLengthLabel(new File(current.localPath).length()) + ")");
            }
            // An edited copy is shown when its file exists, and the original otherwise.
            cropView.setImagePath(current.resolvePath());
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
            if (filterAdapter != null) {
                // A newly loaded image starts unfiltered, so the highlight returns to the first
                // filter entry.
                filterAdapter.setSelectedIndex(0);
            }
        } else {
            // An empty list clears the preview, which triggers onImageChanged(false) through the
            // crop view listener.
            cropView.setImagePath((String) null);
        }
    }

    private void updateQualityIcon(boolean unedited) {
        qualityText.setCompoundDrawablesWithIntrinsicBounds(
                unedited ? R.drawable.ic_pe_compressed : R.drawable.ic_pe_compress, 0, 0, 0);
    }

    public void setFilterVisible(boolean visible) {
        galleryArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The filtered bitmap replaces the preview first, then the tapped filter is highlighted.
     */
    public void applyFilterResult(Bitmap bitmap, int position) {
        if (cropView != null) {
            cropView.setFilterBitmap(bitmap);
        }
        filterAdapter.setSelectedIndex(position);
    }

    public Image getCurrentImage() {
        // Called by FilterTask from its background thread.
        return cropView != null ? cropView.getBitmapImage() : null;
    }

    private boolean hasFixedCrop() {
        return cropX > 0 && cropY > 0;
    }

    void saveEdited(EditableFile file, int action) {
        // A null bitmap from the crop view means there is nothing to save. The only reaction then
        // is for a GIF while noGif is set: a toast and a return to the browser.
        Bitmap bitmap = cropView.getChangedImage();
        if (file == null || bitmap == null) {
            if (noGif && file.isGif()) {
                ApplicationUtil.showToast(AppContext.getInstance().getString(R.string.str_unsurpport_gif_picture), Toast.LENGTH_SHORT,
                        1);
                openImageBrowser();
            }
        } else {
            new ImageSaveTask(this, file, bitmap, action).execute();
        }
    }

    /**
     * Runs after ImageSaveTask, even when the save failed. Cropping is turned off and the pending
     * state is cleared before acting: action 0 (apply) and 2 (switch image) redraw the current
     * position, and action 1 (confirm) prepares and returns the list.
     */
    void finishEditing(int action) {
        cropView.setCropEnabled(false);
        onCropChanged(0);
        switch (action) {
            case 0:
                showCurrentImage();
                break;
            case 1:
                new ListPreparer(this, selectedFiles, noGif).execute();
                break;
            case 2:
                showCurrentImage();
                break;
            default:
                break;
        }
    }

    void returnResult(ArrayList<CacheFile> list) {
        // The launching intent is reused as the result, with "_photo_multi" now holding the number
        // of returned files.
        if (!list.isEmpty()) {
            Intent data = getIntent();
            data.putExtra("_photo_multi", list.size());
            data.putExtra("_result_file_list", list);
            setResult(RESULT_OK, data);
        } else if (noGif) {
            selectedFiles.clear();
            ApplicationUtil.showToast(AppContext.getInstance().getString(R.string.str_unsurpport_gif_picture), Toast.LENGTH_SHORT, 1);
            openImageBrowser();
            return;
        }
        finish();
    }

    void returnSingleFile(CacheFile file) {
        // Used for video results. A mini thumbnail is saved to a temporary file and its path
        // stored in syncFile.sub_uri. A null file cancels.
        if (file != null) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.localPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                file.syncFile.sub_uri = BitmapUtils.saveBitmap(FileUtils.createTmpFileName(file.localPath),
                        bitmap, true);
            }

            ArrayList<CacheFile> lstFiles = new ArrayList<CacheFile>();
            lstFiles.add(file);
            Intent data = getIntent();
            data.putExtra("_photo_multi", 1);
            data.putExtra("_result_file_list", lstFiles);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void openImageBrowser() {
        Intent intent = new Intent(this, ActLoochaImageBrowser.class);
        // The camera option is only offered while at most one file is selected.
        intent.putExtra("_photo_take_camera", selectedFiles.size() <= 1);
        intent.putExtra("_select_media", mediaType);
        intent.putExtra("_photo_no_gif", noGif);
        // -1 asks for unlimited picks. A cap asks only for what is left: for example, maxCount 9
        // with 4 selected sends 5. A full selection shows the limit toast and the browser is not
        // opened. maxCount 1 sends no count.
        if (maxCount == -1) {
            intent.putExtra("_photo_multi", true);
        } else if (maxCount > 1 && maxCount > selectedFiles.size()) {
            intent.putExtra("_photo_multi", maxCount - selectedFiles.size());
        } else if (maxCount != 1) {
            ApplicationUtil.showToast(getResources().getString(R.string.max_limit_image, maxCount), Toast.LENGTH_SHORT, 1);
            return;
        }
        startActivityForResult(intent, 1);
    }

    private void launchCamera() {
        Logger.debug("SELECTIMAGELIST", "jumpToCamera: ", mediaType);
        if (mediaType == 1) {
            Logger.debug("SELECTIMAGELIST", "jumpToCamera: MEDIA_VIDEO");
            Intent intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, videoLimit);
            startActivityForResult(intent, 3);
        } else {
            // The still camera writes into a new MediaStore entry titled with the current time.
            // cameraUri is kept so that request code 2 can read the photo back.
            String filename = DateUtil.formatDateSmart(System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 2);
        }
    }

    public void confirmSave(final EditableFile file, final int action) {
        // The dialog is built once. Both buttons are re-bound on every call so that they act on
        // the latest file and action.
        if (saveDialog == null) {
            saveDialog = new CustomDialog.Builder(this).setTitle(R.string.str_title_remind).setMessage(R.string.remind_image_save)
                    .setPositiveButton(R.string.str_save, null).setNegativeButton(R.string.str_cancel, null).create();
        }
        saveDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveEdited(file, action);
            }
        });
        saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCurrentImage();
            }
        });
        saveDialog.show();
    }

    public void showProgressMessage(int resId) {
        showProgressDialog(getString(resId));
    }

    public void showProgressDialog(String message) {
        // One non-cancelable progress dialog is created on first use and shared by the save,
        // filter and prepare tasks.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Pairs a filter's icon and name resources with the filter object obtained from the plugin
     * factory.
     */
    private static class FilterItem {
        public int iconRes;
        public int nameRes;
        public IImageFilter filter;

        public FilterItem(int iconRes, int nameRes, IImageFilter filter) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.filter = filter;
        }
    }

    /**
     * Caches the views of one filter cell so getView avoids repeated lookups.
     */
    public static class FilterViewHolder {
        public ImageView image;
        public TextView name;
        public View selectMark;
    }

    /**
     * Thumbnail strip for multi selection, backed directly by selectedFiles. It also handles the
     * delete button clicks.
     */
    public class ImageGalleryAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return selectedFiles.size();
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return selectedFiles.get(position);
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            if (view == null) {
                view = LayoutInflater.from(ActLoochaPhotoEditor.this).inflate(R.layout.layout_image_gallery_item, null);
            }
            LoadableImageView image = (LoadableImageView) view.findViewById(R.id.id_item_img);
            View select = view.findViewById(R.id.id_item_select);
            View delete = view.findViewById(R.id.id_item_delete);
            delete.setOnClickListener(this);
            image.load(((EditableFile) getItem(position)).resolvePath());
            // The select overlay is shown on every thumbnail except the current one.
            select.setVisibility(currentPosition == position ? View.GONE : View.VISIBLE);
            // The delete button is hidden when one image is left, so the list cannot be emptied
            // from the strip.
            delete.setVisibility(getCount() == 1 ? View.GONE : View.VISIBLE);
            // The tag carries the position so that onClick knows which entry to remove.
            delete.setTag(position);
            return view;
        }

        /**
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            EditableFile file = (EditableFile) getItem(((Integer) v.getTag()).intValue());
            ActLoochaPhotoEditor.this.removeItem(file);
        }
    }

    /**
     * Lists the image filters loaded from a plugin jar and tracks which one is highlighted.
     */
    public static class ImageFilterAdapter extends BaseAdapter {

        private List<FilterItem> filters = new ArrayList<FilterItem>();

        private int selectedIndex = 0;
        private Context context;

        public ImageFilterAdapter(Context context) {
            this.context = context;

            try {
                // The factory comes from the "photofilter.jar" plugin. Any exception leaves the
                // list with only the items added before the failure, possibly none. List positions
                // 0–7 map to factory indexes 0–7, while the icons and names follow a different
                // numbering.
                IFilterFactory filterFactory = (IFilterFactory) DexPluginLoader.getInstance().loadClassInstance(
                        "photofilter.jar", "com.teltano.loochadroid.photoedit.filter.FilterFactoryImpl");

                filters.add(new FilterItem(R.drawable.img_filter0, R.string.str_edit_filter_name_0, filterFactory
                        .getImageFilterImpl(0)));
                filters.add(new FilterItem(R.drawable.img_filter11, R.string.str_edit_filter_name_11, filterFactory
                        .getImageFilterImpl(1)));
                filters.add(new FilterItem(R.drawable.img_filter1, R.string.str_edit_filter_name_1, filterFactory
                        .getImageFilterImpl(2)));
                filters.add(new FilterItem(R.drawable.img_filter2, R.string.str_edit_filter_name_2, filterFactory
                        .getImageFilterImpl(3)));
                filters.add(new FilterItem(R.drawable.img_filter9, R.string.str_edit_filter_name_9, filterFactory
                        .getImageFilterImpl(4)));
                filters.add(new FilterItem(R.drawable.img_filter10, R.string.str_edit_filter_name_10, filterFactory
                        .getImageFilterImpl(5)));
                filters.add(new FilterItem(R.drawable.img_filter12, R.string.str_edit_filter_name_12, filterFactory
                        .getImageFilterImpl(6)));
                filters.add(new FilterItem(R.drawable.img_filter13, R.string.str_edit_filter_name_13, filterFactory
                        .getImageFilterImpl(7)));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void setSelectedIndex(int position) {
            // Redraws only on an actual change.
            if (selectedIndex != position) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return filters.size();
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // Returns the filter object itself, not the FilterItem, and null for an index past the
            // end.
            return position < filters.size() ? filters.get(position).filter : null;
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            FilterViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_filter_gallery_item, null);
                holder = new FilterViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.id_item_img);
                holder.name = (TextView) view.findViewById(R.id.id_item_name);
                holder.selectMark = view.findViewById(R.id.id_item_select);
                view.setTag(holder);
            } else {
                holder = (FilterViewHolder) view.getTag();
            }
            holder.image.setImageResource(filters.get(position).iconRes);
            holder.name.setText(filters.get(position).nameRes);
            // Resource 0 clears the background of unselected cells.
            holder.selectMark.setBackgroundResource(selectedIndex == position ? R.drawable.bg_pe_filter_selected : 0);
            return view;
        }

    }

    /**
     * Writes an edited bitmap to a temporary file off the UI thread, then hands control back
     * through finishEditing.
     */
    private static class ImageSaveTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<ActLoochaPhotoEditor> editorRef = null;

        private EditableFile item;
        private Bitmap bitmap;
        private int action;

        public ImageSaveTask(ActLoochaPhotoEditor editor, EditableFile item, Bitmap bitmap, int action) {
            editorRef = new WeakReference<ActLoochaPhotoEditor>(editor);
            this.item = item;
            this.bitmap = bitmap;
            this.action = action;
        }

        /**
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            if (editorRef != null && editorRef.get() != null) {
                editorRef.get().showProgressMessage(R.string.progress_image_saving);
            }
        }

        /**
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {

                // Sets the entry's editedPath, so resolvePath returns the saved copy from now on.
                item.storeEdited(bitmap);

            } catch (OutOfMemoryError e) {
                // An out-of-memory error is reported as a failed save rather than crashing the
                // task.
                System.gc();
                return false;
            }
            return true;
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (editorRef != null && editorRef.get() != null) {
                editorRef.get().hideProgressDialog();
                // finishEditing runs on both success and failure, so the pending edit state is
                // always cleared.
                editorRef.get().finishEditing(action);
            }
            bitmap = null;
            // Action 1 goes straight on to preparing the result list, so no save toast is shown
            // for it.
            if (action != 1) {
                ApplicationUtil.showToast(result ? AppContext.getInstance().getString(R.string.image_save_success)
                        : AppContext.getInstance().getString(R.string.image_save_failed), Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Builds the list to return: each entry is downscaled if needed, GIFs are dropped under noGif,
     * and then each is copied as a plain CacheFile.
     */
    private static class ListPreparer extends AsyncTask<Void, Void, ArrayList<CacheFile>> {

        private WeakReference<ActLoochaPhotoEditor> editorRef = null;

        private ArrayList<EditableFile> files;
        private boolean noGif = false;

        public ListPreparer(ActLoochaPhotoEditor editor, ArrayList<EditableFile> files, boolean noGif) {
            editorRef = new WeakReference<ActLoochaPhotoEditor>(editor);
            // This is the activity's own selectedFiles list, not a copy.
            this.files = files;
            this.noGif = noGif;
        }

        /**
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            if (editorRef != null && editorRef.get() != null) {
                editorRef.get().showProgressMessage(R.string.process_now);
            }
        }

        /**
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected ArrayList<CacheFile> doInBackground(Void... arg0) {
            ArrayList<CacheFile> list = null;
            if (!files.isEmpty()) {
                list = new ArrayList<CacheFile>();
                for (EditableFile item : files) {
                    try {
                        // A failed downscale is only logged. The entry is still returned, with
                        // whichever path it already resolves to.
                        item.decodeScaled();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if(noGif && item.isGif()){
                        continue;
                    }
                    // copy() sets the local path to the edited copy when one exists.
                    list.add(item.copy());
                }
            }
            // null is returned when the list is empty.
            return list;
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(ArrayList<CacheFile> result) {
            deliverResult(result);
        }

        protected void deliverResult(ArrayList<CacheFile> list) {
            if (editorRef != null && editorRef.get() != null) {
                editorRef.get().hideProgressDialog();
                editorRef.get().returnResult(list);
            }
        }
    }

    /**
     * A picked file plus its optional edited copy and the original-size flag. It keeps all
     * CacheFile fields, so it can be returned in place of the picked file.
     */
    public static class EditableFile extends CacheFile {

        public String editedPath;
        public boolean unedited;

        /**
         * cached gif flag
         */
        Boolean gifFlag;


        public EditableFile(CacheFile file) {
            localParentId = file.localParentId;
            localPath = file.localPath;
            serverId = file.serverId;
            serverParentId = file.serverParentId;
            locate = file.locate;
            photoFolder = file.photoFolder;
            videoFolder = file.videoFolder;
            audioFolder = file.audioFolder;
            transState = file.transState;
            uriString = file.uriString;
            syncFile = file.syncFile;
            unedited = false;
        }

        /**
         * Falls back to the original path when no edited file exists, or when it has been deleted.
         */
        public String resolvePath() {
            return editedPath != null && new File(editedPath).exists() ? editedPath : localPath;
        }

        /*
         * (non-Javadoc)
         * @see com.teltano.loochadroid.cachebean.CacheFile#copy()
         */
        @Override
        public CacheFile copy() {
            CacheFile file = super.copy();
            file.setLocalPath(resolvePath());
            return file;
        }

        /**
         * Files over 300 KiB (307,200 bytes) that are neither GIFs nor marked unedited are decoded
         * at a reduced sample size and stored as an edited copy.
         */
        public void decodeScaled() {
            if (!unedited && !isGif()) {
                String path = resolvePath();
                long length = new File(path).length();
                if (length > 300 * 1024L) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    opts.inSampleSize = BitmapUtils.computeSampleSize(opts, -1, 1024 * 1024);
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    opts.inJustDecodeBounds = false;
                    // Integer bytes-per-pixel of the original picks the decode format. For
                    // example, 3,000,000 bytes at 1000×800 (800,000 pixels) gives 3, so ARGB_8888
                    // is used, while 600,000 bytes at the same size gives 0, so RGB_565 is used.
                    if ((int) (length / (opts.outWidth * opts.outHeight)) >= 3) {
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    } else {
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                    if (bitmap != null) {
                        storeEdited(bitmap);
                    }
                }
            }
        }

        void storeEdited(Bitmap bitmap) {
            // Each call saves to a new temporary file name and replaces editedPath.
            editedPath = BitmapUtils.saveBitmap(FileUtils.createTmpFileName(null),
                    bitmap, true);
        }

        @Override
        public boolean equals(Object o) {
            // Two files are equal when their localPath matches, against any CacheFile. An entry
            // with no localPath equals nothing.
            return localPath != null && o instanceof CacheFile ? localPath.equals(((CacheFile) o).localPath) : false;
        }

        public boolean isGif() {
            // The file check runs once. Later calls reuse the cached result.
            if(gifFlag == null){
                gifFlag = FileUtils.isGifPicture(localPath);
            }
            return gifFlag;
        }
    }

    /**
     * Renders the chosen filter on the preview image in the background, then either shows the
     * result or a toast.
     */
    public static class FilterTask extends AsyncTask<Void, Void, Integer> {

        private WeakReference<ActLoochaPhotoEditor> editorRef = null;
        private int position;
        private Bitmap result;

        public FilterTask(ActLoochaPhotoEditor editor, int position) {
            editorRef = new WeakReference<ActLoochaPhotoEditor>(editor);
            this.position = position;
        }

        /**
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            if (editorRef != null && editorRef.get() != null) {
                editorRef.get().showProgressMessage(R.string.progress_image_filtering);
            }
        }

        /**
         * Returns 0 on success, 1 when out of memory, -1 on failure.
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Integer doInBackground(Void... arg0) {
            int state = 0;
            if (editorRef != null && editorRef.get() != null) {

                // Reads the activity's adapter and crop view from the background thread. A null
                // filter means the unfiltered image is returned.
                IImageFilter filter = (IImageFilter)editorRef.get().filterAdapter.getItem(position);
                Image image = null;

                try {
                    image = editorRef.get().getCurrentImage();
                    if (image != null) {
                        result = processImage(filter, image);
                        if (result == null) {
                            state = -1;
                        }
                    } else {
                        state = -1;
                    }
                } catch (OutOfMemoryError e) {
                    state = 1;
                    e.printStackTrace();
                } catch (Exception ex) {
                    state = -1;
                    ex.printStackTrace();
                    if (image != null) {
                        image.recycle();
                    }
                } finally {
                    // The working image is cleaned whether the run succeeds or fails, and
                    // System.gc() is requested after every run.
                    if (image != null) {
                        image.clean();
                    }
                    System.gc();
                }
            } else {
                state = -1;
            }
            return state;
        }

        /**
         * A null filter returns the source bitmap unchanged. Otherwise the processed pixels are
         * copied back into the destination bitmap before it is returned.
         */
        private Bitmap processImage(IImageFilter filter, Image image) {
            if (filter != null) {
                Image result = filter.process(image);
                result.copyPixelsFromBuffer();
                return result.getDestImage();
            } else {
                return image.getImage();
            }
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Integer state) {
            onFilterDone(state);
        }

        protected void onFilterDone(Integer state) {
            Context context = AppContext.getInstance();
            if (editorRef != null && editorRef.get() != null) {
                editorRef.get().hideProgressDialog();
                // Only state 0 applies the bitmap. 1 shows the out-of-memory toast and anything
                // else shows the generic failure toast.
                switch (state) {
                    case 0:
                        editorRef.get().applyFilterResult(result, position);
                        break;
                    case 1:
                        ApplicationUtil.showToast(context.getString(R.string.image_outofmemory), Toast.LENGTH_SHORT,1);
                        break;
                    default:
                        ApplicationUtil.showToast(context.getString(R.string.image_filter_failed), Toast.LENGTH_SHORT,1);
                        break;
                }
                result = null;
            }
        }
    }
}
