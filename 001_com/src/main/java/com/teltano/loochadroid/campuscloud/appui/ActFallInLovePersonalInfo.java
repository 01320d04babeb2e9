/*
 * Shows and edits the user's own matching profile: a wall of photos and videos inside a DragSpace,
 * name, gender, age, school, popularity, personality tags and three recommendation check boxes.
 * The FirstSightLoverPresenter set in onCreate sends data back through showLover and
 * showPersonalityTags. showLover sorts the photos by pos and fills the drag space, and it keeps a
 * copy of that list and of the recommend bit mask as the loaded state. Taps on cells open dialogs
 * that ask the presenter to pick, preview, resend or remove media. On back, the cells and check
 * boxes are compared with the loaded state; a changed order, count or flag set is sent through
 * showPhotos instead of closing the screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PhotoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FirstSightLoverPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PersonalityView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyProfile;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.loochadroid.ui.controls.download.TagCloudView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.BitmapTagHolder;
import com.teltano.loochadroid.ui.widget.CachedFileInfo;
import com.teltano.loochadroid.ui.widget.DragImageView;
import com.teltano.loochadroid.ui.widget.DragLayer;
import com.teltano.loochadroid.ui.widget.DragSpace;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一见设置界面
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActFallInLovePersonalInfo extends ActSlidingBase<PhotoPresenter<PersonalityView>> implements View.OnClickListener, PersonalityView,
        TagCloudView.OnTagClickListener<PersonalityTag> {
    private TextView totalPraisedView;// 总人气
    /**
     * Shows the rise in popularity since the last visit, worked out in showLover; it is cleared
     * when there is no rise.
     */
    private TextView lastTotalPraisedView;// 上次浏览时的总人气
    private TextView nameView;// 昵称
    private TextView genderView;// 性别
    private TextView ageView;// 年龄
    private TextView schoolView;// 学校
    private TextView editView;// 编辑资料
    /**
     * The layer and the space hold references to each other, set in initViews and cleared in
     * onDestroy.
     */
    DragLayer dragLayer;
    DragSpace dragSpace;
    private CheckBox hometownCheckBox, newUserCheckBox, sameSchoolCheckBox;
    private TagCloudView personalityTagCloud;
    private CustomDialog photoSourceDialog;
    /**
     * Photos as last loaded, sorted by pos. onBackPressed compares the ids of the current cells
     * against this order to detect edits.
     */
    private List<LoverPhoto> photos = new ArrayList<LoverPhoto>();//用户的照片墙
    /**
     * Recommend bit mask from the last showLover: 0x01 is hometown, 0x02 is new users and 0x04 is
     * same school. onBackPressed compares it with getRecommendFlags.
     */
    private int recommendFlags = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The body layout must be set before initViews, because every findViewById there relies on
        // it.
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_settings);
        setBodyLayout(R.layout.layout_fall_in_love_personal_info);
        setPresenter(new FirstSightLoverPresenter());
        initViews();
    }

    @Override
    public String getPageId() {
        return "P_15_5";
    }

    /**
     * Binds the views and wires the listeners. Each check box recolors its own label when toggled,
     * and the hometown box also checks that a birth city is set.
     */
    public void initViews() {
        dragLayer = (DragLayer) findViewById(R.id.id_setting);
        dragSpace = (DragSpace) findViewById(R.id.id_space_image);
        totalPraisedView = (TextView) findViewById(R.id.id_total_praised);
        lastTotalPraisedView = (TextView) findViewById(R.id.id_last_total_praised);
        nameView = (TextView) findViewById(R.id.id_name);
        genderView = (TextView) findViewById(R.id.id_gender);
        ageView = (TextView) findViewById(R.id.id_age);
        editView = (TextView) findViewById(R.id.id_edit);
        schoolView = (TextView) findViewById(R.id.id_school);
        hometownCheckBox = (CheckBox) findViewById(R.id.id_recommend_hometown);
        hometownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A hometown recommendation needs a birth city. With none set (id <= 0), the box
                // is unchecked again and a dialog offers to open the profile screen. The nested
                // setChecked(false) re-enters this listener with false and only recolors. The
                // local isChecked is then cleared so the color set below matches the box.
                if (isChecked && CampusSettings.getSelfProfile().getBirth_city_id() <= 0) {
                    CustomDialog cd = new CustomDialog.Builder(ActFallInLovePersonalInfo.this).setTextContentRes(R.string.str_need_set_birth_city)
                            .setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ActFallInLovePersonalInfo.this, ActCampusMyProfile.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButtonRes(R.string.string_campus_cancel, null).build();
                    cd.show();
                    hometownCheckBox.setChecked(false);
                    isChecked = false;
                }
                hometownCheckBox.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.color_recommend_hometown));
            }
        });
        newUserCheckBox = (CheckBox) findViewById(R.id.id_recommend_new_user);
        newUserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newUserCheckBox.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.color_recommend_new_user));
            }
        });
        sameSchoolCheckBox = (CheckBox) findViewById(R.id.id_recommend_same_school);
        sameSchoolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sameSchoolCheckBox.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.color_recommend_same_school));
            }
        });
        personalityTagCloud = (TagCloudView) findViewById(R.id.id_my_personality_tag);
        personalityTagCloud.setOnTagClickListener(this);

        // Both links are needed before any drag. onDestroy clears them again.
        dragLayer.setDragSource(dragSpace);
        dragSpace.setDragLayer(dragLayer);
        // Clicks on the edit label and on the space itself reach the last branch of onClick, which
        // passes the view id to the presenter's selectPhoto.
        editView.setOnClickListener(this);
        dragSpace.setOnClickListener(this);
    }

    @Override
    public void showPersonalityTags(List<PersonalityTag> personalities) {
        personalityTagCloud.setTags(personalities);
    }

    @Override
    public void showLover(FirstSightLover lover, int lastTotalPraised) {
        CacheStudent student = CampusSettings.getSelfProfile();
        if (lover != null || student != null) {
            if (lover != null && !TextUtils.isEmpty(lover.name)) {
                nameView.setText(lover.name);
            } else if (student != null && !TextUtils.isEmpty(student.name)) {
                nameView.setText(student.name);
            }

            String gender = null;
            if (lover != null && !TextUtils.isEmpty(lover.gender)) {
                gender = lover.gender;
            } else if (student != null && !TextUtils.isEmpty(String.valueOf(student.gender))) {
                gender = String.valueOf(student.gender);
            }
            // Only the string "1" shows the male label; any other value, including null, shows the
            // female label.
            if (TextUtils.equals(gender, "1")) {
                genderView.setText(getString(R.string.campus_search_gender_man));
            } else {
                genderView.setText(getString(R.string.campus_search_gender_woman));
            }

            int age = -1;
            // A birthday of "0" counts as unset. If neither source has a birthday, age stays -1
            // and the age view keeps its old text.
            if (lover != null && !TextUtils.isEmpty(lover.birthday) && !TextUtils.equals(lover.birthday, "0")) {
                age = DateUtil.getYearsSince(Long.parseLong(lover.birthday));
            } else if (student != null && student.getBirthday() > 0) {
                age = DateUtil.getYearsSince(student.getBirthday());
            }
            if (age != -1) {
                ageView.setText(String.format(getString(R.string.age_year), age));
            }

            if (lover != null && !TextUtils.isEmpty(lover.schoolName)) {
                schoolView.setText(lover.schoolName);
            } else if (student != null) {
                if (!TextUtils.isEmpty(student.school_short_name)) {
                    schoolView.setText(student.school_short_name);
                } else if (!TextUtils.isEmpty(student.school)) {
                    schoolView.setText(student.school);
                }
            }

            // The parameter is reused to hold the difference. Example: state "120" with
            // lastTotalPraised 100 shows a total of 120 and an increase of 20. A difference of 0
            // or less clears the increase label.
            if (lover != null && !TextUtils.isEmpty(String.valueOf(lover.state))) {
                int state = ConvertUtil.returnInt(lover.state);
                lastTotalPraised = state - lastTotalPraised;
                totalPraisedView.setText(String.valueOf(state));
                lastTotalPraisedView.setText(lastTotalPraised > 0 ? getString(R.string.str_increase_count, String.valueOf(lastTotalPraised)) : null);
            } else if (student != null) {
                totalPraisedView.setText("0");
                lastTotalPraisedView.setText(null);
            }

            // For an image cell, src is the displayed file and there is no second URL. For a video
            // cell, thumb is displayed and src is kept as the second URL. The saved list is
            // replaced only when lover has photos, so an empty result leaves the previous copy in
            // place.
            if (lover != null && lover.photos != null && lover.photos.size() > 0) {
                Collections.sort(lover.photos, photoComparator);
                List<CachedFileInfo> photoFiles = new ArrayList<CachedFileInfo>();
                for (LoverPhoto photo : lover.photos) {
                    photoFiles.add(new CachedFileInfo(photo.id, !photo.isVideo() ? photo.src : photo.thumb, photo.isVideo() ? photo.src : null, photo.isVideo()));
                }
                dragSpace.setImageTags(photoFiles);
                this.photos.clear();
                this.photos.addAll(lover.photos);
            }

            if (lover != null) {
                // Example: recommend 5 (binary 101) checks hometown and same school and unchecks
                // new users. Each setChecked fires the listeners from initViews, so a hometown bit
                // with no birth city shows the dialog and unchecks the box, which makes
                // getRecommendFlags differ from this field on back.
                recommendFlags = lover.getRecommend();
                if ((recommendFlags & 0x01) > 0)
                    hometownCheckBox.setChecked(true);
                else
                    hometownCheckBox.setChecked(false);

                if ((recommendFlags & 0x02) > 0)
                    newUserCheckBox.setChecked(true);
                else
                    newUserCheckBox.setChecked(false);

                if ((recommendFlags & 0x04) > 0)
                    sameSchoolCheckBox.setChecked(true);
                else
                    sameSchoolCheckBox.setChecked(false);
            }

        }
    }

    @Override
    public int measureItem(CachedFileInfo d, int position) {
        return dragSpace.placeLoveImage(d, position);
    }

    /**
     * Orders photos by ascending pos; for example, pos 2 against pos 0 returns 1, so the photo at
     * pos 0 sorts first. The raw Comparator casts both arguments to LoverPhoto.
     */
    private Comparator<LoverPhoto> photoComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return comparePhotos((LoverPhoto) lhs, (LoverPhoto) rhs);
        }

        public int comparePhotos(LoverPhoto s1, LoverPhoto s2) {
            int result;
            if (s1.pos == s2.pos) {
                result = 0;
            } else if (s1.pos > s2.pos) {
                result = 1;
            } else {
                result = -1;
            }
            return result;
        }
    };

    /**
     * Rebuilds the same bit layout as recommendFlags from the check boxes; for example, hometown
     * plus new users gives 0x01 | 0x02 = 3.
     */
    public int getRecommendFlags() {
        int flags = 0;
        if (hometownCheckBox.isChecked()) {
            flags |= 0x01;
        }
        if (newUserCheckBox.isChecked()) {
            flags |= 0x02;
        }
        if (sameSchoolCheckBox.isChecked()) {
            flags |= 0x04;
        }
        return flags;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a drag is in progress, so a drag is never cut off by closing the
        // screen.
        if (dragLayer == null || !dragLayer.isDragging()) {

            if (dragSpace != null) {
                final ArrayList<LoverPhoto> selectedPhotos = new ArrayList<LoverPhoto>();
                // collectPhotos fills selectedPhotos from the cells. When it returns false, a
                // confirm dialog must be accepted before the collected list is sent.
                if (dragSpace.collectPhotos(selectedPhotos)) {
                    boolean isExistPhoto = false;
                    for (LoverPhoto photo : selectedPhotos) {
                        if (!photo.isVideo()) {
                            isExistPhoto = true;
                        }
                    }
                    // A set without any non-video item is refused. The OK button keeps the screen
                    // open, and the close button finishes it without sending anything.
                    if (!isExistPhoto) {
                        //至少一张封面照
                        CustomDialog cd = new CustomDialog.Builder(this).setTextContentRes(R.string.str_least_one_photo).setPositiveButtonRes(
                                R.string.str_fall_in_love_ok, null).setNegativeButtonRes(R.string.str_fall_in_love_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).build();
                        cd.show();
                    } else {
                        // With the same count, ids are compared position by position. The first
                        // mismatch, from a reorder or a replaced item, sends the list with the
                        // current flags and keeps the screen open.
                        if (selectedPhotos.size() == photos.size()) {
                            for (int i = 0; i < photos.size(); i++) {
                                if (!TextUtils.equals(photos.get(i).id, selectedPhotos.get(i).id)) {
                                    getPresenter().showPhotos(selectedPhotos, getRecommendFlags());
                                    return;
                                }
                            }

                            // The ids are unchanged here. If only the flags differ, a null list
                            // goes to showPhotos with the new flags; if nothing differs, back
                            // proceeds normally. The local variable hides the field of the same
                            // name.
                            int recommendFlags = getRecommendFlags();
                            if (this.recommendFlags != recommendFlags) {
                                if (isExistPhoto) {
                                    getPresenter().showPhotos((ArrayList<LoverPhoto>) null, recommendFlags);
                                } else {
                                    CustomDialog cd = new CustomDialog.Builder(this).setTextContentRes(R.string.str_least_one_photo).setPositiveButtonRes(
                                            R.string.str_fall_in_love_ok, null).setNegativeButtonRes(R.string.str_fall_in_love_close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).build();
                                    cd.show();
                                }
                                return;
                            }
                            super.onBackPressed();
                        } else {
                            // A different count means items were added or removed, so the whole
                            // list is sent with the current flags.
                            getPresenter().showPhotos(selectedPhotos, getRecommendFlags());
                        }
                    }
                } else {
                    CustomDialog cd = new CustomDialog.Builder(this).setTextContentRes(R.string.str_fall_in_love_upload_prompt).setPositiveButtonRes(
                            R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getPresenter().showPhotos(selectedPhotos, getRecommendFlags());
                                }
                            }).setNegativeButtonRes(R.string.string_campus_cancel, null).build();
                    cd.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the mutual references before super.onDestroy means neither view keeps the other
        // after the activity is gone.
        if (dragLayer != null) {
            dragLayer.setDragSource(null);
        }
        if (dragSpace != null) {
            dragSpace.setDragLayer(null);
        }
        super.onDestroy();
    }


    /**
     * The dialog is built once and reused on later calls; setSingleChoiceItems marks index 1 as
     * selected. Option 0 opens MediaPicker.openImageSelectAspect and option 1 opens
     * MediaPicker.openImageSelect, with their numeric arguments passed as they are.
     */
    private void showPhotoSourceDialog() {
        if (photoSourceDialog == null) {
            String[] optionsName = {getString(R.string.str_photo_select), getString(R.string.str_video_select)};
            photoSourceDialog = new CustomDialog.Builder(this).setTitleBackground(R.drawable.bg_top_corner_4dp).inflateContent(R.layout.layout_clear_tip_view).setSingleChoiceItems(optionsName, 1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case 0:
                            MediaPicker.openImageSelectAspect(ActFallInLovePersonalInfo.this, 1, 1, 1, 5);
                            break;
                        case 1:
                            MediaPicker.openImageSelect(ActFallInLovePersonalInfo.this, 33);
                            break;
                        default:
                            break;
                    }
                }
            }).removeListMargin().build();


        }
        photoSourceDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DragImageView) {
            DragImageView imageView = (DragImageView) v;
            {
                // Drawables returned by getDrawable are new objects, so the cell is matched
                // against the loading placeholder by ConstantState. A cell still showing the
                // placeholder ignores the click.
                if (imageView.getDrawable().getConstantState() != null
                        && imageView.getDrawable().getConstantState().equals(ActFallInLovePersonalInfo.this.getResources().getDrawable(R.drawable.ic_thumb_loading_default).getConstantState())) {
                    return;
                }
                // A null holder means the cell carries no file, so the media source dialog opens
                // instead of the item menu.
                BitmapTagHolder tagHolder = imageView.removeImageTag(false);
                if (tagHolder == null) {
                    showPhotoSourceDialog();
                } else {
                    CachedFileInfo tag = (CachedFileInfo) tagHolder.getTag();
                    // State 1 ignores the click. States 0 and 2 count as errors, which switches
                    // the labels and the actions of options 1 and 2 to reselect.
                    if (tag == null || tag.state == 1) {
                        return;
                    }
                    final String localPath = tag.localPath;
                    final boolean happenError = tag.state == 0 || tag.state == 2;
                    final int viewId = imageView.getId();
                    final CachedFileInfo fileInfo = tag;
                    // The option 1 label is str_photo_resel when there is an error or the cell is
                    // a video, and str_photo_resend otherwise. The option 2 label mirrors this for
                    // videos. The labels match the branches taken in the switch below.
                    final String[] optionsName = {
                            this.getString(R.string.str_preview),
                            this.getString(happenError || fileInfo.isVideo ? R.string.str_photo_resel : R.string.str_photo_resend),
                            this.getString(happenError || !fileInfo.isVideo ? R.string.str_video_resel : R.string.str_video_resend),
                            this.getString(R.string.str_delete)};
                    new CustomDialog.Builder(ActFallInLovePersonalInfo.this).setTitleBackground(R.drawable.bg_top_corner_4dp).inflateContent(R.layout.layout_clear_tip_view).setSingleChoiceItems(optionsName, 1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case 0:
                                    // A video plays from remoteUrl with serverId. An image opens
                                    // in the gallery from localPath, or from serverId when there
                                    // is no local path.
                                    if (fileInfo.isVideo) {
                                        Uri uri = Uri.parse(fileInfo.remoteUrl);
                                        if (uri != null)
                                            GalleryLauncher.playVideo(LoochaApplication.getInstance(), uri, fileInfo.serverId, true);
                                    } else {
                                        CacheFile thumb = new CacheFile(TextUtils.isEmpty(fileInfo.localPath) ? fileInfo.serverId : fileInfo.localPath, 3);
                                        ArrayList<CacheFile> thumbs = new ArrayList<CacheFile>();
                                        thumbs.add(thumb);
                                        GalleryLauncher.startGallery(LoochaApplication.getInstance(), null, thumbs, null, 0, 0, true);
                                    }
                                    break;
                                case 1:
                                    // On error or on a video cell, the cell's item is removed and
                                    // the picker reopens. Otherwise the same local file is handed
                                    // back to the presenter for this cell.
                                    if (happenError || fileInfo.isVideo) {
                                        StatisticsAgentUtil.onEvent(ActFallInLovePersonalInfo.this, "E_15_5_1");
                                        ActFallInLovePersonalInfo.this.getPresenter().removePhoto(viewId);
                                        MediaPicker.openImageSelectAspect(ActFallInLovePersonalInfo.this, 1, 1, 1, 5);
                                    } else {
                                        // The cell's own local path is wrapped as a CacheFile of
                                        // type 3 and set back on the same cell id.
                                        CacheFile file = CacheFile.createLocalCacheFile(localPath, 3, null);
                                        ActFallInLovePersonalInfo.this.getPresenter().setPhotoFile(file, viewId);
                                    }
                                    break;
                                case 2:
                                    // This mirrors option 1: on an error or on an image cell, the
                                    // item is removed and the other picker opens; otherwise the
                                    // local video is resent as type 5.
                                    if (happenError || !fileInfo.isVideo) {
                                        ActFallInLovePersonalInfo.this.getPresenter().removePhoto(viewId);
                                        MediaPicker.openImageSelect(ActFallInLovePersonalInfo.this, 33);
                                    } else {
                                        CacheFile cacheFile = CacheFile.createLocalCacheFile(localPath, 5, null);
                                        ActFallInLovePersonalInfo.this.getPresenter().setPhotoFile(cacheFile, viewId);
                                    }
                                    break;
                                case 3:
                                    // Deletion rules, worked on a freshly collected list. With two
                                    // images and one video, deleting an image leaves photoSize 2,
                                    // so it goes ahead. With one image and one video, deleting the
                                    // image is refused. A single item that is in error is also
                                    // refused.
                                    if (dragSpace != null) {
                                        ArrayList<LoverPhoto> selectedPhotos = new ArrayList<LoverPhoto>();
                                        dragSpace.collectPhotos(selectedPhotos);
                                        int photoSize = 0;
                                        for (LoverPhoto photo : selectedPhotos) {
                                            if (!photo.isVideo()) {
                                                photoSize++;
                                            }
                                        }
                                        if (!fileInfo.isVideo && photoSize == 1) {
                                            ToastHelper.showToastWithDuration(ActFallInLovePersonalInfo.this, R.string.str_least_one_photo, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                                            return;
                                        }
                                        int size = selectedPhotos.size();
                                        if (size == 1 && happenError) {
                                            ToastHelper.showToastWithDuration(getPresenter().getContext(), R.string.str_cover_photo_cannot_null, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                                            return;
                                        }
                                        if (size > 0) {
                                            StatisticsAgentUtil.onEvent(ActFallInLovePersonalInfo.this, "E_15_5_3");
                                            // The clicked cell v is handed to dropOn, and only
                                            // when at least one item was collected.
                                            dragSpace.dropOn((DragImageView) v);
                                        }
                                    }

                                    break;
                            }
                        }
                    }).removeListMargin().build().show();
                }
            }
        } else {
            // Reached by the edit label and by the drag space, as wired in initViews.
            getPresenter().selectPhoto(v.getId());
        }
    }

    @Override
    public void onTagClick(PersonalityTag personalityTag) {
        // A tag tap passes the tag to the presenter's showTag.
        getPresenter().showTag(personalityTag);
    }
}
