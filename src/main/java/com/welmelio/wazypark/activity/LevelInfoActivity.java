/*
 * Lists the ranking levels. The layout is set before the base onCreate, and then a ListView is
 * filled through AdapterLevels with the levels UtilsLoader supplies. Each resume sets the toolbar
 * title to the localized ranking text.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterLevels;
import com.welmelio.wazypark.util.UtilsLoader;

public class LevelInfoActivity extends AbstractActivity
{
	ListView mList;
	AdapterLevels mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_info_level);
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		mList = (ListView) findViewById(R.id.list);
		// The adapter gets the level list once, at creation, and is not refreshed on resume.
		UtilsLoader u = new UtilsLoader(this);
		mAdapter = new AdapterLevels(this, u.getLevels());
		mList.setAdapter(mAdapter);
	}

    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.menu_ranking)));
    }
}
