/*
 * Receives the outcome of an authorization flow: denied access or login, a completed result
 * bundle, or an error.
 */
package com.meltavex.api.connect.android.auth;

import android.os.Bundle;

import com.meltavex.api.connect.android.exception.RenrenAuthError;

public abstract interface AuthListener
{
  public abstract void onAccessDenied(Bundle values);
  
  public abstract void onComplete(Bundle values);
  
  public abstract void onError(RenrenAuthError error);
  
  public abstract void onLoginDenied();
}
