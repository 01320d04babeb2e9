/*
 * Shows the user's dating profile: name, gender, age, school, a praised count and a draggable
 * photo grid. Each field is filled from the server lover object first and from the cached student
 * profile when the lover has no value. The presenter pushes data in through showLoverInfo and
 * updateImageTag. photos keeps the list last shown, so that leaving the screen can compare it with
 * what the grid now holds and save only on a change. Clicking a photo cell opens an image picker
 * or a reselect/resend/delete menu, chosen by the cell's tag state.
 */
package com.teltano.loochadroid.college.appui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.FallInLovePersonalInfoPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.FallInLovePersonalInfoPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.FallInLovePersonalInfoView;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.provider.processor.StudentProfileProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.widget.DragImageView;
import com.teltano.loochadroid.ui.widget.DragItem;
import com.teltano.loochadroid.ui.widget.DragLayer;
import com.teltano.loochadroid.ui.widget.DragSpace;
import com.teltano.loochadroid.ui.widget.ImageTag;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActFallInLovePersonalInfo extends ActSlidingBase<FallInLovePersonalInfoPresenter<FallInLovePersonalInfoView>> implements View.OnClickListener, FallInLovePersonalInfoView {

    private TextView praisedCountView;
    DragLayer dragLayer;
    DragSpace dragSpace;
    private TextView nameView;
    private TextView genderView;
    private TextView ageView;
    private TextView schoolView;
    /**
     * Snapshot of the photos last shown, sorted by pos. onBackPressed compares its ids position by
     * position against the grid to decide whether a save is needed.
     */
    private List<LoverPhoto> photos=new ArrayList<LoverPhoto>();
    private TextView editView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.menu_settings);
        setBodyLayout(R.layout.layout_fall_in_love_personal_info);
        attachPresenter(new FallInLovePersonalInfoPresenterImpl());
        initViews();
    }

  /**
   * Links the drag layer and drag space in both directions so a drag started in the space can be
   * handled by the layer; onDestroy undoes both links. Clicks on the edit view and the space are
   * routed to onClick.
   */
  public void initViews(){
      dragLayer=(DragLayer)findViewById(R.id.id_setting);
      dragSpace=(DragSpace)findViewById(R.id.id_space_image);
      praisedCountView=(TextView)findViewById(R.id.id_total_praised);
      nameView=(TextView)findViewById(R.id.id_name);
      genderView=(TextView)findViewById(R.id.id_gender);
      ageView=(TextView)findViewById(R.id.id_age);
      editView=(TextView)findViewById(R.id.id_edit);
      schoolView=(TextView)findViewById(R.id.id_school);
      dragLayer.setDragSource(dragSpace);
      dragSpace.setDragLayer(dragLayer);
      editView.setOnClickListener(this);
      dragSpace.setOnClickListener(this);
  }

    /**
     * For each field, the lover's value is used when it is present and non-empty, and the
     * profile's value otherwise. A field with neither keeps its current text.
     */
    @Override
    public void showLoverInfo(FirstSightLover lover) {
       CacheProfileStudent profileStudent=loadStudentProfile();
       if(null==lover&&null==profileStudent){
           return;
       }
        if(null!=lover&&!TextUtils.isEmpty(lover.name)){
            nameView.setText( lover.name);
        }else if(null!=profileStudent&&!TextUtils.isEmpty(profileStudent.name)){
            nameView.setText(profileStudent.name);
        }
        // Only the string "1" shows the male label. Any other value, including null when neither
        // source has a gender, shows the female label.
        String gender=null;
        if(null!=lover&&!TextUtils.isEmpty(lover.gender)){
            gender=lover.gender;
        }else if(null!=profileStudent&&!TextUtils.isEmpty(profileStudent.gender+"")){
            gender=profileStudent.gender+"";
        }
        if(TextUtils.equals(gender,"1")){
            genderView.setText(getString(R.string.campus_search_gender_man));
        }else{
            genderView.setText(getString(R.string.campus_search_gender_woman));
        }
        // -1 means no age is known, and the age text is then left untouched. Birthday strings are
        // parsed as long values and passed to getYearsSince. A lover birthday of "0" counts as
        // unset, so the profile's birthday is used instead.
        int age=-1;
        if(null!=lover&&!TextUtils.isEmpty(lover.birthday)&&!TextUtils.equals(lover.birthday,"0")){
            age= DateUtil.getYearsSince(Long.parseLong(lover.birthday));
        }else if(null!=profileStudent&&!TextUtils.isEmpty(profileStudent.birthday)){
            age=DateUtil.getYearsSince(Long.parseLong(profileStudent.birthday));
        }
        if(age!=-1){
            ageView.setText(String.format(getString(R.string.age_year),age));
        }
        // School fallback order is the lover's schoolName, then the profile's school_short_name,
        // then the profile's college.
        if(null!=lover&&!TextUtils.isEmpty(lover.schoolName)){
            schoolView.setText(lover.schoolName);
        }else if(null!=profileStudent){
            if(!TextUtils.isEmpty(profileStudent.school_short_name)){
                schoolView.setText(profileStudent.school_short_name);
            }else if(!TextUtils.isEmpty(profileStudent.college)){
                schoolView.setText(profileStudent.college);
            }
        }

        // The lover's state value is shown as the praised count. When only the profile exists, the
        // count is shown as 0.
        if(null!=lover&&!TextUtils.isEmpty(lover.state+"")){
            praisedCountView.setText(String.valueOf(lover.state));
        }else if(null!=profileStudent){
            praisedCountView.setText("0");
        }
        // Sorts the lover's own list in place by pos, turns each photo into an ImageTag of id and
        // src, and replaces the snapshot. With no photos, both the grid and the snapshot keep
        // their previous contents.
        if(null!=lover&&null!=lover.photos&&lover.photos.size()>0){
            Collections.sort(lover.photos,photoComparator);
            List<ImageTag> tags = new ArrayList<ImageTag>();
            for (LoverPhoto item : lover.photos) {
                tags.add(new ImageTag(item.id, item.src));
            }
            dragSpace.setImageTags(tags);
            photos.clear();
            photos.addAll(lover.photos);
        }
    }

    /**
     * Delegates to the drag space and returns its int result unchanged.
     */
    @Override
    public int updateImageTag(ImageTag tag, int position) {
        return dragSpace.updateImageTag(tag,position);
    }

    /**
     * Orders photos by ascending pos. Equal pos returns 0, and since Collections.sort is stable,
     * those photos keep their incoming order. For example, pos values 3,1,2 sort to 1,2,3.
     */
    private Comparator<LoverPhoto> photoComparator=new Comparator<LoverPhoto>() {
        @Override
        public int compare(LoverPhoto photo, LoverPhoto t1) {
            if(photo.pos==t1.pos){
                return 0;
            }
            return photo.pos>t1.pos?1:-1;
        }
    };



/**
 * Fills a fresh CacheProfileStudent through StudentProfileProcessor.load, so the returned value is
 * never null.
 */
private CacheProfileStudent loadStudentProfile(){
    CacheProfileStudent profileStudent=new CacheProfileStudent();
    StudentProfileProcessor.load(profileStudent);
    return profileStudent;
}


    /**
     * When the drag layer consumes the back press, nothing more happens. If the layer does not
     * consume it, the photos are collected from the grid. When a save starts, this method does not
     * call super, so the screen stays open. If dragSpace is null, the back press is ignored.
     */
    @Override
    public void onBackPressed() {
        if ((null == dragLayer || !dragLayer.handleBackPressed()) && null!=dragSpace) {
        final ArrayList<LoverPhoto> selectedPhotos=new ArrayList<LoverPhoto>();
            if (dragSpace.collectPhotos(selectedPhotos)) {
                // With equal counts, ids are compared in order. For example, snapshot [a,b,c]
                // against grid [a,c,b] differs at index 1, so savePhotos runs once and the loop
                // stops. An identical order closes the screen normally.
                if(selectedPhotos.size()==photos.size()){
                    // Only save when the photo order changed
                    boolean updatePhotos=false;
                    for(int i=0;i<photos.size();i++){
                        if(!TextUtils.equals(photos.get(i).id,selectedPhotos.get(i).id)){
                            getPresenter().savePhotos(selectedPhotos);
                            updatePhotos=true;
                            break;
                        }
                    }
                    if(!updatePhotos){
                        super.onBackPressed();
                    }
                }else{
                    // A different count means a photo was added or removed, so the photos are
                    // saved without comparing order.
                    getPresenter().savePhotos(selectedPhotos);
                }

            } else {
                // When collectPhotos reports false, a dialog asks the user first. Confirm saves
                // whatever was collected into selectedPhotos; cancel leaves the user on the
                // screen.
                Dialog dialog = new CustomDialog.Builder(this).setTitle(R.string.alert_title).setMessage(R.string.str_fall_in_love_upload_prompt).setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getPresenter().savePhotos(selectedPhotos);
                    }
                }).setNegativeButton(R.string.string_campus_cancel, null).create();
                dialog.show();
            }
        }
    }

    /**
     * Clears the two-way drag links made in initViews before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (dragLayer != null) {
            dragLayer.setDragSource(null);
        }
        if (dragSpace != null) {
            dragSpace.setDragLayer(null);
        }
        super.onDestroy();
    }

    /**
     * Clicks on a DragImageView manage that photo cell. Any other view's id is handed to the
     * presenter.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof DragImageView) {
            final DragImageView imageView = (DragImageView) v;
            DragItem dragItem = imageView.getDragItem(false);
            // A cell with no drag item is empty, so the picker opens directly.
            if (null == dragItem) {
                MediaPicker.openImageSelectAspect(this, 1, 1, 1, 5);
            } else {
                final ImageTag imageTag = ((ImageTag) dragItem.getData());
                // A tag with state 1 gets no menu. States 0 and 2 offer reselecting an image; any
                // other state offers resending the tag's local file.
                if (null != imageTag && imageTag.state != 1) {
                    String dialogLabelById = null;
                    final boolean reselect;
                    if (imageTag.state == 0 || imageTag.state == 2) {
                        dialogLabelById = getString(R.string.str_photo_resel);
                        reselect = true;
                    } else {
                        dialogLabelById = getString(R.string.str_photo_resend);
                        reselect = false;
                    }
                    // Path and view id are captured as finals for use in the dialog callback,
                    // which runs after this method returns.
                    final String localPath=imageTag.localPath;
                    final int viewId = imageView.getId();
                    String[] operations = new String[]{
                            dialogLabelById,
                            getString(R.string.str_photo_delete)};
                    Dialog d = new CustomDialog.Builder(ActFallInLovePersonalInfo.this).setTitle(getString(R.string.menu_dialog_default_title)).setItems(operations, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    if (reselect) {
                                        // The presenter is given the cell's view id before the
                                        // picker opens.
                                        getPresenter().setSelectingViewId(viewId);
                                        MediaPicker.openImageSelectAspect(ActFallInLovePersonalInfo.this, 1, 1, 1, 5);
                                    } else {
                                        // Resend builds a cache file from the stored local path
                                        // and uploads it for the same cell.
                                        CacheFile file = CacheFile.createLocalCacheFile(localPath, -1L, 3);
                                        getPresenter().uploadPhoto(file, viewId);
                                    }
                                    break;
                                case 1:
                                    // The current count comes from collecting into a throwaway
                                    // list. Deletion is refused when one photo or fewer remain, so
                                    // the grid is never emptied.
                                    if (null != dragSpace) {
                                        ArrayList<LoverPhoto> tmp = new ArrayList<LoverPhoto>();
                                        dragSpace.collectPhotos(tmp);
                                        if (tmp.size() > 1) {
                                            dragSpace.removeImage(imageView);
                                        } else {
                                            ToastUtil.show(getPresenter().getContext(), R.string.str_cover_photo_cannot_null, 0, 1);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
                    d.show();
                }
            }
        } else {
            getPresenter().onViewClicked(v.getId());
        }
    }

}
