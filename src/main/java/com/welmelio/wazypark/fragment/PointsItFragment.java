/*
 * Shows the points screen: it closes the drawer, sets up the activity toolbar and requests the
 * campaign list for the screen density. Once the list arrives, the user can switch between
 * personal and vehicle campaigns. The async reply fills mItemsP, mItemsV and mLang, and the radio
 * group listener reads them to build a PointsListFragment in the child container. mCase remembers
 * which tab was shown last and picks the slide direction of the next swap. Each toolbar button
 * logs an analytics event and hands navigation to FlowController.
 */
package com.welmelio.wazypark.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespListadoCampaign;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.Campaign;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Locale;

public class PointsItFragment extends Fragment implements View.OnClickListener {

	DrawerLayout mDrawerLayout;
	ImageButton mHome;
	/**
	 * Personal campaigns from the last successful reply; null until then, and passed as is to the
	 * list fragment.
	 */
	private ArrayList<Campaign> mItemsP;
	/**
	 * Vehicle campaigns from the last successful reply; null until then.
	 */
	private ArrayList<Campaign> mItemsV;
	RadioGroup mRgSel;
	RadioButton mMe, mVehicle;
	/**
	 * Tab last shown, 1 for personal and 2 for vehicle, starting at 2. prepareList reads it before
	 * the listener updates it, so the animation follows the tab being left.
	 */
	private int mCase=2;
	/**
	 * Normalized language code set by the reply listener and handed to each list fragment it
	 * builds.
	 */
	private String mLang;

	public PointsItFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_points_it, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Obtenemos el DrawerLayout
		mDrawerLayout = ((MainActivity) getActivity()).getDrawer();

		if(mDrawerLayout!=null) {
			//Cerramos
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();
			}
		}
		initViews(view);
		if (getActivity() != null) {
			// Locks the screen to portrait while it is shown.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		initViews(view);

		//ANALYTICS
		Common.analytics(getActivity(),Events.EVENT_PUNTOS_LISTADO_EMPRESA,new ArrayMap<String, String>());

	}


	private void initViews(View v){
		// toolbar
		((MainActivity) getActivity()).showToolBar();
		// The toolbar belongs to the activity, so the home and info buttons are shared views; this
		// fragment makes them visible and takes over their clicks.
		final Toolbar toolBar  = ((MainActivity) getActivity()).getToolBar();
		mHome = (ImageButton) toolBar.findViewById(R.id.home_bt);
		mHome.setOnClickListener(this);
		mHome.setVisibility(View.VISIBLE);
		final TextView title = (TextView) toolBar.findViewById(R.id.title) ;
		title.setText(LanguageLoader.getInstance().get(getString(R.string.menu_points)));
		final ImageButton info = (ImageButton) toolBar.findViewById(R.id.info_points);
		info.setVisibility(View.VISIBLE);
		info.setOnClickListener(this);

		//RADIO GROUP
		mRgSel = (RadioGroup) v.findViewById(R.id.rg_buttons);
		mMe = (RadioButton) v.findViewById(R.id.bt_pers);
		mMe.setText(LanguageLoader.getInstance().get(getString(R.string.points_for_me)));
		mVehicle = (RadioButton) v.findViewById(R.id.bt_veh);
		mVehicle.setText(LanguageLoader.getInstance().get(getString(R.string.points_for_car)));

		// Request parameters are a density tag followed by a fixed "0". For example, a 480 dpi
		// screen (DENSITY_XXHIGH) sends ["xxh", "0"]; xxxhigh also sends "xxh", and any unlisted
		// density falls back to "xh".
		final ArrayList<String> params = new ArrayList<>();
		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_XHIGH:
				params.add("xh");
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				params.add("xxh");
				break;
			case DisplayMetrics.DENSITY_HIGH:
				params.add("h");
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				params.add("m");
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				params.add("xxh");
				break;
			default:
				params.add("xh");
				break;
		}
		params.add("0");

		final RestConn conn = new RestConn();
		// The reply arrives in mConnListener; until then both lists and mLang are null.
		conn.makeConnAsync(
				getActivity(),
				"CampaignService/GetCampaigns",
				true,
				params,
				RespListadoCampaign.class,
				mConnListener
		);
		mRgSel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Swaps the list in the child container and recolours the pair so that the checked
				// button is white and the other is green.
				switch (checkedId){
					case R.id.bt_pers:
						mMe.setChecked(true);
						mMe.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
						mVehicle.setTextColor(ContextCompat.getColor(getActivity(),R.color.green));
						prepareList(mItemsP, mLang);
						mCase=1;
						break;
					case R.id.bt_veh:
						mMe.setTextColor(ContextCompat.getColor(getActivity(),R.color.green));
						mVehicle.setChecked(true);
						mVehicle.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
						prepareList(mItemsV, mLang);
						mCase=2;
						break;
				}

			}
		});

	}

	/**
	 * Builds a new list fragment for the given campaigns and replaces whatever is in
	 * fragment_container. It slides in from the right when mCase is 1 and from the left when mCase
	 * is 2; any other value commits with no animation.
	 */
	private void prepareList(ArrayList<Campaign> items, String lang) {
		final PointsListFragment listFragment = new PointsListFragment();
		final Bundle args = new Bundle();
		args.putSerializable("pointsList", items);
		args.putString("lenguaje", lang);
		listFragment.setArguments(args);

		// Uses the child manager so the list lives inside this fragment's own layout.
		final FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		if(mCase== 1) {
			trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(mCase== 2){
			trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		trans.replace(R.id.fragment_container, listFragment);
		trans.commit();
	}

	@Override
	public void onClick(View v) {

		// Each button logs its own event, then passes its own fixed code and flags to
		// FlowController.
		switch (v.getId()){
			case R.id.home_bt:
				Common.analytics(getActivity(),Events.EVENT_HOME_CLICK,new ArrayMap<String, String>());
				FlowController.startActivity(
						getActivity(),
						35,
						true,
						null,
						false
				);
				break;
			case R.id.info_points:
				Common.analytics(getActivity(),Events.EVENT_PUNTOS_INFO,new ArrayMap<String, String>());
				FlowController.startActivity(
						getActivity(),
						5,
						false,
						null,
						false
				);
				break;
		}

	}

	private RestConn.ConnListener mConnListener = new RestConn.ConnListener() {
		@Override
		public void onConnectionComplete(Object response) {

			final RespListadoCampaign resp = (RespListadoCampaign) response;
			// Nothing is drawn once the fragment has left its activity.
			if (resp != null && isAdded()) {

				// Only status 1 is handled; any other status leaves the screen with no lists.
				if (resp.getStatus() == 1) {
					// The language comes from the stored user when there is one, otherwise from
					// the device locale, for example en_US.
					final User user = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
					if (user == null) {
						mLang = Locale.getDefault().toString();
					} else {
						mLang = user.getLanguage();
					}

					if (TextUtils.isEmpty(mLang)) {
						mLang = "es_ES";
					}

					// Only these four codes pass unchanged; others are mapped by region. For
					// example, en_US becomes en_EN and eu_ES becomes es_ES.
					if (!mLang.equals("es_ES") && !mLang.equals("en_EN") && !mLang.equals("ca_ES") && !mLang.equals("it_IT")) {
						if (mLang.contains("_ES")) {
							mLang = "es_ES";
						} else {
							mLang = "en_EN";
						}
					}

					mItemsP = resp.getCampaignsP();
					mItemsV = resp.getCampaignsV();
					mRgSel.setVisibility(View.VISIBLE);
					mMe.setTextColor(ContextCompat.getColor(getActivity(),R.color.green));
					// Vehicle is the default tab. If this changes the group's selection, the
					// listener set in initViews builds the vehicle list.
					mVehicle.setChecked(true);
					mVehicle.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
				}
			}
		}
	};
}
