/*
 * Lays out the launcher screen and places the music fragment in its container. One click handler
 * switches on the view id to send four buttons to their screens.
 */
package com.ixvatia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.albevex.whtes.R;
import com.ixvatia.fragment.MusicFragment;

/**
 * The launcher: the phone's music, and the ways to receive, the history, invite and feedback.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_main);
        findViewById(R.id.mainReceiveBtn).setOnClickListener(this);
        findViewById(R.id.mainHistoryBtn).setOnClickListener(this);
        findViewById(R.id.mainInviteBtn).setOnClickListener(this);
        findViewById(R.id.mainFeedbackBtn).setOnClickListener(this);
        // Adds the fragment only on a fresh start. After a recreate, the fragment manager restores
        // the music fragment itself, and adding another would stack a second copy in the same
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainFragment, MusicFragment.newInstance()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // An id outside these four cases matches no branch and does nothing.
        switch (v.getId()) {
            case R.id.mainReceiveBtn:
                startActivity(new Intent(this, WIFIReceiveActivity.class));
                break;
            case R.id.mainHistoryBtn:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.mainInviteBtn:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.mainFeedbackBtn:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
        }
    }
}
