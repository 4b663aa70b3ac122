/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, and reports
 * each outcome by broadcast. Requests arrive as intents with a LOAD, EXPAND, SAVE or CANCEL
 * action, and onHandleIntent handles them one at a time. CANCEL is also caught earlier in
 * onStartCommand, on the main thread, so it can flag work that is already running. LOAD reads a
 * file through PlaylistStorage into the static currentPlaylist; EXPAND fills that same playlist
 * with tracks from string-array resources through PlaylistBuilder and may save it; SAVE writes
 * currentPlaylist. EXPAND and SAVE therefore need a prior LOAD or setPlaylist call, and every
 * status change is also committed to private shared preferences so other components can poll
 * readStatus.
 */
package com.ixronia.CheikhKishk;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio60109_PlaylistManager extends IntentService {
 	
    /**
     * Action and broadcast names use this audio-specific prefix, so each playlist manager's
     * requests and replies stay separate even though the extras keys are common.
     */
    private static final String PKG_AUDIO_60109 =
            "com.ixronia.CheikhKishk.Audio60109";

    /**
     * Every broadcast below is sent with CATEGORY_DEFAULT, so a receiver's intent filter must list
     * that category to match.
     */
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED    =
            PKG_AUDIO_60109 + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED=
            PKG_AUDIO_60109 + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED   =
            PKG_AUDIO_60109 + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED     =
            PKG_AUDIO_60109 + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_ERROR           =
            PKG_AUDIO_60109 + ".PlaylistManager.broadcast.ERROR";

    private static final String PKG_PLAYLIST_MANAGER =
            PKG_AUDIO_60109 + ".PlaylistManager";

    // Extras are shared by all playlist managers and carry no audio prefix
    private static final String PKG_EXTRAS =
            "com.ixronia.CheikhKishk.PlaylistManager";

    /**
     * EXTRA_STATUS carries PlaylistStatus.name(), which receivers can turn back into the enum with
     * valueOf.
     */
    public static final String EXTRA_STATUS         = PKG_EXTRAS + ".extra.STATUS";
    public static final String EXTRA_FILENAME       = PKG_EXTRAS + ".extra.FILENAME";
    /**
     * LOAD treats a stored playlist older than this many milliseconds as stale; a value of zero or
     * less turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            PKG_EXTRAS + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID    = PKG_EXTRAS + ".extra.PLAYLIST_ID";
    
    /**
     * These ids are read only by EXPAND and must each name a string-array resource; the default of
     * 0, used when an extra is missing, names no resource.
     */
    public static final String EXTRA_FILES_RES_ID   = PKG_EXTRAS + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID  = PKG_EXTRAS + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            PKG_EXTRAS + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            PKG_EXTRAS + ".extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; a missing (null) filename still
     * passes that check, and savePlaylist then reports ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            PKG_EXTRAS + ".extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_LOAD    = PKG_PLAYLIST_MANAGER + ".action.LOAD";
    private static final String ACTION_EXPAND  = PKG_PLAYLIST_MANAGER + ".action.EXPAND";
    private static final String ACTION_SAVE    = PKG_PLAYLIST_MANAGER + ".action.SAVE";
    private static final String ACTION_CANCEL  = PKG_PLAYLIST_MANAGER + ".action.CANCEL";

    /**
     * The status is kept in its own preferences file under the single key STATUS, stored as the
     * enum constant's name.
     */
    private static final String SHARED_PREFS_FILENAME = PKG_PLAYLIST_MANAGER;

    private static final String PREFS_STATUS  = "STATUS";

    /**
     * These fields are written on the worker thread and read on the main thread in onStartCommand
     * and onDestroy, so volatile makes each write visible across both threads.
     */
    private volatile boolean                      cancelled;
    private volatile PlaylistStorage              playlistStore;
    private volatile PlaylistBuilder              playlistExpander;
    /**
     * Mirrors the last value passed to setStatus; broadcasts report it and onDestroy checks it to
     * leave a running save alone.
     */
    private volatile PlaylistStatus status        = PlaylistStatus.UNKNOWN;

                    /**
                     * Static so the playlist outlives each service instance, because an
                     * IntentService stops itself once its queue is empty; holds the last loaded or
                     * expanded playlist that EXPAND and SAVE work on.
                     */
                    private static Playlist currentPlaylist;
                    static Playlist getPlaylist()    { return currentPlaylist; }
                    static void     setPlaylist(Playlist plist) { currentPlaylist = plist; }
                   
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = ctx.getSharedPreferences(SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if (settings != null && settings.contains(PREFS_STATUS)) {
            String strStatus = settings.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(strStatus);
        }

        return status;
    }

              
    public Audio60109_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio60109_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
            
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL can reach a LOAD or EXPAND
     * that is blocking the worker: it flags the service, marks the storage task cancelled, cancels
     * the builder and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on and queued; onHandleIntent then
        // ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
	// A load or expansion that is still pending or running is cancelled on destroy, but a storage
	// task is left untouched while the status is SAVING.
	if (status          != PlaylistStatus.SAVING && 
            playlistStore    != null && (playlistStore.isRunning()    || playlistStore.isPending()   )) {
            playlistStore.state = TaskState.CANCELLED;
	}
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
      
    @Override
    protected void onHandleIntent(Intent intent) {
               if (intent != null) {
            final String action = intent.getAction();
            // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, used when the intent
            // has no EXTRA_MAX_AGE_MILLISECS.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String  strFilename = null;
                long    lAge        = 24 * 60 * 60 * 1000; // In milliseconds, default age = 1 day
                strFilename = intent.getStringExtra(EXTRA_FILENAME);
                lAge        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, lAge);
                // A null or empty filename gives ERROR_LOADING; the error broadcast includes
                // EXTRA_FILENAME only when the name is empty rather than null.
                if (strFilename != null && !"".equals(strFilename)) {
                    Playlist plist = loadPlaylist(strFilename, lAge);
                                     
                    // A cancel can arrive through onStartCommand while loadPlaylist blocks, so it
                    // is checked afterwards and overrides whatever status loadPlaylist set.
                    if (cancelled || playlistStore != null && playlistStore.isCancelled() ||
                        playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(strFilename, null);
                        return;
                    }
                                     
                    if (plist != null) {
                        if (plist != null) {
                            final Intent bcast_intent = new Intent();
                            bcast_intent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast, so a receiver
                            // calling getPlaylist finds it.
                            currentPlaylist = plist;
                            bcast_intent.putExtra(EXTRA_FILENAME, strFilename);
                            sendBroadcast(bcast_intent);
                        }
                    } else {
                        // The status sent here is the one loadPlaylist left, for example STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        final Intent bcast_intent = new Intent();
                        bcast_intent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcast_intent.putExtra(EXTRA_STATUS, status.name());
                        bcast_intent.putExtra(EXTRA_FILENAME, strFilename);
                        sendBroadcast(bcast_intent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(strFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on currentPlaylist; when none is set it reports ERROR_EXPANDING
                // with an error broadcast that carries only the status.
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist plist = null;                
                
		plist = currentPlaylist;
                String              playlistId = null;
                int                 filesResId = 0;
                int                 titlesResId = 0;
                int                 descsResId = 0;
                int                 trackTypesResId = 0;
                String              filename = null;
                boolean             saveAfterExpanding = false;
                if (plist != null) {
                    // The id is captured now so that later error broadcasts can still name the
                    // playlist after plist is replaced or cleared.
                    playlistId = plist.getId();
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    saveAfterExpanding     = !"".equals(filename) && 
                                     intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
                    plist = null;
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Checked before any resources are read, so a cancel that came in during an
                // earlier request stops this one at once.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plist.getId());
                    plist = null;
                    return;
                } else if (plist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The builder is kept in a field so onStartCommand or onDestroy can cancel
                        // it mid-build; it starts from the current id and title, and the
                        // description is copied over.
                        playlistExpander = new PlaylistBuilder(plist.getId(), plist.getTitle());
                        if (playlistExpander != null) {
                            String arrFiles[]         = res.getStringArray(filesResId);
                            String arrTitles[]        = res.getStringArray(titlesResId);
                            String arrDescriptions[]  = res.getStringArray(descsResId);
                            String arrTrackTypes[]    = res.getStringArray(trackTypesResId);
                            plist = playlistExpander.description(plist.getDescription())
                                    .tracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes)
                                    .build();
                        } else {
                            plist = null;
                        }
                    } else {
                        plist = null;
                    }
                }
                // A cancel during the build wins over any playlist it produced, and the error
                // names the playlist by the id captured earlier.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                                    
		} else if (plist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                                    
                    if (plist != null) {
                        final Intent bcast_intent = new Intent();
                        bcast_intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the loaded one before the broadcast, so a
                        // later SAVE writes the expanded version.
                        currentPlaylist = plist;
                        bcast_intent.putExtra(EXTRA_PLAYLIST_ID, plist.getId());
                        sendBroadcast(bcast_intent);
                    }
                                    
		    // The save runs on the same worker thread after the EXPANDED broadcast, so the status
		    // then moves on to SAVING and then SAVED or ERROR_SAVING.
		    if (saveAfterExpanding) {
                        savePlaylist(plist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
		// Writes whatever currentPlaylist holds; savePlaylist sets SAVING again and reports the
		// result.
		savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns the playlist only when the storage load neither failed nor was cancelled and the
     * stored timestamp is within lAge of the load start. For example, with lAge 86,400,000 and a
     * timestamp 90,000,000 ms before the start, the status becomes STALE and null is returned. A
     * timestamp after the start (negative difference) is stale too.
     */
    private Playlist loadPlaylist(String strFilename, long lAge) {
        Playlist        plist = null;
        
	playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Taken before load so the age is measured from when the request began, not from
                // when reading finished.
                long lLoadTS = System.currentTimeMillis();
                playlistStore.load(this, strFilename);
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    plist = null;
                    setStatus(playlistStore.isFailed() ? PlaylistStatus.ERROR_LOADING
                            : PlaylistStatus.CANCELLED_LOADING);
                } else {
                    long lTimeDiff = lLoadTS - playlistStore.timestamp;
                    if (lAge > 0 && (lTimeDiff < 0 || lTimeDiff > lAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set even if readPlaylist returns null, and the caller then
                        // sends NOT_LOADED with that status.
                        plist = playlistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return plist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
     * broadcast, as does an IOException. Success sends PLAYLIST_SAVED with the filename and
     * returns before that error path.
     */
    private void savePlaylist(Playlist plist, String filename) {
        if (plist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The storage task is kept in the shared field so onStartCommand can mark it
            // cancelled; onDestroy spares it because the status is SAVING.
            playlistStore = new PlaylistStorage(plist);
            if (playlistStore == null) return;
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent bcast_intent = new Intent();
                bcast_intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
                bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
                bcast_intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bcast_intent);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and commits the preference, which writes synchronously, so readStatus in
     * any component returns the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences settings =
                getSharedPreferences(SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Always carries the current status name so receivers can tell the failure kind apart; the
     * filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent bcast_intent = new Intent();
        bcast_intent.setAction(BROADCAST_ACTION_ERROR);
        bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
        bcast_intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcast_intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bcast_intent);
    }
    
}
