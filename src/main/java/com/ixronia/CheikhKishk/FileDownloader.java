/*
 * Runs one download per queued intent on the IntentService worker. It sends the given Accept
 * header, turns a non-200 reply or a refused content type into an error, and copies the body to
 * TO_PATH in 8 KB chunks. Cancels are recorded on the main thread and polled between chunks
 * through a shared volatile field.
 */
package com.ixronia.CheikhKishk;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one file at a time, and broadcasts DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR. A CANCEL for the running download is taken as it arrives; a partial file is
 * removed.
 */
public class FileDownloader extends IntentService {
	private static final String ACTION_CANCEL = "com.ixronia.CheikhKishk.FileDownloader.action.CANCEL";
	private static final String EXTRA = "com.ixronia.CheikhKishk.extra.";
	/**
	 * Written on the main thread in onStartCommand and read on the worker, hence volatile.
	 */
	private volatile String cancelUri;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel is recorded here, before queuing, so it can stop a download that is already
		// running.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelUri = intent.getStringExtra(EXTRA + "FROM_URI");
		}
		// The cancel intent is still queued; onHandleIntent returns on it at once.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel was handled in onStartCommand.
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) return;
		String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
		String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
		// Drops any cancel recorded before this download began, so only a cancel arriving during
		// the copy stops it.
		cancelUri = null;
		Intent started = broadcast("DOWNLOADING", fromUri);
		started.putExtra(EXTRA + "TO_PATH", toPath);
		sendBroadcast(started);
		File file = new File(toPath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(fromUri).openConnection();
			try {
				conn.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
				// A non-200 reply becomes an IOException and takes the ERROR path, which deletes
				// the file.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				String type = conn.getContentType();
				ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
				if (type != null && refused != null) {
					for (String mime : refused) {
						// A prefix match, so a refused "text/html" also rejects "text/html;
						// charset=utf-8".
						if (type.startsWith(mime)) throw new IOException("Unacceptable type " + type);
					}
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						// Checked once per chunk before it is written; the partial file is closed,
						// then deleted.
						if (fromUri.equals(cancelUri)) {
							out.close();
							file.delete();
							sendBroadcast(broadcast("CANCELLED", fromUri));
							// The finally blocks still close the streams and disconnect, and no
							// DOWNLOADED is sent.
							return;
						}
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			file.delete();
			Intent error = broadcast("ERROR", fromUri);
			error.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
			sendBroadcast(error);
			return;
		}
		Intent done = broadcast("DOWNLOADED", fromUri);
		done.putExtra(EXTRA + "TO_PATH", toPath);
		// AUTOPLAY is copied from the request and is false when it was not set.
		done.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		sendBroadcast(done);
	}

	private static Intent broadcast(String result, String fromUri) {
		Intent intent = new Intent("com.ixronia.CheikhKishk.FileDownloader.broadcast." + result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA + "FROM_URI", fromUri);
		return intent;
	}
}
