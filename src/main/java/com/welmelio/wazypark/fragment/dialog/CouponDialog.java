/*
 * Shows a titled coupon code in a plain dialog with no title bar and a single close button. get()
 * stores the title and code as fragment arguments, onCreate copies them into fields, and
 * onCreateView puts them into the layout's text views. A click on close notifies the listener
 * found in onAttach and then always dismisses the dialog.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welmelio.wazypark.R;

public class CouponDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Implemented by the target fragment or host activity; its listener is fetched on every close
     * click and receives the clicked view.
     */
    public interface OnClickListenerDialogFactory {

        View.OnClickListener getClickListener(CouponDialog dialog);
    }

    private OnClickListenerDialogFactory mFactory;

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_COUPON = "arg_coupon";

    private String mTitle;
    private String mCoupon;

    /*
     Init the instance
     */
    public static CouponDialog get(String title, String coupon)
    {
        // Arguments live in the Bundle so the title and code survive the fragment being recreated;
        // onCreate relies on them being set.
        Bundle extras = new Bundle();
        extras.putString(ARG_TITLE, title);
        extras.putString(ARG_COUPON, coupon);

        CouponDialog retVal = new CouponDialog();

        retVal.setArguments(extras);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mTitle = args.getString(ARG_TITLE);
        mCoupon = args.getString(ARG_COUPON);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.dialog_coupon, container, false);

        TextView title = (TextView)rootView.findViewById(R.id.title);
        title.setText(mTitle);

        TextView coupon = (TextView)rootView.findViewById(R.id.code);
        coupon.setText(mCoupon);

        ImageButton close = (ImageButton)rootView.findViewById(R.id.close_code);
        close.setOnClickListener(this);


        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog retVal = new Dialog(getActivity());
        // The title bar is dropped so the layout's own title view is the only one shown. The
        // request has to come before DialogFragment sets the content.
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return retVal;
    }

    @Override
    public void onClick(View v)
    {
        // With no factory, or a factory that returns null, the click only dismisses.
        if (mFactory != null){
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null){
                listener.onClick(v);
            }
        }

        // Dismissal comes after the listener call, so the listener still runs while the dialog is
        // showing.
        dismiss();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Activity activity = null;
        // If neither the target fragment nor an Activity context implements the interface,
        // mFactory stays null.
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

}
