/*
 * Stand-in for the feedback SDK's base toolbar fragment (outside code, not served): a toolbar with
 * the navigation action, the title and the screen's own actions, above the screen's layout.
 */
package com.instabug.featuresrequest.ui.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.settings.SettingsManager;
import ui.BasePresenter;

public abstract class ToolbarFragment extends Fragment implements View.OnClickListener {

    protected BasePresenter<?> presenter;
    protected final ArrayList<ToolbarAction> toolbarActions = new ArrayList<>();
    private View rootView;

    /** Adds the screen's actions to toolbarActions. */
    protected abstract void addToolbarActions();

    protected abstract int getLayout();

    protected abstract String getTitle();

    protected abstract void initViews(View rootView, Bundle savedInstanceState);

    /** The action at the toolbar's start. */
    protected abstract ToolbarAction getNavigationAction();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout toolbar = new LinearLayout(getContext());
        toolbar.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
        toolbarActions.clear();
        addToolbarActions();
        toolbar.addView(actionView(getNavigationAction()));
        TextView title = new TextView(getContext());
        title.setText(getTitle());
        title.setTextColor(0xffffffff);
        title.setTextSize(20);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (ToolbarAction action : toolbarActions) {
            toolbar.addView(actionView(action));
        }
        root.addView(toolbar);
        root.addView(inflater.inflate(getLayout(), root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.setBackgroundColor(0xffffffff);
        root.setClickable(true);
        rootView = root;
        return root;
    }

    private View actionView(ToolbarAction action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(action.icon);
        button.setBackground(null);
        button.setTag(action.icon);
        if (action.label != -1) {
            button.setContentDescription(getString(action.label));
        }
        button.setOnClickListener(v -> action.listener.onClick());
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view, savedInstanceState);
    }

    /** A view of this screen's layout, or null before it is made. */
    protected View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
