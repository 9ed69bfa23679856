/*
 * Loads each task's icon on one background thread and shows it on the view's UI thread. addTask
 * first shows the default image and tags the view with the task. The worker then builds a drawable
 * in load and posts it back. For an APK that drawable is the icon inside the archive; for anything
 * else it is a picture decoded down by powers of two. The tag check means only the latest task for
 * a view wins, so a reused view never shows an older file's icon.
 */
package com.ixvatia.tools;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixvatia.fragment.adapter.FileCategory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads picture thumbnails and APK icons off the UI thread. The view shows the default image
 * until its icon is ready, and keeps it when the file gives none.
 */
public enum yNetDownLoad {
    /**
     * Single instance, so every caller shares the one worker below.
     */
    INSTANCE;

    /**
     * One thread, so tasks run one at a time in the order they were added.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public void addTask(final yTask task, int defaultRes) {
        task.imgIcon.setImageResource(defaultRes);
        // The tag records which task the view now belongs to; a later addTask on the same view
        // replaces it.
        task.imgIcon.setTag(task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable icon = load(task);
                if (icon == null) {
                    return;
                }
                task.imgIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the view was handed to another task while this one
                        // was loading.
                        if (task.imgIcon.getTag() == task) {
                            task.imgIcon.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }

    private Drawable load(yTask task) {
        String path = task.info.filePath;
        if (task.info.fileType == FileCategory.Apk) {
            PackageManager pm = task.imgIcon.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
            if (pi == null || pi.applicationInfo == null) {
                return null;
            }
            ApplicationInfo ai = pi.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from a file
            // that is not installed.
            ai.sourceDir = path;
            ai.publicSourceDir = path;
            return ai.loadIcon(pm);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Example: a 4000x3000 picture and an unmeasured view (width 0, so side 96) doubles the
        // sample 1, 2, 4, 8, 16. It stops at 16 because 4000/32 and 3000/32 give 125 and 93, so
        // the picture decodes at about 250x187. With needLayout false, side is Integer.MAX_VALUE,
        // the loop never runs and the picture decodes at full size.
        int side = task.needLayout ? Math.max(task.imgIcon.getWidth(), 96) : Integer.MAX_VALUE;
        opts.inSampleSize = 1;
        while (opts.outWidth / (opts.inSampleSize * 2) >= side && opts.outHeight / (opts.inSampleSize * 2) >= side) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        return bitmap == null ? null : new BitmapDrawable(task.imgIcon.getResources(), bitmap);
    }
}
