/*
 * An AsyncTask that opens a remote URL in MediaMetadataRetriever on a worker thread, reads its
 * tags through MetadataTask.readTags and delivers the result on the UI thread. Any
 * RuntimeException while opening or reading gives MediaMetadata.empty() instead. The retriever is
 * released through MetadataTask.release on every path.
 */
package com.ixronia.CheikhKishk;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of an audio file on a server, as MetadataTask does for an asset, and hands them
 * to its callback. A cancelled task calls nothing.
 */
public final class NetworkTrackInfoTask extends AsyncTask<String, Void, MediaMetadata> implements BackgroundTask {
    private MediaMetadataCallback listener;

    public NetworkTrackInfoTask(MediaMetadataCallback listener) {
        this.listener = listener;
    }

    @Override
    protected MediaMetadata doInBackground(String... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // Only params[0] is used, and the empty header map sends no extra request headers.
            mmr.setDataSource(params[0], new HashMap<String, String>());
            return MetadataTask.readTags(mmr);
        } catch (RuntimeException e) {
            return MediaMetadata.empty();
        } finally {
            MetadataTask.release(mmr);
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means nothing reaches the callback after a cancel, and the task no
        // longer holds on to it.
        listener = null;
    }

    @Override
    protected void onPostExecute(MediaMetadata obj) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(obj);
        }
    }
}
