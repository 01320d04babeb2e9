/*
 * Dialog click listener made per dialog through create. It keeps a WxMultVideo and the episode
 * list, so a confirm click calls that video's onConfirmCacheClick with the list, the dialog and
 * the button.
 */
package com.teltano.weex.component;

import android.content.DialogInterface;

import java.util.List;

final class CacheEpisodesConfirmListener implements DialogInterface.OnClickListener {
  private final WxMultVideo video;
  private final List episodes;

  private CacheEpisodesConfirmListener(WxMultVideo video, List episodes) {
    this.video = video;
    this.episodes = episodes;
  }

  public static DialogInterface.OnClickListener create(WxMultVideo video, List episodes) {
    return new CacheEpisodesConfirmListener(video,episodes);
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
    video.onConfirmCacheClick(episodes, dialog, i);
  }
}
