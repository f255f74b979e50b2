/*
 * Lists the sites returned by the GetOfferedSites service, reloading them each time the fragment
 * resumes, and lets the user delete one or open its detail. onResume's callback stores the
 * response, builds a fresh AdapterSitesPremium over its site list and attaches it. Tapping an
 * item's delete view saves its index in mPos and shows a confirmation AlertDialog with request
 * code RQ_DELETE. The dialog gets its button listener from getClickListener, which sends the
 * delete request and, on success, calls deleteSite. mItems, mAdapter and mPos are shared by these
 * callbacks, so a delete can only follow a completed load.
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
import com.welmelio.wazypark.adapter.AdapterSitesPremium;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGetOffered;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class PremiumFragment1 extends PremiumParkingFragment.PlaceholderFragment implements AlertDialog.OnClickListenerDialogFactory {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    // Recycler
    private RecyclerView mRecyclerView;
    /**
     * Built in onCreateView but attached to the RecyclerView only when a response arrives.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The same list object the adapter displays; deleteSite removes from it directly and then
     * notifies the adapter of the removed row.
     */
    private ArrayList<SitePremium> mItems;
    private AdapterSitesPremium mAdapter;
    private View mEmpty;

    /**
     * Last server response. The floating button reads its coordinates, so it falls back to 0,0
     * until the first load completes.
     */
    private RespGetOffered mResp;

    // request
    private static final int RQ_DELETE = 10;

    // actions
    private int mPos = -1;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PremiumFragment1 newInstance(int sectionNumber) {
        PremiumFragment1 fragment = new PremiumFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PremiumFragment1() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_premium1, container, false);

        // Inits
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        mEmpty = rootView.findViewById(R.id.empty);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        // Opens screen 49 with the response's coordinates and option 1, or with 0,0 when there is
        // no response or no coordinates.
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
                extras.putInt("option", 1);
                FlowController.startActivity(getActivity(), 49, false, extras, false);
            }
        });

        // Hides the button while the list moves and shows it again once scrolling stops.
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
                // Because && binds tighter than ||, this hides the button on any downward scroll
                // (dy > 0), and on an upward scroll only while the button is shown.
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
        // Runs on every resume, so coming back from another screen reloads the list. A null
        // response leaves the current list and adapter as they were.
        r.makeConnAsync(getActivity(), "SiteService/GetOfferedSites", true, null, RespGetOffered.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                mResp = (RespGetOffered) response;
                if (mResp != null) {
                    mItems = mResp.getSites();

                    // Each load attaches a new adapter rather than updating the old one.
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);

                    // Create new array adapter
                    mAdapter = new AdapterSitesPremium(getActivity(), mItems);

                    mAdapter.setOnItemClickListener(new AdapterSitesPremium.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The site is read before the branch, but only the detail path uses
                            // it.
                            SitePremium site = mItems.get(position);

                            switch (view.getId()) {
                                case R.id.delete:
                                    // Remembered for the confirmation dialog's positive button,
                                    // which runs later and reads the site at this index.
                                    mPos = position;
                                    AlertDialog.get(getString(R.string.sure_delete_offered), RQ_DELETE, 1).show(getChildFragmentManager(), "");
                                    break;

                                default:
                                    Bundle extras = new Bundle();
                                    // Opens screen 51 with distType 10 and the whole site as a
                                    // Serializable extra.
                                    extras.putInt("distType", 10);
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
        // Needs mItems to be set. That holds because this is only called after a response has
        // filled it.
        if (mItems.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
    }

    private void deleteSite() {
        // -1 means no item has been chosen for deletion. notifyItemRemoved updates just that row
        // instead of rebinding the whole list. For example, deleting index 2 of five sites leaves
        // four, and the old indices 3 and 4 become 2 and 3.
        if (mPos != -1) {
            mItems.remove(mPos);
            mAdapter.notifyItemRemoved(mPos);

            checkEmpty();
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        // Only RQ_DELETE gets a listener; any other request code yields null.
        switch (dialog.getRequestCode()) {
            case RQ_DELETE:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only the positive button sends the request; any other button view falls
                        // through and does nothing here.
                        switch (view.getId()) {
                            case R.id.possitive:
                                SitePremium site = mItems.get(mPos);

                                RestConn r = new RestConn();
                                // The site's id is sent with the request, and the local list
                                // changes only after the server answers.
                                r.makeConnAsync(getActivity(), "SiteService/DeleteOfferedSite", true, site.getIdSite(), RespStatus.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespStatus resp = (RespStatus) response;
                                        if (resp != null) {
                                            // Status 0 shows the delete error and status 1 removes
                                            // the row locally. A null response or any other status
                                            // changes nothing.
                                            switch (resp.getStatus()) {
                                                case 0:
                                                    Common.showAlertSimple(getActivity(), R.string.error_delete_offered, getChildFragmentManager(), 0);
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
