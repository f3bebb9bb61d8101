package com.norvinor.dosbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvinor.dosbox.R;

/**
 * View binding for res/layout/activity_settings.xml, written by hand in the form the view-binding
 * generator gives (no Gradle builds it here).
 */
public final class ActivitySettingsBinding {

    private final CoordinatorLayout rootView;

    public final CoordinatorLayout coordinatorLayout;

    public final LayoutToolbarBinding layoutToolbar;

    public final FrameLayout settingsContainer;

    private ActivitySettingsBinding(CoordinatorLayout rootView, LayoutToolbarBinding layoutToolbar,
                                    FrameLayout settingsContainer) {
        this.rootView = rootView;
        this.coordinatorLayout = rootView;
        this.layoutToolbar = layoutToolbar;
        this.settingsContainer = settingsContainer;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_settings, null, false);
        return new ActivitySettingsBinding((CoordinatorLayout) root,
                LayoutToolbarBinding.bind(root.findViewById(R.id.layoutToolbar)),
                root.findViewById(R.id.settingsContainer));
    }
}
