/*
 * Drives the chat room QR code screen. initUIData takes the room from the intent and, for a
 * logged-in user and a room with a qrCode, starts QrCodeLoader. The loader's result reaches
 * onGenerateQRCodeFinish, which stores and shows the bitmap. start and stop need that bitmap:
 * start shares a captioned PNG copy, and the share callbacks delete that temporary file. stop
 * saves a JPEG to the photo directory. reset opens the scanner, and activity results go to the
 * Tencent SDK once a share dialog exists.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.QRCodePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomDetailView;
import com.teltano.loochadroid.campuscloud.task.QrCodeLoader;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.share.ShareCallback;
import com.tencent.tauth.Tencent;

import java.io.File;

public class QRCodeSharePresenter extends BasePresenter2<ChatRoomDetailView> implements ShareCallback, QRCodePresenter<ChatRoomDetailView>,
        ActionPresenter<ChatRoomDetailView> {
    private CacheChatRoom chatRoom;
    private Bitmap qrBitmap;// 二维码图片

    private String sharedFilePath;// 分享传递的文件地址
    private ShareDialogNew shareDialog;

    @Override
    public void initUIData() {
        super.initUIData();
        chatRoom = ((CacheChatRoom) getContext().getIntent().getSerializableExtra("cachechatroom"));
        getView().setChatRoom(chatRoom);

        if (LoochaCookie.isLoggedIn() && chatRoom != null) {
            // 只需要id，名称，二维码数据，成员数
            CacheChatRoom temp = new CacheChatRoom();
            temp.setId(chatRoom.getId());
            temp.name = chatRoom.name;
            temp.qrCode = chatRoom.qrCode;
            temp.local_name = chatRoom.local_name;
            temp.memberCount = chatRoom.memberCount;
            String qrdata = JsonUtil.getJsonString(temp);
            // A missing or empty qrCode also aborts, leaving qrBitmap null so start and stop do
            // nothing useful.
            if (TextUtils.isEmpty(qrdata) || null == chatRoom.qrCode || chatRoom.qrCode.length() <= 0) {
                return;
            }
            showInteractingProgressDialog(R.string.please_wait);
            Bundle bundle = new Bundle();
            String qrtype_video = "http://qrcode.example/?loocha_qr_type=" + String.valueOf(1);
            // The loader reads the "qrcode" string: a fixed prefix carrying type 1, followed by
            // the room's qrCode as loocha_qr_data.
            bundle.putString("qrcode", qrtype_video + "&loocha_qr_data=" + chatRoom.qrCode);
            showInteractingProgressDialog(R.string.loading_please_wait);
            restartLoader(R.id.query_message, bundle, new QrCodeLoader(getContext(), this));
        }
    }

    @Override
    public void start() {
        // Without storage, only a toast is shown.
        if (FileUtils.hasStorage(true)) {
            if (qrBitmap != null) {
                // The name is built from the user id, for example id 42 gives qrcode_42.png.
                String fileName = "qrcode_" + LoochaCookie.getLoochaUserId();
                if (!fileName.endsWith(".png"))
                    fileName = fileName + ".png";
                // Drawing happens on a mutable copy so the caption never touches qrBitmap, which
                // stop saves as is.
                Bitmap bitmap = qrBitmap.copy(Bitmap.Config.RGB_565, true);
                if (bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    String qrText = LoochaApplication.getInstance().getString(R.string.weichat_qrcode_share_text);
                    // The caption is centred horizontally with its baseline 10 px above the
                    // bottom; a 300x300 bitmap gives (150, 290).
                    float x = (float) (canvas.getWidth() / 2);
                    float y = (float) (canvas.getHeight() - 10);
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setAntiAlias(true);
                    paint.setTextSize(20f);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(qrText, x, y, paint);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    canvas.save(Canvas.ALL_SAVE_FLAG);
                    canvas.restore();
                    // Temporary PNG path, kept until a share callback deletes it.
                    sharedFilePath = BitmapUtils.saveBitmap(fileName,
                            bitmap, true);
                }
                shareDialog = ShareDialogFactory.createShareDialogNew(getContext(),
                        2012, this);
                shareDialog.hideCopyOption();
                shareDialog.setShareType(2);
                shareDialog.show();
                // The receivers are the single saved image path.
                shareDialog.setReceivers(new String[]{sharedFilePath});// 分享传递一个数组的图片地址
            }
        } else
            Toast.makeText(getContext(), R.string.no_sdcard_cannot_share_qr_code, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void stop() {
        if (FileUtils.hasStorage(true)) {
            if (qrBitmap != null) {
                // Named from the login user's name and saved at quality 100; unlike the shared
                // PNG, this file is kept.
                String fileName = "qrcode_" + LoochaCookie.getLoginUser().name;
                if (!fileName.endsWith(".jpg")) {
                    fileName = fileName + ".jpg";
                }
                File dstFile = new File(LoochaCookie.photoDir, fileName);
                String saveToPath = BitmapUtils.saveBitmapToFile(dstFile, qrBitmap, 100, Bitmap.CompressFormat.JPEG, false);
                Toast.makeText(getContext(), getContext().getString(R.string.qrcode_saved_in_path, saveToPath), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(getContext(), R.string.qrcode_not_exist, Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(getContext(), R.string.no_sdcard_or_unmounted, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void reset() {
        Intent intent = new Intent(getContext(), ActQRCodeScanner.class);
        CampusActivityManager.launchIntent(getContext(), intent);
        getContext().finish();
    }

    @Override
    public void onShareResult(String mediaType, Object status) {
        // Both result overloads delete the temporary PNG once sharing reports back.
        deleteSharedFile();
    }

    @Override
    public void onShareResult(String s, int errorCode) {
        deleteSharedFile();
    }

    private void deleteSharedFile() {
        if (sharedFilePath != null) {
            File file = new File(sharedFilePath);
            if (file.exists()) {
                file.delete();
            }
            // Clearing the path makes a second callback a no-op.
            sharedFilePath = null;
        }
    }

    public void setQRBitmap(Bitmap bitmap) {
        this.qrBitmap = bitmap;
    }

    @Override
    public void onGenerateQRCodeFinish(Loader loader, Bitmap bitmap) {
        // Closes the progress dialog opened in initUIData; storing the bitmap then enables start
        // and stop.
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        setQRBitmap(bitmap);// 返回二维码生成结果
        getView().setAvatar(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only after start has created a dialog with a QQ share is the result passed to the
        // Tencent SDK.
        if (shareDialog != null && shareDialog.getQqShare() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQqShare());// 处理QQ分享的结果
        }
    }

}
