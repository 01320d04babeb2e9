/*
 * Shows the audio or video part of a message item, inflating each layout from its ViewStub on
 * first use and keeping only the shown one visible. For audio it compares the item's file with the
 * track MusicService holds, which picks the icon and starts or stops a once-a-second progress loop
 * in progressHandler. Clicks replay the file or open ActVideoPlayer. Seek-bar drags reach
 * MusicService only for the message that is playing.
 */
package com.teltano.loochadroid.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SystemUtil;

public class MessageMediaHolder implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

	private View rootView;
	private Context context;

	private View audioLayout;
	private TextView tipsView;
	private View audioLine;

	private ImageView iconView;
	private TextView notifyView;
	private SeekBar seekBar;
	private ProgressBar prepareProgress;

	private View videoLayout;
	private View  playView;
	private SimpleLoadableImageView thumbView;

	private String videoUrl;
	private SyncFile syncFile;

	/**
	 * Supplies the play, pause and background resources used by showAudio.
	 */
	private MessageItemHolder.MusicStyle iconStates=new MessageItemHolder.MusicStyle(true);

	public MessageMediaHolder(Context context ,View v){
		this.rootView=v;
		this.context=context;
	}
	
	public void setRootVisible(boolean isVisible){
		rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setMediaVisible(boolean isVisible){
		if(audioLayout!=null){
			audioLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
		if(videoLayout!=null){
			videoLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * ViewStub.inflate can run only once, so the null check on audioLayout stops later calls from
	 * inflating again; the child views are then cached in fields.
	 */
	private void initAudioView(){
		if(audioLayout==null){
			ViewStub vs=(ViewStub)rootView.findViewById(R.id.id_schoolmate_audio);
			vs.setLayoutResource(R.layout.layout_schoolmate_audio);
			audioLayout=vs.inflate();
			tipsView=(TextView)audioLayout.findViewById(R.id.id_music_tips);
			prepareProgress=(ProgressBar)audioLayout.findViewById(R.id.id_music_prepare_progress);
			audioLine=audioLayout.findViewById(com.teltano.loochashareutil.R.id.id_audio_player_line);
			iconView=(ImageView)audioLayout.findViewById(R.id.id_music_icon);
			notifyView=(TextView)audioLayout.findViewById(R.id.id_music_notify);
			seekBar=(SeekBar)audioLayout.findViewById(R.id.id_music_seek);
			iconView.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(this);
		}
	}

	private void initVideoView(){
		if(videoLayout==null){
			ViewStub vs=(ViewStub)rootView.findViewById(R.id.id_schoolmate_video);
			vs.setLayoutResource(R.layout.layout_schoolmate_video);
			videoLayout=vs.inflate();
			thumbView=(SimpleLoadableImageView)videoLayout.findViewById(R.id.id_message_thumb);
			playView=videoLayout.findViewById(com.teltano.loochadroid.R.id.id_video_play);
			videoLayout.setOnClickListener(this);
			playView.setOnClickListener(this);
			// Long-pressing the play button is passed to the root view so the item's own
			// long-click handling still fires.
			playView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (rootView != null) {
						rootView.performLongClick();
						return true;
					}
					return false;
				}
			});
		}
	}

	public void showVideo(String urlPath, int _srcW, int _srcH,boolean isSuffix){
		showVideo(urlPath,_srcW,_srcH,isSuffix,false);
	}
	
	public void showVideo(String urlPath, int _srcW, int _srcH,boolean isSuffix,boolean isGif){
		setRootVisible(true);
		initVideoView();
		showOnly(videoLayout);
		// Drops any pending progress tick left from an earlier showAudio on this holder, which
		// would otherwise keep rewriting the audio time text.
		progressHandler.removeMessages(0);
		videoUrl=urlPath;
		// With isSuffix the thumbnail comes from the video URL plus ".jpg", so "v/clip" becomes
		// "v/clip.jpg"; otherwise urlPath itself is loaded.
		if(isSuffix){
			thumbView.load(urlPath+ ".jpg");
		}else{
			thumbView.load(urlPath);
		}
		playView.setVisibility(View.VISIBLE);
	}

	private void showOnly(View view){
		if(audioLayout!=null){
			audioLayout.setVisibility(view==audioLayout ? View.VISIBLE : View.GONE);
		}
		if(videoLayout!=null){
			videoLayout.setVisibility(view==videoLayout ? View.VISIBLE : View.GONE);
		}
	}

	public void showAudio(String title,String duration,
			MusicService.State state,MusicService.Locale locale,
			CacheFile musicUri,SyncFile audioFile){
		setRootVisible(true);
		initAudioView();
		showOnly(audioLayout);
		syncFile = audioFile;
		iconView.setImageResource(iconStates.playIcon);
		// Without a title the tips text is hidden and the audio line is 50dp tall; with one it is
		// 70dp.
		if (TextUtils.isEmpty(title)){
			tipsView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audioLine.getLayoutParams();
			params.height = ConvertUtil.convertDpToPixel(50.0F);
			audioLine.setLayoutParams(params);
		} else {
			tipsView.setVisibility(View.VISIBLE);
			tipsView.setText(title);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audioLine.getLayoutParams();
			params.height = ConvertUtil.convertDpToPixel(70.0F);
			audioLine.setLayoutParams(params);
		}
		// duration is a millisecond count in string form: "65000" becomes 65 seconds before
		// formatting. A null or non-numeric string throws NumberFormatException.
		notifyView.setText(MusicService.formatTime(Long.valueOf(duration)/1000));
		audioLayout.setVisibility(View.VISIBLE);
		boolean canPlay=false;
		// canPlay is set only when this item's file is the one MusicService holds. A file with an
		// empty file_id needs locale LOCAL and a matching hashCode of a CacheFile built from its
		// local_uri. Any other file needs locale SERVER and equal file ids. Both paths also need
		// equal messageIds.
		if(audioFile!=null && musicUri!=null){
			if (TextUtils.isEmpty(audioFile.file_id)) {
				CacheFile syncFileMusicUri = new CacheFile(audioFile.local_uri, audioFile);
				if(locale==MusicService.Locale.LOCAL&&syncFileMusicUri.hashCode()==musicUri.hashCode()
						&&audioFile.messageId.equals(musicUri.syncFile.messageId)){
					canPlay = true;
				}
			} else {
				if(locale==MusicService.Locale.SERVER&&audioFile.file_id.equals(musicUri.syncFile.file_id)
						&&audioFile.messageId.equals(musicUri.syncFile.messageId)){
					canPlay = true;
				}
			}
		}
		if(canPlay&&state!=MusicService.State.STOP){
			// The message id on the tag lets onStopTrackingTouch tell whether this bar belongs to
			// the playing track.
			seekBar.setTag(audioFile.messageId);
			int bgResId=iconStates.backgroundRes;
			int iconId=0;
			if(state==MusicService.State.PLAY){
				iconId=iconStates.pauseIcon;
				progressHandler.removeMessages(0);
				// Starts the loop with seekBar as the message object; it keeps rescheduling itself
				// until removeMessages(0) is called.
				progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0,seekBar),1000L);
			}else if(state==MusicService.State.PAUSE){
				iconId=iconStates.playIcon;
				if(progressHandler.hasMessages(0)){
					progressHandler.removeMessages(0);
				}
			}else if(state==MusicService.State.PREPARE){
				progressHandler.post(new Runnable() {
					@Override
					public void run() {
						applyIconState(0,android.R.color.transparent);
					}
				});			
			}
			applyIconState(iconId, bgResId);
		}else{
			// If the file is not the current track, or playback is stopped, clearing the tag
			// blocks seeks from this bar, and the icon, progress and loop are reset.
			seekBar.setTag(null);
			applyIconState(iconStates.playIcon, iconStates.backgroundRes);
			seekBar.setProgress(0);
			if(progressHandler.hasMessages(0)){
				progressHandler.removeMessages(0);
			}
		}
	}
	
	void applyIconState(int iconId,int bgResId){
		if(iconId!=0){
			iconView.setImageResource(iconId);
		}
		if(bgResId!=0){
			iconView.setBackgroundResource(bgResId);
		}
	}
	
	// refreshes the playback time and progress once a second
	Handler progressHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each tick reads position text and progress from the MusicService singleton; when
			// msg.obj is null only the text is refreshed.
			switch (msg.what) {
			case 0:			
				MusicService service=MusicService.getInstance();				
				notifyView.setText(service.getPositionText());			
				if(msg.obj!=null){
					((ProgressBar)msg.obj).setProgress(service.getProgress());
				}					
				progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, msg.obj), 1000L);
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_music_icon:
			if(syncFile!=null){
				MusicService.getInstance().play(syncFile,true);			
			}
			break;
		case R.id.id_thumb_group:
		case com.teltano.loochadroid.R.id.id_video_play:
			if(!TextUtils.isEmpty(videoUrl)){
				try {
					Intent intent = new Intent(context, ActVideoPlayer.class);
	                Uri uri = Uri.parse(videoUrl);
	                intent.setDataAndType(uri, "video/*");			
					CampusActivityManager.launchIntent(context, intent);
				} catch (ActivityNotFoundException e) {
					SystemUtil.scheduleToast(context.getString(com.teltano.loochashareutil.R.string.video_err),	Toast.LENGTH_SHORT, 1);
				}
			}
			break;
		default:
			break;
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
		// A drag moves playback only when the bar's tag equals the message MusicService is
		// playing; bars with a null tag are ignored.
		if(MusicService.getInstance()!=null){
			Object tag=seekBar.getTag();
			if(tag!=null){
				if(tag.toString().equals(MusicService.getInstance().getCurrentMessageId())){
					MusicService.getInstance().seekToPercent(seekBar.getProgress());
				}
			}
		}
	}
}
