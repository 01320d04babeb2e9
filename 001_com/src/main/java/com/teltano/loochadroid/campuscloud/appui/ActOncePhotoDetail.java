/*
 * Shows a view-once photo. The image is fetched with Glide after the presenter signals readiness,
 * and the user then holds the screen to see it for up to five seconds before the page closes.
 * SnapchatImagePresenter supplies the image key through getTitle and calls onProgress(1) to allow
 * loading. loadImage requests a bitmap, whose Glide callback posts message 2 to the main-thread
 * handler, which then calls showImage. Once photoLoaded is set, pressing the touch view starts a
 * thread that posts message 1 every second; the handler counts down from 5000 ms and closes at
 * zero. Lifting the finger closes the page early.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ViewCallback;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TitledValuePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SnapchatImagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OncePhotoView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.ExpandImageView;
import com.teltano.loochadroid.utils.FileUtils;

/**
 * 阅后即焚界面
 */

public class ActOncePhotoDetail extends ActSlidingBase<TitledValuePresenter<OncePhotoView>> implements View.OnClickListener,
        View.OnTouchListener ,ViewCallback,OncePhotoView{



    private LoadableImageView photoView;
    private ImageView backView;
    private TextView timeView;
    private RelativeLayout alertLayout;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private View touchView;
    /**
     * A single Glide target reused by loadImage. Both of its callbacks hand the result to the
     * handler, so the views are only touched on the main thread.
     */
    private com.bumptech.glide.request.target.Target glideTarget;
    /**
     * Written by the Glide callback and null after a failed load. In that case showImage falls
     * back to loading the url directly.
     */
    Bitmap bitmap;
    private boolean photoLoaded = false;    //用来确定是否图片已经加载完毕
    /**
     * Shared between the main thread and CountdownThread. Once it is cleared, the thread's loop
     * ends after its current sleep and tick.
     */
    boolean countdownRunning = true;
    private boolean readyToLoad = false;    //是否可以开始加载图片
    private boolean touchPressed = false;   //按下屏幕后为true，抬起时关闭页面
    int countdownMillis;                    //剩余毫秒数

    private ExpandImageView expandImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setSlideMode(0);


        setBodyLayout(R.layout.layout_once_photo);


        expandImageView = (ExpandImageView) findViewById(R.id.id_once_expand_iv);
        photoView = (LoadableImageView)findViewById(R.id.id_once_iv);
        backView = (ImageView)findViewById(R.id.id_once_back);
        timeView =(TextView)findViewById(R.id.id_once_time_num);
        alertLayout = (RelativeLayout)findViewById(R.id.id_once_alert_text);
        progressLayout = (RelativeLayout)findViewById(R.id.id_once_progress_group);
        progressBar = (ProgressBar)findViewById(R.id.id_once_progress);
        touchView = findViewById(R.id.id_once_touch_view);


        expandImageView.setAnimCallBack(this);


        backView.setOnClickListener(this);

        // When the bitmap arrives, the presenter's current key is attached to the message.
        // showImage uses it to discard the result if the key no longer matches.
        glideTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("url", getPresenter().getTitle());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                // Without a bitmap, showImage loads the url straight into the photo view.
                onResourceReady(null, null);
            }
        };
        touchView.setOnTouchListener(this);


        // The presenter is set last, after the views and glideTarget exist, because loadImage uses
        // both.
        setPresenter(new SnapchatImagePresenter());

    }

    @Override
    public int getThemeResId() {
        // A translucent theme with no title bar.
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    protected View getPaddingTarget() {
        return findViewById(R.id.id_once_top_area);
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Each tick removes 1000 ms. Starting from 5000, the first four ticks show 4,
                    // 3, 2 and 1, and the fifth tick reaches 0 and ends the page.
                    countdownMillis -= 1000;
                    if (countdownMillis <= 0) {
                        onCountdownEnd();           //关闭页面
                    } else {
                        setCountdownText(countdownMillis / 1000);
                    }
                    break;
                case 2:
                    Bundle b = msg.getData();
                    String url = b.getString("url");
                    showImage(url);
                    break;
            }
        }
    };

    class CountdownThread extends Thread {
        public void run() {
            // A do-while loop, so at least one tick is posted even if the flag is cleared during
            // the first sleep.
            do {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (countdownRunning);
        }
    }

    @Override
    public void onProgress(int maxProgress) {
        // Only the value 1 enables loading. If the image key is already known, loading starts now;
        // otherwise it waits for a later loadImage call.
        if (maxProgress == 1) {
            readyToLoad = true;
            if (!TextUtils.isEmpty(getPresenter().getTitle())) {
                loadImage();
            }
        }
    }

    //显示计时界面
    private void showCountdownView(){
        timeView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
        expandImageView.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
        alertLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

    }

    @Override
    public void notifyChanged() {

        // Closing the page is the single exit path for a back tap, an early release, the end of
        // the countdown and an animation failure.
        finish();
    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view's id (the back button) to the presenter's setTitleRes.
        getPresenter().setTitleRes(v.getId());
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0,0};
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0,0};
    }







    @Override
    public void startExpand(int startLeft, int startTop, int startWidth, int startHeight, int endLeft, int endTop, int endWidth, int endHeight, int iconWidth, int iconHeight, String url, int anim_duration) {
        expandImageView.startExpand(startLeft, startTop, startWidth, startHeight, endLeft, endTop, endWidth, endHeight, iconWidth, iconHeight, url, anim_duration);

        // If switching the expand view's animation mode throws any exception, the page is closed.
        try{
            expandImageView.setAnimMode(1);
        }catch (Exception e){
            notifyChanged();
        }
    }



    public void showImage(String url){
        // A result whose key differs from the presenter's current key is ignored.
        if(!TextUtils.equals(url, getPresenter().getTitle())){
            return;
        }
        if(bitmap != null){
            photoView.setImageBitmap(bitmap);
        }else{
            photoView.load(url);
        }
        // The progress group is swapped for the alert text. Setting photoLoaded is what lets
        // touches start the countdown.
        progressLayout.setVisibility(View.GONE);
        alertLayout.setVisibility(View.VISIBLE);
        photoLoaded = true;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored until the photo is loaded, and only touches on the touch view count.
        // Returning false leaves the event unconsumed.
        if(photoLoaded && v.getId() == R.id.id_once_touch_view){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                showCountdownView();
                startCountdown();
                touchPressed = true;
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                // touchPressed makes sure an up or cancel event only closes the page after a down
                // event was handled here.
                if(touchPressed) {
                    finishOnRelease();
                    touchPressed = false;
                }
            }
        }
        return false;
    }



    public void finishOnRelease(){
        countdownRunning = false;
        notifyChanged();
    }

    public void setCountdownText(int i){
        // Shows the remaining whole seconds as plain text.
        timeView.setText(i+"");
    }

    @Override
    public void loadImage() {
        // Does nothing until onProgress(1) has been received.
        if (readyToLoad) {
            progressLayout.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this).load(FileUtils.getDownloadUrl(getPresenter().getTitle())).asBitmap()
                    .into(glideTarget);
        }
    }

    public void startCountdown(){
        // Each press resets the window to 5000 ms and starts a new CountdownThread.
        countdownMillis = 5000;
        new CountdownThread().start();
    }

    void onCountdownEnd() {
        // Pending ticks are removed so none are handled after closing. Clearing the flag also
        // stops the thread's loop.
        handler.removeMessages(1);
        countdownRunning = false;
        finishOnRelease();
    }
}
