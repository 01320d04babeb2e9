/*
 * Shows the signed-in student's profile header (avatar, name, gender, level, honorary title,
 * credit, title and props counts) from the cached student profile in CollegeConfig. It also hosts
 * recommendation lists for titles and props. initViews looks up the views and registers listeners,
 * then fills them through loadStudentProfile. The same load runs again when a screen started with
 * request code 44 returns. Clicks open the gift, title and props screens, passing the shared
 * CacheCondition, which setCacheCondition also pushes into the level-up dialog and the
 * recommendation adapters. Resume, pause and destroy are forwarded to both recommendation
 * controls, and dismissing the level-up dialog raises the title count and shows the newest title.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.college.ui.ActCampusCommdityHonoraryTitle;
import com.teltano.loochadroid.college.ui.ActCampusCommdityProps;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHonoraryTitle;
import com.teltano.loochadroid.college.ui.ActCampusUserProps;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityProps;
import com.teltano.loochadroid.ui.adapter.CommodityListItems;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

/**
 * Acts as the dismiss listener for its own level-up dialog and as one click listener for every
 * clickable header view, choosing the action by view id.
 */
public class CreditLevelMgrControl extends AbstractAsyncLinearControl implements DialogInterface.OnDismissListener, View.OnClickListener{

    //头部分
    private ImageView coverImage;
    /**
     * Loads the small avatar URL; clicking it opens the full image in the gallery.
     */
    private LoadableImageView avatarView;
    private TextView nameView;
    private ImageView sexView;
    private TextView giftSendView;
    private LevelView levelView;
    private TextView titleView;
    private TextView creditView;
    private View titleMgrView;
    private TextView titleMgrCountView;
    private View propsMgrView;
    private TextView propsCountView;
    /**
     * Small avatar URL from the profile's avatar field, paired with fullAvatar from savatar; both
     * must be non-empty before an avatar click opens the gallery.
     */
    private String avatar;
    private String fullAvatar;
    //荣誉称号推荐
    private View moreTitleView;
    private CommdityRecommendHTControl honoraryTitleRecommend;
    //道具推荐
    private View morePropsView;
    private CommdityRecommendPropsControl propsRecommend;
    //礼物查询
    private View moreGiftView;
    /**
     * Last count parsed by setHonoraryTitleCount; onDismiss adds one to this value rather than to
     * the label text.
     */
    private int honoraryTitleCountValue;
    private LevelUpDialog levelUpDialog;
    /**
     * Filter passed to commodity screens as the "condition" extra and to the dialog and adapters;
     * it stays null until setCacheCondition is called.
     */
    private CacheCondition condition;
    public CreditLevelMgrControl(Context context) {
        super(context);
    }

    public CreditLevelMgrControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the condition and pushes it into the dialog and the recommendation adapters that
     * already exist; getLevelUpDialog reapplies it when the dialog is created later.
     */
    public void setCacheCondition(CacheCondition condition) {
        this.condition = condition;
        if (levelUpDialog != null) {
            levelUpDialog.setCacheCondition(this.condition);
        }
        // The casts assume the two recommendation controls hold these adapter types; a control
        // with no adapter yet is skipped.
        if (honoraryTitleRecommend != null && honoraryTitleRecommend.getLoadContentAdapter() != null) {
            ((AdapterCommodityHonoraryTitle) honoraryTitleRecommend.getLoadContentAdapter()).setCacheCondition(condition);
        }
        if (propsRecommend != null && propsRecommend.getLoadContentAdapter() != null) {
            ((AdapterCommodityProps) propsRecommend.getLoadContentAdapter()).setCacheCondition(condition);
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_honorary_title_header;
    }

    @Override
    public void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        super.initViews(context);

        coverImage = (ImageView) findViewById(R.id.id_loocha_space_cover);
        avatarView = (LoadableImageView) findViewById(R.id.id_loocha_item_avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.id_loocha_item_name);
        sexView = (ImageView) findViewById(R.id.id_loocha_item_sex);
        giftSendView = (TextView) findViewById(R.id.id_loocha_gift_send);
        giftSendView.setOnClickListener(this);
        levelView = (LevelView) findViewById(R.id.id_campus_level_view);
        titleView = (TextView) findViewById(R.id.id_campus_title);
        creditView = (TextView) findViewById(R.id.id_campus_credit);
        titleMgrView = findViewById(R.id.id_campus_title_mgr);
        titleMgrView.setOnClickListener(this);
        titleMgrCountView = (TextView) findViewById(R.id.id_campus_title_mgr_count);
        propsMgrView = findViewById(R.id.id_campus_props_mgr);
        propsMgrView.setOnClickListener(this);
        propsCountView = (TextView) findViewById(R.id.id_campus_props_count);
        moreTitleView = findViewById(R.id.id_campus_more_title);
        moreTitleView.setOnClickListener(this);
        morePropsView = findViewById(R.id.id_campus_more_props);
        morePropsView.setOnClickListener(this);
        moreGiftView = findViewById(R.id.id_campus_more_gift);
        moreGiftView.setOnClickListener(this);
        // Picking a title in the recommendation list updates the header title right away through
        // this listener.
        honoraryTitleRecommend = (CommdityRecommendHTControl) findViewById(R.id.id_campus_commdity_rec_honorary_title_group);
        honoraryTitleRecommend.setFragmentRef(getFragment());
        honoraryTitleRecommend.setChangeHonoraryListener(new CommodityListItems.OnChangeHonoraryListener() {
            @Override
            public void onChangeHonorary(String title) {
                CreditLevelMgrControl.this.setTitle(title);
            }
        });
        propsRecommend = (CommdityRecommendPropsControl) findViewById(R.id.id_campus_commdity_rec_props_group);
        propsRecommend.setFragmentRef(getFragment());
        propsRecommend.init(getContext());

        // Runs last because every setter it calls writes into the views looked up above.
        loadStudentProfile();
    }

    private void loadStudentProfile() {
        CacheProfileStudent studentProfile = CollegeConfig.getStudentProfile();
        // With no cached profile, the header keeps whatever it showed before.
        if (studentProfile != null) {
            avatar = studentProfile.avatar;
            fullAvatar = studentProfile.savatar;
            setAvatar(avatar);
            // The display name comes from a CacheUser built from the profile's id, name and
            // avatar.
            setName(new CacheUser(studentProfile.userId,studentProfile.name,studentProfile.avatar).getDisplayName());
            LoochaNavigation.setVerifyNameText(nameView,AccountManager.getNameEffect());
            setGender(studentProfile.gender);
            setLevel(studentProfile.level);
            setTitle(studentProfile.honorary_title);
            setCredit(studentProfile.credit_sum);
            onProfileBound();
            setHonoraryTitleCount("" + studentProfile.honorary_title_count);
            setPropsCount(String.valueOf(studentProfile.props_count));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before initViews has assigned the
        // recommendation controls.
        if(honoraryTitleRecommend != null){
            honoraryTitleRecommend.resume();
        }
        if(propsRecommend != null){
            propsRecommend.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(honoraryTitleRecommend != null){
            honoraryTitleRecommend.pause();
        }
        if(propsRecommend != null){
            propsRecommend.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is released and cleared before the parent's onDestroy, so a later
        // getLevelUpDialog would build a new one.
        if (levelUpDialog != null) {
            levelUpDialog.release();
            levelUpDialog = null;
        }
        super.onDestroy();
        if(honoraryTitleRecommend != null){
            honoraryTitleRecommend.destroy();
        }
        if(propsRecommend != null){
            propsRecommend.destroy();
        }
    }

    private void setAvatar(String avatar) {
        avatarView.load(avatar);
    }

    private void setName(String name) {
        nameView.setText(name);
    }

    private void setGender(int gender) {
        sexView.setVisibility(View.VISIBLE);
        // Gender 1 shows the blue boy icon and 2 shows the red girl icon. Any other value hides
        // the icon with INVISIBLE, so it still takes its layout space.
        if (1 == gender) {
            sexView.setImageResource(R.drawable.ic_boy_blue);
        } else if (2 == gender) {
            sexView.setImageResource(R.drawable.ic_girl_red);
        } else {
            sexView.setVisibility(View.INVISIBLE);
        }
    }

    private void onProfileBound() {
    }

    private void setLevel(String levelValueStr) {
        // A level string that is not an integer, such as "" or "5a", is logged and leaves the
        // level view unchanged.
        try {
            levelView.setLevel(Integer.parseInt(levelValueStr));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    // 设置展示的用户称号
    public void setTitle(String title) {
        // Empty titles are ignored, so the title shown before stays.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void setCredit(String creditStr) {
        creditView.setText(creditStr);
    }

    private void setHonoraryTitleCount(String honoraryTitleCount) {
        // For "12", the cached value becomes 12 and the label is formatted with "12". A
        // non-numeric string still sets the label but keeps the old cached value.
        if (!StringUtils.isEmpty(honoraryTitleCount)) {
            try {
                this.honoraryTitleCountValue = Integer.parseInt(honoraryTitleCount);
            } catch (NumberFormatException ex) {

            }
            titleMgrCountView.setText(getContext().getString(R.string.title_mgr_count, honoraryTitleCount));
        }
    }

    private void setPropsCount(String propsCount) {
        // An empty count leaves the label unchanged; otherwise the count is formatted into the
        // props label string.
        if (!StringUtils.isEmpty(propsCount)) {
            propsCountView.setText(getContext().getString(R.string.props_mgr_count, propsCount));
        }
    }

    public void setCreditManage(CreditManage data) {
    }

    @Override
    public int getAsyncQueryToken() {
        return 0;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return null;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {}

    @Override
    public void onClick(View v) {
        // Each branch matches one view registered in initViews. The gift button and the more-gifts
        // link open the same screen with the same extra.
        if (v.getId() == R.id.id_loocha_gift_send) {
            Intent intent = new Intent(getContext(), ActCampusCommdityGift.class);
            intent.putExtra("condition", condition);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.id_loocha_item_avatar) {
            // One SyncFile is built with the full image as uri and local_uri and the small image
            // as sub_uri, and the gallery opens at index 0.
            if (!StringUtils.isEmpty(avatar) && !StringUtils.isEmpty(fullAvatar)) {
                ArrayList<SyncFile> entities = new ArrayList<SyncFile>();
                SyncFile entity = new SyncFile();
                entity.uri = fullAvatar;
                entity.sub_uri = avatar;
                entity.local_uri = fullAvatar;
                entity.type = String.valueOf(3);
                entities.add(entity);
                GalleryLauncher.openSyncFileList(entities, getContext(), 0, null);
            }
        } else if (v.getId() == R.id.id_campus_title_mgr) { // 称号管理
            Intent intent = new Intent(getContext(), ActCampusHonoraryTitle.class);
            // Request code 44 is also used for the more-titles screen, so returning from either
            // screen reloads the profile in onActivityResult.
            startActivityForResult(intent, 44);
        } else if (v.getId() == R.id.id_campus_props_mgr) { // 道具管理
            Intent intent = new Intent(getContext(), ActCampusUserProps.class);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.id_campus_more_title) {
            Intent intent = new Intent(getContext(), ActCampusCommdityHonoraryTitle.class);
            intent.putExtra("condition",condition);
            startActivityForResult(intent, 44);
        } else if (v.getId() == R.id.id_campus_more_props) {
            Intent intent = new Intent(getContext(), ActCampusCommdityProps.class);
            intent.putExtra("condition",condition);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.id_campus_more_gift) {
            Intent intent = new Intent(getContext(), ActCampusCommdityGift.class);
            intent.putExtra("condition",condition);
            getContext().startActivity(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 称号相关页面返回后刷新资料
        if (requestCode == 44) {
            // Rereads the cached profile, so the title and counts show whatever CollegeConfig
            // holds after the other screen returns.
            loadStudentProfile();
        }
    }


    private LevelUpDialog getLevelUpDialog() {
        // Created once, with this control as its dismiss listener. The condition is reapplied on
        // every call, so a condition set before creation still reaches the dialog.
        if (levelUpDialog == null) {
            levelUpDialog = new LevelUpDialog(getContext());
            levelUpDialog.setOnDismissListener(this);
        }
        levelUpDialog.setCacheCondition(condition);
        return levelUpDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the level-up dialog is handled; any other dialog reporting to this listener is
        // ignored.
        if (dialog == levelUpDialog) {
            // 增加荣誉称号数
            if (!StringUtils.isEmpty(levelUpDialog.getLevelUpInfo().honorary_title)) {
                setHonoraryTitleCount(String.valueOf(this.honoraryTitleCountValue + 1));
            }

            // 设置最新称号
            String currentTitle = levelUpDialog.getCurrentTitle();
            if (!StringUtils.isEmpty(currentTitle)) {
                setTitle(currentTitle);
            }
        }
    }
}
