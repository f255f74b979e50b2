/*
 * Shows a garage alert for either entering or leaving, chosen by the type passed to get(). The
 * arguments travel in the fragment's Bundle, and onCreate copies them into fields. onViewCreated
 * fills the inflated layout from those fields and wires the single positive button. That button's
 * click goes to a listener from the target fragment or host activity found in onAttach, and the
 * dialog does not dismiss itself.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

public class GarageDialog extends DialogFragment implements View.OnClickListener {

    public interface OnClickListenerDialogFactory {

        View.OnClickListener getClickListener(GarageDialog dialog);
    }

    private OnClickListenerDialogFactory mFactory;

    private static final String ARG_CODE = "arg_code";
    private static final String ARG_FLOOR = "arg_floor";
    private static final String ARG_PLACE = "arg_place";
    private static final String ARG_PRICE = "arg_price";
    private static final String ARG_TYPE = "arg_type";

    /**
     * Copied from the arguments in onCreate. Floor and place are only shown on entry, and price
     * only on exit.
     */
    private String mCodeS;
    private String mFloorS;
    private String mPlaceS;
    private String mPriceS;
    private int mType;

    /*
     Init the instance
     */
    public static GarageDialog get(String code, String floor, String place, String price, int type)
    {
        Bundle extras = new Bundle();
        extras.putString(ARG_CODE, code);
        extras.putString(ARG_FLOOR, floor);
        extras.putString(ARG_PLACE, place);
        extras.putString(ARG_PRICE, price);
        extras.putInt(ARG_TYPE, type);

        GarageDialog retVal = new GarageDialog();

        retVal.setArguments(extras);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mCodeS = args.getString(ARG_CODE);
        mFloorS = args.getString(ARG_FLOOR);
        mPlaceS = args.getString(ARG_PLACE);
        mPriceS = args.getString(ARG_PRICE);
        mType = args.getInt(ARG_TYPE);

    }


    /**
     * Only inflates; the views are filled in onViewCreated, which runs right after this returns
     * with the same root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.dialog_garage_alert, container, false);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView)view.findViewById(R.id.parking_code)).setText(mCodeS);

        // 1: entering the garage, 2: leaving it
        switch (mType){
            // A type other than 1 or 2 matches no case, leaving both sections as the layout sets
            // them while the code is still shown.
            case 1:
                view.findViewById(R.id.lin_enter).setVisibility(View.VISIBLE);
                view.findViewById(R.id.lin_exit).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.parking_floor)).setText(mFloorS);
                ((TextView)view.findViewById(R.id.parking_place)).setText(mPlaceS);
                break;
            case 2:
                // On exit the title becomes what LanguageLoader returns for the garage_title_exit
                // string, and the price row appears only when a price was given.
                view.findViewById(R.id.lin_enter).setVisibility(View.GONE);
                view.findViewById(R.id.lin_exit).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.title_alert)).setText(LanguageLoader.getInstance().get(getString(R.string.garage_title_exit)));
                // TextUtils.isEmpty is true for null as well as "", so a missing price hides the
                // view instead of showing it blank.
                if (TextUtils.isEmpty(mPriceS)){
                    view.findViewById(R.id.parking_price).setVisibility(View.GONE);
                }else{
                    view.findViewById(R.id.parking_price).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.parking_price)).setText(mPriceS);
                }
                break;
        }

        Button possitive = (Button)view.findViewById(R.id.possitive);
        possitive.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The title feature is removed before DialogFragment sets the content, and the bounce
        // animation is applied only when the dialog has a window.
        final Dialog retVal = new Dialog(getActivity());
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (retVal.getWindow()!=null)
            retVal.getWindow().getAttributes().windowAnimations = R.style.SlideDialog_AnimBounce;
        return retVal;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A non-Activity context leaves this null, so only a target fragment can then supply the
        // factory.
        Activity activity = null;
        if (context instanceof Activity)
        {
            activity = (Activity) context;
        }

        //A fragment has priority over an activity
        if (getTargetFragment() instanceof OnClickListenerDialogFactory)
        {
            mFactory = (OnClickListenerDialogFactory) getTargetFragment();
        }
        else if (activity instanceof OnClickListenerDialogFactory)
        {
            mFactory = (OnClickListenerDialogFactory) activity;
        }
    }

    @Override
    public void onClick(View v)
    {
        // No dismiss() follows, so the dialog stays open unless the listener closes it. With no
        // factory or a null listener the click does nothing.
        if (mFactory != null){
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null){
                listener.onClick(v);
            }
        }
    }

}
