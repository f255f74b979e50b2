/*
 * Hosts the premium section as a tabbed pager inside MainActivity: onCreateView sets up the shared
 * toolbar and closes the drawer, then wires a PremiumSectionsAdapter into a ViewPager and a
 * TabLayout. Page index 2 is treated as the chat page. While that page is showing and the fragment
 * is resumed, the "chatType" preference is kept set, and a local "newChatNotification" broadcast
 * refreshes it. The onResume/onPause pair registers and removes both the receiver and the
 * preference. Callers can preset mExtra and mMine before the fragment resumes, so that checkPush
 * opens a chosen tab and can pass a case to the chat page.
 */
package com.welmelio.wazypark.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.adapter.PremiumSectionsAdapter;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.util.Common;

public class PremiumParkingFragment extends Fragment implements View.OnClickListener {

    View mRootView;

    DrawerLayout mDrawerLayout;

    ImageButton mHome;

    TextView mTitle;

    private ViewPager mViewPager;

    /**
     * Both stay 0 unless a setter is called, and 0 makes checkPush leave the current page alone.
     * They are never reset, so every later resume jumps to the same tab again.
     */
    private int mExtra = 0;
    private int mMine = 0;

    public PremiumParkingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Takes effect only at the next onResume, because only checkPush reads it.
     */
    public void setExtra(int arg) {
        this.mExtra = arg;
    }
    public void setMine(int arg) {
        this.mMine = arg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {

        // The view is inflated, but the toolbar and drawer belong to MainActivity, so this method
        // also changes the activity's shared chrome each time it runs.
        mRootView = inflater.inflate(R.layout.fragment_premium_parking,
                container, false);

        // drawer layout
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START))
                mDrawerLayout.closeDrawers();
        }

        ((MainActivity) getActivity()).showToolBar();
        Toolbar toolBar = ((MainActivity) getActivity()).getToolBar();

        // home button
        mHome = (ImageButton) toolBar.findViewById(R.id.home_bt);
        mHome.setOnClickListener(this);
        mHome.setVisibility(View.VISIBLE);

        ImageButton info = (ImageButton) toolBar
                .findViewById(R.id.info_points);
        info.setVisibility(View.GONE);

        // Runs even when the null check above skipped the drawer.
        View headerDiv = mDrawerLayout.findViewById(R.id.header_div);
        headerDiv.setVisibility(View.GONE);

        mTitle = (TextView) toolBar.findViewById(R.id.title);
        mTitle.setText(LanguageLoader.getInstance().get(getActivity(), R.string.menu_premium));

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        PremiumSectionsAdapter sectionsAdapter = new PremiumSectionsAdapter(getChildFragmentManager(), getActivity());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) mRootView.findViewById(R.id.container);
        mViewPager.setAdapter(sectionsAdapter);
        // With a limit of 3, pages up to three positions from the current one stay created, so the
        // chat page at index 2 stays alive while tabs 0 and 1 are showing and can be found by tag.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // the chat page is the third one
                if(position == 2) {
                    // Stores the flag only while the chat tab is selected; switching to any other
                    // tab removes it.
                    Common.putValPrefs(getActivity(), "chatType", 12, 2);
                }else{
                    Common.removeValPrefs(getActivity(), "chatType");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        TabLayout tabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);

        // Passing true lets the tabs refresh when the adapter's data changes.
        tabLayout.setupWithViewPager(mViewPager, true);
        // Has to run after setupWithViewPager, because the tab views exist only once that call has
        // built them.
        changeTabsFont(tabLayout);

        return mRootView;
    }

    /**
     * Relies on the TabLayout's first child being the strip of tab views, then sets the
     * Station.ttf font on every TextView inside each tab.
     */
    private void changeTabsFont(TabLayout tabLayout) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Station.ttf");
                    ((TextView) tabViewChild).setTypeface(tf);
                }
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment;

            // Section 2 maps to PremiumFragment2 and 3 to PremiumFragment3; any other number, such
            // as 1, 0 or a negative value, falls through to PremiumFragment1.
            switch (sectionNumber) {
                case 2: {
                    fragment = new PremiumFragment2();
                    break;
                }

                case 3: {
                    fragment = new PremiumFragment3();
                    break;
                }

                default: {
                    fragment = new PremiumFragment1();
                    break;
                }
            }

            // The section number is stored as an argument, so a recreated fragment can still read
            // it.
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_monkey_parking, container, false);
            return rootView;
        }
    }


    /**
     * Only the toolbar home button is handled; clicks on any other view do nothing.
     */
    public void onClickB(View v) {
        switch (v.getId()) {

            // home
            case R.id.home_bt:
                Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, new ArrayMap<String, Object>());
                FlowController.startActivity(getActivity(), 35, true, null, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        onClickB(v);
    }

    /**
     * Looks up the visible page by a tag built from the pager id and the current index, then
     * refreshes it only when that index is 2, which assumes the page there is a PremiumFragment3.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh the chat page when it is showing
            Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());
            if(mViewPager.getCurrentItem() == 2 && page != null){
                ((PremiumFragment3)page).refresh();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so chat broadcasts are heard only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPushReceiver,
                new IntentFilter("newChatNotification"));

        // onPause removed "chatType"; a resume on the chat page fires no page-selected event.
        if (mViewPager.getCurrentItem() == 2) {
            Common.putValPrefs(getActivity(), "chatType", 12, 2);
        }

        // Runs after the receiver and the chatType flag are in place, so a jump to page 2 starts
        // out with both already active.
        checkPush();
    }

    /**
     * mExtra picks a zero-based page one below its own value, so 1 opens page 0, 2 opens page 1
     * and 3 opens page 2. Any other value keeps the current page.
     */
    private void checkPush() {

        switch(mExtra) {
            case 1: {
                mViewPager.setCurrentItem(0);
                break;
            }

            case 2: {
                mViewPager.setCurrentItem(1);
                break;
            }

            case 3: {
                mViewPager.setCurrentItem(2);
                if(mMine == 1){

                    Handler h = new Handler();
                    // The 200 ms delay gives the pager time to create page 2 before it is looked
                    // up. The Handler posts to the looper of the thread that calls onResume.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been removed during the delay, and the child
                            // fragment manager can't be used then.
                            if (!isAdded()) return;
                            Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());
                            // mMine must be 1 to reach this point, so setCase always gets 2.
                            if(mViewPager.getCurrentItem() == 2 && page != null){
                                ((PremiumFragment3)page).setCase(mMine + 1);
                            }
                        }
                    }, 200);

                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag that onPageSelected or onResume set, so it is never left behind while
        // the fragment is paused.
        Common.removeValPrefs(getActivity(), "chatType");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPushReceiver);
    }
}
