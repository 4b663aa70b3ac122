/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the branch in onHandleIntent from the Intent's action. A load reads a stored playlist
 * through PlaylistStorage and keeps it only if its timestamp is within a maximum age. An expand
 * rebuilds the shared static current playlist with tracks from four string-array resources through
 * PlaylistBuilder and may then save it. A save writes the current playlist to a named file. Each
 * step records its status both in a volatile field and in private SharedPreferences through
 * setStatus, so other components can poll it with the static getStatus helpers, and outcomes are
 * announced by broadcasts. A cancel request is handled in onStartCommand, which sets a flag and
 * marks any live storage or builder task cancelled; the worker checks these after each task
 * returns.
 */
package com.ixronia.CheikhKishk;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio60204_PlaylistManager extends IntentService {

    /**
     * Holds the last status passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast copy its name into the STATUS extra, and onDestroy reads it to leave a save
     * running. It is volatile because the worker thread writes it while lifecycle callbacks read
     * it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Task object of the most recent load or save. It is replaced on each call, so onStartCommand
     * and onDestroy mark the one in progress as cancelled.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder of the most recent expand, kept in a field so a cancel request can stop it while
     * tracks are being built.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL request and never cleared in this class. Once set, every later load or
     * expand handled by this instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives service instances and is shared with callers through the accessor
     * methods. A successful load or expand replaces it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Actions
    public static final String ACTION_LOAD = "com.ixronia.CheikhKishk.Audio60204.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixronia.CheikhKishk.Audio60204.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixronia.CheikhKishk.Audio60204.PlaylistManager.action.SAVE";
    /**
     * Unlike the other actions, this one takes effect in onStartCommand; the copy that reaches
     * onHandleIntent does nothing.
     */
    public static final String ACTION_CANCEL =
            "com.ixronia.CheikhKishk.Audio60204.PlaylistManager.action.CANCEL";

    // Parameters
    public static final String EXTRA_FILENAME =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME";
    /**
     * Long extra. When it is absent the load uses 86400000 ms (24 hours), and a value of zero or
     * below turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /* the following extras encode the identifier of the resource that holds
     * each of the arrays needed to build the playlist items
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Boolean extra, false when absent. It is ignored when the filename extra is the empty string,
     * while a missing filename still reaches savePlaylist and ends in ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcasts
    public static final String BROADCAST_ERROR =
            "com.ixronia.CheikhKishk.Audio60204.PlaylistManager.broadcast.ERROR";

    /**
     * Carries a PlaylistStatus name on ERROR and PLAYLIST_NOT_LOADED broadcasts. The broadcasts
     * build their keys from literal strings equal to these constants, so both must stay in step.
     */
    public static final String EXTRA_STATUS =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixronia.CheikhKishk.PlaylistManager.extra.PLAYLIST_ID";

   /**
    * Reads the status that setStatus persisted, so any component with a context can check
    * progress; it returns UNKNOWN when nothing has been stored. A stored string that names no
    * PlaylistStatus constant would make valueOf throw IllegalArgumentException.
    */
   static PlaylistStatus getStatus(ContextWrapper context) {
       PlaylistStatus result = PlaylistStatus.UNKNOWN;
       // Must equal the preferences name in setStatus, or this method would never find the stored
       // key.
       String PREFS_NAME = "com.ixronia.CheikhKishk.Audio60204.PlaylistManager";
       String key = "STATUS";

       SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                                                Context.MODE_PRIVATE);
       if (settings != null && settings.contains(key)) {
            result = PlaylistStatus.valueOf(settings.getString(key, PlaylistStatus.UNKNOWN.name()));
       }
       return result;
   }

    /**
     * The stored value outlives the service, so these checks report the last status written rather
     * than whether a worker is running. Any other status, including UNKNOWN, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public Audio60204_PlaylistManager() {
        super("Audio60204_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks a pending or running load cancelled, but leaves a save alone while the status is
     * SAVING so the write is not cut off. A pending or running expand is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        // cancel
        if (status != PlaylistStatus.SAVING &&
            storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcast;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored first, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                                 86400000L);

                // A null or empty filename skips loading and broadcasts ERROR_LOADING; for null,
                // the error broadcast carries no filename extra.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist result = loadPlaylist(fileName, maxAgeMillisecs);
                    // Checked after loadPlaylist returns. The flag, a cancelled storage task or a
                    // builder left cancelled by an expand all discard the result and overwrite
                    // whatever status loadPlaylist set, even FRESH, with CANCELLED_LOADING.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (result != null) {
                        if (result != null) { // should always be non-null
                            broadcast = new Intent();
                            broadcast.setAction("com.ixronia.CheikhKishk.Audio60204.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory("android.intent.category.DEFAULT");
                            // Assigned before sendBroadcast, so the playlist is already available
                            // from getCurrentPlaylist when the broadcast, which carries only the
                            // filename, goes out.
                            currentPlaylist = result;
                            broadcast.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME",
                                    fileName);
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        // not found, stale or unreadable: broadcast the failure
                        broadcast = new Intent();
                        // The STATUS extra holds what loadPlaylist last set, for example STALE
                        // when the stored copy is older than the maximum age, or NOT_FOUND, or
                        // ERROR_LOADING.
                        broadcast.setAction("com.ixronia.CheikhKishk.Audio60204.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS",
                                           status.name());
                        broadcast.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME",
                                fileName);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist result = null;

                // Local copy of the static field, so the build works from one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist p = currentPlaylist;

                if (p != null) {
                    final String playlistId = p.getId();

                    // Each id defaults to 0 when absent, which names no resource, so all four
                    // extras must be passed for getStringArray to find the arrays.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // False when the filename is the empty string. A null filename still passes
                    // here, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(fileName)) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The flag is checked only here, before the build; a cancel during the build
                    // is seen through the builder's state below.
                    if (cancelled) {
                        // if it was cancelled very late
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    } else if (p != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building, so a cancel request can reach
                            // it mid-build. The new playlist keeps the current id, title and
                            // description and takes its tracks from the four arrays.
                            expander = new PlaylistBuilder(p.getId(), p.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(
                                        descriptionsResId);
                                String[] types = resources.getStringArray(trackTypesResId);
                                result = expander.description(p.getDescription()).tracks(files,
                                        titles,
                                        descriptions,
                                        types).build();
                            }
                        }
                    }
                    // Cancellation wins: a playlist returned by a cancelled builder is discarded,
                    // and CANCELLED_EXPANDING is broadcast with the old id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (result != null) { // should always be non-null
                            broadcast = new Intent();
                            broadcast.setAction(
                                    "com.ixronia.CheikhKishk.Audio60204.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, which carries only the id, so the
                            // expanded playlist is already current when the broadcast is sent.
                            currentPlaylist = result;
                            broadcast.putExtra(
                                    "com.ixronia.CheikhKishk.PlaylistManager.extra.PLAYLIST_ID",
                                    result.getId());
                            sendBroadcast(broadcast);
                        }
                        // Runs on the same worker thread after the EXPANDED broadcast, moving the
                        // status on to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(result, fileName); // this will broadcast errors in case of failure
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so the error carries neither a
                    // filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set again inside savePlaylist. When its arguments are rejected, the
                // status moves straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each request arrives, before it is queued, so a cancel reaches a
     * task already running on the worker. The cancel Intent is still passed on and queued, where
     * onHandleIntent does nothing with it, and stopSelf asks the service to stop, which leads to
     * onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the status field, so callers set the status first. The filename and playlist id are
     * added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixronia.CheikhKishk.Audio60204.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory("android.intent.category.DEFAULT");
        broadcast.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS",
                status.name());
        if (fileName != null) {
            broadcast.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME",
                    fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Returns the stored playlist only when the file loads, the task is neither cancelled nor
     * failed, and its age is within the limit; otherwise it returns null and leaves the reason in
     * the status. A new PlaylistStorage replaces the field each time so a cancel targets this
     * load. Example: with the 86400000 ms default and a timestamp 90000000 ms before now, the age
     * exceeds the limit and the status becomes STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;

        storage = new PlaylistStorage();

        if (storage != null) {
            // FileNotFoundException is caught before IOException because it is a subclass; in the
            // other order the second handler would be unreachable and the code would not compile.
            try {

                // Taken before load, so the time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (storage.isCancelled() || storage.isFailed()) {
                    // loading was cancelled or failed, so there is nothing to return
                    setStatus(storage.isFailed() ? PlaylistStatus.ERROR_LOADING
                            : PlaylistStatus.CANCELLED_LOADING);
                } else {
                    long age = now - storage.timestamp;
                    // A negative age means a timestamp later than now, which is also treated as
                    // stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }


    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast. Otherwise it writes through a new PlaylistStorage, then sets SAVED and broadcasts
     * PLAYLIST_SAVED with the filename; an IOException ends in ERROR_SAVING instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = true;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field while writing; onDestroy skips cancelling it as long as the status
            // is SAVING.
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast that the playlist was saved
                    Intent broadcast = new Intent();
                    broadcast.setAction(
                            "com.ixronia.CheikhKishk.Audio60204.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(
                            "com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    ok = false;
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else {
            ok = false;
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated before the preferences, so broadcastError sees the new value at once.
     * commit writes synchronously, so getStatus callers see the change as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        // Must match the name read in getStatus.
        String PREFS_NAME = "com.ixronia.CheikhKishk.Audio60204.PlaylistManager";
        String key = "STATUS";
        this.status = status;
        SharedPreferences settings = getSharedPreferences(
                PREFS_NAME,
                MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

}
