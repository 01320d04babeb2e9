/*
 * Shows the signed-in user's QR code in a dialog, together with the user's avatar, name,
 * introduction and a gender icon. onCreate inflates the layout, lets a touch outside cancel the
 * dialog, and then calls initViews, which looks up each view and fills it straight away. The QR
 * image loads from a URL that QrCodeProcessor builds for AccountManager's user id. Avatar and name
 * come from CollegeConfig's current profile, and the gender comes from a second profile object
 * filled by ProfileProcessor. The public view fields stay null until onCreate has run.
 */
package com.teltano.loochadroid.college.appui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.processor.QrCodeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProfileProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

/**
 * Dialog显示我的二维码
 *
 */

public class MyQrCodeDialog extends Dialog {
    Context context;
    public LoadableImageView avatar;
    public TextView nameText;
    public LoadableImageView qrCodeImage;
    public ImageView sexIcon;
    public TextView introText;


    public MyQrCodeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyQrCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_qr_code_dialog);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        avatar = (LoadableImageView) findViewById(R.id.id_avatar);
        nameText = (TextView) findViewById(R.id.id_name);
        qrCodeImage = (LoadableImageView)findViewById(R.id.id_my_qr_code);
        // The QR code is fetched by URL for the current account id, not for the profile that
        // supplies the name and avatar below.
        qrCodeImage.load(ProcessorFactory.getProcessor(QrCodeProcessor.class).getQrCodeUrl(AccountManager.getUserId()));
        sexIcon = (ImageView) findViewById(R.id.id_sex);
        introText = (TextView) findViewById(R.id.id_introduction);

        CacheProfileStudent cacheProfileStudent = CollegeConfig.getCurrentProfile();
        CacheUser user = new CacheUser(cacheProfileStudent.userId,cacheProfileStudent.name,cacheProfileStudent.avatar);
        // 设置头像
        avatar.load(cacheProfileStudent.avatar);
        // 设置名字
        String displayName = user.getDisplayName();
        // Names longer than 10 characters keep their first 8 plus "...". A 12-character name shows
        // as 11 characters, and a name of exactly 10 shows whole.
        if(displayName.length()>10){
            // 设置名字
            nameText.setText(displayName.substring(0,8)+"...");
        }else{
            nameText.setText(displayName);
        }

        introText.setText(CollegeConfig.getIntroduction(getContext()));

        // The gender is read from a new profile object that ProfileProcessor.fillProfile fills,
        // not from the cached profile used above.
        CacheProfileStudent cps = new CacheProfileStudent();
        ProfileProcessor.fillProfile(cps);
        // Only 1 and 2 set an icon. Any other value leaves whatever image the layout gives the sex
        // view.
        if (cps.gender == 1) {
            sexIcon.setImageResource(R.drawable.ic_boy_blue);
        } else if (cps.gender == 2) {
            sexIcon.setImageResource(R.drawable.ic_girl_red);
        }
    }

}
