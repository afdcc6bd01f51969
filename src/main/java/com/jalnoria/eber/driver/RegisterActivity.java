/*
 * Collects the sign-up form, checks it and posts it as a multipart request. onCreate wires the
 * picture, country, city and register views to onClick and starts loadCountries, which fills the
 * countries list. The country and city pickers read copies of that list, and each pick sets
 * selectedCountry or selectedCity, which validateInputs checks and register then reads. A picture
 * chosen from the gallery comes back through onActivityResult as a file path, which register
 * attaches as the image part. A country must be picked before a city, and validation must pass
 * before register runs.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.City;
import com.jalnoria.eber.driver.models.datamodels.CountryList;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.models.validations.Validator;
import com.jigo.driver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.CityAdapter;
import app.adapters.CountryListAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;
import com.bumptech.glide.Glide;
import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.ValidationUtils;

/**
 * Registers a new provider: names, e-mail, password, country (with its phone code) and city from
 * get_country_city_list, phone and an optional picture, sent to providerregister as multipart. On
 * success the provider is stored and signed in as after a login.
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Filled once by loadCountries. It stays empty if that call fails or has not answered yet, and
     * the country picker then lists nothing.
     */
    private final ArrayList<CountryList> countries = new ArrayList<>();
    private MyFontEdittextView etFirstName, etLastName, etEmail, etPassword, etPhone;
    private MyFontTextView tvCountry, tvCountryCode, tvCity;
    private ImageView ivProfilePicture;
    /**
     * Replaced each time the country picker opens. showPicker reads rows from this field, not from
     * its parameter, so it must be the adapter that was just passed in.
     */
    private CountryListAdapter countryAdapter;
    private CityAdapter cityAdapter;
    /**
     * Both are null until picked. A new country resets selectedCity to null, and validateInputs
     * requires both before register may read them.
     */
    private CountryList selectedCountry;
    private City selectedCity;
    /**
     * File path of the copied gallery picture. It stays empty when no picture was picked, and
     * register then sends no image part.
     */
    private String pictureFilePath = "";

    /**
     * Enqueues the country request asynchronously. The callback adds the server's countries to the
     * list, while a failure is only logged and is not retried.
     */
    private void loadCountries() {
        ApiClient.getClient().create(ProviderApi.class).getCountries().enqueue(new Callback<CountriesResponse>() {
            @Override
            public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                if (apiManager.isSuccessful(response)) {
                    countries.addAll(response.body().getCountry());
                }
            }

            @Override
            public void onFailure(Call<CountriesResponse> call, Throwable t) {
                AppLogger.logError(logTag, t);
            }
        });
    }

    /**
     * Shows the adapter's rows with a search field over its filter; a tap picks the row at that
     * position of the (filtered) list.
     */
    private void showPicker(final RecyclerView.Adapter<?> adapter, final boolean isCountry) {
        // The adapter passed in must implement Filterable, because the search field casts it to
        // get its filter.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_picker);
        RecyclerView list = dialog.findViewById(R.id.rcvPicker);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemTouchListener(this, list, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isCountry) {
                    selectedCountry = countryAdapter.getCountryLists().get(position);
                    tvCountry.setText(selectedCountry.getCountryName());
                    tvCountry.setError(null);
                    // The phone code shown beside the phone field comes from the picked country,
                    // and register sends it as country_phone_code.
                    tvCountryCode.setText(selectedCountry.getCountryPhoneCode());
                    // The cities belong to the country, so a new country clears the city.
                    selectedCity = null;
                    tvCity.setText("");
                } else {
                    selectedCity = cityAdapter.getCities().get(position);
                    tvCity.setText(selectedCity.getFullCityName());
                    tvCity.setError(null);
                }
                // The dialog closes after either kind of pick, while a long press does nothing.
                dialog.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        ((EditText) dialog.findViewById(R.id.etPickerSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((Filterable) adapter).getFilter().filter(s);
            }
        });
        dialog.show();
    }

    /**
     * Fields are checked in screen order; only the first invalid one gets the error and focus.
     */
    private boolean validateInputs() {
        // strError and field are always set together, so a null strError means every check passed.
        String strError = null;
        TextView field = null;
        // Both validators run up front even when an earlier field fails, and their results are
        // used only if the chain reaches them. For example, an empty first name together with a
        // bad e-mail marks only the first name.
        Validator emailValidator = ValidationUtils.validateEmail(this, etEmail.getText().toString().trim());
        Validator passwordValidator = ValidationUtils.validatePassword(this, etPassword.getText().toString().trim());
        // The phone is read untrimmed both here and in register, so the check and the request see
        // the same value.
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            strError = getString(R.string.msg_enter_name);
            field = etFirstName;
        } else if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
            strError = getString(R.string.msg_enter_lname);
            field = etLastName;
        } else if (!emailValidator.isValid()) {
            strError = emailValidator.getErrorMsg();
            field = etEmail;
        } else if (!passwordValidator.isValid()) {
            strError = passwordValidator.getErrorMsg();
            field = etPassword;
        } else if (selectedCountry == null) {
            strError = getString(R.string.msg_select_country);
            field = tvCountry;
        } else if (selectedCity == null) {
            strError = getString(R.string.msg_select_city);
            field = tvCity;
        } else if (TextUtils.isEmpty(phone)) {
            strError = getString(R.string.msg_enter_number);
            field = etPhone;
        } else if (!DialogUtils.isValidPhone(phone, sessionStore.getPhoneMinLength(), sessionStore.getPhoneMaxLength())) {
            strError = getString(R.string.msg_enter_valid_number);
            field = etPhone;
        }
        if (field != null) {
            field.setError(strError);
            // requestFocusFromTouch moves focus even in touch mode, which brings the first failing
            // field to the user.
            field.requestFocusFromTouch();
        }
        return strError == null;
    }

    private void register() {
        // The progress dialog stays up while the request runs, and the success path and onFailure
        // hide it.
        DialogUtils.showProgress(this, getString(R.string.msg_waiting_for_register), false, null);
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("first_name", ApiClient.toTextBody(etFirstName.getText().toString().trim()));
        params.put("last_name", ApiClient.toTextBody(etLastName.getText().toString().trim()));
        params.put("email", ApiClient.toTextBody(etEmail.getText().toString().trim()));
        params.put("password", ApiClient.toTextBody(etPassword.getText().toString()));
        // selectedCountry and selectedCity are non-null here, because onClick calls register only
        // after validateInputs returns true.
        params.put("country", ApiClient.toTextBody(selectedCountry.getCountryName()));
        params.put("country_phone_code", ApiClient.toTextBody(selectedCountry.getCountryPhoneCode()));
        params.put("city", ApiClient.toTextBody(selectedCity.getFullCityName()));
        params.put("phone", ApiClient.toTextBody(etPhone.getText().toString()));
        params.put("device_type", ApiClient.toTextBody("android"));
        params.put("device_token", ApiClient.toTextBody(sessionStore.getDeviceToken()));
        params.put("login_by", ApiClient.toTextBody("manual"));
        params.put("social_unique_id", ApiClient.toTextBody(""));
        params.put("app_version", ApiClient.toTextBody(getVersionName()));
        // When no picture was picked, the image part is null and only the text parts are sent.
        // Otherwise the copied file is attached under pictureData.
        ApiClient.getClient().create(ProviderApi.class)
                .register(TextUtils.isEmpty(pictureFilePath) ? null
                        : ApiClient.createImagePart(this, pictureFilePath, "pictureData"), params)
                .enqueue(new Callback<ProviderDataResponse>() {
                    @Override
                    public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {
                        // The provider data is saved before anything else. The CurrentTrip
                        // singleton is then cleared so the new provider starts with no trip held,
                        // and only after that does the app go home and request a Firebase token.
                        if (apiManager.isSuccessful(response) && apiManager.saveProviderData(response.body(), true)) {
                            CurrentTrip.getInstance().clearData();
                            DialogUtils.hideProgress();
                            navigateToHome();
                            generateFirebaseToken();
                        }
                    }

                    @Override
                    public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                        DialogUtils.hideProgress();
                        AppLogger.logError(logTag, t);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4: the gallery pick; the picture is copied to a file for the multipart upload.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            File file = ImageFileHelper.copyUriToFile(this, getContentResolver(), data.getData());
            if (file == null) {
                // If copying fails, pictureFilePath keeps its previous value, so any earlier
                // picture is still the one uploaded.
                DialogUtils.showToast(getString(R.string.error_get_image), this);
            } else {
                pictureFilePath = file.getPath();
                Glide.with(this).load(file).circleCrop().into(ivProfilePicture);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfilePicture:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 4);
                break;
            case R.id.tvCountry:
                // Each opening builds a new adapter over a copy of the loaded countries. A search
                // from an earlier opening therefore does not carry over, and countries that
                // arrived after that opening now appear.
                countryAdapter = new CountryListAdapter(new ArrayList<>(countries));
                showPicker(countryAdapter, true);
                break;
            case R.id.tvCity:
                // Cities come from the picked country, so without a country the city picker is not
                // shown.
                if (selectedCountry == null) {
                    DialogUtils.showToast(getString(R.string.msg_select_country), this);
                } else {
                    cityAdapter = new CityAdapter(new ArrayList<>(selectedCountry.getCities()));
                    showPicker(cityAdapter, false);
                }
                break;
            case R.id.btnRegister:
                if (validateInputs()) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onInternetStatusChanged(boolean isOnline) {
        if (isOnline) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition slides this screen out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_register));
        ivProfilePicture = findViewById(R.id.ivProfilePicture);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etRegisterEmail);
        etPassword = findViewById(R.id.etRegisterPassword);
        tvCountry = findViewById(R.id.tvCountry);
        tvCountryCode = findViewById(R.id.tvCountryCode);
        tvCity = findViewById(R.id.tvCity);
        etPhone = findViewById(R.id.etContactNumber);
        ivProfilePicture.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        // Countries are requested as soon as the screen is built, so a picker opened before the
        // answer arrives shows an empty list.
        loadCountries();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set again on each resume so that events reach this screen whenever it
        // is in front.
        setConnectivityListener(this);
        setProviderEventListener(this);
    }
}
