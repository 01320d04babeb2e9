/*
 * Lists file download tasks from the presenter. Each row is a DownloadItemView whose own task
 * presenter becomes a sub-presenter of this screen's presenter; it is started once when the row is
 * created and pointed at the row's task on each bind. A long press opens a menu whose delete item
 * carries the row's task, and choosing it passes that task to showTask. A status of FINISH from
 * any row redraws the list.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadTaskListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadTaskPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.DownloadTaskView;
import com.teltano.loochadroid.campuscloud.mvp.view.FileDownloadView;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.ui.view.DownloadItemView;

import java.util.List;

/**
 * 文件下载管理Activity
 */
public class ActFileDownloadTaskList extends ActSlidingBase<DownloadTaskListPresenter<DownloadTaskView>> implements DownloadTaskView {
    private ListView taskListView;
    private TaskListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_file_download_task_list);
        setTitleResource(R.string.download_management);

        taskListView = (ListView) findViewById(R.id.id_list);
        adapter = new TaskListAdapter(this);
        taskListView.setAdapter(adapter);

        // The presenter is set after the adapter is attached. This works because getCount is 0
        // until showDownloadTasks supplies tasks, so getView never calls getPresenter before this
        // line.
        setPresenter(new com.teltano.loochadroid.campuscloud.mvp.presenter.impl.DownloadTaskListPresenter());
    }

    @Override
    public void onItemSelected(int id, Object data) {
        if (id == R.id.delete) {
            getPresenter().showTask((FileDownloadTask) data);
        }
    }

    @Override
    public void showDownloadTasks(List<FileDownloadTask> tasks) {
        adapter.setTasks(tasks);
    }

    /**
     * Also acts as the status listener of every row presenter and as the long-click handler of
     * every row.
     */
    class TaskListAdapter extends BaseAdapter implements View.OnLongClickListener, DownloadPresenter.DownloadStatusListener {
        private Context context;
        private List<FileDownloadTask> tasks;

        private TaskListAdapter(Context context) {
            this.context = context;
        }

        public void setTasks(List<FileDownloadTask> tasks) {
            // The list is held by reference, not copied, and the view is refreshed at once.
            this.tasks = tasks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tasks == null ? 0 : tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            // Only new rows register a presenter, a listener and onStart; recycled rows keep the
            // presenter they already have.
            if (ret == null) {
                ret = new DownloadItemView(context);
                ret.setBackgroundResource(R.drawable.bg_commend_item);
                DownloadTaskPresenter<Context, FileDownloadView> taskPresenter = ((DownloadItemView) ret).getPresenter();
                getPresenter().addSubPresenter(taskPresenter);
                taskPresenter.setStatusListener(this);
                taskPresenter.onStart();
                ret.setOnLongClickListener(this);
            }

            FileDownloadTask task = tasks.get(position);
            DownloadTaskPresenter<Context, FileDownloadView> taskPresenter = ((DownloadItemView) ret).getPresenter();
            // The task restarts only when the row has none or holds a different one by equalsTo,
            // so rebinding the same task does not restart it.
            if ((taskPresenter.currentTask() == null) || !taskPresenter.currentTask().equalsTo(task)) {
                taskPresenter.startTask(task);
            }
            // The task is stored on the row so onLongClick can attach it to the delete menu item.
            ret.setTag(R.id.child, task);

            return ret;
        }

        @Override
        public void onStatus(FileDownload.Status status) {
            // Other statuses are ignored; only a finish redraws every row.
            if (status == FileDownload.Status.FINISH) {
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only for rows that carry a task, so a row without a tag falls through
            // to default long-click handling.
            boolean handled = false;
            Object data = v.getTag(R.id.child);
            if (data != null) {
                resetMenu();
                setMenuTitle(getString(R.string.operations));
                addMenuItem(R.id.delete, getString(R.string.delete), data);
                showMenu();
                handled = true;
            }
            return handled;
        }


    }
}
