package com.ixvatia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.fragment.adapter.FileReceiveAdapter;
import com.ixvatia.obj.FileInfo;

import java.util.List;

/**
 * The summary of a finished receive: how many files, their size, the time taken, and the files.
 */
public class ReceiCompleteActivity extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_receive_complete);
        showBackButton();
        showTitle(getString(R.string.complete_text));
        // Fills the receive-complete screen from intent extras: count, size, unit and time, all
        // read as strings, go into one formatted summary line. The cast assumes "files" holds a
        // List of FileInfo, and the annotation silences that unchecked cast. That list feeds the
        // file list adapter.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.completeInfoText)).setText(getString(R.string.ixvatia_receive_complete_info,
                intent.getStringExtra("send_file"), intent.getStringExtra("send_size"),
                intent.getStringExtra("send_unit"), intent.getStringExtra("send_time")));
        ((ListView) findViewById(R.id.completeFileList)).setAdapter(new FileReceiveAdapter(this,
                R.layout.ixvatia_file_transfer_item, null, (List<FileInfo>) intent.getSerializableExtra("files")));
    }
}
