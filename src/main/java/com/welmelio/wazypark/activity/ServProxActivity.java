/*
 * Shows a nearby-service screen configured by intent extras. A non-empty servTitle selects an
 * image and heading by servOpt; without it the heading shows the translated payment cards text.
 * The toolbar title follows the same rule in onResume, so it is reapplied each time the screen
 * returns. The code expects the launching intent to carry extras, since both methods read them
 * directly.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

public class ServProxActivity extends AbstractActivity {

  ImageView mImg;
  TextView mServTitle;

  /*
  * Activity life cycle
  */

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_serv_prox);
    super.onCreate(savedInstanceState);

    initViews();
  }

  /*
  * Private methods
  */

  private void initViews() {

    mServTitle = (TextView) findViewById(R.id.title_serv);

    if (!TextUtils.isEmpty(getIntent().getExtras().getString("servTitle"))) {
      mImg = (ImageView) findViewById(R.id.img_prox);

      // Only options 7, 8 and 9 set an image and heading; any other value leaves the layout as
      // inflated.
      switch (getIntent().getExtras().getInt("servOpt")) {
        case 7:
          mImg.setImageResource(R.drawable.img_prox_park);
          mServTitle.setText(LanguageLoader.getInstance().get(getString(R.string.park_prox_title)));
          break;
        case 8:
          mImg.setImageResource(R.drawable.img_prox_parking);
          mServTitle.setText(
              LanguageLoader.getInstance().get(getString(R.string.parking_prox_title)));
          break;
        case 9:
          mImg.setImageResource(R.drawable.img_prox_toll);
          mServTitle.setText(LanguageLoader.getInstance().get(getString(R.string.toll_prox_title)));
          break;
      }
    } else {
      mServTitle.setText(LanguageLoader.getInstance().get(getString(R.string.pay_cards)));
    }
  }

  @Override protected void onResume() {
    super.onResume();

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    // A non-empty servTitle is itself translated and used as the toolbar title.
    if (!TextUtils.isEmpty(getIntent().getExtras().getString("servTitle"))) {
      toolbar.setTitle(
          LanguageLoader.getInstance().get(getIntent().getExtras().getString("servTitle")));
    } else {
      toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.pay_cards)));
    }
  }
}
