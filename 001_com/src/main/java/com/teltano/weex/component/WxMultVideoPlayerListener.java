/*
 * Screen-change listener bound to one WxMultVideo through create; it passes each new screen mode
 * from the NiceVideoPlayer to that video's onScreenModeChanged.
 */
package com.teltano.weex.component;

import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;

final class WxMultVideoPlayerListener implements NiceVideoPlayer.ScreenChangeListener {
  private final WxMultVideo video;

  private WxMultVideoPlayerListener(WxMultVideo video) {
    this.video = video;
  }

  public static NiceVideoPlayer.ScreenChangeListener create(WxMultVideo video) {
    return new WxMultVideoPlayerListener(video);
  }

  @Override
  public void onScreenChanged(int screen) {
    video.onScreenModeChanged(screen);
  }
}
