/*
 * Lists past trips with date separator rows between them. The positions held in
 * dateHeaderPositions are shown as separators, and the trip at such a position supplies the
 * separator's date, labelled Today, Yesterday or a day-and-month text. Every other position is a
 * trip card with the client name, cost, earning, time, cancellation note and photo. Tapping the
 * card of a completed trip starts TripHistoryDetailActivity with that trip's ID, unit and
 * currency. Dates are parsed with the server format from DateFormats and shown with its display
 * formats.
 */
package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.TripHistoryActivity;
import com.jalnoria.eber.driver.TripHistoryDetailActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import com.jigo.driver.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import app.data.DateFormats;
import app.util.ApiConstants;
import app.util.AppLogger;
import app.util.AppPreferences;
import util.AppHelper;
import app.util.DialogUtils;
import com.bumptech.glide.Glide;

public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type constants are returned by getItemViewType and matched again in
     * onCreateViewHolder.
     */
    private static final int VIEW_TYPE_HISTORY = 0;
    private static final int VIEW_TYPE_DATE_SEPARATOR = 1;
    private final TripHistoryActivity activity;
    private final ArrayList<TripHistory> trips;
    /**
     * These are positions within trips, not extra rows: getItemCount is trips.size(), so a
     * separator takes the slot of the trip at that position.
     */
    private final TreeSet<Integer> dateHeaderPositions;
    private final DateFormats settings;
    private final SimpleDateFormat dateFormat;
    /**
     * The format is built once from the currency code in preferences and used for every amount,
     * whatever currency an individual trip carries.
     */
    private final NumberFormat currencyFormat;

    public TripHistoryAdapter(TripHistoryActivity mContext, ArrayList<TripHistory> tripHistoryValues,
                              TreeSet<Integer> dateHeaderPositions) {
        this.activity = mContext;
        this.trips = tripHistoryValues;
        this.dateHeaderPositions = dateHeaderPositions;
        settings = DateFormats.getInstance();
        // init receives the activity before dateFormat is copied out of the shared settings.
        settings.init(mContext);
        dateFormat = settings.dateFormat;
        currencyFormat = AppHelper.getInstance(mContext)
                .getCurrencyFormat(AppPreferences.getInstance(mContext).getCurrencyCode());

    }

    /**
     * Formats the day before now with the same dateFormat used for separator text, so the two can
     * be compared as strings; a trip dated the previous calendar day produces the same text.
     */
    private String getYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * The extras are keyed trip_id, unit and currency, and the slide animations replace the
     * default transition for this launch.
     */
    private void openTripDetail(String tripId, int distanceUnit, String currency) {
        Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("unit", distanceUnit);
        intent.putExtra("currency", currency);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with headers at {0, 3}, positions 0 and 3 return VIEW_TYPE_DATE_SEPARATOR,
        // while 1, 2 and 4 return VIEW_TYPE_HISTORY.
        return dateHeaderPositions.contains(position) ? VIEW_TYPE_DATE_SEPARATOR : VIEW_TYPE_HISTORY;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The trip is fetched for both row kinds, because a separator reads the date of the trip
        // at the same position.
        final TripHistory tripHistory = trips.get(position);
        if (viewHolder instanceof TripHistoryViewHolder) {
            TripHistoryViewHolder holder = (TripHistoryViewHolder) viewHolder;
            holder.nameView.setText(tripHistory.getFirstName() + " " + tripHistory.getLastName());
            // The cost is the trip total and the earning line shows the provider service fees,
            // both formatted with currencyFormat.
            holder.costView.setText(currencyFormat.format(tripHistory.getTotal()));
            holder.earningView.setText(currencyFormat.format(tripHistory.getProviderServiceFees()));
            // A parse failure is logged, and timeView is cleared so a recycled holder shows no old time.
            try {
                Date date = DateFormats.getInstance().serverDateFormat.parse(
                        tripHistory.getUserCreateTime());
                holder.timeView.setText(DateFormats.getInstance().timeFormat.format(date));

            } catch (ParseException e) {
                AppLogger.logError(TripHistoryAdapter.class.getSimpleName(), e);
                holder.timeView.setText("");
            }

            // The flags are checked in the order user, then provider, with admin as the fallback.
            // Cancelled=1, byUser=0, byProvider=1 shows the provider text; cancelled=1 with both
            // flags at 0 shows the admin text.
            if (tripHistory.getIsTripCancelled() == 1) {
                if (tripHistory.getIsTripCancelledByUser() == 1) {
                    holder.canceledByView.setText(
                            activity.getResources().getString(R.string.text_you_canceled_by_user));
                } else if (tripHistory.getIsTripCancelledByProvider() == 1) {
                    holder.canceledByView.setText(activity.getResources().getString(
                            R.string.text_you_canceled_by_provider));
                } else {
                    holder.canceledByView.setText(
                            activity.getResources().getString(R.string.text_you_canceled_by_admin));
                }
                holder.canceledByView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text and hiding the view stops a recycled holder from keeping a
                // previous cancellation note.
                holder.canceledByView.setText("");
                holder.canceledByView.setVisibility(View.GONE);
            }

            // The picture path is appended to IMAGE_BASE_URL. The ellipse drawable shows while the
            // image loads and on error, and the image is resized to 200 by 200.
            Glide.with(activity).load(ApiConstants.IMAGE_BASE_URL + tripHistory.getPicture())
                    .placeholder(R.drawable.ellipse).error(R.drawable.ellipse).override(200, 200)
                    .into(holder.photoView);
        } else {
            DateSeparatorViewHolder holder = (DateSeparatorViewHolder) viewHolder;
            // Today and the trip date go through the same dateFormat, so equal calendar days give
            // equal strings.
            String today = dateFormat.format(new Date());
            // If parsing fails, originalDate keeps the current time, so the day-and-month label is
            // then built from now.
            Date originalDate = new Date();
            String tripDate = "";
            try {
                originalDate = DateFormats.getInstance().serverDateFormat.parse(
                        tripHistory.getUserCreateTime());
                tripDate = dateFormat.format(originalDate);
            } catch (ParseException e) {
                AppLogger.logError(TripHistoryAdapter.class.getSimpleName(), e);
            }
            if (tripDate.equals(today)) {
                holder.dateView.setText(activity.getString(R.string.text_today));
            } else if (tripDate.equals(getYesterdayDate())) {
                holder.dateView.setText(activity.getString(R.string.text_yesterday));
            } else {
                // The dayFormat output is parsed as an Integer before reaching getOrdinalDay. Text
                // that is not numeric throws NumberFormatException.
                String day = DialogUtils.getOrdinalDay(
                        Integer.valueOf(settings.dayFormat.format(originalDate)));
                // For example, a day text of 3 becomes getOrdinalDay(3), followed by a space and
                // the monthFormat text of the same date.
                holder.dateView.setText(day + " " + settings.monthFormat.format(originalDate));
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any other viewType returns null; only the two constants produced by getItemViewType
        // reach this method.
        if (viewType == VIEW_TYPE_HISTORY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itam_trip_history,
                    parent, false);
            viewHolder = new TripHistoryViewHolder(view);
        } else if (viewType == VIEW_TYPE_DATE_SEPARATOR) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history_date,
                            parent, false);
            viewHolder = new DateSeparatorViewHolder(view);
        }
        return viewHolder;
    }

    protected class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateView;

        public DateSeparatorViewHolder(View view) {
            super(view);
            dateView = (MyFontTextView) view.findViewById(R.id.tvDateSeparator);
        }
    }


    protected class TripHistoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView nameView, costView, timeView, canceledByView, earningView;
        ImageView photoView;
        LinearLayout cardLayout;

        public TripHistoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvHistoryClientName);
            costView = (TextView) itemView.findViewById(R.id.tvHistoryTripCost);
            timeView = (TextView) itemView.findViewById(R.id.tvHistoryTripTime);
            photoView = (ImageView) itemView.findViewById(R.id.ivClientPhotoDialog);
            canceledByView = itemView.findViewById(R.id.tvCanceledBy);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.llHistory);
            // The click target is the card layout rather than the whole item view, and the holder
            // itself handles the click.
            cardLayout.setOnClickListener(this);
            earningView = itemView.findViewById(R.id.tvProviderEarning);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llHistory:
                    // The position is read when the click happens rather than captured at bind, so
                    // it follows insertions and removals; NO_POSITION means the holder is being
                    // removed, and the click is then ignored.
                    int position = getAdapterPosition();
                    // Only trips whose completed flag equals 1 open the detail screen; any other
                    // value does nothing.
                    if (position != RecyclerView.NO_POSITION && trips.get(position).getIsTripCompleted() == 1) {
                        openTripDetail(trips.get(position).getTripId(), trips.get(position).getUnit(),
                                trips.get(position).getCurrency());
                    }
                    break;

            }
        }
    }
}
