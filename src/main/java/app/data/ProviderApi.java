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

import hr.c0_2;
import hr.e0_2;
import hr.y_2;

import hw.a_2;
import hw.f_2;
import hw.k_2;
import hw.l_2;
import hw.o_2;
import hw.q_2;
import hw.r_2;
import hw.u_2;

import java.util.HashMap;
import java.util.Map;

import ew.b_2;

/**
 * Each path string must match the server route name exactly, including spellings such as
 * "providerslogin" and "get_provider_referal_credit". A Java method can be renamed freely, but its
 * path cannot. Most methods take the c0_2 built by ApiClient.toJsonBody.
 */
public interface ProviderApi {

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_country_city_list")
    b_2<CountriesResponse> getCountries();

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("providerlogout")
    b_2<IsSuccessResponse> logout(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("forgotpassword")
    b_2<IsSuccessResponse> forgotPassword(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("providerslogin")
    b_2<ProviderDataResponse> login(@a_2 c0_2 jsonObject);


    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("verification")
    b_2<VerificationResponse> verifyAccount(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("getproviderdocument")
    b_2<DocumentResponse> getDocuments(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("getlanguages")
    b_2<LanguageResponse> getLanguages(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_provider_setting_detail")
    b_2<SettingsDetailsResponse> getSettingsDetail(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("providergettripstatus")
    b_2<TripStatusResponse> getTripStatus(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_provider_detail")
    b_2<ProviderDetailResponse> getProviderDetail(@a_2 c0_2 jsonObject);


    /**
     * payStripeIntent, failStripeIntent and payPayment all return PaymentResponse, so a field
     * added for one of them appears in all three.
     */
    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("pay_stripe_intent_payment")
    b_2<PaymentResponse> payStripeIntent(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("update_provider_setting")
    b_2<IsSuccessResponse> updateSettings(@a_2 c0_2 jsonObject);


    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("providerhistory")
    b_2<TripHistoryResponse> getTripHistory(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("getproviderinvoice")
    b_2<InvoiceResponse> getInvoice(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_provider_vehicle_list")
    b_2<VehiclesResponse> getVehicleList(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_provider_vehicle_detail")
    b_2<VehicleDetailResponse> getVehicleDetail(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("change_current_vehicle")
    b_2<IsSuccessResponse> changeVehicle(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("providerupdatetype")
    b_2<IsSuccessResponse> updateProviderType(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("tripcancelbyprovider")
    b_2<IsSuccessResponse> cancelTrip(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("check_destination")
    b_2<IsSuccessResponse> checkDestination(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("togglestate")
    b_2<IsSuccessResponse> toggleState(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("respondstrip")
    b_2<IsSuccessResponse> respondToTrip(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("settripstatus")
    b_2<TripStatusResponse> setTripStatus(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("getgooglemappath")
    b_2<TripPathResponse> getGoogleMapPath(@a_2 c0_2 jsonObject);


    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("setgooglemappath")
    b_2<IsSuccessResponse> setGoogleMapPath(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("providertripdetail")
    b_2<TripHistoryDetailResponse> getTripDetail(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("gettrips")
    b_2<TripsResponse> getTrips(@a_2 c0_2 jsonObject);


    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("completetrip")
    b_2<IsSuccessResponse> completeTrip(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("providergiverating")
    b_2<IsSuccessResponse> giveRating(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("provider_submit_invoice")
    b_2<IsSuccessResponse> submitInvoice(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("fail_stripe_intent_payment")
    b_2<PaymentResponse> failStripeIntent(@a_2 c0_2 jsonObject);

    /**
     * Daily and weekly earnings share EarningResponse, and only the path selects the period.
     */
    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_provider_daily_earning_detail")
    b_2<EarningResponse> getDailyEarning(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_provider_weekly_earning_detail")
    b_2<EarningResponse> getWeeklyEarning(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("pay_payment")
    b_2<PaymentResponse> payPayment(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("getfareestimate")
    b_2<ETAResponse> getFareEstimate(@a_2 c0_2 jsonObject);

    /**
     * The multipart endpoints carry no Content-Type header string. The file part comes from
     * ApiClient.createImagePart, and the map values come from ApiClient.toTextBody, keyed by field
     * name.
     */
    @hw.l_2
    @o_2("providerregister")
    b_2<ProviderDataResponse> register(@q_2 y_2.c_2 file,
                                       @r_2 Map<String, c0_2> map);
    @hw.l_2
    @o_2("providerupdatedetail")
    b_2<ProviderDataResponse> updateProviderDetail(@q_2 y_2.c_2 file,
                                                   @r_2 Map<String, c0_2> map);
    /**
     * Returns a Document model directly, where the other uploads return a response model.
     */
    @hw.l_2
    @o_2("uploaddocument")
    b_2<Document> uploadDocument(@q_2 y_2.c_2 file,
                                 @r_2 Map<String, c0_2> map);
    @hw.l_2
    @o_2("upload_vehicle_document")
    b_2<VehicleDocumentResponse> uploadVehicleDocument(@q_2 y_2.c_2 file,
                                                       @r_2 Map<String, c0_2> map);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("updateproviderdevicetoken")
    b_2<IsSuccessResponse> updateDeviceToken(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("apply_provider_referral_code")
    b_2<IsSuccessResponse> applyReferralCode(@a_2 c0_2 jsonObject);

    /**
     * Returns IsSuccessResponse even though the method is named as a getter, so any credit value
     * the caller reads must exist in that model.
     */
    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_provider_referal_credit")
    b_2<IsSuccessResponse> getReferralCredit(@a_2 c0_2 jsonObject);

    /**
     * These three are the only paths under "api/" and the only methods that take a Map<String,
     * String> instead of a body. They return e0_2 instead of a response model.
     */
    @f_2("api/directions/json")
    b_2<e0_2> getDirections(@u_2 Map<String, String> options);

    @f_2("api/distancematrix/json")
    b_2<e0_2> getDistanceMatrix(@u_2 Map<String, String> options);

    @f_2("api/geocode/json")
    b_2<e0_2> geocode(@u_2 Map<String, String> options);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("add_wallet_amount")
    b_2<AddWalletResponse> addWalletAmount(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_wallet_history")
    b_2<WalletHistoryResponse> getWalletHistory(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("delete_card")
    b_2<IsSuccessResponse> deleteCard(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("addcard")
    b_2<IsSuccessResponse> addCard(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("cards")
    b_2<CardsResponse> getCards(@a_2 c0_2 jsonObject);
    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("twilio_voice_call")
    b_2<IsSuccessResponse> makeVoiceCall(@a_2 c0_2 jsonObject);


    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("card_selection")
    b_2<IsSuccessResponse> selectCard(@a_2 c0_2 jsonObject);

    /**
     * Takes a HashMap instead of a c0_2 from toJsonBody, unlike the other JSON endpoints.
     * getStripeAddCardIntent does the same, so callers of these two pass the map and not a
     * JSONObject.
     */
    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("send_paystack_required_detail")
    b_2<CardsResponse> sendPaystackDetail(@a_2 HashMap<String, Object> request);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("delete_provider")
    b_2<IsSuccessResponse> deleteProvider(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("provider_add_vehicle")
    b_2<VehicleDetailResponse> addVehicle(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("provider_update_vehicle_detail")
    b_2<IsSuccessResponse> updateVehicleDetail(@a_2 c0_2 jsonObject);



    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("typelist_selectedcountrycity")
    b_2<TypesResponse> getTypes(@a_2 c0_2 jsonObject);


    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("provider_createtrip")
    b_2<IsSuccessResponse> createTrip(@a_2 c0_2 jsonObject);


    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("generate_firebase_access_token")
    b_2<GenerateFirebaseTokenResponse> generateFirebaseToken(@a_2 c0_2 jsonObject);

    /**
     * Shares CardsResponse with getCards and sendPaystackDetail, so any field read from this call
     * must exist in that model.
     */
    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_stripe_payment_intent")
    b_2<CardsResponse> getStripePaymentIntent(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_stripe_add_card_intent")
    b_2<CardsResponse> getStripeAddCardIntent(@a_2 HashMap<String,Object> request);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("provider_heat_map")
    b_2<HeatMapResponse> getHeatMap(@a_2 c0_2 jsonObject);

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("get_bank_detail")
    b_2<BankDetailResponse> getBankDetail(@a_2 c0_2 jsonObject);

    /**
     * The map comes first, then three file parts in a fixed order. Each part's field name is the
     * paramName passed to createImagePart, not the Java parameter name here.
     */
    @hw.l_2
    @o_2("add_bank_detail")
    b_2<IsSuccessResponse> addBankDetail(@r_2 Map<String, c0_2> map,
                                         @q_2 y_2.c_2 accountHolderSignature,
                                         @q_2 y_2.c_2 accountHolderId,
                                         @q_2 y_2.c_2 companyDocument
                                         );

    @k_2("Content-Type:application/json;charset=UTF-8")
    @o_2("delete_bank_detail")
    b_2<IsSuccessResponse> deleteBankDetail(@a_2 c0_2 jsonObject);
}
