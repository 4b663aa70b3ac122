/*
 * Runs ScreenTest's checks on Audio60112, expecting Lessons 3 and rows of an asset, a remote file
 * and a live stream.
 */
package com.ixronia.CheikhKishk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio60112Test extends ScreenTest<Audio60112> {
    public Audio60112Test() {
        super(Audio60112.class, "Lessons 3", new String[] {"Opening lesson", "Second lesson", "Live broadcast"},
                TrackType.ASSET, TrackType.REMOTE, TrackType.LIVE);
    }
}
