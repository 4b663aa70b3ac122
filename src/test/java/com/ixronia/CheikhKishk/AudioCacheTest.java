/*
 * Robolectric tests that drive AudioCacheService and its cache through a Harness, which serves
 * whatever the tests put in h.pages. send builds an intent with the action and extra prefixes the
 * service reads, delivers it and pumps the main looper. broadcasts then collects the service's
 * replies in sending order. Each test gets a fresh harness and closes it afterwards. The tests
 * cover download and delete, refusal of a non-audio page, cancelling a slow download, and
 * switching between saved cache files.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AudioCacheService driven by its intents, as the screens send them. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Served from h.pages by the harness; its body begins like an MP3 file, unlike the HTML page
     * that aPageInsteadOfAudioIsRefused uses.
     */
    private static final String TRACK = "http://localhost:8765/audio/track.mp3";
    private Harness h;

    @Before
    public void start() throws Exception {
        h = new Harness();
        h.pages.put("/audio/track.mp3", "ID3 the track's bytes");
    }

    @After
    public void stop() {
        h.close();
    }

    private void send(String action, String extra, String value) {
        Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action." + action, null, h.app,
                AudioCacheService.class);
        intent.putExtra("com.ixronia.CheikhKishk.extra." + extra, value);
        h.deliver(intent);
        // Pumping runs whatever the service posted back to the main looper, so its state and
        // broadcasts are visible when send returns.
        h.pump();
    }

    /** The cache's own broadcasts, in order. */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(h.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith("com.ixronia.CheikhKishk.AudioCache.broadcast.")) {
                // substring(45) cuts off the 45-character broadcast prefix, leaving for example
                // DOWNLOADED; the FILENAME extra follows and prints as null when absent.
                actions.add(intent.getAction().substring(45) + " " + intent.getExtras().get("com.ixronia.CheikhKishk.extra.FILENAME"));
            }
        }
        return actions;
    }

    @Test
    public void downloadStoresTheFileOnceAndDeleteRemovesIt() throws Exception {
        send("DOWNLOAD", "FROM_URI", TRACK);
        File file = new File(h.cache.getFilePath(TRACK));
        assertTrue(file.exists());
        assertEquals(CacheState.DOWNLOADED, h.cache.getStatus(TRACK));
        assertTrue(broadcasts().contains("DOWNLOADED null"));

        // A second request for a cached track is not fetched again but answered with
        // ALREADY_IN_CACHE.
        send("DOWNLOAD", "FROM_URI", TRACK);
        assertTrue(broadcasts().contains("ALREADY_IN_CACHE null"));

        send("DELETE", "FROM_URI", TRACK);
        // Deletion is awaited rather than checked at once, until the file is gone and DELETED has
        // been sent.
        h.await(() -> !file.exists() && broadcasts().contains("DELETED null"));
        assertFalse(h.cache.isPresent(TRACK));
    }

    @Test
    public void aPageInsteadOfAudioIsRefused() {
        String page = "http://localhost:8765/audio/track.html";
        h.pages.put("/audio/track.html", "<html>not audio</html>");
        send("DOWNLOAD", "FROM_URI", page);
        // The failed download leaves no file at the path it would have used.
        assertEquals(CacheState.ERROR, h.cache.getStatus(page));
        assertFalse(new File(h.cache.createFilePath(page)).exists());
    }

    @Test
    public void cancelStopsASlowDownload() throws Exception {
        // A 1000 ms server delay keeps the download running long enough to cancel it midway.
        h.delays.put("/audio/track.mp3", 1000);
        h.cache.download(TRACK, false, false);
        // download only queues a start of FileDownloader; the test takes that intent and delivers
        // it on its own thread, leaving the main thread free to cancel.
        Intent download = shadowOf(h.app).getNextStartedService();
        h.service(FileDownloader.class.getName());
        Thread worker = new Thread(() -> h.deliver(download));
        worker.start();
        h.await(() -> h.cache.getStatus(TRACK) == CacheState.DOWNLOADING);
        // Issued while the worker is still waiting on the delayed response.
        h.cache.cancelDownload(TRACK);
        h.pump();
        // join waits for the download to return, and the second pump delivers what it posted on
        // the way out.
        worker.join();
        h.pump();
        assertEquals(CacheState.CANCELLED, h.cache.getStatus(TRACK));
        assertFalse(new File(h.cache.createFilePath(TRACK)).exists());
    }

    @Test
    public void savedEntriesComeBackAndASecondFileWaitsForTheFirstToBeSaved() {
        // The download lands in first.dat's entries, and loading second.dat must first save
        // first.dat, which the broadcast order below checks.
        h.cache.scheduleLoad("first.dat");
        h.pump();
        send("DOWNLOAD", "FROM_URI", TRACK);
        h.cache.scheduleLoad("second.dat");
        h.pump();
        List<String> order = broadcasts();
        assertTrue(order.toString(), order.indexOf("SAVED first.dat") < order.indexOf("LOADED second.dat"));
        // The track recorded under first.dat is not among second.dat's entries.
        assertFalse(h.cache.contains(TRACK));

        // Reloading first.dat through the LOAD_CACHE intent brings the entry back with the same
        // file path as before.
        send("LOAD_CACHE", "FILENAME", "first.dat");
        assertTrue(h.cache.isPresent(TRACK));
        assertEquals(h.cache.createFilePath(TRACK), h.cache.getFilePath(TRACK));
    }
}
