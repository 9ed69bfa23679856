/*
 * Shows the received and sent share history as two tabs of a ViewPager with a
 * PagerSlidingTabStrip, each tab a HistoryFragment built with the shared MediaModule. The adapter
 * records each page's fragment in mReceiveFragment or mSendFragment, and the delete-all menu item
 * uses those fields to clear the records of the current tab. The MediaModule service is bound in
 * onStart and unbound in onStop. The fragments are created from mMediaModule, which onStart
 * assigns.
 */
package com.ixvatia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.ixvatia.fragment.HistoryFragment;
import com.ixvatia.module.MediaModule;
import com.ixvatia.tools.Utils;
import com.flurry.android.FlurryAgent;
import com.albevex.whtes.R;

public class HistoryActivity extends BaseActivity {

    private ViewPager mViewPager;
    private HistoryFragmentAdapter adapter;
    private HistoryFragment mReceiveFragment;
    private HistoryFragment mSendFragment;
    private MediaModule mMediaModule;
    public PagerSlidingTabStrip tabs;

    /**
     * Menu item id for delete-all, equal to Menu.FIRST.
     */
    private static final int DELETE_ALL = Menu.FIRST;

    /**
     * Unbinds the MediaModule service that onStart binds, so the binding lasts only while the
     * activity is visible.
     */
    protected void onStop() {
        super.onStop();
        MediaModule.getInstance(this).unbindService();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(this);
    }

    protected void onStart() {
        super.onStart();
        // Keeps the instance for the adapter, which hands it to each HistoryFragment it creates.
        mMediaModule = MediaModule.getInstance(this);
        MediaModule.getInstance(this).bindService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onStartSession(this);
        setContentView(R.layout.ixvatia_activity_history);
        showBackButton();
        showTitle(getResources().getString(R.string.ixvatia_share_history));
        // The display metrics convert dp to pixels for the indicator height (4 dp) and the divider
        // padding (14 dp).
        final DisplayMetrics dm = getResources().getDisplayMetrics();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new HistoryFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
        tabs.setViewPager(mViewPager);
        tabs.setShouldExpand(true);
        tabs.setBackgroundColor(0xFFFBFBFB);
        tabs.setTextColor(0xFFADADAD);
        tabs.setTabSelectTextColor(0xFF000000);
        // The tab text size is given in pixels, converted from 12 dp by Utils.dip2px.
        tabs.setTextSize(Utils.dip2px(this, 12));
        tabs.setIndicatorColor(0xFF00A9E7);
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabs.setDividerPadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, dm));
        mViewPager.setCurrentItem(0);
        tabs.updateTabTextColor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the delete-all item in group 1 with order 1; returning true makes the menu show.
        menu.add(1, DELETE_ALL, 1, R.string.ixvatia_history_delete_all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DELETE_ALL: {
                // Page 0 is the received tab and page 1 the sent tab, matching getItem. The
                // fragment fields are set in instantiateItem, hence the null checks.
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        if (mReceiveFragment != null)
                            mReceiveFragment.deleteHistoryRecord();
                        return super.onOptionsItemSelected(item);
                    case 1:
                        if (mSendFragment != null)
                            mSendFragment.deleteHistoryRecord();
                        return super.onOptionsItemSelected(item);
                }
            }
            // Reached when the current page is neither 0 nor 1, and falls through to the default
            // handling.
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two-page adapter. names is built from the activity's resources when the adapter is
     * constructed, and its order must match getItem: index 0 is receive and index 1 is share.
     */
    class HistoryFragmentAdapter extends FragmentPagerAdapter {
        String names[] = {
                getResources().getString(R.string.ixvatia_share_tab_receive),
                getResources().getString(R.string.ixvatia_share_tab_share)
        };


        public HistoryFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also keeps a fragment restored after recreation, which getItem never sees.
            Object fragment = super.instantiateItem(container, position);
            // Any position other than 0 is stored as the sent fragment, which with getCount of 2
            // means position 1.
            if (position == 0) {
                mReceiveFragment = (HistoryFragment) fragment;
            } else {
                mSendFragment = (HistoryFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return names[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    mReceiveFragment = HistoryFragment.newInstance(0, mMediaModule);
                    return mReceiveFragment;
                case 1:
                    mSendFragment = HistoryFragment.newInstance(1, mMediaModule);
                    return mSendFragment;
                default:
                    // Only reached for a position outside 0 and 1; it returns a received-type
                    // fragment without storing it.
                    return HistoryFragment.newInstance(0, mMediaModule);
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to the length of names, or getPageTitle would index past the array.
            return 2;

        }
    }


}
