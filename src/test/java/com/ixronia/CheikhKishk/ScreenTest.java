/*
 * Runs each job of a playlist screen through its UI under Robolectric. A subclass passes the
 * screen class, its launcher row title, the titles the list must show, and each row's TrackType.
 * Before each test a fresh Harness serves the screen's list at /lists/<number>.m3u and a live
 * status page at /7.html, and the screen is opened from the launcher. Tests tap views and pick
 * menu and context items, then read views, the Harness's player state, toasts, dialogs and started
 * intents. Each action ends with a pump so that service starts and posted work have run before the
 * asserts.
 */
package com.ixronia.CheikhKishk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Each job of a playlist screen, run through the screen as the launcher opens it. A subclass names
 * its screen, its launcher title and its tracks with their kinds as the screen shows them.
 */
public abstract class ScreenTest<T extends SherlockListActivity> {
    /**
     * This is the Harness server's base URL; the second listed track uses it, so that row is an
     * absolute URL.
     */
    static final String SERVER = "http://localhost:8765/";
    private final Class<T> screen;
    private final String title;
    /**
     * The expected row titles, in list order. They are compared with the shown rows and used to
     * identify rows in dialogs and shares.
     */
    private final String[] titles;
    /**
     * The kind of each row, in the same order as titles; index looks a kind up here.
     */
    private final TrackType[] kinds;
    Harness h;
    ActivityController<T> controller;
    T activity;

    ScreenTest(Class<T> screen, String title, String[] titles, TrackType... kinds) {
        this.screen = screen;
        this.title = title;
        this.titles = titles;
        this.kinds = kinds;
    }

    @Before
    public void start() throws Exception {
        h = new Harness();
        // Dropping the first five characters of the class name means a screen named Audio60109 is
        // served /lists/60109.m3u, which lists 60109_a.mp3 and 60109_b.mp3.
        String number = screen.getSimpleName().substring(5);
        h.pages.put("/lists/" + number + ".m3u", "#EXTM3U\n#EXTINF:-1,Listed lesson A\n/audio/" + number
                + "_a.mp3\n#EXTINF:-1,Listed lesson B\n" + SERVER + "audio/" + number + "_b.mp3\n");
        // This status line gives 12 current listeners, status 1, peak 30, max 100, 20 unique, 128
        // kbps, and a song title that itself contains a comma.
        h.pages.put("/7.html", "<html><body>12,1,30,100,20,128,Evening talk, part 2</body></html>");
        // External storage reports as mounted, so the screen's storage checks pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
    }

    @After
    public void stop() {
        h.close();
    }

    void open() {
        controller = h.open(screen, title);
        activity = controller.get();
    }

    void reopen() {
        // The screen is torn down fully and pumped before it opens again, so only state the app
        // has stored carries over into the new screen.
        controller.pause().stop().destroy();
        h.pump();
        open();
    }

    String[] titles() {
        return titles;
    }

    int index(TrackType kind) {
        // Returns -1 when the screen has no row of that kind; tests skip those branches on -1.
        return Arrays.asList(kinds).indexOf(kind);
    }

    List<String> rows() {
        ListView list = activity.getListView();
        List<String> shown = new ArrayList<String>();
        // Reads the list's child views rather than its adapter, so it checks the rows as drawn.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), android.R.id.text1));
        }
        return shown;
    }

    static String text(View parent, int id) {
        // Throws if id is missing under parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String text(int id) {
        // Searches from the window's decor view, not only the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void tapRow(int index) {
        ListView list = activity.getListView();
        list.performItemClick(list.getChildAt(index), index, index);
        // pump delivers any service start the tap queued, so the player has acted before the next
        // assert.
        h.pump();
    }

    void tap(int id) {
        view(id).performClick();
        h.pump();
    }

    /** The row with the playing or paused mark. */
    int markedRow() {
        ListView list = activity.getListView();
        int marked = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as marked when its icon has a drawable. The assert fails if a second
            // row is marked, and -1 means no row is.
            if (((ImageView) list.getChildAt(i).findViewById(android.R.id.icon)).getDrawable() != null) {
                assertEquals("one mark", -1, marked);
                marked = i;
            }
        }
        return marked;
    }

    /** The options menu as the action bar builds it. */
    Menu optionsMenu() {
        // Both the create and prepare callbacks run, so the menu holds whatever state the screen
        // sets in either step.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    static MenuItem find(Menu menu, int id) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == id) {
                return item;
            }
            // Searches submenus depth first and returns null when no item anywhere has the id.
            if (item.hasSubMenu() && find(item.getSubMenu(), id) != null) {
                return find(item.getSubMenu(), id);
            }
        }
        return null;
    }

    void select(int id) {
        Menu menu = optionsMenu();
        // Home is not an item of the built menu, so a bare RoboMenuItem with the home id is
        // passed.
        MenuItem item = id == android.R.id.home ? new RoboMenuItem(id) : find(menu, id);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        h.pump();
    }

    /** A long-press on a row, then the context menu's item of the given group. */
    void contextItem(int group, int row) {
        // The item's id carries the row index and its group picks the action; the screen's handler
        // is called directly.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        h.pump();
    }

    Dialog trackInfo(int row) throws Exception {
        // Group 6 opens the info dialog for the row, which fills in from a background lookup.
        contextItem(6, row);
        return awaitInfo(row);
    }

    Dialog awaitInfo(int row) throws Exception {
        // Waits until the latest dialog shows the row's title. startsWith allows a live row's
        // title to have the current song after it.
        h.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null
                && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().findViewById(R.id.scrollview), R.id.title_text).startsWith(titles[row]));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theListShowsTheTracks() throws Exception {
        assertEquals(Arrays.asList(titles), rows());
        // This screen's menu must have no refresh item.
        assertNull(find(optionsMenu(), R.id.refresh));
    }

    @Test
    public void theCacheIsBoundWhileTheScreenShows() {
        // The bound cache's pending file name comes from the screen's class name, for example
        // Audio60109_cache.dat.
        assertEquals(screen.getSimpleName() + "_cache.dat", h.cache.pendingSaveFileName);
        controller.pause().stop();
        // Stopping the screen must unbind two service connections.
        assertEquals(2, shadowOf(h.app).getUnboundServiceConnections().size());
    }

    @Test
    public void playbackFollowsTheControls() throws Exception {
        tapRow(0);
        assertEquals(PlayerState.Playing, h.player.getState());
        assertEquals(titles[0], text(R.id.track_title));
        // 125000 ms formats as 2:05, and the seek bar's range is the track length in milliseconds.
        assertEquals("2:05", text(R.id.time_total));
        assertEquals(Harness.TRACK_MS, ((SeekBar) view(R.id.seekbar)).getMax());
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
        assertEquals(0, markedRow());

        tap(R.id.pause);
        assertEquals(PlayerState.Paused, h.player.getState());
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        // While paused, the current time blinks; four samples taken 500 ms apart must see it both
        // shown and hidden.
        List<Integer> blinks = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            h.play(500);
            blinks.add(view(R.id.time_current).getVisibility());
        }
        assertTrue(blinks.toString(), blinks.contains(View.VISIBLE) && blinks.contains(View.INVISIBLE));

        tap(R.id.play);
        assertEquals(PlayerState.Playing, h.player.getState());
        assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());

        SeekBar seekBar = (SeekBar) view(R.id.seekbar);
        // A change marked as from the user makes the screen seek the player, so 65000 ms then
        // shows as 1:05.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        h.pump();
        assertEquals(65000, h.player.getPosition());
        assertEquals("1:05", text(R.id.time_current));

        tap(R.id.next);
        assertEquals(1, markedRow());
        assertEquals(titles[1], text(R.id.track_title));
        tap(R.id.prev);
        assertEquals(0, markedRow());

        // Stop also rewinds the seek bar and the current time to zero.
        select(R.id.stop);
        assertEquals(PlayerState.Stopped, h.player.getState());
        assertEquals(0, seekBar.getProgress());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatCycleAndDecideWhatPlaysNext() throws Exception {
        // Each tap on the shuffle box toggles shuffle and shows a toast saying which mode is on.
        tap(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) view(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        tap(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        // Repeat cycles from off to the current track, then to all tracks, then back to off, as
        // the toasts below show.
        tap(R.id.indicator_repeat_box);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(((ImageView) view(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());

        // The modes set above must survive a new screen, both in the repeat indicator and as
        // checked menu items.
        reopen();
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(((ImageView) view(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        assertTrue(find(optionsMenu(), R.id.repeat_mode_single).isChecked());
        assertTrue(find(optionsMenu(), R.id.shuffle_mode_off).isChecked());

        // One track: the track plays again.
        tapRow(0);
        // Running 10 ms past TRACK_MS ends the track; with repeat set to one track, the same row
        // plays again.
        h.play(Harness.TRACK_MS + 10);
        assertEquals(PlayerState.Playing, h.player.getState());
        assertEquals(0, markedRow());

        // All tracks: the last one wraps to the first.
        tap(R.id.indicator_repeat_box);
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        int last = titles.length - 1;
        tapRow(last);
        // From the last row, repeat all wraps to row 0.
        h.play(Harness.TRACK_MS + 10);
        assertEquals(0, markedRow());

        // Off: the next track plays, and after the last one playback stops.
        tap(R.id.indicator_repeat_box);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_repeat_off, shadowOf(((ImageView) view(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        // Row 0 is still playing after the wrap, so with repeat off its end moves playback to row
        // 1.
        h.play(Harness.TRACK_MS + 10);
        assertEquals(1, markedRow());
        tapRow(last);
        h.play(Harness.TRACK_MS + 10);
        // With repeat off, the end of the last row stops playback.
        assertEquals(PlayerState.Stopped, h.player.getState());
    }

    @Test
    public void trackInfoShowsEachKindOfTrack() throws Exception {
        // Harness maps every asset descriptor to the source "asset", so metadata registered under
        // that source reaches the asset row's info.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The asset's artist");
        Dialog info = trackInfo(index(TrackType.ASSET));
        assertEquals(titles[index(TrackType.ASSET)], text(info.findViewById(R.id.scrollview), R.id.title_text));
        assertEquals("The asset's artist", text(info.findViewById(R.id.scrollview), R.id.artist_text));
        close(info);

        int remote = index(TrackType.REMOTE);
        if (remote != -1) {
            // Remote rows are keyed by the URL their list item carries.
            ShadowMediaMetadataRetriever.addMetadata(activityUri(remote),
                    MediaMetadataRetriever.METADATA_KEY_ALBUM, "The remote album");
            info = trackInfo(remote);
            assertEquals("The remote album", text(info.findViewById(R.id.scrollview), R.id.album_text));
            close(info);
        }
        int live = index(TrackType.LIVE);
        if (live == -1) {
            // A file the device can't read leaves the title and the description.
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activityUri(remote)),
                    new IllegalArgumentException("unreadable"));
            info = trackInfo(remote);
            // The album line is hidden while the description stays shown.
            assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
            assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
        }
        if (live != -1) {
            // The status text comes from /7.html: 12 listeners and 20 unique come from fields one
            // and five, 128 kbps from field six, and the title ends with the song.
            info = trackInfo(live);
            String status = text(info.findViewById(R.id.scrollview), R.id.shoutcast_text);
            assertTrue(status, status.contains("Online") && status.contains("Listeners: 12 (20 unique)")
                    && status.contains("Bitrate: 128 kbps"));
            assertTrue(text(info.findViewById(R.id.scrollview), R.id.title_text).endsWith("Evening talk, part 2"));
            close(info);

            // A server that doesn't answer leaves only the title.
            h.pages.remove("/7.html");
            info = trackInfo(live);
            assertEquals(titles[live], text(info.findViewById(R.id.scrollview), R.id.title_text));
            // With the page gone the server answers 404, and the status line is hidden.
            assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        }
    }

    /** OK closes the info dialog as a user does. */
    void close(Dialog info) {
        ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.pump();
        // Robolectric's showDialog prepares a dialog only when it creates it, where a device
        // prepares it at every show, so the next lookup gets a new one.
        activity.removeDialog(2);
    }

    String activityUri(int row) {
        // Rows are AudioItem objects; their URI is the key for metadata and server lookups.
        return ((AudioItem) activity.getListView().getItemAtPosition(row)).getUri();
    }

    @Test
    public void ringtoneNotificationAndAlarmSoundsAreSet() throws Exception {
        // Context groups 1, 2 and 3 set the row as ringtone, notification and alarm sound, paired
        // here with RingtoneManager's types.
        int[][] groupAndType = {{1, RingtoneManager.TYPE_RINGTONE}, {2, RingtoneManager.TYPE_NOTIFICATION},
                {3, RingtoneManager.TYPE_ALARM}};
        // A remote file that isn't cached is read from the server.
        int remote = index(TrackType.REMOTE);
        // The remote row's own path is served with a body, so the screen can fetch it.
        h.pages.put(Uri.parse(activityUri(remote)).getPath(), "A remote sound");
        for (int row : new int[] {index(TrackType.ASSET), remote}) {
            for (int[] g : groupAndType) {
                // Each set must change that type's default from its value just before, so a set
                // that does nothing fails.
                Uri before = RingtoneManager.getActualDefaultRingtoneUri(activity, g[1]);
                contextItem(g[0], row);
                assertNotEquals(titles[row] + ", type " + g[1], before,
                        RingtoneManager.getActualDefaultRingtoneUri(activity, g[1]));
            }
        }
        int live = index(TrackType.LIVE);
        if (live != -1) {
            // Group 3 on a live row must refuse with a toast.
            contextItem(3, live);
            assertEquals("A live stream can't be set as the alarm sound", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareSendsWhatIsListenedTo() throws Exception {
        tapRow(0);
        // After row 0 starts playing, the menu's share sends that track's title.
        select(R.id.share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to " + titles[0], sent.getStringExtra(Intent.EXTRA_TEXT));

        // Group 4 shares row 1. The sent intent may be wrapped in a chooser, in which case the
        // text is read from EXTRA_INTENT; only the start of the text is checked.
        contextItem(4, 1);
        sent = shadowOf(activity).getNextStartedActivity();
        String text = Intent.ACTION_SEND.equals(sent.getAction()) ? sent.getStringExtra(Intent.EXTRA_TEXT)
                : ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listening to " + titles[1]));
    }

    @Test
    public void stopAndUpReturnToTheLauncher() throws Exception {
        tapRow(0);
        select(R.id.stop);
        assertEquals(PlayerState.Stopped, h.player.getState());
        // Up starts the launcher and finishes the screen, and the player must not be left playing.
        select(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(h.player.isPlaying());
    }
}
