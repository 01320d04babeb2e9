/*
 * Wraps a subclass's data items in a RecyclerView adapter that can add one header slot at position
 * 0 and one footer slot after the last item. All header views are stacked in a single vertical
 * LinearLayout, so the header always counts as exactly one item; the footer is one view. Header
 * and footer use the reserved view types -1000 and -2000, get plain WrapperViewHolders and are
 * never bound. When a header exists, every other position is shifted down by one before it reaches
 * the subclass's createItemViewHolder, bindItemViewHolder and getViewType. Grid and staggered-grid
 * layouts give both slots the full row width.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {

	private LinearLayout headerLayout;
	private View footerView;
	
    public static class WrapperViewHolder extends RecyclerView.ViewHolder {
    	
    	public WrapperViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    /**
     * The context field must already be set, because the container is built from it on the first
     * call. A view that still has a parent is detached first, since a view can have only one
     * parent. The first header inserts item 0 and later ones change it; any exception is
     * swallowed.
     */
    public void addHeader(View header){
    	boolean added = headerLayout == null;
    	if(added){
    		headerLayout = new LinearLayout(context);
    		headerLayout.setOrientation(LinearLayout.VERTICAL);
    		headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	}
    	try{
	    	ViewParent parent = header.getParent();
	    	if(parent != null && parent instanceof ViewGroup){
	    		((ViewGroup)parent).removeView(header);
	    	}
	    	headerLayout.addView(header);
	    	if(added){
	    		notifyItemInserted(0);
	    	}else{
	    		notifyItemChanged(0);
	    	}
    	}catch(Exception e){}
    }
    
    /**
     * Drops the whole container, so all added headers go at once.
     */
    public void removeHeader(){
    	if(headerLayout!=null){
    		headerLayout = null;
    		notifyItemRemoved(0);
    	}
    }
    
    public View getHeader(){
    	return headerLayout;
    }
    
    /**
     * Unlike the header methods, setting or clearing the footer sends no change notification, so
     * the caller has to refresh the adapter.
     */
    public void setFooter(View footer){
    	footerView = footer;
    }
    
    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i);
    
    public abstract void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i);
    
	public void bindWithPayloads(RecyclerView.ViewHolder viewHolder, int i, List list) {
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
		if (null != list && !list.isEmpty()) {
			bindWithPayloads(viewHolder, i, list);
		} else {
			this.onBindViewHolder(viewHolder, i);
		}
	}

	@Override
    @Deprecated
    public int getItemViewType(int position){
    	// Example: with a header, a footer and 3 data items the count is 5. Position 0 gives
    	// -1000, position 4 gives -2000, and position 2 gives getViewType(1).
    	return headerLayout == null  && footerView == null ? getViewType(position)
    			:(position == 0 && headerLayout != null ? -1000 
    			:(position == getItemCount()-1 && footerView != null ? -2000 : 
    				(headerLayout != null ? getViewType(position - 1) : getViewType(position))));
    }
    
    public abstract int getDataCount2();
    
	public int getViewType(int position) {
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (headerLayout != null && viewType == -1000) {
			return new WrapperViewHolder(headerLayout);
		} else if (footerView != null && viewType == -2000) {
			return new WrapperViewHolder(footerView);
		} else {
			return this.createItemViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// The data index comes from the holder's layout position minus the header, not from i.
		if (this.getItemViewType(i) != -1000 && this.getItemViewType(i) != -2000) {
			int position = this.getDataPosition(viewHolder);
			this.bindItemViewHolder(viewHolder, position);
		}
	}
	
	protected Context context;
	
	@Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer span every column; data items take one column each.
                    return HeaderFooterAdapter.this.getItemViewType(position) == -1000 ||
                    		HeaderFooterAdapter.this.getItemViewType(position) == -2000 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
	
	@Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so the header or footer is marked full span on its
        // layout params when it attaches.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && (holder.getLayoutPosition() == 0 && getHeader() != null || holder.getLayoutPosition() == getItemCount() - 1 && footerView != null)) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }
    
    public int getDataPosition(RecyclerView.ViewHolder holder){
    	int p = holder.getLayoutPosition();
		return headerLayout != null ? p - 1 : p;
    }
    
    @Override
	public int getItemCount() {
    	// Adds one each for a present header and footer to the subclass's data count.
    	int count = getDataCount2();
    	if(headerLayout != null){
    		count += 1;
    	}
    	if(footerView != null){
    		count += 1;
    	}
		return count;
	}
}
