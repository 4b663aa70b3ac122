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
 * Responsible for managing Playlist instances.
 * This includes loading a Playlist file into memory, expanding it and saving it back to a file.
 */
public class Audio60200_PlaylistManager extends IntentService {
    // Broadcast actions.
    public static final String BROADCAST_ERROR = "com.ixronia.CheikhKishk.Audio60200." +
            "PlaylistManager.broadcast.ERROR";
    /**
     * Action and broadcast names carry this class's prefix, but the extra keys below do not, so
     * receivers read the same extra keys from either manager.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixronia.CheikhKishk." +
            "Audio60200.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixronia.CheikhKishk." +
            "Audio60200.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixronia.CheikhKishk." +
            "Audio60200.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixronia.CheikhKishk." +
            "Audio60200.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Request actions.
     * Each action updates the status, which is also saved to SharedPreferences.
     * LOAD, SAVE and EXPAND end with a broadcast.
     *
     * CANCEL
     * Sets the cancel flag and cancels any running file or expand operation.
     *
     * LOAD
     * Loads the Playlist from the file given by INPUT_FILENAME into memory.
     *
     * SAVE
     * Saves the Playlist in memory to the file given by INPUT_FILENAME.
     *
     * EXPAND
     * Expands the Playlist in memory using string arrays from resources and, if requested,
     * saves it afterwards.
     */

    public static final String ACTION_LOAD = "com.ixronia.CheikhKishk.Audio60200." +
            "PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixronia.CheikhKishk.Audio60200." +
            "PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixronia.CheikhKishk.Audio60200." +
            "PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixronia.CheikhKishk.Audio60200." +
            "PlaylistManager.action.CANCEL";

    /**
     * Name of the playlist file, given as a String extra.
     */

    public static final String INPUT_FILENAME = "com.ixronia.CheikhKishk." +
            "PlaylistManager.extra.FILENAME";

    /**
     * Playlist ID, included in broadcasts after expanding and in error broadcasts.
     */
    public static final String PLAYLIST_ID = "com.ixronia.CheikhKishk." +
            "PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Status name, included in error and not-loaded broadcasts.
     */
    private static final String STATUS = "com.ixronia.CheikhKishk.PlaylistManager.extra.STATUS";

    /**
     * Playlist currently held in memory.
     */
    private static Playlist currentPlaylist;
    /**
     * Status is stored in a file named for this class, so each manager keeps its own status.
     * readStatus and setStatus must use this name and the "STATUS" key.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.ixronia.CheikhKishk." +
            "Audio60200.PlaylistManager";

    /**
     * Reads and writes the playlist file.
     */
    private volatile PlaylistStorage fileStore;
    /**
     * Expands the current playlist.
     */
    private volatile PlaylistBuilder expander;

    // Set when a CANCEL intent is received.
    private volatile boolean cancelled;
    // Status of the last operation; also saved to SharedPreferences.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name labels the worker thread that handles intents one at a time, in arrival order.
     */
    public Audio60200_PlaylistManager() {
        super("Audio60200_PlaylistManager");
    }

    /**
     * Returns the current Playlist, which may have been loaded but not expanded.
     * @return The current Playlist, which may have been loaded but not expanded.
     */
    static Playlist getCurrentPlaylist() {
        // The playlist is static, so it outlives any one service instance in the process. It is
        // read and replaced through these accessors without locking.
        return currentPlaylist;
    }

    /**
     * Returns a playlist only for a fresh file that was read. Returns null on cancel, failure,
     * stale, missing or unreadable files. Status is set in every case.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {

        // Define Playlist objects and initialise.
        Playlist playlist = null;

        // Initialise file operation object.
        fileStore = new PlaylistStorage();

        // Abort if object not initialised else error will occur.
        if (fileStore == null) {
            return null;
        }

        // The clock is read before load, so the age is measured from when the read started.
        try {
            // Load from file.
            long now = System.currentTimeMillis();
            fileStore.load(this, fileName);

            // Return null (i.e. no playlist is loaded) if file read was cancelled or failed.
            if (fileStore.isCancelled() || fileStore.isFailed()) {
                setStatus(fileStore.isFailed() ? PlaylistStatus.ERROR_LOADING
                        : PlaylistStatus.CANCELLED_LOADING);
                return null;
            }

            // Stale-ness. The file is stale if it is older than the maximum allowed age.
            // When the maximum age is not positive, the age is not checked.
            long fileAge = now - fileStore.timestamp;
            // With the default maximum of 86400000 ms, a file written 25 hours ago has age
            // 90000000 and is stale. A future timestamp gives a negative age and is stale too. A
            // stale file is never parsed, so null is returned.
            if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
            }
            else {
                playlist = fileStore.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     *
     * @param appContext ContextWrapper used to read the app's SharedPreferences.
     * @return PlaylistStatus value as per the last operation.
     */
    static PlaylistStatus readStatus(ContextWrapper appContext) {

        final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        PlaylistStatus status;

        // Fetch K-V values from private storage of the app.
        SharedPreferences preferences = appContext.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        status = defaultStatus;

        // Empty (non-null) preferences is assumed by if test below, so null is checked first.
        if (preferences != null && preferences.contains("STATUS")) {
            String statusName = preferences.getString("STATUS", defaultStatus.name());
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name, so this key must only hold names written by setStatus.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING. Success gives SAVED and a
     * broadcast carrying the filename. An IOException gives ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Don't proceed if playlist or filename is invalid.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Initialise/update status.
        setStatus(PlaylistStatus.SAVING);

        // Attempt to save data.
        fileStore = new PlaylistStorage(playlist);
        if (fileStore == null) {
            return;
        }
        // Status stays SAVING while save runs, which keeps onDestroy from cancelling this file
        // store.
        try {
            fileStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // Broadcast a success message.
            Intent playlistSavedIntent = new Intent();
            playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistSavedIntent.putExtra(INPUT_FILENAME, filename);
            sendBroadcast(playlistSavedIntent);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Get here only if IOException happens above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the new status, presumably after some ongoing or a new operation started or completed.
     * There is just one status at any particular time.
     * @param newStatus New status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Update the volatile member field.
        status = newStatus;

        // Save to SharedPreferences so that other components can read about it.
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }
        editor.putString("STATUS", status.name());
        // commit() writes before returning, so readStatus in any component sees the new value once
        // setStatus ends.
        editor.commit();

    }

    /**
     * Broadcasts an error message.
     *
     * @param filename    The filename that was requested to be operated on. Can be null.
     * @param playlistId If playlistID was intended, put its value here. Can be null.
     */
    private void broadcastError(String filename, String playlistId) {
        // The filename and playlist id extras are added only when non-null, so receivers must
        // handle their absence. The status extra is always present.
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is read from the field, so callers run setStatus before broadcastError
        // to report the right reason.
        errorIntent.putExtra(STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(INPUT_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * Determines whether this service is currently executing the EXPAND operation.
     * @param appContext A valid ContextWrapper with the current app including this service context.
     *                   The possible classes that can be given are the Application instance,
     *                   Activity contexts of the particular activity, and maybe Service contexts.
     * @return True if expanding, false if not.
     */
    static boolean isExpanding(ContextWrapper appContext) {
        // The status comes from SharedPreferences, not from a live service. Nothing here resets it
        // when the service stops, so it reflects the last committed value.
        return PlaylistStatus.EXPANDING == readStatus(appContext);
    }

    /**
     * Determines whether this service is currently executing the LOAD operation
     * or EXPAND operation.
     * @param appContext A valid ContextWrapper with the current app including this service context.
     *                   The possible classes that can be given are the Application instance,
     *                   Activity contexts of the particular activity, and maybe Service contexts.
     * @return True if loading, false if not.
     */
    static boolean isLoading(ContextWrapper appContext) {
        PlaylistStatus status = readStatus(appContext);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    /**
     * Determines whether this service is currently executing the SAVE operation
     * or EXPAND operation.
     * @param appContext A valid ContextWrapper with the current app including this service context.
     *                   The possible classes that can be given are the Application instance,
     *                   Activity contexts of the particular activity, and maybe Service contexts.
     * @return True if saving, false if not.
     */
    static boolean isSaving(ContextWrapper appContext) {
        PlaylistStatus status = readStatus(appContext);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }



    /**
     * Cancels any ongoing task and cleans resources.
     */
    @Override
    public void onDestroy() {
        // Cancels any ongoing file operation, unless saving.
        if (status != PlaylistStatus.SAVING && fileStore != null
                && (fileStore.isPending() || fileStore.isRunning())) {
            // The file store is stopped by setting its state directly. A save in progress, shown
            // by status SAVING, is left to finish.
            fileStore.state = TaskState.CANCELLED;
        }

        // Cancels any ongoing expand operation.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Performs the action as indicated by the intent.
     * Broadcasts a message with appropriate status.
     * Sets status at appropriate points.
     * @param intent Using the supported actions.
     *  Supported Actions are:
     *   ACTION_LOAD: Loads a Playlist from the specified file into memory.
     *   ACTION_SAVE: Saves the Playlist in memory to disk.
     *   ACTION_EXPAND: Replaces the playlist in memory with an expanded one.
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Validate input params.
        if (intent == null) {
            return;
        }

        // Parse action and other relevant info.
        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            /**************************************************************************************
             BLOCK_LOAD
             **************************************************************************************/

            setStatus(PlaylistStatus.LOADING);

            // Load playlist from disk.
            String filename = intent.getStringExtra(INPUT_FILENAME);
            // The default is 24 × 60 × 60 × 1000 = 86400000 ms, i.e. 24 hours. Zero or a negative
            // value turns the age check off.
            long expirationMillis = intent.getLongExtra(
                    "com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist loadedPlaylist = loadPlaylist(filename, expirationMillis);

            // Abort if loading or expanding was cancelled.
            if (cancelled || (fileStore != null && fileStore.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                // The expander test also sees an expander left from an earlier EXPAND on this
                // instance.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Broadcast success if a playlist was loaded, else only error.
            if (loadedPlaylist != null) {
                if (loadedPlaylist != null) {
                    // currentPlaylist is replaced only on success, so a failed, stale or cancelled
                    // load keeps the previous playlist.
                    Intent successIntent = new Intent();
                    successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Update the current playlist before broadcasting.
                    currentPlaylist = loadedPlaylist;
                    successIntent.putExtra(INPUT_FILENAME, filename);
                    sendBroadcast(successIntent);
                }
            }
            else {
                // Broadcast failure only.
                Intent errorIntent = new Intent();
                errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND
                // or ERROR_LOADING.
                errorIntent.putExtra(STATUS, status.name());
                errorIntent.putExtra(INPUT_FILENAME, filename);
                sendBroadcast(errorIntent);
            }

            /* END OF BLOCK_LOAD */

        }
        else if (ACTION_EXPAND.equals(action)) {
            /*************************************************************************************
            BLOCK_EXPAND
            **************************************************************************************/

            // Update status.
            setStatus(PlaylistStatus.EXPANDING);

            // Retrieve params.
            Playlist toBeExpandedPlaylist = currentPlaylist;

            // Nothing to expand.
            if (toBeExpandedPlaylist == null) {
                // The static playlist is read once into a local, so the expansion works on one
                // instance even if setCurrentPlaylist replaces it meanwhile.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // A missing id extra gives 0, and Resources.getStringArray throws
            // Resources.NotFoundException for it, so all four resource ids must be supplied.
            int filesResId = intent.getIntExtra(
                    "com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra(
                    "com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra(
                    "com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra(
                    "com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String mainPlaylistFilename = intent.getStringExtra(Audio60200_PlaylistManager.INPUT_FILENAME);
            // Only an empty filename turns saving off. With a null filename the flag is still
            // read, and savePlaylist then ends with ERROR_SAVING.
            boolean saveAfterExpanding = "".equals(mainPlaylistFilename) ? false :
                    intent.getBooleanExtra(
                            "com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

            String toBeExpandedPlaylistId = toBeExpandedPlaylist.getId();

            // Expand the Playlist.
            Resources res;
            Playlist expandedPlaylist = null;
            // Abort if cancelled.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, toBeExpandedPlaylist.getId());
                return;
            }
            else if (toBeExpandedPlaylist != null &&
                    (res = getResources()) != null) {

                // Create a Playlist expander.
                expander = new PlaylistBuilder(toBeExpandedPlaylist.getId(),
                        toBeExpandedPlaylist.getTitle());

                // Skip if the expander was not created.
                if (expander != null) {
                    // Fetch track data arrays from resources.
                    String[] files = res.getStringArray(filesResId);
                    String[] titles = res.getStringArray(titlesResId);
                    String[] descriptions = res.getStringArray(descriptionsResId);
                    String[] trackTypes = res.getStringArray(trackTypesResId);

                    // Perform the main job of expanding the playlist.
                    expandedPlaylist = expander
                            .description(toBeExpandedPlaylist.getDescription())
                            .tracks(files, titles, descriptions, trackTypes)
                            .build(); // Main job.
                }
            }

            // Report if the expander was cancelled.
            if (expander != null && expander.isCancelled()) {
                // A cancel that arrives from the main thread during expand() is reported here as
                // CANCELLED_EXPANDING, not as an error.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, toBeExpandedPlaylistId);
            }
            // Broadcast success if a playlist was expanded, else only error.
            else if (expandedPlaylist != null) {

                // EXPANDED is committed before the broadcast. If a save follows, the status moves
                // on to SAVING and then to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);

                if (expandedPlaylist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Update the current playlist before broadcasting.
                    currentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(PLAYLIST_ID, expandedPlaylist.getId());
                    sendBroadcast(expandedIntent);
                }

                // Save to disk if asked to and if the file name is not empty.
                if (saveAfterExpanding ) {
                    savePlaylist(expandedPlaylist, mainPlaylistFilename);
                }
                // Else don't touch the file.
            }
            else {
                // Close and send the error intent.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, toBeExpandedPlaylistId);
            }

            /* END OF BLOCK_EXPAND */

        }
        else if (ACTION_SAVE.equals(action)) {
            /****************************************************************************************
             BLOCK_SAVE
             ****************************************************************************************/

            // Update status.
            setStatus(PlaylistStatus.SAVING);

            // Save the current playlist to disk.
            savePlaylist(currentPlaylist,
                    intent.getStringExtra(Audio60200_PlaylistManager.INPUT_FILENAME));

            /* END OF BLOCK_SAVE */

        }
        else if (ACTION_CANCEL.equals(action)) {

            // Cancellation is handled in onStartCommand.

        }
    }

    /**
     * Handles a CANCEL intent by setting the cancel flag and cancelling any running operation.
     * @param intent The intent which is typically asking for cancellation.
     * @param flags Passed on to the superclass.
     * @param startId Passed on to the superclass.
     * @return The value returned by the superclass.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        // Should never be null but still check!
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Check action to identify the CANCEL intent.
        final String action = intent.getAction();

        // This runs on the main thread before the intent is queued, so a CANCEL reaches the
        // running operation at once instead of waiting behind it. The queued CANCEL later does
        // nothing in onHandleIntent.
        if (ACTION_CANCEL.equals(action)) {

            // The flag is never cleared. After one CANCEL, every later LOAD on this instance ends
            // as CANCELLED_LOADING and every EXPAND as CANCELLED_EXPANDING.
            cancelled = true;

            // Cancels any ongoing file IO operation.
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }

            // Cancels any ongoing expand operation.
            if (expander != null) {
                expander.cancel();
            }

            stopSelf();

        }

        return super.onStartCommand(intent, flags, startId);
    }
}
