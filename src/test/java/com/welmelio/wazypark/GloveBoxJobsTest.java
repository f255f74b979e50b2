/*
 * Robolectric tests of the glove box: personal data, vehicles, insurance and the quick vehicle
 * forms, plus the default-vehicle chooser on the map. Tests sign in, open the screens from the
 * drawer or by intent, click through list dialogs with pick, and wait with AppRun.run for server
 * replies. They then check both the dialog texts on screen and the server's state, read back with
 * direct AppRun.call requests. Several helpers are package-visible because CarParkJobsTest uses
 * addVehicle to seed vehicles.
 */
package com.welmelio.wazypark;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.wazypark.activity.ExpressRegCarActivity;
import com.welmelio.wazypark.activity.InfoGuanteraActivity;
import com.welmelio.wazypark.activity.ProfileActivity;
import com.welmelio.wazypark.activity.RegCarActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.response.RespAddVehicle;
import com.welmelio.wazypark.connection.response.RespGuMyData;
import com.welmelio.wazypark.connection.response.RespGuMyInsurance;
import com.welmelio.wazypark.connection.response.RespGuMyVehicle;
import com.welmelio.wazypark.model.GloveBoxVehicleInsurance;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.welmelio.wazypark.AppRun.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GloveBoxJobsTest {

    /** Launches the app (signed in) and opens a drawer entry; returns the started activity. */
    static Activity openFromDrawer(int textRes) throws Exception {
        // The drawer row is found by its text, as in CarParkJobsTest. An entry that opens a screen
        // of the app returns that started activity. An entry that changes content in place returns
        // the main activity itself.
        Activity main = AppRun.launch();
        ListView drawer = (ListView) main.findViewById(R.id.list_menu);
        String[] texts = main.getResources().getStringArray(R.array.drawer_texts);
        drawer.performItemClick(null, Arrays.asList(texts).indexOf(main.getString(textRes)), 0);
        Intent next = nextScreen(main, 1000);
        return next == null ? main : AppRun.start(next);
    }

    /** The next screen of the app the activity starts (skipping intents to other apps), or null. */
    static Intent nextScreen(Activity from, long millis) {
        // Checks every 100 ms up to the limit, draining all queued intents at each check. Intents
        // without a component, such as dial or maps hand-offs, are skipped. For millis 1000 there
        // are 11 checks and 1100 ms of run time before null.
        for (long t = 0; t <= millis; t += 100) {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    return next;
                }
            }
            AppRun.run(100);
        }
        return null;
    }

    /**
     * The glove box entry must open ProfileActivity, and the cast is checked first so a wrong
     * screen fails clearly.
     */
    private static ProfileActivity openGloveBox() throws Exception {
        Activity a = openFromDrawer(R.string.menu_guantera);
        assertEquals(ProfileActivity.class, a.getClass());
        return (ProfileActivity) a;
    }


    /**
     * Registers a vehicle through the service rather than the form, for the signed-in user and
     * with the given alias and plate. It returns the vehicle from the server's reply, with the id
     * assigned there.
     */
    static Vehicle addVehicle(String name, String plate) {
        BodyAddUpdateVehicle b = new BodyAddUpdateVehicle(1, plate, 1, 1, "Ibiza", 1);
        b.setName(name);
        return ((RespAddVehicle) call("GloveBoxService/RegisterVehicle", b, RespAddVehicle.class)).getVehicle();
    }

    /**
     * ShadowDialog lists dialogs in the order they were shown, so the last one still showing is
     * the one on top. The result is null if none is showing.
     */
    private static Dialog top() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                last = d;
            }
        }
        return last;
    }

    /** Picks a row of the list dialog on top. */
    static void pick(int pos) {
        // Builds the row view from the adapter so the click passes a real view along with the
        // position, and then waits for the next list or step to open.
        ListView list = (ListView) top().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        AppRun.run(500);
    }

    /** Clicks a view of the dialog on top. */
    static void tapDialog(int id) {
        top().findViewById(id).performClick();
        AppRun.run(500);
    }

    /** The texts of all dialogs now showing. */
    static String dialogTexts() {
        // Collects text from every dialog now showing, not only the top one. The result also
        // serves as the assertion message, so a failure prints what was on screen.
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                texts(d.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first walk. EditText extends TextView, so typed values are included too.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * The same LanguageLoader lookup as text in CarParkJobsTest, so expected messages match the
     * displayed copy.
     */
    static String copy(Activity a, int res) {
        return com.framework.library.language.LanguageLoader.getInstance().get(a.getString(res));
    }

    /** Types the plate parts into the boxes the plate format built. */
    private static void typePlate(Activity a, String... parts) {
        // Only enabled children are typed into, in order. The number of parts must equal the
        // number of enabled boxes, or parts[p++] overruns, and every enabled child must be an
        // EditText.
        LinearLayout lin = (LinearLayout) a.findViewById(R.id.lin_plate);
        int p = 0;
        for (int i = 0; i < lin.getChildCount(); i++) {
            if (lin.getChildAt(i).isEnabled()) {
                ((EditText) lin.getChildAt(i)).setText(parts[p++]);
            }
        }
        AppRun.run(500);
    }

    /**
     * Looks for any widget-update broadcast sent so far. Tests clear the broadcast list first so
     * older broadcasts do not count.
     */
    private static boolean widgetRefreshed() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void personalDataIsReadAndSaved() throws Exception {
        AppRun.signIn("j8data");
        ProfileActivity profile = openGloveBox();
        profile.findViewById(R.id.bt_data).performClick();
        AppRun.run(1000);
        ((EditText) profile.findViewById(R.id.gu_name)).setText("Ana");
        ((EditText) profile.findViewById(R.id.gu_surname)).setText("Ruiz");
        profile.findViewById(R.id.gu_gender).performClick();
        AppRun.run(300);
        // Row 1 of the gender list is stored with gender id 2 and shown as "Mujer", as the checks
        // below confirm.
        pick(1);
        profile.findViewById(R.id.save).performClick();
        AppRun.run(1000);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(profile, R.string.m_modify_ok)));

        RespGuMyData data = (RespGuMyData) call("GloveBoxService/GetDataUser", null, RespGuMyData.class);
        assertEquals("Ruiz", data.getUser().getSurname());
        assertEquals(2, data.getUser().getGender().getIdGender());
        // read back on the tab
        profile.findViewById(R.id.profile_user).performClick();
        AppRun.run(500);
        profile.findViewById(R.id.profile_data).performClick();
        AppRun.run(1000);
        assertEquals("Ana", ((EditText) profile.findViewById(R.id.gu_name)).getText().toString());
        assertEquals("Mujer", ((TextView) profile.findViewById(R.id.gu_gender)).getText().toString());

        profile.findViewById(R.id.bt_info).performClick();
        Intent info = AppRun.nextStarted(profile, 1000);
        assertEquals(InfoGuanteraActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(AppRun.describe(AppRun.start(info)).contains("Mi guantera"));
    }

    @Test
    public void vehicleIsAddedEditedAndDeleted() throws Exception {
        AppRun.signIn("j8cars");
        ProfileActivity profile = openGloveBox();
        assertEquals("Mis vehículos", AppRun.word(profile.findViewById(R.id.bt_cars)));
        profile.findViewById(R.id.bt_cars).performClick();
        AppRun.run(1500);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_cars).getVisibility());
        profile.findViewById(R.id.add_vehicle).performClick();
        profile.findViewById(R.id.gu_veh_type).performClick();
        AppRun.run(300);
        // Each pick chooses a row and opens the next list of the chain. Powers and versions come
        // from the server, hence the extra waits.
        pick(0);    // Coche -> fuel
        pick(0);    // Gasolina 95 -> brand
        pick(0);    // Seat -> model
        pick(0);    // Ibiza -> doors
        pick(1);    // 5 doors -> powers (GetPowers)
        AppRun.run(1000);
        pick(0);    // 95 -> versions (GetVersions)
        AppRun.run(1000);
        pick(0);    // 1.0 TSI -> colour
        pick(1);    // Negro -> country
        pick(0);    // España -> plate format
        pick(0);    // 1234 BCD
        typePlate(profile, "1234", "bcd");   // the last box opens the kilometres
        pick(0);
        ((EditText) profile.findViewById(R.id.gu_veh_alias)).setText("Mi Ibiza");
        // Earlier broadcasts are cleared so widgetRefreshed reports only what saving the vehicle
        // sent.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        profile.findViewById(R.id.save).performClick();
        AppRun.run(1500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(profile, R.string.nv_plate_registered)));

        RespGuMyVehicle mine = (RespGuMyVehicle) call("GloveBoxService/GetVehicles", null, RespGuMyVehicle.class);
        assertEquals(1, mine.getVehicles().size());
        assertEquals("1234 BCD", mine.getVehicles().get(0).getPlate().getNumberPlate());
        // The first saved vehicle also becomes the default vehicle in storage, under its alias.
        Vehicle def = (Vehicle) Common.getStorage(profile).getSerializable("myDefaultVehicle", null);
        assertEquals("Mi Ibiza", def.getName());
        assertTrue(widgetRefreshed());

        // edit: reopen the tab, rename, save
        profile.findViewById(R.id.profile_user).performClick();
        AppRun.run(500);
        profile.findViewById(R.id.profile_car).performClick();
        AppRun.run(1500);
        // After a reload with one vehicle, the vehicles button shows that vehicle's alias instead
        // of the "Mis vehículos" label.
        assertEquals("Mi Ibiza", ((TextView) profile.findViewById(R.id.bt_cars)).getText().toString());
        ((EditText) profile.findViewById(R.id.gu_veh_alias)).setText("Coche de Ana");
        profile.findViewById(R.id.save).performClick();
        AppRun.run(1500);
        mine = (RespGuMyVehicle) call("GloveBoxService/GetVehicles", null, RespGuMyVehicle.class);
        assertEquals("Coche de Ana", mine.getVehicles().get(0).getName());

        // delete
        profile.findViewById(R.id.bt_delete).performClick();
        AppRun.run(500);
        tapDialog(R.id.possitive);
        AppRun.run(1500);
        mine = (RespGuMyVehicle) call("GloveBoxService/GetVehicles", null, RespGuMyVehicle.class);
        assertEquals(0, mine.getVehicles().size());
        // Deleting the only vehicle also removes the stored default and brings back the empty
        // state.
        assertNull(Common.getStorage(profile).getSerializable("myDefaultVehicle", null));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_cars).getVisibility());
    }

    @Test
    public void vehicleNeedsAPlateOfItsOwn() throws Exception {
        AppRun.signIn("j8plates");
        // Seeds a vehicle with the plate typed later, so the second save hits the duplicate check.
        addVehicle("Primero", "5555 FFF");
        ProfileActivity profile = openGloveBox();
        profile.findViewById(R.id.bt_cars).performClick();
        AppRun.run(1500);
        profile.findViewById(R.id.add_vehicle).performClick();
        // Saving a new vehicle before any plate is entered is refused first.
        profile.findViewById(R.id.save).performClick();
        AppRun.run(500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(profile, R.string.fill_plate)));
        tapDialog(R.id.possitive);

        profile.findViewById(R.id.gu_country).performClick();
        AppRun.run(300);
        pick(0);
        pick(0);
        typePlate(profile, "5555", "FFF");
        pick(0);
        profile.findViewById(R.id.save).performClick();
        AppRun.run(1500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(profile, R.string.nv_plate_repeated)));
    }

    @Test
    public void insuranceIsSavedAndDeleted() throws Exception {
        AppRun.signIn("j8ins");
        ProfileActivity profile = openGloveBox();
        profile.findViewById(R.id.bt_ins).performClick();
        AppRun.run(1500);
        // With no vehicle yet, the insurance tab shows the empty state.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_cars).getVisibility());

        addVehicle("Asegurado", "7777 GGG");
        profile.findViewById(R.id.profile_user).performClick();
        AppRun.run(500);
        // The vehicle was added on the server behind the screen's back, so the tab is reopened to
        // reload the list.
        profile.findViewById(R.id.profile_ins).performClick();
        AppRun.run(1500);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.lin_cars).getVisibility());
        profile.findViewById(R.id.gu_ins).performClick();
        AppRun.run(300);
        pick(1);    // Allianz -> expiry
        pick(0);    // -> price
        pick(1);    // -> type
        pick(0);    // -> use
        pick(0);    // -> km
        pick(2);
        ((EditText) profile.findViewById(R.id.gu_ins_franq)).setText("300");
        profile.findViewById(R.id.save).performClick();
        AppRun.run(1500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(profile, R.string.gu_ins_added_ok)));
        GloveBoxVehicleInsurance v = ((RespGuMyInsurance) call("GloveBoxService/GetVehiclesInsurance", null,
                RespGuMyInsurance.class)).getVehiclesIns().get(0);
        // Insurer row 1 is stored with insurer id "2", and the typed excess of 300 is stored as
        // the franchise.
        assertEquals("2", v.getInsurance().getInsComp().getIdInsurance());
        assertEquals(300, v.getInsurance().getFranchise());

        profile.findViewById(R.id.bt_delete).performClick();
        AppRun.run(500);
        tapDialog(R.id.possitive);
        AppRun.run(1500);
        v = ((RespGuMyInsurance) call("GloveBoxService/GetVehiclesInsurance", null,
                RespGuMyInsurance.class)).getVehiclesIns().get(0);
        // After deletion the vehicle stays listed with no insurance, and the delete button is
        // hidden.
        assertNull(v.getInsurance());
        assertEquals(View.GONE, profile.findViewById(R.id.bt_delete).getVisibility());
    }

    @Test
    public void quickRegistrationFromTheMapAndFromFines() throws Exception {
        // The plate 6666 OOO is registered under another user first, so the express form later
        // meets a plate owned by someone else.
        AppRun.signIn("j8other");
        addVehicle("Otro", "6666 OOO");
        AppRun.signIn("j8quick");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegCarActivity.class);
        RegCarActivity reg = AppRun.start(intent);
        // The quick form opens with these fields already filled, but saving still fails until a
        // plate is entered.
        for (int id : new int[]{R.id.gu_veh_type, R.id.gu_country, R.id.gu_plate_type, R.id.gu_brand, R.id.gu_model}) {
            assertFalse(AppRun.word(reg.findViewById(id)).isEmpty());
        }
        reg.findViewById(R.id.save).performClick();
        AppRun.run(500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(reg, R.string.fill_fields)));
        tapDialog(R.id.possitive);
        reg.findViewById(R.id.gu_veh_type).performClick();
        AppRun.run(300);
        pick(0);    // Coche -> brand
        pick(1);    // Renault -> model
        pick(0);    // -> country
        pick(0);    // España -> plate format
        pick(0);
        typePlate(reg, "8888", "HHH");
        reg.findViewById(R.id.save).performClick();
        AppRun.run(1500);
        assertTrue(dialogTexts(), dialogTexts().contains("Vehículo registrado"));
        Vehicle quick = (Vehicle) Common.getStorage(reg).getSerializable("myDefaultVehicle", null);
        assertEquals("8888 HHH", quick.getPlate().getNumberPlate());
        // With no alias typed, the quick registration uses the plate as the vehicle name and makes
        // it the default.
        assertEquals("8888 HHH", quick.getName());
        tapDialog(R.id.possitive);
        assertTrue(reg.isFinishing());

        // fines: a plate of another user is refused, a new one joins the glove box
        ExpressRegCarActivity express = AppRun.start(new Intent(RuntimeEnvironment.getApplication(),
                ExpressRegCarActivity.class));
        assertEquals("País", AppRun.word(express.findViewById(R.id.gu_country)));
        // The express form asks only for country and plate, and the brand, model and colour rows
        // are hidden.
        for (int id : new int[]{R.id.nv_brand, R.id.nv_model, R.id.nv_color}) {
            assertFalse(express.findViewById(id).isShown());
        }
        express.findViewById(R.id.gu_country).performClick();
        AppRun.run(300);
        pick(0);
        pick(0);
        typePlate(express, "6666", "OOO");
        express.findViewById(R.id.save).performClick();
        AppRun.run(1500);
        assertTrue(dialogTexts(), dialogTexts().contains(copy(express, R.string.nv_plate_repeated)));
        tapDialog(R.id.possitive);
        // Only the plate boxes are retyped. The country and format chosen before remain in place.
        typePlate(express, "9999", "JJJ");
        express.findViewById(R.id.save).performClick();
        AppRun.run(1500);
        assertTrue(express.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(express).getResultCode());
        RespGuMyVehicle mine = (RespGuMyVehicle) call("GloveBoxService/GetVehicles", null, RespGuMyVehicle.class);
        // Index 1, because the vehicle from RegCarActivity above is this user's first.
        assertEquals("9999 JJJ", mine.getVehicles().get(1).getPlate().getNumberPlate());
    }

    @Test
    public void defaultVehicleIsChosenOnTheMap() throws Exception {
        AppRun.signIn("j8default");
        addVehicle("Uno", "1111 AAA");
        addVehicle("Dos", "2222 BBB");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fields are set here instead of through locateAt, because this test uses the GPS
        // provider.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity main = AppRun.launch();
        AppRun.run(2000);
        TextView car = (TextView) main.findViewById(R.id.txt_car_default);
        // With no choice made yet, the map shows the first registered vehicle as the default.
        assertEquals("Uno", car.getText().toString());
        car.performClick();
        AppRun.run(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Row 1 of the chooser is the second vehicle. Choosing it updates the label, the stored
        // default, the widget and the server's myDefault flag.
        pick(1);
        AppRun.run(1000);
        assertEquals("Dos", car.getText().toString());
        assertEquals("Dos", ((Vehicle) Common.getStorage(main).getSerializable("myDefaultVehicle", null)).getName());
        assertTrue(widgetRefreshed());
        RespGuMyVehicle mine = (RespGuMyVehicle) call("GloveBoxService/GetVehicles", null, RespGuMyVehicle.class);
        assertNotNull(mine);
        assertEquals("Dos", mine.getVehicles().get(1).getName());
        assertEquals(1, mine.getVehicles().get(1).getMyDefault());
    }
}
