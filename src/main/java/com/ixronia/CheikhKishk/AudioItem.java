package com.ixronia.CheikhKishk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist: its uri (an asset name, a file URL or a stream URL), title,
 * description and kind. Parcelable, so it travels in intents and saved state.
 */
public final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.REMOTE);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** A non-null item that matches no entry. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Two items are the same track when their uris are equal; null matches only null. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.uri == null ? b.uri == null : a.uri.equals(b.uri);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    // The track arrays carry no tags, so these stay empty.
    public String getArtist() {
        return null;
    }

    public String getAlbum() {
        return null;
    }

    public String getYear() {
        return null;
    }

    public TrackType getTrackType() {
        return type;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** Only a remote audio file can be downloaded into the cache. */
    public boolean isCacheable() {
        return type == TrackType.REMOTE;
    }

    /** True when the uri is a network URL, which the share text then includes. */
    public boolean isRemote() {
        return type != TrackType.ASSET;
    }

    /** The uri read as a path on this device. */
    public File getLocalFile() {
        return new File(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
