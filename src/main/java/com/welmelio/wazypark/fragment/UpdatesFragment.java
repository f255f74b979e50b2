/*
 * Shows a list of news items fetched from a REST endpoint and opens each item, or a fixed blog
 * link, in a Chrome Custom Tab. In onViewCreated the code adjusts the host MainActivity's drawer
 * and toolbar, binds the Custom Tabs service, builds one shared CustomTabsIntent and starts an
 * asynchronous news request. When that request completes, the callback stores the news list and
 * attaches an adapter whose item clicks index into that same list. Both the item clicks and the
 * blog button in onClick launch URLs through the shared intent, so it must be built before either
 * can fire. onDestroy unbinds the service connection created in onViewCreated.
 */
package com.welmelio.wazypark.fragment;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.adapter.AdapterNews;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGetNews;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.New;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class UpdatesFragment extends Fragment implements View.OnClickListener {

    /**
     * Set when the Custom Tabs service connects and cleared to null when it disconnects.
     */
    CustomTabsClient mClient;
    CustomTabsIntent customTabsIntent;
    /**
     * Created once the service connects and passed to the intent builder, so the intent is tied to
     * whatever session existed when it was built.
     */
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;

    /**
     * The only browser package the Custom Tabs service is bound to.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    AdapterNews mAdapter;
    private RecyclerView mRecycler;
    /**
     * Filled from the news response and read by item clicks, where the adapter position is used
     * directly as an index into this list.
     */
    private ArrayList<New> mNews;

    public UpdatesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_updates, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Drawer
        DrawerLayout mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        // Closes the drawer only if its start-side panel is open, so arriving here never leaves
        // the menu covering the screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        }
        //Muestra la toolbar
        ((MainActivity) getActivity()).showToolBar();
        //ToolBar
        Toolbar toolBar = ((MainActivity) getActivity()).getToolBar();
        //Botón home
        ImageButton mHome = (ImageButton) toolBar.findViewById(R.id.home_bt);
        // The fragment itself is the listener, and onClick tells the buttons apart by view id.
        mHome.setOnClickListener(this);
        mHome.setVisibility(View.VISIBLE);
        //PUJODINES
        ImageButton mPujodines = (ImageButton) toolBar.findViewById(R.id.info_points);
        mPujodines.setVisibility(View.GONE);
        //Titulo de la toolbar
        TextView mTitle = (TextView) toolBar.findViewById(R.id.title);
        // The string resource value is used as a lookup key in LanguageLoader, which returns the
        // localized title.
        mTitle.setText(LanguageLoader.getInstance().get(this.getString(R.string.menu_updates)));

        //Botón blog
        Button blogButton = (Button) view.findViewById(R.id.b_blog);
        blogButton.setOnClickListener(this);

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The field check means only one connection is bound per fragment instance, even if the
        // view is created again.
        if (mCustomTabsServiceConnection == null) {
            mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                    mClient = customTabsClient;
                    // Asks the browser to preload, then opens a session with no callback.
                    mClient.warmup(0L);
                    mCustomTabsSession = mClient.newSession(null);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mClient = null;
                }
            };
            CustomTabsClient.bindCustomTabsService(this.getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        }

        // Reads mCustomTabsSession at this moment; binding is asynchronous, so a connection made
        // later does not change this intent.
        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(this.getActivity(), R.color.morado_oscuro))
                .setStartAnimations(this.getActivity(), R.anim.slide2, R.anim.slide)
                .setExitAnimations(this.getActivity(), R.anim.slide_out, R.anim.slide2_out)
                .setShowTitle(true)
                .build();

        mRecycler = (RecyclerView) view.findViewById(R.id.RecView);
        // Tells the RecyclerView that item changes do not change its own size, which lets it skip
        // relayout.
        mRecycler.setHasFixedSize(true);

        // Setup layout manager for items with orientation
        // Also supports LinearLayoutManager.HORIZONTAL
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecycler.setLayoutManager(layoutManager);

        //get data
        RestConn restConn = new RestConn();
        // The response is parsed into RespGetNews and handed to the listener as a plain Object,
        // hence the cast below.
        restConn.makeConnAsync(getActivity(), "ServicesService/GetNews", true, null, RespGetNews.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object object) {
                RespGetNews respGetNews = (RespGetNews) object;
                // With a null response no adapter is attached, so the list stays empty.
                if (respGetNews != null) {
                    mNews = respGetNews.getNews();

                    //Adapter
                    mAdapter = new AdapterNews(getActivity(), mNews);
                    mAdapter.setOnItemClickListener(new AdapterNews.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            New mNew = mNews.get(position);
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(mNew.getUrlBlog()));
                        }
                    });
                    mRecycler.setAdapter(mAdapter);

                    //Layout
                    mRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_bt:
                Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, new ArrayMap<>());
                FlowController.startActivity(getActivity(), 35, true, null, false);
                break;
            case R.id.b_blog:
                // The blog address is localized the same way as the title: the resource value is
                // the LanguageLoader key.
                customTabsIntent.launchUrl(this.getActivity(), Uri.parse(LanguageLoader.getInstance().get(this.getString(R.string.url_updates))));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException for a connection that is not bound, so any
        // exception here is logged under the "wazypark" tag instead of crashing the teardown.
        try {
            getActivity().unbindService(mCustomTabsServiceConnection);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

}
