/*
 * Drives one shared MediaPlayer for message audio, either from a local path or from a remote uri,
 * and reports each transition to two kinds of listener. startPlayback moves the state to PREPARE,
 * and onPrepared, resume and restart move it to PLAY. pause gives PAUSE, while stop, onCompletion
 * and failures give STOP. State listeners receive state, locale and file through runnables posted
 * to the main looper. The single notification listener receives started and stopped calls
 * directly. play is the main entry point: depending on the state and on whether the same file is
 * requested, it pauses, restarts or falls through to loadFile.
 */
package com.teltano.loochadroid.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.audio.MusicPlayer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MusicService implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public enum State {
        STOP, PAUSE, PLAY, PREPARE
    }

    public static enum Locale {
        LOCAL, SERVER
    }

    protected static MusicService instance;
	private static final String TAG = MusicService.class.getSimpleName();
	private MediaPlayer player;

    /**
     * Returns 0 when no file is loaded, and otherwise the CacheFile's own type.
     */
    public int getCurrentType(){
        return currentFile!= null?currentFile.getType():0;
    }

    /**
     * 音乐播放广播监听器
     * 
     */
    public interface MusicStateChangeListener {
        void onStateChanged(MusicService.State state, Locale locale, CacheFile file);
    }

    /**
     * 状态栏音乐广播监听器
     * 
     */
    public interface MusicNotificationChangeListener {
        void onPlaybackStopped(CacheFile file);
        void onPlaybackStarted(CacheFile file);
    }

    public static synchronized MusicService getInstance() {
        if (instance == null) {
            instance = new MusicService();
        }

        return instance;
    }

    /**
     * Holds at most one listener; setNotificationListener replaces it.
     */
    private MusicNotificationChangeListener notificationListener;
    private Set<MusicStateChangeListener> stateListeners = new HashSet<MusicStateChangeListener>();
	/**
	 * Read inside the runnables that notifyStateChanged posts to the main thread, and written by
	 * the playback methods.
	 */
	volatile State state = State.STOP;
	/**
	 * Set by loadFile: LOCAL when the SyncFile has no file_id, SERVER otherwise.
	 */
	Locale locale = Locale.LOCAL;
    private CacheFile currentFile;
    /**
     * Kept so that onError's delayed retry can load the same file again.
     */
    private SyncFile currentSyncFile;
    /**
     * Holds the last percentage getProgress computed while playing, so it can be returned again
     * while paused.
     */
    private int lastProgress;

	/**
	 * Sends the current state to the new listener synchronously before adding it, so the listener
	 * starts in step. Null listeners and listeners already added are ignored.
	 */
	public void addStateListener(MusicStateChangeListener stateListener) {
        if (stateListener != null && !stateListeners.contains(stateListener)) {
            stateListener.onStateChanged(state, locale, currentFile);
            stateListeners.add(stateListener);
        }
	}

    public void setNotificationListener(MusicNotificationChangeListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    public void clearNotificationListener(MusicNotificationChangeListener notificationListener) {
        if (this.notificationListener == notificationListener) {
            this.notificationListener = null;
        }
    }

    public void removeStateListener(MusicStateChangeListener stateListener) {
        stateListeners.remove(stateListener);
    }

    private void notifyStateChanged() {
        if (stateListeners != null && stateListeners.size() > 0) {
            Iterator<MusicStateChangeListener> iterator = stateListeners.iterator();
            final CacheFile file = currentFile;
            while (iterator.hasNext()) {
                final MusicStateChangeListener listener = iterator.next();
                // The file is captured at posting time, but state and locale are read when the
                // runnable runs. Listeners therefore see the values current at delivery.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(state, locale, file);
                    }
                });
            }
        }
    }

    /**
     * Bound to the main looper: the first getInstance call may come from a database thread
     * (PersonalMessageProcessorImpl.handleMessage), which has none.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used inverted: the default of true leads to setLooping(false). play sets it from its
     * argument.
     */
    private boolean looping = true;

	/**
	 * 开始播放
	 * 
	 * @param uri
	 * @param synced
	 *            云端傮件synced = true
	 */
	private void startPlayback(String uri, boolean synced) {
		try {

			// A player that is still preparing is released and replaced by a fresh one. The old
			// player's later onPrepared no longer equals player, so it is ignored.
			if (state == State.PREPARE) {
				releasePlayer(false);
			}

			// The listeners and the stream type are set only when the player is created.
			if (player == null) {
				player = new MediaPlayer();
				player.setLooping(!looping);
				player.setOnPreparedListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				// Returns the reused player to the idle state, so a new data source can be set.
				player.reset();
				player.setLooping(!looping);
			}


            ((android.media.AudioManager)LoochaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE))
                    .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			// PREPARE is published before the data source is set. If setDataSource or prepareAsync
			// throws, the catch block moves the state to STOP.
			state = State.PREPARE;
            notifyStateChanged();
			player.setDataSource(FileUtils.getDownloadUrl(uri));
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
            // Picks a no-storage or a load-error toast, then releases the player and forgets the
            // file. Because currentFile is cleared first, notifyStopped receives null here.
            if(!FileUtils.hasStorage(true)){
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.no_sdcard),
                        0,1);
            }else{
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.music_load_error),
                        0,1);
            }
			state = State.STOP;
			releasePlayer(false);
            currentFile = null;
            notifyStateChanged();
            notifyStopped(currentFile);
		}
	}

    /**
     * A null SyncFile only shows a load-error toast. Otherwise a CacheFile is built and played
     * from the local path when the SyncFile exists locally, or from its uri otherwise. The only
     * exception is the file already loaded, which is toggled instead.
     */
    public void loadFile(SyncFile syncFile) {
        if (syncFile == null) {
            ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.music_load_error),
                    0,1);
        } else {
            currentSyncFile = syncFile;
            Locale oldLocale = this.locale;
            CacheFile newFile = null;
            if (TextUtils.isEmpty(syncFile.file_id)) {
                locale = Locale.LOCAL;
                newFile = new CacheFile(syncFile.local_uri, syncFile);
            } else {
                locale = Locale.SERVER;
                newFile = new CacheFile(syncFile.local_uri, syncFile);
            }

            if (newFile != null) {
                // A local file has an empty file_id, so it never passes this check, and loading it
                // again always restarts it from the start. A server file matches only when its
                // locale, file_id, messageId and hashCode all equal those of the current file.
                if (currentFile != null && locale == oldLocale) {
                    if (!TextUtils.isEmpty(newFile.syncFile.messageId) && !TextUtils.isEmpty(newFile.syncFile.file_id)
                            && TextUtils.equals(newFile.syncFile.file_id, currentFile.syncFile.file_id)
                            && TextUtils.equals(newFile.syncFile.messageId, currentFile.syncFile.messageId)
                            && newFile.hashCode() == currentFile.hashCode()) {
                        togglePlayPause();
                        return;
                    }
                }

                currentFile = newFile;
                if (currentFile.syncFile.existInLocal()) {
                    startPlayback(currentFile.localPath, false);
                } else {
                    startPlayback(currentFile.syncFile.uri, true);
                }
            }

        }
    }
	/**
	 * 跳到
	 */
	public void seekToPercent(int percent) {
		// Seeks only while playing. For a 200000 ms track and percent 25, it seeks to 200000 * 25
		// / 100 = 50000 ms; the multiplication comes first, in int.
		if (player != null && player.isPlaying()) {
			player.seekTo(player.getDuration() * percent / 100);
		}

	}

	/**
	 * 继续播放
	 */
	public void resume() {
		// Sets PLAY and notifies both listener kinds even when the player was already playing.
		if (player != null) {
			if (!player.isPlaying()) {
				player.start();
			}
			state = State.PLAY;
            ApplicationUtil.startMusicFloatIfPlaying(LoochaApplication.getInstance());
            notifyStateChanged();
            notifyStarted(currentFile);
        }
    }

	/**
	 * play calls this to continue a paused file, in which case isPlaying is false and start
	 * continues from the paused position.
	 */
	public void restart() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.start();
            state = State.PLAY;
            ApplicationUtil.startMusicFloatIfPlaying(LoochaApplication.getInstance());
            notifyStateChanged();
            notifyStarted(currentFile);
        }
	}

    /**
     * Only reports files whose SyncFile type string is "4". Other types and a null file never
     * reach onPlaybackStarted.
     */
    private void notifyStarted(CacheFile file) {
        if (notificationListener != null && file != null) {
            if(String.valueOf(4).equals( file.syncFile.type)){
                notificationListener.onPlaybackStarted(file);
            }
        }
    }

    /**
     * Unlike notifyStarted, reports every stop regardless of file type, including a null file.
     */
    private void notifyStopped(CacheFile file) {
        if (notificationListener != null) {
            notificationListener.onPlaybackStopped(file);
        }
    }

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Sets PAUSE even when nothing is playing, for example during PREPARE. onPrepared then
		// sees PAUSE and leaves the new player unstarted.
		if (player != null) {

			if (player.isPlaying()) {
				player.pause();
			}

			state = State.PAUSE;
            notifyStateChanged();
            notifyStopped(currentFile);
        }
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		// Keeps currentFile, so togglePlayPause in STOP prepares that file again from the start.
		if (player != null) {

			if (player.isPlaying()) {
				player.stop();
			}

			state = State.STOP;
            notifyStateChanged();
            notifyStopped(currentFile);
		}
	}

    /**
     * play sets this and the first error clears it, which allows one delayed reload per play call.
     */
    private boolean retrying = false;
    /**
     * Records the looping choice, then branches on the state. From STOP it calls
     * MusicPlayer.pausePlayback and loads the file. From PAUSE it does the same unless the file is
     * the same one, which it restarts. From PLAY it pauses and returns for the same file, so two
     * play calls on one file act as a toggle. The ids are stored after loadFile, for the next
     * isSameFile check.
     */
    public void play(final SyncFile syncFile,boolean looping){
        retrying = true;
        this.looping = looping;
        if(player!=null){
            player.setLooping(!looping);
        }

        if(getState()==MusicService.State.STOP){
            MusicPlayer.pausePlayback();
        }else if(getState()==MusicService.State.PAUSE){
            MusicPlayer.pausePlayback();
            if(isSameFile(syncFile)){
                //继续播放
                restart();
                return;
            }
        }else if(getState()==MusicService.State.PLAY){
            pause();
            if(isSameFile(syncFile)){
                return;
            }
        }


        loadFile(syncFile);
        currentFileId = syncFile.file_id;
        currentMessageId = syncFile.messageId;
    }

    private String currentFileId = "";
    private String currentMessageId = "";

    /**
     * Compares file id and message id when both stored ids are non-empty. Otherwise it compares
     * the current local path with the SyncFile's local_uri. Both ids start as empty strings, so
     * the earliest checks use the path.
     */
    private boolean isSameFile(SyncFile syncFile){
        if(!TextUtils.isEmpty(getCurrentFileId())&&!TextUtils.isEmpty(getCurrentMessageId())){
            return getCurrentFileId().equals(syncFile.file_id) && getCurrentMessageId().equals(syncFile.messageId);

        }
        return currentFile!=null && currentFile.localPath!=null && currentFile.localPath.equals(syncFile.local_uri);
    }

	/**
	 * Returns an empty string unless playing. A duration of 185000 ms becomes 185 s, shown as
	 * "3:05".
	 */
	public String getDurationText() {
		String info = "";
		if (player != null && player.isPlaying()) {
			int total = 0;
			try {
				total = player.getDuration() / 1000;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			info = formatTime(total);
		}

		return info;
    }

    /**
     * While playing, returns a percentage from 0 to 100, for example 25 for 30000 of 120000 ms.
     * While paused, it repeats the last value. In any other state it returns 0 and resets that
     * value. A duration of 0 leaves the result at 0.
     */
    public int getProgress() {
        int progress = 0;
        if (player != null && player.isPlaying()) {
            int total = 0;
            int current = 0;
			try {
                total = player.getDuration();
                current = player.getCurrentPosition();
            } catch (Exception ex) {
				ex.printStackTrace();
			}
            if (total > 0) {
                progress = current * 100 / total;
                lastProgress = progress;
            }
        } else if (state == State.PAUSE) {
            progress = lastProgress;
        } else {
            lastProgress = 0;
        }

        return progress;
    }

	/**
	 * Unlike getDurationText, reports the position whenever a player exists, including while
	 * paused.
	 */
	public String getPositionText() {
		String info = "";
		if (player != null) {
			info = formatTime(player.getCurrentPosition() / 1000);
		}

		return info;
	}

	/**
	 * Minutes are not padded and can exceed 59, so 3725 s gives 62 minutes with remainder 5, shown
	 * as "62:05".
	 */
	public static String formatTime(long sec) {
		long remainder = sec % 60;
		sec = sec / 60;
		String second = (remainder < 10) ? "0" + remainder : String.valueOf(remainder);

		return String.valueOf(sec) + ":" + second;
	}

	/**
	 * 释放播放资源
	 */
	private void releasePlayer(boolean clearlistener) {
		// Stops, resets and releases the player and drops the reference, so the next startPlayback
		// builds a new one. With clearlistener set, it also forgets every state listener; the
		// calls in this class all pass false.
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.release();
			player = null;
        }
        if (clearlistener) {
            stateListeners.clear();
        }
	}

	public State getState() {
		return state;
	}

	/**
	 * Keeps currentFile, so togglePlayPause can play the track again from the start.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		state = State.STOP;
        notifyStateChanged();
        notifyStopped(currentFile);
	}

	/**
	 * Does nothing in PREPARE, or in STOP when no file is loaded.
	 */
	public void togglePlayPause() {
		if (state == State.PLAY) {
			pause();
		} else if (state == State.PAUSE) {
			resume();
		} else if (state == State.STOP && currentFile != null) {
			if (currentFile.syncFile.existInLocal()) {
				startPlayback(currentFile.localPath, false);
			} else {
				startPlayback(currentFile.syncFile.uri, true);
			}
		}
	}

    public String getCurrentFileId() {
        return currentFileId;
    }

    public String getCurrentMessageId() {
        return currentMessageId;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Ignores a callback from a player that has since been released and replaced, and does
        // not start one that was paused while it prepared.
        if (mediaPlayer.equals(player) && state != State.PAUSE) {
            player.start();
            state = State.PLAY;
            ApplicationUtil.startMusicFloatIfPlaying(LoochaApplication.getInstance());
            notifyStateChanged();
            notifyStarted(currentFile);
        }

    }

	/**
	 * Ignores errors from any player but the current one. It picks a toast by checking storage,
	 * then the network, then whether a retry is still allowed. The retry reloads currentSyncFile
	 * after 400 ms and shows no toast. Because the retry goes through loadFile and not play,
	 * retrying stays false, and a second failure shows the load-error toast. In each case the
	 * player is released and the state becomes STOP.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp.equals(player)) {
            if (!FileUtils.hasStorage(true)) {
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.no_sdcard), 0, 1);
            } else if (!NetworkUtils.isNetworkConnected(LoochaApplication.getInstance())) {
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later));
            } else if (retrying) {
                // retry loading the last file once
                retrying = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentSyncFile != null) {
                            loadFile(currentSyncFile);
                        }
                    }
                }, 400);
            } else {
                ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.music_load_error), 0, 1);
            }
            releasePlayer(false);
            state = State.STOP;
            notifyStateChanged();
            currentFile = null;
            notifyStopped(currentFile);
        }
        return false;
    }

    /**
     * Relies on SyncFile.equals, unlike isSameFile, which compares ids and paths.
     */
    public boolean isCurrent(SyncFile syncFile) {
        return currentFile != null && currentFile.syncFile != null && currentFile.syncFile.equals(syncFile);
	}

}
