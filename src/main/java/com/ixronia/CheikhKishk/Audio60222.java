/*
 * Shows a fixed audio playlist as a scrolling list with player controls, and drives a bound
 * AudioService and AudioCacheService through intents and direct calls. When the resource arrays
 * mark the playlist as expandable, onCreate asks Audio60222_PlaylistManager to load a saved copy.
 * Otherwise it builds the playlist at once and fills the list. Load, save, expand, player and
 * ringtone results come back as broadcasts to receivers that onStart registers and onStop removes.
 * Helper objects built with this activity (service connections, receivers, dialog listeners,
 * track-info callbacks) share its package-visible fields, so playlist, audioService, cacheService
 * and the trackInfo strings can be set from outside these methods. Shuffle and repeat choices
 * persist in shared preferences and are applied to both the local playlist and the one the service
 * holds.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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

/**
 * Serves as the single click listener for the play, pause, previous, next, shuffle and repeat
 * controls; onClick tells them apart by view id.
 */
public class Audio60222 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Keys for the activity's private preferences. savePlaylistState writes the list scroll
     * position and player state under them, and updateListAdapter reads LISTINDEX and LISTTOP back
     * to restore the scroll.
     */
    private static final String		LISTINDEX			= "listIndex";
    private static final String		LISTTOP				= "listTop";
    private static final String		PLAYERSTATE			= "playerState";
    private static final String		CURRENTTRACK		= "currentTrack";
    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate. GETTINGTRACKINFO holds the
     * item whose info was being fetched when the screen was torn down.
     */
    private static final String		GETTINGTRACKINFO	= "GettingTrackInfo";
    private static final String		SHOWINGTRACKINFO	= "ShowingTrackInfo";
    private static final String		TRACKINFOTITLE		= "TrackInfoTitle";
    private static final String		TRACKINFOALBUM		= "TrackInfoAlbum";
    private static final String		TRACKINFOARTIST		= "TrackInfoArtist";
    private static final String		TRACKINFOYEAR		= "TrackInfoYear";
    private static final String		TRACKINFOSHOUTCAST	= "TrackInfoShoutcast";
    private static final String		TRACKINFODESCRIPTION = "TrackInfoDescription";
    private static final String		TRACKINFOSCROLLY	= "TrackInfoScrollY";
    private static final String		STATUSTEXT			= "StatusText";
    /**
     * Holds the ListView's own parcelable state; onRestoreInstanceState reads it into listState
     * and onResume applies it.
     */
    private static final String		SAVED_LIST_STATE	= "listState";
    /**
     * Stores the pending-spinner flag (refreshing), so a refresh that started before a rotation
     * shows its progress again once the new menu exists.
     */
    private static final String		START_PROGRESS	= "StartProgressWhenActionReady";
    private static final String		NEED_REFRESH_ACTION	= "NeedRefreshAction";
    private static final String		PLAYLIST_IS_EXPANDABLE	= "PlaylistIsExpandable";

    /**
     * The same file name goes with every load, save and expand request, so all three act on one
     * stored copy of the playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio60222_playlist.json";

    /**
     * Dialog ids handled in onCreateDialog and onPrepareDialog; any other id goes to the
     * superclass.
     */
    private static final int TRACK_INFO_DIALOG	= 2,
                             GETTING_TRACK_INFO_DIALOG = 3,
                             THEME_DIALOG		= 0;

    /**
     * Shared by every instance; onCreate asks it whether the action bar should offer home-as-up on
     * the "list" screen.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    /**
     * A value of -1 means not read yet. onCreate fills it from MenuHelper once, and later calls
     * reuse it for the action bar, the theme refresh and the app name in share text.
     */
    int				themeId = -1;

    /**
     * Reread from PodcastPreferences on each onStart.
     */
    private PlayerType			playerType = PlayerType.STREAM;

    /**
     * Content view of the track-info dialog, inflated once in onCreateDialog; onPrepareDialog
     * fills it and onSaveInstanceState reads its scroll offset from it.
     */
    private View				trackInfoView;
    /**
     * A single Toast reused by showToast, so quick repeated toggles replace the visible message
     * instead of queueing new ones.
     */
    private Toast				toast = null;

    /**
     * Null until a connection delivers the service and cleared again in onDestroy, so every use
     * checks it first.
     */
    AudioService			audioService;
    AudioCacheService		cacheService;
    /**
     * serviceBound is true once the playback connection has reported. onStop and playTrack read it
     * together with serviceBindRequested to decide whether to bind or unbind.
     */
    boolean					cacheServiceBound;
    boolean					serviceBound = false;
    /**
     * Set as soon as bindService is called, so a second onStart before the connection arrives does
     * not bind twice. onStop clears it when it unbinds, bound or still pending.
     */
    private boolean			serviceBindRequested = false;
    /**
     * Gate the context-menu entries and the share action provider. All of them start true and
     * nothing here changes them, so every entry is offered; ringtone also needs telephony.
     */
    private boolean			ringtoneEnabled = true,
                            notificationEnabled = true,
                            alarmEnabled = true,
                            shareEnabled = true,
                            shareMenuEnabled = true;

    /**
     * Looked up again on each updateSeekBar and set to null in onStop.
     */
    SeekBar					seekBar;
    /**
     * Cached by setCurrentTime on first use; the seek updater and seek listener reach it through
     * the package-visible field.
     */
    TextView				timeCurrentView;
    private TextView		timeTotalView;
    private ImageButton		playButton;
    private ImageButton		pauseButton;
    private ImageView		backgroundView;
    /**
     * Last title given to setTrackTitle. It is saved in the bundle, so a recreated screen can show
     * it before the service reports again.
     */
    String					statusText;

    /**
     * Null until it is built in onCreate or delivered by the playlist manager, which is why almost
     * every handler checks it.
     */
    Playlist	playlist;
    /**
     * Package-visible slot that helper classes can use; no method of this class reads it.
     */
    ActionLoader	pendingTask;

    /**
     * trackInfoTask is cancelled in onStop. trackInfoLoaderTask is the task that onPrepareDialog
     * actually starts, and onDestroy cancels it.
     */
    private BackgroundTask			trackInfoTask;
    /**
     * Item whose info dialog is pending. It must be set before
     * showDialog(GETTING_TRACK_INFO_DIALOG), because onPrepareDialog reads it to pick and start a
     * loader.
     */
    AudioItem		trackInfoItem;
    /**
     * True while the track-info dialog shows filled-in metadata; onPrepareDialog fills the view
     * only when it is set.
     */
    boolean					showingTrackInfo;
    BackgroundTask			trackInfoLoaderTask;
    /**
     * Filled by the track-info listener or callback and read by onPrepareDialog. Each empty or
     * null field hides its heading, rule line and text in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical offset of the dialog's scroll view. It is saved while the dialog shows, and the
     * ScrollRestorer posted in onPrepareDialog can reapply it after layout.
     */
    int trackInfoScrollY;

    /**
     * True when the resource arrays describe a playlist that the manager service must expand. It
     * makes onStop save the playlist and onRestart reload or re-expand it.
     */
    private boolean			playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
     * is expandable.
     */
    private boolean			needRefreshAction;
    /**
     * Cleared in onCreate. When it is true, updateListAdapter may start track 0 once both the
     * playlist and the service are present, and then clears it.
     */
    boolean					needsPlaylistRefresh;
    /**
     * Means a spinner was asked for while refreshMenuItem did not yet exist. onCreateOptionsMenu
     * shows the spinner once the item exists, and showRefreshProgress then clears the flag.
     */
    private boolean			refreshing;
    /**
     * Refresh menu item captured in onCreateOptionsMenu, or null when the menu has no refresh
     * entry or is not built yet.
     */
    private MenuItem		refreshMenuItem;
    /**
     * Set in onRetainNonConfigurationInstance when the activity is torn down for a configuration
     * change, and reset in onPause.
     */
    private boolean			retainingConfiguration;
    /**
     * Carries the list scroll state from onRestoreInstanceState to onResume, and is cleared once
     * applied so later resumes do not restore a stale position.
     */
    private Parcelable		listState;
    /**
     * Display rotation taken at the end of onCreate; it stays -1 if no display is returned.
     */
    private int					lastRotation = -1;

    /**
     * Visibility state for the blinking display, shared with the toggle task that blinkTicker
     * wraps.
     */
    boolean				blinkVisible = false;

    /**
     * Added to each list position to get a playlist index. It is private and not assigned in this
     * class, so it holds 0: list position 3 is playlist index 3.
     */
    private int				listOffset;

    //------------------------------------------------------------------------------------------------------------------
    //                                                                                                            Handlers
    //------------------------------------------------------------------------------------------------------------------

    private final Handler			handler	= new Handler();
    /**
     * The playback and cache connections receive this activity. onStart, playTrack and onStop must
     * pass these exact instances so unbindService matches the earlier bindService.
     */
    private ServiceConnection		serviceConnection	= new Audio60222PlaybackConnection(this);
    private ServiceConnection		cacheServiceConnection	= new Audio60222CacheConnection(this);

    //------------------------------------------------------------------------------------------------------------------
    //                                                                                                          Lifecycle
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // audio_list supplies the list, the stub for the music controls, and optional frosting and
        // background views; each optional view is checked for null below.
        setContentView(R.layout.audio_list);

        // The controls are inflated from a stub. NO_ID as the inflated id keeps the ids inside
        // music_controls, so the findViewById calls for play, pause and the others can find them.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            // If inflation yields nothing, the stub is hidden and the null checks further down
            // skip listener setup.
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // The title colour is set from a colour string; if parseColor rejects it,
                        // the IllegalArgumentException is swallowed and the layout's own colour
                        // stays.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // The play and pause lookups go through the caching getters; every button and box that
        // exists is wired to onClick, and missing ones are skipped.
        if (getPlayButton() != null) {
            playButton.setOnClickListener(this);
        }

        if (getPauseButton() != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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

        // Analytics is initialised here, before onStart opens a session.
        Analytics.init(this);

        // The theme is read once; a recreated instance starts again at -1 and reads it anew.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row now calls onCreateContextMenu, which encodes the row position as the
        // menu item id.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // A fixed ARGB colour is laid over the background image behind the list.
            frosting.setBackgroundColor(0x7F333333);
        }

        // Is true when the bundle held a pending info item or a showing dialog. It only chooses
        // the load age below: a pending item counts as active even when showingTrackInfo is false.
        boolean trackInfoActive;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWINGTRACKINFO);
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTINGTRACKINFO);
            trackInfoActive = (trackInfoItem != null ? true : showingTrackInfo);

            trackInfoTitle = savedInstanceState.getString(TRACKINFOTITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACKINFOALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACKINFOARTIST);
            trackInfoYear = savedInstanceState.getString(TRACKINFOYEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACKINFOSHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACKINFODESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACKINFOSCROLLY, 0);

            // Shows the saved title right away, so the controls do not sit blank until the service
            // reconnects and broadcasts.
            statusText = savedInstanceState.getString(STATUSTEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restores the pending spinner and the two playlist flags; on a fresh start they stay
            // false until set below.
            refreshing = savedInstanceState.getBoolean(START_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        else {
            trackInfoActive = false;
        }

        needsPlaylistRefresh = false;

        // If no load or expand is running, the playlist source is chosen here. If one is running
        // (for example, started before a rotation), its broadcast will deliver the playlist, so
        // only the flags and the spinner are set.
        if (!Audio60222_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio60222_track_types, R.array.Audio60222_track_files);

            if (playlistExpandable) {
                // With no track info to restore, a saved copy up to 86,400,000 ms (24 hours) old
                // is accepted; otherwise 0 is passed as the maximum age.
                needRefreshAction = true;
                // Reuse a saved playlist up to a day old unless track info is being restored
                loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            }
            else {
                // The non-expandable path builds the whole playlist synchronously from the four
                // resource arrays, with the stored shuffle and repeat modes, and fills the list
                // straight away.
                playlist = new PlaylistBuilder(this).setPath("Audio60222/playlist_458313_409637_60222")
                        .setTracks(this, R.array.Audio60222_track_files, R.array.Audio60222_track_titles,
                                R.array.Audio60222_track_descriptions, R.array.Audio60222_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                updateListAdapter(listView);
            }
        }
        else {
            // Only a fresh start computes the flags here; a restored bundle already set them
            // above.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this, R.array.Audio60222_track_types, R.array.Audio60222_track_files);
            }

            // This goes through the pending flag when the menu is not built yet, so the spinner
            // appears once onCreateOptionsMenu runs.
            if (Audio60222_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityHelper.setup(this);

        // Records the rotation at creation; a null display leaves lastRotation at -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies list state restored after a recreation, then drops it so a later pause and
        // resume keeps the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        // The theme is refreshed on every start, since another screen may have changed it.
        MenuHelper.refreshActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor pending. The request flag is set before bindService,
        // so a second onStart before the connection arrives skips binding.
        if (!(serviceBound || serviceBindRequested)) {
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.ixronia.CheikhKishk.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        // The cache is bound while the screen is visible, like the player.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

        // Each receiver is registered only while its field is null; onStop unregisters it and sets
        // it to null, so each visible period holds one registration of each.
        if (audioServiceReceiver == null) {
            // Player broadcasts: state, now-playing text, position, track change and error.
            IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixronia.CheikhKishk.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio60222AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Results from SetRingtoneService, which setTrackAsSound starts: success or error.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixronia.CheikhKishk.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio60222SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Playlist manager outcomes for load, save and expand requests, including the not-loaded
        // and error cases.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio60222PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // If the service has not connected yet, this leaves the seek bar disabled; a connection
        // can update it again later.
        updateSeekBar();
        // Opens the analytics session that onStop closes with endSession.
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist on the way out, unless the manager is already saving or
        // expanding, which would write the same file.
        if (playlistExpandable && !Audio60222_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds whether the connection arrived or is still pending, and clears both flags so the
        // next onStart binds afresh.
        if (serviceBound || serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // Paired with the cache bind that onStart performs each time.
        unbindService(cacheServiceConnection);

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached views makes setTrackTitle and updateSeekBar look them up again.
        // Because trackTitleView is null, updateSeekBar also resets the title on its next call.
        trackTitleView = null;
        seekBar = null;

        // Removes any spinner and clears the pending flag; a later onCreate or menu rebuild
        // decides again.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onPause() {
        // The tracker is told before the superclass pauses.
        ActivityTracker.onPause(this);
        super.onPause();

        // Records the scroll position and player state each time the screen loses focus;
        // updateListAdapter restores the scroll from it.
        savePlaylistState();

        retainingConfiguration = false;
    }

    @Override
    public void onSaveInstanceState(Bundle state)  {
        super.onSaveInstanceState(state);

        // The list state is also kept in the field and goes into the bundle for a recreated
        // instance.
        listState = getListView().onSaveInstanceState();
        state.putParcelable(SAVED_LIST_STATE, listState);

        // Written only when non-null; an absent key reads back as null, so onCreate then relies on
        // SHOWINGTRACKINFO alone.
        if (trackInfoItem != null) {
            state.putParcelable(GETTINGTRACKINFO, trackInfoItem);
        }

        state.putBoolean(SHOWINGTRACKINFO, showingTrackInfo);

        // The scroll offset is captured only while the info dialog shows; otherwise the key is
        // left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt(TRACKINFOSCROLLY, trackInfoScrollY);
            }
        }
        state.putString(TRACKINFOTITLE, trackInfoTitle);
        state.putString(TRACKINFOALBUM, trackInfoAlbum);
        state.putString(TRACKINFOARTIST, trackInfoArtist);
        state.putString(TRACKINFOYEAR, trackInfoYear);
        state.putString(TRACKINFOSHOUTCAST, trackInfoShoutcast);
        state.putString(TRACKINFODESCRIPTION, trackInfoDescription);

        // Saving these three flags lets a recreated screen skip re-deciding them while the
        // playlist manager is still busy.
        state.putBoolean(START_PROGRESS, refreshing);
        state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        state.putString(STATUSTEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Runs after onStart and before onResume, which applies and clears this state.
        listState = state.getParcelable(SAVED_LIST_STATE);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // Stops a metadata fetch still running, so its result cannot reach a destroyed activity.
        if (trackInfoLoaderTask != null) {
            trackInfoLoaderTask.cancel(true);
            trackInfoLoaderTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        // Detaching the image and background drawables releases the activity's hold on the
        // background bitmap.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that this teardown is a configuration change; onPause clears the flag again.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. The manager's last status decides
        // the action: EXPANDED starts a new expansion, SAVED reloads a copy up to a day old, and
        // any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Audio60222_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //------------------------------------------------------------------------------------------------------------------
    //                                                                                                          Utilities
    //------------------------------------------------------------------------------------------------------------------

    private void loadPlaylist(long maxAge) {
        // Starts the manager with a LOAD action, the shared file name and the maximum age in
        // milliseconds. The outcome arrives through playlistManagerReceiver.
        Intent loadIntent = new Intent("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.action.LOAD", null, this, Audio60222_PlaylistManager.class);
        loadIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The playlist is handed over through a static setter, because the intent carries only the
     * file name; it must be set before startService, so the service finds it when it handles SAVE.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.action.SAVE", null, this, Audio60222_PlaylistManager.class);
        saveIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio60222_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Uses the application context, so the request does not hold this activity.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixronia.CheikhKishk.Audio60222.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio60222_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);

        // Builds a playlist with only the path and modes and no tracks. The manager fills it from
        // the resource ids below and, since SAVE_AFTER_EXPANDING is true, writes it to the shared
        // file afterwards.
        Playlist playlist =
                builder.setPath("Audio60222/playlist_458313_409637_60222").setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();

        if (playlist != null) {
            Audio60222_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60222_track_files);
            expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60222_track_titles);
            expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60222_track_descriptions);
            expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60222_track_types);
            expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else {
            // If the builder returns null, nothing is sent, and the list is rebound to whatever
            // playlist already exists.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The stored preference comes first, defaulting to SEQUENTIAL; valueOf throws
     * IllegalArgumentException for a name that is not a constant. The chain of local playlist,
     * then service, then SEQUENTIAL applies only when no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String value = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(value);
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Same order as getPlaylistMode: the stored REPEAT_MODE with OFF as default, then the local
     * playlist, then the service, then OFF.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String value = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(value);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels. For example, row 5 scrolled up 20
     * px stores 5 and -20, and setSelectionFromTop(5, -20) restores exactly that view. An empty
     * list stores a top of 0.
     */
    private void savePlaylistState() {
        int ix = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(LISTINDEX, ix);
                edit.putInt(LISTTOP, top);

                // The player state and current index are written only when a playlist exists;
                // commit writes synchronously.
                if (playlist != null) {
                    edit.putString(PLAYERSTATE, playlist.getPlayerState().name());
                    edit.putInt(CURRENTTRACK, playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * True only when the service is connected and its playlist counts as the same playlist as
     * ours. The prev and next buttons, the seek bar and the play/pause buttons use it to choose
     * between driving the service and changing local state.
     */
    final boolean isPlayingHere() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Static so helpers holding the activity can ask. It returns false when the cache is not bound
     * or the URI is null or empty; otherwise it checks whether the cache's file path for that URI
     * exists on disk.
     */
    static boolean isCached(Audio60222 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies the mode to the local playlist and, for SHUFFLE, shuffles it. Then it applies the
     * mode to the service's playlist. That one is shuffled as well only if it is not equal to the
     * local playlist, so one shared playlist is never shuffled twice. Finally it updates the icon,
     * persists the mode and shows the message, if any.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist asPlaylist = null;
        if (audioService != null) asPlaylist = audioService.getPlaylist();
        if (asPlaylist != null) {
            asPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !asPlaylist.equals(playlist) : true)) {
                asPlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateShuffleIndicator(PlaylistMode playlistMode) {
        // SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * The service gets the mode directly, even when this screen has no playlist; the local
     * playlist, the icon and the stored preference follow.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        // Each of OFF, ONE_TRACK and ALL_TRACKS has its own icon; any other value falls back to
        // the off icon.
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Ignores null or empty text. The Toast is created once with empty text and reused, so a new
     * message replaces the one on screen.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    //******************************************************************************************************************
    //                                                                                                   Menu and Dialog

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Managed dialogs are created once per id and reused. trackInfoView therefore keeps
            // pointing at the view that later onPrepareDialog calls fill.
            case TRACK_INFO_DIALOG: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this)).setOnCancelListener(new Audio60222DialogCancelListener(this)).create();
                break;
            }

            // An indeterminate spinner shown while metadata loads; its cancel listener is built
            // with this activity.
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog dgd = new ProgressDialog(this);
                dgd.setMessage(getString(R.string.getting_track_info));
                dgd.setIndeterminate(true);
                dgd.setOnCancelListener(new Audio60222TrackInfoCancelListener(this));
                dialog = dgd;
                break;
            }

            case THEME_DIALOG: {
                dialog = DialogHelper.createDialog(this);
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // onPrepareDialog runs on every showDialog. The info dialog is filled only when
        // showingTrackInfo is set; a missing title shows the "no title" string instead of hiding
        // the row.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {

                //----------------------------------------------------------------------------------------------------------
                // Set track title

                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                //----------------------------------------------------------------------------------------------------------
                // Set track artist

                View view1 = trackInfoView.findViewById(R.id.artist_heading);
                View view2 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

                // Each optional section (artist, album, year, shoutcast, description) follows one
                // rule: a non-empty value shows the heading, rule line and text, and an empty or
                // null value hides all three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view1 != null) view1.setVisibility(View.VISIBLE);
                    if (view2 != null) view2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view1 != null) view1.setVisibility(View.GONE);
                    if (view2 != null) view2.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                //----------------------------------------------------------------------------------------------------------
                // Set track album

                view1 = trackInfoView.findViewById(R.id.album_heading);
                view2 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view1 != null) view1.setVisibility(View.VISIBLE);
                    if (view2 != null) view2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view1 != null) view1.setVisibility(View.GONE);
                    if (view2 != null) view2.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                //----------------------------------------------------------------------------------------------------------
                // Set track year

                view1 = trackInfoView.findViewById(R.id.year_heading);
                view2 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view1 != null) view1.setVisibility(View.VISIBLE);
                    if (view2 != null) view2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view1 != null) view1.setVisibility(View.GONE);
                    if (view2 != null) view2.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                //----------------------------------------------------------------------------------------------------------
                // Set shoutcast

                view1 = trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view1 != null) view1.setVisibility(View.VISIBLE);
                    if (view2 != null) view2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view1 != null) view1.setVisibility(View.GONE);
                    if (view2 != null) view2.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                //----------------------------------------------------------------------------------------------------------
                // Set track description

                view1 = trackInfoView.findViewById(R.id.description_heading);
                view2 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                    if (view1 != null) view1.setVisibility(View.VISIBLE);
                    if (view2 != null) view2.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll restore is posted, not run at once, so it happens after the
                        // dialog has laid out the new text; before layout, a scroll offset would
                        // have nothing to scroll.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRestorer(this, scrollView));
                        }
                    }
                }
                else {
                    if (view1 != null) view1.setVisibility(View.GONE);
                    if (view2 != null) view2.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Reads the item stored by the context menu, or restored in onCreate, and starts a
            // loader for it. The choice is by kind: a live stream goes to UrlTrackInfoTask, an
            // asset to MetadataTask, and anything else to NetworkTrackInfoTask.
            AudioItem item = trackInfoItem;
            if (item != null) {

                if (item.getTrackType().isLiveStream()) {
                    Audio60222TrackInfoListener listener = new Audio60222TrackInfoListener(this, item);

                    UrlTrackInfoTask task = new UrlTrackInfoTask(listener);
                    trackInfoLoaderTask = task;
                    task.execute(item.getUri());
                }
                else {
                    Audio60222TrackInfoCallback callback = new Audio60222TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoLoaderTask = task;

                        try {
                            // The asset path is the playlist folder joined to the item URI, so
                            // folder "Audio60222" and URI "a.mp3" open "Audio60222/a.mp3". An
                            // empty folder leaves the URI unchanged.
                            String uri = item.getUri();
                            // A screen restored before its list has loaded reads its own folder.
                            String folder = playlist != null ? playlist.getFolder() : "Audio60222";
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the task and item are cleared so no
                            // stale request survives. The error runnable is posted, so it runs
                            // after this dialog callback returns.
                            ex.printStackTrace();
                            trackInfoLoaderTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ItemErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        NetworkTrackInfoTask task = new NetworkTrackInfoTask(callback);
                        trackInfoLoaderTask = task;

                        task.execute(item.getUri());
                    }
                }
            }
            else {
                // No item to look up. The null-item runnable is posted to run after this callback,
                // and the failure is logged.
                if (handler != null) {
                    handler.post(new NullItemRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == THEME_DIALOG) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share intent is built now, while the menu is created, so it describes the track
        // playing at that moment. The provider records choices in share_history.xml.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        MenuHelper.addCommonItems(menuInflater, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is shown here, now that refreshMenuItem is set.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu opens, checking the sub-item for the current mode; any mode
        // other than SEQUENTIAL checks "on".
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                PlaylistMode playMode = getPlaylistMode();
                int itemId = (playMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;

                // Maps each repeat mode to its sub-item; a value not listed falls back to the off
                // entry.
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Items not handled here, or left unhandled, are offered to MenuHelper next and then to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    // The stop action string and service class both come from the connected
                    // service; with no service, the item is still reported as handled.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved before expanding, so updateListAdapter can restore
                // it when the new playlist arrives.
                savePlaylistState();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio60222");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }

            // The repeat entries count as handled only when a playlist exists; otherwise they fall
            // through to MenuHelper and the superclass.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                // This entry shows the "no current track" message every time it is chosen.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }

        if (handled || MenuHelper.handleMenuItem(this, item)) {
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The context menu encodes the list position as each item's id and the action as its
        // group. onContextItemSelected adds listOffset to rebuild the playlist index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int ix = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(ix)) {
            AudioItem item = playlist.getItem(ix);

            // A row without an item gets the generic header and no track-info entry; the sound and
            // share entries are still added.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a phone radio, as decided by hasTelephony.
            if (ringtoneEnabled && hasTelephony()) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        Intent shareIntent2 = null;
        AudioItem playItem = null;

        // The item id is the list position. An id of INVALID_POSITION (-1) belongs to no row and
        // goes straight to the superclass.
        switch (item.getItemId()) {

            case AdapterView.INVALID_POSITION:
                return super.onContextItemSelected(item);

            default: {
                int ix = item.getItemId() + listOffset;

                // Groups 1 to 3 set sounds, 4 shares, 6 shows info, 11 to 13 download or cancel,
                // 14 and 15 play, 16 to 18 pause, stop or rewind the current track, and 19 deletes
                // a cached file. Any other group goes to the superclass.
                switch (item.getGroupId()) {
                    case 1: {
                        if (ringtoneEnabled) setTrackAsSound(ix, RingtoneManager.TYPE_RINGTONE);
                        break;
                    }

                    case 2: {
                        if (notificationEnabled) setTrackAsSound(ix, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    }

                    case 3: {
                        if (alarmEnabled) setTrackAsSound(ix, RingtoneManager.TYPE_ALARM);
                        break;
                    }

                    case 4: {
                        if (shareEnabled) {
                            if (playlist != null) {
                                playItem = playlist.getItem(ix);
                                if (playItem != null) {
                                    String text = describeItem(playItem);
                                    // An item that yields empty text is shared as "listening to"
                                    // followed by the app name.
                                    if (text.length() == 0) text = getString(R.string.listening_to, MenuHelper.getAppName(this, themeId));

                                    shareIntent2 = new Intent(Intent.ACTION_SEND);
                                    shareIntent2.setType("text/plain");
                                    shareIntent2.putExtra(Intent.EXTRA_TEXT, text);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    }

                    case 6: {
                        playItem = (playlist != null ? playlist.getItem(ix) : null);
                        if (playItem != null) {
                            playItem.getTrackType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog reads
                            // trackInfoItem to start the metadata loader.
                            trackInfoItem = playItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                        break;
                    }

                    case 11: {
                        playItem = (playlist != null ? playlist.getItem(ix) : null);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise a DOWNLOAD intent starts the service. Groups
                        // 11 and 12 differ only in the last download argument and the AUTOPLAY
                        // extra.
                        if (playItem != null && playItem.isCacheable() && !playItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(playItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", playItem.getUri());
                                intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio60222");
                        }
                        break;
                    }

                    case 12: {
                        playItem = (playlist != null ? playlist.getItem(ix) : null);
                        if (playItem != null && playItem.isCacheable() && !playItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(playItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", playItem.getUri());
                                intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                        break;
                    }

                    case 13: {
                        // Cancelling needs the bound cache service; without it, nothing happens.
                        if (playlist != null && cacheService != null) {
                            playItem = playlist.getItem(ix);
                            if (playItem != null) {
                                cacheService.cancelDownload(playItem.getUri());
                            }
                        }
                        break;
                    }

                    case 14: {
                        playTrack(ix);
                        Analytics.trackEvent("Audio", "Play", "Audio60222");
                        break;
                    }

                    case 15: {
                        playTrack(ix);
                        Analytics.trackEvent("Audio", "Play", "Audio60222");
                        break;
                    }

                    case 16: {
                        // Pause and stop act only when the service is playing this playlist and
                        // the chosen row is its current track. Auto-resume is turned off first.
                        if (audioService != null && playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(ix)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    }

                    case 17: {
                        if (audioService != null && playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(ix)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        break;
                    }

                    case 18: {
                        if (audioService != null && playlist != null) {
                            boolean changed = false;

                            // When the service is on this track, playback seeks to 0 and the
                            // stored progress resets. Otherwise only the cache's stored progress
                            // for that URI is reset. Either change redraws the rows.
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(ix)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);

                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getItemUri(ix), 0);
                                }

                                changed = true;
                            }
                            else if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(ix), 0);
                                changed = true;
                            }

                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }

                    case 19: {
                        playItem = (playlist != null ? playlist.getItem(ix) : null);
                        if (playItem != null) {
                            if (cacheService != null) {
                                // A bound cache deletes the file directly; otherwise a DELETE
                                // intent with the URI starts the service.
                                cacheService.deleteCache(playItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", playItem.getUri());
                                startService(intent);
                            }
                        }
                        break;
                    }

                    default: {
                        return super.onContextItemSelected(item);
                    }
                }
            }
            // Every group except those that returned early counts as handled; the share chooser
            // starts only after the switch has built its intent.
            handled = true;
        }

        if (shareIntent2 != null) {
            startActivity(shareIntent2);
        }

        return handled;
    }

    @Override
    protected void onListItemClick(ListView parent, View v, int position, long id) {
        // The row position plus listOffset gives the playlist index.
        final int ix = position + listOffset;

        if (ix >= 0) {
            playTrack(ix);
            Analytics.trackEvent("Audio", "Play", "Audio60222");
        }

        super.onListItemClick(parent, v, position, id);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands our playlist to the service first, then starts the play action at
                    // the current index, or 0 without a playlist, with player type 0.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio60222");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // Previous and next drive the service while it is playing this playlist. Otherwise
                // they move the local current index and redraw the rows, or warn when there is no
                // playlist.
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceType.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE; any mode other than
                // SEQUENTIAL counts as on and switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF, with a
                // toast at each step.
                switch (repeatMode) {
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
     * With a prepared service, the text is "listening to" with the now-playing title, unless that
     * title is empty or the "no track" string. A remote current item then adds a space and its
     * URI. With no prepared service, the local current item is described instead. Empty text falls
     * back to the app name.
     */
    private Intent createShareIntent() {
        String text = "";

        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (text.length() > 0) text += " ";
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }

        if (text.length() == 0) text = getString(R.string.listening_to, MenuHelper.getAppName(this, themeId));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        return shareIntent;
    }

    /**
     * With title T, artist A, no album and year Y, this builds "T (A, Y)". A remote item then adds
     * a space and its URI. An untitled item uses its URI alone, and a null item gives empty text.
     * The result is always passed through listening_to.
     */
    private String describeItem(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                boolean hasArtist = (artist != null && artist.length() > 0);

                String album = item.getAlbum();
                boolean hasAlbum = (album != null && album.length() > 0);

                String genre = item.getYear();
                boolean hasGenre = (genre != null && genre.length() > 0);

                if (hasArtist || hasAlbum || hasGenre) {
                    text = text + " (";

                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) text += ", " + album;
                        if (hasGenre) text += ", " + genre;
                    }
                    else if (hasAlbum) {
                        text += album;
                        if (hasGenre) text += ", " + genre;
                    }
                    else if (hasGenre) {
                        text += genre;
                    }

                    text = text + ")";
                }

                if (item.isRemote()) {
                    if (text.length() > 0) text += " ";
                    text += item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
                else {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * If the refresh item exists, the spinner is shown and the pending flag cleared. If not, the
     * flag records the request, and onCreateOptionsMenu shows the spinner once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        }
        else {
            refreshing = true;
        }
    }

    final void hideRefreshProgress() {
        // Clears the spinner and the pending flag, so a later menu rebuild shows no progress.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshing = false;
    }

    //------------------------------------------------------------------------------------------------------------------
    //                                                                                                            Widgets
    //------------------------------------------------------------------------------------------------------------------

    private TextView			trackTitleView;

    /**
     * Looks the view up once and caches it; it returns null when the layout has no play button.
     */
    private ImageButton getPlayButton() {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        return playButton;
    }

    private ImageButton getPauseButton() {
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        return pauseButton;
    }

    /**
     * These setters look up their view lazily and do nothing when the layout lacks it.
     */
    final void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * The text is stored even when no title view exists, so the saved bundle still carries it.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void updateSeekBar() {
        // Looked up on every call, because onStop sets the field to null. The bar is enabled only
        // while the service plays this playlist.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingHere()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set here only when the cached view is null (after onStop or
                    // playTrack), so a reconnect fills it once and later broadcasts can keep it
                    // current.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    // A position or duration of -1 shows "0:00" and, for the position, sets
                    // progress to 0.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int len = audioService.getDuration();
                    if (len != -1) {
                        setTotalTime(TimeFormat.format(len));
                    }
                    else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // While the service is playing, the updater is posted to run in 1000 ms.
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new change listener is attached on every call; the play/pause buttons follow
                // the service's playing state.
                seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Runnable posted on the seek bar one second after updateSeekBar while playback runs; built
     * with this activity.
     */
    Runnable seekUpdater = new SeekUpdater(this);

    /**
     * A missing TelephonyManager counts as a phone. Only a manager reporting PHONE_TYPE_NONE gives
     * false, as on a device without a phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    //------------------------------------------------------------------------------------------------------------------
    //                                                                                                 Playback control
    //------------------------------------------------------------------------------------------------------------------

    private void setTrackAsSound(int ix, int ringtoneType) {
        // The checks run in order: external storage must be mounted, a playlist must exist, the
        // index must be valid, the item must not be a live stream, and a ringtone needs telephony.
        // Each failure shows its own toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(ix) ? playlist.getItem(ix) : null);

                if (item != null) {
                    if (!item.getTrackType().isLiveStream()) {
                        if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // The item, its folder and the sound type go to SetRingtoneService;
                            // the result comes back to setRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        String msg = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the ringtone, notification and alarm types have labels; any other type throws
     * IllegalArgumentException. setTrackAsSound's callers pass only these three.
     */
    private String getTypeLabel(int ringtoneType) {
        String label = null;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                label = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                label = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                label = getString(R.string.alarm_sound);
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }

        return label;
    }

    /**
     * The playlist's current index is set first. The item is then read from the adapter at that
     * index, which is also the row position while listOffset is 0. A null item or a missing
     * service plays nothing.
     */
    void playTrack(int ix) {
        if (playlist != null) playlist.setCurrentIndex(ix);
        AudioItem item = (AudioItem)getListAdapter().getItem(ix);

        if (item != null) {
            if (audioService != null) {
                // The service takes our playlist with auto-resume off and plays the given index.
                // trackTitleView is set to null so updateSeekBar resets the title for the new
                // track.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", ix);

                startService(intent);
                trackTitleView = null;

                // If the service is not bound yet, the same play intent is used to bind it; the
                // connection callback then takes over. Otherwise the seek bar updates at once.
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the newly loaded playlist to the service, keeping its current track where the playlists match.
    static void syncServicePlaylist(Audio60222 activity, Playlist defPlaylist) {
        // If the service holds a different playlist that is not the same playlist as the new one,
        // it is left alone and the method returns. If the service has no playlist, the new one is
        // handed over directly.
        if (activity.audioService != null && defPlaylist != null) {
            Playlist lastPlaylist = activity.audioService.getPlaylist();
            if (lastPlaylist != null) {
                Playlist.logState();

                if (!lastPlaylist.equals(activity.playlist)) {
                    if (!lastPlaylist.isSamePlaylist(defPlaylist)) {
                        return;
                    }

                    // The service's current index is kept if the item there matches the service's
                    // current item. If not, the current item is looked up in the new playlist by
                    // item and then by URI; a track at index 4 of an older copy becomes index 4
                    // here. An invalid index is not applied.
                    int currentIndex = lastPlaylist.getCurrentIndex();
                    if (!(currentIndex != -1 && AudioItem.isSame(lastPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem()))) {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = defPlaylist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = defPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }

                    if (defPlaylist.isValidIndex(currentIndex)) {
                        defPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The service's player state is copied onto the new playlist before it becomes the
                // service's playlist.
                defPlaylist.setPlayerState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(defPlaylist);
            activity.audioService.updatePlaylist();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //                                                                                                    Update display
    //------------------------------------------------------------------------------------------------------------------

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service reports playing and the playlist is ours;
        // otherwise the play button shows. Exactly one of the two is visible when both exist.
        boolean playing = isPlaying && isPlayingHere();

        if (getPlayButton() != null) {
            if (playing) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }

        if (getPauseButton() != null) {
            if (playing) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    void updateListAdapter(ListView listView) {
        if ((listView != null)) {

            // The first call creates the adapter; later calls swap in the current playlist, so the
            // list view keeps a single adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60222));
            }
            else {
                PlaylistAdapter adapter2 = (PlaylistAdapter)getListAdapter();
                if (adapter2 != null) {
                    adapter2.setPlaylist(playlist);
                }
            }

            //----------------------------------------------------------------------------------------------------------
            // Restore playlist position

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restores the scroll saved by savePlaylistState, defaulting to the top row with
                // no offset.
                int ix = prefs.getInt(LISTINDEX, 0);
                int top = prefs.getInt(LISTTOP, 0);

                getListView().setSelectionFromTop(ix, top);
            }

            if (needsPlaylistRefresh && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // After a refresh, track 0 starts when the service is idle, or when it is active
                // on another playlist. The flag is cleared whenever this block runs, so it
                // triggers at most once per refresh.
                if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                needsPlaylistRefresh = false;
            }
        }
    }

    /**
     * Non-null only between registration in onStart and removal in onStop.
     */
    private Audio60222AudioServiceReceiver			audioServiceReceiver;
    private Audio60222SetRingtoneReceiver			setRingtoneReceiver;
    private Audio60222PlaylistManagerReceiver		playlistManagerReceiver;

    /**
     * Created with the activity; wraps the visibility-toggle task, which receives this activity.
     */
    DelayedTicker blinkTicker =
            new DelayedTicker(new Audio60222ToggleVisibilityTask(this));

}
