/*
 * Loads, expands and saves a single playlist on the background thread of an IntentService, and
 * reports each outcome through broadcasts built from the action and extra names declared below.
 * The static currentPlaylist links the actions. A successful LOAD or EXPAND replaces it, while
 * EXPAND and SAVE read it, so something must have set it first. Progress is kept as a
 * PlaylistStatus name in private shared preferences, so other components can query it through the
 * static readStatus helpers. CANCEL is caught in onStartCommand on the main thread and flags the
 * in-flight storage or builder task.
 */
package com.ixronia.CheikhKishk;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio60222_PlaylistManager extends IntentService {
    /**
     * Actions, broadcasts and the preference file name are built on apiPrefix, for example
     * ACTION_LOAD becomes "com.ixronia.CheikhKishk.Audio60222.PlaylistManager.action.LOAD".
     */
    public static final String notUsedPrefix = "com.ixronia.CheikhKishk.Audio60222";
    public static final String apiPrefix = notUsedPrefix + ".PlaylistManager";
    // Intent extras use a prefix without the "Audio60222" part
    public static final String extraPrefix = "com.ixronia.CheikhKishk.PlaylistManager";
    public static final String ACTION_LOAD = apiPrefix + "." + "action.LOAD";
    public static final String ACTION_EXPAND = apiPrefix + "." + "action.EXPAND";
    public static final String ACTION_CANCEL = apiPrefix + "." + "action.CANCEL";
    public static final String ACTION_SAVE = apiPrefix + "." + "action.SAVE";
    /**
     * LOAD reads from this path, SAVE and EXPAND write to it, and it is echoed back in the LOADED,
     * NOT_LOADED, SAVED and ERROR broadcasts.
     */
    public static final String EXTRA_FILENAME = extraPrefix + "." + "extra.FILENAME";  // of loaded Playlist info file
    /**
     * Holds the resource ids of the four string arrays that EXPAND passes to
     * PlaylistBuilder.tracks. Each one defaults to 0 when absent, so callers must supply all four.
     */
    public static final String EXTRA_FILES_RES_ID = extraPrefix + "." + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = extraPrefix + "." + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = extraPrefix + "." + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = extraPrefix + "." + "extra.TRACK_TYPES_RES_ID";
    /**
     * Sets the oldest acceptable age of a stored playlist for LOAD, with a default of 86400000 ms
     * (one day). A value of 0 or less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = extraPrefix + "." + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = extraPrefix + "." + "extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PLAYLIST_LOADED = apiPrefix + "." + "broadcast.PLAYLIST_LOADED";
    public static final String EXTRA_PLAYLIST_ID = extraPrefix + "." + "extra.PLAYLIST_ID";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = apiPrefix + "." + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String EXTRA_STATUS = extraPrefix + "." + "extra.STATUS";
    public static final String BROADCAST_ERROR = apiPrefix + "." + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED = apiPrefix + "." + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = apiPrefix + "." + "broadcast.PLAYLIST_EXPANDED";
    public static final String STATUS_PREF = "STATUS";

    /**
     * Static, so it outlives individual service instances within the process. It is replaced only
     * after a successful load or expansion, just before the matching broadcast.
     */
    private static Playlist currentPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent. Nothing here clears it, so it stays set for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    public Audio60222_PlaylistManager() {
        super("Audio60222_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the load succeeds and the data is fresh, otherwise null, and
     * records the outcome through updateStatus. For example, with maxAge 86400000 and a timestamp
     * two days old, the age is 172800000, which exceeds maxAge, so the result is STALE and null. A
     * timestamp in the future gives a negative age and is also treated as stale.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        storage = new PlaylistStorage();

        if (null != storage) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count toward the playlist's age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A failure that storage reports without throwing ends as ERROR_LOADING.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long playlistAge = now - storage.timestamp;
                    if ((0 < maxAge) && ((playlistAge < 0) || (playlistAge > maxAge))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    // This branch is reached when storage flags itself as failed or cancelled
                    // instead of throwing.
                    updateStatus(storage.isFailed() ? PlaylistStatus.ERROR_LOADING
                            : PlaylistStatus.CANCELLED_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status that updateStatus last committed, and returns UNKNOWN when none is stored.
     * Enum.valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
     * name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp;
        sp = contextWrapper.getSharedPreferences(apiPrefix, MODE_PRIVATE);
        if ((null != sp) && sp.contains(STATUS_PREF)) {
            String statusStr = sp.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename, or a null playlist, ends in ERROR_SAVING and an error broadcast.
     * Otherwise the status moves from SAVING to either SAVED with a SAVED broadcast, or
     * ERROR_SAVING when save throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((null == playlist) || (null == filename) || ("".equals(filename))) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (null == storage) {
                // This is an unexpected failure, and it's unclear what to do here
            } else {
                try {
                    storage.save(this, filename);    // may throw IOException
                    updateStatus(PlaylistStatus.SAVED);
                    Intent result = new Intent();
                    result.setAction(BROADCAST_PLAYLIST_SAVED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(result);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the in-memory status and persists it with commit, which writes synchronously. The
     * change is therefore visible to readStatus callers before the broadcast that follows.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sp;
        sp = getSharedPreferences(apiPrefix, MODE_PRIVATE);
        if (null != sp) {
            SharedPreferences.Editor ed;
            ed = sp.edit();
            if (null != ed) {
                ed.putString(STATUS_PREF, newStatus.name());
                ed.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status field, so every caller runs updateStatus first to
     * report the specific error. Null filename or id extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent result = new Intent();
        result.setAction(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            result.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(result);
    }

    /**
     * These helpers read the persisted status rather than the instance field, so they work from
     * any context without a bound service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (PlaylistStatus.EXPANDING == readStatus(context));
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.LOADING == status) || (PlaylistStatus.EXPANDING == status);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (PlaylistStatus.SAVING == status) || (PlaylistStatus.EXPANDING == status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A save in progress is allowed to finish, but storage that is loading is marked cancelled.
     * The expander is cancelled in every case when it is pending or running.
     */
    @Override
    public void onDestroy() {
        // Don't interrupt if saving
        if (PlaylistStatus.SAVING != status) {
            if ((null != storage) && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if ((null != expander) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this once per queued intent, one at a time on its worker thread, so
        // LOAD, EXPAND and SAVE never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before validation, so isLoadingOrExpanding reports true for
                // the whole request.
                updateStatus(PlaylistStatus.LOADING);

                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxPlaylistAge
                        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if ((null == playlistFilename) || ("".equals(playlistFilename))) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistFilename, maxPlaylistAge);

                    // Cancellation takes priority: even a playlist that loaded in full is dropped
                    // and reported as CANCELLED_LOADING.
                    if (cancelled || ((null != storage) && (storage.isCancelled()))
                            || ((null != expander) && (expander.isCancelled()))
                            ) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (null != playlist) {
                        if (null != playlist) {
                            // Publish the loaded playlist and notify listeners
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before sending, so receivers of
                            // PLAYLIST_LOADED can fetch it at once through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            result.putExtra(EXTRA_FILENAME, playlistFilename);
                            sendBroadcast(result);
                        }
                    } else {
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status holds whatever loadPlaylist recorded, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, which tells receivers why no playlist came
                        // back.
                        result.putExtra(EXTRA_STATUS, status.name());
                        result.putExtra(EXTRA_FILENAME, playlistFilename);
                        sendBroadcast(result);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // The static is read once, so the rest of the expansion works on this reference
                // even if currentPlaylist changes.
                Playlist unexpandedPlaylist = currentPlaylist;
                Playlist expandedPlaylist;

                // The id is kept separately so the cancel and error broadcasts after the build
                // still name the playlist that was being expanded.
                String originalPlaylistId;

                if (null == unexpandedPlaylist) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    originalPlaylistId = unexpandedPlaylist.getId();

                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String savePath = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // Saving needs both the flag and a path other than the empty string. A missing
                    // path (null) passes this test, and savePlaylist then reports ERROR_SAVING.
                    if (!("".equals(savePath)) &&
                            (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))) {
                        saveAfterExpanding = true;
                    }

                    // This check runs before any resources are read, so a CANCEL that arrived
                    // earlier skips the build entirely and returns without the later result
                    // handling.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        expandedPlaylist = null;
                        return;
                    } else if (null == unexpandedPlaylist) {
                        expandedPlaylist = null;
                    } else {
                        Resources res = getResources();
                        if (null == res) {
                            expandedPlaylist = null;
                        } else {
                            expander = new PlaylistBuilder(unexpandedPlaylist.getId(),
                                    unexpandedPlaylist.getTitle());
                            if (null == expander) {
                                expandedPlaylist = null;
                            } else {
                                // Arrays are read by position and handed to the builder together,
                                // so each track's entries line up at the same index across all
                                // four arrays.
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);

                                // Note that the following calls to expand are synchronous.
                                expandedPlaylist = expander
                                        .description(unexpandedPlaylist.getDescription())
                                        .tracks(files,
                                                titles, descriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is checked before the null result, so a build that the builder
                    // cancelled reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if ((null != expander) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (null == expandedPlaylist) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (null != expandedPlaylist) {
                            // Publish the expanded playlist and notify listeners
                            // before saving it.
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the unexpanded one before the
                            // broadcast, so a later SAVE action also writes the expanded version.
                            currentPlaylist = expandedPlaylist;
                            result.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(result);
                        }

                        // The save runs right after the broadcast on the same thread, and its
                        // SAVING, SAVED or ERROR_SAVING status overwrites EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, savePath);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is recorded early so isSavingOrExpanding is true while the request runs,
                // and savePlaylist then sets the final status.
                updateStatus(PlaylistStatus.SAVING);
                // The playlist saved is whichever one the last successful LOAD or EXPAND (or
                // setCurrentPlaylist) stored.
                Playlist playlistToSave = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. This lets CANCEL reach
     * work already running in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((null != intent) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (null != storage) {
                // Storage is marked cancelled directly through its state field, and the expander
                // is cancelled through its own method.
                storage.state = TaskState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed to the superclass for queuing, where onHandleIntent
        // treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
