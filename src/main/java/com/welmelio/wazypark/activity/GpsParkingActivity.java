/*
 * Lists the saved GPS parking alarms, lets the user delete them, and allows adding a new one only
 * when GPS is on. Each onResume reloads the list through fillList, which also sets or clears the
 * "autoGPS" storage flag depending on whether any alarms exist. Tapping add checks the GPS
 * provider. If GPS is off, it shows a dialog that can't be dismissed without a button, and
 * getClickListener links that dialog's request code to the listener that opens the location
 * settings screen. Deleting an alarm cancels it in both helpers and then refreshes the list.
 */
package com.welmelio.wazypark.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterAlarms;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.util.AlarmEndHelper;
import com.welmelio.wazypark.util.AlarmHelper;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

//-------------------------------------------------------------------------------
public class GpsParkingActivity extends AbstractActivity
    implements View.OnClickListener, AlertDialog.OnClickListenerDialogFactory
//-------------------------------------------------------------------------------
{
	//---------------------------------------------------------------------------
	private AlarmHelper 		mAlarmHelper;
	//---------------------------------------------------------------------------
	private AlarmEndHelper 		mAlarmEndHelper;
	//---------------------------------------------------------------------------
    AlertDialog					mLocationDialog;
    //---------------------------------------------------------------------------
	private ArrayList<Alarm> 	mItems;
	//---------------------------------------------------------------------------
	private AdapterAlarms 		mAdapter;
	//---------------------------------------------------------------------------
	private ListView 			mList;
	//---------------------------------------------------------------------------
	private Button 				mAdd;
	//---------------------------------------------------------------------------
	TextView mTitle, mEmpty;
	//---------------------------------------------------------------------------
	private static final int RQ_ALERT_LOCATION               = 1;
	//---------------------------------------------------------------------------
	private static final int RQ_LOCATION_RESULT              = 2;
	//---------------------------------------------------------------------------
	private LocationManager mLocationManager;
	//---------------------------------------------------------------------------
	private View.OnClickListener mLocationListener = new View.OnClickListener()
	//---------------------------------------------------------------------------
	{
		@Override public void onClick(View arg0)
		{
			switch(arg0.getId())
			{
			case R.id.possitive:
				// This action string opens the system location settings screen, and the result
				// comes back under RQ_LOCATION_RESULT.
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivityForResult(intent, RQ_LOCATION_RESULT);
				break;
			}
		}
	};
	
    //---------------------------------------------------------------------------
    @Override protected void onCreate(Bundle savedInstanceState)
    //---------------------------------------------------------------------------
	{
		setContentView(R.layout.activity_gps_parking);
		super.onCreate(savedInstanceState);
		// The helpers and the location manager are built from mContext, which is inherited from
		// AbstractActivity.
		mAlarmHelper = new AlarmHelper(mContext);
		mAlarmEndHelper = new AlarmEndHelper(mContext);
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Only looks up views here; the list itself is filled in onResume, which runs after
        // onCreate and again on every return to this screen.
        initViews();
	}
	//---------------------------------------------------------------------------
	private void initViews() 
	{
		mList = (ListView) findViewById(R.id.list);
		mAdd = (Button)findViewById(R.id.add_hour);
		mEmpty = (TextView)findViewById(R.id.empty);
	}
	//---------------------------------------------------------------------------
	
	
	private void fillList()
	{
		// getAlarms may return null, which the check below treats the same as an empty list.
		mItems = mAlarmHelper.getAlarms();
		mAdapter = new AdapterAlarms(this, mItems);
		mList.setAdapter(mAdapter);
		// With no alarms, the empty label is shown and "autoGPS" is removed; with one or more, the
		// label is hidden and "autoGPS" is stored as 1.
		if(mItems==null || mItems.isEmpty())
		{
			mEmpty.setVisibility(View.VISIBLE);
			Common.getStorage(mContext).remove("autoGPS");
		}
		else
		{
			mEmpty.setVisibility(View.GONE);
			Common.getStorage(mContext).putInt("autoGPS", 1);
		}
	}
	
	//---------------------------------------------------------------------------
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	//---------------------------------------------------------------------------
	{
		switch (requestCode)
		{
		// Coming back from location settings needs no work here, because onResume refills the list
		// anyway; every other request code goes to the base class.
		case RQ_LOCATION_RESULT:

			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	//---------------------------------------------------------------------------
	@Override public void onClick(View view)
	//---------------------------------------------------------------------------
	{
		switch(view.getId())
		{
		case R.id.add_hour:
			checkGps();
			break;
		case R.id.alarm_delete:
			// The delete button's tag holds the row position as an Integer, which indexes mItems.
			// Both cancels must run before fillList, because fillList replaces mItems and the
			// index would no longer match.
			mAlarmHelper.cancelAlarm(mItems.get((Integer)view.getTag()));
			mAlarmEndHelper.cancelAlarm(mItems.get((Integer)view.getTag()));
			fillList();
			// The add button is enabled again once fewer than 7 alarms remain; for example,
			// deleting one of 7 leaves 6, which re-enables it.
			if(mAdapter.getCount() < 7)
				mAdd.setEnabled(true);
			break;
		}
		
	}
	
	
	private void checkGps()
	{
		// When the GPS provider is on, it goes straight to flow screen 16; otherwise it asks the
		// user to turn GPS on first.
		if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			FlowController.startActivity(this, 16, false, null, false);
		else
		{
			// The dialog carries RQ_ALERT_LOCATION so that getClickListener can give its buttons
			// mLocationListener; making it non-cancelable forces the user to choose a button.
			mLocationDialog = AlertDialog.get(getString(R.string.a_gps_off), RQ_ALERT_LOCATION, 1)
			.setPossitiveText(getString(R.string.s_title));
			mLocationDialog.setCancelable(false);
			mLocationDialog.show(getSupportFragmentManager(), "");
		}
	}
	
	//---------------------------------------------------------------------------
	@Override public View.OnClickListener getClickListener(AlertDialog dialog)
	//---------------------------------------------------------------------------
	{
		View.OnClickListener retVal = null;
		// Picks the listener for a dialog by the request code it was created with.
		switch(dialog.getRequestCode())
		{
		case RQ_ALERT_LOCATION:
			retVal = mLocationListener;
			break;
		// handled by the base activity
		case 1234512345:
			retVal = super.getClickListener(dialog);
			break;
		}
		// Any request code not listed above gets null.
		return retVal;
	}
	
	//---------------------------------------------------------------------------
	@Override protected void onResume()
	//---------------------------------------------------------------------------
	{
		super.onResume();
		// The list is reloaded on every resume so that alarms added on the next screen appear and
		// the "autoGPS" flag stays current.
		fillList();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The title is the string resource passed through LanguageLoader, which gives the text in
		// the loaded language.
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.menu_gps)));
	}
	
	//---------------------------------------------------------------------------
	@Override public int getGroup()
	//---------------------------------------------------------------------------
	{
		return 2;
	}
}
//-------------------------------------------------------------------------------
