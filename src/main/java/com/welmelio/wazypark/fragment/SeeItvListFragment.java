/*
 * Shows a list of ITV items in a vertical RecyclerView and opens flow 29 for the tapped item. The
 * list comes from the arguments under "pois". On a click, the whole item is forwarded as an extra,
 * together with the position, service item and credit cards stored in the same arguments. The
 * caller therefore has to put those keys into the arguments.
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
import com.welmelio.wazypark.adapter.AdapterItv;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.ITV;

import java.io.Serializable;
import java.util.ArrayList;

public class SeeItvListFragment extends Fragment {
    AdapterItv mAdapter;

    private static final String ARG_POIS = "poisLocations";
    private ArrayList<ITV> mPois;

    public static SeeItvListFragment newInstance(String poisLocations) {
        SeeItvListFragment fragment = new SeeItvListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_POIS, poisLocations);
        fragment.setArguments(args);
        return fragment;
    }

    public SeeItvListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the "pois" argument. With no arguments mPois stays null and
            // reaches AdapterItv as null.
            mPois = (ArrayList<ITV>) getArguments().getSerializable("pois");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_see_itv_list, container, false);

        RecyclerView rec = (RecyclerView) v.findViewById(R.id.RecView);
        rec.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        rec.setLayoutManager(mLayoutManager);

        mAdapter = new AdapterItv(getActivity(),mPois);
        mAdapter.setOnItemClickListener(new AdapterItv.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle extras =  new Bundle();
                // The ITV is cast to Serializable so the whole object travels in the Bundle. The
                // cast throws ClassCastException if the item does not implement Serializable.
                extras.putSerializable("itv",(Serializable) mPois.get(position));
                extras.putParcelable("myPosition",getArguments().getParcelable("myPosition"));
                // These values are copied unchanged from the arguments, so a missing key puts null
                // into the extras.
                extras.putSerializable("serviceItem",getArguments().getSerializable("serviceItem"));
                extras.putSerializable("creditCards",getArguments().getSerializable("creditCards"));

                FlowController.startActivity(getActivity(), 29,false,extras,false);
            }
        });
        rec.setAdapter(mAdapter);
        // Replaces the manager set above with an explicit vertical, non-reversed
        // LinearLayoutManager, which lays items out the same way.
        rec.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        return v;
    }
}
