package com.ixvatia.module;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ixvatia.db.ShareFileHistroyObj;

// compile stub: issue 3 writes it
public class MediaModule {
    public static MediaModule getInstance(Context context) { return new MediaModule(); }
    public void bindService() {}
    public void unbindService() {}
    public void openAsync(ShareFileHistroyObj obj, ImageView icon, ImageView mark, Animation animation) {}
    public void pause() {}
    public void continuePlay() {}
    public void stop() {}
}
