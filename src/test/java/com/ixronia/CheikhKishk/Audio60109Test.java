/*
 * Runs the expandable-screen checks on Audio60109: Lessons 2, with one asset row followed by two
 * remote rows from the expanded list.
 */
package com.ixronia.CheikhKishk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio60109Test extends ExpandableScreenTest<Audio60109> {
    public Audio60109Test() {
        super(Audio60109.class, "Lessons 2", new String[] {"Opening lesson", "Listed lesson A", "Listed lesson B"},
                TrackType.ASSET, TrackType.REMOTE, TrackType.REMOTE);
    }
}
