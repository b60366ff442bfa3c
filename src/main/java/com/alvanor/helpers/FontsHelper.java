/*
 * Holds the two typefaces in one lazily made instance, so every screen shares the same Typeface
 * objects.
 */
package com.alvanor.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's two typefaces, the system's sans-serif in regular and bold.
 */
public class FontsHelper {

    private static FontsHelper instance = null;

    private final Typeface fontMain = Typeface.create("sans-serif", Typeface.NORMAL);
    private final Typeface fontBold = Typeface.create("sans-serif", Typeface.BOLD);

    public static FontsHelper getInstance(Context context) {
        // Made on the first call; later calls return the same object whatever context they pass.
        if (instance == null)
            instance = new FontsHelper();
        return instance;
    }

    public Typeface getFontMain() {
        return fontMain;
    }

    public Typeface getFontBold() {
        return fontBold;
    }
}
