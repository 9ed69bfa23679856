/*
 * Owns one binding to MediaPlaybackService for the whole application and drives it for one history
 * record at a time. openAsync stops the previous record, remembers the new record with its icon,
 * mark and animation, then asks the service to play. A direct stop, the end of the track and
 * unbindService all go through stop. stop resets the service's player and returns the remembered
 * record and its views to INIT_STATE. Calls made before onServiceConnected find mService null and
 * play nothing.
 */
package com.ixvatia.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixvatia.db.ShareFileHistroyObj;

/**
 * Plays history music through MediaPlaybackService and keeps the playing record and its views, so
 * they go back to INIT_STATE when the track ends or is stopped.
 */
public class MediaModule {

    /**
     * Rebuilt whenever a different application context is passed in, so it always holds the
     * application context and never an Activity.
     */
    private static MediaModule sInstance;

    private final Context mContext;
    private MediaPlaybackService mService;
    /**
     * True from a successful bindService until unbindService, so repeated calls do not bind twice.
     */
    private boolean mBound;
    /**
     * The record whose views show playing. It is null when nothing plays, so stop resets the views
     * at most once.
     */
    private ShareFileHistroyObj mPlaying;
    private ImageView mIcon;
    private ImageView mMark;
    private Animation mAnimation;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A host that hands no binder of the service leaves playback off, as if unbound.
            mService = service instanceof MediaPlaybackService.LocalBinder
                    ? ((MediaPlaybackService.LocalBinder) service).getService() : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private MediaModule(Context context) {
        mContext = context;
    }

    /**
     * One module per application, so onStart and onStop of any screen reach the same binding.
     */
    public static synchronized MediaModule getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new MediaModule(app);
        }
        return sInstance;
    }

    public void bindService() {
        if (!mBound) {
            mBound = mContext.bindService(new Intent(mContext, MediaPlaybackService.class),
                    mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindService() {
        // Stopping first returns the playing record's views to INIT_STATE before the connection,
        // and with it mService, goes away.
        stop();
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    /**
     * Stops what played, then prepares and starts the record's file. The caller steps the record
     * to PLAY_STATE.
     */
    public void openAsync(ShareFileHistroyObj obj, ImageView icon, ImageView mark, Animation animation) {
        // stop must run before the fields are overwritten, or the previous record and its views
        // would stay in their playing state.
        stop();
        mPlaying = obj;
        mIcon = icon;
        mMark = mark;
        mAnimation = animation;
        // Without a connection the record is still remembered, so a later stop resets its views
        // even though nothing played.
        if (mService != null) {
            mService.open(obj.getPath(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion resets the player and restores the record's views through the
                    // same path as a manual stop.
                    stop();
                }
            });
        }
    }

    public void pause() {
        if (mService != null) {
            mService.pause();
        }
    }

    public void continuePlay() {
        if (mService != null) {
            mService.play();
        }
    }

    public void stop() {
        if (mService != null) {
            mService.stop();
        }
        // mPlaying is cleared after its views are updated, so a second stop, such as unbindService
        // after the track ended, leaves the views alone.
        if (mPlaying != null) {
            mPlaying.setPlayState(ShareFileHistroyObj.PLAYSTATE.INIT_STATE);
            mPlaying.updatePlayView(mIcon, mMark, mAnimation);
            mPlaying = null;
        }
    }
}
