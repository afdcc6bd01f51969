/*
 * BaseAdapter for list-style views showing payment gateway names; getItem returns the name string
 * rather than the gateway object, and views are reused through a holder kept in each view's tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.PaymentGateway;
import com.jigo.driver.R;

import java.util.ArrayList;

public class PaymentGatewayAdapter extends BaseAdapter {

    private final ArrayList<PaymentGateway> gateways;
    private final LayoutInflater inflater;
    /**
     * Reassigned on every getView call; it only carries the holder for the row being bound at that
     * moment.
     */
    private GatewayViewHolder holder;

    public PaymentGatewayAdapter(Context context, ArrayList<PaymentGateway> gateways) {
        this.gateways = gateways;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        return gateways.get(position).getName();
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view gets a fresh holder stored as its tag; a reused view takes its holder from
        // the tag so findViewById is not repeated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_payment_list, parent, false);
            holder = new GatewayViewHolder();
            holder.nameView = convertView.findViewById(R.id.tvPaymentName);
            convertView.setTag(holder);
        } else {
            holder = (GatewayViewHolder) convertView.getTag();
        }
        holder.nameView.setText(gateways.get(position).getName());
        return convertView;
    }


    private class GatewayViewHolder {
        MyFontTextView nameView;
    }
}
