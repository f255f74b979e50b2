/*
 * Robolectric tests that drive the premium-spot flows: offering and requesting a spot in
 * PremiumActivity, browsing and showing interest in other users' spots, chatting with text, voice
 * and a shared position, managing offers and chats from the drawer, and opening the app from a
 * chat push. Each test signs in with AppRun.signIn and checks both the screens and the server's
 * records, which it reads with AppRun.call. Tests with two users keep each signed-in User in
 * mUsers and swap between them with as(). That swap overwrites the stored "storage_user", so an
 * alias must be put in mUsers before as() names it. Helpers answer the time and price pickers, lay
 * out lists to find rows by text, search fragment managers for dialogs and feed fake GPS fixes.
 */
package com.welmelio.wazypark;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pushwoosh.internal.PushManagerImpl;
import com.welmelio.wazypark.activity.ListPremiumActivity;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.PremiumActivity;
import com.welmelio.wazypark.activity.PremiumChatActivity;
import com.welmelio.wazypark.activity.SharePositionActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyOrderSellPremium;
import com.welmelio.wazypark.connection.response.RespDetailChatRequest;
import com.welmelio.wazypark.connection.response.RespGetChats;
import com.welmelio.wazypark.connection.response.RespGetOffered;
import com.welmelio.wazypark.connection.response.RespGetRequested;
import com.welmelio.wazypark.connection.response.RespInterestPremium;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.PremiumOrderFragment;
import com.welmelio.wazypark.fragment.PremiumParkingFragment;
import com.welmelio.wazypark.fragment.PremiumSellFragment;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.PremiumOkDialog;
import com.welmelio.wazypark.model.ChatMessage;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static com.welmelio.wazypark.AppRun.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    /**
     * The device position for the premium screens. offer() places spots at 40.4170, -3.7040, which
     * is 0.0002 degrees off in each axis, a few tens of metres away.
     */
    private static final LatLng MADRID = new LatLng(40.4168, -3.7038);

    /**
     * Alias to the User that AppRun.signIn returned for it. Filled by offer() and by the
     * chat-leaving test. as() reads it, so an alias never put here stores null.
     */
    private final Map<String, User> mUsers = new HashMap<>();

    @Test
    public void offerMySpot() throws Exception {
        AppRun.signIn("f1sell");
        // Option 1 leads to the sell form; offerNeedsTimePriceAndArea casts the container fragment
        // to PremiumSellFragment after opening it the same way.
        PremiumActivity act = openPremium((MainActivity) AppRun.launch(), 1);
        act.findViewById(R.id.rb_tomorrow).performClick();
        pickTime(act, 10, 30);
        // Index 1 is the second row of the price list, which the server afterwards reports as
        // price "1".
        pickPrice(act, 1);
        act.findViewById(R.id.bt_sell).performClick();
        // Gives the request time to reach the server and the confirmation dialog time to be added.
        AppRun.run(1500);
        assertNotNull(shown(act.getSupportFragmentManager(), PremiumOkDialog.class));
        // A null body lists the signed-in user's offers. Exactly one is expected because no other
        // test in this file uses this alias.
        RespGetOffered mine = call("SiteService/GetOfferedSites", null, RespGetOffered.class);
        assertEquals(1, mine.getSites().size());
        assertEquals("1", mine.getSites().get(0).getPrice());
    }

    @Test
    public void offerNeedsTimePriceAndArea() throws Exception {
        AppRun.signIn("f1rules");
        PremiumActivity act = openPremium((MainActivity) AppRun.launch(), 1);
        // Resolved through LanguageLoader so it matches the text the app actually shows.
        String invalid = text(R.string.date_invalid_premium);
        // No day, time or price has been chosen yet, so the first attempt must be refused.
        act.findViewById(R.id.bt_sell).performClick();
        AppRun.run(300);
        assertTrue(AppRun.dialog().contains(invalid));
        act.findViewById(R.id.rb_tomorrow).performClick();
        pickTime(act, 10, 0);
        // Day and time are now set but the price is not, so the same refusal is expected.
        act.findViewById(R.id.bt_sell).performClick();
        AppRun.run(300);
        assertTrue(AppRun.dialog().contains(invalid));
        // With a price chosen, the map centre is moved hundreds of kilometres from the position
        // passed in. Only the area then stands in the way, and the offer is still refused.
        pickPrice(act, 0);
        ((PremiumSellFragment) act.getSupportFragmentManager().findFragmentById(R.id.container))
                .moveMap(new LatLng(41.38, 2.17));
        act.findViewById(R.id.bt_sell).performClick();
        AppRun.run(1000);
        assertNull(shown(act.getSupportFragmentManager(), PremiumOkDialog.class));
        // The server holds nothing, so the refusal happened before any request was sent.
        assertEquals(0, call("SiteService/GetOfferedSites", null, RespGetOffered.class).getSites().size());
    }

    @Test
    public void requestASpot() throws Exception {
        AppRun.signIn("f2order");
        // Option 2 opens the request form. The same bt_sell button submits it, and no price is
        // picked.
        PremiumActivity act = openPremium((MainActivity) AppRun.launch(), 2);
        act.findViewById(R.id.rb_tomorrow).performClick();
        pickTime(act, 9, 0);
        act.findViewById(R.id.bt_sell).performClick();
        AppRun.run(1500);
        assertNotNull(shown(act.getSupportFragmentManager(), PremiumOkDialog.class));
        // The request is stored among the user's requested sites, not among the offered ones.
        RespGetRequested mine = call("SiteService/GetRequestedSites", null, RespGetRequested.class);
        assertEquals(1, mine.getSites().size());

        // opened with no extras at all, it still shows the order screen
        PremiumActivity bare = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class));
        assertTrue(bare.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PremiumOrderFragment);
    }

    @Test
    public void browsePremiumSpotsNearMe() throws Exception {
        // offer() leaves the seller signed in. Signing in again makes the listing run as a
        // different user from the seller.
        offer("f3sell");
        AppRun.signIn("f3buy");
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ListPremiumActivity.class);
        // The list is built around this position, which is close to the offered spot.
        list.putExtra("myPosition", MADRID);
        ListPremiumActivity act = AppRun.start(list);
        AppRun.run(1000);
        // The row is found by the seller's alias. Clicking it finishes the list with the spot's
        // coordinates in "coord".
        row((RecyclerView) act.findViewById(R.id.list), "f3sell").performClick();
        assertTrue(act.isFinishing());
        LatLng coord = shadowOf(act).getResultIntent().getParcelableExtra("coord");
        // 40.4170 was sent as a float, so the comparison allows 0.0001 of error.
        assertEquals(40.4170, coord.latitude, 0.0001);
    }

    @Test
    public void showInterestFromTheMap() throws Exception {
        offer("f4sell");
        AppRun.signIn("f4buy");
        // The fix is set before launch so the main map has a position when it asks the server for
        // nearby spots.
        locate(MADRID);
        Common.putValPrefs(RuntimeEnvironment.getApplication(), "callMe", false, 1);
        MainActivity main = (MainActivity) AppRun.launch();
        // Allows the main screen time to load the map and the spot markers.
        AppRun.run(3000);
        GoogleMap map = map(main);
        Marker spot = null;
        // Selects the offered spot by latitude. The 0.00001 tolerance excludes other markers;
        // MADRID itself, for example, lies 0.0002 degrees off.
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - 40.4170) < 0.00001) {
                spot = m;
            }
        }
        // Tapping the info window registers interest and starts the chat; nextStarted waits up to
        // 3000 ms for that start.
        map.performInfoWindowClick(spot);
        Intent chat = AppRun.nextStarted(main, 3000);
        assertEquals(PremiumChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(10, chat.getIntExtra("distType", 0));
        // The chat just opened must be the first of the buyer's other chats, which shows the tap
        // created it on the server.
        RespGetChats mine = call("SiteService/GetChats", null, RespGetChats.class);
        assertEquals(chat.getStringExtra("idChat"), mine.getOtherChats().get(0).getIdChat());
    }

    @Test
    public void chatWithTextVoiceAndPosition() throws Exception {
        String idSite = offer("f5sell");
        AppRun.signIn("f5buy");
        // Interest is registered straight through the server instead of the map, giving the chat
        // id to open.
        String idChat = call("SiteService/InterestedSitePremium", idSite, RespInterestPremium.class).getIdChat();
        PremiumChatActivity chat = openChat(idChat).get();
        ListView list = (ListView) chat.findViewById(R.id.list);

        assertEquals("Escribe un mensaje", AppRun.word(chat.findViewById(R.id.text)));
        ((EditText) chat.findViewById(R.id.text)).setText("hola");
        chat.findViewById(R.id.ic_send).performClick();
        // Polls for up to 5 s until the sent text comes back as the first message.
        waitForMessages(list, 1);
        assertEquals("hola", ((ChatMessage) list.getAdapter().getItem(0)).getMessage());

        Application app = RuntimeEnvironment.getApplication();
        // Both permissions and the microphone feature are in place before the touch, so pressing
        // the icon starts a recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        View mic = chat.findViewById(R.id.ic_speak);
        // Press at time 0 and release at time 10. In between, a three-byte file is written at the
        // recording path so that on release the app finds a file there to send.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Files.write(new File(Environment.getExternalStorageDirectory(), "wzy/recording.3gp").toPath(), new byte[] {1, 2, 3});
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        waitForMessages(list, 2);
        ChatMessage voice = (ChatMessage) list.getAdapter().getItem(1);
        assertNotNull(voice.getAudio());
        // Registers a 1000 ms clip for the voice message's URI so ShadowMediaPlayer can prepare
        // it. After 300 ms it is still playing; after a further 1500 ms, 1800 ms in all, it has
        // ended.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(voice.getAudio())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppRun.run(300);
        assertTrue(voice.isPlaying());
        AppRun.run(1500);
        assertFalse(voice.isPlaying());

        // A fix is set before the share screen opens and again while it runs, so the screen can
        // read a last known location and also receive a live update.
        locate(new LatLng(40.42, -3.70));
        chat.findViewById(R.id.clip_location).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        SharePositionActivity share = AppRun.start(pick);
        locate(new LatLng(40.42, -3.70));
        AppRun.run(500);
        share.findViewById(R.id.send).performClick();
        // The share screen's result is handed to the chat by hand, using the same intent the chat
        // started it with.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        waitForMessages(list, 3);
        // Only the first five characters are compared, so extra decimals in the stored coordinate
        // do not matter.
        assertEquals("40.42", ((ChatMessage) list.getAdapter().getItem(2)).getxCoord().substring(0, 5));

        // As the seller, the chat detail must list all three messages and name the buyer.
        as("f5sell");
        RespDetailChatRequest seen = call("SiteService/DetailChatSitePremium", idChat, RespDetailChatRequest.class);
        assertEquals(3, seen.getMessages().size());
        assertEquals("f5buy", seen.getAlias());
    }

    @Test
    public void leavingTheChatShowsOfflineAndADeletedSpotBlocksIt() throws Exception {
        String idSite = offer("f5gone");
        // The buyer is stored too, so as("f5back") can restore this user after switching to the
        // seller.
        mUsers.put("f5back", AppRun.signIn("f5back"));
        String idChat = call("SiteService/InterestedSitePremium", idSite, RespInterestPremium.class).getIdChat();
        // The chat is paused and stopped but not destroyed. After 1000 ms the seller sees status 0
        // and a last-connection time.
        openChat(idChat).pause().stop();
        AppRun.run(1000);
        as("f5gone");
        RespDetailChatRequest seen = call("SiteService/DetailChatSitePremium", idChat, RespDetailChatRequest.class);
        assertEquals(0, seen.getStatusConn());
        assertNotNull(seen.getLastConn());

        // The seller deletes the spot, and the server answers status 1.
        assertEquals(1, call("SiteService/DeleteOfferedSite", idSite, RespStatus.class).getStatus());
        as("f5back");
        // Reopened as the buyer, the chat now answers a send with the chat_blocked toast instead
        // of sending.
        PremiumChatActivity chat = openChat(idChat).get();
        ((EditText) chat.findViewById(R.id.text)).setText("sigue libre?");
        chat.findViewById(R.id.ic_send).performClick();
        AppRun.run(1500);
        assertEquals(text(R.string.chat_blocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageMyOffersRequestsAndChats() throws Exception {
        String idSite = offer("f6sell");
        AppRun.signIn("f6buy");
        // The buyer's interest creates the chat that later appears in the seller's chat list.
        call("SiteService/InterestedSitePremium", idSite, RespInterestPremium.class);
        as("f6sell");
        MainActivity main = (MainActivity) AppRun.launch();
        ListView drawer = (ListView) main.findViewById(R.id.list_menu);
        int pos = drawerPosition(main, R.string.menu_premium);
        // The row view comes from the adapter, so the click works whether or not the drawer is
        // open.
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        AppRun.run(1500);
        PremiumParkingFragment premium = (PremiumParkingFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(premium);

        View page = premium.getView();
        // Page 0 of the inner ViewPager holds the seller's offers. row(offers, "") returns the
        // first row, because every text contains the empty string.
        RecyclerView offers = (RecyclerView) ((ViewGroup) ((ViewPager) page.findViewById(R.id.container)).getChildAt(0)).findViewById(R.id.list);
        row(offers, "").findViewById(R.id.delete).performClick();
        AppRun.run(300);
        // Confirms the deletion in the dialog that the delete icon opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.possitive).performClick();
        AppRun.run(1000);
        assertEquals(0, call("SiteService/GetOfferedSites", null, RespGetOffered.class).getSites().size());

        ((ViewPager) page.findViewById(R.id.container)).setCurrentItem(2);
        AppRun.run(1000);
        // after a pause and resume on the chat page, chat pushes still count it as open
        premium.onPause();
        premium.onResume();
        // Default -1 separates a missing value from the one written when the chat page resumes.
        assertEquals(12, Common.getValPrefs(main, "chatType", -1, 2));
        RecyclerView chats = (RecyclerView) ((ViewGroup) ((ViewPager) page.findViewById(R.id.container)).getChildAt(2)).findViewById(R.id.list);
        // The seller's chat with the buyer is found by the buyer's alias.
        row(chats, "f6buy").performClick();
        Intent chat = AppRun.nextStarted(main, 1000);
        assertEquals(PremiumChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void aChatPushOpensMyChats() throws Exception {
        AppRun.signIn("f6push");
        MainActivity main = (MainActivity) AppRun.launch();
        Bundle push = new Bundle();
        push.putString("header", "f6other");
        push.putString("title", "hola");
        // The "u" field carries the chat id and the reserves flag as JSON. The second delivery
        // below changes only "reserves".
        push.putString("u", "{\"eventId\":\"37\",\"idChat\":\"999\",\"reserves\":0}");
        PushManagerImpl.deliverPush(main, push);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id the app posts chat pushes under. The
        // intent saved in its content PendingIntent is what tapping would start.
        Notification n = shadowOf(nm).getNotification(2016010987);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity shown = AppRun.start(open);
        Fragment f = shown.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(f instanceof PremiumParkingFragment);
        // Page 2 of the premium fragment's pager is the chats page.
        assertEquals(2, ((ViewPager) f.getView().findViewById(R.id.container)).getCurrentItem());

        // a push about one of my reserves once the chats are left, and its screen left at once
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
        push.putString("u", "{\"eventId\":\"37\",\"idChat\":\"999\",\"reserves\":1}");
        // The same id is reused, so the notification read next is the one for this second push.
        PushManagerImpl.deliverPush(main, push);
        open = shadowOf(shadowOf(nm).getNotification(2016010987).contentIntent).getSavedIntent();
        // The opened screen runs through its whole lifecycle at once. run(500) then lets work
        // posted during it execute, and the test passes when none of it throws.
        Robolectric.buildActivity(MainActivity.class, open).create().start().resume().pause().stop().destroy();
        AppRun.run(500);
    }

    /** Opens PremiumActivity as the map's premium popup does (FlowController 49, "option"). */
    private static PremiumActivity openPremium(MainActivity main, int option) {
        Bundle extras = new Bundle();
        extras.putParcelable("myPosition", MADRID);
        extras.putInt("option", option);
        FlowController.startActivity(main, 49, false, extras, false);
        // getNextStartedActivity takes the intent FlowController issued, and AppRun.start launches
        // it as a real activity.
        PremiumActivity act = AppRun.start(shadowOf(main).getNextStartedActivity());
        AppRun.run(1000);
        return act;
    }

    /** Opens the chat as the map and the chat list do (FlowController 50, distType 10). */
    private static ActivityController<PremiumChatActivity> openChat(String idChat) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PremiumChatActivity.class);
        i.putExtra("distType", 10);
        i.putExtra("idChat", idChat);
        // setup() creates, starts and resumes the activity. Returning the controller lets a caller
        // pause and stop the chat later.
        ActivityController<PremiumChatActivity> chat = Robolectric.buildActivity(PremiumChatActivity.class, i).setup();
        AppRun.run(1500);
        return chat;
    }

    /**
     * Polls at most 50 times, 100 ms apart, so about 5 s. It returns quietly when the count is not
     * reached, leaving the caller's assertion to report it.
     */
    private static void waitForMessages(ListView list, int count) {
        for (int i = 0; i < 50 && list.getAdapter().getCount() < count; i++) {
            AppRun.run(100);
        }
    }

    /**
     * add_hour opens a TimePickerDialog. The time is set on it directly and confirmed with its
     * positive button.
     */
    private static void pickTime(Activity act, int hour, int minute) {
        act.findViewById(R.id.add_hour).performClick();
        AppRun.run(300);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(300);
    }

    private static void pickPrice(PremiumActivity act, int index) {
        // The price field must show some text before it is tapped.
        assertFalse(AppRun.word(act.findViewById(R.id.add_price)).isEmpty());
        act.findViewById(R.id.add_price).performClick();
        AppRun.run(300);
        ListView prices = (ListView) shown(act.getSupportFragmentManager(), ListDialog.class).getView().findViewById(R.id.list);
        // The row is taken by child index, so the index must be among the rows the list has laid
        // out.
        prices.performItemClick(prices.getChildAt(index), index, index);
        AppRun.run(300);
    }

    /** A user offers a spot near the centre of Madrid, tomorrow at 10:00; answers its id. */
    private String offer(String alias) throws Exception {
        // Signs the alias in and records its User, then registers a spot with price id "1".
        mUsers.put(alias, AppRun.signIn(alias));
        BodyOrderSellPremium b = new BodyOrderSellPremium();
        b.setxCoord(40.4170f);
        b.setyCoord(-3.7040f);
        b.setDate("2030-01-01 10:00");
        b.setTypeVehicle("0");
        b.setIdPrice("1");
        call("SiteService/RegisterSitePremium", b, RespStatus.class);
        // The alias is new, so its first offered site is the one just registered.
        return call("SiteService/GetOfferedSites", null, RespGetOffered.class).getSites().get(0).getIdSite();
    }

    private void as(String alias) {
        // Overwrites the stored user, so later calls and newly opened screens act as this alias.
        Common.getStorage(RuntimeEnvironment.getApplication()).putSerializable("storage_user", mUsers.get(alias));
    }

    private static void locate(LatLng at) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants location, enables GPS and network providers and sets the GPS last known location.
        // simulateLocation also delivers the fix to listeners already registered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at.latitude);
        l.setLongitude(at.longitude);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        shadowOf(lm).simulateLocation(l);
    }

    private static GoogleMap map(MainActivity main) {
        // A one-slot array lets the anonymous callback hand the map out. After 200 ms it is null
        // if the map never became ready.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        AppRun.run(200);
        return map[0];
    }

    /**
     * Builds each drawer row from the adapter and matches the resolved label anywhere in its
     * texts. Returns -1 when no row has it.
     */
    private static int drawerPosition(MainActivity main, int resId) {
        String label = text(resId);
        ListView drawer = (ListView) main.findViewById(R.id.list_menu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (AppRunTexts.of(drawer.getAdapter().getView(i, null, drawer)).contains(label)) {
                return i;
            }
        }
        return -1;
    }

    /** The list's row that shows the given text, after laying the list out. */
    private static View row(RecyclerView list, String text) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its rows. Only
        // rows that fit in that height are searched, and null means no laid-out row holds the
        // text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRunTexts.of(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(int resId) {
        return LanguageLoader.getInstance().get(RuntimeEnvironment.getApplication().getString(resId));
    }

    /** The shown dialog fragment of that class, looked for in the manager and its children. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (f != null && cls.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
            if (f != null && f.isAdded()) {
                T c = shown(f.getChildFragmentManager(), cls);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Asks the stand-in server through the app's RestConn, as the stored user. */

    /** The texts under a view. */
    private static final class AppRunTexts {
        static String of(View v) {
            StringBuilder sb = new StringBuilder();
            collect(v, sb);
            return sb.toString();
        }

        private static void collect(View v, StringBuilder sb) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), sb);
                }
            }
        }
    }
}
