/*
 * Shows the ITV items passed in the arguments bundle as a vertical RecyclerView and opens a detail
 * screen for the item the user taps. newInstance stores the list under ARG_LIST, onCreate reads it
 * back into mPois, and onViewCreated binds that same list to the adapter and to the click handler.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterItvListComparator;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.ITV;

import java.util.ArrayList;

public class ItvCompListFragment extends Fragment {

    private static final String ARG_LIST = "itvList";

    /**
     * Stays null when the fragment has no arguments. Both the adapter and the click handler read
     * this list, so an adapter position indexes straight into it.
     */
    private ArrayList<ITV> mPois;

    AdapterItvListComparator mAdapter;

    public ItvCompListFragment() {
    }

    public static ItvCompListFragment newInstance(ArrayList<ITV> itvList) {
        ItvCompListFragment fragment = new ItvCompListFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_LIST, itvList);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPois = (ArrayList<ITV>) getArguments().getSerializable(ARG_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_see_list_comparators, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rec = (RecyclerView) view.findViewById(R.id.RecView);

        // Se que no van a variar los items y para optimizar el rendimiento
        rec.setHasFixedSize(true);

        // LinearLayoutManager utiliza por ListView
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rec.setLayoutManager(mLayoutManager);

        // Asociamos el Adapter a RecView
        mAdapter = new AdapterItvListComparator(getActivity(), mPois);

        mAdapter.setOnItemClickListener(new AdapterItvListComparator.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter built on mPois, so it points into this same
                // list.
                ITV item = mPois.get(position);
                Bundle extra = new Bundle();
                extra.putString("idItv", item.getIdItv());
                extra.putSerializable("itv", mPois.get(position));
                // Copies "myPosition" only from this fragment's arguments. newInstance does not
                // put it, so for a fragment built that way it is null unless more is added to the
                // arguments.
                extra.putParcelable("myPosition", getArguments().getParcelable("myPosition"));
                // serviceItem comes from the hosting activity's launch intent, not from this
                // fragment's arguments.
                extra.putSerializable("serviceItem", getActivity().getIntent().getSerializableExtra("serviceItem"));

                FlowController.startActivity(getActivity(), 29, false, extra, false);
            }
        });
        rec.setAdapter(mAdapter);

        // This manager replaces the one set above and is the one in effect: vertical and not
        // reversed.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rec.setLayoutManager(manager);
    }

}
