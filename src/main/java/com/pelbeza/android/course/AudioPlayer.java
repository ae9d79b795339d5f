/*
 * Plays course audio through Android's MediaPlayer in two ways. playResource builds a one-off
 * player for a resource id and lets ReleaseOnCompletionListener free it when playback ends.
 * playUnit reuses one shared static player: it loads the unit's audio from an asset descriptor for
 * free units or from the unit file path otherwise, then prepares asynchronously and starts in
 * StartOnPreparedListener. stopPlayback halts that shared player but keeps it, so the next
 * playUnit call resets and reuses it.
 */
package com.pelbeza.android.course;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.pelbeza.android.data.Unit;
import com.pelbeza.android.util.CourseFiles;

import java.io.FileInputStream;
import java.io.IOException;

public final class AudioPlayer {
    /**
     * Created on the first playUnit call and never released here, so it lives for the process.
     */
    private static MediaPlayer player;
    /**
     * Compared with the requested file to avoid restarting the same clip. On the first call
     * isPlaying is false, so equals is never reached while this is still null.
     */
    private static String currentAudioFile;
    private static AssetFileDescriptor descriptor;

    public static void playResource(Context context, int resId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        mediaPlayer.setOnCompletionListener(new ReleaseOnCompletionListener());
        mediaPlayer.start();
    }

    /**
     * A request for a different file stops and replaces the current one. A request for the same
     * file restarts only if playback has already ended.
     */
    public static void playUnit(Context context, Unit unit, String audioFile) {
        boolean hasSource = true;
        if (player == null) {
            player = new MediaPlayer();
        }
        // Already playing the same audio: leave it running
        if (!player.isPlaying() || !currentAudioFile.equals(audioFile)) {
            if (player.isPlaying()) {
                player.stop();
            }
            // MediaPlayer only accepts setDataSource after reset, which also clears any error
            // state from a previous failed load.
            player.reset();
            try {
                // The file is recorded before the source is set, so a failed load still counts
                // as that file on the next call.
                currentAudioFile = audioFile;
                if (unit.free) {
                    descriptor = CourseFiles.openUnitAssetFd(context, unit, audioFile);
                    if (descriptor != null) {
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                        // The player has already taken the source, so the descriptor can be closed
                        // here.
                        descriptor.close();
                    } else {
                        // No asset was found, so the player stays reset and silent.
                        hasSource = false;
                    }
                } else {
                    FileInputStream in = new FileInputStream(CourseFiles.getUnitFilePath(unit, audioFile));
                    player.setDataSource(in.getFD());
                    in.close();
                }
                // Any exception above skips this step, leaving the player reset and nothing
                // playing.
                if (hasSource) {
                    player.prepareAsync();
                    player.setOnPreparedListener(new StartOnPreparedListener());
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalStateException e) {
            } catch (IOException e) {
            }
        }
    }

    public static void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }
}
