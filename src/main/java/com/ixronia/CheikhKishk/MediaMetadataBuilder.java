/*
 * Collects up to six tag strings through chained setters, each of which returns the builder
 * itself, and build() copies the current values into a new MediaMetadata. Any tag that is never
 * set stays null, which is how a missing tag is shown. A builder can be reused, and later setter
 * calls do not change a MediaMetadata that was already built.
 */
package com.ixronia.CheikhKishk;

/** Collects the tags read from a file into a MediaMetadata. */
public final class MediaMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public MediaMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MediaMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public MediaMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public MediaMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public MediaMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public MediaMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public MediaMetadata build() {
        return new MediaMetadata(title, artist, album, year, duration, genre);
    }
}
