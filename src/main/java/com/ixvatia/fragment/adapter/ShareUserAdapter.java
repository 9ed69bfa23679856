package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.widget.ArrayAdapter;

import java.util.List;

// compile stub: issue 6 writes it
public class ShareUserAdapter extends ArrayAdapter<ScanResult> {
    public ShareUserAdapter(Context context, int res, List<ScanResult> results) { super(context, res, results); }
}
