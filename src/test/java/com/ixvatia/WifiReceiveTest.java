/*
 * Robolectric tests of the Wi-Fi receive screen against a shadowed WifiManager. The helpers play
 * the host: they post scan results, the join of a network with its DHCP gateway, and the connected
 * broadcast. Real sockets on loopback port 12301 play the sender. The tests cover a single sender
 * found and joined with its files stored and recorded, a choice between two senders in a grid, a
 * join repeated only when the network never connects, and a sender that leaves before or during
 * its file list.
 */
package com.ixvatia;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.sender.SenderStandIn;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.Storage;
import com.ixvatia.tools.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class WifiReceiveTest {
    /**
     * Set afresh for every test in setUp: the application, its WifiManager, and the shadow through
     * which tests set scan results, connection info and DHCP.
     */
    private Context app;
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
    }

    @Test
    public void oneSenderIsJoinedAndItsFilesArrive() throws Exception {
        // The song is 3000 seeded random bytes. The apk is read from target/ixvatia.apk, so the
        // build must have produced it first.
        byte[] song = bytes(3000), apk = Files.readAllBytes(Paths.get("target/ixvatia.apk"));
        File dir = app.getCacheDir();
        File songFile = new File(dir, "song.mp3"), apkFile = new File(dir, "game.apk");
        Files.write(songFile.toPath(), song);
        Files.write(apkFile.toPath(), apk);
        // Started on port 12301 before the screen exists and stopped in finally, even when an
        // assertion fails.
        SenderStandIn sender = new SenderStandIn(12301, Arrays.asList(songFile, apkFile)).start();
        try {
            // Wi-Fi starts off so the test can see the screen switch it on and, after destroy, off
            // again.
            wifiManager.setWifiEnabled(false);
            ActivityController<WIFIReceiveActivity> screen = Robolectric.buildActivity(WIFIReceiveActivity.class).setup();
            assertTrue(wifiManager.isWifiEnabled());
            // HomeNet lacks the IxvaTia_ prefix, so Anna is the only sender and must be joined
            // with no choice shown.
            scan(sender("Anna", "02:00:00:00:00:01"), ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:09", "[ESS]", -40, 2412));
            // The configured SSID keeps its surrounding quotes, as WifiConfiguration stores it.
            assertEquals("\"IxvaTia_Anna\"", joining());

            joined("IxvaTia_Anna");
            Intent done = nextStarted(screen.get());
            assertEquals(ReceiCompleteActivity.class.getName(), done.getComponent().getClassName());
            // Music must land in Storage.IXVATIA_DIRECTORY and apps in Constant.APPFOLDER, each
            // under the sender's file name with identical bytes.
            assertArrayEquals(song, Files.readAllBytes(new File(Storage.IXVATIA_DIRECTORY, "song.mp3").toPath()));
            assertArrayEquals(apk, Files.readAllBytes(new File(Constant.APPFOLDER, "game.apk").toPath()));
            assertEquals(100, ((ProgressBar) screen.get().findViewById(R.id.receiveProgress)).getProgress());
            // calculateStorage gives a value and a unit for the 3000 song bytes plus the apk
            // length; the complete screen must show them separated by a space.
            String[] size = Utils.calculateStorage(3000 + apk.length);

            Activity complete = Robolectric.buildActivity(ReceiCompleteActivity.class, done).setup().get();
            String info = ((TextView) complete.findViewById(R.id.completeInfoText)).getText().toString();
            assertTrue(info, info.startsWith("Received 2 files, " + size[0] + " " + size[1] + ", in "));
            assertEquals(2, ((ListView) complete.findViewById(R.id.completeFileList)).getAdapter().getCount());

            // Received rows (type 0), newest batch first. Each row is reduced to path, file type,
            // whether it shares the first row's batch time, package name and version. The set
            // comparison therefore ignores order but requires both files in one batch.
            List<ShareFileHistroyObj> received = IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type = 0", "batchTime DESC");
            Set<String> rows = new HashSet<String>();
            for (ShareFileHistroyObj row : received) {
                rows.add(row.getPath() + " " + row.getFileType() + " " + (row.getBatchTime() == received.get(0).getBatchTime())
                        + " " + row.getPackageName() + " " + row.getVersion());
            }
            // The apk is this app's own build, so its row carries package com.albevex.whtes,
            // version 1.0 and file type 4; the song has type 0 and null package and version.
            assertEquals(new HashSet<String>(Arrays.asList(Storage.IXVATIA_DIRECTORY + "song.mp3 0 true null null",
                    Constant.APPFOLDER + "game.apk 4 true com.albevex.whtes 1.0")), rows);
            screen.pause().stop().destroy();
            // Destroying the screen must turn Wi-Fi back off.
            assertFalse(wifiManager.isWifiEnabled());
        } finally {
            sender.stop();
        }
    }

    @Test
    public void twoSendersShowInTheGridAndATapJoinsOne() {
        Activity screen = Robolectric.setupActivity(WIFIReceiveActivity.class);
        scan(sender("Anna", "02:00:00:00:00:01"), sender("Bob", "02:00:00:00:00:02"));
        GridView grid = (GridView) screen.findViewById(R.id.userGridView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.multiUserLayout).getVisibility());
        // With two senders the grid shows and nothing is joined until a cell is tapped.
        assertNull(wifi.getLastEnabledNetwork());
        // Builds cell 1 fresh with no convert view, so the name comes from the adapter's second
        // entry.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Bob", ((TextView) cell.findViewById(R.id.userNameText)).getText().toString());

        // Clicks position 1 with id 1, as a tap on Bob's cell would.
        grid.performItemClick(cell, 1, 1);
        assertEquals("\"IxvaTia_Bob\"", joining());
        assertEquals(View.GONE, grid.getVisibility());
        shadowOf(getMainLooper()).idleFor(20, SECONDS); // Bob's network never connects
        // After 20 seconds of looper time with no connection, the grid must be visible again so
        // another sender can be picked.
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void aSenderIsJoinedAgainOnlyWhenItsNetworkNeverConnects() throws Exception {
        Robolectric.setupActivity(WIFIReceiveActivity.class);
        scan(sender("Anna", "02:00:00:00:00:01"));
        shadowOf(getMainLooper()).idleFor(20, SECONDS);
        // Without a connected broadcast the first join lapses, and a second join leaves two
        // configured networks.
        assertEquals(2, wifiManager.getConfiguredNetworks().size());
        try (ServerSocket quiet = new ServerSocket(12301, 1, InetAddress.getLoopbackAddress())) { // connects, sends nothing
            // Once connected, even a sender that never answers must not cause another join, so the
            // count stays at 2 after another 20 seconds; the socket closes when the try ends.
            joined("IxvaTia_Anna");
            shadowOf(getMainLooper()).idleFor(20, SECONDS);
            assertEquals(2, wifiManager.getConfiguredNetworks().size());
        }
    }

    @Test
    public void senderGoneBeforeTheListRetriesAndGoneMidTransferCancels() throws Exception {
        ActivityController<WIFIReceiveActivity> screen = Robolectric.buildActivity(WIFIReceiveActivity.class).setup();
        View client = screen.get().findViewById(R.id.clientLayout);
        // The first peer answers only "ready" and closes before any file list.
        Future<String> user = peer(reply(false));
        scan(sender("Anna", "02:00:00:00:00:01"));
        joined("IxvaTia_Anna");
        // The receiver's first message is the user name, which must match the app's own.
        assertEquals(IxvaTiaApplication.info.userName, user.get(5, SECONDS));
        // The receiver's threads run outside the looper, so this loop alternates 10 ms sleeps with
        // looper runs for up to 500 rounds, about 5 seconds, until the client layout hides.
        for (int i = 0; i < 500 && client.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.GONE, client.getVisibility());
        shadowOf(getMainLooper()).idleFor(10, SECONDS);
        // Losing the sender before its list must lead to one more join within 10 seconds, giving
        // two configured networks.
        assertEquals(2, wifiManager.getConfiguredNetworks().size());

        // The second peer announces one file of 1000 bytes but sends only 400 and closes.
        user = peer(reply(true));
        joined("IxvaTia_Anna");
        user.get(5, SECONDS);
        Intent done = nextStarted(screen.get());
        // The complete screen is still started, its string extras counting the one file and the
        // 400 bytes that arrived.
        assertEquals("1", done.getStringExtra("send_file"));
        assertEquals("400", done.getStringExtra("send_size"));
        // The cut-off transfer must leave progress below 100, no movie.mp4 in the music folder and
        // no received history row.
        assertTrue(((ProgressBar) screen.get().findViewById(R.id.receiveProgress)).getProgress() < 100);
        assertFalse(new File(Storage.IXVATIA_DIRECTORY, "movie.mp4").exists());
        assertTrue(IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type = 0", null).isEmpty());
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with n gives the same bytes for the same length on every run.
        new Random(n).nextBytes(b);
        return b;
    }

    private static ScanResult sender(String name, String bssid) {
        // A sender's network is the IxvaTia_ prefix plus the user name, open ([ESS]), on 2412 MHz
        // at -50 dBm.
        return ShadowScanResult.newInstance("IxvaTia_" + name, bssid, "[ESS]", -50, 2412);
    }

    /** The host's scan results and its broadcast of them. */
    private void scan(ScanResult... results) {
        wifi.setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Running the looper lets the screen's receiver handle the broadcast before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The SSID of the network the app last asked the host to join. */
    private String joining() {
        // The first item of the last enabled network is its id, used to look up the configuration
        // the app added; this throws if the app enabled none.
        return wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).SSID;
    }

    /** The host has joined the network: its connection info, DHCP and the connected broadcast. */
    private void joined(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian as the host gives it
        wifi.setDhcpInfo(dhcp);
        // A connected Wi-Fi NetworkInfo, sent as EXTRA_NETWORK_INFO of the state-changed
        // broadcast.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(getMainLooper()).idle();
    }

    /** Drives the main looper, between waits for the transfer's threads, until the screen starts another. */
    private static Intent nextStarted(Activity screen) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms real sleep and 100 ms of looper time: about 10 seconds of
        // wall time and 100 seconds of posted delays before giving up.
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(100, MILLISECONDS);
        }
        throw new AssertionError("nothing started");
    }

    /** A sender's answer that ends after "ready", or in the middle of a file's bytes. */
    private static byte[] reply(boolean list) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // In DataOutputStream order: "ready", then a count of 1, the name, a declared length of
        // 1000, an int 1 and only 400 zero bytes, so the stream ends mid-file.
        out.writeUTF("ready");
        if (list) {
            out.writeInt(1);
            out.writeUTF("movie.mp4");
            out.writeLong(1000);
            out.writeInt(1);
            out.write(new byte[400]);
        }
        return bytes.toByteArray();
    }

    /** A sender on the port that reads the receiver's user, writes reply and goes; gives the user name. */
    private static Future<String> peer(final byte[] reply) throws Exception {
        // Bound on loopback before the test sends the joined broadcast, so the receiver's connect
        // finds it listening; backlog is 1.
        final ServerSocket server = new ServerSocket(12301, 1, InetAddress.getLoopbackAddress());
        FutureTask<String> peer = new FutureTask<String>(() -> {
            try (ServerSocket s = server; Socket socket = s.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // Reads the user name and one int, writes the whole reply, and closes both sockets
                // on leaving the try.
                String user = in.readUTF();
                in.readInt();
                socket.getOutputStream().write(reply);
                return user;
            }
        });
        // Runs on its own thread; tests wait on the Future with a timeout, so a receiver that
        // never connects fails the test instead of hanging it.
        new Thread(peer).start();
        return peer;
    }
}
