package com.ixronia.CheikhKishk;

/** Receives the status of a live stream's server. */
public interface StreamInfoCallback {
    void onStreamInfo(StreamInfo info);
}
