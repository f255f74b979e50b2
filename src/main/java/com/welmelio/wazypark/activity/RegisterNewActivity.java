/*
 * Shows the sign-up entry screen: a bottom bar with register and login buttons over a fragment
 * container that starts with RegisterNewFragment. Each button hides the bar and slides in the mail
 * registration or login fragment, recording the choice in mOption. Back undoes that choice by
 * restoring a fresh start fragment and the bar. It only leaves the activity once mOption is back
 * at 0.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.LoginNewFragment;
import com.welmelio.wazypark.fragment.RegisterMailNewFragment;
import com.welmelio.wazypark.fragment.RegisterNewFragment;

@SuppressWarnings("ALL")
public class RegisterNewActivity extends AbstractActivity
    implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

  Button mRegister, mLogin;
  LinearLayout mLinButtons;
  private AbstractActivity mContext;

  /**
   * 0 for the start fragment, 1 for mail registration and 2 for login; onBackPressed reads it to
   * decide whether back stays on this screen.
   */
  int mOption = 0;

  /*
  * Activity life cycle
  */

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_register_new);

    mContext = this;

    mLinButtons = (LinearLayout) findViewById(R.id.lin_buttons_bottom);

    mRegister = (Button) findViewById(R.id.o_register);
    mLogin = (Button) findViewById(R.id.o_login);

    mRegister.setOnClickListener(this);
    mLogin.setOnClickListener(this);

    // Fragments are only added when the layout has the container.
    if (findViewById(R.id.fragment_container) != null) {


      // After recreation the fragment manager restores the fragment already added, so adding
      // another would stack a duplicate. The button listeners above are still set before
      // returning.
      if (savedInstanceState != null) {
        return;
      }

      Fragment fragment = new RegisterNewFragment();

      // The start fragment receives the intent extras as its arguments.
      fragment.setArguments(getIntent().getExtras());

      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_container, fragment)
          .commit();
    }
  }

  /*
  * Click events
  */

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.r_terms:
        Bundle extras = new Bundle();
        // Opens the terms page through FlowController, passing the translated URL and page title
        // as extras.
        extras.putString("url", LanguageLoader.getInstance().get(mContext, R.string.splash_url_terms));
        extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
        FlowController.startActivity(this, 2, false, extras, false);
        break;
      case R.id.o_register:

        // The button bar is hidden while a form fragment is shown and made visible again in
        // onBackPressed.
        if (mLinButtons != null) {
          mLinButtons.setVisibility(View.GONE);
        }

        mOption = 1;
        Fragment regFragment = new RegisterMailNewFragment();
        FragmentTransaction transR = getSupportFragmentManager().beginTransaction();
        transR.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transR.replace(R.id.fragment_container, regFragment);
        transR.commit();
        break;
      case R.id.o_login:

        if (mLinButtons != null) {
          mLinButtons.setVisibility(View.GONE);
        }

        mOption = 2;
        Fragment loginFragment = new LoginNewFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        trans.replace(R.id.fragment_container, loginFragment);
        trans.commit();
        break;
    }
  }

  @Override public int getGroup() {
    return 1;
  }

  /*
  * Overrided methods
  */

  @Override public void onBackPressed() {
    // Example: after tapping login, mOption is 2. Back then swaps in a new start fragment sliding
    // from the left and resets mOption to 0, and a second back reaches the default handling.
    if (mOption == 1 || mOption == 2) {
      mOption = 0;

      Fragment loginFragment = new RegisterNewFragment();
      FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
      trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      trans.replace(R.id.fragment_container, loginFragment);
      trans.commit();

      if (mLinButtons != null) {
        mLinButtons.setVisibility(View.VISIBLE);
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
  }
}
