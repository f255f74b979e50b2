/*
 * Displays a campaign's redemption example: onCreate inflates the layout and has Glide load the
 * image URL from the "urlHowTo" intent extra into the image view, and onResume sets the translated
 * toolbar title each time the screen is shown.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

/**
 * Shows how a campaign is redeemed: the example image at the "urlHowTo" extra.
 */
public class HowToPointsActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_how_to_points);
		super.onCreate(savedInstanceState);

		ImageView image = (ImageView) findViewById(R.id.image_how);
		Glide.with(this).load(getIntent().getStringExtra("urlHowTo")).into(image);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.how_title)));
	}
}
