/*
 * Builds a send intent carrying this app's own installed package file and aims it only at the
 * system Bluetooth package. It launches that intent and finishes at once, so the activity never
 * shows content of its own.
 */
package com.ixvatia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * Hands this app's own package file to the Bluetooth app, then closes.
 */
public class BluetoothShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getPackageCodePath())));
        // Pinning the package skips the chooser; without a matching app, startActivity throws,
        // which the catch below handles.
        intent.setPackage("com.android.bluetooth");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("BluetoothShareActivity", "no Bluetooth app", e);
        }
        finish();
    }
}
