/*
 * Stateless dialog click listener shared as one instance; every click is forwarded to the static
 * WxMultVideo.onCancelCacheClick with the dialog and button.
 */
package com.teltano.weex.component;

import android.content.DialogInterface;

final class CacheEpisodesCancelListener implements DialogInterface.OnClickListener {
  private static final CacheEpisodesCancelListener INSTANCE = new CacheEpisodesCancelListener();

  private CacheEpisodesCancelListener() {
  }

  public static DialogInterface.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    WxMultVideo.onCancelCacheClick(dialog, which);
  }
}
