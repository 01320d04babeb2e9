// Stand-in for ijkplayer's IjkMediaPlayer (the FFmpeg player, not served by any registry). It has
// no native decoder: playback is handed to android.media.MediaPlayer, which takes none of FFmpeg's
// options, and the speed is applied through PlaybackParams.
package tv.danmaku.ijk.media.player;

import android.media.PlaybackParams;
import android.os.Bundle;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    /** The stand-in plays through the platform player, which needs no library to be loaded. */
    public static boolean checkIsLoaded() {
        return true;
    }

    /** ijkplayer refuses a start before it was given a data source (its idle state): nothing plays and no error is told. */
    @Override
    public int start() {
        return getDataSource() == null ? -1 : super.start();
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setSpeed(float speed) {
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    /** The platform player reports no download speed, so none is known. */
    public long getTcpSpeed() {
        return 0;
    }

    /** The platform player makes no native calls back. */
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
    }
}
