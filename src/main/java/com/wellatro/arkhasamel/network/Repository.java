/*
 * Static entry point that the rest of the app uses to build server requests. Every server method
 * creates a PrefManger over App.getContext() to read the stored language. It then packs its
 * arguments into a HashMap, or passes a model or part map through unchanged. It returns the call
 * from the shared NetworkInterfaces proxy without sending it, leaving the caller to decide when to
 * run it. changeLanguage is the one server call that takes its language from the argument, and
 * sendSms goes through its own client built by ApiClientForSms.
 */
package com.wellatro.arkhasamel.network;

import com.wellatro.arkhasamel.App;
import com.wellatro.arkhasamel.locadDb.PrefManger;
import com.wellatro.arkhasamel.models.body.BodyLoginModel;
import com.wellatro.arkhasamel.models.body.BodyRegisterationModel;
import com.wellatro.arkhasamel.models.models.CountryModel;
import com.wellatro.arkhasamel.models.models.NotificationModel;
import com.wellatro.arkhasamel.models.models.OfferDetailsModel;
import com.wellatro.arkhasamel.models.models.OfferModel;
import com.wellatro.arkhasamel.models.models.OrderDetailsModel;
import com.wellatro.arkhasamel.models.models.OrderModel;
import com.wellatro.arkhasamel.models.models.ProfessionCountModel;
import com.wellatro.arkhasamel.models.models.ProfessionJobsModel;
import com.wellatro.arkhasamel.models.models.RatesModel;
import com.wellatro.arkhasamel.models.models.TermsModel;
import com.wellatro.arkhasamel.models.models.UserModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;
import com.wellatro.arkhasamel.network.ServerHandler.MyCall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;

public class Repository {

    /**
     * Created once, when the class is first used, from ApiClient's Retrofit, so the client in
     * place at that moment serves every later server call.
     */
    private static NetworkInterfaces serviceApiInterface = ApiClient.getClient().create(NetworkInterfaces.class);


    /**
     * Builds a new SMS Retrofit on each call. Here message comes first in the parameters, but
     * mobileNumber is passed as the numbers query value and message as message, with fixed account
     * and sender values.
     */
    public static Call<Object> sendSms(String message,String mobileNumber){
        NetworkInterfaces smsApiInterface = ApiClientForSms.getClient().create(NetworkInterfaces.class);
        return smsApiInterface.sendSms("SMS_USERNAME","SMS_PASSWORD",mobileNumber,message,"ARKSAMEL");
    }
    public static MyCall<ServerResponse<List<CountryModel>>> getCountries() {
        // Reading the language at each call, not once at class load, lets a language changed
        // through PrefManger apply to the next request. Every server method below repeats this
        // pattern.
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getCountries(prefManger.getSettingLanguage());
    }
    public static MyCall<ServerResponse<List<Object>>> logout() {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,String>map=new HashMap<>();
        // The device token comes from PrefManger, and if none was ever stored, its built-in
        // default is sent instead.
        map.put("device_token",prefManger.getFireBaseToken());
        return serviceApiInterface.logout(prefManger.getSettingLanguage(),map);
    }
    public static MyCall<ServerResponse<List<Object>>> deleteNotification(int id) {
        PrefManger prefManger = new PrefManger(App.getContext());
        // The notification id goes in the path; no body is sent.
        return serviceApiInterface.deleteNotification(prefManger.getSettingLanguage(),id);
    }


    public static MyCall<ServerResponse<List<CountryModel>>> getUserCities() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getUserCities(prefManger.getSettingLanguage());
    }

    public static MyCall<ServerResponse<List<CountryModel>>> GetCities(int id) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        // The id is boxed to Integer, so Gson writes it as a JSON number: id 5 gives
        // {"country_id":5}.
        map.put("country_id",id);
        return serviceApiInterface.GetCities(prefManger.getSettingLanguage(),map);
    }


    public static MyCall<ServerResponse<List<Object>>> checkPhoneExist(String phoneNumber) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        map.put("phone_number",phoneNumber);
        return serviceApiInterface.CheckPhoneExist(prefManger.getSettingLanguage(),map);
    }

    public static MyCall<ServerResponse<Object>> checkEmailExist(String email) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        map.put("email",email);
        return serviceApiInterface.checkEmailExist(prefManger.getSettingLanguage(),map);
    }

    /**
     * Second step of the reset flow after checkEmailExist; both values go in one JSON object,
     * under email and reset_code.
     */
    public static MyCall<ServerResponse<Object>> confirmResetCode(String email, String resetCode) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        map.put("email",email);
        map.put("reset_code",resetCode);
        return serviceApiInterface.confirmResetCode(prefManger.getSettingLanguage(),map);
    }

    /**
     * Final reset step. password and password_confirmation are sent as given, with no local check
     * that they match.
     */
    public static MyCall<ServerResponse<Object>> resetPassword(String email,String password ,String password_confirmation) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        map.put("email",email);
        map.put("password",password);
        map.put("password_confirmation",password_confirmation);
        return serviceApiInterface.resetPassword(prefManger.getSettingLanguage(),map);
    }

    public static MyCall<ServerResponse<List<UserModel>>> register(BodyRegisterationModel bodyRegisterationModel) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.register(prefManger.getSettingLanguage(),bodyRegisterationModel);
    }
    /**
     * Login and register reply with a list of UserModel, and this method stores nothing; the
     * caller keeps the user and token, for example through PrefManger.saveUserData.
     */
    public static MyCall<ServerResponse<List<UserModel>>> Login(BodyLoginModel bodyLoginModel) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.Login(prefManger.getSettingLanguage(),bodyLoginModel);
    }
    public static MyCall<ServerResponse<List<UserModel>>> getProfileInfo() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getProfileInfo(prefManger.getSettingLanguage());
    }


    /**
     * All four values are sent as strings, under name, email, phone_number and message.
     */
    public static MyCall<ServerResponse<List<Object>>> ContactUs(String name,String email, String phoneNumber, String message) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String ,Object>map=new HashMap<>();
        map.put("name",name);
        map.put("email",email);
        map.put("phone_number",phoneNumber);
        map.put("message",message);
        return serviceApiInterface.ContactUs(prefManger.getSettingLanguage(),map);
    }



    public static MyCall<ServerResponse<List<ProfessionCountModel>>> getProfessionCountList() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getProfessionCountList(prefManger.getSettingLanguage());
    }
    public static MyCall<ServerResponse<List<ProfessionJobsModel>>> getProfessionJobsList() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.GetProfessionJobsList(prefManger.getSettingLanguage());
    }
    /**
     * The id goes as a bare JSON number body: userId 7 sends just 7.
     */
    public static MyCall<ServerResponse<List<OrderModel>>> getUserOrders(int userId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getUserOrders(prefManger.getSettingLanguage(),userId);
    }
    public static MyCall<ServerResponse<List<OfferModel>>> getProfessionOffers(int userId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getProfessionOffers(prefManger.getSettingLanguage(),userId);
    }

    /**
     * The order id becomes part of the path rather than the body.
     */
    public static MyCall<ServerResponse<OrderDetailsModel>> getOrderDetails(int orderId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getOrderDetails(prefManger.getSettingLanguage(),orderId);
    }

    public static MyCall<ServerResponse<List<Object>>> deleteOrder(int orderId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.deleteOrder(prefManger.getSettingLanguage(),orderId);
    }

    public static MyCall<ServerResponse<TermsModel>> termsAndConditions() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.termsAndConditions(prefManger.getSettingLanguage());
    }

    public static MyCall<ServerResponse<TermsModel>> aboutUs() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.aboutUs(prefManger.getSettingLanguage());
    }

    /**
     * Sends current_password, new_password and password_confirmation, with no local check that the
     * two new values match.
     */
    public static MyCall<ServerResponse<Object>> changePassword(String currentPassword,String newPassword ,String passwordConfirmation) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        map.put("current_password",currentPassword);
        map.put("new_password",newPassword);
        map.put("password_confirmation",passwordConfirmation);
        return serviceApiInterface.changePassword(prefManger.getSettingLanguage(),map);
    }
    /**
     * The part map passes through untouched, so its keys and RequestBody contents must already
     * match the server's form fields.
     */
    public static MyCall<ServerResponse<Object>> createRequest(Map<String, RequestBody> map) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.createRequest(prefManger.getSettingLanguage(),map);
    }
    /**
     * Follows the same part map rules as createRequest, with orderId placed in the path.
     */
    public static MyCall<ServerResponse<Object>> editRequest(int orderId,Map<String, RequestBody> map) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.editRequest(prefManger.getSettingLanguage(),orderId,map);
    }
    public static MyCall<ServerResponse<List<NotificationModel>>> getNotification() {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.getNotification(prefManger.getSettingLanguage());
    }

    public static MyCall<ServerResponse<List<OfferDetailsModel>>> offerDetails(int offerId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.offerDetails(prefManger.getSettingLanguage(),offerId);
    }
    /**
     * Accept and refuse differ only in their endpoint: both put the offer id in the path and send
     * no body.
     */
    public static MyCall<ServerResponse<Object>> acceptOffer(int offerId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.acceptOffer(prefManger.getSettingLanguage(),offerId);
    }

    public static MyCall<ServerResponse<List<Object>>> refuseOffer(int offerId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.refuseOffer(prefManger.getSettingLanguage(),offerId);
    }

    /**
     * rate stays an int and des is sent under comment: rate 4 with des ok gives
     * {"rate":4,"comment":"ok"}.
     */
    public static MyCall<ServerResponse<List<Object>>> ratingProfession(int orderId,int rate,String des) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        map.put("rate",rate);
        map.put("comment",des);
        return serviceApiInterface.ratingProfession(prefManger.getSettingLanguage(),orderId,map);
    }

    public static MyCall<ServerResponse<List<RatesModel>>> getProfessionRates(int userId) {
        PrefManger prefManger = new PrefManger(App.getContext());
        HashMap<String,Object>map=new HashMap<>();
        // Always asks for the first page; no parameter can request later ones.
        map.put("page",1);
        return serviceApiInterface.getProfessionRates(prefManger.getSettingLanguage(),userId,map);
    }

    /**
     * Multipart like createRequest; the reply payload is typed only as a list of Object.
     */
    public static MyCall<ServerResponse<List<Object>>> editProfile(Map<String, RequestBody> body) {
        PrefManger prefManger = new PrefManger(App.getContext());
        return serviceApiInterface.editProfile(prefManger.getSettingLanguage(),body);
    }
    /**
     * Skips PrefManger: the argument, not the stored setting, fills the language segment, so this
     * call can run before the new language is saved.
     */
    public static MyCall<ServerResponse<List<Object>>> changeLanguage(String language) {
        return serviceApiInterface.changeLanguage(language);
    }
}
