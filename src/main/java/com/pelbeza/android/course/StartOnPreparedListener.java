/*
 * Starts playback once prepareAsync finishes, as used by AudioPlayer.playUnit.
 */
package com.pelbeza.android.course;

import android.media.MediaPlayer;

final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
