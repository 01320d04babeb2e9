/*
 * Shows a complaint form and sends the chosen reasons, picked photos and optional text to the
 * presenter. The presenter delivers complaint types through showComplainTypes, which adds one
 * checkbox row per enabled type to reasonList. The send popup item reads the checked rows, bundles
 * files and description into records and calls showPairs. It then sets submitting so further taps
 * are ignored until onComplainSubmitted clears it. onCreate attaches the gallery picker's
 * presenter as a sub-presenter, and onComplainFailed leaves the screen.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPairPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ComplainPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ComplainTypeView;
import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.loochadroid.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActComplain extends ActSlidingBase<ListPairPresenter<ComplainTypeView>>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ComplainTypeView {
    private TextView reasonScreenView;
    private EditText descriptionEdit;
    private LinearLayout reasonList;
    private PhotoVideoGalleryPickerView galleryPicker;
    /**
     * Set right after showPairs and cleared only by onComplainSubmitted; onComplainFailed does not
     * reset it but closes the screen instead.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_complain);
        setTitleResource(R.string.complain);
        addPopupTextItem(R.id.id_campus_send, getString(R.string.send));
        reasonScreenView = (TextView) findViewById(R.id.id_complain_reason_screen);
        descriptionEdit = (EditText) findViewById(R.id.id_complain_reason_description);
        reasonList = (LinearLayout) findViewById(R.id.id_reason_list);
        galleryPicker = (PhotoVideoGalleryPickerView) findViewById(R.id.id_gallery);
        // The picker offers photos only, with video turned off.
        galleryPicker.setPhotoEnabled(true);
        galleryPicker.setVideoEnabled(false);
        galleryPicker.setNoCameraPhoto(true);
        // Tapping the placeholder hides it and reveals the gallery picker (see onClick).
        reasonScreenView.setOnClickListener(this);
        // The presenter must be set before the next line, which reaches it through getPresenter().
        setPresenter(createPresenter());
        getPresenter().addSubPresenter(galleryPicker.getPresenter());
    }

    /**
     * Protected factory, so a subclass can supply a different presenter for the same view
     * contract.
     */
    protected ListPairPresenter<ComplainTypeView> createPresenter() {
        return new ComplainPresenter();
    }

    @Override
    public void showComplainTypes(List<ComplainType> complainTypes) {
        if(complainTypes != null) {
            // disabled is a string, so only the exact value "true" hides a type; null or any other
            // value counts as enabled.
            List<ComplainType> reasonValidItems = new ArrayList<>();// skip disabled complain types
            for(ComplainType complainType : complainTypes) {
                if(!"true".equals(complainType.disabled))
                    reasonValidItems.add(complainType);
            }

            for (int va = 0; va < reasonValidItems.size(); va ++) {
                ComplainType complainType = reasonValidItems.get(va);
                // Each row's CheckBox is stored as the row's tag, and its type name as the
                // CheckBox's tag; the send handler reads both back.
                View view = getLayoutInflater().inflate(R.layout.layout_complain_item, null);
                CheckBox checkBox = ((CheckBox) view.findViewById(R.id.id_complain_reason));
                checkBox.setText(complainType.name);
                checkBox.setOnCheckedChangeListener(this);
                // Backgrounds depend on list size: a single item gets a standalone background and
                // no divider, while with three items row 0 gets the head background, row 1 keeps
                // the layout default and row 2 gets the foot background with its divider hidden.
                if (1 == reasonValidItems.size()) {
                    checkBox.setBackgroundResource(R.drawable.image_setting_item);
                    view.findViewById(R.id.id_divider).setVisibility(View.GONE);
                } else if (va == 0) {
                    checkBox.setBackgroundResource(R.drawable.bg_my_group_item_head);
                } else if (reasonValidItems.size() - 1 == va) {
                    checkBox.setBackgroundResource(R.drawable.bg_my_group_item_foot);
                    view.findViewById(R.id.id_divider).setVisibility(View.GONE);
                }
                checkBox.setPadding(CommonTextUtils.dpToPx(this, 17), 0, CommonTextUtils.dpToPx(this, 16), 0);
                checkBox.setTag(complainType.name);
                view.setTag(checkBox);
                reasonList.addView(view);
            }
        }
    }

    @Override
    public void onItemSelected(int menuId) {
        super.onItemSelected(menuId);
        switch (menuId) {
            case R.id.id_campus_send:
                // Drops repeated sends while a submission is still pending.
                if (submitting) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastHelper.showTextToast(this, getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                    return;
                }
                ArrayList<String> complainTypes = new ArrayList<>();
                // The cast assumes every child of reasonList was inflated by showComplainTypes
                // with its CheckBox set as the tag.
                for (int i = 0; i < reasonList.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) reasonList.getChildAt(i).getTag();
                    if (checkBox.isChecked()) {
                        complainTypes.add((String) checkBox.getTag());
                    }
                }
                // At least one reason must be checked before anything is sent.
                if (complainTypes.size() == 0) {
                    ToastHelper.showTextToastWithDuration(this, getString(R.string.choose_complain_reason), Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
                    return;
                }
                // Picked files come first; the description, if any, is appended as the last
                // element, so the list mixes file objects and a String.
                ArrayList<Object> records = new ArrayList<>();
                if(galleryPicker.getFiles() != null) {
                    records.addAll(galleryPicker.getFiles());
                }
                if(!CommonTextUtils.areAllEmpty(new String[]{descriptionEdit.getText().toString()})) {
                    records.add(descriptionEdit.getText().toString());
                }
                ((ListPairPresenter) getPresenter()).showPairs(complainTypes, records);
                // Set only after showPairs returns, and only on the path that actually submits.
                submitting = true;
                break;
        }
    }

    @Override
    public void onComplainSubmitted() {
        submitting = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Swaps the right-hand compound drawable to mirror the checked state, since the row draws
        // its own check mark.
        if (isChecked) {
            buttonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_check_buzzing_checked, 0);
        } else {
            buttonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_check_buzzing_normal, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_complain_reason_screen:
                reasonScreenView.setVisibility(View.GONE);
                galleryPicker.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onComplainFailed() {
        // post defers onBackPressed to the view's message queue, so it runs on the UI thread after
        // the current callback returns.
        reasonScreenView.post(new Runnable() {
            @Override
            public void run() {
                    onBackPressed();
            }
        });
    }
}
