/*
 * Holds the string keys that other classes read by field name instead of writing the literal
 * themselves, one public static final String per key. There are no methods, no mutable state and
 * no required call order; every field is a compile-time constant, which javac copies into each
 * class that reads it, so a changed value only reaches those classes once they are recompiled too.
 * Most values are camelCase words, a few use underscores, and several differently named fields
 * hold the very same string.
 */
package com.welmelio.wazypark.util;

/**
 * Only static constants are declared, so nothing here depends on an instance; every key is read as
 * JsonProperties.FIELD, and String.equals against these values is case-sensitive, so "IdVehicle"
 * would not match ID_VEHICLE.
 */
public class JsonProperties {

    /**
     * Unlike the camelCase keys below, this value is capitalised and hyphenated to match the
     * standard HTTP request header name; String.equals is case-sensitive while HTTP treats header
     * names case-insensitively, so a header handed back as "user-agent" would not equal this
     * constant.
     */
    public static final String USER_AGENT = "User-Agent";

    /**
     * The same string "id" is also held by FB_ID; the two are separate fields, so editing one
     * value leaves the other unchanged, while any lookup through either one reads the same key
     * today.
     */
    public static final String ID = "id";
    public static final String VALUE = "value";
    /**
     * ALERT_DESC holds the same "description" value, so the two fields are interchangeable at run
     * time, and a string switch using both as case labels would fail to compile with a duplicate
     * label.
     */
    public static final String DESCRIPTION = "description";
    /**
     * Fields named ID_ plus a suffix mostly hold "id" followed by the suffix in camelCase, for
     * example ID_VEHICLE gives "idVehicle"; not all follow it exactly, since ID_GAS_PAY is
     * "idGaspay", ID_ITV is "idITV" and ID_KIL_ACT is "idKilometerActual".
     */
    public static final String ID_VEHICLE = "idVehicle";
    public static final String ID_LEVEL = "idLevel";
    public static final String ID_PARKING = "idParking";
    public static final String COORDINATES = "coordinates";
    /**
     * The trailing "GS" stays uppercase in the value, as it also does in MY_DEFAULT_GS, so a key
     * written "idParkingGs" would not equal this one.
     */
    public static final String ID_PARKING_GS = "idParkingGS";
    public static final String LEVELS = "levels";
    public static final String LEVEL = "level";
    public static final String IDENTIFICATOR = "identificator";
    /**
     * The value starts with a lowercase x followed by an uppercase C, and Y_COORDINATE follows the
     * same pattern; the padded declaration on the next line does not change the value.
     */
    public static final String X_COORDINATE = "xCoordinate";
    public static final String  Y_COORDINATE = "yCoordinate";
    public static final String  VEHICLES = "vehicles";
    public static final String AUDIO = "audio";
    public static final String BLUETOOTH = "bluetooth";
    public static final String BEEPER = "beeper";
    public static final String MY_POSITION = "myPosition";
    public static final String MY_DEFAULT = "myDefault";
    public static final String VIEW = "view";
    public static final String POSITION = "position";
    public static final String EXAMPLE = "example";
    /**
     * COD_VERSION, APP_VERSION, VERSION, VERSIONS and LAST_VERSION are five distinct strings, so
     * choosing one of them for another picks a different key.
     */
    public static final String COD_VERSION = "codVersion";

    /**
     * The field names abbreviate to INIT but the values spell out "Initial", while the FINAL pair
     * matches its names; searching the codebase for the literal string needs the full word.
     */
    public static final String X_COORDINATE_INIT = "xCoordinateInitial";
    public static final String  Y_COORDINATE_INIT = "yCoordinateInitial";
    public static final String X_COORDINATE_FINAL = "xCoordinateFinal";
    public static final String Y_COORDINATE_FINAL = "yCoordinateFinal";

    /**
     * STATE, STATUS, STATES, STATE_NAME and ID_STATE hold five different values, and STATUS_TEXT
     * and STATUS_CONNECTION add two more, so none of them can stand in for another.
     */
    public static final String STATE = "state";

    public static final String STATUS = "status";
    public static final String PETROL_STATIONS = "petrolStations";
    public static final String LEGS = "legs";
    /**
     * Distance appears under four separate keys, "distanceMeters", DISTANCE_KM's "distanceKm",
     * DISTANCE's "distance" and KM's "km"; the unit belongs to the key string, so each one is
     * matched on its own.
     */
    public static final String DISTANCE_METERS = "distanceMeters";
    public static final String DISCOUNT = "discount";
    public static final String BOXES = "boxes";

    public static final String DISCOUNT_TEXT = "discountText";
    public static final String PETROL_STATION = "petrolStation";
    public static final String LANGUAGE = "language";
    public static final String TEXT_BUTTON = "textButton";
    public static final String TEXT_BUTTON_WEB = "textButtonWeb";
    public static final String TEXT_BUTTON_HOW = "textButtonHow";

    public static final String MESSAGE = "message";
    public static final String USER = "user";

    public static final String ALIAS = "alias";

    /**
     * FB_GENDER holds this same "gender" value, while ID_GENDER is the different key "idGender".
     */
    public static final String GENDER = "gender";


    public static final String SURNAME = "surname";

    public static final String PASSWORD = "password";

    public static final String REGISTERED = "registered";

    public static final String ALL_RISK_POLICIES = "allRiskPolicies";

    public static final String THIRD_POLICIES = "thirdPolicies";

    public static final String EXPANDED_THIRD_POLICIES = "expandedThirdPolicies";

    public static final String FRANCHISE = "franchise";

    public static final String POLICY = "policy";

    public static final String LINK = "link";
    public static final String DESCRIPTION_INTERNAL = "descriptionInternal";

    public static final String MODELS = "models";
    public static final String ID_MODEL = "idModel";

    public static final String YEARS_CARNET = "yearsCarnet";

    public static final String ID_YEAR_CARNET_TYPE = "idYearCarnetType";

    /**
     * Differs from DISTANCE_METERS only in its suffix, so the two never collide in a lookup even
     * though both describe a distance.
     */
    public static final String DISTANCE_KM = "distanceKm";

    public static final String CAMPAIGNS = "campaigns";

    public static final String DATE_EXPIRY = "dateExpiry";
    public static final String ORIGINAL_VALUE = "originalValue";
    public static final String NEW_VALUE = "newValue";

    /**
     * Same value as DESCRIPTION despite the different name; String.equals between the two fields
     * returns true.
     */
    public static final String ALERT_DESC = "description";

    public static final String PARKING = "parking";

    public static final String CENTRE = "centre";

    public static final String ADDRESS = "address";

    public static final String ID_MESSAGE = "idMessage";

    public static final String NUMBER_PLATE = "numberPlate";

    public static final String ID_VEHICLE_TYPE = "idVehicleType";

    public static final String PERCENT = "percent";

    public static final String POWER = "power";

    public static final String POWERS = "powers";

    public static final String KILOMETERS = "kilometers";

    public static final String MODEL = "model";

    public static final String BRAND = "brand";

    public static final String YEAR = "year";
    public static final String RANKING = "ranking";

    public static final String POINTS = "points";

    /**
     * FB_FRIEND_NAME holds the same "name" value, so both fields refer to one key.
     */
    public static final String NAME = "name";

    public static final String ID_ALERT_TYPE = "idAlertType";

    public static final String ALERTS = "alerts";

    public static final String ID_USER = "idUser";

    public static final String TYPE = "type";

    public static final String ID_USER_NEW = "idUserNew";
    public static final String CHAT = "chat";
    public static final String CONTRACT = "contract";

    public static final String COMMERCE = "commerce";

    public static final String PRICE = "price";

    public static final String USER_POINT = "userPoint";
    public static final String CHATS = "chats";

    public static final String PENDING_CHATS = "pendingChats";
    public static final String COMPLETED = "completed";

    public static final String ID_PLATE = "idPlate";

    public static final String ID_BRAND = "idBrand";

    public static final String ID_COUNTRY = "idCountry";

    public static final String ID_USER_DENUONCED = "idUserDenuonced";

    public static final String DATE_UPDATE = "dateUpdate";

    public static final String ID_TYPE = "idType";

    public static final String STADISTICS = "stadistics";

    public static final String PAGE_INFO = "pageInfo";

    public static final String PAGES = "pages";

    public static final String DATE = "date";

    public static final String CITIES = "cities";

    public static final String STATE_NAME = "stateName";

    public static final String READ = "read";

    public static final String AGENT_ALERTS = "agentAlerts";

    public static final String THEFT_ALERTS = "theftAlerts";
    public static final String ID_SITE = "idSite";
    public static final String PRODUCT = "product";

    public static final String SITES = "sites";


    public static final String APP_VERSION = "appVersion";

    public static final String OFFERS = "offers";

    public static final String DATE_REGISTER = "dateRegister";

    public static final String DATE_FINISH = "dateFinish";

    public static final String PROVINCE = "province";
    public static final String ACTIVE = "active";

    public static final String ID_STATE = "idState";
    /**
     * Holds "email", exactly the value of EMAIL, even though the field name says MAIL.
     */
    public static final String FB_MAIL = "email";
    public static final String MOVEMENTS = "movements";
    /**
     * KILOMETER_ACTUAL is "kilometerActual" and KILOMETERS_ACTUAL is "kilometersActual"; the two
     * keys differ by a single letter s, so choosing the wrong field silently reads a different
     * key.
     */
    public static final String KILOMETER_ACTUAL = "kilometerActual";
    public static final String DATE_INFRACTION = "dateInfraction";

    public static final String BRANDS_MOTOR = "brandsMotor";
    /**
     * The value puts the words in the opposite order to the field name, "brandsBike", whereas
     * BRANDS_MOTOR keeps the name's order as "brandsMotor".
     */
    public static final String BIKE_BRANDS = "brandsBike";
    public static final String SIG = "sig";
    public static final String PHOTO = "photo";
    public static final String MOVIES = "movies";
    public static final String CADUCITY = "caducity";
    public static final String NUM_ALERT = "numAlert";

    public static final String ID_VEHICLE_TEST = "idVehicleTest";
    public static final String VEHICLES_TEST = "vehiclesTest";
    public static final String IMAGEN = "imagen";
    public static final String ID_DATE_EXPIRY = "idDateExpiry";

    public static final String COUPON = "coupon";

    public static final String VISIBLE_COUPON = "visibleCoupon";

    public static final String NEW_PROMO = "newPromo";

    /**
     * The digit follows the word directly with no separator, "photo1" and "photo2", and
     * PHOTO_PROFILE_1 and PHOTO_PROFILE_2 likewise hold "photoProfile1" and "photoProfile2".
     */
    public static final String PHOTO1 = "photo1";

    public static final String PHOTO2 = "photo2";
    public static final String KILOMETERS_ACTUAL = "kilometersActual";
    /**
     * The field name has ANUAL while the value is "kilometersAnnual"; KILOMETER_ANUAL is the
     * separate singular key "kilometerAnnual", and ANNUAL_KM is a third key, "annualKilometers".
     */
    public static final String KILOMETERS_ANUAL = "kilometersAnnual";

    public static final String ID_KIL_ACT = "idKilometerActual";

    public static final String ID_KIL_ANUAL = "idKilometerAnnual";

    public static final String USER_ORIGIN = "userOrigin";

    public static final String ADVERTISING_ID = "advertisingId";

    public static final String FILTER_BRAND_PETROL = "filterBrandPetrol";

    public static final String LANGUAGES = "languages";

    public static final String FLOOR = "floor";

    public static final String CITY = "city";

    /**
     * The name starts CREDITS but the value is "creditCards", so a search for the wire string will
     * not match the field name.
     */
    public static final String CREDITS_CARDS = "creditCards";

    public static final String COMMENT = "comment";

    public static final String ALERT_TYPE = "alertType";

    public static final String ALERT = "alert";

    public static final String GIFT_VALUE = "giftValue";

    public static final String TYPE_IDENTIFICATOR = "typeIdentificator";

    public static final String COMPLETED_GLOVEBOX = "completedGloveBox";

    public static final String ID_CARD = "idCard";

    public static final String PAN = "pan";

    public static final String NIF = "nif";

    public static final String CIF = "cif";

    public static final String ID_PRODUCT = "idProduct";

    public static final String CAMPAIGNS_PERSONAL = "campaignsPersonal";

    public static final String CAMPAIGNS_VEHICLE = "campaignsVehicle";

    public static final String PAY_PARKING = "payParking";

    public static final String NOTIFICATION = "notification";

    public static final String PAY_DISCOUNT = "payDiscount";

    public static final String PRICES = "prices";

    public static final String NAME_VEHICLE = "nameVehicle";

    /**
     * ID_POINT_CARNET holds "idPointCarnet" and ID_POINTS_CARNET holds "idPointsCarnet"; the
     * single extra s makes them distinct keys that are easy to confuse when editing.
     */
    public static final String ID_POINT_CARNET = "idPointCarnet";

    public static final String ID_POINTS_CARNET = "idPointsCarnet";

    public static final String NEW_PASSWORD = "newPassword";

    public static final String ALIAS_USER_SITE = "aliasUserSite";

    public static final String ALIAS_USER_INTERESTED = "aliasUserInterested";

    public static final String OLD_PASSWORD = "oldPassword";

    public static final String ICON = "icon";

    public static final String TYPE_PAY = "typePay";

    public static final String TOKEN = "token";

    /**
     * One of the few values written in snake_case, along with START_ADDRESS, END_ADDRESS,
     * OVERVIEW_POLYLINE, END_LOCATION, FB_NAME and FB_LAST_NAME; these keep their underscores, so
     * a camelCase spelling of them would not match.
     */
    public static final String HTML_INSTRUCTIONS = "html_instructions";

    public static final String DISTANCE = "distance";

    public static final String MANEUVER = "maneuver";
    public static final String POSITIONED = "positioned";

    public static final String INSURANCE = "insurance";

    public static final String ID_INSURANCE = "idInsurance";

    public static final String ID_SERVICE = "idService";

    /**
     * The word order here, "annualKilometers", differs from KILOMETER_ANUAL and KILOMETERS_ANUAL,
     * so all three are separate keys.
     */
    public static final String ANNUAL_KM = "annualKilometers";

    public static final String PRICE_FRANCHISE = "priceFranchise";

    public static final String ID_SITE_PREMIUM_SEARCH = "idSitePremiumSearch";

    /**
     * Fields beginning INS_ expand the prefix to "insurance" in the value, for example INS_DATE
     * gives "insuranceDateExpiry" and INS_COMP gives "insuranceCompany".
     */
    public static final String INS_PRICE = "insurancePrice";

    public static final String INS_DATE = "insuranceDateExpiry";

    public static final String INS_TYPE = "insuranceType";

    public static final String URL = "url";

    public static final String INS_TYPE_USE = "insuranceTypeUse";

    public static final String INS_COMP = "insuranceCompany";

    public static final String URL_SERVICE = "urlService";

    public static final String PHOTO_COUPON = "photoCoupon";

    public static final String ITV = "itv";

    public static final String QUICK_LEGAL = "quickLegalAssistance";

    public static final String LEGAL_ASSISTANCE_POLICY = "legalAssistancePolicy";

    public static final String ID_SITE_PREMIUM = "idSitePremium";

    public static final String INS_INFO_BASIC = "insuranceInfoBasic";

    /**
     * A field with the _IT suffix holds its base value with "IT" appended in uppercase, as in
     * "homeIT"; HOME, REGISTER_FIRST and REGISTER_FIRST_IT follow the same pairing, and
     * TUTORIAL_ES and TUTORIAL_IT carry the two suffixes side by side.
     */
    public static final String HOME_IT = "homeIT";

    public static final String HOME = "home";

    public static final String WARRANTY_CONTRACT = "warrantyContract";

    public static final String WARRANTY_FORM = "warrantyForm";

    public static final String ALL_RISK_PRICE = "allRiskPrice";

    public static final String ALL_RISK_FRANCHISE_POLICIES = "allRiskFranchisePolicies";

    public static final String REGISTER_FIRST = "registerFirst";

    public static final String REGISTER_FIRST_IT = "registerFirstIT";

    public static final String ROAD_IMAGE = "roadImage";

    public static final String QUICK_POLICIES = "quickPolicies";

    public static final String QUICK_PENALTIES = "quickPenalties";

    public static final String PENALTIES = "penalties";

    public static final String WARRANTY_INFO_FORM = "warrantyInfoForm";

    public static final String WARRANTY_INFO_BASIC = "warrantyInfoBasic";

    public static final String LEGAL_INFO_BASIC = "legalAssistanceInfoBasic";

    public static final String ID_DOOR = "idDoor";

    public static final String LIST_MISUSE = "listMisuse";

    public static final String COUNTRY = "country";

    public static final String ID_PROVINCE = "idProvince";

    public static final String ID_CITY = "idCity";
    public static final String ID_OFFER = "idOffer";


    public static final String URL_IMAGE_MAP = "urlImageMap";

    public static final String MY_DEFAULT_GS = "myDefaultGS";

    public static final String POI_OFF = "poiOff";

    public static final String POI_ON = "poiOn";

    public static final String TEXT_POI_OFF = "textPoiOff";
    public static final String TEXT_POI_ON = "textPoiOn";

    public static final String STEPS = "steps";

    public static final String CODE = "code";

    /**
     * SITE_PREMIUM holds "sitePremium" and SITES_PREMIUM holds "sitesPremium"; the search and maps
     * variants below follow the same singular and plural split, so the s in the value decides
     * which key is read.
     */
    public static final String SITE_PREMIUM = "sitePremium";

    /**
     * Shares the value "email" with FB_MAIL; either field yields the same key.
     */
    public static final String EMAIL = "email";

    public static final String ID_TYPE_USE = "idTypeUse";

    public static final String SCHEDULE = "schedule";

    public static final String OFFER_DETAIL = "offerDetail";

    public static final String TITLE = "title";

    public static final String SUBTITLE = "subtitle";

    public static final String PRICE_NAME = "priceName";

    public static final String PRICE_CENT = "priceCent";

    public static final String DETAIL = "detail";

    public static final String KEY_ACCESS = "keyAccess";

    public static final String OFFER_INFO_COMPANY = "offerInfoCompany";

    public static final String URL_COMPANY = "urlCompany";

    public static final String ID_CAMPAIGN = "idCampaign";

    public static final String SITE_PREMIUM_SEARCH = "sitePremiumSearch";

    public static final String TYPE_COPY = "typeCopy";

    public static final String SITES_PREMIUM_SEARCH = "sitesPremiumSearch";

    /**
     * Although the field name says SITES, the value begins with the singular "sitePremium", making
     * it "sitePremiumMaps", unlike SITES_PREMIUM_SEARCH, which uses the plural.
     */
    public static final String SITES_PREMIUM_MAPS = "sitePremiumMaps";

    public static final String SITES_PREMIUM = "sitesPremium";


    public static final String SITES_REQUESTED = "sitesRequested";

    public static final String URL_YOUTUBE = "urlYoutube";

    public static final String URL_BLOG = "urlBlog";

    public static final String URL_TWITTER = "urlTwitter";

    public static final String URL_TEST_DRIVE = "urlTestDrive";

    public static final String HELP = "help";

    public static final String FRIENDS_TO_WHITE = "friendsToWhite";

    public static final String FRIENDS_TO_GREEN = "friendsToGreen";

    public static final String KM = "km";

    public static final String REGISTER = "register";

    public static final String COPY = "copy";

    public static final String HOURS_JOURNEY = "hoursJourney";

    public static final String DAYS_JOURNEY = "daysJourney";

    public static final String ROUTES = "routes";

    /**
     * LAT and LNG are the shortest coordinate keys here, and they are separate from X_COORDINATE
     * and Y_COORDINATE, which hold different strings.
     */
    public static final String LAT = "lat";

    public static final String LNG = "lng";

    public static final String LENGTH = "length";

    public static final String POINTS_CARNET = "pointsCarnet";

    public static final String YEARS_CARNET_TYPE = "yearsCarnetType";

    public static final String PARAMETERS = "parameters";

    public static final String ICON_PHOTO = "iconPhoto";

    public static final String STATUS_TEXT = "statusText";


    public static final String ID_FACEBOOK = "idFacebook";

    public static final String DURATION = "duration";

    public static final String SUMMARY = "summary";

    public static final String NOTIFICATIONS = "notifications";
    public static final String DETAIL_NOTIFICATION = "detailNotification";
    public static final String WORDS = "words";
    public static final String RESERVES = "reserves";
    public static final String ORDER = "order";

    public static final String CHARACTERISTIC = "characteristic";


    public static final String IMAGE_EXAMPLE = "imageExample";

    public static final String IMAGE_INTERNAL = "imageInternal";

    public static final String TITLE_INTERNAL = "titleInternal";

    public static final String NAME_JOURNEY = "nameJourney";

    public static final String PLACES = "places";

    public static final String IMAGES = "images";

    public static final String START_ADDRESS = "start_address";

    public static final String END_ADDRESS = "end_address";

    public static final String OVERVIEW_POLYLINE = "overview_polyline";

    public static final String URL_DOWNLOAD = "urlDownload";

    public static final String STATUS_CONNECTION = "statusConnection";

    public static final String EXPEDIENT = "expedient";

    public static final String TYPE_OFFER = "typeOffer";

    public static final String TIME_GARAGE = "timeGarage";

    public static final String TUTORIAL_ES = "tutorialES";

    public static final String TUTORIAL_IT = "tutorialIT";

    public static final String NAME_SPACE = "nameSpace";

    public static final String DIRECTION = "direction";

    public static final String PHOTO_PROFILE_1 = "photoProfile1";

    public static final String PHOTO_PROFILE_2 = "photoProfile2";

    public static final String PHOTO_LOGO = "photoLogo";

    public static final String TABLE = "table";

    public static final String FORMATS = "formats";

    public static final String ICON_TEST_DRIVE = "iconTestDrive";

    public static final String DOORS = "doors";

    public static final String COLOURS = "colours";

    public static final String MINUTES = "minutes";

    public static final String RESERVE = "reserve";

    /**
     * Only the first letter of "Gaspay" is capitalised after "id", so "idGasPay" would be a
     * different key.
     */
    public static final String ID_GAS_PAY = "idGaspay";

    public static final String STATES = "states";

    public static final String FUEL_TYPE = "fuelType";

    public static final String FUEL = "fuel";

    public static final String MISUSE_TYPE = "misuseType";

    /**
     * PHONE and TELEFONO hold two different strings, "phone" and "telefono", so reading one key
     * never returns the other's value.
     */
    public static final String PHONE = "phone";

    public static final String TELEFONO = "telefono";

    public static final String SAVING = "saving";

    public static final String VIEW_DEFAULT = "viewDefault";

    public static final String ID_MISUSE_TYPE = "idMisuseType";

    public static final String LOCATIONS = "locations";

    public static final String LOCALITY = "locality";

    public static final String MESSAGES = "messages";

    /**
     * The field name spells AVALAIBLE but the value is "placesAvailable"; AVALAIBLE_POINTS and
     * AVALAIBLE_SITES_PREMIUM likewise hold "availablePoints" and "availableSitesPremium".
     */
    public static final String PLACES_AVALAIBLE = "placesAvailable";

    /**
     * The name is singular but the value is plural in both words, "chatsReservations", and
     * CHAT_SALES likewise holds "chatsSales"; CHATS is yet another key, "chats".
     */
    public static final String CHAT_RESERVATION = "chatsReservations";

    public static final String CHAT_SALES = "chatsSales";

    public static final String LIST_MISUSE_TYPES = "listMisuseTypes";

    public static final String LIST_ALERT_TYPE = "listAlertType";

    public static final String TEXT = "text";

    public static final String PLATE = "plate";

    public static final String VERSIONS = "versions";

    public static final String POST_CODE = "postCode";

    public static final String PARKINGS = "parkings";

    public static final String VERSION = "version";

    public static final String VEHICLE = "vehicle";

    public static final String FUELS = "fuels";

    public static final String VEHICLE_TYPES = "vehicleTypes";

    public static final String VEHICLE_TYPE = "vehicleType";

    public static final String PRICE_MAP = "priceMap";

    public static final String PRICE_ORIGINAL = "priceOriginal";

    public static final String NAME_MAP = "nameMap";

    public static final String PRICE_APPEAL = "priceAppeal";

    public static final String ID_ALERT = "idAlert";

    public static final String ALLOW_PAYMENT = "allowPayment";

    public static final String APPEAL = "appeal";

    public static final String TYPE_VEHICLE = "typeVehicle";

    public static final String COUNTRY_NAME = "countryName";

    public static final String NUMBERS = "numbers";

    public static final String CONVERSATION = "conversation";

    public static final String TIME_PREMIUM = "timePremium";

    public static final String PAYMENT = "payment";

    public static final String COMPANY = "company";

    public static final String AMBIT = "ambit";

    public static final String CONDITIONS = "conditions";

    public static final String POIS = "pois";

    public static final String ID_MOVIE = "idMovie";
    public static final String ID_NEW = "idNew";
    public static final String ID_CHAT = "idChat";

    public static final String ITVS = "itvs";

    public static final String ID_FORMAT = "idFormat";
    public static final String JETS = "jets";
    public static final String AVALAIBLE_POINTS = "availablePoints";
    public static final String SITES_OFFERED = "sitesOffered";
    public static final String SITES_PEOPLE_REDUCED_MOB = "sitesPeopleReducedMobility";
    public static final String JET = "jet";
    public static final String CHARACTER = "character";
    public static final String AVALAIBLE_SITES_PREMIUM = "availableSitesPremium";
    public static final String NEWS = "news";
    public static final String UPDATES = "updates";
    public static final String ACCUMULATED_POINTS = "accumulatedPoints";
    public static final String ID_NOTIFICATION = "idNotification";
    public static final String PAYMENTS = "payments";
    public static final String VIDEO = "video";
    public static final String DIMENSION = "dimension";
    public static final String COLOUR = "colour";
    public static final String NUMBER = "number";
    public static final String ID_SECTOR = "idSector";
    public static final String DICTIONARY = "dictionary";
    public static final String BUSINESS_NAME = "businessName";

    public static final String ID_DOORS = "idDoors";
    public static final String ID_FUEL = "idFuel";
    public static final String ID_COLOUR = "idColour";
    public static final String ID_VEHICLE_INS = "idVehicleInsurance";
    public static final String ID_FUEL_STATION = "idFuelStation";
    public static final String ID_POI = "idPoi";
    public static final String FRIEND_ALIAS = "friendAlias";
    public static final String FRIENDS = "friends";

    /**
     * Fields with the FB_ prefix reuse plain values, four of which equal other fields: FB_ID
     * equals ID, FB_GENDER equals GENDER, FB_BIRTHDAY equals BIRTHDAY and FB_FRIEND_NAME equals
     * NAME, while FB_NAME and FB_LAST_NAME use underscores.
     */
    public static final String FB_ID = "id";
    public static final String FB_NAME = "first_name";
    public static final String FB_LAST_NAME = "last_name";
    public static final String FB_GENDER = "gender";
    public static final String FB_BIRTHDAY = "birthday";
    public static final String FB_FRIEND_NAME = "name";
    public static final String FB_DATA = "data";

    public static final String TYPE_LIST = "typeList";

    public static final String ID_NOTIFICATION_ORIGIN = "idNotificationOrigin";

    public static final String DOWNLOADED = "downloaded";

    public static final String DETAIL_SHARE = "detailShare";

    /**
     * The field name is USER_PERMISSON while the value is "userPermission", and TYPE_PERMISSION on
     * the next line holds "typePermission".
     */
    public static final String USER_PERMISSON = "userPermission";
    public static final String TYPE_PERMISSION = "typePermission";
    public static final String SITES_LINES = "sitesLines";
    public static final String PENDING = "pending";
    public static final String CONDITIONS_ACCEPTED = "conditionsAccepted";
    public static final String COLOUR_APP = "colourApp";
    /**
     * The value is entirely lowercase, "hwid", so it does not follow the "id" prefix pattern of
     * the ID_ fields.
     */
    public static final String HW_ID = "hwid";

    public static final String AVERANGE_RELIABILITY = "averangeReliability";
    public static final String BILLING = "billing";
    /**
     * Equal to FB_BIRTHDAY, so both names lead to the one "birthday" key.
     */
    public static final String BIRTHDAY = "birthday";
    public static final String CITY_NAME = "cityName";
    public static final String COD_POWER = "codPower";
    public static final String COMPARISON_TYPE = "comparisonType";
    public static final String COUNTRIES = "countries";
    public static final String DAYS = "days";
    public static final String END_LOCATION = "end_location";
    public static final String FORMAT = "format";
    public static final String FORMATS_COUNTRIES = "formatsCountries";
    public static final String FUEL_TYPES = "fuelTypes";
    public static final String FULL = "full";
    public static final String ID_GENDER = "idGender";
    public static final String ID_GOOGLE = "idGoogle";
    /**
     * The suffix stays uppercase, giving "idITV", while ITV and ITVS hold the lowercase "itv" and
     * "itvs".
     */
    public static final String ID_ITV = "idITV";
    public static final String ID_LOCATION = "idLocation";
    public static final String ID_PETROL_STATION = "idPetrolStation";
    public static final String ID_POINT = "idPoint";
    public static final String ID_PRICE = "idPrice";
    public static final String KILOMETER_ANUAL = "kilometerAnnual";
    public static final String LAST_CONNECTION = "lastConnection";
    public static final String LAST_VERSION = "lastVersion";
    public static final String PENALTY = "penalty";
    public static final String PLACE = "place";
    public static final String POSITIONS = "positions";
    /**
     * The value, "sitesPremiumPrices", puts the words in a different order from the field name and
     * adds "sites", so the name alone does not show the key string.
     */
    public static final String PRICES_PREMIUM = "sitesPremiumPrices";
    public static final String PRODUCTS = "products";
    public static final String PRODUCT_TYPE = "productType";
    public static final String PROVINCES = "provinces";
    public static final String RATING_PREMIUM = "ratingPremium";
    public static final String RECOMMENDED = "recommended";
    public static final String RELIABILITY_NEGATIVE = "reliabilityNegative";
    public static final String RELIABILITY_POSITIVE = "reliabilityPositive";
    public static final String SECTORS = "sectors";
    public static final String SERVICES = "services";
    public static final String TEXT_ICON_PHOTO = "textIconPhoto";
    public static final String TEXT_POP_UP_HTML = "textPopupHtml";
    public static final String THIRD_PRICE = "thirdPrice";
    public static final String TOTAL_TEXT = "totalText";
    public static final String TYPE_DISCOUNT = "typeDiscount";
    public static final String TYPE_MESSAGE = "typeMessage";
    public static final String TYPE_PETROL_STATION = "typePetrolStation";
    public static final String TYPE_PRICE = "typePrice";
    public static final String TYPE_SITE = "typeSite";
    public static final String URL_FACEBOOK = "urlFacebook";
    /**
     * The field name ends in NOVEDADES but the value is "urlNews"; URL_TERMS and URL_FACEBOOK keep
     * their names' words.
     */
    public static final String URL_NOVEDADES = "urlNews";
    public static final String URL_TERMS = "urlTerms";
    public static final String USER_TEST_DRIVE = "userTestDrive";
    public static final String USER_TOKEN = "userToken";
    public static final String VEHICLE_TEXT = "vehicleText";
    public static final String WEB = "web";
    /**
     * The last constant in the class; a key added later has to be a new public static final String
     * here for callers to reach it by name.
     */
    public static final String ZIP = "zip";
}
