package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.QueryCollection;

import java.util.List;

/**
 * Rows of one tab of a template page. The rows are the list of the query collection last set;
 * each subclass says which collection type its query returns.
 */
public abstract class BaseTemplateAdapter<T> extends ArrayAdapter<T> {

    /** The page that shows the adapter's rows. */
    public interface TemplateAdapterListener {
    }

    /** Views of a person row: avatar, name, title and time. */
    static class ViewHolder {
        UserAvatarView avatarView;
        View itemGroup;
        TextView nameText;
        TextView titleText;
        TextView timeText;
    }

    /** Null until the first collection is set. */
    protected QueryCollection<T> queryCollection;
    protected TemplateAdapterListener listener;

    public BaseTemplateAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /** An empty collection of the type the tab's query returns. */
    protected abstract QueryCollection<T> createQuery();

    public void setListener(TemplateAdapterListener listener) {
        this.listener = listener;
    }

    public QueryCollection<T> getCollection() {
        return queryCollection;
    }

    /** Like getCollection, but creates an empty collection when none was set yet. */
    public QueryCollection<T> getQueryCollection() {
        if (queryCollection == null) {
            queryCollection = createQuery();
        }
        return queryCollection;
    }

    /**
     * Shows the collection's list in place of the rows. The caller notifies the list view.
     */
    public void setCollection(QueryCollection<T> collection) {
        queryCollection = collection;
        setNotifyOnChange(false);
        clear();
        List<T> list = collection != null ? collection.getList() : null;
        if (list != null) {
            addAll(list);
        }
    }

    /**
     * Whether the adapter has no load of its own going on: its rows come whole from each page that
     * the page's control sets, so a tab with none yet (its first page still to be asked for on
     * resume) counts as loaded too.
     */
    public boolean isLoaded() {
        return true;
    }

    /**
     * Puts a new item on top of the rows and of the collection. The caller notifies the list view.
     */
    public void addMessage(T item) {
        List<T> list = getQueryCollection().getList();
        if (list != null) {
            list.add(0, item);
        }
        setNotifyOnChange(false);
        insert(item, 0);
    }

    /**
     * Only adapters whose rows carry message ids remove by id; the others keep their rows.
     */
    public void removeMessageById(String messageId) {
    }
}
