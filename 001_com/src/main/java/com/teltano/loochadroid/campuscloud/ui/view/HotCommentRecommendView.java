/*
 * Builds a comment section by copying adapter views into plain LinearLayouts instead of hosting a
 * scrolling list. setTreeAdapter lays out at most three groups with all their children, and
 * setCursorAdapter lays out at most three rows. Both put the views into contentContainer and hide
 * the hot-comment area when the adapter is empty. populateAllComments and setAllCommentAdapter
 * fill stubContainer, but only after setShowAllComment(true). Nothing here observes the adapters,
 * so later data changes appear only when a setter is called again.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ResourceCursorTreeAdapter;

import com.teltano.loochadroid.campuscloud.R;

public class HotCommentRecommendView extends LinearLayout{
	ResourceCursorTreeAdapter treeAdapter;
	CursorAdapter cursorAdapter;

	LinearLayout contentContainer;
	LinearLayout hotCommentArea;
	LinearLayout stubContainer;

	ListViewForWrapHeight allCommentList;
	ExpandListViewForWrapHeight expandList;

	LinearLayout loveArea;
	LinearLayout allCommentArea;
	ResourceCursorTreeAdapter allCommentTreeAdapter;

	View firstItemView;
	View secondItemView;
	View thirdItemView;
	ProgressBar loadingMoreView;

    /**
     * Gates populateAllComments and setAllCommentAdapter, so it must be set before either is
     * called.
     */
    boolean showAllComment = false;
	public HotCommentRecommendView(Context context) {
		super(context);
		initView(context);
	}

	public HotCommentRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HotCommentRecommendView(Context context, AttributeSet attrs,
			int defStyle) {
		// Delegates so that initView runs once through the two-argument constructor.
		this(context, attrs);
	}

	public void setShowAllComment(boolean showAllComment) {
		this.showAllComment = showAllComment;
	}

	private void initView(Context context){
		setOrientation(LinearLayout.VERTICAL);
		// Inflates straight into this layout because attachToRoot is true.
		LayoutInflater.from(context).inflate(R.layout.layout_hot_recomment, this, true);
		contentContainer = (LinearLayout)findViewById(R.id.id_content_view);
		loveArea = (LinearLayout)findViewById(R.id.id_love_area);
		allCommentArea = (LinearLayout)findViewById(R.id.id_all_comment);
		stubContainer = (LinearLayout)findViewById(R.id.id_view_stub);
		hotCommentArea = (LinearLayout)findViewById(R.id.id_hot_comment);
	}

	/**
	 * A null adapter is ignored and the previous content stays. Passing null convertView and
	 * parent makes the adapter build fresh views each time. Groups past the third are never shown.
	 */
	public void setTreeAdapter(ResourceCursorTreeAdapter adapter){
		if(adapter != null){
			this.treeAdapter = adapter;
			// Clears the previous rows so that a repeated call replaces them rather than stacking
			// them.
			contentContainer.removeAllViews();
			if(adapter.getGroupCount()>=1){
				hotCommentArea.setVisibility(View.VISIBLE);
				firstItemView = adapter.getGroupView(0, true, null, null);
				// The default params of this vertical LinearLayout are full width and wrap-content
				// height.
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				contentContainer.addView(firstItemView, params);
				int childCount = adapter.getChildrenCount(0);
				if(childCount>0) {
					for (int index = 0; index < childCount; index++) {
						// isLastChild is true only for the final child, so the adapter can style
						// the group's last row.
						View childView = adapter.getChildView(0, index, index == childCount - 1, null, null);
						contentContainer.addView(childView, params);
					}
				}
            } else {
                hotCommentArea.setVisibility(View.GONE);
            }
			// With two groups the order is group 0, its children, group 1, its children, and this
			// third block is skipped.
			if(adapter.getGroupCount()>=2){
				secondItemView = adapter.getGroupView(1, true, null, null);
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				contentContainer.addView(secondItemView, params);
				int childCount = adapter.getChildrenCount(1);
				if(childCount>0){
					for(int index = 0;index < childCount;index++){
						View childView = adapter.getChildView(1, index, index==childCount-1, null, null);
						contentContainer.addView(childView, params);
					}
				}
			}
			if(adapter.getGroupCount()>=3){
				thirdItemView = adapter.getGroupView(2, true, null, null);
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				contentContainer.addView(thirdItemView, params);
				int childCount = adapter.getChildrenCount(2);
				if(childCount>0){
					for(int index = 0;index < childCount;index++){
						View childView = adapter.getChildView(2, index, index==childCount-1, null, null);
						contentContainer.addView(childView, params);
					}
				}
			}
		}
	}


	/**
	 * A flat variant that shows at most rows 0 to 2. With five rows, rows 3 and 4 are not shown.
	 */
	public void setCursorAdapter(CursorAdapter adapter){
		if(adapter != null){
			this.cursorAdapter = adapter;
			contentContainer.removeAllViews();
			if(adapter.getCount()>=1){
                hotCommentArea.setVisibility(View.VISIBLE);
				firstItemView = adapter.getView(0, null, null);
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				contentContainer.addView(firstItemView, params);
            } else {
                hotCommentArea.setVisibility(View.GONE);
            }
			if(adapter.getCount()>=2){
				firstItemView = adapter.getView(1, null, null);
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				contentContainer.addView(firstItemView, params);
			}
			if(adapter.getCount()>=3){
				firstItemView = adapter.getView(2, null, null);
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				contentContainer.addView(firstItemView, params);
			}
		}
	}

	public void setLoveAreaVisible(boolean visible){
		loveArea.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	/** While more comments load, a small progress row shows under the comments. */
	public void setLoadingMore(boolean loading){
		// The progress bar is created lazily on the first true and appended after everything
		// inflated. A false before any true does nothing.
		if (loading && loadingMoreView == null) {
			loadingMoreView = new ProgressBar(getContext());
			addView(loadingMoreView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		if (loadingMoreView != null) {
			loadingMoreView.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	public void setAllCommentVisible(boolean visible){
		allCommentArea.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	/**
	 * Unlike setTreeAdapter, this shows every group and every child. It first clears
	 * stubContainer, and does nothing without showAllComment or a tree adapter.
	 */
	public void populateAllComments(){
		if(showAllComment && allCommentTreeAdapter!=null){
			stubContainer.removeAllViews();
			int groupCount = allCommentTreeAdapter.getGroupCount();
			for(int index = 0;index < groupCount;index++){
				View groupView = allCommentTreeAdapter.getGroupView(index, true, null, null);
				LinearLayout.LayoutParams params = generateDefaultLayoutParams();
				stubContainer.addView(groupView, params);
				int childCount = allCommentTreeAdapter.getChildrenCount(index);
				for(int position = 0;position < childCount;position++){
					View childView = allCommentTreeAdapter.getChildView(index, position, position==childCount-1, null, null);
					stubContainer.addView(childView, params);
				}
			}
		}
	}

	public void setAllCommentAdapter(CursorAdapter adapter){
		if(showAllComment){
			if(expandList!=null){
				removeView(expandList);
			}
			// The list is created and added only once, and later calls only swap its adapter.
			if(allCommentList == null) {
				allCommentList = new ListViewForWrapHeight(getContext());
                // A divider height of 0 removes the gap between rows.
                allCommentList.setDividerHeight(0);
				stubContainer.addView(allCommentList);
			}
            allCommentList.setAdapter(adapter);
		}
	}
}
