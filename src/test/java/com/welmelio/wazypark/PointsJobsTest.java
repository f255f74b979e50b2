/*
 * Robolectric tests of the points features: the campaign list and detail, code redemption, a
 * test-drive form, the places map, the share reward, ranking, invitations, news and nearby offers.
 * The static helpers work as a small UI driver. drawer opens a menu entry, find and tap locate
 * views by their visible text, shown picks a fragment by its type, and campaign chains these to
 * reach a campaign's detail screen. locate and map prepare the device location and the Google map.
 * stored and serverUser read the user from local storage and from the server, so points balances
 * can be checked on either side.
 */
package com.welmelio.wazypark;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.wazypark.activity.AboutPointsActivity;
import com.welmelio.wazypark.activity.DetailCampaignActivity;
import com.welmelio.wazypark.activity.DetailOportunistaActivity;
import com.welmelio.wazypark.activity.InfoCompanyOportunistaActivity;
import com.welmelio.wazypark.fragment.dialog.CouponDialog;
import com.welmelio.wazypark.activity.LevelInfoActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegister;
import com.welmelio.wazypark.connection.response.RespDatosUsuario;
import com.welmelio.wazypark.connection.response.RespRegistro;
import com.welmelio.wazypark.fragment.InviteFragment;
import com.welmelio.wazypark.fragment.RankingFragment;
import com.welmelio.wazypark.fragment.UpdatesFragment;
import com.welmelio.wazypark.activity.HowToPointsActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.PoisNewActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.welmelio.wazypark.fragment.PointsItFragment;
import com.welmelio.wazypark.fragment.dialog.CodeDialog;
import com.welmelio.wazypark.fragment.dialog.DateDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

    /** Opens the drawer entry with the given text, as a tap on the drawer list does. */
    static void drawer(Activity main, int textRes) {
        // The drawer rows follow the resource array for the stored country. ES, which is also the
        // default when no country is stored, takes the Spanish array; any other value takes the
        // Italian one.
        ListView list = (ListView) main.findViewById(R.id.list_menu);
        TypedArray texts = main.getResources().obtainTypedArray(
                "ES".equals(Common.getValPrefs(main, "country", "ES", 3)) ? R.array.drawer_texts : R.array.drawer_texts_it);
        for (int i = 0; i < texts.length(); i++) {
            if (texts.getResourceId(i, 0) == textRes) {
                // Each index whose text resource matches is clicked, and the row's child view is
                // passed along as a real tap would pass it.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // A TypedArray obtained from resources has to be recycled once it has been read.
        texts.recycle();
        AppRun.run(1500);
    }

    /** Taps the clickable view (or its nearest clickable parent) that shows the text. */
    static void tap(View root, String text) {
        // find needs an exact match on the whole text, so a partial label fails this assert.
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // Text views inside rows are often not clickable themselves, so parents are climbed until
        // one is. This relies on such an ancestor existing.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        AppRun.run(1000);
    }

    /**
     * Depth-first search from v that returns the first TextView whose whole text equals text, or
     * null. Subclasses such as buttons count too. Only views present in the tree are searched, so
     * rows a RecyclerView has not bound are never found.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static <T extends Fragment> T shown(FragmentActivity a, Class<T> c) {
        // Only the activity's own fragment manager is searched; fragments nested in another
        // fragment need the Fragment overload.
        return shown(a.getSupportFragmentManager().getFragments(), c);
    }

    static <T extends Fragment> T shown(Fragment parent, Class<T> c) {
        // Searches the child fragments of parent, for dialogs or tabs hosted inside another
        // fragment.
        return shown(parent.getChildFragmentManager().getFragments(), c);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> c) {
        // The first fragment that is an instance of c, subclasses included, is returned, or null
        // when none is. Null entries never match, because isInstance(null) is false.
        for (Fragment f : fragments) {
            if (c.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** Signs in, launches the app and opens the points screen from the drawer. */
    static MainActivity pointsHome(String alias) throws Exception {
        AppRun.signIn(alias);
        MainActivity main = (MainActivity) AppRun.launch();
        drawer(main, R.string.menu_points);
        return main;
    }

    /** Taps the campaign in the points list and follows FC 8 to its detail. */
    static DetailCampaignActivity campaign(MainActivity main, String title) {
        // A RecyclerView only holds views for rows it has laid out. A title that is not found is
        // therefore sought again after scrolling to the last item.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.RecView);
        if (find(list, title) == null) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppRun.run(500);
        }
        tap(list, title);
        Intent next = AppRun.nextStarted(main, 2000);
        // The Intent's target is checked by class name before the detail screen is started from
        // it.
        assertEquals(DetailCampaignActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.start(next);
    }

    static User stored() {
        // Reads the User serialized under storage_user in app storage, the device copy that tests
        // compare with serverUser.
        return (User) Common.getStorage(RuntimeEnvironment.getApplication()).getSerializable("storage_user", null);
    }

    @Test
    public void pointsHomeListsTheCampaigns() throws Exception {
        MainActivity main = pointsHome("i1points");
        // describe turns the screen into text. Both campaign titles must appear in it along with
        // the points fragment.
        String shown = AppRun.describe(main);
        assertTrue(shown, shown.contains("PointsFragment"));
        assertTrue(shown.contains("Café gratis") && shown.contains("Ruta del café"));
    }

    @Test
    public void italyGetsThePersonalAndVehicleTabs() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The country is set to IT before launch, so the drawer uses the Italian array and the
        // points entry opens the Italian fragment with its vehicle tab checked.
        Common.putValPrefs(ctx, "country", "IT", 3);
        MainActivity main = pointsHome("i1italy");
        assertNotNull(shown(main, PointsItFragment.class));
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.bt_veh)).isChecked());
    }

    @Test
    public void redeemingACampaignInACityShowsItsCode() throws Exception {
        MainActivity main = pointsHome("i2redeem");
        DetailCampaignActivity detail = campaign(main, "Café gratis");
        // Redeeming this campaign first asks for a city. Picking row 0 of that list then brings up
        // the code dialog.
        detail.findViewById(R.id.campaign_code_bt).performClick();
        AppRun.run(500);
        ListDialog cities = shown(detail, ListDialog.class);
        ListView list = (ListView) cities.getView().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.run(1500);
        CodeDialog code = shown(detail, CodeDialog.class);
        TextView text = (TextView) code.getView().findViewById(R.id.campaign_code);
        assertTrue(text.getText().toString().startsWith("WZ"));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, code.getView().findViewById(R.id.buy_button).getVisibility());
        // After redeeming, the locally stored balance reads 0.
        assertEquals("0", stored().getAvalPoints());
    }

    @Test
    public void codesShowAsBarcodeOrQrAndTheHowToOpens() throws Exception {
        MainActivity main = pointsHome("i2codes");
        DetailCampaignActivity detail = campaign(main, "Lavado 2x1");
        // This campaign has no city step. One wait after the tap is enough for the code dialog,
        // which shows barcode text and an image.
        detail.findViewById(R.id.campaign_code_bt).performClick();
        AppRun.run(1500);
        View dialog = shown(detail, CodeDialog.class).getView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_barcode).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.buy_button).getVisibility());
        assertNotNull(((ImageView) dialog.findViewById(R.id.campaign_code_img)).getDrawable());

        // The second campaign shows its code image without the barcode text.
        detail = campaign(main, "Cine 2x1");
        detail.findViewById(R.id.campaign_code_bt).performClick();
        AppRun.run(1500);
        dialog = shown(detail, CodeDialog.class).getView();
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_barcode).getVisibility());
        assertNotNull(((ImageView) dialog.findViewById(R.id.campaign_code_img)).getDrawable());

        // The how-to link inside the detail container opens HowToPointsActivity.
        tap(detail.findViewById(R.id.container), "Cómo canjear");
        Intent how = AppRun.nextStarted(detail, 1000);
        assertEquals(HowToPointsActivity.class.getName(), how.getComponent().getClassName());
        AppRun.start(how);
    }

    @Test
    public void testDriveCampaignAsksTheFormAndABirthDate() throws Exception {
        MainActivity main = pointsHome("i2drive");
        DetailCampaignActivity detail = campaign(main, "Prueba un coche");
        // A first tap with the form empty brings up an alert and no code dialog.
        detail.findViewById(R.id.campaign_code_bt).performClick();
        AppRun.run(500);
        assertNotNull(shown(detail, com.welmelio.wazypark.fragment.dialog.AlertDialog.class));
        assertTrue(shown(detail, CodeDialog.class) == null);

        ((TextView) detail.findViewById(R.id.user_name)).setText("Ana");
        ((TextView) detail.findViewById(R.id.user_last_name)).setText("Ruiz");
        ((TextView) detail.findViewById(R.id.user_phone)).setText("600000000");
        ((TextView) detail.findViewById(R.id.user_zip)).setText("28013");
        // The birth-date field shows its prompt until a date is chosen.
        assertEquals("Elige la fecha", AppRun.word(detail.findViewById(R.id.user_birth)));
        detail.findViewById(R.id.user_birth).performClick();
        AppRun.run(500);
        DatePickerDialog date = (DatePickerDialog) shown(detail, DateDialog.class).getDialog();
        // DatePicker months count from 0, so month 4 is May: 1990, 4, 12 is shown day first as
        // 12/05/1990.
        date.updateDate(1990, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(500);
        assertEquals("12/05/1990", ((TextView) detail.findViewById(R.id.user_birth)).getText().toString());
        // With every form field filled, the same button now yields a code, here starting with TD.
        detail.findViewById(R.id.campaign_code_bt).performClick();
        AppRun.run(1500);
        TextView code = (TextView) shown(detail, CodeDialog.class).getView().findViewById(R.id.campaign_code);
        assertTrue(code.getText().toString().startsWith("TD"));
    }

    /** Grants location and gives the location manager a fix at the point. */
    static void locate(double lat, double lng) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both fine and coarse permissions are granted, so a check on either one passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // simulateLocation sets the provider's last known fix and hands it to listeners registered
        // at that moment.
        shadowOf(lm).simulateLocation(l);
    }

    static GoogleMap map(FragmentActivity a) {
        // A one-element array carries the map out of the callback, because the anonymous class can
        // only capture final locals. The method returns null if the map is not ready after the
        // wait.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        AppRun.run(200);
        return map[0];
    }

    @Test
    public void poiCampaignShowsItsPlacesClusteredOnTheMap() throws Exception {
        MainActivity main = pointsHome("i3pois");
        DetailCampaignActivity detail = campaign(main, "Ruta del café");
        locate(40.4180, -3.7020);
        tap(detail.findViewById(R.id.container), "Ver mapa");
        Intent next = AppRun.nextStarted(detail, 1000);
        assertEquals(PoisNewActivity.class.getName(), next.getComponent().getClassName());
        PoisNewActivity pois = AppRun.start(next);
        AppRun.run(1500);
        // The fix is given again once the map screen has started, so listeners it registered on
        // start also receive it.
        locate(40.4180, -3.7020);
        AppRun.run(500);
        GoogleMap map = map(pois);
        // Until a marker is chosen, the place panels and the start button stay hidden.
        for (int id : new int[]{R.id.lin_pm, R.id.lin_pm_on, R.id.st_button}) {
            assertFalse(pois.findViewById(id).isShown());
        }
        // The nearby places first appear as one cluster marker, and clicking it splits the cluster
        // into two markers.
        assertEquals(1, map.getMarkers().size());
        map.performMarkerClick(map.getMarkers().get(0));
        AppRun.run(500);
        assertEquals(2, map.getMarkers().size());
        for (Marker m : map.getMarkers()) {
            // 0.00005 degrees of latitude is about 5.5 m, so only the marker at the fix's own
            // latitude, 40.4180, is clicked.
            if (Math.abs(m.getPosition().latitude - 40.4180) < 0.00005) {
                map.performMarkerClick(m);
            }
        }
        AppRun.run(500);
        assertEquals(View.VISIBLE, pois.findViewById(R.id.lin_pm_on).getVisibility());
        // With a place selected and its panel shown, the start button redeems and opens the code
        // dialog.
        pois.findViewById(R.id.st_button).performClick();
        AppRun.run(1500);
        TextView code = (TextView) shown(pois, CodeDialog.class).getView().findViewById(R.id.campaign_code);
        assertTrue(code.getText().toString().startsWith("WZ"));
    }

    /** The signed-in user as the server now holds it. */
    static User serverUser() {
        // Uses the same holder pattern as map. The listener keeps the user that
        // UserService/GetData returns, and the method gives null if no answer arrives within the
        // wait.
        final User[] u = new User[1];
        new RestConn().makeConnAsync(RuntimeEnvironment.getApplication(), "UserService/GetData", false, null,
                RespDatosUsuario.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        u[0] = ((RespDatosUsuario) response).getUser();
                    }
                });
        AppRun.run(1000);
        return u[0];
    }

    @Test
    public void sharingFromAboutPointsEarnsTheReward() throws Exception {
        MainActivity main = pointsHome("i5share");
        main.getToolBar().findViewById(R.id.info_points).performClick();
        Intent next = AppRun.nextStarted(main, 1000);
        assertEquals(AboutPointsActivity.class.getName(), next.getComponent().getClassName());
        AboutPointsActivity about = AppRun.start(next);
        about.findViewById(R.id.p_share).performClick();
        AppRun.run(1000);
        // A chooser Intent shows the share was started. The 5-point reward is then checked on the
        // server, not in the stored copy.
        assertEquals(Intent.ACTION_CHOOSER, AppRun.nextStarted(about, 500).getAction());
        assertEquals("5", serverUser().getAvalPoints());
    }

    @Test
    public void rankingShowsLevelPositionsAndTheLevels() throws Exception {
        AppRun.signIn("i6rank");
        MainActivity main = (MainActivity) AppRun.launch();
        main.findViewById(R.id.ranking).performClick();
        AppRun.run(1500);
        assertNotNull(shown(main, RankingFragment.class));
        String shownText = AppRun.describe(main);
        // The level view shown first must list Novato. Switching to bt_total lists the overall
        // ranking, which must include lucia with 820.
        assertTrue(shownText, shownText.contains("Novato"));
        ((android.widget.RadioButton) main.findViewById(R.id.bt_total)).setChecked(true);
        AppRun.run(1500);
        shownText = AppRun.describe(main);
        assertTrue(shownText, shownText.contains("lucia") && shownText.contains("820"));

        main.findViewById(R.id.see_levels).performClick();
        Intent next = AppRun.nextStarted(main, 1000);
        assertEquals(LevelInfoActivity.class.getName(), next.getComponent().getClassName());
        // The levels screen must list both Rookie and Expert in its list.
        View levels = AppRun.start(next).findViewById(R.id.list);
        assertNotNull(find(levels, "Rookie"));
        assertNotNull(find(levels, "Expert"));
    }

    @Test
    public void inviteListsTheFriendsWhoJoined() throws Exception {
        AppRun.signIn("i7host");
        MainActivity main = (MainActivity) AppRun.launch();
        drawer(main, R.string.menu_wazy);
        assertNotNull(shown(main, InviteFragment.class));
        main.findViewById(R.id.b_list).performClick();
        AppRun.run(500);
        // With no invited friends yet, the list button brings up an alert instead of a list.
        assertNotNull(shown(main, com.welmelio.wazypark.fragment.dialog.AlertDialog.class));

        // A second account is registered with i7host as its friend alias. Its password is sent as
        // an MD5 digest made by Common, and the response is ignored because the listener is null.
        BodyRegister b = new BodyRegister();
        b.setName("i7friend");
        b.setEmail("i7friend@example.org");
        b.setPassword(Common.MD5Digest("secret"));
        b.setFriendAlias("i7host");
        new RestConn().makeConnAsync(main, "UserService/Register", false, b, RespRegistro.class, null);
        AppRun.run(1000);
        // Moving to news and back rebuilds the invite fragment, so the friend list is fetched
        // again and now shows the new name.
        drawer(main, R.string.menu_updates);
        drawer(main, R.string.menu_wazy);
        main.findViewById(R.id.b_list).performClick();
        AppRun.run(500);
        ListDialog names = shown(main, ListDialog.class);
        assertNotNull(find(names.getView(), "i7friend"));
    }

    @Test
    public void newsListsTheUpdatesAndOpensTheBlog() throws Exception {
        AppRun.signIn("i8news");
        MainActivity main = (MainActivity) AppRun.launch();
        drawer(main, R.string.menu_updates);
        assertNotNull(shown(main, UpdatesFragment.class));
        tap(main.findViewById(R.id.RecView), "Nueva versión");
        Intent blog = AppRun.nextStarted(main, 500);
        // Tapping the news item starts an Intent whose data is the post's blog link.
        assertEquals("https://example.com/blog/1", blog.getDataString());
    }

    @Test
    public void nearbyOfferIsRedeemedWithin150Metres() throws Exception {
        MainActivity main = pointsHome("i4near");
        locate(40.4168, -3.7038);
        main.findViewById(R.id.bt_near).performClick();
        AppRun.run(500);
        // The fix is repeated after the nearby tab is opened, so the list loads with that position
        // and shows the offer.
        locate(40.4168, -3.7038);
        AppRun.run(1500);
        tap(main.findViewById(R.id.fragment_container_f), "10% en menú");
        Intent next = AppRun.nextStarted(main, 1500);
        assertEquals(DetailOportunistaActivity.class.getName(), next.getComponent().getClassName());
        DetailOportunistaActivity detail = AppRun.start(next);
        detail.findViewById(R.id.campaign_code_bt).performClick();
        AppRun.run(500);
        // Moving to 40.4300, about 1.5 km north of the 40.4168 fix, gets the distance error. Its
        // arg_message holds oportunista_error_distance.
        locate(40.4300, -3.7038);
        AppRun.run(1000);
        assertEquals("oportunista_error_distance",
                shown(detail, com.welmelio.wazypark.fragment.dialog.AlertDialog.class).getArguments().getString("arg_message"));

        detail.findViewById(R.id.campaign_code_bt).performClick();
        AppRun.run(500);
        // 40.4169 is 0.0001 degrees north of the first fix, about 11 m. The coupon is shown there,
        // and the server credits 1 point.
        locate(40.4169, -3.7038);
        AppRun.run(1500);
        assertNotNull(shown(detail, CouponDialog.class));
        assertEquals("1", serverUser().getAvalPoints());

        // The info menu item opens the company screen, which must show the company's address.
        shadowOf(detail).clickMenuItem(R.id.info);
        next = AppRun.nextStarted(detail, 500);
        assertEquals(InfoCompanyOportunistaActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppRun.describe(AppRun.start(next)).contains("Puerta del Sol 1, Madrid"));
    }
}
