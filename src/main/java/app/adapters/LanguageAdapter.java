/*
 * Lists language names from the language_name string array resource, one name per row, with the
 * row count equal to the array length.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jigo.driver.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private final String[] names;

    public LanguageAdapter(Context context) {
        // Read once here; the names shown stay fixed for this adapter's life.
        names = context.getResources().getStringArray(R.array.language_name);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        holder.nameView.setText(names[position]);

    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the city-name row layout, so the holder looks up tvItemCityName.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false);
        return new LanguageViewHolder(view);
    }


    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvItemCityName);
        }
    }
}
