/*
 * Builds navigation drawer rows from two parallel typed-array resources, a title and an icon at
 * each index, and puts a dot on rows whose title has been marked. The row titled with the
 * bank-detail string is handled apart: once marked it is collapsed to zero size and hidden instead
 * of showing a dot. markItem and unmarkItem only change the marked list, so rows change on screen
 * only after the adapter is notified and rebinds.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;

import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jigo.driver.R;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Titles and icons are read at the same position, so both arrays must list items in the same
     * order; the row count comes from titles alone.
     */
    private final TypedArray titles;
    private final TypedArray icons;
    private final AppPreferences preferences;
    /**
     * Matched by exact title text; markItem adds duplicates and unmarkItem removes one occurrence
     * per call, so a title marked twice needs two unmarks.
     */
    private final ArrayList<String> selectedItems = new ArrayList<>();
    private final MainDrawerActivity activity;

    public DrawerAdapter(MainDrawerActivity activity) {

        titles = activity.getResources().obtainTypedArray(R.array.drawer_menu_item);

        icons = activity.getResources().obtainTypedArray(R.array.drawer_menu_icons);
        this.activity = activity;
        preferences = AppPreferences.getInstance(activity);
    }

    @Override
    public int getItemCount() {
        return titles.length();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    public void unmarkItem(String title) {
        selectedItems.remove(title);
    }

    public void markItem(String title) {
        selectedItems.add(title);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DrawerViewHolder drawerViewHolder = (DrawerViewHolder) holder;
        drawerViewHolder.titleView.setText(titles.getString(position));
        // 0 is the default when the entry is not a resource.
        drawerViewHolder.iconView.setImageResource(icons.getResourceId(position, 0));
        drawerViewHolder.dotView.setVisibility(selectedItems.contains(drawerViewHolder.titleView.getText().toString()) ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params;
        // Only when both conditions hold is the row collapsed; an unmarked bank-detail row is
        // shown normally.
        if (TextUtils.equals(activity.getResources().getString(R.string.text_bank_detail), drawerViewHolder.titleView.getText().toString()) && selectedItems.contains(drawerViewHolder.titleView.getText().toString())) {
            params = drawerViewHolder.itemView.getLayoutParams();
            params.height = 0;
            params.width = 0;
            drawerViewHolder.itemView.setVisibility(View.GONE);
        } else {
            // Restores size and visibility, so a view recycled from the collapsed row appears
            // again.
            params = drawerViewHolder.itemView.getLayoutParams();
            params.width = activity.getResources().getDimensionPixelOffset(R.dimen.menu_img_width);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            drawerViewHolder.itemView.setVisibility(View.VISIBLE);
        }
        drawerViewHolder.itemView.setLayoutParams(params);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
        return new DrawerViewHolder(view);
    }

    protected class DrawerViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView titleView;
        ImageView iconView;
        ImageView dotView;

        public DrawerViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvDrawerItemTitle);
            iconView = itemView.findViewById(R.id.ivDrawerItemIcon);
            dotView = itemView.findViewById(R.id.ivDot);
        }
    }
}
