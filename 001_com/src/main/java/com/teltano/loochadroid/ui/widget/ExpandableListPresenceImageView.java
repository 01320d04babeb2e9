/*
 * A presence image view that also carries an expandable friends adapter and an integer child view
 * type that defaults to 0. The adapter is held through a weak reference, so the view does not keep
 * it alive.
 */
package com.teltano.loochadroid.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.ui.adapter.ExpandableFriendsAdapter;

import java.lang.ref.WeakReference;

public class ExpandableListPresenceImageView extends PresenceImageView {
    private int childViewType = 0;

    public ExpandableListPresenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableListPresenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListPresenceImageView(Context context) {
        super(context);
    }

    private WeakReference<ExpandableFriendsAdapter> adapterRef;

    public ExpandableFriendsAdapter getAdapterFriendsExpand() {
        // setAdapterFriendsExpand must have been called first; after that this returns null once
        // the adapter has been collected.
        return adapterRef.get();
    }

    public void setAdapterFriendsExpand(ExpandableFriendsAdapter adapterFriendsExpand) {
        // The reference is replaced only when none is held or the old adapter was collected;
        // otherwise the new adapter is ignored.
        if (adapterRef == null || adapterRef.get() == null) {
            adapterRef = new WeakReference<>(adapterFriendsExpand);
        }
    }

    public int getChildViewType() {
        return childViewType;
    }

    public void setChildViewType(int childViewType) {
        this.childViewType = childViewType;
    }
}
