package com.welmelio.wazypark.fragment;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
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
import com.welmelio.wazypark.model.ObjetoPoi;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import java.util.ArrayList;

/**
 * Map screen that parks and unparks the user's vehicles, shows sites and points, and receives map,
 * location and dialog callbacks.
 */
public class SitesNewFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AlertDialog.OnClickListenerDialogFactory, LocationListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter,
        ListDialog.ListDialogFactory, AutoDialog.OnClickAutoListenerDialogFactory, RateUsDialog.OnClickRateListenerDialogFactory,
        GoogleMap.OnInfoWindowClickListener, ListDialog.ListDialogCancelFactory, AlertDialog.OnCancelListenerDialogFactory,
        RoutesDialog.OnClickListenerDialogFactory, RoutesDialog.OnCancelListenerDialogFactory,
        RoutesLimitDialog.OnClickListenerDialogFactory, RoutesLimitDialog.OnCancelListenerDialogFactory,
        PremiumDialog.OnClickListenerDialogFactory, CallMeDialog.OnClickListenerDialogFactory {

    //Elementos de la interfaz
    FloatingActionButton mMyLoc;

    //Parqueando
    private boolean mPoiClicked = false;

    Vehicle mDefaultVehicle;

    private int mCase = 0;

    /**
     * Buttons hide at once; their labels hide 200 ms later on a Handler bound to the calling
     * thread's looper.
     */
    private void hideMoreMenu(FloatingActionButton fabAlert, FloatingActionButton fabPosMan, FloatingActionButton fabChange,
                              TextView txtAlert, TextView txtPosMan, TextView txtChange) {
        animationHideFAB(fabAlert);
        animationHideFAB(fabPosMan);
        animationHideFAB(fabChange);
        fabAlert.hide();
        fabPosMan.hide();
        fabChange.hide();

        // The anonymous Runnable can only capture final locals, hence these copies.
        final TextView alert = txtAlert;
        final TextView posMan = txtPosMan;
        final TextView change = txtChange;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationHideFabText(alert);
                animationHideFabText(posMan);
                animationHideFabText(change);
            }
        }, 200);

    }

    /**
     * Unparks through the selected vehicle marker, the default vehicle, or the manual marker. With
     * no user, login is requested instead.
     */
    public void unPark(int length) {
        if (mUser == null) {
            noLogin();
        } else {
            if (mMyLocation != null) {
                // A marker of type 6 carries its own vehicle ids, so the default vehicle is not
                // needed here.
                if (mMarkerActual != null && mMarkerActual.type() == 6) {
                    mBodyUnpark.setIdVehicle(mMarkerActual.idVehicle());
                    mBodyUnpark.setIdVehicleType(mMarkerActual.idVehicleType());
                    mBodyUnpark.setMinutes(length);
                    // While the cars button is shown, nothing is sent yet. The camera frames the
                    // vehicles and the user and the "where" prompt opens; unParkPos sends the
                    // request later.
                    if (mMyCars.getVisibility() == View.VISIBLE) {
                        LatLngBounds.Builder b = new LatLngBounds.Builder();
                        if (mVehiclesPos != null) {
                            for (Vehicle veh : mVehiclesPos) {
                                b.include(veh.getPosition());
                            }
                        }
                        b.include(mMyLocation);
                        // Fits the bounds into a 1000 x 1000 px view with 10 px padding. The
                        // bounds are never empty because mMyLocation is always included.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 1000, 1000, 10);
                        mMap.animateCamera(cu);
                        mLinUnParkWhere.setVisibility(View.VISIBLE);
                    } else {
                        makeUnparkConn();
                    }
                } else {
                    //Si no tienes definido el vehiculo pedir que lo definas aqui en su lugar
                    if (mDefaultVehicle == null) {
                        // With no default vehicle, flow 40 is started at the current location.
                        // coordX carries latitude and coordY longitude, the same order as the
                        // request bodies.
                        Bundle extras = new Bundle();
                        extras.putString("coordY", String.valueOf(mMyLocation.longitude));
                        extras.putString("coordX", String.valueOf(mMyLocation.latitude));
                        mPoiClicked = true;
                        FlowController.startActivity(getActivity(), 40, false, extras, false);
                    } else {
                        unparkingManual(length);
                    }
                }
            } else if (mMarkerManual.getVisibility() == View.VISIBLE) {
                // Without a GPS fix, unparking is only possible from the manual marker.
                unparkingManual(length);
            } else {
                AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(getChildFragmentManager(), null);
            }
        }
    }

    /**
     * Fills mBodyUnpark from the default vehicle and sends it, or defers to the "where" prompt.
     * Any exception is only logged, and nothing is sent.
     */
    private void unparkingManual(int length) {
        mCase = 0;
        try {
            if (mMarkerManual.getVisibility() == View.VISIBLE) {
                // The manual position is cached. Once computed from the screen centre it is reused
                // on later calls, even if the map has moved.
                if (mManualPosition == null) {
                    // If the map is not ready, no coordinates are written and the body keeps
                    // whatever it held before.
                    if (mMap != null) {
                        mManualPosition = mMap.getProjection().fromScreenLocation(mAbsoluteCenterPosition);
                        // Coordinates are narrowed to float. Near latitude 40, one float step is
                        // about 3.8e-6 degrees, roughly 0.4 m.
                        mBodyUnpark.setxCoord((float) mManualPosition.latitude);
                        mBodyUnpark.setyCoord((float) mManualPosition.longitude);
                    }
                } else {
                    mBodyUnpark.setxCoord((float) mManualPosition.latitude);
                    mBodyUnpark.setyCoord((float) mManualPosition.longitude);
                }
            } else {
                mBodyUnpark.setxCoord((float) mMyLocation.latitude);
                mBodyUnpark.setyCoord((float) mMyLocation.longitude);
            }
            // Position 0 is the default. unParkPos may replace it with 1 before sending.
            mBodyUnpark.setPosition(0);
            mBodyUnpark.setIdVehicle(mDefaultVehicle.getIdVehicle());
            mBodyUnpark.setIdVehicleType(mDefaultVehicle.getIdVehicleType());
            mBodyUnpark.setMinutes(length);
            // The framing prompt is only used for a vehicle already positioned and when no manual
            // marker is shown.
            if (mDefaultVehicle.isPositioned() && mMarkerManual.getVisibility() != View.VISIBLE) {
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                if (mVehiclesPos != null) {
                    for (Vehicle veh : mVehiclesPos) {
                        b.include(veh.getPosition());
                    }
                }
                b.include(mMyLocation);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(), 1000, 1000, 10);
                mMap.animateCamera(cu);
                mLinUnParkWhere.setVisibility(View.VISIBLE);
            } else {
                mManualPos = false;
                makeUnparkConn();
            }
        } catch (Exception e) {
            Common.logError("Error Unparking", "Problems with position");
        }
    }

    /**
     * Only 0 and 1 change the stored position. Any other value sends the body with the position it
     * already had.
     */
    public void unParkPos(int value) {
        switch (value) {
            case 0:
                mBodyUnpark.setPosition(0);
                break;

            case 1:
                mBodyUnpark.setPosition(1);
                break;
        }
        makeUnparkConn();
    }

    /**
     * Parks at the manual marker or at the GPS fix. With no fix and no manual marker, nothing
     * happens.
     */
    public void park() {
        if (mUser == null) {
            noLogin();
        } else {
            // The marker view is looked up lazily, because park may run before it is assigned.
            if (mMarkerManual == null) {
                mMarkerManual = (ImageView) mRootView.findViewById(R.id.marker);
            }
            if (mMarkerManual.getVisibility() == View.VISIBLE) {
                if (mDefaultVehicle == null) {
                    Bundle extras = new Bundle();
                    extras.putString("coordY", String.valueOf(mMyLocation.longitude));
                    extras.putString("coordX", String.valueOf(mMyLocation.latitude));
                    mPoiClicked = true;
                    FlowController.startActivity(getActivity(), 40, false, extras, false);
                } else {
                    trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
                    manualParking();
                }
            } else {
                if (mMyLocation != null) {
                    // A type 6 marker parks that marker's own vehicle at its site, using the
                    // current GPS fix.
                    if (mMarkerActual != null && mMarkerActual.type() == 6) {
                        BodyPark b = new BodyPark();
                        b.setIdSite(String.valueOf(mMarkerActual.idSite()));
                        b.setIdVehicle(mMarkerActual.idVehicle());
                        b.setxCoord((float) mMyLocation.latitude);
                        b.setyCoord((float) mMyLocation.longitude);
                        makeParkConn(b);
                        trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
                    } else {
                        if (mDefaultVehicle == null) {
                            Bundle extras = new Bundle();
                            extras.putString("coordY", String.valueOf(mMyLocation.longitude));
                            extras.putString("coordX", String.valueOf(mMyLocation.latitude));
                            mPoiClicked = true;
                            FlowController.startActivity(getActivity(), 40, false, extras, false);
                        } else {
                            trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
                            manualParking();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the park request. Only status 1 updates the map. A null response or any other status
     * except 0 is ignored silently.
     */
    private void makeParkConn(BodyPark b){
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "VehicleService/PositionVehicle", true, b, RespStatus.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespStatus resp = (RespStatus) response;
                if (resp != null) {
                    if (resp.getStatus() == 0) {
                        AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0).show(getChildFragmentManager(), "");
                    } else if (resp.getStatus() == 1) {
                        if (mMyLocation != null) {
                            Location l = new Location("");
                            l.setLatitude(mMyLocation.latitude);
                            l.setLongitude(mMyLocation.longitude);
                            GeoTask geo = new GeoTask(2, getActivity(), "", l);
                            geo.execute();
                            // Recenters on the user at mDefaultZoom after a successful park.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mMyLocation.latitude, mMyLocation.longitude), mDefaultZoom));
                            // Sites are fetched at most once. The flag is set by makeSitesConn
                            // before the reply arrives.
                            if (!mSitesRequested) {
                                makeSitesConn(mBodySites, mConnListener);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends mBodyUnpark as currently filled. On status 1, it shows the gained points and stores
     * the updated user.
     */
    private void makeUnparkConn(){
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "VehicleService/RemovePositionVehicle", true, mBodyUnpark, RespUnparking.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespUnparking resp = (RespUnparking) response;
                if (resp != null) {
                    if (resp.getStatus() == 0) {
                        AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0).show(getChildFragmentManager(), "");
                    } else if (resp.getStatus() == 1) {
                        mPoints.setVisibility(View.VISIBLE);
                        mRelPoints.setVisibility(View.VISIBLE);
                        // Shown as "+ N", N being the points gained by this unpark.
                        String points = "+ " + resp.getUserPoint().getPoints();
                        mPoints.setText(points);
                        mPoints.startAnimation(mAnimPoints);
                        // The unpark controls are only hidden when a user is loaded. The user is
                        // persisted under "storage_user" so the totals survive restarts.
                        if (mUser != null) {
                            mUser.setAccumPoints(resp.getUserPoint().getAccumPoints());
                            mUser.setAvalPoints(resp.getUserPoint().getAvalPoints());
                            mUser.setIdLevel(resp.getUserPoint().getIdLevel());
                            Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
                            mMyCars.hide();
                            mLinUnPark.setVisibility(View.GONE);
                            mLinUnParkWhere.setVisibility(View.GONE);
                            mLinUnPark.startAnimation(mAnimShrink);
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks sites as requested before the async call, so repeated parks cannot queue duplicate
     * requests. Nothing shown here resets the flag.
     */
    private void makeSitesConn(BodyCoord body, RestConn.ConnListener listener){
        mSitesRequested = true;
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "SiteService/GetSites", true, body, RespSites.class, listener);
    }

    /**
     * Parks the default vehicle at the manual marker or the GPS fix. No site id is set. Exceptions
     * are only logged, and nothing is sent.
     */
    private void manualParking() {
        mCase = 0;
        BodyPark b = new BodyPark();
        try {
            if (mMarkerManual.getVisibility() == View.VISIBLE) {
                if (mManualPosition == null) {
                    if (mMap != null) {
                        mManualPosition = mMap.getProjection().fromScreenLocation(mAbsoluteCenterPosition);
                        b.setxCoord((float) mManualPosition.latitude);
                        b.setyCoord((float) mManualPosition.longitude);
                    }
                } else {
                    b.setxCoord((float) mManualPosition.latitude);
                    b.setyCoord((float) mManualPosition.longitude);
                }
                trackEvent(Events.EVENT_MAPA_APARCAR, mMyLocation);
            } else {
                b.setxCoord((float) mMyLocation.latitude);
                b.setyCoord((float) mMyLocation.longitude);
            }
            // Cleared before sending, whichever source supplied the coordinates.
            mManualPos = false;
            b.setIdVehicle(mDefaultVehicle.getIdVehicle());
            makeParkConn(b);
        } catch (Exception e) {
            Common.logError("Error Parking", "Problems with position");
        }
    }

    /**
     * Boolean para comprobar si ya hemos pedido los sitios.
     */
    private boolean mSitesRequested = false;
    /**
     * Zoom level used when recentering after a park.
     */
    private float mDefaultZoom = 15.0f;

    /**
     * Returns the map to its idle state. Route, search and position panels collapse, the main
     * buttons return, and the original button layout is restored.
     */
    private void restart() {
        mWalk.hide();
        mRoutes.hide();
        mCancel.hide();
        // These views are looked up again from the root view, so this method does not depend on
        // them being assigned earlier.
        mLinPosition = (LinearLayout) mRootView.findViewById(R.id.lin_pm);
        if (mLinPosition.getVisibility() == View.VISIBLE) {
            mLinPosition.setVisibility(View.GONE);
            mLinPosition.startAnimation(mAnimShrinkV);
        }
        mLinSearch = (LinearLayout) mRootView.findViewById(R.id.lin_search);
        if (mLinSearch.getVisibility() == View.VISIBLE) {
            mLinSearch.setVisibility(View.GONE);
            mLinSearch.startAnimation(mAnimShrinkV);
        }
        mCoordRoute = (CoordinatorLayout) mRootView.findViewById(R.id.coord_route);
        if (mCoordRoute.getVisibility() == View.VISIBLE) {
            mCoordRoute.setVisibility(View.GONE);
            mCoordRoute.startAnimation(mAnimShrinkV);
        }
        mMarkerManual.setVisibility(View.GONE);
        mRelTop.setVisibility(View.VISIBLE);
        mMore.show();
        mHome.show();
        mSearchBt.show();
        mRelBottom.setVisibility(View.VISIBLE);
        // The cars button stays visible only if it already was, and is re-shown after the location
        // button.
        if (mMyCars.getVisibility() == View.VISIBLE) {
            mMyCars.hide();
            mMyLoc.show();
            mMyCars.show();
            mRelButtons.setLayoutParams(mOriginalParams);
        }else {
            mMyLoc.show();
            mRelButtons.setLayoutParams(mOriginalParams);
        }
        mLinPark.setVisibility(View.VISIBLE);
        // The car count label needs at least one vehicle and no search in progress.
        if (mUser != null && mUser.getVehicles() != null && !mUser.getVehicles().isEmpty() && !mSearch) {
            mTxtCar.setVisibility(View.VISIBLE);
        }
        if (mLinUnPark.getVisibility() == View.VISIBLE) {
            mLinUnPark.setVisibility(View.GONE);
            mLinUnParkWhere.setVisibility(View.GONE);
            mLinUnPark.startAnimation(mAnimShrink);
        }
        if (mLinParkMe.getVisibility() == View.VISIBLE) {
            mLinParkMe.setVisibility(View.GONE);
            mLinParkMe.startAnimation(mAnimShrink);
        }
        // The selected marker is kept when the fragment was restored from a saved state.
        if (!mSavedInstanceState) {
            mMarkerActual = null;
        }
        mRouteRequest = false;
        mSearch = false;
    }

    /*
        BODYS
     */

    BodyCoord mBodySites;

    /**
     * Shared unpark body. Its fields accumulate across unPark, unparkingManual and unParkPos, and
     * makeUnparkConn sends its current contents.
     */
    BodyUnpark mBodyUnpark;

    /*
        Elementos de la interfaz
     */

    /**
     * Bot√≥n que abre men√∫ de opciones.
     */
    FloatingActionButton mMore;


    /**
     * Layout para imagen de aparcado y su texto asociado.
     */
    LinearLayout mLinUnPark;

    /**
     * Layout de alerta de ¬ød√≥nde has quedado aparcado?
     */
    LinearLayout mLinUnParkWhere;

    /**
     * Texto de puntos de ¬ød√≥nde has quedado aparcado?
     */
    TextView mPoints;

    /**
     * Layout de im√°gen y puntos.
     */
    RelativeLayout mRelPoints;

    /**
     * Layout del mapa.
     */
    GoogleMap mMap;

    ImageView mMarkerManual;

    /*
        PARA EL CONTROL DEL MARKER
     */
    private Point mAbsoluteCenterPosition;
    private LatLng mManualPosition;
    private boolean mManualPos = false;


    /**
     * Animaci√≥n que ensancha las vistas.
     */
    Animation mAnimPoints;
    /**
     * Animaci√≥n que encoge las vistas.
     */
    Animation mAnimShrink;
    /**
     * Animaci√≥n que encoge las vistas.
     */
    Animation mAnimShrinkV;

    /**
     * Botones que se muestran en el layout de los botones de acciones flotantes del mapa.
     */
    FloatingActionButton mSearchBt, mHome, mMyCars, mWalk, mRoutes, mCancel;

    /**
     * Linear donde se despliegan botones cuando el bot√≥n middle es pulsado.
     */
    LinearLayout mLinParkMe;

    /**
     * Texto del n√∫mero de algo
     */
    TextView mTxtCar;

    /**
     * Layout superior del mapa donde se muestra un texto con el n√∫mero del algo.
     */
    RelativeLayout mRelTop;

    /**
     * Layout inferior y central donde se alojan los floating
     */
    RelativeLayout mRelBottom, mRelButtons;

    /**
     * Layout of the button container before any change, reapplied by restart.
     */
    private RelativeLayout.LayoutParams mOriginalParams;

    /**
     * Layout de los botones de control de posicionamento y aviso.
     */
    LinearLayout mLinPark, mLinPosition, mLinSearch;

    /**
     * Coordinator layout for the routes.
     */
    CoordinatorLayout mCoordRoute;

    /**
     * Vista ra√≠z del fragment que contiene el mapa.
     */
    View mRootView;

    /**
     * Coordenada correspondiente a la ubicaci√≥n del usuario.
     */
    private LatLng mMyLocation;

    /**
     * Lista de veh√≠culos colocados.
     */
    ArrayList<Vehicle> mVehiclesPos;

    /**
     * Marcador que lleva la informaci√≥n del InfoWindow.
     */
    ObjetoPoi mMarkerActual;

    private boolean mRouteRequest = false;

    /**
     * Boolean para comprobar si hay una instancia guardada.
     */
    private boolean mSavedInstanceState = false;

    private boolean mSearch = false;

    /**
     * Usuario con la lista de sus veh√≠culos.
     */
    User mUser;
}
