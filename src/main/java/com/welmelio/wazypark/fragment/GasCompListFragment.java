/*
 * Lists the petrol stations passed in through arguments in a vertical RecyclerView. newInstance
 * stores the list under stations_list. onCreate reads it together with an optional updateTime
 * text, and onCreateView binds both. Tapping a row starts FlowController destination 19 with the
 * station id, the myPosition argument and the host intent's gasPend flag.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterGasListComparator;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.PetrolStationSite;

import java.util.ArrayList;

public class GasCompListFragment extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_GAS = "stations_list";

    private ArrayList<PetrolStationSite> mPois;

    /**
     * Text shown with the list; it is empty when updateTime is missing from the arguments.
     */
    String mUpdate;

    AdapterGasListComparator mAdapter;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param stations the stations to list
     * @return A new instance of fragment GasCompListFragment.
     */
    public static GasCompListFragment newInstance(ArrayList<PetrolStationSite> stations) {
        GasCompListFragment fragment = new GasCompListFragment();
        Bundle args = new Bundle();
        // Only the list is stored here. updateTime and myPosition are not set, so callers that
        // need them must add them to the arguments.
        args.putSerializable(ARG_GAS, stations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mPois and mUpdate both stay null.
        if (getArguments() != null) {
            mPois = (ArrayList<PetrolStationSite>) getArguments().getSerializable(ARG_GAS);
            mUpdate = getArguments().getString("updateTime", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_see_gas_list, container, false);
        RecyclerView rec = (RecyclerView) v.findViewById(R.id.RecView);
        // Tells the RecyclerView that adapter changes never change its own size, so it can skip
        // relayout of itself.
        rec.setHasFixedSize(true);

        TextView t = (TextView) v.findViewById(R.id.gas_update);
        t.setText(mUpdate);

        // The update text is hidden when there is nothing to list, and that includes a null list.
        if(mPois != null && !mPois.isEmpty())
            t.setVisibility(View.VISIBLE);
        else
            t.setVisibility(View.GONE);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rec.setLayoutManager(mLayoutManager);

        mAdapter = new AdapterGasListComparator(getActivity(), mPois);
        mAdapter.setOnItemClickListener(new AdapterGasListComparator.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is looked up in mPois, the same list that was given to the
                // adapter.
                PetrolStationSite item = mPois.get(position);
                Bundle extra = new Bundle();
                extra.putString("idGas", item.getIdPetrolStation());
                // getParcelable returns null when myPosition was not supplied, and that null is
                // passed on as it is.
                extra.putParcelable("myPosition", getArguments().getParcelable("myPosition"));
                // gasPend is read from the host activity's intent and defaults to false.
                extra.putBoolean("gasPend", getActivity().getIntent().getBooleanExtra("gasPend", false));
                FlowController.startActivity(getActivity(), 19, false, extra, false);
            }
        });
        rec.setAdapter(mAdapter);
        // This vertical, non-reversed manager replaces the one set above, so it is the one the
        // list uses.
        rec.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        return v;

    }
}
