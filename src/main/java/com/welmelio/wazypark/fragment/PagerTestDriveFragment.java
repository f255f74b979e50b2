/*
 * One page of the test-drive carousel: newInstance stores the image URL in the arguments bundle,
 * onCreate reads it back into the field, and onCreateView has Glide load it into the page's
 * ImageView.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmelio.wazypark.R;

/**
 * One page of the test-drive carousel: the vehicle image at the given URL.
 */
public class PagerTestDriveFragment extends Fragment {

    private static final String IMAGE = "image";
    private String image;

    public static PagerTestDriveFragment newInstance(String image) {
        PagerTestDriveFragment fragment = new PagerTestDriveFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE, image);
        fragment.setArguments(args);
        // A retained fragment is kept across configuration changes such as rotation, so it is not
        // rebuilt and its image field survives.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = getArguments() != null ? getArguments().getString(IMAGE) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be an ImageView, since the inflated view is cast to one
        // and handed to Glide directly.
        ImageView rootView = (ImageView) inflater.inflate(R.layout.fragment_page_test_drive, container, false);
        Glide.with(getActivity()).load(image).into(rootView);
        return rootView;
    }
}
