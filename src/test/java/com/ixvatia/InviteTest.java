/*
 * Robolectric tests of the invite screens, which read back what each screen shows and what it
 * starts. The invite screen must colour its download link, show that link as a QR code, and start
 * the SMS, Bluetooth and zero-traffic shares when tapped. The Bluetooth screen must hand the app's
 * own package file to the Bluetooth app and finish. The zero-traffic screen must serve that file
 * over HTTP on port 12303 only while it is resumed and the hotspot reports enabled; sendApState
 * plays the hotspot's part.
 */
package com.ixvatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.flurry.android.FlurryAgent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvatia.core.wifi.IxvaTiaWifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Takes the bitmap behind the ImageView and copies its ARGB pixels row by row, with the width
     * as the stride. ZXing then decodes them and gives the text. It throws if the drawable is not
     * a BitmapDrawable or if no QR code is found.
     */
    private static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Requires exactly one ForegroundColorSpan over the first occurrence of url, starting and
     * ending exactly at the url's bounds, so a span that is too long or too short fails.
     */
    private static void assertUrlColoured(TextView view, String url) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(url);
        ForegroundColorSpan[] spans = text.getSpans(start, start + url.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + url.length(), text.getSpanEnd(spans[0]));
    }

    @Test
    public void inviteScreenOffersEachWay() throws Exception {
        // setupActivity takes the activity through create, start and resume, so the layout and the
        // QR image exist before they are read.
        InviteActivity activity = Robolectric.setupActivity(InviteActivity.class);
        String url = activity.getString(R.string.ixvatia_url);
        assertUrlColoured((TextView) activity.findViewById(R.id.downloadText), url);
        assertEquals(url, decodeQr((ImageView) activity.findViewById(R.id.sqimageView)));

        // Each tap queues one started intent, and getNextStartedActivity pops them in order, so
        // each check reads the intent of the tap just before it.
        activity.findViewById(R.id.invite_sms_layout).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(activity.getString(R.string.ixvatia_invitation_sms_tip), sms.getStringExtra("sms_body"));
        activity.findViewById(R.id.invite_blue_layout).performClick();
        assertEquals(BluetoothShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.invite_zero_layout).performClick();
        assertEquals(HttpFileShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.hideTipButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tipselectlayout).getVisibility());
        // Each of the four taps must have logged its event name; containsAll ignores order and any
        // other events.
        assertTrue(FlurryAgent.events.containsAll(java.util.Arrays.asList(
                "SmsInvite", "BluetoothInvite", "ZeroInvite", "InviteHideTip")));
    }

    @Test
    public void bluetoothSendsThisAppsPackage() {
        BluetoothShareActivity activity = Robolectric.setupActivity(BluetoothShareActivity.class);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.android.bluetooth", send.getPackage());
        assertEquals(Uri.fromFile(new File(activity.getPackageCodePath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends the hotspot state broadcast with the given state, then runs the main looper so
     * receivers have handled it before the caller asserts.
     */
    private static void sendApState(int state) {
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the server root and expects exactly the bytes of the file at getPackageCodePath, the
     * app's own package.
     */
    private static void assertServes(HttpFileShareActivity activity) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:12303/").openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(activity.getPackageCodePath()).toPath()), in.readAllBytes());
        }
    }

    /**
     * Passes only when the connection is refused; an open that succeeds fails the test, and any
     * other IO failure propagates as an error.
     */
    private static void assertStopped() throws IOException {
        try {
            new URL("http://127.0.0.1:12303/").openStream().close();
            throw new AssertionError("server still up after pause");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void zeroTrafficShareServesThePackage() throws Exception {
        // The controller is kept so the same activity can be paused and resumed several times.
        ActivityController<HttpFileShareActivity> controller = Robolectric.buildActivity(HttpFileShareActivity.class).setup();
        HttpFileShareActivity activity = controller.get();
        sendApState(IxvaTiaWifiManager.WIFI_AP_STATE_ENABLED);
        assertServes(activity);
        String shown = ((TextView) activity.findViewById(R.id.textView5)).getText().toString();
        String url = shown.substring(shown.indexOf("http://"), shown.indexOf(":12303") + 6);
        assertUrlColoured((TextView) activity.findViewById(R.id.textView5), url);
        assertEquals(url, decodeQr((ImageView) activity.findViewById(R.id.zxImage)));

        // Pausing must close the server. A resume and pause with no hotspot broadcast in between
        // must leave no dialog showing.
        controller.pause();
        assertStopped();
        controller.resume().pause(); // left while the hotspot is still starting
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        controller.resume();
        // A new enabled broadcast after resume must start the server again, so it can be served
        // more than once per activity.
        sendApState(IxvaTiaWifiManager.WIFI_AP_STATE_ENABLED);
        assertServes(activity);
        controller.pause();
        assertStopped();
        controller.resume();
        // A failed hotspot state must finish the screen.
        sendApState(IxvaTiaWifiManager.WIFI_AP_STATE_FAILED);
        assertTrue(activity.isFinishing());
    }
}
