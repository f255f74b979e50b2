/*
 * Shows a fixed two-button dialog whose positive label is looked up through LanguageLoader from a
 * string resource. A click on either button is passed to a listener obtained from a factory, which
 * is the target fragment or else the attached context, and the dialog then always dismisses. The
 * factory can call getRequestCode to tell which request opened it.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

public class AutoDialog extends DialogFragment implements View.OnClickListener {

	private static final String ARG_ID = "arg_id";
	private int mId;
	private OnClickAutoListenerDialogFactory mFactory;
	private static final String SAVED_POSSITIVE = "possitive_text";
	private static final String SAVED_NEGATIVE = "negative_text";
	public final static int NEGATIVE = R.id.negative;
	public final static int POSSITIVE = R.id.possitive;
	private CharSequence mPossitiveText;
	private CharSequence mNegativeText;
	private CharSequence mLaterText;

	/**
	 * Only the request code is stored in the arguments; everything shown comes from the layout and
	 * resources.
	 */
	public static AutoDialog get (
			int reqCode){
		Bundle extras = new Bundle();
		extras.putInt(ARG_ID, reqCode);
		AutoDialog retVal = new AutoDialog();
		retVal.setArguments(extras);
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mId = args.getInt(ARG_ID);
		// Restores the two label fields written in onSaveInstanceState. They are read only here
		// and in that method, so they do not change what the view shows.
		if(savedInstanceState != null ){
			mPossitiveText = savedInstanceState.getCharSequence(SAVED_POSSITIVE);
			mNegativeText = savedInstanceState.getCharSequence(SAVED_NEGATIVE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_auto, container, false);
		Button possitive	= (Button) rootView.findViewById(R.id.possitive);
		possitive.setText(LanguageLoader.getInstance().get(getString(R.string.aut_possitive)));
		possitive.setOnClickListener(this);
		Button negative = (Button) rootView.findViewById(R.id.negative);
		negative.setOnClickListener(this);
		return rootView;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence(SAVED_POSSITIVE, mPossitiveText);
		outState.putCharSequence(SAVED_NEGATIVE, mNegativeText);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// FEATURE_NO_TITLE must be requested before content is set, so it is requested here as the
		// dialog is built.
		Dialog retVal = new Dialog(getActivity(), R.style.Dialog);
		retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return retVal;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Unlike AlertDialog there is no parent-fragment step: the target fragment wins, then the
		// context. If neither implements the interface, clicks only dismiss.
		if(getTargetFragment() instanceof OnClickAutoListenerDialogFactory){
			mFactory = (OnClickAutoListenerDialogFactory) getTargetFragment();
		} else if(context instanceof OnClickAutoListenerDialogFactory){
			mFactory = (OnClickAutoListenerDialogFactory) context;
		}
	}


	public int getRequestCode() {
		return mId;
	}

	@Override
	public void onClick(View v) {
		// The listener gets the clicked view, so it can compare its id with POSSITIVE or NEGATIVE,
		// and it runs before dismiss.
		if (mFactory != null) {
			View.OnClickListener listener = mFactory.getClickListener(this);
			if (listener != null) {
				listener.onClick(v);
			}
		}
		dismiss();
	}

	public static interface OnClickAutoListenerDialogFactory{
		public android.view.View.OnClickListener getClickListener (AutoDialog source);
	}
}
