/*
 * Builds an alert about a vehicle plate and sends it to the server, with the user picking a
 * country, then a plate format, then typing the plate into generated boxes and a message.
 * Countries load once in the background. Both list dialogs get their adapter and item listener
 * from getAdapter and getItemClickListener, keyed by request code. Choosing a country clears the
 * plate row and opens the plate dialog. Choosing a format rebuilds one input box per format
 * segment. The send button validates through checkFields and posts the alert. The success dialog
 * either closes the screen or shares, and onResume closes the screen after a share.
 */
package com.welmelio.wazypark.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCreateAlert;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Box;
import com.welmelio.wazypark.model.Country;
import com.welmelio.wazypark.model.Format;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class AlertChatActivity extends AbstractActivity implements View.OnClickListener,
		AlertDialog.OnClickListenerDialogFactory, ListDialog.ListDialogFactory {

	/**
	 * Request code of the success dialog; getClickListener routes its buttons to mAlertOkListener.
	 */
	private static final int RQ_ALERT_OK = 10;

	private EditText mMessage;

	private TextView mCountry, mPlate;

	/**
	 * Request codes of the two ListDialogs; getAdapter and getItemClickListener switch on them to
	 * serve each dialog.
	 */
	private final static int RQ_PAIS = 1;
	private final static int RQ_PLATE = 2;

	/**
	 * Set just before the share sheet opens, so the next onResume, on returning from it, finishes
	 * the activity.
	 */
	private boolean mShare = false;

	/**
	 * Number of typed boxes (N and L) in the current format, which is also the id of the last one.
	 * It is static, so every instance of the activity shares it.
	 */
	private static int mIds = 0;

	private TextView mMatric;

	User mUser;

	/**
	 * Stays empty until LoadTask finishes, then its reference is replaced by the loaded list.
	 */
	private ArrayList<ObjetoFilter> mCountries = new ArrayList<>();

	private ListDialog mDialogCountry, mDialogPlate;

	private LinearLayout mLinearPlate;

	/**
	 * Segments of the chosen format; checkFields sums their lengths to know how long a complete
	 * plate is.
	 */
	private ArrayList<Box> mFormats = new ArrayList<>();

	/**
	 * Filled by checkFields with the joined box text, or set to null when that text has the wrong
	 * length, which picks the fill_plate message.
	 */
	private String mPlateText = "";

	/**
	 * Chosen country, null until one is picked; the plate dialog only opens once it is set,
	 * because its adapter filters by this country's id.
	 */
	private Country mPais;

	ScrollView mScroll;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		setContentView(R.layout.activity_alert_chat);
		super.onCreate(savedInstanceState);
		mContext = this;
		initViews();

	}

	private void initViews() {
		mScroll = (ScrollView) findViewById(R.id.scroll);
		mScroll.requestFocus();
		mCountry = findViewById(R.id.a_country);
		mCountry.requestFocus();
		mPlate = findViewById(R.id.a_plate);
		mLinearPlate = findViewById(R.id.lin_plate);
		mMessage = findViewById(R.id.a_message);
		mDialogPlate = ListDialog.get(getString(R.string.nv_plate), getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);
		mDialogCountry = ListDialog.get(getString(R.string.nv_country), getString(R.string.nv_country_sub), RQ_PAIS, 1,1);
		mMatric = (QTextView) findViewById(R.id.a_matric);
		mUser = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
		// Countries load off the UI thread; the country dialog's adapter reads whatever mCountries
		// holds when getAdapter is called.
		LoadTask load = new LoadTask();
		load.execute();
		mDialogPlate = ListDialog.get(getString(R.string.nv_plate), getString(R.string.nv_plate_type_sub), RQ_PLATE, 1);

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

			case R.id.a_alert:
				if (checkFields()) {
					BodyCreateAlert body = new BodyCreateAlert();
					// The alert type comes from the launching intent, defaulting to -1 when
					// absent, and is sent as a string.
					body.setIdAlertType(String.valueOf(getIntent().getExtras().getInt("alertType",-1)));
					body.setPlate(mPlateText);
					body.setMessage(mMessage.getText().toString());
					RestConn r = new RestConn();
					r.makeConnAsync(mContext, "AlertService/SendAlert", true, body, RespStatus.class,
							new RestConn.ConnListener() {
								@Override
								public void onConnectionComplete(Object response) {
									RespStatus resp = (RespStatus) response;
									// A null response shows nothing. Status 1 uses RQ_ALERT_OK so
									// its buttons reach mAlertOkListener, 0 and -1 show error
									// texts, and other values are ignored.
									if (resp != null) {
										switch (resp.getStatus()) {
											case 0:
												Common.showAlertSimple(AlertChatActivity.this
														, R.string.conn_ko_tittle,
														getSupportFragmentManager(), 0);
												break;
											case 1:
												Common.showAlertSimple(AlertChatActivity.this
														, R.string.new_chat_ok,
														getSupportFragmentManager(), RQ_ALERT_OK);
												break;
											case -1:
												Common.showAlertSimple(AlertChatActivity.this
														, R.string.a_alert_ko1,
														getSupportFragmentManager(), 0);
												break;
											default:
												break;
										}
									}

								}
							});
				} else {
					// Null here means checkFields found plate text of the wrong length. An empty
					// message or empty plate leaves it as "" and shows the general fill_fields
					// text.
					if (mPlateText == null)  Common.showAlertSimple(AlertChatActivity.this
							, R.string.fill_plate,
							getSupportFragmentManager(), 0);
					else Common.showAlertSimple(AlertChatActivity.this
							, R.string.fill_fields,
							getSupportFragmentManager(), 0);
				}

				break;

			case R.id.a_country:
				// The isAdded check keeps a second tap from showing the same dialog fragment while
				// it is already added.
				if (!mDialogCountry.isAdded()) {
					mDialogCountry.show(getSupportFragmentManager(), "");
					mDialogCountry.setCancelable(true);
				}
				break;
			case R.id.a_plate:
				if (mPais != null) {
					if (!mDialogPlate.isAdded()) {
						mDialogPlate.show(getSupportFragmentManager(), "");
						mDialogPlate.setCancelable(true);
					}
				} else {
					Common.showAlertSimple(AlertChatActivity.this
							, R.string.nv_select_country,
							getSupportFragmentManager(), 0);
				}

				break;


			default:
				break;
		}
	}

	@Override
	public View.OnClickListener getClickListener(AlertDialog dialog) {
		View.OnClickListener retVal = null;
		switch (dialog.getRequestCode()) {
			case RQ_ALERT_OK:
				retVal = mAlertOkListener;
				break;
			// Only this request code is handed to the superclass; all others except RQ_ALERT_OK
			// get no listener.
			case 1234512345:
				retVal = super.getClickListener(dialog);
				break;
			default:
				break;
		}
		return retVal;
	}

	private View.OnClickListener mAlertOkListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The positive button closes the screen, and the negative one opens the share sheet
			// instead.
			switch (v.getId()) {
				case R.id.possitive:
					finish();
					break;
				case R.id.negative:
					share();
					break;
				default:
					break;
			}
		}
	};

	private void share() {
		// The flag is raised before the share intent starts, so onResume sees it on return.
		mShare = true;
		Functions.intentShare(this, null, "text/plain", LanguageLoader.getInstance().get(getString(R.string.s_share_title)),
				LanguageLoader.getInstance().get(getString(R.string.a_share)));
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (mShare) {
			mShare = false;
			finish();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar title is set again on each resume, through LanguageLoader.
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.a_chats)));
	}


	/**
	 * Loads the countries off the UI thread and hands them to mCountries on the UI thread. The
	 * country dialog adapter reads this list.
	 */
	private class LoadTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Filled only on the background thread and published in onPostExecute on the UI thread, so
		 * mCountries never points at a list that is still being filled.
		 */
		private final ArrayList<ObjetoFilter> mLoaded = new ArrayList<>();

		@Override
		protected Boolean doInBackground(Void... params) {
			UtilsLoader u = new UtilsLoader(mContext);
			mLoaded.addAll(u.getCountries());
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mCountries = mLoaded;
		}
	}

	/**
	 * Removes every EditText from the plate row, typed boxes and separator boxes alike, and keeps
	 * other children.
	 */
	private void resetBoxes() {
		ArrayList<String> positions = new ArrayList<>();
		int i;
		for (i = 0; i < mLinearPlate.getChildCount(); i++) {
			if (mLinearPlate.getChildAt(i) instanceof EditText) {
				positions.add(String.valueOf(i));
			}
		}
		// Indexes are removed from highest to lowest so each removal leaves the remaining lower
		// indexes valid; EditTexts at 1, 2 and 4 are removed as 4, then 2, then 1.
		if (positions.size() > 0) {
			for (i = positions.size(); i > 0; i--) {
				int j = Integer.parseInt(positions.get(i - 1));
				mLinearPlate.removeViewAt(j);
			}
		}
	}

	private AdapterView.OnItemClickListener mPaisItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long rowId) {
			ListView list = (ListView) parent;
			Country pais = (Country) list.getItemAtPosition(position);
			// The plate label is reset and old boxes are cleared, because a previous format may
			// not exist for the new country.
			mCountry.setText(pais.getCountryName());
			mPlate.setText(LanguageLoader.getInstance().get(getString(R.string.nv_plate_type)));
			mPais = pais;
			resetBoxes();
			// Simulates a tap on the plate field, so the format dialog follows the country choice
			// now that mPais is set.
			mPlate.performClick();
		}
	};

	private AdapterView.OnItemClickListener mPlateItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long rowId) {
			final ListView list = (ListView) parent;
			final Format format = (Format) list.getItemAtPosition(position);
			mMatric.setText(LanguageLoader.getInstance().get(getString(R.string.a_format)));
			mPlate.setText(format.getExample());
			mFormats = format.getBoxes();
			LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Typed boxes get a 1 px left margin, and separator boxes get the dimension-based
			// margin on both sides.
			paramsBox.setMargins(1, 0, 0, 0);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margin in pixels taken from the dimension resource.
			final int dp = (int) getResources().getDimension(R.dimen.test);
			params.setMargins(dp, 0, dp, 0);
			resetBoxes();
			// mIds must be counted before any box is built, since each builder compares its id
			// with mIds to decide between moving to the next box and finishing.
			prepareIds(format.getBoxes());
			int id = 0;
			// Ids start at 1 and are given only to N and L boxes, and separators (C) get none. For
			// N3, C "-", L2 the ids are 1 and 2: box 1 moves focus to id 2 after three digits, and
			// box 2 hides the keyboard after two letters.
			for (Box box : format.getBoxes()) {
				switch (box.getType()) {

					case "N":
						id++;
						addDigitBox(mLinearPlate, box.getLength(), paramsBox, id);
						break;
					case "L":
						id++;
						addLetterBox(mLinearPlate, box.getLength(), paramsBox, id);
						break;
					case "C":
						addOtherBox(mLinearPlate, box.getCharacter(), params);
						break;
					default:
						break;
				}
			}
			// Focuses the first child, scrolls to the bottom of the form and forces the soft
			// keyboard so typing can start at once.
			if (mLinearPlate != null && mLinearPlate.getChildCount() > 0 && mLinearPlate.getChildAt(0) != null) {
				mLinearPlate.getChildAt(0).requestFocus();
				mScroll.fullScroll(ScrollView.FOCUS_DOWN);
				InputMethodManager inputMethodManager =
						(InputMethodManager) AlertChatActivity.this.getSystemService(AlertChatActivity.this.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		}
	};

	private void prepareIds(ArrayList<Box> boxes) {
		mIds = 0;
		for (Box box : boxes) {
			// Counts the same types that the builder loop numbers, so the last typed box's id
			// equals mIds.
			if (box.getType().equals("L")) {mIds++;}
			else if (box.getType().equals("N")) {mIds++;}
		}
	}

	private void addDigitBox(LinearLayout lin, int length, LinearLayout.LayoutParams params, int id) {
		final EditText edit = new EditText(getApplicationContext());
		edit.setLayoutParams(params);
		edit.setPadding(0, 13, 0, 13);
		edit.setMaxLines(1);
		edit.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
		// Width in ems depends on length: 4 gives 3 ems, 1 gives 2 ems, and 2 or 3 keep their own
		// value.
		if (length > 3) edit.setEms(length - 1);
		else if (length == 1) edit.setEms(length + 1);
		else edit.setEms(length);
		edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		InputFilter[] fArray = new InputFilter[1];
		// The length filter caps input at the segment length, which is also the count that
		// triggers the focus jump below.
		fArray[0] = new InputFilter.LengthFilter(length);
		edit.setFilters(fArray);
		edit.setTextColor(ContextCompat.getColor(mContext, R.color.morado_medio));
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The view id is what lets the previous box reach this one through
		// mLinearPlate.findViewById(id + 1).
		edit.setId(id);
		// Every box except the last passes focus to the next id when full. The last box hides the
		// keyboard and moves focus to the message.
		if (id < mIds) {
			edit.setNextFocusDownId(id + 1);
			TextWatcher tw = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
				                          int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
				                              int count, int after) {
				}

				public void afterTextChanged(Editable editable) {
					if (editable.length() == length) {
						mLinearPlate.findViewById(id + 1).requestFocus();
					}
				}
			};
			edit.addTextChangedListener(tw);
		} else {
			TextWatcher tw = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
				                          int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
				                              int count, int after) {
				}

				public void afterTextChanged(Editable editable) {
					if (editable.length() == length) {
						Functions.hideKeyBoard(mContext, edit);
						mMessage.setFocusable(true);
						mMessage.requestFocus();
					}
				}
			};
			edit.addTextChangedListener(tw);
		}
		lin.addView(edit);
	}

	@SuppressLint("DefaultLocale")
	private void addLetterBox(LinearLayout lin, int length, LinearLayout.LayoutParams params, int id) {
		final EditText edit = new EditText(getApplicationContext());
		edit.setLayoutParams(params);
		edit.setPadding(0, 13, 0, 13);
		edit.setMaxLines(1);
		edit.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
		if (length > 3) edit.setEms(length - 1);
		else if (length == 1) edit.setEms(length + 1);
		else edit.setEms(length);
		edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		InputFilter[] fArray2 = new InputFilter[2];
		fArray2[0] = new InputFilter.LengthFilter(length);
		edit.setTextColor(ContextCompat.getColor(mContext, R.color.morado_medio));
		// Rejects a whole inserted chunk if any character in it is not a letter: returning ""
		// drops it, and returning null keeps it as typed.
		InputFilter alphaNumericFilter = new InputFilter() {
			@Override
			@SuppressLint("DefaultLocale")
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int k = start; k < end; k++) {
					if (!Character.isLetter(source.charAt(k))) {
						return "";
					}
				}
				return null;
			}
		};
		fArray2[1] = alphaNumericFilter;
		// The caps flag only asks the keyboard for capitals, so the watchers below still uppercase
		// any lower-case text that arrives.
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		edit.setFilters(fArray2);
		edit.setId(id);
		if (id < mIds) {
			edit.setNextFocusDownId(id + 1);
			TextWatcher tw = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
				                          int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
				                              int count, int after) {
				}

				public void afterTextChanged(Editable editable) {
					final EditText ed = (EditText) mLinearPlate.findViewById(id);
					String s = editable.toString();
					// setText re-enters this watcher, but the text is then already uppercase, so
					// the check stops a second rewrite. The cursor is moved back to the end after
					// the rewrite.
					if (!s.equals(s.toUpperCase())) {
						s = s.toUpperCase();
						ed.setText(s);
						ed.setSelection(ed.getText().length());
					}
					if (editable.length() == length) {
						mLinearPlate.findViewById(id + 1).requestFocus();
					}
				}
			};
			edit.addTextChangedListener(tw);
		} else {
			TextWatcher tw = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
				                          int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
				                              int count, int after) {
				}

				public void afterTextChanged(Editable editable) {
					final EditText ed = (EditText) mLinearPlate.findViewById(id);
					String s = editable.toString();
					if (!s.equals(s.toUpperCase())) {
						s = s.toUpperCase();
						ed.setText(s);
						ed.setSelection(ed.getText().length());
					}
					if (editable.length() == length) {
						Functions.hideKeyBoard(mContext, edit);
						mMessage.setFocusable(true);
						mMessage.requestFocus();
					}
				}
			};
			edit.addTextChangedListener(tw);
		}
		lin.addView(edit);
	}

	/**
	 * Shows a format's fixed characters in a disabled, transparent EditText. Because it is
	 * disabled, checkFields leaves its text out of the plate, while resetBoxes still removes it as
	 * an EditText.
	 */
	private void addOtherBox(LinearLayout lin, String chars, LinearLayout.LayoutParams params) {
		final EditText tv = new EditText(getApplicationContext());
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
		tv.setText(chars);
		tv.setEnabled(false);
		tv.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
		lin.addView(tv);
	}

	@Override
	public View.OnClickListener getClickListener(ListDialog dialog) {
		// The list dialogs get no button listener; selection is handled only through
		// getItemClickListener.
		return null;
	}

	@Override
	public BaseAdapter getAdapter(ListDialog dialog) {
		BaseAdapter retVal = null;
		switch (dialog.getRequestCode()) {
			case RQ_PLATE:
				// Dereferences mPais, which onClick guarantees is set before this dialog is shown.
				retVal = new AdapterListDialog(AlertChatActivity.this, Common.filter(AlertChatActivity.this,mPais.getIdCountry(),1,0), 3);
				break;
			case RQ_PAIS:
				retVal = new AdapterFilterList(AlertChatActivity.this,mCountries);
				break;
			default:
				break;
		}
		return retVal;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
		AdapterView.OnItemClickListener retVal = null;
		switch (dialog.getRequestCode()) {
			case RQ_PAIS:
				retVal = mPaisItemListener;
				break;
			case RQ_PLATE:
				retVal = mPlateItemListener;
				break;
			default:
				break;
		}
		return retVal;
	}

	/**
	 * Returns true only when the message is non-empty and the joined text of the enabled plate
	 * boxes is non-empty and exactly as long as the non-C segments together.
	 */
	private boolean checkFields() {
		boolean valid = false;
		mPlateText = "";
		if (!mMessage.getText().toString().isEmpty() && mFormats != null) {
			int lengthFormats = 0;
			// For N3, C "-", L2 the expected length is 5, so "123" plus "AB" is valid, while "12"
			// plus "AB" (4) sets mPlateText to null.
			for (Box box : mFormats) if (!box.getType().equals("C")) {lengthFormats += box.getLength();}
			// Child order gives the plate text in format order, and the disabled separator boxes
			// are skipped.
			for(int i=0; i<mLinearPlate.getChildCount();i++){
				if (mLinearPlate.getChildAt(i) instanceof EditText) {
					EditText edit = (EditText) mLinearPlate.getChildAt(i);
					if (edit.isEnabled()) {
						mPlateText += edit.getText().toString();
					}
				}
			}
			if (TextUtils.isEmpty(mPlateText)) {valid = false;}
			else if (mPlateText.length() == 0 || mPlateText.length() == lengthFormats) {valid = true;}
			else mPlateText = null;
		}
		return valid;
	}
}
