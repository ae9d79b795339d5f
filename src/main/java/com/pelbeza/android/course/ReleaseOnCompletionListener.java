/*
 * Frees a one-off player when its playback ends, as playResource relies on.
 */
package com.pelbeza.android.course;

import android.media.MediaPlayer;

final class ReleaseOnCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
