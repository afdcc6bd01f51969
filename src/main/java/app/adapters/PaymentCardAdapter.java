/*
 * Abstract adapter listing saved payment cards as a masked number with a check icon on the default
 * card. Taps on a row or on its delete icon reach the holder, which forwards the current adapter
 * position to selectCard or deleteCard; a subclass supplies both. The constructor also initialises
 * the shared DateFormats instance with the activity, which is also used to inflate the rows.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DateFormats;

import com.jalnoria.eber.driver.PaymentActivity;
import com.jalnoria.eber.driver.models.datamodels.Card;
import com.jigo.driver.R;

import java.util.ArrayList;

public abstract class PaymentCardAdapter extends RecyclerView.Adapter<PaymentCardAdapter.CardViewHolder> {

    private final ArrayList<Card> cards;
    private final PaymentActivity activity;
    private final DateFormats paymentHelper;

    public PaymentCardAdapter(PaymentActivity activity, ArrayList<Card> cards) {
        this.cards = cards;
        this.activity = activity;
        paymentHelper = DateFormats.getInstance();
        paymentHelper.init(activity);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        Card card = cards.get(position);
        String lastFour = card.getLastFour();
        // getCardType must not be null, since toUpperCase is called on it.
        String cardType = card.getCardType().toUpperCase();
        StringBuilder buffer = new StringBuilder();
        // Masked number: a last four of "1234" shows as "****1234".
        buffer.append("****");
        buffer.append(lastFour);
        holder.cardNumber.setText(buffer.toString());
        holder.cardLayout.setVisibility(View.VISIBLE);

        // Only getIsDefault equal to 1 shows the check icon.
        holder.selectedIcon.setVisibility(card.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_payment_card_list, parent, false);
        return new CardViewHolder(view);
    }



    /**
     * One listener serves both the card layout and the delete icon; onClick dispatches on the view
     * id.
     */
    protected class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView cardNumber;
        LinearLayout cardLayout;
        ImageView deleteIcon, selectedIcon;


        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            cardNumber = itemView.findViewById(R.id.tvCardNo);
            cardLayout = itemView.findViewById(R.id.llCreditCard);
            cardLayout.setOnClickListener(this);
            deleteIcon = itemView.findViewById(R.id.ivDelete);
            selectedIcon = itemView.findViewById(R.id.ivSelected);
            deleteIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llCreditCard:
                    // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row has no
                    // valid position, and that value is passed on unchanged.
                    selectCard(getAdapterPosition());
                    break;
                case R.id.ivDelete:
                    deleteCard(getAdapterPosition());
                    break;
            }
        }
    }

    public abstract void selectCard(int position);

    public abstract void deleteCard(int position);
}
