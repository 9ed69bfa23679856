/*
 * Drives the feedback screen under Robolectric against a local HTTP server. Each test starts the
 * server on a free port and routes the JVM's HTTP proxy to it. The activity's form post then lands
 * there, and the test can read back the fields it sent. The proxy settings are cleared afterwards.
 * The tests cover a full send, the form checks that stop a send, and the error toast when the
 * server is down or no network is active.
 */
package com.ixvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.feedback.FeedbackServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    private HttpServer server;

    @Before
    public void pointAtStandIn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = FeedbackServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so the proxy does not carry over into other test classes in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static String waitForToast() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds in all. Each round runs the main
        // looper so a toast posted from the send's background work gets shown.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void formIsPostedToTheServer() throws Exception {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        ((EditText) activity.findViewById(R.id.suggest_content)).setText("Transfers stop at 99%");
        // The counter shows typed length over the limit: "Transfers stop at 99%" is 21 characters.
        assertEquals("21/500", ((TextView) activity.findViewById(R.id.feedback_content_count)).getText().toString());
        ((EditText) activity.findViewById(R.id.email)).setText("anna@example.org");
        // The email label is expected to be black once the address has been typed.
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.feedback_email_start)).getCurrentTextColor());

        activity.findViewById(R.id.feed_back_type_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        // Checks the third row; the activity should show its label and post its type as "3", one
        // above the index.
        list.setItemChecked(2, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String type = activity.getResources().getStringArray(R.array.ixvatia_feedback_types)[2];
        assertEquals(type, ((EditText) activity.findViewById(R.id.feed_back_type_text)).getText().toString());

        activity.findViewById(R.id.titleRightBtn).performClick();
        // Sending finishes the activity at once, but the thanks toast only comes after the
        // background post, hence waitForToast.
        assertTrue(activity.isFinishing());
        assertEquals(text(R.string.ixvatia_thanks_for_feedback), waitForToast());
        Map<String, String> fields = FeedbackServer.lastFields;
        assertEquals("Transfers stop at 99%", fields.get("Feedback_content"));
        assertEquals("anna@example.org", fields.get("mail"));
        assertEquals("3", fields.get("Feedback_type"));
        assertEquals("com.albevex.whtes", fields.get("phone_app_id"));
        assertEquals("2216", fields.get("channel_id"));
        assertEquals(android.os.Build.MODEL, fields.get("Phone_device"));
        assertTrue(fields.keySet().containsAll(java.util.Arrays.asList("uuid", "mac_addr", "os_version", "versionName")));
    }

    @Test
    public void formIsCheckedBeforeSending() {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        activity.findViewById(R.id.titleRightBtn).performClick();
        // With empty content the check fails before any request, so the toast is already there
        // without waiting.
        assertEquals(text(R.string.ixvatia_content_not_null), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.suggest_content)).setText("hello");
        ((EditText) activity.findViewById(R.id.email)).setText("anna@example");
        activity.findViewById(R.id.titleRightBtn).performClick();
        assertEquals(text(R.string.ixvatia_email_format_is_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void serverDownAndOfflineGiveTheErrorToast() throws Exception {
        // Stopping the server leaves the proxy pointing at a closed port, so the post fails.
        server.stop(0);
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        ((EditText) activity.findViewById(R.id.suggest_content)).setText("hello");
        activity.findViewById(R.id.titleRightBtn).performClick();
        assertEquals(text(R.string.ixvatia_feedback_error), waitForToast());

        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.setupActivity(FeedBackActivity.class);
        // With no active network, the error toast appears during setup itself, before any click.
        assertEquals(text(R.string.ixvatia_feedback_error), ShadowToast.getTextOfLatestToast());
    }
}
