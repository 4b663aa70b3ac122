package com.ixronia.CheikhKishk;

/** Receives the status of a live stream's server. */
public interface StreamInfoCallback2 {
    void onStreamInfo(StreamInfo info);
}
