/*
 * Adapter base that shows each section as a header row followed by that section's item rows, and
 * skips sections with no items unless alwaysShowHeaders is set. getItemCount rebuilds a map from
 * header positions to sections, and every later lookup reads that map, so it must run first.
 * Subclasses supply the counts and bind rows through bindHeader and bindItem.
 */
package app.util;

import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class SectionedRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Maps a header's adapter position to its section index.
     */
    private final ArrayMap<Integer, Integer> headerPositions = new ArrayMap<>();
    private boolean alwaysShowHeaders;

    /**
     * Walks the header keys, keeping the last one below position and stopping at the first that is
     * not. In the getItemCount example, position 5 passes headers 0 and 3, giving section 2 and
     * item offset 5 - (3 + 1) = 1.
     */
    private int[] locate(int position) {
        synchronized (headerPositions) {
            Integer headerPosition = -1;
            for (Integer key : headerPositions.keySet()) {
                if (position > key) {
                    headerPosition = key;
                } else {
                    break;
                }
            }
            int section = headerPositions.get(headerPosition);
            int itemPosition = position - (headerPosition + 1);
            return new int[]{section, itemPosition};
        }
    }

    @Override
    public final int getItemCount() {
        // Example: counts 2, 0, 3 put section 0's header at 0 with items at 1 and 2, skip section
        // 1, and put section 2's header at 3 with items at 4 to 6, for a total of 7.
        headerPositions.clear();
        int itemCount = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int itemsInSection = getSectionItemCount(section);
            if (alwaysShowHeaders || itemsInSection > 0) {
                headerPositions.put(itemCount, section);
                itemCount += itemsInSection + 1;
            }
        }
        return itemCount;
    }

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        // Headers get view type -2 and items -1 unless getHeaderViewType or
        // getItemViewTypeInSection is overridden.
        if (isHeaderPosition(position)) {
            return getHeaderViewType(headerPositions.get(position));
        } else {
            int[] sectionAndPosition = locate(position);
            int locatePosition = position - (sectionAndPosition[0] + 1);
            return getItemViewTypeInSection(sectionAndPosition[0], sectionAndPosition[1], locatePosition);
        }
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public int getItemViewTypeInSection(int section, int position, int locatePosition) {
        return -1;
    }

    public int getHeaderViewType(int section) {
        return -2;
    }

    public final boolean isHeaderPosition(int position) {
        Integer header = headerPositions.get(position);
        return header != null;
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParam = null;
        // Grid params are replaced with new staggered params and staggered params are edited in
        // place; headers are then marked full span and items are not.
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            layoutParam = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParam = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (isHeaderPosition(position)) {
            if (layoutParam != null) {
                layoutParam.setFullSpan(true);
            }
            bindHeader(holder, headerPositions.get(position));
        } else {
            if (layoutParam != null) {
                layoutParam.setFullSpan(false);
            }
            int[] sectionAndPosition = locate(position);
            int locatePosition = position - (sectionAndPosition[0] + 1);
            bindItem(holder, sectionAndPosition[0], sectionAndPosition[1], locatePosition);
        }
        if (layoutParam != null) {
            holder.itemView.setLayoutParams(layoutParam);
        }
    }

    public abstract void bindHeader(VH holder, int section);

    public abstract void bindItem(VH holder, int section, int itemOffset, int position);

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // The superclass binds through the two-argument overload above, so payloads are ignored
        // and all binding goes through bindHeader and bindItem.
        super.onBindViewHolder(holder, position, payloads);
    }
}
