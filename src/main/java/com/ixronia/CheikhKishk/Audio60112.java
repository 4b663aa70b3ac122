/*
 * Shows one fixed audio playlist as a list screen with play, pause, previous, next, shuffle and
 * repeat controls, a seek bar, a track-info dialog and a per-track context menu. The playlist is
 * either built directly from resource arrays or, when those arrays are expandable, loaded,
 * expanded and saved as a JSON file through the Audio60112_PlaylistManager service, whose results
 * come back as broadcasts. Between onStart and onStop the screen binds to AudioService and
 * AudioCacheService and registers receivers for player, ringtone and playlist broadcasts. Most
 * methods null-check audioService, cacheService and playlist because these are filled in only
 * after binding or loading finishes. Shuffle and repeat modes live in a shared preferences file
 * and are read back on every query, while scroll position and track-info dialog contents survive
 * recreation through preferences and the saved-instance bundle.
 */
package com.ixronia.CheikhKishk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Audio60112 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and matched again in onCreateDialog and onPrepareDialog; the
     * binding dialog is built and prepared by DialogHelper, the other two by this class.
     */
    private static final int AUDIO_SERVICE_BINDING_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    private static final String LOG_TAG = "Audio60112";
    private static boolean defaultFlag = true;
    /**
     * Shared by every instance of this screen; onCreate asks it, with the key "list", whether the
     * action bar shows the home-as-up arrow.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
    /**
     * Registered in onStart and unregistered and nulled in onStop, so the null check in onStart
     * registers it at most once per start.
     */
    private Audio60112PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled with interruption and cleared in onStop, so no status work outlives the visible
     * screen.
     */
    private CacheStatusTask cacheStatusTask;
    private View trackInfoView;
    /**
     * Contents of the track-info dialog; onSaveInstanceState writes them and onCreate reads them
     * back, so an open dialog shows the same text after rotation, and onPrepareDialog hides each
     * section whose value is null or empty.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; a non-null value is saved as "GettingTrackInfo", marks a
     * pending fetch in onCreate, and is cleared when the asset cannot be opened or the activity is
     * destroyed.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task started by onPrepareDialog; onDestroy cancels it so its callback does
     * not reach a dead activity.
     */
    BackgroundTask trackInfoTask;
    /**
     * True when the playlist goes through the manager service (load, expand, save) instead of
     * being built in place; it gates the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListAdapter with a bound service starts track 0 if the service is
     * idle or busy with another list, then clears the flag so this happens once.
     */
    boolean pendingPlaylistSync;
    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state restored from the bundle; onResume applies it once and nulls it so later
     * resumes keep the user's scrolling.
     */
    private Parcelable listState;
    /**
     * Refresh action item, null until onCreateOptionsMenu keeps it; showRefreshSpinner and
     * hideRefreshSpinner swap its progress view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it, and
     * it is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; only expandable playlists set
     * it.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to each list position to get a playlist index, in clicks, context-menu creation and
     * context-item handling.
     */
    private int listOffset;
    Playlist playlist;
    ActionLoader playlistTask;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so
     * onSaveInstanceState can store it.
     */
    String statusText;
    AudioService audioService;
    private Audio60112AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    AudioCacheService cacheService;
    private Audio60112SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not yet resolved; onCreate asks MenuHelper for the theme once and onStart and the
     * share fallback reuse it.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;
    /**
     * One toast reused by showMessage, so a quick second shuffle or repeat message replaces the
     * text of the shown toast instead of queueing another.
     */
    private Toast toast = null;
    /**
     * serviceBound is read here to decide between binding and updating the seek bar; bindRequested
     * marks a bindService call already issued, so onStart and playTrack never bind twice and
     * onStop knows it must unbind.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Each flag gates both the context-menu entry and its handler; all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted from onPrepareDialog run
     * on the UI thread after dialog preparation returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new Audio60112ServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio60112CacheServiceConnection(this);
    /**
     * Drives VisibilityBlinker; startSeekTicker starts it and stopSeekTicker stops it and forces
     * the current-time view back to visible.
     */
    DelayedTicker blinkTicker = new DelayedTicker(new VisibilityBlinker(this));
    /**
     * Posted on the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable seekUpdateRunnable = new ProgressUpdater(this);

    /**
     * Builds share text for one item, always wrapped in R.string.listening_to. Example: title "A",
     * artist "B", year "C" gives "A (B, C)". A remote item's uri follows after a
     * space. An item without a title falls back to its uri, and a null item to "".
     */
    private String describeTrack(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // The first field present follows the parenthesis directly and each later one
                    // gets ", ". Example: title "T", no artist, album "X", year "Y" gives "T (X,
                    // Y)"; only year "Y" gives "T (Y)".
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Ringtone types are 1 (ringtone), 2 (notification) and 4 (alarm), as getRingtoneTypeName
     * names them. Checks run in order: storage mounted, playlist present, index valid, item not a
     * live stream, ringtone type only on a phone; then SetRingtoneService gets the item, its
     * folder and the type, and its outcome returns as a broadcast to ringtoneReceiver.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // "mounted" is the external storage state string meaning writable shared storage is
        // available.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing the maximum age in
     * milliseconds; onCreate and onRestart pass 86400000, which is 24 × 60 × 60 × 1000, one day.
     * The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * playlistReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.action.LOAD", null, this, Audio60112_PlaylistManager.class);
        intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", "Audio60112_playlist.json");
        intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter and later calls only swap its playlist, so the list view
     * keeps one adapter. Afterwards it restores the scroll position saved by savePlaybackPosition
     * and, once, starts playback if a sync was pending.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60112));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // listIndex is a row and listTop its pixel offset, both defaulting to 0, so a
                // fresh install shows the top of the list.
                getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }

            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as idle, or active on a different list. Example: the service plays another
                // screen's list, so track 0 of this list starts; it plays this list already, so
                // playback is left alone.
                if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, updates the
     * indicator, stores the mode name under PLAYLIST_MODE and shows the message if one is given;
     * the options menu passes null, so its changes are silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            // The service list is shuffled here only when it does not equal this screen's list,
            // which was just shuffled above, or when there is no local list.
            if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.equals(playlist))) {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);
        SharedPreferences preferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes before returning, so the getPlaylistMode call made by the next
                // click sees the new mode.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Any unlisted mode shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same steps as setPlaylistMode for the repeat mode, stored under REPEAT_MODE in the same
     * preferences file; no reshuffling is involved.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);
        SharedPreferences preferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Empty or null text shows nothing; the toast is created once with empty text and then only
     * retexted.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Pause shows only while the service is playing this activity's playlist. If another list is
     * playing, play stays visible.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only while the cache service is bound, the uri is non-empty and a file exists at the
     * path the cache service maps the uri to.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks the index current in this screen's playlist, hands that playlist to the service and
     * sends the play action with TRACK_INDEX. It needs the list adapter to be set, since it reads
     * the item from the adapter before anything else.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Auto-resume is turned off because this is an explicit user choice of track.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar fetch the new now-playing text,
            // since it only sets the title when this view is null.
            trackTitleView = null;
            // Without a binding the intent is also used to bind; once bound, the seek bar is
            // refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping its current track and state when it plays the same list.
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.logState();
                // A service list other than this screen's is only replaced when it is the same
                // playlist; otherwise the service keeps playing the other screen's list and
                // nothing changes.
                if (!current.equals(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the item being
                    // played; otherwise the item is looked up in the new list, first as an item
                    // and then by uri. Example: the service is on index 3 but that track sits at
                    // index 5 in the new list, so indexOf returns 5.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's player state so its rows show the live play or
                // pause state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // When the service had no playlist, the new list is handed over without index
            // recovery.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Any type other than 1, 2 or 4 throws, so callers must pass one of those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * The view is found lazily and cached; onStop does not clear it.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The text is remembered in statusText even when the view cannot be found, so it still reaches
     * the saved state.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the stored modes, stores it as the manager's current playlist,
     * then sends the EXPAND action with the resource arrays and the file name, asking for a save
     * afterwards. The spinner stays on until hideRefreshSpinner runs. If the builder returns null,
     * a toast is shown and the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio60112_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Audio60112/playlist_458313_409637_60112").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
        if (newPlaylist != null) {
            Audio60112_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60112_track_files);
            intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60112_track_titles);
            intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60112_track_descriptions);
            intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60112_track_types);
            intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", "Audio60112_playlist.json");
            intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The stored name decides the mode, with OFF used when nothing is stored yet; valueOf throws
     * for a name that is not a RepeatMode constant, and setRepeatMode only stores constant names.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same rule as getRepeatMode for the shuffle mode, with SEQUENTIAL used when nothing is stored
     * yet.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Stores the first visible row and its top pixel offset in this activity's own preferences,
     * not the shared modes file. Example: row 7 scrolled 40 pixels off the top gives listIndex 7
     * and listTop -40, which refreshListAdapter feeds back to setSelectionFromTop.
     */
    private void savePlaybackPosition() {
        int firstVisible = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // With no child views, as before the list is laid out, the offset is 0.
        int top = firstChild == null ? 0 : firstChild.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                // The player state and current track are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Compares the service's list with this screen's through isSamePlaylist, so a service busy
     * with another screen's list counts as not playing this one.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Acts only after the time view has been found, and forces it visible so a stop during a blink
     * does not leave the time hidden.
     */
    void stopSeekTicker() {
        if (blinkTicker != null && currentTimeView != null) {
            blinkTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startSeekTicker() {
        if (blinkTicker != null) {
            blinkTicker.start();
        }
    }

    /**
     * Sets progress to 0 and the time label to "0:00" without touching the total time.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE, a device with no phone
     * radio, returns false.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text in order: a prepared service's now-playing text (skipped when it is the
     * no_track placeholder) plus a remote item's uri, else the playlist's current item through
     * describeTrack, else the app name. Example: now playing "Talk" on a remote item gives
     * listening_to("Talk") followed by a space and the uri.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeTrack(playlist.getCurrentItem());
        }

        // Empty text, for example a prepared service with no title and a local item, falls back to
        // the app name.
        String shareText = text.length() == 0 ? getString(R.string.listening_to, MenuHelper.getAppName(this, themeId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Without the menu item the request is only recorded, and onCreateOptionsMenu shows the
     * spinner once the item exists.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag as well, so a later menu creation does not bring the spinner back.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Looks the seek bar up again on every call because onStop drops the reference. The bar is
     * enabled only while the service plays this screen's list; progress and the labels then come
     * from the service, with -1 shown as "0:00".
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is filled from the service only when no title view is cached,
                    // which playTrack and onStop arrange.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The progress runnable is scheduled only while playing, so a paused track
                        // does not keep ticking.
                        seekBar.postDelayed(seekUpdateRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new change handler is attached on each refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist must be stored in the manager's holder before the SAVE intent is sent, since
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.action.SAVE", null, this, Audio60112_PlaylistManager.class);
        intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", "Audio60112_playlist.json");
        Audio60112_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this screen's list to the service and starts its current index, or 0 without a
     * list. Previous and next go to the service when it plays this list; otherwise only the local
     * selection moves and the rows are redrawn. The shuffle box toggles between the two modes and
     * the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // PLAYER_TYPE 0 is the same value onStart uses when binding.
                    intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", LOG_TAG);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceType.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
     * Each menu item's id holds the list position and its group picks the action; listOffset turns
     * the position into a playlist index. Any handled group returns true even when its feature
     * flag is off; an unknown group or an id of -1 falls through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (menuItem.getGroupId()) {
                // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, 1);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, 2);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, 4);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent;
                        // Share uses the same text as the action bar fallback: describeTrack
                        // output, or the app name when that is empty.
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if (item != null) {
                                String text = describeTrack(item);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, MenuHelper.getAppName(this, themeId)) : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            // Only the item is stored here; showing the progress dialog triggers
                            // onPrepareDialog, which starts the info task for trackInfoItem.
                            trackInfoItem = item;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        // Downloading needs a cacheable item that is not a live stream; a bound
                        // cache service is called directly, otherwise a DOWNLOAD intent starts the
                        // cache service with AUTOPLAY true.
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play", LOG_TAG);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        // Same as the download above, with autoplay off on both paths.
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            cacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both simply play the selected track.
                case 14:
                    playTrack(index);
                    Analytics.trackEvent("Audio", "Play", LOG_TAG);
                    break;
                case 15:
                    playTrack(index);
                    Analytics.trackEvent("Audio", "Play", LOG_TAG);
                    break;
                case 16:
                    // Pause is sent only when the selected row is the service's current track of
                    // this same list.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    // Stop uses the same guard as pause.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Resetting the current track seeks the player to 0 and zeroes the stored
                    // progress; any other track only has its stored progress zeroed, which needs
                    // the bound cache service. Rows are redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean updated;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }

                            updated = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            updated = true;
                        } else {
                            updated = false;
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            // Deletes the cached file through the bound cache service, or through
                            // a DELETE intent when the service is not bound.
                            if (cacheService != null) {
                                cacheService.deleteCache(item.getUri());
                            } else {
                                Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Inflates the controls, wires the click listeners, applies the theme, restores saved dialog
     * and refresh state, then decides where the playlist comes from, and finally records the
     * display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a bad string; it is
                        // swallowed so the title keeps its default color.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        Analytics.init(this);
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB value with alpha 0x7F, a half-transparent dark grey over the background.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress or an open dialog both count as pending track info.
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restores a spinner request made before the menu existed, so the spinner reappears
            // after rotation.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        pendingPlaylistSync = false;
        // When the manager is not already loading, an expandable list is loaded from its saved
        // file, with no age limit while track info is being restored and one day otherwise; a
        // plain list is built from the resource arrays and shown at once.
        if (!Audio60112_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio60112_track_types, R.array.Audio60112_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setPath("Audio60112/playlist_458313_409637_60112").setTracks(this, R.array.Audio60112_track_files, R.array.Audio60112_track_titles, R.array.Audio60112_track_descriptions, R.array.Audio60112_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // While a load is already running, only a fresh start recomputes the flags; a
            // recreated screen keeps the restored ones, and the result arrives later through
            // playlistReceiver.
            if (savedInstanceState == null) {
                // The chained assignment sets both fields to the same expandability result.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio60112_track_types, R.array.Audio60112_track_files);
            }

            if (Audio60112_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // 3 is the music audio stream, so the hardware volume keys adjust playback volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        ActivityHelper.setup(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * The list position is stored as each item's id so onContextItemSelected can rebuild the
     * index. Nothing is added for an invalid index, track info only for a non-null item, and the
     * ringtone entry only on a phone device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is built once per id and reused; onPrepareDialog refreshes its contents every
     * time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case AUDIO_SERVICE_BINDING_DIALOG:
                dialog = DialogHelper.createDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio60112DialogClickListener(this)).setOnCancelListener(new Audio60112DialogCancelListener(this)).create();
                break;
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider receives the intent built at menu creation time. The refresh item is kept
     * only when needRefreshAction is set, and a spinner requested earlier is shown as soon as the
     * item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        MenuHelper.addCommonItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // onDestroy cancels the info task, drops the service and item references, and clears the
        // album art drawables before releasing the view.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        // Negative indexes, possible only with a negative offset, are ignored.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", LOG_TAG);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * The shuffle items report false, so the item still passes to MenuHelper and then the
     * superclass; the repeat items report true only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first because expansion ends in refreshListAdapter,
                // which restores it.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", LOG_TAG);
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving here covers every way of leaving the screen, since refreshListAdapter reads the
        // saved position back.
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * Fills the info dialog from the stored fields; artist, album, year, shoutcast and description
     * each show heading, line and text together, or hide all three when the value is empty. For
     * the progress dialog it starts the matching info task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // A missing title shows the track_has_no_title text instead of an empty
                        // field.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll task is posted rather than run now, so it runs after this
                            // method returns and the dialog content has been set.
                            scrollView.post(new ScrollToPositionTask(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Live streams are queried by uri, bundled assets through a file descriptor, and
            // anything else over the network; the chosen task is kept in trackInfoTask so
            // onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    ShowStreamInfoCallback callback = new ShowStreamInfoCallback(this, item);
                    UrlTrackInfoTask task = new UrlTrackInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    ShowMediaMetadataCallback callback = new ShowMediaMetadataCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            // A screen restored before its list has loaded reads its own folder.
                            String folder = playlist != null ? playlist.getFolder() : "Audio60112";
                            // Example: folder "Audio60112" and uri "a.mp3" give
                            // "Audio60112/a.mp3"; a null or empty folder leaves the bare uri.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an open failure the pending state is cleared and the error is
                            // posted, so it appears after preparation returns.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoErrorTask(this, item));
                            }
                        }
                    } else {
                        NetworkTrackInfoTask task = new NetworkTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // A null item shows a posted toast and logs an analytics event instead of starting
                // a task.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoToast(this));
                }

                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == AUDIO_SERVICE_BINDING_DIALOG) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int checkedId;
                switch (mode) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists reload; an expanded status is expanded again, a saved one is
        // reloaded with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio60112_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it once the list exists.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then dropped so later resumes keep the user's own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list state, the track-info fields, the refresh flags and the status text under
        // the keys onCreate and onRestoreInstanceState read back.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // last saved value stays in the field but is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // The key name is kept as is because onCreate reads the same key.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the player only when no binding exists or is pending, registers the three receivers
     * once each, and refreshes the seek bar; onStop undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        MenuHelper.refreshActionBar(getSupportActionBar(), themeId);
        streamMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action with player type 0 is the binding intent used when no track is
            // being played yet.
            Intent intent = new Intent("com.ixronia.CheikhKishk.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache is bound while the screen is visible, like the player.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio60112AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixronia.CheikhKishk.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio60112SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60112.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio60112PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        // Saves an expandable list unless a save is already running, then unbinds and unregisters
        // everything onStart set up.
        super.onStop();
        if (playlistExpandable && !Audio60112_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }

        // Unbinding happens only after a bind was issued, since unbindService throws for a
        // connection that was never bound.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // The cache connection is unbound without a check because onStart binds it every time.
        unbindService(cacheConnection);

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping cached views makes the next start look them up again, and hiding the spinner
        // clears any pending request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves.
    }
}
