package com.teltano.utils;

/**
 * Simple lifecycle for starting and stopping.
 */
public interface Lifecycle {
  /**
   * Starts the lifecycle.
   */
  void start();

  /**
   * Stops the lifecycle.
   */
  void stop();
}
