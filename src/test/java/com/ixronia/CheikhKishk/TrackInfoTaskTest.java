/*
 * Tests UrlTrackInfoTask against the Harness server. The task is given a stream URL, reads the
 * status page /7.html from the same server, and passes one StreamInfo to its callback, which here
 * adds it to answers. lookUp starts a task and waits through Harness.await until the answer
 * arrives.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live stream's status lookup, as a screen's dialog 3 runs it. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    /**
     * The answers come from /7.html on this host, not from this path.
     */
    private static final String STREAM = "http://localhost:8765/live/stream";
    private final List<StreamInfo> answers = new ArrayList<StreamInfo>();
    private Harness h;

    @Before
    public void start() throws Exception {
        h = new Harness();
    }

    @After
    public void stop() {
        h.close();
    }

    private StreamInfo lookUp() throws Exception {
        answers.clear();
        new UrlTrackInfoTask(answers::add).execute(STREAM);
        h.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void theStatusLineGivesItsSevenFieldsAndAnythingElseNone() throws Exception {
        h.pages.put("/7.html", "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + "3,1,9,50,7,64,Talk, with a comma</body></html>");
        // The seven comma-separated fields map in order to current, status, peak, max, unique,
        // bitrate and song title. The title keeps its own comma, and markup before the body is
        // ignored.
        StreamInfo info = lookUp();
        assertEquals(3, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(9, info.getPeakListeners());
        assertEquals(50, info.getMaxListeners());
        assertEquals(7, info.getUniqueListeners());
        assertEquals(64, info.getBitrate());
        assertEquals("Talk, with a comma", info.getSongTitle());

        h.pages.put("/7.html", "<html><body>Server busy</body></html>");
        // A body without the fields and a 404 both give the one shared StreamInfo.empty()
        // instance.
        assertSame(StreamInfo.empty(), lookUp());
        h.pages.remove("/7.html");
        assertSame(StreamInfo.empty(), lookUp());
    }

    @Test
    public void aCancelledLookupCallsNothing() throws Exception {
        h.pages.put("/7.html", "<body>3,1,9,50,7,64,Talk</body>");
        // The answer is held for 300 ms and the task is cancelled at once. Sleeping 600 ms and
        // then pumping lets any result posted to the main thread run, and none may arrive.
        h.delays.put("/7.html", 300);
        answers.clear();
        UrlTrackInfoTask task = new UrlTrackInfoTask(answers::add);
        task.execute(STREAM);
        task.cancel(true);
        Thread.sleep(600);
        h.pump();
        assertEquals(0, answers.size());
    }
}
