/*
 * Presents one group's member list: the rows are read from the local database through
 * GroupMemberLoader, and the paged network task asks the server for the member count. setGroup
 * must be called before initUIData, because initUIData, doNetDataLoadingTask and onContentChange
 * all read group.id. A change on the members query URI restarts the local load, so the list is
 * rebuilt after data is written.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupMemberView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class GroupMemberPresenterImpl extends
		ListDataPresenter<GroupMemberView> implements GroupPresenter<GroupMemberView> {
    private CacheGroup group;
	@Override
	public void initUIData() {
		super.initUIData();
        registerContentObserver(ContentUris2.groupMembersQueryUri);
        Bundle bundle = new Bundle();
        bundle.putString("group_Id",group.id);
        // The group id travels in the loader bundle under "group_Id", which GroupMemberLoader
        // reads back in loadGroupMembers.
        restartLoader(R.id.id_load_group_member,bundle,new GroupMemberLoader(this.getContext(),this));
    }

    @Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// The network result is a member count for the current page index, and
		// onNetDataLoadFinished casts it to Integer.
		return ProcessorFactory.getProcessor(GroupMemberProcessor.class).countMembers(getPageIndex(), group.id);
	}

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // the loading hint goes away, as for the group's space
        super.onNetDataLoadFinished(entityWrapper);
        if (TextUtils.equals("1", getPageIndex())) {
            // On page "1", a null count or a count of zero or less makes the view show its empty
            // message.
            if (entityWrapper.getEntity() == null || (Integer)entityWrapper.getEntity() <= 0) {
                getView().showMessage(null);
            }
        }
    }

    @Override
    public void setGroup(CacheGroup group) {
        this.group = group;
    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
		// The comparison is by reference, and each reload builds a fresh bundle from the current
		// group.
		if (uri == ContentUris2.groupMembersQueryUri) {
            Bundle bundle = new Bundle();
            bundle.putString("group_Id",group.id);
            restartLoader(R.id.id_load_group_member,bundle,new GroupMemberLoader(this.getContext(),this));
        }
    }

    private static class GroupMemberLoader extends PresenterDataLoader {
		public GroupMemberLoader(Context context, GroupMemberPresenterImpl listPresenter) {
			super(context, listPresenter);
		}

		@Override
		public Object loadInBackground() {
			return loadGroupMembers();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverMembers(loader, (Cursor)data);
		}

		public Cursor loadGroupMembers() {
			String groupId = getBundleArgs().getString("group_Id");
			// The second query argument is always null, so the members come back selected by group
			// id alone.
			return ProcessorFactory.getProcessor(GroupMemberProcessor.class).queryMembers(groupId,(String) null);
		}

		public void deliverMembers(Loader<Cursor> loader, Cursor data) {
			((GroupMemberPresenterImpl) getPresenter()).onGroupMembersLoaded(loader, data);
		}
	}

    /**
     * Called on the main flow after the loader finishes; the loader is destroyed before the cursor
     * is bound to the view with false as the second flag.
     */
    public void onGroupMembersLoaded(Loader<Cursor> loader, Cursor data) {
        destroyLoader(loader.getId());
        getView().bindCursor(data,false);
    }
}
