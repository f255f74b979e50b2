/*
 * Inflates a layout with one button. A tap opens FlowController screen 15 when a default vehicle
 * is stored, and otherwise sends the user to add a vehicle through Common.goToAddVehicle.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.util.Common;

public class GpsAutoFragment extends Fragment {

    /**
     * All data that we need
     */
    Button mTravels;

    public GpsAutoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gps_auto, container, false);

        mTravels = (Button) v.findViewById(R.id.b_travels);
        mTravels.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any non-null object stored under myDefaultVehicle counts, with no check of its
                // type or contents. Storage is read again on each tap, so a vehicle added later
                // takes effect without recreating the fragment.
                Object vDefault = Common.getStorage(GpsAutoFragment.this.getActivity()).getSerializable("myDefaultVehicle", null);
                if (vDefault != null) {
                    FlowController.startActivity(GpsAutoFragment.this.getActivity(), 15, false, null, false);
                } else {
                    Common.goToAddVehicle(GpsAutoFragment.this.getActivity());
                }
            }
        });

        return v;
    }

}
