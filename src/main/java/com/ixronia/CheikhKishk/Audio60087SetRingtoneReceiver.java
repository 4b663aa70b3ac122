/*
 * Holds the Audio60087 that registered it. onReceive compares each constant to the action with
 * equals, so a null action matches neither result and nothing happens either way.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Both the RINGTONE_SET and ERROR actions are matched, and
 * neither changes the UI.
 */
public class Audio60087SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio60087 activity;

  public Audio60087SetRingtoneReceiver(Audio60087 paramAudio60087)
  {
    this.activity = paramAudio60087;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if ("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET".equals(str));
    else if ("com.ixronia.CheikhKishk.SetRingtoneService.ERROR".equals(str));
  }
}
