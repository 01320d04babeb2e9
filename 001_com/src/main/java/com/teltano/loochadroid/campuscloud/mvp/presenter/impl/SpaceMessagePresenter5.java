/*
 * Keeps the space message passed to showMessage. When an item is tapped, its contents open in the
 * gallery starting at that position. For a double message the gallery gets a reversed copy of the
 * content list, and the stored list stays unchanged.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessagePresenter;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.mvp.presenter.content.BasePresenter;
import com.teltano.mvp.view.IView;

import java.util.ArrayList;

public class SpaceMessagePresenter5 extends BasePresenter<Context,IView> implements SpaceMessagePresenter<Context,IView>{

    CacheSpaceMessage spaceMessage;

    @Override
    public void showMessage(CacheSpaceMessage message) {
        this.spaceMessage = message;
    }

    @Override
    public void bindItem(int pos, View view) {
        // Taps are ignored until a message with content has been set.
        if(spaceMessage != null){
            SpaceContent content = spaceMessage.getMessage_content();
            if(content != null){
                MContents mContents = content.mMContents;
                if(spaceMessage.isDoubleMessage()){
                    MContents mContents1 = new MContents();
                    mContents1.contentList = new ArrayList<>();
                    // The list is copied from its last item to its first. For example, [a, b, c]
                    // becomes [c, b, a], so pos 0 then opens c.
                    for(int i = mContents.contentList.size()-1; i>=0;--i){
                        mContents1.contentList.add(mContents.contentList.get(i));
                    }
                    GalleryLauncher.openContents(getContext(),mContents1,pos,view);
                }else{
                    GalleryLauncher.openContents(getContext(),mContents,pos,view);
                }
            }
        }
    }
}
