/*
 * Saves one playlist as a JSON object in a private app file and reads it back in two steps. load()
 * reads the whole file, parses it and keeps the object and its timestamp, so a caller can judge
 * how fresh it is before readPlaylist() turns the object into a Playlist. save() writes the
 * playlist given to the constructor. Both methods move the public state through RUNNING to DONE or
 * FAILED by way of finish().
 */
package com.ixronia.CheikhKishk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON in the app's private files, and loads it back. load() reads the file
 * and its save time; readPlaylist() then builds the playlist, so a stale file is never parsed
 * into one. A missing file throws FileNotFoundException from load().
 */
public class PlaylistStorage {
    /** When the loaded file was saved, in epoch milliseconds. */
    public long timestamp;
    /** Set to CANCELLED from the main thread. */
    public volatile TaskState state = TaskState.PENDING;
    /**
     * Only the saving constructor sets it.
     */
    private Playlist playlist;
    /**
     * The parsed file, kept between load() and readPlaylist(). It is null until a load succeeds.
     */
    private JSONObject json;

    /** For loading. */
    public PlaylistStorage() {
    }

    /** For saving the given playlist. */
    public PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    public void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        // A missing file makes openFileInput throw before the try, so state stays RUNNING and the
        // exception passes to the caller.
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            // timestamp is the only key that load() reads, so a file without it fails here as a
            // JSONException.
            timestamp = json.getLong("timestamp");
            finish(TaskState.DONE);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            // Parse errors reach the caller as an IOException with the JSONException as its cause.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /** The playlist of the loaded file, or null when none was loaded. */
    public Playlist readPlaylist(Context context) {
        if (json == null) {
            return null;
        }
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject t = tracks.getJSONObject(i);
                // The per-track title and description use optString with no default, so an absent
                // key gives an empty string, not null. uri and type must be present.
                items.add(new AudioItem(t.getString("uri"), t.optString("title"),
                        t.optString("description"), TrackType.valueOf(t.getString("type"))));
            }
            // Here the defaults are null, which matches save() leaving null fields out through
            // putOpt.
            Playlist plist = new Playlist(json.getString("id"), json.optString("title", null),
                    json.optString("description", null), items,
                    ExpandMode.valueOf(json.getString("expandMode")),
                    json.optString("activityClassName", null));
            // The modes are set after construction. SEQUENTIAL rebuilds the order, and SHUFFLE
            // keeps list order because no shuffle() follows.
            plist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
            plist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            return plist;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            return null;
        }
    }

    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            // The whole object is built before the file is opened, so a JSON failure leaves any
            // earlier file untouched.
            JSONObject out = new JSONObject();
            out.put("id", playlist.getId());
            // putOpt skips null values, so a missing title or description is left out of the file.
            out.putOpt("title", playlist.getTitle());
            out.putOpt("description", playlist.getDescription());
            out.put("expandMode", playlist.expandMode.name());
            out.putOpt("activityClassName", playlist.activityClassName);
            out.put("playlistMode", playlist.getPlaylistMode().name());
            out.put("repeatMode", playlist.getRepeatMode().name());
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getItems()) {
                tracks.put(new JSONObject().put("uri", item.getUri())
                        .putOpt("title", item.getTitle())
                        .putOpt("description", item.getDescription())
                        .put("type", item.getTrackType().name()));
            }
            out.put("tracks", tracks);
            // The save time in epoch milliseconds, which load() reads back as timestamp. save()
            // itself does not set this object's timestamp field.
            out.put("timestamp", System.currentTimeMillis());
            // MODE_PRIVATE replaces the file's earlier contents.
            OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                os.write(out.toString().getBytes("UTF-8"));
            } finally {
                os.close();
            }
            finish(TaskState.DONE);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            throw new IOException(e);
        }
    }

    /** A cancel that came in meanwhile stays. */
    private synchronized void finish(TaskState end) {
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }
}
