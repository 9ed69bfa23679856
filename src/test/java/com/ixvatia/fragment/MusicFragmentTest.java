/*
 * Tests the music grid on the main screen, fed from MediaStoreProvider. A test fills its rows,
 * registers it under the media authority, then starts MainActivity and reads the grid. Rows whose
 * file is missing on disk must be dropped, sizes and durations formatted, and a check box tap kept
 * by the adapter. With no rows a tip shows instead.
 */
package com.ixvatia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The host's MediaStore, serving the audio rows a test puts in. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static and shared, so each test assigns its own rows before building the provider and
         * the activity.
         */
        static Object[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always these four columns in this order, whatever projection, selection or sort is
            // asked; each row's values must follow the same order.
            MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "title", "_size", "duration" });
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceMusicIsListedAndChecked() throws Exception {
        File a = tmp.newFile("a.mp3"), b = tmp.newFile("b.mp3");
        Files.write(a.toPath(), new byte[1536]);
        Files.write(b.toPath(), new byte[100]);
        // gone.mp3 is listed but never created, so only a and b are expected in the grid, in their
        // row order.
        MediaStoreProvider.rows = new Object[][] { { a.getPath(), "Song A", 1536, 185000 },
                { new File(tmp.getRoot(), "gone.mp3").getPath(), "Gone", 10, 1000 },
                { b.getPath(), "Song B", 100, 61000 } };
        // Registers the provider under the authority media before the activity queries it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        GridView grid = (GridView) main.findViewById(R.id.fileGridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.noResourceText).getVisibility());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Song A", text(cell, R.id.fileTitleTextView));
        // 1536 bytes show as 1.5KB (1536 / 1024), and 185000 ms as 3:05 (185 s is 3 minutes 5
        // seconds).
        assertEquals("1.5KB", text(cell, R.id.fileNumTextView));
        assertEquals("3:05", text(cell, R.id.fileDurationTextView));
        assertEquals("Song B", text(grid.getAdapter().getView(1, null, grid), R.id.fileTitleTextView));

        ((CheckBox) cell.findViewById(R.id.fileCheckBox)).performClick();
        // The state is read from a freshly built cell, so it must be held by the adapter and not
        // only by the clicked view; the second tap must clear it.
        assertTrue(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.fileCheckBox)).isChecked());
        ((CheckBox) cell.findViewById(R.id.fileCheckBox)).performClick();
        assertFalse(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.fileCheckBox)).isChecked());
    }

    @Test
    public void tipShowsWhenThereIsNoMusic() {
        // No rows give an empty cursor, so the grid is empty and the tip text must show.
        MediaStoreProvider.rows = new Object[0][];
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView tip = (TextView) main.findViewById(R.id.noResourceText);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(main.getString(R.string.ixvatia_choose_no_music_resource_tip), tip.getText().toString());
    }
}
