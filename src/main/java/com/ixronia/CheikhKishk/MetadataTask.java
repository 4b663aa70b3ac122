/*
 * Reads media tags on a background thread and delivers them to a callback on the main thread.
 * doInBackground calls extractMetadata, which sets the retriever's source, calls readTags and
 * always releases the retriever. A null descriptor or a runtime failure yields
 * MediaMetadata.empty() instead of an exception. After cancellation, the listener is dropped and
 * onPostExecute also checks isCancelled, so no callback follows.
 */
package com.ixronia.CheikhKishk;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/** This AsyncTask extracts metadata from a media file and returns that data
 *  via the MediaMetadataCallback interface.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor,Void,MediaMetadata> implements BackgroundTask {
    private MediaMetadataCallback listener;

    /** Constructs a new MetadataTask with the specified callback. */
    public MetadataTask(MediaMetadataCallback listener) {
        this.listener = listener;
    }

    private static MediaMetadata extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Only the first descriptor is used.
        if (params[0] != null) {
            try {
                AssetFileDescriptor fd = params[0];
                // The offset and length limit reading to the asset's range within a file
                // descriptor it may share with other data.
                mmr.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                return readTags(mmr);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The finally block runs even after the return above, so the retriever is freed
                // once its tags are read.
                release(mmr);
            }
        }

        return MediaMetadata.empty();
    }

    /** Frees the retriever, whose release() declares an IOException on newer platforms. */
    static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The tags that a retriever with its data source set reads. */
    static MediaMetadata readTags(MediaMetadataRetriever mmr) {
        // Artist falls back to the album-artist tag when the artist tag is null; other values pass
        // through as returned and may be null.
        return (new MediaMetadataBuilder())
            .setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .setArtist((mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)?
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST): mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build();
    }

    @Override
    protected final MediaMetadata doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(MediaMetadata obj) {
        // Both checks are needed because the listener could be cleared or the task cancelled after
        // this was scheduled.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(obj);
        }
    }
}
