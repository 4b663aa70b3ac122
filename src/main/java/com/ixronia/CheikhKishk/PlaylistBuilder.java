/*
 * Gathers a playlist's settings and four parallel track arrays through chained setters. build()
 * then turns each entry into an AudioItem, or a PLAYLIST entry into the REMOTE tracks of a fetched
 * .m3u list, and wraps them in a Playlist with the chosen modes. The volatile state moves from
 * PENDING to RUNNING to DONE, or to CANCELLED from any point, and once it is cancelled build()
 * returns null. build() does network I/O for PLAYLIST entries, so it belongs off the main thread.
 */
package com.ixronia.CheikhKishk;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen builds one from its track arrays with the (Context) form; a
 * playlist manager expands one with the (id, title) form on its worker thread, where build()
 * fetches each PLAYLIST entry's .m3u list and puts the tracks it names in the entry's place.
 * cancel() may come from another thread; build() checks it between entries.
 */
public class PlaylistBuilder {
    private String path;
    private String title;
    private String description;
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String activityClassName;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    /**
     * Volatile so that a cancel() from another thread is seen by the loop in build().
     */
    private volatile TaskState state = TaskState.PENDING;

    /** The form a screen uses; the tracks come from setTracks. */
    public PlaylistBuilder(Context context) {
    }

    /** The form a playlist manager uses to rebuild a loaded playlist. */
    public PlaylistBuilder(String id, String title) {
        this.path = id;
        this.title = title;
    }

    public PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public PlaylistBuilder setTracks(Context context, int filesId, int titlesId,
                                     int descriptionsId, int typesId) {
        Resources res = context.getResources();
        // The four arrays are matched by index with files as the driver. build() reads entry i of
        // every array for each file, so titles, descriptions and types need at least as many
        // entries as files.
        return tracks(res.getStringArray(filesId), res.getStringArray(titlesId),
                res.getStringArray(descriptionsId), res.getStringArray(typesId));
    }

    public PlaylistBuilder tracks(String[] files, String[] titles, String[] descriptions,
                                  String[] types) {
        // The arrays are held, not copied, so changes the caller makes before build() show up in
        // the result.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public PlaylistBuilder description(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setExpandMode(ExpandMode mode) {
        this.expandMode = mode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setActivityClassName(String name) {
        this.activityClassName = name;
        return this;
    }

    public void cancel() {
        // This only sets a flag. A fetch already under way runs to its end, and the check after it
        // then returns null.
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** The playlist, or null when cancelled. A list that can't be fetched adds nothing. */
    public Playlist build() {
        if (isCancelled()) {
            return null;
        }
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < files.length; i++) {
            if (isCancelled()) {
                return null;
            }
            TrackType type = TrackType.valueOf(types[i]);
            if (type == TrackType.PLAYLIST) {
                // The entry's file is the list's URL, and its description goes onto every fetched
                // track. The entry's title is not used.
                items.addAll(fetchList(files[i], descriptions[i]));
            } else {
                items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
            }
        }
        // Catches a cancel that came during the last fetch, before any Playlist exists.
        if (isCancelled()) {
            return null;
        }
        Playlist playlist = new Playlist(path, title, description, items, expandMode,
                activityClassName);
        playlist.setRepeatMode(repeatMode);
        // setPlaylistMode(SHUFFLE) leaves order untouched, so the shuffle() call below is what
        // draws the random order.
        playlist.setPlaylistMode(playlistMode);
        if (playlistMode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
        }
        state = TaskState.DONE;
        return playlist;
    }

    /** The REMOTE tracks of an .m3u list; "#EXTINF:length,title" names the line after it. */
    private static List<AudioItem> fetchList(String listUrl, String description) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // gives an empty list.
            URL base = new URL(listUrl);
            HttpURLConnection conn = (HttpURLConnection) base.openConnection();
            try {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String title = null;
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        // Example: "#EXTINF:183,Sermon one" sets the title to "Sermon one", and a
                        // tag with no comma sets none.
                        title = comma < 0 ? null : line.substring(comma + 1).trim();
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // A relative line resolves against the list's URL, so a bare file name
                        // points into the list's own folder, and an absolute URL stays as it is.
                        String uri = new URL(base, line).toString();
                        items.add(new AudioItem(uri, title != null ? title : uri, description,
                                TrackType.REMOTE));
                        // Reset so that a title names only the one track after its #EXTINF line.
                        title = null;
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // Clearing drops the tracks already read, so a list that fails partway adds none.
            items.clear();
        }
        return items;
    }
}
