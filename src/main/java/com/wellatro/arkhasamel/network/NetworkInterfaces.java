/*
 * Declares the Retrofit endpoints of the app's server and of the SMS gateway. Every server method
 * takes the language as its first path segment, which Repository fills in, and returns a
 * ServerHandler.MyCall of a ServerResponse typed to the expected payload. sendSms alone returns a
 * plain Retrofit Call and has no language segment, because it is bound to the SMS base URL. Gson
 * turns HashMap and model bodies into JSON objects. The multipart methods instead send each map
 * entry as a part named by its key.
 */
package com.wellatro.arkhasamel.network;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetworkInterfaces {

    @GET("{lang}/allCountries")
    ServerHandler.MyCall<ServerResponse<List<CountryModel>>>getCountries(@Path("lang")String lang);

    /**
     * The body carries the country id under country_id, and the reply reuses CountryModel for the
     * cities.
     */
    @POST("{lang}/city")
    ServerHandler.MyCall<ServerResponse<List<CountryModel>>>GetCities(@Path("lang")String lang, @Body HashMap<String,Object>map);


    @POST("{lang}/register-mobile")
    ServerHandler.MyCall<ServerResponse<List<Object>>>CheckPhoneExist(@Path("lang")String lang, @Body HashMap<String,Object>map);

    @POST("{lang}/contact_us")
    ServerHandler.MyCall<ServerResponse<List<Object>>>ContactUs(@Path("lang")String lang, @Body HashMap<String,Object>map);

    @GET("{lang}/terms_and_conditions")
    ServerHandler.MyCall<ServerResponse<TermsModel>>termsAndConditions(@Path("lang")String lang);

    @GET("{lang}/about_us")
    ServerHandler.MyCall<ServerResponse<TermsModel>>aboutUs(@Path("lang")String lang);


    @POST("{lang}/register")
    ServerHandler.MyCall<ServerResponse<List<UserModel>>>register(@Path("lang")String lang, @Body BodyRegisterationModel body);

    @POST("{lang}/login")
    ServerHandler.MyCall<ServerResponse<List<UserModel>>>Login(@Path("lang")String lang, @Body BodyLoginModel body);

    /**
     * The password reset takes three calls in order: checkEmailExist sends the email,
     * confirmResetCode sends it with reset_code, and resetPassword sends it with the new password
     * twice.
     */
    @POST("{lang}/forgetPassword")
    ServerHandler.MyCall<ServerResponse<Object>>checkEmailExist(@Path("lang")String lang, @Body HashMap<String,Object>map);

    @POST("{lang}/confirmResetCode")
    ServerHandler.MyCall<ServerResponse<Object>>confirmResetCode(@Path("lang")String lang, @Body HashMap<String,Object>map);

    @POST("{lang}/resetPassword")
    ServerHandler.MyCall<ServerResponse<Object>>resetPassword(@Path("lang")String lang, @Body HashMap<String,Object>map);


    @GET("{lang}/profile")
    ServerHandler.MyCall<ServerResponse<List<UserModel>>>getProfileInfo(@Path("lang")String lang);

    @GET("{lang}/list-notifications")
    ServerHandler.MyCall<ServerResponse<List<NotificationModel>>>getNotification(@Path("lang")String lang);

    @POST("{lang}/changePassword")
    ServerHandler.MyCall<ServerResponse<Object>>changePassword(@Path("lang")String lang, @Body HashMap<String,Object>map);


    /**
     * Unlike the other JSON bodies, this map is typed String to String; Repository puts the device
     * token in it.
     */
    @POST("{lang}/logout")
    ServerHandler.MyCall<ServerResponse<List<Object>>>logout(@Path("lang")String lang, @Body HashMap<String,String>map);


    /**
     * The int is the whole request body, so Gson writes a bare JSON number, not an object.
     */
    @POST("{lang}/my_orders")
    ServerHandler.MyCall<ServerResponse<List<OrderModel>>>getUserOrders(@Path("lang")String lang, @Body int userId);

    /**
     * Uses the same bare-number body as getUserOrders.
     */
    @POST("{lang}/professional_offers_price")
    ServerHandler.MyCall<ServerResponse<List<OfferModel>>>getProfessionOffers(@Path("lang")String lang, @Body int userId);

    /**
     * Path ints are written as decimal text: orderId 42 gives {lang}/my_order_details/42.
     */
    @GET("{lang}/my_order_details/{orderId}")
    ServerHandler.MyCall<ServerResponse<OrderDetailsModel>>getOrderDetails(@Path("lang")String lang, @Path("orderId")int orderId);


    @POST("{lang}/delete_order/{order_id}")
    ServerHandler.MyCall<ServerResponse<List<Object>>>deleteOrder(@Path("lang")String lang, @Path("order_id")int orderId);

    @POST("{lang}/delete_Notifications/{id}")
    ServerHandler.MyCall<ServerResponse<List<Object>>>deleteNotification(@Path("lang")String lang, @Path("id")int id);


    @GET("{lang}/packages")
    ServerHandler.MyCall<ServerResponse<List<ProfessionCountModel>>>getProfessionCountList(@Path("lang")String lang);


    @GET("{lang}/order")
    ServerHandler.MyCall<ServerResponse<List<CountryModel>>>getUserCities(@Path("lang")String lang);

    /**
     * The caller's argument fills the segment directly, not the stored setting.
     */
    @GET("{lang}/getLanguage")
    ServerHandler.MyCall<ServerResponse<List<Object>>>changeLanguage(@Path("lang")String lang);



    /**
     * A POST with no body parameter; only the language segment is sent.
     */
    @POST("{lang}/jobs")
    ServerHandler.MyCall<ServerResponse<List<ProfessionJobsModel>>> GetProfessionJobsList(@Path("lang") String lang);

    /**
     * Each PartMap entry becomes one multipart part named by its map key, so the caller chooses
     * the field names and content types.
     */
    @Multipart
    @POST("{lang}/order_post")
    ServerHandler.MyCall<ServerResponse<Object>>createRequest(@Path("lang")String lang, @PartMap Map<String, RequestBody> body);

    /**
     * Takes the same part map as createRequest, with the order id added to the path.
     */
    @Multipart
    @POST("{lang}/edit_order/{orderId}")
    ServerHandler.MyCall<ServerResponse<Object>>editRequest(@Path("lang")String lang,@Path("orderId") int orderId, @PartMap Map<String, RequestBody> body);

    @GET("{lang}/professional_offers_price_details/{offer_id}")
    ServerHandler.MyCall<ServerResponse<List<OfferDetailsModel>>>offerDetails(@Path("lang")String lang, @Path("offer_id")int offerId);

    @POST("{lang}/accept_professional_offers_price/{offer_id}")
    ServerHandler.MyCall<ServerResponse<Object>>acceptOffer(@Path("lang")String lang, @Path("offer_id")int offerId);

    @POST("{lang}/delete_professional_offers_price/{offer_id}")
    ServerHandler.MyCall<ServerResponse<List<Object>>>refuseOffer(@Path("lang")String lang, @Path("offer_id")int offerId);

    /**
     * The body keys are rate and comment, set in Repository.
     */
    @POST("{lang}/rate_professional_user/{order_id}")
    ServerHandler.MyCall<ServerResponse<List<Object>>>ratingProfession(@Path("lang")String lang, @Path("order_id")int orderId, @Body HashMap<String,Object>map);

    /**
     * Repository always sends page 1 in the body, so only the first page is requested.
     */
    @POST("{lang}/professional_user_rates/{user_id}")
    ServerHandler.MyCall<ServerResponse<List<RatesModel>>>getProfessionRates(@Path("lang")String lang, @Path("user_id")int userId, @Body HashMap<String,Object>map);


    @Multipart
    @POST("{lang}/edit_profile")
    ServerHandler.MyCall<ServerResponse<List<Object>>> editProfile(@Path("lang") String lang, @PartMap Map<String, RequestBody> body);

    /* ========================================== SMS Api ==========================================*/

    @GET("api.php?send_sms&")
    Call<Object>sendSms(@Query("username") String username,@Query("password") String password,@Query("numbers") String numbers, @Query("message") String message,@Query("sender") String sender);



}
