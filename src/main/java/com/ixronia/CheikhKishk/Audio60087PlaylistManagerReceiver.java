/*
 * Reacts to the playlist manager's broadcasts for the Audio60087 screen. A loaded or expanded
 * playlist is taken from the manager's static getPlaylist and given the activity's current repeat
 * and playlist modes. It is then synced, shown in the list and, if the service had no playlist or
 * was on the previous one, handed to the service. A failed load starts an expand instead. Expand
 * results and expand errors both hide the refresh spinner, so the spinner goes away however an
 * expand ends.
 */
package com.ixronia.CheikhKishk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist-manager results. Loaded or expanded playlists replace the activity's list. The
 * stored modes are reapplied to them, since the stored preferences outrank any modes the loaded
 * list carries.
 */
public class Audio60087PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio60087 activity;

  public Audio60087PlaylistManagerReceiver(Audio60087 paramAudio60087)
  {
    this.activity = paramAudio60087;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if ("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str1))
    {
      // Hand the new playlist to the service only when it has none or is playing this one
      boolean bool1 = true;
      // Computed before activity.playlist is replaced, so it compares against the previous list.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        bool1 = false;
      // From the check above: with no service bool1 is false; a service holding no playlist keeps
      // it true; a service on a different playlist makes it false.
      RepeatMode localRepeatMode1 = this.activity.getRepeatMode();
      PlaylistMode localPlaylistMode1 = this.activity.getPlaylistMode();
      // A null result skips every update, so the activity keeps its previous list and the service
      // is not touched.
      Playlist localPlaylist1 = Audio60087_PlaylistManager.getPlaylist();
      if (localPlaylist1 != null)
      {
        this.activity.playlist = localPlaylist1;
        this.activity.playlist.setRepeatMode(localRepeatMode1);
        this.activity.playlist.setPlaylistMode(localPlaylistMode1);
        // Every following step runs on the new list, whose modes are already set.
        Audio60087.syncServicePlaylist(this.activity, this.activity.playlist);
        Audio60087.refreshListOf(this.activity, this.activity.getListView());
        Audio60087.updateIndicators(this.activity);
        // The loaded list is saved again so the file holds the reapplied modes.
        this.activity.savePlaylist();
        if (bool1)
        {
          // Runs after the save has been requested, and only when bool1 allowed it, so a service
          // on another playlist keeps playing it.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.updatePlaylist();
        }
        Audio60087.isPlaybackDebugEnabled();
        this.activity.updateSeekBar();
        Audio60087.isSeekDebugEnabled();
        // Restarts the ticker when the service is paused on this playlist, as the service receiver
        // does for Paused.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
          Audio60087.startTicker(this.activity);
        Audio60087.isCacheDebugEnabled();
      }
    }
    else
    {
      if ("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str1))
      {
        // With no usable saved file, the playlist is built afresh.
        this.activity.expandPlaylist();
        return;
      }
      // Same steps as PLAYLIST_LOADED but without saving, because the expand request already asked
      // the manager to save.
      if ("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str1))
      {
        boolean bool2 = true;
        if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
          bool2 = false;
        RepeatMode localRepeatMode2 = this.activity.getRepeatMode();
        PlaylistMode localPlaylistMode2 = this.activity.getPlaylistMode();
        Playlist localPlaylist3 = Audio60087_PlaylistManager.getPlaylist();
        if (localPlaylist3 != null)
        {
          this.activity.playlist = localPlaylist3;
          this.activity.playlist.setRepeatMode(localRepeatMode2);
          this.activity.playlist.setPlaylistMode(localPlaylistMode2);
          Audio60087.syncServicePlaylist(this.activity, this.activity.playlist);
          Audio60087.refreshListOf(this.activity, this.activity.getListView());
          Audio60087.updateIndicators(this.activity);
          if (bool2)
          {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.updatePlaylist();
          }
          Audio60087.isCacheDebugEnabled();
        }
        // Called outside the null check, so the spinner is hidden even when the manager has no
        // playlist.
        this.activity.hideRefreshSpinner();
      }
      else if ("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str1));
      else if ("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.ERROR".equals(str1))
      {
        String str2 = paramIntent.getStringExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS");
        // A missing status is ignored. Only ERROR_EXPANDING has an effect, which is to clear the
        // spinner.
        if (str2 == null)
          return;
        // valueOf throws IllegalArgumentException if the status names no PlaylistStatus constant.
        PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str2);
        switch (localPlaylistStatus)
        {
        default:
          break;
        case ERROR_EXPANDING:
          this.activity.hideRefreshSpinner();
        }
      }
    }
  }
}
