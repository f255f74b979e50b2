/*
 * Shows one traffic penalty passed in the launching intent and lets the user appeal it by handing
 * off to a payment flow. initViews reads the "penalty" and "creditCards" extras and prepares one
 * reusable card-choice dialog. The appeal button picks a card from mCards: with zero or one card,
 * pay() runs at once; with several, the dialog is shown and pay() runs only after a row is tapped.
 * The dialog gets its adapter and item listener back from this activity through the
 * ListDialogFactory callbacks, keyed by RQ_CARDS, and mIdCard carries the chosen card from that
 * choice into pay().
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AlertDialog.OnClickListenerDialogFactory;
import com.welmelio.wazypark.fragment.dialog.HtmlDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog.ListDialogFactory;
import com.welmelio.wazypark.model.CreditCard;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.Penalty;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class PenaltyDetailActivity extends AbstractActivity implements
		OnClickListener, ListDialogFactory, OnClickListenerDialogFactory {
	/**
	 * Request code given to the card dialog; getAdapter and getItemClickListener switch on it to
	 * know they are serving that dialog.
	 */
	private static final int RQ_CARDS = 2;

	TextView mPlate;
	TextView mDate;
	TextView mCity;
	TextView mDateInf;
	TextView mExpedient;
	TextView mTerms;
	TextView mSub;
	TextView mPrice;
	ImageView mIcon;
	/**
	 * Stays null until a card is chosen, so with no cards pay() sends a null "idCard".
	 */
	private String mIdCard;
	private ListDialog mDialogCards;
	ArrayList<CreditCard> mCards;
	Penalty mPenalty;
	/**
	 * Handed to the card dialog by getItemClickListener; the row item is cast to CreditCard, which
	 * holds because getAdapter fills the list from mCards.
	 */
	private OnItemClickListener mCardItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			ListView list = (ListView) parent;
			CreditCard card = (CreditCard) list.getItemAtPosition(position);
			mIdCard = card.getId();
			pay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist while the base
		// class's onCreate runs.
		setContentView(R.layout.activity_penalty_detail);
		super.onCreate(savedInstanceState);
		initViews();
		Common.analytics(this, Events.EVENT_MULTAS_DETALLE_MULTA,
				new ArrayMap<String, String>());
	}

	private void initViews() {
		mIcon = (ImageView) findViewById(R.id.service_icon);
		mPlate = (TextView) findViewById(R.id.plate);
		mDate = (TextView) findViewById(R.id.date);
		mPrice = (TextView) findViewById(R.id.price);
		mCity = (TextView) findViewById(R.id.city);
		mDateInf = (TextView) findViewById(R.id.date_infraction);
		mExpedient = (TextView) findViewById(R.id.expedient);
		mTerms = (TextView) findViewById(R.id.terms);
		mTerms.setText(LanguageLoader.getInstance().get(this,
				R.string.service_terms));
		mSub = (TextView) findViewById(R.id.service_subtitle);
		mSub.setText(LanguageLoader.getInstance().get(this,
				R.string.penalty_subtitle_penalty));
		// If the extra is missing, the detail views keep their layout defaults and pay() later
		// returns without doing anything.
		mPenalty = (Penalty) getIntent().getExtras().getSerializable("penalty");
		if (mPenalty != null) {
			mPlate.setText(mPenalty.getPlate());
			mDate.setText(mPenalty.getDate());
			mPrice.setText(mPenalty.getPrice());
			mExpedient.setText("EXP. " + mPenalty.getExpedient());
			if (!TextUtils.isEmpty(mPenalty.getLocality())) {
				mCity.setVisibility(View.VISIBLE);
				// Locality "Getafe" with province "Madrid" shows "Getafe, Madrid"; a province
				// without a locality is not shown, because the whole view is hidden.
				if (!TextUtils.isEmpty(mPenalty.getProvince())) {
					mCity.setText(mPenalty.getLocality() + ", "
							+ mPenalty.getProvince());
				} else {
					mCity.setText(mPenalty.getLocality());
				}
			} else {
				mCity.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mPenalty.getDateInfraction())) {
				mDateInf.setVisibility(View.VISIBLE);
				mDateInf.setText(LanguageLoader.getInstance().get(
						getString(R.string.date_infraction))
						+ ": " + mPenalty.getDateInfraction());
			} else {
				mDateInf.setVisibility(View.GONE);
			}
		}
		// Unchecked cast; a null result is handled in onClick as "no cards".
		mCards = (ArrayList<CreditCard>) getIntent().getExtras().getSerializable("creditCards");
		// Built once and reused, so repeated taps on the appeal button never create a second
		// dialog instance.
		mDialogCards = ListDialog.get(getString(R.string.pay_cards), "",
				RQ_CARDS, 1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.terms:
			Bundle extras = new Bundle();
			extras.putString("url", LanguageLoader.getInstance().get(this,
					R.string.penalty_url_terms));
			extras.putString("titleWeb", LanguageLoader.getInstance().get(
					getString(R.string.s_terms)));
			FlowController.startActivity(this, 2, false, extras, false);
			break;

		case R.id.bt_include:
			HtmlDialog
					.get(LanguageLoader.getInstance().get(
							getString(R.string.include)),
							LanguageLoader.getInstance().get(
									getString(R.string.penalty_include)))
					.show(getSupportFragmentManager(), "");
			break;
		case R.id.bt_revoke:
			Common.analytics(this, Events.EVENT_MULTAS_RECURRIR,
					new ArrayMap<String, String>());
			// Zero cards pays with no card id, exactly one card is used directly, and two or more
			// show the dialog, with payment deferred to mCardItemListener.
			if (mCards == null || mCards.isEmpty()) {
				pay();
			} else if (mCards.size() == 1) {
				mIdCard = mCards.get(0).getId();
				pay();
			} else {
				// Keeps a fast double tap from adding the same dialog fragment twice, which the
				// fragment manager would reject.
				if (!mDialogCards.isVisible() && !mDialogCards.isAdded()) {
					mDialogCards.show(getSupportFragmentManager(), "");
					mDialogCards.setCancelable(true);
				}
			}
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

	private void pay() {
		if (mPenalty == null) {
			return;
		}
		// The shown text carries getPriceAppeal() in the localized template, while the "price"
		// extra below carries getPriceCent().
		String text = String.format(LanguageLoader.getInstance().get(
				getString(R.string.text_pay_penalty_android)), mPenalty
				.getPriceAppeal());
		Bundle extra = new Bundle();
		extra.putString("text", text);
		// The vehicle id is passed through unchanged from this activity's own intent.
		extra.putString("idVehicle", getIntent().getExtras().getString("idVehicle"));
		extra.putString("penalty", mPenalty.getPenalty());
		extra.putString("idCard", mIdCard);
		extra.putString("price", mPenalty.getPriceCent());
		extra.putString("product", LanguageLoader.getInstance().get(
				getString(R.string.gu_penalty)));
		extra.putInt("extraCase", 3);
		FlowController.startActivity(this, 34, false, extra, false);
	}

	@Override
	public OnClickListener getClickListener(ListDialog dialog) {
		// The card dialog reacts only to row clicks, so no button listener is supplied.
		return null;
	}

	@Override
	public BaseAdapter getAdapter(ListDialog dialog) {
		BaseAdapter retVal = null;
		switch (dialog.getRequestCode()) {
		case RQ_CARDS:
			ArrayList<ObjetoFilter> filters = new ArrayList<ObjetoFilter>();
			// addAll compiles only because CreditCard is an ObjetoFilter subtype, which lets the
			// shared AdapterListDialog render cards.
			filters.addAll(mCards);
			retVal = new AdapterListDialog(this, filters, 1);
			break;
		default:
			break;
		}
		return retVal;
	}

	@Override
	public OnItemClickListener getItemClickListener(ListDialog dialog) {
		OnItemClickListener retVal = null;
		switch (dialog.getRequestCode()) {
		case RQ_CARDS:
			retVal = mCardItemListener;
			break;
		default:
			break;
		}
		return retVal;
	}

	@Override
	public OnClickListener getClickListener(AlertDialog dialog) {
		OnClickListener retVal = null;
		switch (dialog.getRequestCode()) {
		// Only alert dialogs with this request code get the base class's listener; every other
		// alert gets null.
		case 1234512345:
			retVal = super.getClickListener(dialog);
			break;
		default:
			break;
		}
		return retVal;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set on every resume, not just once in onCreate.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(
				getString(R.string.gu_penalty)));
	}

}
