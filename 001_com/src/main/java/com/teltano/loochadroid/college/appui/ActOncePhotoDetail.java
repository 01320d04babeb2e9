/*
 * Shows one photo that can be viewed only while a finger is held on the screen, and closes the
 * screen when the finger lifts or after a five-second countdown. onCreate binds the views, makes
 * this activity the callback for the expand animation, the back button and the touch layer, and
 * then attaches the presenter. The presenter calls setExpandBounds to start the expand animation.
 * When the animation reports state 1, loadImage fetches the presenter's URL through Picasso.
 * Results come back as handler message 2 and are applied by onImageLoaded, which sets photoLoaded.
 * After that, a touch reveals the photo and starts a CountdownThread that posts message 1 once a
 * second.
 */
package com.teltano.loochadroid.college.appui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.ExpandAnimator.ExpandAnimCallback;
import com.teltano.loochadroid.college.mvp.presenter.OncePhotoPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.OncePhotoPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.OncePhotoView;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.picasso.Target;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.ExpandImageView;

public class ActOncePhotoDetail extends ActSlidingBase<OncePhotoPresenter<OncePhotoView>> implements View.OnClickListener,View.OnTouchListener,ExpandAnimCallback,OncePhotoView{

    /**
     * Gates onTouch, so touches do nothing until onImageLoaded has applied a result for the
     * current URL.
     */
    private boolean photoLoaded = false;

    private ExpandImageView expandView;
    private LoadableImageView photoView;
    private ImageView backButton;
    private TextView timeText;
    private RelativeLayout alertTextGroup;
    private RelativeLayout progressGroup;
    private ProgressBar progressBar;
    private View touchView;
    /**
     * Loop condition of CountdownThread; stopCountdown clears it so the thread ends after its
     * current sleep.
     */
    boolean timerRunning = true;
    /**
     * Set only by onStateChanged(1); until then loadImage returns without starting a request.
     */
    private boolean readyToLoad = false;
    /**
     * Remaining viewing time in milliseconds: startCountdown sets it to 5000 and each handler
     * message 1 subtracts 1000.
     */
    int countdownMillis;
    /**
     * Written from the Picasso callbacks and read in onImageLoaded; null there means photoView
     * loads the URL itself.
     */
    Bitmap loadedBitmap;
    /**
     * Holds the target of the latest request in the activity; each loadImage call replaces it.
     */
    private Target picassoTarget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentBackground(0);


        // The body layout must be set before the findViewById calls below, or they find nothing.
        setBodyLayout(R.layout.layout_once_photo);
        expandView = (ExpandImageView)findViewById(R.id.id_once_expand_iv);
        photoView = (LoadableImageView)findViewById(R.id.id_once_iv);
        backButton = (ImageView)findViewById(R.id.id_once_back);
        timeText= (TextView)findViewById(R.id.id_once_time_num);
        alertTextGroup = (RelativeLayout)findViewById(R.id.id_once_alert_text);
        progressGroup = (RelativeLayout)findViewById(R.id.id_once_progress_group);
        progressBar = (ProgressBar)findViewById(R.id.id_once_progress);
        touchView = findViewById(R.id.id_once_touch_view);

        expandView.setAnimCallBack(this);
        backButton.setOnClickListener(this);
        touchView.setOnTouchListener(this);

        // The presenter is attached after every view field is bound, so presenter callbacks such
        // as setExpandBounds find the views ready.
        attachPresenter(new OncePhotoPresenterImpl());
    }

    @Override
    protected int getThemeId() {
        // A translucent theme with no title bar keeps the screen underneath visible around the
        // expanding image.
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    protected View getTopAreaView() {
        return  findViewById(R.id.id_once_top_area);
    }

    /**
     * Loading progress is shown through progressGroup in loadImage and onImageLoaded, so this
     * callback does nothing.
     */
    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener here; its id goes to the presenter, which
        // decides what to do.
        getPresenter().handleClick(v.getId());
    }

    @Override
    public void onStateChanged(int state) {
        // Only state 1 from the expand view enables loading. If the presenter already has a URL,
        // loading starts now; otherwise a later loadImage call from the presenter starts it.
        if(state == 1){
            readyToLoad = true;
            if(!TextUtils.isEmpty(getPresenter().getPhotoUrl())){
                loadImage();
            }

        }
    }

    @Override
    public void setExpandBounds(int left, int top, int right, int bottom, int thumbWidth,
                                int thumbHeight, int imgWidth, int imgHeight, int targetLeft, int targetTop, String photoUrl, int rotateDegree) {
        expandView.setExpandInfo(left,top,right,bottom,thumbWidth,thumbHeight,imgWidth,imgHeight,targetLeft,targetTop,photoUrl,rotateDegree);
        try{
            // If the expand animation cannot start, the activity finishes instead of staying on a
            // screen with no image.
            expandView.startExpand(1);
        }catch (Exception e){
            closePhoto();
        }
    }

    @Override
    public void closePhoto() {
        finish();
    }

    @Override
    public void loadImage() {
        if(readyToLoad){
            progressGroup.setVisibility(View.VISIBLE);
            String url = getPresenter().getPhotoUrl();
            picassoTarget = createTarget(url);
            // The result goes to a Target rather than straight into a view, so onImageLoaded
            // decides how it is shown.
            Picasso.getInstance().loadUrl(url).noFade().noPlaceholder().into(picassoTarget);
        }

    }

    /**
     * Picasso callback for one URL. It keeps the bitmap only while that URL is still current, and
     * on success or failure posts what=2 with the URL, so onImageLoaded runs on the handler's
     * thread and can ignore results for a URL that has since changed.
     */
    private Target createTarget(final String url) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Drawable drawable,
                    Bitmap bitmap, Picasso.LoadedFrom from
                    ) {
                if (TextUtils.equals(url, getPresenter().getPhotoUrl())) {
                    loadedBitmap = bitmap;
                }
                postLoaded(url);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                if (TextUtils.equals(url, getPresenter().getPhotoUrl())) {
                    loadedBitmap = null;
                }
                postLoaded(url);
            }
        };
    }

    /**
     * Sends message 2 with the URL stored under "url", the key that case 2 of the handler reads
     * back.
     */
    private void postLoaded(String url) {
        Message msg = new Message();
        msg.what = 2;
        Bundle b = new Bundle();
        b.putString("url", url);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public void onImageLoaded(String url){
        // Results for a URL other than the presenter's current one are dropped. If no bitmap was
        // kept, because the load failed, photoView gets one more try through its own load. Either
        // way the progress is hidden, the alert text is shown and touches are unlocked.
        if(TextUtils.equals(url,getPresenter().getPhotoUrl())){
            if(loadedBitmap != null){
                photoView.setImageBitmap(loadedBitmap);
            }else {
                photoView.load(url);
            }
            progressGroup.setVisibility(View.GONE);
            alertTextGroup.setVisibility(View.VISIBLE);
            photoLoaded = true;
        }
    }

    /**
     * Created while the activity is constructed, so messages are handled on the main thread, where
     * the view updates in this class are made.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // Worked example: 5000 becomes 4000 and shows "4"; the following ticks show 3,
                    // 2 and 1; the fifth tick reaches 0 and calls stopCountdown, closing the photo
                    // about five seconds after the touch.
                    countdownMillis -= 1000;
                    if(countdownMillis <= 0){
                        stopCountdown();
                    }else{
                        updateCountdown(countdownMillis/1000);
                    }
                    break;
                case 2:
                    Bundle b = msg.getData();
                    String url = b.getString("url");
                    onImageLoaded(url);
                    break;
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press shows the photo and starts the countdown. A lift or cancel closes the screen at
        // once. Returning false leaves the view's own touch handling in place.
        if(photoLoaded && v.getId() == R.id.id_once_touch_view) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showTimerViews();
                startCountdown();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopCountdown();
            }
        }
        return false;
    }

    /**
     * Switches from the expand animation view to the full photo and the countdown number, and
     * hides every other overlay.
     */
    private void showTimerViews(){
        timeText.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
        expandView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        alertTextGroup.setVisibility(View.GONE);
        progressGroup.setVisibility(View.GONE);
    }

    public void exitPhoto(){
        closePhoto();
    }

    public void startCountdown(){
        countdownMillis = 5000;
        new CountdownThread().start();
    }

    /**
     * Only sleeps and posts message 1 every second; all countdown arithmetic and view changes run
     * in the handler.
     */
    public class CountdownThread extends Thread{
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000L);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while(timerRunning);
        }
    }

    void stopCountdown(){
        // Pending ticks are removed first, so no queued message can decrement the count or update
        // the text after the screen starts closing.
        handler.removeMessages(1);
        timerRunning = false;
        exitPhoto();
    }

    public void updateCountdown(int time){
        timeText.setText(String.valueOf(time));
    }

    @Override
    protected int[] getPaddingOffset() {
        // The full-screen layout uses no padding or margin offset.
        return new int[]{0,0};
    }

    @Override
    protected int[] getMarginOffset() {
        return new int[]{0,0};
    }
}
