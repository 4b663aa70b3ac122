/*
 * Robolectric tests on a Harness. One test makes ShadowMediaPlayer fail on a given data source,
 * then plays it through AudioService's play intent. The other sends SetRingtoneService two items
 * that cannot become sounds. broadcasts(prefix) keeps the actions sent under a prefix, with the
 * prefix removed and in sending order, so the last entry is the newest.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The error paths of the player and of SetRingtoneService, started as the screens start them. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The harness registers no page for this path.
     */
    private static final String BROKEN = "http://localhost:8765/audio/broken.mp3";
    private Harness h;

    @Before
    public void start() throws Exception {
        h = new Harness();
    }

    @After
    public void stop() {
        h.close();
    }

    private List<String> broadcasts(String prefix) {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(h.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(prefix)) {
                actions.add(intent.getAction().substring(prefix.length()));
            }
        }
        return actions;
    }

    @Test
    public void aTrackThePlayerCannotOpenStopsWithItsError() {
        // Setting BROKEN as the data source now throws this IOException, whose message the ERROR
        // broadcast must carry.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BROKEN), new IOException("no such track"));
        List<AudioItem> items = new ArrayList<AudioItem>(Arrays.asList(
                new AudioItem(BROKEN, "Broken", "", TrackType.REMOTE)));
        // The player gets the playlist before the play intent, because the intent carries only a
        // track index.
        h.player.setPlaylist(new Playlist("Audio60087/test", null, null, items, ExpandMode.AUTOMATIC, null));
        Intent play = new Intent(h.player.getPlayAction(), null, h.app, AudioService.class);
        // Index 0 selects the broken track, the only one in the list.
        play.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", 0);
        h.deliver(play);
        h.pump();
        assertEquals(PlayerState.Stopped, h.player.getState());
        // Position -1 is what the player reports with nothing loaded; SeekUpdater shows it as
        // 0:00.
        assertEquals(-1, h.player.getPosition());
        List<String> sent = broadcasts("com.ixronia.CheikhKishk.broadcast.");
        assertEquals("ERROR", sent.get(sent.size() - 1));
        // Takes the last broadcast of any kind, which here is the ERROR one checked above.
        Intent error = shadowOf(h.app).getBroadcastIntents().get(shadowOf(h.app).getBroadcastIntents().size() - 1);
        assertTrue(error.getStringExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE").contains("no such track"));
    }

    @Test
    public void aLiveStreamOrARemoteFileTheServerLacksCannotBeASound() {
        // replace moves the path under /live/; a LIVE item is refused before any stream is opened,
        // and the REMOTE one has no cached copy and a URL the harness does not serve.
        AudioItem[] items = {new AudioItem(BROKEN.replace("audio", "live"), "Live", "", TrackType.LIVE),
                new AudioItem(BROKEN, "Not on the server", "", TrackType.REMOTE)};
        for (AudioItem item : items) {
            Intent intent = new Intent(h.app, SetRingtoneService.class);
            intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_FOLDER", "Audio60087");
            intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
            // Each delivery runs onHandleIntent to completion, so both results are broadcast
            // before the assertion.
            h.deliver(intent);
        }
        assertEquals(Arrays.asList("ERROR", "ERROR"), broadcasts("com.ixronia.CheikhKishk.SetRingtoneService."));
        // Neither failed attempt set a default alarm sound.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(h.app, RingtoneManager.TYPE_ALARM));
    }
}
