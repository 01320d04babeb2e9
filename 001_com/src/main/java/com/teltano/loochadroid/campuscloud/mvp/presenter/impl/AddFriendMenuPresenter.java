/*
 * Maps each add-friend menu item's view id to a destination screen. Most items first record a
 * statistics event through StatisticsAgentUtil. Then they either build an Intent with extras for
 * CampusActivityManager.launchIntent, or hand off to LoochaNavigation. The presenter keeps no
 * state, so setPage can be called any number of times and in any order.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNearbyUser;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineUser;
import com.teltano.loochadroid.campuscloud.appui.ActSearchFriend;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PositionPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.BaseLoadingView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActFindFriendByKeyword;
import com.teltano.loochadroid.campuscloud.ui.ActNewestRegister;
import com.teltano.loochadroid.college.ui.ActCampusFriendsSchool;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * 添加好友菜单
 */
public class AddFriendMenuPresenter extends BasePresenter2<BaseLoadingView> implements PositionPresenter2<BaseLoadingView> {

	/**
	 * The argument is the clicked item's view id, compared against R.id constants, not a list
	 * index. An id with no case reaches default and does nothing.
	 */
	@Override
	public void setPage(int position) {
		switch (position) {
            // The school, place and city cases all open ActFindFriendByKeyword with "back" set to
            // true. They differ only in the title string, the event and the "type" extra: "0", "1"
            // and "2", passed as strings made by String.valueOf.
            case R.id.find_friend_by_school:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_1");
                Intent intent = new Intent(getContext(), ActFindFriendByKeyword.class);
                intent.putExtra("back", true);
                intent.putExtra("title", getContext().getResources().getString(R.string.str_find_friend_by_school));
                intent.putExtra("page_name", "P_26_3");
                intent.putExtra("type", String.valueOf(0));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            case R.id.find_friend_by_place:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_2");
                Intent intent = new Intent(getContext(), ActFindFriendByKeyword.class);
                intent.putExtra("back", true);
                intent.putExtra("title", getContext().getResources().getString(R.string.str_find_friend_by_place));
                intent.putExtra("page_name", "P_26_4");
                intent.putExtra("type", String.valueOf(1));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            // Unlike the school and place cases, the city case puts no "page_name" extra, so the
            // receiving screen gets none for this search.
            case R.id.find_friend_by_city:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_3");
                Intent intent = new Intent(getContext(), ActFindFriendByKeyword.class);
                intent.putExtra("back", true);
                intent.putExtra("title", getContext().getResources().getString(R.string.str_find_friend_by_city));
                intent.putExtra("type", String.valueOf(2));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            // The online-users item launches ActOnlineUser with no extras and records no
            // statistics event.
            case R.id.id_load_online: {
                Intent intent = new Intent(getContext(), ActOnlineUser.class);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            // This case and add_friend_exact make the same openCampusPage call with the same
            // arguments. Only add_friend_exact records an event first.
            case R.id.add_friend_by_school:
                LoochaNavigation.openCampusPage(getContext(), 7,"");
                break;
            // This case builds the Intent empty and then sets its target with setClass. The result
            // is the same as the two-argument constructor used in the other cases.
            case R.id.add_friend_by_common_friend:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_7");
                Intent intent = new Intent();
                intent.setClass(getContext(), ActCampusFriendsRelation.class);
                intent.putExtra("back", true);
                intent.putExtra("title", getContext().getResources().getString(R.string.friend_common));
                intent.putExtra("type", String.valueOf(2));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            // The common-school item opens ActCampusFriendsSchool from the college package with
            // type "3". No event is recorded.
            case R.id.add_friend_by_common_school:
            {
                Intent intent = new Intent(getContext(), ActCampusFriendsSchool.class);
                intent.putExtra("back", true);
                intent.putExtra("title", getContext().getResources().getString(R.string.friend_school));
                intent.putExtra("type", String.valueOf(3));
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            // The invite item builds no Intent; LoochaNavigation.openFunctionPage picks the screen
            // from the number given.
            case R.id.add_friend_by_invite:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_9");
                LoochaNavigation.openFunctionPage(getContext(), 24);
            }
            break;
            // The third-party item passes its "type" as the literal string "20", not through
            // String.valueOf as the other cases do.
            case R.id.add_friend_by_third_part_friend:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_10");
                Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
                intent.putExtra("type", "20");
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            // The nearby, newest and phone-or-name items each launch their activity with no
            // extras, after recording their own event.
            case R.id.add_friend_by_nearby:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_5");
                Intent intent = new Intent(getContext(), ActNearbyUser.class);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            case R.id.add_friend_by_newest:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_6");
                Intent intent = new Intent(getContext(), ActNewestRegister.class);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            case R.id.add_friend_exact:
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_8");
                LoochaNavigation.openCampusPage(getContext(), 7,"");
                break;
            case R.id.id_search_by_phone_or_name:
            {
                StatisticsAgentUtil.onEvent(getContext(), "E_26_2_4");
                Intent intent = new Intent(getContext(), ActSearchFriend.class);
                CampusActivityManager.launchIntent(getContext(), intent);
            }
            break;
            default:
                break;
        }
	}
}
