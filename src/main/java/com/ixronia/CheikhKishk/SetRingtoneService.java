/*
 * Each request runs on the IntentService worker thread: onHandleIntent reads the item, asset
 * folder and sound type extras, calls setSound and turns the outcome into one broadcast. setSound
 * picks an input stream by track kind and builds MediaStore values from the file name and type. It
 * then gets an output, from the MediaStore on Android 10 and later or from a file in the public
 * folder before that, and copies the bytes. Only then is the new entry made the default.
 * NetworkUtils.init runs in onCreate, before any request is handled.
 */
package com.ixronia.CheikhKishk;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone (type 1), notification sound (2) or alarm sound (4): copies
 * it, from the assets, the audio cache or the track's URL, to the matching public folder, adds it
 * to the MediaStore and makes it the default. Broadcasts RINGTONE_SET, or ERROR when a step
 * fails.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Shared by the extra keys and the result actions, so a receiver listens for PREFIX plus
     * RINGTONE_SET or ERROR.
     */
    private static final String PREFIX = "com.ixronia.CheikhKishk.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkUtils.init(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type extra falls back to the ringtone (1).
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Stays ERROR unless setSound returns without throwing.
        String result = "ERROR";
        try {
            setSound(item, folder, type);
            result = "RINGTONE_SET";
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        Intent bcast = new Intent(PREFIX + result);
        // The default category lets intent filters that declare it match.
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(bcast);
    }

    private void setSound(AudioItem item, String folder, int type) throws IOException {
        // A live stream has no file to copy, so it fails the same way as a missing item.
        if (item == null || item.getTrackType().isLiveStream()) {
            throw new IOException("No file to set as a sound");
        }
        InputStream in;
        // An asset path is the item's URI under the assets root, prefixed by the folder when one
        // is given: folder Audio60087 and URI a.mp3 open Audio60087/a.mp3.
        if (item.isAsset()) {
            in = getAssets().open(folder == null || folder.length() == 0
                    ? item.getUri() : folder + "/" + item.getUri());
        } else {
            // A remote track is read from its cached copy when there is one, else from its URL.
            File cached = new File(new AudioCacheMap().createFilePath(item.getUri()));
            in = cached.exists() ? new FileInputStream(cached) : new URL(item.getUri()).openStream();
        }
        // Notification (2) and alarm (4) pick their own folders; any other type, an unknown number
        // included, goes to the ringtones folder.
        String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        // The file name is the URI's last path segment: a URI ending in /audio/track.mp3 gives
        // track.mp3.
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // Only a name ending in .ogg is tagged audio/ogg; every other name, whatever its
        // extension, is tagged audio/mpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".ogg") ? "audio/ogg" : "audio/mpeg");
        // Exactly one of the three flags is true for types 1, 2 and 4; an unknown type sets none
        // of them.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        Uri uri;
        OutputStream out;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the MediaStore writes the file into the public folder itself.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
            // The insert creates the entry and the output stream writes its file; a null uri also
            // leaves out null.
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            out = uri == null ? null : getContentResolver().openOutputStream(uri);
        } else {
            // Before Android 10 the file is created directly in the public folder, and its
            // absolute path goes into the DATA column before the insert.
            File dir = Environment.getExternalStoragePublicDirectory(dirName);
            dir.mkdirs();
            File file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // The output is opened before the insert, so the file exists when the row that points
            // to it is added.
            out = new FileOutputStream(file);
            uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        }
        // Either the MediaStore refused the entry or it gave no stream; the input is closed before
        // the method fails.
        if (uri == null || out == null) {
            in.close();
            throw new IOException("MediaStore refused " + name);
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at end of stream; the finally block
            // closes both streams even when a write throws.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        // Runs only after the full copy, so the default never points at a partly written file.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
    }
}
