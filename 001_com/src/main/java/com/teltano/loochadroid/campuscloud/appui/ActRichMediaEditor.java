/*
 * Composes a post as an ordered, editable list of notes held by AdapterEditNote in a RecyclerView.
 * The media bar's presenter reports chosen faces, files, recordings and removals back through the
 * listener interfaces this activity implements. Each file callback wraps the file in a
 * CacheEditNote with a type number and appends it to the adapter. The activity's presenter
 * (PublishPresenter2 unless createPresenter is overridden) gets the media bar's presenter, and the
 * friend selector's presenter when that is shown, as sub-presenters. The send item collects the
 * adapter contents plus any selected friends and passes them to the presenter with setItems, while
 * back with unsaved content asks for confirmation first.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEditNote;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AtFriendsView;
import com.teltano.loochadroid.campuscloud.appui.view.MultiMediaView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListItemPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MappingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PublishPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.FileActionView;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterEditNote;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.view.emoji.EmoSelectedListener;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.BasePresenter2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器
 */

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActRichMediaEditor extends ActSlidingBase<ListItemPresenter<FileActionView>>
        implements DialogInterface.OnClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        FileActionView, MappingPresenter.ValueMapper
        , AdapterEditNote.OnNoteActionListener, DialogAudioRecord.RecordListener, EmoSelectedListener
        , BasePresenter2.FileRemoveListener, BasePresenter2.FileListListener, BasePresenter2.FileChooseListener {

    private MultiMediaView mediaView;
    private RecyclerView recyclerView;
    private AdapterEditNote adapter;
    private CustomDialog dialog;
    private ViewStub topStub;
    private TextView selectBarText;
    private View selectView;
    private View topView;
    private CheckBox showHomeCheckBox;
    private AtFriendsView atFriendsView;
    /**
     * Note whose photo is being replaced; set in onChangePhoto and read back in onActivityResult
     * for request code 89.
     */
    CacheEditNote cacheNote;
    /**
     * Saved and restored under the key "flag" across recreation; a click on the show-home checkbox
     * sets it to false.
     */
    boolean homeFlag = true;

    /**
     * Time of the last ACTION_DOWN on the list, used to tell a short tap from a longer press or
     * drag.
     */
    long lastTouchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_rich_media_editor);
        // A "page_name" extra overrides the name returned by getPageName.
        if (getIntent() != null && getIntent().hasExtra("page_name")) {
            pageName = getIntent().getStringExtra("page_name");
        }
        // PublishDialog names the screen: the space's title, the waterfall's or a comment's label
        setTitleText(getIntent().getStringExtra("title"));

        topStub = (ViewStub) findViewById(R.id.id_top_group);
        recyclerView = (RecyclerView) findViewById(R.id.id_list);
        selectView = findViewById(R.id.id_click_select_view);
        selectBarText = (TextView) findViewById(R.id.id_click_select_ba);
        mediaView = (MultiMediaView) findViewById(R.id.id_media_bar);
        // The casts pick which setter overload receives this activity, since it implements several
        // listener interfaces; the two setRecordListener calls register it both as recorder
        // listener and as value mapper.
        mediaView.getPresenter().setEmoSelectedListener((EmoSelectedListener) this);
        mediaView.getPresenter().setBasicListener((BasePresenter2.FileRemoveListener) ActRichMediaEditor.this);
        mediaView.getPresenter().setCallback((BasePresenter2.FileListListener) ActRichMediaEditor.this);
        mediaView.getPresenter().setSender((BasePresenter2.FileChooseListener) ActRichMediaEditor.this);
        mediaView.getPresenter().setRecordListener((DialogAudioRecord.RecordListener) ActRichMediaEditor.this);
        mediaView.getPresenter().setRecordListener((MappingPresenter.ValueMapper) ActRichMediaEditor.this);
        adapter = new AdapterEditNote(this);
        adapter.setListener(this);
        mediaView.setSoftInputAdapter(adapter);

        selectBarText.setOnClickListener(this);

        initRecyclerView();

        // Keyboard stays hidden on entry, and the window resizes when it opens so the list and
        // media bar stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        addPopupTextItem(R.id.id_send, getString(R.string.publish));
        // The presenter must be set before getPresenter is used to attach the media bar's
        // presenter.
        setPresenter(createPresenter());
        getPresenter().addSubPresenter(mediaView.getPresenter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MusicService may not be running; the adapter listens for its state only between onStart
        // and onStop.
        if (null != MusicService.getInstance()) {
            MusicService.getInstance().addStateListener(adapter);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void showFileName(String fileName) {
        selectBarText.setText(fileName);
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new WrapLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Items can be dragged up, down, left and right; the swipe-direction argument is 0.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                        // Returning true tells ItemTouchHelper the move was accepted, so it keeps
                        // tracking the drag from the new position.
                        adapter.moveItem(source, target);
                        return true;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        adapter.removeItem(viewHolder, direction);
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                            // setAlpha and setTranslationX exist only from API 11.
                            if (Build.VERSION.SDK_INT >= 11) {
                                // Opacity falls linearly with horizontal offset: width 400 and dX
                                // 100 give alpha 0.75, and dX 400 gives 0.
                                final float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
                                viewHolder.itemView.setAlpha(alpha);
                                viewHolder.itemView.setTranslationX(dX);
                            }
                        }
                    }

                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        super.onSelectedChanged(viewHolder, actionState);
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        super.clearView(recyclerView, viewHolder);
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // An ACTION_UP within 100 ms of the ACTION_DOWN counts as a tap: down at 1000 and up at
        // 1060 refocuses the adapter's focused view, up at 1150 does nothing. The work is posted
        // so it runs after the current touch handling, and returning false leaves scrolling and
        // dragging to the list.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - lastTouchTime < 100) {
                        mediaView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter.getFocusedView() != null) {
                                    adapter.getFocusedView().setFocusable(true);
                                    adapter.getFocusedView().setFocusableInTouchMode(true);
                                    adapter.getFocusedView().requestFocus();
                                    mediaView.hideLoading3();
                                }
                            }
                        });
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchTime = System.currentTimeMillis();
                }
                return false;
            }
        });

    }

    @Override
    public void onEditTouched() {
        mediaView.hideLoading3();
    }

    /**
     * 修改照片
     */
    @Override
    public void onChangePhoto(CacheEditNote cacheNote) {
        this.cacheNote = cacheNote;
        // Without storage a toast is shown and no picker opens; request code 89 is the one
        // onActivityResult handles.
        if (!FileUtils.hasStorage(true)) {
            ToastHelper.showTextToastWithDuration(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
        } else
            MediaPicker.openImageSelectWithoutSnap(this, 89);
    }

    @Override
    public void onNoteRemoved() {

    }

    String pageName;

    @Override
    public String getPageName() {
        // A null or empty page name falls back to the superclass's name.
        return TextUtils.isEmpty(pageName) ? super.getPageName() : pageName;
    }

    /**
     * 创建 presenter
     * @return presenter
     */
    protected ListItemPresenter<FileActionView> createPresenter() {
        return new PublishPresenter2();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", homeFlag);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getBoolean yields false if the key is missing.
        homeFlag = savedInstanceState.getBoolean("flag");
    }

    /**
     * 是否显示用户搜索或多选框
     * @param showSelector 搜索用户
     * @param showCheckBox 多选框
     */
    @Override
    public void setSelectable(boolean showSelector, boolean showCheckBox) {
        // showSelector wins when both are true; with both false nothing is inflated and topView
        // stays null. A ViewStub inflates only once, and a second inflate on it throws
        // IllegalStateException.
        if (showSelector) {
            topStub.setLayoutResource(R.layout.layout_rich_media_top_at);
            topView = topStub.inflate();
            atFriendsView = (AtFriendsView) topView.findViewById(R.id.id_rich_top_view_at);
            // The friend selector's presenter joins the activity's presenter, and atFriendsView is
            // later read when sending.
            getPresenter().addSubPresenter(atFriendsView.getPresenter());
        } else if (showCheckBox) {
            topStub.setLayoutResource(R.layout.layout_rich_media_top_show);
            topView = topStub.inflate();
            showHomeCheckBox = (CheckBox) topView.findViewById(R.id.id_rich_top_view_show_home);
            // Checking the box forwards its state to setLoading, while the click listener clears
            // homeFlag.
            showHomeCheckBox.setOnCheckedChangeListener(this);
            showHomeCheckBox.setOnClickListener(this);
        }
    }

    /**
     * 添加作为音频编辑
     */
    @Override
    public void onDownload(CacheFile cacheFile) {
        String localPath = cacheFile.localPath;
        // A file whose local path is already among the adapter's music notes is rejected with a
        // toast and not added again.
        if (adapter.hasMusicPath(localPath)) {
            ToastHelper.showToastWithDuration(this, R.string.same_music_in_edit, Toast.LENGTH_SHORT, 1);
            return;
        }
        // Type 4 notes come from here and from onFileRemoved; type 1 comes from onShare,
        // onFileAdded and onFilesAdded, type 2 from onDelete and onFileChosen, type 3 from
        // recordings.
        CacheEditNote newNote = new CacheEditNote(cacheFile, 4);
        adapter.addNote(newNote);
    }

    @Override
    public void onShare(CacheFile cacheFile) {
        CacheEditNote newNote = new CacheEditNote(cacheFile, 1);
        adapter.addNote(newNote);
    }

    @Override
    public void onDelete(CacheFile cacheFile) {
        CacheEditNote newNote = new CacheEditNote(cacheFile, 2);
        adapter.addNote(newNote);
    }

    /**
     * @param cacheFile 添加的文件
     */
    public void addFileToEditor(CacheFile cacheFile) {
        CacheEditNote newNote = new CacheEditNote(cacheFile, 3);
        adapter.addNote(newNote);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every item each time the activity returns to the foreground.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 发送内容
     * @param actionID actionID
     */
    @Override
    public void onItemSelected(int actionID) {
        if (actionID == R.id.id_send) {
            // Friend list and at-info exist only when the selector was inflated; otherwise an
            // empty string goes to collectContents and no friend list is added.
            IdList userList = null;
            String s = "";
            if (atFriendsView != null) {
                userList = atFriendsView.getFriendList();
                s = atFriendsView.getAtInfo();
            }

            List<Object> items = adapter.collectContents(s);
            // The friend list goes after all collected notes, as the last item passed to the
            // presenter.
            if(userList != null) items.add(userList);
            ((ListItemPresenter)getPresenter()).setItems(items);
        } else {
            super.onItemSelected(actionID);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();

        // Empty at-info is passed; a null or empty result finishes at once, anything else asks for
        // confirmation.
        List<Object> objs = adapter.collectContents("");
        if(objs == null || objs.isEmpty()) {
            ActRichMediaEditor.this.finish();
        } else {
            showQuitDialog();
        }
    }

    public void showQuitDialog() {
        // Built once and reused; only the confirm button has a listener, which is this activity's
        // DialogInterface onClick.
        if(dialog == null) {
            dialog = new CustomDialog.Builder(
                    ActRichMediaEditor.this)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(
                            getResources().getString(R.string.confirm),
                            this).setTextContentRes(R.string.string_sure_to_quite_message_editor).build();
        }
        dialog.show();
    }

    @Override
    public void onFileRemoved(CacheFile file) {
        // A removed media file is added back as a type 4 note, with the same duplicate-path check
        // as onDownload.
        onDownload(file);
    }

    @Override
    public void onFilesAdded(List<CacheFile> files) {
        List<CacheEditNote> notes = new ArrayList<>();
        // Every file becomes a type 1 note and all are added in one adapter call; an empty list
        // adds nothing.
        for (CacheFile file : files) {
            CacheEditNote note = new CacheEditNote(file, 1);
            notes.add(note);
        }
        adapter.addNotes(notes);
    }

    @Override
    public void onFileAdded(CacheFile file) {
        onShare(file);
    }

    /**
     *
     * @param cacheFile 添加的文件
     */
    @Override
    public void onFileChosen(CacheFile cacheFile) {
        File file = new File(cacheFile.localPath);
        // A missing or zero-length file shows a toast and adds no note.
        if (!file.exists() || file.length() == 0) {
            ToastHelper.showToastWithDuration(this, R.string.file_not_exist, Toast.LENGTH_SHORT, 1);
        } else {
            onDelete(cacheFile);
        }
    }

    /**
     * 结束录音
     */
    @Override
    public void onRecordFinished(CacheFile cacheFile, int second) {
        addFileToEditor(cacheFile);
    }

    @Override
    public void onRecordError(int error) {

    }

    /**
     * 填充表情到编辑器
     */
    @Override
    public void addFace(FaceObject face) {
        adapter.insertFace(face);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_content) {
            mediaView.uncheckPanelBoxes();
        } else if (v.getId() == R.id.id_rich_top_view_show_home) {
            homeFlag = false;
        } else if (v.getId() == R.id.id_click_select_ba) {
            // A tap on the select bar asks the presenter to load its list.
            getPresenter().loadList();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        getPresenter().setLoading(checked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the quit dialog's confirm button reaches here, so the keyboard is hidden before the
        // screen closes.
        if (dialog == this.dialog) {
            mediaView.hideSoftInput();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != MusicService.getInstance()) {
            // Mirrors the registration in onStart.
            MusicService.getInstance().removeStateListener(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        // A garbage collection is requested before the base class tears down.
        System.gc();
        super.onDestroy();
    }

    @Override
    public int mapValue(int type) {
        // Answers with how many adapter items have the given type; registered with the media bar
        // presenter as its value mapper.
        return adapter.countItemsOfType(type);
    }

    @Override
    public void showProgress() {
        // These three view callbacks open the media bar's image, music and video pickers
        // respectively.
        mediaView.getPresenter().pickImages();
    }

    @Override
    public void showWaiting() {
        mediaView.getPresenter().pickMusic();
    }

    @Override
    public void hideActions() {
        mediaView.getPresenter().pickVideo();
    }

    @Override
    public void setEditable(boolean editable) {
        // The select bar is shown only when editing is off.
        selectView.setVisibility(editable ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first returned file replaces the photo of cacheNote; the result code is not
        // checked, and a null intent or another request code goes to the superclass.
        if (requestCode == 89 && data != null) {
            //获取照片结果, 并进行更新
            ArrayList<CacheFile> cacheFiles = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
            if (cacheFiles != null && !cacheFiles.isEmpty()) {
                cacheNote.cacheFile = cacheFiles.get(0);
                adapter.notifyNoteChanged(cacheNote);
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
