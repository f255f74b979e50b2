/*
 * Lets the user enter a discount for the fuel named by get()'s type argument, as a euro or percent
 * value chosen with two radio buttons, optionally prefilled from an existing
 * PetrolStationDiscount. onClick checks the entry, then calls the listener supplied through
 * onAttach and dismisses. The listener can read the entry back through getDiscount(). Type code
 * "1" goes with the euro button and "2" with the percent button, both when prefilling and when
 * building the result.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.PetrolStationDiscount;
import com.welmelio.wazypark.util.Common;

public class DiscountDialog extends DialogFragment implements View.OnClickListener {

    public interface OnClickListenerDialogFactory {
        View.OnClickListener getClickListener(DiscountDialog dialog);
    }


    private OnClickListenerDialogFactory mFactory;

    private static final String ARG_PETROL = "arg_petrol";
    private static final String ARG_DISCOUNT = "arg_discount";

    private String mPetrol;
    private PetrolStationDiscount mDiscount;
    private RadioButton mRbPercent;
    private RadioButton mRbEuro;
    private EditText mText;

    /*
     Init the instance
     */
    public static DiscountDialog get(String type, PetrolStationDiscount discount){
        Bundle extras = new Bundle();
        DiscountDialog retVal = new DiscountDialog();
        // The discount must be Serializable to go into the Bundle. It may be null, in which case
        // the form starts empty.
        extras.putSerializable(ARG_DISCOUNT, discount);
        extras.putString(ARG_PETROL, type);
        retVal.setArguments(extras);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mDiscount =  (PetrolStationDiscount)args.getSerializable(ARG_DISCOUNT);
        mPetrol = args.getString(ARG_PETROL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.dialog_discount, container, false);
        Button possitive = (Button)rootView.findViewById(R.id.possitive);
        possitive.setOnClickListener(this);
        Button negative = (Button)rootView.findViewById(R.id.negative);
        negative.setOnClickListener(this);
        TextView sub = (TextView)rootView.findViewById(R.id.subtitle);
        // Appends the fuel name and a question mark to the subtitle text set in the layout.
        sub.setText(sub.getText()+" "+mPetrol+"?");
        mRbPercent = (RadioButton)rootView.findViewById(R.id.rb_percent);
        mRbEuro = (RadioButton)rootView.findViewById(R.id.rb_euro);
        mText = (EditText)rootView.findViewById(R.id.cant);
        mText.requestFocus();
        if (mDiscount!=null){
            mText.setText(mDiscount.getDiscount());
            // Any type code other than "1" or "2" leaves both radio buttons as the layout sets
            // them.
            switch (mDiscount.getTypeDiscount()){
                case "1":
                    mRbEuro.setChecked(true);
                    break;
                case "2":
                    mRbPercent.setChecked(true);
                    break;
            }
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog retVal = new Dialog(getActivity());
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return retVal;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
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
        // The negative button skips validation and always reaches the listener and dismissal.
        if (v.getId() == R.id.negative) {
            click(v);
        }else if (!TextUtils.isEmpty(mText.getText().toString()) && isNumber()){
            // Euro values are capped at 1. With the euro button checked, "0.5" passes and "1.5"
            // triggers the discount_max toast, while "1.5" with the percent button passes.
            if (mRbEuro.isChecked() && Double.valueOf(mText.getText().toString()) > 1){
                Common.toast( getActivity(),getString(R.string.discount_max), Toast.LENGTH_LONG);
            }else{
                click(v);
            }
        }else{
            Common.toast( getActivity(),getString(R.string.empty_field), Toast.LENGTH_LONG);
        }
    }

    private boolean isNumber()
    {
        // Returns whether Double.valueOf accepts the text. Any exception it throws, such as
        // NumberFormatException for "abc", just yields false.
        boolean retVal = false;
        try{
            Double.valueOf(mText.getText().toString());
            retVal = true;
        }catch (Exception e){

        }

        return retVal;
    }

    private void click(View v){
        // The listener runs before dismiss(), so it can still read getDiscount() from the live
        // views.
        if (mFactory != null){
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null){
                listener.onClick(v);
            }
        }
        dismiss();
    }

    /**
     * Builds a new discount from the current form: type "2" when the percent button is checked,
     * else "1", with the raw text as the value and an empty first argument. It reads the views, so
     * it only works after onCreateView.
     */
    public PetrolStationDiscount getDiscount(){
        String type = "1";
        if (mRbPercent.isChecked()){
            type = "2";
        }
        return new PetrolStationDiscount("",type,mText.getText().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
