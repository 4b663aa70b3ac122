package com.ixronia.CheikhKishk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Audio60213 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File name sent with every load, expand-and-save and save request to the playlist manager, so
	 * all three act on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio60213_playlist.json";
	/**
	 * Path given to PlaylistBuilder both when building from resources in onCreate and when
	 * building the empty playlist that expandPlaylist hands to the manager.
	 */
	private static final String PLAYLIST_PATH = "Audio60213/playlist_458313_409637_60213";
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; each id maps to one
	 * dialog kind in those switches.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static boolean sFirstRun = true;
	/**
	 * Static, so every instance of this screen shares one checker; onCreate asks it about the
	 * "list" screen when setting up the action bar.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * -1 means not yet resolved; onCreate asks MenuHelper for the theme only while it still holds
	 * -1, and the id is later used for the action bar and for the app name in share text.
	 */
	int themeId = -1;
	
	/**
	 * The activity's own copy of the playlist; it stays null while an expandable playlist is still
	 * loading, which is why the click, menu and share paths fall back or show error_no_playlist.
	 */
	Playlist playlist;
	/**
	 * Posted on the seek bar with a one second delay by updateSeekBar whenever the service reports
	 * it is playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateTask(this);
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	AudioService audioService;
	/**
	 * Both connections go to bindService in onStart or playTrack and to unbindService in onStop,
	 * so the same objects must be used for both calls.
	 */
	private ServiceConnection audioConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	private Audio60213AudioServiceReceiver audioServiceReceiver;
	private Audio60213SetRingtoneReceiver ringtoneReceiver;
	private Audio60213PlaylistManagerReceiver playlistReceiver;
	/**
	 * cacheService is only set while the cache service is connected; isCached and the cache
	 * context actions treat null as "no cache available".
	 */
	boolean isCacheAvailable;
	private CacheRefreshTask cacheRefreshTask;
	AudioCacheService cacheService;
	/**
	 * True when the track resources describe a playlist that must be expanded; it decides between
	 * loading and building in onCreate, whether onRestart reloads, and whether onStop saves. It is
	 * carried across recreation in the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshListAdapter starts track 0 if the service is idle or busy with another
	 * playlist, then clears the flag so it fires at most once per set; onCreate resets it to
	 * false.
	 */
	boolean needsPlaylistRefresh;
	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied then cleared in onResume, which runs after the restore call.
	 */
	private Parcelable listState;
	/**
	 * Added to each list position to get the playlist index, in click handling and in both context
	 * menu methods; at 0, list row 3 is playlist item 3.
	 */
	private int listOffset;
	private boolean retainingConfig;
	/**
	 * needRefreshAction keeps the refresh item in the options menu; refreshInProgress remembers a
	 * spinner request made before that menu item existed so onCreateOptionsMenu can apply it.
	 */
	private boolean needRefreshAction;
	private boolean refreshInProgress;
	/**
	 * Display rotation captured at the end of onCreate; stays -1 when the window manager returns
	 * no display.
	 */
	private int rotation = -1;
	/**
	 * Created with the activity on the main thread, so the track-info error tasks posted to it run
	 * on the UI thread after the current dialog preparation finishes.
	 */
	private final Handler handler = new Handler();

	/**
	 * State of the track-info feature; the text fields, the scroll offset, the flag and the
	 * pending item are all written to and restored from the instance state so an open dialog
	 * survives rotation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	BackgroundTask trackInfoTask;
	AudioItem gettingTrackInfoItem;

	/**
	 * Mirrors the last text passed to setTrackTitle; it is saved in the instance state and
	 * reapplied to the title view in onCreate.
	 */
	String statusText;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	// Settings
	private boolean ringtoneEnabled = true;
	/**
	 * Each flag gates both the matching context menu entry in onCreateContextMenu and the handler
	 * in onContextItemSelected.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * One toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing a second toast.
	 */
	private Toast toast = null;
	/**
	 * serviceBound marks a live connection and bindRequested a bind still waiting for it; checking
	 * both in onStart and playTrack avoids a second bind, and onStop unbinds if either is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
	 * removed; the refresh spinner helpers test it to decide whether to show the spinner now or
	 * defer it.
	 */
	private MenuItem refreshMenuItem;
	private boolean shareMenuEnabled = true;
	
	boolean blinkVisible = false;

	// Ticker for time duration text controls
	DelayedTicker blinkTicker = new DelayedTicker(new ToggleVisibilityTask(this));
	
	/**
	 * Builds the line shared for a track: the title, then artist, album and year in parentheses
	 * for whichever are non-empty, then the URI for remote items, all wrapped in
	 * R.string.listening_to. A null item still yields the wrapped text around an empty string.
	 */
	private String describeItem(AudioItem item) {
		StringBuilder builder = new StringBuilder();
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				builder.append(title);
				String performers = item.getArtist();
				String composers = item.getAlbum();
				String lyricists = item.getYear();
				// Performers, Composers, Lyricists
				boolean hasPerformers = (performers != null && performers.length() > 0);
				boolean hasComposers = (composers != null && composers.length() > 0);
				boolean hasLyricists = (lyricists != null && lyricists.length() > 0);
				// Commas appear only between present parts; with artist "A", no album and year
				// "1980" the text is "Title (A, 1980)", and with only the album it is "Title
				// (Album)".
				if (hasPerformers || hasComposers || hasLyricists) {
					builder.append(" (");
					if (hasPerformers) {
						builder.append(performers);
						if (hasComposers) {
							builder.append(", ").append(composers);
						}
						if (hasLyricists) {
							builder.append(", ").append(lyricists);
						}
					} else if (hasComposers) {
						builder.append(composers);
						if (hasLyricists) {
							builder.append(", ").append(lyricists);							
						}
					} else if (hasLyricists) {
						builder.append(lyricists);
					}
					builder.append(")");
				}
				// Remote items get their URI after a space, giving for example "Title (A) "
				// followed by the URI.
				if (item.isRemote()) {
					if (builder.length() > 0) {
						builder.append(" ");
					}
					builder.append(item.getUri());
				}
			} else {
				// With no title the URI stands in for it, and because this branch skips the remote
				// check the URI is not added a second time.
				title = item.getUri();
				if (title != null && title.length() > 0) {					
					builder.append(item.getUri());
				}		
			}
		}
		// The built text is passed as the format argument, so the result carries the listening_to
		// wording even when the builder is empty.
		String nowListening = getString(R.string.listening_to, builder.toString());
		return nowListening;
	}

	/**
	 * Checks run in a fixed order: external storage mounted, playlist present, index valid, track
	 * not a live stream, and for ringtones a telephony device; only when all pass does
	 * SetRingtoneService start with the item, the playlist folder and the sound type. The outcome
	 * returns through the RINGTONE_SET and ERROR broadcasts registered in onStart.
	 */
	private void setAsSound(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				// An invalid index yields a null item, which takes the
				// error_could_not_get_selected_item toast below instead of throwing.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// If the track is a live stream we don't want to allow this
						String typeName = getSoundTypeName(type);
						String message = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						// If the track is being set as ringtone and this device is not
						// a phone we don't want to allow this
						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getSoundTypeName throws IllegalArgumentException for any type other than ringtone,
			// notification or alarm, so callers must pass one of those three RingtoneManager
			// constants.
			String typeName = getSoundTypeName(type);
			String message = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager to load the saved playlist, accepting a stored copy no older than age
	 * milliseconds; onCreate passes 86400000 (24 h) or 0, and onRestart passes 86400000. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(long age) {
		Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.action.LOAD", null, this, Audio60213_PlaylistManager.class);
		intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and only swaps in the current playlist on later calls,
	 * so the list view keeps one adapter. It then restores the scroll position saved by
	 * savePlaybackPosition, and starts playback when a refresh is pending.
	 */
	void refreshListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				// Create the playlist adapter
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60213);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both keys default to 0, so with nothing saved the list shows its first row at
				// the top.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or active on a different playlist; if
				// the service is already active on this same playlist nothing is restarted.
				if (audioService.isIdle() || (audioService.isActive() && !isServicePlaylist)) {
					playTrack(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	// Whether the given track has already been downloaded to the cache
	boolean isCached(String fromUri) {
		// Only a connected cache service can map a URI to a file path, so this is false while
		// cacheService is null or the URI is empty.
		return cacheService != null && fromUri != null && fromUri.length() > 0
				&& new File(cacheService.getFilePath(fromUri)).exists();
	}

	// Carries the service's current track and state over to a reloaded copy of the same playlist, then hands it to the service
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.logState();
				// The comparison is with the activity's current playlist, not the new one; when
				// the service already holds that one, the index recovery below is skipped and only
				// the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A different podcast is playing, leave the service alone
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is kept only if the item there is the one the
					// service reports as current; otherwise the track is searched in the new list
					// by item, then by URI. If the service sits on a track that is now at position
					// 6, indexOf returns 6.
					int itemIndex = servicePlaylist.getCurrentIndex();
					if (itemIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(itemIndex), audioService.getCurrentItem())) {
						AudioItem audioServiceItem = audioService.getCurrentItem();
						if (audioServiceItem != null) {
							itemIndex = newPlaylist.indexOf(audioServiceItem);
							if (itemIndex == -1) {
								// Fall back to looking the track up by its URI
								itemIndex = newPlaylist.indexOfUri(audioServiceItem.getUri());
							}
						} else {
							itemIndex = -1;
						}
					}
					// When no match is found the index stays -1 and the new playlist keeps
					// whatever current index it already had.
					if (newPlaylist.isValidIndex(itemIndex)) {
						newPlaylist.setCurrentIndex(itemIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached also when the service had no playlist at all, so a first load always hands
			// its playlist to the service.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode fall to the off icon.
	 */
	void updateShuffleIcon(PlaylistMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}		
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, refreshes the
	 * indicator, stores the mode and, when a message is given, shows it; menu callers pass null to
	 * skip the toast.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// When the service playlist equals the activity's, the shuffle just done above is
				// left to stand and the service copy is not shuffled a second time; when they
				// differ the service copy is shuffled on its own.
				boolean hasSameOrder = playlist != null ? servicePlaylist.equals(playlist) : false;
				if (!hasSameOrder) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name and read back with valueOf in getPlaylistMode, so renaming a
				// PlaylistMode constant would make a stored value fail to parse.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}		
	}

	/**
	 * Same pattern as setShuffleMode: service, playlist, icon, preference and optional toast, with
	 * the name stored under REPEAT_MODE for getRepeatMode to read.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Null and empty messages are ignored; the toast is created once with empty text and only its
	 * text changes afterwards.
	 */
	private void showToast(String message) {
		if (message != null) {
			if (message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Pause shows only when audio is playing and the service holds this screen's playlist; in
	 * every other case play shows, so a track playing from another playlist still offers play
	 * here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);				
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);				
			} else {				
				playButton.setVisibility(View.VISIBLE);
			}			
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);				
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}			
		}
	}

	/**
	 * The index must be a valid adapter position because the item is fetched from the list
	 * adapter. The playlist is pushed to the service before the play intent, with auto-resume
	 * turned off, and the intent carries the index as TRACK_INDEX.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// Start the playback service in the background
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", index);
			startService(intent);
			// Bind to the playback service (if not already bound)
			trackTitleView = null;
			// The play intent doubles as the bind intent; when already bound, the seek bar is
			// refreshed at once instead of waiting for a connection callback.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for anything else.
	 */
	private String getSoundTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}
	
	/**
	 * Records the text in statusText before touching the view, so the title survives in the
	 * instance state even if the view is not found.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);	
		}
	}
	
	/**
	 * Builds a playlist without tracks, publishes it through the manager's static
	 * setCurrentPlaylist, then asks the manager to expand it from the track resource arrays and
	 * save it after expanding. The refresh spinner shows until a broadcast ends the work; if
	 * building fails, a toast appears and the list is refreshed with the playlist already held.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio60213_PlaylistManager.class);
        
        // Get the Playlist
        Playlist playlist =
        		new PlaylistBuilder(this)
        			.setPath(PLAYLIST_PATH)
        			.setExpandMode(ExpandMode.AUTOMATIC)
        			.setPlaylistMode(getPlaylistMode())
        			.setRepeatMode(getRepeatMode())
        			.setActivityClassName(getClass().getName())
        			.build();
		if (playlist != null) {
	        Audio60213_PlaylistManager.setCurrentPlaylist(playlist);
			
	        // The four array ids are sent as resource ids rather than values, so files, titles,
	        // descriptions and types must be arrays of matching order.
	        expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60213_track_files);
	        expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60213_track_titles);
	        expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60213_track_descriptions);
	        expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60213_track_types);
			expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(expandIntent);
	        showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Reads the stored mode, defaulting to OFF when nothing is stored; a stored name that is not a
	 * RepeatMode constant makes valueOf throw. Without preferences it falls back to the playlist,
	 * then the service, then OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {				
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}		
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode for the shuffle setting, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.ixronia.CheikhKishk.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {		
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Stores the first visible row and its top offset in pixels so refreshListAdapter can call
	 * setSelectionFromTop; if row 12 is first and scrolled 30 px up, it stores 12 and -30. The
	 * player state and current track are stored too when a playlist exists.
	 */
	private void savePlaybackPosition() {
        int idx = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
		        editor.putInt("listIndex", idx);
		        editor.putInt("listTop", top);
		        if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        editor.commit();	        
	        }
        }		
	}
	
	/**
	 * True when the service holds this same playlist, whether or not audio is actually sounding;
	 * callers combine it with isPlaying where that matters.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying;
		if (audioService != null && playlist != null) {
	        isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		} else {
			isPlaying = false;
		}
		return isPlaying;
	}
	
	private boolean hasTelephony() {
		TelephonyManager mgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony-capable, so only a reported
		// PHONE_TYPE_NONE blocks the ringtone option.
		return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Chooses the text in order: the service's now-playing text plus a remote URI when the service
     * is prepared, else describeItem of the playlist's current track, else listening_to with the
     * app name. The no_track placeholder is never shared as a title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isPrepared()) {
        	String title = audioService.getNowPlayingText();
        	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        		shareText = getString(R.string.listening_to, title);
        	}
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null && item.isRemote()) {
        		if (shareText.length() > 0) {
        			shareText += " ";
        		}
        		shareText += item.getUri();
        	}
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	shareText = describeItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
        	shareText = getString(R.string.listening_to, MenuHelper.getAppName(this, themeId));
        }
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    	return sendIntent;
    }

    /**
     * With the menu item present the spinner replaces its action view at once; otherwise
     * refreshInProgress records the request so onCreateOptionsMenu shows it once the item exists.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
    }
    
    /**
     * Clears the pending flag in both cases so a spinner requested before the menu existed is not
     * shown later.
     */
    final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;    	
    }

	/**
	 * Looks the seek bar up each time because onStop clears the field. The bar is enabled only
	 * when the service holds this screen's playlist, and it is filled only once the service is
	 * prepared; otherwise it sits at 0.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 is treated as unknown and shown as "0:00" with
					// the bar at 0.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormat.format(totalTime));
					} else {
						setTotalTime("0:00");						
					}
					boolean isPlaying = audioService.isPlaying();
					if (isPlaying) {
						// Rescheduled only while playing, so a paused track leaves the bar still
						// until the next call.
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on each call, and the play and pause buttons are
				// synced to the service at the same time.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else { 
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter before sending SAVE, so
	 * the save request has a playlist to work on; completion comes back as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.action.SAVE", null, this, Audio60213_PlaylistManager.class);
		intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio60213_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default handling, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Each control maps to one action; play, pause and stop go to the service only when it is
	 * connected, and prev and next either go to the service or move this playlist's own position.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			// Play
		    if (v.getId() == R.id.play) {
		    	if (audioService != null) {
			    	audioService.setPlaylist(playlist);
		    		audioService.updatePlaylist();
		    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Without a playlist the service is asked for track 0.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", trackIndex);
		    		intent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
		    		startService(intent);
		    		Analytics.trackEvent("Audio", "Play", "Audio60213");
		    	}
		    	
			// Pause
		    } else if (v.getId() == R.id.pause) {    	
		    	if (audioService != null) {
			    	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		    	}

			// Stop
		    } else if (v.getId() == R.id.stop) {
		    	if (audioService != null) {
			    	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    	}

			// Prev
		    } else if (v.getId() == R.id.prev) {
		    	// isPlayingPlaylist is true only with a connected service, so audioService is
		    	// non-null on this path.
		    	if (isPlayingPlaylist()) {
				    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
		    	// Do it ourselves we are not playing
		    	} else if (playlist != null) {
                    // Moves only the local current index and refreshes the adapter so the
                    // highlighted row follows; nothing plays.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}

			// Next
		    } else if (v.getId() == R.id.next) {
		    	if (isPlayingPlaylist()) {
				    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
		    	// Do it ourselves we are not playing
		    	} else if (playlist != null) {
		            playlist.next(AdvanceType.MANUAL);
		    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}

			// Shuffle Mode Indicator
		    } else if (v.getId() == R.id.indicator_shuffle_box) {
		    	PlaylistMode shuffle = getPlaylistMode();
                // Any mode other than SEQUENTIAL is treated as on and switched to SEQUENTIAL.
                if (shuffle == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

			// Repeat Mode Indicator
		    } else if (v.getId() == R.id.indicator_repeat_box) {
                RepeatMode repeat = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
                // new mode.
                switch (repeat) {
                case OFF:
                	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                	break;
                case ONE_TRACK:
                	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                	break;
                case ALL_TRACKS:
                	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                	break;
                default:
                	break;
                }		    	
		    }
		}		
	}

	/**
	 * The menu item id carries the list position set by onCreateContextMenu, and the group id
	 * selects the action; listOffset is added to reach the playlist index. Known groups return
	 * true, unknown ones go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
	    int position = item.getItemId();
	    // An id of -1 carries no row, so the event goes straight to the superclass.
	    if (position != -1) {
	        position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				// The enable flags are checked again here so a disabled action does nothing even
				// if its item was selected.
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText = describeItem(audioItem);
							// Empty text is replaced by the app-name line before the share chooser
							// starts.
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, MenuHelper.getAppName(this, themeId));
							}
					    	sendIntent = new Intent(Intent.ACTION_SEND);
					    	sendIntent.setType("text/plain");
					    	sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
				    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();			    			
						}
					} else {
			    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			    			
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						// The result of isLiveStream is not used. onPrepareDialog checks it again
						// when it picks the info task.
						item2.getTrackType().isLiveStream();
						// Held for onPrepareDialog, which starts the info task, and saved in the
						// instance state while the fetch runs.
						gettingTrackInfoItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							// Groups 11 and 12 differ only in the autoplay flag; when the cache
							// service is not connected, an intent with the same URI and flag
							// starts it instead. Live streams and non-cacheable items are skipped.
							cacheService.download(item2.getUri(), false, true);
						} else {
							// Get AudioCacheService started
							Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", true);
							startService(intent);
						}
					    Analytics.trackEvent("Audio", "Play", "Audio60213");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item2.getUri(), false, false);
						} else {
							// Get AudioCacheService started
							Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a connected cache service; without one this does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {						
						cacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start the track and record the same event.
			case 14:
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio60213");
				break;
			case 15:
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio60213");
				break;
			case 16:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds; other rows are ignored.
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {			
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
					    	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {			
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
					    	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
				}
				break;
			case 18:
				// Rewinds a track: if it is the service's current track it seeks to 0 and also
				// resets its cache progress; otherwise only the cache progress is reset, which
				// needs a connected cache service. The adapter is refreshed only when something
				// changed.
				if (audioService != null && playlist != null) {
					boolean updateAdapter = false;
					boolean fromService = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {			
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								String fromUri = playlist.getItemUri(position);
								cacheService.setProgress(fromUri, 0);
							}
							updateAdapter = true;
							fromService = true;
						}
					}
					if (!fromService && cacheService != null) {
						String fromUri = playlist.getItemUri(position);
						cacheService.setProgress(fromUri, 0);
						updateAdapter = true;
					}
					if (updateAdapter) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						if (cacheService != null) {
							// Deletion goes through the connected cache service or, failing that,
							// a DELETE intent that starts it.
							cacheService.deleteCache(item2.getUri());
						} else {
							// Get AudioCacheService started
							Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", item2.getUri());							
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
	    } else {
	    	handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the controls, restores saved state, then either loads an expandable playlist
		// through the manager or builds the fixed one at once; audio and cache binding waits for
		// onStart.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// Add the Music Controls into the ViewStub
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated layout's own root id in place, so lookups by the layout's
			// ids still work.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string, which is
						// caught so the layout's color stays.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		Analytics.init(this);
		
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);			
		}

		ListView lv = getListView();
		// Long presses on rows then go through onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(lv);

		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			// setBackgroundColor takes ARGB, so the top byte 0x7F makes this layer roughly half
			// transparent.
			frostingBackground.setBackgroundColor(0x7F333333);
		} 

		// Initialize activity state from instance state if available
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a fetch was in flight or the info dialog was open;
			// that forces a fresh load rather than a day-old copy.
			trackInfoPending = gettingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// The flag saved under this key is the deferred spinner request, so a restored screen
			// shows the spinner again once its menu is ready.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		
		needsPlaylistRefresh = false;
		// When the manager is already loading or expanding, no second request is sent; the result
		// of the running one is awaited instead.
		boolean isBusy = Audio60213_PlaylistManager.isLoadingOrExpanding(this);
		if (!isBusy) {    
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio60213_track_types, R.array.Audio60213_track_files);
	        if (playlistExpandable) {
	        	// An expandable playlist arrives asynchronously, so the list stays empty until a
	        	// manager broadcast and the refresh action is enabled.
	        	needRefreshAction = true;
		        // Accept a cached playlist up to a day old unless track info is being restored
		        requestPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);	        	
	        } else {		
				// Create the playlist
				playlist =
						new PlaylistBuilder(this)
							.setPath(PLAYLIST_PATH)
							.setTracks(this,
								R.array.Audio60213_track_files,
								R.array.Audio60213_track_titles,
								R.array.Audio60213_track_descriptions, 
								R.array.Audio60213_track_types)
							.setExpandMode(ExpandMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setActivityClassName(getClass().getName())
							.build();
				refreshListAdapter(lv);
	        }	
		} else {
			// A load or expansion is already running; show the spinner if it is expanding
			if (savedInstanceState == null) {
				// Only a fresh start recomputes these; a recreated screen keeps the values
				// restored from its bundle.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio60213_track_types, R.array.Audio60213_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio60213_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}		

		// Hardware volume keys then control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHelper.setup(this);

		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();        
        if (display != null) {
            rotation = display.getRotation();
        }

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());

					// Track Info
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					// The ringtone entry appears only on telephony devices, matching the check in
					// setAsSound.
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		case DIALOG_ABOUT:
			d = DialogHelper.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState read the info view
			// after creation.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_TRACK_INFO);
						showingTrackInfo = false;
					}        
	            })
	            .setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_TRACK_INFO);
						showingTrackInfo = false;
						gettingTrackInfoItem = null;
					}
				})
	            .create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog also cancels the running info task and clears the
			// pending item, so no result opens the info dialog later.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
					}
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					showingTrackInfo = false;
					gettingTrackInfoItem = null;
				}
			});
			d = pd;
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getSupportMenuInflater();
    	menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		// Share
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent sendIntent = createShareIntent();
					shareProvider.setShareIntent(sendIntent);
				}
			}
			
		} else {
			menu.removeItem(R.id.share);
		}

		MenuHelper.addCommonItems(menuInflater, menu);
		// Refresh
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);	
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running info task and drops references so nothing tries to show a dialog on
		// the destroyed screen.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Only non-negative playlist indices start playback; the event still reaches the
		// superclass either way.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index); 
			// Record the touch
			Analytics.trackEvent("Audio", "Play", "Audio60213");
		}
		super.onListItemClick(lv, v, position, id);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean consumed;
        switch (item.getItemId()) {
        
        // Stop
		case R.id.stop:
			if (audioService != null) {
		    	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));    				
			}
			consumed = true;
			break;

		// Refresh
		case R.id.refresh:
			// The scroll position is saved before expanding so the refreshed list can reopen at
			// the same row.
			savePlaybackPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio60213");
			Analytics.logEvent("Audio", "Refresh", null);
    		consumed = true;
			break;

		// Share
		case R.id.share:
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			consumed = true;
			break;

		// Shuffle On
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			// Shuffle items apply the mode but report not consumed, so MenuHelper and the
			// superclass still receive them.
			consumed = false;
			break;

		// Shuffle Off
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			consumed = false;
			break;
			
		// Repeat Off
		case R.id.repeat_mode_off:
			// Repeat changes from the menu need a loaded playlist; without one they pass through
			// unconsumed.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
			
		// Repeat Single 
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
			
		// Repeat All
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;

		// Go to current track
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;

		default:
			consumed = false;
		}
		return consumed || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

	// Save current playback position
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
        // Saved on every pause so the list position and player state persist even if the process
        // is then stopped.
        savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows track_has_no_title instead of leaving the field blank.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					// Hide the heading, line and description
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
					// Show the heading, line and description
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
					
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					// Hide the heading, line and description
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
					// Show the heading, line and description
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
					
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					// Hide the heading, line and description
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
					// Show the heading, line and description
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					// Hide the heading, line and description
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
					// Show the heading, line and description
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
					
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					// Hide the heading, line and description
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					// Show the heading, line and description
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);						
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Queued on the scroll view so it runs after the description text has
							// been set and laid out.
							scrollView.post(new ScrollToTask(this, scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses the fetch by track kind: live streams use UrlTrackInfoTask on the URI,
			// bundled assets use MetadataTask on an asset file descriptor, and anything else uses
			// NetworkTrackInfoTask on the URI. Each task is stored in trackInfoTask so cancel and
			// onDestroy can stop it.
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {						
					gettingTrackInfoItem = item;
					TrackInfoListener infoListener = new TrackInfoListener(this, item);
					UrlTrackInfoTask urlTask = new UrlTrackInfoTask(infoListener);
					trackInfoTask = urlTask;
					urlTask.execute(item.getUri());
				} else {
					gettingTrackInfoItem = item;
					MetadataInfoListener infoListener = new MetadataInfoListener(this, item);
					if (item.isAsset()) {
						// Extract from the bundled asset file
						MetadataTask localTask = new MetadataTask(infoListener);
						trackInfoTask = localTask;
						try {
							String fromUri = item.getUri();
							// A screen restored before its list has loaded reads its own folder.
							String audioFolder = playlist != null ? playlist.getFolder() : "Audio60213";
							if (audioFolder != null && !"".equals(audioFolder)) {
								// With folder "Audio60213" and URI "track1.mp3" the asset opened
								// is "Audio60213/track1.mp3"; an empty folder leaves the URI as it
								// is.
								fromUri = audioFolder + "/" + fromUri;
							}
							localTask.execute(getAssets().openFd(fromUri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask(this, item));
							}
						}
					} else {
						// Extract from URL
						NetworkTrackInfoTask networkTask = new NetworkTrackInfoTask(infoListener);
						trackInfoTask = networkTask;
						networkTask.execute(item.getUri());
					}							
				}
			} else {
				// Without a stored item no fetch can start, so an error task is posted and the
				// failure is logged.
				if (handler != null) {
					handler.post(new UnableToGetInfoTask(this));				
				}
    			Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {		
			DialogHelper.prepareDialog(dialog);
		}
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {
				PlaylistMode shuffle = getPlaylistMode();
				MenuItem shuffleMenuItem =
						shuffleSubMenu.findItem(
								shuffle == PlaylistMode.SEQUENTIAL ?
										R.id.shuffle_mode_off :
										R.id.shuffle_mode_on);
				if (shuffleMenuItem != null) {
					shuffleMenuItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeat = getRepeatMode();
				int repeatMenuItemId;
				switch (repeat) {
				case OFF:
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatMenuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatMenuItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatMenuItemId = R.id.repeat_mode_off;
				}					
				MenuItem repeatMenuItem = repeatSubMenu.findItem(repeatMenuItemId);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed on restart: an EXPANDED status triggers another
		// expansion, a SAVED status loads a copy up to a day old, and any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio60213_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();			
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);				
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is going through a configuration change; onPause resets the
		// flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also stored in the field so it matches what the bundle holds.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info scroll offset is read only while the dialog is open; otherwise the last stored
        // value is saved.
        if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binding and receiver registration here are undone in onStop, so they run once per
		// visible period.
		super.onStart();
		
		ActivityTracker.onStart(this);

		MenuHelper.refreshActionBar(getSupportActionBar(), themeId);

        // Bind to the playback service
		playerType = PodcastPreferences.getPlayerType(this);
		// A bind is requested only when neither a live connection nor a pending bind exists.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent =
					new Intent("com.ixronia.CheikhKishk.audio.action.START", null, this, AudioService.class);
    		serviceIntent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache is bound while the screen is visible, like the player.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls them, so each start registers exactly one of each.
		if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio60213AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.ixronia.CheikhKishk.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Audio60213SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.ixronia.CheikhKishk.Audio60213.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio60213PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Update the SeekBar if audio is playing
		updateSeekBar();
		
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist if we are expandable and not in the process of saving or expanding
		if (playlistExpandable && !Audio60213_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// The playback connection is unbound if a bind was even requested, and both flags reset so
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Views are dropped so setTrackTitle and updateSeekBar look them up again on the next
		// start, and the spinner is cleared along with any deferred spinner request.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);		
	}
	
	
}
