/*
 * Shows each FileInfo of a transfer as one row with its name and a percent progress bar, reusing
 * recycled rows. A row reads fileProgressLength only when it is bound, so progress moves on screen
 * only when the list is redrawn.
 */
package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.obj.FileInfo;

import java.util.List;

/**
 * A row per file of a transfer: its name and how much of it has arrived.
 */
public class FileReceiveAdapter extends ArrayAdapter<FileInfo> {
    private final int mResource;

    public FileReceiveAdapter(Context context, int res, Handler handler, List<FileInfo> files) {
        super(context, res, files);
        mResource = res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        // Progress is a percent in long arithmetic: 512 of 2048 bytes gives 51200 / 2048 = 25. An
        // empty file shows full, which also avoids dividing by zero. FileReceiveClient keeps
        // progress one byte short of fileSize until the record is saved, so 100 appears only then.
        FileInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.transferFileName)).setText(info.fileName);
        ((ProgressBar) convertView.findViewById(R.id.transferProgress)).setProgress(
                info.fileSize == 0 ? 100 : (int) (info.fileProgressLength * 100 / info.fileSize));
        return convertView;
    }
}
