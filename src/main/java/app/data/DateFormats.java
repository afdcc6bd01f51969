package app.data;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.jalnoria.eber.driver.models.datamodels.AdminSettings;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.Invoice;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.util.ApiConstants;
import app.util.AppPreferences;
import app.util.DialogUtils;
import util.AppHelper;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's formats of dates and numbers, the check of every server answer, and the storing of
 * what the server sends about the settings and the provider.
 */
public class DateFormats {

    /** The error code the server gives for a session token it no longer knows. */
    public static final int INVALID_TOKEN = 451;
    private static DateFormats instance;
    private Context context;

    /** Server timestamps, e.g. 2024-05-01T08:30:00.000Z (UTC). */
    public SimpleDateFormat serverDateFormat;
    /** A day; its text starts like a server timestamp, so it also reads a timestamp's day. */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    /** The day of the month, digits only. */
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat monthFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat dayDateFormat;
    public SimpleDateFormat weekDateFormat;
    public SimpleDateFormat labelDateFormat;
    public DecimalFormat decimalFormat;
    public DecimalFormat ratingFormat;
    public DecimalFormat speedFormat;

    private DateFormats() {
        loadConfig();
    }

    public static synchronized DateFormats getInstance() {
        if (instance == null) {
            instance = new DateFormats();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Builds the formats in the current language. */
    public void loadConfig() {
        serverDateFormat = getDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat = getDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        dayFormat = getDateFormat("d");
        monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        monthYearFormat = new SimpleDateFormat(" MMMM yyyy", Locale.getDefault());
        dayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        weekDateFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
        labelDateFormat = getDateFormat("dd MMM yyyy");
        decimalFormat = new DecimalFormat("0.00");
        ratingFormat = new DecimalFormat("0.0");
        speedFormat = new DecimalFormat("0");
    }

    /** A format that writes what the server reads, in every language. */
    public SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * True for an answer with a body. Otherwise the progress goes and the error shows; a token
     * the server no longer knows ends the session and starts the app again.
     */
    public boolean isSuccessful(Response<?> response) {
        if (response.isSuccessful() && response.body() != null) {
            JsonElement answer = ApiClient.getGson().toJsonTree(response.body());
            if (!answer.isJsonObject() || !answer.getAsJsonObject().has("error_code")
                    || answer.getAsJsonObject().get("error_code").getAsInt() != INVALID_TOKEN) {
                return true;
            }
            DialogUtils.hideProgress();
            AppPreferences.getInstance(context).clearSession();
            Intent restart = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(restart);
            DialogUtils.showErrorCode(INVALID_TOKEN, context);
            return false;
        }
        DialogUtils.hideProgress();
        DialogUtils.showErrorCode(response.code(), context);
        return false;
    }

    public void saveSettings(SettingsDetailsResponse response) {
        AdminSettings settings = response.getAdminSettings();
        AppPreferences preferences = AppPreferences.getInstance(context);
        preferences.setPlacesApiKey(settings.getPlacesApiKey());
        preferences.setGoogleServerKey(settings.getGoogleServerKey());
        preferences.setStripePublishableKey(settings.getStripePublishableKey());
        preferences.setSocialLoginEnabled(settings.isSocialLoginEnabled());
        preferences.setReferralEnabled(settings.isReferralEnabled());
        preferences.setPathDrawEnabled(settings.isPathDrawEnabled());
        preferences.setCallMaskingEnabled(settings.isCallMaskingEnabled());
        preferences.setShowEstimation(settings.isShowEstimation());
        preferences.setPhoneVerificationRequired(settings.isPhoneVerificationRequired());
        preferences.setPhoneMinLength(settings.getPhoneMinLength());
        preferences.setPhoneMaxLength(settings.getPhoneMaxLength());
        preferences.setAdminEmail(settings.getAdminEmail());
        preferences.setAdminPhone(settings.getAdminPhone());
        // The session values kept in memory come back after a restart from the signed-in provider.
        if (response.getProviderDetail() != null) {
            CurrentTrip.getInstance().setWalletCurrencyCode(response.getProviderDetail().getWalletCurrencyCode());
            CurrentTrip.getInstance().setSpeakingLanguages(response.getProviderDetail().getLanguages());
        }
    }

    /**
     * Stores the provider sent by the server; with isLogin also the new session (id and token).
     * False, with the error shown, when the server refused.
     */
    public boolean saveProviderData(ProviderDataResponse response, boolean isLogin) {
        if (!response.isSuccess()) {
            DialogUtils.hideProgress();
            DialogUtils.showErrorCode(response.getErrorCode(), context);
            return false;
        }
        AppPreferences preferences = AppPreferences.getInstance(context);
        if (isLogin) {
            preferences.setProviderId(response.getProviderId());
            preferences.setSessionToken(response.getToken());
        }
        preferences.setFirstName(response.getFirstName());
        preferences.setLastName(response.getLastName());
        preferences.setEmail(response.getEmail());
        preferences.setPhone(response.getPhone());
        preferences.setCountryCode(response.getCountryPhoneCode());
        preferences.setAddress(response.getAddress());
        preferences.setBio(response.getBio());
        preferences.setZipCode(response.getZipcode());
        preferences.setPictureUrl(ApiConstants.IMAGE_BASE_URL + response.getPicture());
        preferences.setLoginType(response.getLoginBy());
        preferences.setSocialUniqueId(response.getSocialUniqueId());
        preferences.setCurrencyCode(response.getWalletCurrencyCode());
        preferences.setReferralCode(response.getReferralCode());
        preferences.setReferralStatus(response.getReferralStatus());
        preferences.setDocumentStatus(response.getDocumentStatus());
        preferences.setEditLockFlag(response.getEditLockFlag());
        preferences.setAvailability(response.getIsProviderOnline());
        CurrentTrip.getInstance().setWalletCurrencyCode(response.getWalletCurrencyCode());
        CurrentTrip.getInstance().setSpeakingLanguages(response.getLanguages());
        return true;
    }

    /** Keeps the rider of the current trip (picture as a full URL) for the trip and rating screens. */
    public void saveUserData(User user) {
        if (user != null) {
            CurrentTrip trip = CurrentTrip.getInstance();
            trip.setUserFirstName(user.getFirstName());
            trip.setUserLastName(user.getLastName());
            trip.setUserPhone(user.getPhone());
            trip.setPhoneCountryCode(user.getCountryPhoneCode());
            trip.setUserProfileImage(ApiConstants.IMAGE_BASE_URL + user.getPicture());
            trip.setUserRate(user.getRate());
        }
    }

    /** The first result's "formatted_address" of a Geocoding answer; null when it found none. */
    public HashMap<String, String> parseGeocode(String json) {
        try {
            JSONObject answer = new JSONObject(json);
            JSONArray results = answer.optJSONArray("results");
            if (!"OK".equals(answer.optString("status")) || results == null || results.length() == 0) {
                return null;
            }
            HashMap<String, String> values = new HashMap<>();
            values.put("formatted_address", results.getJSONObject(0).getString("formatted_address"));
            return values;
        } catch (JSONException e) {
            return null;
        }
    }

    /** "distance" (metres) and "duration" (seconds) of a Distance Matrix answer; null unless OK. */
    public HashMap<String, String> parseDistanceMatrix(String json) {
        try {
            JSONObject answer = new JSONObject(json);
            JSONObject element = answer.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            if (!"OK".equals(answer.optString("status")) || !"OK".equals(element.optString("status"))) {
                return null;
            }
            HashMap<String, String> values = new HashMap<>();
            values.put("distance", String.valueOf(element.getJSONObject("distance").getDouble("value")));
            values.put("duration", String.valueOf(element.getJSONObject("duration").getDouble("value")));
            return values;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The invoice lines of a trip: each charge with its rate, then the deductions. */
    public ArrayList<Invoice> buildInvoiceItems(Context context, Trip trip, CityType cityType, NumberFormat numberFormat) {
        String unit = DialogUtils.getUnitString(context, trip.getUnit());
        String minutes = context.getString(R.string.text_unit_mins);
        ArrayList<Invoice> items = new ArrayList<>();
        addItem(items, context.getString(R.string.text_base_price), decimalFormat.format(cityType.getBasePriceDistance()) + " " + unit,
                cityType.getBasePrice(), numberFormat);
        addItem(items, context.getString(R.string.text_distance_cost), numberFormat.format(cityType.getPricePerUnitDistance()) + "/" + unit,
                trip.getDistanceCost(), numberFormat);
        addItem(items, context.getString(R.string.text_time_cost), numberFormat.format(cityType.getPriceForTotalTime()) + "/" + minutes,
                trip.getTimeCost(), numberFormat);
        addItem(items, context.getString(R.string.text_wait_time_cost), numberFormat.format(cityType.getPriceForWaitingTime()) + "/" + minutes,
                trip.getWaitingTimeCost(), numberFormat);
        addItem(items, context.getString(R.string.text_tax), "", trip.getTaxFee(), numberFormat);
        addItem(items, context.getString(R.string.text_toll), "", trip.getTollAmount(), numberFormat);
        addItem(items, context.getString(R.string.text_tip), "", trip.getTipAmount(), numberFormat);
        addItem(items, context.getString(R.string.text_promo_bonus), "", -trip.getPromoPayment(), numberFormat);
        addItem(items, context.getString(R.string.text_referral_bonus), "", -trip.getReferralPayment(), numberFormat);
        return items;
    }

    private void addItem(ArrayList<Invoice> items, String title, String subTitle, double amount, NumberFormat numberFormat) {
        if (amount != 0) {
            items.add(new Invoice(title, subTitle, numberFormat.format(amount)));
        }
    }

    /**
     * The earning sections (what the trips took, how the provider's share was paid) and the
     * analytics of a day, or with isWeek of a week, summed from its trips.
     */
    public void populateEarnings(EarningResponse response, ArrayList<ArrayList<EarningData>> sections,
                                 ArrayList<Analytic> analytics, boolean isWeek, Context context) {
        NumberFormat currency = AppHelper.getInstance(context)
                .getCurrencyFormat(AppPreferences.getInstance(context).getCurrencyCode());
        List<TripsEarning> trips = response.getTrips() == null ? new ArrayList<>() : response.getTrips();
        double total = 0, cash = 0, paid = 0, wallet = 0;
        int cashTrips = 0;
        for (TripsEarning trip : trips) {
            total += trip.getTotal();
            cash += trip.getProviderHaveCash();
            paid += trip.getPayToProvider();
            wallet += trip.getProviderIncomeSetInWallet();
            cashTrips += trip.getPaymentMode() == 1 ? 1 : 0;
        }
        double earning = (isWeek ? response.getProviderWeekEarning() : response.getProviderDayEarning())
                .getTotalProviderServiceFees();
        String tripsTitle = context.getString(R.string.text_trip_earning);
        ArrayList<EarningData> tripSection = new ArrayList<>();
        tripSection.add(new EarningData(tripsTitle, context.getString(R.string.text_total_fare), currency.format(total)));
        tripSection.add(new EarningData(tripsTitle, context.getString(R.string.text_admin_share), currency.format(total - earning)));
        tripSection.add(new EarningData(tripsTitle, context.getString(R.string.text_your_earning), currency.format(earning)));
        sections.add(tripSection);
        String paymentTitle = context.getString(R.string.text_payments);
        ArrayList<EarningData> paymentSection = new ArrayList<>();
        paymentSection.add(new EarningData(paymentTitle, context.getString(R.string.text_cash_in_hand), currency.format(cash)));
        paymentSection.add(new EarningData(paymentTitle, context.getString(R.string.text_paid_to_you), currency.format(paid)));
        paymentSection.add(new EarningData(paymentTitle, context.getString(R.string.text_in_wallet), currency.format(wallet)));
        sections.add(paymentSection);
        analytics.add(new Analytic(context.getString(R.string.text_total_trips), String.valueOf(trips.size())));
        analytics.add(new Analytic(context.getString(R.string.text_cash_trips), String.valueOf(cashTrips)));
        analytics.add(new Analytic(context.getString(R.string.text_card_trips), String.valueOf(trips.size() - cashTrips)));
        analytics.add(new Analytic(context.getString(R.string.text_per_trip),
                currency.format(trips.isEmpty() ? 0 : earning / trips.size())));
    }
}
