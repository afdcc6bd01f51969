/*
 * Displays earning data grouped into sections: each inner list is one section, shown as a header
 * row followed by one row per entry. The section count and the item counts come straight from the
 * nested lists. The sectioned base class then calls bindHeader or bindItem with a section index
 * and the entry's position inside that section. The header text is taken from the first entry of
 * its section, so every section needs at least one entry.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jigo.driver.R;

import java.util.ArrayList;

import app.util.SectionedRecyclerAdapter;

public class EarningAdapter extends SectionedRecyclerAdapter<RecyclerView.ViewHolder> {


    /**
     * The outer index is the section number and the inner index is the position within that
     * section; for [[a, b], [c]] there are two sections, holding two entries and one entry.
     */
    private final ArrayList<ArrayList<EarningData>> sections;

    public EarningAdapter(ArrayList<ArrayList<EarningData>> mSection) {

        this.sections = mSection;
    }

    @Override
    public int getSectionItemCount(int section) {
        return sections.get(section).size();
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // header view type
            case -2:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_earning_header, parent, false);
                viewHolder = new EarningHeaderViewHolder(headerView);
                break;
            // item view type
            case -1:
                View itemView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning_item,
                                parent, false);
                viewHolder = new EarningItemViewHolder(itemView);
                break;
            // Any other view type leaves viewHolder null, so only the header type -2 and the item
            // type -1 are handled here.
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * The cast depends on header rows having been created with view type -2, which builds an
     * EarningHeaderViewHolder.
     */
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section) {
        ((EarningHeaderViewHolder) holder).headerView.setText(sections.get(section).get(
                0).getTitleMain());
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int section, int relativePosition,
                                      int absolutePosition) {
        // relativePosition indexes within the section, not within the flattened list; for [[a, b],
        // [c]], entry c is section 1 at relativePosition 0. absolutePosition is not read.
        EarningItemViewHolder itemHolder = (EarningItemViewHolder) holder;
        itemHolder.nameView.setText(sections.get(section).get(
                relativePosition).getTitle());
        itemHolder.priceView.setText(sections.get(section).get(
                relativePosition).getPrice());
    }

    protected class EarningHeaderViewHolder extends RecyclerView.ViewHolder {

        MyAppTitleFontTextView headerView;

        public EarningHeaderViewHolder(View view) {
            super(view);
            headerView = (MyAppTitleFontTextView) view.findViewById(R.id.tvEarningHeader);
        }
    }

    protected class EarningItemViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView nameView, priceView;

        public EarningItemViewHolder(View itemView) {
            super(itemView);
            nameView = (MyFontTextView) itemView.findViewById(R.id.tvName);
            priceView = (MyFontTextView) itemView.findViewById(R.id.tvPrice);
        }
    }

}
