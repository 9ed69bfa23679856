/*
 * Holds one MediaPlayer, created on the first open and reused for every later file through reset.
 * MediaModule reaches this service through LocalBinder in the same process. open sets the source
 * and prepares it asynchronously, the prepared listener starts playback, and stop resets the
 * player to idle. onDestroy releases the player.
 */
package com.ixvatia.module;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays one file at a time for the clients bound to it; the player is released when the last one
 * unbinds.
 */
public class MediaPlaybackService extends Service {

    private MediaPlayer mPlayer;

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in com.ixvatia.module can get the service instance from
         * the binder.
         */
        MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Starts the file once it is prepared. An error that stops playback ends in onEnd too.
     */
    void open(String path, MediaPlayer.OnCompletionListener onEnd) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
        // reset returns the player to idle from any state, as setDataSource requires, and drops
        // the previous file.
        mPlayer.reset();
        mPlayer.setOnCompletionListener(onEnd);
        try {
            mPlayer.setDataSource(path);
            // A bad path or an unreadable file makes setDataSource throw. The exception is logged,
            // nothing plays, and no completion event reaches onEnd for it.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w("MediaPlaybackService", "open " + path, e);
        }
    }

    void pause() {
        // isPlaying is true only while started, so pause is never called on a player that is idle
        // or preparing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    void play() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    void stop() {
        if (mPlayer != null) {
            mPlayer.reset();
        }
    }
}
