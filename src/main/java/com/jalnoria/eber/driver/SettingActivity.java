/*
 * A settings screen. Four switches, for request sound, pick-up sound, push-notification sound and
 * the heat map, write to sessionStore the moment they change. There is an app-language picker, and
 * a list of speaking languages that the toolbar's done icon saves. onCreate binds the views, sets
 * the switches from stored values, shows the current language name and starts loadLanguages. That
 * call marks the languages already listed in CurrentTrip as selected, then fills the RecyclerView
 * from the shared languages list. updateSpeakingLanguages later reads the isSelected flags of
 * those same Language objects to build the save request. Picking a different app language restarts
 * the app from the splash screen.
 */
package com.jalnoria.eber.driver;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Language;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.LanguageResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.SpeakingLanguageAdapter;

import app.util.AppLogger;
import app.util.DialogUtils;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.data.DateFormats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Shared by the adapter and updateSpeakingLanguages; final, so the same list instance holds
     * both the displayed items and their selection flags.
     */
    private final ArrayList<Language> languages = new ArrayList<>();
    private LinearLayout notificationLayout, languageLayout;
    private MyFontTextView versionText, languageText;
    private RecyclerView speakingLanguageList;
    private LanguageDialog languageDialog;
    private CheckBox maleCheckBox, femaleCheckBox;
    SwitchCompat requestSoundSwitch, pickUpSoundSwitch, pushNotificationSoundSwitch, heatMapSwitch;

    private void loadLanguages() {
        JSONObject jsonObject = new JSONObject();
        ApiClient.getClient().create(ProviderApi.class).getLanguages(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<LanguageResponse>() {

            @Override
            public void onResponse(Call<LanguageResponse> call,Response<LanguageResponse> response) {
                // The response first passes DateFormats.getInstance().isSuccessful; if it does
                // not, this callback does nothing further.
                if (DateFormats.getInstance().isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        // Mark the languages the driver already speaks as selected
                        for (int i = 0; i < CurrentTrip.getInstance()
                                .getSpeakingLanguages().size(); i++) {
                            List<Language> tempLanguage = response.body().getLanguages();
                            for (int j = 0; j < tempLanguage.size(); j++) {
                                if (TextUtils.equals(CurrentTrip.getInstance()
                                        .getSpeakingLanguages().get(i), tempLanguage.get(j).getId())) {
                                    tempLanguage.get(j).setSelected(true);
                                }
                            }
                        }
                        // Appended, not replaced; loadLanguages runs once, from onCreate, so the
                        // list is filled a single time per screen.
                        languages.addAll(response.body().getLanguages());
                        speakingLanguageList.setLayoutManager(new LinearLayoutManager(SettingActivity.this));
                        speakingLanguageList.setAdapter(new SpeakingLanguageAdapter(SettingActivity.this,
                                languages));
                        speakingLanguageList.setNestedScrollingEnabled(false);
                    } else {
                        // A failed request is only logged (onFailure below), so the list simply
                        // stays empty.
                        DialogUtils.showErrorCode(response.body().getErrorCode(), SettingActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<LanguageResponse> call, Throwable t) {
                AppLogger.logError(SettingActivity.class.getSimpleName(),t);
            }
        });
    }

    private void showLanguageDialog() {
        // Returns early while a dialog is already showing, so taps cannot stack a second one.
        if (languageDialog != null && languageDialog.isShowing()) {
            return;
        }
        languageDialog = new LanguageDialog(SettingActivity.this) {
            @Override
            public void onLanguageSelected(String languageName, String languageCode) {
                languageText.setText(languageName);
                // Only a different code triggers a restart: the code is stored, finishAffinity
                // closes the activities of this task, then the splash screen opens. Choosing the
                // current language just updates the label and dismisses the dialog.
                if (!TextUtils.equals(sessionStore.getLanguageCode(), languageCode)) {
                    sessionStore.setLanguageCode(languageCode);
                    finishAffinity();
                    openSplashScreen();
                }
                dismiss();
            }
        };
        languageDialog.show();
    }

    private void showCurrentLanguage() {
        // The two arrays are parallel, so index i of language_code pairs with index i of
        // language_name. If no code matches, the label keeps its layout text. Both TypedArrays are
        // recycled after the loop.
        TypedArray languageArray = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageNameArray = getResources().obtainTypedArray(R.array.language_name);
        int arrayLength = languageArray.length();
        for (int i = 0; i < arrayLength; i++) {
            if (TextUtils.equals(sessionStore.getLanguageCode(), languageArray.getString(i))) {
                languageText.setText(languageNameArray.getString(i));
                break;
            }
        }
        languageArray.recycle();
        languageNameArray.recycle();
    }

    private void updateSpeakingLanguages() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Collects the ids of selected languages. With none, a toast asks for at least one,
            // and neither a progress dialog nor a request follows.
            for (Language language : languages) {
                if (language.isSelected()) {
                    jsonArray.put(language.getId());
                }
            }
            if (jsonArray.length() == 0) {
                DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_at_one_language), this);
                return;
            }
            jsonObject.put("provider_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            jsonObject.put("languages", jsonArray);
            DialogUtils.showProgress(this, getResources().
                    getString(R.string.msg_waiting_for_update_profile), false, null);
            ApiClient.getClient().create(ProviderApi.class).updateSettings(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onResponse(Call<IsSuccessResponse> call,Response<IsSuccessResponse> response) {
                    // Hidden before any check, so the dialog closes on every response path.
                    DialogUtils.hideProgress();
                    if (!DateFormats.getInstance().isSuccessful(response)) {
                        return;
                    }
                    if (response.body().isSuccess()) {
                        // The screen reads the driver's languages from CurrentTrip when it opens again.
                        List<String> saved = new ArrayList<>();
                        // The ids are rebuilt from the same jsonArray that was sent, so
                        // CurrentTrip holds exactly the saved selection as strings.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            saved.add(jsonArray.optString(i));
                        }
                        CurrentTrip.getInstance().setSpeakingLanguages(saved);
                        // Leaves the screen after a successful save, using the slide animation
                        // from the onBackPressed override.
                        onBackPressed();
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), SettingActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(SettingActivity.class.getSimpleName(), t);
                    DialogUtils.showRequestFailure(SettingActivity.this);
                }
            });
        } catch (Exception e) {
            AppLogger.logError(logTag, e);
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right when it closes, which is used both by navigation and
        // after a save.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch persists its own flag on every toggle, with no separate save step; unknown
        // ids are ignored.
        switch (buttonView.getId()) {
            case R.id.switchRequestSound:
                sessionStore.setRequestSoundEnabled(isChecked);
                break;
            case R.id.switchPushNotificationSound:
                sessionStore.setPushNotificationSoundEnabled(isChecked);
                break;
            case R.id.switchPickUpSound:
                sessionStore.setPickUpSoundEnabled(isChecked);
                break;
            case R.id.switchHeatMap:
                sessionStore.setHeatMapEnabled(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The language label and its whole row both open the picker.
            case R.id.tvLanguage:
            case R.id.llLanguage:
                showLanguageDialog();
                break;
            // The toolbar done icon is the only trigger for saving speaking languages.
            case R.id.ivToolbarIcon:
                updateSpeakingLanguages();
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_settings));
        versionText = (MyFontTextView) findViewById(R.id.tvVersion);
        requestSoundSwitch = (SwitchCompat) findViewById(R.id.switchRequestSound);
        pickUpSoundSwitch = (SwitchCompat) findViewById(R.id.switchPickUpSound);
        pushNotificationSoundSwitch = (SwitchCompat) findViewById(R.id.switchPushNotificationSound);
        languageText = (MyFontTextView) findViewById(R.id.tvLanguage);
        heatMapSwitch = (SwitchCompat) findViewById(R.id.switchHeatMap);
        speakingLanguageList = (RecyclerView) findViewById(R.id.rcvSpeakingLanguage);
        notificationLayout = (LinearLayout) findViewById(R.id.llNotification);
        // The notification row is hidden on API 26 and above and shown on lower versions.
        notificationLayout.setVisibility(Build.VERSION.SDK_INT >= 26 ? View.GONE : View.VISIBLE);
        pushNotificationSoundSwitch.setOnCheckedChangeListener(this);
        requestSoundSwitch.setOnCheckedChangeListener(this);
        pickUpSoundSwitch.setOnCheckedChangeListener(this);
        heatMapSwitch.setOnCheckedChangeListener(this);
        languageText.setOnClickListener(this);
        // Listeners are attached before these calls. A stored true value flips the switch and
        // fires onCheckedChanged, which writes the same value back. A stored false causes no
        // callback, because the switch state does not change.
        pushNotificationSoundSwitch.setChecked(sessionStore.isPushNotificationSoundEnabled());
        requestSoundSwitch.setChecked(sessionStore.isRequestSoundEnabled());
        pickUpSoundSwitch.setChecked(sessionStore.isPickUpSoundEnabled());
        heatMapSwitch.setChecked(sessionStore.isHeatMapEnabled());
        versionText.setText(getVersionName());
        maleCheckBox = (CheckBox) findViewById(R.id.cbMale);
        femaleCheckBox = (CheckBox) findViewById(R.id.cbFemale);
        // The label is set at once from resources, while loadLanguages is asynchronous, so the
        // speaking list appears only when the reply arrives.
        showCurrentLanguage();
        loadLanguages();
        languageLayout = (LinearLayout) findViewById(R.id.llLanguage);
        languageLayout.setOnClickListener(this);
        // Registers this activity as the icon's click handler, so its taps arrive in onClick.
        setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp),
                this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setProviderEventListener(this);
    }


    @Override
    public void onInternetStatusChanged(boolean isOnline) {
        if (isOnline) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
