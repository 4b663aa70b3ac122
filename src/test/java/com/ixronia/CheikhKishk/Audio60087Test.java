/*
 * Runs ScreenTest's checks on Audio60087, expecting Lessons 1 and three rows: an asset, a remote
 * file, then a live stream.
 */
package com.ixronia.CheikhKishk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio60087Test extends ScreenTest<Audio60087> {
    public Audio60087Test() {
        super(Audio60087.class, "Lessons 1", new String[] {"Opening lesson", "Second lesson", "Live broadcast"},
                TrackType.ASSET, TrackType.REMOTE, TrackType.LIVE);
    }
}
