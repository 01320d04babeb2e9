/*
 * Presenter for a topic detail page built on ListDataPresenter. readIntentExtras fills message,
 * messageId and sourceFrom from the intent; initUIData then starts a RelevantTopicsLoader under
 * R.id.relevant_topics and sets the title from "topic_type". doNetDataLoadingTask picks between
 * listing themes and loading the topic's classify data depending on the loaded flag and page
 * index. onNetDataLoadFinished sends List entities to the view as themes and everything else to
 * the base class, and closes the page on status "2". The remaining methods turn view events into
 * intents or loaders; VoteTopicLoader reuses the relevant_topics loader id, so a vote replaces a
 * relevant-topics load still in progress.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActTagTopicList;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeDetailView;
import com.teltano.loochadroid.campuscloud.ui.ActSchoolmateTopicsList;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class TopicDetailPresenter extends ListDataPresenter<CacheThemeDetail, CacheThemeComment, ThemeDetailView> implements com.teltano.loochadroid.campuscloud.mvp.presenter.TopicDetailPresenter<ThemeDetailView> {

    /**
     * Defaults to 12 when the intent has no "_from" extra. It is passed on to
     * getTopicSmallClassify.
     */
    private int sourceFrom = 12;

    /**
     * Set once per presenter by checkTagTip, so its condition passes at most once.
     */
    private boolean tipShown = false;

    /**
     * Holds the "topic_type" extra: 0 and 1 choose a title and a schoolmate list target, and -1 or
     * any other value chooses neither.
     */
    private int topicType = -1;

    @Override
    protected CacheThemeDetail createMessage() {
        return createThemeDetail();
    }

    @Override
    public void initUIData() {
        super.initUIData();
        // The static loader reads the message id from these arguments, not from this presenter's
        // field.
        Bundle args = new Bundle();
        args.putString("message_id", messageId);
        restartLoader(R.id.relevant_topics, args, new RelevantTopicsLoader(getContext(), this));

        ProcessorFactory.getProcessor(ThemeService.class).likeTheme(messageId);

        Intent intent = getContext().getIntent();
        // Defaults to true, so the loading indicator is hidden only when the extra is explicitly
        // false. Unlike readIntentExtras, the intent is not null-checked here.
        Boolean clickTab = intent.getBooleanExtra("tag", true);
        if (!clickTab) {
            getView().hideLoading2();
        }

        topicType = intent.getIntExtra("topic_type", -1);
        // 0 gives the hot topic title and 1 the school top topic title. Anything else, including
        // the default -1, sets an empty title.
        if (topicType == 0) {
            getView().showTitle(getContext().getResources().getString(R.string.title_hot_topic));
        } else if (topicType == 1) {
            getView().showTitle(getContext().getResources().getString(R.string.str_school_top_topic));
        } else {
            getView().showTitle("");
        }

    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            // The base extras are read only when an intent exists; without one, sourceFrom keeps
            // its default of 12.
            super.readIntentExtras();
            sourceFrom = intent.getIntExtra("_from", 12);
            CacheTheme theme = (CacheTheme) intent.getSerializableExtra("cache_element");
            if (theme != null) {
                // A cached theme from the intent replaces message. Its messageId is used only when
                // no id has been set yet, so an id already read from the intent wins.
                message = theme.getCacheThemeDetail();
                if(TextUtils.isEmpty(messageId)){
                    messageId = theme.messageId;
                }
            }
        }
    }

    @Override
    public void onShareMessage(String messageId) {
        ProcessorFactory.getProcessor(ThemeService.class).hideTheme(messageId);
    }

    @Override
    protected void praiseMessage(String messageId) throws HttpRequestStatusException, ConnectException, HttpException {
        ProcessorFactory.getProcessor(ThemeService.class).publishTheme(messageId);
    }

    @Override
    protected Class<? extends TopicCommentService> getCommentProcessorClass() {
        return TopicCommentService.class;
    }

    protected CacheThemeDetail createThemeDetail() {
        return new CacheThemeDetail();
    }

    @Override
    public void openPublisherProfile() {
        CachePublisher publisher = message.getPublisher();
        // A missing or anonymous publisher opens nothing.
        if (publisher == null || publisher.isAnonymous())
            return;
        CacheUser user = publisher.getCacheUser();
        // The signed-in user viewing their own post goes to function page 5; any other publisher
        // opens ActSimpleProfile with the CacheUser.
        if (LoochaCookie.isLoggedIn()
                && LoochaCookie.getLoochaUserId().equals(user.getUserId())) {
            LoochaNavigation.openFunctionPage(getContext(), 5);
        } else {
            Intent intent2 = new Intent(getContext(),
                    ActSimpleProfile.class);
            intent2.putExtra("cache_user", user);
            CampusActivityManager.launchIntent(getContext(), intent2);
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Example: loaded is true and the page index is "2", so listThemes runs with "1" and 20.
        // With page "0", or before loaded is set, getTopicSmallClassify runs with the current
        // page, sourceFrom and sourceFlag.
        return loaded && !TextUtils.equals("0", getPageIndex()) ? ProcessorFactory.getProcessor(ThemeService.class).listThemes(messageId, null,"1",20) :
                ProcessorFactory.getProcessor(TopicCommentService.class).getTopicSmallClassify(messageId, getPageIndex(), sourceFrom, sourceFlag);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper data) {
        // A null entity fails instanceof, so it goes to the base class like any other non-list
        // result.
        if (data.getEntity() instanceof List) {
            List<CacheTheme> mClassifies = (List<CacheTheme>) data.getEntity();

            getView().appendThemes(mClassifies, true);

            // An empty list is still appended first, then the no-data state is shown.
            if (mClassifies == null || mClassifies.size() <= 0) {
                getView().showNoData(null);
            }
        } else {
            super.onNetDataLoadFinished(data);
        }
        // This status check runs whichever branch handled the entity. Status "2" shows a toast,
        // calls unlikeTheme and restoreSpeakMessage, then finishes the activity.
        if (TextUtils.equals(data.getStatusCode(), String.valueOf(2))) {
            ToastHelper.showToastWithDuration(getContext(), R.string.space_message_has_deleted, Toast.LENGTH_SHORT, 1);
            ProcessorFactory.getProcessor(ThemeService.class).unlikeTheme(messageId);
            ProcessorFactory.getProcessor(SpeakMessageService.class).restoreSpeakMessage(messageId,
                    String.valueOf(1));
            // The 1500 ms delay keeps the page open while the toast shows. new Handler() binds to
            // the calling thread's Looper, so this must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getContext().finish();
                }
            }, 1500);
        }
    }

    /**
     * A static nested class, so it keeps no implicit presenter reference; it reaches the presenter
     * through getPresenter with a cast.
     */
    static class RelevantTopicsLoader extends HTTPDataLoader<List<CacheTheme>, IPresenter> {

        public RelevantTopicsLoader(Context context, TopicDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public List<CacheTheme> doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadRelevantTopics();
        }

        public List<CacheTheme> loadRelevantTopics() throws ConnectException, HttpException, HttpRequestStatusException {
            String messageId = getBundleArgs().getString("message_id");
            // Passes "0" here, where doNetDataLoadingTask passes "1" for later pages. Both request
            // 20 items.
            return ProcessorFactory.getProcessor(ThemeService.class).listThemes(messageId, null,"0",20);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<List<CacheTheme>>> loader, EntityWrapper<List<CacheTheme>> data) {
            // The base loader handling runs first, then the presenter's callback.
            super.onLoadFinished(loader, data);
            ((TopicDetailPresenter) getPresenter()).onRelevantTopicsLoaded(loader, data);
        }

    }

    public void onRelevantTopicsLoaded(Loader<EntityWrapper<List<CacheTheme>>> loader,
                                       EntityWrapper<List<CacheTheme>> result) {
        // Themes are shown only for status "0" with a non-null entity. The loader is destroyed in
        // every case.
        if ("0".equals(result.getStatusCode()) && result.getEntity() != null) {
            List<CacheTheme> relevantTopics = result.getEntity();
            getView().showThemes(relevantTopics);
        }
        destroyLoader(loader.getId());
    }

    @Override
    public void onThemeClick(CacheTheme theme) {
        Intent intent = new Intent(getContext(), ActCommonDetail.class);
        // Example: a theme with messageId "123" gives "commonDetail,123".
        intent.putExtra("_v_f", "commonDetail," + theme.messageId);
        intent.putExtra("cache_element", theme.getCacheThemeDetail());
        intent.putExtra("_from", 5);
        // classifyId "1" maps to type_detail 1 and "23" to 2; other ids add no type_detail. These
        // match the "infoId" values used in openSchoolmateTopics.
        if (TextUtils.equals(theme.classifyId, "1")) {
            intent.putExtra("type_detail", 1);
        } else if (TextUtils.equals(theme.classifyId, "23")) {
            intent.putExtra("type_detail", 2);
        }
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onTagClick(String... key) {
        Intent tagTopicItent = new Intent(getContext(), ActTagTopicList.class);
        // Only the first key is used; calling with no keys throws ArrayIndexOutOfBoundsException.
        tagTopicItent.putExtra("tag", key[0]);
        tagTopicItent.putExtra("message_id", messageId);
        CampusActivityManager.launchIntent(getContext(), tagTopicItent);
    }

    @Override
    public void openSchoolmateTopics() {
        Intent intent = null;
        // topicType 0 opens the list with infoId "1" and 1 with "23". Any other value launches
        // nothing.
        if (topicType == 0) {
            intent = new Intent(getContext(), ActSchoolmateTopicsList.class);
            intent.putExtra("infoId", String.valueOf(1));
        } else if (topicType == 1) {
            intent = new Intent(getContext(), ActSchoolmateTopicsList.class);
            intent.putExtra("infoId", String.valueOf(23));
        }
        if (intent != null) {
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void shareContents(View view) {
        if (message == null || message.getMessage_content() == null)
            return;
        // The type 41 entry's item names a type 7 content that is dropped from the preview.
        // Removal happens on a copy, so the message's own list is untouched, and only the first
        // match is removed. The gallery always opens at position 0.
        MContent needGifContent = message.getMessage_content().getMContentByType(41);
        List<MContent> contentList = message.getMessage_content().getContents();
        List<MContent> previewContentList = new ArrayList<>(contentList);
        if (needGifContent != null) {
            String id = needGifContent.getItem();
            // drop the picture that belongs to the gif entry
            for (MContent content : contentList) {
                if (String.valueOf(7).equals(content.getType()) && TextUtils.equals(content.getItem(), id)) {
                    previewContentList.remove(content);
                    break;
                }
            }
        }
        GalleryLauncher.openContents(getContext(), new MContents(previewContentList), 0, view);
    }

    @Override
    public void previewFile(SyncFile file, View view) {
        if (message == null) {
            return;
        }
        MessageContent messageContent = message.getMessage_content();
        if (messageContent != null && messageContent.mMContents != null &&
                messageContent.mMContents.contentList != null && !messageContent.mMContents.contentList.isEmpty()) {
            ArrayList<CacheFile> files = new ArrayList<>();
            int index = 0;

            // index ends at the position of the last file whose file_id matches the tapped file,
            // or 0 if none match. Example: three files where the second matches give index 1.
            List<SyncFile> syncFileList = messageContent.mMContents.getSyncFilesByTypeFilterCover(3, 5);
            if (syncFileList != null) {
                for (SyncFile syncFile : syncFileList) {
                    CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
                    files.add(cacheFile);
                    if (TextUtils.equals(cacheFile.syncFile.file_id, file.file_id)) {
                        index = files.size() - 1;
                    }
                }
            }

            // Type 34 contents are appended after the synced files, so the computed index still
            // points at the right entry.
            List<MContent> temp_capture_list = messageContent.mMContents
                    .getMContentsByType(34);
            if (temp_capture_list != null) {
                for (MContent ct : temp_capture_list) {
                    files.add(CacheFile.createLocalCacheFile(ct.getMessage(), 3, null));
                }
            }

            // With no files collected, no gallery opens.
            if (!files.isEmpty()) {
                GalleryLauncher.startGallery(getContext(), view, files, null, index, 0,true);
            }
        }
    }

    @Override
    public void vote(long topicId, long optionId) {
        // A user id of "0" counts as signed out: the login page opens and no vote is sent.
        if (TextUtils.equals("0",LoochaCookie.getLoochaUserId())){
            CampusActivityManager.startLoginPage(getContext());
            return;
        }
        Bundle args = new Bundle();
        // Both ids go into the arguments as strings.
        args.putString("message_id", topicId + "");
        args.putString("vote_id", optionId + "");
        // Shares R.id.relevant_topics with the relevant topics loader, so restarting here replaces
        // that loader if it is still running.
        restartLoader(R.id.relevant_topics, args, new VoteTopicLoader(getContext(), this));
    }

    static class VoteTopicLoader extends HTTPDataLoader<Integer, IPresenter> {

        public VoteTopicLoader(Context context, TopicDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Integer doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadVote();
        }

        public Integer loadVote() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String messageId = bundle.getString("message_id");
            String voteId = bundle.getString("vote_id");
            // The returned Integer gets no handling beyond the base class.
            return ProcessorFactory.getProcessor(TopicCommentService.class).countTopicComments(messageId, voteId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
            super.onLoadFinished(loader, data);
            ((TopicDetailPresenter) getPresenter()).destroyLoader(loader.getId());
        }

    }

    @Override
    public void checkTagTip() {
        // Requires the "key_show_tag_tip" preference (default true), a non-editable view, and a
        // tip not yet flagged.
        if (ApplicationUtil.getBoolean(getContext(), "key_show_tag_tip",
                "loocha_preference.xml", true) && !getView().isEditable() && !tipShown) {
            tipShown = true;
        }
    }

    public CacheThemeDetail getThemeDetail() {
        return message;
    }

    @Override
    public void copyContent(String content) {
        // An empty argument falls back to the theme's text_message. Non-breaking spaces are
        // stripped before copying, and nothing is copied if the text is still empty.
        if (TextUtils.isEmpty(content)
                && getThemeDetail() != null) {
            content = getThemeDetail().getMessage_content().text_message;
        }
        if (!TextUtils.isEmpty(content)) {
            content = content.replace(CommonTextUtils.NBSP, "");
            CopyMessageCommand.copyText(getContext(), content);
        }
    }
}
