/*
 * Drives a pull-to-refresh list with four tabs, keyed by the bit values 1, 2, 4 and 8, beneath a
 * header control that getHeadView builds. Each tab has its own adapter (upload, comment, gift or
 * fans), created lazily by bindAdapter and stored under the tab value as a string. Fetches go
 * through the base class with a tab-specific token, URI and selection arguments, and results are
 * merged into that adapter by bindCollection. Every bound collection is also kept in
 * dataContainer, which LoadCacheTask reads from a per-user string store during initViews and
 * onStop writes back. Broadcast receivers apply uploads, deletes and votes live, and MusicService
 * state decides whether scrolling shows a music holder.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.StringStoreProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateComment;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateFans;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateGift;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateUpload;
import com.teltano.loochadroid.ui.adapter.BaseTemplateAdapter;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to MusicService so it can follow playback and acts as the listener for every adapter it
 * creates. initViews registers receivers and starts the cache load, and onDestroy releases them,
 * so both must run for each instance.
 */
public class TemplateParticipantControl extends AbstractControlPullToRefresh implements MusicService.MusicStateChangeListener,
        BaseTemplateAdapter.TemplateAdapterListener, Serializable {

    /**
     * Shared filter for connectivity broadcasts; bindAdapter registers networkReceiver with it
     * while the device is offline.
     */
    public static final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * Snapshot kept across sessions: the template type plus the last collection shown per tab,
     * keyed by the tab value as a string ("1", "2", "4", "8"). onStop encodes it to Base64 with
     * ProtobufUtils and LoadCacheTask decodes it.
     */
    public static class DataContainer implements Serializable {
        public int templateType;
        public HashMap<String, QueryCollection> collectionsByTab = new HashMap<String, QueryCollection>();
    }

    /**
     * Reads the stored snapshot off the main thread and hands it to the control when done. The
     * control is held weakly, so a pending task does not keep a discarded view alive; if the view
     * has been collected the result is dropped.
     */
    static class LoadCacheTask extends AsyncTask<Void, Void, DataContainer> {
        private String storeName;
        private WeakReference<TemplateParticipantControl> controlRef;

        private Class<DataContainer> containerClass;

        public LoadCacheTask(String storeName, Class<DataContainer> containerClass,
                             TemplateParticipantControl control) {
            this.storeName = storeName;
            this.containerClass = containerClass;
            this.controlRef = new WeakReference<TemplateParticipantControl>(control);
        }

        protected DataContainer loadFromCache(Void ... params) {
            // The value is looked up by store name and current user id, so each user keeps a
            // separate snapshot for the same template and publisher.
            String stored = ProcessorFactory.getProcessor(StringStoreProcessor.class).getValue(storeName, LoochaCookie.getLoochaUserId());
            if (stored != null) {
                try {
                    // A decode failure is logged and treated like a missing entry, so the control
                    // keeps the empty container set in initViews.
                    return ProtobufUtils.fromBase64(stored, containerClass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onLoaded(DataContainer dataContainer) {
            super.onPostExecute(dataContainer);
            // Runs on the main thread through onPostExecute; applyDataContainer ignores null, so a
            // missing or unreadable cache changes nothing.
            if (controlRef != null && controlRef.get() != null)
                controlRef.get().applyDataContainer(dataContainer);
        }

        @Override
        protected DataContainer doInBackground(Void ... params) {
            return loadFromCache(params);
        }

        @Override
        protected void onPostExecute(DataContainer dataContainer) {
            onLoaded(dataContainer);
        }

    }

    protected String templateId;
    protected String publisherId;
    protected String contestId;
    protected String contestParam;
    /**
     * Selected tab as a single bit value: 1, 2, 4 or 8. Starts at 1 unless the launch type
     * switches it to 2, and it indexes adapters, tabLoaded and the cached collections.
     */
    protected int currentTab = 1;
    protected int templateType;
    protected TemplateContestantControl headControl;
    protected DataContainer dataContainer;
    protected AdapterTemplateUpload uploadAdapter;

    /**
     * Held weakly so this control never keeps the holder alive; scroll direction and playback
     * state show or hide it.
     */
    WeakReference<MessageItemHolder> musicHolderRef;
    /**
     * Per-tab flag that onUpdateResult passes as isRefresh to bindCollection: true lets the next
     * result clear the existing list first. showCollection and initTabFlags set it to true, and
     * onUpdateResult sets it to false after binding.
     */
    HashMap<String, Boolean> tabLoaded;
    @Deprecated
    protected Map<String, BaseTemplateAdapter> adapters;
    /**
     * Bit set of tabs that onTabRequested marked for reload while another tab was showing. With
     * tab 1 showing, onTabRequested(8) sets bit 8; when fans is later selected, 8 & 8 == 8 forces
     * a fetch even though the list is not empty, and the bit is then cleared.
     */
    int pendingTabs = 0;
    /**
     * Last state reported by MusicService; scrolling shows the music holder only in PLAY.
     */
    MusicService.State musicState = MusicService.State.STOP;
    /**
     * Stays -1 unless the two-argument constructor receives 124 or 126, in which case initViews
     * checks the comment tab in the header.
     */
    private int launchType = -1;
    /**
     * Applies upload, delete and vote broadcasts to the matching tab adapter, so the list changes
     * without a fetch. Registered in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.spaceMessageUploadResultAction.equals(action)) {
                CacheSpaceMessage spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
                if (spaceMessage != null) {
                    // Only a status of 0 is applied; any other status is ignored.
                    if (spaceMessage.getStatus() == 0) {
                        int messageType = spaceMessage.getMessage_type();
                        BaseTemplateAdapter adapter;
                        // Message type 204 goes to the comment tab (2), the same type
                        // resetSelectionArgs sends for that tab. The header's comment count rises
                        // even when the comment adapter has not been created yet.
                        if (204 == messageType) {
                            adapter = adapters.get(String.valueOf(2));
                            if (adapter != null) {
                                adapter.addMessage(spaceMessage.translateSpaceMessage());
                                adapter.notifyDataSetChanged();
                            }
                            if (headControl != null)
                                headControl.incrementCommentCount();
                            if (headControl != null)
                                headControl.showEmptyView(adapter != null ? adapter.getCount() == 0 : false, 2);
                        } else {
                            // Other types reach the upload tab (1) only when this control's
                            // publisher posted them and ActivityProcessor's check for the template
                            // type accepts the message type; 206 is accepted under the same check
                            // as 210.
                            if (null != publisherId && publisherId.equals(spaceMessage.getPublisher().publisher_id)) {
                                if (ActivityProcessor.matchesType211(templateType) && 211 == messageType
                                        || ActivityProcessor.matchesType210(templateType) && 210 == messageType
                                        || ActivityProcessor.matchesType212(templateType) && 212 == messageType
                                        || ActivityProcessor.matchesType210(templateType) && 206 == messageType) {
                                    adapter = adapters.get(String.valueOf(1));
                                    if (adapter != null) {
                                        adapter.addMessage(spaceMessage.translateSpaceMessage());
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (headControl != null)
                                        headControl.incrementUploadCount();
                                }
                            }
                        }
                    }
                }
            } else if (BroadcastActions.spaceMessageDeleteAction.equals(action)) {
                CacheSpaceMessage spaceMessage = (CacheSpaceMessage) intent.getSerializableExtra("cache_element");
                if (spaceMessage != null) {
                    int messageType = spaceMessage.getMessage_type();
                    if (null != publisherId && publisherId.equals(spaceMessage.getPublisher().publisher_id)) {
                        // Uses the same acceptance rule as uploads, so only a message that could
                        // have been added to tab 1 is removed from it; header counts are left
                        // unchanged here.
                        if (ActivityProcessor.matchesType211(templateType) && 211 == messageType
                                || ActivityProcessor.matchesType210(templateType) && 210 == messageType
                                || ActivityProcessor.matchesType212(templateType) && 212 == messageType
                                || ActivityProcessor.matchesType210(templateType) && 206 == messageType) {
                            BaseTemplateAdapter adapter = adapters.get(String.valueOf(1));
                            if (adapter != null) {
                                adapter.removeMessageById(spaceMessage.getMessage_id());
                            }
                        }
                    }
                }
            } else if ("vote_count_receiver_action".equals(action)) {
                // Builds a local message from the logged-in user holding one content entry of type
                // 24, whose goods item carries the tag, stamped with the current time, and adds it
                // to the gift tab (4). An empty tag skips the list update, but the vote count
                // below still applies.
                String tag = intent.getStringExtra("tag");

                SpaceMessage spaceMessage = new SpaceMessage();
                User user = LoochaCookie.getLoginUser();
                Content content = new Content();
                content.publisher = user.getId();
                content.name = user.name;
                content.avatar = user.avatar;

                content.content = new ArrayList<MContent>();
                MContent mContent = new MContent();
                mContent.setType(String.valueOf(24));
                GoodsItem goodsItem = new GoodsItem();
                goodsItem.name = tag;
                mContent.setObject_data(goodsItem);
                content.content.add(mContent);
                content.time = String.valueOf(System.currentTimeMillis());
                spaceMessage.content = content;

                BaseTemplateAdapter adapter = adapters.get(String.valueOf(4));
                if (adapter != null && !TextUtils.isEmpty(tag)) {
                    adapter.addMessage(spaceMessage);
                    adapter.notifyDataSetChanged();
                }

                if (headControl != null) {
                    // A "count" extra is added to the shown votes; otherwise a "sum" extra
                    // replaces the total; with neither extra the header is left untouched.
                    if (intent.hasExtra("count")) {
                        int count = intent.getIntExtra("count", 0);
                        headControl.addVotes(count);
                    } else if (intent.hasExtra("sum")) {
                        String sum = intent.getStringExtra("sum");
                        headControl.setVoteCount(sum);
                    }
                }
            }
        }
    };
    /**
     * Maps the header's radio buttons to tab bits; any other id returns before bindAdapter runs.
     */
    protected RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.id_top_ten_tab_List_comment) {
                currentTab = 2;
            } else if (checkedId == R.id.id_top_ten_tab_list_gift) {
                currentTab = 4;
            } else if (checkedId == R.id.id_top_ten_tab_list_fans) {
                currentTab = 8;
            } else if (checkedId == R.id.id_top_ten_tab_list_upload) {
                currentTab = 1;
            } else {
                return;
            }
            bindAdapter();
            BaseTemplateAdapter adapter = adapters.get(String.valueOf(currentTab));
            // Reload only when the tab is empty or a reload was requested for it
            if (adapter.getCount() != 0 && (currentTab & pendingTabs) != currentTab) {
                return;
            } else {
                // A cached collection for the tab is shown immediately as a full replacement, so
                // the list has content while the fetch runs.
                QueryCollection collection = dataContainer.collectionsByTab.get(String.valueOf(currentTab));
                if (collection != null)
                    showCollection(collection, true);
            }
            // resetTokens runs before requestRefresh so the fetch uses the token and URI of the
            // tab just selected.
            resetTokens();
            requestRefresh();
            // Clears this tab's pending bit once its fetch has started, so returning to a
            // non-empty tab later does not refetch it.
            pendingTabs &= ~currentTab;
        }
    };
    /**
     * Ignores broadcasts while still offline; on the first one that finds a connection it resumes
     * loading, reloads the header photos and unregisters itself.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                // Pull stays disabled while the resumed load runs; setMode(collection) in
                // bindCollection chooses the mode again once a result is bound.
                setMode(PullToRefreshBase.Mode.DISABLED);
                onResume();
                if (headControl != null)
                    headControl.loadPhotos();
                try {
                    getContext().unregisterReceiver(networkReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public TemplateParticipantControl(Context context) {
        super(context);
    }

    /**
     * Launch types 124 and 126 start on the comment tab and are remembered so initViews can check
     * that tab in the header; any other value keeps tab 1 and leaves launchType at -1.
     */
    public TemplateParticipantControl(Context context, int launchType) {
        super(context);
        if (124 == launchType || 126 == launchType) {
            currentTab = 2;
            this.launchType = launchType;
        }
    }

    public TemplateParticipantControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean shouldUseEmptyView() {
        return false;
    }

    /**
     * Must be called before getHeadView, initViews and any fetch: these ids feed the header load,
     * the adapters, the selection arguments and the cache store name.
     */
    public void setIds(String templateId, String publisherId) {
        this.templateId = templateId;
        this.publisherId = publisherId;
    }

    /**
     * The ids always reach the fields, but they reach the header here only if it already exists.
     */
    public void setContestInfo(String contestId, String contestParam) {
        this.contestId = contestId;
        this.contestParam = contestParam;
        if (headControl != null) {
            headControl.setExtraIds(this.contestId, this.contestParam);
        }
    }

    /**
     * Only stores the type; applyDataContainer treats -1 as unset and fills it in from the cache.
     */
    public void setTemplate(int templateType) {
        this.templateType = templateType;
    }

    public void setMusicViewHolder(MessageItemHolder musicHolder) {
        musicHolderRef = new WeakReference<MessageItemHolder>(musicHolder);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_learn_pa_content;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        listView.setHeaderDividersEnabled(false);
        // Tracks vertical drag against the paging touch slop. With a slop of 16, a down event at
        // y=100 then moves to 110 and 120 report nothing at 110 and "down" at 120 (diff 20), and
        // 120 becomes the new reference. Returning false leaves scrolling to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            private float lastY = 0;
            private int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(LoochaApplication.getInstance()));

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float tmp = event.getY();
                    float diff = tmp - lastY;
                    if (Math.abs(diff) > touchSlop) {
                        // diff >= 0 means the finger moved down the screen, which shows the
                        // holder; a move up hides it.
                        onScrollDirection(diff >= 0);
                        lastY = tmp;
                    }
                }
                return false;
            }

            private void onScrollDirection(boolean down) {
                if (null != musicHolderRef && null != musicHolderRef.get() && musicState == MusicService.State.PLAY)
                    musicHolderRef.get().setMusicVisible(down);
            }
        });
        // The listener is added here and removed in onDestroy, each time only if the service
        // instance exists at that moment.
        if (MusicService.getInstance() != null)
            MusicService.getInstance().addStateListener(this);
        listView.setDividerHeight(0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.spaceMessageUploadResultAction);
        filter.addAction(BroadcastActions.spaceMessageDeleteAction);
        filter.addAction("vote_count_receiver_action");
        getContext().registerReceiver(actionReceiver, filter);
        // Every tab starts flagged, so its first fetched result clears whatever was shown before.
        initTabFlags();

        // A fresh container is in place before the task starts; when the task finishes,
        // applyDataContainer replaces this container's per-tab map with the cached one.
        dataContainer = new DataContainer();
        new LoadCacheTask(getStoreFileName(), DataContainer.class, this).execute();

        // Has an effect only if getHeadView has already built the header.
        if (null != headControl && (124 == launchType || 126 == launchType)) {
            headControl.setChecked(R.id.id_top_ten_tab_List_comment);
        }
    }

    private void initTabFlags() {
        tabLoaded = new HashMap<String, Boolean>();
        tabLoaded.put(String.valueOf(1), true);
        tabLoaded.put(String.valueOf(2), true);
        tabLoaded.put(String.valueOf(4), true);
        tabLoaded.put(String.valueOf(8), true);
    }

    @Override
    public void onStop() {
        // Serialization runs here and storage runs on a pool thread. The stored text is
        // dataContainer as it is at stop.
        final String serialized = ProtobufUtils.toBase64(getAdapterDataContainer());
        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                // getStoreFileName is evaluated on the pool thread, so it uses the ids in place
                // when the task runs.
                ProcessorFactory.getProcessor(StringStoreProcessor.class).putValue(serialized, getStoreFileName(), LoochaCookie.getLoochaUserId());
            }
        });
        if (headControl != null)
            headControl.onStop();
        super.onStop();
    }

    String getStoreFileName() {
        // The key joins the runtime class name with the template and publisher ids, so subclasses
        // get separate keys; Java string concatenation turns a null id into the text "null".
        return getClass().getName() + '_' + templateId + '_' + publisherId;
    }

    /**
     * Stamps the current template type on the live container, not a copy, before returning it, so
     * the saved snapshot records the type.
     */
    public DataContainer getAdapterDataContainer() {
        dataContainer.templateType = this.templateType;
        return dataContainer;
    }

    /**
     * Shows the cached collection for the current tab, then adopts the cached per-tab map. The
     * template type is taken from the cache only when this control's type is -1 and the cached
     * type is not.
     */
    public void applyDataContainer(DataContainer dataContainer) {
        if (dataContainer != null) {
            HashMap<String, QueryCollection> tempCollections = dataContainer.collectionsByTab;
            if (tempCollections != null) {
                QueryCollection tempCollection = tempCollections.get(String.valueOf(currentTab));
                if (tempCollection != null)
                    showCollection(tempCollection, true);
                this.dataContainer.collectionsByTab = tempCollections;
                if (null != headControl)
                    headControl.showEmptyView(adapters.get(String.valueOf(currentTab)).getCount() == 0, currentTab);
            }
            if (this.templateType == -1) {
                if (dataContainer.templateType != -1) {
                    setTemplate(dataContainer.templateType);
                    headControl.setTemplateAndUpdateUploadCount(dataContainer.templateType);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (headControl != null)
            headControl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void showLoading() {
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    /**
     * Builds the header once: an editor header when the logged-in user is the publisher, otherwise
     * a contestant header. Its callbacks send music changes and activity-type changes to the
     * upload adapter, and turn a music reset into a reload request for the fans tab (8).
     */
    @Override
    public View getHeadView() {
        if (headControl == null) {
            if (LoochaCookie.getLoochaUserId().equals(publisherId))
                headControl = new TemplateEditorControl(getContext());
            else
                headControl = new TemplateContestantControl(getContext());

            headControl.setOnMainMusicListener(new TemplateContestantControl.MainMusicListener() {
                @Override
                public void onMusicMessageChanged(String mainMusicId) {
                    setMainMusicId(mainMusicId);
                }

                @Override
                public void onMusicReset() {
                    onTabRequested(8);
                }

                @Override
                public void onActivityTypeChanged(String activityType) {
                    final Object adapter = adapters.get(String.valueOf(1));
                    if (adapter != null && adapter instanceof AdapterTemplateUpload
                            ) {
                        ((AdapterTemplateUpload) adapter).setSpaceId(activityType);
                    }
                }
            });
            // The tab listener, ids and template type are given to the header before its own
            // initViews runs.
            headControl.setOnCheckedChangeListener(tabCheckListener);
            headControl.loadActivity(templateId, publisherId);
            headControl.setTemplate(templateType);
            headControl.initViews(getContext());
        }
        return headControl;
    }

    @Override
    public void startUpdate(String params) {
        // A params value of "0" also refreshes the header's user info before the base update runs.
        if (String.valueOf(0).equals(params)) {
            headControl.refreshUserInfo();
        }
        super.startUpdate(params);
    }

    @Override
    public void onResume() {
        if (headControl != null)
            headControl.onResume();
        // The base resume runs on the fans tab, before any adapter exists, when the current tab
        // has no adapter, or when its adapter reports isLoaded; otherwise only the header resumes.
        if (adapters != null && currentTab != 8) {
            BaseTemplateAdapter adapter = adapters.get(String.valueOf(currentTab));
            if (adapter == null || adapter.isLoaded())
                super.onResume();
        } else {
            super.onResume();
        }
    }

    @Override
    public void onPause() {
        if (headControl != null)
            headControl.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (MusicService.getInstance() != null)
            MusicService.getInstance().removeStateListener(this);
        if (headControl != null)
            headControl.onDestroy();
        super.onDestroy();
        // Unregistering a receiver that is not registered throws on Android, so each attempt is
        // caught and logged.
        try {
            getContext().unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // bindAdapter registers this receiver only while offline, and it unregisters itself
            // once connected, so it is released only while the network is still down.
            if (!NetworkUtils.isNetworkConnected(getContext()))
                getContext().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(R.drawable.ic_space_comment_list_divider_line);
    }

    @Override
    protected int getDividerHeight() {
        return 1;
    }

    @Override
    protected void bindAdapter() {
        if (adapters == null)
            adapters = new HashMap<String, BaseTemplateAdapter>();

        final Object adapterEntry = adapters.get(String.valueOf(currentTab));
        BaseTemplateAdapter adapterTemplate = (BaseTemplateAdapter) adapterEntry;
        if (adapterTemplate == null) {
            switch (currentTab) {
                case 1:
                    uploadAdapter = new AdapterTemplateUpload(getContext());
                    uploadAdapter.setSpaceUserId(publisherId);
                    uploadAdapter.setOwnerId(templateId);
                    adapterTemplate = uploadAdapter;
                    break;
                case 2:
                    adapterTemplate = new AdapterTemplateComment(getContext());
                    ((AdapterTemplateComment) adapterTemplate).setUserId(publisherId);
                    break;
                case 4:
                    adapterTemplate = new AdapterTemplateGift(getContext());
                    break;
                case 8:
                    adapterTemplate = new AdapterTemplateFans(getContext());
                    break;
            }
            if (adapterTemplate != null) {
                adapterTemplate.setListener(this);
                adapters.put(String.valueOf(currentTab), adapterTemplate);
            }
        }
        listView.setAdapter(adapterTemplate);
        // While offline, networkReceiver is registered so loading resumes once a connection
        // returns.
        if (!NetworkUtils.isNetworkConnected(getContext()))
            getContext().registerReceiver(networkReceiver, connectivityFilter);
        // Pull stays disabled until a result is bound and setMode(collection) picks the mode.
        setMode(PullToRefreshBase.Mode.DISABLED);
        if (headControl != null)
            headControl.showEmptyView(adapterTemplate.getCount() == 0, currentTab);
    }

    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        String before = null;
        String page = "1";
        QueryCollection cmt = adapters.get(String.valueOf(currentTab)).getCollection();
        if (cmt != null && !CommonTextUtils.isBlank(cmt.getBefore()) && !"0".equals(refreshFlag)) {
            before = cmt.getBefore();
            page = null;
        }
        selectionArgs.add(before);
        selectionArgs.add(page);

        selectionArgs.add(publisherId);
        switch (currentTab) {
            case 2:
                selectionArgs.add(String.valueOf(204));
                // the comment tab also passes the template id
            case 1:
            case 4:
            case 8:
                selectionArgs.add(templateId);
                break;
        }
        selectionArgs.add(refreshFlag);
    }

    @Override
    protected int getAsyncUpdateToken() {
        int res;
        switch (currentTab) {
            case 1:
                res = 1353;
                break;
            case 2:
                res = 1352;
                break;
            case 4:
                res = 1363;
                break;
            case 8:
                res = 1364;
                break;
            default:
                res = 1362;
                break;
        }
        return res;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        Uri res;
        switch (currentTab) {
            case 1:
                res = CampusUris.learnpaUploadUpdateUri;
                break;
            case 2:
                res = CampusUris.toptenContentUri;
                break;
            case 4:
                res = CampusUris.toptenGiftUpdateUri;
                break;
            case 8:
                res = CampusUris.toptenFansUpdateUri;
                break;
            default:
                res = CampusUris.learnpaUploadUpdateUri;
        }
        return res;
    }

    @Override
    protected boolean isPullModeEnabled() {
        return false;
    }

    @Override
    protected void onUpdateResult(Object data) {
        super.onUpdateResult(data);
        Boolean shouldRefresh = tabLoaded.get(String.valueOf(currentTab));
        if (data instanceof QueryCollection) {
            bindCollection((QueryCollection) data, shouldRefresh);
            tabLoaded.put(String.valueOf(currentTab), false);
        }
        if (null != headControl)
            headControl.showEmptyView(adapters.get(String.valueOf(currentTab)).getCount() == 0, currentTab);

    }

    /**
     * Binds as given, then sets the flag again, so the next fetched result for this tab may clear
     * the list too.
     */
    void showCollection(QueryCollection collection, boolean isRefresh) {
        bindCollection(collection, isRefresh);
        tabLoaded.put(String.valueOf(currentTab), true);
    }

    /**
     * Merges into the adapter's existing collection when there is one. With isRefresh, the old
     * list is cleared first only if the new list is non-empty, except on the fans tab, which
     * clears even for an empty result. Refreshing comments with an empty result keeps the old
     * items, while doing so on fans empties the list. The result is stored per tab in
     * dataContainer for onStop to save.
     */
    private void bindCollection(QueryCollection collection, boolean isRefresh) {
        Object obj = adapters.get(String.valueOf(currentTab));
        BaseTemplateAdapter adapter = (BaseTemplateAdapter) obj;
        final QueryCollection existing = adapter.getCollection();
        if (existing != null) {
            if (isRefresh && (currentTab == 8 || !collection.getList().isEmpty())) {
                existing.getList().clear();
            }
            collection = mergeCollections(existing, collection, isRefresh);
        }
        adapter.setCollection(collection);
        setMode(collection);
        if (null != headControl)
            headControl.showEmptyView(adapters.get(String.valueOf(currentTab)).getCount() == 0, currentTab);
        adapter.notifyDataSetChanged();
        dataContainer.collectionsByTab.put(String.valueOf(currentTab), collection);
    }

    /**
     * A collection whose getAll is "true" allows pulling only from the end; otherwise the list
     * allows both directions online and only the end offline.
     */
    public void setMode(QueryCollection collection) {
        if (collection != null && String.valueOf(true).equals(collection.getAll())) {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    public void setMode(PullToRefreshBase.Mode mode) {
        pullToRefreshList.setMode(mode);
    }

    @Override
    public void resetTokens() {
        // Cleared before the base reset so the next requestRefresh is not skipped as already
        // running. The update URI follows the tab, so it is fetched again.
        updating = false;
        super.resetTokens();
    }

    /**
     * Refreshes at once if the tab is showing; otherwise records the bit for the tab listener.
     * Requesting 8 while on tab 2 with pendingTabs 0 leaves pendingTabs at 8 and fetches nothing
     * yet.
     */
    public void onTabRequested(int tabId) {
        if (currentTab == tabId) {
            resetTokens();
            requestRefresh();
            return;
        }
        pendingTabs |= tabId;
    }

    /**
     * Does nothing until bindAdapter has created the upload adapter (tab 1).
     */
    public void setMainMusicId(String mainMusicId) {
        final Object adapter = adapters.get(String.valueOf(1));
        if (adapter != null && adapter instanceof AdapterTemplateUpload) {
            ((AdapterTemplateUpload) adapter).setFavoriteMessageId(mainMusicId);
        }
    }

    /**
     * Forwards the state to the current adapter when it listens for music. The music holder is
     * then bound to the playing file, or hidden when playback is not PLAY, the file has no sync
     * data, or reading its metadata throws.
     */
    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale position, CacheFile currentMusic) {
        musicState = state;
        Object adapter = adapters.get(String.valueOf(currentTab));
        if (adapter instanceof MusicService.MusicStateChangeListener) {
            ((MusicService.MusicStateChangeListener) adapter).onStateChanged(state, position, currentMusic);
        }
        if (musicHolderRef != null && musicHolderRef.get() != null) {
            if (currentMusic != null && currentMusic.syncFile != null && state == MusicService.State.PLAY) {
                try {
                    SyncFile syncFile = currentMusic.syncFile;
                    FileMetaData metaData = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
                    String musicName = FileUtils.getMusicNameNoEx(syncFile.name);
                    musicHolderRef.get().bindMusic(1, musicName, metaData.fileSize, state, position,
                            currentMusic, syncFile, syncFile.messageId, null);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            musicHolderRef.get().setMusicVisible(false);
        }
    }

    /**
     * Only forwards to the header; nothing happens before getHeadView has built it.
     */
    public void refreshHead() {
        if (null != headControl) {
            headControl.openHomePage();
        }
    }

    /**
     * Also needs the header built by getHeadView; otherwise the call is ignored.
     */
    public void notifyHeadUpdate() {
        if (null != headControl) {
            headControl.shareTemplate();
        }
    }

}
