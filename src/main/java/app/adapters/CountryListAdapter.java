/*
 * Lists CountryList entries in a RecyclerView with the phone code and country name on each row,
 * and filters them by the start of the country name. The adapter and its CountryListFilter share
 * only the result: the filter is made once by getFilter from a copy of the list at that moment,
 * every search runs over that copy, and publishResults replaces the adapter's list and refreshes
 * all rows. getCountryLists therefore returns the filtered list after a search, and entries added
 * to the original list later are never searched.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.CountryList;
import com.jigo.driver.R;

import java.util.ArrayList;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryListViewHolder> implements Filterable {

    private ArrayList<CountryList> countryLists;
    private Filter filter;

    public CountryListAdapter(ArrayList<CountryList> countryLists) {
        this.countryLists = countryLists;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created once, so every later search uses the copy taken here.
            filter = new CountryListFilter(countryLists);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return countryLists.size();
    }

    public ArrayList<CountryList> getCountryLists() {
        return countryLists;
    }

    @Override
    public void onBindViewHolder(@NonNull CountryListViewHolder holder, int position) {
        // Binds from countryLists, which is the filtered list once a search has been published.
        holder.codeDigit.setText(countryLists.get(position).getCountryPhoneCode());
        holder.countryName.setText(countryLists.get(position).getCountryName());
    }

    @NonNull
    @Override
    public CountryListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same item_country_code row layout and view ids as CountryCodeAdapter.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryListViewHolder(view);
    }

    protected class CountryListViewHolder extends RecyclerView.ViewHolder {

        TextView codeDigit, countryName;
        View divider;

        public CountryListViewHolder(@NonNull View itemView) {
            super(itemView);
            codeDigit = itemView.findViewById(R.id.tvCountryCodeDigit);
            countryName = itemView.findViewById(R.id.tvCountryName);
            divider = itemView.findViewById(R.id.viewDiveCountry);
        }
    }

    private class CountryListFilter extends Filter {
        private final ArrayList<CountryList> countryLists;

        public CountryListFilter(ArrayList<CountryList> countryLists) {
            // Copied so the searched set stays complete after the adapter's list is replaced.
            this.countryLists = new ArrayList<>();
            synchronized (this) {
                this.countryLists.addAll(countryLists);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            final String queryString = query.toString();
            final FilterResults filterResults = new FilterResults();
            // Case-insensitive prefix test on getCountryName, so "un" keeps "United States" but
            // not "Tunisia".
            if (queryString != null && queryString.length() > 0) {
                final ArrayList<CountryList> items = new ArrayList<>();
                for (final CountryList item : countryLists) {
                    if (item.getCountryName().toUpperCase().startsWith(queryString.toUpperCase()))
                        items.add(item);
                }
                filterResults.count = items.size();
                filterResults.values = items;
            } else {
                // An empty query restores the complete copy.
                synchronized (this) {
                    filterResults.values = this.countryLists;
                    filterResults.count = this.countryLists.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // No matches means no update; the previous rows stay.
            if (results.count != 0) {
                CountryListAdapter.this.countryLists = ((ArrayList<CountryList>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
