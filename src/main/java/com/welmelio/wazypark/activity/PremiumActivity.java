/*
 * Hosts either a sell or an order fragment, chosen by the "option" extra, and lets the user search
 * an address to move that fragment's map. The search menu item opens a text dialog; its positive
 * button calls makeSearch, which geocodes up to seven matches. Several matches are stored in
 * mDirections and shown in a list dialog that asks this activity for its adapter and item listener
 * by RQ_ADDRESS. A single match or a picked row is turned into a LatLng and passed by
 * workWithLocation to the current fragment's moveMap.
 */
package com.welmelio.wazypark.activity;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListAddressDialog;
import com.welmelio.wazypark.fragment.PremiumOrderFragment;
import com.welmelio.wazypark.fragment.PremiumSellFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.InputTextDialog;
import com.welmelio.wazypark.fragment.dialog.InputTextDialog.OnClickListenerDialogFactory;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog.ListDialogFactory;
import com.welmelio.wazypark.util.Common;

import java.io.IOException;
import java.util.List;

public class PremiumActivity extends AbstractActivity implements
		OnClickListenerDialogFactory, ListDialogFactory {
	/**
	 * Request code that lets getAdapter and getItemClickListener recognise the address dialog.
	 */
	private static final int RQ_ADDRESS = 1;

	/**
	 * Results of the last search with more than one match; getAdapter reads it when the dialog
	 * builds its list.
	 */
	private List<Address> mDirections;
	private ListDialog mDialogAddress;
	private OnItemClickListener mAddressItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView list = (ListView) parent;
			Address address = (Address) list.getItemAtPosition(position);
			// Coordinates are narrowed to float before building the LatLng, which keeps roughly
			// seven significant digits.
			LatLng pos = new LatLng((float) address.getLatitude(),
					(float) address.getLongitude());
			workWithLocation(pos);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		// A zero inset places the title right after the up arrow.
		toolbar.setContentInsetStartWithNavigation(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Let the layout extend behind the status bar
			getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		// Option 1 opens the sell screen; any other value, or no extras at all, opens the order
		// screen.
		if (getIntent().getExtras()!=null && getIntent().getExtras().getInt("option", 0)==1) {
			prepareSell();
			getSupportActionBar().setTitle(LanguageLoader.getInstance().get(
					getString(R.string.premium_sell_title)));
		}else {
			prepareOrder();
			getSupportActionBar().setTitle(LanguageLoader.getInstance().get(
					getString(R.string.premium_order_title)));
		}

		Common.applyFontForToolbarTitle(this, toolbar);
		// Built once and reused by every search, so makeSearch only has to refresh mDirections
		// before showing it.
		mDialogAddress = ListDialog.get(LanguageLoader.getInstance().get(this, R.string.search),
				null, RQ_ADDRESS, 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the search item is handled here; everything else, including the up arrow, goes to
		// the base class.
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.search:
			InputTextDialog inputDialog = InputTextDialog.get(LanguageLoader.getInstance()
					.get(this, R.string.a_address_hint), "");
			inputDialog.show(getSupportFragmentManager(), "");
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	private void prepareOrder() {
		PremiumOrderFragment orderFragment = new PremiumOrderFragment();
		Bundle args = new Bundle();
		// Both fragments receive "myPosition" under the same key, unchanged from the intent (null
		// when the intent has no extras).
		args.putParcelable("myPosition", getIntent().getParcelableExtra("myPosition"));
		orderFragment.setArguments(args);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.container, orderFragment);
		trans.commit();
	}

	private void prepareSell() {
		PremiumSellFragment sellFragment = new PremiumSellFragment();
		Bundle args = new Bundle();
		// Extras are read directly here, which is reached only after onCreate has checked that
		// they are non-null.
		args.putParcelable("myPosition", getIntent().getExtras()
				.getParcelable("myPosition"));
		sellFragment.setArguments(args);
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.container, sellFragment);
		trans.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return true;
	}
	
	@Override
	public OnClickListener getClickListener(final InputTextDialog dialog) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the positive button starts a search; other buttons do nothing here.
				switch (v.getId()) {
				case R.id.possitive:
					makeSearch(dialog.getText());
					break;

				default:
					break;
				}
			}
		};
	}
	
	@Override
	public OnClickListener getClickListener(ListDialog dialog) {
		// The address dialog reacts only to row clicks, so no button listener is supplied.
		return null;
	}

	@Override
	public BaseAdapter getAdapter(ListDialog dialog) {
		BaseAdapter retVal = null;
		switch (dialog.getRequestCode()) {
		case RQ_ADDRESS:
			retVal = new AdapterListAddressDialog(this, mDirections);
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
		case RQ_ADDRESS:
			retVal = mAddressItemListener;
			break;

		default:
			break;
		}
		return retVal;
	}

	private void workWithLocation(LatLng pos){
		// The container holds whichever fragment onCreate chose; anything that is not the order
		// fragment is treated as the sell fragment.
		Fragment currentFragment = getSupportFragmentManager().
				findFragmentById(R.id.container);
		if (currentFragment instanceof PremiumOrderFragment) {
			((PremiumOrderFragment)currentFragment).moveMap(pos);
		}else {
			((PremiumSellFragment)currentFragment).moveMap(pos);
		}
	}
	
	private void makeSearch(String text) {
		// getFromLocationName runs synchronously, so the search completes on the calling thread
		// before the dialog or map reacts.
		Geocoder geocoder = new Geocoder(this);
		try {
			// With at most seven results, two to seven open the list, exactly one moves the map
			// directly, and zero or a null list shows an error alert.
			List<Address> list = geocoder.getFromLocationName(text, 7);
			if (list != null) {
				if (list.size() > 1) {
					mDirections = list;
					// mDirections is set before showing so the adapter built for the dialog sees
					// the new results; the isAdded check keeps a second search from adding the
					// same fragment twice.
					if (!mDialogAddress.isAdded()) {
						mDialogAddress.show(getSupportFragmentManager(), "");
					}
				} else if (!list.isEmpty()) {
					workWithLocation(new LatLng((float) list
							.get(0).getLatitude(), (float) list
							.get(0).getLongitude()));
				} else {
					AlertDialog.get(
							LanguageLoader.getInstance().get(this, R.string.error_search), 0,
							0).show(getSupportFragmentManager(), "");
				}
			} else {
				AlertDialog.get(LanguageLoader.getInstance().get(this, R.string.error_search), 0,
						0).show(getSupportFragmentManager(), "");
			}
		} catch (IOException e) {
			// A geocoder I/O failure is only printed, and no alert is shown to the user.
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception is logged with a fixed message, and the search ends without
			// feedback.
			Common.logError("Error","Error dismissing dialog");
		}
	}


}
