/*
 * Adapts a Playlist to a list view. The row count and items come from the playlist, and getView
 * fills a reused or newly inflated row from it. setPlaylist swaps the source and asks the view to
 * redraw. With no playlist the adapter reports zero rows, so getView is not reached without one.
 */
package com.ixronia.CheikhKishk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of a playlist: each shows its track's title, and the current track's row shows the
 * player's state (a play mark while playing, a pause mark while paused).
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row places, not tracks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout must hold views with the ids text1 and icon, because both are looked up
        // and cast without checks.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item == null ? "" : item.getTitle());
        ImageView mark = (ImageView) row.findViewById(android.R.id.icon);
        PlayerState state = playlist.getPlayerState();
        if (playlist.isCurrentIndex(position) && state == PlayerState.Playing) {
            mark.setImageResource(android.R.drawable.ic_media_play);
        } else if (playlist.isCurrentIndex(position) && state == PlayerState.Paused) {
            mark.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            // Clearing is needed because a recycled row may still show the mark from the row it
            // held before.
            mark.setImageDrawable(null);
        }
        return row;
    }
}
