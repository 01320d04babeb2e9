/*
 * Full-view overlay that plays frame-by-frame PNG animations, each with an optional one-shot
 * sound. loadAnimation checks a hidden frame folder under LoochaCookie.LIVE_ANIM_PATH against a
 * stored frame count, then queues an AnimSequence. onDraw drops sequences whose time is up and
 * draws the first remaining one, letterboxed to fit the view. While any sequence remains, it
 * redraws every frameDelay ms. Frames come from Glide, and sounds come from one SoundPool whose
 * sample ids are cached by file path; release frees that pool.
 */
package com.teltano.loochadroid.live.mvp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScreenLiveAnimView extends View {

    /**
     * Queue of sequences. Only the head that has not expired is drawn, so later entries wait their
     * turn.
     */
    private List<AnimSequence> sequences = new ArrayList<AnimSequence>();
    /**
     * Milliseconds between the redraws requested at the end of onDraw.
     */
    private int frameDelay = 10;
    private Paint paint;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * True only while onDraw runs. A load that arrives during a draw sets invalidatePending
     * instead of invalidating.
     */
    private boolean drawing;
    private boolean invalidatePending;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    /**
     * Playback volume from 0 to 1, read once in init from the music stream's current-to-max ratio.
     * For example, 7 of 15 gives about 0.47.
     */
    private float volume;

    public ScreenLiveAnimView(Context context) {
        this(context, null);
    }

    public ScreenLiveAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Allows up to 10 simultaneous streams on the music stream type.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volume = (float) currentVolume / maxVolume;
        soundIds = new HashMap<String, Integer>();
    }

    public boolean loadAnimation(String frameDir, int frameDuration) {
        boolean result = false;
        // Frames live in a dot-prefixed folder named after frameDir, so "heart" maps to
        // LIVE_ANIM_PATH/.heart.
        File dir = new File(LoochaCookie.LIVE_ANIM_PATH, "." + frameDir);

        if (dir.exists() && dir.isDirectory()) {
            // Reads the expected frame count for frameDir with a default of 0. A count of 0 or
            // less leaves result false and queues nothing.
            int count = ApplicationUtil.getInt(LoochaApplication.getInstance(), frameDir,
                    "live_anim", 0);
            if (count > 0) {
                File[] fs = dir.listFiles();
                if (fs != null) {
                    // With fewer files than expected, for example 12 files for a count of 20,
                    // nothing is queued and result stays false. Extra files are accepted, since
                    // s.wav can sit in the same folder.
                    if (fs.length < count) {
                        // incomplete frame set: remove the partial files
                        for (int i = 0; i < fs.length; i++) {
                            try {
                                fs[i].delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The duration passed here is per frame. AnimSequence replaces a value of
                        // 0 or less with 40 ms.
                        AnimSequence sequence = new AnimSequence(dir.getPath(), count, frameDuration);
                        sequences.add(sequence);
                        if (drawing) {
                            invalidatePending = true;
                        } else {
                            // Only the first queued sequence has to start drawing. With more
                            // queued, an earlier load or onDraw has already scheduled a redraw,
                            // because onDraw keeps rescheduling while the queue is non-empty.
                            if (sequences.size() <= 1) {
                                invalidate();
                            }
                        }
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        Iterator<AnimSequence> it = sequences.iterator();
        while (it.hasNext()) {
            AnimSequence sequence = it.next();
            // Expiry is measured from the first call to getStartTime, which happens here on the
            // sequence's first draw. For example, 20 frames at 40 ms expire 800 ms later.
            if ((System.currentTimeMillis() - sequence.getStartTime()) >= sequence.getDuration()) {
                it.remove();
                continue;
            }
            // playSound guards itself with soundPlayed, so the sound starts at most once per
            // sequence.
            sequence.playSound();
            Bitmap bm = sequence.getCurrentFrame();
            if (bm != null) {
                int bmWidth = bm.getWidth();
                int bmHeight = bm.getHeight();
                int width = getWidth();
                int height = getHeight();
                srcRect.set(0, 0, bmWidth, bmHeight);
                // Fits the bitmap inside the view while keeping its aspect, comparing
                // cross-multiplied ratios. For a 1080x1920 view and a 500x500 bitmap, 1080*500 <
                // 1920*500, so h = 1080 and the frame spans y 420 to 1500.
                if (width * bmHeight > height * bmWidth) {
                    // The view is relatively wider than the bitmap, so the frame uses the full
                    // height and is centered horizontally.
                    float w = ((float) bmWidth) / bmHeight * height;
                    dstRect.set((int) ((width - w) / 2), 0, (int) ((width + w) / 2), height);
                } else {
                    float h = ((float) bmHeight) / bmWidth * width;
                    dstRect.set(0, (int) ((height - h) / 2), width, (int) ((height + h) / 2));
                }
                canvas.drawBitmap(bm, srcRect, dstRect, paint);
            }
            // At most one sequence is drawn per frame: the first one that has not expired.
            break;
        }
        drawing = false;
        // Reschedules while anything is queued, or when a load arrived during this draw.
        if (sequences.size() > 0 || invalidatePending) {
            invalidatePending = false;
            postInvalidateDelayed(frameDelay);
        }
    }

    /**
     * Frees the SoundPool shared by all sequences.
     */
    public void release() {
        soundPool.release();
    }

    class AnimSequence {
        private String dir;
        private int frameCount;
        private int frameDuration;
        /**
         * 0 means the sequence has not started yet. getStartTime sets it lazily.
         */
        private long startTime = 0;
        /**
         * Last bitmap Glide delivered. It is null until the first load completes, and onDraw draws
         * nothing while it is null.
         */
        Bitmap currentFrame = null;
        private boolean soundPlayed;

        public AnimSequence(String frameDir, int count, int duration) {
            this.dir = frameDir;
            frameCount = count;
            // A frame duration of 0 or less falls back to 40 ms, which is 25 frames per second.
            frameDuration = duration <= 0 ? 40 : duration;
            soundPlayed = false;
        }

        public long getStartTime() {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            return startTime;
        }

        public long getDuration() {
            // Total play time in ms, computed with int multiplication. For example, 20 frames at
            // 40 ms gives 800 ms.
            return frameDuration * frameCount;
        }

        public Bitmap getCurrentFrame() {
            // frames load asynchronously; the most recently loaded one is returned
            int index = (int) (System.currentTimeMillis() - startTime) / frameDuration % frameCount;
            // Frame files are named with three zero-padded digits, so index 7 loads 007.png. A new
            // Glide request is made on every draw.
            com.bumptech.glide.Glide.with(getContext()).load(new File(dir, String.format("%03d", index) + ".png")).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    currentFrame = resource;
                }
            });
            return currentFrame;
        }

        public void playSound() {
            try {
                // The flag is set before loading, so a slow load cannot lead to a second play.
                if (!soundPlayed) {
                    soundPlayed = true;
                    File sfile = new File(dir, "s.wav");
                    if (sfile.exists()) {
                        final String path = sfile.getAbsolutePath();
                        Integer sId = soundIds.get(path);
                        // Plays at once when a positive sample id is cached for this path.
                        // Otherwise it loads the file and plays it when loading completes.
                        if (ConvertUtil.returnInt(sId) > 0) {
                            soundPool.play(sId, volume, volume, 1, 0, 1f);
                        } else {
                            soundPool.load(sfile.getAbsolutePath(), 1);
                            // The listener belongs to the whole pool, so each new load replaces
                            // the previous listener. This one caches the sample id under the file
                            // path and then plays the sample.
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                                @Override
                                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                    try {
                                        soundIds.put(path, sampleId);
                                        soundPool.play(sampleId, volume, volume, 1, 0, 1f);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
