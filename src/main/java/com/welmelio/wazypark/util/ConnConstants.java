/*
 * Holds the fixed strings a networking layer reads: an API key placeholder, many relative service
 * paths of the form Service/Method grouped by feature, a status marker, one mutable field and one
 * absolute payment address. Nothing here makes a request, so there is no call order. Other classes
 * read the static fields directly, and the only state they share is the mutable field. Each path
 * has no scheme or host, so a caller has to join it to some base before it can be requested.
 */
package com.welmelio.wazypark.util;

/**
 * Only static members are declared, but Java still gives the class an implicit public constructor,
 * so it can be instantiated, though an instance holds no data of its own.
 */
public class ConnConstants {

    // ===== KEY API =====
    public final static String KA = "YOUR_API_KEY";

    // ===== USER MANAGEMENT =====
    public final static String REGISTER_USER = "UserService/Register";
    /**
     * Each String constant here is static, final and set from a literal, so it is a compile-time
     * constant that javac copies into every class that reads it. A changed value therefore reaches
     * a caller only once that caller is recompiled as well.
     */
    public final static String LOGIN = "UserService/LogIn";
    public final static String LOGOUT = "UserService/LogOut";
    public final static String USER_DATA = "UserService/GetData";

    /**
     * Each path is sent as plain text, so its exact spelling and case are what gets requested.
     * Renaming the Java constant changes no request, but editing its string points callers at a
     * different endpoint.
     */
    public final static String UPDATE_USER = "UserService/Modify";
    public final static String FORGOT_PASS = "UserService/ForgotPassword";
    public final static String REG_FRIEND = "UserService/RegisterByFriend";
    public final static String PERMISSION_INFO = "UserService/InfoPermission";
    public final static String REGISTER_BLUETOOTH = "UserService/InfoBlueTooth";
    public final static String MODIFY_PASS = "UserService/ModifyPassword";
    public final static String JOURNEYS = "UserService/JourneyRegister";

    // ===== PARKING LOCATION =====
    public final static String PARK_VEHICLE = "VehicleService/PositionVehicle";
    /**
     * The part before the slash names the service group. This pair and the default-vehicle path
     * below share the VehicleService prefix, but the section headings follow features rather than
     * prefixes, so a heading does not tell you which service a path uses.
     */
    public final static String UNPARK_VEHICLE = "VehicleService/RemovePositionVehicle";
    public final static String SET_DEFAULT_VEHICLE = "VehicleService/MyDefaultVehicle";

    // ===== CALL BACK AND LEGAL ADVICE POLICIES =====
    public final static String CHECK_POLICIES = "ServicesService/CheckUserWithPolicies";
    public final static String CHECK_WHICH_POINTS = "ServicesService/CheckWhichPoints";
    public final static String ITV_PAYMENT = "ServicesService/ITVPayment";
    public final static String ITV_DETAIL = "ServicesService/ITVDetail";
    public final static String CALLBACK_POLICIES = "ServicesService/CallBackPolicies";
    public final static String INFO_COMPARE_POLICIES = "ServicesService/InfoCompareInsurance";
    public final static String COMPARE_POLICIES = "ServicesService/CompareInsurance";
    public final static String LEGAL_INFO = "ServicesService/InfoLegalAssistance";
    public final static String LEGAL_PAYMENT = "ServicesService/LegalAssistanceContract";
    public final static String ACTIVE_LEGAL = "ServicesService/ActiveLegalAssistance";
    public final static String LEGAL_DETAIL = "ServicesService/LegalAssistanceGetPolicy";
    public final static String WARRANTY_INFO = "ServicesService/InfoWarranty";
    public final static String WARRANTY_PAY = "ServicesService/WarrantyContract";
    public final static String ACTIVE_WARRANTY = "ServicesService/ActiveWarranty";
    public final static String GET_WARRANTY = "ServicesService/WarrantyGetContract";
    public final static String APP_RAISER = "ServicesService/PulseAppraiser";
    public final static String HELP = "ServicesService/SolicitudeHelp";
    public final static String GET_NEWS = "ServicesService/GetNews";

    // ===== DATA LOAD =====
    public final static String DICTIONARY = "ConfigurationService/GetCopysLanguages";
    /**
     * This group mixes the ConfigurationService, GloveBoxService and ServicesService prefixes.
     * GET_VERSION and VERSION differ in both service and method name, so choose between them by
     * the full path rather than the constant name.
     */
    public final static String GET_POWER = "GloveBoxService/GetPowers";
    public final static String SERVICES = "ServicesService/GetServices";
    public final static String GET_VERSION = "GloveBoxService/GetVersions";

    public final static String VERSION = "ConfigurationService/GetVersion";

    public final static String LANGUAGES = "ConfigurationService/GetLanguages";

    // ===== SITES =====
    public final static String ORDER_PREMIUM = "SiteService/SearchSitePremium";
    public final static String GAS_INFO = "SiteService/PetrolStationDetail";
    public final static String PARKING_INFO = "SiteService/ParkingDetail";
    public final static String SITES = "SiteService/GetSites";

    // ===== PENALTIES AND PAY =====
    public final static String GET_PENALTIES = "ServicesService/GetPenalties";
    public final static String PENALTY_PAY = "ServicesService/PenaltyPayment";
    public final static String ACTIVE_PENALTIES = "ServicesService/ActivePenalties";
    public final static String CHECK_PENALTIES = "ServicesService/CheckUserPenaltiesActive";
    /**
     * In Java, public static final and public final static mean the same thing, so mixing the two
     * orders in this class has no effect on behavior.
     */
    public static final String GET_ITVS = "ServicesService/GetITVs";
    /**
     * Fuel payment goes to PaymentService even though it sits under the penalties heading with
     * ServicesService paths.
     */
    public final static String GAS_PAY = "PaymentService/FuelPayment";

    public final static String PARKING_PAY = "ServicesService/ReserveGS";
    public final static String PARKING_EXIT = "ServicesService/ExitGS";
    public final static String CHECK_PAY_GARAGE = "ServicesService/CheckForPayment";
    public final static String CHECK_RESERVE_GARAGE = "ServicesService/CheckReserve";

    // ===== GARAGE DATA =====
    public final static String COMPARE_PARKINGS = "ServicesService/CompareParkings";
    /**
     * COMPARE_PARKINGS and GARAGE_LIST resolve to different methods, the latter ending in GS, so
     * the two constants are not interchangeable.
     */
    public final static String GARAGE_LIST = "ServicesService/CompareParkingsGS";
    public final static String GARAGE_NEARBY = "ServicesService/ParkingNearBy";
    public final static String UPDATE_USER_GARAGE = "ServicesService/UpdateUserDataGS";
    public final static String GARAGE_USER_DATA = "ServicesService/UserDataGS";

    // ===== POIS AND POINTS SYSTEM =====
    public final static String POIS_LIST = "CampaignService/GetPois";
    public final static String CAMPAIGN_LIST = "CampaignService/GetCampaigns";
    public final static String INTEREST_POI = "CampaignService/InterestWithPoi";
    public final static String REDEEM_OFFER = "ServicesService/OfferRedeem";
    public final static String REDEEM_CODE = "CampaignService/RedeemCode";
    public final static String CHECK_CODE = "ServicesService/CheckCodeDiscount";
    public final static String ADD_DISCOUNT = "ServicesService/UpdateDiscount";
    public final static String OFFER_DETAIL = "ServicesService/OfferDetail";
    public final static String OPORTUNISTA_LIST = "ServicesService/GetOffers";
    public final static String REMOVE_DISCOUNT = "ServicesService/DeleteDiscount";
    public final static String LEVEL = "PointsService/GetLevel";
    public final static String SHARE = "PointsService/Share";
    public final static String RANKING = "PointsService/Ranking";

    // ===== NOTIFICATIONS AND ALERTS
    public final static String NOTIFICATION_LIST = "NotificationService/GetNotificationsByUser";
    public final static String NOTIFICATION_READ = "NotificationService/NotificationRead";
    public final static String ALERT_DETAIL = "AlertService/DetailAlert";
    public final static String REPLY_MESSAGE = "NotificationService/ReplyMessage";
    public final static String DELETE_NOTIF = "NotificationService/DeleteNotification";
    /**
     * This field is typed CharSequence rather than String, so it is not a compile-time constant
     * and is read at run time. It can be passed straight to String.contains or String.equals, but
     * assigning it to a String needs toString() or a cast.
     */
    public final static CharSequence STATUS_OK = "OK";
    /**
     * The test-drive paths sit under the notifications heading but use their own TestDrivesService
     * prefix.
     */
    public final static String REGISTER_TEST_DRIVE = "TestDrivesService/RegisterTestDrive";
    public final static String GET_VEHICLES_TEST = "TestDrivesService/GetVehiclesTest";

    // ===== MY GLOVEBOX =====
    public final static String REGISTER_WARRANTY_FORM = "ServicesService/WarrantySendForm";
    public final static String GET_POLICY = "ServicesService/GetPolicies";
    public final static String WARRANTY_FORM_INFO = "ServicesService/InfoWarrantyForm";
    public final static String SEND_MESSAGE_OFFER = "SiteService/SendMessageOfferSite";
    public final static String SEND_MESSAGE_BUY = "SiteService/SendMessageSitePremium";
    public final static String AUTO_REGISTER_SITE = "SiteService/AutoRegisterSite";
    public final static String GET_SITES_PREMIUM = "SiteService/GetSitesPremium";
    public final static String INTEREST_OFFER_PREMIUM = "SiteService/InterestedOfferSite";
    public final static String INTEREST_REQUEST_PREMIUM = "SiteService/InterestedSitePremium";
    public final static String SELL_PREMIUM = "SiteService/RegisterSitePremium";
    public final static String GET_OFFERED_SITES = "SiteService/GetOfferedSites";
    public final static String GET_REQUESTED_SITES = "SiteService/GetRequestedSites";
    public final static String OCCUPY_SITE = "SiteService/OccupySite";
    public final static String DELETE_OFFERED = "SiteService/DeleteOfferedSite";
    public final static String GET_CHATS = "SiteService/GetChats";
    public final static String CHAT_OFFER_DETAIL = "SiteService/DetailChatOfferSite";
    public final static String CHAT_REQUEST_DETAIL = "SiteService/DetailChatSitePremium";
    public final static String EXIT_CHAT_OFFER = "SiteService/ExitChatOfferSite";
    public final static String EXIT_CHAT_REQUESTED = "SiteService/ExitChatSitePremium";
    public final static String DELETE_REQUESTED = "SiteService/DeleteRequestedSite";
    public final static String DELETE_CHAT = "SiteService/DeleteChat";
    public final static String AREA_PREMIUM = "SiteService/GetSitePremiumMaps";
    /**
     * Every constant with the GU_ prefix points at GloveBoxService, while the other paths in this
     * block go to ServicesService or SiteService. For example, GU_ADD_VEHICLE resolves to
     * GloveBoxService/RegisterVehicle, and CHECK_ROUTE resolves to a SiteService method.
     */
    public final static String GU_ADD_INSURANCE = "GloveBoxService/RegisterUpdateInsurance";
    public final static String GU_DELETE_VEHICLES = "GloveBoxService/DeleteVehicle";
    public final static String CHECK_ROUTE = "SiteService/WazyRoutesAvailable";
    public final static String CONSULT_ROUTE = "SiteService/ConsultRoute";
    public final static String GU_ADD_VEHICLE = "GloveBoxService/RegisterVehicle";
    public final static String GU_DELETE_INSURANCE = "GloveBoxService/DeleteInsurance";
    public final static String GU_MY_VEHICLES = "GloveBoxService/GetVehicles";
    public final static String GU_UPDATE_VEHICLES = "GloveBoxService/UpdateVehicle";
    public final static String GU_MY_DATA = "GloveBoxService/GetDataUser";
    public final static String GU_UPDATE_MY_DATA = "GloveBoxService/UpdateDataUser";
    public final static String GU_MY_INSURANCES = "GloveBoxService/GetVehiclesInsurance";

    // ===== CHAT INFO =====
    public final static String CONVERSATION_DATA = "NotificationService/GetConversation";

    // ===== BUY POINTS =====
    public final static String ADD_CREDIT_CARD = "PaymentService/RegisterCreditCard";
    public final static String DELETE_CREDIT_CARD = "PaymentService/DeleteCreditCard";
    public final static String GET_CREDIT_CARD = "PaymentService/GetCreditCards";
    public final static String SET_DEFAULT_CREDIT_CARD = "PaymentService/MyCreditCard";
    /**
     * This alert path shares the AlertService prefix with ALERT_DETAIL in the notifications block,
     * even though it sits under the buy-points heading.
     */
    public static final String CREATE_ALERT = "AlertService/SendAlert";
    public static final String SET_FISCAL_DATA = "PaymentService/RegisterUpdateBilling";
    public static final String GET_MOVEMENTS = "PaymentService/GetMovements";
    public static final String FISCAL_DATA = "PaymentService/GetBilling";
    public static final String COMPARE_LOAN = "ServicesService/GetLinkComparator";
    /**
     * CHANGE_NOTIF and NOTIFICATIONS_STATUS use ConfigurationService, unlike the notification
     * paths above, which use NotificationService.
     */
    public static final String CHANGE_NOTIF = "ConfigurationService/ChageStatusNotification";
    public static final String NOTIFICATIONS_STATUS = "ConfigurationService/StatusNotifications";
    public static final String COMPARE_ITV = "ServicesService/CompareITVs";
    public static final String COMPARE_GAS = "ServicesService/ComparePetrolStations";

    /**
     * This is the only non-final field, so it is not inlined into callers. Reads see whatever
     * value was last assigned at run time, and because the field is public and static, that value
     * is shared by every user of the class in the process. There is no volatile or
     * synchronization, so a write on one thread is not guaranteed to be visible on another.
     */
    public static String URL = "";
    /**
     * Unlike the relative paths above, this is a complete absolute HTTPS address for an external
     * payment page, so it needs no base joined to it before use.
     */
    public static final String REDSYS = "https://sis.redsys.es/sis/realizarPago";

}
