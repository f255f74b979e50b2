/*
 * Offers two route choices in an untitled dialog with a slide animation and forwards the chosen
 * one to a click handler supplied by the host before closing. It takes no arguments. onAttach
 * looks up the click and cancel handler sources separately, each from the parent fragment or else
 * from the activity, so a host can implement either interface or both. The cancel handler is
 * reached only on a real cancel, not after a button tap.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welmelio.wazypark.R;

/**
 * Dialog When is off and neccessary create dialog to routes mode.
 */
public class RoutesDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Null when neither source implements the click interface; a tap then only closes the dialog.
     */
    private OnClickListenerDialogFactory mFactory;

    /**
     * Looked up independently of mFactory, so it can come from a different object or stay null.
     */
    private OnCancelListenerDialogFactory mFactoryC;

    /**
     * Allow controller to OnClick listener
     */
    public interface OnClickListenerDialogFactory {
        /**
         * Called on each tap, with the route buttons told apart by view id; a null return skips
         * handling.
         */
        View.OnClickListener getClickListener (RoutesDialog dialog);
    }

    /**
     * Allow controller to Cancel listener
     */
    public interface OnCancelListenerDialogFactory {
        OnCancelListener getCancelListener (RoutesDialog dialog);
    }

    /**
     * The root view from onCreateView is kept so that reveal can find the reveal view later.
     */
    private View mRootView;

    /**
     * Get dialog with info.
     *
     * @return        Instance of dialog
     */
    public static RoutesDialog get() {

        return new RoutesDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_routes_alert, container, false);

        Button routeWazy = (Button) mRootView.findViewById(R.id.routes_wazy);
        routeWazy.setOnClickListener(this);

        Button routeGoogle = (Button) mRootView.findViewById(R.id.routes_google);
        routeGoogle.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Default theme; the style is used only for the window animations.
        Dialog retVal = new Dialog (getActivity());

        if (retVal.getWindow() != null) {
            retVal.getWindow().getAttributes().windowAnimations = R.style.SlideDialog_Anim;
        }

        // The title feature has to be requested before the content is set.
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return retVal;
    }

    /**
     * Circular reveal of the reveal view from its center.
     */
    @TargetApi(21)
    private void reveal () {
        // Has to run after layout; before that the width and height are 0 and so is the radius.
        View view = mRootView.findViewById(R.id.reveal_view);
        int w = view.getWidth();
        int h = view.getHeight();
        // Half the view's diagonal, the distance from the centre to a corner, with integer
        // division first: w=300, h=200 gives 22500+10000=32500, a radius of about 180.3.
        float maxRadius = (float) Math.sqrt(w*w/4 + h*h/4);

        // The circle starts at radius 0 at the centre and grows to maxRadius, so the corners are
        // covered last.
        Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w/2, h/2, 0, maxRadius);
        view.setVisibility(View.VISIBLE);

        revealAnimator.start();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;
        if (context instanceof Activity ) {
            activity = (Activity) context;
        }

        // Only the parent fragment is checked, so the dialog has to be shown through its child
        // fragment manager.
        if ( getParentFragment() instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) getParentFragment();
        else if ( activity instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) activity;

        // Checked separately from the click lookup above.
        if ( getParentFragment() instanceof OnCancelListenerDialogFactory)
            mFactoryC = (OnCancelListenerDialogFactory) getParentFragment();
        else if ( activity instanceof OnCancelListenerDialogFactory)
            mFactoryC = (OnCancelListenerDialogFactory) activity;

    }

    @Override
    public void onClick(View v) {
        if (mFactory != null) {
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null)
                listener.onClick(v);
        }

        // The dialog closes after the tap has been forwarded.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on a cancel, such as a back press, not when onClick calls dismiss().
        super.onCancel(dialog);

        if (mFactoryC != null) {
            OnCancelListener listener = mFactoryC.getCancelListener(this);
            if (listener != null)
                listener.onCancel(dialog);
        }
    }
}
