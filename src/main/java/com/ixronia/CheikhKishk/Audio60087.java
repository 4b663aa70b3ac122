/*
 * Runs a list screen for one fixed audio playlist. It builds or loads the playlist, shows it in a
 * ListView, and forwards play, pause, seek and mode changes to a bound AudioService, mirroring
 * that service's state in the seek bar, time labels and play/pause buttons. Expandable playlists
 * are not built here: Audio60087_PlaylistManager loads, expands and saves them through intents,
 * and the results come back as broadcasts to receivers registered in onStart. Shuffle and repeat
 * modes are kept in step across the activity's playlist, the service's playlist and shared
 * preferences. Services and receivers are bound in onStart and released in onStop, so their
 * references are only meaningful between those two calls.
 */
package com.ixronia.CheikhKishk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio60087 extends SherlockListActivity implements View.OnClickListener
{
  private static boolean isFirstLaunch = true;
  /**
   * Shared by every instance. onCreate asks it whether the action bar should use home-as-up for
   * the "list" screen.
   */
  private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
  private Audio60087AudioServiceReceiver playerReceiver;
  private Audio60087SetRingtoneReceiver ringtoneReceiver;
  private Audio60087PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Set as soon as bindService is called, before the connection arrives. onStart and playTrack
   * check it to avoid a second bind. onStop unbinds when either this flag or serviceBound is set.
   */
  private boolean bindRequested = false;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean retainingConfig;
  /**
   * Vertical scroll of the track info dialog. It is saved under "TrackInfoScrollY", read back in
   * onCreate, and zeroed by clearInfoScrollY.
   */
  int trackInfoScrollY;
  /**
   * These six track info strings fill dialog 2 in onPrepareDialog, where any null or empty value
   * hides its heading, separator and text. All six survive recreation through the saved-instance
   * bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose track info is being fetched. It is set before showDialog(3) and read by
   * onPrepareDialog to pick the task. It is saved as "GettingTrackInfo", and a restored non-null
   * value counts as restoring track info in onCreate.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Task for the current track info fetch. onDestroy cancels it with interruption allowed.
   */
  BackgroundTask infoLoadTask;
  /**
   * Content view of dialog 2. It is kept so onPrepareDialog can fill it and onSaveInstanceState
   * can read its scroll position.
   */
  private View trackInfoView;
  private BackgroundTask trackInfoLoader;
  /**
   * ListView state captured in onSaveInstanceState and restored in onRestoreInstanceState.
   * onResume applies it once, then drops it.
   */
  private Parcelable listState;
  /**
   * Whether the options menu keeps its refresh item; it is set for expandable playlists.
   */
  private boolean needRefreshAction;
  /**
   * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can show
   * the spinner later. It is saved as "StartProgressWhenActionReady".
   */
  private boolean refreshInProgress;
  private MenuItem refreshMenuItem;
  /**
   * Added to adapter positions to get playlist indices in onListItemClick, onCreateContextMenu and
   * onContextItemSelected.
   */
  private int listOffset;
  /**
   * Result of Playlist.isExpandable for the track type and file arrays. It selects manager-driven
   * loading in onCreate, onRestart and onStop.
   */
  private boolean playlistExpandable;
  /**
   * While set, bindPlaylistToList may start track 0 once both playlist and service exist, and then
   * clears the flag. onCreate resets it to false on every creation.
   */
  boolean initialSyncPending;
  ActionLoader loadTask;
  Playlist playlist;
  /**
   * -1 until onCreate reads the theme from MenuHelper. The share text also passes it when looking
   * up the app name.
   */
  int themeId = -1;
  boolean showingTrackInfo;

  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;

  AudioService audioService;
  boolean serviceBound = false;
  boolean cacheEnabled;
  AudioCacheService cacheService;

  private boolean ringtoneAllowed = true;
  private boolean notificationAllowed = true;
  private boolean alarmAllowed = true;
  private boolean shareAllowed = true;
  private boolean shareMenuEnabled = true;
  boolean blinkVisible = false;
  private final Handler handler = new Handler();
  private ServiceConnection playerConnection = new AudioServiceConnection(this);

  private ServiceConnection cacheConnection = new CacheServiceConnection(this);

  TextView timeCurrentView;
  private TextView timeTotalView;
  SeekBar seekBar;

  /**
   * Driven by BlinkRunnable. startTicker starts it and stopTicker stops it.
   */
  DelayedTicker blinkTicker = new DelayedTicker(new BlinkRunnable(this));

  /**
   * updateSeekBar posts this on the seek bar one second ahead, and only while the service is
   * playing.
   */
  Runnable progressRunnable = new ProgressRunnable(this);
  /**
   * Last text passed to setTrackTitle. It is saved as "StatusText" and shown again when the
   * activity is restored.
   */
  String statusText;
  private TextView trackTitleView;
  private ImageView albumArtView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Display rotation read in onCreate; it stays -1 when no display is returned.
   */
  private int screenRotation = -1;

  static String formatTime(int paramInt)
  {
    return TimeFormat.format(paramInt);
  }

  /**
   * Builds the "listening to" text for one item. After a non-empty title, any non-empty artist,
   * album and year follow in parentheses, comma-separated in that order. A remote item's URI is
   * then appended after a space. For example, title "Song", artist "A", no album, year "1999",
   * local item gives "Song (A, 1999)". With no title, only the URI is used, or "" when it is empty
   * too. A null item gives "". The result always goes through the listening_to format string.
   */
  private String describeItem(AudioItem paramAudioItem)
  {
    String str1 = "";
    if (paramAudioItem != null)
    {
      str1 = paramAudioItem.getTitle();
      if ((str1 == null) || (str1.length() <= 0))
      {
        String str4 = paramAudioItem.getUri();
        if ((str4 == null) || (str4.length() <= 0))
          str1 = "";
        else
          str1 = paramAudioItem.getUri();
      }
      else
      {
        String str2 = paramAudioItem.getArtist();
        String str3 = paramAudioItem.getAlbum();
        String str4 = paramAudioItem.getYear();
        int i;
        if ((str2 != null) && (str2.length() > 0))
          i = 1;
        else
          i = 0;
        int j;
        if ((str3 != null) && (str3.length() > 0))
          j = 1;
        else
          j = 0;
        int k;
        if ((str4 != null) && (str4.length() > 0))
          k = 1;
        else
          k = 0;
        // Parentheses are only added when at least one detail exists, so a bare title stays as it
        // is.
        if ((i != 0) || (j != 0) || (k != 0))
        {
          str1 = str1 + " (";
          if (i != 0)
          {
            str1 = str1 + str2;
            if (j != 0)
              str1 = str1 + ", " + str3;
            if (k != 0)
              str1 = str1 + ", " + str4;
          }
          else if (j != 0)
          {
            str1 = str1 + str3;
            if (k != 0)
              str1 = str1 + ", " + str4;
          }
          else if (k != 0)
          {
            str1 = str1 + str4;
          }
          str1 = str1 + ")";
        }
        // Only reached for a non-empty title, so a title-less remote item, which already shows its
        // URI, does not get it twice.
        if (paramAudioItem.isRemote())
        {
          if (str1.length() > 0)
            str1 = str1 + " ";
          str1 = str1 + paramAudioItem.getUri();
        }
      }
    }
    return getString(R.string.listening_to, new Object[] { str1 });
  }

  /**
   * paramInt1 is a playlist index and paramInt2 a ringtone type as named by ringtoneTypeName.
   * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
   * stream, and telephony for type 1. The first failing check shows a long toast and stops. On
   * success the item, playlist folder and type go to SetRingtoneService, whose outcome returns as
   * the RINGTONE_SET or ERROR broadcasts registered in onStart.
   */
  private void setAsSound(int paramInt1, int paramInt2)
  {
    // "mounted" is the state string Environment reports for usable external storage; any other
    // state, such as removed or shared, takes the last branch.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem = null;
        if (this.playlist.isValidIndex(paramInt1))
          localAudioItem = this.playlist.getItem(paramInt1);
        if (localAudioItem != null)
        {
          if (localAudioItem.getTrackType().isLiveStream())
          {
            // ringtoneTypeName throws for any type other than 1, 2 and 4, so the toast paths that
            // name the type also need a valid type.
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
          }
          else if ((!hasTelephony()) && (paramInt2 == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_ITEM", localAudioItem);
            localIntent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            localIntent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_TYPE", paramInt2);
            startService(localIntent);
          }
        }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
  }

  /**
   * Asks the playlist manager service to load the saved JSON playlist, passing paramLong as the
   * maximum age in milliseconds. onCreate passes 0 when restoring track info and 86400000
   * otherwise. The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void loadPlaylistFile(long paramLong)
  {
    Intent localIntent = new Intent("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.action.LOAD", null, this, Audio60087_PlaylistManager.class);
    localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", "Audio60087_playlist.json");
    localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }

  /**
   * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, so the
   * list keeps one adapter. It then restores the position saved by saveListPosition. If
   * initialSyncPending is set and both playlist and service exist, it starts track 0 when the
   * service is idle, or active on a different playlist. The flag is cleared either way, so the
   * sync runs at most once. A null list view does nothing.
   */
  private void bindPlaylistToList(ListView paramListView)
  {
    boolean bool1;
    if (paramListView != null)
    {
      if (getListAdapter() == null)
      {
        PlaylistAdapter localPlaylistAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio60087);
        setListAdapter(localPlaylistAdapter);
      }
      else
      {
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter != null)
          localPlaylistAdapter.setPlaylist(this.playlist);
      }
      SharedPreferences localSharedPreferences = getPreferences(0);
      if (localSharedPreferences != null)
      {
        int i = localSharedPreferences.getInt("listIndex", 0);
        int j = localSharedPreferences.getInt("listTop", 0);
        // setSelectionFromTop takes the first visible row and that row's pixel offset, so the list
        // returns to the exact scroll spot, not just the right row.
        getListView().setSelectionFromTop(i, j);
      }
      if ((this.initialSyncPending) && (this.playlist != null) && (this.audioService != null))
      {
        boolean bool2 = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        if ((this.audioService.isIdle()) || ((this.audioService.isActive()) && (!bool2)))
          playTrack(0);
        bool1 = false;
        this.initialSyncPending = bool1;
      }
    }
  }

  /**
   * Static entry point taking the activity explicitly; same as bindPlaylistToList.
   */
  static void refreshListOf(Audio60087 paramAudio60087, ListView paramListView)
  {
    paramAudio60087.bindPlaylistToList(paramListView);
  }

  /**
   * Only SHUFFLE shows the "on" drawable; SEQUENTIAL and any other mode show "off". A missing
   * indicator view is skipped.
   */
  private void updateShuffleIndicator(PlaylistMode paramPlaylistMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (localImageView != null)
      switch (paramPlaylistMode)
      {
      case SEQUENTIAL:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      }
  }

  /**
   * Applies the mode to the activity's playlist and to the service's playlist, redraws the
   * indicator, and stores the mode name under "PLAYLIST_MODE". It shows paramString when that is
   * non-empty. Switching to SHUFFLE reshuffles immediately.
   */
  private void setPlaylistMode(PlaylistMode paramPlaylistMode, String paramString)
  {
    if (this.playlist != null)
    {
      this.playlist.setPlaylistMode(paramPlaylistMode);
      if (paramPlaylistMode == PlaylistMode.SHUFFLE)
        this.playlist.shuffle();
    }
    Playlist localPlaylist = null;
    if (this.audioService != null)
      localPlaylist = this.audioService.getPlaylist();
    if (localPlaylist != null)
    {
      localPlaylist.setPlaylistMode(paramPlaylistMode);
      // A service playlist equal to the activity's was already shuffled above, so it is not
      // shuffled again. A different service playlist is shuffled on its own.
      if ((paramPlaylistMode == PlaylistMode.SHUFFLE) && ((this.playlist == null) || (!localPlaylist.equals(this.playlist))))
        localPlaylist.shuffle();
    }
    updateShuffleIndicator(paramPlaylistMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", paramPlaylistMode.name());
        // commit writes synchronously, so getPlaylistMode sees the new value on its next read.
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  /**
   * ONE_TRACK and ALL_TRACKS have their own drawables; OFF and any other mode show "off".
   */
  private void updateRepeatIndicator(RepeatMode paramRepeatMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (localImageView != null)
      switch (paramRepeatMode)
      {
      case OFF:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      }
  }

  /**
   * Follows the same order as setPlaylistMode: service, playlist, indicator, the "REPEAT_MODE"
   * preference, then the optional toast. A null service or playlist is skipped, but the preference
   * is written regardless.
   */
  private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(paramRepeatMode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(paramRepeatMode);
    updateRepeatIndicator(paramRepeatMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  /**
   * One Toast is created lazily and reused, with only its text replaced. Quick repeated mode
   * changes therefore update a single toast. Null or empty text shows nothing.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(paramString);
        this.toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is visible. Pause shows only when playing and the service is on
   * this activity's playlist.
   */
  private void updatePlayPauseButtons(boolean paramBoolean)
  {
    int i = 0;
    if ((paramBoolean) && (isPlayingPlaylist()))
      i = 1;
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      if (i != 0)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (i != 0)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  static boolean isPlaybackDebugEnabled()
  {
    return true;
  }

  /**
   * True only when the cache service is bound, the URI is non-empty, and a file exists at the path
   * the cache service gives for that URI.
   */
  static boolean isCached(Audio60087 paramAudio60087, String paramString)
  {
    return (paramAudio60087.cacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(paramAudio60087.cacheService.getFilePath(paramString)).exists());
  }

  /**
   * Makes paramInt the current index, hands this playlist to the service, and starts the service's
   * play action with that index. The list adapter must already be set, because its item at
   * paramInt is read directly. Nothing is sent when that item is null or no service is bound. Auto
   * resume is switched off before the play intent goes out.
   */
  private void playTrack(int paramInt)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(paramInt);
    AudioItem localAudioItem = (AudioItem)getListAdapter().getItem(paramInt);
    if ((localAudioItem != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.updatePlaylist();
      this.audioService.setAutoResume(false);
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", paramInt);
      startService(localIntent);
      // Dropping the cached title view makes updateSeekBar look it up again and fill it with the
      // service's now-playing text.
      this.trackTitleView = null;
      // Before any connection exists, the same intent is also bound. bindRequested then keeps
      // onStart from binding again and lets onStop unbind it.
      if (!this.serviceBound)
      {
        this.bindRequested = true;
        bindService(localIntent, this.playerConnection, BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }

  /**
   * Moves the service onto paramPlaylist. A service without a playlist just receives it. If the
   * service's playlist equals the activity's current one, only the player state is copied over.
   * Otherwise the service's playlist must be the same playlist as paramPlaylist, or the method
   * returns without touching the service. When it is, the current track is carried across. The
   * service then receives paramPlaylist and refreshes.
   */
  static void syncServicePlaylist(Audio60087 paramAudio60087, Playlist paramPlaylist)
  {
    if ((paramAudio60087.audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = paramAudio60087.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        Playlist.logState();
        if (!localPlaylist.equals(paramAudio60087.playlist))
        {
          if (!localPlaylist.isSamePlaylist(paramPlaylist))
            return;
          // Carry the service's current track over into the new playlist
          int i = localPlaylist.getCurrentIndex();
          // If the service's index is unset, or holds a different item than the one playing, the
          // index is found again in paramPlaylist: first by item, then by URI. For example, the
          // service has index 3 but is playing X, which sits at index 5 in the new list. Index 3
          // holds another item, indexOf returns 5, and 5 becomes current. A matching old index is
          // reused as is. A result of -1 or out of range leaves paramPlaylist's index unchanged.
          if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), paramAudio60087.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = paramAudio60087.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1)
                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
            }
            else
            {
              i = -1;
            }
          }
          if (paramPlaylist.isValidIndex(i))
            paramPlaylist.setCurrentIndex(i);
        }
        paramPlaylist.setPlayerState(paramAudio60087.audioService.getState());
      }
      paramAudio60087.audioService.setPlaylist(paramPlaylist);
      paramAudio60087.audioService.updatePlaylist();
    }
  }

  /**
   * Static entry point taking the activity explicitly; same as updatePlayPauseButtons.
   */
  static void updatePlayPauseButtonsOf(Audio60087 paramAudio60087, boolean paramBoolean)
  {
    paramAudio60087.updatePlayPauseButtons(paramBoolean);
  }

  /**
   * The total-time view is looked up once and cached. onStop does not clear it, unlike the title
   * view and seek bar.
   */
  private void setTotalTimeText(String paramString)
  {
    if (this.timeTotalView == null)
      this.timeTotalView = ((TextView)findViewById(R.id.time_total));
    if (this.timeTotalView != null)
      this.timeTotalView.setText(paramString);
  }

  static boolean isSeekDebugEnabled()
  {
    return false;
  }

  /**
   * Maps ringtone types to display names: 1 to ringtone, 2 to notification sound, 4 to alarm
   * sound. Any other value, 3 included, throws IllegalArgumentException.
   */
  private String ringtoneTypeName(int paramInt)
  {
    String str = "?";
    switch (paramInt)
    {
    case 1:
      str = getString(R.string.ringtone);
      break;
    case 2:
      str = getString(R.string.notification_sound);
      break;
    case 4:
      str = getString(R.string.alarm_sound);
      break;
    case 3:
    default:
      throw new IllegalArgumentException("Invalid type: " + paramInt);
    }
    return str;
  }

  /**
   * The label is cached after its first lookup. stopTicker and the blink ticker also use the same
   * field.
   */
  private void setCurrentTimeText(String paramString)
  {
    if (this.timeCurrentView == null)
      this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
    if (this.timeCurrentView != null)
      this.timeCurrentView.setText(paramString);
  }

  static boolean isNowPlayingDebugEnabled()
  {
    return true;
  }

  /**
   * Clears pendingTrackInfoItem and returns its new value, null.
   */
  static AudioItem clearPendingItem(Audio60087 paramAudio60087)
  {
    paramAudio60087.pendingTrackInfoItem = null;
    return null;
  }

  /**
   * Stores the text in statusText even when the view is missing, so it is still saved with the
   * instance state and shown again after a restore.
   */
  final void setTrackTitle(String paramString)
  {
    this.statusText = paramString;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(paramString);
  }

  static boolean isCacheDebugEnabled()
  {
    return false;
  }

  /**
   * Resets the stored info-dialog scroll to 0 and returns that value.
   */
  static int clearInfoScrollY(Audio60087 paramAudio60087)
  {
    paramAudio60087.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * Builds a playlist with the current modes but without calling setTracks, and hands it to
   * Audio60087_PlaylistManager through its static setPlaylist before starting the EXPAND action.
   * The intent carries the resource IDs of the four track arrays and asks for the result to be
   * saved to the JSON file afterwards. showRefreshSpinner marks the refresh as running. If build
   * returns null, a toast is shown and the current playlist is bound to the list again.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio60087_PlaylistManager.class);
    Playlist localPlaylist = new PlaylistBuilder(this).setPath("Audio60087/playlist_458313_409637_60087").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
    if (localPlaylist != null)
    {
      Audio60087_PlaylistManager.setPlaylist(localPlaylist);
      localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60087_track_files);
      localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60087_track_titles);
      localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60087_track_descriptions);
      localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60087_track_types);
      localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", "Audio60087_playlist.json");
      localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      showRefreshSpinner();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindPlaylistToList(getListView());
    }
  }

  /**
   * Clears infoLoadTask without cancelling it, and returns null.
   */
  static BackgroundTask clearInfoTask(Audio60087 paramAudio60087)
  {
    paramAudio60087.infoLoadTask = null;
    return null;
  }

  /**
   * Reads "REPEAT_MODE" from preferences, with OFF when the key is unset. valueOf never returns
   * null and throws IllegalArgumentException for a name that is not a constant. The playlist,
   * service and OFF fallbacks are therefore only reached when the preferences object itself is
   * null.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode localRepeatMode = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null)
      localRepeatMode = RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    if (localRepeatMode == null)
      if (this.playlist != null)
        localRepeatMode = this.playlist.getRepeatMode();
      else if (this.audioService != null)
        localRepeatMode = this.audioService.getRepeatMode();
      else
        localRepeatMode = RepeatMode.OFF;
    return localRepeatMode;
  }

  /**
   * Same pattern as getRepeatMode, using "PLAYLIST_MODE" with SEQUENTIAL as the default. An
   * unknown stored name throws rather than falling back.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode localPlaylistMode = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null)
      localPlaylistMode = PlaylistMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    if (localPlaylistMode == null)
      if (this.playlist != null)
        localPlaylistMode = this.playlist.getPlaylistMode();
      else if (this.audioService != null)
        localPlaylistMode = this.audioService.getPlaylistMode();
      else
        localPlaylistMode = PlaylistMode.SEQUENTIAL;
    return localPlaylistMode;
  }

  /**
   * Writes four values into this activity's own preferences. The first visible row and its top
   * pixel offset are read back by bindPlaylistToList. The playlist's player state name and current
   * index are written only when a playlist exists. An empty list stores offset 0.
   */
  private void saveListPosition()
  {
    int i = getListView().getFirstVisiblePosition();
    View localView = getListView().getChildAt(0);
    int j = 0;
    if (localView != null)
      j = localView.getTop();
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);
        if (this.playlist != null)
        {
          localEditor.putString("playerState", this.playlist.getPlayerState().name());
          localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        localEditor.commit();
      }
    }
  }

  /**
   * Static entry point taking the activity explicitly; same as setCurrentTimeText.
   */
  static void setCurrentTimeTextOf(Audio60087 paramAudio60087, String paramString)
  {
    paramAudio60087.setCurrentTimeText(paramString);
  }

  /**
   * True only when a service is bound, a playlist exists, and isSamePlaylist matches the service's
   * playlist. prev, next and updateSeekBar use it to choose between commanding the service and
   * acting locally.
   */
  final boolean isPlayingPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  /**
   * Stops blinkTicker and forces the current-time label visible. It is the counterpart of
   * startTicker, which starts the ticker when playback pauses.
   */
  static void stopTicker(Audio60087 paramAudio60087)
  {
    if ((paramAudio60087.blinkTicker != null) && (paramAudio60087.timeCurrentView != null))
    {
      paramAudio60087.blinkTicker.stop();
      paramAudio60087.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * False only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a null manager counts
   * as having telephony. A false result hides the ringtone context item and makes setAsSound
   * refuse type 1.
   */
  private boolean hasTelephony()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Picks share text in three steps. First, if the service is prepared, its now-playing text
   * unless it equals the no_track string, plus a remote item's URI. Otherwise, when the playlist
   * has a current index, describeItem of that item. Last, if the text is still empty, listening_to
   * with the app name. A prepared service with no usable text skips the playlist step.
   */
  private Intent createShareIntent()
  {
    String str1 = "";
    if ((this.audioService != null) && (this.audioService.isPrepared()))
    {
      String str2 = this.audioService.getNowPlayingText();
      if ((str2 != null) && (str2.length() > 0) && (!str2.equals(getString(R.string.no_track))))
        str1 = getString(R.string.listening_to, new Object[] { str2 });
      AudioItem localAudioItem = this.audioService.getCurrentItem();
      if ((localAudioItem != null) && (localAudioItem.isRemote()))
      {
        if (str1.length() > 0)
          str1 = str1 + " ";
        str1 = str1 + localAudioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      str1 = describeItem(this.playlist.getCurrentItem());
    }
    if (str1.length() == 0)
      str1 = getString(R.string.listening_to, new Object[] { MenuHelper.getAppName(this, this.themeId) });
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", str1);
    return localIntent;
  }

  /**
   * If the refresh item exists, its action view becomes the indeterminate progress layout and the
   * pending flag is cleared. If it does not exist yet, refreshInProgress records the request, and
   * onCreateOptionsMenu shows the spinner once the item is created.
   */
  private void showRefreshSpinner()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.refreshInProgress = false;
    }
    else
    {
      this.refreshInProgress = true;
    }
  }

  /**
   * Moves the seek bar to 0 and sets the current-time label to "0:00". The seek bar is looked up
   * first when it is not cached.
   */
  static void resetSeekBar(Audio60087 paramAudio60087)
  {
    if (paramAudio60087.seekBar == null)
      paramAudio60087.seekBar = ((SeekBar)paramAudio60087.findViewById(R.id.seekbar));
    if (paramAudio60087.seekBar != null)
      paramAudio60087.seekBar.setProgress(0);
    paramAudio60087.setCurrentTimeText("0:00");
  }

  /**
   * Removes the progress view and clears the pending flag, so a request made before the menu
   * existed is dropped as well.
   */
  final void hideRefreshSpinner()
  {
    if (this.refreshMenuItem != null)
      this.refreshMenuItem.setActionView(null);
    this.refreshInProgress = false;
  }

  /**
   * Looks the seek bar up on every call, since onStop nulls the field. The bar is enabled only
   * while the service plays this playlist. With a prepared track, the max becomes the duration,
   * progress and labels come from the service (a value of -1 shows "0:00"), and the title is
   * filled in if its view was dropped. A fresh SeekListener is attached and the play/pause buttons
   * are synced on every enabled call.
   */
  final void updateSeekBar()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
    {
      if ((this.audioService != null) && (isPlayingPlaylist()))
      {
        this.seekBar.setEnabled(true);
        if (this.audioService.isPrepared())
        {
          this.seekBar.setMax(this.audioService.getDuration());
          if (this.trackTitleView == null)
            setTrackTitle(this.audioService.getNowPlayingText());
          int i = this.audioService.getPosition();
          if (i != -1)
          {
            this.seekBar.setProgress(i);
            setCurrentTimeText(TimeFormat.format(i));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int j = this.audioService.getDuration();
          if (j != -1)
            setTotalTimeText(TimeFormat.format(j));
          else
            setTotalTimeText("0:00");
          // While paused or stopped, no progress tick is posted from here, so the bar stays where
          // it is.
          if (this.audioService.isPlaying())
            this.seekBar.postDelayed(this.progressRunnable, 1000L);
        }
        else
        {
          this.seekBar.setProgress(0);
        }
        this.seekBar.setOnSeekBarChangeListener(new SeekListener(this));
        updatePlayPauseButtons(this.audioService.isPlaying());
      }
      else
      {
        this.seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Passes the playlist to the manager through its static setter, then starts the SAVE action for
   * the JSON file.
   */
  final void savePlaylist()
  {
    Intent localIntent = new Intent("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.action.SAVE", null, this, Audio60087_PlaylistManager.class);
    localIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", "Audio60087_playlist.json");
    Audio60087_PlaylistManager.setPlaylist(this.playlist);
    startService(localIntent);
  }

  /**
   * Starts the blink ticker when one exists; stopTicker is the matching call.
   */
  static void startTicker(Audio60087 paramAudio60087)
  {
    if (paramAudio60087.blinkTicker != null)
      paramAudio60087.blinkTicker.start();
  }

  /**
   * Redraws both indicators from the preference-backed getters, not from the service.
   */
  static void updateIndicators(Audio60087 paramAudio60087)
  {
    paramAudio60087.updateShuffleIndicator(paramAudio60087.getPlaylistMode());
    paramAudio60087.updateRepeatIndicator(paramAudio60087.getRepeatMode());
  }

  /**
   * Static entry point that plays the track at index 0.
   */
  static void playFirstTrack(Audio60087 paramAudio60087)
  {
    paramAudio60087.playTrack(0);
  }

  /**
   * Clears initialSyncPending and returns its new value, false.
   */
  static boolean clearPendingPlaylistSync(Audio60087 paramAudio60087)
  {
    paramAudio60087.initialSyncPending = false;
    return false;
  }

  /**
   * Clears loadTask without cancelling it, and returns null.
   */
  static ActionLoader clearExpandTask(Audio60087 paramAudio60087)
  {
    paramAudio60087.loadTask = null;
    return null;
  }

  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  /**
   * ActivityTracker is told before the default back handling runs.
   */
  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Handles the transport buttons and the two mode indicator boxes. Play hands the playlist to the
   * service again and starts at the playlist's current index (0 without a playlist), with player
   * type 0. Pause and stop only send the service's matching action. All three do nothing without a
   * service.
   */
  public void onClick(View paramView)
  {
    if (paramView != null)
    {
      int i = paramView.getId();
      if (i == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.updatePlaylist();
          Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          int k = 0;
          if (this.playlist != null)
            k = this.playlist.getCurrentIndex();
          localIntent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", k);
          localIntent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
          startService(localIntent);
          Analytics.trackEvent("Audio", "Play", "Audio60087");
        }
      }
      else if (i == R.id.pause)
      {
        if (this.audioService != null)
        {
          Intent localIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
      }
      else if (i == R.id.stop)
      {
        if (this.audioService != null)
        {
          Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
      }
      else if (i == R.id.prev)
      {
        // When the service is missing or on another playlist, prev only moves the local playlist's
        // cursor and redraws the list. Playback is not started.
        if (isPlayingPlaylist())
        {
          Intent localIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
        else if (this.playlist != null)
        {
          this.playlist.previous();
          BaseAdapter localBaseAdapter3 = (BaseAdapter)getListAdapter();
          if (localBaseAdapter3 != null)
            localBaseAdapter3.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (i == R.id.next)
      {
        // next mirrors prev, advancing the local cursor with AdvanceType.MANUAL when the service
        // is not on this playlist.
        if (isPlayingPlaylist())
        {
          Intent localIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
        else if (this.playlist != null)
        {
          this.playlist.next(AdvanceType.MANUAL);
          BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
          if (localBaseAdapter2 != null)
            localBaseAdapter2.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (i == R.id.indicator_shuffle_box)
      {
        // Toggles the mode: SEQUENTIAL becomes SHUFFLE, and anything else goes back to SEQUENTIAL,
        // each with a toast.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (i == R.id.indicator_repeat_box)
      {
        // Each tap moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing the new mode
        // in a toast.
        RepeatMode localRepeatMode = getRepeatMode();
        switch (localRepeatMode)
        {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * The item ID is the adapter position set in onCreateContextMenu, so listOffset is added back to
   * get the playlist index. The group ID picks the action. Handled groups return true even when
   * their checks fail and nothing happens. Unknown groups and an ID of -1 go to the superclass.
   */
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    boolean bool2;
    if (i != -1)
    {
      i += this.listOffset;
      int j = paramMenuItem.getGroupId();
      switch (j)
      {
      // Menu group 3 (alarm) passes ringtone type 4, the alarm value ringtoneTypeName accepts;
      // passing 3 would throw there.
      case 1:
        if (this.ringtoneAllowed)
          setAsSound(i, 1);
        break;
      case 2:
        if (this.notificationAllowed)
          setAsSound(i, 2);
        break;
      case 3:
        if (this.alarmAllowed)
          setAsSound(i, 4);
        break;
      case 4:
        // Builds the same text as describeItem, with the app-name fallback, and starts it directly
        // through startActivity instead of the action bar's share provider.
        if (this.shareAllowed)
        {
          Intent shareIntent = null;
          if (this.playlist != null)
          {
            AudioItem localAudioItem = this.playlist.getItem(i);
            if (localAudioItem != null)
            {
              String str1 = describeItem(localAudioItem);
              if (str1.length() == 0)
                str1 = getString(R.string.listening_to, new Object[] { MenuHelper.getAppName(this, this.themeId) });
              Intent localIntent = new Intent("android.intent.action.SEND");
              localIntent.setType("text/plain");
              localIntent.putExtra("android.intent.extra.TEXT", str1);
              shareIntent = localIntent;
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null)
            startActivity(shareIntent);
        }
        break;
      // Only records the item and opens dialog 3. onPrepareDialog for that dialog starts the
      // actual fetch.
      case 6:
        if (this.playlist != null)
        {
          AudioItem localAudioItem = this.playlist.getItem(i);
          if (localAudioItem != null)
          {
            localAudioItem.getTrackType().isLiveStream();
            this.pendingTrackInfoItem = localAudioItem;
            showDialog(3);
          }
        }
        break;
      // Groups 11 and 12 both download a cacheable, non-live item, through the bound cache service
      // or, when unbound, through a DOWNLOAD intent. They differ only in autoplay: true for 11 and
      // false for 12, in the intent extra and in the last download argument alike.
      case 11:
        if (this.playlist != null)
        {
          AudioItem localAudioItem = this.playlist.getItem(i);
          if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getTrackType().isLiveStream()))
          {
            if (this.cacheService != null)
            {
              this.cacheService.download(localAudioItem.getUri(), false, true);
            }
            else
            {
              Intent localIntent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              localIntent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", localAudioItem.getUri());
              localIntent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", true);
              startService(localIntent);
            }
            Analytics.trackEvent("Audio", "Play", "Audio60087");
          }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem localAudioItem = this.playlist.getItem(i);
          if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getTrackType().isLiveStream()))
          {
            if (this.cacheService != null)
            {
              this.cacheService.download(localAudioItem.getUri(), false, false);
            }
            else
            {
              Intent localIntent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              localIntent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", localAudioItem.getUri());
              localIntent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false);
              startService(localIntent);
            }
          }
        }
        break;
      // Cancelling needs a bound cache service; without one nothing happens and true is still
      // returned.
      case 13:
        if ((this.playlist != null) && (this.cacheService != null))
        {
          AudioItem localAudioItem = this.playlist.getItem(i);
          if (localAudioItem != null)
            this.cacheService.cancelDownload(localAudioItem.getUri());
        }
        break;
      // Groups 14 and 15 behave the same way: play the chosen track and log a play event.
      case 14:
        playTrack(i);
        Analytics.trackEvent("Audio", "Play", "Audio60087");
        break;
      case 15:
        playTrack(i);
        Analytics.trackEvent("Audio", "Play", "Audio60087");
        break;
      // Pause (16) and stop (17) act only when the chosen row is the current track of the playlist
      // the service is playing. Any other row is ignored.
      case 16:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
        {
          this.audioService.updatePlaylist();
          this.audioService.setAutoResume(false);
          Intent localIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
        {
          this.audioService.updatePlaylist();
          this.audioService.setAutoResume(false);
          Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
        break;
      // Resets progress to 0. For the track the service is playing, it also seeks to 0. For any
      // other track, only the cache service's stored progress is reset, which needs the cache
      // service to be bound. The list is redrawn only when a reset happened.
      case 18:
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean bool5 = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
          if ((bool5) && (this.playlist.isCurrentIndex(i)))
          {
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            this.audioService.seekTo(0);
            if (this.cacheService != null)
              this.cacheService.setProgress(this.playlist.getItemUri(i), 0);
            bool5 = true;
          }
          else if (this.cacheService != null)
          {
            this.cacheService.setProgress(this.playlist.getItemUri(i), 0);
            bool5 = true;
          }
          else
          {
            bool5 = false;
          }
          if (bool5)
          {
            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
            if (localBaseAdapter != null)
              localBaseAdapter.notifyDataSetChanged();
          }
        }
        break;
      // Deletes the item's cached file, directly through the bound cache service or through a
      // DELETE intent when it is unbound.
      case 19:
        if (this.playlist != null)
        {
          AudioItem localAudioItem = this.playlist.getItem(i);
          if (localAudioItem != null)
          {
            if (this.cacheService != null)
            {
              this.cacheService.deleteCache(localAudioItem.getUri());
            }
            else
            {
              Intent localIntent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              localIntent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", localAudioItem.getUri());
              startService(localIntent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(paramMenuItem);
      }
      bool2 = true;
    }
    else
    {
      bool2 = super.onContextItemSelected(paramMenuItem);
    }
    return bool2;
  }

  /**
   * Wires the controls and action bar, restores instance state, then obtains the playlist. If the
   * manager is idle, an expandable playlist is requested from the saved file, while a fixed
   * playlist is built at once from the four resource arrays and bound. If the manager is already
   * loading or expanding, no request is made: a fresh start only works out expandability, and a
   * running expansion shows the spinner.
   */
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);
    // The music controls layout is inflated into the stub. When inflation yields no view, the stub
    // is hidden instead.
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.music_controls);
      localViewStub.setInflatedId(-1);
      View localView1 = localViewStub.inflate();
      if (localView1 != null)
      {
        TextView localTextView = (TextView)localView1.findViewById(R.id.track_title);
        if (localTextView != null)
          try
          {
            localTextView.setTextColor(Color.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
          }
      }
      else
      {
        localViewStub.setVisibility(View.GONE);
      }
    }
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton localImageButton = (ImageButton)findViewById(R.id.prev);
    if (localImageButton != null)
      localImageButton.setOnClickListener(this);
    localImageButton = (ImageButton)findViewById(R.id.next);
    if (localImageButton != null)
      localImageButton.setOnClickListener(this);
    View localView1 = findViewById(R.id.indicator_shuffle_box);
    if (localView1 != null)
      localView1.setOnClickListener(this);
    localView1 = findViewById(R.id.indicator_repeat_box);
    if (localView1 != null)
      localView1.setOnClickListener(this);
    Analytics.init(this);
    if (this.themeId == -1)
      this.themeId = MenuHelper.getThemeId(this);
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      MenuHelper.setupActionBar(localActionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
      MenuHelper.applyTheme(this, localActionBar, this.themeId);
    }
    ListView localListView = getListView();
    // Long presses on rows open the menu built in onCreateContextMenu.
    registerForContextMenu(localListView);
    View localView2 = findViewById(R.id.background_frosting);
    if (localView2 != null)
      localView2.setBackgroundColor(2134061875);
    boolean bool1;
    if (paramBundle != null)
    {
      this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      this.pendingTrackInfoItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      // bool1 is true when a restored track info fetch or dialog is in progress.
      bool1 = (this.pendingTrackInfoItem != null) || (this.showingTrackInfo);
      this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      this.trackInfoYear = paramBundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      this.statusText = paramBundle.getString("StatusText");
      // Restoring the title through setTrackTitle keeps statusText and the view in step.
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.refreshInProgress = paramBundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      bool1 = false;
    }
    this.initialSyncPending = false;
    if (!Audio60087_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio60087_track_types, R.array.Audio60087_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // A day-old saved playlist is reused unless track info is being restored
        long l = 0L;
        if ((!this.showingTrackInfo) && (!bool1))
          l = 86400000L;
        loadPlaylistFile(l);
      }
      else
      {
        // The fixed playlist takes its shuffle and repeat modes from the saved preferences.
        this.playlist = new PlaylistBuilder(this).setPath("Audio60087/playlist_458313_409637_60087").setTracks(this, R.array.Audio60087_track_files, R.array.Audio60087_track_titles, R.array.Audio60087_track_descriptions, R.array.Audio60087_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        bindPlaylistToList(localListView);
      }
    }
    else
    {
      // After recreation the restored expandability flags are kept. Only a fresh start while the
      // manager is busy works them out here.
      if (paramBundle == null)
      {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio60087_track_types, R.array.Audio60087_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }
      if (Audio60087_PlaylistManager.isExpanding(this))
        showRefreshSpinner();
    }
    setVolumeControlStream(3);
    ActivityTracker.onCreate(this);
    ActivityHelper.setup(this);
    Display localDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (localDisplay != null)
      this.screenRotation = localDisplay.getRotation();
  }

  /**
   * Items use the adapter position as their ID, and onContextItemSelected adds listOffset back.
   * Only rows with a valid playlist index get a menu. The info item needs a non-null item, and the
   * ringtone item also needs telephony. Groups are 6 for info, 1 ringtone, 2 notification, 3 alarm
   * and 4 share.
   */
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    int i = localAdapterContextMenuInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(i)))
    {
      AudioItem localAudioItem = this.playlist.getItem(i);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneAllowed) && (hasTelephony()))
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationAllowed)
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmAllowed)
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareAllowed)
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
    }
  }

  /**
   * Dialog 0 comes from DialogHelper, 2 is the track info dialog, and 3 is an indeterminate
   * progress dialog shown while info loads. Any other ID goes to the superclass. Each dialog is
   * created once and filled by onPrepareDialog every time it is shown.
   */
  protected Dialog onCreateDialog(int paramInt)
  {
    Dialog localDialog;
    switch (paramInt)
    {
    case 0:
      localDialog = DialogHelper.createDialog(this);
      break;
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      localDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
      break;
    case 3:
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new TaskCancelListener(this));
      localDialog = localProgressDialog;
      break;
    default:
      localDialog = super.onCreateDialog(paramInt);
    }
    return localDialog;
  }

  /**
   * The share provider's intent is built once here, from the state at menu creation, and its
   * history goes to "share_history.xml". The refresh item is kept only when needRefreshAction is
   * set. For example, a rotation during an expansion runs showRefreshSpinner in onCreate before
   * the menu exists, which sets refreshInProgress. This method then finds the item and shows the
   * progress view.
   */
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
    if (this.shareMenuEnabled)
    {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null)
      {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
        if (localShareActionProvider != null)
        {
          localShareActionProvider.setShareHistoryFileName("share_history.xml");
          Intent localIntent = createShareIntent();
          localShareActionProvider.setShareIntent(localIntent);
        }
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    MenuHelper.addCommonItems(localMenuInflater, paramMenu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
      if (this.refreshInProgress)
        showRefreshSpinner();
    }
    else
    {
      this.refreshMenuItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  /**
   * Cancels the info task, then drops the pending item, the service reference, and the album art
   * view's image and background drawables.
   */
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    if (this.infoLoadTask != null)
    {
      this.infoLoadTask.cancel(true);
      this.infoLoadTask = null;
    }
    this.pendingTrackInfoItem = null;
    this.audioService = null;
    if (this.albumArtView != null)
    {
      this.albumArtView.setImageDrawable(null);
      this.albumArtView.setBackgroundDrawable(null);
      this.albumArtView = null;
    }
  }

  /**
   * Adds listOffset to the row position and ignores a negative result. The superclass is called in
   * either case.
   */
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    int i = paramInt + this.listOffset;
    if (i >= 0)
    {
      playTrack(i);
      Analytics.trackEvent("Audio", "Play", "Audio60087");
    }
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
  }

  /**
   * Cases returning false fall through to MenuHelper.handleMenuItem and then to the superclass.
   * The shuffle cases always do. The repeat cases do when there is no playlist, and then leave the
   * mode unchanged.
   */
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool1 = false;
    boolean bool2;
    switch (paramMenuItem.getItemId())
    {
    case R.id.stop:
      if (this.audioService != null)
      {
        Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(localIntent);
      }
      bool2 = true;
      break;
    case R.id.refresh:
      // The position is saved first, so that bindPlaylistToList, which reads it back, returns to
      // the same row.
      saveListPosition();
      expandPlaylist();
      Analytics.trackEvent("Audio", "Refresh", "Audio60087");
      Analytics.logEvent("Audio", "Refresh", null);
      bool2 = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      bool2 = true;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      bool2 = false;
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      bool2 = false;
      break;
    case R.id.repeat_mode_off:
      bool2 = false;
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        bool2 = true;
      }
      break;
    case R.id.repeat_mode_single:
      bool2 = false;
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        bool2 = true;
      }
      break;
    case R.id.repeat_mode_all:
      bool2 = false;
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        bool2 = true;
      }
      break;
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      bool2 = true;
      break;
    default:
      bool2 = false;
    }
    if ((bool2) || (MenuHelper.handleMenuItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem)))
      bool1 = true;
    return bool1;
  }

  /**
   * Saves the scroll position and player state on every pause, and ends the retainingConfig
   * window.
   */
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();
    saveListPosition();
    this.retainingConfig = false;
  }

  /**
   * For dialog 2, fills the info view from the trackInfo fields. For dialog 3, starts the fetch
   * for pendingTrackInfoItem, chosen by item kind: live streams use UrlTrackInfoTask on the URI,
   * assets a MetadataTask on an opened asset descriptor, and anything else NetworkTrackInfoTask on
   * the URI. Each listener receives this activity and the item. Dialog 0 is passed to
   * DialogHelper.
   */
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 2)
    {
      // The view is filled only while showingTrackInfo is set and the view exists.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        // The title row is always shown, with track_has_no_title when the title is empty or null.
        if (localTextView1 != null)
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            localTextView1.setText(this.trackInfoTitle);
          else
            localTextView1.setText(getString(R.string.track_has_no_title));
        View localView2 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView3 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localObject = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        // Each optional field hides or shows its heading, separator line and text together, so no
        // heading is left without a value.
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localView2 != null)
            localView2.setVisibility(View.VISIBLE);
          if (localView3 != null)
            localView3.setVisibility(View.VISIBLE);
          if (localObject != null)
          {
            localObject.setText(this.trackInfoArtist);
            localObject.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView2 != null)
            localView2.setVisibility(View.GONE);
          if (localView3 != null)
            localView3.setVisibility(View.GONE);
          if (localObject != null)
            localObject.setVisibility(View.GONE);
        }
        View localView4 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView5 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localView4 != null)
            localView4.setVisibility(View.VISIBLE);
          if (localView5 != null)
            localView5.setVisibility(View.VISIBLE);
          if (localTextView2 != null)
          {
            localTextView2.setText(this.trackInfoAlbum);
            localTextView2.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView4 != null)
            localView4.setVisibility(View.GONE);
          if (localView5 != null)
            localView5.setVisibility(View.GONE);
          if (localTextView2 != null)
            localTextView2.setVisibility(View.GONE);
        }
        View localView6 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView7 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localView6 != null)
            localView6.setVisibility(View.VISIBLE);
          if (localView7 != null)
            localView7.setVisibility(View.VISIBLE);
          if (localTextView3 != null)
          {
            localTextView3.setText(this.trackInfoYear);
            localTextView3.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView6 != null)
            localView6.setVisibility(View.GONE);
          if (localView7 != null)
            localView7.setVisibility(View.GONE);
          if (localTextView3 != null)
            localTextView3.setVisibility(View.GONE);
        }
        View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView9 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localView8 != null)
            localView8.setVisibility(View.VISIBLE);
          if (localView9 != null)
            localView9.setVisibility(View.VISIBLE);
          if (localTextView4 != null)
          {
            localTextView4.setText(this.trackInfoShoutcast);
            localTextView4.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView8 != null)
            localView8.setVisibility(View.GONE);
          if (localView9 != null)
            localView9.setVisibility(View.GONE);
          if (localTextView4 != null)
            localTextView4.setVisibility(View.GONE);
        }
        View localView10 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView11 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localView10 != null)
            localView10.setVisibility(View.VISIBLE);
          if (localView11 != null)
            localView11.setVisibility(View.VISIBLE);
          if (localTextView5 != null)
          {
            localTextView5.setText(this.trackInfoDescription);
            localTextView5.setVisibility(View.VISIBLE);
            ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            // The restorer is posted so it runs after the description just made visible has been
            // laid out.
            if (localScrollView != null)
              localScrollView.post(new Audio60087ScrollRestorer(this, localScrollView));
          }
        }
        else
        {
          if (localView10 != null)
            localView10.setVisibility(View.GONE);
          if (localView11 != null)
            localView11.setVisibility(View.GONE);
          if (localTextView5 != null)
            localTextView5.setVisibility(View.GONE);
        }
      }
    }
    else if (paramInt == 3)
    {
      AudioItem localAudioItem = this.pendingTrackInfoItem;
      if (localAudioItem != null)
      {
        if (localAudioItem.getTrackType().isLiveStream())
        {
          this.pendingTrackInfoItem = localAudioItem;
          Audio60087StreamInfoCallback localStreamInfoCallback = new Audio60087StreamInfoCallback(this, localAudioItem);
          UrlTrackInfoTask localUrlTrackInfoTask = new UrlTrackInfoTask(localStreamInfoCallback);
          this.infoLoadTask = localUrlTrackInfoTask;
          localUrlTrackInfoTask.execute(new String[] { localAudioItem.getUri() });
        }
        else
        {
          this.pendingTrackInfoItem = localAudioItem;
          MetadataResultListener localMetadataResultListener = new MetadataResultListener(this, localAudioItem);
          if (localAudioItem.isAsset())
          {
            MetadataTask localMetadataTask = new MetadataTask(localMetadataResultListener);
            this.infoLoadTask = localMetadataTask;
            try
            {
              // Asset tracks sit under the playlist folder when one is set
              String str1 = localAudioItem.getUri();
              // A screen restored before its list has loaded reads its own folder.
              String str2 = this.playlist != null ? this.playlist.getFolder() : "Audio60087";
              // For example, folder "Audio60087" and URI "x.mp3" open "Audio60087/x.mp3". A null
              // or empty folder opens the URI as given.
              String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
              localMetadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
            }
            catch (IOException localIOException)
            {
              // openFd throws IOException when the asset cannot be opened. The task and pending
              // item are cleared, and the error runnable is posted to run after this method
              // returns.
              localIOException.printStackTrace();
              this.infoLoadTask = null;
              this.pendingTrackInfoItem = null;
              if (this.handler != null)
                this.handler.post(new MetadataErrorRunnable(this, localAudioItem));
            }
          }
          else
          {
            NetworkTrackInfoTask localNetworkTrackInfoTask = new NetworkTrackInfoTask(localMetadataResultListener);
            this.infoLoadTask = localNetworkTrackInfoTask;
            localNetworkTrackInfoTask.execute(new String[] { localAudioItem.getUri() });
          }
        }
      }
      else
      {
        // With no pending item, an error runnable is posted and the failure is logged.
        if (this.handler != null)
          this.handler.post(new ToastErrorRunnable(this));
        Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
      }
    }
    else if (paramInt == 0)
    {
      DialogHelper.prepareDialog(paramDialog);
    }
  }

  /**
   * Before each display, checks the shuffle and repeat submenu items that match the stored modes.
   * An unknown repeat mode checks "off".
   */
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
    SubMenu subMenu;
    int j;
    if (localMenuItem1 != null)
    {
      subMenu = localMenuItem1.getSubMenu();
      if (subMenu != null)
      {
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
          j = R.id.shuffle_mode_off;
        else
          j = R.id.shuffle_mode_on;
        MenuItem localMenuItem2 = subMenu.findItem(j);
        if (localMenuItem2 != null)
          localMenuItem2.setChecked(true);
      }
    }
    MenuItem localMenuItem3 = paramMenu.findItem(R.id.repeat_mode);
    if (localMenuItem3 != null)
    {
      subMenu = localMenuItem3.getSubMenu();
      if (subMenu != null)
      {
        RepeatMode localRepeatMode = getRepeatMode();
        int i;
        switch (localRepeatMode)
        {
        case OFF:
          i = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          i = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          i = R.id.repeat_mode_all;
          break;
        default:
          i = R.id.repeat_mode_off;
        }
        MenuItem localMenuItem4 = subMenu.findItem(i);
        if (localMenuItem4 != null)
          localMenuItem4.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }

  /**
   * Acts only for expandable playlists. An EXPANDED status expands again, a SAVED status reloads
   * the file with a one-day maximum age, and any other status does nothing.
   */
  protected void onRestart()
  {
    super.onRestart();
    PlaylistStatus localPlaylistStatus;
    if (this.playlistExpandable)
    {
      ActivityTracker.onRestart();
      localPlaylistStatus = Audio60087_PlaylistManager.readStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (localPlaylistStatus == PlaylistStatus.SAVED)
        loadPlaylistFile(86400000L);
    }
  }

  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    this.listState = paramBundle.getParcelable("listState");
  }

  /**
   * The saved list state is applied once and cleared, so later resumes without a fresh save do not
   * jump back.
   */
  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityTracker.onResume(this);
  }

  public Object onRetainNonConfigurationInstance()
  {
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Keys match those read in onCreate and onRestoreInstanceState. The scroll position is read from
   * the live dialog only while it is showing. Otherwise "TrackInfoScrollY" is not written and
   * onCreate falls back to 0.
   */
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    this.listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", this.listState);
    if (this.pendingTrackInfoItem != null)
      paramBundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        this.trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
    paramBundle.putString("TrackInfoYear", this.trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
    paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    paramBundle.putString("StatusText", this.statusText);
  }

  /**
   * Binds the player only when it is neither bound nor already requested. Each receiver is created
   * and registered only while its field is null, and onStop unregisters and nulls it, so each
   * start registers once. The cache bind has no guard and is matched by the unguarded unbind in
   * onStop. updateSeekBar then syncs the controls with the service.
   */
  protected void onStart()
  {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBar localActionBar = getSupportActionBar();
    MenuHelper.refreshActionBar(localActionBar, this.themeId);
    this.playerType = PodcastPreferences.getPlayerType(this);
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      // Player type 0 is the same value the play button sends.
      Intent localIntent = new Intent("com.ixronia.CheikhKishk.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
      bindService(localIntent, this.playerConnection, BIND_AUTO_CREATE);
    }
    // The cache is bound while the screen is visible, like the player.
    bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
    IntentFilter filter;
    if (this.playerReceiver == null)
    {
      filter = new IntentFilter("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED");
      filter.addAction("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED");
      filter.addAction("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED");
      filter.addAction("com.ixronia.CheikhKishk.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playerReceiver = new Audio60087AudioServiceReceiver(this);
      if (this.playerReceiver != null)
        registerReceiver(this.playerReceiver, filter);
    }
    if (this.ringtoneReceiver == null)
    {
      filter = new IntentFilter("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixronia.CheikhKishk.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Audio60087SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, filter);
    }
    if (this.playlistManagerReceiver == null)
    {
      filter = new IntentFilter("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Audio60087PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null)
        registerReceiver(this.playlistManagerReceiver, filter);
    }
    updateSeekBar();
    Analytics.startSession(this, "Audio");
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. Unbinding when
   * only bindRequested is set matches a bind whose connection never arrived. The cached title view
   * and seek bar are dropped so the next start finds them again, and the refresh spinner and its
   * pending flag are cleared.
   */
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Audio60087_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.trackInfoLoader != null)
    {
      this.trackInfoLoader.cancel(true);
      this.trackInfoLoader = null;
    }
    if ((this.serviceBound) || (this.bindRequested))
    {
      unbindService(this.playerConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    unbindService(this.cacheConnection);
    if (this.playerReceiver != null)
    {
      unregisterReceiver(this.playerReceiver);
      this.playerReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshSpinner();
    ActivityTracker.onStop(this);
    Analytics.endSession(this);
  }
}
