/*
 * Screen that shows the points description as HTML, translated through LanguageLoader. Its share
 * button first reports the share to the server without waiting for or reading the reply, then
 * hands the translated share text to Common.shareText.
 */
package com.welmelio.wazypark.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.util.Common;

public class AboutPointsActivity extends AbstractActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because the base class looks up
		// R.id.toolbar there; in the other order findViewById returns null and the toolbar setup
		// falls into its catch.
		setContentView(R.layout.activity_about_points);
		
		super.onCreate(savedInstanceState);
		
		TextView text =(TextView)findViewById(R.id.text);
		
		// API 24 added the flags overload and deprecated the one-argument form;
		// FROM_HTML_MODE_LEGACY keeps the older parsing behaviour.
		if(Build.VERSION.SDK_INT >= 24){
			
			text.setText(Html.fromHtml(LanguageLoader.getInstance().get(getString(R.string.points_descrip_android)),Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
		}else{
			
			text.setText(Html.fromHtml(LanguageLoader.getInstance().get(getString(R.string.points_descrip_android)))); // or for older api
		}
	}

	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.p_share:
				share();
				break;
		}
	}
	
	private void share(){
		RestConn conn = new RestConn();
		
		// The null response class and listener mean the server's answer is never read; this is
		// only a notification.
		conn.makeConnAsync(this, "PointsService/Share", false, null, null, null);
		
		Common.shareText(this, LanguageLoader.getInstance().get(this, R.string.s_share_text));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The title is translated again on every resume, after the base onResume has reinitialized
		// the language, so it follows the current setting.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.menu_points)));
	}

}
