/*
 * Declares an abstract RecyclerView adapter base with no members of its own, generic over its view
 * holder type.
 */
package com.teltano.loochadroid.ui.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class GenericRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

}
