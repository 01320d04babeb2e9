/*
 * Shows the current user's QR code card. The presenter supplies the user's details through
 * setStudent and the QR image through setAvatar. The popup menu's share, save and scan entries
 * each log a statistics event and then call the matching presenter method. The QR bitmap is
 * dropped when the screen is destroyed.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MyQrCodePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.QrCodePresenter;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActMyQrCode extends ActSlidingBase<MyQrCodePresenter<StudentAvatarView>> implements StudentAvatarView {

    private UserAvatarView avatarView;
    private TextView nameView;
    private TextView introView;
    private ImageView qrCodeView;
    private ImageView sexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_my_qr_code);
        setTitle(R.string.my_qr_code);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        nameView = (TextView) findViewById(R.id.id_name);
        introView = (TextView) findViewById(R.id.id_introduction);
        qrCodeView = (ImageView) findViewById(R.id.id_my_qr_code);
        sexView = (ImageView) findViewById(R.id.id_sex);
        // Adds three popup entries. Their ids are matched again in onItemSelected.
        addPopupTextItem(R.id.id_share,getString(R.string.share_qr_code));
        addPopupTextItem(R.id.id_save,getString(R.string.save_qr_code));
        addPopupTextItem(R.id.id_scan,getString(R.string.scan_qr_code));
        setPresenter(new QrCodePresenter());
    }

    @Override
    public void onItemSelected(int id){
        // Each known id logs its statistics event before calling the presenter. Any other id is
        // ignored.
        switch (id){
            case R.id.id_save:
                StatisticsAgentUtil.onEvent(this,"E_7_3_2");
                getPresenter().saveQrCode();
                break;
            case R.id.id_scan:
                StatisticsAgentUtil.onEvent(this,"E_7_3_3");
                getPresenter().openScanner();
                break;
            case R.id.id_share:
                StatisticsAgentUtil.onEvent(this,"E_7_3_1");
                getPresenter().shareQrCode();
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageId(){
        return "P_7_3";
    }

    @Override
    public void setStudent(CacheStudent student) {
        // Campus admin accounts get a fixed launcher icon instead of the avatar from the student
        // record.
        if(LoochaCookie.isAdminCampus(student.user_id)){
            avatarView.setImageResource(R.drawable.ic_launcher_admin);
        }else{
            avatarView.setAvatar(student.avatar);
        }
        // The name is shortened with truncateByWidth, using a limit of 12 and the one-character
        // ellipsis string as its suffix.
        nameView.setText(CommonTextUtils.truncateByWidth(student.name,12,getResources().getString(R.string.one_char_with_three_dot),false));
        introView.setText(student.school);
        // Gender 1 shows the boy icon and 2 shows the girl icon. Any other value leaves the sex
        // view unchanged.
        if(student.gender==1){
            sexView.setImageResource(R.drawable.ic_boy_blue);
        }else if(student.gender==2){
            sexView.setImageResource(R.drawable.ic_girl_red);
        }
    }

    @Override
    public void setAvatar(Bitmap avatarBitmap) {
        // The bitmap passed here is placed in the QR code view, not in avatarView.
        qrCodeView.setImageBitmap(avatarBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the image after super.onDestroy lets go of the view's reference to the QR
        // bitmap.
        qrCodeView.setImageBitmap(null);
    }
}
