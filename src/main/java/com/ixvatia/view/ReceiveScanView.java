package com.ixvatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

// compile stub: issue 6 writes it
public class ReceiveScanView extends LinearLayout {
    public interface onReceiveListener { void onAnimationEnd(); }
    public ReceiveScanView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setServerLogo(int res) {}
    public void setServerName(String name) {}
    public void register(onReceiveListener l) {}
    public void unregister(onReceiveListener l) {}
    public void setStatus(int status) {}
    public void showClient(String name, int logo) {}
    public void removeClient() {}
    public void updateProgress(int progress) {}
    public TextView getStatusTv() { return null; }
    public TextView getTotalTv() { return null; }
}
