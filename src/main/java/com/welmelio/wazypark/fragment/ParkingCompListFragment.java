/*
 * Shows the parking sites passed in as a serializable list in a vertical RecyclerView, and opens
 * another screen through FlowController when a row is tapped. newInstance stores the list in the
 * fragment arguments and onCreate reads it back into mPois. onCreateView then builds the adapter
 * from that same list, so onCreate must have run first.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterParkingListComparator;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.ParkingSite;

import java.util.ArrayList;

public class ParkingCompListFragment extends Fragment {

    private static final String ARG_LIST = "parkingList";

    private ArrayList<ParkingSite> mPois;

    AdapterParkingListComparator mAdapter;

    /**
     * The list is put in the arguments Bundle with putSerializable rather than held in a field, so
     * it is restored when the system recreates the fragment.
     */
    public static ParkingCompListFragment newInstance(ArrayList<ParkingSite> parkingList) {
        ParkingCompListFragment fragment = new ParkingCompListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST, parkingList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mPois stays null, and that null is handed to the adapter in
        // onCreateView.
        if (getArguments() != null) {
            mPois = (ArrayList<ParkingSite>) getArguments().getSerializable(
                    ARG_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_see_list_comparators,
                container, false);
        RecyclerView rec = (RecyclerView) v.findViewById(R.id.RecView);
        rec.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rec.setLayoutManager(mLayoutManager);

        // The adapter and the click handler below both use mPois, so a clicked position indexes
        // the same list the rows were drawn from.
        mAdapter = new AdapterParkingListComparator(getActivity(), mPois);
        mAdapter.setOnItemClickListener(new AdapterParkingListComparator.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                ParkingSite item = mPois.get(position);
                Bundle extra = new Bundle();
                extra.putString("idParking", item.getIdParking());
                // The position is read from this fragment's own arguments under "myPosition",
                // which newInstance does not set; getParcelable gives null when the key is absent.
                extra.putParcelable("myPosition", getArguments().getParcelable("myPosition"));
                FlowController.startActivity(getActivity(),
                        17, false, extra, false);

            }
        });
        rec.setAdapter(mAdapter);


        // Replaces the layout manager set above with an explicitly vertical, non-reversed one.
        rec.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        return v;
    }

}
