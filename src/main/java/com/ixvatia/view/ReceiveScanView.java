/*
 * Inflates the receiving screen into this vertical LinearLayout and offers setters for the local
 * device, the peer, the status line, the totals and the progress bar. setStatus drives the phases.
 * Status 1 hides the bar and resets the texts, and any other value shows the bar. Status 3 also
 * schedules a call to every registered listener one second later on the view's message queue.
 * Callers fill the status and totals texts directly through the two getters.
 */
package com.ixvatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevex.whtes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The receiving screen: this phone and the sender, a status line, the totals and the progress.
 * Status 1 is scanning, 2 receiving, 3 complete; a second after status 3 the registered
 * listeners get onAnimationEnd.
 */
public class ReceiveScanView extends LinearLayout {
    public interface onReceiveListener {
        void onAnimationEnd();
    }

    /**
     * Listeners in registration order; duplicates are kept, and each copy gets its own call.
     */
    private final List<onReceiveListener> mListeners = new ArrayList<onReceiveListener>();
    private final ImageView mServerLogo, mClientLogo;
    private final TextView mServerName, mClientName, mStatusTv, mTotalTv;
    private final View mClientLayout;
    private final ProgressBar mProgress;

    private final Runnable mAnimationEnd = new Runnable() {
        @Override
        public void run() {
            // Iterates a copy so a listener may unregister itself, or others, from inside
            // onAnimationEnd without breaking the loop.
            for (onReceiveListener l : new ArrayList<onReceiveListener>(mListeners)) {
                l.onAnimationEnd();
            }
        }
    };

    public ReceiveScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout must be inflated into this view first, because the lookups below rely on its
        // ids.
        inflate(context, R.layout.ixvatia_receive_scan_view, this);
        mServerLogo = (ImageView) findViewById(R.id.serverLogo);
        mServerName = (TextView) findViewById(R.id.serverName);
        mClientLayout = findViewById(R.id.clientLayout);
        mClientLogo = (ImageView) findViewById(R.id.clientLogo);
        mClientName = (TextView) findViewById(R.id.clientName);
        mStatusTv = (TextView) findViewById(R.id.statusText);
        mTotalTv = (TextView) findViewById(R.id.totalText);
        mProgress = (ProgressBar) findViewById(R.id.receiveProgress);
    }

    public void setServerLogo(int res) {
        mServerLogo.setImageResource(res);
    }

    public void setServerName(String name) {
        mServerName.setText(name);
    }

    public void register(onReceiveListener l) {
        mListeners.add(l);
    }

    public void unregister(onReceiveListener l) {
        mListeners.remove(l);
    }

    public void setStatus(int status) {
        mProgress.setVisibility(status == 1 ? GONE : VISIBLE);
        if (status == 1) {
            mStatusTv.setText(R.string.scan_text);
            mTotalTv.setText("");
        } else if (status == 3) {
            // Each status 3 call posts its own callback, so two such calls notify the listeners
            // twice.
            postDelayed(mAnimationEnd, 1000);
        }
    }

    public void showClient(String name, int logo) {
        mClientName.setText(name);
        mClientLogo.setImageResource(logo);
        mClientLayout.setVisibility(VISIBLE);
    }

    public void removeClient() {
        mClientLayout.setVisibility(GONE);
    }

    public void updateProgress(int progress) {
        mProgress.setProgress(progress);
    }

    public TextView getStatusTv() {
        return mStatusTv;
    }

    public TextView getTotalTv() {
        return mTotalTv;
    }
}
