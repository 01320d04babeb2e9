/*
 * Adapts a cursor of theme comments into an expandable list. Each group row is one comment, and
 * its children are that comment's replies drawn as stacked floors. Group rows are bound from the
 * main cursor through a comment object that the subclass creates. Replies come from queryReplies
 * and are cached by group position in an LRU cache, which closes cursors as they leave it. The
 * number of children in a group is worked out from how many leading reference ids appear in
 * visibleIds, stopping at two unless the comment's expand state is set. Changing the cursor, or
 * paging with the see-more row, clears the cached counts and reply cursors so that positions are
 * queried again.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.view.FloorLayout;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * F is the concrete comment type; subclasses supply createComment to build an empty one and
 * queryReplies to load a comment's replies.
 */
public abstract class BaseThemeCommentAdapter<F extends CacheThemeComment> extends ResourceCursorTreeAdapter {

	protected Context context;
	protected IPresenter presenter;

    //  ids of the comments whose floors are being expanded
    private Set<String> expandedFloors = new HashSet<String>();
    /**
     * Per-comment expand flags set through putExpandState; a true entry lets getChildrenCount
     * count past two visible references, and shows every reference plus one row when the cached
     * count equals the number of references.
     */
    private Map<String, Boolean> expandStates = new HashMap<String, Boolean>();
    //  optimization for expand operation
	private LruCache<Integer, Cursor> cursorCache;
	/**
	 * Child counts keyed by group position, cleared on every data set invalidation.
	 */
	private SparseArray<Integer> childCounts;
	//  comments will visible count
    protected int visibleGroupCount = 2;
	//  comments will increase visible count
	protected int pageStep = 5;
    /**
     * When allLoaded or expanded is true, the last group is bound as a normal comment instead of
     * the see-more row.
     */
    protected boolean allLoaded = false;
    protected boolean expanded = false;
	protected boolean showDivider = false;
	public int mode = 0;
    public int state = 1;
	//  comment will visible ID
	protected Set<String> visibleIds;
	protected View.OnClickListener clickListener;
	protected View.OnLongClickListener longClickListener;

	/**
	 * The adapter starts with no cursor; data arrives later through changeCursor, and the caches
	 * are created here so that the first invalidation has something to clear.
	 */
	public BaseThemeCommentAdapter(Context context, IPresenter presenter, int groupLayout, int childLayout){
		super(context, null, groupLayout, childLayout);
		this.context = context;
		this.presenter = presenter;
		initCaches();
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Subclasses that override this must still create both caches, because
	 * notifyDataSetInvalidated clears them without a null check.
	 */
	protected void initCaches() {
        //  the cursor cache to optimize the reply query condition
		cursorCache = new LruCache<Integer, Cursor>(50) {
			@Override
			protected void entryRemoved(boolean evicted, Integer key, Cursor oldValue, Cursor newValue) {
				closeEvictedCursor(evicted, key, oldValue, newValue);
			}

			protected void closeEvictedCursor(boolean evicted, Integer key, Cursor oldValue, Cursor newValue) {
				if (null != oldValue && !oldValue.isClosed()) {
					oldValue.close();
				}
			}
		};
		childCounts = new SparseArray<>();
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	public void setVisibleIds(Set<String> visibleIds) {
		this.visibleIds = visibleIds;
	}

	/**
	 * Marks a comment's floors as loading and returns false when the id was already marked, so a
	 * caller can skip a duplicate request; bindChildItem shows a spinner for marked ids.
	 */
	public boolean addExpandedFloor(String commentId) {
		if (!expandedFloors.contains(commentId)) {
			expandedFloors.add(commentId);
			return true;
		}
		return false;
	}

	/**
	 * Returns true only if the id had been marked.
	 */
	public boolean removeExpandedFloor(String commentId) {
		return expandedFloors.remove(commentId);
	}

    public void putExpandState(String commentId,boolean isExpend){
        expandStates.put(commentId,isExpend);
    }

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		notifyDataSetInvalidated();
	}

	/**
	 * Clears the cached child counts and reply cursors, then notifies
	 * the attached observers of the change.
	 */
	@Override
	public void notifyDataSetInvalidated() {
        childCounts.clear();
        cursorCache.evictAll();
		super.notifyDataSetChanged();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The holder and its button listeners are set up only when a view is inflated, so the
		// praise and resend buttons keep whatever click listener was set at that time;
		// setClickListener has to be called before the list first draws.
		if (null == convertView) {
			convertView = newGroupView(context, null, isExpanded, parent);
			GroupViewHolder holder = new GroupViewHolder();
				holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
				holder.avatar.setUseNotRecycler(true);
				holder.date = (TextView) convertView.findViewById(R.id.id_date);
				holder.name = (TextView) convertView.findViewById(R.id.id_name);
				holder.floor = (TextView) convertView.findViewById(R.id.id_floor);
				holder.report = (TextView) convertView.findViewById(R.id.id_report);
				holder.avatar.setImageResource(R.drawable.ic_face_avatar);
				holder.school = (TextView) convertView.findViewById(R.id.id_school);
				holder.praiseCount = (TextView) convertView.findViewById(R.id.id_comment_parise_count);
				holder.resend = (TextView) convertView.findViewById(R.id.resend);
				holder.praiseButton = (ImageView) convertView.findViewById(R.id.id_comment_add_parise);
				holder.praiseButton.setOnClickListener(clickListener);
                holder.resend.setOnClickListener(clickListener);
				holder.divider = convertView.findViewById(R.id.id_divider);
				holder.groupSpace = convertView.findViewById(R.id.id_space_comment_item_group);
				holder.seeMore = (TextView)convertView.findViewById(R.id.id_see_more);
				holder.seeMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: visibleGroupCount 2 plus pageStep 5 gives 7; with 10 groups and
						// allLoaded false the adapter just refreshes, but with 6 groups the click
						// is passed on to clickListener.
						visibleGroupCount+=pageStep;
						if (visibleGroupCount <= getGroupCount() && !allLoaded) {
                            notifyDataSetInvalidated();
						}else{
							clickListener.onClick(v);
						}
					}
				});
			convertView.setTag(holder);
		}
		// The base class moves the cursor to the group and calls bindGroupView, which reads the
		// holder from the tag set above.
		View groupView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		// Unlike the holder's buttons, the row's own listeners are reapplied on every call, so
		// they follow the current listener fields.
		groupView.setOnClickListener(clickListener);
		groupView.setOnLongClickListener(longClickListener);
		return groupView;
	}

	/**
	 * Binds the comment at the cursor position to the group view, or shows the
	 * "more comments" entry in the last group.
	 *
	 * @param view Container for where to put the item's data
	 * @param context Interface to application's global information
	 * @param cursor The group cursor, moved to the group to bind
	 * @param isExpanded Whether the group is expanded
	 */
	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		GroupViewHolder holder = (GroupViewHolder) view.getTag();
		if (null != holder){
			// Only the last group becomes the see-more row, and only while allLoaded and expanded
			// are both false.
			if (allLoaded || expanded || cursor.getPosition() != getGroupCount() - 1) {
				holder.groupSpace.setVisibility(View.VISIBLE);
				holder.seeMore.setVisibility(View.GONE);
				F comment = createComment();
				comment.fromCursor(cursor);
				CacheUser cacheUser = comment.publisher.getCacheUser() ;
				holder.name.setText(cacheUser.getDisplayName());
				holder.avatar.setCacheUser(cacheUser);

				if (!TextUtils.equals("0",cacheUser.getUserId()))
				{
					holder.avatar.setClickable(true);
				}else
				{
					holder.avatar.setClickable(false);
				}
                //  show the resend button when the comment publish fail.

                holder.resend.setVisibility(View.INVISIBLE);

                // Status -1 shows the sending text, and status 1 shows the failure text plus a
                // resend button tagged with the comment so the shared listener knows what to
                // resend; any other status reads create_time as a long timestamp for a relative
                // date.
                if (comment.getStatus() == -1){
					holder.date.setText(R.string.pm_sending);
				}else if (comment.getStatus() == 1) {
					holder.date.setText(R.string.pm_send_fail);
                    holder.resend.setVisibility(View.VISIBLE);
                    holder.resend.setTag(R.id.cache_element, comment);
				} else if (!TextUtils.isEmpty(comment.create_time)) {
					holder.date.setText(DateUtil.formatTimeAgo(context, Long.parseLong(comment.create_time)));
				} else {
					holder.date.setText("");
				}

				if (comment.getFloor() > 0) {
					holder.floor.setText(context.getString(R.string.floor_number, String.valueOf(comment.getFloor())));
				} else {
					holder.floor.setText("");
				}
				// The report link appears only when the text matches the report pattern, and its
				// tag carries the comment for the click listener.
				if (ConvertUtil.isMatchReportRegex(comment.message_content.text_message)) {
					holder.report.setVisibility(View.VISIBLE);
					holder.report.setOnClickListener(clickListener);
					holder.report.setTag(R.id.cache_element, comment);
				} else {
					holder.report.setVisibility(View.GONE);
				}
				if (holder.divider != null) {
					// The first group hides its divider so that no line sits above the list.
					holder.divider.setVisibility(cursor.isFirst() ? View.INVISIBLE : View.VISIBLE);
				}
				// Reply cursors are fetched while binding the group and cached by position, so
				// this group's child views can reuse them without another query.
				int position = cursor.getPosition();
				Cursor replies = cursorCache.get(position);
				if (replies == null) {
					//  optimization for reply query condition
					replies = queryReplies(comment,true);
					cursorCache.put(position, replies);
				}
				view.setTag(R.id.cache_element,comment);

				// The count label is filled only when praiseCount converts to a number above zero;
				// otherwise it is blank.
				if (!TextUtils.isEmpty(comment.praiseCount)&&(ConvertUtil.stringToLong(comment.praiseCount)>0)) {
					holder.praiseCount.setText(comment.praiseCount);
				} else {
					holder.praiseCount.setText("");
				}
				if (comment.publisher != null && !TextUtils.isEmpty(comment.publisher.publisher_school)) {
					holder.school.setText(comment.publisher.publisher_school);
					holder.school.setVisibility(View.VISIBLE);
				} else {
					holder.school.setVisibility(View.GONE);
				}

				// A comment counts as praised when praised converts to true or equals "1"; praised
				// comments get the praised icon, the red count colour and a button that takes no
				// further clicks.
				holder.praiseButton.setImageResource(ConvertUtil.stringToBoolean(comment.praised) || TextUtils.equals(comment.praised, "1") ? R.drawable.icon_praise : R.drawable.icon_unpraise);
				holder.praiseCount.setTextColor(ConvertUtil.stringToBoolean(comment.praised) || TextUtils.equals(comment.praised, "1") ? Color.parseColor("#f45151") : Color.parseColor("#727272"));
				holder.praiseButton.setClickable(!ConvertUtil.stringToBoolean(comment.praised) && !TextUtils.equals(comment.praised, "1") ? true : false);
				holder.praiseButton.setTag(R.id.id_comment, comment.comment_id);
				holder.praiseButton.setTag(R.id.cache_element,comment);
			} else {
				holder.groupSpace.setVisibility(View.GONE);
				holder.seeMore.setVisibility(View.VISIBLE);
				holder.seeMore.setText(R.string.str_more_comment);
			}
		}
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		return null;
	}

	/**
	 * Returns the number of groups whose children are counted from their reference ids.
	 */
	protected int countGroups() {
		return getGroupCount();
	}

	/**
	 * Get the children count for the specified group.
	 *
	 * @param groupPosition The position of the group for which the children counts should be returned
	 * @return The number of children in the specified group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		Integer count = childCounts.get(groupPosition);
		if (count == null) {
			count = 0;
		}
        F comment = null;
		if (count == null) {
			Cursor cursor = getCursor();
			cursor.moveToPosition(groupPosition);
            comment = createComment();
			comment.fromCursor(cursor);
			Cursor replies = queryReplies(comment,false);
			if (replies != null) {
				count = replies.getCount();
				replies.close();
			} else {
				count = 0;
			}
			childCounts.put(groupPosition, count);
		}

		int count1;
		// Groups below countGroups() get a count derived from their visible references.
		if (groupPosition < countGroups()) {
            if (comment == null) {
                Cursor cursor = getCursor();
                cursor.moveToPosition(groupPosition);
                comment = createComment();
                comment.fromCursor(cursor);
            }
			List<String> refIds = comment.ref_ids;
			// Without reference ids or visibleIds the group still reports one child.
			if (null != refIds && visibleIds != null) {
                if (expandStates.containsKey(comment.comment_id)&&expandStates.get(comment.comment_id) && count==refIds.size()){
                    count1 = count + 1;
                }else{
                    /*  count the leading visible references;
                        unless the comment is expanded, stop after two of them
                    */
                    int n = 0;
                    for (String str : refIds) {
                        if (visibleIds.contains(str)) {
                            ++n;
                            if (2 == n && !(expandStates.containsKey(comment.comment_id)&&expandStates.get(comment.comment_id))) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // Example with four references, all visible: collapsed, the loop stops at n =
                    // 2, which is below four, giving 2 + 2 = 4 children; expanded, it counts n = 4
                    // and gives 5. If the first reference is not visible, n is 0 and the result is
                    // 1, and the same happens for an empty reference list.
                    if (n == refIds.size()) {
                        count1 = n + 1;
                    } else if (n < refIds.size() && n > 0) {
                        count1 = n + 2;
                    }else{
                        count1 = 1;
                    }
                }
            }else {
                count1 = 1;
            }
		} else {
			count1 = count;
		}
		return count1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		return buildChildView(groupPosition, childPosition, isExpanded, convertView, parent);
	}

	/**
	 * Binds a child from the reply cursor cached for its group, querying and caching it when
	 * absent; if the reply cursor cannot move to childPosition, the view is returned without
	 * rebinding.
	 */
	protected View buildChildView(int groupPosition, int childPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (null == convertView) {
			convertView = newChildView(context, null, isExpanded, parent);
			holder = new ChildViewHolder();
			holder.emptyView = convertView.findViewById(R.id.id_empty);
			holder.floorLayout = (FloorLayout) convertView.findViewById(R.id.id_floor_view);
			holder.name = (TextView) convertView.findViewById(R.id.id_name);
			holder.floor = (TextView) convertView.findViewById(R.id.id_floor);
			holder.content = (TextView) convertView.findViewById(R.id.id_content);
			holder.mediaContent = (CommentContentView) convertView.findViewById(R.id.id_comment_media_content);
			holder.mediaContent.setNotRecycle(true);
			holder.expandFloor = (TextView) convertView.findViewById(R.id.id_expand_floor);
			holder.loadingDrawable = new com.aviary.android.feather.graphics.AnimatedRotateDrawable(context.getResources(), R.drawable.ic_progress_small);
			holder.expandFloor.setTag(holder.loadingDrawable);
			convertView.setTag(holder);

            // Each newly inflated row registers its media presenter with the adapter's presenter
            // once; recycled rows keep that registration.
            presenter.addSubPresenter(holder.mediaContent.getPresenter());
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		Cursor cursor = getCursor();
		F comment = createComment();
		if (null != holder) {
			if (cursor.moveToPosition(groupPosition)) {
				comment.fromCursor(cursor);
				holder.floorLayout.setTag(comment.comment_id);
			}
		}
		// The group position is stored on the row because bindChildItem only receives the view and
		// the reply cursor.
		convertView.setTag(R.id.id_group_position, groupPosition);

		Cursor cursor1 = cursorCache.get(groupPosition);
		if (cursor1 == null) {
			cursor1 = queryReplies(comment,true);
			cursorCache.put(groupPosition, cursor1);
		}

		if (cursor1 != null && cursor1.moveToPosition(childPosition)){
			bindChildView(convertView, context, cursor1, isExpanded);
		}
		return convertView;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isExpanded) {
		bindChildItem(view,context,cursor,isExpanded);
	}

	/**
	 * The isExpanded value here is the third argument ExpandableListView passes to getChildView,
	 * which the framework sets for the group's last child, so it marks the last row rather than
	 * the group's state.
	 */
	protected void bindChildItem( View view, Context context, Cursor cursor, boolean isExpanded) {
		if (view.getTag() instanceof ChildViewHolder) {
			ChildViewHolder holder = (ChildViewHolder) view.getTag();
			if (holder.emptyView != null) {
				// The spacer shows only under the last row of a reply cursor with more than one
				// row.
				if (cursor.isLast() && 1 < cursor.getCount()) {
					holder.emptyView.setVisibility(View.VISIBLE);
				} else {
					holder.emptyView.setVisibility(View.GONE);
				}
			}
			// getChildrenCount and getRefCount move the shared group cursor, so its position is
			// not kept across this method.
			int groupPosition = (Integer) view.getTag(R.id.id_group_position);
			int countView = getChildrenCount(groupPosition);
			int countRef = getRefCount(groupPosition);
			// When there are more references than floor rows, the child just before the last is
			// rebound to the reply cursor's second-to-last row and the last child to the last row;
			// with four references and four children, countRef 4 > 3, so child 2 reads the
			// second-to-last reply.
			if (countRef > countView - 1 && cursor.getPosition() == countView - 2) {
				cursor.moveToLast();
				cursor.moveToPrevious();
			}else if (isExpanded){
                cursor.moveToLast();
            }
			F comment = createComment();
			comment.fromCursor(cursor);

			// The spinner is stopped on every bind because rows are recycled; only an expand row
			// that is loading restarts it.
			holder.loadingDrawable.stop();
			// Example with countView 4 and countRef 4: child 1 sits at position 1 == countView - 3
			// and becomes the expand row, with setFloors(2, 3) drawing it as the second of three
			// floors.
			if (countRef > countView - 1 && cursor.getPosition() == countView - 3) {
				//  collapsed floors: show the expand button instead of the reply
				holder.name.setVisibility(View.GONE);
				holder.floor.setVisibility(View.GONE);
				holder.content.setVisibility(View.GONE);
				holder.mediaContent.setVisibility(View.GONE);
				// Ids marked through addExpandedFloor show the loading text with the spinner;
				// other ids show the expand text with a down arrow.
				if (expandedFloors.contains(comment.comment_id)) {
					holder.expandFloor.setText(R.string.id_expanding_floor);
					holder.expandFloor.setCompoundDrawablesWithIntrinsicBounds(holder.loadingDrawable, null, null, null);
					holder.loadingDrawable.start();
				} else {
					holder.expandFloor.setText(R.string.id_expand_floor);
					holder.expandFloor.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_arrow_down, 0);
				}
				holder.expandFloor.setVisibility(View.VISIBLE);
				holder.floorLayout.setFloors(cursor.getPosition() + 1, countView - 1);
				holder.floorLayout.setTag(R.id.id_floor, comment.comment_id);
				// This tag is true here and false on reply rows, so the shared click listener can
				// tell the expand row from a reply.
				holder.floorLayout.setTag(R.id.id_expand_floor, true);
				holder.floorLayout.setOnClickListener(clickListener);
			} else {
				holder.name.setVisibility(View.VISIBLE);
				holder.floor.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
				holder.expandFloor.setVisibility(View.GONE);
				holder.floorLayout.setTag(R.id.id_floor, comment.comment_id);
				holder.floorLayout.setTag(R.id.id_expand_floor, false);
				holder.floorLayout.setOnClickListener(clickListener);
				holder.floorLayout.setOnLongClickListener(longClickListener);
				// The last child hides its name and floor number and draws no floor frame.
				if (isExpanded) {
					holder.floor.setVisibility(View.GONE);
					holder.name.setVisibility(View.GONE);
					holder.floorLayout.setFloors(0, 0);
				} else if (cursor.getPosition() == cursor.getCount() - 2) {
					holder.floor.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
					holder.floor.setText(context.getString(R.string.floor_number, String.valueOf(countRef <= countView - 1 ? cursor.getPosition() + 1 :countRef)));
					holder.floorLayout.setFloors(countView - 1, countView - 1);
				} else {
					holder.floor.setVisibility(View.VISIBLE);
					holder.name.setVisibility(View.VISIBLE);
					holder.floor.setText(context.getString(R.string.floor_number, String.valueOf(cursor.getPosition() + 1)));
					holder.floorLayout.setFloors(cursor.getPosition() + 1, countView - 1);
				}
				// A friend nickname takes precedence over the publisher's own name.
				String nickName = ProcessorFactory.getProcessor(FriendProcessor.class).getFriendNickname(comment.publisher.publisher_id);
				if (!TextUtils.isEmpty(nickName)) {
					holder.name.setText(nickName);
				} else if (!TextUtils.isEmpty(comment.publisher.publisher_name)) {
					holder.name.setText(comment.publisher.publisher_name);
				}
				String text = comment.message_content.text_message;
				if (!TextUtils.isEmpty(text)) {
					SpannableString spannableString = TextFormatUtil.format(text, context, true);
					holder.content.setText(spannableString);
					holder.content.setVisibility(View.VISIBLE);
				} else {
					holder.content.setVisibility(View.GONE);
				}
				holder.mediaContent.setVisibility(View.VISIBLE);
				// The player id is built from the comment id so each comment's audio gets its own
				// id.
				holder.mediaContent.setAudioPlayerUUID("uuid_topic_comment_" + comment.comment_id);
				holder.mediaContent.getPresenter().replyComment(comment);
				holder.floorLayout.setTag(R.id.cache_element, comment);
			}
		}
	}

	protected abstract F createComment();

	/**
	 * Counts the comma-separated entries in the group's _ref_ids column, so "a,b,c" gives 3;
	 * returns 0 when the column is missing or its value is null. It also moves the shared group
	 * cursor to position.
	 */
	private int getRefCount(int position) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		int index = cursor.getColumnIndex("_ref_ids");
		if (index != -1) {
			String refIds = cursor.getString(index);
			if (refIds != null) {
				String[] aRefs = refIds.split(",");
				return Arrays.asList(aRefs).size();
			}
		}
		return 0;
	}

	/**
	 * Cursors returned for a true flag go into cursorCache, which then owns them and closes them
	 * on eviction.
	 */
	protected abstract Cursor queryReplies(F comment,boolean flag);

	/**
	 * Views of a group row, looked up once at inflation and kept as the row's tag.
	 */
	static  class GroupViewHolder{
		public TextView resend;
		public UserAvatarView avatar;
		public TextView name;
		public TextView floor;
		public TextView date;
		public TextView report;
		public TextView school;
		public TextView praiseCount;
		public ImageView praiseButton;
		public View divider;
		View groupSpace;
		public TextView seeMore;
	}

	/**
	 * Views of a reply row; loadingDrawable is also stored as the tag of the expand text.
	 */
	static class ChildViewHolder {
		public View emptyView;
		public FloorLayout floorLayout;
		public TextView name;
		public TextView floor;
		public TextView content;
		public CommentContentView mediaContent;
		public TextView expandFloor;
		public com.aviary.android.feather.graphics.AnimatedRotateDrawable loadingDrawable;
	}
}
