/*
 * Draws an image as a square tile and runs a two-step cover upload for it. An overlay shows a
 * spinner, checking, fail or upload-fail icon according to mFlag. doUploadImages starts
 * UploadFileTask to send the local file and get a server id, or goes straight to UploadToCloudTask
 * when the file already has one; that task posts the id to the video cover endpoint. Each task
 * reports through an EventBus CoverUploadEvent rather than calling back directly. Every attached
 * tile receives that event, but only the tile whose cached file has the same local path reacts.
 * The file step's result drives notification and the cover step's result drives insertAction,
 * which moves the tile to checking or failure and informs the UploadListener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.live.model.server.AnchorCover;
import com.teltano.loochadroid.live.model.server.CampusLiveResponse;
import com.teltano.loochadroid.model.CoverUploadEvent;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadingImageCoverView extends LoadableImageView {
     public CacheFile mCacheFile;
     UploadListener uploadSucessListener;
     public AnchorCover responseAnchorCover ;
     public Long mAnchorId;
     /**
      * Period of one spinner turn, in milliseconds.
      */
     private static final long DURATION = 800;
     /**
      * Uptime at which the current spinner animation began; -1 means no animation is running, so
      * the next uploading frame restarts at 0 degrees.
      */
     long mStartTime = -1;
     final Matrix mMatrix = new Matrix();

     /**
      * Drawing state, taken from the STATUS_ constants below; STATUS_UPLOADING also stops
      * doUploadImages from starting a second task.
      */
     int mFlag = STATUS_SUCESS;
     private static int STATUS_SUCESS = 1;
     private static int STATUS_FAIL = 2;
     private static int STATUS_UPLOAD_FAIL = 3;
     private static int STATUS_UPLOADING = 4;
     private static int STATUS_CHECKING = 5;
     /**
      * Shared by every instance for the whole process. An id is added before its insert request
      * and is removed again only when that request fails.
      */
     public static ArrayList<String> file_ids;
     Paint mPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);

    public UploadingImageCoverView(Context context) {
        super(context);
        initUpload(context);
    }

    public UploadingImageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUpload(context);
    }

    public UploadingImageCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, so initUpload still runs; defStyleAttr is not
        // passed on.
        this(context, attrs);
    }
    Paint mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public void reUpload() {
        // A positive server id means the file step already succeeded, so only the cover step is
        // repeated; otherwise the whole flow restarts with the stored file and listener.
        // mCacheFile must be set before this is called.
        if(mCacheFile.serverId != null && ConvertUtil.stringToInt(mCacheFile.serverId) > 0) {
            mFlag = STATUS_UPLOADING;
            new UploadToCloudTask(mCacheFile).execute(2, new Void[0]);
            invalidate();
        } else {
            doUploadImages(mCacheFile,uploadSucessListener);
        }
    }
    public  boolean isUploading(){
        return mFlag == STATUS_UPLOADING ? true : false;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth();
        // Forces a square tile whose height equals the measured width.
        setMeasuredDimension(size,size);
    }

    private void initUpload(Context context) {
       // mPaint1 is the translucent overlay drawn under every status icon; the four icons are
       // loaded now so that onDraw finds them cached.
       mPaint1.setColor(getResources().getColor(R.color.five_translucent));
        getUploadBitmap();
        getFailBitmap();
        getCheckingBitmap();
        getUploadFailBitmap();
    }

    public void setmAnchorId(Long id){
        mAnchorId = id;
    }
    private void insertAction(int status) {
        // Handles the cover step's result. On success the tile switches to checking, and the
        // listener gets the anchor id and any cover the server returned. On failure mFlag takes
        // the event's status (STATUS_UPLOAD_FAIL from UploadToCloudTask), while the listener is
        // told STATUS_FAIL.
        if(status == STATUS_SUCESS) {
            doCheckingImages();
            if(uploadSucessListener != null) {
                uploadSucessListener.onUploadSuccess(mCacheFile,mAnchorId,responseAnchorCover);
            }
        } else {
            this.mFlag = status;
            invalidate();
            if(uploadSucessListener != null) {
                uploadSucessListener.onUploadStatus(mCacheFile,STATUS_FAIL,mAnchorId);
            }
        }
    }
    private void notification(int status) {
        // Handles the file step's result: success chains straight into the cover step while mFlag
        // stays STATUS_UPLOADING, and failure ends the flow and is reported the same way as in
        // insertAction.
        if(status == STATUS_SUCESS) {
            new UploadToCloudTask(mCacheFile).execute(2, new Void[0]);
        } else {
            this.mFlag = status;
            invalidate();
            if(uploadSucessListener != null) {
                uploadSucessListener.onUploadStatus(mCacheFile,STATUS_FAIL,mAnchorId);
            }
        }
    }
    public void doUploadImages(CacheFile cacheFile, UploadListener uploadListener) {
        uploadSucessListener = uploadListener;
        mCacheFile = cacheFile;
        // The first branch uploads a file that has no server id yet (id below zero); the second
        // resends only the cover for an uploaded file with a positive id. If a task is already
        // running for this view, or neither case fits (for example id zero or a null file),
        // nothing starts, but the file and listener are still stored for later events and
        // reUpload.
        if(cacheFile != null && !cacheFile.hasUpload() && mFlag != STATUS_UPLOADING && ConvertUtil.stringToLong(mCacheFile.serverId) < 0) {
            mFlag = STATUS_UPLOADING;
            new UploadFileTask(mCacheFile).execute(2, new Void[0]);
            invalidate();
        }else if(cacheFile != null && cacheFile.hasUpload() && mFlag != STATUS_UPLOADING&& ConvertUtil.stringToLong(mCacheFile.serverId) > 0) {
            mFlag = STATUS_UPLOADING;
            new UploadToCloudTask(mCacheFile).execute(2, new Void[0]);
            invalidate();
        }
    }
    public CacheFile getCacheFile() {
        return mCacheFile;
    }

    public void doCheckingImages() {
        mFlag  = STATUS_CHECKING;
        invalidate();
    }
    public void doSucessImages() {
        mFlag  = STATUS_SUCESS;
        invalidate();
    }
    public void doFailImages() {
        mFlag  = STATUS_FAIL;
        invalidate();
    }
     /**
      * Loaded lazily by the getters below and then kept for the life of the view.
      */
     private Bitmap mUploadBitmap;
    private Bitmap mCheckBitmap;
    private Bitmap mFailBitmap;
    private Bitmap mUploaFailBitmap;

    private Bitmap getUploadBitmap(){
        if(mUploadBitmap == null){
            mUploadBitmap = BitmapUtils.loadResourceBitmap(R.drawable.ic_fall_in_love_uploading);
        }
        return mUploadBitmap;
    }
    private Bitmap getCheckingBitmap() {
        if(mCheckBitmap == null){
            mCheckBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_live_select_checking);
        }
        return mCheckBitmap;
    }
    private Bitmap getFailBitmap() {
        if(mFailBitmap == null) {
            mFailBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_live_select_check_fail);
        }
        return mFailBitmap;
    }
    private Bitmap getUploadFailBitmap() {
        if(mUploaFailBitmap == null) {
            mUploaFailBitmap = BitmapUtils.loadResourceBitmap(R.drawable.icon_live_select_upload_fail);
        }
        return mUploaFailBitmap;
    }
      Rect mRect = new Rect();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While uploading, onDraw returns before mStartTime is reset and calls invalidate() every
        // frame, so the spinner keeps turning until mFlag changes.
        if(mFlag == STATUS_UPLOADING){
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(mRect, mPaint1);
            if (mStartTime == -1) {
                mStartTime = SystemClock.uptimeMillis();
            }
            Bitmap bitmap1 = getUploadBitmap();
            if(bitmap1 == null){
                return;
            }
            int w = bitmap1.getWidth();
            int h = bitmap1.getHeight();
            // The icon is centred: on a 200 px tile with a 48 px icon, x = y = 76.
            float x = (getWidth() - w) / 2f;
            float y = (getHeight() - h) / 2f;
            canvas.save();
            canvas.translate(x, y);
            // one full turn every DURATION ms
            float rotate = (SystemClock.uptimeMillis() - mStartTime) % DURATION * 360 / (float) DURATION;
            // Rotating about the icon's own centre after the translate keeps it in place; 1000 ms
            // into the animation, 1000 % 800 = 200 gives 200 * 360 / 800 = 90 degrees.
            mMatrix.setRotate(rotate, w / 2f, h / 2f);
            canvas.drawBitmap(bitmap1, mMatrix, mPaint);
            canvas.restore();
            invalidate();
            return;
        } else if(mFlag == STATUS_FAIL) {
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(mRect, mPaint1);
            Bitmap failBitmap = getFailBitmap();
            if(failBitmap == null) {
                return;
            }
            canvas.drawBitmap(failBitmap,(getWidth() - failBitmap.getWidth())/2f,(getHeight() - failBitmap.getHeight())/2f,mPaint);
        } else if(mFlag == STATUS_CHECKING) {
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(mRect, mPaint1);
            Bitmap checkingBitmap = getCheckingBitmap();
            if(checkingBitmap == null) {
                return;
            }
            canvas.drawBitmap(checkingBitmap,(getWidth() - checkingBitmap.getWidth())/2f,(getHeight() - checkingBitmap.getHeight())/2f,mPaint);
        } else if(mFlag == STATUS_UPLOAD_FAIL){
            mRect.set(0, 0, getWidth(), getHeight());
            canvas.drawRect(mRect, mPaint1);
            Bitmap bitmap1 = getUploadFailBitmap();
            if(bitmap1 == null) {
                return;
            }
            canvas.drawBitmap(bitmap1,(getWidth() - bitmap1.getWidth())/2f,(getHeight() - bitmap1.getHeight())/2f,mPaint);
        }
        // Reached in each non-uploading state whose icon was drawn, so the next upload restarts
        // the spinner from 0 degrees; STATUS_SUCESS draws only the loaded image.
        mStartTime=-1;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects registering the same subscriber twice; any such exception is printed
        // and ignored, so a repeated attach does not crash.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CoverUploadEvent event){
        // Runs on the main thread. Every registered tile receives each event, so the local path
        // comparison picks the tile whose file it was; a tile with no file ignores all events.
        if(TextUtils.equals(BroadcastActions.insertCoverSuccessAction,event.getAction())){
            if(mCacheFile != null && TextUtils.equals(event.getPath(),mCacheFile.localPath)) {
                insertAction(event.getStatus());
            }
        }else if(TextUtils.equals(BroadcastActions.uploadCoverSuccessAction,event.getAction())){
            if(mCacheFile != null && TextUtils.equals(event.getPath(),mCacheFile.localPath)) {
                notification(event.getStatus());
            }
        }
    }
    @Override
    public void onDetachedFromWindow() {
        // Unregistering on detach stops a tile that has left the window from receiving upload
        // events and keeps EventBus from holding on to it.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Posts the uploaded file's server id to the cover endpoint on a background thread and reports
     * the outcome through an insertCoverSuccessAction event.
     */
    class UploadToCloudTask extends LoochaAsyncTask<Void, Void, Integer> {
        CacheFile cacheFile;
        public UploadToCloudTask(CacheFile cacheFile){
            this.cacheFile = cacheFile;
        }
        @Override
        protected Integer doInBackground(Void... params) {
            return uploadCover(params);
        }
        protected Integer uploadCover(Void... params) {
            HashMap map = new HashMap<>();
            map.put("user_id", LoochaCookie.getLoochaUserId());
            IdList idList = new IdList();
            idList.ids.add(Long.valueOf(ConvertUtil.stringToLong(cacheFile.serverId)));
            try{
                if(file_ids == null) {
                    file_ids = new ArrayList<>();
                }
                // a file id already submitted is not sent again
                if(file_ids.contains(cacheFile.serverId)){
                    // A duplicate returns 0, so it is reported as a success without contacting the
                    // server, and responseAnchorCover keeps its earlier value.
                    return 0;
                } else {
                    // The id is recorded before the request, so a second task started in the
                    // meantime is stopped by the check above.
                    file_ids.add(cacheFile.serverId);
                }
                CampusLiveResponse response = NewBaseProcessor.postToCloud(map, UrlConstant.videoCover, idList, CampusLiveResponse.class);
                // Status "0" means success; the first cover in the response, if there is one, is
                // kept in responseAnchorCover for insertAction to hand to the listener.
                if(TextUtils.equals(response.getStatus(), "0")){
                    if(response.anchorCoverObj != null && response.anchorCoverObj.list != null && !response.anchorCoverObj.list.isEmpty()){
                        responseAnchorCover = response.anchorCoverObj.list.get(0);
                    }
                    return 0;
                } else {
                    return -1;
                }
            } catch (ConnectException e) {
                // Connection and HTTP failures all return -1; other exceptions are not caught
                // here.
                e.printStackTrace();
                return -1;
            } catch (HttpException e) {
                e.printStackTrace();
                return -1;
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            reportCoverResult(status);
        }
        protected void reportCoverResult(Integer status){
            super.onPostExecute(status);
            // Failure removes the id from file_ids so reUpload can send it again; either outcome
            // is posted with this file's local path, so only the matching tile reacts.
            if(status == 0) {
                EventBus.getDefault().post(new CoverUploadEvent(BroadcastActions.insertCoverSuccessAction,STATUS_SUCESS,cacheFile.localPath));
            } else {
                if(file_ids != null) {
                    file_ids.remove(cacheFile.serverId);
                }
                EventBus.getDefault().post(new CoverUploadEvent(BroadcastActions.insertCoverSuccessAction,STATUS_UPLOAD_FAIL,cacheFile.localPath));
            }
        }
    }
    /**
     * Uploads the local file synchronously on a background thread and stores the returned file id
     * in cacheFile.serverId for the cover step to use.
     */
    class UploadFileTask extends LoochaAsyncTask<Void, Void, Integer> {
        CacheFile cacheFile;

        public UploadFileTask(CacheFile cacheFile) {
            this.cacheFile = cacheFile;
        }
        @Override
        protected Integer doInBackground(Void... params) {
            return uploadFile(params);
        }
        protected Integer uploadFile(Void... params) {
            try {
                // cacheFile is the same object that doUploadImages stored in mCacheFile, so the
                // new serverId and locate set here are what a later reUpload reads when it decides
                // to skip this step.
                long fileId = ConvertUtil.stringToLong(CacheFileUploader.uploadSyncFile(cacheFile, false).file_id);
                cacheFile.serverId = String.valueOf(fileId);
                cacheFile.locate = 1;
            } catch(HttpRequestStatusException e){
                e.printStackTrace();
                // Failures map to the parsed status code, the HttpException code, or -1 for a
                // failed connection; 0 is returned only after the id has been stored.
                return ConvertUtil.stringToInt(e.getStatusCode());
            } catch (HttpException e) {
                e.printStackTrace();
                return e.getCode();
            } catch (ConnectException e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer status) {
            reportFileResult(status);
        }

        protected void reportFileResult(Integer status) {
            super.onPostExecute(status);
            // A non-zero status becomes STATUS_UPLOAD_FAIL and zero becomes STATUS_SUCESS, both
            // posted under uploadCoverSuccessAction so that onMessageEvent routes them to
            // notification.
            if(status != 0) {
                EventBus.getDefault().post(new CoverUploadEvent(BroadcastActions.uploadCoverSuccessAction, STATUS_UPLOAD_FAIL, cacheFile.localPath));
            } else {
                EventBus.getDefault().post(new CoverUploadEvent(BroadcastActions.uploadCoverSuccessAction, STATUS_SUCESS, cacheFile.localPath));
            }
        }
    }

    /**
     * Receives the upload outcome: onUploadSuccess after the cover step succeeds, with an anchor
     * cover that may be null, and onUploadStatus when either step fails, always with STATUS_FAIL
     * from this class; anchorId is null unless setmAnchorId was called.
     */
    public interface UploadListener {
        void onUploadSuccess(CacheFile cacheFile, Long anchorId, AnchorCover anchorCover);
        void onUploadStatus(CacheFile cacheFile, int status,Long anchorId);
    }
}
