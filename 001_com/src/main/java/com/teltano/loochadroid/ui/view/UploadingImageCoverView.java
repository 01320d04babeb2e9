/*
 * An image view that overlays upload and review status on a picture: a translucent layer with a
 * spinning icon while a CacheFile uploads, and fixed icons for review pending, review failed and
 * upload failed. doUploadImages starts a background UploadTask, which reports its outcome only by
 * an app-wide broadcast carrying the file's local path. Each attached view's receiver matches that
 * path against its own CacheFile and passes the status to notification, which sets mFlag and
 * redraws. onDraw chooses what to paint from mFlag alone, and the receiver is registered on attach
 * and unregistered on detach.
 */
package com.teltano.loochadroid.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.broadcast.ReceiverRegistry;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.FileService;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.net.ConnectException;

public class UploadingImageCoverView extends LoadableImageView {

    /**
     * Values of mFlag and of the upload_status broadcast extra; STATUS_SUCESS draws no overlay, so
     * it doubles as the plain image state.
     */
    private static int STATUS_SUCESS = 1;
    private static int STATUS_FAIL = 2;
    private static int STATUS_UPLOAD_FAIL = 3;
    private static int STATUS_UPLOADING = 4;
    private static int STATUS_CHECKING = 5; //正在审核中

    private Context mContext;
    public CacheFile mCacheFile;

    private Bitmap mUploadBitmap; //上传loadding图标
    private Bitmap mCheckBitmap;  //上传正在审核中...
    private Bitmap mFailBitmap;   //审核失败
    private Bitmap mUploaFailBitmap; // 上传失败

    /**
     * Time for one full turn of the uploading icon.
     */
    private static final long DURATION = 800L;

    /**
     * -1 means no rotation has started; onDraw sets it on the first uploading frame and clears it
     * in any other state.
     */
    long mStartTime = - 1;

    final Matrix mMatrix = new Matrix();


    public UploadingImageCoverView(Context context) {
        super(context);
        initUpload(context);
        mContext = context;
    }

    public UploadingImageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUpload(context);
    }

    public UploadingImageCoverView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height is forced to the measured width, keeping the view square.
        this.setMeasuredDimension(width, width);
    }


    /**
     * Starts in the success state, so a new view shows only the image.
     */
    int mFlag = STATUS_SUCESS;
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);

    private void initUpload(Context context) {
        mPaint1.setColor(getResources().getColor(R.color.five_translucent));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        try {
            // The shared registry keeps the receiver from being registered twice; a failure here
            // is swallowed and leaves the view without status updates.
            if(ReceiverRegistry.isUnregistered(uploadReceiver))
            {
                IntentFilter intentFitler = new IntentFilter(BroadcastActions.uploadFileAction);
                context.registerReceiver(uploadReceiver, intentFitler);
                ReceiverRegistry.markRegistered(uploadReceiver);
            }
        } catch (Exception e) {
        }
    }

    private void notification(int uploaStatus) {
        // A successful upload moves the view to the review pending look rather than plain success,
        // and the listener is told only when serverId parses to a positive number.
        if (uploaStatus == STATUS_SUCESS) {//上传成功需要审核
            doCheckingImages();
            if (uploadSucessListener != null && ConvertUtil.stringToLong(mCacheFile.serverId)>0) {
                uploadSucessListener.onSuccess(this.mCacheFile.serverId);
            }
        } else {
            // Any other status, such as STATUS_UPLOAD_FAIL, is shown as given.
            mFlag = uploaStatus;
            invalidate();
        }
    }

    public void doUploadImages(CacheFile cacheFile, UploadSuccessListener listener) {
        uploadSucessListener = listener;
        mCacheFile = cacheFile;
        // The listener and file are stored even when cacheFile is null, replacing any earlier
        // ones.
        if (cacheFile != null) {
            // Skips files already uploaded, and calls made while mFlag stays STATUS_UPLOADING do
            // not start a second task.
            if (!cacheFile.hasUpload() && mFlag != STATUS_UPLOADING) {
                mFlag = STATUS_UPLOADING;
                new UploadTask(cacheFile).execute(2);
                invalidate();
            }
        }
    }

    public CacheFile getCacheFile()
    {
        return this.mCacheFile;
    }

    public void doCheckingImages() {
        mFlag = STATUS_CHECKING;
        invalidate();
    }

    public void doSucessImages() {
        mFlag = STATUS_SUCESS;
        invalidate();
    }

    public void doFailImages() {
        mFlag = STATUS_FAIL;
        invalidate();
    }

    /**
     * Each status bitmap is loaded on first use and then kept for the life of the view.
     */
    private Bitmap getUploadBitmap() {
        if (mUploadBitmap == null)
            mUploadBitmap = (Bitmap) Picasso.getInstance().load(R.drawable.ic_fall_in_love_uploading).get().first;
        return mUploadBitmap;
    }

    private Bitmap getCheckingBitmap() {
        if (mCheckBitmap == null)
            mCheckBitmap = (Bitmap) Picasso.getInstance().load(R.drawable.icon_live_select_checking).get().first;
        return mCheckBitmap;
    }

    private Bitmap getFailBitmap() {
        if (mFailBitmap == null)
            mFailBitmap = (Bitmap) Picasso.getInstance().load(R.drawable.icon_live_select_check_fail).get().first;
        return mFailBitmap;
    }

    private Bitmap getUploadFailBitmap() {
        if (mUploaFailBitmap == null)
            mUploaFailBitmap = (Bitmap) Picasso.getInstance().load(R.drawable.icon_live_select_upload_fail).get().first;
        return mUploaFailBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mFlag == STATUS_UPLOADING) {
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mPaint1);

            if (mStartTime == -1)
                mStartTime = SystemClock.uptimeMillis();

            Bitmap bmp = getUploadBitmap();
            int bmpwidth = bmp.getWidth();
            int bmpheight = bmp.getHeight();

            float mLeft = (getWidth() - bmpwidth) / 2.0f;
            float mTop = (getHeight() - bmpheight) / 2.0f;

            canvas.save();
            canvas.translate(mLeft, mTop);

            // Time since mStartTime, modulo DURATION, scaled to degrees: 200 ms in gives 90
            // degrees, and 1000 ms is 200 ms into the second turn, again 90.
            float angle = (((SystemClock.uptimeMillis() - mStartTime) % DURATION) * 360.0f / DURATION);

            // Rotating about the bitmap's centre after translating to its top-left corner keeps
            // the icon spinning in place at the view's centre.
            mMatrix.setRotate(angle, bmpwidth / 2.0f, bmpheight / 2.0f);

            canvas.drawBitmap(bmp, mMatrix, mPaint);
            canvas.restore();
            // Asking for another draw from inside onDraw keeps the spinner moving for as long as
            // the state stays uploading.
            this.invalidate();
        } else if (mFlag == STATUS_FAIL) {//审核失败
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mPaint1);
            Bitmap failbmp = getFailBitmap();

            float mLeft = (getWidth() - failbmp.getWidth()) / 2.0f;
            float mTop = (getHeight() - failbmp.getHeight()) / 2.0f;

            canvas.drawBitmap(failbmp, mLeft, mTop, mPaint);
        } else if (mFlag == STATUS_CHECKING) {//审核中...
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mPaint1);
            Bitmap checkbmp = getCheckingBitmap();

            float mLeft = (getWidth() - checkbmp.getWidth()) / 2.0f;
            float mTop = (getHeight() - checkbmp.getHeight()) / 2.0f;

            canvas.drawBitmap(checkbmp, mLeft, mTop, mPaint);
        } else if (mFlag == STATUS_UPLOAD_FAIL) {//上传失败
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mPaint1);
            Bitmap uploadfailbmp = getUploadFailBitmap();

            float mLeft = (getWidth() - uploadfailbmp.getWidth()) / 2.0f;
            float mTop = (getHeight() - uploadfailbmp.getHeight()) / 2.0f;

            canvas.drawBitmap(uploadfailbmp, mLeft, mTop, mPaint);
        }
        // the rotation start time is only kept while uploading
        if (mFlag != STATUS_UPLOADING)
            mStartTime = -1;
    }

    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(BroadcastActions.uploadFileAction, action)) {
                String path = intent.getStringExtra("file_path");
                // A missing status extra counts as success.
                int status = intent.getIntExtra("upload_status", STATUS_SUCESS);
                if (mCacheFile != null) {
                    // The broadcast reaches every registered view, so only the one holding the
                    // same local path reacts.
                    if (TextUtils.equals(path, mCacheFile.localPath)) {
                        notification(status);
                    }
                }
            }
        }
    };

    @Override
    public void onDetachedFromWindow() {
        // Marking it unregistered lets the next attach register again; exceptions, such as
        // Android's for a receiver that is not registered, are printed and ignored.
        if (uploadReceiver != null){
            try {
                getContext().unregisterReceiver(uploadReceiver);
                ReceiverRegistry.markUnregistered(uploadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDetachedFromWindow();
    }


    /**
     * Static, so the running task holds the CacheFile but not the view; it reaches views again
     * only through the broadcast.
     */
    static class UploadTask extends LoochaAsyncTask<Void, Void, Integer> {
        CacheFile cacheFile;

        public UploadTask(CacheFile file) {
            cacheFile = file;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int code = 0;
            try {
                // On success serverId and locate are written into the shared CacheFile before the
                // broadcast goes out, so notification can read the new id.
                long fileId = ConvertUtil.stringToLong(FileService.uploadFile(cacheFile, false).file_id);
                cacheFile.serverId = String.valueOf(fileId);
                cacheFile.locate = 1;
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                // Each handled failure returns its own non-zero value: the HTTP status here, the
                // exception's code for other HTTP errors, -1 when the connection fails.
                return ConvertUtil.stringToInt(e.getStatusCode());
            } catch (HttpException e) {
                e.printStackTrace();
                return e.getCode();
            } catch (ConnectException e) {
                e.printStackTrace();
                return -1;
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            // Only zero counts as success; any other code is broadcast as STATUS_UPLOAD_FAIL,
            // without the specific code.
            if (code != 0) {
                Intent intent = new Intent();
                intent.setAction(BroadcastActions.uploadFileAction);

                intent.putExtra("file_path", cacheFile.localPath);
                intent.putExtra("upload_status", STATUS_UPLOAD_FAIL);
                AppContext.getInstance().sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(BroadcastActions.uploadFileAction);
                intent.putExtra("file_path", cacheFile.localPath);
                intent.putExtra("upload_status", STATUS_SUCESS);
                AppContext.getInstance().sendBroadcast(intent);
            }
        }
    }

    /**
     * Receives the server file id after an upload succeeds.
     */
    public interface UploadSuccessListener {
        void onSuccess(String fileID);
    }

    UploadSuccessListener uploadSucessListener;

}
