/*
 * Drives the Audio60109 and Audio60087 playlist managers directly through Harness.deliver, using
 * each manager's static playlist as both input and output. A test sets the list, delivers an
 * EXPAND, SAVE, LOAD or CANCEL intent built from the action prefix and extra keys, then reads the
 * list back and checks readStatus. Setup serves /lists/60109.m3u with two tracks: one with a
 * relative path and one with an absolute URL. The last test checks the Playlist's own next,
 * previous and shuffle rules on an expanded list.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist managers run as the screens start them, and the playlist rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * An action name is this prefix plus EXPAND, SAVE, LOAD or CANCEL. The extra keys carry no
     * list number, so every manager reads the same keys.
     */
    private static final String MANAGER = "com.ixronia.CheikhKishk.Audio60109.PlaylistManager.action.";
    private static final String EXTRA = "com.ixronia.CheikhKishk.PlaylistManager.extra.";
    private Harness h;

    @Before
    public void start() throws Exception {
        h = new Harness();
        // The first path is relative and is expected back resolved against the local server; the
        // second is already absolute.
        h.pages.put("/lists/60109.m3u", "#EXTM3U\n#EXTINF:-1,Listed lesson A\n/audio/a.mp3\n"
                + "#EXTINF:-1,Listed lesson B\nhttp://localhost:8765/audio/b.mp3\n");
    }

    @After
    public void stop() {
        h.close();
    }

    private Intent action(String name) {
        // The intent is explicit, so deliver finds Audio60109_PlaylistManager by its class name.
        return new Intent(MANAGER + name, null, h.app, Audio60109_PlaylistManager.class);
    }

    /**
     * EXPAND reads the four string-array resources whose ids these extras carry.
     */
    private Intent expand() {
        Intent intent = action("EXPAND");
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio60109_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio60109_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio60109_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio60109_track_types);
        return intent;
    }

    private Intent file(String name, long maxAge) {
        Intent intent = action(name);
        intent.putExtra(EXTRA + "FILENAME", "Audio60109_playlist.json");
        // LOAD treats the saved file as stale once it is older than this many milliseconds.
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    private static Playlist emptyList(String path) {
        // The list has no tracks, and its path begins with the Audio60109 folder, which the
        // expanded list later reports through getFolder.
        return new PlaylistBuilder("Audio60109/" + path, null).build();
    }

    @Test
    public void expandSaveAndLoadGiveTheListBackWithItsModes() {
        Audio60109_PlaylistManager.setPlaylist(emptyList("playlist_458313_409637_60109"));
        h.deliver(expand());
        Playlist expanded = Audio60109_PlaylistManager.getPlaylist();
        assertEquals(PlaylistStatus.EXPANDED, Audio60109_PlaylistManager.readStatus(h.app));
        // There are three rows: the resources' first track, then the two tracks listed at
        // /lists/60109.m3u, with row 1's relative path resolved to the server.
        assertEquals(3, expanded.size());
        assertEquals("Opening lesson", expanded.getItem(0).getTitle());
        assertEquals("http://localhost:8765/audio/a.mp3", expanded.getItemUri(1));
        assertEquals(TrackType.REMOTE, expanded.getItem(2).getTrackType());
        assertEquals("Audio60109", expanded.getFolder());

        // The modes are set on the live list, so only the round trip through SAVE and LOAD can
        // carry them back.
        expanded.setRepeatMode(RepeatMode.ALL_TRACKS);
        expanded.setPlaylistMode(PlaylistMode.SHUFFLE);
        h.deliver(file("SAVE", 0));
        assertEquals(PlaylistStatus.SAVED, Audio60109_PlaylistManager.readStatus(h.app));
        // Clearing the static list leaves LOAD's result as the only source for the checks that
        // follow.
        Audio60109_PlaylistManager.setPlaylist(null);
        // 86400000 ms is one day, so the file just saved loads as FRESH.
        h.deliver(file("LOAD", 86400000L));
        assertEquals(PlaylistStatus.FRESH, Audio60109_PlaylistManager.readStatus(h.app));
        Playlist loaded = Audio60109_PlaylistManager.getPlaylist();
        assertEquals("Listed lesson B", loaded.getItem(2).getTitle());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertTrue(loaded.isSamePlaylist(expanded));

        // A list without a PLAYLIST entry keeps its tracks as they are.
        Audio60087_PlaylistManager.setPlaylist(new PlaylistBuilder("Audio60087/playlist", null).build());
        // The Audio60087 manager has its own action prefix. Its extras are copied from expand(),
        // and the four resource ids are then replaced with its own arrays.
        Intent fixed = new Intent("com.ixronia.CheikhKishk.Audio60087.PlaylistManager.action.EXPAND", null, h.app,
                Audio60087_PlaylistManager.class);
        fixed.putExtras(expand());
        fixed.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio60087_track_files);
        fixed.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio60087_track_titles);
        fixed.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio60087_track_descriptions);
        fixed.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio60087_track_types);
        h.deliver(fixed);
        Playlist kept = Audio60087_PlaylistManager.getPlaylist();
        assertEquals(3, kept.size());
        // The third track stays a LIVE track; no listed tracks take its place.
        assertEquals(TrackType.LIVE, kept.getItem(2).getTrackType());
    }

    @Test
    public void loadTellsAMissingFileFromAStaleOne() throws Exception {
        // With no saved file yet, LOAD reports NOT_FOUND and leaves the list null.
        Audio60109_PlaylistManager.setPlaylist(null);
        h.deliver(file("LOAD", 86400000L));
        assertEquals(PlaylistStatus.NOT_FOUND, Audio60109_PlaylistManager.readStatus(h.app));
        assertNull(Audio60109_PlaylistManager.getPlaylist());

        Audio60109_PlaylistManager.setPlaylist(emptyList("stale"));
        h.deliver(file("SAVE", 0));
        Audio60109_PlaylistManager.setPlaylist(null);
        // Sleeping 20 ms makes the saved file older than the 5 ms limit of the next LOAD, so LOAD
        // reports STALE and sets no list.
        Thread.sleep(20);
        h.deliver(file("LOAD", 5));
        assertEquals(PlaylistStatus.STALE, Audio60109_PlaylistManager.readStatus(h.app));
        assertNull(Audio60109_PlaylistManager.getPlaylist());
    }

    @Test
    public void cancelDuringExpandEndsCancelled() throws Exception {
        // The list's answer is held back for one second, so EXPAND is still waiting on the server
        // when CANCEL arrives 300 ms later.
        h.delays.put("/lists/60109.m3u", 1000);
        Audio60109_PlaylistManager.setPlaylist(emptyList("playlist_458313_409637_60109"));
        // The manager is created before two threads deliver to it, so both reach one instance.
        h.service(Audio60109_PlaylistManager.class.getName());
        // EXPAND runs onHandleIntent on this thread, while CANCEL goes from the test thread
        // through onStartCommand.
        Thread worker = new Thread(() -> h.deliver(expand()));
        worker.start();
        Thread.sleep(300);
        h.deliver(action("CANCEL"));
        // join waits for the expansion to return before its status is read.
        worker.join();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio60109_PlaylistManager.readStatus(h.app));
    }

    @Test
    public void nextPreviousAndShuffleFollowThePlayOrder() {
        Audio60109_PlaylistManager.setPlaylist(emptyList("order"));
        h.deliver(expand());
        Playlist list = Audio60109_PlaylistManager.getPlaylist();
        // After EXPAND no track is current: index -1 is invalid and there is no current item.
        assertFalse(list.isValidIndex(-1));
        assertNull(list.getCurrentItem());

        // With no current track, previous moves to the last row, index 2; a manual next from 2
        // then wraps to 0.
        list.previous();
        assertEquals("before the first comes the last", 2, list.getCurrentIndex());
        assertTrue(list.next(AdvanceType.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        list.setCurrentIndex(2);
        assertFalse("a track's end stops after the last", list.next(AdvanceType.AUTOMATIC));
        assertEquals(2, list.getCurrentIndex());
        // With ALL_TRACKS set, the same automatic advance from the last row wraps to row 0 and
        // returns true.
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(list.next(AdvanceType.AUTOMATIC));
        assertEquals(0, list.getCurrentIndex());

        // Shuffled, the rows stay and the play order visits every track once.
        list.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Shuffling changes only the play order, so row 0 keeps its title.
        list.shuffle();
        assertEquals("Opening lesson", list.getItem(0).getTitle());
        Set<Integer> visited = new HashSet<Integer>();
        // Starting from -1, three manual advances must land on three different rows.
        list.setCurrentIndex(-1);
        for (int i = 0; i < 3; i++) {
            list.next(AdvanceType.MANUAL);
            visited.add(list.getCurrentIndex());
        }
        assertEquals(3, visited.size());
    }
}
