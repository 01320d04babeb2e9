/*
 * Opens a group screen for the current user, starting from a cached group or a bare id. Both entry
 * points go through openGroupDetail, which builds one Intent. If the user is recorded as a member,
 * it launches the group message screen on the requested tab. Otherwise, or if that launch throws,
 * the same Intent is reused to open the group detail screen.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;

public class GroupOpener {

    /**
     * Uses tab index 1, no notice and no owner invite.
     */
    public static void openGroup(Context context, CacheGroup cacheGroup){
        openGroupDetail(context,cacheGroup,null,null,false,1);
    }

    /**
     * Null or empty ids are ignored. The raw id is passed along too, so the screens still get an
     * id when the GroupProcessor lookup returns null.
     */
    public static void openGroupById(Context context,String groupId){
        if(!TextUtils.isEmpty(groupId)){
            CacheGroup cacheGroup = ProcessorFactory.getProcessor(GroupProcessor.class).findGroupById(groupId);
            openGroupDetail(context,cacheGroup,groupId,null,false,1);
        }
    }

    public static void openGroupDetail(Context context,CacheGroup cacheGroup,String groupId,Notice notice,boolean isOwnerInviate,final int tabIndex) {
        Intent intent = new Intent();
        // The cached group's id takes priority; groupId is used only when no cached group is
        // given.
        intent.putExtra("group_Id", cacheGroup != null ? cacheGroup.id : groupId);
        intent.putExtra("notice", notice);
        intent.putExtra("is_owner_invate", isOwnerInviate);
        // Membership is checked against the group_set entry held by LoochaCookie for the current
        // user id.
        boolean isMember = LoochaCookie.containsGroupMember("group_set", cacheGroup != null ? cacheGroup.id : groupId, LoochaCookie.getLoochaUserId());
        if (isMember) {
            try {
                intent.setClass(context, ActCampusNewGroupMsg.class);
                intent.putExtra("tab_index", tabIndex);
                CampusActivityManager.launchIntent(context, intent);
                // Returning here skips the detail fallback; only an exception from the launch
                // reaches it.
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // not a member, or opening the group chat failed: show the group detail
        intent.putExtra("is_owner_invate", isOwnerInviate);
        intent.putExtra("notice", notice);
        // Only the detail screen receives the whole cached group, which is null when the lookup by
        // id found nothing.
        intent.putExtra("cache_group", cacheGroup);
        intent.setClass(context, ActNewGroupGroupDetail.class);
        CampusActivityManager.launchIntent(context, intent);
    }
}
