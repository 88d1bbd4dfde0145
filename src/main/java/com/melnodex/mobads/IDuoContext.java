/*
 * Contract whose implementers supply an Android Handler and a long ID.
 */
package com.melnodex.mobads;

import android.os.Handler;

public interface IDuoContext
{
  public abstract Handler getMainThreadHandler();
  
  public abstract long getMainThreadID();
}
