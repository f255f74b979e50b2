/*
 * Asks for a phone number in a dialog whose message is rendered as HTML after a LanguageLoader
 * lookup. Type 1 is a plain form: the image, terms link and close control are hidden, and every
 * click dismisses after the listener runs. Any other type shows them, labels the button from
 * m_save, opens a terms page through FlowController, and leaves dismissal to the listener. The
 * listener factory comes from the target fragment or the activity, and it can call getPhone to
 * read the entered number.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.controller.FlowController;

public class CallMeDialog extends DialogFragment implements View.OnClickListener {

	private static final String ARG_TITLE = "arg_title";
	private static final String ARG_MESSAGE = "arg_message";
	private static final String ARG_TYPE = "arg_type";
	private EditText mPhone;
	private OnClickListenerDialogFactory mFactory;
	private String mTitle;
	private String mMessage;
	private int mType;

	public static CallMeDialog get (
			String title,
			String message,
			int type){
		Bundle extras = new Bundle();
		extras.putString(ARG_TITLE, title);
		extras.putString(ARG_MESSAGE, message);
		extras.putInt(ARG_TYPE, type);
		CallMeDialog retVal = new CallMeDialog();
		retVal.setArguments(extras);
		return retVal;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and message are read from the arguments only, with nothing restored from saved
		// state.
		Bundle args = getArguments();
		mTitle = args.getString(ARG_TITLE);
		mMessage = args.getString(ARG_MESSAGE);
		mType = args.getInt(ARG_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_call_me_alert, container, false);
		((TextView)rootView.findViewById(R.id.title)).setText(LanguageLoader.getInstance().get(mTitle));
		((TextView)rootView.findViewById(R.id.message)).setText(Html.fromHtml(LanguageLoader.getInstance().get(mMessage)));
		Button possitive = (Button) rootView.findViewById(R.id.possitive);
		possitive.setOnClickListener(this);
		mPhone = (EditText) rootView.findViewById(R.id.phone);
		// Type 1 is the only value that takes the plain branch; every other value shows the extra
		// controls.
		if(mType == 1) {
			rootView.findViewById(R.id.img_capture).setVisibility(View.GONE);
			rootView.findViewById(R.id.new_terms).setVisibility(View.GONE);
			rootView.findViewById(R.id.close_dialog).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.img_capture).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.new_terms).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.close_dialog).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.close_dialog).setOnClickListener(this);
			possitive.setText(LanguageLoader.getInstance().get(getActivity(), R.string.m_save));
			// The terms link passes its url and page title as "url" and "titleWeb" extras, each
			// resolved through LanguageLoader.
			rootView.findViewById(R.id.new_terms).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle extras = new Bundle();
					extras.putString("url", LanguageLoader.getInstance().get(getActivity(), R.string.test_terms_url));
					extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
					FlowController.startActivity(getActivity(), 2, false, extras, false);
				}
			});
		}
		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog retVal = new Dialog(getActivity());
		retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window can be null, so the bounce animation is set only when a window exists.
		if(retVal.getWindow() != null) {
			retVal.getWindow().getAttributes().windowAnimations = R.style.SlideDialog_AnimBounceD;
		}
		return retVal;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Activity activity = null;
		if(context instanceof Activity) {
			activity = (Activity) context;
		}
		// Only the target fragment and then the activity are checked. With neither, clicks do
		// nothing except dismiss for type 1.
		if(getTargetFragment() instanceof OnClickListenerDialogFactory){
			mFactory = (OnClickListenerDialogFactory) getTargetFragment();
		} else if(activity instanceof OnClickListenerDialogFactory){
			mFactory = (OnClickListenerDialogFactory) activity;
		}
	}


	@Override
	public void onClick(View v) {
		if (mFactory != null){
			View.OnClickListener listener = mFactory.getClickListener(this);
			if(listener != null){
				listener.onClick(v);
			}
		}
		// For other types the dialog stays open after a click, so the listener decides when to
		// close it.
		if(mType == 1) {
			dismiss();
		}
	}

	public static interface OnClickListenerDialogFactory{
		public android.view.View.OnClickListener getClickListener (CallMeDialog source);
	}

	/**
	 * Needs the view to have been created, because mPhone is assigned in onCreateView.
	 */
	public String getPhone(){
		return mPhone.getText().toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
