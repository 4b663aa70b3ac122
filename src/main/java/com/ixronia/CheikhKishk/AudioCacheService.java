/*
 * A bound and started Android service that fronts an AudioCacheMap of audio entries keyed by
 * source URI, and forwards each ActionLoader call to it. Downloads, saves and loads of the map run
 * in the FileDownloader, AudioCacheSaver and AudioCacheLoader services, which are started by
 * intent. Their results come back through three receivers registered in onCreate, which change
 * entry state and the saving/loading fields here. Results then go out again as AudioCache
 * broadcasts. A load that has to wait for a save is held in pendingLoadFileName and started by the
 * saver receiver once that save ends.
 */
package com.ixronia.CheikhKishk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements ActionLoader {
	private final Handler handler = new Handler();
	private AudioCacheSaverReceiver saverReceiver;
	boolean saving;
	/**
	 * Holds the file being saved, or "" when no save is running. startSave uses it to refuse a
	 * duplicate save, and the saver receiver uses it to match results.
	 */
	String savingFileName;
	/**
	 * While this is empty, scheduleLoad loads at once. When it is set, scheduleLoad saves it
	 * before loading, and onDestroy saves it on shutdown.
	 */
	String pendingSaveFileName = "";
	String pendingLoadFileName = "";
	private AudioCacheLoaderReceiver loaderReceiver;
	boolean loading;
	String loadingFileName;
	/**
	 * onDestroy sets this to null, so every delegating method checks for null and returns an empty
	 * fallback instead.
	 */
	ActionLoader cache = new AudioCacheMap();
	CacheListener listener;
	private FileDownloaderReceiver downloaderReceiver;
	
	/**
	 * On API 33 and above the receiver is registered as not exported, so it hears only broadcasts
	 * from inside the app. Older platforms lack the flag and use the two-argument form.
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	private void startSave(String fileName) {
		// Saving a file that is already being saved is ignored, so repeated requests start only
		// one save.
		if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(savingFileName)) return;
		Intent intent = new Intent(this, AudioCacheSaver.class);
		// The map itself goes into the intent, so the cast requires cache to be an AudioCacheMap;
		// any other ActionLoader would throw ClassCastException here.
		intent.putExtra("com.ixronia.CheikhKishk.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILENAME", fileName);
		// The flags are set before the service starts, so a result can never arrive before
		// savingFileName names the file to match.
		saving = true;
		savingFileName = fileName;
		startService(intent);
	}

	@Override
	public final CacheItem getItem(String key) {
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirPath() {
		return cache != null ? cache.getCacheDirPath() : "";
	}

	@Override
	public final void setListener(CacheListener l) {
		listener = l;
	}

	@Override
	public final void setProgress(String key, int progress) {
		if (cache != null) cache.setProgress(key, progress);
	}

	@Override
	public final void setProgressWithStatus(String key, int progress,
			CacheState state) {
		if (cache != null)
			cache.setProgressWithStatus(key, progress, state);
	}

	@Override
	public final void setStatus(String key, CacheState state) {
		if (cache != null) cache.setStatus(key, state);
	}

	@Override
	public final void setPath(String key, String path) {
		if (cache != null) cache.setPath(key, path);
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixronia.CheikhKishk.extra.TO_PATH", toPath);
		intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	@Override
	public final void setCached(String key, boolean cached) {
		if (cache != null) cache.setCached(key, cached);
	}

	/**
	 * Returns true when the file is already cached or a download was started. Returns false when
	 * there is no cache, the URI is empty, or the network is down. Passing overwrite=true skips
	 * the on-disk check and always queues a fresh download.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return false;
		if (!overwrite && cache.isPresent(fromUri)) {
			String toPath = cache.getFilePath(fromUri);
			// An entry whose file is gone from disk falls through and is downloaded again. An
			// entry whose file exists is marked READY and announced without any network access,
			// e.g. download(uri, false, true) → ALREADY_IN_CACHE with AUTOPLAY=true.
			if (new File(toPath).exists()) {
				cache.setStatus(fromUri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", fromUri);
				intent.putExtra("com.ixronia.CheikhKishk.extra.TO_PATH", toPath);
				intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", autoplay);
				sendBroadcast(intent);
				return true;
			}
		}
		if (!NetworkUtils.isNetworkAvailable()) return false;
		// The entry is marked QUEUED before FileDownloader starts; cancelDownload treats this
		// state separately from DOWNLOADING.
		cache.setStatus(fromUri, CacheState.QUEUED);
		File cacheDir = new File(cache.getCacheDirPath());
		// The cache directory is created up front so the downloader can write to the target path.
		cacheDir.mkdirs();
		String toPath = cache.createFilePath(fromUri);
		// The new path is stored on the entry first, so getFilePath below and later lookups return
		// the path the downloader writes to.
		cache.setPath(fromUri, toPath);
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixronia.CheikhKishk.extra.TO_PATH", cache.getFilePath(fromUri));
		intent.putExtra("com.ixronia.CheikhKishk.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", autoplay);
		intent.putExtra("com.ixronia.CheikhKishk.extra.OVERWRITE", false);
		ArrayList<String> types = new ArrayList<String>();
		types.add("text/html");
		// The downloader is told to reject responses of type text/html, so a page returned in
		// place of audio is not saved as the file.
		intent.putStringArrayListExtra("com.ixronia.CheikhKishk.extra.UNACCEPTABLE_MIME_TYPES", types);
		startService(intent);
		return true;
	}
	
	/**
	 * Shares the ERROR action with broadcastErrorMessage and broadcastFileError; this form sends
	 * an empty FILE extra.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILE", "");
		this.sendBroadcast(intent);
	}

	final void broadcastStatusChange(String fromUri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name, so a receiver must convert it back with
		// CacheState.valueOf.
		intent.putExtra("com.ixronia.CheikhKishk.extra.STATUS", status.name());
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILE", fromUri);
		this.sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixronia.CheikhKishk.extra.TO_PATH", toPath);
		this.sendBroadcast(intent);
	}

	@Override
	public final boolean contains(String key) {
		return cache != null ? cache.contains(key) : false;
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixronia.CheikhKishk.extra.TO_PATH", toPath);
		this.sendBroadcast(intent);
	}

	@Override
	public final boolean isPresent(String key) {
		return cache != null ? cache.isPresent(key) : false;
	}

	@Override
	public final CacheState getStatus(String key) {
		return cache != null ? cache.getStatus(key) : CacheState.NONE;
	}

	final void broadcastErrorMessage(String fileName, String message) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILE", fileName);
		this.sendBroadcast(intent);
	}
	
	public final void cancelDownload(String fileName) {
		// Only a DOWNLOADING entry causes a cancel request, sent to FileDownloader and keyed by
		// the URI. QUEUED entries and all other states lead to no action here.
		if (cache == null || fileName == null || fileName.length() <= 0) return;
		CacheState status = cache.getStatus(fileName);
		if (status == CacheState.QUEUED) {
		} else if (status == CacheState.DOWNLOADING) {
			Intent intent = new Intent(
				"com.ixronia.CheikhKishk.FileDownloader.action.CANCEL", null,
				getApplicationContext(), FileDownloader.class);
			intent.putExtra("com.ixronia.CheikhKishk.extra.FROM_URI", fileName);
			this.startService(intent);
		}
	}

	@Override
	public final String getFilePath(String source) {
		return cache != null ? cache.getFilePath(source) : "";
	}

	@Override
	public final String getFileName(String source) {
		return cache != null ? cache.getFileName(source) : "";
	}

	@Override
	public final String createFilePath(String source) {
		return cache != null ? cache.createFilePath(source) : "";
	}
	
	final void loadCache(String fileName) {
		// A request for the file already loading is ignored, so loading stays set until the
		// loader's result arrives.
		if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(loadingFileName)) return;
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILENAME", fileName);
		loading = true;
		loadingFileName = fileName;
		this.startService(intent);
		// Clears the deferred load once it has been started, so the saver receiver will not start
		// it a second time.
		if (fileName.equals(pendingLoadFileName)) pendingLoadFileName = "";
	}
	
	// When another cache file is in use, it is saved first and the load follows once saving finishes.
	public final void scheduleLoad(String fileName) {
		// Example: with pendingSaveFileName "a.dat", scheduleLoad("b.dat") stores "b.dat" and
		// saves "a.dat". When SAVED for "a.dat" arrives, the saver receiver calls
		// loadCache("b.dat").
		if (fileName != null && fileName.length() > 0) {
			if (pendingSaveFileName == null || pendingSaveFileName.length() == 0) {
				this.loadCache(fileName);
			} else if (!fileName.equals(pendingSaveFileName)) {
				pendingLoadFileName = fileName;
				startSave(pendingSaveFileName);
			} else {
				// Asking to load the file that is pending a save clears the deferred load; no save
				// or load is started.
				pendingLoadFileName = "";
			}
		}
	}
	
	/**
	 * Returns true once the entry is present and every check passes, even though a file on disk is
	 * deleted later on a DeleteFileTask whose listener gets the outcome. If the file is already
	 * gone, the entry is marked not cached and READY right away. If the entry has no path, it
	 * still returns true but changes nothing. It also returns false while the network is down.
	 */
	public final boolean deleteCache(String fromUri) {
		boolean result = false;
		if (cache != null && fromUri != null && fromUri.length() > 0 && NetworkUtils.isNetworkAvailable()) {
			if (cache.isPresent(fromUri)) {
				result = true;
				String filePath = cache.getFilePath(fromUri);
				if (filePath != null && filePath.length() > 0) {
					if (new File(filePath).exists()) {
						new DeleteFileTask(new DeleteFileListener(this, fromUri, filePath)).execute(filePath);
					} else {
						cache.setCached(fromUri, false);
						cache.setStatus(fromUri, CacheState.READY);
					}
				}
			}
		}
		return result;
	}
	
	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILENAME", fileName);
		this.sendBroadcast(intent);
	}
	
	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.ixronia.CheikhKishk.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixronia.CheikhKishk.extra.FILE", file);
		this.sendBroadcast(intent);		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// NetworkUtils is set up first because download and deleteCache query it.
		NetworkUtils.init(this);
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		// The map reports its changes to a ServiceCacheListener bound to this service; onDestroy
		// detaches it again.
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is created and registered only if it is not already there, so a second
		// onCreate does not register duplicates.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixronia.CheikhKishk.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.ixronia.CheikhKishk.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixronia.CheikhKishk.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) registerLocalReceiver(downloaderReceiver, filter);
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.ixronia.CheikhKishk.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.ixronia.CheikhKishk.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerLocalReceiver(saverReceiver, filter);
				// The save state resets only when the saver receiver is registered, so no stale
				// save name can block startSave.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerLocalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The receivers are unregistered before cache becomes null, so no late result can reach a
		// null cache.
		if (downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			this.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			this.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// This must come before cache becomes null, because startSave returns early on a null
		// cache. Clearing savingFileName above also keeps it from treating this save as a
		// duplicate.
		startSave(pendingSaveFileName);
		if (cache != null) {
			cache.setListener(null);
		}
		cache = null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when a client binds again later.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		if (action.equals("com.ixronia.CheikhKishk.AudioCache.action.START")) {
		} else if (action.equals("com.ixronia.CheikhKishk.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
			// A SAVE_CACHE or LOAD_CACHE intent without a file name uses the same default file, so
			// the two actions stay paired.
			if (fileName == null || fileName.length() == 0) fileName = "com.ixronia.CheikhKishk_cache.dat";
			startSave(fileName);
		} else if (action.equals("com.ixronia.CheikhKishk.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) fileName = "com.ixronia.CheikhKishk_cache.dat";
			loadCache(fileName);
		} else if (action.equals("com.ixronia.CheikhKishk.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.ixronia.CheikhKishk.AudioCache.action.DOWNLOAD")) {
			String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FROM_URI");
			download(fileName, intent.getBooleanExtra("com.ixronia.CheikhKishk.extra.OVERWRITE", false), intent.getBooleanExtra("com.ixronia.CheikhKishk.extra.AUTOPLAY", false));
		} else if (action.equals("com.ixronia.CheikhKishk.AudioCache.action.DELETE")) {
			String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FROM_URI");
			deleteCache(fileName);
		}
		// START_NOT_STICKY: if the process is killed, Android does not restart the service unless
		// more intents are pending.
		return START_NOT_STICKY;
	}

}
