/*
 * Runs the expandable-screen checks on Audio60222: Lessons 6, with an asset, two remote tracks
 * from the expanded list, and a third remote lesson.
 */
package com.ixronia.CheikhKishk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio60222Test extends ExpandableScreenTest<Audio60222> {
    public Audio60222Test() {
        super(Audio60222.class, "Lessons 6", new String[] {"Opening lesson", "Listed lesson A", "Listed lesson B", "Third lesson"},
                TrackType.ASSET, TrackType.REMOTE, TrackType.REMOTE, TrackType.REMOTE);
    }
}
