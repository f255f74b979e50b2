package com.welmelio.wazypark.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.ListPremiumActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespInterestPremium;
import com.welmelio.wazypark.connection.response.RespSites;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespUnparking;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AutoDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumDialog;
import com.welmelio.wazypark.fragment.dialog.RateUsDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.geo.GeoUtils;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.Site;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map screen that handles taps on site markers, route choice between the in-app route and Google
 * Maps, and the premium and call-me dialogs. It implements the listener interfaces of each dialog
 * it opens, so every dialog reports back to this fragment.
 */
public class SitesNewFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        AlertDialog.OnClickListenerDialogFactory, LocationListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.InfoWindowAdapter, ListDialog.ListDialogFactory,
        AutoDialog.OnClickAutoListenerDialogFactory, RateUsDialog.OnClickRateListenerDialogFactory,
        GoogleMap.OnInfoWindowClickListener, ListDialog.ListDialogCancelFactory,
        AlertDialog.OnCancelListenerDialogFactory, RoutesDialog.OnClickListenerDialogFactory,
        RoutesDialog.OnCancelListenerDialogFactory, RoutesLimitDialog.OnClickListenerDialogFactory,
        RoutesLimitDialog.OnCancelListenerDialogFactory, PremiumDialog.OnClickListenerDialogFactory,
        CallMeDialog.OnClickListenerDialogFactory {

    private GeoUtils mGeoUtils;

    RespSites mResp;

    private LatLng mMyLocation;

    Vehicle mDefaultVehicle;
    User mUser;

    CoordinatorLayout mCoordRoute;

    private boolean mSearch = false;
    private boolean mManualPos = false;
    private boolean mCanBeOcupped;

    FloatingActionButton mHome;

    LinearLayout mLinMore;
    LinearLayout mLinParkMe;
    LinearLayout mLinUnParkWhere;

    TextView mPoints;
    RelativeLayout mRelPoints;
    RelativeLayout mRelTop;
    RelativeLayout mRelBottom;

    Animation mAnimPoints;
    Animation mAnimExpandV;
    Animation mAnimExpand;

    /**
     * Links each map marker to the POI it was drawn for. Info window clicks look up the POI here
     * and do nothing for markers that are not in the map.
     */
    private ArrayMap<Marker, ObjetoPoi> mSiteMarkerMap;
    ObjetoPoi mMarkerActual;

    private android.app.AlertDialog mLoadingDialog;

    private boolean mListPremium = false;

    /**
     * Screen state saved under "case" in onSaveInstanceState. Values set in this file: 0 after a
     * dialog is cancelled, 7 when the Google route is launched, 8 in route mode, 9 while the
     * route-limit dialog is shown.
     */
    private int mCase = 0;

    FloatingActionButton mMyLoc;
    FloatingActionButton mMyCars;
    FloatingActionButton mSearchBt;
    FloatingActionButton mWalk;
    FloatingActionButton mRecalculate;
    FloatingActionButton mRoutes;
    FloatingActionButton mMore;

    ImageButton mSearchDelete;
    ImageButton mPositionMDelete;

    TextView mTxtCar;

    ArrayList<ObjetoFilter> mVehiclesD;

    private RoutesLimitDialog mAlertRoutesLimit;

    /**
     * Acts by POI type: 10 and 11 open a chat about a premium site or offer, and any other type
     * tries to occupy the site. Types 10 and 11 need a stored user; without one the login flow
     * starts instead.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if ((mSiteMarkerMap.get(marker)) != null) {
            RestConn r = new RestConn();
            switch (mSiteMarkerMap.get(marker).type()) {
                case 10:
                    User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                    if (u == null) {
                        noLogin();
                    } else {
                        final SitePremium s = (SitePremium) mSiteMarkerMap.get(marker);
                        // Chat state 0 asks the server to register interest first, 1 reuses the
                        // chat id already on the site, and 2 and 3 only show a message.
                        switch (s.getChat()) {
                            case 0:
                                r.makeConnAsync(getActivity(), "SiteService/InterestedSitePremium", true,
                                        s.getIdSite(), RespInterestPremium.class, new RestConn.ConnListener() {
                                            @Override
                                            public void onConnectionComplete(Object response) {
                                                RespInterestPremium resp = (RespInterestPremium) response;
                                                if (resp != null) {
                                                    // Statuses -2 and 0 show the interest error.
                                                    // Statuses -1 and 1 both open the chat with the id
                                                    // returned by the server. Any other status, or a
                                                    // null response, does nothing.
                                                    switch (resp.getStatus()) {
                                                        case -2:
                                                        case 0:
                                                            AlertDialog.get(getString(R.string.error_premium_interest), 0, 0).show(getChildFragmentManager(), "");
                                                            break;
                                                        case -1:
                                                        case 1:
                                                            chatInterest(10, resp.getIdChat());
                                                            break;
                                                    }
                                                }
                                            }
                                        });
                                break;
                            case 1:
                                chatInterest(10, s.getIdChat());
                                break;
                            case 2:
                                AlertDialog.get(getString(R.string.premium_sell_mine), 0, 0).show(getChildFragmentManager(), "");
                                break;
                            case 3:
                                AlertDialog.get(getString(R.string.chat_blocked), 0, 0).show(getChildFragmentManager(), "");
                                break;
                        }
                    }
                    break;
                case 11:
                    User us = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                    if (us == null) {
                        noLogin();
                    } else {
                        final SitePremiumSearch se = (SitePremiumSearch) mSiteMarkerMap.get(marker);
                        // Same chat handling as type 10, but with the offer endpoint and the
                        // "premium_order_mine" message for state 2.
                        switch (se.getChat()) {
                            case 0:
                                r.makeConnAsync(getActivity(), "SiteService/InterestedOfferSite", true,
                                        se.getIdSite(), RespInterestPremium.class, new RestConn.ConnListener() {
                                            @Override
                                            public void onConnectionComplete(Object response) {
                                                RespInterestPremium resp = (RespInterestPremium) response;
                                                if (resp != null) {
                                                    switch (resp.getStatus()) {
                                                        case -2:
                                                        case 0:
                                                            AlertDialog.get(getString(R.string.error_premium_interest), 0, 0).show(getChildFragmentManager(), "");
                                                            break;
                                                        case -1:
                                                        case 1:
                                                            chatInterest(11, resp.getIdChat());
                                                            break;
                                                    }
                                                }
                                            }
                                        });
                                break;
                            case 1:
                                chatInterest(11, se.getIdChat());
                                break;
                            case 2:
                                AlertDialog.get(getString(R.string.premium_order_mine), 0, 0).show(getChildFragmentManager(), "");
                                break;
                            case 3:
                                AlertDialog.get(getString(R.string.chat_blocked), 0, 0).show(getChildFragmentManager(), "");
                                break;
                        }
                    }
                    break;
                default:
                    // Occupying is allowed only while mCanBeOcupped is set; otherwise the click is
                    // ignored.
                    if (mCanBeOcupped) {
                        final Site site = (Site) mSiteMarkerMap.get(marker);
                        if (site != null) {
                            // The server receives x coordinate, y coordinate and site id in this
                            // order.
                            ArrayList<String> params = new ArrayList<>();
                            params.add(String.valueOf(site.getxCoord()));
                            params.add(String.valueOf(site.getyCoord()));
                            params.add(String.valueOf(site.getIdSite()));
                            r.makeConnAsync(getActivity(), "SiteService/OccupySite", true,
                                    params, RespUnparking.class, new RestConn.ConnListener() {
                                        @Override
                                        public void onConnectionComplete(Object response) {
                                            RespUnparking resp = (RespUnparking) response;
                                            if (resp != null) {
                                                // Status 0 shows the occupy error. Status 1 shows
                                                // the points gained, for example "+ 5" for 5 points.
                                                // Other statuses are ignored.
                                                if (resp.getStatus() == 0) {
                                                    AlertDialog.get(getString(R.string.pa_occupy_site_error), 0, 0).show(getChildFragmentManager(), null);
                                                } else if (resp.getStatus() == 1) {
                                                    mPoints.setVisibility(View.VISIBLE);
                                                    mRelPoints.setVisibility(View.VISIBLE);
                                                    String points = "+ " + resp.getUserPoint().getPoints();
                                                    mPoints.setText(points);
                                                    mPoints.startAnimation(mAnimPoints);
                                                    // Copies the new point totals and level into the
                                                    // user and stores it again, so later reads of
                                                    // "storage_user" see the updated values.
                                                    if (mUser != null) {
                                                        mUser.setAccumPoints(resp.getUserPoint().getAccumPoints());
                                                        mUser.setAvalPoints(resp.getUserPoint().getAvalPoints());
                                                        mUser.setIdLevel(resp.getUserPoint().getIdLevel());
                                                        Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The POI type goes into "distType" next to the chat id, so the chat screen knows whether it
     * belongs to a premium site (10) or an offer (11).
     */
    private void chatInterest(int type, String idChat) {
        Bundle extras = new Bundle();
        extras.putInt("distType", type);
        extras.putString("idChat", idChat);
        FlowController.startActivity(getActivity(), 50, false, extras, false);
    }

    /**
     * Picks the vehicle flagged myDefault == 1 and stores it as "myDefaultVehicle". If several are
     * flagged, the last one in the list wins. The car label stays hidden during a search. Any
     * exception is only logged.
     */
    private void findVehicles() {
        try {
            if (mUser != null) {
                if (mUser.getVehicles() != null) {
                    for (Vehicle v : mUser.getVehicles()) {
                        if (v.getMyDefault() == 1) {
                            mDefaultVehicle = v;
                            Common.getStorage(getActivity()).putSerializable("myDefaultVehicle", mDefaultVehicle);
                            mTxtCar.setText(mDefaultVehicle.getName());
                            if (!mSearch) {
                                mTxtCar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    if (mUser.getVehicles() != null) {
                        // mVehiclesD gets its own ArrayList, so adding or removing vehicles later
                        // in the user's list does not change it.
                        mVehiclesD = new ArrayList<>(mUser.getVehicles());
                    }
                }
            }
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    public void setCase(int i) {
        this.mCase = i;
    }

    /**
     * Cancelling an alert resets the screen state and redraws the POIs from the last site
     * response. Returning null gives the dialog no cancel listener.
     */
    @Override
    public DialogInterface.OnCancelListener getCancelListener(AlertDialog dialog) {
        this.mCase = 0;
        addPois(mResp);
        return null;
    }

    @Override
    public View.OnClickListener getClickListener(RoutesDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selected marker there is no destination, so both route buttons do
                // nothing.
                if (mMarkerActual != null) {
                    switch (v.getId()) {
                        case R.id.routes_wazy:
                            routesWazy();
                            break;
                        case R.id.routes_google:
                            routePoiGoogle();
                            break;
                    }
                }
            }
        };
    }

    /**
     * Asks the server whether another in-app route is allowed. Status 1 calculates directions from
     * the current position to the selected marker. Any other status shows the route-limit dialog
     * instead.
     */
    private void routesWazy() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }

        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "SiteService/WazyRoutesAvailable", true, null, RespStatus.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespStatus resp = (RespStatus) response;

                        if (resp != null) {
                            if (resp.getStatus() == 1) {
                                // GeoUtils is created on first use and then reused.
                                if (mGeoUtils == null) {
                                    mGeoUtils =
                                            new GeoUtils(getActivity());
                                }
                                Common.analytics(getActivity(), Events.EVENT_ROUTES_WAZY, new ArrayMap<String, String>());
                                mGeoUtils.reverseDirections(getDirectionsUrl(mMyLocation,
                                        new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord()))
                                        , null, mDirectionsReverseListener);
                            } else {
                                try {
                                    // The isAdded check keeps a second tap from showing the same
                                    // dialog fragment twice. The try block keeps a failing show or
                                    // dismiss from escaping the callback.
                                    if (!mAlertRoutesLimit.isAdded()) {
                                        mCase = 9;
                                        mAlertRoutesLimit.show(getChildFragmentManager(), "");
                                        Common.analytics(getActivity(), Events.EVENT_ROUTES_WAZY_LIMIT, new ArrayMap<String, String>());
                                    }
                                    mLoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Common.logError("Error Dialog", "Problems with dismissing");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Stores the POI as "poiRoute" and registers a geozone at the destination before leaving the
     * app. The intent names the Google Maps activity explicitly. If that app is missing, or the
     * location or marker is null, the exception is only logged and nothing is shown to the user.
     */
    private void routePoiGoogle() {
        try {
            mCase = 7;
            Common.getStorage(getActivity()).putSerializable("poiRoute", mMarkerActual);
            MainActivity a = (MainActivity) getActivity();
            a.addGeozone(new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord()));
            String format = "android.intent.action.VIEW";
            // Example with current position 40.4,-3.7 and a site at 40.41,-3.69:
            // saddr=40.4,-3.7&daddr=40.41,-3.69&mode=driving.
            String url = "http://maps.google.com/maps?saddr=" +
                    mMyLocation.latitude + "," + mMyLocation.longitude + "&daddr=" + mMarkerActual.xCoord() + "," + mMarkerActual.yCoord() + "&mode=driving";
            Intent inten = new Intent(format, Uri.parse(url));
            inten.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            startActivity(inten);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    /**
     * Switches to route mode: hides search, menu and vehicle controls, keeps my-location, and
     * expands the route panel. The recalculate button grows in after a 700 ms delay.
     */
    private void routeMode() {
        mCase = 8;
        mRelTop.setVisibility(View.GONE);
        mSearchBt.hide();
        mHome.hide();
        mMore.hide();
        mMyLoc.show();
        mMyCars.hide();
        mWalk.hide();
        mRoutes.hide();
        mTxtCar.setVisibility(View.GONE);
        mRelBottom.setVisibility(View.VISIBLE);
        mLinMore.setVisibility(View.GONE);
        mLinUnParkWhere.setVisibility(View.GONE);

        mCoordRoute.setVisibility(View.VISIBLE);
        mCoordRoute.startAnimation(mAnimExpandV);
        animationShowFAB(mRecalculate, 700);
        // Animates the ParkMe panel only when it is not already visible, so the expand animation
        // does not replay.
        if (mLinParkMe.getVisibility() != View.VISIBLE) {
            mLinParkMe.setVisibility(View.VISIBLE);
            mLinParkMe.startAnimation(mAnimExpand);
        }
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(RoutesDialog dialog) {
        mCase = 0;
        return null;
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(RoutesLimitDialog dialog) {
        mCase = 0;
        return null;
    }

    /**
     * The Google route starts at the moment the dialog asks for its listener; the returned null
     * gives the dialog no click listener.
     */
    @Override
    public View.OnClickListener getClickListener(RoutesLimitDialog dialog) {
        routePoiGoogle();
        return null;
    }

    @Override
    public View.OnClickListener getClickListener(PremiumDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button does nothing here. Every other button needs a stored user, and
                // the current position is passed along as "myPosition".
                switch (view.getId()) {
                    case R.id.close:
                        break;
                    default:
                        User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                        if (u == null) {
                            noLogin();
                        } else {
                            Bundle extras = new Bundle();
                            extras.putParcelable("myPosition", mMyLocation);
                            switch (view.getId()) {
                                case R.id.premium_sell:
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_VENDER, new ArrayMap<String, String>());
                                    // Sell (option 1) and reserve (option 2) open the same screen
                                    // and differ only by "option".
                                    extras.putInt("option", 1);
                                    FlowController.startActivity(getActivity(), 49, false, extras, false);
                                    break;
                                case R.id.premium_reserve:
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_RESERVAR, new ArrayMap<String, String>());
                                    extras.putInt("option", 2);
                                    FlowController.startActivity(getActivity(), 49, false, extras, false);
                                    break;
                                case R.id.premium_mine:
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_MENU, new ArrayMap<String, String>());
                                    goToPremium();
                                    break;
                                case R.id.premium_list:
                                    // mListPremium records that the list was opened, and request
                                    // code 12 identifies its result.
                                    mListPremium = true;
                                    Common.analytics(getActivity(), Events.EVENT_HUECOS_PREMIUM_POPUP_LISTADO, new ArrayMap<String, String>());
                                    Intent i = new Intent(getActivity(), ListPremiumActivity.class);
                                    i.putExtras(extras);
                                    startActivityForResult(i, 12);
                                    break;
                            }
                        }
                }
            }
        };
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(PremiumDialog dialog) {
        return null;
    }

    @Override
    public View.OnClickListener getClickListener(final CallMeDialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button sends the request. Every other button dismisses the
                // dialog. Both a successful request and a dismissal store the same "callMe" value.
                if (view.getId() == R.id.possitive) {
                    if (TextUtils.isEmpty(dialog.getPhone())) {
                        Common.toast(getActivity(), getString(R.string.fill_fields_correctly), 1);
                    } else {
                        // Accepts nine digits grouped 3-2-1-1-2, each group optionally followed by
                        // a hyphen and/or a space, with an optional 0034 or +34 prefix.
                        // "600000000", "+34600-00 0 0 00" and "0034 600 00 0 0 00" match. A space
                        // right after the prefix does not match, nor does any other prefix or
                        // digit count.
                        Pattern pattern = Pattern.compile("^(0034|\\+34)?(\\d\\d\\d)-? ?(\\d\\d)-? ?(\\d)-? ?(\\d)-? ?(\\d\\d)$");
                        Matcher matcher = pattern.matcher(dialog.getPhone());
                        if (matcher.matches()) {
                            RestConn r = new RestConn();
                            r.makeConnAsync(getActivity(), "ServicesService/SolicitudeHelp", true,
                                    dialog.getPhone(), null, null);
                            Common.putValPrefs(getActivity(), "callMe", false, 1);
                            dialog.dismiss();
                        } else {
                            Common.toast(getActivity(), getString(R.string.phone_format), 1);
                        }
                    }
                } else {
                    dialog.dismiss();
                    Common.putValPrefs(getActivity(), "callMe", false, 1);
                }
            }
        };
    }

    public boolean getSearch() {
        return mSearch;
    }

    public boolean getManualPos() {
        return mManualPos;
    }

    /**
     * Clicking the delete button runs the same reset a user tap would.
     */
    public void removeSearch() {
        mSearchDelete.performClick();
    }

    public void removeManualPos() {
        mPositionMDelete.performClick();
    }

    /**
     * Sends the coordinates as decimal strings under "latitude" and "longitude". myLocation must
     * not be null.
     */
    private void trackEvent(Events event, LatLng myLocation) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("latitude", String.valueOf(myLocation.latitude));
        params.put("longitude", String.valueOf(myLocation.longitude));
        Common.analytics(getActivity(), event, params);
    }

    /**
     * Starts the view at scale 0 and grows it to full size over 450 ms after the given delay. The
     * animation runs only on Lollipop and above.
     */
    private void animationShowFAB(final View v, int delay) {
        v.setScaleX(0f);
        v.setScaleY(0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(),
                    android.R.interpolator.fast_out_slow_in);

            v.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(interpolador)
                    .setDuration(450)
                    .setStartDelay(delay);
        }
    }

    /**
     * Shrinks the view from full size to scale 0 over 450 ms after 200 ms, on Lollipop and above
     * only.
     */
    private void animationHideFAB(final View v) {
        v.setScaleX(1f);
        v.setScaleY(1f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Interpolator interpolador = AnimationUtils.loadInterpolator(getActivity(),
                    android.R.interpolator.fast_out_slow_in);

            v.animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .setInterpolator(interpolador)
                    .setDuration(450)
                    .setStartDelay(200);
        }
    }

    /**
     * Visibility changes at once, while alpha fades over 300 ms.
     */
    private void animationShowFabText(View view) {
        view.animate().alpha(1.0f).setDuration(300);
        view.setVisibility(View.VISIBLE);
    }

    private void animationHideFabText(View view) {
        view.animate().alpha(0.0f).setDuration(300);
        view.setVisibility(View.INVISIBLE);
    }

    private void noLogin() {
        FlowController.startActivity(getActivity(), 4, false, null, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("case", mCase);
    }
}
