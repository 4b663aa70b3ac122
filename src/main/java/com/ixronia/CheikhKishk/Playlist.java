/*
 * Holds a screen's track list, a play order over it and its playback settings. The constructor
 * builds order as 0..n-1 from the items. shuffle() reorders it and setPlaylistMode(SEQUENTIAL)
 * rebuilds it, while next() and previous() step through order, not through the list, to pick
 * currentIndex. currentIndex is -1 until it is set, and getItem returns null for any index outside
 * the list, so asking for the current item with no current track gives null.
 */
package com.ixronia.CheikhKishk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one screen with the current track, the play order and the player state that its
 * rows show. The id is the playlist's path, "AudioNNNNN/playlist_...", whose first part names the
 * asset folder. The activity and AudioService act on the same instance.
 */
public class Playlist {
    private final String id;
    private final String title;
    private final String description;
    /**
     * The list passed in is held as is, not copied. order is sized to it only in the constructor
     * and on SEQUENTIAL, so the list must keep its length between those points.
     */
    private final List<AudioItem> items;
    final ExpandMode expandMode;
    final String activityClassName;
    /** Item indexes in play order: in list order, or shuffled. */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * -1 means no current track, and setCurrentIndex stores any value without a range check.
     */
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String title, String description, List<AudioItem> items,
             ExpandMode expandMode, String activityClassName) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.items = items;
        this.expandMode = expandMode;
        this.activityClassName = activityClassName;
        resetOrder();
    }

    /** True when the track arrays hold a PLAYLIST entry, which only expanding can fill in. */
    public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        String[] types = context.getResources().getStringArray(typesArrayId);
        String[] files = context.getResources().getStringArray(filesArrayId);
        // The loop stops at the shorter of the two arrays, and files is read only for its length.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.valueOf(types[i]) == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** Kept as the screens call it before comparing playlists; there is nothing to log. */
    public static void logState() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The asset folder: the part of the id before '/', or "" when there is none. */
    public String getFolder() {
        // Example: "Audio60109/playlist_main" gives "Audio60109", while a null id or an id without
        // '/' gives "".
        int slash = id == null ? -1 : id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        // Because of the -1 check, no row counts as current when there is no current track, even
        // though currentIndex is then also -1.
        return index != -1 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Only the first match is returned, and AudioItem.isSame decides what counts as equal.
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            String itemUri = items.get(i).getUri();
            // Items with a null uri never match, so a null argument returns -1.
            if (itemUri != null && itemUri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Moves to the track before the current one in play order, wrapping to the last. */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        // Example: with order [2, 0, 1] and currentIndex 2, position is -1 and wraps to the last
        // entry, track 1. A currentIndex of -1 is not in order, so indexOf gives -1 and position
        // -2, which also lands on the last track.
        int position = order.indexOf(Integer.valueOf(currentIndex)) - 1;
        if (position < 0) {
            position = order.size() - 1;
        }
        currentIndex = order.get(position).intValue();
    }

    /**
     * Moves to the next track in play order. Past the last one a user's tap wraps to the first,
     * and so does a track's end under ALL_TRACKS; otherwise nothing moves and it returns false.
     */
    public boolean next(AdvanceType type) {
        if (items.isEmpty()) {
            return false;
        }
        // With currentIndex -1, indexOf gives -1 and position 0, so the first track in play order
        // is chosen.
        int position = order.indexOf(Integer.valueOf(currentIndex)) + 1;
        if (position >= order.size()) {
            // Example: with order [2, 0, 1] and currentIndex 1, position 3 is past the end.
            // AUTOMATIC with repeat OFF or ONE_TRACK returns false and stays on track 1, while any
            // other advance type wraps to track 2.
            if (type == AdvanceType.AUTOMATIC && repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = 0;
        }
        currentIndex = order.get(position).intValue();
        return true;
    }

    /** Draws a new play order; the rows keep their places. */
    public void shuffle() {
        // The shuffle happens in place. currentIndex still names the same track, so play goes on
        // from that track's new place in the order.
        Collections.shuffle(order);
    }

    private void resetOrder() {
        order.clear();
        for (int i = 0; i < items.size(); i++) {
            order.add(Integer.valueOf(i));
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        // SEQUENTIAL restores list order, but SHUFFLE does not shuffle on its own, so callers call
        // shuffle() themselves, as PlaylistBuilder does.
        if (mode == PlaylistMode.SEQUENTIAL) {
            resetOrder();
        }
        playlistMode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /** The same playlist, maybe another instance of it: the ids match. */
    public boolean isSamePlaylist(Playlist other) {
        // A null id never matches, not even another null id.
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * Package-only access to the list itself, which PlaylistStorage walks when it saves.
     */
    List<AudioItem> getItems() {
        return items;
    }
}
