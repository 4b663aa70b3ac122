/*
 * Runs the expandable-screen checks on Audio60200: Lessons 4, with four rows, namely an asset, two
 * remote tracks from the expanded list and a live stream last.
 */
package com.ixronia.CheikhKishk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio60200Test extends ExpandableScreenTest<Audio60200> {
    public Audio60200Test() {
        super(Audio60200.class, "Lessons 4", new String[] {"Opening lesson", "Listed lesson A", "Listed lesson B", "Live broadcast"},
                TrackType.ASSET, TrackType.REMOTE, TrackType.REMOTE, TrackType.LIVE);
    }
}
