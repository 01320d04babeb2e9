/*
 * Shows one row of a download list for a single FileDownloadTask: thumbnail, name, progress bar,
 * speed, sizes and one action button. Each constructor inflates the layout and installs a
 * FileDownloadPresenter2, and the view implements FileDownloadView so the presenter can push task,
 * progress, rate, size and status updates into it. Button clicks go back to the presenter, and the
 * action taken depends on the task's current download status, matching the labels that setStatus
 * gives the button. Both setStatus for FINISH and onClick read getPresenter().currentTask(), so
 * the presenter needs a current task before either one runs.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.mvp.view.FileDownloadView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadTaskPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FileDownloadPresenter2;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.model.server.FileDownloadTask;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;

public class DownloadItemView extends BaseLayout<DownloadTaskPresenter<Context, FileDownloadView>> implements View.OnClickListener, FileDownloadView {

    private static final String TAG = DownloadItemView.class.getSimpleName();

    private ProgressBar progressBar;
    private LoadableImageView imageView;
    private TextView nameText;
    private TextView percentText;
    private TextView speedText;
    private TextView currentSizeText;
    private TextView totalSizeText;
    private TextView totalSizeFinishText;
    /**
     * Holds the current and total size texts; setStatus hides it once the download is finished.
     */
    private View sizeRegion;

    private Button actionButton;

    public DownloadItemView(Context context) {
        super(context);
        initViews(context, null);
    }

    public DownloadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public DownloadItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * The layout must contain every id looked up here; they come from several R classes, so each
     * id has to exist in the one it is read from.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_file_download_list_item, this);
        imageView = (LoadableImageView) findViewById(com.teltano.loochadroid.R.id.image);
        nameText = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.name);
        percentText = (TextView) findViewById(R.id.tv_percent);
        progressBar = (ProgressBar) findViewById(com.teltano.loochadroid.R.id.progress_indicator);
        speedText = (TextView) findViewById(R.id.speed);
        currentSizeText = (TextView) findViewById(R.id.current_size);
        totalSizeText = (TextView) findViewById(R.id.total_size);
        totalSizeFinishText = (TextView) findViewById(R.id.total_size_finish);
        actionButton = (Button) findViewById(R.id.button);
        sizeRegion = findViewById(R.id.size_region);
        setPresenter(new FileDownloadPresenter2());
        actionButton.setOnClickListener(this);

    }

    @Override
    public void setTask(FileDownloadTask task) {
        // A null task changes nothing. An empty image leaves the thumbnail as it was, so whatever
        // it showed before stays visible.
        if (task != null) {
            nameText.setText(task.getFileName());
            if (StringUtils.isNotEmpty(task.image)) {
                imageView.load(task.image);
            }
        }
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void setDownloadRate(long speed) {
        String speedStr;
        // Integer division truncates at each unit step: 1500 B/s shows "1K/s", and 3,000,000 B/s
        // gives 2929 K and then "2M/s".
        if (speed < 1024) {
            // B/s
            speedStr = String.format("%dB/s", speed);
        } else {
            // kb/s
            long kb = speed / 1024;
            if (kb < 1024) {
                speedStr = String.format("%dK/s", kb);
            } else {
                // Mb/s
                speedStr = String.format("%dM/s", kb / 1024);
            }
        }
        speedText.setText(speedStr);
    }

    @Override
    public void setStatus(FileDownload.Status status) {
        // Every visibility and the default background are reset first, so a row coming out of
        // FINISH goes back to normal. Each case below then changes only what differs.
        progressBar.setVisibility(View.VISIBLE);
        sizeRegion.setVisibility(View.VISIBLE);
        speedText.setVisibility(View.VISIBLE);
        totalSizeFinishText.setVisibility(View.GONE);
        actionButton.setBackgroundResource(R.drawable.bg_download_pause_button);
        switch (status) {
            case IDLE:
                // IDLE and PAUSE show the same button and differ only in the speed-line message.
                actionButton.setText(R.string.resume_download);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_resume, 0, 0, 0);
                speedText.setText(R.string.download_idle);
                break;
            case WAITING:
                // 等待下载
                speedText.setText(R.string.download_waiting);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_pause, 0, 0, 0);
                actionButton.setText(R.string.pause_download);
                break;
            case PAUSE:
                // 暂停
                actionButton.setText(R.string.resume_download);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_resume, 0, 0, 0);
                speedText.setText(R.string.download_paused);
                break;
            case LOADING:
                // 下载中
                actionButton.setText(R.string.pause_download);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_pause, 0, 0, 0);
                break;
            case FAILED:
                // 下载失败
                actionButton.setText(R.string.resume_download);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_resume, 0, 0, 0);
                // The failure message includes the text currently in the name field, so setTask
                // must run first for the file name to appear.
                speedText.setText(getContext().getString(com.teltano.loochadroid.vr.R.string.download_failed, nameText.getText()));
                break;
            case FINISH:
                actionButton.setBackgroundResource(R.drawable.bg_download_view_button);
                // A task whose download URL ends in ".apk" gets the install label; every other
                // finished file gets the view label.
                if (getPresenter().currentTask().downloadFileUrl.endsWith(".apk")) {
                    actionButton.setText(R.string.install_app);
                } else {
                    actionButton.setText(R.string.view_download);
                }
                actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_play, 0, 0, 0);
                progressBar.setVisibility(View.INVISIBLE);
                sizeRegion.setVisibility(View.INVISIBLE);
                speedText.setVisibility(View.INVISIBLE);
                totalSizeFinishText.setVisibility(View.VISIBLE);
                // The text is set even though the line is hidden above; it shows only if a later
                // status makes the line visible.
                speedText.setText(R.string.download_finish);
                break;
        }
    }

    @Override
    public void setTotalSize(long totalSize) {
        String text;
        // Both the in-progress total and the finished-only total get the same label, so either one
        // is correct whichever is visible.
        text = FileUtils.getFileLengthLabel(totalSize);
        totalSizeText.setText(text);
        totalSizeFinishText.setText(text);
    }

    @Override
    public void setCurrentDownloadSize(long currentSize) {
        String text;
        text = FileUtils.getFileLengthLabel(currentSize);
        currentSizeText.setText(text);
    }

    /**
     * Maps the status to an action: LOADING and WAITING pause, PAUSE, IDLE and FAILED start, and
     * FINISH opens the file. With no fileDownload, nothing happens.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.button) {
            FileDownloadTask task = getPresenter().currentTask();
            FileDownload fileDownload = task.fileDownload;
            if (fileDownload != null) {
                switch (fileDownload.status) {
                    case LOADING:
                    case WAITING:
                        getPresenter().pauseTask(task);
                        break;
                    case PAUSE:
                    case IDLE:
                    case FAILED:
                        getPresenter().startTask(task);
                        break;
                    case FINISH:
                        getPresenter().openDownload(task);
                        break;
                }
            }
        }
    }
}
