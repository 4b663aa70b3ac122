/*
 * Shows a list of audio tracks, plays them through a bound AudioService, and handles shuffle,
 * repeat, track info, ringtone assignment, sharing and cache downloads for that list. onCreate
 * either builds the playlist straight from resource arrays or asks Audio60109_PlaylistManager to
 * load a saved JSON playlist. Loaded, expanded and playback results come back as broadcasts to
 * receivers that call the package-level static helpers at the end of the class. onStart binds the
 * services and registers the receivers, and onStop undoes both and saves an expandable playlist.
 * Shuffle and repeat modes persist in one shared preferences file and are pushed to both the local
 * and the service playlists.
 */
package com.ixronia.CheikhKishk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio60109 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Created with the no-argument constructor while the activity is built, so it posts to the
	 * main thread's looper. Error runnables from onPrepareDialog go through it so they run after
	 * dialog preparation has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * onCreate never starts this ticker. startTicker and stopTicker drive it, and stopTicker also
	 * forces timeCurrent back to VISIBLE.
	 */
	DelayedTicker blinkTicker = new DelayedTicker(new TickerListener(this));

	/**
	 * -1 means not yet resolved. onCreate asks MenuHelper only while it is still -1.
	 */
	int accentColor = -1;

	/**
	 * updateSeekBar posts this on the seek bar with a one-second delay, and only while the service
	 * reports isPlaying.
	 */
	Runnable progressUpdater = new Audio60109ProgressUpdater(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The playlist object goes through the manager's static setter, not the intent, which carries
	 * only PLAYLIST_FILENAME. The setter runs before startService so the playlist is already in
	 * place when the SAVE action is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.action.SAVE", 
				null, this, 
				Audio60109_PlaylistManager.class);
		intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);

		Audio60109_PlaylistManager.setPlaylist(playlist);

		startService(intent);
	}

	/**
	 * False whenever the service is unbound or no playlist has been built yet. Otherwise
	 * isSamePlaylist decides whether the service is working on this screen's list.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private void updatePlayPauseButtons(boolean showPause) {
		// The pause button shows only when the service is playing this screen's own playlist. If
		// another playlist is playing, this screen keeps showing play.
		showPause = (showPause && isPlayingThisPlaylist());
		// Both buttons are looked up once and cached. A layout missing either id simply skips that
		// button.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(android.view.View.GONE);
			} else {
				playButton.setVisibility(android.view.View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(android.view.View.VISIBLE);
			} else {
				pauseButton.setVisibility(android.view.View.GONE);
			}
		}
	}

	final void updateSeekBar() {
		// Looked up again on every call because onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only for this screen's playlist. When another list is playing it
			// is disabled, and the play/pause buttons are left untouched.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				// Before the service is prepared, only the progress is reset to 0. Max, times and
				// title are left as they were.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					// playTrack and onStop set trackTitleView to null, so after either the title
					// is read again from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					final int pos = audioService.getPosition();
					// -1 from the service means the position is unknown and is shown as 0 and
					// "0:00". For example, position 75000 with duration 300000 fills a quarter of
					// the bar.
					if (pos != -1) {
						seekBar.setProgress(pos);
						final String s = TimeFormat.format(pos);
						setCurrentTimeText(s);
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						final String t = TimeFormat.format(total);
						setTotalTimeText(t);
					} else {
						setTotalTimeText("0:00");
					}

					// The one-second refresh is scheduled only while playing. A paused service
					// gets no further update from here until something calls updateSeekBar again.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener(new Audio60109SeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. A null view or an unknown id does nothing.
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// This screen's playlist is pushed into the service before the play intent, so
					// play always starts this list even if another was loaded. The track index is
					// the playlist's current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					// The action string and target class both come from the service instance, so
					// the intent reaches whatever class audioService really is.
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, 
							audioService.getClass());
					intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);

					startService(intent);

					Analytics.trackEvent("Audio", 
							"Play", "Audio60109");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop are ignored until the service is bound.
					startService(new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass()));
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev){
				// While this list is playing, the service moves to the previous track. Otherwise
				// only the local cursor moves and the adapter redraws to show the new current row,
				// with no playback started.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next){
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						// The advance is tagged MANUAL, as it comes from the user's button.
						playlist.next(AdvanceType.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getShuffleMode();
				// Only SEQUENTIAL counts as off. Any other mode is treated as on and flips back to
				// SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, showing a toast for
				// the new state.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		// The stored name, defaulting to OFF when the key is absent, always wins. valueOf never
		// returns null, so the playlist, service and OFF fallbacks run only when
		// getSharedPreferences gives null. A stored name matching no constant makes valueOf throw
		// IllegalArgumentException.
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		// Same order as getRepeatMode, with SEQUENTIAL as the default when nothing is stored.
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(
					prefs.getString("PLAYLIST_MODE", 
							PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void setShuffleMode(PlaylistMode mode, String toastString) {
		// The local playlist is reshuffled on every switch to SHUFFLE, not only on the first one.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist aPlaylist = null;
		if (audioService != null) {
			aPlaylist = audioService.getPlaylist();
		}
		if (aPlaylist != null) {
			aPlaylist.setPlaylistMode(mode);
			// The service's playlist is shuffled separately only when it is not equal to the local
			// one, which was already shuffled above. With no local playlist, the comparison counts
			// as different and the service's list is shuffled.
			if (mode == PlaylistMode.SHUFFLE
					&& (playlist != null ? !aPlaylist.equals(playlist) : true)){
				aPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode sees the new mode at once.
				editor.commit();
			}
		}
		// The options menu passes null here, so only the on-screen toggle shows a toast.
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	private void setRepeatMode(RepeatMode mode, String toastString) {
		// Unlike shuffle, repeat is set on the service itself rather than on the service's
		// playlist object.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Reused so rapid toggles replace the visible text instead of queueing one toast per tap.
	 */
	private Toast toast = null;

	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * serviceConnected and bindRequested together decide whether onStart binds and onStop unbinds.
	 * bindRequested covers the time between bindService and the connection callback.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private ImageButton playButton;
	private ImageButton pauseButton;

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until the next onResume, which applies it once.
		listState = state.getParcelable("listState");
	}

	private Parcelable listState;

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list scroll state saved in onSaveInstanceState().
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			// Cleared so that later resumes keep the user's current scroll instead of jumping
			// back.
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	private Audio60109PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in every onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Private and never assigned in this class, so it stays 0 and list positions map straight to
	 * playlist indexes.
	 */
	private int listOffset;
	/**
	 * When true, the next refreshList may start track 0 and then clears the flag. onCreate always
	 * resets it to false.
	 */
	boolean pendingPlaylistSync;

	private static boolean sEnabled = true;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageView frostingView;
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	String statusText;
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The same scroll state is kept in the field and written to the bundle.
		// onRestoreInstanceState reads it back under the "listState" key.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		if (pendingItem != null) {
			// onCreate reads these keys back by the same names, so a renamed key silently loses
			// that piece of state.
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it is showing. Otherwise no key is
		// written and onCreate falls back to 0.
		if (showingTrackInfo && infoView != null) {
			View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	int infoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		// accentColor was resolved in onCreate, which runs before the first onStart.
		MenuHelper.refreshActionBar(getSupportActionBar(), 
				accentColor);

		// Read on every start, so a changed preference takes effect after returning to this
		// screen.
		playerType = PodcastPreferences.getPlayerType(this);

		// Prevents a second bind while one is pending or already connected.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.ixronia.CheikhKishk.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache is bound while the screen is visible, like the player.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		// The null checks pair with onStop, which unregisters each receiver and sets it to null,
		// so each start registers one instance of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED");
			filter.addAction("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixronia.CheikhKishk.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio60109AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixronia.CheikhKishk.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio60109SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio60109PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// If the service has not connected yet, this only disables the seek bar.
		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on every stop, unless the manager is already saving or
		// expanding it.
		if (playlistExpandable) {
			if (!Audio60109_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			// An in-flight load is cancelled so it cannot report to a stopped screen.
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding a connection that was never bound throws IllegalArgumentException, so the
		// audio unbind is guarded by the two flags.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next start finds them again. A null trackTitleView also
		// makes updateSeekBar reread the title.
		trackTitleView = null;
		seekBar = null;

		// Also clears progressPending, so a spinner is not restored when the menu is next built.
		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	private boolean playlistExpandable;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are checked. EXPANDED status starts a fresh expansion, SAVED
		// reloads the file if it is at most 86400000 ms (24 hours) old, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio60109_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();		
		// Saved here so refreshList can restore the scroll after an expansion or reload.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Holds -1 until onCreate reads the display rotation.
	 */
	private int rotationValue = -1;

	private ServiceConnection audioConnection = new Audio60109ServiceConnection(this);

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		// The first visible row and its pixel offset are stored. For example, row 5 scrolled 30 px
		// above the top saves 5 and -30, which refreshList feeds to setSelectionFromTop. An empty
		// list stores top 0.
		View childView = getListView().getChildAt(0);
		int top = (childView == null ? 0 : childView.getTop());

		// getPreferences is private to this activity and separate from the shared file that holds
		// the shuffle and repeat modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// Player state and current track are written only when a playlist exists.
				// Otherwise the previous values stay.
				editor.commit();
			}
		}
	}

	/**
	 * Managed dialogs are built once per id by this method. onPrepareDialog then runs each time
	 * one is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_SET_RINGTONE_PROGRESS:
			dialog = DialogHelper.createDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll offset.
			infoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(infoView)
			.setPositiveButton(android.R.string.ok, new Audio60109TrackInfoOkListener(this))
			.setOnCancelListener(new Audio60109TrackInfoCancelListener(this))
			.create();
			break;
		case GETTING_INFO_PROGRESS:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new GettingInfoCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Track info fills each section from the trackInfo strings. A null or empty field hides
		// its heading, divider and text, except the title, which falls back to a "no title"
		// string.
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (infoView != null) {
					TextView titleText = (TextView) infoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading = infoView.findViewById(R.id.artist_heading);
					View line = infoView.findViewById(R.id.artist_line);
					TextView text = (TextView) infoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(android.view.View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(android.view.View.GONE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.GONE);
						}
						if (text != null) {
							text.setVisibility(android.view.View.GONE);
						}
					}

					heading = infoView.findViewById(R.id.album_heading);
					line = infoView.findViewById(R.id.album_line);
					text = (TextView) infoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(android.view.View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(android.view.View.GONE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.GONE);
						}
						if (text != null) {
							text.setVisibility(android.view.View.GONE);
						}
					}

					heading = infoView.findViewById(R.id.year_heading);
					line = infoView.findViewById(R.id.year_line);
					text = (TextView) infoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(android.view.View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(android.view.View.GONE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.GONE);
						}
						if (text != null) {
							text.setVisibility(android.view.View.GONE);
						}
					}

					heading = infoView.findViewById(R.id.shoutcast_heading);
					line = infoView.findViewById(R.id.shoutcast_line);
					text = (TextView) infoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(android.view.View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(android.view.View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(android.view.View.GONE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.GONE);
						}
						if (text != null) {
							text.setVisibility(android.view.View.GONE);
						}
					}

					heading = infoView.findViewById(R.id.description_heading);
					line = infoView.findViewById(R.id.description_line);
					text = (TextView) infoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(android.view.View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(android.view.View.VISIBLE);

							ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll runs after this layout pass, once the
								// description text is in place. It is posted only when a
								// description exists.
								scrollView.post(new ScrollRestoreRunnable(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(android.view.View.GONE);
						}
						if (line != null) {
							line.setVisibility(android.view.View.GONE);
						}
						if (text != null) {
							text.setVisibility(android.view.View.GONE);
						}
					}
				}
			}
		} else if (id == GETTING_INFO_PROGRESS) {
			// The progress dialog starts the metadata lookup. Live streams use UrlTrackInfoTask,
			// assets use MetadataTask on an asset descriptor, and other items use NetworkTrackInfoTask.
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams go to UrlTrackInfoTask. Assets go to MetadataTask on an asset
				// descriptor. Anything else goes to NetworkTrackInfoTask. Each result is delivered
				// through the callback built with the item.
				if (item.getTrackType().isLiveStream()) {
					// pendingItem stays set while the lookup runs, so onSaveInstanceState can save
					// it and onCreate can restore it.
					pendingItem = item;
					RemoteInfoCallback callback = new RemoteInfoCallback(this, item);
					UrlTrackInfoTask remoteTask = new UrlTrackInfoTask(callback);
					infoTask = remoteTask;
					remoteTask.execute(new String[]{item.getUri()});
				} else {
					pendingItem = item;
					Audio60109TrackInfoCallback callback = new Audio60109TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						infoTask = metadataTask;
						try {
							String url = item.getUri();
							// A screen restored before its list has loaded reads its own folder.
							String audioFolder = playlist != null ? playlist.getFolder() : "Audio60109";
							// An asset URI is read relative to the playlist folder. For example,
							// folder "F" and URI "a.mp3" open "F/a.mp3", while an empty folder
							// opens the URI as given.
							if (audioFolder != null && !"".equals(audioFolder)) {
								url = audioFolder + "/" + url;
							}
							AssetFileDescriptor afd = getAssets().openFd(url);
							metadataTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio60109TrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						NetworkTrackInfoTask streamTask = new NetworkTrackInfoTask(callback);
						infoTask = streamTask;
						streamTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no pending item there is nothing to look up, so the missing-item runnable
				// is posted and the event is logged.
				if (handler != null) {
					handler.post(new MissingItemRunnable(this));
				}
				Analytics.logEvent("Audio", 
						"Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_SET_RINGTONE_PROGRESS) {
			DialogHelper.prepareDialog(dialog);
		}
	}

	BackgroundTask expandTask;
	/**
	 * infoTask is cancelled in onDestroy, and loadTask is cancelled in onStop.
	 */
	BackgroundTask infoTask;
	private BackgroundTask loadTask;

	private View infoView;

	boolean showingTrackInfo;
	/**
	 * The dialog ids 0, 2 and 3 must stay distinct because onCreateDialog and onPrepareDialog
	 * switch on them.
	 */
	private static final int GETTING_INFO_PROGRESS = 3;
	AudioItem pendingItem;
	private static final int TRACK_INFO_DIALOG = 2;
	/**
	 * All of these flags start true and nothing in this class changes them. The context menu and
	 * its handler both check them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Replaced in onStart by the stored player type.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Builds "Title (Artist, Album, Year)" from whichever parts are non-empty, then appends the
	 * URI for remote items. For example, title "T", no artist, album "A" and year "1990" give "T
	 * (A, 1990)". An untitled item uses its URI instead, or "" without one. The result is always
	 * wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String s;
		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = s + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					s = details + ")";
				}
				if (item.isRemote()) {
					if (s.length() > 0) {
						s = s + " ";
					}
					s = s + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					s = item.getUri();
				} else {
					s = "";
				}
			}
		} else {
			s = "";
		}
		return getString(R.string.listening_to, s);
	}

	/**
	 * Prefers the service's now-playing text when it is prepared, skipping the no_track
	 * placeholder, and appends the current item's URI if it is remote. Otherwise it describes this
	 * playlist's current item. If both give nothing, it falls back to the app name.
	 */
	private Intent createShareIntent() {
		String shareString = "";
		if (audioService != null && audioService.isPrepared()) {
			String trackText = audioService.getNowPlayingText();
			if (trackText != null
					&& trackText.length() > 0
					&& !trackText.equals(getString(R.string.no_track))) {
				shareString = getString(R.string.listening_to, trackText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isRemote()) {
					if (shareString.length() > 0) {
						shareString += " ";
					}
					shareString += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareString = describeItem(playlist.getCurrentItem());
		}
		if (shareString.length() == 0) {
			shareString = getString(R.string.listening_to, 
					MenuHelper.getAppName(this, accentColor));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareString);
		return intent;
	}

	boolean blinkVisible = false;
	private static final int DIALOG_SET_RINGTONE_PROGRESS = 0;

	/**
	 * Accepts only the three RingtoneManager types used by the context menu. Any other value
	 * throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName = null;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu items store mi.position as their item id, and onContextItemSelected adds
		// listOffset again. The group id selects the action.
		final int listPosition = mi.position + listOffset;

		if (playlist != null) {
			// An invalid index leaves the menu empty, with no header.
			if (playlist.isValidIndex(listPosition)) {
				AudioItem item = playlist.getItem(listPosition);
				if (item != null) {
					contextMenu.setHeaderTitle(item.getTitle());
					contextMenu.add(MENU_GROUP_TRACK_INFO,
							mi.position, 0, R.string.audio_context_menu_track_info);
				} else {
					contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs telephony. Setting a ringtone without it is
				// refused in setItemAsSound as well.
				if (ringtoneEnabled && hasTelephony()) {
					contextMenu.add(MENU_GROUP_RINGTONE,
							mi.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					contextMenu.add(MENU_GROUP_NOTIFICATION_SOUND,
							mi.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					contextMenu.add(MENU_GROUP_ALARM_SOUND,
							mi.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					contextMenu.add(MENU_GROUP_SHARE,
							mi.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	private ServiceConnection cacheConnection = new Audio60109CacheServiceConnection(this);

	boolean cacheServiceConnected;
	AudioCacheService cacheService;
	TextView timeCurrent;
	SeekBar seekBar;
	AudioService audioService;
	private Audio60109AudioServiceReceiver audioServiceReceiver;

	final void setTrackTitle(String s) {
		// statusText is stored even when the view is missing, so onSaveInstanceState still keeps
		// it.
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	Playlist playlist;
	/**
	 * Builds a playlist with no tracks, passes it through the manager's static setter, and sends
	 * the track resource array ids in the intent with SAVE_AFTER_EXPANDING set. The result comes
	 * back as a PLAYLIST_EXPANDED or ERROR broadcast.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio60109_PlaylistManager.class);

		Playlist bestPlaylist = new PlaylistBuilder(this)
		.setPath("Audio60109/playlist_458313_409637_60109")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClassName(getClass().getName())
		.build();

		if (bestPlaylist != null) {
			Audio60109_PlaylistManager.setPlaylist(bestPlaylist);
			intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60109_track_files);
			intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60109_track_titles);
			intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60109_track_descriptions);
			intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60109_track_types);
			intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * A max age of 0 is used by onCreate when restoring track info. 86400000 ms (24 hours) is used
	 * for normal starts and for onRestart. The outcome arrives as a LOADED or NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60109.PlaylistManager.action.LOAD",
				null, this,
				Audio60109_PlaylistManager.class);

		intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	private void refreshList(ListView list) {
		if (list != null) {
			// The adapter is created once. Later calls swap in the current playlist so the list
			// keeps its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio60109));
			} else {
				PlaylistAdapter playlistAdapter = 
						(PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Restores the scroll saved by saveListPosition. With nothing saved, both values
				// default to 0, the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (pendingPlaylistSync && playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts only if the service is idle, or busy with a different playlist.
				// If this playlist is already playing, nothing restarts. The flag is cleared
				// either way, so this fires at most once each time it is set.
				if (audioService.isIdle() ||
						(audioService.isActive() && !isPlaylistPlaying)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}

		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			// Any mode not matched below shows the repeat-off icon.
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Also clears progressPending, so onCreateOptionsMenu will not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	private boolean progressPending;
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	private void showRefreshProgress() {
		// Before the options menu exists, refreshItem is null, so the request is kept in
		// progressPending. onCreateOptionsMenu replays it, and onSaveInstanceState carries it
		// across a restart.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// Needs a list adapter in place, which refreshList sets up. The adapter row index must
		// match the playlist index.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				// Auto-resume is turned off before the new play intent is sent.
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, 
						audioService.getClass());
				intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Cleared so the next updateSeekBar shows the new track's title.
				trackTitleView = null;
				// If the service is not yet connected, it is bound with the same intent. Otherwise
				// the seek bar refreshes at once.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void setTotalTimeText(String totalTimeText) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTimeText);
		}
	}

	private void setCurrentTimeText(String currentTimeText) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTimeText);
		}
	}

	private Audio60109SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * The save, load and expand requests all use this one file name.
	 */
	private static final String PLAYLIST_FILENAME = "Audio60109_playlist.json";

	// Menu groups
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * The literal groups 11 to 13 and 15 to 19 handled in onContextItemSelected share this
	 * numbering, so a new group constant must avoid those values.
	 */
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_TRACK_ACTIONS = 14;

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;

		// The item id is the adapter row set in onCreateContextMenu. -1 means no row, and the
		// event goes to super.
		int position = item.getItemId();
		if (position != -1) {
			int listPosition = listOffset + position;
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setItemAsSound(listPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setItemAsSound(listPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setItemAsSound(listPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem theItem = playlist.getItem(listPosition);
						if (theItem != null) {
							String shareString = describeItem(theItem);
							if (shareString.length() == 0) {
								shareString = getString(
										R.string.listening_to,
										MenuHelper.getAppName(this, accentColor));
							}
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareString);
							startActivity(intent);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					} 
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem assetItem = playlist.getItem(listPosition);
					if (assetItem != null) {
						// Track info stores the item in pendingItem before showDialog, because
						// onPrepareDialog for GETTING_INFO_PROGRESS reads it to choose and start
						// the lookup task.
						assetItem.getTrackType().isLiveStream();

						pendingItem = assetItem;
						showDialog(GETTING_INFO_PROGRESS);
					}
				}
				break;
			// Downloads the track and then plays it (autoplay true). A bound cache service is
			// called directly. Otherwise a DOWNLOAD intent starts AudioCacheService. Items that
			// are not cacheable, and live streams, are ignored.
			case 11:
				if (playlist != null) {
					AudioItem theItem = playlist.getItem(listPosition);
					if (theItem != null && theItem.isCacheable() && !theItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(theItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", theItem.getUri());
							intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio60109");
					}
				}
				break;
			// Same as group 11, but with autoplay false, so the track is only downloaded.
			case 12:
				if (playlist != null) {
					AudioItem theItem = playlist.getItem(listPosition);
					if (theItem != null && theItem.isCacheable() && !theItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(theItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", theItem.getUri());
							intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling works only while the cache service is bound. There is no intent fallback
			// here.
			case 13:
				if (playlist != null) {
					if (cacheService != null) {
						AudioItem theItem = playlist.getItem(listPosition);
						if (theItem != null) {
							cacheService.cancelDownload(theItem.getUri());
						}
					}
				}
				break;
			case MENU_GROUP_TRACK_ACTIONS:
				playTrack(listPosition);

				Analytics.trackEvent("Audio", "Play", "Audio60109");
				break;
			case 15:
				playTrack(listPosition);

				Analytics.trackEvent("Audio", "Play", "Audio60109");
				break;
			// Pauses only when the row is the current track of the playlist the service is
			// playing. Any other row is ignored.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listPosition)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listPosition)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);

						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Restarts from zero. For the playing track, the service seeks to 0 and the cached
			// progress is reset. For any other row, only the cached progress is reset, which needs
			// the cache service. The adapter redraws only if something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean doSet = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listPosition)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						doSet = true;
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(listPosition), 0);
						}
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(listPosition), 0);
							doSet = true;
						}
					}
					if (doSet) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached file, through the bound service or, failing that, a DELETE
			// intent.
			case 19:
				if (playlist != null) {
					AudioItem theItem = playlist.getItem(listPosition);
					if (theItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(theItem.getUri());
						} else {
							Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DELETE",
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", theItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Unknown groups return super's result directly and skip setting processed.
			default:
				return super.onContextItemSelected(item);
			}
			processed = true;
		} else {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	private void setItemAsSound(int listPosition, int soundType) {
		// Checks, in order: storage is mounted, a playlist exists, the index is valid, the item is
		// not a live stream, and a phone is present when setting a ringtone. The first failed
		// check shows its toast and stops.
		if (("mounted".equals(Environment.getExternalStorageState()))) {
			if (playlist != null) {
				AudioItem itemToSet = null;
				if (playlist.isValidIndex(listPosition)) {
					itemToSet = playlist.getItem(listPosition);
				}
				if (itemToSet != null) {
					if (itemToSet.getTrackType().isLiveStream()) {
						String soundTypeName = getSoundTypeName(soundType);
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								soundTypeName), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The outcome comes back as RINGTONE_SET or ERROR broadcasts to
						// setRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_ITEM", itemToSet);
						intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} 
		} else {
			String soundTypeName = getSoundTypeName(soundType);
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					soundTypeName), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				// If inflation gives no view, the stub is hidden.
				stub.setVisibility(View.GONE);
			} else {
				TextView titleTextView = (TextView) view.findViewById(R.id.track_title);
				if (titleTextView != null) {
					try {
						int color = Color.parseColor("#bebebe");
						titleTextView.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View indicatorView = findViewById(R.id.indicator_shuffle_box);
		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}
		indicatorView = findViewById(R.id.indicator_repeat_box);
		if (indicatorView != null) {
			indicatorView.setOnClickListener(this);
		}

		Analytics.init(this);

		// Resolved only while still -1, so an already-set color is kept.
		if (accentColor == -1) {
			accentColor = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean shouldUseHomeAsUp = homeAsUpChecker.shouldUseHomeAsUp(this, "list");
			MenuHelper.setupActionBar(actionBar, false, shouldUseHomeAsUp);

			MenuHelper.applyTheme(this, actionBar, accentColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// restored is true only when a pending track-info item was saved. It forces a fresh
		// playlist load below.
		boolean restored = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				restored = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingPlaylistSync = false;
		// If the manager is idle, an expandable playlist is loaded from its saved file, and a
		// fixed one is built from the resource arrays and shown at once. If the manager is busy,
		// no second load is started.
		if (!Audio60109_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio60109_track_types, 
					R.array.Audio60109_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 0;
				// While track info is showing or restoring, maxAgeMillis stays 0. Otherwise a
				// saved file at most 24 hours old is accepted.
				if (showingTrackInfo || restored) {
				} else {
					maxAgeMillis = 86400000;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
				.setPath("Audio60109/playlist_458313_409637_60109")
				.setTracks(this,
						R.array.Audio60109_track_files,
						R.array.Audio60109_track_titles,
						R.array.Audio60109_track_descriptions,
						R.array.Audio60109_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// After a restart, the expandable flag comes from the saved bundle, so it is
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio60109_track_types, 
						R.array.Audio60109_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner for an expansion that is already running, so the user sees it
			// continue.
			if (Audio60109_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHelper.setup(this);

		Display display = ((WindowManager)getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotationValue = display.getRotation();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built now. It stays as is until the menu is created
		// again.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		MenuHelper.addCommonItems(menuInflater, menu);

		// The refresh item is kept only for expandable playlists. A spinner requested before the
		// menu existed is replayed here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the info task keeps its callback from touching this destroyed activity.
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// With listOffset at 0, the clicked row is the playlist index. A negative result is
		// ignored.
		int listPosition = position + listOffset;
		if (listPosition >= 0) {
			playTrack(listPosition);

			Analytics.trackEvent("Audio", "Play", "Audio60109");
		}
		super.onListItemClick(l, v, position, id);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		int id = item.getItemId();
		boolean itemWasSelected = false;
		// The share, stop, refresh and goto items count as handled. The repeat items count as
		// handled only when a playlist exists. Anything unhandled goes on to MenuHelper and then
		// super, in that order.
		switch(id){
		case R.id.share:
			startActivity(createShareIntent());
			itemWasSelected = true;
			break;
		// The shuffle items leave itemWasSelected false, so MenuHelper and super still get the
		// event.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.stop:
			itemWasSelected = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			itemWasSelected = true;
			saveListPosition();
			expandPlaylist();

			Analytics.trackEvent("Audio", 
					"Refresh", "Audio60109");
			Analytics.logEvent("Audio", 
					"Refresh", null);
			break;
		case R.id.repeat_mode_off:
			// Without a playlist, the repeat choice is not applied and the event passes on.
			itemWasSelected = (playlist != null);
			if (itemWasSelected) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			itemWasSelected = (playlist != null);
			if (itemWasSelected) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			itemWasSelected = (playlist != null);
			if (itemWasSelected) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			// This item only shows a toast and never moves the list.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemWasSelected = true;
			break;
		}
		processed = itemWasSelected || 
				MenuHelper.handleMenuItem(this, item) ||
				super.onOptionsItemSelected(item);
		return processed;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the current shuffle and repeat modes, as read by
		// getShuffleMode and getRepeatMode.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				int shuffleItemId = getShuffleMode() == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleItem = shuffleSubMenu.findItem(shuffleItemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				int repeatItemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
				}
				MenuItem repeatItem = repeatSubMenu.findItem(repeatItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// Static helpers used by the receivers and listeners of this screen.

	static String formatTime(int millis) {
		// Used by receivers that need the same time text as the seek bar.
		return TimeFormat.format(millis);
	}

	static void refreshListOf(Audio60109 activity, ListView list) {
		activity.refreshList(list);
	}

	/**
	 * These debug flags are constants: playback and now-playing are true, seek and cache are
	 * false.
	 */
	static boolean isPlaybackDebugEnabled() {
		return true;
	}

	static boolean isCached(Audio60109 activity, String uri) {
		// True only when the cache service is bound, the URI is non-empty, and the service's file
		// path for it exists on disk.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	// Hands the new playlist to the service, keeping the track that is currently playing selected.
	static void syncServicePlaylist(Audio60109 activity, Playlist newPlaylist) {
		// Does nothing until both the service and the new playlist exist. If the service has no
		// playlist, the new one is handed over without copying any state.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = activity.audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.logState();
				// When the service's playlist is not this screen's, the new list is adopted only
				// if it is the same playlist. Otherwise the early return leaves the service
				// untouched.
				if (!currentPlaylist.equals(activity.playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = currentPlaylist.getCurrentIndex();
					// The service's index is kept only if it still points at the playing item.
					// Otherwise the item is searched by identity, then by URI. For example, if
					// index 4 no longer matches and the playing item sits at 2, the new list
					// selects 2.
					if (trackIndex == -1 || !AudioItem.isSame(
							currentPlaylist.getItem(trackIndex),
							activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The service's player state is copied even when the index was left alone.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.updatePlaylist();
		}
	}

	static void updatePlayPauseButtonsOf(Audio60109 activity, boolean showPause) {
		activity.updatePlayPauseButtons(showPause);
	}

	static boolean isSeekDebugEnabled() {
		return false;
	}

	static boolean isNowPlayingDebugEnabled() {
		return true;
	}

	static AudioItem clearPendingItem(Audio60109 activity) {
		// Each clear helper returns the value it stored.
		activity.pendingItem = null;
		return null;
	}

	static boolean isCacheDebugEnabled() {
		return false;
	}

	static int clearInfoScrollY(Audio60109 activity) {
		activity.infoScrollY = 0;
		return 0;
	}

	static BackgroundTask clearInfoTask(Audio60109 activity) {
		activity.infoTask = null;
		return null;
	}

	static void setCurrentTimeTextOf(Audio60109 activity, String text) {
		activity.setCurrentTimeText(text);
	}

	static void stopTicker(Audio60109 activity) {
		// timeCurrent is cached only after setCurrentTimeText has run, so until then stopping does
		// nothing.
		if (activity.blinkTicker != null && activity.timeCurrent != null) {
			activity.blinkTicker.stop();
			activity.timeCurrent.setVisibility(android.view.View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio60109 activity) {
		// The seek bar is looked up again if onStop cleared it.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}

	static void startTicker(Audio60109 activity) {
		if (activity.blinkTicker != null) {
			activity.blinkTicker.start();
		}
	}

	static void updateIndicators(Audio60109 activity) {
		// Both modes are read through the preference-first getters, so the icons match the stored
		// settings.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio60109 activity) {
		// Requires an adapter, as playTrack reads the item from it.
		activity.playTrack(0);
	}

	static boolean clearPendingPlaylistSync(Audio60109 activity) {
		activity.pendingPlaylistSync = false;
		return false;
	}

	static BackgroundTask clearExpandTask(Audio60109 activity) {
		activity.expandTask = null;
		return null;
	}

}
