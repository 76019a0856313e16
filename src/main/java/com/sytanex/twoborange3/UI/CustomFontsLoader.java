/*
 * Loads four bundled asset fonts into a static array on the first getTypeface call and serves them
 * by index in fontPaths order (0 thin, 1 light, 2 black, 3 lobster). createTypefaceSpan wraps the
 * chosen font in a span that applies it to text.
 */
package com.sytanex.twoborange3.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.TypefaceSpan;

public class CustomFontsLoader {

    private static boolean fontsLoaded = false;
    private static final String[] fontPaths = {"fonts/roboto_thin.ttf", "fonts/roboto_light.ttf", "fonts/roboto_black.ttf", "fonts/lobster.ttf"};
    private static final Typeface[] fonts = new Typeface[fontPaths.length];

    public static Typeface getTypeface(final Context context, final int fontId) {
        if (!fontsLoaded) {
            loadFonts(context);
        }
        // A fontId outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return fonts[fontId];
    }

    public static TypefaceSpan createTypefaceSpan(final Context context, final int fontId, final String family) {
        return new CustomTypefaceSpan(family, getTypeface(context, fontId));
    }

    private static void loadFonts(final Context context) {
        for (int i = 0; i < fontPaths.length; i++) {
            fonts[i] = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPaths[i]);
        }
        fontsLoaded = true;
    }
}
