/*
 * Plays a frame-by-frame drawable animation, or shows one static frame, inside an ImageView.
 * Frames are driven from onDraw itself: each draw loads the current frame, centers it
 * horizontally, advances frameIndex and posts a delayed message. frameHandler answers that message
 * by invalidating, which calls onDraw again. setAnimationDrawable picks the frame set and restarts
 * the loop; stopAnimation and clearCallbacks drop pending messages.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.utils.BitmapUtils;

import java.text.MessageFormat;

public class FrameWaterfallLoadingImage extends ImageView {
	static int[] birdFrameIds  = null;
	static int[] mouthFrameIds = null;
	Bitmap frameBitmap;
	int frameIndex;
	Context context;
	boolean staticMode = false;
	Paint paint;
	boolean changingAnimation = false;
	int animationType = -1;

	public FrameWaterfallLoadingImage(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

   

	public FrameWaterfallLoadingImage(Context context) {
		super(context);
		init(context);
	}

 /**
  * defStyleAttr is dropped; this delegates to the two-argument constructor.
  */
 public FrameWaterfallLoadingImage(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

	private void init(Context context) {
		this.context = context;
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		// Frame ids are resolved by resource name once and kept in static arrays shared by all
		// instances; getIdentifier yields 0 for a name that does not exist.
		if (birdFrameIds == null) {
			birdFrameIds = new int[10];
			String packagename = getContext().getPackageName();
			for (int i = 0; i < birdFrameIds.length; i++) {
				String birdName = MessageFormat.format(
						"ic_bird_refreshing_{0}",
						String.format("%d", i + 1));
				int id = getResources().getIdentifier(birdName, "drawable",
						packagename);
				birdFrameIds[i] = id;
			}
		}

		if (mouthFrameIds == null) {
			mouthFrameIds = new int[5];
			String packagename = getContext().getPackageName();
			for (int i = 0; i < mouthFrameIds.length; i++) {
				String birdName = MessageFormat.format(
						"ic_brid_mouth_{0}", String.format("%d", i + 1));
				int id = getResources().getIdentifier(birdName, "drawable",
						packagename);
				mouthFrameIds[i] = id;
			}
		}
	}

	public void showStaticFrame(int frameId) {
		staticMode = true;
		frameBitmap = loadFrame(context, frameId);
		invalidate();
	}

	public Bitmap loadFrame(Context context,int frameId) {
		return BitmapUtils.loadResourceBitmap(frameId);
	}

	public boolean isAnimating(){
		return !staticMode;
	}


	public void stopAnimation(){
		animationType = -1;
		staticMode = true;
		frameHandler.removeCallbacksAndMessages(null);
	}
	public void setAnimationDrawable(int animationType) {

		// Requesting the running type returns early without resetting frameIndex; switching types
		// sets changingAnimation for the handler's filter.
		if(this.animationType != -1){
			if(animationType == this.animationType)
				{ 
					changingAnimation = false;	
					return;
				}
			else{
				changingAnimation = true;
				
			}
		}else{
			changingAnimation = false;
		}
		frameIndex = 0;
		staticMode = false;
		// 0: bird frames, 1: mouth frames
		switch (animationType) {
		case 0:
			   this.animationType = 0;		
			break;
		case 1:
			this.animationType = 1;	
			break;
		default:
			// Any other value leaves -1, which onDraw treats like static mode.
			this.animationType = -1;	
			break;
		}
		frameHandler.removeCallbacksAndMessages(null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {	
		// Clearing queued ticks first keeps at most one pending, however often the view redraws.
		frameHandler.removeCallbacksAndMessages(null);
		if (staticMode || animationType == -1) {
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				// The offset is computed in int before widening, so odd differences round down:
				// 101 - 50 gives 25.
				float left = (getMeasuredWidth() - frameBitmap.getWidth()) / 2;
				canvas.drawBitmap(frameBitmap, left, 0, paint);
			}
		} else {
			int frameId;
			// The modulo wraps the counter: frameIndex 12 with ten bird frames picks the third id.
			if(animationType == 0)
				frameId =  birdFrameIds[frameIndex % birdFrameIds.length];
			else 
				frameId =  mouthFrameIds[frameIndex % mouthFrameIds.length];
			frameBitmap = loadFrame(context, frameId);
			// A missing frame returns without posting a tick, so the loop halts until something
			// else invalidates.
			if (frameBitmap == null){ 
				return;
			}
			float left = (getMeasuredWidth() - frameBitmap.getWidth()) / 2;
			canvas.drawBitmap(frameBitmap, left, 0, paint);
			frameIndex++;
			// The message's what is the current type, which the handler compares against; bird
			// frames tick every 50 ms, mouth frames every 100 ms.
			frameHandler.sendEmptyMessageDelayed(animationType,(animationType == 0)? 50 : 100);

		}

	}

	Handler frameHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// While changingAnimation is set, only ticks of the current type trigger a redraw.
			if(!changingAnimation || msg.what == animationType)
				invalidate();
		}
	};

	public void clearCallbacks() {
		if (frameHandler != null) {
			frameHandler.removeCallbacksAndMessages(null);
		}
	}
}
