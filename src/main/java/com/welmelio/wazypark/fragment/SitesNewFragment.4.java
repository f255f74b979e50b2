package com.welmelio.wazypark.fragment;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.framework.library.util.Functions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespSites;
import com.welmelio.wazypark.connection.response.RespStatus;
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
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;
import java.util.ArrayList;

public class SitesNewFragment extends Fragment implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		AlertDialog.OnClickListenerDialogFactory, LocationListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
		GoogleMap.InfoWindowAdapter, ListDialog.ListDialogFactory,
		AutoDialog.OnClickAutoListenerDialogFactory,
		RateUsDialog.OnClickRateListenerDialogFactory, GoogleMap.OnInfoWindowClickListener,
		ListDialog.ListDialogCancelFactory,
		AlertDialog.OnCancelListenerDialogFactory,
		RoutesDialog.OnClickListenerDialogFactory,
		RoutesDialog.OnCancelListenerDialogFactory,
		RoutesLimitDialog.OnClickListenerDialogFactory,
		RoutesLimitDialog.OnCancelListenerDialogFactory,
		PremiumDialog.OnClickListenerDialogFactory,
		CallMeDialog.OnClickListenerDialogFactory {

	private GoogleApiClient mGoogleApiClient;
	DrawerLayout mDrawerLayout;
	protected Location mLastConnLocation;
	private TextToSpeech mTts; // Texto a voz, para la navegacion
	private LatLng mMyLocation;
	ImageView mMarkerManual;
	View mRootView;
	private RelativeLayout.LayoutParams mSearchParams;
	private RelativeLayout.LayoutParams mOriginalParams;
	private LatLng mManualPosition;
	private boolean mRouteRequest = false; // Saber si se está pidiendo rutas o no
	private boolean mMoreOptionMode = false;
	private boolean mShow = true; // Para saber si mostramos la alerta o no
	private boolean mPoiClicked = false;
	private boolean mSavedInstanceState = false;
	private boolean mManualPos = false; // Saber si estamos en modo posicion manual
	private boolean mSearch = false;
	private float mZoom = 15.0f; // Nivel de zoom del mapa
	private float mDefaultZoom = 15.0f;
	private AlertDialog mDialog;
	private AlertDialog mAlertArea;
	ArrayList<Vehicle> mVehiclesPos;
	ArrayList<ObjetoFilter> mVehiclesD;
	ArrayList<Vehicle> mVehicles;
	User mUser;
	Vehicle mDefaultVehicle;
	RespSites mResp;
	private RoutesDialog mAlertRoutes;
	private CallMeDialog mCallMeDialog;
	private android.app.AlertDialog mLoadingDialog;
	private GeoUtils mGeoUtils;
	GoogleMap mMap;
	ObjetoPoi mMarkerActual;
	Marker mSearchMarker;
	EditText mEditSearch;
	FloatingActionButton mCancel;
	FloatingActionButton mMore;
	FloatingActionButton mMyCars;
	FloatingActionButton mMyLoc;
	RelativeLayout mRelButtons;
	TextView mTxtCar;
	LinearLayout mLinUnPark;
	Animation mAnimScale;

	LinearLayout mLinPremiumInfo;
	Animation mAnimSlideLeft;
	Animation mAnimSlideRight;

	private Handler mHandlerMore = new Handler();
	private int mSteps = 0;
	Animation mAnimExpand;

	/**
	 * Mostrar el banner de la guantera
	 */
	private void showInfoPremiumBanner() {
		// Clearing the pending hide first means each new call restarts the 3.5 s timer, so quick
		// repeated calls never stack several hides.
		mHandlerMore.removeCallbacks(mRunnableGu);
		mHandlerMore.postDelayed(mRunnableGu, 3500);
		mLinPremiumInfo.setVisibility(View.VISIBLE);
		mLinPremiumInfo.startAnimation(mAnimSlideLeft);
	}

	/**
	 * Ocultar el banner de la guantera
	 */
	private void hideInfoPremiumBanner() {
		// The view is set to GONE before the slide-out animation starts, so it stops taking
		// touches at once.
		mLinPremiumInfo.setVisibility(View.GONE);
		mLinPremiumInfo.startAnimation(mAnimSlideRight);
	}

	private Runnable mRunnableGu = new Runnable() {
		@Override
		public void run() {
			hideInfoPremiumBanner();
		}
	};

	/**
	 * Rebuilds the vehicle state on each call. mVehiclesPos starts empty and collects only
	 * positioned vehicles. With status 1 the vehicles come from mResp; with any other status, or
	 * with no response, the user's own vehicle list is used.
	 */
	private void prepareMap() {
		mVehiclesPos = new ArrayList<>();

		if (mResp != null) {
			if (mResp.getStatus() == 1) {
				mCancel.hide();
				restart();

				// The selected POI survives only when the fragment is restored from saved state.
				if (!mSavedInstanceState) {
					mMarkerActual = null;
				}

				mVehicles = mResp.getVehicles();
				// This is a separate list, so adding or removing entries in mVehiclesD leaves
				// mVehicles as it is. The Vehicle objects are shared by both lists.
				mVehiclesD = new ArrayList<>(mResp.getVehicles());

				if (mUser != null) {
					mDefaultVehicle = null;

					if (mVehicles != null) {
						for (Vehicle v : mVehicles) {
							// Each positioned vehicle shows the location buttons again and replays
							// the scale animation. A list with three positioned vehicles starts it
							// three times.
							if (v.isPositioned()) {
								if (mSearch) {
									mRelButtons.setLayoutParams(mSearchParams);
								} else {
									mRelButtons
											.setLayoutParams(mOriginalParams);
								}

								if (!mRouteRequest && !mSearch) {
									mMyCars.show();
								}

								mMyLoc.show();
								mMyCars.startAnimation(mAnimScale);
								mVehiclesPos.add(v);
							}

							// If several vehicles have getMyDefault() == 1, the last one in the
							// list wins, both in storage and in mTxtCar.
							if (v.getMyDefault() == 1) {
								mDefaultVehicle = v;
								Common.getStorage(getActivity()).putSerializable(
										"myDefaultVehicle", mDefaultVehicle);
								mTxtCar.setText(mDefaultVehicle.getName());

								if (!mSearch) {
									mTxtCar.setVisibility(View.VISIBLE);
								}
							}
						}
					}

					// The stored user is overwritten only when the response has at least one
					// vehicle. A null or empty list keeps the vehicles stored before.
					if (mVehicles != null && !mVehicles.isEmpty()) {
						mUser.setVehicles(mVehicles);
						Common.getStorage(getActivity()).putSerializable(
								"storage_user", mUser);
					}

					// Removing the key keeps a stale default from being read later when no vehicle
					// is marked as default.
					if (mDefaultVehicle == null) {
						Common.getStorage(getActivity()).remove("myDefaultVehicle");
						mTxtCar.setVisibility(View.GONE);
					}
				}
				addPois(mResp);
			} else if (mUser != null) {
				mDefaultVehicle = null;

				if (mUser.getVehicles() != null) {
					for (Vehicle v : mUser.getVehicles()) {
						if (v.isPositioned()) {
							if (mSearch) {
								mRelButtons.setLayoutParams(mSearchParams);
							} else {
								mRelButtons.setLayoutParams(mOriginalParams);
							}

							if (!mRouteRequest && !mSearch) {
								mMyCars.show();
							}

							mMyLoc.show();
							mMyCars.startAnimation(mAnimScale);
							mVehiclesPos.add(v);
						}

						if (v.getMyDefault() == 1) {
							mDefaultVehicle = v;
							Common.getStorage(getActivity()).putSerializable(
									"myDefaultVehicle", mDefaultVehicle);
							mTxtCar.setText(mDefaultVehicle.getName());

							if (!mSearch) {
								mTxtCar.setVisibility(View.VISIBLE);
							}
						}
					}

					if (mDefaultVehicle == null) {
						Common.getStorage(getActivity()).remove("myDefaultVehicle");
						mTxtCar.setVisibility(View.GONE);
					}
				}
			}
		} else {
			mDefaultVehicle = null;

			if (mUser != null && mUser.getVehicles() != null) {
				for (Vehicle v : mUser.getVehicles()) {
					if (v.isPositioned()) {
						if (mSearch) {
							mRelButtons.setLayoutParams(mSearchParams);
						} else {
							mRelButtons.setLayoutParams(mOriginalParams);
						}

						if (!mRouteRequest && !mSearch) {
							mMyCars.show();
						}

						mMyLoc.show();
						mMyCars.startAnimation(mAnimScale);
						mVehiclesPos.add(v);
					}

					if (v.getMyDefault() == 1) {
						mDefaultVehicle = v;
						Common.getStorage(getActivity()).putSerializable(
								"myDefaultVehicle", mDefaultVehicle);
						mTxtCar.setText(mDefaultVehicle.getName());

						if (!mSearch) {
							mTxtCar.setVisibility(View.VISIBLE);
						}
					}
				}

				if (mDefaultVehicle == null) {
					Common.getStorage(getActivity()).remove("myDefaultVehicle");
				}
			}
		}

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (mDialog != null && mDialog.isVisible()) {
			mDialog.dismiss();
		}

		// getActivity() is null once the fragment is detached, and then the widget is not updated.
		if (getActivity() != null) {
			Common.updateWidget(getActivity());
		}
	}

	private void showCallMe() {
		if (mCallMeDialog != null && !mCallMeDialog.isAdded()) {
			mCallMeDialog.show(getChildFragmentManager(), "");
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// The map is reset only outside search and route mode, and only while the manual-position
		// marker is hidden. The marker view is looked up lazily if it is not cached yet.
		if (!mSearch) {
			if (!mRouteRequest) {
				if (mMarkerManual != null) {
					if (mMarkerManual.getVisibility() == View.GONE) {
						restart();
					}
				} else {
					mMarkerManual = (ImageView) mRootView.findViewById(R.id.marker);

					if (mMarkerManual.getVisibility() == View.GONE) {
						restart();
					}
				}
			}
		}

		// A map tap also closes an open "more" menu by replaying the button click.
		if (mMoreClicked) {
			mMore.performClick();
		}
	}

	/**
	 * Click dispatcher for the map screen. mCase records which mode the screen is in, using the
	 * codes listed at its field.
	 */
	public void onClickB(View v) {
		switch (v.getId()) {
			case R.id.search_delete:
				mCase = 0;
				mSearchMarker = null;
				mMoreOptionMode = true;

				// clear() drops every marker, including the search result. updateConn() then
				// reloads the data for the current position.
				if (mMap != null) {
					mMap.clear();
				}

				updateConn();
				restart();

				if (mMyLocation != null){
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, 15.0f));
				} else if (mLastConnLocation != null){
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(mLastConnLocation.getLatitude(), mLastConnLocation.getLongitude())
							, mDefaultZoom));
				}

				Functions.hideKeyBoard(getActivity(), mEditSearch);
				break;
			case R.id.im_search:
				if (mMyLocation != null) {
					mSearchMarker = null;
					makeSearch();
				} else {
					AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(
							getChildFragmentManager(), null);
				}
				break;
			case R.id.cancel_bt:
				mCase = 0;
				mCancel.hide();
				mRouteRequest = false;
				mSteps = 0;

				if (mTts != null) {
					mTts.stop();
					mTts.shutdown();
				}

				// Tilt 0 flattens the camera after route navigation.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(mMyLocation)
						.zoom(15.0f)
						.tilt(0)
						.build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

				updateConn();
				restart();
				break;
			case R.id.my_pos_bt:
				if (mMyLocation != null) {
					float zoom = 15.0f;

					// The camera never zooms out past 15. For example mZoom 17 keeps 17, and mZoom
					// 12 gives 15.
					if (mZoom > 15.0f) {
						zoom = mZoom;
					}

					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							mMyLocation.latitude, mMyLocation.longitude), zoom));
				} else {
					AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(
							getFragmentManager(), null);
				}
				break;
			case R.id.fab:
				routesWazy();
				break;
			case R.id.menu_bt:
				mDrawerLayout.openDrawer(Gravity.START);
				break;
			case R.id.info:
				mCase = 6;
				if (!mAlertArea.isAdded()) {
					mAlertArea.show(getChildFragmentManager(), "");
				}

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_PANT_INFO, mMyLocation);
				}
				break;
			case R.id.pa_home:
				Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, new ArrayMap<>());
				FlowController.startActivity(getActivity(), 35, false, null,
						false);
				break;
			case R.id.pa_more:
				mMoreClicked = !mMoreClicked;
				int visibility;

				if (mMoreClicked) {
					mCase = 1;
					visibility = View.VISIBLE;
				} else {
					mCase = 0;
					visibility = View.INVISIBLE;
				}

				showMoreMenu(visibility);

				// The fast_out_slow_in interpolator exists only from API 21, so older devices
				// toggle the menu without rotating the button.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					Interpolator interpolador = AnimationUtils
							.loadInterpolator(getActivity(),
									android.R.interpolator.fast_out_slow_in);
					mMore.animate()
							.rotation(mMoreClicked ? 45f : 0f)
							.setInterpolator(interpolador).start();
				}
				break;
			case R.id.pa_search:
				if (mUser != null) {
					mCase = 5;
				}
				searchMode();
				break;
			case R.id.pa_park:
				// The first park tap shows the area explanation instead of parking. The flag is
				// cleared before the dialog is shown, so it is offered once even if showing fails.
				if (Common.getStorage(getActivity()).getBoolean("firstPark", true)) {
					Common.getStorage(getActivity()).putBoolean("firstPark", false);

					try {
						mAlertArea.setHow(true);
						mAlertArea.show(getChildFragmentManager(), "");
					} catch (Exception e) {
						Common.logError("wazypark", e.toString());
					}
				} else if (mMyLocation != null) {
					mShow = false;
					park();
				} else {
					AlertDialog.get(getString(R.string.a_location_ko), 0, 0).show(
							getChildFragmentManager(), null);
				}
				break;
			case R.id.pa_unpark:
				if (mLinUnPark == null) {
					mLinUnPark = (LinearLayout) mRootView.findViewById(R.id.lin_bottom_up);
				}
				mLinUnPark.setVisibility(View.VISIBLE);

				try {
					mLinUnPark.startAnimation(mAnimExpand);
				} catch (Exception e) {
					Log.e("Error wazypark", "Error animation");
				}
				break;
			case R.id.routes_bt:
				if (mUser == null) {
					noLogin();
				} else if (mMyLocation != null && mMarkerActual != null) {
					// Order is x coordinate, y coordinate, site id. The request has no callback,
					// so its result is not used here.
					ArrayList<String> params = new ArrayList<>();
					params.add(String.valueOf(mMarkerActual.xCoord()));
					params.add(String.valueOf(mMarkerActual.yCoord()));
					params.add(String.valueOf(mMarkerActual.idSite()));

					RestConn r = new RestConn();
					r.makeConnAsync(getActivity(), "SiteService/ConsultRoute", false, params, RespStatus.class, null);

					try {
						if (!mAlertRoutes.isAdded()) {
							mAlertRoutes.show(getChildFragmentManager(), "");
						}
					} catch (Exception e) {
						Common.logError(e.toString());
					}
				}

				// The event is tracked whether or not the user is logged in, but only when a
				// location is known.
				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_RUTA_COCHE, mMyLocation);
				}
				break;
			case R.id.txt_car_default:
				mCase = 4;
				selectVehicle();
				break;
			case R.id.pa_park_me:
				mShow = false;
				park();
				break;
			case R.id.up_button_now:
				mShow = false;
				unPark(0);

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_UP_NOW, mMyLocation);
				}
				break;
			case R.id.up_button_five:
				mShow = false;
				unPark(5);

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_UP_FIVE, mMyLocation);
				}
				break;
			case R.id.up_button_ten:
				mShow = false;
				unPark(10);

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_UP_TEN, mMyLocation);
				}
				break;
			case R.id.up_button_vehicle:
				mShow = false;
				unParkPos(1);
				break;
			case R.id.up_button_gps:
				mShow = false;
				unParkPos(0);
				break;
			case R.id.my_car_bt:
				try {
					if (mVehiclesPos != null && !mVehiclesPos.isEmpty()) {
						LatLngBounds.Builder b = new LatLngBounds.Builder();

						for (Vehicle veh : mVehiclesPos) {
							b.include(veh.getPosition());
						}

						// Bounds are fitted into a 1000 x 1000 px area with 100 px padding. With a
						// single vehicle the bounds shrink to one point.
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(),
								1000, 1000, 100);
						mMap.animateCamera(cu);
					}
				} catch (Exception e) {
					Common.logError(e.toString());
				}
				break;
			case R.id.walk_bt:
				if (mUser == null) {
					noLogin();
				} else if (mMyLocation != null && mMarkerActual != null) {
					// Stays open until the directions result reaches mDirectionsReverseListener.
					if (!mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}

					if (mGeoUtils == null) {
						mGeoUtils = new GeoUtils(getActivity());
					}
					mGeoUtils.reverseDirections(getDirectionsUrl(mMyLocation,
							new LatLng(mMarkerActual.xCoord(), mMarkerActual.yCoord())),
							null, mDirectionsReverseListener);
				}

				if (mMyLocation != null) {
					trackEvent(Events.EVENT_MAPA_RUTA_ANDANDO, mMyLocation);
				}
				break;
			case R.id.lin_more:
				goToAutoMenu();
				break;
			case R.id.lin_gu:
				goToGuantera(false);
				break;
			case R.id.pm_delete:
				// Leaves manual-position mode. The reset and reconnect run only when the map
				// exists.
				mManualPos = false;
				mCase = 0;

				if (mMap != null) {
					if (mMyLocation != null){
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(mMyLocation.latitude, mMyLocation.longitude)
								, mDefaultZoom));
					}

					mMoreOptionMode = true;
					updateConn();
					restart();
					mManualPosition = null;
				}
		}
	}

	/**
	 * Only an existing connection is cycled. Reconnecting makes the client deliver a fresh
	 * onConnected. When it is not connected, nothing happens.
	 */
	private void updateConn() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Toggled by the "more" button. Other code closes the menu by calling mMore.performClick()
	 * while this is true.
	 */
	private boolean mMoreClicked = false;
	private int mCase = 0; // 0: init nothing, 1: More, 2: Fab Main, 3: PMan, 4: Change, 5: Search, 6: Map Info

	/**
	 * The listeners are assigned again on every toggle. Each sub-action calls mMore.performClick()
	 * afterwards so the menu closes. mCase changes only for a logged-in user.
	 */
	private void showMoreMenu(int visibility) {
		final FloatingActionButton fabAlert = (FloatingActionButton) mRootView
				.findViewById(R.id.pa_alert);
		final FloatingActionButton fabPosMan = (FloatingActionButton) mRootView
				.findViewById(R.id.pos_man);
		final FloatingActionButton fabChange = (FloatingActionButton) mRootView
				.findViewById(R.id.fab_change);
		final TextView txtAlert = (TextView) mRootView.findViewById(R.id.fab_alert_text);
		final TextView txtPosMan = (TextView) mRootView.findViewById(R.id.fab_pos_man_text);
		final TextView txtChange = (TextView) mRootView.findViewById(R.id.fab_change_text);

		fabAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPoiClicked = true;
				FlowController.startActivity(getActivity(), 18, false, null, false);
				mMore.performClick();
			}
		});

		fabPosMan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					mCase = 3;
				}
				tryManualPos();
				mMore.performClick();
			}
		});

		fabChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					mCase = 4;
				}
				selectVehicle();
				mMore.performClick();
			}
		});

		if (visibility == View.VISIBLE) {
			showMoreMenu(fabAlert, fabPosMan, fabChange, txtAlert, txtPosMan,
					txtChange);
		} else {
			hideMoreMenu(fabAlert, fabPosMan, fabChange, txtAlert, txtPosMan,
					txtChange);
		}
	}

	/**
	 * The buttons appear at once. Their labels start 450 ms later, so the text follows the
	 * buttons.
	 */
	private void showMoreMenu(FloatingActionButton fabAlert,
							  FloatingActionButton fabPosMan,
							  FloatingActionButton fabChange,
							  final TextView txtAlert,
							  final TextView txtPosMan,
							  final TextView txtChange) {

		fabAlert.show();
		fabPosMan.show();
		fabChange.show();

		animationShowFAB(fabAlert, 200);
		animationShowFAB(fabPosMan, 200);
		animationShowFAB(fabChange, 200);

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				animationShowFabText(txtAlert);
				animationShowFabText(txtPosMan);
				animationShowFabText(txtChange);
			}
		}, 450);
	}
}
