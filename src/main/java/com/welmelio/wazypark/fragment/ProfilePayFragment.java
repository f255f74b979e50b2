/*
 * Shows the payment menu, which has buttons for cards, movements and data, and sends each tap to
 * FlowController with a numeric screen id. An analytics event is logged each time the view is
 * created. In foreign mode the picture and subtitle change and all three buttons are hidden. Which
 * cards screen opens depends on the stored country preference.
 */
package com.welmelio.wazypark.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.util.Common;

public class ProfilePayFragment extends Fragment implements View.OnClickListener{
    View mRootView;
    Button mCreditCard;
    Button mMovements;
    Button mData;
    TextView mTitle;
    TextView mTitleText;
    ImageView mImage;
    private boolean mForeignMode = false;

    /**
     * Read only in initViews, so it must be called before the view is created. The value is not
     * saved in arguments, so it resets to false if the system recreates the fragment.
     */
    public void setForeignMode(boolean arg){
        mForeignMode = arg;
    }

    public ProfilePayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_pay, container,false);
        // Logs the event with an empty parameter map each time the view is built, not only once
        // per fragment.
        Common.analytics( getActivity(), Events.EVENT_TARJETAS_Y_MOV, new ArrayMap<>() );

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set mRootView, which initViews reads every view from.
        initViews();
    }

    private void initViews(){
        if (getActivity() != null) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mImage = (ImageView)mRootView.findViewById(R.id.image);
        mTitleText = (TextView)mRootView.findViewById(R.id.subtitle_section);
        mCreditCard = (Button)mRootView.findViewById(R.id.b_cards);
        mMovements = (Button)mRootView.findViewById(R.id.b_movements);
        mData = (Button)mRootView.findViewById(R.id.b_data);

        // Hidden buttons cannot be tapped, so their listeners below have no effect in this mode.
        if (mForeignMode){
            mImage.setImageResource(R.drawable.img_pagos_wazy2);
            mTitleText.setText(LanguageLoader.getInstance().get(getActivity(),R.string.pay_prox_section));
            mCreditCard.setVisibility(View.GONE);
            mMovements.setVisibility(View.GONE);
            mData.setVisibility(View.GONE);
        }

        mCreditCard.setOnClickListener(this);
        mMovements.setOnClickListener(this);
        mData.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.b_cards:
                // "ES", or no stored country since "ES" is the default, opens screen 21; any other
                // country opens 27.
                if (Common.getValPrefs(getActivity(),"country","ES", 3).equals("ES")){
                    FlowController.startActivity(getActivity(), 21, false, null, false);
                }else{
                    FlowController.startActivity(getActivity(), 27, false, null, false);
                }
                break;
            case R.id.b_movements:
                FlowController.startActivity(getActivity(), 22, false, null, false);
                break;
            case R.id.b_data:
                FlowController.startActivity(getActivity(), 23, false, null, false);
                break;
        }
    }
}
