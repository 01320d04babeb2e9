/*
 * Lists file download tasks that the presenter pushes in through showTasks. Each row is a
 * DownloadItemView whose own item presenter is started once, registered with the list presenter
 * and watched by the adapter. A long press on a row opens an operations menu with delete. The
 * chosen operation comes back through onOperationSelected, which asks the presenter to delete that
 * task. Any row reporting FINISH makes the whole list redraw.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.DownloadItemViewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadTaskListPresenter;
import com.teltano.loochadroid.college.mvp.presenter.FileDownloadTaskListPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.FileDownloadTaskListPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.FileDownloadItemView;
import com.teltano.loochadroid.college.mvp.view.FileDownloadTaskListView;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.ui.view.DownloadItemView;

import java.util.List;

public class ActFileDownloadTaskList extends ActSlidingBase<FileDownloadTaskListPresenter<FileDownloadTaskListView>> implements FileDownloadTaskListView {
    private ListView listView;
    private TaskListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_file_download_task_list);
        setTitleResource(R.string.download_management);
        listView = (ListView) findViewById(R.id.id_list);
        adapter = new TaskListAdapter(this);
        listView.setAdapter(adapter);
        attachPresenter(new FileDownloadTaskListPresenterImpl());
    }

    /**
     * Only delete is handled. obj is the task that onLongClick attached to the operation from the
     * row's tag.
     */
    @Override
    public void onOperationSelected(int resId, Object obj) {
        switch (resId) {
            case R.id.delete:
                getPresenter().deleteTask((FileDownloadTask) obj);
                break;
        }
    }

    @Override
    public void showTasks(List<FileDownloadTask> downloadTasks) {
        adapter.setTasks(downloadTasks);
    }

    private class TaskListAdapter extends BaseAdapter implements View.OnLongClickListener, DownloadTaskListPresenter.StatusListener {
        private List<FileDownloadTask> tasks;
        private Context context;

        private TaskListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the given list as is and redraws. A null list shows zero rows.
         */
        public void setTasks(List<FileDownloadTask> tasks) {
            this.tasks = tasks;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == tasks ? 0 : tasks.size();
        }

        /**
         * getItem and getItemId return fixed values; rows read tasks directly and tag themselves
         * with their task instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A new row creates its item presenter once, registers it, listens to its status and
         * starts it; recycled rows reuse it. setTask runs only when the row is unbound or bound to
         * a task that is not equalsTo this one, so a recycled row showing the same task keeps its
         * state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (null == convertView) {
                view = new DownloadItemView(context);
                view.setBackgroundResource(R.drawable.bg_commend_item);
                DownloadItemViewPresenter<Context, FileDownloadItemView> presenter = (DownloadItemViewPresenter) ((DownloadItemView) view).getPresenter();
                getPresenter().addItemPresenter(presenter);
                presenter.setStatusListener(this);
                presenter.start();
                view.setOnLongClickListener(this);
            } else {
                view = convertView;
            }
            FileDownloadTask downloadTask = tasks.get(position);
            DownloadItemViewPresenter<Context, FileDownloadItemView> presenter = (DownloadItemViewPresenter) ((DownloadItemView) view).getPresenter();
            if (null == presenter.getTask() || !presenter.getTask().equalsTo(downloadTask)) {
                presenter.setTask(downloadTask);
            }
            // Tags the row with its task so onLongClick can find which task was pressed.
            view.setTag(R.id.child, downloadTask);
            return view;
        }

        /**
         * Only FINISH triggers a redraw; other status changes are left to each row.
         */
        @Override
        public void onStatusChanged(FileDownload.Status status) {
            if (status == FileDownload.Status.FINISH) {
                notifyDataSetChanged();
            }
        }

        /**
         * The long click is consumed only when the row carries a task tag. It then rebuilds the
         * operations menu with a single delete entry bound to that task.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            Object objItem = v.getTag(R.id.child);
            if (null != objItem) {
                clearOperations();
                setOperationsTitle(getString(R.string.operations));
                addOperation(R.id.delete, getString(R.string.delete), objItem);
                showOperations();
                result = true;
            }
            return result;
        }
    }
}
