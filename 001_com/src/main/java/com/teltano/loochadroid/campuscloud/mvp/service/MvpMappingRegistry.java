/*
 * Binds service and presenter interfaces to the classes that implement them, so callers ask for an
 * interface and get the matching processor without naming the implementation. registerProcessors
 * adds each binding through registerProcessor, inherited from ProcessorFactory, after the base
 * class has added its own. getService reads a binding back by its key class through
 * ProcessorFactory.getProcessor. Several implementations serve more than one key, and some keys
 * and implementations share a simple name across packages, so the fully qualified names below
 * decide which type is meant.
 */
package com.teltano.loochadroid.campuscloud.mvp.service;

import com.teltano.loochadroid.campuscloud.mvp.cache.AccostBlockUserProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.ActivityJudgeCloudRepository;
import com.teltano.loochadroid.campuscloud.mvp.cache.ActivityNewInfoProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.AddressBookProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.AdvertProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.AnonymousChatRepository;
import com.teltano.loochadroid.campuscloud.mvp.cache.BonusMessageProcessorImpl;
import com.teltano.loochadroid.campuscloud.mvp.cache.CampusOrderGiftModel;
import com.teltano.loochadroid.campuscloud.mvp.service.cache.ChatPushCacheProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.ChatRoomMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.ChatRoomMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.ChatRoomProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.CollectionCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.CommodityCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.CoverPeopleCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.FirstSightLoverProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.FriendNewsProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.FunnyTestProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.cache.GroupMemberCacheProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.HotAdvertProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.HotCommentProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.HotCommentsProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.HotSpeakMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.HotThemeCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.IgnoreHotMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.MyClassifyCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.NearbyUserFetcher;
import com.teltano.loochadroid.campuscloud.mvp.cache.NewsContentsCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.RecommendProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.RelationCloudService;
import com.teltano.loochadroid.campuscloud.mvp.cache.SchoolNewsCloudProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.SmallClassifyProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.SpaceAreaProcessor;
import com.teltano.loochadroid.campuscloud.mvp.model.IUser;
import com.teltano.loochadroid.campuscloud.mvp.model.SpaceAreaService;
import com.teltano.loochadroid.campuscloud.mvp.cache.SpeakMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.cache.SpaceGiftProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.SpaceMessageCacheProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.SpaceMessageProcessor2;
import com.teltano.loochadroid.campuscloud.mvp.service.cache.WaterfallProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.SpacePhotoProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.StudentProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.SubClassifyProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomAdvertJobService;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiApiImpl;
import com.teltano.loochadroid.campuscloud.mvp.cache.TelecomWifiServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.cache.ThemeProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.TopicCommentProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.UserSettingsSyncProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.VRVideoLoader;
import com.teltano.loochadroid.campuscloud.mvp.cache.VisitorCacheProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.VisitorProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.WalletCloudService;
import com.teltano.loochadroid.campuscloud.mvp.cache.WalletServiceImpl;
import com.teltano.loochadroid.campuscloud.mvp.cache.WorldNewsProcessor;
import com.teltano.loochadroid.live.mvp.api.LiveActionApi;
import com.teltano.loochadroid.live.mvp.api.LiveGiftApi;
import com.teltano.loochadroid.live.mvp.api.LiveMemberApi;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.live.mvp.cache.LiveGiftProcessor;
import com.teltano.loochadroid.live.mvp.cache.LiveRoomProcessor;
import com.teltano.loochadroid.live.mvp.cache.VideoFavorProcessor;
import com.teltano.loochadroid.live.mvp.cache.VideoRoomProcessor;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.CommentListProcessor;
import com.teltano.loochadroid.provider.processor.ContactSyncable;
import com.teltano.loochadroid.provider.processor.CoverInfoProcessor;
import com.teltano.loochadroid.provider.processor.ExtraProcessor;
import com.teltano.loochadroid.provider.processor.FileDownloadProcessor;
import com.teltano.loochadroid.provider.processor.FileDownloadTaskProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.sunflowerplan.mvp.data.impl.SunFlowerRepositoryImpl;
import com.teltano.wifi.api.ShWifiService;
import com.teltano.wifi.api.impl.ShWifiServiceImpl;

/**
 * Extends ProcessorFactory only to add this application's bindings; registerProcessor and
 * getProcessor come from the base class.
 */
public class MvpMappingRegistry extends ProcessorFactory {
	/**
	 * The implementation bound to a key type by the factory that the application installed.
	 */
	public static <S> S getService(Class<S> key) {
		// Callers pass an interface used as a key below; for example, HotMessageService.class is
		// bound here to IgnoreHotMessageCache. What comes back for a key that was never registered
		// is decided by ProcessorFactory.
		return ProcessorFactory.getProcessor(key);
	}

	/**
	 * Every binding of this registry is made in this override, so getService can find these keys
	 * only after it has run.
	 */
	@Override
	protected void registerProcessors() {
		// Runs the base bindings first so this list adds to them; dropping the call would leave
		// out whatever ProcessorFactory registers itself.
		super.registerProcessors();
		// wifi service
		registerProcessor(TelecomWifiPresenter.class, TelecomWifiServiceImpl.class);
		// TelecomWifiPresenter and ShWifiService each get their own implementation.
		// TelecomWifiUrlPresenter further down is a separate wifi key, bound to
		// TelecomWifiApiImpl.
		registerProcessor(ShWifiService.class, ShWifiServiceImpl.class);

		// nearby search
		registerProcessor(NearbyUserService.class, NearbyUserFetcher.class);

		// address book contact
		registerProcessor(ContactSyncable.class,AddressBookProcessor.class);

		// Block-list lookups go to AccostBlockUserProcessor. The key is the imported
		// provider-package interface, so changing that import changes which key is bound.
		registerProcessor(BlockListProcessor.class, AccostBlockUserProcessor.class);


		/*学校*/
		registerProcessor(StudentService.class,StudentProcessor.class);

		/* 文件下载 */
		registerProcessor(FileDownloadProcessor.class,FileDownloadTaskProcessor.class);


		// VisitorPresenter and VisitorService further down are separate keys with different
		// implementations: VisitorProcessor here and VisitorCacheProcessor later.
		registerProcessor(VisitorPresenter.class,VisitorProcessor.class);


		//校园各种服务,模型入口配置
		registerProcessor(ActivityNewInfoPresenter.class,ActivityNewInfoProcessor.class); /*新鲜事*/
		registerProcessor(AdvertPresenter.class,AdvertProcessor.class);					/*广告*/
		// The implementation is written fully qualified because two other SpaceMessageProcessor
		// types are used as keys below: the provider-package one bound to
		// SpaceMessageCacheProcessor, and the unqualified one bound to FriendNewsProcessor.
		registerProcessor(SpaceMessageService.class,com.teltano.loochadroid.campuscloud.mvp.cache.SpaceMessageProcessor.class);
		registerProcessor(SpaceMessageWaterfallPresenter.class,WaterfallProcessor.class);
        // User settings sync sits behind the general ActionProcessor key, so any lookup by
        // ActionProcessor gets UserSettingsSyncProcessor.
        registerProcessor(ActionProcessor.class, UserSettingsSyncProcessor.class);
		// ServerStatusService is served by TelecomAdvertJobService; the names do not match, so
		// trace callers by the key rather than by the implementation name.
		registerProcessor(ServerStatusService.class, TelecomAdvertJobService.class);
		registerProcessor(ChatRoomPresenter.class,ChatRoomProcessor.class);				/*聊天室*/
		registerProcessor(ChatRoomMemberPresenter.class, ChatRoomMemberProcessor.class);
		registerProcessor(ChatRoomMessagePresenter.class, ChatRoomMessageProcessor.class);
		registerProcessor(ChatPushPresenter.class, ChatPushCacheProcessor.class);		/*新消息推送*/
		registerProcessor(ActivityJudgePresenter.class, ActivityJudgeCloudRepository.class);/*活动点评*/
		registerProcessor(RelationService.class, RelationCloudService.class);			/*好友、朋友*/
		registerProcessor(GpChatPresenter.class, AnonymousChatRepository.class);
		// SpaceMessageCacheProcessor backs two keys: this provider-package interface and
		// SpaceMessageCachePresenter on the next line. Whether both lookups share one instance
		// depends on ProcessorFactory.
		registerProcessor(com.teltano.loochadroid.provider.processor.SpaceMessageProcessor.class, SpaceMessageCacheProcessor.class);
		registerProcessor(SpaceMessageCachePresenter.class, SpaceMessageCacheProcessor.class);
		registerProcessor(SpaceMessageProcessor.class, FriendNewsProcessor.class);		/*朋友圈*/
		registerProcessor(SpaceInfoService.class,SpaceMessageProcessor2.class);
		// SpaceAreaProcessor backs three keys here: SpaceMessageCache, IUser and SpaceAreaService.
		// A change to it therefore affects callers of all three.
		registerProcessor(SpaceMessageCache.class, SpaceAreaProcessor.class);
		registerProcessor(IUser.class, SpaceAreaProcessor.class);
		registerProcessor(SpaceAreaService.class, SpaceAreaProcessor.class);
		// Fully qualified key from the processor package, bound to SpeakMessageCache. It is not
		// the same type as the unqualified SpeakMessageProcessor key bound to
		// HotSpeakMessageProcessor, nor the service.cache class bound to SpeakMessageService.
		registerProcessor(com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor.class, SpeakMessageCache.class);
		registerProcessor(SpaceMessageStatService.class, SpacePhotoProcessor.class);
		registerProcessor(SpaceMessageBaseProcessor.class, com.teltano.loochadroid.campuscloud.mvp.cache.GroupMsgProcessor.class);
		registerProcessor(SpaceMessageCountService.class, SpaceGiftProcessor.class);
		registerProcessor(SpaceMessageCloudProcessor.class, FunnyTestProcessor.class);
		registerProcessor(NewsService.class, NewsContentsCache.class);					/*校园资讯*/
		registerProcessor(ThemeService.class, ThemeProcessor.class);					/*校园风采*/
		// ThemeTopProcessor is its own key, bound to HotThemeCache and kept apart from
		// ThemeService above.
		registerProcessor(ThemeTopProcessor.class, HotThemeCache.class);
		registerProcessor(TopicCommentService.class, TopicCommentProcessor.class);		/*主题评论*/
		// Key and implementation share the simple name FirstSightLoverProcessor: the key is the
		// provider-package interface, and the imported cache class is the implementation.
		registerProcessor(com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor.class, FirstSightLoverProcessor.class); /*一见钟情*/
		registerProcessor(CoverInfoProcessor.class, CoverPeopleCache.class);			/*封面人物*/
		// WalletServiceImpl backs both WalletService2 and ExtraProcessor. WalletService below is a
		// different key, bound to WalletCloudService.
		registerProcessor(WalletService2.class, WalletServiceImpl.class);
		registerProcessor(ExtraProcessor.class, WalletServiceImpl.class);
		// The key is the provider-package BonusMessageProcessor, implemented by the imported
		// BonusMessageProcessorImpl from the cache package.
		registerProcessor(com.teltano.loochadroid.provider.processor.BonusMessageProcessor.class, BonusMessageProcessorImpl.class);
		registerProcessor(WalletService.class, WalletCloudService.class);
		// GroupProcessor maps to GroupProcessorImpl and GroupMemberProcessor to
		// GroupMemberCacheProcessor; these are distinct from the circle GroupMemberApi key near
		// the end.
		registerProcessor(GroupProcessor.class, com.teltano.loochadroid.campuscloud.mvp.service.impl.GroupProcessorImpl.class);
		registerProcessor(GroupMemberProcessor.class, GroupMemberCacheProcessor.class);
		registerProcessor(VisitorService.class, VisitorCacheProcessor.class);
		registerProcessor(GiftService.class, CampusOrderGiftModel.class);
		registerProcessor(CommodityProcessor.class,CommodityCache.class);
		// GoodsItemProcessor is the unqualified key, and the same simple name, fully qualified
		// from the cache package, is its implementation.
		registerProcessor(GoodsItemProcessor.class,com.teltano.loochadroid.campuscloud.mvp.cache.GoodsItemProcessor.class);
		// SpeakMessageService and the unqualified SpeakMessageProcessor key get different
		// implementations; the service.cache SpeakMessageProcessor named here is an
		// implementation, not a key.
		registerProcessor(SpeakMessageService.class,com.teltano.loochadroid.campuscloud.mvp.service.cache.SpeakMessageProcessor.class);
		registerProcessor(SpeakMessageProcessor.class,HotSpeakMessageProcessor.class);
		registerProcessor(SmallClassifyService.class, SmallClassifyProcessor.class);
		// PlainService lookups are served by MyClassifyCache.
		registerProcessor(PlainService.class, MyClassifyCache.class);
		registerProcessor(SpeakService.class,WorldNewsProcessor.class);
		registerProcessor(SchoolNewsService.class,SchoolNewsCloudProcessor.class);
		// Live keys come from the live.mvp.api package and map to live.mvp.cache processors.
		// LiveMemberApi and LiveActionApi go to VideoRoomProcessor and VideoFavorProcessor.
		registerProcessor(LiveRoomApi.class, LiveRoomProcessor.class);
		registerProcessor(LiveMemberApi.class, VideoRoomProcessor.class);
		registerProcessor(LiveActionApi.class, VideoFavorProcessor.class);
		// HomeMenuProcessor is the unqualified key; its implementation has the same simple name in
		// the model.impl package.
		registerProcessor(HomeMenuProcessor.class, com.teltano.loochadroid.campuscloud.mvp.model.impl.HomeMenuProcessor.class);
		registerProcessor(LiveGiftApi.class, LiveGiftProcessor.class);
		registerProcessor(TelecomWifiUrlPresenter.class, TelecomWifiApiImpl.class);
		registerProcessor(SpeakMessagePresenter.class, RecommendProcessor.class);
		registerProcessor(VRVideoService.class, VRVideoLoader.class);
		// HotMessageService, declared in this package, is served by IgnoreHotMessageCache.
		registerProcessor(HotMessageService.class, IgnoreHotMessageCache.class);
		registerProcessor(SubClassifyService.class, SubClassifyProcessor.class);
		registerProcessor(SpaceMessageIdPresenter.class, CollectionCache.class);
		// TopicCommentListService maps to HotCommentProcessor while CommentListProcessor maps to
		// HotCommentsProcessor; the two implementation names differ by a single letter.
		registerProcessor(TopicCommentListService.class, HotCommentProcessor.class);
		registerProcessor(CommentListProcessor.class, HotCommentsProcessor.class);
		// SyncKeyProcessor lookups are served by HotAdvertProcessor.
		registerProcessor(SyncKeyProcessor.class, HotAdvertProcessor.class);
		// Every circle key from circle.api is written fully qualified and bound to a community2
		// processor; none of them is imported above.
		registerProcessor(com.teltano.loochadroid.circle.api.CircleServerApi.class, com.teltano.loochadroid.circle.community2.CommunityProcessor.class);
		registerProcessor(com.teltano.loochadroid.circle.api.CommunityMemberApi.class, com.teltano.loochadroid.circle.community2.SchoolCommunityProcessor.class);
		registerProcessor(com.teltano.loochadroid.circle.api.CommunityMessageApi.class, com.teltano.loochadroid.circle.community2.MessageProcessor.class);
		registerProcessor(com.teltano.loochadroid.circle.api.GroupMemberApi.class, com.teltano.loochadroid.circle.community2.MemberProcessor.class);
		registerProcessor(com.teltano.loochadroid.circle.api.CommunityNoticeApi.class, com.teltano.loochadroid.circle.community2.CommunityNoticeProcessor.class);
		registerProcessor(com.teltano.loochadroid.circle.api.CommunityTaskApi.class, com.teltano.loochadroid.circle.community2.CommunityTaskProcessor.class);

		// SunFlowerRepository is the last binding, pointing to SunFlowerRepositoryImpl.
		registerProcessor(SunFlowerRepository.class, SunFlowerRepositoryImpl.class);
	}
}
