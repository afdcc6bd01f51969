/*
 * Shows cities in a RecyclerView, one row per city with its full name, and narrows the rows to
 * names that start with typed text. getFilter builds a CityFilter once, which copies the list held
 * at that moment; each filtering pass matches against that copy, and publishResults replaces the
 * adapter's list with the result and redraws. Because the copy is taken only once, cities added to
 * the original list later are not seen by filtering. getCities returns the list currently shown,
 * which after a filter pass is the filtered one.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.City;
import com.jigo.driver.R;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> implements Filterable {

    private ArrayList<City> cities;
    private Filter filter;

    public CityAdapter(ArrayList<City> cities) {
        this.cities = cities;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Created lazily on first request, so its copy reflects the list passed to the constructor
        // at that time and later calls reuse it.
        if (filter == null) {
            filter = new CityFilter(cities);
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        holder.cityName.setText(cities.get(position).getFullCityName());
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name_code, parent, false);
        return new CityViewHolder(view);
    }

    protected class CityViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView cityName;
        View divider;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.tvItemCountryName);
            divider = itemView.findViewById(R.id.viewDiveCity);
        }
    }

    private class CityFilter extends Filter {
        private final ArrayList<City> cities;

        public CityFilter(ArrayList<City> cities) {
            // Copying here keeps the full set intact when publishResults points the adapter at a
            // narrower list.
            this.cities = new ArrayList<>();
            synchronized (this) {
                this.cities.addAll(cities);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence query) {
            final String queryString = query.toString();
            final FilterResults filterResults = new FilterResults();
            // Case-insensitive prefix match on the full city name: a query of "pa" keeps "Paris"
            // but drops "Spain". An empty query returns every city.
            if (queryString.length() > 0) {
                final ArrayList<City> items = new ArrayList<>();
                for (final City item : cities) {
                    if (item.getFullCityName().toUpperCase().startsWith(queryString.toUpperCase()))
                        items.add(item);
                }
                filterResults.count = items.size();
                filterResults.values = items;
            } else {
                synchronized (this) {
                    filterResults.values = this.cities;
                    filterResults.count = this.cities.size();
                }
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With zero matches the previous list stays on screen instead of an empty one.
            if (results.count != 0) {
                CityAdapter.this.cities = ((ArrayList<City>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
