/*
 * Shows one page of home tiles in a two-column grid and turns a tile tap into navigation. The
 * tapped HomeObject's id picks a branch in clickElement. Each branch logs an analytics event and
 * then opens a screen through FlowController, calls a REST endpoint first, or opens a URL in a
 * Chrome custom tab. Many branches go through searchServiceAndGo: it finds the ServicePremium with
 * that id in mResp, requires login when its register flag is not "0", and hands it to
 * checkLinkAndGo. mResp comes from the arguments, can fall back to HomeNewActivity's copy, and is
 * reloaded after express car registration returns OK. The custom tab service is bound in
 * onCreateView and unbound in onStop and onDestroy.
 */
package com.welmelio.wazypark.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.ExpressRegCarActivity;
import com.welmelio.wazypark.activity.HomeNewActivity;
import com.welmelio.wazypark.adapter.AdapterHome;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegisterTestDrive;
import com.welmelio.wazypark.connection.response.RespCheckPenalties;
import com.welmelio.wazypark.connection.response.RespCheckPolicies;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.HomeObject;
import com.welmelio.wazypark.model.ServicePremium;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.model.Vehicle;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class PagerHomeFragment extends Fragment {

    /**
     * Package passed to bindCustomTabsService, so the tab connection targets only this browser
     * package.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Argument keys written by newInstance and read back in onCreate; the two must stay in step.
     */
    private static final String HOME_OBJECTS = "mHomeObjects";
    private static final String TITLE = "title";
    private static final String SERVICES = "services";
    User mUser;
    /**
     * Service id to reopen after the services reload in onActivityResult; only ever set to 4
     * there.
     */
    int mService = -1;
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsIntent customTabsIntent;
    /**
     * String resource id of the page title, resolved in getTitle; 0 when the fragment has no
     * arguments.
     */
    int mTitle;
    private ArrayList<HomeObject> mHomeObjects;
    /**
     * Services and credit cards used to resolve a tile id to a ServicePremium; may be null until
     * searchServiceAndGo falls back to the activity's copy.
     */
    private RespServices mResp;

    public PagerHomeFragment() {

    }

    /**
     * The list and the services travel as Serializable arguments. setRetainInstance(true) keeps
     * this same instance across configuration changes.
     */
    public static PagerHomeFragment newInstance(ArrayList<HomeObject> objects, int title, RespServices resp) {
        PagerHomeFragment fragment = new PagerHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(HOME_OBJECTS, objects);
        args.putInt(TITLE, title);
        args.putSerializable(SERVICES, resp);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields fall back to null or 0, and AdapterHome then receives
        // a null list.
        mHomeObjects = getArguments() != null ? (ArrayList) getArguments().getSerializable(HOME_OBJECTS) : null;
        mTitle = getArguments() != null ? getArguments().getInt(TITLE) : 0;
        mResp = getArguments() != null ? (RespServices) getArguments().getSerializable(SERVICES) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_home, container, false);
        // The user is re-read from storage each time the view is built; null means no one is
        // logged in, which checkLogin and the insurance and Italian fines branches test.
        mUser = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        // Once Chrome's service connects, the client is warmed up and a session created; on
        // disconnect only the client reference is cleared.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };

        // Binding completes asynchronously, so the callbacks above run later, not during this
        // call.
        CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        // One intent, with the app's toolbar colour, slide animations and the page title shown, is
        // built here and reused by the Italian fines branch and testDrive.
        customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession).
                setToolbarColor(ContextCompat.getColor(getActivity(), R.color.morado_oscuro)).
                setStartAnimations(getActivity(), R.anim.slide2, R.anim.slide).
                setExitAnimations(getActivity(), R.anim.slide_out, R.anim.slide2_out).
                setShowTitle(true).
                build();

        RecyclerView mList = (RecyclerView) rootView.findViewById(R.id.RecView);
        mList.setHasFixedSize(true);
        GridLayoutManager mLayout = new GridLayoutManager(getActivity(), 2);
        mList.setLayoutManager(mLayout);
        AdapterHome mAdapter = new AdapterHome(getActivity(), mHomeObjects);
        mAdapter.setOnItemClickListener(new AdapterHome.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatch uses the HomeObject's id, not the adapter position, so reordering tiles
                // does not change what a tile opens.
                clickElement(mHomeObjects.get(position).getId());
            }
        });
        mList.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * pos is a tile id, not a list position. Ids with no case below, such as 7, 8, 9, 14, 26, 27,
     * 33 or anything above 38, fall to the default alert.
     */
    public void clickElement(int pos) {
        Bundle b = new Bundle();
        boolean cont = false;
        RestConn r = new RestConn();

        switch (pos) {
            //MAPA
            case -1:
                Common.analytics(getActivity(), Events.EVENT_HOME_MAPA, new ArrayMap<String, String>());
                FlowController.startActivity(getActivity(), 1, true, b, false);
                break;
            //ULTIMOS PUNTOS
            case 0:
                // Same screen as the map tile (-1), with an extra flag in the bundle.
                b.putBoolean("pointsList",true);
                FlowController.startActivity(getActivity(), 1, true, b, false);
                break;
            //ASISTENCIA LEGAL
            case 1:
                Common.analytics(getActivity(), Events.EVENT_HOME_ASIST_LEGAL, new ArrayMap<String, String>());
                searchServiceAndGo("1");
                break;
            //SEGURO COCHE
            case 2:
                // The insurance event is logged only for a logged-in user; without one, screen 4
                // opens, the same screen checkLogin opens.
                if (mUser != null) {
                    Common.analytics(getActivity(), Events.EVENT_HOME_SEGUROS, new ArrayMap<String, String>());
                    // A null response is ignored. Status -1 does nothing, 0 shows an alert, and 1
                    // branches on the policy flag: 0 and 2 both open service "2" (2 also logs an
                    // extra event), 1 opens screen 36, and any other value does nothing.
                    r.makeConnAsync(getActivity(), "ServicesService/CheckUserWithPolicies", true, "", RespCheckPolicies.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespCheckPolicies r = (RespCheckPolicies) response;
                            if (r != null) {
                                switch (r.getStatus()) {
                                    case -1: //EXCEPTION

                                        break;
                                    case 0: //KO
                                        Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                        break;
                                    case 1: //OK
                                        if (r.getQuicPolicies() == 0) {
                                            searchServiceAndGo("2");
                                        } else if (r.getQuicPolicies() == 1) {
                                            // A new bundle, separate from the outer b, carrying
                                            // only the parcel from the response.
                                            Bundle b = new Bundle();
                                            b.putParcelable("infoIns", r.getInfo());
                                            FlowController.startActivity(getActivity(), 36, false, b, false);
                                        }else if (r.getQuicPolicies() == 2) {
                                            Common.analytics(getActivity(), Events.EVENT_RASTREATOR, new ArrayMap<String, String>());
                                            searchServiceAndGo("2");
                                        }
                                        break;
                                }
                            }
                        }
                    });
                } else {
                    FlowController.startActivity(getActivity(), 4, false, null, false);
                }
                break;
            //INPECCION TECNICA
            case 3:
                Common.analytics(getActivity(), Events.EVENT_HOME_ITV, new ArrayMap<String, String>());
                cont = false;
                // This branch reads mResp directly without the activity fallback, so it needs
                // services from the arguments or from an earlier fallback. The first loop only
                // tests for id "3"; the second stores that service and the credit cards.
                for (ServicePremium s : mResp.getServices()) {
                    if (s.getId().equals("3")) {
                        cont = true;
                        break;
                    }
                }
                if (cont) {
                    for (ServicePremium s : mResp.getServices()) {
                        if (s.getId().equals("3")) {
                            b.putSerializable("serviceItem", s);
                            b.putSerializable("creditCards", mResp.getCreditCards());
                            break;
                        }
                    }
                }
                // Screen 7 opens whether or not service "3" was found; without it the bundle is
                // empty.
                FlowController.startActivity(getActivity(), 7, false, b, false);
                break;
            //MULTAS
            case 4:
                Common.analytics(getActivity(), Events.EVENT_HOME_MULTAS, new ArrayMap<String, String>());
                // The event is logged before the login check, so it is counted even when
                // checkLogin redirects.
                if (checkLogin()) {
                    r.makeConnAsync(getActivity(), "ServicesService/CheckUserPenaltiesActive", true, null, RespCheckPenalties.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespCheckPenalties r = (RespCheckPenalties) response;
                            if (r != null) {
                                switch (r.getStatus()) {
                                    case -1: //EXCEPTION

                                        break;
                                    case 0: //KO
                                        Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                        break;
                                    case 1: //OK
                                        // A penalty flag of 0 goes straight to service "4". Any
                                        // other value opens express car registration with request
                                        // code 4, and onActivityResult picks up its OK result.
                                        if (r.getQuickPenalties() == 0) {
                                            searchServiceAndGo("4");
                                        } else {
                                            Intent i = new Intent(getActivity(), ExpressRegCarActivity.class);
                                            startActivityForResult(i, 4);
                                            getActivity().overridePendingTransition(R.anim.slide2, R.anim.slide);
                                        }
                                        break;
                                }
                            }
                        }
                    });
                }
                break;
            //PLAN GARANTIA
            case 5:
                Common.analytics(getActivity(), Events.EVENT_HOME_GARANTIA, new ArrayMap<String, String>());
                searchServiceAndGo("5");
                break;
            //OPOTUNISTA
            case 6:
            case 13:
                Common.analytics(getActivity(), Events.EVENT_HOME_GAS, new ArrayMap<String, String>());
                FlowController.startActivity(getActivity(), 37, false, null, false);
                break;
            //ALERTAS
            case 10:
            case 17:
                Common.analytics(getActivity(), Events.EVENT_HOME_ALERTAS, new ArrayMap<String, String>());
                FlowController.startActivity(getActivity(), 18, false, null, false);
                break;
            //PRICECAR
            case 11:
                Common.analytics(getActivity(), Events.EVENT_HOME_PRICECAR, new ArrayMap<String, String>());
                // Fire-and-forget call with no listener, so its outcome never affects opening
                // service "11".
                r.makeConnAsync(getActivity(), "ServicesService/PulseAppraiser", false, null, RespStatus.class, null);
                searchServiceAndGo("11");
                break;
            //PARKING
            case 12:
            case 16:
                Common.analytics(getActivity(), Events.EVENT_HOME_PARKING, new ArrayMap<String, String>());
                FlowController.startActivity(getActivity(), 43, false, null, false);
                break;
            //MULTAS IT
            case 15:
                Common.analytics(getActivity(), Events.EVENT_MULTAS_HOME_IT, new ArrayMap<String, String>());
                // The URL comes from LanguageLoader, keyed by the resource string. A literal email
                // token and a literal plate are then swapped for the user's data. For example, a
                // user with an empty email but a stored default vehicle gets only the plate
                // replaced.
                String url = LanguageLoader.getInstance().get(getString(R.string.url_multas_it));
                if (mUser != null) {
                    if (!TextUtils.isEmpty(mUser.getEmail())) {
                        url = url.replace("unamail@undominio.it", mUser.getEmail());
                    }
                    Vehicle ve = (Vehicle) Common.getStorage(getActivity()).getSerializable("myDefaultVehicle", null);
                    if (ve != null) url = url.replace("BV324YR", ve.getPlate().getNumberPlate());
                }
                // The URL opens in the custom tab even with no user, in which case it is launched
                // unchanged.
                customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                break;
            //PRICECAR IT
            case 18:
                r.makeConnAsync(getActivity(), "ServicesService/PulseAppraiser", false, null, RespStatus.class, null);
                Common.analytics(getActivity(), Events.EVENT_HOME_PRICECAR_IT, new ArrayMap<String, String>());
                searchServiceAndGo("18");
                break;
            //SEGUROS IT
            case 19:
                Common.analytics(getActivity(), Events.EVENT_SEGUROS_HOME_IT, new ArrayMap<String, String>());
                searchServiceAndGo("19");
                break;
            //LEGAL PREMIUM
            case 20:
                Common.analytics(getActivity(), Events.EVENT_LEGAL_HOME_PREMIUM, new ArrayMap<String, String>());
                searchServiceAndGo("20");
                break;
            //CAR CRASH
            case 21:
                Common.analytics(getActivity(), Events.EVENT_CAR_CRASH_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("21");
                break;
            //CAR SECOND HAND
            case 22:
                Common.analytics(getActivity(), Events.EVENT_CAR_SECOND_HAND_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("22");
                break;
            //CAR CONFIGURATOR
            case 23:
                Common.analytics(getActivity(), Events.EVENT_CAR_CONFIGURATOR_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("23");
                break;
            //CAR SELL
            case 24:
                Common.analytics(getActivity(), Events.EVENT_CAR_SELL_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("24");
                break;
            //CAR COMPARATOR
            case 25:
                Common.analytics(getActivity(), Events.EVENT_CAR_COMPARATOR_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("25");
                break;
            //CAR SELL IT
            case 28:
                Common.analytics(getActivity(), Events.EVENT_CAR_SELL_HOME_IT, new ArrayMap<String, String>());
                searchServiceAndGo("28");
                break;
            //CAR COMPARATOR IT
            case 29:
                Common.analytics(getActivity(), Events.EVENT_CAR_COMPARATOR_HOME_IT, new ArrayMap<String, String>());
                searchServiceAndGo("29");
                break;
            //CAR BUY
            case 30:
                Common.analytics(getActivity(), Events.EVENT_CAR_BUY_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("30");
                break;
            //TEST DRIVES
            case 31:
            case 32:
                Common.analytics(getActivity(), Events.EVENT_TEST_DRIVE, new ArrayMap<String, String>());
                // The id is compared as text, so pos 31 matches a service whose id is "31". Unlike
                // searchServiceAndGo, no credit cards are stored, and if the service is missing
                // nothing happens.
                cont = false;
                for (ServicePremium s : mResp.getServices()) {
                    if (s.getId().equals(String.valueOf(pos))) {
                        cont = true;
                        break;
                    }
                }
                if (cont) {
                    for (ServicePremium s : mResp.getServices()) {
                        if (s.getId().equals(String.valueOf(pos))) {
                            b.putSerializable("serviceItem", s);
                            break;
                        }
                    }
                    // The service is read back from the bundle. A register flag of "0" allows the
                    // test drive without login; any other value requires checkLogin to pass.
                    ServicePremium s = (ServicePremium) b.getSerializable("serviceItem");
                    if (s != null) {
                        if (s.getRegister().equals("0"))
                            testDrive(pos);
                        else {
                            if (checkLogin())
                                testDrive(pos);
                        }
                    }
                }
                break;
            //RENT SPACE
            case 34:
                Common.analytics(getActivity(), Events.EVENT_RENT_PLACE_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("34");
                break;
            //RENT SPACE IT
            case 35:
                Common.analytics(getActivity(), Events.EVENT_RENT_PLACE_HOME_IT, new ArrayMap<String, String>());
                searchServiceAndGo("35");
                break;
            //RENT CAR
            case 36:
                Common.analytics(getActivity(), Events.EVENT_RENT_CAR_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("36");
                break;
            //PARK ME
            case 37:
                Common.analytics(getActivity(), Events.EVENT_PARK_ME_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("37");
                break;
            //TALLER
            case 38:
                Common.analytics(getActivity(), Events.EVENT_TALLER_HOME, new ArrayMap<String, String>());
                searchServiceAndGo("38");
                break;
            //NO IMPLEMENTADO TODAVIA
            default:
                // Covers every id without its own case, telling the user the service is not
                // available yet.
                Common.showAlertSimple(getActivity(), R.string.service_prox, getChildFragmentManager(), 0);
                break;
        }
    }

    /**
     * Resolves a service id to its ServicePremium. It does nothing when no services are available
     * or the id is absent. Otherwise it opens the service directly when the register flag is "0",
     * and only after a successful checkLogin when it is not.
     */
    private void searchServiceAndGo(String id) {
        Bundle b = new Bundle();
        boolean cont = false;

        //Si no hay servicios, se cogen de la actividad
        if (mResp == null)
            mResp = ((HomeNewActivity) getActivity()).mResp;

        if (mResp != null) {
            for (ServicePremium s : mResp.getServices()) {
                if (s.getId().equals(id)) {
                    cont = true;
                    break;
                }
            }
            // The first loop only tests presence; the second stores the first matching service
            // together with the credit cards for the next screen.
            if (cont) {
                for (ServicePremium s : mResp.getServices()) {
                    if (s.getId().equals(id)) {
                        b.putSerializable("serviceItem", s);
                        b.putSerializable("creditCards", mResp.getCreditCards());
                        break;
                    }
                }
                ServicePremium s = (ServicePremium) b.getSerializable("serviceItem");
                if (s != null) {
                    if (s.getRegister().equals("0"))
                        checkLinkAndGo(s, b);
                    else {
                        if (checkLogin())
                            checkLinkAndGo(s, b);
                    }
                }
            }
        }
    }

    /**
     * Both paths open screen 24 with the same bundle. The only difference is that a link-based
     * service (link "1") with an empty service URL shows the not-available alert instead.
     */
    private void checkLinkAndGo(ServicePremium s, Bundle b) {
        //Si es por link, comprobar que tenga WEB
        if (s.getLink().equals("1")) { //SERVICIO POR LINK
            if (TextUtils.isEmpty(s.getUrlService()))
                Common.showAlertSimple(getActivity(), R.string.service_prox, getChildFragmentManager(), 0);
            else {
                FlowController.startActivity(getActivity(), 24, false, b, false);
            }
        } else {
            FlowController.startActivity(getActivity(), 24, false, b, false);
        }
    }

    /**
     * Acts on the first HomeObject whose id equals pos. An empty URL opens screen 42. Otherwise
     * the test drive is registered on the server, with the tile's icon sent as the name, and the
     * URL is opened at once, without waiting for the response.
     */
    private void testDrive(int pos) {
        for (HomeObject h : mHomeObjects) {
            if (h.getId() == pos) {
                if (TextUtils.isEmpty(h.getUrl())) {
                    FlowController.startActivity(getActivity(), 42, false, null, false);
                } else {
                    BodyRegisterTestDrive b = new BodyRegisterTestDrive();
                    b.setLink(h.getUrl());
                    b.setName(h.getIcon());
                    RestConn r = new RestConn();
                    r.makeConnAsync(getActivity(), "TestDrivesService/RegisterTestDrive", false, b, RespStatus.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespStatus r = (RespStatus) response;
                            if (r != null) {
                                // Only status 1 leads to an analytics event, and the country
                                // preference picks which one. The preference defaults to "ES", so
                                // only a stored "IT" selects the Italian event.
                                if (r.getStatus() == 1) {
                                    if(Common.getValPrefs(getActivity(), "country", "ES", 3).equals("IT"))
                                        Common.analytics(getActivity(), Events.EVENT_TEST_DRIVE_REG_OK_IT, new ArrayMap<String, String>());
                                    else
                                        Common.analytics(getActivity(), Events.EVENT_TEST_DRIVE_REG_OK, new ArrayMap<String, String>());
                                }
                            }
                        }
                    });
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(h.getUrl()));
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop has usually unbound the connection already, so unbinding again here can throw;
        // the catch logs the exception instead of letting it escape.
        try {
            getActivity().unbindService(mCustomTabsServiceConnection);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds whenever the fragment stops; any exception, such as for a connection that is not
        // bound, is logged and swallowed.
        try {
            getActivity().unbindService(mCustomTabsServiceConnection);
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
    }

    /**
     * Looks up the localized text for the title resource and returns "" if anything throws. For
     * example, mTitle 0, set when there are no arguments, makes getString throw, so the result is
     * "".
     */
    public String getTitle() {
        String s = "";
        try {
            s = LanguageLoader.getInstance().get(getString(mTitle));
        } catch (Exception e) {
            Log.e("wazypark", e.toString());
        }
        return s;
    }

    //////////////////////////METODOS TRANSVERSALES/////////////////////////
    private boolean checkLogin() {
        // Returns true only when onCreateView found a stored user. Otherwise it opens screen 4 and
        // returns false, so the caller skips its action.
        boolean cont = false;
        if (mUser != null)
            cont = true;
        else {
            FlowController.startActivity(getActivity(), 4, false, null, false);
        }
        return cont;
    }

    /////////////////////ON ACTIVITY RESULT//////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4, from the fines branch, is handled. After an OK result the services
        // are fetched again and searchServiceAndGo("4") runs on the fresh list. If the response is
        // null, searchServiceAndGo falls back to the activity's services.
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    mService = 4;
                    //Recargamos todos los servicios de nuevo
                    RestConn r = new RestConn();
                    r.makeConnAsync(getActivity(), "ServicesService/GetServices", true, null, RespServices.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            mResp = (RespServices) response;
                            searchServiceAndGo(String.valueOf(mService));
                        }
                    });
                }
        }
    }

}
