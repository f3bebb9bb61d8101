package com.norvinor.dosbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.dosbox.R;

/**
 * View binding for res/layout/dialog_fast_setting.xml, written by hand in the form the view-binding
 * generator gives (no Gradle builds it here).
 */
public final class DialogFastSettingBinding {

    private final LinearLayout rootView;

    public final TextView tvAspectRatio;

    public final TextView tvScreenFilter;

    public final TextView tvScreenMouse;

    public final LinearLayout layoutAspectRatio;

    public final LinearLayout layoutScreenFilter;

    public final LinearLayout layoutScreenMouse;

    public final LinearLayout layoutCurrentAspectRatio;

    public final LinearLayout layoutCurrentScreenFilter;

    public final LinearLayout layoutCurrentScreenMouse;

    public final ImageView ivScreenMouseTip;

    public final LinearLayout layoutMoreSettings;

    private DialogFastSettingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvAspectRatio = rootView.findViewById(R.id.tvAspectRatio);
        tvScreenFilter = rootView.findViewById(R.id.tvScreenFilter);
        tvScreenMouse = rootView.findViewById(R.id.tvScreenMouse);
        layoutAspectRatio = rootView.findViewById(R.id.layoutAspectRatio);
        layoutScreenFilter = rootView.findViewById(R.id.layoutScreenFilter);
        layoutScreenMouse = rootView.findViewById(R.id.layoutScreenMouse);
        layoutCurrentAspectRatio = rootView.findViewById(R.id.layoutCurrentAspectRatio);
        layoutCurrentScreenFilter = rootView.findViewById(R.id.layoutCurrentScreenFilter);
        layoutCurrentScreenMouse = rootView.findViewById(R.id.layoutCurrentScreenMouse);
        ivScreenMouseTip = rootView.findViewById(R.id.ivScreenMouseTip);
        layoutMoreSettings = rootView.findViewById(R.id.layoutMoreSettings);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogFastSettingBinding inflate(LayoutInflater inflater) {
        return new DialogFastSettingBinding(
                (LinearLayout) inflater.inflate(R.layout.dialog_fast_setting, null, false));
    }
}
