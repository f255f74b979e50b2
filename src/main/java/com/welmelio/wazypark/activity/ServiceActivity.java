/*
 * Opens one premium service chosen by the ServicePremium passed as the serviceItem extra. onCreate
 * binds to the Chrome custom tabs service, builds a styled CustomTabsIntent and loads the stored
 * user, then switches on the service id. Most ids add a fragment, often an InfoServiceFragment
 * built by infoService; some log analytics events and open the service URL in a custom tab before
 * finishing. onResume titles the toolbar from the same service, and onDestroy unbinds the service
 * connection when binding succeeded.
 */
package com.welmelio.wazypark.activity;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.fragment.InfoServiceFragment;
import com.welmelio.wazypark.fragment.InsuranceServiceFragment;
import com.welmelio.wazypark.fragment.ItvServiceFragment;
import com.welmelio.wazypark.fragment.LegalServiceFragment;
import com.welmelio.wazypark.fragment.PenaltyServiceFragment;
import com.welmelio.wazypark.fragment.WarrantyServiceFragment;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

public class ServiceActivity extends AbstractActivity {

  /**
   * Stored user loaded in initViews; when storage holds none, id 15 opens its URL without
   * substitutions.
   */
  User mUser;
  CustomTabsServiceConnection mCustomTabsServiceConnection;
  CustomTabsClient mClient;
  CustomTabsSession mCustomTabsSession;
  /**
   * Package of the browser whose custom tabs service is bound.
   */
  public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
  CustomTabsIntent customTabsIntent;
  // Whether the custom tabs service was bound and has to be unbound on destroy
  boolean mBound;

  /*
  * Activity life cycle
  */

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_service);
    super.onCreate(savedInstanceState);

    mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
      // Once connected, keeps the client, asks it to warm up the browser and opens a session; on
      // disconnect only the client is cleared.
      @Override
      public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        mClient = customTabsClient;
        mClient.warmup(0);
        mCustomTabsSession = mClient.newSession(null);
      }

      @Override public void onServiceDisconnected(ComponentName name) {
        mClient = null;
      }
    };

    // bindCustomTabsService returns whether binding started, and that result gates unbindService
    // in onDestroy.
    mBound = CustomTabsClient.bindCustomTabsService(this, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
    // Every URL opened from this screen uses this intent, with the dark purple toolbar, the page
    // title and the slide animations on enter and exit.
    customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
        .setToolbarColor(ContextCompat.getColor(this, R.color.morado_oscuro))
        .setShowTitle(true)
        .setStartAnimations(this, R.anim.slide2, R.anim.slide)
        .setExitAnimations(this, R.anim.slide_out, R.anim.slide2_out)
        .build();

    // Loads mUser before the switch, which needs it for id 15.
    initViews();

    // Without a fragment container the activity closes at once.
    if (findViewById(R.id.fragment_container) != null) {

      // On recreation the fragment manager restores the added fragment, so nothing is built again.
      if (savedInstanceState == null) {
        Fragment fragment = null;

        // The intent must carry extras; a missing serviceItem leaves the container empty.
        ServicePremium s =
            (ServicePremium) getIntent().getExtras().getSerializable("serviceItem");

        if (s != null) {
          // Ids are compared as strings. An id not listed, or a branch that opens a URL, leaves
          // fragment null, so nothing is added.
          switch (s.getId()) {
            case "1":
              fragment = new LegalServiceFragment();
              break;
            case "2":

              // Analytics calls here pass an empty map, so the events carry no parameters.
              Common.analytics(this, Events.EVENT_CLUB_SEGUROS, new ArrayMap<String, String>());

              // Active value 2 sends the user straight to the service URL and closes this screen;
              // any other value shows the insurance fragment. The club event is logged in both
              // cases.
              if (s.getActive().equals("2")) {
                // track

                Common.analytics(this, Events.EVENT_RASTREATOR, new ArrayMap<String, String>());

                customTabsIntent.launchUrl(this, Uri.parse(s.getUrlService()));
                finish();
              } else {
                fragment = new InsuranceServiceFragment();
              }
              break;
            case "3":
              fragment = new ItvServiceFragment();
              break;
            case "4":
              fragment = new PenaltyServiceFragment();
              break;
            case "5":
              fragment = new WarrantyServiceFragment();
              break;

            case "11":

              Common.analytics(this, Events.EVENT_CLUB_PRICECAR, new ArrayMap<String, String>());

              fragment = infoService(R.drawable.img_howmuch, R.string.price_car_title,
                  R.string.price_car_subtitle, R.string.nv_next);
              break;
            case "15":

              Common.analytics(this, Events.EVENT_MULTAS_CLUB_IT, new ArrayMap<String, String>());

              // Fills the service URL for the user. String.replace swaps every occurrence of the
              // fixed email literal for the user's email when that is non-empty, and every
              // occurrence of the fixed plate literal for the plate of the vehicle stored as
              // myDefaultVehicle.
              String url = s.getUrlService();
              if (mUser != null) {
                if (!TextUtils.isEmpty(mUser.getEmail())) {
                  url = url.replace("unamail@undominio.it", mUser.getEmail());
                }
                Vehicle ve =
                    (Vehicle) Common.getStorage(this).getSerializable("myDefaultVehicle", null);
                if (ve != null) {
                  url = url.replace("BV324YR", ve.getPlate().getNumberPlate());
                }
              }
              // The URL opens in a custom tab and this activity finishes, so returning from the
              // browser does not land back here.
              customTabsIntent.launchUrl(this, Uri.parse(url));
              finish();
              break;
            case "18":

              Common.analytics(this, Events.EVENT_CLUB_PRICECAR_IT, new ArrayMap<String, String>());

              // Page info 0 opens the URL directly; any other value shows the price info fragment
              // first. Case 19 follows the same rule.
              if (s.getPageInfo() == 0) {

                Common.analytics(this, Events.EVENT_CLUB_PRICECAR_P1_IT,
                    new ArrayMap<String, String>());

                customTabsIntent.launchUrl(this, Uri.parse(s.getUrlService()));
                finish();
              } else {

                Common.analytics(this, Events.EVENT_DETALLE_PRICECAR_IT,
                    new ArrayMap<String, String>());

                fragment = infoService(R.drawable.img_howmuch, R.string.price_car_title,
                    R.string.price_car_subtitle, R.string.nv_next);
              }
              break;
            case "19":

              Common.analytics(this, Events.EVENT_CLUB_SEGUROS_IT, new ArrayMap<String, String>());

              if (s.getPageInfo() == 0) {

                int insuranceOption = -1;
                // Maps the active value to an option for tracking: active "2" gives 1 and logs the
                // P2 event. Values other than 1 to 3 give -1, log no per-option event, and the URL
                // still opens.
                switch (s.getActive()) {
                  case "1":
                    insuranceOption = 0;
                    break;
                  case "2":
                    insuranceOption = 1;
                    break;
                  case "3":
                    insuranceOption = 2;
                    break;
                }

                switch (insuranceOption) {
                  case 0:
                    // Track insurance one
                    Common.analytics(this, Events.EVENT_CLUB_SEGUROS_IT_P1,
                        new ArrayMap<String, String>());
                    break;
                  case 1:
                    // Track insurance two
                    Common.analytics(this, Events.EVENT_CLUB_SEGUROS_IT_P2,
                        new ArrayMap<String, String>());
                    break;
                  case 2:
                    // Track insurance three
                    Common.analytics(this, Events.EVENT_CLUB_SEGUROS_IT_P3,
                        new ArrayMap<String, String>());
                    break;
                }

                customTabsIntent.launchUrl(this, Uri.parse(s.getUrlService()));
                finish();
              } else {

                fragment = infoService(R.drawable.img_howmuch, R.string.insurance_info_title_it,
                    R.string.insurance_info_subtitle_it, R.string.insurance_info_bt_it);
              }
              break;
            case "20":
              // Ids 20 to 38 only choose the image and texts of an info fragment, and several
              // share the same image.
              fragment = infoService(R.drawable.img_legal_premium, R.string.title_legal_premium,
                  R.string.subtitle_legal_premium, R.string.bt_legal_premium);
              break;
            case "21":
              fragment = infoService(R.drawable.img_indemnizacion, R.string.title_car_crash,
                  R.string.subtitle_car_crash, R.string.bt_car_crash);
              break;
            case "22":
              fragment = infoService(R.drawable.img_car_24, R.string.title_car_second_hand,
                  R.string.subtitle_car_second_hand, R.string.bt_car_second_hand);
              break;
            case "23":
              fragment = infoService(R.drawable.img_car_new, R.string.title_car_configurator,
                  R.string.subtitle_car_configurator, R.string.bt_car_configurator);
              break;
            case "24":
              fragment = infoService(R.drawable.img_car_24, R.string.title_car_sell,
                  R.string.subtitle_car_sell, R.string.bt_car_sell);
              break;
            case "25":
              fragment = infoService(R.drawable.img_car_loan, R.string.title_car_comparator,
                  R.string.subtitle_car_comparator, R.string.bt_car_comparator);
              break;
            case "28":
              fragment = infoService(R.drawable.img_car_24, R.string.title_car_sell_it,
                  R.string.subtitle_car_sell_it, R.string.bt_car_sell_it);
              break;
            case "29":
              fragment = infoService(R.drawable.img_car_loan, R.string.title_car_comparator_it,
                  R.string.subtitle_car_comparator_it, R.string.bt_car_comparator_it);
              break;
            case "30":
              fragment = infoService(R.drawable.img_car_whichtobuy, R.string.title_car_buy,
                  R.string.subtitle_car_buy, R.string.bt_car_buy);
              break;
            case "34":
              fragment = infoService(R.drawable.img_car_whichtobuy, R.string.title_rent_place,
                  R.string.subtitle_rent_place, R.string.bt_rent_place);
              break;
            case "35":
              fragment = infoService(R.drawable.img_car_whichtobuy, R.string.title_rent_place_it,
                  R.string.subtitle_rent_place_it, R.string.bt_rent_place_it);
              break;
            case "36":
              fragment = infoService(R.drawable.img_car_rentyourcar, R.string.title_rent_car,
                  R.string.subtitle_rent_car, R.string.bt_rent_car);
              break;
            case "37":
              fragment = infoService(R.drawable.img_car_parkforyou, R.string.title_park_me,
                  R.string.subtitle_park_me, R.string.bt_park_me);
              break;
            case "38":
              fragment =
                  infoService(R.drawable.img_car_book_appoinment_garage, R.string.title_book_garage,
                      R.string.subtitle_book_garage, R.string.bt_book_garage);
              break;
          }

          // The added fragment receives all intent extras, including the serviceItem, as its
          // arguments.
          if (fragment != null) {
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
          }
        }
      }
    } else {
      finish();
    }
  }

  /*
  * Private methods
  */

  private void initViews() {

    mUser = (User) Common.getStorage(this).getSerializable("storage_user", null);
  }

  /**
   * Builds an InfoServiceFragment from resource ids, translating the title, subtitle and button
   * text through LanguageLoader. A drawable of 0 falls back to img_howmuch.
   */
  private Fragment infoService(int drawable, int title, int subtitle, int button) {

    Fragment fragment = new InfoServiceFragment();
    ((InfoServiceFragment) fragment).setParams((drawable != 0) ? drawable : R.drawable.img_howmuch,
        LanguageLoader.getInstance().get(getString(title)),
        LanguageLoader.getInstance().get(getString(subtitle)),
        LanguageLoader.getInstance().get(getString(button)));

    return fragment;
  }

  /*
  * Overrided methods
  */

  @Override public void onBackPressed() {
    // Runs the default back handling and then finish, so back always closes this screen.
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unbinds only when bindCustomTabsService reported success, pairing each successful bind with
    // one unbind.
    if (mBound) {
      unbindService(mCustomTabsServiceConnection);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Sets the toolbar title from the service on each resume, using the title as stored, without
    // translation; like onCreate, it reads the extras directly.
    ServicePremium s =
        (ServicePremium) getIntent().getExtras().getSerializable("serviceItem");

    if (s != null) {
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

      toolbar.setTitle(s.getTitle());
    }
  }
}
