/*
 * Lists languages as checkboxes, each showing the language name and its selected flag. Clicking a
 * checkbox flips the selected flag on the Language object itself, so the choices are kept in the
 * list that was passed in.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.Language;
import com.jigo.driver.R;

import java.util.List;

public class SpeakingLanguageAdapter extends RecyclerView.Adapter<SpeakingLanguageAdapter.LanguageViewHolder> {

    private final List<Language> languages;

    public SpeakingLanguageAdapter(Context mContext, List<Language> langList) {
        this.languages = langList;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        Language language = languages.get(position);
        holder.checkBox.setText(language.getName());
        // The checked state is reset from the model on every bind, so a recycled row does not show
        // another language's state.
        holder.checkBox.setChecked(language.isSelected());
        // The checkbox toggles its own checked state on click while this listener flips the model
        // flag, which keeps the two in step. Each bind replaces the previous listener, so a click
        // always acts on the language currently shown.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 language.setSelected(!language.isSelected());
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        LanguageViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelectLanguage);
        }
    }
}
