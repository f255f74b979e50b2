package com.welmelio.wazypark;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.gson.Gson;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.welmelio.wazypark.activity.ListPremiumActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.PremiumActivity;
import com.welmelio.wazypark.activity.RegCarActivity;
import com.welmelio.wazypark.activity.RegisterNewActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.response.RespAddVehicle;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.connection.response.RespUnparking;
import com.welmelio.wazypark.fragment.AutomatizeFragment;
import com.welmelio.wazypark.fragment.PremiumParkingFragment;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.AutoDialog;
import com.welmelio.wazypark.fragment.dialog.CallMeDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumDialog;
import com.welmelio.wazypark.fragment.dialog.RateUsDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesDialog;
import com.welmelio.wazypark.fragment.dialog.RoutesLimitDialog;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import static com.welmelio.wazypark.AppRun.call;
import static com.welmelio.wazypark.AutoParkJobsTest.serverCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkingMapJobsTest {

    static Application APP;
    /**
     * The fixture spots the tests look for lie within a few kilometres of this point, unlike the
     * Barcelona one.
     */
    static final LatLng MADRID = new LatLng(40.4168, -3.7038);

    @Before
    public void grantLocation() {
        APP = RuntimeEnvironment.getApplication();
        // Both the fine and coarse grants are needed so the app's location reads pass
        // Robolectric's permission checks against the fix that locate sets.
        shadowOf(APP).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void seeSpotsNearMe() throws Exception {
        MainActivity main = openMap("d1see", false, MADRID);
        GoogleMap map = map(main);
        assertNotNull(marker(map, 40.4172, -3.7035));   // free spot
        assertNotNull(marker(map, 40.4155, -3.7074));   // car park
        assertNotNull(marker(map, 40.408, -3.691));     // petrol station
        // marker returns null because no marker sits within 1e-4 degrees of this point.
        assertNull(marker(map, 41.387, 2.17));          // a spot in Barcelona is too far

        map.performMarkerClick(marker(map, 40.4155, -3.7074));
        // getNextStartedActivity removes the intent it returns, so the petrol-station click below
        // is read next rather than this one again.
        Intent parking = shadowOf(main).getNextStartedActivity();
        assertEquals("com.welmelio.wazypark.activity.ParkingInfoActivity", parking.getComponent().getClassName());
        assertEquals("1", parking.getStringExtra("idParking"));
        map.performMarkerClick(marker(map, 40.408, -3.691));
        Intent gas = shadowOf(main).getNextStartedActivity();
        assertEquals("com.welmelio.wazypark.activity.GasInfoActivity", gas.getComponent().getClassName());
        assertEquals("1", gas.getStringExtra("idGas"));

        // the filter dialog: no car parks, no petrol stations
        click(main, R.id.info);
        DialogFragment filter = shown(sites(main).getChildFragmentManager(), DialogFragment.class);
        ((CheckBox) filter.getView().findViewById(R.id.check_parkings)).setChecked(false);
        assertEquals("Gasolineras", AppRun.word(filter.getView().findViewById(R.id.check_gas)));
        ((CheckBox) filter.getView().findViewById(R.id.check_gas)).setChecked(false);
        filter.getView().findViewById(R.id.close).performClick();
        // This longer run lets the closed filter take effect before the markers are searched
        // again. The preference check shows the filter is persisted as seeGas=false.
        AppRun.run(2500);
        assertEquals(false, Common.getValPrefs(APP, "seeGas", true, 1));
        assertNull(marker(map, 40.4155, -3.7074));
        assertNull(marker(map, 40.408, -3.691));
        assertNotNull(marker(map, 40.4172, -3.7035));
    }

    @Test
    public void parkHere() throws Exception {
        MainActivity main = openMap("d2park", true, MADRID);
        click(main, R.id.pa_park);
        // parkedCar polls the server's car until it is positioned within 0.005 degrees of MADRID,
        // returning null after 30 tries.
        assertNotNull(parkedCar(MADRID));
        assertNotNull(marker(map(main), MADRID.latitude, MADRID.longitude));

        // at the manual-position marker, moved over another street
        click(main, R.id.pa_more);
        // pos_man shows the fixed centre marker. The next park uses the camera target, so moving
        // the camera to 40.4250,-3.6950 is what changes where the car is parked.
        click(main, R.id.pos_man);
        assertEquals(View.VISIBLE, main.findViewById(R.id.marker).getVisibility());
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.4250, -3.6950), 15));
        click(main, R.id.pa_park);
        assertNotNull(parkedCar(new LatLng(40.4250, -3.6950)));
    }

    @Test
    public void parkUnparkAndRouteNeedLoginAndDefaultCar() throws Exception {
        locate(MADRID);
        // No signIn here, so the first half runs as a signed-out user and every action ends at
        // registration.
        AppRun.useStandInServer();
        MainActivity main = AppRun.start(new Intent(APP, MainActivity.class));
        AppRun.run(2500);
        click(main, R.id.pa_park);
        // The first park tap only shows the explanatory AlertDialog. The second tap is what
        // redirects to RegisterNewActivity.
        assertNotNull(shown(sites(main).getChildFragmentManager(), AlertDialog.class));   // first tap: how it works
        click(main, R.id.pa_park);
        assertEquals(RegisterNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        map(main).performMarkerClick(marker(map(main), 40.419, -3.7002));
        click(main, R.id.routes_bt);
        assertEquals(RegisterNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // This user is signed in but has no car. Parking and unparking therefore open
        // RegCarActivity, and park hands over the current latitude, "40.4168" here, as coordX.
        main = openMap("d2nocar", false, MADRID);
        click(main, R.id.pa_park);
        Intent reg = shadowOf(main).getNextStartedActivity();
        assertEquals(RegCarActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("40.4168", reg.getStringExtra("coordX"));
        click(main, R.id.pa_unpark);
        click(main, R.id.up_button_now);
        assertEquals(RegCarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unparkEarnsPoints() throws Exception {
        locate(MADRID);
        AppRun.signIn("d3unpark");
        // The car is registered and parked on the server before launch, so the app opens with a
        // parked car to unpark.
        park(registerCar("D3UNPARK"), MADRID);
        MainActivity main = launchMap();
        click(main, R.id.pa_unpark);
        click(main, R.id.up_button_now);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_bottom_up_where).getVisibility());   // where did you leave it?
        click(main, R.id.up_button_vehicle);
        awaitText(main, R.id.points);
        // The unpark reward shows as "+ 5" on screen and as accumPoints "5" in the stored user.
        // serverCar then reports the car as no longer positioned.
        assertEquals("+ 5", text(main.getWindow().getDecorView(), R.id.points));
        assertEquals("5", Common.checkLogin(APP).getAccumPoints());
        assertFalse(serverCar().isPositioned());
    }

    @Test
    public void occupyAFreeSpot() throws Exception {
        LatLng here = new LatLng(40.4300, -3.6900);
        AppRun.signIn("d4giver");
        // The giver parks and then frees the position at the same point, leaving a free spot at
        // here that is credited to @d4giver.
        BodyUnpark free = new BodyUnpark();
        free.setIdVehicle(park(registerCar("D4GIVER"), here).getIdVehicle());
        free.setxCoord((float) here.latitude);
        free.setyCoord((float) here.longitude);
        call("VehicleService/RemovePositionVehicle", free, RespUnparking.class);

        MainActivity main = openMap("d4taker", false, here);
        GoogleMap map = map(main);
        Marker far = marker(map, 40.419, -3.7002);
        map.performMarkerClick(far);
        // This spot is about 1.5 km from here: 0.011 degrees of latitude is about 1.2 km, and
        // 0.0102 degrees of longitude is about 0.86 km. That is far past 75 m, so the occupied
        // control stays hidden.
        assertEquals(View.GONE, far.getInfoWindowView().findViewById(R.id.occupped).getVisibility());   // over 75 m away
        map.performInfoWindowClick(far);
        AppRun.run(1000);
        // The info-window click on the far spot earns nothing, so the points view stays empty.
        assertEquals("", text(main.getWindow().getDecorView(), R.id.points));

        Marker spot = marker(map, here.latitude, here.longitude);
        map.performMarkerClick(spot);
        assertEquals(View.VISIBLE, spot.getInfoWindowView().findViewById(R.id.occupped).getVisibility());
        assertEquals("@d4giver", text(spot.getInfoWindowView(), R.id.txt_user));
        map.performInfoWindowClick(spot);
        awaitText(main, R.id.points);
        // Occupying the spot the taker stands on is worth 2 points, both on screen and in the
        // stored user.
        assertEquals("+ 2", text(main.getWindow().getDecorView(), R.id.points));
        assertEquals("2", Common.checkLogin(APP).getAccumPoints());
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void searchAnAddress() throws Exception {
        MainActivity main = openMap("d5search", false, MADRID);
        click(main, R.id.pa_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_search).getVisibility());
        // found is read when the search runs, so it must be set before the search button is
        // clicked. Being static, it also carries over into later tests.
        FixedGeocoder.found = Collections.singletonList(address(40.4203, -3.7058));
        assertEquals("Escribe una dirección", AppRun.word(main.findViewById(R.id.edit_search)));
        ((EditText) main.findViewById(R.id.edit_search)).setText("Gran Via 28, Madrid");
        click(main, R.id.im_search);
        AppRun.run(2500);
        GoogleMap map = map(main);
        // The camera target must be within 1e-4 degrees, about 11 m, of the single geocoded
        // address.
        assertEquals(40.4203, map.getCameraPosition().target.latitude, 1e-4);
        assertTrue(marker(map, 40.4203, -3.7058).isInfoWindowShown());   // the search pin
        assertNotNull(marker(map, 40.4172, -3.7035));                     // spots near the address
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void searchFindsNoneOrSeveral() throws Exception {
        MainActivity main = openMap("d5several", false, MADRID);
        click(main, R.id.pa_search);
        FixedGeocoder.found = new ArrayList<>();
        ((EditText) main.findViewById(R.id.edit_search)).setText("Nowhere");
        click(main, R.id.im_search);
        // An empty result shows an AlertDialog. Its text is resolved through LanguageLoader the
        // same way the app resolves it.
        AlertDialog none = shown(main.getSupportFragmentManager(), AlertDialog.class);
        assertEquals(LanguageLoader.getInstance().get(APP.getString(R.string.error_search)), text(none.getView(), R.id.message));
        none.dismiss();

        FixedGeocoder.found = Arrays.asList(address(40.4203, -3.7058), address(40.4300, -3.6900));
        click(main, R.id.im_search);
        ListView list = (ListView) shown(main.getSupportFragmentManager(), ListDialog.class).getView().findViewById(R.id.list);
        // Position 1 is the second address, so the camera should move to latitude 40.4300 rather
        // than to the first result.
        list.performItemClick(list.getChildAt(1), 1, 0);
        AppRun.run(2500);
        assertEquals(40.4300, map(main).getCameraPosition().target.latitude, 1e-4);
    }

    @Test
    public void routeToASpot() throws Exception {
        MainActivity main = openMap("d6route", false, MADRID);
        GoogleMap map = map(main);
        map.performMarkerClick(marker(map, 40.419, -3.7002));
        assertTrue(main.findViewById(R.id.routes_bt).isShown());
        click(main, R.id.routes_bt);
        // idSite "2" is what the app sent for the spot at 40.419,-3.7002 when the routes button
        // was tapped.
        assertEquals("2", received("SiteService/ConsultRoute").get("idSite"));
        RoutesDialog routes = shown(sites(main).getChildFragmentManager(), RoutesDialog.class);
        // three in-app routes a day: the fourth route consulted today goes to Google Maps
        for (int i = 0; i < 3; i++) {
            // Dismissing and running briefly before tapping again lets shown find the newly opened
            // dialog instead of the one being removed.
            routes.dismiss();
            AppRun.run(300);
            click(main, R.id.routes_bt);
            routes = shown(sites(main).getChildFragmentManager(), RoutesDialog.class);
        }
        routes.getView().findViewById(R.id.routes_wazy).performClick();
        AppRun.run(1000);
        RoutesLimitDialog limit = shown(sites(main).getChildFragmentManager(), RoutesLimitDialog.class);
        assertEquals(LanguageLoader.getInstance().get(APP.getString(R.string.routes_limit)), text(limit.getView(), R.id.routes_limit_text));
        assertEquals("Ir con Google Maps", AppRun.word(limit.getView().findViewById(R.id.routes_google)));
        limit.getView().findViewById(R.id.routes_google).performClick();
        Intent maps = shadowOf(main).getNextStartedActivity();
        // The Google Maps intent carries the spot as daddr, and the chosen point is kept in Common
        // storage under poiRoute.
        assertEquals("com.google.android.maps.MapsActivity", maps.getComponent().getClassName());
        assertTrue(maps.getDataString().contains("daddr=40.419"));
        assertNotNull(Common.getStorage(APP).getSerializable("poiRoute", null));
    }

    @Test
    public void routeGuidanceSpeaksTheSteps() throws Exception {
        // Sends Google's directions requests to the local server, so the route and its spoken
        // steps have known content.
        mapsHostIsStandIn();
        MainActivity main = openMap("d6guide", false, MADRID);
        GoogleMap map = map(main);
        map.performMarkerClick(marker(map, 40.419, -3.7002));
        click(main, R.id.routes_bt);
        shown(sites(main).getChildFragmentManager(), RoutesDialog.class).getView().findViewById(R.id.routes_wazy).performClick();
        AppRun.run(2000);
        List<List<LatLng>> lines = new ArrayList<>();
        for (PolylineOptions line : map.getPolylines()) {
            lines.add(line.getPoints());
        }
        // The expected polyline runs north from MADRID to latitude 40.419 and then east to the
        // spot, matching the steps "Head north" and "Turn right".
        assertTrue(lines.toString(), lines.contains(Arrays.asList(MADRID, new LatLng(40.419, -3.7038), new LatLng(40.419, -3.7002))));
        assertTrue(main.findViewById(R.id.indication).isShown());

        // the engine is ready: the first step is spoken and shown; near its end, the next one
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calling onInit with SUCCESS by hand marks the speech engine ready. The first step is
        // spoken and shown after that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Head north", shadowOf(tts).getLastSpokenText());
        assertEquals("Head north", text(main.getWindow().getDecorView(), R.id.indication));
        LocationManager lm = (LocationManager) APP.getSystemService(Context.LOCATION_SERVICE);
        // This fix is 0.0005 degrees, about 55 m, south of the turn at 40.419. That is close
        // enough to the end of the first step for the app to announce the next one.
        shadowOf(lm).simulateLocation(fix(new LatLng(40.4185, -3.7038)));
        AppRun.run(300);
        assertEquals("Turn right", shadowOf(tts).getLastSpokenText());
        assertEquals("Turn right", text(main.getWindow().getDecorView(), R.id.indication));
    }

    @Test
    public void callMe() throws Exception {
        MainActivity main = openMap("d7call", false, MADRID);
        // CallMeDialog is shown on launch for this user, before any tap.
        CallMeDialog dialog = shown(main.getSupportFragmentManager(), CallMeDialog.class);
        EditText phone = (EditText) dialog.getView().findViewById(R.id.phone);
        assertEquals("Teléfono", AppRun.word(phone));
        // An empty phone number fails with fill_fields_correctly, and "12345" fails with
        // phone_format. "+34600-00 0 0 00" passes, so dashes and spaces are accepted and the
        // number reaches the server as typed.
        dialog.getView().findViewById(R.id.possitive).performClick();
        assertEquals(LanguageLoader.getInstance().get(APP.getString(R.string.fill_fields_correctly)), ShadowToast.getTextOfLatestToast());
        phone.setText("12345");
        dialog.getView().findViewById(R.id.possitive).performClick();
        assertEquals(LanguageLoader.getInstance().get(APP.getString(R.string.phone_format)), ShadowToast.getTextOfLatestToast());
        phone.setText("+34600-00 0 0 00");
        dialog.getView().findViewById(R.id.possitive).performClick();
        AppRun.run(1000);
        assertEquals("+34600-00 0 0 00", received("ServicesService/SolicitudeHelp").get("phone"));
        // Sending the request stores callMe=false and removes the dialog, which keeps it from
        // being asked again.
        assertEquals(false, Common.getValPrefs(APP, "callMe", true, 1));
        assertNull(shown(main.getSupportFragmentManager(), CallMeDialog.class));
    }

    @Test
    public void autoParkPrompt() throws Exception {
        MainActivity main = openMap("d8auto", false, MADRID);
        AutoDialog auto = shown(main.getSupportFragmentManager(), AutoDialog.class);
        assertTrue(AppRun.dialog(auto.getDialog()).contains("¿Quieres que aparquemos tu coche automáticamente?"));
        assertEquals("Ahora no", AppRun.word(auto.getView().findViewById(R.id.negative)));
        auto.getView().findViewById(R.id.possitive).performClick();
        AppRun.run(1000);
        // Accepting the prompt replaces the container's fragment with AutomatizeFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AutomatizeFragment);
    }

    @Test
    public void ratePromptAndBanner() throws Exception {
        locate(MADRID);
        AppRun.signIn("d8rate");
        // bluetoothActive=1 and autoGPS=0 mark the auto-park prompt as answered. A last rate three
        // days ago, 259200000 ms, makes the rate prompt due.
        Common.getStorage(APP).putInt("bluetoothActive", 1);   // auto-park prompts answered
        Common.getStorage(APP).putInt("autoGPS", 0);
        Common.getStorage(APP).putLong("storage_last_rate", System.currentTimeMillis() - 3 * 86400000L);
        MainActivity main = launchMap();
        // A non-zero lastBanner shows the banner was recorded at launch.
        assertTrue(Common.getStorage(APP).getLong("lastBanner", 0) > 0);   // the banner instead of the prompt
        RateUsDialog rate = shown(main.getSupportFragmentManager(), RateUsDialog.class);
        assertTrue(AppRun.dialog(rate.getDialog()).contains("Valóranos"));
        assertEquals("Valorar", AppRun.word(rate.getView().findViewById(R.id.possitive)));
        assertEquals("Ahora no", AppRun.word(rate.getView().findViewById(R.id.negative)));
        rate.getView().findViewById(R.id.possitive).performClick();
        // Choosing to rate opens the store page for the app's package and stores rate=true.
        assertEquals("market://details?id=com.welmelio.wazypark", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(Common.getStorage(APP).getBoolean("rate", false));
    }

    @Test
    public void premiumPopup() throws Exception {
        MainActivity main = openMap("d9premium", false, MADRID);
        // The popup is reopened for every choice because each choice leaves the map.
        int[] choices = {R.id.premium_sell, R.id.premium_reserve, R.id.premium_list, R.id.premium_mine};
        for (int choice : choices) {
            click(main, R.id.premium_park);
            PremiumDialog popup = shown(sites(main).getChildFragmentManager(), PremiumDialog.class);
            popup.getView().findViewById(choice).performClick();
            AppRun.run(500);
            // premium_mine comes last in the array. It swaps the container fragment instead of
            // starting an activity, so the loop ends there without reading an intent.
            if (choice == R.id.premium_mine) {
                assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PremiumParkingFragment);
                break;
            }
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next.getParcelableExtra("myPosition"));
            if (choice == R.id.premium_list) {
                assertEquals(ListPremiumActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
                // Sell passes option 1 and reserve passes option 2, both to PremiumActivity. Every
                // started intent carries myPosition.
                assertEquals(choice == R.id.premium_sell ? 1 : 2, next.getIntExtra("option", 0));
            }
        }
    }

    // ---- helpers

    /** Host geocoder stand-in for the tests: answers address look-ups from a fixed list. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Read at call time, so tests assign it just before triggering a search.
         */
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener l) {
            // The listener gets the list synchronously. The name, the result limit and the
            // bounding box are ignored.
            l.onGeocode(found);
        }

        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
            // Reverse look-ups always answer with an empty list.
            l.onGeocode(new ArrayList<Address>());
        }
    }

    /** Google's directions host answers from the stand-in server, as if its name resolved here; other https hosts are unreachable. */
    static void mapsHostIsStandIn() {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call. The system property marks it as installed, so later calls return early.
        if (System.getProperties().putIfAbsent("wazypark.mapsHost", "standin") != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                // Returning null for other protocols leaves the JDK's default handlers in charge
                // of them, plain http included.
                return !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (!"maps.googleapis.com".equals(u.getHost())) {
                            throw new IOException("no network: " + u.getHost());
                        }
                        // getFile keeps the path and query, so the request is replayed over plain
                        // http on the local server's port.
                        return new URL("http", "127.0.0.1", 18089, u.getFile()).openConnection();
                    }
                };
            }
        });
    }

    static Address address(double lat, double lng) {
        // The address line is "Calle " plus the latitude, e.g. "Calle 40.4203". This gives each
        // list row a distinct text.
        Address a = new Address(Locale.getDefault());
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, "Calle " + lat);
        return a;
    }

    static void locate(LatLng at) {
        LocationManager lm = (LocationManager) APP.getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS and setting its last known fix only seeds the starting position. Later
        // moves go through simulateLocation, as in routeGuidanceSpeaksTheSteps.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(at));
    }

    static MainActivity launchMap() throws Exception {
        // The cast assumes a signed-in user, since a signed-out launch reaches TutorialActivity
        // instead.
        MainActivity main = (MainActivity) AppRun.launch();
        // Polls up to 50 times, about 5 s of app time, for the first marker to appear. It returns
        // anyway if none does.
        for (int i = 0; i < 50 && map(main).getMarkers().isEmpty(); i++) {
            AppRun.run(100);
        }
        return main;
    }

    static Vehicle park(Vehicle car, LatLng at) {
        BodyPark b = new BodyPark();
        // The server gets latitude as xCoord and longitude as yCoord, both narrowed to float. The
        // car is returned so calls can be chained.
        b.setIdVehicle(car.getIdVehicle());
        b.setxCoord((float) at.latitude);
        b.setyCoord((float) at.longitude);
        call("VehicleService/PositionVehicle", b, RespStatus.class);
        return car;
    }

    /** Location on at the point, a user signed in (with a default car if asked), the app launched to the map. */
    static MainActivity openMap(String alias, boolean car, LatLng at) throws Exception {
        locate(at);
        AppRun.signIn(alias);
        if (car) {
            // The plate is the upper-cased alias, so "d2park" registers "D2PARK".
            registerCar(alias.toUpperCase());
        }
        return launchMap();
    }

    static Location fix(LatLng at) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        // A 10 m accuracy and the current time make this a fresh, precise fix.
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }


    /** Registers a car on the server as RegCarActivity does; the first one is the default. */
    static Vehicle registerCar(String plate) {
        RespAddVehicle r = (RespAddVehicle) call("GloveBoxService/RegisterVehicle",
                new BodyAddUpdateVehicle(1, plate, 1, 1, "Ibiza", 1), RespAddVehicle.class);
        User u = Common.checkLogin(APP);
        // Replacing the stored user's car list with this one car and saving it under storage_user
        // lets the app see the car at launch without asking the server.
        u.setVehicles(new ArrayList<>(Collections.singletonList(r.getVehicle())));
        Common.getStorage(APP).putSerializable("storage_user", u);
        return r.getVehicle();
    }

    /** The car as the server holds it once it is parked within about 500 m of the point (waits a while), or null. */
    static Vehicle parkedCar(LatLng near) {
        for (int i = 0; i < 30; i++) {
            Vehicle car = serverCar();
            // 0.005 degrees of latitude is about 555 m. This is the "about 500 m" tolerance.
            if (car.isPositioned() && Math.abs(car.getPosition().latitude - near.latitude) < 0.005
                    && Math.abs(car.getPosition().longitude - near.longitude) < 0.005) {
                return car;
            }
            AppRun.run(100);
        }
        return null;
    }

    static Fragment sites(MainActivity main) {
        // Usually the sites map fragment, but after the auto-park or premium choices the same
        // container holds AutomatizeFragment or PremiumParkingFragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static GoogleMap map(MainActivity main) {
        // getMapAsync answers through a callback. The one-element array carries the map out of it,
        // and the 100 ms run gives the callback time to fire. The result is null if the map is not
        // ready by then.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) sites(main).getView().findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        AppRun.run(100);
        return map[0];
    }

    /** The marker at that point (within about 10 m) once its drop animation has ended, or null. */
    static Marker marker(GoogleMap map, double lat, double lng) {
        // Runs the app 1100 ms before every search, so each lookup also advances the app.
        AppRun.run(1100);
        for (Marker m : map.getMarkers()) {
            // The 1e-4 degree tolerance on both axes is the "about 10 m" match.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-4 && Math.abs(m.getPosition().longitude - lng) < 1e-4) {
                return m;
            }
        }
        return null;
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // The 700 ms run after the click lets the handler's dialogs, fragment changes or intents
        // settle before the caller checks them.
        AppRun.run(700);
    }

    /** The shown dialog fragment of that class, looked for in the manager and its children. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentManager fm, Class<T> cls) {
        // Returns the first added fragment of the class that appears in this manager's list.
        // Callers pass the sites fragment's child manager for the dialogs it owns.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    /** The form fields the stand-in server last received on that path (waits a while for it). */
    @SuppressWarnings("unchecked")
    static Map<String, String> received(String path) throws IOException {
        // The server answers "null" until it has fields for the path, so this retries up to 30
        // times before parsing.
        for (int i = 0; i < 30 && "null".equals(read(path)); i++) {
            AppRun.run(100);
        }
        return new Gson().fromJson(read(path), Map.class);
    }

    private static String read(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:18089/api3/received/" + path).openStream()) {
            // The "\\A" delimiter makes Scanner return the whole body as one token. An empty body
            // makes next throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        }
    }

    /** Runs the app until the view shows a text (the server has answered). */
    static void awaitText(MainActivity main, int id) {
        // Up to 50 tries, about 5 s of app time. It returns silently if the text never appears,
        // leaving the caller's assertion to fail.
        for (int i = 0; i < 50 && text(main.getWindow().getDecorView(), id).isEmpty(); i++) {
            AppRun.run(100);
        }
    }

    static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
