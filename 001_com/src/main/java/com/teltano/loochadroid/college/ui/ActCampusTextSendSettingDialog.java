/*
 * Bottom pop-up for choosing text font size, text color and stationery, shown on two tabs over a
 * dimmed mask. It takes the current Stationery from the "stationery" extra and preselects the
 * matching gallery items each time it starts. On every item tap it updates that object and
 * broadcasts it as "com.teltano.Stationery", so the text-send screen can apply the choice at once.
 * Tapping the mask or pressing back plays the closing animation once; after that the name, font
 * size and color are saved as strings and the activity finishes without a transition.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.data.FontColorItem;
import com.teltano.loochadroid.college.data.FontSizeItem;
import com.teltano.loochadroid.college.data.StationeryItem;
import com.teltano.loochadroid.college.ui.adapter.FontColorAdapter;
import com.teltano.loochadroid.college.ui.adapter.FontSizeAdapter;
import com.teltano.loochadroid.college.ui.adapter.SettingAdapter;
import com.teltano.loochadroid.college.ui.adapter.StationeryAdapter;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.ui.widget.TabView;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class ActCampusTextSendSettingDialog extends Activity {

    private static final String TAG = ActCampusTextSendSettingDialog.class.getSimpleName();
    private View maskView;
    private TabView tabView;
    private Gallery fontSizeGallery;
    private FontSizeAdapter fontSizeAdapter;
    private Gallery fontColorGallery;
    private FontColorAdapter fontColorAdapter;
    private Gallery stationeryGallery;
    private StationeryAdapter stationeryAdapter;

    /**
     * Working copy changed by every gallery tap, sent whole in each broadcast, and read again when
     * the prefs are saved.
     */
    private Stationery stationery;
    /**
     * Set when closing starts, so more mask taps or back presses do not restart the animation or
     * save twice.
     */
    private boolean dismissing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            stationery = (Stationery) intent.getSerializableExtra("stationery");
        }
        setContentView(R.layout.layout_campus_text_send_setting_dialog);
        maskView = findViewById(R.id.id_campus_text_send_setting_dlg_empty);
        // Clickable so taps on the empty area are caught here and close the dialog instead of
        // passing through.
        maskView.setClickable(true);
        maskView.setOnClickListener(maskClickListener);

        // Tab pages are inflated with no parent and handed to TabView through addTab; the
        // galleries are then looked up inside each page, not in the activity layout.
        View fontTabView = getLayoutInflater().inflate(R.layout.layout_campus_text_send_setting_tab_font, null);
        View stationeryTabView = getLayoutInflater().inflate(R.layout.layout_campus_text_send_setting_tab_stationery, null);
        tabView = (TabView) findViewById(R.id.id_campus_text_send_setting_dlg_tabview);
        tabView.addTab(getString(R.string.text_font_setting), fontTabView);
        tabView.addTab(getString(R.string.stationery_selection), stationeryTabView);

        fontSizeGallery = (Gallery) fontTabView.findViewById(R.id.id_campus_text_send_setting_tab_font_size);
        fontSizeAdapter = new FontSizeAdapter(this);
        fontSizeGallery.setAdapter(fontSizeAdapter);
        fontSizeGallery.setOnItemClickListener(itemClickListener);

        fontColorGallery = (Gallery) fontTabView.findViewById(R.id.id_campus_text_send_setting_tab_font_color);
        fontColorAdapter = new FontColorAdapter(this);
        fontColorGallery.setAdapter(fontColorAdapter);
        fontColorGallery.setOnItemClickListener(itemClickListener);

        stationeryGallery = (Gallery) stationeryTabView.findViewById(R.id.id_campus_text_send_setting_tab_stationery);
        stationeryAdapter = new StationeryAdapter(this);
        stationeryGallery.setAdapter(stationeryAdapter);
        stationeryGallery.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the dialog replays the fade-in and pop-up
        // animations.
        maskView.setVisibility(View.VISIBLE);
        Animation maskAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        maskView.startAnimation(maskAnim);
        tabView.setVisibility(View.VISIBLE);
        Animation popupAnim = AnimationUtils.loadAnimation(this, R.anim.anim_popup);
        tabView.startAnimation(popupAnim);
        if (stationery != null) {
            // Font size is held as a string and parsed to an int for the lookup, so a stored "16"
            // selects the item whose size is 16; -1 means no item matches and the gallery keeps
            // its default position.
            int sizeIdx = fontSizeAdapter.getPositionOfSize(Integer.parseInt(stationery.getFontSize()));
            if (sizeIdx != -1) {
                fontSizeGallery.setSelection(sizeIdx);
            }
            int colorIdx = fontColorAdapter.getPosition(stationery.getTextColor());
            if (colorIdx != -1) {
                fontColorGallery.setSelection(colorIdx);
            }
            // Stationery is matched by its name and color by its string value.
            int stationeryIdx = stationeryAdapter.getPosition(stationery.getName());
            if (stationeryIdx != -1) {
                stationeryGallery.setSelection(stationeryIdx);
            }
        }
    }

    private void dismissWithAnimation() {
        dismissing = true;
        // Views are made invisible before their animations start, so they stay hidden when the
        // animations end.
        maskView.setVisibility(View.INVISIBLE);
        Animation maskAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        maskView.startAnimation(maskAnim);
        tabView.setVisibility(View.INVISIBLE);
        Animation popdownAnim = AnimationUtils.loadAnimation(this, R.anim.anim_popdown);
        popdownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Saving waits until the pop-down ends, so the stored values are the last ones
                // picked.
                saveStationeryPrefs();
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tabView.startAnimation(popdownAnim);

    }

    /**
     * Each value is written as a string under its own key; the font size keeps the string form it
     * was given by setFontSize.
     */
    protected void saveStationeryPrefs() {
        ApplicationUtil.setLoochaString(ActCampusTextSendSettingDialog.this, "_stationery_name", stationery.getName());
        ApplicationUtil.setLoochaString(ActCampusTextSendSettingDialog.this, "_stationery_font_size", stationery.getFontSize());
        ApplicationUtil.setLoochaString(ActCampusTextSendSettingDialog.this, "_stationery_text_color", stationery.getTextColor());
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            // One listener serves all three galleries: the adapter type decides which field of
            // stationery changes, and only a SettingAdapter leads to a broadcast.
            if (adapter instanceof SettingAdapter) {
                SettingAdapter settingAdapter = (SettingAdapter) adapter;
                settingAdapter.setSelectedPosition(position);
                if (settingAdapter instanceof FontSizeAdapter) {
                    FontSizeItem fontSizeItem = (FontSizeItem) settingAdapter.getSelectedItem();
                    // The size becomes a string by concatenation, so 14 becomes "14", which
                    // matches the parse in onStart.
                    stationery.setFontSize(fontSizeItem.getSize() + "");
                }
                if (settingAdapter instanceof FontColorAdapter) {
                    FontColorItem fontColorItem = (FontColorItem) settingAdapter.getSelectedItem();
                    stationery.setTextColor(fontColorItem.getColor());
                }
                if (settingAdapter instanceof StationeryAdapter) {
                    StationeryItem stationeryItem = (StationeryItem) settingAdapter.getSelectedItem();
                    stationery.setName(stationeryItem.getName());
                }
                // Sent on every tap, not only when closing, so the sender view previews each
                // choice while the dialog stays open.
                Intent intent = new Intent("com.teltano.Stationery");
                intent.putExtra("stationery", stationery);
                sendBroadcast(intent);
            }
        }
    };

    private View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!dismissing) {
                dismissWithAnimation();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity closes only through the animated path.
        if (!dismissing) {
            dismissWithAnimation();
        }
    }
}
