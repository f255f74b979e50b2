/*
 * Shows a translated HTML text about the GPS feature, and a next button that moves on to adding a
 * vehicle through Common.goToAddVehicle.
 */
package com.welmelio.wazypark.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.util.Common;

public class GpsInfoActivity extends AbstractActivity {
	
	TextView mTitle;
	
	TextView mText;
	Button mNext;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info_gps);
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews(){
		mText = (TextView) findViewById(R.id.text);
		String aux = LanguageLoader.getInstance().get(getString(R.string.gps_descrip_android));
		// From API 24 on, fromHtml takes a mode flag; FROM_HTML_MODE_LEGACY matches the
		// one-argument call used on older versions.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			mText.setText(Html.fromHtml(aux, Html.FROM_HTML_MODE_LEGACY));
		} else {
			mText.setText(Html.fromHtml(aux));
		}
		mNext = (Button) findViewById(R.id.b_next);
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.goToAddVehicle(GpsInfoActivity.this);
			}
		});
	}

	@Override
	public int getGroup() {
		return 2;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The toolbar title is translated and set on each resume rather than once in onCreate.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.menu_gps)));
	}
}
