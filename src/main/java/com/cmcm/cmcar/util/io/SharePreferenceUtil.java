package com.cmcm.cmcar.util.io;

import android.content.SharedPreferences;

/**
 * Saves an editor's changes: apply writes in the background, commit before it returns.
 */
public class SharePreferenceUtil {

    public static void applyToEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static boolean commitToEditor(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
