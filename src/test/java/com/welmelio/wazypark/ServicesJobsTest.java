/*
 * Robolectric tests for the services hub, HomeNewActivity, and the screens its tiles open: legal
 * assistance, car insurance, ITV, traffic fines, warranty, fuel, car parks, link services and test
 * drives, plus their rule and error paths. Waiting is done with pause(), which idles the main
 * looper in 25 ms steps while real time passes, so server replies from other threads arrive.
 * next() builds on pause() to poll for the next started activity. Views are found by walking the
 * window's view tree, tiles by their title through tapTile, and dialogs by searching fragment
 * managers recursively. dialogTexts, clickInDialog, typeInDialog, listDialog, pick and fill all
 * rely on that dialog search. Vehicles are registered on the server directly through RestConn
 * before a service is opened.
 */
package com.welmelio.wazypark;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.framework.library.view.LinearGrowingView;
import com.welmelio.wazypark.activity.ExpressRegCarActivity;
import com.welmelio.wazypark.activity.HomeNewActivity;
import com.welmelio.wazypark.activity.InsuranceComparatorActivity;
import com.welmelio.wazypark.activity.InsuranceDetailActivity;
import com.welmelio.wazypark.activity.ItvComparatorActivity;
import com.welmelio.wazypark.activity.ItvDetailActivity;
import com.welmelio.wazypark.activity.PenaltyDetailActivity;
import com.welmelio.wazypark.activity.ServiceInsListActivity;
import com.welmelio.wazypark.activity.TicketActivity;
import com.welmelio.wazypark.activity.GasComparatorActivity;
import com.welmelio.wazypark.activity.GasInfoActivity;
import com.welmelio.wazypark.activity.ListFilterGasActivity;
import com.welmelio.wazypark.activity.ParkingComparatorActivity;
import com.welmelio.wazypark.activity.ParkingInfoActivity;
import com.welmelio.wazypark.activity.RegisterNewActivity;
import com.welmelio.wazypark.activity.TestDriveFormActivity;
import com.welmelio.wazypark.activity.TestDriveImageActivity;
import com.welmelio.wazypark.activity.TestDriveSelectorActivity;
import com.welmelio.wazypark.activity.WarrantyExpressActivity;
import com.welmelio.wazypark.fragment.ParkingCompMapFragment;
import com.welmelio.wazypark.model.PetrolStation;
import com.welmelio.wazypark.activity.LegalExpressActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.ServiceActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.response.RespAddVehicle;
import com.welmelio.wazypark.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs H1-H10: the services hub and the services it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * The application context, used for intents, storage, preferences and the location service.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void h1BrowseServicesHub() throws Exception {
        AppRun.signIn("h1hub");
        Activity main = AppRun.launch();
        assertEquals(MainActivity.class, main.getClass());
        // The home button opens the hub; next waits up to 3000 ms for that start.
        main.findViewById(R.id.pa_home).performClick();
        HomeNewActivity home = AppRun.start(next(main, 3000));
        // ES: the server's pages, titled with the Spanish page titles
        assertTrue(AppRun.describe(home).contains("Parkings"));
        assertEquals("Mi coche", AppRun.word(home.findViewById(R.id.right)));
        // The right-hand button switches the hub to its second title, "Mi coche".
        home.findViewById(R.id.right).performClick();
        pause(300);
        assertEquals("Mi coche", ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertTrue(AppRun.describe(home).contains("Prueba un coche"));
        // With Spanish data the hub's pager has four pages.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());

        // IT: the server sends no pages, so the app's two Italian pages show
        Common.putValPrefs(ctx, "country", "IT", 3);
        HomeNewActivity it = AppRun.start(new Intent(ctx, HomeNewActivity.class));
        assertEquals(2, ((ViewPager) it.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(AppRun.describe(it).contains("Seguros"));
        Common.putValPrefs(ctx, "country", "ES", 3);
    }

    @Test
    public void h2LegalAssistance() throws Exception {
        AppRun.signIn("h2legal");
        // A registered vehicle is needed before the legal assistance service is opened.
        addVehicle("1234BBB");
        ServiceActivity svc = openService("Asistencia legal");
        // Before activation the service shows its blocked panel.
        assertEquals(View.VISIBLE, svc.findViewById(R.id.blocked).getVisibility());

        // check: the data the server holds opens the express form
        svc.findViewById(R.id.bt_guantera).performClick();
        Intent form = next(svc, 3000);
        LegalExpressActivity express = AppRun.start(form);
        type(express, R.id.gu_name, "Ana");
        type(express, R.id.gu_surname, "Ruiz");
        type(express, R.id.gu_postal, "28001");
        type(express, R.id.gu_nif, "12345678Z");
        type(express, R.id.gu_phone, "612345678");
        express.findViewById(R.id.gu_gender).performClick();
        pause(300);
        // Takes the first entry of the gender list the field opened.
        pick(express, 0);
        assertEquals("Acepta las condiciones", AppRun.word(express.findViewById(R.id.cb_terms)));
        ((CheckBox) express.findViewById(R.id.cb_terms)).setChecked(true);
        // activate
        express.findViewById(R.id.save).performClick();
        pause(1500);
        assertEquals(Activity.RESULT_OK, shadowOf(express).getResultCode());
        assertTrue(express.isFinishing());
        // The form's result is handed back by hand with the same intent, so the service screen
        // reloads and shows its unblocked panel.
        shadowOf(svc).receiveResult(form, Activity.RESULT_OK, null);
        pause(1500);
        assertEquals(View.VISIBLE, svc.findViewById(R.id.rel_unblocked).getVisibility());

        // contract, with the phone asked for
        ((CheckBox) svc.findViewById(R.id.cb_terms)).setChecked(true);
        svc.findViewById(R.id.bt_subs).performClick();
        pause(300);
        // A phone with spaces is accepted here. legalContractNeedsTermsAndAValidPhone shows "12"
        // being refused.
        typeInDialog(svc, R.id.phone, "612 34 56 78");
        clickInDialog(svc, R.id.possitive);
        pause(1500);
        assertTrue(dialogTexts(svc).contains("Servicio contratado"));
        // policy
        clickInDialog(svc, R.id.possitive);
        pause(1500);
        assertEquals(View.VISIBLE, svc.findViewById(R.id.rel_subscribed).getVisibility());
        assertTrue(((TextView) svc.findViewById(R.id.policy_number)).getText().toString().startsWith("Póliza"));
    }


    @Test
    public void h3CarInsurance() throws Exception {
        AppRun.signIn("h3ins");
        addVehicle("2345CCC");
        HomeNewActivity home = home();
        // quick form: no policy data yet on the server
        InsuranceComparatorActivity quick = AppRun.start(tapTile(home, "Seguro"));
        // Opens each vehicle picker in order and takes its first entry, including any picker that
        // opens from it.
        fill(quick, R.id.gu_veh_type, R.id.gu_gas_type, R.id.gu_brand, R.id.gu_model, R.id.gu_doors,
                R.id.gu_power, R.id.gu_version, R.id.gu_year);
        // The plate row's first and third children take the plate's digits and letters.
        ViewGroup boxes = (ViewGroup) quick.findViewById(R.id.lin_plate);
        ((EditText) boxes.getChildAt(0)).setText("2345");
        ((EditText) boxes.getChildAt(2)).setText("CCC");
        pause(500);
        // Typing the plate may open more pickers. Each one is answered with its first entry until
        // none is left.
        while (listDialog(quick) != null) {
            pick(quick, 0);
        }
        type(quick, R.id.gu_birth, "1980");
        type(quick, R.id.gu_postal, "28001");
        // compare
        quick.findViewById(R.id.save).performClick();
        pause(1500);
        // The compare step is accepted when no dialog remains. The message shows the screen and
        // dialog texts when one does.
        assertTrue(AppRun.describe(quick) + dialogTexts(quick), dialogs(quick).isEmpty());

        // the hub opened again: its tile now opens the service with the prices of the policies
        ServiceActivity svc = AppRun.start(tapTile(home(), "Seguro"));
        pause(1000);
        assertEquals("210 €", ((TextView) svc.findViewById(R.id.price_third)).getText().toString());
        svc.findViewById(R.id.third).performClick();
        ServiceInsListActivity list = AppRun.start(next(svc, 2000));
        assertTrue(AppRun.describe(list).contains("210 €"));
        // policy detail (Aon), with its call-back
        row(list, R.id.list_normal, 0).performClick();
        InsuranceDetailActivity detail = AppRun.start(next(list, 2000));
        assertEquals("AON-3", ((TextView) detail.findViewById(R.id.code)).getText().toString());
        detail.findViewById(R.id.bt_call_me).performClick();
        pause(300);
        typeInDialog(detail, R.id.phone, "612345678");
        clickInDialog(detail, R.id.possitive);
        pause(1500);
        // The call-back request must be confirmed with the callback_ok text.
        assertTrue(dialogTexts(detail).contains(lang(R.string.callback_ok)));
    }

    @Test
    public void h4Itv() throws Exception {
        AppRun.signIn("h4itv");
        addVehicle("3456DDD");
        // Location must be set before the comparator opens, since it lists stations from the
        // device position.
        atMadrid();
        // the stored order is distance: ITV Madrid Centro, then ITV Norte (no payment here)
        Common.getStorage(ctx).putString("orderParkingType", "2");
        ItvComparatorActivity compare = AppRun.start(tapTile(home(), "ITV"));
        pause(1500);
        assertTrue(AppRun.describe(compare).contains("ITV Madrid Centro"));
        row(compare, R.id.RecView, 0).performClick();
        Intent toDetail = next(compare, 2000);
        assertNotNull(AppRun.describe(compare) + dialogTexts(compare), toDetail);
        ItvDetailActivity detail = AppRun.start(toDetail);
        pause(1000);
        ((LinearGrowingView) detail.findViewById(R.id.lin_gas)).getViewAtPosition(0).findViewById(R.id.name).performClick();
        detail.findViewById(R.id.b_pay).performClick();
        Intent toTicket = next(detail, 2000);
        assertNotNull(AppRun.describe(detail) + dialogTexts(detail), toTicket);
        TicketActivity ticket = AppRun.start(toTicket);
        ticket.findViewById(R.id.confirm).performClick();
        Intent web = next(ticket, 5000);
        // The ticket's confirm opens a web page whose HTML reports that payment was not made.
        assertTrue(web.getStringExtra("html").contains("Pago no realizado"));
    }

    @Test
    public void h5TrafficFines() throws Exception {
        AppRun.signIn("h5fines");
        HomeNewActivity home = home();
        // check: no plate registered for fines yet, so the plate form opens
        Intent reg = tapTile(home, "Multas");
        ExpressRegCarActivity plate = AppRun.start(reg);
        plate.findViewById(R.id.gu_country).performClick();
        pause(300);
        // The first pick takes a country and the second answers the list that choice opens.
        pick(plate, 0);
        pick(plate, 0);
        ViewGroup boxes = (ViewGroup) plate.findViewById(R.id.lin_plate);
        ((EditText) boxes.getChildAt(0)).setText("4567");
        ((EditText) boxes.getChildAt(2)).setText("FFF");
        plate.findViewById(R.id.save).performClick();
        pause(1500);
        // The plate form closes with RESULT_OK once the plate is saved.
        assertEquals(AppRun.describe(plate) + dialogTexts(plate), Activity.RESULT_OK, shadowOf(plate).getResultCode());

        // list: the tile now opens the service with the fines of that plate
        ServiceActivity svc = AppRun.start(tapTile(home(), "Multas"));
        pause(1500);
        // The fines list for the new plate includes an amount of 100 €.
        assertTrue(AppRun.describe(svc).contains("100 €"));
        row(svc, R.id.list, 0).performClick();
        PenaltyDetailActivity detail = AppRun.start(next(svc, 2000));
        // Revoking a fine leads to a ticket for the appeal fee.
        detail.findViewById(R.id.bt_revoke).performClick();
        TicketActivity ticket = AppRun.start(next(detail, 2000));
        assertTrue(AppRun.describe(ticket).contains("Vas a pagar 50 € por el recurso"));
        ticket.findViewById(R.id.confirm).performClick();
        Intent web = next(ticket, 5000);
        assertTrue(web.getStringExtra("html").contains("Pago no realizado"));
    }


    @Test
    public void h6MechanicalWarranty() throws Exception {
        AppRun.signIn("h6warr");
        addVehicle("5678GGG");
        ServiceActivity svc = openService("Garantía mecánica");
        // Before activation the warranty service shows its blocked panel.
        assertEquals(View.VISIBLE, svc.findViewById(R.id.blocked).getVisibility());
        // info, then activate with the vehicle and personal data
        svc.findViewById(R.id.bt_guantera).performClick();
        Intent form = next(svc, 3000);
        WarrantyExpressActivity express = AppRun.start(form);
        fill(express, R.id.gu_veh_type, R.id.gu_gas_type, R.id.gu_brand, R.id.gu_model, R.id.gu_doors,
                R.id.gu_power, R.id.gu_version, R.id.gu_km);
        ViewGroup boxes = (ViewGroup) express.findViewById(R.id.lin_plate);
        ((EditText) boxes.getChildAt(0)).setText("5678");
        ((EditText) boxes.getChildAt(2)).setText("GGG");
        pause(500);
        while (listDialog(express) != null) {
            pick(express, 0);
        }
        type(express, R.id.gu_name, "Ana");
        type(express, R.id.gu_last_name, "Ruiz");
        type(express, R.id.gu_nif, "12345678Z");
        type(express, R.id.gu_postal, "28001");
        express.findViewById(R.id.save).performClick();
        pause(1500);
        // Activation succeeds only when every picker, the plate and the personal fields are
        // filled.
        assertEquals(AppRun.describe(express) + dialogTexts(express), Activity.RESULT_OK, shadowOf(express).getResultCode());
        // contract: the reload finds the vehicle activated and goes on to pay
        shadowOf(svc).receiveResult(form, Activity.RESULT_OK, null);
        Intent toTicket = next(svc, 3000);
        assertNotNull(toTicket);
        TicketActivity ticket = AppRun.start(toTicket);
        ticket.findViewById(R.id.confirm).performClick();
        Intent web = next(ticket, 5000);
        assertTrue(web.getStringExtra("html").contains("Pago no realizado"));
    }

    @Test
    public void h7Fuel() throws Exception {
        AppRun.signIn("h7fuel");
        atMadrid();
        GasComparatorActivity gas = AppRun.start(tapTile(home(), "Gasolineras"));
        pause(1500);
        assertTrue(AppRun.describe(gas).contains("Calle Princesa 30, Madrid"));
        // by fuel: only the stations that sell it
        gas.findViewById(R.id.bt_98).performClick();
        pause(1500);
        assertTrue(AppRun.describe(gas).contains("1,699"));
        assertTrue(!AppRun.describe(gas).contains("Calle Princesa 30, Madrid"));
        // station detail
        row(gas, R.id.RecView, 0).performClick();
        GasInfoActivity info = AppRun.start(next(gas, 2000));
        pause(1000);
        assertTrue(AppRun.describe(info), AppRun.describe(info).contains("Repsol Atocha"));
        // brand discounts
        ListFilterGasActivity brands = AppRun.start(new Intent(ctx, ListFilterGasActivity.class));
        ListView list = (ListView) brands.findViewById(R.id.list);
        // Row 1's discount button opens a dialog for the amount. After 5 is entered, that brand
        // carries a discount.
        list.getAdapter().getView(1, null, list).findViewById(R.id.discount).performClick();
        pause(300);
        typeInDialog(brands, R.id.cant, "5");
        clickInDialog(brands, R.id.possitive);
        pause(1500);
        assertNotNull(((PetrolStation) list.getAdapter().getItem(1)).getDiscount());
    }

    @Test
    public void h8ParkingComparator() throws Exception {
        AppRun.signIn("h8park");
        atMadrid();
        ParkingComparatorActivity parks = AppRun.start(tapTile(home(), "Parkings"));
        pause(1500);
        assertTrue(AppRun.describe(parks).contains("Parking Plaza Mayor"));
        assertEquals("Mapa", AppRun.word(parks.findViewById(R.id.rb_map)));
        ((RadioButton) parks.findViewById(R.id.rb_map)).setChecked(true);
        pause(2000);
        ParkingCompMapFragment map = null;
        for (Fragment f : parks.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParkingCompMapFragment) {
                map = (ParkingCompMapFragment) f;
            }
        }
        assertNotNull(map);
        // The fragment keeps its GoogleMap in a private field, read here by reflection.
        Field field = ParkingCompMapFragment.class.getDeclaredField("mMap");
        field.setAccessible(true);
        GoogleMap gm = (GoogleMap) field.get(map);
        // a car park's marker opens the car park, as its list row does
        gm.performMarkerClick(gm.getMarkers().get(0));
        Intent info = next(parks, 2000);
        assertEquals(ParkingInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("1", info.getStringExtra("idParking"));
    }

    @Test
    public void h9LinkAndInfoServices() throws Exception {
        AppRun.signIn("h9links");
        // loan comparator: the link comes from the server
        ServiceActivity loan = openService("Comparador de préstamos");
        // The loan service's next button opens the link the server sends for it.
        loan.findViewById(R.id.b_next).performClick();
        Intent tab = next(loan, 3000);
        assertEquals("https://example.com/prestamos", tab.getDataString());
        // appraiser: the service's own link
        ServiceActivity price = openService("Precio");
        // The appraiser service opens its own link rather than one sent by the server.
        price.findViewById(R.id.b_next).performClick();
        assertEquals("https://example.com/tasacion", next(price, 2000).getDataString());
    }

    @Test
    public void h10TestDrives() throws Exception {
        AppRun.signIn("h10drive");
        TestDriveSelectorActivity selector = AppRun.start(tapTile(home(), "Prueba un coche"));
        pause(1000);
        // form, with the vehicle's images in a pager
        row(selector, R.id.RecView, 0).performClick();
        TestDriveFormActivity form = AppRun.start(next(selector, 2000));
        pause(1500);
        assertEquals(1, ((ViewPager) form.findViewById(R.id.pager)).getAdapter().getCount());
        type(form, R.id.test_name, "Ana");
        type(form, R.id.test_mail, "ana@example.org");
        type(form, R.id.test_zip, "28001");
        type(form, R.id.test_phone, "612345678");
        form.findViewById(R.id.save).performClick();
        pause(1500);
        // A successful registration shows the test_registered_ok text in a dialog.
        assertTrue(dialogTexts(form).contains(lang(R.string.test_registered_ok)));
        // image: the offer's page opens
        row(selector, R.id.RecView, 1).performClick();
        TestDriveImageActivity image = AppRun.start(next(selector, 2000));
        image.findViewById(R.id.save).performClick();
        assertEquals("https://example.com/prueba", next(image, 2000).getDataString());
    }


    // ---- rules and error paths

    @Test
    public void servicesAskForLoginWithoutAUser() throws Exception {
        // No user is signed in here, so each protected tile must lead to the registration screen.
        AppRun.useStandInServer();
        HomeNewActivity home = home();
        // The tile title is the assertion message, so a failure names the tile.
        for (String tile : new String[]{"Seguro", "Multas", "Asistencia legal"}) {
            assertEquals(tile, RegisterNewActivity.class.getName(), tapTile(home, tile).getComponent().getClassName());
        }
    }

    @Test
    public void legalContractNeedsTermsAndAValidPhone() throws Exception {
        AppRun.signIn("h2rules");
        addVehicle("6789HHH");
        ServiceActivity svc = openService("Asistencia legal");
        // bt_guantera with incomplete data: the form refuses to send it
        svc.findViewById(R.id.bt_guantera).performClick();
        LegalExpressActivity express = AppRun.start(next(svc, 3000));
        // Saving an empty form first asks for the terms to be accepted. Once they are, it asks for
        // the fields, and the form stays open.
        express.findViewById(R.id.save).performClick();
        pause(300);
        assertTrue(dialogTexts(express).contains(lang(R.string.terms_accept)));
        ((CheckBox) express.findViewById(R.id.cb_terms)).setChecked(true);
        express.findViewById(R.id.save).performClick();
        pause(300);
        assertTrue(dialogTexts(express).contains(lang(R.string.fill_fields)));
        assertTrue(!express.isFinishing());

        // contract: terms first, then a Spanish phone number
        svc.findViewById(R.id.bt_subs).performClick();
        pause(300);
        assertTrue(dialogTexts(svc).contains(lang(R.string.terms_accept)));
        ((CheckBox) svc.findViewById(R.id.cb_terms)).setChecked(true);
        svc.findViewById(R.id.bt_subs).performClick();
        pause(300);
        // "12" is not accepted as a phone: the phone_format toast shows and the hired dialog never
        // appears.
        typeInDialog(svc, R.id.phone, "12");
        clickInDialog(svc, R.id.possitive);
        pause(1000);
        assertEquals(lang(R.string.phone_format), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialogTexts(svc).contains(lang(R.string.service_hired)));
    }

    @Test
    public void itvWithoutOnlinePaymentRefusesToPay() throws Exception {
        AppRun.signIn("h4rules");
        addVehicle("7890JJJ");
        atMadrid();
        // only approximate location is granted at the prompt
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ItvComparatorActivity compare = AppRun.start(tapTile(home(), "ITV"));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(compare).getNextStartedActivity().getAction());
        // Only coarse location is granted. The result is delivered by hand with fine denied and
        // coarse granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        compare.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        pause(1500);
        // ordered by price: ITV Norte first
        row(compare, R.id.RecView, 0).performClick();
        ItvDetailActivity detail = AppRun.start(next(compare, 2000));
        pause(1000);
        // no product chosen yet
        detail.findViewById(R.id.b_pay).performClick();
        pause(300);
        assertTrue(dialogTexts(detail).contains(lang(R.string.itv_payment_not_allowed)));
        assertNull(next(detail, 500));
    }

    // ---- helpers

    /** Runs the main looper for this long in step with real time, so server answers arrive. */
    private static void pause(long millis) {
        // Steps 25 ms at a time, so 1500 ms takes 60 steps. A time that is not a multiple of 25
        // rounds up; 30 gives two steps, 50 ms. An interrupt is restored, not swallowed.
        for (long t = 0; t < millis; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The next screen the activity starts within about this time, or null. */
    private static Intent next(Activity from, long millis) {
        // Checks at t = 0, 100, ..., millis and pauses 100 ms after each miss, so 3000 gives 31
        // checks over about 3.1 s. getNextStartedActivity removes the intent it returns, so a
        // second call will not see it.
        for (long t = 0; t <= millis; t += 100) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            pause(100);
        }
        return null;
    }

    private static String lang(int id) {
        return LanguageLoader.getInstance().get(RuntimeEnvironment.getApplication().getString(id));
    }

    /** The row at this position of a RecyclerView on screen. */
    private static View row(Activity a, int listId, int position) {
        // The pause lets a just-filled list lay out its rows before they are searched.
        pause(200);
        RecyclerView list = null;
        // Keeps the last shown RecyclerView with this id in tree order. The row must already be
        // laid out, or no view holder exists for it.
        for (View v : views(a.getWindow().getDecorView())) {
            if (v.getId() == listId && v instanceof RecyclerView && v.isShown()) {
                list = (RecyclerView) v;
            }
        }
        assertNotNull(list);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    /** Location permission granted and the device in central Madrid. */
    private void atMadrid() {
        // Both providers get an enabled state and a last known location but no live update, so
        // only code that reads the last known location sees Madrid.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(p);
            l.setLatitude(40.4168);
            l.setLongitude(-3.7038);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(p, true);
            shadowOf(lm).setLastKnownLocation(p, l);
        }
    }

    /** Registers a vehicle for the signed-in user on the server, as RegCarActivity does. */
    private void addVehicle(String plate) {
        final Object[] resp = new Object[1];
        // The request runs asynchronously. The listener stores the reply, and the loop below polls
        // for it for up to 5 s.
        new RestConn().makeConnAsync(ctx, "GloveBoxService/RegisterVehicle", true,
                new BodyAddUpdateVehicle(1, plate, 1, 1, "Ibiza", 1), RespAddVehicle.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        resp[0] = response;
                    }
                });
        for (int i = 0; i < 50 && resp[0] == null; i++) {
            pause(100);
        }
        // The server answers status 1 when the vehicle is stored.
        assertEquals(1, ((RespAddVehicle) resp[0]).getStatus());
    }

    /** Opens the services hub as the drawer does (FC 35). */
    private HomeNewActivity home() {
        return AppRun.start(new Intent(ctx, HomeNewActivity.class));
    }

    /** Taps the hub's tile with this title, turning the pages until it shows. */
    private Intent tapTile(HomeNewActivity home, String title) {
        // Turns to each page in turn and waits 200 ms, then looks for a shown service_title with
        // exactly this text.
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p);
            pause(200);
            for (View v : views(home.getWindow().getDecorView())) {
                if (v.getId() == R.id.service_title && title.equals(((TextView) v).getText().toString())
                        && v.isShown()) {
                    View row = v;
                    // Climbs from the title to the view whose parent is the RecyclerView, which is
                    // the tile's row. Clicking that row is what the tile's listener answers.
                    while (!(row.getParent() instanceof RecyclerView)) {
                        row = (View) row.getParent();
                    }
                    row.performClick();
                    Intent next = next(home, 3000);
                    assertNotNull("tile " + title + " on page " + p + ": " + AppRun.describe(home) + dialogTexts(home), next);
                    return next;
                }
            }
        }
        // Reached only when no page shows the title.
        throw new AssertionError("no tile " + title);
    }

    private ServiceActivity openService(String title) {
        Intent next = tapTile(home(), title);
        assertNotNull(next);
        return AppRun.start(next);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Lists the view and every descendant in pre-order, the root first.
     */
    private static List<View> views(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Collects added dialog fragments that have a view, then recurses into the child manager of
     * every added fragment. A fragment's own dialogs follow it in the result.
     */
    private static List<DialogFragment> dialogs(FragmentManager fm) {
        List<DialogFragment> out = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) {
                out.add((DialogFragment) f);
            }
            if (f != null && f.isAdded()) {
                out.addAll(dialogs(f.getChildFragmentManager()));
            }
        }
        return out;
    }

    private static List<DialogFragment> dialogs(Activity a) {
        return dialogs(((FragmentActivity) a).getSupportFragmentManager());
    }

    /** The texts of the dialogs on screen. */
    private static String dialogTexts(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (DialogFragment d : dialogs(a)) {
            for (View v : views(d.getView())) {
                if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                    sb.append(((TextView) v).getText()).append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** Clicks the view with this id in the newest dialog that has one. */
    private static void clickInDialog(Activity a, int id) {
        List<DialogFragment> ds = dialogs(a);
        // Searches from the end of the dialogs list, so the last dialog holding the id gets the
        // click.
        for (int i = ds.size() - 1; i >= 0; i--) {
            View v = ds.get(i).getView().findViewById(id);
            if (v != null) {
                v.performClick();
                pause(200);
                return;
            }
        }
        throw new AssertionError("no dialog view " + id);
    }

    private static void typeInDialog(Activity a, int id, String text) {
        // Unlike clickInDialog, this takes the first dialog in list order whose view with this id
        // is an EditText.
        for (DialogFragment d : dialogs(a)) {
            View v = d.getView().findViewById(id);
            if (v instanceof EditText) {
                ((EditText) v).setText(text);
                return;
            }
        }
        throw new AssertionError("no dialog field " + id);
    }

    /** Opens each picker in turn and takes its first entry, and the first of any picker it opens. */
    private static void fill(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            // Each picker gets 800 ms to open. Then every list dialog it leads to is answered with
            // its first row, 500 ms apart, until none is open.
            pause(800);
            while (listDialog(a) != null) {
                pick(a, 0);
                pause(500);
            }
        }
    }

    private static ListView listDialog(Activity a) {
        List<DialogFragment> ds = dialogs(a);
        // Searches from the end of the dialogs list, so the newest list dialog is returned, or
        // null when none is open.
        for (int i = ds.size() - 1; i >= 0; i--) {
            View v = ds.get(i).getView().findViewById(R.id.list);
            if (v instanceof ListView) {
                return (ListView) v;
            }
        }
        return null;
    }

    /** Picks the row at this position in the list dialog on screen. */
    private static void pick(Activity a, int position) {
        ListView list = listDialog(a);
        assertNotNull("no list dialog", list);
        // The clicked view is built by the adapter rather than taken from the screen, so any
        // position the adapter holds can be picked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        pause(200);
    }
}
