/*
 * Supplies EventBus with a prebuilt table of which classes have event handler methods, so
 * registration can find them by lookup instead of scanning each class by reflection. The static
 * block fills a HashMap keyed by subscriber class, with one SimpleSubscriberInfo per class listing
 * each handler's method name, event type and delivery thread. getSubscriberInfo answers EventBus's
 * per-class queries from that map. Every handler is named onMessageEvent and is told apart only by
 * its parameter type, so an event posted with a given type reaches every registered instance of
 * every class listed for that type.
 */
package com.teltano.loochadroid.college;

import com.teltano.loochadroid.campuscloud.appui.ActCloudCoinExchange;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.campuscloud.appui.view.FallInLoveView;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageFriend;
import com.teltano.loochadroid.campuscloud.appui.view.UploadingImageCoverView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ManPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ShoppingStorePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AdvertPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HandpickTabPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CommentListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NewsDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FirstSightLoverPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusCloudPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StoreOrderPayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.TucaoListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomeMenuPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ManHeadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PreOrderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PrivateChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserProfilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageBetPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ConnectivityAwarePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SmallClassifyPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ClassifyDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ListDataPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HotAdvertPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WaterfallPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceMessageDetailPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusRegisterPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.UserGiftPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBase;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveRoomPresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveChatPresenterImpl;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveFavorPresenter;
import com.teltano.loochadroid.live.mvp.presenter.impl.LiveTabPresenter;
import com.teltano.loochadroid.model.BaseEvent;
import com.teltano.loochadroid.model.CacheVideoEvent;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.CommentEvent;
import com.teltano.loochadroid.model.CoverUploadEvent;
import com.teltano.loochadroid.model.GiftEvent;
import com.teltano.loochadroid.model.IDEvent;
import com.teltano.loochadroid.model.LiveAnimEvent;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.model.PraiseCountEvent;
import com.teltano.loochadroid.model.StatusEvent;
import com.teltano.loochadroid.model.UploadEvent;
import com.teltano.loochadroid.model.UserEvent;
import com.teltano.loochadroid.model.WaterInfoEvent;
import com.teltano.weex.component.WxMultVideo;
import com.teltano.weex.component.WxProgressView;
import com.teltano.wifi.presenter.impl.ShWifiBasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * EventBus asks this index about each class in a registering object's hierarchy, and a non-null
 * answer replaces the reflective scan for that class. A handler added to a listed class must
 * therefore also be added to its entry here, or EventBus will not find it.
 */
public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact subscriber class and filled only in the static block, so class initialization
     * completes the table before any call to getSubscriberInfo can read it.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Each block below registers one class under its own key, so the order of the blocks has
        // no effect.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to keep walking up to this class's superclasses after using
        // this entry. Each SubscriberMethodInfo names a method declared on the class, its single
        // event parameter type and its delivery thread; the three-argument form gives priority 0
        // and no sticky delivery.
        putIndex(new SimpleSubscriberInfo(HotAdvertPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", StatusEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MessageDetailPresenter3.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CommentEvent.class, ThreadMode.MAIN),
        }));

        // String is the event type for many classes below, so one posted String reaches every
        // registered instance of all of them; the type alone does not separate those events.
        putIndex(new SimpleSubscriberInfo(ShWifiBasePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LiveChatPresenterImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // CodeEvent is what WXPayEntryActivity posts with the WeChat pay error code, so this class
        // and every other CodeEvent subscriber below receive each payment result, whatever screen
        // started the payment.
        putIndex(new SimpleSubscriberInfo(ChatPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CampusRegisterPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // With BACKGROUND, a String posted from the main thread is delivered on EventBus's single
        // background thread, one event at a time; a String posted from any other thread runs right
        // in the poster's thread. The same String still reaches the MAIN subscribers on the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.teltano.loochadroid.video.download.DownloadManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.BACKGROUND),
        }));

        // Three overloads share one name and differ only by parameter type. EventBus looks each
        // one up by name plus type, so renaming a method or changing its parameter without
        // updating this entry makes registration of this class fail.
        putIndex(new SimpleSubscriberInfo(MessageDetailPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CommentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SmallClassifyPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", StatusEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TucaoListPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserGiftPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", GiftEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(AdvertPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PreOrderPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ManHeadPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", GiftEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LiveTabPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ActCampusLoginChest.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // A view class, listed like the presenters; the entry only describes its handlers, and the
        // view receives nothing until it registers itself with EventBus.
        putIndex(new SimpleSubscriberInfo(WxProgressView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WaterfallPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", IDEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", PraiseCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ActCloudCoinExchange.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // This class mixes the shared String handler with typed ones; each event goes only to the
        // overload whose parameter type matches the event or one of its supertypes.
        putIndex(new SimpleSubscriberInfo(HomePresenter3.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", StatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", PraiseCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // The String handler runs on the main thread, but a LiveAnimEvent posted from the main
        // thread is handled on the background thread. The two handlers can therefore run at the
        // same time on one instance.
        putIndex(new SimpleSubscriberInfo(LiveRoomPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", LiveAnimEvent.class, ThreadMode.BACKGROUND),
        }));

        putIndex(new SimpleSubscriberInfo(com.teltano.loochadroid.live.mvp.presenter.impl.LiveAdsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
        }));

        // With EventBus's default event inheritance, a posted subclass of BaseEvent is also
        // delivered to the BaseEvent handler, in addition to any handler for its exact type.
        putIndex(new SimpleSubscriberInfo(WxMultVideo.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CacheVideoEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", BaseEvent.class, ThreadMode.MAIN),
        }));

        // This class, PayPresenterImpl, StoreOrderPayPresenter, PayResultPresenter2 and
        // PreOrderPresenter all take CodeEvent on the main thread, so one WeChat pay result
        // reaches whichever of them are registered at that moment.
        putIndex(new SimpleSubscriberInfo(PayPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(WaterfallPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", WaterInfoEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CommentListPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ListDataPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ActWebView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FirstSightLoverPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FallInLoveView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserProfilePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", GiftEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ActNewMain.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SpaceMessageBetPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", IDEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MainPageFriend.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ClassifyDetailPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", StatusEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ActWeexPage.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PayPresenterImpl.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ShoppingStorePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HomePresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", UploadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", StatusEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CampusCloudPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ConnectivityAwarePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(NewsDetailPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CommentEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(HomeMenuPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", MessageEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // The same three handlers as MessageDetailPresenter2, but a separate entry, because
        // lookups go by exact class and each class needs its own key even when the handler lists
        // match.
        putIndex(new SimpleSubscriberInfo(MessageDetailPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CommentEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LiveFavorPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UploadingImageCoverView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CoverUploadEvent.class, ThreadMode.MAIN),
        }));

        // A registered subclass of ActCampusBase with no entry of its own is scanned by
        // reflection; as EventBus then walks up the hierarchy, it uses this entry for
        // ActCampusBase's own handler.
        putIndex(new SimpleSubscriberInfo(ActCampusBase.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // Subclasses are handled the same way as for ActCampusBase above.
        putIndex(new SimpleSubscriberInfo(ActSlidingBase.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(StoreOrderPayPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(PrivateChatPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", UserEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SpaceMessageDetailPresenter3.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CommentEvent.class, ThreadMode.MAIN),
        }));

        // Written fully qualified because the class is not among the imports; the entry works the
        // same as the others.
        putIndex(new SimpleSubscriberInfo(com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayResultPresenter2.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", CodeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ManPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

        // Last entry. A newly subscribing class needs a block like these, or EventBus falls back
        // to scanning it.
        putIndex(new SimpleSubscriberInfo(HandpickTabPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", String.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Entries are keyed by info.getSubscriberClass(). A second putIndex with the same key replaces the earlier
     * entry rather than merging handler lists, so all handlers of a class belong in one entry.
     */
    private static void putIndex(SubscriberInfo info) {
        // Called only from the static block, so the table is complete before any lookup.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup uses the exact class. A subclass of a listed class gets null here and goes to
        // EventBus's fallback, not to its parent's entry.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus that this index has no entry for the class, so it tries any
            // other index and then scans the class by reflection.
            return null;
        }
    }
}
