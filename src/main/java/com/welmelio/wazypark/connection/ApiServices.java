/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface, which Retrofit turns into
 * a working client by generating an implementation. Each method is a POST to a relative path,
 * resolved against the base URL of the Retrofit instance that creates it, and the paths are
 * grouped by a service prefix such as UserService or SiteService. Arguments travel in one of two
 * ways: a single object serialized by the instance's converter (@Body), or separate string form
 * fields (@FormUrlEncoded with @Field). Every method returns Call<ResponseBody>, so nothing is
 * decoded here. Callers receive the raw body and must read and close it themselves. A Call sends
 * nothing until execute or enqueue is called, and it can run only once; it must be cloned to
 * retry.
 */
package com.welmelio.wazypark.connection;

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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Package-private, so only classes in com.welmelio.wazypark.connection can name this interface or
 * hand it to Retrofit.create. Retrofit validates each method's annotations the first time that
 * method is invoked on the generated client.
 */
interface ApiServices {

    @POST("UserService/LogIn")
    Call<ResponseBody> login(@Body BodyLogin code);

    @POST("UserService/Register")
    Call<ResponseBody> registerUser(@Body BodyRegister code);

    /**
     * With no parameters, Retrofit still sends a POST but with an empty request body. Every
     * argument-free method below, such as getVersion or getCreditCards, behaves the same way.
     */
    @POST("UserService/LogOut")
    Call<ResponseBody> logout();

    @POST("ConfigurationService/GetVersion")
    Call<ResponseBody> getVersion();

    @POST("UserService/GetData")
    Call<ResponseBody> getSessionUser();

    @POST("UserService/InfoPermission")
    Call<ResponseBody> getPermissionInfo();

    @FormUrlEncoded
    @POST("UserService/ModifyPassword")
    Call<ResponseBody> modifyPass(@Field("oldPassword") String oldPass, @Field("newPassword") String newPass);


    /**
     * The annotation order is reversed here compared to its neighbours. This has no effect,
     * because Retrofit reads all annotations on the method regardless of order.
     */
    @POST("UserService/Modify")
    @FormUrlEncoded
    Call<ResponseBody> updateUser(@Field("alias") String name);

    @FormUrlEncoded
    @POST("UserService/ForgotPassword")
    Call<ResponseBody> forgotPass(@Field("identificator") String alias);

    /**
     * The caller passes its version as a string. The response body returned for it is left raw,
     * for the caller to parse.
     */
    @FormUrlEncoded
    @POST("ConfigurationService/GetCopysLanguages")
    Call<ResponseBody> dictionary(@Field("version") String version);

    @POST("ConfigurationService/GetLanguages")
    Call<ResponseBody> getLanguages();

    @POST("PaymentService/GetCreditCards")
    Call<ResponseBody> getCreditCards();

    @POST("PaymentService/GetMovements")
    Call<ResponseBody> getMovements();

    @POST("PaymentService/GetBilling")
    Call<ResponseBody> getFiscalData();

    /**
     * The read counterpart at getFiscalData sends no body. This write sends the whole
     * BodyFiscalData object as one serialized body.
     */
    @POST("PaymentService/RegisterUpdateBilling")
    Call<ResponseBody> setFiscalData(@Body BodyFiscalData code);

    @FormUrlEncoded
    @POST("PaymentService/MyCreditCard")
    Call<ResponseBody> setDefaultCreditCard(@Field("idCard") String cardId);

    @FormUrlEncoded
    @POST("PaymentService/DeleteCreditCard")
    Call<ResponseBody> deleteCreditCard(@Field("idCard") String cardId);

    /**
     * No card details are passed. The request is an empty POST, and whatever the server returns
     * comes back unparsed in the ResponseBody.
     */
    @POST("PaymentService/RegisterCreditCard")
    Call<ResponseBody> addCreditCard();

    @FormUrlEncoded
    @POST("NotificationService/GetConversation")
    Call<ResponseBody> conversationData(@Field("idNotificationOrigin") String id);

    @FormUrlEncoded
    @POST("NotificationService/ReplyMessage")
    Call<ResponseBody> replyMessage(@Field("idNotificationOrigin") String id, @Field("message") String message);

    /**
     * All three values are sent as form fields named idNotification, type and idAlertType. A null
     * alertType drops that key from the body entirely.
     */
    @FormUrlEncoded
    @POST("NotificationService/DeleteNotification")
    Call<ResponseBody> deleteNotif(@Field("idNotification") String id, @Field("type") String type, @Field("idAlertType") String alertType);

    /**
     * This sends the same idNotification and type keys as deleteNotif, but its third key is table
     * instead of idAlertType.
     */
    @FormUrlEncoded
    @POST("NotificationService/NotificationRead")
    Call<ResponseBody> notificationRead(@Field("idNotification") String id, @Field("type") String type, @Field("table") String table);

    @POST("NotificationService/GetNotificationsByUser")
    Call<ResponseBody> getNotificationList();

    @POST("ConfigurationService/StatusNotifications")
    Call<ResponseBody> getNotificationStatus();

    @FormUrlEncoded
    @POST("ConfigurationService/ChageStatusNotification")
    Call<ResponseBody> changeNotif(@Field("state") String state);

    /**
     * Coordinates are strings, so their formatting is fixed by the caller and sent verbatim after
     * form-encoding. For example, String.valueOf(40.4) becomes xCoordinate=40.4.
     */
    @FormUrlEncoded
    @POST("SiteService/GetSitesPremium")
    Call<ResponseBody> getSitesPremium(@Field("xCoordinate") String xCoordinate, @Field("yCoordinate") String yCoordinate);

    /**
     * getAreaPremium and getSites send the same BodyCoord type and differ only in path, so a
     * change to BodyCoord affects both requests.
     */
    @POST("SiteService/GetSitePremiumMaps")
    Call<ResponseBody> getAreaPremium(@Body BodyCoord code);

    @POST("SiteService/GetSites")
    Call<ResponseBody> getSites(@Body BodyCoord code);

    @POST("SiteService/GetOfferedSites")
    Call<ResponseBody> getOfferedSites();

    @POST("SiteService/GetRequestedSites")
    Call<ResponseBody> getRequestedSites();

    @FormUrlEncoded
    @POST("SiteService/DeleteOfferedSite")
    Call<ResponseBody> deleteOffered(@Field("idSitePremium") String id);

    @FormUrlEncoded
    @POST("SiteService/DeleteRequestedSite")
    Call<ResponseBody> deleteRequested(@Field("idSitePremiumSearch") String id);

    /**
     * The key sent is idSitePremiumSearch. This is the same key used by deleteRequested.
     */
    @FormUrlEncoded
    @POST("SiteService/InterestedOfferSite")
    Call<ResponseBody> interestOfferedSite(@Field("idSitePremiumSearch") String id);

    /**
     * The key sent is idSitePremium. This is the same key used by deleteOffered.
     */
    @FormUrlEncoded
    @POST("SiteService/InterestedSitePremium")
    Call<ResponseBody> interestRequestSite(@Field("idSitePremium") String id);

    /**
     * sellPremium and orderPremium share the BodyOrderSellPremium type. Only the path,
     * RegisterSitePremium or SearchSitePremium, tells the two requests apart.
     */
    @POST("SiteService/RegisterSitePremium")
    Call<ResponseBody> sellPremium(@Body BodyOrderSellPremium code);
    
    @POST("SiteService/SearchSitePremium")
    Call<ResponseBody> orderPremium(@Body BodyOrderSellPremium code);

    @POST("SiteService/GetChats")
    Call<ResponseBody> getChats();

    /**
     * Besides idChat, this sends typeSite, whereas the detail and exit chat calls below send only
     * idChat.
     */
    @FormUrlEncoded
    @POST("SiteService/DeleteChat")
    Call<ResponseBody> deleteChat(@Field("idChat") String id, @Field("typeSite") String type);

    @FormUrlEncoded
    @POST("SiteService/DetailChatSitePremium")
    Call<ResponseBody> chatRequestDetail(@Field("idChat") String id);

    @FormUrlEncoded
    @POST("SiteService/DetailChatOfferSite")
    Call<ResponseBody> chatOfferDetail(@Field("idChat") String id);

    @FormUrlEncoded
    @POST("SiteService/ExitChatSitePremium")
    Call<ResponseBody> exitChatRequested(@Field("idChat") String id);

    @FormUrlEncoded
    @POST("SiteService/ExitChatOfferSite")
    Call<ResponseBody> exitChatOffer(@Field("idChat") String id);

    @FormUrlEncoded
    @POST("SiteService/ParkingDetail")
    Call<ResponseBody> parkingDetail(@Field("idParking") String id);

    @FormUrlEncoded
    @POST("SiteService/PetrolStationDetail")
    Call<ResponseBody> getGasInfo(@Field("idPetrolStation") String id);

    /**
     * The default vehicle is set under the VehicleService prefix. Deleting, listing and
     * registering vehicles go to GloveBoxService.
     */
    @FormUrlEncoded
    @POST("VehicleService/MyDefaultVehicle")
    Call<ResponseBody> setDefaultVehicle(@Field("idVehicle") String id);

    @FormUrlEncoded
    @POST("GloveBoxService/DeleteVehicle")
    Call<ResponseBody> deleteVehicle(@Field("idVehicle") String id);

    @POST("GloveBoxService/GetVehicles")
    Call<ResponseBody> getUserVehicles();

    @POST("GloveBoxService/GetDataUser")
    Call<ResponseBody> getUserData();

    @POST("GloveBoxService/UpdateDataUser")
    Call<ResponseBody> updateMyData(@Body BodyUpdateMyData code);

    /**
     * park and unpark take different body types, BodyPark and BodyUnpark, and post to separate
     * VehicleService paths.
     */
    @POST("VehicleService/PositionVehicle")
    Call<ResponseBody> park(@Body BodyPark code);


    @POST("VehicleService/RemovePositionVehicle")
    Call<ResponseBody> unpark(@Body BodyUnpark code);

    /**
     * Both dimension and typeList are free strings. Any accepted values are defined by the server,
     * not checked here.
     */
    @FormUrlEncoded
    @POST("CampaignService/GetCampaigns")
    Call<ResponseBody> campaignList(@Field("dimension") String dimension, @Field("typeList") String typeList);

    @FormUrlEncoded
    @POST("CampaignService/GetPois")
    Call<ResponseBody> poisList(@Field("idCampaign") String id);

    /**
     * The only key sent is idVehicle, taken from the parameter id.
     */
    @FormUrlEncoded
    @POST("CampaignService/InterestWithPoi")
    Call<ResponseBody> interestPoi(@Field("idVehicle") String id);

    /**
     * addVehicle and updateVehicle serialize the same BodyAddUpdateVehicle type. Only the path,
     * RegisterVehicle or UpdateVehicle, selects which operation runs.
     */
    @POST("GloveBoxService/RegisterVehicle")
    Call<ResponseBody> addVehicle(@Body BodyAddUpdateVehicle code);

    @POST("GloveBoxService/UpdateVehicle")
    Call<ResponseBody> updateVehicle(@Body BodyAddUpdateVehicle code);

    /**
     * The parameters map by position to keys: id goes to typePetrolStation, id1 to typeDiscount
     * and id2 to discount. Swapping arguments silently swaps the fields.
     */
    @POST("ServicesService/UpdateDiscount")
    @FormUrlEncoded
    Call<ResponseBody> addDiscount(@Field("typePetrolStation") String id, @Field("typeDiscount") String id1, @Field("discount") String id2);

    /**
     * This removes by typePetrolStation only, the same key that addDiscount sends first.
     */
    @FormUrlEncoded
    @POST("ServicesService/DeleteDiscount")
    Call<ResponseBody> removeDiscount(@Field("typePetrolStation") String id);

    @POST("UserService/JourneyRegister")
    Call<ResponseBody> journey(@Body BodyJourney code);

    @POST("GloveBoxService/GetVersions")
    Call<ResponseBody> getVersions(@Body BodyGetVersion code);

    @POST("GloveBoxService/GetVehiclesInsurance")
    Call<ResponseBody> getUserInsurances();

    @FormUrlEncoded
    @POST("GloveBoxService/DeleteInsurance")
    Call<ResponseBody> deleteInsurance(@Field("idVehicle") String id);

    @POST("GloveBoxService/GetPowers")
    Call<ResponseBody> getPowers(@Body BodyGetPower code);

    @POST("GloveBoxService/RegisterUpdateInsurance")
    Call<ResponseBody> addInsurance(@Body BodyAddInsurance code);

    /**
     * This and the next several methods identify the target by a single idVehicle form field.
     */
    @FormUrlEncoded
    @POST("ServicesService/CheckUserWithPolicies")
    Call<ResponseBody> checkPolicies(@Field("idVehicle") String id);

    @FormUrlEncoded
    @POST("ServicesService/InfoCompareInsurance")
    Call<ResponseBody> infoCompareInsurance(@Field("idVehicle") String id);

    @POST("ServicesService/CompareInsurance")
    Call<ResponseBody> comparePolicies(@Body BodyComparatorPolicies code);

    @FormUrlEncoded
    @POST("ServicesService/GetPolicies")
    Call<ResponseBody> getPolicies(@Field("idVehicle") String id);

    @FormUrlEncoded
    @POST("ServicesService/GetPenalties")
    Call<ResponseBody> getPenalties(@Field("idVehicle") String id);

    /**
     * No vehicle is passed, unlike getPenalties above, which sends idVehicle.
     */
    @POST("ServicesService/CheckUserPenaltiesActive")
    Call<ResponseBody> checkPenalties();

    @POST("ServicesService/PenaltyPayment")
    Call<ResponseBody> penaltyPay(@Body BodyPenaltyPay code);

    /**
     * This sends the plate text and idFormat as two separate form fields.
     */
    @FormUrlEncoded
    @POST("ServicesService/ActivePenalties")
    Call<ResponseBody> activePenalties(@Field("idFormat") String idFormat, @Field("plate") String plate);

    @POST("ServicesService/ActiveWarranty")
    Call<ResponseBody> activeWarranty(@Body BodyActiveWarranty code);

    @POST("ServicesService/ActiveLegalAssistance")
    Call<ResponseBody> activeLegal(@Body BodyActiveLegal code);

    /**
     * Distance is a string, so the caller chooses its units and formatting before the call.
     */
    @FormUrlEncoded
    @POST("ServicesService/OfferRedeem")
    Call<ResponseBody> redeemOffer(@Field("idOffer") String id, @Field("distance") String distance);

    /**
     * Alongside the usual coordinate pair, this adds idSector as a third form field.
     */
    @FormUrlEncoded
    @POST("ServicesService/GetOffers")
    Call<ResponseBody> oportunistaList(@Field("xCoordinate") String xCoordinate, @Field("yCoordinate") String yCoordinate, @Field("idSector") String idSector);

    @POST("ServicesService/GetServices")
    Call<ResponseBody> getServices();

    @FormUrlEncoded
    @POST("ServicesService/OfferDetail")
    Call<ResponseBody> offerDetail(@Field("idOffer") String id);

    /**
     * getGarageNearby and getGarageList send identical coordinate fields and differ only in path.
     */
    @FormUrlEncoded
    @POST("ServicesService/ParkingNearBy")
    Call<ResponseBody> getGarageNearby(@Field("xCoordinate") String xCoordinate, @Field("yCoordinate") String yCoordinate);

    @FormUrlEncoded
    @POST("ServicesService/CompareParkingsGS")
    Call<ResponseBody> getGarageList(@Field("xCoordinate") String xCoordinate, @Field("yCoordinate") String yCoordinate);

    @POST("ServicesService/CompareParkings")
    Call<ResponseBody> compareParking(@Body BodyComparatorParking code);

    /**
     * Each comparator call sends its own body type to its own path, so the three are independent
     * of one another.
     */
    @POST("ServicesService/CompareITVs")
    Call<ResponseBody> compareItv(@Body BodyComparatorItv code);
    @POST("ServicesService/ComparePetrolStations")
    Call<ResponseBody> compareGas(@Body BodyComparatorGas code);

    @POST("ServicesService/GetNews")
    Call<ResponseBody> getNews();

    /**
     * Three keys are sent: idVehicle, idCard and code. The Java parameter named card becomes
     * idCard.
     */
    @FormUrlEncoded
    @POST("ServicesService/WarrantyContract")
    Call<ResponseBody> warrantyPay(@Field("idVehicle") String id, @Field("idCard") String card, @Field("code") String code);

    @POST("ServicesService/InfoWarrantyForm")
    Call<ResponseBody> getWarrantyFormInfo();

    @POST("ServicesService/WarrantySendForm")
    Call<ResponseBody> registerWarrantyForm(@Body BodyRegisterWarrantyForm code);

    @FormUrlEncoded
    @POST("ServicesService/WarrantyGetContract")
    Call<ResponseBody> getWarranty(@Field("idVehicle") String id);

    @FormUrlEncoded
    @POST("ServicesService/InfoLegalAssistance")
    Call<ResponseBody> getLegalInfo(@Field("idVehicle") String id);

    @FormUrlEncoded
    @POST("ServicesService/InfoWarranty")
    Call<ResponseBody> getWarrantyInfo(@Field("idVehicle") String id);

    /**
     * This sends phone together with idVehicle, while help further down sends phone alone.
     */
    @FormUrlEncoded
    @POST("ServicesService/LegalAssistanceContract")
    Call<ResponseBody> legalPayment(@Field("idVehicle") String id, @Field("phone") String phone);

    @POST("ServicesService/LegalAssistanceGetPolicy")
    Call<ResponseBody> getLegalDetail();

    @POST("PointsService/GetLevel")
    Call<ResponseBody> getLevel();

    @POST("PointsService/Share")
    Call<ResponseBody> share();

    @FormUrlEncoded
    @POST("UserService/RegisterByFriend")
    Call<ResponseBody> regFriend(@Field("friendAlias") String alias);

    @FormUrlEncoded
    @POST("PointsService/Ranking")
    Call<ResponseBody> ranking(@Field("type") String type);

    /**
     * occupySite and consultRoute send the same three keys, xCoordinate, yCoordinate and idSite,
     * to different SiteService paths.
     */
    @FormUrlEncoded
    @POST("SiteService/OccupySite")
    Call<ResponseBody> occupySite(@Field("xCoordinate") String xCoordinate, @Field("yCoordinate") String yCoordinate, @Field("idSite") String id);

    @FormUrlEncoded
    @POST("SiteService/ConsultRoute")
    Call<ResponseBody> consultRoute(@Field("xCoordinate") String xCoordinate, @Field("yCoordinate") String yCoordinate, @Field("idSite") String id);

    @POST("CampaignService/RedeemCode")
    Call<ResponseBody> redeemCode(@Body BodyRedeem code);

    @FormUrlEncoded
    @POST("ServicesService/SolicitudeHelp")
    Call<ResponseBody> help(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("UserService/InfoBlueTooth")
    Call<ResponseBody> registerBluetooth(@Field("bluetooth") String code);

    /**
     * The bluetooth value goes under the same key used by registerBluetooth, here together with a
     * coordinate pair.
     */
    @FormUrlEncoded
    @POST("SiteService/AutoRegisterSite")
    Call<ResponseBody> autoRegisterSite(@Field("xCoordinate") String x, @Field("yCoordinate") String y, @Field("bluetooth") String id);

    @POST("ServicesService/CheckForPayment")
    Call<ResponseBody> checkPayGarage();

    @POST("ServicesService/CheckReserve")
    Call<ResponseBody> checkReserveGarage();

    @POST("ServicesService/GetLinkComparator")
    Call<ResponseBody> comparatorLoan();

    @POST("ServicesService/PulseAppraiser")
    Call<ResponseBody> appRaiser();

    /**
     * The date is passed as a preformatted string. Any format the server expects must be applied
     * by the caller.
     */
    @FormUrlEncoded
    @POST("ServicesService/ExitGS")
    Call<ResponseBody> parkingExit(@Field("date") String date);

    @FormUrlEncoded
    @POST("ServicesService/ReserveGS")
    Call<ResponseBody> parkingPay(@Field("idParking") String id);

    @POST("ServicesService/UserDataGS")
    Call<ResponseBody> getGarageUserData();

    @POST("SiteService/WazyRoutesAvailable")
    Call<ResponseBody> checkRoutes();

    @POST("ServicesService/UpdateUserDataGS")
    Call<ResponseBody> updateUserGarage(@Body BodyUpdateUserGarage code);

    @FormUrlEncoded
    @POST("ServicesService/GetITVs")
    Call<ResponseBody> getItvList(@Field("xCoordinate") String x, @Field("yCoordinate") String y);

    @FormUrlEncoded
    @POST("ServicesService/ITVDetail")
    Call<ResponseBody> itvDetail(@Field("idITV") String id);

    @POST("ServicesService/ITVPayment")
    Call<ResponseBody> itvPayment(@Body BodyITVPayment code);

    /**
     * The discount code travels inside a BodyCheckCode object rather than as a form field.
     */
    @POST("ServicesService/CheckCodeDiscount")
    Call<ResponseBody> checkCode(@Body BodyCheckCode code);

    @POST("ServicesService/CheckWhichPoints")
    Call<ResponseBody> checkWhichPoints();

    /**
     * Fuel payment is posted under PaymentService, although the other petrol-station calls use
     * ServicesService.
     */
    @POST("PaymentService/FuelPayment")
    Call<ResponseBody> gasPay(@Body BodyGasPay code);

    @POST("ServicesService/CallBackPolicies")
    Call<ResponseBody> callBackPolicies(@Body BodyCallbackPolicies code);

    @FormUrlEncoded
    @POST("AlertService/DetailAlert")
    Call<ResponseBody> alertDetail(@Field("idAlert") String id);

    /**
     * An alert is created by sending a BodyCreateAlert object, but its detail is fetched by
     * idAlert as a form field at alertDetail.
     */
    @POST("AlertService/SendAlert")
    Call<ResponseBody> createAlert(@Body BodyCreateAlert code);

    @POST("TestDrivesService/GetVehiclesTest")
    Call<ResponseBody> getVehiclesTest();

    /**
     * Registration sends a BodyRegisterTestDrive object. The list of available vehicles comes from
     * getVehiclesTest above, which takes no arguments.
     */
    @POST("TestDrivesService/RegisterTestDrive")
    Call<ResponseBody> registerTestDrive(@Body BodyRegisterTestDrive code);
}
