/*
 * Lists nearby offers for a position given in the arguments, filtered by a sector chosen in a
 * spinner, and shows them either as a list or on a map. Each sector selection sends a GetOffers
 * request with latitude, longitude and sector id, and a successful reply stores the offers in
 * mItems. The radio group picks which child view shows mItems, both on each reply and when the
 * user toggles it. The map path also shows a non-cancelable loading dialog for a fixed 1.5
 * seconds.
 */
package com.welmelio.wazypark.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterSectorsOportunista;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespListadoOportunista;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.OfferListDetail;
import com.welmelio.wazypark.model.Sector;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class PointsNearFragment extends Fragment {

	/**
	 * coordX is read into mLatitude and coordY into mLongitude.
	 */
	private static final String ARG_COORD_X = "coordX";
	private static final String ARG_COORD_Y = "coordY";

	private float mLatitude;
	private float mLongitude;
	private RelativeLayout mRelFilter;
	private RadioGroup mRgSelector;
	private ArrayList<Sector> mSectorsList;
	/**
	 * Offers from the latest successful reply; null until the first one, and while null the toggle
	 * draws nothing.
	 */
	private ArrayList<OfferListDetail> mItems;

	Spinner mSpinner;
	private AlertDialog mLoadingDialog;

	public PointsNearFragment() {
		// Required empty public constructor
	}

	public static PointsNearFragment newInstance(float coordX, float coordY) {

		final PointsNearFragment fragment = new PointsNearFragment();
		final Bundle args = new Bundle();
		args.putFloat(ARG_COORD_X, coordX);
		args.putFloat(ARG_COORD_Y, coordY);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mLatitude = getArguments().getFloat(ARG_COORD_X);
			mLongitude = getArguments().getFloat(ARG_COORD_Y);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		//ANALYTICS
		Common.analytics(getActivity(),Events.EVENT_PUNTOS_OPORTUNISTA_YO,new ArrayMap<String, String>());

		final View v = inflater.inflate(R.layout.fragment_points_near, container, false);
		mRelFilter = (RelativeLayout) v.findViewById(R.id.rel_filter);
		mSpinner = (Spinner) v.findViewById(R.id.spinner2);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

				final ArrayList<String> params = new ArrayList<>();
				params.add(String.valueOf(mLatitude));
				params.add(String.valueOf(mLongitude));
				// position indexes mSectorsList, the same list the spinner adapter is built from,
				// so the two stay aligned. For example, choosing the third row sends the id of
				// mSectorsList.get(2).
				params.add(String.valueOf(mSectorsList.get(position).getIdSector()));

				final RestConn conn = new RestConn();
				conn.makeConnAsync(
						getActivity(),
						"ServicesService/GetOffers",
						true,
						params,
						RespListadoOportunista.class,
						new RestConn.ConnListener() {
							@Override
							public void onConnectionComplete(Object response) {

								final RespListadoOportunista resp = (RespListadoOportunista) response;

								// Nothing is drawn once the fragment has left its activity.
								if (resp != null && isAdded()) {
									// Status 0 shows a connection alert, 1 stores the offers and
									// redraws the current view, and any other status is ignored.
									switch (resp.getStatus()) {
										case 0:
											Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle,
													getChildFragmentManager(), 0);
											break;
										case 1:
											mItems = resp.getOffers();
											// mRgSelector is read when the reply arrives, so the
											// view drawn matches the toggle at that moment; with
											// no button checked, nothing is drawn.
											switch (mRgSelector.getCheckedRadioButtonId()) {
												case R.id.rb_list:
													prepareList();
													break;
												case R.id.rb_map:
													prepareMap();
													break;
											}
											break;
										default:
									}
								}
							}
						});
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		final UtilsLoader loader = new UtilsLoader(getActivity());
		mSectorsList = loader.getSectors();
		// Once the adapter is set, the spinner reports its first selection, which sends the first
		// request.
		mSpinner.setAdapter(new AdapterSectorsOportunista(getActivity(), 0, mSectorsList));


		mRgSelector = (RadioGroup) v.findViewById(R.id.rgSelector);
		mRgSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (mItems != null) {
					switch (checkedId) {
						case R.id.rb_list:
							prepareList();
							break;
						case R.id.rb_map:
							prepareMap();
							break;
					}
				}
			}
		});

		// Created once here and reused by every prepareMap call.
		mLoadingDialog = LoadingDialog.get(
				getActivity(),
				R.string.getting_pos,
				R.raw.gps
		);

		mLoadingDialog.setCancelable(false);

		return v;

	}

	/**
	 * Replaces the child of fragment_container_f through the parent fragment manager and shows the
	 * sector filter. commitAllowingStateLoss lets the swap go through even after state has been
	 * saved.
	 */
	private void prepareList() {
		final OportunistaListFragment listFragment = new OportunistaListFragment();
		final Bundle args = new Bundle();
		args.putSerializable("itemsList", mItems);
		listFragment.setArguments(args);
		final FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		trans.replace(R.id.fragment_container_f, listFragment);
		mRelFilter.setVisibility(View.VISIBLE);
		trans.commitAllowingStateLoss();
	}

	private void prepareMap() {

		// The dialog stays up for 1500 ms regardless of the map's progress. The delayed dismiss is
		// wrapped so that a failure, for example after the window has gone, is only logged.
		mLoadingDialog.show();
		Handler handler = new Handler();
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

		final OportunistaMapFragment mapFragment = new OportunistaMapFragment();
		final Bundle args = new Bundle();
		args.putSerializable("itemsList", mItems);
		mapFragment.setArguments(args);
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		// The filter is hidden while the map is shown, and prepareList shows it again.
		mRelFilter.setVisibility((View.GONE));
		transaction.replace(R.id.fragment_container_f, mapFragment);
		transaction.commitAllowingStateLoss();

	}

}
