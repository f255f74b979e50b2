/*
 * Shows a waiting dialog whose text cycles through a fixed list of names. A Runnable posted on a
 * Handler sets the current name, advances a shared index and schedules itself again. The text
 * first appears 500 ms after the view is built, then changes every 2 seconds, wrapping to the
 * first name after the last. onStop removes the pending callback, which ends the cycle.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welmelio.wazypark.R;

import java.util.ArrayList;

public class LoadingPoliciesDialog extends DialogFragment{

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_loading_policies, container, false);

        final TextView company = (TextView) rootView.findViewById(R.id.company);

        // Twenty-two names, shown in the order they are added.
        final ArrayList<String> companies = new ArrayList<>();

        companies.add("CATALANA OCCIDENTE");
        companies.add("PELAYO");
        companies.add("CASER");
        companies.add("ZURICH");
        companies.add("MAPFRE");
        companies.add("DIRECT");
        companies.add("FIATC");
        companies.add("MUTUA MADRILEÑA");
        companies.add("LÍNEA DIRECTA");
        companies.add("ALLIANZ");
        companies.add("AXA");
        companies.add("ADMIRAL");
        companies.add("BALUMBA");
        companies.add("FIDELIDADE");
        companies.add("GENERALI");
        companies.add("LAGUNARO");
        companies.add("NEXT");
        companies.add("NSUISSE");
        companies.add("PLUSULTRA");
        companies.add("QUALITAS");
        companies.add("REALE");
        companies.add("LIBERTY SEGUROS");

        // A one-element array lets the anonymous Runnable change a value captured from this
        // method, which a plain local int would not allow.
        final int[] index = {0};

        this.mRunnable = new Runnable() {
            @Override
            public void run() {
                company.setText(companies.get(index[0]));

                index[0]++;

                // Example: after the 22nd name is shown, index[0] becomes 22, which equals the
                // size, so it resets to 0 and the first name comes next.
                if(index[0]>=companies.size()){
                    index[0]=0;
                }

                start();
            }
        };

        this.mHandler.postDelayed(this.mRunnable,500);

        return rootView;
    }

    /**
     * Each run schedules only the next one, so at most one callback is pending and a single
     * removeCallbacks in onStop stops the loop.
     */
    private void start(){
        this.mHandler.postDelayed(this.mRunnable,2000);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog retVal = new Dialog(getActivity());
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return retVal;
    }

    @Override
    public void onStop() {
        super.onStop();


        // Without this the Runnable would keep reposting itself and updating a view that is no
        // longer shown.
        this.mHandler.removeCallbacks(this.mRunnable);
    }
}
