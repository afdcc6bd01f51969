/*
 * Lists the provider's vehicles in a RecyclerView backed by one list, which getVehicles refills
 * from the server. The adapter is an anonymous subclass whose callbacks route back here. An edit
 * opens the detail screen for that vehicle, and a select on a selectable row calls
 * changeCurrentVehicle, which asks the server to switch vehicles and marks the row only after
 * that. The detail screen is started for a result with request code 1, and a RESULT_OK return
 * triggers a fresh getVehicles. Server calls show a progress dialog before they are sent.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.VehiclesResponse;
import com.jigo.driver.R;

import app.adapters.VehicleListAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provider's vehicles: the radio button makes one the current vehicle, its edit area and the
 * toolbar's Add open AddVehicleDetailActivity, and the list reloads when that screen returns OK.
 */
public class VehicleListActivity extends BaseActivity {

    /**
     * Handed to the adapter in onCreate, and after that only cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<VehicleDetail> vehicles;
    private VehicleListAdapter vehicleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list);
        setupToolbar();
        setToolbarTitle(getString(R.string.text_vehicles));
        setToolbarButton(getString(R.string.text_add), this);
        vehicles = new ArrayList<>();
        // Overriding the adapter's callbacks inline lets row taps call this activity's private
        // methods.
        vehicleAdapter = new VehicleListAdapter(this, vehicles) {
            @Override
            public void onVehicleEdit(String vehicleId) {
                openVehicleDetail(false, vehicleId);
            }

            @Override
            public void onVehicleSelect(int position, String vehicleId, boolean isSelectable) {
                // Rows that the adapter reports as not selectable only get a toast, and no request
                // is sent.
                if (isSelectable) {
                    changeCurrentVehicle(position, vehicleId);
                } else {
                    DialogUtils.showToast(getString(R.string.msg_vehicle_not_selectable), VehicleListActivity.this);
                }
            }
        };
        RecyclerView vehicleRecycler = findViewById(R.id.rcvVehicleList);
        vehicleRecycler.setLayoutManager(new LinearLayoutManager(this));
        vehicleRecycler.setAdapter(vehicleAdapter);
        // The first load runs as soon as the list is wired up.
        getVehicles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnToolBar) {
            // The toolbar's Add button opens the detail screen in add mode with an empty vehicle
            // id.
            openVehicleDetail(true, "");
        }
    }

    private void openVehicleDetail(boolean isAddVehicle, String vehicleId) {
        Intent intent = new Intent(this, AddVehicleDetailActivity.class);
        intent.putExtra("is_add_vehicle", isAddVehicle);
        intent.putExtra("vehicle_id", vehicleId);
        // Request code 1 must match the check in onActivityResult, or the list will not reload
        // when the detail screen returns.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads the list, so a cancelled detail screen leaves it as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getVehicles();
        }
    }

    private void getVehicles() {
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("provider_id", sessionStore.getProviderId());
            jObject.put("token", sessionStore.getSessionToken());
            ApiClient.getClient().create(ProviderApi.class).getVehicleList(ApiClient.toJsonBody(jObject)).enqueue(new Callback<VehiclesResponse>() {
                @Override
                public void onResponse(Call<VehiclesResponse> call, Response<VehiclesResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        DialogUtils.hideProgress();
                        // A response that passes apiManager's check can still carry isSuccess
                        // false. In that case the server's error code is shown and the list is
                        // left untouched.
                        if (response.body().isSuccess()) {
                            // Clearing first makes a reload replace the rows instead of appending
                            // to them. For example, two loaded vehicles reloaded without the clear
                            // would show as four rows.
                            vehicles.clear();
                            vehicles.addAll(response.body().getVehicleList());
                            vehicleAdapter.notifyDataSetChanged();
                        } else {
                            DialogUtils.showErrorCode(response.body().getErrorCode(), VehicleListActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VehiclesResponse> call, Throwable t) {
                    AppLogger.logError(logTag, t);
                    DialogUtils.hideProgress();
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * The row is selected once the server agrees; otherwise the rows are drawn again as they were.
     */
    private void changeCurrentVehicle(final int position, String vehicleId) {
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("provider_id", sessionStore.getProviderId());
            jObject.put("token", sessionStore.getSessionToken());
            // vehicleId comes from the tapped row, and position is kept in the callback so that
            // the same row is marked when the answer arrives.
            jObject.put("vehicle_id", vehicleId);
            ApiClient.getClient().create(ProviderApi.class).changeVehicle(ApiClient.toJsonBody(jObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        DialogUtils.hideProgress();
                        if (response.body().isSuccess()) {
                            // selectVehicle marks the row at the tapped position. If the list was
                            // reloaded in between, that position refers to the new list.
                            vehicleAdapter.selectVehicle(position);
                        } else {
                            vehicleAdapter.notifyDataSetChanged();
                            DialogUtils.showErrorCode(response.body().getErrorCode(), VehicleListActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(logTag, t);
                    DialogUtils.hideProgress();
                    // A network failure takes the same path as a refusal, and the rows are redrawn
                    // without selecting the tapped one.
                    vehicleAdapter.notifyDataSetChanged();
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition slides this screen out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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
    public void onInternetStatusChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
