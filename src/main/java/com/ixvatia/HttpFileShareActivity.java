/*
 * Turns on a Wi-Fi hotspot and runs an HTTP server on port 12303 that is given this app's package
 * file path, showing the URL as text and as a QR code. onResume takes a wake lock, registers the
 * hotspot receiver and starts the hotspot behind a progress dialog. WifiHotspotManager reports
 * state through onWifiApStateChanged, which posts to wifiHandler. On success the handler dismisses
 * the dialog, starts or creates the server and draws the URL and QR code; on failure it finishes
 * the activity. onPause undoes each step, so the hotspot and server are stopped whenever the
 * activity pauses.
 */
package com.ixvatia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.core.wifi.IxvaTiaWifiManager;
import com.ixvatia.core.wifi.WifiHotspotManager;
import com.ixvatia.server.HttpFileServer;
import com.ixvatia.tools.StringUtils;
import com.ixvatia.tools.Utils;
import com.flurry.android.FlurryAgent;
import com.google.zxing.WriterException;
import com.albevex.whtes.R;

import java.io.IOException;

public class HttpFileShareActivity extends BaseActivity implements WifiHotspotManager.OnHotspotStateChangedListener {
    /**
     * Message codes that onWifiApStateChanged posts to wifiHandler.
     */
    protected static final int CREATE_AP_SUCCESS = 0;
    protected static final int CREATE_AP_FAILED = 1;
    private TextView mUrlTextView;
    private ProgressDialog ringProgressDialog;
    private HttpFileServer httpFileServer;
    private WindowManager windowManager;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private WifiHotspotManager mHotspotManager;
    private TextView mSoftAPText;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it uses the
     * main looper and hotspot callbacks handled here run on the UI thread, where the dialog and
     * views can be touched.
     */
    private Handler wifiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_AP_SUCCESS: {
                    ringProgressDialog.dismiss();
                    // Restarts the server stopped in onPause. A no-op the first time, while
                    // httpFileServer is still null; the server is then made below, only once.
                    startHttpServer();
                    // Falls back to a fixed default address when no local IPv4 address is found,
                    // so the URL is never built around an empty host.
                    String localIpAddress = Utils.getLocalIpAddressV4();
                    if (StringUtils.isEmpty(localIpAddress)) {
                        localIpAddress = "192.168.43.1";
                    }

                    // The port in the URL must match the port given to HttpFileServer below.
                    String httpUrl = "http://" + localIpAddress + ":12303";
                    setUrlView(httpUrl);
                    // The server is created and started only on the first successful hotspot
                    // start; later resumes reuse it through startHttpServer.
                    if (httpFileServer == null) {
                        httpFileServer = new HttpFileServer(12303,
                                getPackageCodePath());
                        try {
                            httpFileServer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The QR code is 90% of the screen width; for a 1080 px wide screen that
                        // is 972 px.
                        int width = Utils.getScreenWidth(windowManager);
                        Bitmap bitmap = Utils.createQRCode(httpUrl, (int) (width * 0.9));
                        zxImage.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case CREATE_AP_FAILED: {
                    finish();
                    break;
                }
            }
        }
    };
    private ImageView zxImage;


    /**
     * Restarts an existing server and does nothing while httpFileServer is still null.
     * IOExceptions are printed and not passed on.
     */
    private void startHttpServer() {
        if (httpFileServer != null) {
            try {
                httpFileServer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void launchRingDialog() {
        ringProgressDialog = ProgressDialog.show(HttpFileShareActivity.this,
                getString(R.string.ixvatia_invite_wait),
                getString(R.string.ixvatia_invite_enable_ap), true);
        // The dialog can only be dismissed by a successful hotspot start or a pause, or ended by
        // finish on failure.
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the wake lock taken in onResume; acquire and release stay paired across each
        // resume and pause.
        wakeLock.release();
        // onResume shows a new one while the hotspot is recreated.
        ringProgressDialog.dismiss();
        if (httpFileServer != null) {
            httpFileServer.stop();

        }
        // The receiver is unregistered before the hotspot is turned off, and registered again in
        // onResume before it is turned back on.
        mHotspotManager.unregisterReceiver();
        mHotspotManager.setSoftapEnabled(false, null);
    }

    private void createAPProcess() {
        launchRingDialog();
        // The SSID "IxvaTia_" + userName matches the name shown in onCreate.
        mHotspotManager.setSoftapEnabled(true, IxvaTiaWifiManager
                .generateWifiSoftAPConfig("IxvaTia_" + IxvaTiaApplication.info.userName));
    }

    /**
     * Formats the invite text with the URL and colours only the URL part.
     */
    private void setUrlView(String value) {
        String string = getResources().getString(R.string.ixvatia_wifi_invite_down_load_URL1);
        string = String.format(string, value);
        int indexHTTP = string.indexOf(value);
        SpannableString text = new SpannableString(string);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFF2EB4D2);
        // The span runs from where the URL starts in the formatted text for the URL's length; for
        // example, a 24-character URL found at index 10 is coloured from 10 to 34.
        text.setSpan(span, indexHTTP, indexHTTP + value.length(), Spanned.SPAN_COMPOSING);
        mUrlTextView.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Steps run in order: hold the screen on, listen for hotspot state, then request the
        // hotspot. The listener must be in place before the request so the state change is not
        // missed.
        wakeLock.acquire();
        mHotspotManager.registerReceiver();
        createAPProcess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onStartSession(this);
        setContentView(R.layout.ixvatia_activity_http_file_share);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while sharing; it is only held
        // between onResume and onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "IxvatiaLock");

        showBackButton();
        showTitle(getResources().getString(R.string.ixvatia_invitation_wifi));
        mSoftAPText = (TextView) findViewById(R.id.softAPName);
        zxImage = (ImageView) findViewById(R.id.zxImage);
        mUrlTextView = (TextView) findViewById(R.id.textView5);
        String namehead = getResources().getString(R.string.ixvatia_invitation_wifi_name);
        mSoftAPText.setText(namehead + "IxvaTia_" + IxvaTiaApplication.info.userName);
        windowManager = getWindowManager();
        // Takes the manager for the application context and registers this activity as the hotspot
        // state listener.
        mHotspotManager = WifiHotspotManager.getInstance(getApplicationContext());
        mHotspotManager.setHotspotStateChangedListener(this);

    }

    @Override
    public void onWifiApStateChanged(int state) {
        // Only the enabled and failed states are acted on; all other states are ignored.
        if (state == IxvaTiaWifiManager.WIFI_AP_STATE_ENABLED) {
            wifiHandler.sendEmptyMessage(CREATE_AP_SUCCESS);
        } else if (state == IxvaTiaWifiManager.WIFI_AP_STATE_FAILED) {
            wifiHandler.sendEmptyMessage(CREATE_AP_FAILED);
        }
    }

}
