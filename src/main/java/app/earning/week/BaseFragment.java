/*
 * Abstract base for fragments that also handle clicks; it stores the host activity, cast to
 * MainDrawerActivity, in onCreate so that subclasses can use its members from then on.
 */
package app.earning.week;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnoria.eber.driver.MainDrawerActivity;

public abstract class BaseFragment extends Fragment implements
        View.OnClickListener{

    public String tag = getClass().getSimpleName();
    protected MainDrawerActivity activity;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity=(MainDrawerActivity) getActivity();

    }

    
}
