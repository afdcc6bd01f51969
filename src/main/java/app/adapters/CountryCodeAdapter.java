/*
 * Shows countries in a RecyclerView, each row with its phone code and country name, and narrows
 * the rows to countries whose name starts with typed text. getFilter builds a CountryFilter once,
 * copying the list it is given; filtering always matches against that copy, and publishResults
 * swaps the adapter's list for the result and redraws. Countries added to the original list after
 * that first call are not seen by filtering, and getCountries returns whatever list is currently
 * displayed.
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

import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jigo.driver.R;

import java.util.ArrayList;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder> implements Filterable {

    private ArrayList<Country> countries;
    private Filter filter;

    public CountryCodeAdapter(ArrayList<Country> countries) {
        this.countries = countries;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built on first request only, so later calls reuse the same filter and its copy.
            filter = new CountryFilter(countries);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        // The code and the name both come from the item at this position in the list currently
        // shown, filtered or not.
        holder.codeDigit.setText(countries.get(position).getCountryphonecode());
        holder.countryName.setText(countries.get(position).getCountryname());
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(view);
    }

    protected class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView codeDigit, countryName;
        View divider;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            codeDigit = itemView.findViewById(R.id.tvCountryCodeDigit);
            countryName = itemView.findViewById(R.id.tvCountryName);
            divider = itemView.findViewById(R.id.viewDiveCountry);
        }
    }

    private class CountryFilter extends Filter {
        private final ArrayList<Country> countries;

        public CountryFilter(ArrayList<Country> countries) {
            // A separate copy, so replacing the adapter's list in publishResults never shrinks the
            // set that is searched.
            this.countries = new ArrayList<>();
            synchronized (this) {
                this.countries.addAll(countries);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            final String queryString = query.toString();
            final FilterResults filterResults = new FilterResults();
            if (queryString != null && queryString.length() > 0) {
                final ArrayList<Country> items = new ArrayList<>();
                for (final Country item : countries) {
                    // Both sides are upper-cased and only the start is tested: "in" keeps "India"
                    // and "Indonesia" but not "Spain".
                    if (item.getCountryname().toUpperCase().startsWith(queryString.toUpperCase()))
                        items.add(item);
                }
                filterResults.count = items.size();
                filterResults.values = items;
            } else {
                synchronized (this) {
                    // An empty query hands back the copy itself, so the adapter then displays that
                    // very list.
                    filterResults.values = this.countries;
                    filterResults.count = this.countries.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A query with no matches leaves the last shown list in place.
            if (results.count != 0) {
                CountryCodeAdapter.this.countries = ((ArrayList<Country>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
