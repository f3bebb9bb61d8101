package com.norvinor.library.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.norvinor.library.AiwuApplication;

/**
 * Text of the primary clip, "" when there is none.
 */
public class CheatClipboard {

    public static String getClipText() {
        ClipboardManager clipboard = (ClipboardManager) AiwuApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        return clip.getItemAt(0).coerceToText(AiwuApplication.getContext()).toString();
    }
}
