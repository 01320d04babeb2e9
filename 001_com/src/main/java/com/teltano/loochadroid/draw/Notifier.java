/*
 * Declares one no-argument callback, notifyChanged, for signalling that state changed.
 */
package com.teltano.loochadroid.draw;

public interface Notifier
{
  void notifyChanged();
}
