/*
 * Shows a dialog fragment in one of two layouts picked by the type argument: a plain alert with
 * one or two buttons, or an area legend panel with map-layer checkboxes and a "how it works"
 * panel. The static get methods store title, message, request code and type in the arguments,
 * which onCreate reads back. onCreateDialog and onCreateView branch on that type. onAttach finds
 * click and cancel listener factories on the target fragment, parent fragment or activity. onClick
 * either swaps the legend and how-it-works panels or hands the click to the factory's listener and
 * then dismisses.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.AbstractActivity;
import com.welmelio.wazypark.util.Common;

/**
 * Button labels set through setPossitiveText and setNegativeText are kept across recreation via
 * the saved instance state, but the how-it-works flag is not.
 */
public class AlertDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnCancelListener {

	private static final String ARG_TITLE = "arg_title";
	private static final String ARG_MESSAGE = "arg_message";
	private static final String ARG_ID = "arg_id";
	private static final String ARG_TYPE = "arg_type";
	private String mTitle;
	private String mMessage;
	private int mId;
	/**
	 * Found in onAttach, and replaced in onClick by the attached context when this is null or the
	 * request code is 1234512345.
	 */
	private OnClickListenerDialogFactory mFactory;
	private OnCancelListenerDialogFactory mFactoryC;
	private static final String SAVED_POSSITIVE = "possitive_text";
	private static final String SAVED_NEGATIVE = "negative_text";
	/**
	 * The view ids of the two plain-alert buttons, so a listener can compare v.getId() against
	 * them to tell which button was pressed.
	 */
	public final static int NEGATIVE = R.id.negative;
	public final static int POSSITIVE = R.id.possitive;
	private CharSequence mPossitiveText;
	private CharSequence mNegativeText;
	private Context mContext;
	private int mType;
	public static final int TYPE_SINGLE_BUTTON = 0;
	public static final int TYPE_DUAL_BUTTON = 1;
	public static final int TYPE_AREA_BUTTON = 2;
	private TextView mRemember;
	private Button mHowWorks;
	private ScrollView mScrollLegend;
	private ScrollView mScrollHow;
	/**
	 * Set by setHow or showHowWorks and read in onViewCreated, so a dialog created with the flag
	 * set opens straight on the how-it-works panel.
	 */
	private boolean mHow = false;
	private View mRootView;

	public static AlertDialog get (
			String title,
			String message,
			int reqCode,
			int type){
		Bundle extras = new Bundle();
		extras.putString(ARG_TITLE, title);
		extras.putString(ARG_MESSAGE, message);
		extras.putInt(ARG_ID, reqCode);
		extras.putInt(ARG_TYPE, type);
		AlertDialog retVal = new AlertDialog();
		retVal.setArguments(extras);
		return retVal;
	}

	/**
	 * Leaves the title unset, so onCreate reads null and onCreateView skips setting the title
	 * text.
	 */
	public static AlertDialog get (
			String message,
			int reqCode,
			int type){
		Bundle extras = new Bundle();
		extras.putString(ARG_MESSAGE, message);
		extras.putInt(ARG_ID, reqCode);
		extras.putInt(ARG_TYPE, type);
		AlertDialog retVal = new AlertDialog();
		retVal.setArguments(extras);
		return retVal;
	}

	/**
	 * The argument order here is type then request code, the reverse of the other two factories.
	 * Title and message are both left unset.
	 */
	public static AlertDialog get (int type, int reqCode){
		Bundle extras = new Bundle();
		extras.putInt(ARG_ID, reqCode);
		extras.putInt(ARG_TYPE, type);
		AlertDialog retVal = new AlertDialog();
		retVal.setArguments(extras);
		return retVal;
	}

	/**
	 * Must be called before the view is created, because onCreateView reads the label once. The
	 * text is passed through LanguageLoader there, not shown as given.
	 */
	public AlertDialog setPossitiveText(CharSequence text){
		mPossitiveText = text;
		return this;
	}

	public AlertDialog setNegativeText(CharSequence text){
		mNegativeText = text;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mTitle = args.getString(ARG_TITLE);
		mMessage = args.getString(ARG_MESSAGE);
		mId = args.getInt(ARG_ID);
		mType = args.getInt(ARG_TYPE);
		// Only the button labels are restored from saved state. Title, message, id and type always
		// come from the arguments.
		if(savedInstanceState != null ){
			mPossitiveText = savedInstanceState.getCharSequence(SAVED_POSSITIVE);
			mNegativeText = savedInstanceState.getCharSequence(SAVED_NEGATIVE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView;
		// The area layout ignores title, message and the custom button labels. It wires only its
		// own close, how, remember and checkbox controls.
		if(mType == TYPE_AREA_BUTTON) {
			rootView = inflater.inflate(R.layout.dialog_area, container, false);
			mRootView = rootView;

			mScrollLegend = (ScrollView) rootView.findViewById(R.id.scroll_legend);
			mScrollHow = (ScrollView) rootView.findViewById(R.id.scroll_how);
			TextView sub1 = (TextView) rootView.findViewById(R.id.sub1);
			TextView sub2 = (TextView) rootView.findViewById(R.id.sub2);
			SpannableString content = new SpannableString(LanguageLoader.getInstance().get(getContext(), R.string.pa_legend));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			sub1.setText(content);
			SpannableString content2 = new SpannableString(LanguageLoader.getInstance().get(getContext(), R.string.pa_legend_more_info));
			content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
			sub2.setText(content2);
			ImageButton close = (ImageButton) rootView.findViewById(R.id.close);
			close.setOnClickListener(this);

			// The gas row is hidden unless the stored country preference, defaulting to "ES",
			// equals "ES".
			if(!Common.getValPrefs(getActivity(), "country", "ES", 3).equals("ES")){
				TextView gas = (TextView) rootView.findViewById(R.id.gas);
				gas.setVisibility(View.GONE);
			}

			ImageButton closeH = (ImageButton) rootView.findViewById(R.id.close_how);
			closeH.setOnClickListener(this);
			mHowWorks = (Button) rootView.findViewById(R.id.how_works);
			mHowWorks.setOnClickListener(this);
			TextView titleHow = (TextView) rootView.findViewById(R.id.how_text);
			titleHow.setPaintFlags(titleHow.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			titleHow.setText(LanguageLoader.getInstance().get(getActivity(), R.string.how_title));
			mRemember = (TextView) rootView.findViewById(R.id.remember);
			mRemember.setOnClickListener(this);

			CheckBox checkGas = (CheckBox) rootView.findViewById(R.id.check_gas);
			// Each checkbox starts from its stored preference and writes the new value back on
			// every toggle. seeGas, seeParkings and seeLines default to true, and seeReduced
			// defaults to false.
			boolean seeGas = (Boolean) Common.getValPrefs(getActivity(), "seeGas", true, 1);
			checkGas.setChecked(seeGas);
			checkGas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Common.putValPrefs(getActivity(), "seeGas", isChecked, 1);
				}
			});
			CheckBox checkParkings = (CheckBox) rootView.findViewById(R.id.check_parkings);
			boolean seeParkings = (Boolean) Common.getValPrefs(getActivity(), "seeParkings", true, 1);
			checkParkings.setChecked(seeParkings);
			checkParkings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Common.putValPrefs(getActivity(), "seeParkings", isChecked, 1);
				}
			});
			CheckBox checkLines = (CheckBox) rootView.findViewById(R.id.check_lines);
			boolean seeLines = (Boolean) Common.getValPrefs(getActivity(), "seeLines", true, 1);
			checkLines.setChecked(seeLines);
			checkLines.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Common.putValPrefs(getActivity(), "seeLines", isChecked, 1);
				}
			});
			CheckBox checkReduced = (CheckBox) rootView.findViewById(R.id.check_reduced);
			boolean seeReduced = (Boolean) Common.getValPrefs(getActivity(), "seeReduced", false, 1);
			checkReduced.setChecked(seeReduced);
			checkReduced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Common.putValPrefs(getActivity(), "seeReduced", isChecked, 1);
				}
			});
		} else {
			rootView = inflater.inflate(R.layout.dialog_wazy_alert, container, false);
			mRootView = rootView;
			Button negative = (Button) rootView.findViewById(R.id.negative);
			Button possitive = (Button) rootView.findViewById(R.id.possitive);
			View v = rootView.findViewById(R.id.space);
			// For a single-button alert the negative button and the spacer are both hidden,
			// leaving only the positive button. The dual-button type keeps both.
			if(mType == TYPE_SINGLE_BUTTON){
				negative.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
			}
			negative.setOnClickListener(this);
			possitive.setOnClickListener(this);
			if(mPossitiveText != null){
				possitive.setText(LanguageLoader.getInstance().get(mPossitiveText.toString()));
			}
			if(mNegativeText != null){
				negative.setText(LanguageLoader.getInstance().get(mNegativeText.toString()));
			}
			// The title is set only when one was given, but the message is always set, even when
			// the get(type, reqCode) factory left it null.
			if(mTitle != null){
				((TextView)rootView.findViewById(R.id.dialog_title)).setText(LanguageLoader.getInstance().get(mTitle));
			}
			((TextView)rootView.findViewById(R.id.message)).setText(LanguageLoader.getInstance().get(mMessage));
		}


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
		Dialog retVal;
		// The area dialog gets a transparent theme, while plain alerts get the slide window
		// animation instead. FEATURE_NO_TITLE is requested here because window features must be
		// requested before the fragment's view is placed into the dialog.
		if(mType == TYPE_AREA_BUTTON) {
			retVal = new Dialog(getActivity(), R.style.Theme_Transparent);
		} else {
			retVal = new Dialog(getActivity());
			if (retVal.getWindow() != null) {
				retVal.getWindow().getAttributes().windowAnimations = R.style.SlideDialog_Anim;
			}
		}
		retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return retVal;
	}


	@TargetApi(21)
	private void reveal (final boolean show, final Object extra){
		final View view = mRootView.findViewById(R.id.reveal_view);
			int w = view.getWidth();
			int h = view.getHeight();
			float maxRadius = (float) Math.sqrt(w*w/4+ h*h/4);
			Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w/2, h/2, 0, maxRadius);
			view.setVisibility(View.VISIBLE);
			revealAnimator.start();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		Activity activity = null;
		if(context instanceof Activity) {
			activity = (Activity) context;
		}
		// The click and cancel factories are resolved independently, each in the order target
		// fragment, parent fragment, then activity, with the first match winning. Either one may
		// stay null.
		if(getTargetFragment() instanceof OnClickListenerDialogFactory){
			mFactory = (OnClickListenerDialogFactory) getTargetFragment();
		} else if(getParentFragment() instanceof OnClickListenerDialogFactory){
			mFactory = (OnClickListenerDialogFactory)getParentFragment();
		} else if(activity instanceof OnClickListenerDialogFactory){
			mFactory = (OnClickListenerDialogFactory) activity;
		}

		if(getTargetFragment() instanceof OnCancelListenerDialogFactory){
			mFactoryC = (OnCancelListenerDialogFactory) getTargetFragment();
		} else if(getParentFragment() instanceof OnCancelListenerDialogFactory){
			mFactoryC = (OnCancelListenerDialogFactory)getParentFragment();
		} else if(activity instanceof OnCancelListenerDialogFactory){
			mFactoryC = (OnCancelListenerDialogFactory) activity;
		}
	}


	/**
	 * Lets a shared listener factory tell apart several dialogs it created, using the reqCode
	 * passed to get.
	 */
	public int getRequestCode() {
		return mId;
	}

	@Override
	public void onClick(View v) {
		try {
			if (mFactory == null || mId == 1234512345){
				mFactory = (AbstractActivity) mContext;
			}

			// The how-it-works controls only swap panels and keep the dialog open.
			if (v.getId() == R.id.how_works || v.getId() == R.id.close_how) {
				switch (v.getId()) {
					case R.id.how_works:
						showHowWorks();
						break;
					case R.id.close_how:
						hideHowWorks();
						break;
				}
			} else {
				// Every other click, whether the positive, negative, close or remember control,
				// goes to the factory's listener with the clicked view and then dismisses. Any
				// exception from the cast above or from the listener is logged, and dismiss is not
				// reached in that case.
				if (mFactory != null) {
					View.OnClickListener listener = mFactory.getClickListener(this);
					if (listener != null) {
						listener.onClick(v);
					}
				}
				mHow = false;
				dismiss();
			}
		} catch (Exception e){
			Log.e("wazypark",  e.toString());
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mFactoryC != null){
			DialogInterface.OnCancelListener listener = mFactoryC.getCancelListener(this);
			if(listener != null){
				listener.onCancel(dialog);
			}
		}
	}

	public static interface OnClickListenerDialogFactory{
		public android.view.View.OnClickListener getClickListener (AlertDialog source);
	}

	public static interface OnCancelListenerDialogFactory{
		public DialogInterface.OnCancelListener getCancelListener (AlertDialog source);
	}

	/**
	 * The reveal grows from the panel's centre out to its larger side. For example, bounds left 0,
	 * right 600, top 100 and bottom 900 give cx 300, cy 500 and radius max(600, 800) = 800. The
	 * panel views exist only in the area layout, so this needs TYPE_AREA_BUTTON.
	 */
	private void showHowWorks() {
		mHow = true;
		int cx = (mScrollHow.getLeft() + mScrollHow.getRight()) / 2;
		int cy = (mScrollHow.getTop() + mScrollHow.getBottom()) / 2;
		int finalRadius = Math.max(mScrollHow.getWidth(), mScrollHow.getHeight());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Animator anim = ViewAnimationUtils.createCircularReveal(mScrollHow, cx, cy, 0, finalRadius);
				mScrollHow.setVisibility(View.VISIBLE);
				anim.start();
			} catch (Exception e){
				mScrollHow.setVisibility(View.VISIBLE);
			}
		} else {
			mScrollHow.setVisibility(View.VISIBLE);
		}
		mScrollLegend.setVisibility(View.GONE);
		mHowWorks.setVisibility(View.GONE);
		mRemember.setVisibility(View.VISIBLE);
	}

	private void hideHowWorks() {
		mHow = false;
		int cx = (mScrollHow.getLeft() + mScrollHow.getRight()) / 2;
		int cy = (mScrollHow.getTop() + mScrollHow.getBottom()) / 2;

		// get the initial radius for the clipping circle
		int initialRadius = mScrollHow.getWidth();

		// The shrink starts at the panel width and ends at 0. On this path the legend, button and
		// remember views are swapped only once the animation ends, so the how panel stays visible
		// while it shrinks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Animator anim =
					ViewAnimationUtils.createCircularReveal(mScrollHow, cx, cy, initialRadius, 0);
			anim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					try {


						mScrollHow.setVisibility(View.GONE);
						mScrollLegend.setVisibility(View.VISIBLE);
						mHowWorks.setVisibility(View.VISIBLE);
						mRemember.setVisibility(View.GONE);
					} catch (Exception e){
						Log.e("wazypark", e.toString());
					}
				}
			});
			anim.start();
		} else {
			// Without the animation the panel becomes INVISIBLE rather than GONE, so it keeps its
			// space in the layout.
			mScrollHow.setVisibility(View.INVISIBLE);
			mScrollLegend.setVisibility(View.VISIBLE);
			mHowWorks.setVisibility(View.VISIBLE);
			mRemember.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(mHow){
			showHowWorks();
		}
	}

	/**
	 * Has an effect only if called before the view is created, since onViewCreated reads the flag
	 * then.
	 */
	public void setHow(boolean value){
		mHow = value;
	}
}
