/*
 * Shows the glove-box explanation as formatted text: onCreate fetches the translated HTML string
 * through LanguageLoader and renders it into the text view, and onResume sets the translated
 * toolbar title again whenever the screen returns.
 */
package com.welmelio.wazypark.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

/**
 * Explains what the glove box keeps.
 */
public class InfoGuanteraActivity extends AbstractActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info_guantera);
		super.onCreate(savedInstanceState);

		TextView text = (TextView) findViewById(R.id.text);
		String aux = LanguageLoader.getInstance().get(getString(R.string.guantera_descrip_android));
		// From Android N, fromHtml takes a mode flag; legacy mode matches the one-argument call
		// used on older releases, whose deprecation warning the annotation hides.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			text.setText(Html.fromHtml(aux, Html.FROM_HTML_MODE_LEGACY));
		} else {
			text.setText(Html.fromHtml(aux));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.menu_guantera)));
	}
}
