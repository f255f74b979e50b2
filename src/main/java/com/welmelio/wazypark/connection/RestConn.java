/*
 * Sends one asynchronous Retrofit request per call and hands the parsed JSON result back through
 * ConnListener. makeConnAsync stores the context, listener, target class and loading flag in
 * fields, optionally shows a non-cancelable loading dialog, and builds an OkHttp client whose
 * interceptor adds language, user, push, advertising, version and country headers to the outgoing
 * request. makeConn then maps the endpoint path string to one ApiServices method and enqueues it
 * with this object as the callback. Retrofit later calls onResponse or onFailure, which close the
 * dialog and either turn the body into an instance of the stored class with Gson or show an error.
 * The callbacks read fields set by the latest makeConnAsync call, so each instance serves one
 * request at a time.
 */
package com.welmelio.wazypark.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.framework.library.language.LanguageLoader;
import com.google.gson.Gson;
import com.pushwoosh.PushManager;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.connection.bodyrequest.BodyActiveLegal;
import com.welmelio.wazypark.connection.bodyrequest.BodyActiveWarranty;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddInsurance;
import com.welmelio.wazypark.connection.bodyrequest.BodyAddUpdateVehicle;
import com.welmelio.wazypark.connection.bodyrequest.BodyCallbackPolicies;
import com.welmelio.wazypark.connection.bodyrequest.BodyCheckCode;
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorGas;
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorItv;
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorParking;
import com.welmelio.wazypark.connection.bodyrequest.BodyComparatorPolicies;
import com.welmelio.wazypark.connection.bodyrequest.BodyCoord;
import com.welmelio.wazypark.connection.bodyrequest.BodyCreateAlert;
import com.welmelio.wazypark.connection.bodyrequest.BodyFiscalData;
import com.welmelio.wazypark.connection.bodyrequest.BodyGasPay;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetPower;
import com.welmelio.wazypark.connection.bodyrequest.BodyGetVersion;
import com.welmelio.wazypark.connection.bodyrequest.BodyITVPayment;
import com.welmelio.wazypark.connection.bodyrequest.BodyJourney;
import com.welmelio.wazypark.connection.bodyrequest.BodyLogin;
import com.welmelio.wazypark.connection.bodyrequest.BodyOrderSellPremium;
import com.welmelio.wazypark.connection.bodyrequest.BodyPark;
import com.welmelio.wazypark.connection.bodyrequest.BodyPenaltyPay;
import com.welmelio.wazypark.connection.bodyrequest.BodyRedeem;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegister;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegisterTestDrive;
import com.welmelio.wazypark.connection.bodyrequest.BodyRegisterWarrantyForm;
import com.welmelio.wazypark.connection.bodyrequest.BodyUnpark;
import com.welmelio.wazypark.connection.bodyrequest.BodyUpdateMyData;
import com.welmelio.wazypark.connection.bodyrequest.BodyUpdateUserGarage;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UrlPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the Retrofit callback for the request it starts itself. The listener is only reached on
 * a 2xx response. A non-2xx status or a network failure shows an alert instead, and a 2xx response
 * whose body cannot be read or parsed shows a toast.
 */
public class RestConn implements Callback<ResponseBody> {

    /**
     * Read again when the request executes, by the interceptor, and later by the dialogs and the
     * toast, so it is used well after makeConnAsync returns.
     */
    private Context mContext;
    /**
     * When null, a successful response is neither parsed nor reported, and no error is shown
     * either.
     */
    private ConnListener mListener;
    /**
     * Target type for Gson. The listener receives an instance of it typed only as Object.
     */
    private Class mRespClass;
    /**
     * Assigned only when a dialog is requested. dismissLoading checks mShowLoading, so a value
     * left from an earlier call is never touched by a later call that asked for no dialog.
     */
    private AlertDialog mLoadingDialog;
    private boolean mShowLoading = false;
    /**
     * Sent unchanged as the keyAccess header on every request built by this class.
     */
    private static final String KA = "YOUR_KEY_ACCESS";


    /**
     * Configures this instance for one request and starts it, then returns at once; the outcome
     * arrives later in onResponse or onFailure. calluUrl must equal one of the path strings in
     * makeConn. bd must have the shape that branch reads: a request body object, any value sent
     * through toString, or an ArrayList of strings with two or three entries. A mismatched bd
     * throws out of this method, possibly after the loading dialog is already showing.
     */
    public void makeConnAsync(Context ctx, String calluUrl, boolean showDlg, Object bd, Class responseClass,
                              ConnListener listener) {
        mContext = ctx;
        mListener = listener;
        mRespClass = responseClass;
        mShowLoading = showDlg;
        // Any failure while creating or showing the dialog is only logged, and the request is
        // still built and sent.
        if (mShowLoading) {
            try {
                mLoadingDialog = LoadingDialog.get(mContext,
                        R.string.dialog_connection_loading,
                        R.raw.ripple);
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            } catch (Exception e) {
                Common.logDebug("Error conexion start", e.getMessage());
            }
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder okBuilder = new OkHttpClient().newBuilder();
        // Runs when the call executes rather than when makeConnAsync is called. The stored user
        // and preferences are therefore read at send time, and a change made between the two
        // moments is seen.
        okBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                User user = null;
                // A failed storage read is logged and handled exactly like having no stored user.
                try {
                    user = ((User) Common.getStorage(mContext).getSerializable("storage_user", null));
                } catch (Exception e) {
                    Common.logError(e.toString());
                }
                String language = "";
                // Language comes from the stored user when there is one, otherwise from the device
                // locale, whose toString gives values such as fr_FR or en_US.
                if (user == null) {
                    language = Locale.getDefault().toString();
                } else {
                    language = user.getLanguage();
                }
                // TextUtils.isEmpty also covers a null language returned by the user, so both null
                // and empty become es_ES.
                if (TextUtils.isEmpty(language)) {
                    language = "es_ES";
                }
                // Only four codes pass unchanged. Any other code is folded by region: eu_ES
                // contains _ES and becomes es_ES, while fr_FR or en_US becomes en_EN.
                if (!(language.equals("es_ES") || language.equals("en_EN") || language.equals("ca_ES") || language.equals("it_IT"))) {
                    if (language.contains("_ES")) {
                        language = "es_ES";
                    } else {
                        language = "en_EN";
                    }
                }
                // The idUser header carries the user token when it is non-null and non-empty, the
                // numeric user id when it is not, and the literal 0 when no user is stored.
                String idUser = "0";
                if (user != null) {
                    if (user.getUserToken() != null && !user.getUserToken().isEmpty()){
                        idUser = user.getUserToken();
                    } else {
                        idUser = String.valueOf(user.getIdUser());
                    }
                }
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                requestBuilder.addHeader("keyAccess", KA);
                requestBuilder.addHeader("User-Agent", "Android");
                // The sent header is whatever Common.getValPrefs returns for the lenguaje key,
                // with the normalized language passed only as its fallback argument. The result is
                // not checked against the four codes above.
                String lenguage = (String) Common.getValPrefs(mContext, "lenguaje", language, 3);
                requestBuilder.addHeader("language", lenguage);
                requestBuilder.addHeader("idUser", idUser);
                // Live push identifiers are sent and also cached in storage. If any of these calls
                // throws, the values cached by an earlier successful request are sent instead, or
                // empty strings when nothing was cached yet.
                try {
                    requestBuilder.addHeader("hwid", PushManager.getPushwooshHWID(mContext));
                    requestBuilder.addHeader("token", PushManager.getPushToken(mContext));
                    Common.getStorage(mContext).putString("hwid", PushManager.getPushwooshHWID(mContext));
                    Common.getStorage(mContext).putString("token", PushManager.getPushToken(mContext));
                } catch (Exception e) {
                    requestBuilder.addHeader("hwid", Common.getStorage(mContext).getString("hwid", ""));
                    requestBuilder.addHeader("token", Common.getStorage(mContext).getString("token", ""));
                }
                // An empty string is sent when no advertising id has been stored.
                requestBuilder.addHeader("advertisingId", Common.getStorage(mContext).
                        getString("advertisingId", ""));
                // The version header is a literal and is not read from the build.
                requestBuilder.addHeader("appVersion", "4.0.2");
                // Country comes from the country preference, with ES passed as the fallback
                // argument.
                String country = (String) Common.getValPrefs(mContext, "country", "ES", 3);
                requestBuilder.addHeader("country", country);
                Request newRequest = requestBuilder.build();
                return chain.proceed(newRequest);
            }
        });

        // Connect, read and write each allow 80 seconds. When one runs out, OkHttp fails the call
        // and Retrofit reports it through onFailure.
        okBuilder.connectTimeout(80, TimeUnit.SECONDS)
                .readTimeout(80, TimeUnit.SECONDS)
                .writeTimeout(80, TimeUnit.SECONDS);

        // The client, the Retrofit instance and the ApiServices proxy are all built again for
        // every request.
        OkHttpClient okClient = okBuilder.build();
        // The base URL is read from UrlPreferences on each call, so a changed value applies from
        // the next request on. Relative endpoint paths are defined in ApiServices.
        Retrofit retroFit = new Retrofit.Builder()
                .baseUrl(UrlPreferences.getBaseUrl(ctx))
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiServices apiService = retroFit.create(ApiServices.class);
        makeConn(calluUrl, bd, apiService);
    }

    /**
     * Maps the endpoint path to its ApiServices method and enqueues that call with this instance
     * as the callback. Branches read bd in one of three ways: a cast to the matching Body class,
     * bd.toString() as a single value, or positional entries of an ArrayList of strings, where
     * entry 0 becomes the first method argument. None of the resulting exceptions is caught here.
     * A wrong type throws ClassCastException, and a short list throws IndexOutOfBoundsException. A
     * null bd throws NullPointerException in the toString and list branches.
     */
    private void makeConn(String calluUrl, Object bd, ApiServices apiService) {
        ArrayList<String> val;
        switch (calluUrl) {
            case "UserService/Register":
                apiService.registerUser((BodyRegister) bd).enqueue(this);
                break;
            case "UserService/RegisterByFriend":
                // Any object works here, since only its toString value is sent.
                apiService.regFriend(bd.toString()).enqueue(this);
                break;
            case "UserService/InfoBlueTooth":
                apiService.registerBluetooth(bd.toString()).enqueue(this);
                break;
            case "UserService/LogIn":
                apiService.login((BodyLogin) bd).enqueue(this);
                break;
            case "UserService/ModifyPassword":
                // Reads two entries and passes them in order as the two arguments of modifyPass.
                // Entries beyond the second are ignored.
                val = (ArrayList<String>) bd;
                apiService.modifyPass(val.get(0), val.get(1)).enqueue(this);
                break;
            case "UserService/ForgotPassword":
                apiService.forgotPass(bd.toString()).enqueue(this);
                break;
            case "UserService/Modify":
                apiService.updateUser(bd.toString()).enqueue(this);
                break;
            case "UserService/GetData":
                // Takes no arguments, so bd is ignored; only the interceptor's headers go with
                // this call.
                apiService.getSessionUser().enqueue(this);
                break;
            case "UserService/JourneyRegister":
                apiService.journey((BodyJourney) bd).enqueue(this);
                break;
            case "CampaignService/GetPois":
                apiService.poisList(bd.toString()).enqueue(this);
                break;
            case "ConfigurationService/StatusNotifications":
                apiService.getNotificationStatus().enqueue(this);
                break;
            case "ConfigurationService/ChageStatusNotification":
                apiService.changeNotif(bd.toString()).enqueue(this);
                break;
            case "ConfigurationService/GetLanguages":
                apiService.getLanguages().enqueue(this);
                break;
            case "ConfigurationService/GetCopysLanguages":
                apiService.dictionary(bd.toString()).enqueue(this);
                break;
            case "UserService/LogOut":
                apiService.logout().enqueue(this);
                break;
            case "CampaignService/InterestWithPoi":
                apiService.interestPoi(bd.toString()).enqueue(this);
                break;
            case "TestDrivesService/GetVehiclesTest":
                apiService.getVehiclesTest().enqueue(this);
                break;
            case "TestDrivesService/RegisterTestDrive":
                apiService.registerTestDrive((BodyRegisterTestDrive) bd).enqueue(this);
                break;
            case "GloveBoxService/GetVersions":
                apiService.getVersions((BodyGetVersion) bd).enqueue(this);
                break;
            case "GloveBoxService/GetPowers":
                apiService.getPowers((BodyGetPower) bd).enqueue(this);
                break;
            case "CampaignService/GetCampaigns":
                val = (ArrayList<String>) bd;
                // Two entries, in order. The same list shape serves every two-argument branch
                // below.
                apiService.campaignList(val.get(0), val.get(1)).enqueue(this);
                break;
            case "SiteService/DetailChatOfferSite":
                apiService.chatOfferDetail(bd.toString()).enqueue(this);
                break;
            case "SiteService/ExitChatOfferSite":
                apiService.exitChatOffer(bd.toString()).enqueue(this);
                break;
            case "SiteService/DetailChatSitePremium":
                apiService.chatRequestDetail(bd.toString()).enqueue(this);
                break;
            case "SiteService/ExitChatSitePremium":
                apiService.exitChatRequested(bd.toString()).enqueue(this);
                break;
            case "SiteService/GetOfferedSites":
                apiService.getOfferedSites().enqueue(this);
                break;
            case "SiteService/GetRequestedSites":
                apiService.getRequestedSites().enqueue(this);
                break;
            case "SiteService/OccupySite":
                val = (ArrayList<String>) bd;
                // Reads three entries. A two-element list throws IndexOutOfBoundsException before
                // anything is enqueued.
                apiService.occupySite(val.get(0), val.get(1), val.get(2)).enqueue(this);
                break;
            case "SiteService/GetChats":
                apiService.getChats().enqueue(this);
                break;
            case "SiteService/DeleteChat":
                val = (ArrayList<String>) bd;
                apiService.deleteChat(val.get(0), val.get(1)).enqueue(this);
                break;
            case "SiteService/InterestedOfferSite":
                apiService.interestOfferedSite(bd.toString()).enqueue(this);
                break;
            case "SiteService/InterestedSitePremium":
                apiService.interestRequestSite(bd.toString()).enqueue(this);
                break;
            case "SiteService/DeleteRequestedSite":
                apiService.deleteRequested(bd.toString()).enqueue(this);
                break;
            case "SiteService/DeleteOfferedSite":
                apiService.deleteOffered(bd.toString()).enqueue(this);
                break;
            case "SiteService/ParkingDetail":
                apiService.parkingDetail(bd.toString()).enqueue(this);
                break;
            case "SiteService/GetSitesPremium":
                val = (ArrayList<String>) bd;
                apiService.getSitesPremium(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/GetNews":
                apiService.getNews().enqueue(this);
                break;
            case "SiteService/GetSitePremiumMaps":
                // Uses the same BodyCoord type as the SiteService/GetSites branch further down,
                // but a different ApiServices method.
                apiService.getAreaPremium((BodyCoord) bd).enqueue(this);
                break;
            case "SiteService/SearchSitePremium":
                // Search and register take the same BodyOrderSellPremium type and differ only in
                // the service method called.
                apiService.orderPremium((BodyOrderSellPremium) bd).enqueue(this);
                break;
            case "SiteService/RegisterSitePremium":
                apiService.sellPremium((BodyOrderSellPremium) bd).enqueue(this);
                break;
            case "PaymentService/GetMovements":
                apiService.getMovements().enqueue(this);
                break;
            case "ServicesService/PulseAppraiser":
                apiService.appRaiser().enqueue(this);
                break;
            case "PaymentService/GetCreditCards":
                apiService.getCreditCards().enqueue(this);
                break;
            case "PaymentService/RegisterCreditCard":
                // addCreditCard takes no argument, so whatever bd holds is ignored.
                apiService.addCreditCard().enqueue(this);
                break;
            case "PaymentService/DeleteCreditCard":
                apiService.deleteCreditCard(bd.toString()).enqueue(this);
                break;
            case "PaymentService/MyCreditCard":
                apiService.setDefaultCreditCard(bd.toString()).enqueue(this);
                break;
            case "PaymentService/GetBilling":
                apiService.getFiscalData().enqueue(this);
                break;
            case "PaymentService/RegisterUpdateBilling":
                apiService.setFiscalData((BodyFiscalData) bd).enqueue(this);
                break;
            case "VehicleService/MyDefaultVehicle":
                apiService.setDefaultVehicle(bd.toString()).enqueue(this);
                break;
            case "GloveBoxService/GetVehicles":
                apiService.getUserVehicles().enqueue(this);
                break;
            case "GloveBoxService/RegisterVehicle":
                // Register and update both take BodyAddUpdateVehicle. Only the chosen ApiServices
                // method tells the two apart.
                apiService.addVehicle((BodyAddUpdateVehicle) bd).enqueue(this);
                break;
            case "GloveBoxService/DeleteVehicle":
                apiService.deleteVehicle(bd.toString()).enqueue(this);
                break;
            case "GloveBoxService/UpdateVehicle":
                apiService.updateVehicle((BodyAddUpdateVehicle) bd).enqueue(this);
                break;
            case "GloveBoxService/GetVehiclesInsurance":
                apiService.getUserInsurances().enqueue(this);
                break;
            case "GloveBoxService/DeleteInsurance":
                apiService.deleteInsurance(bd.toString()).enqueue(this);
                break;
            case "GloveBoxService/RegisterUpdateInsurance":
                apiService.addInsurance((BodyAddInsurance) bd).enqueue(this);
                break;
            case "ServicesService/CompareInsurance":
                apiService.comparePolicies((BodyComparatorPolicies) bd).enqueue(this);
                break;
            case "ServicesService/InfoCompareInsurance":
                apiService.infoCompareInsurance(bd.toString()).enqueue(this);
                break;
            case "GloveBoxService/GetDataUser":
                apiService.getUserData().enqueue(this);
                break;
            case "GloveBoxService/UpdateDataUser":
                apiService.updateMyData((BodyUpdateMyData) bd).enqueue(this);
                break;
            case "ServicesService/GetLinkComparator":
                apiService.comparatorLoan().enqueue(this);
                break;
            case "PointsService/GetLevel":
                apiService.getLevel().enqueue(this);
                break;
            case "PointsService/Ranking":
                apiService.ranking(bd.toString()).enqueue(this);
                break;
            case "CampaignService/RedeemCode":
                apiService.redeemCode((BodyRedeem) bd).enqueue(this);
                break;
            case "PointsService/Share":
                apiService.share().enqueue(this);
                break;
            case "ServicesService/CheckUserPenaltiesActive":
                apiService.checkPenalties().enqueue(this);
                break;
            case "ServicesService/ActivePenalties":
                val = (ArrayList<String>) bd;
                // Two list entries, in order, passed as the two arguments of activePenalties.
                apiService.activePenalties(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/GetServices":
                apiService.getServices().enqueue(this);
                break;
            case "ServicesService/CheckUserWithPolicies":
                apiService.checkPolicies(bd.toString()).enqueue(this);
                break;
            case "ServicesService/WarrantyGetContract":
                apiService.getWarranty(bd.toString()).enqueue(this);
                break;
            case "ServicesService/InfoWarranty":
                apiService.getWarrantyInfo(bd.toString()).enqueue(this);
                break;
            case "ServicesService/ActiveWarranty":
                apiService.activeWarranty((BodyActiveWarranty) bd).enqueue(this);
                break;
            case "ServicesService/GetPolicies":
                apiService.getPolicies(bd.toString()).enqueue(this);
                break;
            case "ServicesService/InfoWarrantyForm":
                apiService.getWarrantyFormInfo().enqueue(this);
                break;
            case "ServicesService/WarrantySendForm":
                apiService.registerWarrantyForm((BodyRegisterWarrantyForm) bd).enqueue(this);
                break;
            case "ServicesService/CheckReserve":
                apiService.checkReserveGarage().enqueue(this);
                break;
            case "VehicleService/PositionVehicle":
                apiService.park((BodyPark) bd).enqueue(this);
                break;
            case "VehicleService/RemovePositionVehicle":
                apiService.unpark((BodyUnpark) bd).enqueue(this);
                break;
            case "AlertService/SendAlert":
                apiService.createAlert((BodyCreateAlert) bd).enqueue(this);
                break;
            case "AlertService/DetailAlert":
                apiService.alertDetail(bd.toString()).enqueue(this);
                break;
            case "ServicesService/ParkingNearBy":
                val = (ArrayList<String>) bd;
                // ParkingNearBy and CompareParkingsGS both read two list entries but call
                // different methods.
                apiService.getGarageNearby(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/CompareParkingsGS":
                val = (ArrayList<String>) bd;
                apiService.getGarageList(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/UserDataGS":
                apiService.getGarageUserData().enqueue(this);
                break;
            case "ServicesService/UpdateUserDataGS":
                apiService.updateUserGarage((BodyUpdateUserGarage) bd).enqueue(this);
                break;
            case "ServicesService/CheckForPayment":
                apiService.checkPayGarage().enqueue(this);
                break;
            case "ServicesService/ReserveGS":
                apiService.parkingPay(bd.toString()).enqueue(this);
                break;
            case "ServicesService/ExitGS":
                apiService.parkingExit(bd.toString()).enqueue(this);
                break;
            case "SiteService/WazyRoutesAvailable":
                apiService.checkRoutes().enqueue(this);
                break;
            case "SiteService/ConsultRoute":
                val = (ArrayList<String>) bd;
                // Three entries, in order. A list with only two throws before the call is made.
                apiService.consultRoute(val.get(0), val.get(1), val.get(2)).enqueue(this);
                break;
            case "ServicesService/GetOffers":
                val = (ArrayList<String>) bd;
                apiService.oportunistaList(val.get(0), val.get(1), val.get(2)).enqueue(this);
                break;
            case "ServicesService/OfferDetail":
                apiService.offerDetail(bd.toString()).enqueue(this);
                break;
            case "ServicesService/OfferRedeem":
                val = (ArrayList<String>) bd;
                apiService.redeemOffer(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/SolicitudeHelp":
                apiService.help(bd.toString()).enqueue(this);
                break;
            case "NotificationService/GetNotificationsByUser":
                apiService.getNotificationList().enqueue(this);
                break;
            case "ServicesService/ITVDetail":
                apiService.itvDetail(bd.toString()).enqueue(this);
                break;
            case "ServicesService/ITVPayment":
                apiService.itvPayment((BodyITVPayment) bd).enqueue(this);
                break;
            case "ServicesService/GetITVs":
                val = (ArrayList<String>) bd;
                apiService.getItvList(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/CompareITVs":
                apiService.compareItv((BodyComparatorItv) bd).enqueue(this);
                break;
            case "NotificationService/NotificationRead":
                val = (ArrayList<String>) bd;
                // Three entries, passed in the order they appear in the list.
                apiService.notificationRead(val.get(0), val.get(1),
                        val.get(2)).enqueue(this);
                break;
            case "NotificationService/GetConversation":
                apiService.conversationData(bd.toString()).enqueue(this);
                break;
            case "NotificationService/ReplyMessage":
                val = (ArrayList<String>) bd;
                apiService.replyMessage(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/PenaltyPayment":
                apiService.penaltyPay((BodyPenaltyPay) bd).enqueue(this);
                break;
            case "ServicesService/ComparePetrolStations":
                apiService.compareGas((BodyComparatorGas) bd).enqueue(this);
                break;
            case "UserService/InfoPermission":
                apiService.getPermissionInfo().enqueue(this);
                break;
            case "ServicesService/LegalAssistanceGetPolicy":
                apiService.getLegalDetail().enqueue(this);
                break;
            case "ServicesService/LegalAssistanceContract":
                val = (ArrayList<String>) bd;
                apiService.legalPayment(val.get(0), val.get(1)).enqueue(this);
                break;
            case "ServicesService/ActiveLegalAssistance":
                apiService.activeLegal((BodyActiveLegal) bd).enqueue(this);
                break;
            case "ServicesService/CompareParkings":
                apiService.compareParking((BodyComparatorParking) bd).enqueue(this);
                break;
            case "ServicesService/InfoLegalAssistance":
                apiService.getLegalInfo(bd.toString()).enqueue(this);
                break;
            case "ServicesService/UpdateDiscount":
                val = (ArrayList<String>) bd;
                // Three entries, in order, for addDiscount.
                apiService.addDiscount(val.get(0), val.get(1),
                        val.get(2)).enqueue(this);
                break;
            case "ServicesService/DeleteDiscount":
                apiService.removeDiscount(bd.toString()).enqueue(this);
                break;
            case "ServicesService/CallBackPolicies":
                apiService.callBackPolicies((BodyCallbackPolicies) bd).enqueue(this);
                break;
            case "ServicesService/CheckCodeDiscount":
                apiService.checkCode((BodyCheckCode) bd).enqueue(this);
                break;
            case "ServicesService/CheckWhichPoints":
                apiService.checkWhichPoints().enqueue(this);
                break;
            case "SiteService/AutoRegisterSite":
                val = (ArrayList<String>) bd;
                apiService.autoRegisterSite(val.get(0), val.get(1), val.get(2)).enqueue(this);
                break;
            case "NotificationService/DeleteNotification":
                val = (ArrayList<String>) bd;
                apiService.deleteNotif(val.get(0), val.get(1), val.get(2)).enqueue(this);
                break;
            case "SiteService/PetrolStationDetail":
                apiService.getGasInfo(bd.toString()).enqueue(this);
                break;
            case "PaymentService/FuelPayment":
                apiService.gasPay((BodyGasPay) bd).enqueue(this);
                break;
            case "ServicesService/GetPenalties":
                apiService.getPenalties(bd.toString()).enqueue(this);
                break;
            case "SiteService/GetSites":
                // Takes the same coordinate body as the GetSitePremiumMaps branch above.
                apiService.getSites((BodyCoord) bd).enqueue(this);
                break;
            case "ConfigurationService/GetVersion":
                apiService.getVersion().enqueue(this);
                break;
            case "ServicesService/WarrantyContract":
                val = (ArrayList<String>) bd;
                // Three entries, in order, for warrantyPay.
                apiService.warrantyPay(val.get(0), val.get(1), val.get(2)).enqueue(this);
                break;
            // An unknown path enqueues nothing. No callback follows, the listener is never called,
            // and a loading dialog shown by makeConnAsync is not dismissed by this instance.
            default:
                break;
        }
    }

    /**
     * Runs when an HTTP response arrives, including error statuses. The dialog closes first in
     * every case. A 2xx body is read as a string and parsed into mRespClass. Any exception from
     * reading, parsing or the listener itself ends in the parse-error toast. Non-2xx statuses show
     * the network error alert, and the listener is not called.
     */
    @Override
    public void onResponse(Call<ResponseBody> call,
                           retrofit2.Response<ResponseBody> response) {
        dismissLoading();
        if (response.isSuccessful()) {
            try {
                if (mListener != null) {
                    Gson gson = new Gson();
                    // string() consumes and closes the body, so it can be read only once. An empty
                    // body makes Gson return null, and that null is passed to the listener as is.
                    mListener.onConnectionComplete(gson.fromJson(response.body().string(), mRespClass));

                }
            } catch (Exception e) {

                Common.toast(mContext, "Error parsing response", 1);
            }
        } else {
            showErrorAlert();
        }
    }

    /**
     * Dismisses only when this request asked for a dialog. If creating the dialog failed earlier,
     * the exception raised here is logged rather than thrown out of the callback.
     */
    private void dismissLoading() {
        if (mShowLoading) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
                Common.logDebug("Error conexion start", e.toString());
            }
        }
    }

    /**
     * Alerta de errores de conexión
     */
    private void showErrorAlert() {
        // Both texts are resource strings passed through LanguageLoader.get before display. The
        // positive button has no listener, so pressing it only closes the alert. Any exception
        // while building or showing the alert is logged, so reporting an error never throws out of
        // the callbacks.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage(LanguageLoader.getInstance().get(mContext.getString(R.string.network_error_abstract)))
                    .setPositiveButton(LanguageLoader.getInstance().get(mContext.getString(R.string.possitive)), null)
                    .create();
            alertDialog.show();
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    /**
     * Called when no HTTP response was obtained, for example after a timeout or an IOException on
     * the connection. The listener is not told; the user sees the same alert as for a non-2xx
     * status.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        dismissLoading();
        showErrorAlert();
    }

    /**
     * Receives the Gson result, an instance of the responseClass given to makeConnAsync or null
     * for an empty body, and callers cast it back. It is called only from onResponse after a 2xx
     * status.
     */
    public interface ConnListener {
        public void onConnectionComplete(Object data);
    }
}
