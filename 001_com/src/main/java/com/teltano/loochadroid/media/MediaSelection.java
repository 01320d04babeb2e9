/*
 * Tracks a selection as two separate collections that share one cap: an insertion-ordered set of
 * Uris and a list of MediaItems, plus an uncapped set of string tags. Only the Uri methods and
 * clear notify the optional IndexChangeListener, and they pass the Uri count the set will hold
 * after the change. The item and tag methods change state without any callback or toast. The
 * getters hand out the live collections, so changes a caller makes through them bypass both the
 * cap and the listener.
 */
package com.teltano.loochadroid.media;

import android.net.Uri;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.utils.ToastCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaSelection {
    /** 当前选中的文件URI集合 */
    private Set<Uri> selectedUris = new LinkedHashSet<Uri>();

    /** 当前选中的文件集合 */
    private List<MediaItem> items = new ArrayList<MediaItem>();

    /**
     * Tags have no cap and keep insertion order, and the set rejects duplicates, which is what
     * addTag's boolean reports.
     */
    private Set<String> tags = new LinkedHashSet<String>();

    /**
     * Integer.MAX_VALUE means unlimited until setMaxCount is called, and the single value caps
     * Uris and items separately.
     */
    private int maxCount = Integer.MAX_VALUE;

    /**
     * 设置最大选择数
     */
    public void setMaxCount(int count) {
        // Existing selections are not trimmed: with 5 Uris selected and the count set to 3, the 5
        // stay and every later add is refused because 5 >= 3.
        this.maxCount = count;
    }

    public boolean addUri(Uri uri) {
        // The cap is checked before membership, so re-adding an already selected Uri at the limit
        // still toasts and returns false.
        if (isUriLimitReached()) {
            ToastCompat.makeToast(LoochaApplication.getInstance(), LoochaApplication.getInstance()
                                                                                    .getResources()
                                                                                    .getString(R.string.lsq_album_max_selection, String.valueOf(maxCount)), Toast.LENGTH_SHORT,
                    ToastCompat.ToastPriority.NORMAL).show();
            return false;
        } else {
            // The listener hears the new count before the add and only for a Uri not yet present:
            // with 2 selected, a new Uri reports 3, while a duplicate reports nothing.
            if (listener != null && !selectedUris.contains(uri)) {
                listener.onIndexChanged(getUriCount() + 1);
            }
            return selectedUris.add(uri);
        }
    }

    public void addUris(List<Uri> beans) {
        if (beans != null) {
            for (Uri uri : beans) {
                // The Uris added before the cap stay in place. With max 3, 1 selected and a list
                // of 4 new Uris, two are added, then the listener gets 3 and a single toast is
                // shown.
                if (isUriLimitReached()) {
                    if (listener != null) {
                        listener.onIndexChanged(getUriCount());
                    }
                    ToastCompat.makeToast(LoochaApplication.getInstance(),
                                            LoochaApplication.getInstance().getResources().getString(R.string.lsq_album_max_selection, String.valueOf(maxCount)),
                                            Toast.LENGTH_SHORT, ToastCompat.ToastPriority.NORMAL).show();
                    return;
                }
                // A duplicate in the list leaves the set size unchanged, so it uses up none of the
                // cap.
                selectedUris.add(uri);
            }
        }
        // One callback reports the final count, and it fires even for a null list, with the count
        // unchanged.
        if (listener != null) {
            listener.onIndexChanged(getUriCount());
        }
    }

    public boolean removeUri(Uri uri) {
        // As with addUri, the callback fires before the removal with the count minus one, and only
        // when the Uri is actually present.
        if (listener != null && selectedUris.contains(uri)) {
            listener.onIndexChanged(getUriCount() - 1);
        }
        return selectedUris.remove(uri);
    }

    public void removeUris(List<Uri> beans) {
        if (beans != null) {
            for (Uri uri : beans) {
                selectedUris.remove(uri);
            }
        }
        if (listener != null) {
            listener.onIndexChanged(getUriCount());
        }
    }

    public void addItem(MediaItem bean) {
        // At the cap the item is dropped silently, with no toast and no listener call, unlike
        // addUri. The contains check relies on MediaItem.equals and keeps each equal item once.
        if (!isItemLimitReached()) {
            if (!items.contains(bean)) {
                items.add(bean);
            }
        }
    }

    public void addItems(List<MediaItem> beans) {
        if (beans != null) {
            for (MediaItem item : beans){
                // The loop stops at the first item that would exceed the cap, and the items before
                // it stay added.
                if (isItemLimitReached()){
                    break;
                }else{
                    if (!items.contains(item)){
                        items.add(item);
                    }
                }
            }
        }
    }


    public void removeItem(MediaItem bean) {
        if (items.contains(bean)) {
            items.remove(bean);
        }
    }

    public void removeItems(List<MediaItem> beans) {
        if (beans != null) {
            for (MediaItem item : beans) {
                if (items.contains(item)) {
                    items.remove(item);
                }
            }
        }
    }

    public boolean addTag(String bean) {
        return tags.add(bean);
    }

    public boolean removeTag(String bean) {
        return tags.remove(bean);
    }

    public boolean hasTag(String bean) {
        return tags.contains(bean);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Uri> getUris() {
        return selectedUris;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getUriCount() {
        return selectedUris.size();
    }

    public void clear() {
        // Tags survive clear, and the listener is told the count is 0.
        selectedUris.clear();
        items.clear();
        if (listener != null) {
            listener.onIndexChanged(getUriCount());
        }
    }

    /**
     * 是否已经超过最大的限制
     */
    public boolean isUriLimitReached() {
        // The cap counts as reached at exactly maxCount, so a maxCount of 0 or less refuses every
        // add.
        return getUriCount() >= maxCount;
    }

    /**
     * 是否已经超过最大的限制
     */
    public boolean isItemLimitReached() {
        return items.size() >= maxCount;
    }

    public boolean containsUri(Uri uri) {
        return selectedUris.contains(uri);
    }

    public void setListener(IndexChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener may be null, and every notification checks it first.
     */
    private IndexChangeListener listener;
}
