/*
 * Callback type with one no-argument method, onAction, that an implementer runs as its action.
 */
package com.teltano.loochadroid.draw;

public abstract interface Actionable
{
  public abstract void onAction();
}
