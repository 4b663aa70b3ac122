/*
 * AsyncTask that does the network work on a worker thread and delivers on the UI thread.
 * doInBackground derives the status page address from the stream URL, downloads the page and
 * parses it. onPostExecute then passes the result to the callback. onCancelled clears the
 * callback, so the task stops holding it.
 */
package com.ixronia.CheikhKishk;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream server's status from its /7.html page, whose body is
 * "current,status,peak,max,unique,bitrate,song title", and hands it to its callback; any failure
 * gives StreamInfo.empty(). A cancelled task calls nothing.
 */
public final class UrlTrackInfoTask extends AsyncTask<String, Void, StreamInfo> implements BackgroundTask {
    private StreamInfoCallback callback;

    public UrlTrackInfoTask(StreamInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        try {
            URL stream = new URL(params[0]);
            // Keeps the stream's scheme, host and port and swaps the path: a stream on port 8000
            // at /live gives /7.html on port 8000. A URL without a port passes -1, which means the
            // default port.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection conn = (HttpURLConnection) page.openConnection();
            // Such servers answer a browser with the page and a player with the stream.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // The whole body is read into memory before any parsing.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                // The song title may itself hold commas, so it takes the rest of the line.
                String[] f = body.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
                // Tags are stripped first, so <html><body>5,1,9,100,4,128,A, B</body></html>
                // yields 5,1,9,100,4,128 and the title "A, B". Fewer than seven fields or a
                // non-number throws, and the catch turns that into StreamInfo.empty().
                return new StreamInfo(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                        Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()),
                        Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6]);
            } finally {
                // Runs on both the returning and the throwing path.
                conn.disconnect();
            }
        } catch (Exception e) {
            // Reached for any exception, including a malformed URL in params[0] or a missing
            // params entry.
            return StreamInfo.empty();
        }
    }

    @Override
    protected void onCancelled() {
        // Releases the callback, so the cancelled task keeps no reference to it.
        callback = null;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        // The callback gets at most one call, on the UI thread.
        if (!isCancelled() && callback != null) {
            callback.onStreamInfo(info);
        }
    }
}
