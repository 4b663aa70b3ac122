/*
 * Plays one track at a time on a single MediaPlayer, moved by the action intents that arrive in
 * onStartCommand. play() releases any old player, points the playlist at the new index and
 * prepares asynchronously; onPrepared starts playback, and onCompletion repeats, advances or
 * stops. Every state change goes through setState, which copies the state into the playlist and
 * broadcasts it within this package. Position, duration and seeking work only while a track is
 * prepared.
 */
package com.ixronia.CheikhKishk;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the Playlist a screen hands over, on one MediaPlayer. Screens bind to it
 * and start it with the PLAY, PAUSE, STOP, PREVIOUS and NEXT actions; it keeps the playlist's
 * current index and player state up to date and broadcasts each change.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.ixronia.CheikhKishk.audio.action.";
    static final String ACTION_PLAY = ACTION + "PLAY";
    static final String ACTION_PAUSE = ACTION + "PAUSE";
    static final String ACTION_STOP = ACTION + "STOP";
    static final String ACTION_PREVIOUS = ACTION + "PREVIOUS";
    static final String ACTION_NEXT = ACTION + "NEXT";
    static final String EXTRA_TRACK_INDEX = "com.ixronia.CheikhKishk.extra.TRACK_INDEX";
    private static final String BROADCAST = "com.ixronia.CheikhKishk.broadcast.";
    private static final String EXTRA = "com.ixronia.CheikhKishk.extra.";

    /**
     * Null when nothing is loaded and after stop, error or destroy; each play() replaces it with a
     * fresh instance.
     */
    private MediaPlayer player;
    private Playlist playlist;
    /**
     * Stays set after stop or error, so isIdle turns false for good once any track has been
     * loaded.
     */
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    private boolean autoResume;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing except return.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            // Resumes only when paused and the request names no track or the current one. For
            // example, paused on index 2, PLAY with 2 or -1 resumes, while PLAY with 3 restarts at
            // track 3.
            if (state == PlayerState.Paused && player != null
                    && (index == -1 || (playlist != null && playlist.isCurrentIndex(index)))) {
                player.start();
                setState(PlayerState.Playing);
            } else if (playlist != null) {
                // -1 keeps the playlist's position; a current index of -1 becomes 0, so a playlist
                // that has not started plays from its first track.
                play(index == -1 ? Math.max(playlist.getCurrentIndex(), 0) : index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // PAUSE is ignored in every state but Playing, so a pause sent while Preparing is
            // dropped.
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            releasePlayer();
            setState(PlayerState.Stopped);
        } else if (ACTION_NEXT.equals(action) && playlist != null) {
            // The playlist is moved first and play() then loads whatever index it now reports;
            // play() does nothing if that index gives no item.
            playlist.next(AdvanceType.MANUAL);
            play(playlist.getCurrentIndex());
        } else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
            playlist.previous();
            play(playlist.getCurrentIndex());
        }
        // The system does not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void play(int index) {
        AudioItem item = playlist.getItem(index);
        // When the playlist gives no item, the current player, item and state stay as they were.
        if (item == null) {
            return;
        }
        // The old player is released before a new one is made, so at most one exists at a time.
        releasePlayer();
        playlist.setCurrentIndex(index);
        // currentItem is set before setState(Preparing), whose NOW_PLAYING_TEXT broadcast reads
        // it.
        currentItem = item;
        sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        setState(PlayerState.Preparing);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                // Asset tracks are opened under the playlist's folder: folder "talks" with uri
                // "a.mp3" opens "talks/a.mp3", and an empty folder opens the uri as it is.
                AssetFileDescriptor fd = getAssets().openFd(
                        folder.length() == 0 ? item.getUri() : folder + "/" + item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // Closing the descriptor after setDataSource returns is allowed, because the
                // player keeps its own reference.
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // Returns at once; playback begins in onPrepared, or onError reports a failure.
            player.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be opened ends in Stopped plus an ERROR broadcast carrying the
            // exception text.
            fail(e.toString());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // ONE_TRACK replays the same index without asking the playlist to advance.
        if (playlist != null && playlist.getRepeatMode() == RepeatMode.ONE_TRACK) {
            play(playlist.getCurrentIndex());
        } else if (playlist != null && playlist.next(AdvanceType.AUTOMATIC)) {
            play(playlist.getCurrentIndex());
        } else {
            releasePlayer();
            setState(PlayerState.Stopped);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("Playback error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and move to the next track.
        return true;
    }

    private void fail(String message) {
        releasePlayer();
        setState(PlayerState.Stopped);
        Intent intent = new Intent(BROADCAST + "ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState newState) {
        state = newState;
        // The playlist's copy of the state is kept in step with this field; updatePlaylist does
        // the same for a playlist handed over later.
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        if (newState == PlayerState.Preparing) {
            Intent text = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
            text.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
            sendBroadcast(text);
        }
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        // PLAYER_TYPE is always 0 from this service.
        intent.putExtra(EXTRA + "PLAYER_TYPE", 0);
        sendBroadcast(intent);
    }

    /** Only to this app's receivers, which the screens register without an export flag. */
    @Override
    public void sendBroadcast(Intent intent) {
        // Every broadcast this service sends passes through here, so each one gets the DEFAULT
        // category and setPackage limits it to this app.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        super.sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Brings a playlist just handed over up to the player's state. */
    public void updatePlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPrepared() {
        // Only Playing and Paused count, so getPosition and getDuration return -1 and seekTo does
        // nothing while Preparing or Stopped.
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /** Nothing has been loaded yet. */
    public boolean isIdle() {
        return currentItem == null;
    }

    public boolean isActive() {
        return !isIdle();
    }

    /** The current track is read from a URL rather than the app's assets. */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset();
    }

    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (isPrepared()) {
            player.seekTo(position);
            // Carries the requested position and is sent right after the seek is asked for.
            Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    /** The current track's title, else its uri, else "". */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        String title = currentItem.getTitle();
        if (title != null && title.length() > 0) {
            return title;
        }
        return currentItem.getUri() == null ? "" : currentItem.getUri();
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public RepeatMode getRepeatMode() {
        // Without a playlist the service reports OFF here and SEQUENTIAL for the playlist mode.
        return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
    }

    public PlaylistMode getPlaylistMode() {
        return playlist == null ? PlaylistMode.SEQUENTIAL : playlist.getPlaylistMode();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
