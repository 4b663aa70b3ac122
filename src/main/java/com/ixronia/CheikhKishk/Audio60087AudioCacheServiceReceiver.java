/*
 * onReceive neither reads the intent nor touches an activity; it only calls a static check on
 * Audio60087 and discards the result.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache-service broadcasts. Its handler changes nothing.
 */
public class Audio60087AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio60087 activity;

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    Audio60087.isCacheDebugEnabled();
  }
}
