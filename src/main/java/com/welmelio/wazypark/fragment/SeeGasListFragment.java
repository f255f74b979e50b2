/*
 * Shows a list of petrol stations in a vertical RecyclerView and opens a station's flow when a row
 * is tapped. onCreate reads the list from the fragment arguments and hands it to AdapterGasList.
 * The click handler sends the station id, the caller's position taken from the arguments, and a
 * pending flag taken from the host activity's intent.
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
import com.welmelio.wazypark.adapter.AdapterGasList;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.PetrolStationSite;

import java.util.ArrayList;

public class SeeGasListFragment extends Fragment {
    AdapterGasList mAdapter;
    private static final String ARG_GAS = "gasLocations";
    private ArrayList<PetrolStationSite> mPois;

    public static SeeGasListFragment newInstance(String gasLocations) {
        SeeGasListFragment fragment = new SeeGasListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAS, gasLocations);
        fragment.setArguments(args);
        return fragment;
    }

    public SeeGasListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the list under "stations_list" with an unchecked cast. With no arguments mPois
            // stays null, and the adapter receives null.
            mPois = (ArrayList<PetrolStationSite>) getArguments().getSerializable("stations_list");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_see_gas_list, container, false);


        RecyclerView rec = (RecyclerView) v.findViewById(R.id.RecView);
        // Tells the RecyclerView that content changes don't alter its own size, so it can skip a
        // full relayout.
        rec.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        rec.setLayoutManager(mLayoutManager);
        mAdapter = new AdapterGasList(getActivity(),mPois);
        mAdapter.setOnItemClickListener(new AdapterGasList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped station's id, the "myPosition" argument and the gasPend flag go to
                // flow 19. gasPend is false when the activity intent lacks it.
                Bundle extras =  new Bundle();
                extras.putString("idGas",mPois.get(position).getIdPetrolStation());
                extras.putParcelable("myPosition",getArguments().getParcelable("myPosition"));
                extras.putBoolean("gasPend",getActivity().getIntent().getBooleanExtra("gasPend",false));

                FlowController.startActivity(getActivity(),19,false,extras,false);
            }
        });
        rec.setAdapter(mAdapter);

        return v;
    }

}
