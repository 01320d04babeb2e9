/*
 * Orders EpisodeInfo values by handing each pair to MultiPlayerController.access$6500, through one
 * shared instance that holds no state.
 */
package com.teltano.loochadroid.video;

import com.teltano.loochadroid.model.server.campus.EpisodeInfo;

import java.util.Comparator;

final class EpisodeComparator implements Comparator {
  private static final EpisodeComparator INSTANCE = new EpisodeComparator();

  private EpisodeComparator() {}

  @Override
  public int compare(Object first, Object second) {
    // Both casts throw ClassCastException unless each argument is an EpisodeInfo.
    return MultiPlayerController.access$6500((EpisodeInfo)first, (EpisodeInfo)second);
  }

  public static Comparator getInstance() {
    return INSTANCE;
  }
}
