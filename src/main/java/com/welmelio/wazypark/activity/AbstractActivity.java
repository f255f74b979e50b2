/*
 * Base activity that the app's screens extend. onCreate fixes portrait orientation, registers the
 * activity with VirtualStackManager (finish unregisters it), loads the language, starts an
 * analytics session and configures the toolbar. onStop and onRestart end and restart that session.
 * onResume checks the server version at most once a day and listens for local "newNotification"
 * broadcasts until onPause. Each broadcast shows a dialog, and its positive button routes through
 * FlowController. Subclasses must call setContentView before super.onCreate for the toolbar to be
 * found.
 */
package com.welmelio.wazypark.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.pushwoosh.internal.PushManagerImpl;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Analytics;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.connection.response.RespVersion;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.VirtualStackManager;

import java.lang.ref.WeakReference;

public class AbstractActivity extends AppCompatActivity implements AlertDialog.OnClickListenerDialogFactory {
	
	/**
	 * Request code that marks the blocking update dialog.
	 */
	private static final int RQ_UPDATE = 50;
	
	protected FragmentActivity mContext;
	private AlertDialog mUpdateDialog;
	/**
	 * Handle returned by register; finish passes it back to unRegister.
	 */
	private WeakReference<Activity> mRef;
	TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		mRef = VirtualStackManager.get().register(this);
		
		mContext = this;
		
		loadLanguage();
		
		// Built once per activity and made non-cancelable, so the user cannot dismiss the update
		// prompt with back or an outside tap.
		mUpdateDialog = AlertDialog.get(this.getString(R.string.dialog_update), RQ_UPDATE, 0);
		mUpdateDialog.setCancelable(false);
		
		Analytics.getInstance().onStartSession(this);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)			
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		// On layouts without R.id.toolbar the toolbar is null, and
		// setContentInsetStartWithNavigation throws; the catch logs this, so such screens simply
		// get no toolbar.
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
			
			toolbar.setContentInsetStartWithNavigation(0);
			
			Common.applyFontForToolbarTitle(this, toolbar);
	        
	        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
		} catch (Exception e) {
			
			Common.logError(e.toString());
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void loadLanguage() {
		// The blocking initializeSync runs only the first time; later screens reuse the loaded
		// language, and onResume refreshes it.
		if (!LanguageLoader.getInstance().isInitialized()) {
			String pos = (String)Common.getValPrefs(this, "lenguaje", "es_ES", 3);
			LanguageLoader.getInstance().initializeSync(this, pos, R.raw.spanish);
		}
	}

	@Override
	public void finish() {
		// Unregistered before super.finish, so the stack manager stops tracking the activity as it
		// closes.
		VirtualStackManager.get().unRegister(mRef);
		super.finish();
		
		// Must follow super.finish to replace the default exit animation.
		overridePendingTransition(R.anim.slide_out, R.anim.slide2_out);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// This pairs with the register in onResume, so only the foreground activity reacts to push
		// broadcasts.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Milliseconds since the epoch; the default 0 makes the difference larger than 86,400,000
		// ms (one day), so a fresh install checks on its first resume.
		long lLastUpdate = (long) Common.getValPrefs(this, "last_update", 0L, 5);
		long lCurrent = System.currentTimeMillis();
		
		// check for a newer version at most once a day
		if (lCurrent-lLastUpdate > 24*60*60*1000) {
			RestConn conn = new RestConn();
			conn.makeConnAsync(this, "ConfigurationService/GetVersion" , false, null, RespVersion.class, new RestConn.ConnListener() {
				@Override
				public void onConnectionComplete(Object oRespuesta) {
					RespVersion rv = (RespVersion)oRespuesta;
					if (rv == null) return;
					// Numeric comparison, part by part; for example "4.0.10" sorts
					// after "4.0.2".
					if (rv.getVersion()!=null && Common.compareVersions(rv.getVersion(), "4.0.2")>0) {
						mUpdateDialog.show(getSupportFragmentManager(), "");
					} else {
						// The timestamp is stored only when no newer version is found, so while an
						// update exists the dialog returns on every resume.
						Common.putValPrefs(mContext, "last_update", System.currentTimeMillis(), 5);
					}
				}
			});	
		}
		String pos = (String)Common.getValPrefs(this, "lenguaje", "es_ES", 3);
		// This runs on every resume, so a language changed on another screen is picked up here.
		LanguageLoader.getInstance().initialize(mContext, pos, R.raw.spanish);
		
		try {
			PushManagerImpl.setBadgeNumber(getApplicationContext(), 0);
		} catch (Exception e) {
			Log.e("wazypark",e.toString());
		}
			
		LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter("newNotification"));
	}

	public int getGroup() {
		return 0;
	}
	
	public void back(View v) {
		finish();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Analytics.getInstance().onEndSession(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		Analytics.getInstance().onStartSession(this);
	}
	
	/**
	 * Request code that getClickListener maps to mPushListener.
	 */
	private static final int RQ_PUSH = 1234512345;
	private Bundle mPushExtras;
	
	private View.OnClickListener mPushListener = new View.OnClickListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.possitive:
				
				if(mPushExtras != null){
					// A missing extraNotif reads as 0 and goes to FlowController target 1 with the
					// push extras; -1 goes home; 2 fetches services first.
					if(mPushExtras.getInt("extraNotif", 0) != -1) {
						if (mPushExtras.getInt("extraNotif", 0) == 2) {
							// fetch the services before opening the screen that shows them
							final Bundle extra = new Bundle();
							extra.putInt("extraNotif", mPushExtras.getInt("extraNotif", 0));
							extra.putInt("extraClass", mPushExtras.getInt("extraClass", 0));
							RestConn conn = new RestConn();
							conn.makeConnAsync(AbstractActivity.this, "ServicesService/GetServices", true, null, RespServices.class, new RestConn.ConnListener() {
								@Override
								public void onConnectionComplete(Object oRespuesta) {
									RespServices rs = (RespServices)oRespuesta;
									extra.putSerializable("services", rs);
									// The group is finished and target 35 started only after the
									// services arrive, so the screen is opened with the response
									// already in its extras.
									VirtualStackManager.get().finishGroup(AbstractActivity.this);
									FlowController.startActivity(AbstractActivity.this, 35, true, extra, false, true);
								}
							});
							// This break leaves the switch, skipping the generic start below while
							// the request is pending.
							break;
						}
						FlowController.startActivity(AbstractActivity.this, 1, true, mPushExtras, false,false);
					} else {
						Common.eventHome(AbstractActivity.this);
						FlowController.startActivity(AbstractActivity.this, 35, true, null,true);
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	private boolean mHome = false;
	
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// setHome(true) suppresses push dialogs on this activity.
			if (!mHome) {
				// Kept in a field so the click listener reads the latest push; a second broadcast
				// before the tap replaces it.
				mPushExtras = intent.getExtras();
	
				if(mPushExtras != null){
					String title = mPushExtras.getString("extraTitle", "");
					String message = mPushExtras.getString("extraMensaje", "");
					
					final AlertDialog dialog = AlertDialog.get(title, message, RQ_PUSH, 1)
					.setPossitiveText(getString(R.string.see_more))
					.setNegativeText(getString(R.string.close));
					dialog.show(getSupportFragmentManager(), "");
				}
			}
		}
	};
	
	/**
	 * Only RQ_PUSH gets a listener; every other request code, the update dialog's included, gets
	 * null.
	 */
	@Override
	public View.OnClickListener getClickListener(AlertDialog dialog) {
		
		View.OnClickListener retVal = null;
		
		switch (dialog.getRequestCode()) {
		
		case RQ_PUSH:
			retVal = mPushListener;
			break;
			
		default:
			break;
		}
		
		return retVal ;
	}
	
	public void setHome(boolean home){
		mHome = home;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes the screen, not only home. ListFilterGasActivity goes through
		// onBackPressed and the rest call finish; super's result is still returned.
		if (this instanceof ListFilterGasActivity) {
			onBackPressed();
		}else{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
