/*
 * Lists the sites returned by the GetRequestedSites service, reloading them on every resume, and
 * lets the user delete one or open its detail. onResume's callback keeps the response, wraps its
 * site list in a new AdapterSitesPremiumSearch and attaches it. A tap on an item's delete view
 * stores the index in mPos and opens a confirmation AlertDialog with request code RQ_DELETE. The
 * dialog takes its button listener from getClickListener, which calls the DeleteRequestedSite
 * service and removes the row through deleteSite when the status is 1. mItems, mAdapter and mPos
 * link these callbacks, so a delete depends on a finished load.
 */
package com.welmelio.wazypark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterSitesPremiumSearch;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGetRequested;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class PremiumFragment2 extends PremiumParkingFragment.PlaceholderFragment implements AlertDialog.OnClickListenerDialogFactory {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    // Recycler
    private RecyclerView mRecyclerView;
    /**
     * Created with the view, but set on the RecyclerView only once the request has answered.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Shared with the adapter as the same object, so removing from it here, followed by
     * notifyItemRemoved, is what the list shows.
     */
    private ArrayList<SitePremiumSearch> mItems;
    private AdapterSitesPremiumSearch mAdapter;
    private View mEmpty;

    /**
     * Most recent response. The floating button takes the starting position from it, or 0,0 while
     * it is still null.
     */
    private RespGetRequested mResp;

    // request
    private static final int RQ_DELETE = 10;

    // actions
    private int mPos = -1;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PremiumFragment3 newInstance(int sectionNumber) {
        PremiumFragment3 fragment = new PremiumFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PremiumFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_premium2, container, false);

        // Inits
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        mEmpty = rootView.findViewById(R.id.empty);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Starts screen 49 with the known coordinates, or 0,0 when none are known, and option 2.
        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                LatLng latLng;
                if (mResp != null && mResp.getCoordinates() != null) {
                    latLng = new LatLng(mResp.getCoordinates().getxCoord(), mResp.getCoordinates().getyCoord());
                } else {
                    latLng = new LatLng(0, 0);
                }
                extras.putParcelable("myPosition", latLng);
                extras.putInt("option", 2);
                FlowController.startActivity(getActivity(), 49, false, extras, false);
            }
        });

        // The button disappears during scrolling and returns when the list comes to rest.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && is evaluated before ||, so any scroll with dy > 0 hides the button, while dy
                // < 0 hides it only if it is currently shown.
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        RestConn r = new RestConn();
        // Called on every resume, so the list is fetched again after each return to this fragment.
        // If the response is null, the old list and adapter stay in place.
        r.makeConnAsync(getActivity(), "SiteService/GetRequestedSites", true, null, RespGetRequested.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                mResp = (RespGetRequested) response;
                if (mResp != null) {
                    mItems = mResp.getSites();

                    // A fresh adapter is attached on every load; the previous one is simply
                    // replaced.
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);

                    // Create new array adapter
                    mAdapter = new AdapterSitesPremiumSearch(getActivity(), mItems);

                    mAdapter.setOnItemClickListener(new AdapterSitesPremiumSearch.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Looked up before checking which view was tapped, though only the
                            // detail branch uses it.
                            SitePremiumSearch site = mItems.get(position);

                            switch (view.getId()) {
                                case R.id.delete:
                                    // Saved so the positive button, which fires after the dialog
                                    // is confirmed, knows which row to delete.
                                    mPos = position;
                                    AlertDialog.get(getString(R.string.sure_delete_offered), RQ_DELETE, 1).show(getChildFragmentManager(), "");
                                    break;

                                default:
                                    Bundle extras = new Bundle();
                                    // Sends distType 11 and the tapped site, as a Serializable, to
                                    // screen 51.
                                    extras.putInt("distType", 11);
                                    extras.putSerializable("site", site);
                                    FlowController.startActivity(getActivity(), 51, false, extras, false);
                                    break;
                            }
                        }
                    });
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                    checkEmpty();
                }
            }
        });
    }

    private void checkEmpty() {
        // Assumes mItems is not null. Every call comes after the response callback has assigned
        // it.
        if (mItems.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    private void deleteSite() {
        // Skipped while mPos is still -1. Otherwise the row is taken out of the shared list and
        // only that position is notified. With four sites and mPos 0, three remain and each shifts
        // up by one index.
        if (mPos != -1) {
            mItems.remove(mPos);
            mAdapter.notifyItemRemoved(mPos);

            checkEmpty();
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        // A listener is built only for RQ_DELETE; other request codes return null.
        switch (dialog.getRequestCode()) {
            case RQ_DELETE:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only the view with id possitive acts; other buttons do nothing in this
                        // listener.
                        switch (view.getId()) {
                            case R.id.possitive:
                                SitePremiumSearch site = mItems.get(mPos);

                                RestConn r = new RestConn();
                                // Passes the site's id to the service; the row stays in the list
                                // until the reply arrives.
                                r.makeConnAsync(getActivity(), "SiteService/DeleteRequestedSite", true, site.getIdSite(), RespStatus.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespStatus resp = (RespStatus) response;
                                        if (resp != null) {
                                            // Status 0 shows the requested-site delete error and
                                            // status 1 removes the row. A null response or any
                                            // other status is ignored.
                                            switch (resp.getStatus()) {
                                                case 0:
                                                    Common.showAlertSimple(getActivity(), R.string.error_delete_requested, getChildFragmentManager(), 0);
                                                    break;

                                                case 1:
                                                    deleteSite();
                                                    break;
                                            }
                                        }
                                    }
                                });
                                break;
                        }
                    }
                };
                break;
        }
        return retVal;
    }
}
