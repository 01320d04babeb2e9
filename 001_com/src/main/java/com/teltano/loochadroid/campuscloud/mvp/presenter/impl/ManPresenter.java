/*
 * Shows a user's cover: it takes a CoverInfo or a userId from the launching intent, shows a
 * placeholder page and fetches the cover over HTTP with CoverInfoLoader, and onCoverLoaded hands
 * the result to the view. setKeyword turns cover text into an HTML file through HtmlLoader.
 * onHtmlLoaded loads that file into the view once, guarded by htmlLoaded, and keeps the image list
 * used for previews. Once the generated page finishes, the page reports its width through the JS
 * bridge; if the stored image width changes, the HTML is rebuilt. While logged out, the presenter
 * listens on EventBus and refetches the cover after a login.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.HsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CoverView2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.provider.processor.CoverInfoProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.util.WebContentUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.teltano.mvp.presenter.IPresenter;

public class ManPresenter<V extends CoverView2> extends BaseWebPresenter<V> implements HsPresenter<V> {

    /**
     * Null until it arrives in the intent or from onCoverLoaded; setKeyword, onSubmit and the
     * width callback read its fields, so they need it set.
     */
    CoverInfo cover;
    String userId;
    /**
     * Second element of HtmlLoader's result, handed to previewImage with the tapped URL; also
     * copied from a restored cached presenter.
     */
    String imageUrls;
    /**
     * Keeps the generated page from being loaded into the view more than once until it is reset;
     * onPageFinished only asks for the width while it is true.
     */
    boolean htmlLoaded = false;

    @Override
    public boolean isDispatchEnabled() {
        return false;
    }


    @Override
    public void initUIData() {
        // Cleared on each init so the first generated page can be shown again.
        htmlLoaded = false;
        Intent intent = getContext().getIntent();
        cover = (CoverInfo) intent.getSerializableExtra("cache_element");


        // With no cover in the intent, userId must come as an extra; if it is empty, the activity
        // finishes before super.initUIData and nothing else is set up.
        if (null==cover) {
            userId = intent.getStringExtra("userId");

            if (TextUtils.isEmpty(userId)) {
                getContext().finish();
                return;
            }
        } else {
            userId= String.valueOf(cover.userId);
        }
        super.initUIData();

        // Placeholder page; onPageFinished ignores URLs ending in empty.html, so it never triggers
        // the width callback.
        getView().setCoverUrl("file:///android_asset/empty.html");
        getView().setCover(cover);
        Bundle args = new Bundle();
        args.putString("userId", userId);
        // Fetches CoverInfo for userId in the background; the result comes back through
        // CoverInfoLoader.onLoadFinished to onCoverLoaded.
        restartLoader(R.id.id_query_cover_figure, args, new CoverInfoLoader(getContext(), this));

        // Subscribes only while logged out, so a later login success reruns the same query.
        if (!LoochaCookie.isLoggedIn()){
            try {
                EventBus.getDefault().register(this);
            }catch (Exception e){}

        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String action) {
        // Events arrive as plain action strings; only the login success action refetches the
        // cover.
        if (TextUtils.equals(action, BroadcastActions.loginSuccessAction)){
            Bundle args = new Bundle();
            args.putString("userId", userId);
            restartLoader(R.id.id_query_cover_figure, args, new CoverInfoLoader(getContext(), this));
        }
    }
    @Override
    public JScriptObjectInterface createJsInterface() {
        return new CoverJScriptObjectInterface((Activity) getContext(), ((CoverView2) getView()).getContentWebView() , isNeedJsInterface());
    }

    final class CoverJScriptObjectInterface extends JScriptObjectInterface {
        public CoverJScriptObjectInterface(Activity context, WebView webView ,boolean isCacheText) {
            super(context, webView,isCacheText);
        }

        @JavascriptInterface
        public void manImage(String imageUrl) {
            // Passes the tapped image together with the full image list from HtmlLoader, so the
            // preview can page through all of them.
            previewImage(imageUrl, imageUrls);
        }

        @JavascriptInterface
        public void playMusic(String downloadUrl) {
            // The download URL is ignored; a toast is shown instead.
            ToastHelper.showToastWithDuration(ManPresenter.this.getContext(), R.string.str_sj, Toast.LENGTH_SHORT, 1);
        }

        @JavascriptInterface
        public void playVideo(final String videoPath) {
            if (!TextUtils.isEmpty(videoPath)) {
                GalleryLauncher.playVideo(ManPresenter.this.getContext(), Uri.parse(videoPath), videoPath, false);
            }
        }

        @JavascriptInterface
        public void getContentWidth(String width) {
            // The width comes from window.innerWidth, sent by the script in onPageFinished. When
            // saveImageMaxWidth returns true, htmlLoaded is cleared and the HTML is rebuilt from
            // cover.text, so the new page replaces the old one.
            int imageMaxWidth = ConvertUtil.stringToInt(width);
            if (WebContentUtil.saveImageMaxWidth(imageMaxWidth)) {
                //reset
                htmlLoaded = false;
                // Bridge methods run off the UI thread, so the loader is restarted from a posted
                // runnable.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setKeyword(cover.text);
                    }
                });

            }
        }
    }


    void onCoverLoaded(Loader<EntityWrapper<CoverInfo>> loader,EntityWrapper<CoverInfo> data){
        // Destroying the loader first stops a repeat delivery of the same result. Only status "0"
        // with an entity counts as success; any other reply ends the activity.
        destroyLoader(loader.getId());
        if ("0".equals(data.getStatusCode()) && data.getEntity() != null) {
            cover = data.getEntity();
            getView().setCover(cover);
        } else {
            getContext().finish();

        }
    }
    @Override
    public void setKeyword(String keyword) {
        Bundle args = new Bundle();
        args.putString("message_text", keyword);
        // The file name joins type, issue and userId; for example, type 1, issue 5 and user 42
        // give cover_1_5_42.html, the same name onSubmit looks for.
        args.putString("name", "cover_" + cover.type + "_" + cover.issue + "_" + cover.userId + ".html");
        restartLoader(R.id.id_process_html_data, args, new HtmlLoader(getContext(),this));
    }
    @Override
    public void onSubmit() {
        // Loads an HTML file already saved under this cover's name, at most once.
        String htmlUrl = FileUtils.findHtmlFile("cover_" + cover.type + "_" + cover.issue + "_" + cover.userId + ".html");
        if (!TextUtils.isEmpty(htmlUrl) && !htmlLoaded) {
            htmlLoaded = true;
            getView().setCoverUrl(htmlUrl);

        }
    }

    void onHtmlLoaded(Loader<Pair<String,String>> loader,Pair<String,String> data){
        destroyLoader(loader.getId());
        // HtmlLoader returns null when the text or the produced HTML is empty; the page and
        // imageUrls then stay as they were.
        if (data != null) {
            if (!htmlLoaded) {
                htmlLoaded = true;
                getView().setCoverUrl(data.first);
            }
            // Updated on every delivery, even when the page itself is not replaced.
            imageUrls = data.second;
        }
    }

    @Override
    public void onPageCacheRestored(com.teltano.mvp.presenter.content.BasePresenter presenter) {
        // The cached presenter is cast to ManPresenter; its image list is taken only if it is
        // non-empty.
        ManPresenter man =(ManPresenter)presenter;
        if (man != null && !TextUtils.isEmpty( man.imageUrls)){
            imageUrls = man.imageUrls;
        }
    }
    static class HtmlLoader extends PresenterDataLoader<Pair<String,String>, ManPresenter> {

        public HtmlLoader(Context context, ManPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Pair<String,String> loadInBackground() {
            return prepareHtml();
        }

        @Override
        public void onLoadFinished(Loader<Pair<String,String>> loader, Pair<String,String> data) {
            deliverHtml(loader, data);
        }

        /**
         * Adds paragraph and body top padding, then processes images, which gives the HTML plus
         * image info. Video and audio are processed twice, with true and then false, before the
         * HTML is saved under "name". Returns (file path, image info).
         */
        public Pair<String,String> prepareHtml() {
            String content;
            Bundle args = getBundleArgs();
            content = args.getString("message_text");
            String name = args.getString("name");
            if (!TextUtils.isEmpty(content)) {
                // Reads the stored maximum width before images are processed, so a width saved by
                // getContentWidth takes effect.
                WebContentUtil.loadImageMaxWidth();
                Pair<String,String> imageInfo = WebContentUtil.processImages(WebContentUtil.addBodyTopPadding(WebContentUtil.addParagraphPadding(content)));
                String html = WebContentUtil.processVideoAndAudio(imageInfo.first, true);
                html = WebContentUtil.processVideoAndAudio(html, false);
                if (!TextUtils.isEmpty(html)) {
                    String path = FileUtils.saveHtmlToFile(html, name);
                    return new Pair<>(path,imageInfo.second);
                }
            }
            return null;
        }

        public void deliverHtml(Loader<Pair<String,String>> loader,Pair<String,String>  html){
            getPresenter().onHtmlLoaded(loader,html);
        }
    }

    /**
     * doHTTPDataLoadingTask returns the bare CoverInfo, while onLoadFinished receives it wrapped
     * with a status code.
     */
    static class CoverInfoLoader extends HTTPDataLoader<CoverInfo, IPresenter> {

        public CoverInfoLoader(Context context, ManPresenter presenter) {
            super(context, presenter);
        }

        public CoverInfo fetchCoverInfo() throws ConnectException,
                HttpException, HttpRequestStatusException {
            String userId = getBundleArgs().getString("userId");
            CoverInfoProcessor processor = ProcessorFactory.getProcessor(CoverInfoProcessor.class);
            return processor.getCoverInfo(userId);
        }

        @Override
        public CoverInfo doHTTPDataLoadingTask()
                throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchCoverInfo();
        }
        /**
         * The presenter is cast back to ManPresenter to reach the package-private onCoverLoaded.
         */
        @Override
        public void onLoadFinished(Loader<EntityWrapper<CoverInfo>> loader, EntityWrapper<CoverInfo> data){
            ((ManPresenter)getPresenter()).onCoverLoaded(loader,data);

        }
    }

    @Override
    protected boolean needPageDataCache() {
        return true;
    }

    @Override
    protected String getFileCacheStorePageName() {
        // Cache key: with a cover, for example, <class name>_cover_1_5_42; without one, <class
        // name>_cover_ followed by the userId.
        return null!=cover? getClass().getName()+"_cover_"+cover.type+"_"+cover.issue+"_"+cover.userId:getClass().getName()+"_cover_"+userId;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Asks for the content width only for the generated page, not the placeholder, and only
        // after htmlLoaded is set; the answer comes back through getContentWidth.
        if(!TextUtils.isEmpty(url) && !url.endsWith("empty.html") && htmlLoaded){
            view.loadUrl("javascript:window.mobile_Android.getContentWidth(window.innerWidth);");
        }
    }
}
