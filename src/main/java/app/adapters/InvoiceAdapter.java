/*
 * Lists invoice lines, each with a title, price and subtitle, and shows a discount marker only on
 * the line whose title equals the referral-bonus string. The Context for that string is taken from
 * the parent in onCreateViewHolder, so binding relies on a holder having been created first, which
 * RecyclerView does before any bind.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.Invoice;
import com.jigo.driver.R;

import java.util.ArrayList;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    private Context context;
    private final ArrayList<Invoice> invoices;

    public InvoiceAdapter(ArrayList<Invoice> invoices) {
        this.invoices = invoices;
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder holder, int position) {
        Invoice invoice = invoices.get(position);
        holder.titleView.setText(invoice.getTitle());
        holder.priceView.setText(invoice.getPrice());
        holder.subPriceView.setText(invoice.getSubTitle());
        // Exact string comparison: a title that differs from the resource in case or spacing hides
        // the marker.
        holder.discountView.setVisibility(TextUtils.equals(invoice.getTitle(), context.getResources().getString(R.string.text_referral_bonus)) ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stored here because the constructor receives no Context; onBindViewHolder reads it.
        this.context = parent.getContext();
        return new InvoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false));

    }


    protected class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView subPriceView, priceView, titleView, discountView;

        public InvoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            subPriceView = itemView.findViewById(R.id.tvSubPriceValue);
            priceView = itemView.findViewById(R.id.tvPriceValue);
            titleView = itemView.findViewById(R.id.tvTitle);
            discountView = itemView.findViewById(R.id.tvDiscount);
        }
    }
}
