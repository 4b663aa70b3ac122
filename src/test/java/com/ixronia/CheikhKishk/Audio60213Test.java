/*
 * Plain ScreenTest on Audio60213, expecting Lessons 5 with two asset rows then one remote row, and
 * no list expansion.
 */
package com.ixronia.CheikhKishk;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio60213Test extends ScreenTest<Audio60213> {
    public Audio60213Test() {
        super(Audio60213.class, "Lessons 5", new String[] {"Opening lesson", "Second lesson", "Third lesson"},
                TrackType.ASSET, TrackType.ASSET, TrackType.REMOTE);
    }
}
