/*
 * Checks the history screen end to end under Robolectric with real files and database rows. store
 * creates sized files and history records: seven of type 0 in two batches, with T2 newer than T1,
 * plus one type 1 record in batch T3. Tab 0 lists type 0 and tab 1 lists type 1. Helpers start the
 * activity, wait for its AsyncTask loads with settle, read a tab's list back as a string, get one
 * row's view and confirm the delete dialog. The tests cover grouping, totals, deletes, music
 * playback through the service, opening files and deleting from the picture viewer.
 */
package com.ixvatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.albevex.whtes.R;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.module.MediaPlaybackService;
import com.ixvatia.obj.*;
import com.ixvatia.tools.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Batch times one minute apart; the list shows newer batches first.
     */
    static final long T1 = 1600000000000L, T2 = T1 + 60000, T3 = T1 + 120000;
    final Application app = RuntimeEnvironment.getApplication();
    final List<ShareFileHistroyObj> saved = new ArrayList<>();
    /**
     * Total size of the type 0 records, compared with the total text on tab 0.
     */
    long sum;
    ActivityController<HistoryActivity> screen;
    HistoryActivity activity;

    @Before
    public void store() throws Exception {
        String dir = Storage.IXVATIA_DIRECTORY;
        save(dir + "a.mp3", 0, 0, T1, 2048);
        save(dir + "v.mp4", 1, 0, T1, 1024);
        save(dir + "b.mp3", 0, 0, T2, 1024);
        save(dir + "p1.jpg", 2, 0, T2, 512);
        save(dir + "p2.jpg", 2, 0, T2, 512);
        save(dir + "doc.txt", 3, 0, T2, 100);
        File apk = new File(Constant.APPFOLDER, "app.apk");
        apk.getParentFile().mkdirs();
        // A real APK is copied in so the row has an actual archive; its record carries this app's
        // package name.
        Files.copy(Paths.get("target/ixvatia.apk"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        save(apk.getPath(), 4, 0, T2, apk.length()).setPackageName(app.getPackageName());
        // Summed before s.jpg is added, so sum covers only the seven type 0 records: 2048 + 1024 +
        // 1024 + 512 + 512 + 100 + the APK's length.
        for (ShareFileHistroyObj o : saved) sum += o.getSize();
        save(dir + "s.jpg", 2, 1, T3, 256);
        // Index i in saved follows the order above: 0 a.mp3, 1 v.mp4, 2 b.mp3, 3 p1.jpg, 4 p2.jpg,
        // 5 doc.txt, 6 app.apk, 7 s.jpg, as exists(i) relies on.
        for (ShareFileHistroyObj o : saved) IxvaTiaApplication.db.save(o);
    }

    ShareFileHistroyObj save(String path, int fileType, int type, long batch, long size) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // setLength gives the file the stated size without writing content; a file that already
        // exists is left with the size it has.
        if (!f.exists()) try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(size); }
        ShareFileHistroyObj o = new ShareFileHistroyObj();
        o.setName(f.getName()); o.setPath(path); o.setSize(size); o.setFileType(fileType);
        o.setType(type); o.setBatchTime(batch); o.setVersion("0.9");
        saved.add(o);
        return o;
    }

    void start() throws Exception {
        screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        activity = screen.get();
        settle();
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted. */
    static void settle() throws Exception {
        FutureTask<Object> last = new FutureTask<>(() -> null);
        // SERIAL_EXECUTOR runs tasks one after another, so this empty task finishes only after
        // every AsyncTask queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        // Then runs the results those tasks posted back to the main looper.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View tab(int page) {
        // Pager fragments are found by the tag FragmentPagerAdapter gives them, built from the
        // pager id and the page index.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    /** Header rows as "|batchTime", item rows as " name". */
    String rows(int page) {
        ListView l = (ListView) tab(page).findViewById(R.id.historyList);
        String s = "";
        for (int i = 0; i < l.getCount(); i++) {
            Object o = l.getItemAtPosition(i);
            // Example for tab 1: "|" + T3 + " s.jpg".
            s += o instanceof HistoryParent ? "|" + ((HistoryParent) o).batchTime : " " + ((HistoryChildItem) o).item.getName();
        }
        return s;
    }

    View row(int page, String name) {
        ListView l = (ListView) tab(page).findViewById(R.id.historyList);
        // Example: "|T2 b.mp3 p1.jpg ..." becomes " T2 b.mp3 p1.jpg ..." and splits into "", T2,
        // b.mp3. b.mp3 is token 2, which is list position 1, right after the header at 0.
        int i = Arrays.asList(rows(page).replace('|', ' ').split(" ")).indexOf(name) - 1; // one token a row
        // Builds a new view for that position from the adapter rather than finding the one on
        // screen.
        return l.getAdapter().getView(i, null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    /** OKs the latest confirm dialog, with "also delete the local file" ticked or not. */
    static CheckBox confirm(boolean deleteFile) {
        CheckBox box = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.deletefileBoxView);
        box.setChecked(deleteFile);
        ((ViewGroup) ((ViewGroup) box.getParent().getParent()).getChildAt(1)).getChildAt(1).performClick();
        idle();
        return box;
    }

    boolean exists(int i) {
        return new File(saved.get(i).getPath()).exists();
    }

    int count(int type) {
        // Counts stored records of one type, so deletes are checked in the database and not only
        // on screen.
        return IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type = " + type, null).size();
    }

    @Test
    public void listShowsGroupsNewestFirstWithSizesVersionAndTotal() throws Exception {
        start();
        // Batch T2 comes before T1, and within a batch the rows keep the order they were saved in.
        assertEquals("|" + T2 + " b.mp3 p1.jpg p2.jpg doc.txt app.apk|" + T1 + " a.mp3 v.mp4", rows(0));
        // 2048 bytes are shown as "2KB".
        assertEquals("2KB", text(row(0, "a.mp3"), R.id.fileNumTextView));
        // The APK row shows "V1.0", not the record's stored "0.9".
        assertEquals("V1.0", text(row(0, "app.apk"), R.id.fileVersionTextView));
        assertEquals(View.VISIBLE, tab(0).findViewById(R.id.saveSumText).getVisibility());
        assertTrue(text(tab(0), R.id.saveSumText).startsWith(Utils.convertStorage(sum) + " "));
        assertEquals("|" + T3 + " s.jpg", rows(1));
        // The total is shown only on tab 0.
        assertEquals(View.GONE, tab(1).findViewById(R.id.saveSumText).getVisibility());
    }

    @Test
    public void listLoadsAfterPauseReattachAndRecreation() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Blocks the serial executor, so the load queued during setup cannot run until the
        // activity has been paused and resumed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { gate.await(); } catch (InterruptedException e) { } });
        screen = Robolectric.buildActivity(HistoryActivity.class).setup().pause().resume(); // left while loading
        activity = screen.get();
        gate.countDown();
        settle();
        assertEquals("|" + T3 + " s.jpg", rows(1));
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        android.support.v4.app.Fragment sent = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // Detaching and reattaching the tab fragment rebuilds its view; after settle the list must
        // still show the record.
        fm.beginTransaction().detach(sent).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(sent).commit();
        fm.executePendingTransactions();
        settle();
        assertEquals("|" + T3 + " s.jpg", rows(1));
        // Recreation builds a new activity, so the reference is fetched again before use.
        screen.recreate();
        activity = screen.get();
        settle();
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        // Delete all from the menu on the first tab, keeping the files; count(0) must drop to
        // zero.
        confirm(false);
        assertEquals(0, count(0));
    }

    @Test
    public void deleteOneRecordWithAndWithoutItsFile() throws Exception {
        start();
        click(row(0, "a.mp3"), R.id.historyDeleteItemImage);
        // a.mp3 goes with its file and v.mp4 keeps its file, as the exists checks below confirm.
        confirm(true);
        click(row(0, "v.mp4"), R.id.historyDeleteItemImage);
        confirm(false);
        assertFalse(exists(0));
        assertTrue(exists(1));
        assertEquals("|" + T2 + " b.mp3 p1.jpg p2.jpg doc.txt app.apk", rows(0));
        assertEquals(5, count(0));
        // The total drops by the two records removed: 2048 + 1024 = 3072 bytes.
        assertTrue(text(tab(0), R.id.saveSumText).startsWith(Utils.convertStorage(sum - 3072) + " "));
        click(row(1, "s.jpg"), R.id.historyDeleteItemImage);
        // For the type 1 record the delete-file box is hidden, and even though it was ticked the
        // file stays.
        assertEquals(View.GONE, confirm(true).getVisibility());
        assertTrue(exists(7));
        assertEquals(0, count(1));
        // The blank view shows once the tab has no rows.
        assertEquals(View.VISIBLE, tab(1).findViewById(R.id.blankView).getVisibility());
    }

    @Test
    public void deleteAllFromMenuClearsTheShownTab() throws Exception {
        start();
        // Shows tab 1 so the menu's delete all applies to type 1 only; type 0 keeps its 7 records.
        activity.tabs.getChildAt(1).performClick();
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        confirm(false);
        assertEquals(0, count(1));
        assertTrue(exists(7));
        assertEquals(7, count(0));
        activity.tabs.getChildAt(0).performClick();
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        confirm(true);
        // settle waits for any AsyncTask the delete queued before the files and rows are checked.
        settle();
        assertEquals(0, count(0));
        for (int i = 0; i < 7; i++) assertFalse(exists(i));
        assertEquals("", rows(0));
        assertEquals(View.VISIBLE, tab(0).findViewById(R.id.blankView).getVisibility());
        // With nothing left, the total reads "0MB ".
        assertTrue(text(tab(0), R.id.saveSumText).startsWith("0MB "));
    }

    @Test
    public void musicPlaysPausesResumesAndEndsThroughTheService() throws Exception {
        // Binding MediaPlaybackService returns the binder of a service instance set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                Robolectric.setupService(MediaPlaybackService.class).onBind(null));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Gives a.mp3 and b.mp3 (saved 0 and 2) a 60000 ms length, so the player can prepare them
        // and later complete.
        for (int i : new int[] { 0, 2 })
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.get(i).getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        start();
        View a = row(0, "a.mp3"), b = row(0, "b.mp3"), mark = a.findViewById(R.id.play_action_img);
        click(a, R.id.historyPicD);
        // Only one player is expected: players.get(0) is checked throughout, across both tracks.
        assertEquals(State.STARTED, players.get(0).getState());
        // While a.mp3 plays, its mark shows the pause drawable and its icon animates.
        assertEquals(R.drawable.ixvatia_pause, shadowOf(((ImageView) mark).getDrawable()).getCreatedFromResId());
        assertNotNull(a.findViewById(R.id.fileImageView).getAnimation());
        click(a, R.id.historyPicD);
        assertEquals(State.PAUSED, players.get(0).getState());
        assertEquals(R.drawable.ixvatia_play, shadowOf(((ImageView) mark).getDrawable()).getCreatedFromResId());
        click(a, R.id.historyPicD);
        assertEquals(State.STARTED, players.get(0).getState());
        // Starting b.mp3 hides a.mp3's mark and moves the same player to b's data source.
        click(b, R.id.historyPicD);
        assertEquals(View.GONE, mark.getVisibility());
        assertEquals(DataSource.toDataSource(saved.get(2).getPath()), players.get(0).getDataSource());
        assertEquals(State.STARTED, players.get(0).getState());
        // Two minutes of looper time pass the 60 s track length, so playback completes and b's row
        // resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.GONE, b.findViewById(R.id.play_action_img).getVisibility());
        assertNull(b.findViewById(R.id.fileImageView).getAnimation());
        click(a, R.id.historyPicD);
        // With a.mp3 playing, pausing and stopping the screen returns the player to IDLE and
        // unbinds the service once.
        screen.pause().stop();
        assertEquals(State.IDLE, players.get(0).getState());
        assertEquals(View.GONE, mark.getVisibility());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void openVideoPictureAndApkByInstalledVersion() throws Exception {
        start();
        click(row(0, "v.mp4"), R.id.historyPicD);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved.get(1).getPath(), view.getData().getPath());
        assertEquals("video/mp4", view.getType());
        click(row(0, "p2.jpg"), R.id.historyPicD);
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), picture.getComponent().getClassName());
        // p2.jpg is the second of the two pictures, so the viewer opens at position 1.
        assertEquals(1, picture.getIntExtra("position", -1));
        click(row(0, "app.apk"), R.id.historyPicD);
        // Before the older package is installed, opening the APK starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        PackageInfo older = new PackageInfo();
        older.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(older); // versionCode 0, under the archive's 1
        // After the package-replaced broadcast, the installed version is older, so the APK opens
        // by its archive MIME type.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + older.packageName)));
        idle();
        click(row(0, "app.apk"), R.id.historyPicD);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.get(6).getPath(), install.getData().getPath());
    }

    @Test
    public void pictureDeletedInTheViewerLeavesTheList() throws Exception {
        start();
        click(row(0, "p2.jpg"), R.id.historyPicD);
        PictureDetailActivity viewer = Robolectric.buildActivity(PictureDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The title shows position over count: the second of two pictures.
        assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.titleTextView));
        click(viewer.getWindow().getDecorView(), R.id.pictureDeleteBtn);
        confirm(true);
        assertFalse(exists(4));
        // After the delete the viewer has one picture left, and the history list and database both
        // lose p2.jpg.
        assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.titleTextView));
        assertEquals("|" + T2 + " b.mp3 p1.jpg doc.txt app.apk|" + T1 + " a.mp3 v.mp4", rows(0));
        assertEquals(6, count(0));
    }
}
