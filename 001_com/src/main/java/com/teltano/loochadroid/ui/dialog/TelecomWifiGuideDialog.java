/*
 * Full-screen guide that shows one of four images in sequence, sizing and placing the image
 * differently for each step. The caller picks the first step with showGuideStep. Each tap anywhere
 * on the layout bumps a guide index stored in CampusSettings, and only when that stored index was
 * 2 does the dialog stay open and switch to step 3. Every other tap closes it, so the persisted
 * index, not the step shown, decides what a tap does.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DeviceUtils;

public class TelecomWifiGuideDialog extends Dialog implements android.view.View.OnClickListener {

       ImageView guideImage;

        public TelecomWifiGuideDialog(Context context) {
            super(context, R.style.CustomDialog_NoFrame_2);
            setupView(context);
        }

        private void setupView(Context context) {
            View layout = LayoutInflater.from(context).inflate(
                    com.teltano.loochadroid.college.R.layout.dialog_telecomwifi_guide, null);
            guideImage = (ImageView) layout.findViewById(com.teltano.loochadroid.college.R.id.id_telecomwifi_guide);
            // The listener sits on the root layout, so a tap anywhere advances or closes the
            // guide.
            layout.setOnClickListener(this);
            setContentView(layout);
            // FLAG_TRANSLUCENT_STATUS exists from API 19, and a device check can also skip it.
            if (Build.VERSION.SDK_INT >= 19 && DeviceUtils.isNotSamsungA5009()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        /**
         * Each step changes the same RelativeLayout.LayoutParams, so settings from an earlier step
         * carry over unless overwritten. Returns this so it can be chained with show. Steps
         * outside 0 to 3 change nothing.
         */
        public TelecomWifiGuideDialog showGuideStep(int step) {
            switch (step) {
                case 0: {
                    guideImage.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_telecomwifi_guide_0);
                    RelativeLayout.LayoutParams lp_0 = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                    // Step 0 pins the image to the bottom of the parent.
                    lp_0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Height tracks screen width at 722/750; e.g. width 1080 gives 1080 * 722 /
                    // 750 = 1039.36, truncated to 1039 px.
                    lp_0.height = (int) ((float) LoochaApplication.getScreenWidth() * 722l / 750l);
                    break;
                }
                case 1: {
                    guideImage.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_telecomwifi_guide_1);
                    RelativeLayout.LayoutParams lp_0 = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                    lp_0.height = (int) ((float) LoochaApplication.getScreenWidth() * 722l / 750l);
                    lp_0.topMargin = ApplicationUtil.getStatusBarHeight(getContext());
                    // removeRule was added in API 17; below that version the bottom rule set by
                    // step 0 stays.
                    if (Build.VERSION.SDK_INT >= 17) {
                        lp_0.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    break;
                }
                case 2: {
                    guideImage.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_telecomwifi_guide_2);
                    RelativeLayout.LayoutParams lp_0 = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                    lp_0.height = (int) ((float) LoochaApplication.getScreenWidth() * 722l / 750l);
                    // Places the image just below the status bar.
                    lp_0.topMargin = ApplicationUtil.getStatusBarHeight(getContext());
                    break;
                }
                case 3: {
                    guideImage.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_telecomwifi_guide_3);
                    RelativeLayout.LayoutParams lp_0 = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                    lp_0.height = (int) ((float) LoochaApplication.getScreenWidth() * 722l / 750l);
                    // For example, at width 1080 the margin is the status bar height + 303 (1080 *
                    // 180 / 640 = 303.75, truncated) + 40 dp in pixels.
                    lp_0.topMargin = ApplicationUtil.getStatusBarHeight(getContext()) + (int) ((float) LoochaApplication.getScreenWidth() * 180
                            / 640) + ConvertUtil.convertDpToPixel(40);
                    // Step 3 is reached from onClick while the dialog is visible, so the changed
                    // params need a new layout pass.
                    guideImage.requestLayout();
                    break;
                }
            }
            return this;
        }

        @Override
        public void onClick(View v) {
            // The index is read before the increment: a stored 2 becomes 3 and shows step 3, and
            // the next tap reads 3, stores 4 and dismisses.
            int index = CampusSettings.getGuideIndex();
            CampusSettings.setGuideIndex(index + 1);
            if (index == 2) {
                showGuideStep(3);
            } else {
                dismiss();
            }
        }
    }
