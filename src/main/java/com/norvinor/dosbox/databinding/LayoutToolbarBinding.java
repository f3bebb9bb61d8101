package com.norvinor.dosbox.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.norvinor.dosbox.R;

/**
 * View binding for res/layout/layout_toolbar.xml, written by hand in the form the view-binding
 * generator gives (no Gradle builds it here).
 */
public final class LayoutToolbarBinding {

    private final AppBarLayout rootView;

    public final AppBarLayout appBarLayout;

    public final Toolbar toolbar;

    private LayoutToolbarBinding(AppBarLayout rootView, AppBarLayout appBarLayout, Toolbar toolbar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
    }

    public AppBarLayout getRoot() {
        return rootView;
    }

    /**
     * The root is the AppBarLayout itself: an {@code <include>} with an id gives the root that id,
     * so it is not looked up by its own.
     */
    public static LayoutToolbarBinding bind(View rootView) {
        AppBarLayout appBarLayout = (AppBarLayout) rootView;
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        return new LayoutToolbarBinding(appBarLayout, appBarLayout, toolbar);
    }
}
