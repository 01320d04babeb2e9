/*
 * A dialog that shows up to four flower images from a URL list, plus a collect button. The layout
 * is inflated and bound once in the constructor, and only the collect button gets a click
 * listener. showFlowers maps list index i to image slot i: a slot is loaded and visible only when
 * the list has more than i entries, and any entries past the fourth are ignored. The exclusive
 * view follows the first slot. Pressing collect opens the sunflower plan home screen and then
 * closes the dialog.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.vr.R;

import java.util.List;

public class SFPHomeDialog extends Dialog implements View.OnClickListener {

    LoadableImageView sunFlowerImage0;
    LoadableImageView sunFlowerImage1;
    LoadableImageView sunFlowerImage2;
    LoadableImageView sunFlowerImage3;
    View exclusiveView;

    public SFPHomeDialog(Context context) {
        // The dialog style comes from the vr resources, while the layout and view IDs below come
        // from the college resources.
        super(context, R.style.CustomDialog);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context)
                .inflate(com.teltano.loochadroid.college.R.layout.dialog_sfp_home, null);
        exclusiveView = contentView.findViewById(com.teltano.loochadroid.college.R.id.id_exclusive_sfp);
        sunFlowerImage0 = (LoadableImageView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_sun_flower_0);
        sunFlowerImage1 = (LoadableImageView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_sun_flower_1);
        sunFlowerImage2 = (LoadableImageView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_sun_flower_2);
        sunFlowerImage3 = (LoadableImageView) contentView.findViewById(com.teltano.loochadroid.college.R.id.id_sun_flower_3);
        contentView.findViewById(com.teltano.loochadroid.college.R.id.id_collect_immediately).setOnClickListener(this);
        setContentView(contentView);
    }

    public void showFlowers(List<String> urls) {
        // A null list leaves every slot exactly as it was.
        if (null != urls) {
            int size = urls.size();
            // For example, with two URLs slots 0 and 1 load and show while slots 2 and 3 are gone.
            // With zero URLs every slot and the exclusive view are gone.
            if (size > 3) {
                sunFlowerImage3.load(urls.get(3));
                sunFlowerImage3.setVisibility(View.VISIBLE);
            } else {
                sunFlowerImage3.setVisibility(View.GONE);
            }
            if (size > 2) {
                sunFlowerImage2.load(urls.get(2));
                sunFlowerImage2.setVisibility(View.VISIBLE);
            } else {
                sunFlowerImage2.setVisibility(View.GONE);
            }
            if (size > 1) {
                sunFlowerImage1.load(urls.get(1));
                sunFlowerImage1.setVisibility(View.VISIBLE);
            } else {
                sunFlowerImage1.setVisibility(View.GONE);
            }
            if (size > 0) {
                sunFlowerImage0.load(urls.get(0));
                sunFlowerImage0.setVisibility(View.VISIBLE);
                // The exclusive view is shown only when at least one flower exists.
                exclusiveView.setVisibility(View.VISIBLE);
            } else {
                sunFlowerImage0.setVisibility(View.GONE);
                exclusiveView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.teltano.loochadroid.college.R.id.id_collect_immediately) {
            // The activity is started from the dialog's own context, and the dialog is dismissed
            // afterwards.
            Intent intent = new Intent(getContext(), ActSunflowerPlanHome.class);
            getContext().startActivity(intent);
            dismiss();
        }
    }
}
