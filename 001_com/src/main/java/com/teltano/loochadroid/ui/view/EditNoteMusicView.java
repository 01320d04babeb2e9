/*
 * A row for a music attachment that inflates its layout and sends clicks to the MusicService
 * singleton to play musicFile. Releasing the seek bar seeks playback, but only when the bar's tag
 * equals the service's current message id. progressHandler refreshes the time text, and optionally
 * a ProgressBar passed in the message, once a second by re-sending its own message.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;

public class EditNoteMusicView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	SyncFile musicFile;
	ImageView iconView;
	TextView nameText;
	TextView timeText;
	SeekBar seekBar;

	public EditNoteMusicView(Context context) {
		super(context);
		initViews(context, null);
	}

	public EditNoteMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_edit_music_item, this);
		nameText = (TextView) findViewById(R.id.id_music_name);
		iconView = (ImageView) findViewById(R.id.id_music_icon);
		timeText = (TextView) findViewById(com.teltano.loochashareutil.R.id.id_time);
		seekBar = (SeekBar) findViewById(R.id.id_music_seek);
		this.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until musicFile has been set.
		if (musicFile != null) {
			MusicService.getInstance().play(musicFile, true);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The bar's tag carries a message id. The seek happens only if that clip is the one the
		// service is currently handling, and the bar's progress is passed as a percentage.
		if (MusicService.getInstance() != null && seekBar.getTag() != null && seekBar.getTag().toString().equals(MusicService.getInstance().getCurrentMessageId()))
			MusicService.getInstance().seekToPercent(seekBar.getProgress());
	}

	/**
	 * Message 0 writes "position/duration" and sets the ProgressBar carried in msg.obj, if any. It
	 * then sends a new message 0 with the same object after 1000 ms, so updates repeat until those
	 * messages are removed.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MusicService service = MusicService.getInstance();
				timeText.setText(service.getPositionText() + "/" + service.getDurationText());
				if (msg.obj != null) {
					ProgressBar progressBar = (ProgressBar) msg.obj;
					progressBar.setProgress(service.getProgress());
				}
				progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, msg.obj), 1000);
				break;
			}
		}
	};
}
