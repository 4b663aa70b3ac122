/*
 * Writes an AudioCacheMap taken from the intent to a private app file on the IntentService worker
 * thread, then broadcasts the outcome together with the file name.
 */
package com.ixronia.CheikhKishk;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the audio cache map that it is given to a file in the app's private files. */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.ixronia.CheikhKishk.extra.AUDIO_CACHE");
		// ERROR is the default, so a missing map, a missing or empty name, or an IOException all
		// broadcast ERROR.
		String result = "ERROR";
		if (map != null && fileName != null && fileName.length() > 0) {
			try {
				DataOutputStream out = new DataOutputStream(openFileOutput(fileName, MODE_PRIVATE));
				try {
					map.writeTo(out);
				} finally {
					out.close();
				}
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The action ends in SAVED or ERROR, so a receiver picks the outcome by the action it
		// filters on.
		Intent bcast = new Intent("com.ixronia.CheikhKishk.AudioCacheSaver.broadcast." + result);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra("com.ixronia.CheikhKishk.extra.FILENAME", fileName);
		sendBroadcast(bcast);
	}
}
