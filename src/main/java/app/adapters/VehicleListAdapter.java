/*
 * Shows vehicles as a single-choice list, each row with a radio button, name and model, plate
 * number, type image and a document warning. The class is abstract: a subclass handles
 * onVehicleSelect and onVehicleEdit, and can call selectVehicle to mark one vehicle as selected
 * and redraw the list. A radio click reports whether the vehicle may be chosen, and setEnabled
 * switches every radio button on or off the next time rows are bound.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;
import com.jigo.driver.R;

import java.util.ArrayList;

import app.util.ApiConstants;
import com.bumptech.glide.Glide;

public abstract class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {
    private final Context context;
    private final ArrayList<VehicleDetail> vehicles;
    /**
     * Applied to each radio button during binding; it starts as true.
     */
    private boolean enabled;

    public VehicleListAdapter(Context context, ArrayList<VehicleDetail> vehicleListItems) {
        enabled = true;
        this.context = context;
        this.vehicles = vehicleListItems;
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    /**
     * Clears every vehicle's flag before setting the one at position, so at most one vehicle stays
     * selected; for example, with three vehicles and index 0 selected, selectVehicle(2) leaves
     * only index 2 selected. notifyDataSetChanged rebinds all rows so the radio buttons follow the
     * flags.
     */
    public void selectVehicle(int position) {
        for (int i = 0; i < vehicles.size(); i++) {
            vehicles.get(i).setIsSelected(false);
        }
        vehicles.get(position).setIsSelected(true);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        VehicleDetail vehicle = vehicles.get(position);
        holder.nameView.setText(vehicle.getName() + " " + vehicle.getModel());
        holder.plateNoView.setText(vehicle.getPlateNo());
        // The radio state always comes from the model flag, so a recycled holder shows the correct
        // selection.
        holder.radioButton.setChecked(vehicle.isIsSelected());

        // A missing upload takes precedence, so uploaded=false with expired=true shows the
        // not-uploaded text. The GONE branch keeps recycled rows from showing a stale message.
        if (!vehicle.getIsDocumentUploaded()) {
            holder.expireMsgView.setText(context.getResources().getString(R.string.text_document_not_uploded));
            holder.expireMsgView.setVisibility(View.VISIBLE);
        } else if (vehicle.isIsDocumentsExpired()) {
            holder.expireMsgView.setText(context.getResources().getString(R.string.text_document_expire));
            holder.expireMsgView.setVisibility(View.VISIBLE);
        } else {
            holder.expireMsgView.setVisibility(View.GONE);
        }

        // The type image path is appended to IMAGE_BASE_URL, with car_placeholder shown while
        // loading and on error, and the image is resized to 100 by 100.
        Glide.with(context).load(ApiConstants.IMAGE_BASE_URL + vehicle.getTypeImageUrl())
                .placeholder(R.drawable.car_placeholder)
                .error(R.drawable.car_placeholder)
                .override(100, 100)
                .into(holder.carImage);

        // setEnabled does not notify the adapter itself, so a new state reaches rows only when
        // they are bound again.
        holder.radioButton.setEnabled(enabled);

        // The listener captures position and vehicle from this bind. A vehicle is selectable only
        // when its service type is non-empty and its documents have not expired; the upload state
        // is not part of this test.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(vehicle.getServiceType()) && !vehicle.isIsDocumentsExpired()) {
                    // This method does not change any selection flags; the subclass decides
                    // whether to call selectVehicle.
                    onVehicleSelect(position, vehicle.getId(), true);
                } else {
                    onVehicleSelect(position, vehicle.getId(), false);
                    // The radio button checks itself when clicked, so it is unchecked again when
                    // the vehicle cannot be chosen.
                    holder.radioButton.setChecked(false);
                }
            }
        });

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVehicleEdit(vehicle.getId());
            }
        });
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list, parent, false);
        return new VehicleViewHolder(view);
    }

    /**
     * Called with the ID of the vehicle whose edit area was tapped.
     */
    public abstract void onVehicleEdit(String vehicleId);

    /**
     * isSelectable is true only when the service-type and expiry check in onBindViewHolder passes.
     */
    public abstract void onVehicleSelect(int position, String vehicleId, boolean isSelectable);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public class VehicleViewHolder extends RecyclerView.ViewHolder {

        private final ImageView carImage;
        private final MyFontTextView nameView;
        private final MyFontTextView plateNoView;
        private final RadioButton radioButton;
        private final LinearLayout editLayout;
        private final MyFontTextView expireMsgView;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            carImage = (ImageView) itemView.findViewById(R.id.ivCarVehicleList);
            nameView = (MyFontTextView) itemView.findViewById(R.id.tvVehicleListName);
            plateNoView = (MyFontTextView) itemView.findViewById(R.id.tvVehicleListPlateNo);
            radioButton = (RadioButton) itemView.findViewById(R.id.rbSelectVehicle);
            editLayout = (LinearLayout) itemView.findViewById(R.id.llEditVehicles);
            expireMsgView = (MyFontTextView) itemView.findViewById(R.id.tvExpireMsg);
        }
    }

}
