/*
 * Image view that uploads a CacheFile in the background and draws a spinning, failure or success
 * icon centred over its image. mFlag holds the state: -1 while uploading, 1 after a failure, 0
 * when done or idle. doUploadImages starts an UploadTask, and the task reports its result only as
 * a broadcast. The receiver, registered while the view is attached, matches that broadcast by
 * local path and turns it into a new mFlag and a redraw.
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
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;

/**
 *	上传图片
 */
public class UploadingImageView extends LoadableImageView {

	/**
	 * One full turn of the upload icon takes this many milliseconds.
	 */
	private static final long DURATION = 800L;
	private Bitmap mUploadBitmap;
	private Bitmap mSuccessBitmap;
	private Bitmap mFailBitmap;
	
	final Matrix mMatrix = new Matrix();
    
	public CacheFile mCacheFile;

	public UploadingImageView(Context context) {
		super(context);
		initUpload(context);
	}

	public UploadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUpload(context);
	}

	public UploadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUpload(context);
	}

	BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(BroadcastActions.uploadFileAction, action)) {
				String filePath = intent.getStringExtra("file_path");
				int status = intent.getIntExtra("upload_status", 0);
				long percent = intent.getLongExtra("upload_percent", 0);
				// Ignored while mFlag is 0, so a finished or idle view does not react. percent is
				// passed along but never used for drawing.
				if(mFlag != 0 && TextUtils.equals(filePath, mCacheFile.localPath)){
					UploadingImageView.this.notification(status, percent);
				}
			}
		}
	};

	/**
	 * Registers on attach and unregisters on detach. The bitmaps are decoded here so onDraw
	 * does not decode them on the first frame.
	 */
	private void initUpload(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		getUploadBitmap();
		getSuccessBitmap();
		getFailBitmap();
	}
	
	public boolean isFailed(){
		return mFlag == 1;
	}

	int mFlag = 0;

	private void notification(int flag, long percent) {
		mFlag = flag;
		invalidate();
	}

	Paint mPaint;
	/**
	 * -1 means no spin is in progress. It is reset whenever a frame is drawn outside the uploading
	 * state, so the next upload starts at 0 degrees.
	 */
	long mStartTime = -1;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mFlag == - 1){
			if(mStartTime == -1){
				mStartTime = SystemClock.uptimeMillis();
			}
			Bitmap bitmap = getUploadBitmap();
			final int width = bitmap.getWidth();
	        final int height = bitmap.getHeight();
	        
	        final float x = (getWidth() - width) / 2.0f;
	        final float y = (getHeight() - height) / 2.0f;
	        
	        canvas.save();
	        canvas.translate(x, y);
	        long now = SystemClock.uptimeMillis();
	        // Elapsed time wraps every 800 ms and maps to degrees: 200 ms after the start gives
	        // 90, and 1000 ms gives 90 again.
	        float value = ((now - mStartTime) % DURATION) * 360.0f / DURATION;
	        mMatrix.setRotate(value, width / 2.0f, height / 2.0f);
	        canvas.drawBitmap(bitmap, mMatrix, mPaint);
	        canvas.restore();		        
	        // Requests another frame, which keeps the spin going until mFlag changes.
	        invalidate();
		}else{
			if (mFlag == 1) {// 失败
				Bitmap bitmap = getFailBitmap();
				final float x = (getWidth() - bitmap.getWidth()) / 2.0f;
		        final float y = (getHeight() - bitmap.getHeight()) / 2.0f;
		        canvas.drawBitmap(bitmap, x, y, mPaint);
			} else if (mFlag == 0) {// 成功后
				Bitmap bitmap = getSuccessBitmap();
				final float x = (getWidth() - bitmap.getWidth()) / 2.0f;
		        final float y = (getHeight() - bitmap.getHeight()) / 2.0f;
		        canvas.drawBitmap(bitmap, x, y, mPaint);
			}
			mStartTime = -1;
		}
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			IntentFilter filter = new IntentFilter(
					BroadcastActions.uploadFileAction);
			// Registered on every attach and removed on detach, so only attached views receive
			// results.
			getContext().registerReceiver(uploadReceiver, filter);
		} catch (Exception e) {
		}
		// A result broadcast sent while the view was detached is missed, so if the file has
		// uploaded since, the view switches to success here.
		if (mFlag == -1 && mCacheFile != null && mCacheFile.hasUpload()) {
			mFlag = 0;
			invalidate();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (uploadReceiver != null) {
			try{
				getContext().unregisterReceiver(uploadReceiver);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		super.onDetachedFromWindow();
	}
	private Bitmap getUploadBitmap() {
		if (mUploadBitmap == null)
			mUploadBitmap = BitmapUtils
					.loadResourceBitmap(R.drawable.ic_fall_in_love_uploading);
		return mUploadBitmap;
	}

	private Bitmap getSuccessBitmap() {
		if (mSuccessBitmap == null)
			mSuccessBitmap = BitmapUtils
					.loadResourceBitmap(R.drawable.ic_fall_in_love_upload_success);
		return mSuccessBitmap;
	}
	private Bitmap getFailBitmap() {
		if (mFailBitmap == null)
			mFailBitmap = BitmapUtils
					.loadResourceBitmap(R.drawable.ic_fall_in_love_upload_fail);
		return mFailBitmap;
	}

	public void doUploadImages(CacheFile cacheFile) {
		// Resets to the success or idle state unless the new file has the same path as the current
		// one. An ongoing or failed upload of that same file keeps its state.
		if (cacheFile == null || cacheFile.hasUpload() || mCacheFile == null
				|| !TextUtils.equals(mCacheFile.localPath, cacheFile.localPath)) {
			mFlag = 0;
			invalidate();
		}
		this.mCacheFile = cacheFile;
		// Nothing starts for a null or already uploaded file, or while this view is already
		// uploading the same file. Setting -1 first blocks a second task.
		if (cacheFile != null && !cacheFile.hasUpload() && mFlag != -1) {
			mFlag = -1;
			new UploadTask(cacheFile).execute(2, new Void[0]);
		}
	}

   /**
    * Static, so it holds no reference to the view; the result reaches views only through the
    * broadcast.
    */
   static class UploadTask extends AsyncTasks.LoochaAsyncTask<Void, Void, Integer> {

	   CacheFile cacheFile;

	   public UploadTask(CacheFile cacheFile) {
		   this.cacheFile = cacheFile;
	   }

	   @Override
	   protected Integer doInBackground(Void... params) {
		   return uploadFile(params);
	   }

	   @Override
	   protected void onPostExecute(Integer result) {
		   sendResult(result);
	   }

	   /**
	    * Maps the outcome to a code: 0 on success, the parsed status code, the exception's own
	    * code, or -1 when the connection fails.
	    */
	   protected Integer uploadFile(Void... value) {
		   try {
			   // On success this writes the server's file (its id and address) into the shared CacheFile.
			   cacheFile.parserElement(CacheFileUploader.uploadSyncFile(cacheFile, false));

		   } catch (HttpRequestStatusException e) {
			   e.printStackTrace();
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

	   protected void sendResult(Integer result) {
		   super.onPostExecute(result);
		   // Any non-zero code is reported as status 1 (failed), and percent is always 100.
		   if(result != 0){
			   Intent mIntent = new Intent();
			   mIntent.setAction(BroadcastActions.uploadFileAction);
			   mIntent.putExtra("file_path", cacheFile.localPath);
			   mIntent.putExtra("upload_percent", (long) 100);
			   mIntent.putExtra("upload_status", 1);
			   LoochaApplication.getInstance().sendBroadcast(mIntent);
		   }else{
			   Intent mIntent = new Intent();//进度监听intent
			   mIntent.setAction(BroadcastActions.uploadFileAction);
			   mIntent.putExtra("file_path", cacheFile.localPath);
			   mIntent.putExtra("upload_percent", (long) 100);
			   mIntent.putExtra("upload_status", 0);
			   LoochaApplication.getInstance().sendBroadcast(mIntent);
		   }
	   }


}
}
