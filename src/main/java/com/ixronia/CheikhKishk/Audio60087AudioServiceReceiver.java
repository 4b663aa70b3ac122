/*
 * Keeps the Audio60087 screen in step with player broadcasts. State changes drive the play/pause
 * buttons, the ticker, the seek bar, the elapsed-time text and the title, and position updates
 * move the seek bar. Text updates set the title, and errors show their message. The receiver works
 * on the activity's fields and static helpers directly, so the activity must exist before
 * broadcasts arrive, though a null seek bar or list adapter is tolerated.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles player broadcasts. Every broadcast is ignored unless the service is playing this
 * activity's playlist.
 */
public class Audio60087AudioServiceReceiver extends BroadcastReceiver
{
  final Audio60087 activity;

  public Audio60087AudioServiceReceiver(Audio60087 paramAudio60087)
  {
    this.activity = paramAudio60087;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = paramIntent.getAction();
    if (this.activity.isPlayingPlaylist())
      if ("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED".equals(str))
      {
        String str1 = paramIntent.getStringExtra("com.ixronia.CheikhKishk.extra.STATE");
        // PlayerState.valueOf throws NullPointerException when the STATE extra is missing and
        // IllegalArgumentException for a name PlayerState does not define.
        switch (PlayerState.valueOf(str1))
        {
        // A new track is starting: the title comes from the service, the buttons show the playing
        // state, and the bar and time text go back to zero.
        case Preparing:
          if (this.activity.audioService != null)
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          Audio60087.updatePlayPauseButtonsOf(this.activity, true);
          Audio60087.stopTicker(this.activity);
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          Audio60087.setCurrentTimeTextOf(this.activity, "0:00");
          break;
        // On stop, the title is blanked unless it is null or already the no_track placeholder.
        case Stopped:
          Audio60087.resetSeekBar(this.activity);
          Audio60087.updatePlayPauseButtonsOf(this.activity, false);
          Audio60087.stopTicker(this.activity);
          if ((this.activity.statusText == null) || (this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            break;
          this.activity.setTrackTitle("");
          break;
        case Playing:
          Audio60087.isPlaybackDebugEnabled();
          this.activity.updateSeekBar();
          Audio60087.updatePlayPauseButtonsOf(this.activity, true);
          Audio60087.stopTicker(this.activity);
          break;
        // Paused is the only state that starts the ticker; Preparing, Stopped and Playing all stop
        // it.
        case Paused:
          Audio60087.updatePlayPauseButtonsOf(this.activity, false);
          Audio60087.startTicker(this.activity);
          break;
        default:
          break;
        }
        // Rows are redrawn after every state change so the playing marker follows the service.
        BaseAdapter localBaseAdapter = (BaseAdapter)this.activity.getListAdapter();
        if (localBaseAdapter != null)
          localBaseAdapter.notifyDataSetChanged();
      }
      else if ("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED".equals(str))
      {
        if (this.activity.seekBar != null)
        {
          // A missing position extra reads as 0.
          int j = paramIntent.getIntExtra("com.ixronia.CheikhKishk.extra.SEEK_POSITION", 0);
          // The same value drives the bar and, through formatTime, the time text, so the two
          // agree.
          this.activity.seekBar.setProgress(j);
          Audio60087.setCurrentTimeTextOf(this.activity, Audio60087.formatTime(j));
        }
        else
        {
          Audio60087.isSeekDebugEnabled();
        }
      }
      else if ("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str))
      {
        Audio60087.isNowPlayingDebugEnabled();
        String str2 = paramIntent.getStringExtra("com.ixronia.CheikhKishk.extra.NOW_PLAYING_TEXT");
        // Empty text becomes the no_track placeholder. While stopped, a title already showing
        // something other than the placeholder is blanked.
        if ((str2 != null) && (str2.length() != 0))
        {
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            str2 = "";
        }
        else
        {
          str2 = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(str2);
      }
      else if ("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED".equals(str));
      else if ("com.ixronia.CheikhKishk.broadcast.ERROR".equals(str))
      {
        String str3 = paramIntent.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE");
        // A broadcast without a message leaves the current title in place.
        if (str3 != null)
          this.activity.setTrackTitle(str3);
      }
  }
}
