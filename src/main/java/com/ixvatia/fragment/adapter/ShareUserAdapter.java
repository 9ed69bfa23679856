/*
 * Binds each Wi-Fi ScanResult found to a grid cell and takes both the shown name and the avatar
 * from its SSID through Utils.
 */
package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.tools.Utils;

import java.util.List;

/**
 * A grid cell per sender found: its avatar and name, both taken from its SSID.
 */
public class ShareUserAdapter extends ArrayAdapter<ScanResult> {
    private final int mResource;

    public ShareUserAdapter(Context context, int res, List<ScanResult> results) {
        super(context, res, results);
        mResource = res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        // getHeadImage(String) runs the SSID through getSenderName as well, so a quoted
        // "IxvaTia_Anna" shows the name Anna and the avatar chosen from Anna, the same on every
        // device.
        String ssid = getItem(position).SSID;
        ((TextView) convertView.findViewById(R.id.userNameText)).setText(Utils.getSenderName(ssid));
        ((ImageView) convertView.findViewById(R.id.userHeadImage)).setImageResource(Utils.getHeadImage(ssid));
        return convertView;
    }
}
