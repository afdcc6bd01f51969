/*
 * Declares the driver app's server routes as a Retrofit interface, which becomes callable through
 * create on the Retrofit instance from ApiClient.getClient or buildClient. A method only builds a
 * Call: nothing is sent until the caller runs execute or enqueue. A Call runs once, so a retry
 * needs clone. Most routes are POSTs with a prepared JSON RequestBody, two take a map that Gson
 * serializes, five are multipart uploads, and three are GETs with query maps. Relative paths
 * resolve against the client's base URL, so switching clients moves every route together.
 */
package app.data;

import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.driver.models.responsemodels.BankDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.CardsResponse;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.driver.models.responsemodels.ETAResponse;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.GenerateFirebaseTokenResponse;
import com.jalnoria.eber.driver.models.responsemodels.HeatMapResponse;
import com.jalnoria.eber.driver.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.LanguageResponse;
import com.jalnoria.eber.driver.models.responsemodels.PaymentResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripStatusResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.responsemodels.TypesResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehicleDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehicleDocumentResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehiclesResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.models.responsemodels.WalletHistoryResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Each path string must match the server route name exactly, including spellings such as
 * "providerslogin" and "get_provider_referal_credit". A Java method can be renamed freely, but its
 * path cannot. Most methods take the RequestBody built by ApiClient.toJsonBody.
 */
public interface ProviderApi {

    /**
     * This is the only POST here with no parameter, so the request has no body. Retrofit then
     * sends the Content-Type value as an ordinary header.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_country_city_list")
    Call<CountriesResponse> getCountries();

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("providerlogout")
    Call<IsSuccessResponse> logout(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("forgotpassword")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody jsonObject);

    /**
     * login returns ProviderDataResponse, the same model that register and updateProviderDetail
     * return, so one handler can read the provider from all three.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("providerslogin")
    Call<ProviderDataResponse> login(@Body RequestBody jsonObject);


    /**
     * verifyAccount returns its own VerificationResponse model rather than the IsSuccessResponse
     * that logout and forgotPassword return.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("verification")
    Call<VerificationResponse> verifyAccount(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getproviderdocument")
    Call<DocumentResponse> getDocuments(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getlanguages")
    Call<LanguageResponse> getLanguages(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_setting_detail")
    Call<SettingsDetailsResponse> getSettingsDetail(@Body RequestBody jsonObject);

    /**
     * getTripStatus and setTripStatus both answer with TripStatusResponse, so reading the state
     * and changing it yield the same model.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("providergettripstatus")
    Call<TripStatusResponse> getTripStatus(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_detail")
    Call<ProviderDetailResponse> getProviderDetail(@Body RequestBody jsonObject);


    /**
     * payStripeIntent, failStripeIntent and payPayment all answer with PaymentResponse.
     * getStripePaymentIntent is a separate route and answers with CardsResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("pay_stripe_intent_payment")
    Call<PaymentResponse> payStripeIntent(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("update_provider_setting")
    Call<IsSuccessResponse> updateSettings(@Body RequestBody jsonObject);


    /**
     * The history list, one trip's detail in getTripDetail and its invoice in getInvoice use
     * separate routes and models, even though all three take a JSON body.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("providerhistory")
    Call<TripHistoryResponse> getTripHistory(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getproviderinvoice")
    Call<InvoiceResponse> getInvoice(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_vehicle_list")
    Call<VehiclesResponse> getVehicleList(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_vehicle_detail")
    Call<VehicleDetailResponse> getVehicleDetail(@Body RequestBody jsonObject);

    /**
     * changeVehicle and updateProviderType answer with IsSuccessResponse, not with a vehicle model
     * like the ones getVehicleList and getVehicleDetail return.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("change_current_vehicle")
    Call<IsSuccessResponse> changeVehicle(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("providerupdatetype")
    Call<IsSuccessResponse> updateProviderType(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("tripcancelbyprovider")
    Call<IsSuccessResponse> cancelTrip(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("check_destination")
    Call<IsSuccessResponse> checkDestination(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("togglestate")
    Call<IsSuccessResponse> toggleState(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("respondstrip")
    Call<IsSuccessResponse> respondToTrip(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("settripstatus")
    Call<TripStatusResponse> setTripStatus(@Body RequestBody jsonObject);

    /**
     * getGoogleMapPath reads a stored path into TripPathResponse and setGoogleMapPath sends one
     * back. Both go through JSON POST bodies on the app's own routes, not through the api/ GET
     * routes below.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getgooglemappath")
    Call<TripPathResponse> getGoogleMapPath(@Body RequestBody jsonObject);


    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("setgooglemappath")
    Call<IsSuccessResponse> setGoogleMapPath(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("providertripdetail")
    Call<TripHistoryDetailResponse> getTripDetail(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("gettrips")
    Call<TripsResponse> getTrips(@Body RequestBody jsonObject);


    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("completetrip")
    Call<IsSuccessResponse> completeTrip(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("providergiverating")
    Call<IsSuccessResponse> giveRating(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("provider_submit_invoice")
    Call<IsSuccessResponse> submitInvoice(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("fail_stripe_intent_payment")
    Call<PaymentResponse> failStripeIntent(@Body RequestBody jsonObject);

    /**
     * Daily and weekly earnings share EarningResponse, so one parser serves both. Only the route
     * differs.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_daily_earning_detail")
    Call<EarningResponse> getDailyEarning(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_weekly_earning_detail")
    Call<EarningResponse> getWeeklyEarning(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("pay_payment")
    Call<PaymentResponse> payPayment(@Body RequestBody jsonObject);

    /**
     * The fare estimate comes back as ETAResponse, the only use of that model here.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getfareestimate")
    Call<ETAResponse> getFareEstimate(@Body RequestBody jsonObject);

    @Multipart
    @POST("providerregister")
    Call<ProviderDataResponse> register(@Part MultipartBody.Part file,
                                       @PartMap Map<String, RequestBody> map);
    /**
     * This uses the same multipart layout as register, with the file part first and the text
     * fields in the map, and answers with the same ProviderDataResponse.
     */
    @Multipart
    @POST("providerupdatedetail")
    Call<ProviderDataResponse> updateProviderDetail(@Part MultipartBody.Part file,
                                                   @PartMap Map<String, RequestBody> map);
    /**
     * uploadDocument returns the Document model directly, while uploadVehicleDocument returns
     * VehicleDocumentResponse. Both put the file part before the map.
     */
    @Multipart
    @POST("uploaddocument")
    Call<Document> uploadDocument(@Part MultipartBody.Part file,
                                 @PartMap Map<String, RequestBody> map);
    @Multipart
    @POST("upload_vehicle_document")
    Call<VehicleDocumentResponse> uploadVehicleDocument(@Part MultipartBody.Part file,
                                                       @PartMap Map<String, RequestBody> map);

    /**
     * The device token travels in an ordinary JSON body, and the result is only the
     * IsSuccessResponse model.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("updateproviderdevicetoken")
    Call<IsSuccessResponse> updateDeviceToken(@Body RequestBody jsonObject);

    /**
     * Applying a referral code and reading referral credit both answer with IsSuccessResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("apply_provider_referral_code")
    Call<IsSuccessResponse> applyReferralCode(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_referal_credit")
    Call<IsSuccessResponse> getReferralCredit(@Body RequestBody jsonObject);

    /**
     * These three are the only paths under "api/" and the only methods that take a Map<String,
     * String> instead of a body. They return ResponseBody instead of a response model.
     */
    @GET("api/directions/json")
    Call<ResponseBody> getDirections(@QueryMap Map<String, String> options);

    /**
     * Retrofit URL-encodes each key and value of the query map and throws if the map, a key or a
     * value is null. This holds for all three GET methods.
     */
    @GET("api/distancematrix/json")
    Call<ResponseBody> getDistanceMatrix(@QueryMap Map<String, String> options);

    /**
     * The caller must read and close the returned ResponseBody, as with the other two GETs, and it
     * can be read only once.
     */
    @GET("api/geocode/json")
    Call<ResponseBody> geocode(@QueryMap Map<String, String> options);

    /**
     * Adding to the wallet answers with AddWalletResponse, and the history below comes back as
     * WalletHistoryResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("add_wallet_amount")
    Call<AddWalletResponse> addWalletAmount(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_wallet_history")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("delete_card")
    Call<IsSuccessResponse> deleteCard(@Body RequestBody jsonObject);

    /**
     * addCard answers only with IsSuccessResponse. The stored cards come from getCards as
     * CardsResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("addcard")
    Call<IsSuccessResponse> addCard(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("cards")
    Call<CardsResponse> getCards(@Body RequestBody jsonObject);
    /**
     * The voice call request is an ordinary JSON POST with an IsSuccessResponse result.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("twilio_voice_call")
    Call<IsSuccessResponse> makeVoiceCall(@Body RequestBody jsonObject);


    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("card_selection")
    Call<IsSuccessResponse> selectCard(@Body RequestBody jsonObject);

    /**
     * Takes a HashMap instead of a RequestBody from toJsonBody, unlike the other JSON endpoints.
     * getStripeAddCardIntent does the same, so callers of these two pass the map and not a
     * JSONObject.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("send_paystack_required_detail")
    Call<CardsResponse> sendPaystackDetail(@Body HashMap<String, Object> request);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("delete_provider")
    Call<IsSuccessResponse> deleteProvider(@Body RequestBody jsonObject);

    /**
     * addVehicle answers with VehicleDetailResponse, the model that getVehicleDetail returns,
     * while updateVehicleDetail answers only with IsSuccessResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("provider_add_vehicle")
    Call<VehicleDetailResponse> addVehicle(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("provider_update_vehicle_detail")
    Call<IsSuccessResponse> updateVehicleDetail(@Body RequestBody jsonObject);



    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("typelist_selectedcountrycity")
    Call<TypesResponse> getTypes(@Body RequestBody jsonObject);


    /**
     * createTrip sends a JSON body and gets back IsSuccessResponse, not a trip model like
     * TripsResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("provider_createtrip")
    Call<IsSuccessResponse> createTrip(@Body RequestBody jsonObject);


    /**
     * The token request is a JSON POST answered by GenerateFirebaseTokenResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("generate_firebase_access_token")
    Call<GenerateFirebaseTokenResponse> generateFirebaseToken(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_stripe_payment_intent")
    Call<CardsResponse> getStripePaymentIntent(@Body RequestBody jsonObject);

    /**
     * Gson serializes this map by each value's runtime type: an Integer 5 is written as 5, a
     * Double 5 as 5.0, and a nested Map as a JSON object.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_stripe_add_card_intent")
    Call<CardsResponse> getStripeAddCardIntent(@Body HashMap<String,Object> request);

    /**
     * The heat map request is a JSON body answered by HeatMapResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("provider_heat_map")
    Call<HeatMapResponse> getHeatMap(@Body RequestBody jsonObject);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_bank_detail")
    Call<BankDetailResponse> getBankDetail(@Body RequestBody jsonObject);

    /**
     * Unlike the other multipart methods, the field map comes first and three file parts follow.
     * Retrofit writes the parts in parameter order and skips any null file part. If all three
     * files are null and the map is empty, OkHttp throws because a multipart body needs at least
     * one part.
     */
    @Multipart
    @POST("add_bank_detail")
    Call<IsSuccessResponse> addBankDetail(@PartMap Map<String, RequestBody> map,
                                         @Part MultipartBody.Part accountHolderSignature,
                                         @Part MultipartBody.Part accountHolderId,
                                         @Part MultipartBody.Part companyDocument
                                         );

    /**
     * Deleting bank details takes a plain JSON body, unlike the multipart addBankDetail.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("delete_bank_detail")
    Call<IsSuccessResponse> deleteBankDetail(@Body RequestBody jsonObject);
}
