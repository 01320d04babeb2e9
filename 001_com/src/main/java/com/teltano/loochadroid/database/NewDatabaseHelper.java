/*
 * Extends the per-user database with a larger set of tables, keeping DatabaseHelper2's file naming
 * and schema version 29 and changing only which table schemas are registered. Because
 * DatabaseHelper2 calls registerTables from its constructor, this override fixes the full list
 * before the helper is ever used. onCreate creates the tables in exactly this order, and onUpgrade
 * and clearAll visit them in the same order. Four chat tables are placed ahead of the base set and
 * all others follow it.
 */
package com.teltano.loochadroid.database;

import android.content.Context;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.db.CircleNoticeTable;
import com.teltano.loochadroid.circle.db.CommunityMemberTable;
import com.teltano.loochadroid.circle.db.CommunityMessageTable;
import com.teltano.loochadroid.circle.db.CommunityTable;
import com.teltano.loochadroid.circle.db.CommunityTaskTable;
import com.teltano.loochadroid.circle.db.SchoolCommunityTable;
import com.teltano.loochadroid.circle.db.SelfTaskTable;
import com.teltano.loochadroid.circle.db.TaskListTable;
import com.teltano.loochadroid.database.tables.AccostBlockUserTable;
import com.teltano.loochadroid.database.tables.ActivityInfoTable;
import com.teltano.loochadroid.database.tables.AdvertInfoTable;
import com.teltano.loochadroid.database.tables.BonusMsgTable;
import com.teltano.loochadroid.database.tables.ChatRoomMemberTable;
import com.teltano.loochadroid.database.tables.ChatRoomMessageTable;
import com.teltano.loochadroid.database.tables.ChatRoomTable;
import com.teltano.loochadroid.database.tables.CollectionTable;
import com.teltano.loochadroid.database.tables.CommodityTable;
import com.teltano.loochadroid.database.tables.ContractTable;
import com.teltano.loochadroid.database.tables.CoverPeopleTable;
import com.teltano.loochadroid.database.tables.FileDownloadTable;
import com.teltano.loochadroid.database.tables.FileDownloadTaskTable;
import com.teltano.loochadroid.database.tables.FriendNewsTable;
import com.teltano.loochadroid.database.tables.FunnyTestTable;
import com.teltano.loochadroid.database.tables.GoodsItemTable;
import com.teltano.loochadroid.database.tables.GroupMsgTable;
import com.teltano.loochadroid.database.tables.GroupsTable;
import com.teltano.loochadroid.database.tables.HomePageFuncTable;
import com.teltano.loochadroid.database.tables.HotAdvertTable;
import com.teltano.loochadroid.database.tables.HotSpeakMessageTable;
import com.teltano.loochadroid.database.tables.MemeSecondaryTable;
import com.teltano.loochadroid.database.tables.GameRankTable;
import com.teltano.loochadroid.database.tables.UserRankTable;
import com.teltano.loochadroid.database.tables.HotThemeTable;
import com.teltano.loochadroid.database.tables.IgnoreHotMessageTable;
import com.teltano.loochadroid.database.tables.LiveGiftTable;
import com.teltano.loochadroid.database.tables.LocalRecordTable;
import com.teltano.loochadroid.database.tables.MySmallClassifyTable;
import com.teltano.loochadroid.database.tables.NewsContentsTable;
import com.teltano.loochadroid.database.tables.RecommendUserTable;
import com.teltano.loochadroid.database.tables.SignatureTable;
import com.teltano.loochadroid.database.tables.SmallClassifyTable;
import com.teltano.loochadroid.database.tables.SpaceAreaTable;
import com.teltano.loochadroid.database.tables.SpaceGiftTable;
import com.teltano.loochadroid.database.tables.SpaceHotCommentsTable;
import com.teltano.loochadroid.database.tables.SpaceListTable;
import com.teltano.loochadroid.database.tables.SpacePhotoTable;
import com.teltano.loochadroid.database.tables.SpeakMessageTable;
import com.teltano.loochadroid.database.tables.StudentTable;
import com.teltano.loochadroid.database.tables.SubClassifyTable;
import com.teltano.loochadroid.database.tables.SyncFilesTable;
import com.teltano.loochadroid.database.tables.ThemeCommentTable;
import com.teltano.loochadroid.database.tables.ThemeDetailTable;
import com.teltano.loochadroid.database.tables.ThemeHotCommentTable;
import com.teltano.loochadroid.database.tables.ThemeTable;
import com.teltano.loochadroid.database.tables.UniverseDataTable;
import com.teltano.loochadroid.database.tables.UserVerifiedTable;
import com.teltano.loochadroid.database.tables.VideoTable;
import com.teltano.loochadroid.database.tables.VisitorV2Table;
import com.teltano.loochadroid.database.tables.WaterfallTable;
import com.teltano.loochadroid.database.tables.WifiRecommendInfoShowTable;
import com.teltano.loochadroid.database.tables.WifiRecommendInfoTable;
import com.teltano.loochadroid.database.tables.WorldNewsTable;
import com.teltano.loochadroid.live.schema.LiveFansTable;
import com.teltano.loochadroid.live.schema.LiveNewRoomTable;
import com.teltano.loochadroid.live.schema.LiveRoomTable;

/**
 * Besides its constructor it only overrides registerTables; creation, upgrade, clearing, upsert
 * and attach all come from DatabaseHelper2.
 */
public class NewDatabaseHelper extends DatabaseHelper2 {

    public NewDatabaseHelper(Context context, String userId) {
        // Resolves the same file names as DatabaseHelper2, "-1" to db_loocha_new.db and e.g. "42"
        // to db_42.db, so a file written by either class keeps its name; onUpgrade runs only once
        // this 29 rises above the file's stored version.
        super(context, TextUtils.equals(userId, "-1") ? "db_loocha_new.db" : getDbName(userId), null, 29, userId);
    }

    /**
     * Called from inside the DatabaseHelper2 constructor, so it must not use fields of this class;
     * it only calls addTable, whose list belongs to DatabaseHelper2.
     */
    @Override
    protected void registerTables() {
        // These four go before the base tables, so on a new file they are created first and on
        // upgrade they are visited first.
        addTable(new ChatRoomTable());
        addTable(new ChatRoomMemberTable());
        addTable(new ChatRoomMessageTable());
        addTable(new GroupMsgTable());
        // Inserts the base set, SyncTimesTable through CustomEmojiTable, at this point of the
        // list; leaving this call out would remove those tables from creation, upgrade and
        // clearAll.
        super.registerTables();
        // From here on, tables are created after the base set on a new file and, on upgrade,
        // created in this order whenever their version is above the stored one.
        addTable(new ContractTable());
        addTable(new AccostBlockUserTable());
        addTable(new FileDownloadTable());
        addTable(new FileDownloadTaskTable());
        addTable(new VisitorV2Table());
        addTable(new ActivityInfoTable());
        addTable(new AdvertInfoTable());
        addTable(new UniverseDataTable());
        addTable(new FriendNewsTable());
        addTable(new SpaceListTable());
        addTable(new SpaceAreaTable());
        addTable(new SignatureTable());
        addTable(new SpacePhotoTable());
        addTable(new SpaceGiftTable());
        addTable(new FunnyTestTable());
        addTable(new NewsContentsTable());
        addTable(new WaterfallTable());
        addTable(new ThemeTable());
        addTable(new HotThemeTable());
        addTable(new ThemeDetailTable());
        addTable(new ThemeCommentTable());
        addTable(new BonusMsgTable());
        addTable(new StudentTable());
        addTable(new UserVerifiedTable());
        addTable(new SyncFilesTable());
        addTable(new GroupsTable());
        addTable(new CommodityTable());
        addTable(new GoodsItemTable());
        addTable(new SmallClassifyTable());
        addTable(new MySmallClassifyTable());
        addTable(new SpeakMessageTable());
        addTable(new HotSpeakMessageTable());
        addTable(new UserRankTable());
        addTable(new GameRankTable());
        addTable(new MemeSecondaryTable());
        addTable(new WorldNewsTable());
        addTable(new RecommendUserTable());
        // The live-room tables come from the live.schema package but are registered and handled
        // the same way as the rest.
        addTable(new LiveRoomTable());
        addTable(new LiveNewRoomTable());
        addTable(new LiveFansTable());
        addTable(new HomePageFuncTable());
        addTable(new LocalRecordTable());
        addTable(new LiveGiftTable());
        addTable(new WifiRecommendInfoTable());
        addTable(new WifiRecommendInfoShowTable());
        addTable(new IgnoreHotMessageTable());
        addTable(new CoverPeopleTable());
        addTable(new SubClassifyTable());
        addTable(new CollectionTable());
        addTable(new ThemeHotCommentTable());
        addTable(new SpaceHotCommentsTable());
        addTable(new VideoTable());
        addTable(new HotAdvertTable());
        // the circle's tables; the school circles' triggers read _community_msg, so it comes first
        addTable(new CommunityTable());
        addTable(new CommunityMemberTable());
        addTable(new CommunityMessageTable());
        addTable(new SchoolCommunityTable());
        addTable(new CircleNoticeTable());
        addTable(new CommunityTaskTable());
        addTable(new SelfTaskTable());
        // Adding a table after this last one leaves the creation order of every table above
        // unchanged.
        addTable(new TaskListTable());
    }
}
