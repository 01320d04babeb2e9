/*
 * Shows a cover entry in a web view, refreshes its details from the server and renders its HTML
 * body through a cached file. onCreate reads the CoverInfo from the launching intent, shows it
 * right away and starts CoverInfoLoader, whose result replaces the cover through onCoverLoaded.
 * HTML goes through processHtml and HtmlDataLoader, which formats the text, saves it to a
 * per-cover file and hands back the file path and base URL to onHtmlLoaded. Once a real page
 * finishes loading, the page reports its width back through
 * CoverJScriptObjectInterface.getContentWidth, which can restart the HTML processing. The
 * htmlLoaded flag keeps the cached file and a freshly processed file from both being loaded into
 * the web view.
 */
package com.teltano.loochadroid.college.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.BaseWebPresenter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActCoverPeopleList;
import com.teltano.loochadroid.college.mvp.presenter.IManPresenter;
import com.teltano.loochadroid.college.mvp.view.ManView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.loader.BaseAsyncLoader;
import com.teltano.loochadroid.loader.BaseHttpLoader;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.loochadroid.provider.processor.CoverProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.WebContentUtil;
import com.teltano.loochadroid.util.JScriptObjectInterface;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.net.ConnectException;

public class ManPresenter<V extends ManView> extends BaseWebPresenter<V> implements IManPresenter<V> {

    /**
     * Set from the intent extra in onCreate and replaced by a successful server reply; its type,
     * issue and userId build both the HTML file name and the cache key.
     */
    CoverInfo cover;
    /**
     * True once a real page has been handed to the web view. loadCachedHtml and onHtmlLoaded load
     * only while it is false, and getContentWidth clears it so that reprocessed HTML can be loaded
     * again.
     */
    boolean htmlLoaded = false;
    /**
     * Base URL returned by processImages. It is passed to previewImage and carried over to a
     * recreated presenter by restoreState.
     */
    String baseUrl;
    /**
     * Reruns the cover query when the refresh broadcast arrives. onCreate registers it only when
     * no user is logged in.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), BroadcastActions.refreshAction)) {
                Bundle args = new Bundle();
                args.putString("userId", String.valueOf(cover.userId));
                startLoader(R.id.id_query_cover_figure, args, new CoverInfoLoader(getContext(), ManPresenter.this));
            }
        }
    };

    @Override
    public void onCreate() {
        htmlLoaded = false;
        // The activity must be a FragmentActivity launched with a CoverInfo under "cache_element";
        // the cast fails for any other context.
        cover = (CoverInfo) ((FragmentActivity) getContext()).getIntent().getSerializableExtra("cache_element");
        // Without a cover there is nothing to show, so the activity finishes and super.onCreate is
        // skipped; every later method reads cover fields.
        if (cover == null) {
            ((FragmentActivity) getContext()).finish();
            return;
        }
        super.onCreate();
        ((ManView) this.getView()).loadUrl("file:///android_asset/empty.html");
        ((ManView) this.getView()).showCover(cover);
        // The cover already passed in is shown first, and this request replaces it with server
        // data when onCoverLoaded receives status "0".
        Bundle args = new Bundle();
        args.putString("userId", String.valueOf(cover.userId));
        startLoader(R.id.id_query_cover_figure, args, new CoverInfoLoader(getContext(), this));

        // The receiver is registered only for users who are not logged in, so onDestroy has to
        // cope with a receiver that was never registered.
        if (!AccountManager.isLoggedIn()) {
            IntentFilter intentFilter = new IntentFilter(BroadcastActions.refreshAction);
            ((FragmentActivity) getContext()).registerReceiver(refreshReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered (the logged-in case), and the catch absorbs it.
        if (null != refreshReceiver)
            try {
                ((FragmentActivity) getContext()).unregisterReceiver(refreshReceiver);
            } catch (Exception e) {
            }
        super.onDestroy();
    }

    /**
     * Methods the page's JavaScript calls back into: image preview, media playback and width
     * reporting.
     */
    final class CoverJScriptObjectInterface extends JScriptObjectInterface {

        public CoverJScriptObjectInterface(Context a_context, WebView a_webView, boolean a_isGift) {
            super(a_context, a_webView, a_isGift);
        }

        public void manImage(String a_imageUrl) {
            previewImage(a_imageUrl, baseUrl);
        }

        /**
         * Shows a toast instead of playing the given URL.
         */
        public void playMusic(String a_mp3Url) {
            ToastUtil.showToast(ManPresenter.this.getContext(), R.string.str_sj, 0, 1);
        }

        public void playVideo(String a_mp4Url) {
            // An empty URL opens nothing; otherwise the URL goes to the video player under
            // "intent_url".
            if(!TextUtils.isEmpty(a_mp4Url)){
                Intent intent = new Intent(ManPresenter.this.getContext(), ActVideoPlayer.class);
                intent.putExtra("intent_url", a_mp4Url);
                CampusActivityManager.launchIntent(ManPresenter.this.getContext(), intent);
            }
        }

        /**
         * Only a changed saved width (saveImageMaxWidth returns true) triggers reprocessing, so
         * the reload in onPageFinished does not loop once the width is stable. For example, a
         * first report of 360 saves 360 and reprocesses, and a second report of 360 stops there.
         */
        public void getContentWidth(String a_contentWidth) {
            if (WebContentUtil.saveImageMaxWidth(DensityUtil.parseContentWidth(a_contentWidth))) {
                htmlLoaded = false;
                ManPresenter.this.processHtml(cover.text);
            }
        }
    }

    @Override
    public JScriptObjectInterface createJScriptObjectInterface() {
        return new CoverJScriptObjectInterface(getContext(), ((ManView) getView()).getWebView(), false);
    }

    /**
     * Destroying the loader first lets a later startLoader with the same id (for example from
     * refreshReceiver) run a new request. Any status other than "0", or an empty entity, keeps the
     * current cover.
     */
    void onCoverLoaded(Loader<EntityWrapper<CoverInfo>> loader, EntityWrapper<CoverInfo> a_info) {
        destroyLoader(loader.k());
        if ("0".equals(a_info.getStatusCode()) && a_info.getEntity() != null) {
            cover = a_info.getEntity();
            ((ManView) getView()).showCover(cover);
        }
    }

    @Override
    public void openPeopleList() {
        // Opens the people list and closes this screen.
        Intent l = new Intent(getContext(), ActCoverPeopleList.class);
        CampusActivityManager.launchIntent(getContext(), l);
        ((FragmentActivity) getContext()).finish();
    }

    @Override
    public void processHtml(String a_html) {
        Bundle args = new Bundle();
        args.putString("message_text", a_html);
        // The file name comes from type, issue and userId; type 1, issue 5, userId 42 gives
        // "cover_1_5_42.html", the same name loadCachedHtml looks up.
        args.putString("name", "cover_" + cover.type + "_" + cover.issue + "_" + cover.userId + ".html");
        startLoader(R.id.id_process_html_data, args, new HtmlDataLoader(getContext(), this));
    }

    @Override
    public void loadCachedHtml() {
        // Loads a previously saved file for this cover if one exists. An empty result or an
        // already loaded page leaves the web view unchanged.
        String content = FileUtils.findHtmlFile("cover_" + cover.type + "_" + cover.issue + "_" + cover.userId + ".html");
        if (!TextUtils.isEmpty(content) && !htmlLoaded) {
            htmlLoaded = true;
            ((ManView) this.getView()).loadUrl(content);
        }
    }

    /**
     * Runs the cover query off the main thread and returns the result to the owning presenter's
     * onCoverLoaded.
     */
    static class CoverInfoLoader extends BaseHttpLoader {

        public CoverInfoLoader(Context a_context, ManPresenter presenter) {
            super(a_context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onResult(loader, (EntityWrapper) o);
        }

        @Override
        public void onResult(Loader loader, EntityWrapper result) {
            ((ManPresenter) getPresenter()).onCoverLoaded(loader, result);
        }

        public CoverInfo loadCover() throws ConnectException, HttpException, HttpRequestStatusException {
            // The userId arrives as a string in the loader args, put there by onCreate or
            // refreshReceiver.
            return ProcessorFactory.getProcessor(CoverProcessor.class).queryCover((String) getArgs().getString("userId"));
        }

        @Override
        public Object doRequest() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadCover();
        }
    }

    /**
     * A null result (empty or formatted-away HTML) changes nothing. baseUrl is stored even when
     * the page was already loaded from cache, so image previews still get it.
     */
    void onHtmlLoaded(Loader<Pair<String, String>> loader, Pair<String, String> data) {
        destroyLoader(loader.k());
        if (data != null) {
            if (!htmlLoaded) {
                htmlLoaded = true;
                ((ManView) this.getView()).loadUrl(data.first);
            }
            baseUrl = data.second;
        }
    }

    /**
     * Formats HTML off the main thread and hands back (saved file path, base URL) to onHtmlLoaded.
     */
    static class HtmlDataLoader extends BaseAsyncLoader {

        public HtmlDataLoader(Context a_context, ManPresenter presenter) {
            super(a_context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            deliverResult(loader, (Pair) o);
        }

        public void deliverResult(Loader<Pair<String, String>> a_loader, Pair<String, String> data) {
            ((ManPresenter) getPresenter()).onHtmlLoaded((Loader<Pair<String, String>>) a_loader, data);
        }

        /**
         * Returns the saved file path and the base URL from processImages. It returns null for
         * empty input or when formatting leaves no content. processVideoAndAudio runs twice, first with
         * true, then with false.
         */
        public Pair<String, String> loadHtml() {
            String htmlContent = getArgs().getString("message_text");
            String fileName = getArgs().getString("name");
            if (!TextUtils.isEmpty(htmlContent)) {
                WebContentUtil.loadImageMaxWidth();
                Pair<String, String> result = WebContentUtil.processImages(WebContentUtil.addBodyTopPadding(WebContentUtil.addParagraphPadding(htmlContent)));
                String contentStr=WebContentUtil.processVideoAndAudio(WebContentUtil.processVideoAndAudio(result.first, true),false);
                if(!TextUtils.isEmpty(contentStr)) {
                    // The path returned by saveHtmlToFile is what onHtmlLoaded passes to loadUrl.
                    String filePath = FileUtils.saveHtmlToFile(contentStr, fileName);
                    return new Pair<String, String>(filePath, result.second);
                }
            }
            return null;
        }

        @Override
        public Object doLoad() {
            return loadHtml();
        }
    }

    @Override
    public void restoreState(final BasePresenter a_oldPresenter) {
        final ManPresenter oldPresenter = (ManPresenter) a_oldPresenter;
        // Keeps the base URL across presenter recreation; an empty old value leaves the current
        // one.
        if (null != oldPresenter && !TextUtils.isEmpty(oldPresenter.baseUrl)) {
            baseUrl = oldPresenter.baseUrl;
        }
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected String getCacheKey() {
        // For example, type 1, issue 5 and userId 42 give the class name followed by
        // "_cover_1_5_42", so each cover has its own cache entry.
        return this.getClass().getName() + "_cover_" + cover.type + "_" + cover.issue + "_" + cover.userId;
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The empty.html placeholder and pages loaded before htmlLoaded is set are skipped.
        // Otherwise the page passes its innerWidth to getContentWidth, which may reprocess the
        // HTML at the new width.
        if (!TextUtils.isEmpty(url) && !url.endsWith("empty.html") && htmlLoaded) {
            String javascript = "javascript:window.mobile_Android.getContentWidth(window.innerWidth);";
            view.loadUrl(javascript);
        }
    }
}
