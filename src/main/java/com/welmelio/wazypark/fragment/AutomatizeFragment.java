/*
 * Hosts three radio options and swaps ActRecFragment, BluetoothAutoFragment or GpsAutoFragment
 * into fragment_container when the selection changes. onCreateView inflates the layout and sets up
 * the toolbar and options through initViews. It then closes the host's navigation drawer, locks
 * portrait orientation and logs an analytics event. initViews ends by loading ActRecFragment, so
 * that panel shows first. The toolbar home button reaches onClickB through onClick.
 */
package com.welmelio.wazypark.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.util.Common;

public class AutomatizeFragment extends Fragment implements View.OnClickListener {

    RadioGroup mRgType;

    DrawerLayout mDrawerLayout;
    ScrollView mScroll;
    ImageButton mHome;
    TextView mTitle;
    RadioButton mActRec;
    RadioButton mBluetooth;
    RadioButton mGps;

    /**
     * Root of the inflated layout. It must be assigned before initViews runs, because initViews
     * finds its views here.
     */
    View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        mRootView = inflater.inflate(R.layout.fragment_automatize, container, false);
        // initViews needs mRootView to be set and the host to be MainActivity; any other host
        // throws ClassCastException at the cast.
        initViews();
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        if (mDrawerLayout != null) {
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawers();
            }
        }
        if (getActivity() != null) {
            // getActivity is null when the fragment is detached, and the check then skips the
            // orientation lock.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Logged on every call to onCreateView, with an empty parameter map.
        Common.analytics(getActivity(), Events.EVENT_BT_DESC, new ArrayMap<String, Object>());



        return mRootView;
    }

    private void initViews() {
        ((MainActivity) getActivity()).showToolBar();
        Toolbar toolBar = ((MainActivity) getActivity()).getToolBar();
        // The toolbar views belong to the host activity and are shared. The home listener and
        // title set here stay in place until other code replaces them.
        mHome = (ImageButton) toolBar.findViewById(R.id.home_bt);
        mHome.setOnClickListener(this);
        mHome.setVisibility(View.VISIBLE);
        ((ImageButton) toolBar.findViewById(R.id.info_points)).setVisibility(View.GONE);
        mTitle = (TextView) toolBar.findViewById(R.id.title);
        // Each label is a resource string passed through LanguageLoader, so the text can be
        // localized at runtime.
        mTitle.setText(LanguageLoader.getInstance().get(getString(R.string.menu_automatized)));

        mScroll = (ScrollView)mRootView.findViewById(R.id.scroll);

        mRgType = (RadioGroup) mRootView.findViewById(R.id.rg_option);
        mActRec = (RadioButton) mRootView.findViewById(R.id.bt_auto);
        mActRec.setText(LanguageLoader.getInstance().get(getActivity(), R.string.auto_park_act_rec));
        mBluetooth = (RadioButton) mRootView.findViewById(R.id.bt_bluetooth);
        mBluetooth.setText(LanguageLoader.getInstance().get(getActivity(), R.string.menu_bluetooth));
        mGps = (RadioButton) mRootView.findViewById(R.id.bt_gps);
        mGps.setText(LanguageLoader.getInstance().get(getActivity(), R.string.menu_gps));
        // Each branch colors the chosen option white and the other two green, then loads that
        // option's panel. Exceptions, such as a null activity after detach reaching ContextCompat,
        // are logged rather than thrown.
        mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bt_auto:
                        try {
                            // Calling setChecked on a button that is already checked does not fire
                            // this listener again, because the checked state does not change.
                            mActRec.setChecked(true);
                            mActRec.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            mBluetooth.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            mGps.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            prepareActRec();
                        }
                        catch (Exception e){
                            Common.logError(e.toString());
                        }
                        break;
                    case R.id.bt_bluetooth:
                        try {
                            mBluetooth.setChecked(true);
                            mActRec.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            mBluetooth.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            mGps.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            prepareBt();
                        }
                        catch (Exception e){
                            Common.logError(e.toString());
                        }
                        break;
                    case R.id.bt_gps:
                        try {
                            mGps.setChecked(true);
                            mActRec.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            mBluetooth.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            mGps.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            prepareGps();
                        }
                        catch (Exception e){
                            Common.logError(e.toString());
                        }
                        break;
                    // Any other id, including -1 when the group is cleared, is ignored.
                    default:
                }
            }
        });

        // Loads the activity-recognition panel directly rather than through the radio listener, so
        // no text colors are changed at this point.
        prepareActRec();
    }

    private void prepareActRec() {
        ActRecFragment listFragment = new ActRecFragment();
        Bundle args = new Bundle();
        listFragment.setArguments(args);
        // Uses the manager this fragment is attached to. replace removes whatever panel was in
        // fragment_container, and commit runs asynchronously.
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // The new panel slides in from the left and the old one slides out to the right. No
        // back-stack entry is added, so Back does not return to the previous panel.
        trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        trans.replace(R.id.fragment_container, listFragment);
        trans.commit();

    }

    private void prepareBt() {
        BluetoothAutoFragment listFragment = new BluetoothAutoFragment();
        Bundle args = new Bundle();
        listFragment.setArguments(args);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        trans.replace(R.id.fragment_container, listFragment);
        trans.commit();
        // The 500 ms delay lets the asynchronous commit and the layout finish before the scroll to
        // the bottom, so the newly added panel is brought into view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 500);
    }

    private void prepareGps() {
        GpsAutoFragment listFragment = new GpsAutoFragment();
        Bundle args = new Bundle();
        listFragment.setArguments(args);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        trans.replace(R.id.fragment_container, listFragment);
        trans.commit();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 500);
    }

    /**
     * Handles only the home button: it logs a home-click event and asks FlowController to start
     * destination 35 with the flag true. Other ids are ignored.
     */
    public void onClickB(View v) {
        switch (v.getId()) {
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
        // Entry point for the toolbar home button, which initViews registers.
        onClickB(v);
    }
}
