/*
 * Builds a title-less dialog whose text and one button label come from LanguageLoader, and passes
 * button clicks and cancels to listeners supplied by whichever parent fragment or activity
 * implements the factory interfaces. onAttach resolves both factories before the view exists.
 * onClick asks the click factory for a listener on each click and then dismisses. onCancel asks
 * the cancel factory the same way. Neither factory is required: with none, a click only dismisses
 * and a cancel gets only the base handling.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

/**
 * Dialog shown when the in-app routes are used up; it offers the route with Google Maps.
 */
public class RoutesLimitDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Taken from the parent fragment, else the host activity. Resolved independently of mFactoryC.
     */
    private OnClickListenerDialogFactory mFactory;

    /**
     * Resolved in onAttach with the parent fragment checked first, like mFactory; stays null when
     * neither the parent fragment nor the activity implements the interface.
     */
    private OnCancelListenerDialogFactory mFactoryC;

    /**
     * Allow controller to OnClick listener
     */
    public interface OnClickListenerDialogFactory {
        /**
         * Called on every click, so the host can return a different listener each time, or null to
         * skip forwarding.
         */
        View.OnClickListener getClickListener (RoutesLimitDialog dialog);
    }

    /**
     * Allow controller to Cancel listener
     */
    public interface OnCancelListenerDialogFactory {
        /**
         * Called on every cancel; a null return means the cancel is not forwarded.
         */
        OnCancelListener getCancelListener (RoutesLimitDialog dialog);
    }

    /**
     * Get dialog with info.
     *
     * @return        Instance of dialog
     */
    public static RoutesLimitDialog get() {
        // The dialog reads no arguments, so nothing needs setting before it is shown.
        return new RoutesLimitDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_routes_limit, container, false);

        TextView text = (TextView) rootView.findViewById(R.id.routes_limit_text);
        text.setText(LanguageLoader.getInstance().get(getActivity(), R.string.routes_limit));

        Button routeGoogle = (Button) rootView.findViewById(R.id.routes_google);
        routeGoogle.setText(LanguageLoader.getInstance().get(getActivity(), R.string.routes_limit_google));
        // The dialog itself takes the click, so the host's listener is reached only through
        // onClick and mFactory.
        routeGoogle.setOnClickListener(this);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Only a bare Dialog is made here; DialogFragment puts the view from onCreateView into it
        // afterwards.
        Dialog retVal = new Dialog (getActivity());

        if (retVal.getWindow() != null) {
            retVal.getWindow().getAttributes().windowAnimations = R.style.SlideDialog_Anim;
        }

        // Must run before the content view is set, which happens after this method returns.
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return retVal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stays null when the context is not an Activity; only the parent fragment can then supply
        // factories.
        Activity activity = null;
        if (context instanceof Activity ) {
            activity = (Activity) context;
        }

        // The parent fragment wins: if both it and the activity implement the interface, the
        // fragment's factory is used.
        if ( getParentFragment() instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) getParentFragment();
        else if ( activity instanceof OnClickListenerDialogFactory)
            mFactory = (OnClickListenerDialogFactory) activity;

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

        // Runs whether or not a listener was found, so every click closes the dialog, after the
        // forwarded listener has run.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Base handling runs first, then the host's listener gets the same DialogInterface.
        super.onCancel(dialog);

        if (mFactoryC != null) {
            OnCancelListener listener = mFactoryC.getCancelListener(this);
            if (listener != null)
                listener.onCancel(dialog);
        }
    }
}
