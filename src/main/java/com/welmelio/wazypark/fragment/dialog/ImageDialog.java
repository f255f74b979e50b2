/*
 * Shows a title and an image fetched from a URL in a title-less dialog with a close button. The
 * get factory stores both strings in the arguments bundle, onCreate reads them back, and
 * onViewCreated binds them to the inflated layout. Tapping close asks a factory found in onAttach
 * for a listener, runs it, then dismisses the dialog. The factory is the target fragment if it
 * implements the interface, otherwise the host activity, otherwise none.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelio.wazypark.R;

public class ImageDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Implemented by the target fragment or host activity to supply the close-button behaviour;
     * the dialog passes itself so one implementer can tell several dialogs apart.
     */
    public interface OnClickListenerDialogFactory{
        View.OnClickListener getClickListener(ImageDialog dialog);
    }

    private OnClickListenerDialogFactory mFactory;

    private String mTitle;
    private String mUrl;

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_URL = "arg_url";

    /**
     * Title and URL go into the arguments bundle rather than fields, so the framework hands them
     * back to a recreated fragment and onCreate can read them again.
     */
    public static ImageDialog get(String title,String url) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL,url);
        ImageDialog retVal = new ImageDialog();
        retVal.setArguments(args);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        this.mTitle = args.getString(ARG_TITLE);
        this.mUrl = args.getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_image, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView img = (ImageView) view.findViewById(R.id.img_code);
        TextView title = (TextView) view.findViewById(R.id.title);

        title.setText(this.mTitle);


        // Glide.with(this) binds the request to this fragment's lifecycle, so the load is paused
        // or cleared along with the fragment.
        Glide.with(this).load(this.mUrl).into(img);

        ImageButton close = (ImageButton) view.findViewById(R.id.close_code);
        close.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog retVal = new Dialog(getActivity());
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return retVal;
    }

    @Override
    public void onClick(View v) {

        // A missing factory or a null listener is allowed; in both cases the tap still closes the
        // dialog.
        if (this.mFactory != null) {
            View.OnClickListener listener = this.mFactory.getClickListener(this);

            if(listener != null){
                listener.onClick(v);
            }
        }

        this.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;

        if (context instanceof Activity){
            activity=(Activity) context;
        }

        // The target fragment is checked first, so it wins when both it and the activity implement
        // the interface; if neither does, mFactory stays null.
        if (this.getTargetFragment() instanceof OnClickListenerDialogFactory) {
            this.mFactory = (OnClickListenerDialogFactory)this.getTargetFragment();
        } else if (activity instanceof  OnClickListenerDialogFactory) {
            this.mFactory = (OnClickListenerDialogFactory)activity;
        }
    }
}
