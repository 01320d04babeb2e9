/*
 * Answers the campus content URIs. query() maps each matched URI to a processor that builds a
 * Cursor for schools, departments, provinces, cities, competition participants, ranks, invite
 * contacts, group members or campus information; update() maps its URIs to processors that return
 * an int result. Inputs arrive positionally in selectionArgs rather than as SQL, and each case
 * reads its own indexes. This class keeps its own UriMatcher, filled in addUris, and anything it
 * does not match falls through to NoticeProvider.
 */
package com.teltano.loochadroid.campuscloud.provider;

import com.teltano.loochadroid.provider.processor.RankDataProcessor;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.provider.NoticeProvider;
import com.teltano.loochadroid.provider.processor.DepartmentProcessor;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.CampusInformationProcessor;
import com.teltano.loochadroid.provider.processor.CityProcessor;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProvinceProcessor;
import com.teltano.loochadroid.provider.processor.SchoolLocalProcessor;
import com.teltano.loochadroid.provider.processor.SchoolProcessor;

public class CampusCloudProvider extends NoticeProvider{

    /**
     * Holds only the codes added in addUris below, so a URI missing there reaches the default
     * branch of query() and update().
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        @Override
        public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = null;
            // Unregistered URIs yield UriMatcher.NO_MATCH (-1), which lands in the default case.
            int uriType = this.uriMatcher.match(uri);
            switch (uriType) {
                // school/q needs at least four args: country, province, city and keyword at
                // indexes 0 to 3.
                case 3103:{
                    String country = selectionArgs[0];
                    String province = selectionArgs[1];
                    String city = selectionArgs[2];
                    String keyword = selectionArgs[3];
                    cursor = SchoolProcessor.getInstance().querySchools(getContext(),country,province,city,keyword);
                    break;
                }

                case 3105:{
                    String schoolId = selectionArgs[0];
                    cursor = DepartmentProcessor.getInstance().queryDepartments(getContext(),schoolId);
                    break;
                }

                // school/local/q reads only index 3, so callers keep the four-slot layout of
                // school/q, with the keyword last.
                case 3120:{
                    String keyword = selectionArgs[3];
                    cursor = SchoolLocalProcessor.getInstance().search(keyword);
                    break;
                }
                case 3101:{
                    // The country is optional here; a null or empty args array falls back to the
                    // string "false".
                    String country = (selectionArgs != null && selectionArgs.length > 0)?selectionArgs[0]:"false";
                    cursor = ProvinceProcessor.getInstance().queryProvinces(getContext(),country);
                    break;
                }
                case 3450: {
                    // participants/q takes the rank id from index 1; index 0 is not read here.
                    String rankId = selectionArgs[1];
                    cursor = CompeteUserProcessor.getInstance().queryParticipants(getContext(), rankId);
                    break;
                }
                // Index 0 is the hot flag, and index 1 is the province, which defaults to "false"
                // when only one arg is given.
                case 3109:{
                    String hot= selectionArgs[0];
                    String pro=selectionArgs.length>1?selectionArgs[1]:"false";
                    cursor = CityProcessor.getInstance().queryCitiesByProvince(getContext(),hot,pro);
                    break;
                }
                case 3452:{
                    // The keyword is at index 0, and the rank id at index 1 is optional, becoming
                    // an empty string when absent.
                    String keyword = selectionArgs[0];
                    String rankId = selectionArgs.length > 1 ? selectionArgs[1] : "";
                    cursor = CompeteUserProcessor.getInstance().queryParticipantsByPinyin(getContext(), keyword, rankId);
                    break;
                }
                case 84016:{
                    // The only case that runs the caller's SQL as given: projection, selection,
                    // args and sort order go straight to _activity_result_player.
                    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
                    cursor=db.query("_activity_result_player",projection, selection,selectionArgs, null, null, sortOrder);
                    break;
                }
                // 3109 + 5911 evaluates to 9020, the code registered for
                // campus/praised/activity/q.
                case 3109 + 5911:{
                    // the arguments are read, but no cursor is produced for this uri
                    String praisedUsers = selectionArgs[2];
                    String noPraisedUsers=selectionArgs[3];
                    String visitorInfo = selectionArgs.length > 5 ? selectionArgs[5] : null;
                    cursor = null;
                    break;
                }
                case 9120:{
                    // the rank tab's query: its first argument is the rank type
                    cursor = RankDataProcessor.getInstance().queryRanks(selectionArgs[0]);
                    break;
                }
                case 90012:{
                    String accountType = selectionArgs[0];
                    cursor = InviteProcessor.getInstance().queryUnregistered(getContext(), accountType);
                    break;
                }
                case 90014:{
                    String id = selectionArgs[0];
                    cursor = InviteProcessor.getInstance().queryRewardRecords(id);
                    break;
                }
                case 2332: {
                    // Reads indexes 2 and 3; indexes 0 and 1 are not used here.
                    String awaitingDelete = selectionArgs[2];
                    String circleId = selectionArgs[3];
                    cursor = ProcessorFactory.getProcessor(GroupMemberProcessor.class)
                            .queryMembers(awaitingDelete, circleId);
                    break;
                }
                // The processor key joins index 2 and index 3 with an underscore, so args {"a",
                // "b", "news", "7"} query "news_7".
                case 83001:{
                    // the school news of a category (index 2) for a group (index 3)
                    cursor = CampusInformationProcessor.getInstance().queryInformation(getContext(), selectionArgs[2] + "_" + selectionArgs[3]);
                    break;
                }
                default:
                    // Returns at once, so the setNotificationUri step below is not applied to the
                    // parent's cursor.
                    return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            if (cursor != null) {
                // Registers the cursor on the requested URI, so a notifyChange on that URI reaches
                // whoever is observing the cursor.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            int uriType = this.uriMatcher.match(uri);
            int result;
            switch (uriType) {

                // school/u takes country, province and city at indexes 0 to 2, with no keyword
                // slot.
                case 3104:{
                    String country = selectionArgs[0];
                    String province = selectionArgs[1];
                    String city = selectionArgs[2];
                    result = SchoolProcessor.getInstance().fetchSchools(getContext(),country,province,city);
                    break;
                }
                case 3106:{
                    String schoolId = selectionArgs[0];
                    result = DepartmentProcessor.getInstance().syncDepartments(getContext(),schoolId);
                    break;
                }
                case 3121:{
                    result = SchoolLocalProcessor.getInstance().sync();
                    break;
                }
                case 3451: {
                    String rankId = selectionArgs[1];
                    // The order is the reverse of what participants/q reads: the count is at index
                    // 0 and the rank id at index 1.
                    String count = selectionArgs[0];
                    result = CompeteUserProcessor.getInstance().syncUsers(rankId, count);
                    break;
                }
                case 3102:{
                    result = ProvinceProcessor.getInstance().syncProvinces(getContext());
                    break;
                }
                case 3110:{
                    String provinceId = selectionArgs[0];
                    result = CityProcessor.getInstance().fetchCitiesByProvince(getContext(),provinceId);
                    break;
                }
                case 3453: {
                    // special/participants/u takes the rank id at index 0, unlike participants/u.
                    String rankId = selectionArgs[0];
                    result = CompeteUserProcessor.getInstance().refreshParticipants(rankId);
                    break;
                }
                case 90013:{
                    result= InviteProcessor.getInstance().syncContactsFromApp();
                    break;
                }
                case 90015:{
                    result = InviteProcessor.getInstance().fetchRewardRecords(getContext());
                    break;
                }
                case 83011:{
                    // Indexes 2 and 3 are the pair that the 83001 query joins into its key, and
                    // index 0 is passed along as is. Index 1 goes through Boolean.parseBoolean, so
                    // anything but "true" in any letter case gives false.
                    result = CampusInformationProcessor.getInstance().updateInformation(getContext(), selectionArgs[2], selectionArgs[3], selectionArgs[0], Boolean.parseBoolean(selectionArgs[1]));
                    break;
                }
                default:
                    // Unmatched URIs, including NO_MATCH, go to NoticeProvider.update.
                    result = super.update(uri, values, selection, selectionArgs);
                    break;
            }
            return result;
        }

        @Override
        protected void addUris() {
            super.addUris();
            // query() and update() switch on these numbers, so a path and its case must share one
            // code; most entries come in pairs, with q for reading and u for refreshing.
            uriMatcher.addURI(authority, "school/local/q", 3120);
            uriMatcher.addURI(authority, "school/local/u", 3121);
            uriMatcher.addURI(authority, "school/q", 3103);
            uriMatcher.addURI(authority, "school/u", 3104);
            uriMatcher.addURI(authority, "faculty/query", 3105);
            uriMatcher.addURI(authority, "faculty/u", 3106);
            uriMatcher.addURI(authority, "province/q", 3101);
            uriMatcher.addURI(authority, "province/u", 3102);
            uriMatcher.addURI(authority, "city/q", 3109);
            uriMatcher.addURI(authority, "city/u", 3110);
            uriMatcher.addURI(authority, "participants/q", 3450);
            uriMatcher.addURI(authority, "participants/u", 3451);
            uriMatcher.addURI(authority, "special/participants/q", 3452);
            uriMatcher.addURI(authority, "special/participants/u", 3453);
            uriMatcher.addURI(authority, "campus/praised/activity/q", 9020);
            uriMatcher.addURI(authority, "campus/rank/type/q", 9120);
            uriMatcher.addURI(authority, "campus/contact/q", 90012);
            uriMatcher.addURI(authority, "campus/contact/u", 90013);
            uriMatcher.addURI(authority, "campus/invite/reward/q", 90014);
            uriMatcher.addURI(authority, "campus/invite/reward/u", 90015);
            uriMatcher.addURI(authority, "campus/result/player/q", 84016);
            uriMatcher.addURI(authority, "new/group/member/q", 2332);
            uriMatcher.addURI(authority, "campus/information/q", 83001);
            uriMatcher.addURI(authority, "campus/information/u", 83011);
        }

}
