/*
 * Shows offers for the sector chosen in a spinner near the coordinates given in the launching
 * intent, as either a list or a map. Each spinner selection sends an asynchronous GetOffers
 * request; a successful reply is stored in mItems and drawn in whichever mode the radio group has
 * checked. Switching the radio group redraws the stored mItems without a new request. mRequestSeq
 * is shared between the spinner callback and each reply so that only the reply to the latest
 * selection is used.
 */
package com.welmelio.wazypark.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterSectorsOportunista;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.RestConn.ConnListener;
import com.welmelio.wazypark.connection.response.RespListadoOportunista;
import com.welmelio.wazypark.fragment.OportunistaListFragment;
import com.welmelio.wazypark.fragment.OportunistaMapFragment;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.OfferListDetail;
import com.welmelio.wazypark.model.Sector;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class PointsNearActivity extends AbstractActivity {
	Spinner mSpinner;
	private ArrayList<OfferListDetail> mItems;
	private ArrayList<Sector> mSectorsList;
	private AlertDialog mLoadingDialog;
	private RadioGroup mRgSelector;
	/**
	 * Example: choosing sector A sends request 1 and then sector B sends request 2; if A's reply
	 * arrives later, its captured seq 1 differs from 2 and it is dropped.
	 */
	private int mRequestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_points_near);
		super.onCreate(savedInstanceState);
		initViews();
		Common.analytics(this,
				Events.EVENT_PUNTOS_OPORTUNISTA_DIRECCION,
				new ArrayMap<String, String>());
	}

	private void initViews() {
		// Used only by prepareMap; it cannot be cancelled and is closed by a timer.
		mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos, R.raw.gps);
		mLoadingDialog.setCancelable(false);
		mSpinner = (Spinner) findViewById(R.id.spinner2);
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int posicion, long id) {
				// Parameters go as strings in the order x, y, sector id; posicion indexes
				// mSectorsList, the same list given to the spinner adapter, so it maps to the
				// shown sector.
				ArrayList<String> params = new ArrayList<String>();
				params.add(String.valueOf(getIntent().getExtras().getFloat("coordX")));
				params.add(String.valueOf(getIntent().getExtras().getFloat("coordY")));
				params.add(String.valueOf(mSectorsList.get(posicion).getIdSector()));
				final int seq = ++mRequestSeq;
				RestConn conn = new RestConn();
				conn.makeConnAsync(PointsNearActivity.this,
						"ServicesService/GetOffers", true, params,
						RespListadoOportunista.class,
						new ConnListener() {
							@Override
							public void onConnectionComplete(Object response) {
								if (seq != mRequestSeq) {
									return;
								}
								RespListadoOportunista resp = (RespListadoOportunista) response;
								if (resp != null) {
									// Status 0 shows a connection error and 1 stores and draws the
									// offers; other statuses and a null reply are ignored.
									switch (resp.getStatus()) {
									case 0:
										Common.showAlertSimple(PointsNearActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(),0);
										break;
									case 1:
										mItems = resp.getOffers();
										// If neither button is checked, the offers are kept but
										// nothing is drawn until one is.
										switch (mRgSelector.getCheckedRadioButtonId()) {
										case R.id.rb_list:
											prepareList();
											break;
										case R.id.rb_map:
											prepareMap();
											break;

										default:
											break;
										}
										break;
									default:
										break;
									}
								}
							}
						});
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		UtilsLoader loader = new UtilsLoader(this);
		mSectorsList = loader.getSectors();
		mSpinner.setAdapter(new AdapterSectorsOportunista(this, 0, mSectorsList));
		mRgSelector = (RadioGroup) findViewById(R.id.rgSelector);
		mRgSelector.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				// Before the first successful reply, changing mode does nothing.
				if (mItems != null) {
					switch (checkedId) {
					case R.id.rb_list:
						prepareList();
						break;
					case R.id.rb_map:
						prepareMap();
						break;
					default:
						break;
					}
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * A new fragment replaces the container on every call; commitAllowingStateLoss lets this run
	 * from the network callback even after the activity state has been saved.
	 */
	private void prepareList() {
		// The sector spinner is shown only in list mode; prepareMap hides it.
		mSpinner.setVisibility(View.VISIBLE);
		OportunistaListFragment listFragment = new OportunistaListFragment();
		Bundle args = new Bundle();
		args.putSerializable("itemsList", mItems);
		listFragment.setArguments(args);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

		trans.replace(R.id.fragment_container, listFragment);
		trans.commitAllowingStateLoss();
	}

	private void prepareMap() {
		mSpinner.setVisibility(View.GONE);
		// The dialog stays up for a fixed 1500 ms whether or not the map is ready; dismiss is
		// wrapped because the window may already be gone by then.
		mLoadingDialog.show();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mLoadingDialog.dismiss();
				} catch (Exception e) {
					Common.logError(e.toString());
				}
			}
		}, 1500);
		// The map fragment receives the same "itemsList" argument as the list fragment, so both
		// render the same stored offers.
		OportunistaMapFragment mapFragment = new OportunistaMapFragment();
		Bundle args = new Bundle();
		args.putSerializable("itemsList", mItems);
		mapFragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left);
		transaction.replace(R.id.fragment_container, mapFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set on every resume, not just once in onCreate.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(
				getString(R.string.menu_points)));
	}
}
