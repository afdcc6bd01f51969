package contract;

import androidx.fragment.app.Fragment;

/**
 * Gives the pager the fragment for a page.
 */
public interface FragmentProvider {
    Fragment provideFragment(int position);
}
