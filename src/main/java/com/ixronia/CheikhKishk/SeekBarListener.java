/*
 * Applies seek bar drags. Only user-made changes are handled while a playback service exists; the
 * service seeks only when isPlayingPlaylist holds, but the time label follows the thumb either
 * way.
 */
package com.ixronia.CheikhKishk;

import android.widget.SeekBar;

final class SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio60213 owner;

    SeekBarListener(Audio60213 audio60213)
    {
        owner = audio60213;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && owner.audioService != null)
        {
            if(owner.isPlayingPlaylist())
                owner.audioService.seekTo(i);
            owner.setCurrentTime(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
