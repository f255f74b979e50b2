/*
 * Holds the app's shared fixed values: string constants used as names and keys, integer status and
 * mode codes, two validation regular expressions, time spans and a geofence radius. One method,
 * getActivityString, turns an activity type number into a Spanish label. Nearly all fields are
 * static final and hold only literals or DateUtils constants, so they are fixed once the class
 * loads and are shared by every caller. APP_ID and YOUTUBE_VIDEO_URL are the exceptions: they are
 * static but not final, so any code can reassign them for the whole process.
 */
package com.welmelio.wazypark.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Clase que define constantes utilizadas en la aplicacion
 * 
 */
public class Constants {

	public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
	/**
	 * Declared as Object rather than String, so it compares correctly with equals() against a
	 * String value, but assigning it to a String variable needs a cast.
	 */
	public static final Object FB_MALE = "male";
	public static final int SHARE_POS = 6;
	public static final String USER_GENDER = "user_gender";
	public static final String GENDER = "gender";
	public static final String USER_FB = "user_fb";
	public static final String DEFAULT_USER_TOKEN = "00000";
	public static final String EXTRA_CASE = "extraCase";
	public static final String EXTRA_ALIAS_USER = "extraAliasUser";
	public static final String TITLE_CAMPAIGN = "titleCampaign";
	public static final String NAME_CAMPAIGN = "nameCampaign";
	public static final String EXTRA_CAMPAIGN = "extra_campaign";
	public static final String POINTS_LIST = "pointsList";
	public static final String CAMPAIGN_VERSION = "campaign_version";
	public static final String PARAM_TOKEN = "PushToken";
	public static final String ALERT_SHARE = "alertShare";
	public static final String RESP_TEST = "respTest";
	public static final String PUSH_COORD = "pushCoord";
	public static final String EXTRA_ID_ALERTA = "extraIdAlerta";
	public static final String GET_NOTIF = "getNotif";
	public static final String EXTRA_MESSAGE = "extraMensaje";
	public static final String TYPE_NOTIFICATION = "typeNotification";
	public static final String EXTRA_NOTIF = "extraNotif";
	public static final String EXTRA_CLASS = "extraClass";
	public static final String EXTRA_TITLE = "extraTitle";
	public static final String EXTRA_OBJECT = "extraObject";
	public static final String NEW_CHAT_NOTIFICATION = "newChatNotification";
	public static final String NEW_NOTIFICATION = "newNotification";
	public static final String CHAT_MAP = "chatMap";
	public static final String CONVERSATION = "conversation";
	public static final String POSITION_TO_UNPARK = "positionToUnpark";
	public static final String POS_ACT_UNPARK = "posActUnpark";
	public static final String PREV_ACTIVITY = "prevActivity";
	public static final String REG_FIRST = "regFirst";
	public static final String RESULT_FILTER = "resultFilter";
	public static final String UPDATES = "updates";
	public static final int UPDATES_POS = 5;
	public static final String UPDATE_TIME = "updateTime";
	public static final String FIRST_PARK = "firstPark";
	/**
	 * Accepts an optional leading plus sign followed by 9 to 13 digits, with no spaces or dashes.
	 * Under a whole-string match such as String.matches, "+34612345678" passes with 11 digits,
	 * while "12345678" fails with only 8.
	 */
	public static final String PHONE_REGEX = "\\+?[0-9]{9,13}";
	public static final String MAIL_REGEX = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
	// Opciones de Loguin y registro
	public static final int GROUP_DEFAULT = 0;
	/**
	 * The three group values are 0, 1 and 2 and are all different, so one int is enough to hold
	 * the chosen login or registration option.
	 */
	public static final int GROUP_NO_NEED_REGISTRATION = 1;
	public static final int GROUP_AUTO = 2;
	
	public static final String REG_MODE = "regMode";
	public static final String ALERT_CHANGE = "alertChange";
	public static final String EXTRA_CASO = "extra_caso";
	public static final String OPTION = "option";
	public static final String PRODUCT = "product";
	public static final String GAS_OPT = "gasOpt";
	public static final String GAS_PEND = "gasPend";
	public static final String SERVICES = "services";
	public static final String SERVICE_ITEM = "serviceItem";
	public static final String AJUSTES = "ajustes";
	public static final String MY_POSITION = "myPosition";
	public static final String SERV_OPT = "servOpt";
	public static final String ACTIVATE_BT = "activateBT";
	public static final String USER_ID = "idUser";
	public static final String COUNTRY = "country";
	public static final String STATUS = "status";
	public static final String PRICE = "price";
	public static final String RATE = "rate";
	public static final String PENALTY = "penalty";
	public static final String ID_PARKING = "idParking";
	public static final String PARKING_INFO = "parkingInfo";
	public static final String ADDRESS = "address";
	public static final String COMPANY_NAME = "companyName";
	public static final String DATE_PARKING = "dateParking";
	public static final String USER_NAME = "alias";
	public static final String FOREIGN = "foreign";
	public static final String MY_PLACES = "myPlaces";
	public static final String ID_ITV = "idItv";
	public static final String ID_FUEL = "idFuel";
	public static final String ITV = "itv";
	/**
	 * Success codes are the positive values 1 to 5, and failure codes are 0 and -1 to -5. The
	 * declarations mix the two sets out of order, so check every existing value before adding a
	 * new code to avoid reusing one.
	 */
	public static final int CONN_OK = 1;
	public static final int CONN_KO = 0;
	public static final int CONN_OK2 = 2;
	public static final int CONN_OK3 = 3;
	public static final String PREFS = "preferences";
	public static final int CONN_KO2 = -1;
	public static final int CONN_OK4 = 4;
	public static final int CONN_KO3 = -2;
	public static final int CONN_OK5 = 5;
	public static final int CONN_KO4 = -3;
	public static final int CONN_KO5 = -4;
	public static final int CONN_KO6 = -5;
	/**
	 * This is the key name under which a language is kept. The values it can hold are the locale
	 * strings declared just below, and a separate one for Catalan appears further down.
	 */
	public static final String LANG = "lenguaje";
	/**
	 * Each value has the language_COUNTRY form, with a lowercase language and an uppercase country
	 * joined by an underscore.
	 */
	public static final String LANG_ES = "es_ES";
	public static final String LANG_IT = "it_IT";
	public static final String LANG_EN = "en_EN";
	/**
	 * A comparison through equals() is case-sensitive, so "ok" matches neither OK nor KO.
	 */
	public static final String OK = "OK";
	public static final String KO = "KO";
	
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String TITLE_WEB = "titleWeb";
	public static final String TEXT = "text";
	public static final String ALERT_TYPE_ID = "alertTypeId";
	public static final String ALERT_TYPE_NAME = "alertTypeName";
	public static final String MEASUREMENT = "measurement";
	public static final String ID_CARD = "idCard";
	public static final String CALL_ME = "callMe";
	public static final String CURRENT_ORDEN = "current_orden";
	public static final String FILTER_GAS_ES = "filterGasES";
	public static final String FILTER_GAS_IT = "filterGasIT";
	public static final String FILTER_GAS_STRING_ES = "filtrGasStringES";
	public static final String FILTER_GAS_STRING_IT = "filtrGasStringIT";
	public static final String GAS_TYPE = "gasType";
	public static final String DIST_TYPE = "distType";
	public static final String ORDER_TYPE = "orderType";
	public static final String LEVELS = "levels";
	public static final String ID_VEHICLE = "idVehicle";
	public static final String VEHICLES = "vehicles";
	public static final String PROFILE = "profile";
	public static final String CREDIT_CARDS = "creditCards";
	public static final String CHAGE_LANG = "changeLang";
	public static final String VEHICLE_TYPES = "vehicleTypes";
	public static final String BIKE_BRANDS = "bikeBrands";
	public static final String ID_PRODUCT = "idProduct";
	public static final String USER_DETAILS = "user_details";
	public static final String ID_CHAT = "idChat";
	public static final String ID_SITE = "idSite";
	public static final String ID_OFFER = "idOffer";
	public static final String OFFER = "offer";
	public static final String ALERT_TYPE = "alertType";
	public static final String DIST_ITV_TYPE = "distItvType";
	public static final String ORDER_PARKING_TYPE = "orderParkingType";
	public static final String ALERT = "alert";
	public static final String TIME = "time";
	public static final String CODE_PARKING = "codeParking";
	public static final String RESERVE_PARKING = "reserveParking";
	public static final String NOTIF = "notif";
	public static final String NOTIFIC = "notific";
	public static final String NO_VEHICLES = "noVehicles";
	public static final String MY_DEFAULT_VEHICLE = "myDefaultVehicle";
	public static final String LAST_CONN = "lastConn";
	public static final String PHONE_STATUS = "phoneStatus";
	public static final String POLICY = "polivyList";

	public static final String NOMBRE = "nombre";
	public static final String PAISES = "paises";
	public static final String BRANDS = "brands";
	public static final String HTML = "html";
	public static final String POIS = "pois";
	public static final String LANGUAGES = "languages";
	public static final String FILL_GUANTERA = "fillGuantera";
	public static final String SITE = "site";
	public static final String INS_LIST = "insList";
	public static final String AUTOMATIZED = "automatized";
	public static final String POLICY_OPTION = "policyOption";
	public static final String ARROBA = "@";
	public static final String CREDIT_CARD_ID = "creditCardId";
	public static final String BLUETOOTH_ACTIVE = "bluetoothActive";
	public static final String BLUETOOTH_ID = "bluetoothId";
	public static final String ID_OBJECT = "idObject";
	public static final String AUTO_PARK = "autoPark2";
	public static final String AUTO_GPS = "autoGPS";
	public static final String SERV_TITLE = "servTitle";
	public static final String COORD_Y = "coordY";
	public static final String COORD_X = "coordX";
	/**
	 * A single semicolon, which is not a regex metacharacter, so String.split(DOT_COMMA) splits on
	 * it literally. For example, "1.5;2.5" gives "1.5" and "2.5".
	 */
	public static final String DOT_COMMA = ";";
	public static final String LOC = "loc";
	public static final String BUCLE = "bucle";
	public static final String AUTOMATICO = "automatico";
	public static final String POSITION = "position";
	public static final String OLDER_SPEED = "older_speed";
	public static final String TERMINOS = "terminos";
	public static final String POI_ROUTE = "poiRoute";
	public static final String DIST_PARKING_TYPE = "distParkingType";
	public static final String TERMS = "terms";
	public static final String LAST_NOTIF_ACT_REG = "lastNotifActReg";
	public static final String MISUSES = "misuses";
	public static final String LAST_NOTIF_ACT_REG_P = "lastNotifActRegP";
	public static final String AREA_MESSAGE = "areaMessage";
	public static final String VIDEO = "video";
	public static final String CONDITIONS = "conditions";
	public static final String HAS_AREA = "hasArea";
	public static final String ID_FUEL_STATION = "idFuelStation";
	public static final String ANONYMOUS = "anonymous";
	public static final String ID_GAS = "idGas";
	public static final String LAST_VERSION = "TIENES ULTIMA VERSION";
	
	/**
	 * Both values start with the app's package name, following the Android convention that custom
	 * action and extra names carry a package prefix so they don't clash with other apps. They
	 * repeat the package literal instead of building on the private PACKAGE_NAME, so changing one
	 * string does not change the others.
	 */
	public static final String STRING_ACTION = "com.welmelio.wazypark.STRING_ACTION";
	public static final String STRING_EXTRA = "com.welmelio.wazypark.STRING_EXTRA";
	/**
	 * Three one-letter codes, "N", "L" and "C", that differ from each other, so one character
	 * tells the three box kinds apart.
	 */
	public static final String NUMBER_BOX = "N";
	public static final String LETTER_BOX= "L";
	public static final String OTHER_BOX = "C";
	public static final String NOTIFICATION = "notification";
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
	
	public static final String STORAGE_LAST_ACT = "last_act";
	/**
	 * 1000L milliseconds, which is one second.
	 */
	public static final long GPS_MAX_UPDATE_PERIOD = 1000L;
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String LEGAL_INFO = "legalInfo";
	public static final String LEGAL_INFO_SCREEN = "legalInfoScreen";
	public static final String LIST_MODE = "listMode";
	public static final String LIST_OFFERS = "offers";
	public static final String CASE_ACT_REC = "caseActRec";
	public static final String URL_COORD = "urlCoord"; //Constante para la URL
	public static final String URL_BLOG = "urlBlog"; //Constante para la URL
	public static final String URL_YOUTUBE = "urlYoutube"; //Constante para la URL
	public static final String URL_FACEBOOK = "urlFacebook"; //Constante para la URL
	public static final String URL_TWITTER = "urlTwitter"; //Constante para la URL
	public static final String URL_HOW_TO = "urlHowTo"; //Constante para la URL
	public static final String BLUETOOTH_LIST = "bluetoothList"; //Constante para lista bluetooth
	public static final String COLORS = "colors"; //colores de los coches
	public static final String GARAGE = "garage";
	public static final String GARAGE_ITEMS = "garageItems";
	public static final String ALERT_TYPES = "alertTypes";


	public static final String SERVICES_SPLASH = "servicesSPLASH"; //Servicios principales Splash
	public static final String NOTIF_MINE = "notifMine";
	public static final String WARR_INFO = "warrInfo";
	public static final String ITEMS_LIST = "itemsList";
	public static final String INFO_COMPANY = "infoCompany";
	public static final String INFO_INS = "infoIns";
	public static final String INFO_WARRANTY = "infoWarranty";
	public static final String POS_ACT_PARK = "posActPark";
	public static final String ITV_LIST = "itvList"; //Caso para estaciones de ITV
	public static final String PARKING_LIST = "parkingList"; //Opciones de parking
	public static final String ITV_COMP_TYPE = "itvCompType";
	public static final String PARKING_COMP_TYPE = "parkingCompType";
	
	public static final String ACTIVITIES = "activities";
	
	//PACKAGES
	private static final String PACKAGE_NAME = "com.welmelio.wazypark";
	/**
	 * 1*1000L works out to 1000 milliseconds, the same value as GPS_MAX_UPDATE_PERIOD.
	 */
	public static final long GPS_MIN_UPDATE_PERIOD = 1*1000L;
	
	public static final String PROJECT_NUMBER_GOOGLE = "YOUR_GOOGLE_PROJECT_NUMBER"; //Numero de proyecto de Google
	
    /**
     * Not final, so a value written here by any code at runtime replaces it for every later reader
     * in the process.
     */
    public static String APP_ID = "YOUR_APP_ID";
    /**
     * The text ends with an empty v query parameter, so adding a video identifier to the end of
     * this string forms a full watch address.
     */
    public static String YOUTUBE_VIDEO_URL = "http://www.youtube.com/watch?v=";

	//AD ID
	public static final String ADVERTISING_ID = "advertisingId";

    //GET DATA FROM CAMPAIGNS
    public static final String STATIONS_VERSION = "stations_version";
    public static final String STATIONS_LIST = "stations_list";


    //CAMPAIGN ACTIVE
    public static final String CAMPAIGN_OK = "campaign_ok";

    //SPLASH TIME
    public static final long TIME_SPLASH = 550L;

    /**
     * DateUtils.DAY_IN_MILLIS is 86,400,000 ms, and both this interval and TIME_UPDATE below are
     * exactly one day. The geofence expiry below uses DateUtils.HOUR_IN_MILLIS, which is 3,600,000
     * ms.
     */
    public static final long TIME_BANNER = DateUtils.DAY_IN_MILLIS;
    public static final long TIME_UPDATE = DateUtils.DAY_IN_MILLIS;

	//AppFlyer
	public static final String APPS_FLYER_KEY = "YOUR_APPSFLYER_KEY";

	/**
	 * Two fixed int values that differ from each other. A new value of this kind must differ from
	 * both of them.
	 */
	public static final int ABSTRACT_PUSH = 1234512345;
    public static final int CHAT_PUSH = 2016010987;

	//GEOFENCE ALERTS
	public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = DateUtils.HOUR_IN_MILLIS;
	/**
	 * Sixty metres, stored as a float.
	 */
	public static final float GEOFENCE_RADIUS_IN_METERS = 60.0f;

	//CHAT
	public static final int MAX_COMMENT_LENGTH = 140;

    
	//LANGUAGES
	public static final String LANG_CA = "ca_ES";
	
	//DATA TO SHOW LATER
	public static final String STORAGE_LAST_RATE = "storage_last_rate";
	public static final String STORAGE_LAST_BANNER = "lastBanner";
	public static final String STORAGE_LAST_AUTO = "lastAuto";
	public static final String STORAGE_LAST_HOME = "storage_last_home";
	public static final String STORAGE_LAST_PREMIUM = "lastPremiumShown";
	public static final String STORAGE_LAST_UPDATE = "last_update";
	public static final String STORAGE_USER = "storage_user";
	public static final String TUTO = "tuto2";
	public static final String TUTO_P = "tutoPremium";
	public static final String JET = "jet";
	public static final String DEV = "dev";
	
    public static final String VERSION = "version";
	public static final String URL_UPDATES = "urlUpdates";

	/**
	 * Devuelve un texto descriptivo del tipo de actividad detectada
	 */
	public static String getActivityString(Context context, int detectedActivityType) {
		// The method only reads detectedActivityType and returns the label for it. The context
		// argument plays no part in the result.
		String s;
		// Each case assigns s and then breaks, so exactly one label is chosen. The default branch
		// makes sure s is always assigned before it is returned.
		switch (detectedActivityType) {
			case 0:
				s = "EN COCHE";
				break;
			case 1:
				s = "EN BICI";
				break;
			case 2:
				s = "A PIE";
				break;
			case 3:
				s = "PARADO";
				break;
			case 4:
				s = "NI IDEA";
				break;
			case 5:
				s = "TILTING";
				break;
			// No case handles 6, so the value 6 falls through to the default branch and returns
			// "NI IDEA CON TIPO 6".
			case 7:
				s = "ANDANDO";
				break;
			case 8:
				s = "CORRIENDO";
				break;
			// Covers every number without a case of its own, including 6, negative numbers and
			// anything above 8, and adds the raw number to the text. For example, -1 returns "NI
			// IDEA CON TIPO -1".
			default:
				s = "NI IDEA CON TIPO " + detectedActivityType;
				break;
		}
		return s;
	}

}
