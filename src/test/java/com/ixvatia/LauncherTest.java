/*
 * Starts the launcher activity and checks its start-up state: the app database and user name are
 * set, the analytics parameters carry the package id, and the main fragment is a MusicFragment.
 * Each main button must then start its screen. That screen is built from the captured intent, must
 * be shown, and is torn down before the next.
 */
package com.ixvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.albevex.whtes.R;
import com.ixvatia.fragment.MusicFragment;
import com.ixvatia.tools.AnalysisDataModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsAndOpensEachScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(IxvaTiaApplication.db);
        assertNotNull(IxvaTiaApplication.info.userName);
        assertEquals("com.albevex.whtes", AnalysisDataModule.getInstance().paramsAll.get("phone_app_id"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainFragment) instanceof MusicFragment);

        // Parallel arrays: the button at index i must open the screen at index i.
        int[] buttons = { R.id.mainReceiveBtn, R.id.mainHistoryBtn, R.id.mainInviteBtn, R.id.mainFeedbackBtn };
        Class<?>[] screens = { WIFIReceiveActivity.class, HistoryActivity.class, InviteActivity.class,
                FeedBackActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) screens[i], intent).setup();
            // The screen is built from the very intent the button started, so extras it needs are
            // present.
            assertTrue(screen.get().getWindow().getDecorView().isShown());
            // Ends each screen's lifecycle before the next is built, so only one extra screen is
            // alive at a time.
            screen.pause().stop().destroy();
        }
    }
}
