/*
 * An IntentService that loads one cache file on its worker thread and reports the result by
 * broadcast. A missing or empty file name in the request yields ERROR; any other name yields
 * LOADED with the map attached. Both broadcasts echo the file name, so the receiver can match them
 * to its current load.
 */
package com.ixronia.CheikhKishk;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads an audio cache map from the app's private files. A missing or unreadable file loads as a
 * new empty map, so the service still has a file to save back.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.ixronia.CheikhKishk.extra.FILENAME");
		Intent bcast = new Intent();
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra("com.ixronia.CheikhKishk.extra.FILENAME", fileName);
		if (fileName == null || fileName.length() == 0) {
			bcast.setAction("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.ERROR");
		} else {
			AudioCacheMap map;
			try {
				DataInputStream in = new DataInputStream(openFileInput(fileName));
				try {
					map = AudioCacheMap.readFrom(in);
				} finally {
					// close runs in finally, so the file is released even when reading fails and
					// the empty map is used.
					in.close();
				}
			} catch (IOException | IllegalArgumentException e) {
				map = new AudioCacheMap();
			}
			bcast.setAction("com.ixronia.CheikhKishk.AudioCacheLoader.broadcast.LOADED");
			bcast.putExtra("com.ixronia.CheikhKishk.extra.AUDIO_CACHE", map);
		}
		sendBroadcast(bcast);
	}
}
