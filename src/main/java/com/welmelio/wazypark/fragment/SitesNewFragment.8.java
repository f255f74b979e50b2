package com.welmelio.wazypark.fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListAddressDialog;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AutoDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumDialog;
import com.welmelio.wazypark.fragment.dialog.RateUsDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.model.AlertSite;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.Site;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Map screen fragment that acts as the listener for the map, the location client and every dialog
 * it opens. Dialog callbacks are routed back here by type, and ListDialog callbacks also by
 * request code.
 */
public class SitesNewFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        AlertDialog.OnClickListenerDialogFactory,
        LocationListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.InfoWindowAdapter,
        ListDialog.ListDialogFactory,
        AutoDialog.OnClickAutoListenerDialogFactory,
        RateUsDialog.OnClickRateListenerDialogFactory,
        GoogleMap.OnInfoWindowClickListener,
        ListDialog.ListDialogCancelFactory,
        AlertDialog.OnCancelListenerDialogFactory,
        RoutesDialog.OnClickListenerDialogFactory,
        RoutesDialog.OnCancelListenerDialogFactory,
        RoutesLimitDialog.OnClickListenerDialogFactory,
        RoutesLimitDialog.OnCancelListenerDialogFactory,
        PremiumDialog.OnClickListenerDialogFactory,
        CallMeDialog.OnClickListenerDialogFactory {

    FloatingActionButton mHome;
    FloatingActionButton mMore;
    FloatingActionButton mMyCars;
    FloatingActionButton mMyLoc;
    FloatingActionButton mSearchBt;
    TextView mTxtCar;
    RelativeLayout mRelTop;
    RelativeLayout mRelButtons;
    FloatingActionButton mRoutes;
    FloatingActionButton mWalk;
    FloatingActionButton mCancel;
    ImageView mMarkerManual;
    RelativeLayout mRelBottom;
    LinearLayout mLinMore;
    LinearLayout mLinParkMe;
    LinearLayout mLinUnParkWhere;
    LinearLayout mLinUnPark;
    LinearLayout mLinPosition;
    LinearLayout mLinSearch;
    Animation mAnimExpand;
    Animation mAnimExpandV;
    Animation mAnimScale;
    Animation mAnimShrink;

    View mRootView;
    View mContentView;
    GoogleMap mMap;
    ObjetoPoi mMarkerActual;
    ArrayList<ObjetoFilter> mVehiclesD;
    User mUser;

    private LatLng mMyLocation;
    private ArrayMap<Marker, ObjetoPoi> mSiteMarkerMap;
    private RelativeLayout.LayoutParams mOriginalParams;
    private RelativeLayout.LayoutParams mSearchParams;
    private int mTopOffset;
    private boolean mRouteRequest = false;
    private boolean mManualPos = false;
    private boolean mSearch = false;
    private ListDialog mDialogVehicles;
    private boolean mCanBeOcupped;
    private boolean mMyPoi;
    private List<Address> mDirections;
    private int mCase = 0;
    private Point mAbsoluteCenterPosition;

    @Override
    public View.OnClickListener getClickListener(AutoDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.possitive:
                        Common.analytics(getActivity(), Events.EVENT_BT_POPUP_YES, new ArrayMap<>());
                        // The click can arrive after the fragment is detached; navigation is
                        // skipped then, but the event is still logged.
                        if (getActivity() != null)
                            goToAutoMenu();
                        break;
                    case R.id.negative:
                        Common.analytics(getActivity(), Events.EVENT_BT_POPUP_NO, new ArrayMap<>());
                        // Declining is persisted under "bluetoothActive", which other screens can
                        // read.
                        Common.getStorage(getActivity()).putInt("bluetoothActive", 1);
                        break;
                }
            }
        };
    }

    private void tryManualPos() {
        // A location is required before the login check, so a user with no fix sees the location
        // alert even when not logged in.
        if (mMyLocation != null) {
            if (mUser == null) {
                noLogin();
            } else {
                manualPos();
            }
        } else {
            AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
        }
    }

    private void selectVehicle() {
        if (mUser == null) {
            noLogin();
        } else {
            // Guards against adding the same dialog instance twice while it is shown or still
            // attached.
            if (!mDialogVehicles.isVisible() && !mDialogVehicles.isAdded()) {
                // Request code 1 selects the vehicle adapter and item listener in the ListDialog
                // callbacks.
                mDialogVehicles.setTargetFragment(this, 1);
                mDialogVehicles.show(getFragmentManager(), "");
                mDialogVehicles.setCancelable(true);
            }
            // The vehicle-change event is logged even when the dialog was already showing.
            if (mMyLocation != null) {
                trackEvent(Events.EVENT_MAPA_CAMBIO_VEHICULO, mMyLocation);
            }
        }
    }

    private void searchMode() {
        if (mMyLocation != null) {
            if (mUser == null) {
                noLogin();
            } else {
                // mSearch must be set before searchPos so that later marker taps pick the search
                // layout.
                mSearch = true;
                searchPos();
            }
        } else {
            AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
        }
    }

    private void manualPos() {
        mManualPos = true;
        mMarkerActual = null;
        // The camera listener is attached only while mTopOffset is still 0, which holds until the
        // layout callback below has measured it at least once.
        if (mTopOffset == 0) {
            mMap.setOnCameraMoveListener(mCameraMoveListener);
        }
        stopLocationUpdates();
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mHome.hide();
        mMore.hide();
        mMyLoc.hide();
        mMyCars.hide();
        mWalk.hide();
        mRoutes.hide();
        mCancel.hide();
        mTxtCar.setVisibility(View.GONE);
        mLinUnParkWhere.setVisibility(View.GONE);
        mRouteRequest = false;
        // Clearing the map removes every marker, so mSiteMarkerMap entries no longer match
        // anything on screen until markers are added again.
        mMap.clear();
        mLinPosition.setVisibility(View.VISIBLE);
        mLinPosition.startAnimation(mAnimExpandV);
        // Measures the manual marker once layout has run. The callback fires on a later layout
        // pass, after this method has assigned mMarkerManual below, which is why the assignment
        // can come after registration.
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can still arrive after the fragment is detached, when there is no
                // activity to read display metrics from.
                if (getActivity() != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // mTopOffset is the screen height not covered by the content view. For
                    // example, a 1920 px display with a 1776 px content view gives 144.
                    mTopOffset = dm.heightPixels - mContentView.getMeasuredHeight();
                    // Screen point of the manual marker's tip (bottom centre), relative to the content view
                    int[] position = new int[2];
                    mMarkerManual.getLocationOnScreen(position);
                    position[1] += mMarkerManual.getMeasuredHeight();
                    position[0] += mMarkerManual.getMeasuredWidth() / 2;
                    // Converts the marker tip from screen to content coordinates. For example, a
                    // 100x120 marker at screen (500, 800) with mTopOffset 144 gives the tip (550,
                    // 920), stored as (550, 776).
                    mAbsoluteCenterPosition = new Point(position[0], position[1] - mTopOffset);
                }
            }
        });
        mMarkerManual = (ImageView) mRootView.findViewById(R.id.marker);
        mMarkerManual.setVisibility(View.VISIBLE);
    }

    private void searchPos() {
        stopLocationUpdates();
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mHome.hide();
        mMore.hide();
        mMyLoc.hide();
        mMyCars.hide();
        mWalk.hide();
        mRoutes.hide();
        mCancel.hide();
        mTxtCar.setVisibility(View.GONE);
        // Unlike manualPos, search mode also hides the bottom bar and the more menu.
        mRelBottom.setVisibility(View.GONE);
        mLinMore.setVisibility(View.GONE);
        mLinUnParkWhere.setVisibility(View.GONE);
        mRouteRequest = false;
        mMap.clear();
        mLinSearch.setVisibility(View.VISIBLE);
        mLinSearch.startAnimation(mAnimExpandV);
    }

    @Override
    public View.OnClickListener getClickListener(RateUsDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.possitive:
                        try {
                            // The rate flag is stored before either store intent is launched, so
                            // it stays set even if both launches fail.
                            Common.getStorage(getActivity()).putBoolean("rate", true);
                            Common.analytics(getActivity(), Events.EVENT_VALORAR_SI, new ArrayMap<>());
                            final String appPackageName = getActivity().getPackageName();
                            try {
                                // Tries the store app first and falls back to the web page when no
                                // activity handles the market scheme.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } catch (Exception ex) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welmelio.wazypark")));
                        }
                        break;
                    case R.id.negative:
                        Common.analytics(getActivity(), Events.EVENT_VALORAR_NO, new ArrayMap<>());
                        break;
                }
                // Both buttons record the time of this prompt.
                Common.getStorage(getActivity()).putLong("storage_last_rate", Calendar.getInstance().getTimeInMillis());
            }
        };
    }

    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        View.OnClickListener retVal = null;
        // Only request code 1, the vehicle list, has an extra button, which leads to adding a
        // vehicle. Other codes return null.
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.goToAddVehicle(getActivity());
                    }
                };
                break;
        }
        return retVal;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        // Request code 1 lists vehicles and 11 lists geocoded addresses. Any other code gets no
        // adapter, so this switch and getItemClickListener must stay in step.
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = new AdapterListDialog(getActivity(), mVehiclesD, 1);
                break;
            case 11:
                retVal = new AdapterListAddressDialog(getActivity(), mDirections);
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case 1:
                retVal = mVehiclesItemListener;
                break;
            case 11:
                retVal = mAddressItemListener;
                break;
        }
        return retVal;
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(ListDialog dialog) {
        // Cancelling any list dialog resets mCase to 0, and no extra cancel handling is supplied.
        mCase = 0;
        return null;
    }

    /**
     * Shows custom contents for the tapped marker. It also updates fragment state as a side
     * effect: mMarkerActual, mMyPoi and mCanBeOcupped, plus the visibility of the route, walk and
     * park panels. Any exception returns null, and the map then falls back to its default info
     * window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View v = null;
        try {
            // A marker missing from the map gives null here, and the next line's
            // NullPointerException ends in the outer catch.
            ObjetoPoi site = mSiteMarkerMap.get(marker);
            mMarkerActual = site;
            // The subclass cast in each branch relies on type() matching the concrete class. A
            // mismatch throws ClassCastException and yields no custom view.
            if (site.type() == -3) {
                AlertSite alertSite = (AlertSite) site;
                v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout2, null);

                ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                TextView txtMsg = (TextView) v.findViewById(R.id.txt_msg);

                if (alertSite.getAlias() != null) {
                    txtName.setText(alertSite.getAlias());
                } else {
                    txtName.setVisibility(View.GONE);
                }
                // Only the magnitude of the minutes is shown. The wording of the template, not the
                // sign, tells the user whether the time is past or future.
                if (Math.abs(alertSite.getMinutes()) == 0) {
                    txtTime.setText(LanguageLoader.getInstance().get(getString(R.string.pa_alert_zero_min)));
                } else {
                    txtTime.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.pa_alert_positive_andro)), String.valueOf(Math.abs(alertSite.getMinutes()))));
                }
                if (alertSite.getMessage() != null) {
                    txtMsg.setText(LanguageLoader.getInstance().get(alertSite.getMessage()));
                } else {
                    txtMsg.setVisibility(View.GONE);
                }
                imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), site.idLevel()));

            } else if (site.type() == 10 || site.type() == 11) {
                // Premium branches have their own catch, so a failure here, such as a non-numeric
                // level in preparePoiPremium, is logged and v stays null or partly filled. The
                // route button is then not shown.
                try {
                    if (mSiteMarkerMap.get(marker) != null) {
                        if (site.type() == 10) {
                            v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout_premium_sell, null);
                            ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                            ImageView imgRating = (ImageView) v.findViewById(R.id.img_rating);
                            TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                            TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                            TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);
                            TextView btnPremium = (TextView) v.findViewById(R.id.bt_premium);

                            Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POI_VENTA, new ArrayMap<>());
                            SitePremium premium = (SitePremium) mSiteMarkerMap.get(marker);
                            preparePoiPremium(10, premium.getRatingPremium(), premium.getAlias(), premium.getDate(), imgRating, txtName, txtTime, btnPremium, premium.getIdLevel(), imgUser, txtPrice, premium.getPrice());
                        } else {
                            v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout_premium_search, null);
                            ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                            ImageView imgRating = (ImageView) v.findViewById(R.id.img_rating);
                            TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                            TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                            TextView txtPrice = (TextView) v.findViewById(R.id.txt_price);
                            TextView btnPremium = (TextView) v.findViewById(R.id.bt_premium);

                            Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POI_RESERVA, new ArrayMap<>());
                            SitePremiumSearch premium = (SitePremiumSearch) mSiteMarkerMap.get(marker);
                            // Search premiums show no price, but the hidden view is still passed
                            // on and given the price text.
                            txtPrice.setVisibility(View.GONE);
                            preparePoiPremium(11, premium.getRatingPremium(), premium.getAlias(), premium.getDate(), imgRating, txtName, txtTime, btnPremium, premium.getIdLevel(), imgUser, txtPrice, premium.getPrice());
                        }
                    }
                    mRoutes.show();
                    mRoutes.startAnimation(mAnimScale);
                    mCancel.hide();
                } catch (Exception ex) {
                    Common.logError(ex.toString());
                }
            } else {
                v = getActivity().getLayoutInflater().inflate(R.layout.info_window_layout, null);

                ImageView imgUser = (ImageView) v.findViewById(R.id.img_user);
                TextView txtName = (TextView) v.findViewById(R.id.txt_user);
                TextView txtTime = (TextView) v.findViewById(R.id.txt_time);
                TextView txtCar = (TextView) v.findViewById(R.id.txt_car);
                TextView btnOccupped = (TextView) v.findViewById(R.id.occupped);

                // Type 6 is the user's own vehicle. It offers the walk and unpark actions, and
                // those panels are opened only outside search mode.
                if (site.type() == 6) {
                    mMyPoi = true;
                    if (!mSearch) {
                        mWalk.show();
                        mWalk.startAnimation(mAnimScale);
                        mLinParkMe.setVisibility(View.GONE);
                        if (mLinUnPark.getVisibility() != View.VISIBLE) {
                            mLinUnPark.setVisibility(View.VISIBLE);
                            mLinUnPark.startAnimation(mAnimExpand);
                        }
                    }
                    mRoutes.hide();
                    mCancel.hide();
                    Vehicle ve = (Vehicle) mSiteMarkerMap.get(marker);
                    txtCar.setText(ve.getName());
                } else {
                    mMyPoi = false;
                    mWalk.hide();
                    // The button block uses different layout params in search mode, because the
                    // search panel replaces the top bar.
                    if (mSearch) {
                        mRelButtons.setLayoutParams(mSearchParams);
                    } else {
                        mRelButtons.setLayoutParams(mOriginalParams);
                    }
                    mRoutes.show();
                    mRoutes.startAnimation(mAnimScale);
                    if (mLinParkMe.getVisibility() != View.VISIBLE) {
                        mLinParkMe.setVisibility(View.VISIBLE);
                        mLinParkMe.startAnimation(mAnimExpand);
                    }
                    if (mLinUnPark.getVisibility() == View.VISIBLE) {
                        mLinUnPark.setVisibility(View.GONE);
                        mLinUnParkWhere.setVisibility(View.GONE);
                        mLinUnPark.startAnimation(mAnimShrink);
                    }
                    mCancel.hide();
                }
                if (!mMyPoi) {
                    Site sitio = (Site) mSiteMarkerMap.get(marker);
                    // Types 4 and 5 use the negative-minutes template and can never be marked as
                    // occupied.
                    if (sitio.type() != 4 && sitio.type() != 5) {
                        if (Math.abs(sitio.getMinutes()) == 0) {
                            txtTime.setText(LanguageLoader.getInstance().get(getString(R.string.pa_site_zero_min)));
                        } else {
                            txtTime.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.pa_site_positive_andro)), String.valueOf(Math.abs(sitio.getMinutes()))));
                        }
                        if (mMyLocation != null) {
                            Location myPos = new Location("");
                            myPos.setLatitude(mMyLocation.latitude);
                            myPos.setLongitude(mMyLocation.longitude);

                            Location poiPos = new Location("");
                            poiPos.setLatitude(marker.getPosition().latitude);
                            poiPos.setLongitude(marker.getPosition().longitude);
                            // A logged-in user within 75 m may mark the site as occupied
                            if (myPos.distanceTo(poiPos) <= 75f) {
                                if (mUser != null) {
                                    mCanBeOcupped = true;
                                    btnOccupped.setVisibility(View.VISIBLE);
                                } else {
                                    mCanBeOcupped = false;
                                    btnOccupped.setVisibility(View.GONE);
                                }
                            } else {
                                mCanBeOcupped = false;
                                btnOccupped.setVisibility(View.GONE);
                            }
                        } else {
                            mCanBeOcupped = false;
                            btnOccupped.setVisibility(View.GONE);
                        }
                    } else {
                        txtTime.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.pa_site_negative_andro)), String.valueOf(Math.abs(sitio.getMinutes()))));
                        mCanBeOcupped = false;
                        btnOccupped.setVisibility(View.GONE);
                    }
                    imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), site.idLevel()));
                    String name = "@" + site.user();
                    txtName.setText(name);
                } else {
                    LinearLayout linUser = (LinearLayout) v.findViewById(R.id.lin_user);
                    linUser.setVisibility(View.GONE);
                    txtTime.setVisibility(View.GONE);
                    mCanBeOcupped = false;
                    btnOccupped.setVisibility(View.GONE);
                }
                if (!mMyPoi) {
                    // Builds "brand model". A null model leaves a trailing space, and a null brand
                    // hides the line even if a model exists.
                    String car = "";
                    if (site.brand() != null) {
                        car += site.brand();
                        car += " ";
                        if (site.model() != null) {
                            car += site.model();
                        }
                        txtCar.setText(car);
                    } else {
                        txtCar.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            Common.logError("wazypark", "Error infoContext");
            v = null;
        }
        return v;
    }

    /**
     * Fills a premium info window. Ratings outside 1 to 5 leave the rating image as the layout
     * defines it.
     */
    private void preparePoiPremium(int type, int ratingPremium, String alias, String date, ImageView imgRating,
                                   TextView txtName, TextView txtTime, TextView btnPremium, String idLevel, ImageView imgUser, TextView txtPrice, String price) {
        switch (ratingPremium) {
            case 0:
                break;
            case 1:
                imgRating.setImageResource(R.drawable.ic_one_star);
                break;
            case 2:
                imgRating.setImageResource(R.drawable.ic_two_stars);
                break;
            case 3:
                imgRating.setImageResource(R.drawable.ic_three_stars);
                break;
            case 4:
                imgRating.setImageResource(R.drawable.ic_four_stars);
                break;
            case 5:
                imgRating.setImageResource(R.drawable.ic_five_stars);
                break;
        }
        txtName.setText(alias);
        txtTime.setText(date);
        txtPrice.setText(price);
        switch (type) {
            case 10:
                btnPremium.setText(LanguageLoader.getInstance().get(getString(R.string.premium_sell_bt_popup)));
                break;
            case 11:
                btnPremium.setText(LanguageLoader.getInstance().get(getString(R.string.premium_order_bt_popup)));
                break;
        }
        // parseInt throws on a null or non-numeric level. The caller's catch absorbs it, and the
        // window is left without a level image.
        imgUser.setImageDrawable(Common.getLevelResPoi(getActivity(), Integer.parseInt(idLevel)));
    }

}
