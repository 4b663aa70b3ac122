/*
 * Abstract base for screens whose list holds an .m3u entry. It replaces ScreenTest's list check
 * with one that also covers the saved playlist file, a refresh that expands the list again and a
 * refresh with the server down. It adds a test for a rotation during an asset info lookup. It
 * relies on ScreenTest's activity, controller, harness h and helpers such as rows, reopen, select
 * and tapRow.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** A screen whose playlist holds a PLAYLIST entry, which its manager expands. */
public abstract class ExpandableScreenTest<T extends SherlockListActivity> extends ScreenTest<T> {
    ExpandableScreenTest(Class<T> screen, String title, String[] titles, TrackType... kinds) {
        super(screen, title, titles, kinds);
    }

    @Override
    public void theListShowsTheTracks() throws Exception {
        // The digits after the Audio prefix, for example 60109, name the server list
        // /lists/60109.m3u and its tracks.
        String number = activity.getClass().getSimpleName().substring(5);
        h.await(() -> rows().size() == titles().length);
        assertEquals(Arrays.asList(titles()), rows());
        // Waiting for ClassName_playlist.json in the files dir makes sure reopen() finds the saved
        // expansion.
        h.await(() -> new File(activity.getFilesDir(), activity.getClass().getSimpleName() + "_playlist.json").exists());

        // The next opening loads the saved file: a track the server lists meanwhile is not there.
        String list = h.pages.get("/lists/" + number + ".m3u");
        // Appends one more #EXTINF entry, with -1 as its unknown length, that points at
        // /audio/number_c.mp3.
        h.pages.put("/lists/" + number + ".m3u", list + "#EXTINF:-1,Listed lesson C\n/audio/" + number + "_c.mp3\n");
        reopen();
        h.await(() -> rows().size() == titles().length);
        assertEquals(Arrays.asList(titles()), rows());

        // Refresh expands the list again, and the playing track keeps its mark.
        assertNotNull(find(optionsMenu(), R.id.refresh));
        // Tapping row 1 makes it the marked track, and that mark must survive the refresh.
        tapRow(1);
        select(R.id.refresh);
        h.await(() -> rows().contains("Listed lesson C"));
        assertEquals(1, markedRow());

        // With the server down the list adds nothing; the other tracks still show.
        h.pages.clear();
        select(R.id.refresh);
        h.await(() -> !rows().contains("Listed lesson A"));
        List<String> rows = rows();
        // The expanded lessons A, B and C all vanish, leaving titles().length - 2 rows: every row
        // that did not come from the list.
        assertTrue(rows.toString(), rows.contains("Opening lesson") && rows.size() == titles().length - 2);
    }

    /** A rotation while an asset's info is looked up restarts the lookup before the list loads. */
    @Test
    public void anAssetsInfoShowsAfterARotationWhileTheListLoads() throws Exception {
        h.await(() -> rows().size() == titles().length);
        int asset = index(TrackType.ASSET);
        RoboMenuItem item = new RoboMenuItem(asset);
        // The menu item's id is the asset's row index and its group is 6, which is how this test
        // requests the track info.
        item.setGroupId(6);
        activity.onContextItemSelected(item);
        // Recreating at once leaves the lookup from before the rotation unfinished, and the new
        // activity starts with no rows.
        activity = controller.recreate().get();
        assertEquals(0, rows().size());
        // The platform shows the progress dialog again, as Robolectric's dialogs don't survive.
        activity.showDialog(3);
        assertEquals(titles()[asset], text(awaitInfo(asset).findViewById(R.id.scrollview), R.id.title_text));
    }
}
