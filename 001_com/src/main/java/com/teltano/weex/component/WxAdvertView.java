/*
 * Weex component hosting an AdvertView whose ads come from a comma-separated "adsource" prop. Ad
 * data may arrive before or after the host view exists, so it is kept in adDatas and applied in
 * both places. A startAnimation call from JS is deferred while the activity is paused and replayed
 * on resume. Ad clicks reach JS as the global event "signToday".
 */
package com.teltano.weex.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.ui.view.AdvertView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class WxAdvertView extends WXComponent<RelativeLayout> implements AdvertView.ClickListener {

    private AdvertView mWxAdvertImageView;
    /**
     * Bound to the main looper, so the delayed restart runs on the UI thread whatever thread posts
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean needResumeAnimation;
    private boolean adViewPaused;
    /**
     * Result of splitting adsource, e.g. "a,b" gives {"a","b"}; an empty or null prop leaves the
     * previous value.
     */
    private String[] adDatas;

    public WxAdvertView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected AdvertView initComponentHostView(@NonNull Context context) {
        mWxAdvertImageView = new AdvertView(context, this);
        mWxAdvertImageView.resetAd();
        if(adDatas != null){
            mWxAdvertImageView.setAdData(adDatas);
        }
        return mWxAdvertImageView;
    }

    @Override
    protected MeasureOutput measure(int width, int height) {
        MeasureOutput measure = super.measure(width, height);
        calculateScale(measure.width);
        return measure;
    }

    /**
     * Scales against a 470-pixel-wide design: a measured width of 940 gives 2.0 for showGoldIcon,
     * while a zero width or a view not yet created is skipped.
     */
    private void calculateScale(int width){
        float materialWidth = 470f;
        float scaleX = width*1.0f/materialWidth;
        if(mWxAdvertImageView != null && scaleX > 0){
            mWxAdvertImageView.showGoldIcon(scaleX);
        }
    }

    @WXComponentProp(name = "adsource")
    public void setData(String data){
        if(!TextUtils.isEmpty(data)){
            adDatas = data.split(",");
            if(mWxAdvertImageView != null){
                mWxAdvertImageView.setAdData(adDatas);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void startAnimation(){
        // While paused, only the request is recorded in needResumeAnimation, and onActivityResume
        // performs it.
        if(!adViewPaused){
            needResumeAnimation = false;
            if(mWxAdvertImageView != null){
                mWxAdvertImageView.resetAd();
                mWxAdvertImageView.startAnimation();
                mWxAdvertImageView.startImageLoading();
            }
        }else{
            needResumeAnimation = true;
        }
    }

    private void callGlodeEvent(int id){
        Map<String, Object> map = new HashMap<>();
        // The id goes to JS as a string, with load always true.
        map.put("id",String.valueOf(id));
        map.put("load", true);
        getInstance().fireGlobalEventCallback("signToday",map);
    }

    @Override
    public void clickAdvert(int id) {
            callGlodeEvent(id);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Only a resume that follows onActivityPause restarts a deferred animation; it runs 200 ms
        // later on the main thread and checks the view again, because the view can be gone by
        // then.
        if(adViewPaused){
            adViewPaused = false;
            if(needResumeAnimation){
                needResumeAnimation = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mWxAdvertImageView != null){
                            mWxAdvertImageView.resetAd();
                            mWxAdvertImageView.startAnimation();
                            mWxAdvertImageView.startImageLoading();
                        }
                    }
                },200);
            }
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        adViewPaused = true;
    }
}
