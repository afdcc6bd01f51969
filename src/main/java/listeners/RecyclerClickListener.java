package listeners;

import android.view.View;

/**
 * A tap or a long press on a RecyclerView row, by the row's view and adapter position
 * (RecyclerItemTouchListener calls it).
 */
public interface RecyclerClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
