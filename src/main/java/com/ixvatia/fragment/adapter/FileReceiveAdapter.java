package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;

import com.ixvatia.obj.FileInfo;

import java.util.List;

// compile stub: issue 6 writes it
public class FileReceiveAdapter extends ArrayAdapter<FileInfo> {
    public FileReceiveAdapter(Context context, int res, Handler handler, List<FileInfo> files) { super(context, res, files); }
}
