package contract;

/**
 * Told when the user picks another sort order for the feature requests.
 */
public interface SortOrderListener {
    void onSortOrderChanged(boolean ascending);
}
