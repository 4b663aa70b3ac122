/*
 * Holds an audio file's six tags as an immutable value. MediaMetadataBuilder fills the fields and
 * calls the package-private constructor. Title, duration and genre are read directly through
 * package access, while artist, album and year also have getters.
 */
package com.ixronia.CheikhKishk;

/** The tags of an audio file; a missing tag is null. Made by MediaMetadataBuilder. */
public final class MediaMetadata {
    /**
     * Built once when the class loads, so every empty() call returns this same all-null object.
     */
    private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    MediaMetadata(String title, String artist, String album, String year, String duration,
                  String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** No tags: what a file that can't be read gives. */
    public static MediaMetadata empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
