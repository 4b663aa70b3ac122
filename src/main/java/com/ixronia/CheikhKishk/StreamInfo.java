/*
 * Immutable value for one reading of a stream server's status. The constructor takes the seven
 * fields in the order the status line lists them, and the getters only return them. empty() always
 * returns the one shared EMPTY instance.
 */
package com.ixronia.CheikhKishk;

/**
 * A live stream server's status line (its /7.html): current listeners, status, peak, maximum and
 * unique listeners, bitrate in kbps, and the song playing. empty() stands for no status.
 */
public final class StreamInfo {
    /**
     * All counts and the status are 0, so an empty reading also reads as off the air.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    /**
     * In kbps as the server reports it; 0 in the empty instance.
     */
    private final int bitrate;
    /**
     * Not null in EMPTY or in what UrlTrackInfoTask builds, and it may contain commas.
     */
    private final String songTitle;

    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
               int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static StreamInfo empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** Non-zero while the stream is on the air. */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
