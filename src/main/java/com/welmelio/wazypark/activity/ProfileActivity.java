/*
 * Hosts the profile screen: a bottom navigation bar whose five tabs each swap a profile fragment
 * into the content area. Selecting a tab, by touch or through performClick from initViews and the
 * show methods, runs one listener. That listener picks the fragment and a color, animates the bar
 * background from the last color, and slides the fragment in from the side that matches the tab
 * direction. Intent extras read in onCreate set the registration, foreign and fill flags that the
 * account and cars fragments receive and that decide back behavior; onDestroy clears them.
 */
package com.welmelio.wazypark.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.fragment.ProfileCarsFragment;
import com.welmelio.wazypark.fragment.ProfileDataFragment;
import com.welmelio.wazypark.fragment.ProfileInsFragment;
import com.welmelio.wazypark.fragment.ProfileMyAccountFragment;
import com.welmelio.wazypark.fragment.ProfilePayFragment;
import com.welmelio.wazypark.util.Common;

@SuppressWarnings("ALL")
public class ProfileActivity extends AbstractActivity {
  private BottomNavigationView mNavigation;
  /**
   * Index of the shown tab, 0 to 4; it is -1 until the first selection, so any first tab counts as
   * a change.
   */
  private int mSelected = -1;
  /**
   * Current bar color, updated on every animation frame so the next animation starts where the
   * last one stopped.
   */
  private int mColorFrom;
  private boolean mRegMode = false;
  private boolean mForeign = false;
  private boolean mGuantera = false;

  /*
  * Interfaces
  */

  private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
      new BottomNavigationView.OnNavigationItemSelectedListener() {
        // Each tab maps to an index in bar order, a color and a new fragment. An id not listed
        // keeps index 0, color 0 and no fragment.
        @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
          int colorTo = 0;
          int option = 0;

          Fragment fragment = null;
          switch (item.getItemId()) {
            case R.id.profile_user:
              option = 0;
              colorTo = ContextCompat.getColor(ProfileActivity.this, R.color.profile_1);
              fragment = ProfileMyAccountFragment.newInstance(mGuantera);
              break;
            case R.id.profile_data:
              option = 1;
              colorTo = ContextCompat.getColor(ProfileActivity.this, R.color.profile_2);
              fragment = new ProfileDataFragment();
              break;
            case R.id.profile_car:
              option = 2;
              colorTo = ContextCompat.getColor(ProfileActivity.this, R.color.profile_3);
              fragment = ProfileCarsFragment.newInstance(mRegMode, mForeign);
              break;
            case R.id.profile_ins:
              option = 3;
              colorTo = ContextCompat.getColor(ProfileActivity.this, R.color.profile_4);
              fragment = new ProfileInsFragment();
              break;
            case R.id.profile_pay:
              option = 4;
              colorTo = ContextCompat.getColor(ProfileActivity.this, R.color.profile_5);
              fragment = new ProfilePayFragment();

              // Reads the stored country, defaulting to ES; any other country puts the pay
              // fragment in foreign mode.
              if (!Common.getValPrefs(mContext, "country", "ES", 3).equals("ES")) {
                ((ProfilePayFragment) fragment).setForeignMode(true);
              }

              break;
          }

          // Reselecting the shown tab does nothing, yet true is still returned so the item stays
          // selected.
          if (option != mSelected) {
            boolean greater = true;
            // Sets the slide direction: moving from tab 3 to tab 1 gives greater false, so the new
            // fragment enters from the left. The first selection, compared against -1, always
            // enters from the right.
            if (option < mSelected) {
              greater = false;
            }
            mSelected = option;

            // Animates the bar over 250 ms from mColorFrom to the tab's color, blending the
            // channels through ArgbEvaluator.
            ValueAnimator colorAnimation =
                ValueAnimator.ofObject(new ArgbEvaluator(), mColorFrom, colorTo);
            colorAnimation.setDuration(250); // milliseconds
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
              @Override public void onAnimationUpdate(ValueAnimator animator) {
                mNavigation.setBackgroundColor((int) animator.getAnimatedValue());
                mColorFrom = (int) animator.getAnimatedValue();
              }
            });
            colorAnimation.start();

            if (fragment != null) {
              prepareFragment(fragment, greater);
            }
          }
          return true;
        }
      };

  /*
  * Activity life cycle
  */

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before the base onCreate runs, so the views exist by then.
    setContentView(R.layout.activity_profile);
    super.onCreate(savedInstanceState);

    // Flags stay false when the intent has no extras. They must be read before initViews, which
    // opens the first tab with them.
    if (getIntent().getExtras() != null) {
      mRegMode = getIntent().getExtras().getBoolean("regMode", false);
      mForeign = getIntent().getExtras().getBoolean("foreign", false);
      mGuantera = getIntent().getExtras().getBoolean("fillGuantera", false);
    }

    initViews();
  }

  /*
  * Private methods
  */

  private void initViews() {
    Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);

    // Menu titles come from a string array by position, so the array order must match the menu
    // order; each text is translated through LanguageLoader. The array is recycled once the titles
    // are set.
    TypedArray mNavText = getResources().obtainTypedArray(R.array.bottom_nav_texts);

    mNavigation = (BottomNavigationView) findViewById(R.id.navigation);
    for (int i = 0; i < mNavigation.getMenu().size(); i++) {
      MenuItem m = mNavigation.getMenu().getItem(i);
      m.setTitle(LanguageLoader.getInstance().get(mNavText.getText(i).toString()));
    }

    mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    mNavText.recycle();

    View view;
    // Registration mode opens on the cars tab, otherwise the account tab opens.
    if (mRegMode) {
      view = mNavigation.findViewById(R.id.profile_car);
    } else {
      view = mNavigation.findViewById(R.id.profile_user);
    }
    // Set before the click so the first animation starts from the account tab color.
    mColorFrom = ContextCompat.getColor(this, R.color.profile_1);

    // Clicking the item view triggers the listener, which installs the first fragment and color.
    view.performClick();

    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(LanguageLoader.getInstance().get(getString(R.string.profile_title)));
    }
  }

  /**
   * Replaces the content with the fragment, sliding left-to-right when going to a lower tab and
   * right-to-left otherwise.
   */
  private void prepareFragment(Fragment f, boolean greater) {
    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    if (!greater) {
      trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
    } else {
      trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    trans.replace(R.id.content, f);
    trans.commit();
  }

  /*
  * Public Methods
  */

  public void showData() {
    // The show methods switch tabs by clicking the item view, so they follow the same listener
    // path as a touch.
    View view = mNavigation.findViewById(R.id.profile_data);
    view.performClick();
  }

  public void showCars() {
    View view = mNavigation.findViewById(R.id.profile_car);
    view.performClick();
  }

  public void showIns() {
    View view = mNavigation.findViewById(R.id.profile_ins);
    view.performClick();
  }

  public void setRegMode(boolean b) {
    // Only affects fragments created afterwards and back handling; the tab already shown is not
    // rebuilt.
    mRegMode = b;
  }

  /*
  * Overrided Methods
  */

  @Override public void onBackPressed() {
    // Outside the registration and fill flows, back closes the screen directly; otherwise the
    // default back handling applies.
    if (!mRegMode && !mGuantera) {
      finish();
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    mGuantera = false;
    mRegMode = false;
    mForeign = false;
  }
}
