/*
 * Shows a list of Analytic entries in a RecyclerView, one row per entry, with the entry's title
 * and value in two text views of the item_analitic_item layout. The constructor keeps the list it
 * is given by reference rather than copying it, so a caller that changes that list must also
 * notify the adapter before the rows reflect the change.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jigo.driver.R;

import java.util.ArrayList;

public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.AnalyticViewHolder> {

    private final ArrayList<Analytic> analytics;

    public AnalyticsAdapter(ArrayList<Analytic> itemList) {
        this.analytics = itemList;
    }

    @Override
    public int getItemCount() {
        return analytics.size();
    }

    @Override
    public void onBindViewHolder(AnalyticViewHolder holder, int position) {
        // The title and the value are both read from the same entry at this position, so each row
        // always pairs its own title with its own value.
        holder.titleView.setText(analytics.get(position).getTitle());
        holder.valueView.setText(analytics.get(position).getValue());
    }

    @Override
    public AnalyticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analitic_item, parent, false);
        return new AnalyticViewHolder(view);
    }

    protected class AnalyticViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView valueView;
        MyAppTitleFontTextView titleView;

        public AnalyticViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once when the holder is created, so each later bind only
            // has to set the text.
            valueView = (MyFontTextView) itemView.findViewById(R.id.tvAnalyticValue);
            titleView = (MyAppTitleFontTextView) itemView.findViewById(R.id.tvAnalyticName);
        }
    }
}
