/*
 * Renders one row per trip earning record, showing its unique ID, payment mode and five amounts:
 * the total, the provider service fees, the cash the provider holds, the amount paid to the
 * provider and the income credited to the wallet. All amounts share one currency format, built
 * from the currency code in preferences. The payment mode is shown as either cash or card text.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jigo.driver.R;

import java.text.NumberFormat;
import java.util.List;

import app.data.DateFormats;
import app.util.AppPreferences;
import util.AppHelper;

public class TripsEarningAdapter extends RecyclerView.Adapter<TripsEarningAdapter.TripsEarningViewHolder> {

    private final List<TripsEarning> earnings;
    private final Context context;
    private final DateFormats settings;
    /**
     * The format is created once in the constructor, so binding a row does not repeat the currency
     * lookup.
     */
    private final NumberFormat currencyFormat;

    public TripsEarningAdapter(Context mContext, List<TripsEarning> monthEarningItems) {
        this.earnings = monthEarningItems;
        this.context = mContext;
        settings = DateFormats.getInstance();
        currencyFormat = AppHelper.getInstance(mContext)
                .getCurrencyFormat(AppPreferences.getInstance(mContext).getCurrencyCode());
    }

    @Override
    public int getItemCount() {
        return earnings.size();
    }

    @Override
    public void onBindViewHolder(TripsEarningViewHolder holder, int position) {
        TripsEarning monthEarningItem = earnings.get(position);
        // String.valueOf turns the ID into text, so a numeric ID is shown as its digits instead of
        // being taken as a resource ID.
        holder.tripNoView.setText(String.valueOf(monthEarningItem.getUniqueId()));
        holder.totalView.setText(currencyFormat.format(monthEarningItem.getTotal()));
        // profitView shows the provider service fees and earnView shows the pay-to-provider
        // amount; the view names do not mirror the getter names.
        holder.profitView.setText(
                currencyFormat.format(monthEarningItem.getProviderServiceFees()));
        holder.cashView.setText(currencyFormat.format(monthEarningItem.getProviderHaveCash()));
        holder.earnView.setText(currencyFormat.format(monthEarningItem.getPayToProvider()));
        holder.walletView.setText(currencyFormat.format(monthEarningItem.getProviderIncomeSetInWallet()));

        // Mode 1 shows the cash string, and any other value, including 0 or an unknown code, shows
        // the card string.
        holder.paymentModeView.setText(
                monthEarningItem.getPaymentMode() == 1 ? context.getResources().getString(
                        R.string.text_cash) : context.getResources().getString(R.string.text_card));
    }

    @Override
    public TripsEarningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same item_payment_earning layout, so viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_earning, parent, false);
        return new TripsEarningViewHolder(view);
    }

    protected class TripsEarningViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView tripNoView, paymentModeView, totalView, profitView, cashView, walletView, earnView;

        public TripsEarningViewHolder(View itemView) {
            // The seven views are looked up once per holder, so each bind only sets text.
            super(itemView);
            tripNoView = (MyFontTextView) itemView.findViewById(R.id.tvTripNo);
            paymentModeView = (MyFontTextView) itemView.findViewById(R.id.tvPaymentMode);
            totalView = (MyFontTextView) itemView.findViewById(R.id.tvTotal);
            profitView = (MyFontTextView) itemView.findViewById(R.id.tvProfit);
            cashView = (MyFontTextView) itemView.findViewById(R.id.tvCash);
            walletView = (MyFontTextView) itemView.findViewById(R.id.tvWallet);
            earnView = (MyFontTextView) itemView.findViewById(R.id.tvEarn);
        }
    }
}
