/*
 * Runs one playlist screen: it builds or loads a track list, shows it in a list under a play,
 * pause and seek control bar, and drives playback by sending intents to AudioService while bound
 * to it to query its state. onStart binds the player and cache services and registers three
 * broadcast receivers, and onStop undoes each of these, so the pair must stay balanced. A list
 * that needs expansion is loaded, expanded and saved by Audio60200_PlaylistManager, and its
 * results come back by broadcast; other lists are built straight from resource arrays. Shuffle and
 * repeat modes are stored in shared preferences and pushed to both this screen's list and the
 * service. Per-row context menus show track info, set sounds and share, and the track-info dialog
 * state survives recreation through the saved bundle.
 */
package com.ixronia.CheikhKishk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * Implements View.OnClickListener, so the play, pause, previous and next buttons and the shuffle
 * and repeat boxes registered in onCreate all go to onClick, which dispatches on the view id.
 */
public class Audio60200 extends SherlockListActivity 
        implements View.OnClickListener {
	
	private static boolean initialFlag = true;		
	
	/**
	 * Static, so every instance shares it; onCreate asks it whether the action bar home button
	 * should act as up for the "list" key.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
    /**
     * The same file name goes with every load, save and expand request to the playlist manager, so
     * all three act on one stored copy.
     */
    private static final String PLAYLIST_JSON_FILENAME = "Audio60200_playlist.json";
	
	/**
	 * Passed as the third analytics argument for every play and refresh event from this screen.
	 */
	private static final String REFERENCE_LIST_SOURCE_TAG = "Audio60200";
	
	/**
	 * Stays -1 until onCreate resolves it through MenuHelper; the share text fallback and the
	 * action bar refresh in onStart then reuse the resolved id.
	 */
	int themeId = -1;
	
	/**
	 * The list this screen shows. It can be a different object from the service's playlist, so
	 * code compares the two with isSamePlaylist before sending service actions. It is null until
	 * built or loaded.
	 */
	Playlist playlist;
	
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * Named preferences file that holds the shuffle and repeat modes; the list scroll position
	 * goes to getPreferences instead, which is this activity's own file.
	 */
	private static final String PREFS = "com.ixronia.CheikhKishk.AudioActivity";
	
	/**
	 * Set in onCreateOptionsMenu only when a refresh action exists; while it is null, spinner
	 * requests are deferred through progressPending.
	 */
	private MenuItem refreshMenuItem;	
			
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set before bindService so a second onStart does not bind again while a connection is still
	 * pending; onStop unbinds when either flag is set and then clears both.
	 */
	private boolean bindRequested = false;
	
    /**
     * Created on first use by showToast and reused, so repeated status messages share one toast
     * object.
     */
    private Toast toast = null;
    
	/**
	 * These three flags gate both adding the sound entries to the context menu and acting on them
	 * when one is chosen.
	 */
	private boolean enableRingtone = true;
	private boolean enableNotification = true;
	private boolean enableAlarm = true;
	
	private boolean enableShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action; enableShare governs the per-row
	 * share entry instead.
	 */
	private boolean showShareOption = true;
	
	boolean blinkVisible = false;
	
	boolean cacheServiceBound;
	
	/**
	 * True when the resource track list needs expansion by the playlist manager. It decides
	 * whether the refresh action appears, whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Created along with the activity; onPrepareDialog posts its error runnables here so they run
	 * after the current callback returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once and then
	 * cleared.
	 */
	private Parcelable listState;
	
	/**
	 * When false, onCreateOptionsMenu removes the refresh item from the options menu.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configRetained;
	
	/**
	 * Ids for showDialog. Id 0 is also handled, by DialogHelper.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
		
	// Saved dialog state
	AudioItem pendingItem;
	/**
	 * pendingItem is the track whose info is being fetched, and showingTrackInfo marks that the
	 * info dialog is open; both are written to the saved bundle and read back in onCreate.
	 */
	boolean showingTrackInfo;
	
	// For progress updater
	Runnable seekUpdater = new Audio60200ProgressUpdater(this);
	/**
	 * Added to a list row position to get a playlist index in every click and context-menu
	 * handler.
	 */
	private int listOffset;
	/**
	 * When set, the next bindListAdapter call with a bound service may start track 0 and then
	 * clears the flag; onCreate resets it to false.
	 */
	boolean needsSync;	
	
	// These are saved in onSaveInstanceState and used to recreate the dialog if necessary
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
		
	// Context menu group IDs
	private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_SET_AS_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	
	/**
	 * Group ids double as the action selector: onCreateContextMenu adds each entry under a group
	 * with the row position as its item id, and onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_MENU_SHOW_TRACK_INFO = 6;		
	
	/**
	 * The cache and playback groups from here on are dispatched by onContextItemSelected;
	 * onCreateContextMenu adds only the track info, sound and share groups.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD = 11;	
	private static final int CONTEXT_MENU_DOWNLOAD_UNCACHED = 12;
	private static final int CONTEXT_MENU_DELETE_CACHED_ITEM = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	
	private static final int CONTEXT_MENU_TOGGLE_PLAY_PAUSE = 16;	
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_PLAY_NEXT = 18;		
	private static final int CONTEXT_MENU_DELETE_CACHED_FILE = 19;
	
	// Views
	private ImageButton playButton;
	private ImageButton pauseButton;
    /**
     * Looked up again on every refreshSeekBar and cleared in onStop along with trackTitle.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitle;
    private View trackInfoView;
    /**
     * Cleared in onDestroy; onCreate tints the background through a local variable of the same
     * name, not this field.
     */
    private ImageView frostingView;
            
    // Saved status text
    String statusText;
    
	// Delayed visibility switcher
    DelayedTicker blinkTicker;
    
    // Services
    private ServiceConnection playerConnection = new Audio60200ServiceConnection(this);
    /**
     * The player connection is bound only when no bind is pending, while the cache connection is
     * bound on every onStart and unbound on every onStop.
     */
    private ServiceConnection managerConnection = new Audio60200CacheServiceConnection(this);
    /**
     * Set through the cache connection. The download and delete context actions fall back to
     * sending intents to AudioCacheService while it is null, and isCached returns false.
     */
    AudioCacheService cacheService;    
    
    // Service receivers 
    private Audio60200AudioServiceReceiver audioServiceReceiver;
    private Audio60200SetRingtoneReceiver ringtoneReceiver;
    /**
     * Each receiver is registered in onStart only while its field is null, and onStop unregisters
     * it and nulls the field, keeping registration balanced across restarts.
     */
    private Audio60200PlaylistManagerReceiver playlistReceiver;
    
    // AsyncTasks
    ActionLoader loadTask;
    /**
     * Cancelled with interruption in onStop.
     */
    private BackgroundTask expandTask;
    /**
     * The info fetch started by onPrepareDialog; cancelled in onDestroy and nulled when opening an
     * asset fails.
     */
    BackgroundTask infoTask;
    
    /**
     * Builds the "listening to" text for one item. For example, title "T", artist "A", album "B"
     * and year "Y" gives "T (A, B, Y)". With no artist it gives "T (B, Y)", and with only a year
     * it gives "T (Y)". A remote item's URI is appended after a space. An item without a
     * title uses its URI alone. A null item formats an empty string.
     */
    private String describeItem(AudioItem item) {
    	
    	// Stays empty for a null item or for one with neither a title nor a URI, so the format
    	// receives an empty argument.
    	String describedThing = "";

    	if (item != null) {
    		String title = item.getTitle();
    		if (title != null && title.length() > 0) {
    		
	    		String artist = item.getArtist();
	    		String album = item.getAlbum();
	    		String year = item.getYear();
	    		
	    		boolean haveArtist = artist != null && artist.length() > 0;
	    		boolean haveAlbum = album != null && album.length() > 0;    			
	    		boolean haveYear = year != null && year.length() > 0;
	    		
	    		describedThing = title;
	    		
	    		// Parentheses are added only when at least one of artist, album and year is
	    		// non-empty; the nested branches join the present parts with commas so no leading
	    		// or doubled comma appears.
	    		if (haveArtist || haveAlbum || haveYear) {
	    			
	    			describedThing += " (";
	    			
	    			if (haveArtist) {
	    				describedThing += artist;
    					if (haveAlbum) {
    						describedThing += ", " + album;
    					}
    					if (haveYear) {
    						describedThing += ", " + year;
    					}
	    			} else if (haveAlbum) {
	    				describedThing += album;
    					if (haveYear) {
    						describedThing += ", " + year;
    					}    					
	    			} else if (haveYear) {
	    				describedThing += year;	    				
	    			} 
	    			
	    			describedThing += ")";
	    		}
	
	    		// The remote check runs only for titled items, since an untitled item is already
	    		// described by its URI.
	    		if (item.isRemote()) {
	    			if (describedThing.length() > 0) {
	    				describedThing += " ";
	    			}
	    			describedThing += item.getUri();
	    		}
    		} else {
    			
	    		// Item has no title, so use URI (if we have one)
    			String uri = item.getUri();
    			if (uri != null && uri.length() > 0) {
    				describedThing = item.getUri();
    			}
    		}
    	}
		return getString(R.string.listening_to, describedThing);
    }
	
    /**
     * Attaches the screen's list to the ListView, restores the last saved scroll position and,
     * when a sync was requested, starts playback. An existing adapter is kept and only given the
     * new playlist, so the list view keeps the same adapter object. A null listView makes this do
     * nothing.
     */
    void bindListAdapter(ListView listView) {

    	if (listView != null) {
	    	if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60200);
				setListAdapter(playlistAdapter);
	    	} else {
	    		PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
	    		if (playlistAdapter != null) {
	    			playlistAdapter.setPlaylist(playlist);
	    		}
	    	}
	    	
	    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
    			// Row index and top pixel offset written by saveListPosition; the defaults 0 and 0
    			// put the first row at the top.
    			int index = preferences.getInt("listIndex", 0);
    			int top = preferences.getInt("listTop", 0);
    	    	getListView().setSelectionFromTop(index, top);		
			}
			
			if (needsSync && playlist != null && audioService != null) {
				
				Playlist currentPlaylist = audioService.getPlaylist();    			
				boolean isCurrentPlaylist = playlist.isSamePlaylist(currentPlaylist);
				// Starts track 0 when the service reports idle, or when it is active on another
				// list; if it is already playing this list, playback is left alone.
				if (audioService.isIdle() || 
						(audioService.isActive() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				
				needsSync = false;
			}
    	}
    }
    
    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
     */
    void updateShuffleIndicator(PlaylistMode shuffleMode) {
    	
    	ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (shuffleIndicator != null) {

	    	switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
    	}    	
    }
    
    /**
     * Applies a mode to this screen's list and to the service's list, updates the icon, stores the
     * mode and shows the optional toast. The screen's list is shuffled first; the service's list
     * is shuffled again only when there is no screen list or it does not equal the screen's list.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String statusText) {
    	
    	if (playlist != null) {
    		playlist.setPlaylistMode(shuffleMode);
    		if (shuffleMode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	
    	Playlist currentPlaylist;
    	if (audioService != null) {
    		currentPlaylist = audioService.getPlaylist();
    	} else {
    		currentPlaylist = null;
    	}
    	
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				if (playlist == null || !currentPlaylist.equals(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);

		// Save shuffle setting
		SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored as the enum name so getShuffleMode can read it back with valueOf.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
    	
		if (statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
    }
    
    /**
     * Three icons for OFF, ONE_TRACK and ALL_TRACKS; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
    	
    	ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    	if (repeatIndicator != null) {
	    	
	    	switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
    	}    	
    }

    /**
     * Unlike setShuffleMode, this sets the mode on the service itself rather than on the service's
     * playlist, then on the screen's list, updates the icon, stores the name and toasts.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusText) {
    	
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	updateRepeatIndicator(repeatMode);
    	
		// Save repeat settings
		SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
    }
    
    /**
     * Ignores null or empty text, so callers can pass an optional message; the toast is created
     * once with empty text and its text replaced on each call.
     */
    private void showToast(String statusText) {
    	if (statusText != null && statusText.length() > 0) {
	    	if (toast == null) {
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	}
	    	
	    	if (toast != null) {
	    		toast.setText(statusText);
	        	toast.show();	    	
	    	}
    	}
    }
    
    /**
     * Keeps exactly one of the play and pause buttons visible, looking each up lazily on first
     * use.
     */
    void updatePlayPauseButtons(boolean playing) {
		
    	// Playing counts only when the service plays this screen's list; if another list is
    	// playing, this screen shows the play button.
    	playing = playing && isPlayingThisPlaylist();
    	
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}    	
		
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}    	
		
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}    	
    }
    
    // True if the cache service has a local file for this URI
    boolean isCached(String uri) {
    	// False whenever the cache service is unbound or the URI is null or empty, before any file
    	// is checked.
    	return cacheService != null && uri != null && uri.length() > 0 
    			&& new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Marks the position as current, hands the whole list to the service and sends a play intent
     * with that index. The item is read from the adapter at the same position, so the position
     * must be a valid adapter index; nothing is sent if the item is null or the service is
     * unbound.
     */
    void playTrack(int position) {
    	
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();		
			// Clears auto-resume on the service before the explicit play request is sent.
			audioService.setAutoResume(false);
			
    		Intent startPlaceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		startPlaceIntent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", position);
    		startService(startPlaceIntent);
    		
			// Clearing the title view reference makes the next refreshSeekBar rewrite the title
			// from the service's now-playing text, because it sets the title only while this is
			// null.
			trackTitle = null;        	
    		    		
    		// Before the first bind, the play intent doubles as the bind intent; once bound, the
    		// seek bar is refreshed straight away.
    		if (!serviceBound) {
		        bindRequested = true;
		        bindService(startPlaceIntent, playerConnection, Context.BIND_AUTO_CREATE);
    		} else {
    			refreshSeekBar();						
    		}
		}    
    }
    
    /**
     * Hands a newly loaded list to the service while keeping its playback position. If the
     * service's list equals this screen's current list, or is the same list as newPlaylist,
     * newPlaylist takes over; a different list makes this return without touching the service.
     * With no service playlist yet, newPlaylist is handed over directly, with no index or state
     * copied.
     */
    void applyPlaylist(Playlist newPlaylist) {
    	
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {

				// Use current service playlist index, as long as it's the same URI 
				int newIndex = -1;
				Playlist.logState();
				// The comparison is with the screen's current list, not with newPlaylist.
				if (servicePlaylist.equals(playlist)) {
					// Nothing to do--this playlist is already the service playlist
				} else if (servicePlaylist.isSamePlaylist(newPlaylist)) {
					// Just a different playback position on the same list
					int oldIndex = servicePlaylist.getCurrentIndex();
					// Example: the service is at index 4 and item 4 is the track it reports as
					// current, so 4 carries over. Otherwise the current item is searched in
					// newPlaylist, first as an item and then by URI, and a result of -1 leaves the
					// index unchanged.
					if (oldIndex != -1 && 
							AudioItem.isSame(servicePlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						newIndex = oldIndex;
					} else {
						
						// To find the new playlist index, try first by item, then by URI
						AudioItem currentAudioItem = audioService.getCurrentItem();						
						if (currentAudioItem != null) {					
							newIndex = newPlaylist.indexOf(currentAudioItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
							}
						}							
					}
					
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				} else {
					// This is a different playlist (or null)
					return;
				}
				
				// Copies the live player state so the new list shows the same playing or paused
				// state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// Reached when the lists are equal, when they are the same list, or when the service
			// had no playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}    	
    }
    
    private void setTotalTime(String formattedTime) {
    	if (timeTotal == null) {
    		timeTotal = (TextView) findViewById(R.id.time_total);
    	}
    	
    	if (timeTotal != null) {
    		timeTotal.setText(formattedTime);
    	}
    }
    
    /**
     * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
     * other value; setAsSound, the only caller, receives just these three constants from
     * onContextItemSelected.
     */
    private String getTypeLabel(int ringtoneType) {
    	
    	String typeLabel;
    	switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
    	return typeLabel;
    }

    void setCurrentTime(String formattedTime) {
    	if (timeCurrent == null) {
    		timeCurrent = (TextView) findViewById(R.id.time_current);
    		
    	}
    	
    	if (timeCurrent != null) {
    		timeCurrent.setText(formattedTime);
    	}
    }
    
    /**
     * Also records the text in statusText so onSaveInstanceState can restore it.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
    	if (trackTitle == null) {
    		trackTitle = (TextView) findViewById(R.id.track_title);
    	}
    	
    	if (trackTitle != null) {
    		trackTitle.setText(text);

    	}
    }
    
    /**
     * Builds a playlist from the resource path and the current modes, publishes it to the manager
     * through a static setter, then starts an expand request carrying the four track resource
     * arrays and the file name. The result arrives later by broadcast, and the refresh spinner
     * shows meanwhile.
     */
    final void expandPlaylist() {
    	
		Intent expandPlaylistIntent = new Intent("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio60200_PlaylistManager.class);
		Playlist jsonPlaylist = 
			new PlaylistBuilder(this).setPath("Audio60200/playlist_458313_409637_60200").setExpandMode(ExpandMode.AUTOMATIC).
				setPlaylistMode(getShuffleMode()).
				setRepeatMode(getRepeatMode()).
				setActivityClassName(getClass().getName()).
				build();

		if (jsonPlaylist != null) {
			// Set before startService, so the manager already holds this list when it handles the
			// request.
			Audio60200_PlaylistManager.setCurrentPlaylist(jsonPlaylist);
			
			expandPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60200_track_files);
	    	expandPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60200_track_titles);
	    	expandPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60200_track_descriptions);
	    	expandPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60200_track_types);
	    	expandPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
	    	expandPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshProgress();
		} else {
			// When the build fails, the current list stays bound and visible.
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			
			// Keep showing the current list
			bindListAdapter(getListView());
		}
    }
    
    /**
     * Reads the stored name, with OFF as the default when none is stored. valueOf either returns a
     * constant or throws, so the fallback chain below, through the screen's list, then the
     * service, then OFF, runs only when the preferences object is null. A stored name that is not
     * a RepeatMode constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
    	
    	RepeatMode repeatMode = null;
    	
		// Load repeat preference
		SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (preferences != null) {

			repeatMode = RepeatMode.valueOf(
					preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same scheme as getRepeatMode, with SEQUENTIAL as the default and as the last fallback.
     */
    final PlaylistMode getShuffleMode() {
    	
    	PlaylistMode shuffleMode = null;
    	
		// Load shuffle preference
		SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (preferences != null) {

			shuffleMode = PlaylistMode.valueOf(
					preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
    }
    
    /**
     * Saves the first visible row and that row's top pixel offset so bindListAdapter can restore
     * the exact scroll. For example, row 12 scrolled 30 px above the list's top edge stores 12 and
     * -30.
     */
    private void saveListPosition() {
    	
    	// Remember current list view position
    	int index = getListView().getFirstVisiblePosition();
    	View first = getListView().getChildAt(0);
    	int top = first == null ? 0 : first.getTop();
    	
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
    			editor.putInt("listTop", top);
    			
				if (playlist != null) {
	    			// With a list present, the player state name and current index are stored
	    			// alongside.
	    			editor.putString("playerState", playlist.getPlayerState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());	    			
				}		
				
    			editor.commit();
			}
		}     	
    }
	
    /**
     * True when the service's list is the same list as this screen's, and false if either is
     * missing; it does not check that audio is actually playing.
     */
    final boolean isPlayingThisPlaylist() {
    	
    	boolean isPlayingThisPlaylist;
    	
    	if (audioService != null && playlist != null) {
    		isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    	} else {
    		isPlayingThisPlaylist = false;
    	}
    	
    	return isPlayingThisPlaylist;
    }
    
    /**
     * True unless the device reports PHONE_TYPE_NONE; a missing telephony manager also gives true.
     * It gates ringtone entries in the context menu and ringtone setting in setAsSound.
     */
    private boolean isGsmPhone() {
    	
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the share text in order: the service's now-playing text while the service is
     * prepared and the text is not the no-track string, with a remote track's URI appended; else
     * the screen's current item through describeItem; else the app name.
     */
    private Intent createShareIntent() {
    	
    	String describedThing = "";
    	if (audioService != null && audioService.isPrepared()) {
    		String title = audioService.getNowPlayingText();
    		if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
    			describedThing = getString(R.string.listening_to, title);
    		}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isRemote()) {
				if (describedThing.length() > 0) {
					describedThing += " ";
				}				
				describedThing += currentTrack.getUri();
			}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		describedThing = describeItem(playlist.getCurrentItem());
    	}

    	if (describedThing.length() == 0) {
    		describedThing = getString(R.string.listening_to, MenuHelper.getAppName(this, themeId));
    	}			
		
		// Create a share intent
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, describedThing); 

		return sendIntent;
    }
    
    /**
     * If the menu has not been created yet, the request is recorded so onCreateOptionsMenu can
     * start the spinner later; progressPending is also saved across recreation.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {    	
	    	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	progressPending = false;
    	} else {
    		progressPending = true;
    	}
    }
    
    /**
     * Works with or without a refresh item and always clears any deferred request, so a later menu
     * creation will not start a spinner.
     */
    final void hideRefreshProgress() {
    	
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	progressPending = false;
    }
    
    private boolean progressPending;
    
    {   	
    	// Instance initializer, so the ticker exists before onCreate runs, wrapping a blinker
    	// bound to this activity.
    	blinkTicker = new DelayedTicker(new Audio60200VisibilityBlinker(this));
    }

    /**
     * Rebuilds the whole control bar from the service: enables the bar only while the service
     * plays this list, sets max and progress from the duration and position, fills both time
     * labels, schedules the updater while playing and syncs the play and pause buttons.
     */
    final void refreshSeekBar() {
    	
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
    	
	    	if (audioService != null && isPlayingThisPlaylist()) {
	    		
	    		seekBar.setEnabled(true);
	    		if (audioService.isPrepared()) {
	    			// Progress and max both come from the service in the same units, so progress
	    			// divided by max is the fraction played.
	    			seekBar.setMax(audioService.getDuration());
	    			
	    			if (trackTitle == null) {
		    			setTrackTitle(audioService.getNowPlayingText());
	    			}
		    			    			
	    			int audioPosition = audioService.getPosition();
	    			// -1 from the service means no position, so the bar and label reset to 0:00; a
	    			// duration of -1 does the same for the total.
	    			if (audioPosition != -1) {
	        			seekBar.setProgress(audioPosition);
		    			setCurrentTime(TimeFormat.format(audioPosition));	    				
	    			} else {
	        			seekBar.setProgress(0);
		    			setCurrentTime("0:00");	    				
	    			}
	    			
	    			int audioDuration = audioService.getDuration();
	    			if (audioDuration != -1) {
	        			setTotalTime(TimeFormat.format(audioDuration));	    				
	    			} else {
	        			setTotalTime("0:00");	    				
	    			}

	    			if (audioService.isPlaying()) {
	        			// Schedules seekUpdater one second later only while playing; a paused
	        			// track leaves the bar where it is.
	        			seekBar.postDelayed(seekUpdater, 1000);
	    			}
	    		} else {
	    			seekBar.setProgress(0);
	    		}
				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
	    	} else {
	    		// Disabled when nothing or another list is playing, so dragging cannot seek a
	    		// track this screen does not own.
	    		seekBar.setEnabled(false);
	    	}
    	}    	
    }
    
    /**
     * Publishes the screen's list to the manager and asks it to write the list under the shared
     * file name; onStop calls this only for expandable lists while no save is in progress.
     */
    final void savePlaylist() {
    	
		Intent intent = new Intent("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.action.SAVE", null, this, Audio60200_PlaylistManager.class);
		intent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
		Audio60200_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);    	
    }
        
    /**
     * Fills the info dialog from the trackInfo fields. The title always shows, with a placeholder
     * when empty; artist, album, year, shoutcast and description each show their heading, line and
     * text only when non-empty, and otherwise all three are set to GONE.
     */
    final void updateTrackInfoView() {
    	if (trackInfoView != null) {
    		TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
    		if (titleText != null) {
        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
        			titleText.setText(trackInfoTitle);
        		} else {
        			titleText.setText(getString(R.string.track_has_no_title));
        		}    			
    		}
    		
    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    		View artistLine = trackInfoView.findViewById(R.id.artist_line);
    		TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
    		} else {
    			if (artistHeading != null) {
    				artistHeading.setVisibility(View.GONE);
    			}
    			if (artistLine != null) {
    				artistLine.setVisibility(View.GONE);
    			} 
    			if (artistText != null) {
    				artistText.setVisibility(View.GONE);    				
    			}
    		}
    		
    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    		View albumLine = trackInfoView.findViewById(R.id.album_line);
    		TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
    		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
    		} else {
    			if (albumHeading != null) {
    				albumHeading.setVisibility(View.GONE);
    			}
    			if (albumLine != null) {
    				albumLine.setVisibility(View.GONE);
    			} 
    			if (albumText != null) {
    				albumText.setVisibility(View.GONE);
    			}
    		}

    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    		View yearLine = trackInfoView.findViewById(R.id.year_line);
    		TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
    		if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
    		} else {
    			if (yearHeading != null) {
    				yearHeading.setVisibility(View.GONE);
    			}
    			if (yearLine != null) {
    				yearLine.setVisibility(View.GONE);
    			} 
    			if (yearText != null) {
    				yearText.setVisibility(View.GONE);
    			}
    		}

    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    		TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
    		} else {
    			if (shoutcastHeading != null) {
    				shoutcastHeading.setVisibility(View.GONE);
    			}
    			if (shoutcastLine != null) {
    				shoutcastLine.setVisibility(View.GONE);
    			} 
    			if (shoutcastText != null) {
    				shoutcastText.setVisibility(View.GONE);

    			}
    		}
    		
    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    		TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
    		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    			if (descriptionHeading != null) {
    				descriptionHeading.setVisibility(View.VISIBLE);
    			}
    			if (descriptionLine != null) {
    				descriptionLine.setVisibility(View.VISIBLE);
    			} 
    			if (descriptionText != null) {
    				descriptionText.setText(trackInfoDescription);
    				descriptionText.setVisibility(View.VISIBLE);
    				
    				// Update scrolling after layout has finished
    				ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    				// Posted rather than run now, so it runs after the layout pass triggered by
    				// the new description text.
    				if (scrollview != null) {
    					scrollview.post(new ScrollRunnable(this, scrollview));
    				}
    			}
    			
    		} else {
    			if (descriptionHeading != null) {
    				descriptionHeading.setVisibility(View.GONE);
    			}
    			if (descriptionLine != null) {
    				descriptionLine.setVisibility(View.GONE);
    			} 
    			if (descriptionText != null) {
    				descriptionText.setVisibility(View.GONE);
    			}
    		}
		}    	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	// The tracker is told before the superclass handles the back press.
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }
    
    @Override
	public void onClick(View v) {
		
		if (v != null) {
			final int id = v.getId();
			
			// Play always hands the screen's list to the service first, so pressing play switches
			// the service to this list at its current index, or 0 when there is no list.
			if (id == R.id.play) {

				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
		    		Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		playIntent.putExtra("com.ixronia.CheikhKishk.extra.TRACK_INDEX", 
		    				playlist != null ? playlist.getCurrentIndex() : 0);
		    		playIntent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);		    		
		    		startService(playIntent);							
		    		
		    		Analytics.trackEvent("Audio", "Play", REFERENCE_LIST_SOURCE_TAG);
				}
			} else if (id == R.id.pause) {

				Intent pauseIntent;
				if (audioService != null) {
					pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {

				Intent stopIntent;
				if (audioService != null) {
					stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {

				// When the service is on this list, previous and next go through the service;
				// otherwise only the screen list's cursor moves and the adapter redraws to show
				// it.
				if (isPlayingThisPlaylist()) {
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(previousIntent);
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {

				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceType.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				
				// Toggles between the two modes; any mode other than SEQUENTIAL counts as on and
				// is turned off.
				PlaylistMode shuffleMode = getShuffleMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
				// toast.
				switch (repeatMode) {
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
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	
		// The item id carries the row position and the group id carries the action; an id of -1
		// and any unknown group go to the superclass. Example: the share group on row 3 with a
		// listOffset of 0 shares playlist item 3.
		final int menuItemId = item.getItemId();
		boolean handled;
		
		if (menuItemId != -1) {
	    	
			int selectedOffset = menuItemId + listOffset;
	    	
	    	switch (item.getGroupId()) {
			
	    	// Streaming
			case CONTEXT_MENU_STREAM:
			case CONTEXT_MENU_PLAY:
				
		    	playTrack(selectedOffset);
		    	Analytics.trackEvent("Audio", "Play", REFERENCE_LIST_SOURCE_TAG);
		    	break;
		    	
	    	case CONTEXT_MENU_TOGGLE_PLAY_PAUSE:
	    		if (audioService != null && playlist != null) {
	    			// Pause and stop act only when the chosen row is the current track of the list
	    			// the service is playing; otherwise nothing is sent.
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedOffset)) {
	    	    		audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
	    			}
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_STOP:
	    		if (audioService != null && playlist != null) {
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedOffset)) {
	    	    		audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
	    			}
	    		}
	    		break;
	    		
	    	// For the current track of the service's list, the service seeks to 0 and the cache's
	    	// saved progress is reset. For other rows only the saved progress is reset; with no
	    	// cache service, nothing changes and the list is not redrawn.
	    	case CONTEXT_MENU_PLAY_NEXT:
	    		if (audioService != null && playlist != null) {
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedOffset)) {
	    	    		audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(selectedOffset), 0);
						}
	    			} else if (cacheService != null) {
	    				cacheService.setProgress(playlist.getItemUri(selectedOffset), 0);
	    			} else {
	    				break;
	    			}
    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
	    		}
	    		break;
	    		
	    	case CONTEXT_MENU_SHOW_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedOffset);
					if (audioItem != null) {
						if (audioItem.getTrackType().isLiveStream()) {
			    			pendingItem = audioItem;
			    			showDialog(Audio60200.DIALOG_GETTING_TRACK_INFO);
						} else {
			    			pendingItem = audioItem;
			    			showDialog(Audio60200.DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
	    		break;
	    		
	    	// Caching
	    	case CONTEXT_MENU_DOWNLOAD:

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedOffset);
					// Only cacheable, non-live items are downloaded, through the bound cache
					// service when present or else by a DOWNLOAD intent to AudioCacheService.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
				    	} else {
				    		Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, 
				    				getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", audioItem.getUri());
				    		intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", true);
							startService(intent);
				    	}
				    	Analytics.trackEvent("Audio", "Play", REFERENCE_LIST_SOURCE_TAG);
					}
				}	    		
	    		break;	    		

	    	case CONTEXT_MENU_DOWNLOAD_UNCACHED:

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedOffset);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						
						if (cacheService != null) {
							// Differs from the download group only in the last argument and in the
							// AUTOPLAY extra, both false here.
							cacheService.download(audioItem.getUri(), false, false);
				    	} else {
				    		Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD", null, 
				    				getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", audioItem.getUri());
				    		intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false);
							startService(intent);
				    	}
					}
				}	    		
	    		break;	    		
	    		
	    	case CONTEXT_MENU_DELETE_CACHED_ITEM:

				// Needs a bound cache service; unlike download and file deletion, there is no
				// intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(selectedOffset);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
	    		break;	    		
	    		
	    	case CONTEXT_MENU_DELETE_CACHED_FILE:

				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedOffset);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
						} else {
				    		Intent intent = new Intent("com.ixronia.CheikhKishk.AudioCache.action.DELETE", null, 
				    				getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
	    		break;	    		
	    		
				// Set as ringtone
			case CONTEXT_MENU_SET_AS_RINGTONE:
				
				// The enable flags are checked again here, matching the checks used when the
				// entries were added.
				if (enableRingtone) {
					setAsSound(selectedOffset, RingtoneManager.TYPE_RINGTONE);
				}
				break;

				// Set as alarm
			case CONTEXT_MENU_SET_AS_ALARM:
				
				if (enableAlarm) {
					setAsSound(selectedOffset, RingtoneManager.TYPE_ALARM);
				}
				break;					

				// Set as notification
			case CONTEXT_MENU_SET_AS_NOTIFICATION:
				
				if (enableNotification) {
					setAsSound(selectedOffset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

	    	case CONTEXT_MENU_SHARE:
				
				if (enableShare) {
				
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedOffset);
						if (audioItem != null) {
							String describedThing = describeItem(audioItem);
		
							if (describedThing.length() == 0) {
					    		describedThing = getString(R.string.listening_to, MenuHelper.getAppName(this, themeId));
							}			
							
							// Create a share intent
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, describedThing); 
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
	    		
			default:
				return super.onContextItemSelected(item);
			}
	    	
	    	// Every recognised group reports handled, even when its guard did nothing.
	    	handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Inflates the control bar, wires every control to onClick, applies the theme and registers
	 * the list for context menus. It then restores the saved dialog and flag state and finally
	 * builds the list directly, asks the manager to load it, or waits for a load already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// Inflate the music controls
		ViewStub controlsViewStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsViewStub != null) {
			controlsViewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep their own id instead of taking the stub's.
			controlsViewStub.setInflatedId(View.NO_ID);
			View view = controlsViewStub.inflate();
			if (view != null) {
				TextView titleText = (TextView) view.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// parseColor throws IllegalArgumentException only for a malformed string,
						// and a failure leaves the view's default color.
						titleText.setTextColor(Color.parseColor("#bebebe"));	
					} catch (IllegalArgumentException e) {		
						
					}
				}
				
			} else {
				controlsViewStub.setVisibility(View.GONE);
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
				
		// Analytics
		Analytics.init(this);
		
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}		
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);	  			
		}
		
		ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

	    // Semi-transparent background behind the list
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) { 
			// ARGB value: an alpha of 0x7f is 127 out of 255, about half opaque, over a dark grey.
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		// Each key read here is written by onSaveInstanceState.
		if (savedInstanceState != null) {
			
			// Restore state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			// Restore track info strings
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			// Fields to restore
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// Restore status text
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");		
		}

		needsSync = false;
		// When the manager is not already loading, this screen decides how to get its list;
		// otherwise it only restores the flags and the spinner and leaves the list to the
		// manager's broadcasts.
		if (!Audio60200_PlaylistManager.isLoading(this)) {
			
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio60200_track_types, R.array.Audio60200_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// 24 * 3600 * 1000 is 86,400,000 ms, one day; 0 is passed instead when a
				// track-info dialog or a pending info fetch is being restored.
				long maxAgeMillisecs = (!showingTrackInfo && pendingItem == null) ? 24 * 3600 * 1000 : 0;
				loadPlaylist(maxAgeMillisecs);					
			} else {
				// A list that needs no expansion is built straight from the four resource arrays
				// and shown at once.
				playlist = new PlaylistBuilder(this).setPath("Audio60200/playlist_458313_409637_60200").
						setTracks(this, R.array.Audio60200_track_files, R.array.Audio60200_track_titles, 
								R.array.Audio60200_track_descriptions, R.array.Audio60200_track_types).
						setExpandMode(ExpandMode.AUTOMATIC).
						setPlaylistMode(getShuffleMode()).
						setRepeatMode(getRepeatMode()).
						setActivityClassName(getClass().getName()).
						build();
				bindListAdapter(listView);
			}
		} else {

			// PlaylistManager already in progress
			if (savedInstanceState == null) {
				// Only on a fresh start; a restored bundle already supplied both flags.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio60200_track_types, R.array.Audio60200_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio60200_PlaylistManager.isExpanding(this)) {
				 showRefreshProgress();
			}
		}				
        
		// Volume buttons adjust playback volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		ActivityTracker.onCreate(this);
		ActivityHelper.setup(this);
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// lastRotation stays -1 when no display is returned.
			lastRotation = display.getRotation();
		}		
	}	
	
	/**
	 * The row position plus listOffset must be a valid playlist index, or no entries are added.
	 * Each entry uses the row position, not the playlist index, as its item id, so
	 * onContextItemSelected adds the offset again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int selectedOffset = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(selectedOffset)) {
			AudioItem audioItem = playlist.getItem(selectedOffset);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
				
			// The ringtone entry needs a phone type other than NONE, per isGsmPhone, besides its
			// enable flag.
			if (enableRingtone && isGsmPhone()) {
				menu.add(CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (enableNotification) {
				menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);				
			}
			if (enableAlarm) {
				menu.add(CONTEXT_MENU_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);				
			}

			if (enableShare) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}		
   
    /**
     * Id 0 comes from DialogHelper. The track-info dialog keeps its inflated view in
     * trackInfoView, which updateTrackInfoView fills and onSaveInstanceState reads for the scroll
     * offset.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

		Dialog dialog;
    	switch (id) {
		case 0:
			dialog = DialogHelper.createDialog(this);
			break;
			
		case DIALOG_GETTING_TRACK_INFO:
	    	
	    	ProgressDialog progressDialog = new ProgressDialog(this);
	    	dialog = progressDialog;
	    	progressDialog.setMessage(getString(R.string.getting_track_info));
	    	progressDialog.setIndeterminate(true);
	    	progressDialog.setOnCancelListener(new ProgressCancelListener(this));
	    	break;
    	
		case DIALOG_TRACK_INFO:
	    	LayoutInflater inflater = LayoutInflater.from(this);
	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	    	
	    	dialog = new AlertDialog.Builder(this).
	    			setTitle(R.string.track_info_dialog_title).
	    			setView(trackInfoView).
	    			setPositiveButton(android.R.string.ok, new Audio60200TrackInfoOkListener(this)).
	    			setOnCancelListener(new Audio60200TrackInfoCancelListener(this)).
	    			create();
			break;			
			
		default:
	    	dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
    }
    
    /**
     * The share intent is computed when the menu is built, so it reflects the track playing at
     * that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	
    	if (showShareOption) {
	    	// Get the share menu item
	    	MenuItem shareMenuItem = menu.findItem(R.id.share);
	    	if (shareMenuItem != null) {
	
	    		// Get its ShareActionProvider
	        	ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
	        	if (shareActionProvider != null) {
	
	        		// Set up the text history file
	        		shareActionProvider.setShareHistoryFileName("share_history.xml");	    

	        		// Assign the share intent
	        		shareActionProvider.setShareIntent(createShareIntent());
	        	}
	    	}    	
    	} else {
    		
    		// Remove share
    		menu.removeItem(R.id.share);
    	}
    	
		MenuHelper.addCommonItems(inflater, menu);
    	
		// Refresh options
		if (needRefreshAction) {
			// Keeps the refresh item for showRefreshProgress and replays a spinner request made
			// before the menu existed.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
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
    	
    	ActivityTracker.onDestroy(this);
    	
    	super.onDestroy();
    	
	    // Cancels any running info fetch with interruption allowed and drops the references before
	    // the activity goes away.
	    if (infoTask != null) {
	    	infoTask.cancel(true);
	    	infoTask = null;
	    }
	    
    	pendingItem = null;
    	this.audioService = null;
    	
	    if (frostingView != null) {
		    frostingView.setImageDrawable(null);
	    	frostingView.setBackgroundDrawable(null);
	    	frostingView = null;        
	    }	    
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
    	// Plays the tapped row; a negative index is ignored.
    	int selectedOffset = position + listOffset;
		if (selectedOffset >= 0) {
			playTrack(selectedOffset);
			
			Analytics.trackEvent("Audio", "Play", REFERENCE_LIST_SOURCE_TAG);
		}

		super.onListItemClick(l, v, position, id);
	}
    
    /**
     * Items not handled in the switch, including the two shuffle items, which leave handled false,
     * are then offered to MenuHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean handled;

    	switch (item.getItemId()) {
    	
	    	case R.id.stop:
	    		if (audioService != null) {
			    	Intent stopIntent = new Intent(audioService.getStopAction(), null, 
			    			this, audioService.getClass());
			    	startService(stopIntent);    		
	    		}
		    	handled = true;
	    		break;

	    	case R.id.refresh:
	    		saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", REFERENCE_LIST_SOURCE_TAG);
				Analytics.logEvent("Audio", "Refresh", null);
				handled = true;
				break;
				
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;				

			default:
				handled = false;
				break;
				
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
				
			case R.id.repeat_mode_off:
				// The repeat items need a list; without one they fall through to MenuHelper and
				// the superclass.
				if (playlist != null) {					
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {					
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {					
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
				
			case R.id.goto_current_track:
				
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
    	}
 
    	if (handled || MenuHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item))  {
    		handled = true;
    	} else {
    		handled = false;
    	}
    	
    	return handled;
    }	
	
	@Override
	protected void onPause() {
		
		ActivityTracker.onPause(this);		
		super.onPause();
		
		// Saves the scroll position and the track so bindListAdapter can restore them after the
		// list is rebuilt.
		saveListPosition();
		configRetained = false;
	}
	
	/**
	 * Runs each time a dialog is shown. For the info-progress dialog it starts the fetch for
	 * pendingItem; for the info dialog it refills the view while info is showing.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		if (id == Audio60200.DIALOG_TRACK_INFO) {
			
			if (showingTrackInfo && trackInfoView != null) {
				updateTrackInfoView();
			}
		} else if (id == Audio60200.DIALOG_GETTING_TRACK_INFO) {
			
			// Start getting track info after dialog has been created
			AudioItem item = pendingItem;
			if (item != null) {
				
				// Three sources: live streams through UrlTrackInfoTask, non-asset items through
				// NetworkTrackInfoTask, and bundled assets through MetadataTask on an asset file
				// descriptor.
				if (item.getTrackType().isLiveStream()) {
					pendingItem = item;
					
					Audio60200StreamInfoCallback infoCallback = new Audio60200StreamInfoCallback(this, item);
					UrlTrackInfoTask urlTask = new UrlTrackInfoTask(infoCallback);
					infoTask = urlTask;
					urlTask.execute(item.getUri());
				} else {
					
					pendingItem = item;
					Audio60200TrackInfoCallback infoCallback = new Audio60200TrackInfoCallback(this, item);
					
					if (!item.isAsset()) {
						NetworkTrackInfoTask networkTask = new NetworkTrackInfoTask(infoCallback);
						infoTask = networkTask;
						networkTask.execute(item.getUri());
					} else {
						MetadataTask metadataTask = new MetadataTask(infoCallback);
						infoTask = metadataTask;
						try {
							String uri = item.getUri();
							// A screen restored before its list has loaded reads its own folder.
							String audioFolder = playlist != null ? playlist.getFolder() : "Audio60200";
							// Example: folder "Audio60200" and item "talk.mp3" open
							// "Audio60200/talk.mp3"; a null or empty folder leaves the URI
							// unchanged.
							if (audioFolder != null && !"".equals(audioFolder)) {
								uri = audioFolder + "/" + uri;
							}
							metadataTask.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// When the asset cannot be opened, the task and pending item are
							// dropped and the error runnable is posted to the handler to run after
							// this callback returns.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(
									new Audio60200TrackInfoErrorRunnable(this, item));
							}
						}
					}
				}
			} else {
				// No pending item: a runnable is posted to handle the empty case, and the error is
				// logged to analytics.
				if (handler != null) {
					handler.post(
						new TrackInfoNullRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		}
	}	
    
	/**
	 * Each time the menu opens, checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {

			SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
			if (shuffleSubMenu != null) {
				
				MenuItem shuffleItem = shuffleSubMenu.findItem(
					getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
	
			SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
			if (repeatSubMenu != null) {
				
				int repeatMenuItemId;
				RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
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
					break;
				}
				
				MenuItem repeatItem = repeatSubMenu.findItem(repeatMenuItemId);	
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
		// Only expandable lists are refreshed: an EXPANDED status triggers a fresh expand and
		// SAVED a load that accepts a file up to one day old; any other status leaves the list as
		// it is.
		if (playlistExpandable) {
			
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio60200_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 3600 * 1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, when the list view has its adapter again.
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
    	
    	// Calls the superclass and returns its result unchanged; the flag stays true until the
    	// next onPause clears it.
    	configRetained = true;
    	return super.onRetainNonConfigurationInstance();
    }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	         
    	// Also kept in the field; on recreation, onRestoreInstanceState replaces it with the saved
    	// copy.
    	listState = getListView().onSaveInstanceState();
    	savedInstanceState.putParcelable("listState", listState);
    	
    	// Stored only when set, so a restore reads null otherwise.
    	if (pendingItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);        		
    	}
    	
    	savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo) {			
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The offset is read from the dialog's scroll view and saved only while the
					// dialog is showing.
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

    	// Save track info strings
    	savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    	savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    	savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    	savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    	savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

    	savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
    	savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    	savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save status text
    	savedInstanceState.putString("StatusText", statusText);
	}
	
	/**
	 * Resolves the player type, binds the player and cache services, registers the three receivers
	 * and refreshes the seek bar; onStop reverses each step.
	 */
	@Override
	protected void onStart() {
		
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		MenuHelper.refreshActionBar(getSupportActionBar(), themeId);
		
		// Get current stream type
		streamType = PodcastPreferences.getPlayerType(this);
		
        // Binds with a START intent; the bindRequested guard keeps repeated starts from stacking
        // binds before the connection reports back.
        if (!serviceBound && !bindRequested) {
        	
	        bindRequested = true;
	        Intent playIntent = new Intent("com.ixronia.CheikhKishk.audio.action.START", null, this, AudioService.class);
	        playIntent.putExtra("com.ixronia.CheikhKishk.extra.PLAYER_TYPE", 0);
	        bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache is bound while the screen is visible, like the player.
        bindService(new Intent(this, AudioCacheService.class), managerConnection, Context.BIND_AUTO_CREATE);

        // Create audio service receiver
        if (audioServiceReceiver == null) {

			// The player receiver listens for state, now-playing text, position, track change and
			// error broadcasts.
			IntentFilter audioIntentFilter = new IntentFilter("com.ixronia.CheikhKishk.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.ixronia.CheikhKishk.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.ixronia.CheikhKishk.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.ixronia.CheikhKishk.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.ixronia.CheikhKishk.broadcast.ERROR");			
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio60200AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioIntentFilter);
			}    		
        }
        
        if (ringtoneReceiver == null) {
        	
        	IntentFilter ringtoneIntentFilter = new IntentFilter("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_SET");
        	ringtoneIntentFilter.addAction("com.ixronia.CheikhKishk.SetRingtoneService.ERROR");
        	ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio60200SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}    		
        }
        
        if (playlistReceiver == null) {
        	
        	IntentFilter playlistIntentFilter = new IntentFilter("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	playlistIntentFilter.addAction("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	playlistIntentFilter.addAction("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	playlistIntentFilter.addAction("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistIntentFilter.addAction("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.broadcast.ERROR");
        	playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio60200PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}    		
        }	
		
		// Update seek bar
		refreshSeekBar();
		Analytics.startSession(this, "Audio");
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();

		// Writes the list to the shared file when it is expandable and no save is already running.
		if (playlistExpandable && !Audio60200_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}	
				
		// Unbinds whenever a bind was requested, even if the connection never reported back, then
		// clears both flags so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
        // Paired with the bind that onStart makes on every start.
        unbindService(managerConnection);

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
        
        // Views are looked up again on the next start
        trackTitle = null;
        seekBar = null;
		// Clears the spinner and any deferred request, and the view references above are looked up
		// again after the next start.
		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}
	
	/**
	 * Needs external storage in the "mounted" state (Environment.MEDIA_MOUNTED) and a valid
	 * playlist index. Live streams are refused, and a ringtone also needs isGsmPhone to be true.
	 * The work is done by SetRingtoneService, and ringtoneReceiver is registered for its
	 * RINGTONE_SET and ERROR broadcasts.
	 */
	private void setAsSound(int position, int ringtoneType) {
		
		if ("mounted".equals(Environment.getExternalStorageState())) {
			
			if (playlist != null) {
				
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}

				if (audioItem != null) {
					
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
										getTypeLabel(ringtoneType)), 
								Toast.LENGTH_LONG).show();
					} else {
			    		if (isGsmPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
		
					        // Call set ringtone service
			    			Intent intent = new Intent(this, SetRingtoneService.class);
			    			intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_ITEM", audioItem);
			    			intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    			intent.putExtra("com.ixronia.CheikhKishk.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			    			startService(intent);
			    		} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	    			
			    		}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
							getTypeLabel(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;	
	
	/**
	 * Asks the manager to load the stored list file with the given age limit; the reply is handled
	 * by playlistReceiver, which onStart registers for the manager's broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {    		    	
		
		Intent loadPlaylistIntent = new Intent("com.ixronia.CheikhKishk.Audio60200.PlaylistManager.action.LOAD", null, 
				this, Audio60200_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.FILENAME", PLAYLIST_JSON_FILENAME);
		loadPlaylistIntent.putExtra("com.ixronia.CheikhKishk.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadPlaylistIntent);
	}
}
