package com.teltano.loochadroid.ui.adapter;

import android.widget.BaseExpandableListAdapter;

/**
 * The adapter of an expandable friends list, as the presence images of its rows know it (they
 * keep a weak reference to it).
 */
public abstract class ExpandableFriendsAdapter extends BaseExpandableListAdapter {
}
