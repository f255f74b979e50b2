/*
 * Shows one list of campaigns in a RecyclerView, built from the serialized list in its arguments.
 * The display language is worked out from the stored user or the device locale, using the same
 * mapping the parent uses. A click opens the campaign detail for signed-in users, or another
 * screen for guests, through FlowController.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterCampaignsList;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.Campaign;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.Locale;

public class PointsListFragment extends Fragment {

	/**
	 * Same key PointsItFragment writes directly when it builds this fragment.
	 */
	private static final String ARG_ITEMS = "pointsList";
	AdapterCampaignsList mAdapter;
	private ArrayList<Campaign> mItems;

	public PointsListFragment() {
	}

	/**
	 * Sets only the list; the language is not passed and is worked out again in onCreateView.
	 */
	public static PointsListFragment newInstance(ArrayList<Campaign> param1) {
		PointsListFragment fragment = new PointsListFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_ITEMS, param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Stays null when no arguments are set, and the adapter then receives null.
			mItems = (ArrayList<Campaign>) getArguments().getSerializable(ARG_ITEMS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.fragment_campaign_list, container, false);
		final RecyclerView rec = (RecyclerView) v.findViewById(R.id.RecView);
		rec.setHasFixedSize(true);
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		rec.setLayoutManager(mLayoutManager);
		String lang;
		// The stored user is read once; whether it exists decides both the language source and the
		// click behaviour below.
		final User mUser = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
		if (mUser == null) {
			lang = Locale.getDefault().toString();
		} else {
			lang = mUser.getLanguage();
		}

		if (TextUtils.isEmpty(lang)) {
			lang = "es_ES";
		}

		// Same mapping as the parent: es_ES, en_EN, ca_ES and it_IT pass, any other code
		// containing _ES becomes es_ES, and the rest become en_EN.
		if (!lang.equals("es_ES") && !lang.equals("en_EN") && !lang.equals("ca_ES") && !lang.equals("it_IT")) {
			if (lang.contains("_ES")) {
				lang = "es_ES";
			} else {
				lang = "en_EN";
			}
		}

		mAdapter = new AdapterCampaignsList(getActivity(), mItems, lang);

		mAdapter.setOnItemClickListener(new AdapterCampaignsList.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Signed-in users open the detail only for campaigns whose pending value is 0; a
				// tap on any other campaign does nothing. Guests are sent to a screen titled with
				// the points menu text instead.
				if (mUser != null) {
					final Campaign item = mItems.get(position);
					if(item.getPending() == 0) {
						final Bundle extras = new Bundle();
						extras.putSerializable("extra_campaign", item);
						final ArrayMap<String, String> params = new ArrayMap<>();
						params.put("nameCampaign", item.getName());
						Common.analytics(getActivity(),Events.EVENT_PUNTOS_DETALLE_PROMO,params);
						FlowController.startActivity(
								getActivity(),
								8,
								false,
								extras,
								false
						);
					}
				}else{
					final Bundle extras = new Bundle();
					extras.putString("extraTitle", LanguageLoader.getInstance().get(getString(R.string.menu_points)));
					FlowController.startActivity(
							getActivity(),
							4,
							false,
							extras,
							false
					);
				}
			}
		});

		rec.setAdapter(mAdapter);
		// This vertical manager replaces the one set above before the list is laid out.
		rec.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		return v;
	}

}
